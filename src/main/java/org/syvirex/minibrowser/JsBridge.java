/*
 * Exposes native actions to web page script through methods marked for the WebView JavaScript
 * interface, most taking a JSON string argument. Share requests are parsed into platform, image,
 * link, title and content fields and passed to startOnlineShare, a hook that does nothing here and
 * is meant for subclasses. saveSharedData stores parameters that the package-level
 * startWebViewShare later uses in place of its own arguments. Bar, stop, reload, share-button,
 * store, map and reward calls go to the IBrowser set by setIBrowser, which must be wired before
 * any of those calls arrive. Other methods check for or launch external apps by package name, and
 * four return fixed values.
 */
package org.syvirex.minibrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * js 调用 Native 接口
 *
 */

public class JsBridge {
    /**
     * Activity that owns the bridge; its application context is used for package queries, and it
     * posts UI work through runOnUiThread.
     */
    protected Activity mActivity;
    protected static final String FROMOWID = "fromowid";
    /**
     * Substrings checked by isDownloadUrlValid; a URL passes if it contains any one of them
     * anywhere in the string, not only as a prefix.
     */
    private static final String[] ARRAY_DOWNLOAD_URL_KEY_WORDS = {"http", "https", "miniw", "mini1", "gamesite.example", "boxsite.example", "studiosite.example"};
    protected static final String DOWNLOAD_IMAGE_URL = "url";
    protected static final String DOWNLOAD_TARGET_PATH = "targetPath";
    protected static final String DEFAULT_DOWNLOAD_SUBPATH = "/DCIM/camera/";

    protected static final String SHARE_PLATFORM = "platform";
    protected static final String SHARE_IMAGE_URL = "imgUrl";
    protected static final String SHARE_URL = "url";
    protected static final String SHARE_TITLE = "title";
    protected static final String SHARE_CONTENT = "content";
    protected static final String SHARE_TYPE = "mShareType";

    protected static final String BAR = "bar";

    /**
     * Receiver of browser-control calls; it is null until setIBrowser runs, so bridge methods that
     * use it throw a NullPointerException if called earlier.
     */
    protected IBrowser iBrowser;

    private static final String TAG = "Browser JsBridge";

    /**
     * Last share parameters reported by the page; written by saveSharedData on the script call and
     * read later by the package-level startWebViewShare.
     */
    private JSONObject jsonShareParams;

    protected JsBridge(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Returns this so construction and wiring can be chained.
     */
    public JsBridge setIBrowser(IBrowser iBrowser) {
        this.iBrowser = iBrowser;
        return this;
    }

    /**
     * H5上报要分享出去的数据
     *
     * @param jsonMessage json string:
     *                    1.platform
     *                    2.imgUrl
     *                    3.url
     *                    4.title
     *                    5.content
     */
    @JavascriptInterface
    public void saveSharedData(String jsonMessage) {

        Log.d(TAG, "saveSharedData(): jsonMessage = " + jsonMessage);
        // On malformed JSON the exception is logged, and any previously saved parameters stay in
        // place.
        try {
            jsonShareParams = new JSONObject(jsonMessage);
        } catch (Throwable throwable) {
            Log.e(TAG, "saveSharedData(): ", throwable);
        }
    }

    /**
     * 进入到分享流程
     */
    void startWebViewShare(String platform, String imgUrl, String url, String title, String content) {
        // When the page has saved share data, all five arguments are replaced by it, and missing
        // string keys become empty strings; otherwise the caller's values are used unchanged.
        if (jsonShareParams != null) {
            try {
                JSONArray platformArray = jsonShareParams.optJSONArray(SHARE_PLATFORM);
                StringBuilder platformSub = new StringBuilder();
                // Each platform entry is followed by a comma, so ["a","b"] becomes "a,b,", and an
                // absent or empty array gives an empty string.
                for (int i = 0; platformArray != null && i < platformArray.length(); i++) {
                    platformSub.append(platformArray.get(i)).append(',');
                }
                platform = platformSub.toString();
                imgUrl = jsonShareParams.optString(SHARE_IMAGE_URL, "");
                url = jsonShareParams.optString(SHARE_URL, "");
                title = jsonShareParams.optString(SHARE_TITLE, "");
                content = jsonShareParams.optString(SHARE_CONTENT, "");
            } catch (Throwable throwable) {
                Log.e(TAG, "startWebViewShare(): ", throwable);
            }
        }

        // This path always passes share type 0.
        startOnlineShare(platform, imgUrl, url, title, content, 0);
    }

    @JavascriptInterface
    public final void startWebViewShare(String jsonMessage) {
        Log.d(TAG, "startWebViewShare(): jsonMessage = " + jsonMessage);
        try {
            JSONObject jsonReq = new JSONObject(jsonMessage);
            JSONArray platformArray = jsonReq.optJSONArray(SHARE_PLATFORM);
            StringBuilder platformSub = new StringBuilder();
            for (int i = 0; platformArray != null && i < platformArray.length(); i++) {
                platformSub.append(platformArray.get(i)).append(',');
            }
            String platform = platformSub.toString();
            String imgUrl = jsonReq.optString(SHARE_IMAGE_URL, "");
            String url = jsonReq.optString(SHARE_URL, "");
            String title = jsonReq.optString(SHARE_TITLE, "");
            String content = jsonReq.optString(SHARE_CONTENT, "");
            // Unlike the saved-data path, the page can choose the share type here; it defaults to
            // 0 when the key is missing or not numeric.
            int shareType = jsonReq.optInt(SHARE_TYPE, 0);
            startOnlineShare(platform, imgUrl, url, title,
                    content,
                    shareType);
        } catch (Throwable throwable) {
            // Invalid JSON is only logged, and no share starts.
            Log.e(TAG, "startWebViewShare(): ", throwable);
        }
    }

    /**
     * Hook for subclasses; it does nothing here, so share requests have no effect unless it is
     * overridden.
     */
    protected void startOnlineShare(String platform, String imgUrl, String url, String title,
                                    String content,
                                    int shareType) {
    }

    /**
     * Empty hook for subclasses that need results from activities they start.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected static boolean isDownloadUrlValid(String url) {
        for (String key : ARRAY_DOWNLOAD_URL_KEY_WORDS) {
            if (url.contains(key)) {
                return true;
            }
        }
        return false;
    }

    private boolean checkApkInstalled(String packageName) {
        try {
            // getPackageInfo throws when the package is not installed, and the catch turns that
            // into false.
            mActivity.getApplicationContext().getPackageManager().getPackageInfo(
                    packageName, 0);
            return true;
        } catch (Throwable throwable) {
            return false;
        }
    }

    private boolean openApk(String packageName) {
        Context context = mActivity.getApplicationContext();
        try {
            // getLaunchIntentForPackage returns null when the package has no launchable activity;
            // starting a null intent throws, and the method reports false.
            Intent intent =
                    context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
            return true;
        } catch (Throwable throwable) {
            return false;
        }
    }

    @JavascriptInterface
    public boolean isQutoutiaoInstalled(@Deprecated String jsonMessage) {
        // The argument is ignored; only the hard-coded package name is checked.
        return checkApkInstalled("com.jifen.qukan");
    }

    @JavascriptInterface
    public boolean openQutoutiao(@Deprecated String jsonMessage) {
        return openApk("com.jifen.qukan");
    }

    @JavascriptInterface
    public boolean isMiniBoxInstalled(@Deprecated String jsonMessage) {
        Log.d(TAG, "isMiniBoxInstalled(): jsonMessage = " + jsonMessage);
        return checkApkInstalled("com.app.Minibox");
    }

    @JavascriptInterface
    public boolean openMiniBox(@Deprecated String jsonMessage) {
        try {
            // setPackage limits the custom-scheme URI to one app, so no other handler can be
            // chosen. If that app cannot handle it, startActivity throws and false is returned.
            Uri uri = Uri.parse("miniw://app");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.app.Minibox");
            mActivity.startActivity(intent);
            return true;
        } catch (Throwable throwable) {
            Log.e(TAG, "openMiniBox(): ", throwable);
        }
        return false;
    }

    @JavascriptInterface
    public boolean advertisementCanShow(@Deprecated String jsonMessage) {
        return false;
    }

    @JavascriptInterface
    public boolean showAdvertisement(@Deprecated String jsonMessage) {
        return false;
    }

    @JavascriptInterface
    public String getNetworkType(@Deprecated String jsonMessage) {
        // Returns the text "null", not a null reference.
        return "null";
    }

    @JavascriptInterface
    public boolean downloadBitmap(String jsonMessage) {
        return false;
    }

    @JavascriptInterface
    public void stop(@Deprecated String jsonMessage) {
        // JavaScript interface methods are invoked off the main thread, so the browser call is
        // posted to the UI thread; this method returns before stop runs.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iBrowser.stop();
            }
        });
    }

    @JavascriptInterface
    public void reload(@Deprecated String jsonMessage) {
        // Posted to the UI thread for the same reason as stop, so the reload happens after this
        // method returns.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iBrowser.reload();
            }
        });
    }

    @JavascriptInterface
    public boolean showBar(@Deprecated String jsonMessage) {
        Log.d(TAG, "showBar(): jsonMessage = " + jsonMessage);
        try {
            JSONObject jsonReq = new JSONObject(jsonMessage);
            // optJSONArray gives null when bar is absent or not an array; the loop then throws,
            // the catch logs it, and false is returned.
            JSONArray barArray = jsonReq.optJSONArray(BAR);
            // Entries other than "top" or "bottom" are skipped. For example, {"bar":["top","x"]}
            // shows only the top bar and returns true.
            for (int i = 0; i < barArray.length(); i++) {
                String bar = barArray.optString(i);
                if (TextUtils.equals(bar, "top")) {
                    iBrowser.showTopBar();
                } else if (TextUtils.equals(bar, "bottom")) {
                    iBrowser.showBottomBar();
                }
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "showBar(): ", throwable);
            return false;
        }
        return true;
    }

    @JavascriptInterface
    public boolean hideBar(@Deprecated String jsonMessage) {
        Log.d(TAG, "hideBar(): jsonMessage = " + jsonMessage);
        try {
            JSONObject jsonReq = new JSONObject(jsonMessage);
            JSONArray barArray = jsonReq.optJSONArray(BAR);
            // Mirrors showBar but hides the bars; a missing bar array likewise yields false.
            for (int i = 0; i < barArray.length(); i++) {
                String bar = barArray.optString(i);
                if (TextUtils.equals(bar, "top")) {
                    iBrowser.hideTopBar();
                } else if (TextUtils.equals(bar, "bottom")) {
                    iBrowser.hideBottomBar();
                }
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "hideBar(): ", throwable);
            return false;
        }
        return true;
    }

    @JavascriptInterface
    public void showShareBtn(@Deprecated String jsonMessage) {
        iBrowser.setShareBtnVisibility(true);
    }

    @JavascriptInterface
    public void hideShareBtn(@Deprecated String jsonMessage) {
        iBrowser.setShareBtnVisibility(false);
    }

    @JavascriptInterface
    public void openChargeStore(@Deprecated String jsonMessage) {
        iBrowser.openChargeStore();
    }

    @JavascriptInterface
    public void openMapDetail(String jsonMessage) {
        try {
            JSONObject jsonObject = new JSONObject(jsonMessage);
            // A missing fromowid key falls back to "0", and optString converts non-string values
            // to their string form.
            String fromowid = jsonObject.optString(FROMOWID, "0");
            iBrowser.openMapDetail(fromowid);
        } catch (Throwable t) {
            Log.e(TAG, "openMapDetail(): ", t);
        }
    }

    @JavascriptInterface
    public void addRewardItem(String param) {
        Log.d(TAG, "addRewardItem(): jsonMessage = " + param);
        try {
            JSONObject jsonObject = new JSONObject(param);
            // Requests without prop_id are dropped silently.
            if (!jsonObject.has("prop_id")) {
                return;
            }
            // getInt also accepts numeric strings such as "12". It throws JSONException for
            // non-numeric values, and the catch below handles that.
            int propId = jsonObject.getInt("prop_id");
            // The quantity defaults to 1, so {"prop_id":5} adds one of item 5.
            int pNumber = jsonObject.optInt("p_number", 1);
            iBrowser.addRewardItem(propId, pNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
