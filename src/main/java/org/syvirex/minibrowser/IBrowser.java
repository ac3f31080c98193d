/*
 * Operations a browser host exposes to activities and bridges: navigation, showing and hiding the
 * view and its bars, share and reward hooks, lifecycle forwarding, and callJsMethod for pushing
 * script calls into the page.
 */
package org.syvirex.minibrowser;

import android.content.Intent;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

public interface IBrowser {
    void addRewardItem(int itemId, int count);

    void back();

    void callJsMethod(String method);

    void callJsMethod(String method, Object... args);

    void forward();

    View getView();

    WebView getWebView();

    void hide();

    void hideBottomBar();

    void hideTopBar();

    void loadUrl(String url);

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onDestroy();

    void onResume();

    void openChargeStore();

    void openMapDetail(String mapId);

    void reload();

    /**
     * Returns the browser so that calls can be chained.
     */
    IBrowser setOrientation(int orientation);

    void setShareBtnVisibility(boolean visible);

    void show();

    void showBottomBar();

    void showTopBar();

    void startWebViewShare();

    void stop();
}
