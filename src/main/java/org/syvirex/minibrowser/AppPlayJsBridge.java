/*
 * Page-facing bridge for the app-play build: JavaScript calls the share, image download and ad
 * methods here, and results return to the page as mnw.* calls through the browser. Sharing goes to
 * a WebViewShare that wraps a MiniShare built with the integer apiid from the app metadata. Ad
 * checks and requests are throttled with static fields, so the limits hold across every bridge
 * instance in the process.
 */
package org.syvirex.minibrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import org.syvirex.lib.AppPlayMetaData;
import org.syvirex.lib.CommonNatives;
import org.syvirex.lib.GameBaseActivity;
import org.syvirex.lib.NetworkChangedReceiver;
import org.syvirex.minishare.IMiniShare;
import org.syvirex.minishare.MiniShare;
import org.syvirex.minishare.OnMiniShareCallback;
import org.syvirex.minishare.WebViewShare;
import org.syvirex.platformad.OnBrowserAdCallback;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public class AppPlayJsBridge extends JsBridge implements OnMiniShareCallback, OnBrowserAdCallback {
    private static boolean canShowAd = false;
    private static long lastRequestAd = 0;
    private static boolean timer_run = false;
    private IMiniShare iMiniShare;

    public AppPlayJsBridge(Activity activity) {
        this(activity, false);
    }

    public AppPlayJsBridge(Activity activity, boolean fromGameClient) {
        super(activity);
        // Integer.parseInt throws if the apiid metadata is missing or not numeric, which makes
        // construction fail.
        int apiId = Integer.parseInt(AppPlayMetaData.GetMetaData(this.mActivity, "apiid"));
        Activity hostActivity = this.mActivity;
        this.iMiniShare = new WebViewShare(hostActivity, this).setMiniShare(new MiniShare(hostActivity, apiId)).setFromGameClient(fromGameClient);
    }

    @Override
    protected void startOnlineShare(String platform, String imgUrl, String url, String title, String content, int shareType) {
        IMiniShare iMiniShare = this.iMiniShare;
        if (iMiniShare != null) {
            iMiniShare.StartOnlineShare(platform, imgUrl, url, title, content, shareType);
        }
    }

    @Override
    @JavascriptInterface
    public String getNetworkType(@Deprecated String str) {
        return NetworkChangedReceiver.webViewGetNetworkState(this.mActivity);
    }

    @Override
    @JavascriptInterface
    public boolean downloadBitmap(String str) {
        // Expects JSON with the image URL and an optional target path relative to external
        // storage; a URL with no usable filename falls back to a fixed name. Any exception, bad
        // JSON included, yields false. True only means downloadFile returned without throwing.
        try {
            JSONObject jsonObject = new JSONObject(str);
            String url = jsonObject.optString(DOWNLOAD_IMAGE_URL, "");
            if (!TextUtils.isEmpty(url) && isDownloadUrlValid(url)) {
                String filenameFromUrl = MiniShare.getFilenameFromUrl(url);
                if (TextUtils.isEmpty(filenameFromUrl)) {
                    filenameFromUrl = "miniwebdownload.png";
                }
                String targetPath = jsonObject.optString(DOWNLOAD_TARGET_PATH, "");
                if (TextUtils.isEmpty(targetPath)) {
                    targetPath = DEFAULT_DOWNLOAD_SUBPATH + filenameFromUrl;
                }
                File storageDir = Environment.getExternalStorageDirectory();
                String fullPath = storageDir + "/" + targetPath;
                // Rejects target paths that resolve outside the storage root, for example a target
                // path of ../x.png.
                if (!isInsideDirectory(storageDir, fullPath)) {
                    return false;
                }
                MiniShare.downloadFile(url, fullPath);
                return true;
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    @JavascriptInterface
    public boolean advertisementCanShow(@Deprecated String str) {
        boolean canShow;
        // A fresh server query is made at most once per two-second window. Calls inside the window
        // return the last cached answer, which starts as false.
        if (reqEnable()) {
            canShow = CommonNatives.GetServerCanshowAD(20);
            canShowAd = canShow;
        } else {
            canShow = canShowAd;
        }
        return canShow;
    }

    @Override
    @JavascriptInterface
    public boolean showAdvertisement(String str) {
        boolean shown = false;
        // Ignore requests made within 5 seconds of the previous one
        if (System.currentTimeMillis() - lastRequestAd < 5000) {
            return false;
        }
        // The timestamp is updated before the request, so a failed request still blocks retries
        // for five seconds.
        lastRequestAd = System.currentTimeMillis();
        // Counts as shown only when the SDK returns 1; the playback outcome arrives later through
        // PlayAdCallback.
        if (1 == GameBaseActivity.sBaseActivity.ReqSdkAdBrower(20, this)) {
            shown = true;
        }
        return shown;
    }

    @Override
    public void onShareResult(String str, boolean successful) {
        // The platform string goes inside double quotes in the JavaScript call, and successful
        // goes in as a bare true or false.
        this.iBrowser.callJsMethod("mnw.shareCallback(\"" + str + "\"," + successful + ")");
    }

    @Override
    public void PlayAdCallback(int i) {
        this.iBrowser.callJsMethod("mnw.playAdCallback(" + i + ")");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        IMiniShare iMiniShare = this.iMiniShare;
        if (iMiniShare != null) {
            iMiniShare.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. A separator is appended to
     * the base so that a sibling such as /base2/file does not match a base of /base.
     */
    private static boolean isInsideDirectory(File baseDir, String path) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = new File(path).getCanonicalPath();
        return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    // Allows a fresh server query at most once every 2 seconds
    private boolean reqEnable() {
        if (timer_run) {
            return false;
        }
        timer_run = true;
        // timer_run is set before the thread starts, so reqEnable returns false until the thread
        // clears it two seconds later. An interrupted sleep clears it early.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2000L);
                } catch (Exception ignored) {
                }
                AppPlayJsBridge.timer_run = false;
            }
        }.start();
        return true;
    }

    @JavascriptInterface
    public String GetUrlAddAuthStr(String str) {
        return CommonNatives.getUrlAuth();
    }
}
