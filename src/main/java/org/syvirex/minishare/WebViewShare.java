/*
 * Acts as a front for a MiniShare, and every share method hands the work on to it. setMiniShare
 * must be called before any other method, because it stores the MiniShare and registers this
 * object as its result callback. Results then pass through onShareResult to the page's callback
 * when one was given. Activity results go straight to the MiniShare.
 */
package org.syvirex.minishare;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.File;

/**
 * Share requests from a web page. They go to the MiniShare, whose results come back here and on
 * to the page's callback. An image given as a web address is saved to a local file first.
 */
public class WebViewShare implements IMiniShare {

    private static final String TAG = "Browser WebViewShare";
    private final Activity mActivity;
    private final OnMiniShareCallback mCallback;
    private MiniShare mMiniShare;

    public WebViewShare(Activity activity, OnMiniShareCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public WebViewShare setMiniShare(MiniShare miniShare) {
        mMiniShare = miniShare;
        // Registering this object routes every share result through onShareResult below.
        mMiniShare.setOnMiniShareCallback(this);
        return this;
    }

    @Override
    public IMiniShare setFromGameClient(boolean fromGameClient) {
        mMiniShare.setFromGameClient(fromGameClient);
        return this;
    }

    @Override
    public IMiniShare StartOnlineShare(String platformName, String imgPath, String url, String title, String content) {
        // The type is left to SHARE_TYPE_AUTO from IMiniShare.
        return StartOnlineShare(platformName, imgPath, url, title, content, SHARE_TYPE_AUTO);
    }

    @Override
    public IMiniShare StartOnlineShare(String platformName, String imgPath, String url, String title, String content, int shareType) {
        Log.d(TAG, "StartOnlineShare(): imgPath = " + imgPath);
        // Only http and https addresses are downloaded; local paths and other schemes go to the
        // MiniShare unchanged.
        if (URLUtil.isNetworkUrl(imgPath)) {
            // A failed download keeps the web address.
            File file = AbsMiniShare.downloadWebViewShareImage(mActivity, imgPath);
            if (file != null) {
                imgPath = file.getAbsolutePath();
            }
        }
        mMiniShare.StartOnlineShare(platformName, imgPath, url, title, content, shareType);
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mMiniShare.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onShareResult(String shareType, boolean isSucess) {
        Log.d(TAG, "onShareResult(): shareType = " + shareType + ", isSucess = " + isSucess);
        // With no callback, the result is only logged.
        if (mCallback != null) {
            mCallback.onShareResult(shareType, isSucess);
        }
    }
}
