/*
 * Builds an in-app browser entirely in code: a top bar with the page title and a button that calls
 * stop(), a web view filling the middle, and a bottom bar of back, forward, reload and share
 * buttons, the share one hidden at first. Page scripts reach the JsBridge under JS_INTERFACE_NAME,
 * and Java reaches the page through callJsMethod, which loads a "javascript:" URL. show, hide,
 * stop, callJsMethod and the bar toggles post their work to the activity's UI thread. onDestroy
 * removes and destroys the web view, after which loadUrl builds a new one.
 */
package org.syvirex.minibrowser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;
import org.syvirex.lib.CommonNatives;

/**
 * 浏览器基础实现: 顶栏(标题 + 关闭), X5 WebView, 底栏(后退/前进/刷新/分享)
 */
public class BaseBrowserImpl implements IBrowser {
    private static final String TAG = "Browser BaseBrowserImpl";
    // 页面调用 Native 接口时使用的对象名
    protected static final String JS_INTERFACE_NAME = "JsBridge";

    protected Activity activity;
    protected JsBridge jsBridge;
    /**
     * Starts as sensor landscape and is replaced by setOrientation.
     */
    protected int urlOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

    private LinearLayout rootView;
    private LinearLayout topBar;
    private LinearLayout bottomBar;
    private FrameLayout webContainer;
    private TextView titleView;
    private Button stopBtn;
    private Button shareBtn;
    private WebView webView;

    /**
     * createView must run first: initWebView adds the web view to webContainer and its chrome
     * client writes to titleView, both made there.
     */
    public BaseBrowserImpl(Activity activity, JsBridge jsBridge) {
        this.activity = activity;
        this.jsBridge = jsBridge;
        createView();
        initWebView();
    }

    /**
     * The root is vertical with three children; webContainer gets height 0 and weight 1, so it
     * fills whatever the two wrap-content bars leave.
     */
    private void createView() {
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        topBar = new LinearLayout(activity);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(Color.LTGRAY);
        titleView = new TextView(activity);
        titleView.setSingleLine(true);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 gives the title all the width the stop button does not use.
        topBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        stopBtn = new Button(activity);
        stopBtn.setText("关闭");
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
            }
        });
        topBar.addView(stopBtn, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.addView(topBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        webContainer = new FrameLayout(activity);
        rootView.addView(webContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        bottomBar = new LinearLayout(activity);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setBackgroundColor(Color.LTGRAY);
        addBottomButton("后退", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        addBottomButton("前进", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward();
            }
        });
        addBottomButton("刷新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        shareBtn = addBottomButton("分享", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWebViewShare();
            }
        });
        // Stays hidden until setShareBtnVisibility(true).
        shareBtn.setVisibility(View.GONE);
        rootView.addView(bottomBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Each button gets width 0 and weight 1, so the bottom buttons share the bar's width equally;
     * bottomBar must exist before this is called.
     */
    private Button addBottomButton(String text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        bottomBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /**
     * A web view is made only when none exists; calling this again reuses it but applies the
     * settings and clients again and registers the bridge again. The object registered for pages
     * is whatever jsBridge.setIBrowser(this) returns.
     */
    protected void initWebView() {
        if (webView == null) {
            webView = new WebView(activity);
            webContainer.addView(webView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each new page title replaces the top bar text.
                titleView.setText(title);
            }
        });
        webView.addJavascriptInterface(jsBridge.setIBrowser(this), JS_INTERFACE_NAME);
    }

    /**
     * Lets subclasses relabel the top bar's stop button.
     */
    protected void setStopText(String text) {
        stopBtn.setText(text);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void loadUrl(String url) {
        Log.d(TAG, "loadUrl(): url = " + url);
        // After onDestroy the web view is null, so this rebuilds it before loading; unlike show or
        // stop, this call is not posted to the UI thread.
        if (webView == null) {
            initWebView();
        }
        webView.loadUrl(url);
    }

    @Override
    public void show() {
        // Posting lets show, hide and stop be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleShow();
            }
        });
    }

    @Override
    public void hide() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleHide();
            }
        });
    }

    @Override
    public void stop() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleStop();
            }
        });
    }

    protected void handleShow() {
        rootView.setVisibility(View.VISIBLE);
    }

    protected void handleHide() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * A BrowserActivity host is closed through its own stop(); any other host activity is
     * finished.
     */
    protected void handleStop() {
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).stop();
        } else {
            activity.finish();
        }
    }

    @Override
    public void callJsMethod(final String method) {
        Log.d(TAG, "callJsMethod(): method = " + method);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The web view may have been destroyed between posting and running, so a null one
                // skips the call.
                if (webView != null) {
                    webView.loadUrl("javascript:" + method);
                }
            }
        });
    }

    /**
     * Builds a call expression: callJsMethod("f", 1, "a\"b", null) sends f(1,"a\"b",null), because
     * JSONObject.quote wraps strings in quotes and escapes quotes and backslashes inside them.
     */
    @Override
    public void callJsMethod(String method, Object... args) {
        StringBuilder sb = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            Object arg = args[i];
            // null, numbers and booleans are written as bare literals, so they reach the page as
            // null, 1 or true, not as strings.
            if (arg == null || arg instanceof Number || arg instanceof Boolean) {
                sb.append(arg);
            } else {
                sb.append(JSONObject.quote(arg.toString()));
            }
        }
        callJsMethod(sb.append(')').toString());
    }

    @Override
    public void back() {
        // At the start of the history, or after onDestroy, this does nothing.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public void forward() {
        if (webView != null && webView.canGoForward()) {
            webView.goForward();
        }
    }

    @Override
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden bar gives up its space and webContainer grows into
     * it.
     */
    private void setVisibility(final View view, final boolean visible) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void showTopBar() {
        setVisibility(topBar, true);
    }

    @Override
    public void hideTopBar() {
        setVisibility(topBar, false);
    }

    @Override
    public void showBottomBar() {
        setVisibility(bottomBar, true);
    }

    @Override
    public void hideBottomBar() {
        setVisibility(bottomBar, false);
    }

    @Override
    public void setShareBtnVisibility(boolean visible) {
        setVisibility(shareBtn, visible);
    }

    @Override
    public void startWebViewShare() {
        // Empty url and title are used once the web view has been destroyed; the other share
        // fields go to the bridge as empty strings.
        String url = webView != null ? webView.getUrl() : "";
        String title = webView != null ? webView.getTitle() : "";
        Log.d(TAG, "startWebViewShare(): url = " + url + ", title = " + title);
        jsBridge.startWebViewShare("", "", url, title, "");
    }

    @Override
    public IBrowser setOrientation(int orientation) {
        this.urlOrientation = orientation;
        return this;
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // BrowserActivity hands each result to the bridge itself; handing it on here too would share twice.
    }

    @Override
    public void onDestroy() {
        // Removed from the container before destroy(), and set to null so later back, forward and
        // reload do nothing and loadUrl builds a fresh one.
        if (webView != null) {
            webContainer.removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void openChargeStore() {
        // Sends a fixed Lua call through CommonNatives.CallLuaString.
        CommonNatives.CallLuaString("JsBridge:OpenStoreFrameMiniCoin();");
    }

    @Override
    public void openMapDetail(String mapId) {
        // mapId is written in unquoted, so it must already be a Lua expression; for example
        // "12345" gives JsBridge:OpenMiniWorksArchiveInfoFrame(12345);.
        CommonNatives.CallLuaString("JsBridge:OpenMiniWorksArchiveInfoFrame(" + mapId + ");");
    }

    @Override
    public void addRewardItem(int itemId, int count) {
        // For example itemId 101 and count 2 give JsBridge:AddRewardItem(101,2);.
        CommonNatives.CallLuaString("JsBridge:AddRewardItem(" + itemId + "," + count + ");");
    }
}
