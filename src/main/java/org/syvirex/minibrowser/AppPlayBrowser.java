/*
 * Embeds the browser view inside a host ViewGroup of a running game activity instead of opening a
 * separate activity. The caller gives the parent with setParentView and the visible rectangle with
 * setSize. loadUrl then initialises the web view, registers a connectivity receiver that pushes
 * network changes into the page, and attaches the view. Show and hide switch the requested
 * orientation between the page's own and sensor landscape when hosted by AppPlayBaseActivity.
 * handleStop undoes loadUrl: it detaches the view, destroys the browser, unregisters the receiver
 * and tells the Lua side to resume the game.
 */
package org.syvirex.minibrowser;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import org.syvirex.lib.AppPlayBaseActivity;
import org.syvirex.lib.CommonNatives;
import org.syvirex.lib.NetworkChangedReceiver;

public class AppPlayBrowser extends BaseBrowserImpl implements NetworkChangedReceiver.WebViewCallback {
    private NetworkChangedReceiver networkChangedReceiver;
    private ViewGroup vg;

    public AppPlayBrowser(Activity activity, JsBridge jsBridge) {
        super(activity, jsBridge);
        setStopText(CommonNatives.GetS(7300));
    }

    /**
     * Places the view by padding, not by layout size. Left and top padding are the position, and
     * right and bottom padding are the space left after width and height, floored at zero. For a
     * 1920x1080 display with left 100, top 50, width 800 and height 600, the padding is 100, 50,
     * 1020, 430. A zero width or height makes the view fill the display.
     */
    public AppPlayBrowser setSize(int left, int top, int width, int height) {
        int clampedTop = 0;
        if (left < 0) {
            left = 0;
        }
        if (top >= 0) {
            clampedTop = top;
        }
        View view = getView();
        Display defaultDisplay = this.activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        if (width != 0 && height != 0) {
            int remainingX = point.x - left;
            int remainingY = point.y - clampedTop;
            int right = remainingX - width;
            int rightPadding = right >= 0 ? right : 0;
            int bottom = remainingY - height;
            view.setPadding(left, clampedTop, rightPadding, bottom >= 0 ? bottom : 0);
        } else {
            view.setPadding(0, 0, 0, 0);
        }
        return this;
    }

    public AppPlayBrowser setParentView(ViewGroup viewGroup) {
        this.vg = viewGroup;
        return this;
    }

    @Override
    public void loadUrl(String str) {
        super.loadUrl(str);
        initWebView();
        // The receiver object is built once and reused, but it is registered on every call.
        if (this.networkChangedReceiver == null) {
            this.networkChangedReceiver = new NetworkChangedReceiver().setWebViewCallback(this);
        }
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        this.activity.registerReceiver(this.networkChangedReceiver, intentFilter);
        // vg must already be set through setParentView. A missing parent, or a view that is
        // already attached, throws here and the error is swallowed.
        try {
            this.vg.addView(getView());
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void handleShow() {
        super.handleShow();
        if (this.activity instanceof AppPlayBaseActivity) {
            this.activity.setRequestedOrientation(this.urlOrientation);
        }
    }

    @Override
    protected void handleHide() {
        super.handleHide();
        if (this.activity instanceof AppPlayBaseActivity) {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    protected void handleStop() {
        // Needs the same parent given to setParentView. The receiver registered in loadUrl is
        // unregistered here.
        this.vg.removeView(getView());
        getWebView().stopLoading();
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onDestroy();
        this.activity.unregisterReceiver(this.networkChangedReceiver);
        CommonNatives.CallLuaString("ClientMgr:setPause(false);");
    }

    @Override
    public void onNetworkCallback(String str) {
        callJsMethod("mnw.networkTypeChange(\"" + str + "\")");
    }

    @Override
    public void hide() {
        super.hide();
        if (this.activity instanceof AppPlayBaseActivity) {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public void openChargeStore() {
        CommonNatives.CallLuaString("JsBridge:OpenStoreFrameMiniCoin();");
        hide();
    }

    @Override
    public void openMapDetail(String str) {
        CommonNatives.CallLuaString("JsBridge:OpenMiniWorksArchiveInfoFrame(" + str + ");");
        hide();
    }
}
