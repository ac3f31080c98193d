/*
 * Full-screen activity hosting one BaseBrowserImpl, whose URL comes from the intent's url extra.
 * onCreate builds the JavaScript bridge through the overridable newJsBridge hook, passes it to the
 * browser, and loads the URL, finishing the activity when there is none. Back first walks the web
 * view's history. Leaving the page schedules a delayed browser teardown, which onDestroy cancels
 * and then performs itself. Configuration changes and activity results are passed on to the
 * browser.
 */
package org.syvirex.minibrowser;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

public class BaseBrowserActivity extends Activity {
    private static final int FILECHOOSER_REQUESTCODE = 1;
    private static final String TAG = "BaseBrowserActivity";
    private Handler mHandler;
    private ViewGroup mParentLayout;
    protected IBrowser iBrowser;
    protected JsBridge jsBridge;
    /**
     * Runs one second after back is pressed, unless onDestroy removes it first.
     */
    private Runnable mDestroyRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Runnable webview will be destroy");
            BaseBrowserActivity.this.iBrowser.onDestroy();
        }
    };
    private ValueCallback<Uri> uploadFile = null;
    private ValueCallback<Uri[]> uploadFileArray = null;

    protected JsBridge newJsBridge() {
        this.jsBridge = new JsBridge(this);
        return this.jsBridge;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        WebView webView;
        // Back is consumed only while the web view has history; otherwise default handling leads
        // on to onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && (webView = this.iBrowser.getWebView()) != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Immersive sticky mode exists from API 19; on older versions the system bars stay
        // visible.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Re-enter immersive fullscreen when the system bars reappear
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
            });
        }
        this.mHandler = new Handler();
        // newJsBridge runs inside onCreate, so any subclass field it reads must be set before
        // super.onCreate is called.
        this.iBrowser = new BaseBrowserImpl(this, newJsBridge());
        setContentView(this.iBrowser.getView());
        loadUrl(getIntent());
    }

    private void loadUrl(Intent intent) {
        // A null intent, or a url extra that is missing or empty, finishes the activity instead of
        // showing a blank page.
        if (intent == null) {
            finish();
            return;
        }
        String stringExtra = null;
        if (intent.hasExtra("url")) {
            stringExtra = intent.getStringExtra("url");
        }
        if (TextUtils.isEmpty(stringExtra)) {
            finish();
        } else {
            this.iBrowser.loadUrl(stringExtra);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A share result comes back without a url and leaves the page open.
        if (intent != null && intent.hasExtra("url")) {
            // Reuses the existing browser for the new URL rather than creating another one.
            loadUrl(intent);
        }
    }

    @Override
    public void onBackPressed() {
        Handler handler = this.mHandler;
        if (handler != null) {
            // The teardown is scheduled before the default back handling finishes the activity.
            handler.postDelayed(this.mDestroyRunnable, 1000L);
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.iBrowser.setOrientation(configuration.orientation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Does not call through to super: results reach only the browser, and only once it exists.
        IBrowser iBrowser = this.iBrowser;
        if (iBrowser != null) {
            iBrowser.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first, and everything sits inside the try, so any failure here,
        // including a null browser, is swallowed.
        try {
            super.onDestroy();
            if (this.mHandler != null) {
                // Removing the pending runnable stops it from running after this teardown.
                this.mHandler.removeCallbacks(this.mDestroyRunnable);
            }
            this.iBrowser.onDestroy();
            this.mHandler = null;
        } catch (Throwable ignored) {
        }
    }

    /**
     * True only for the four ids listed; BrowserActivity treats the negation as a launch from the
     * game client.
     */
    protected static boolean useSingleProcess(int apiId) {
        return apiId == 303 || apiId == 310 || apiId == 313 || apiId == 399;
    }
}
