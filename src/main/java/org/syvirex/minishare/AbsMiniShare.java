/*
 * Takes a share request from a list of platform keys and hands it to a subclass's
 * doShareToPlatform, with the UI steps run on the main thread. StartOnlineShare packs the image
 * path, url, title and content into a Bundle. With several platforms it posts what 0 to mHandler,
 * which shows a grid chooser; with one platform it calls onWebViewShareClick directly. That method
 * turns the key into a message code and posts it, and mHandler then checks the target app is
 * installed, fills empty title and content fields and calls doShareToPlatform. Static helpers
 * download images and files, and some block on AsyncTask.get.
 */
package org.syvirex.minishare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zentelio.miniworld.common.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.syvirex.lib.CommonNatives;
import org.syvirex.lib.ToastCompat;

public abstract class AbsMiniShare implements IMiniShare,
        OnWebViewShareListener {
    protected static final String TAG = "Browser AbsMiniShare";
    /**
     * Selectors for CommonNatives.GetShareParams; mHandler uses 1 to 4 to fetch the fallback
     * titles and texts for empty share fields.
     */
    protected static final int SHARE_SHAREURLICON = 0;
    protected static final int SHARE_WECHATURLTITLE = 1;
    protected static final int SHARE_WECHATURLTEXT = 2;
    protected static final int SHARE_QQURLTITLE = 3;
    protected static final int SHARE_QQURLTEXT = 4;

    /** 分享到QQ好友 */
    protected static final int SHARE_SCENE_QQ = 200;
    /** 分享到QQ空间 */
    protected static final int SHARE_SCENE_QZONE = 201;
    /** 分享到微信好友 */
    protected static final int SHARE_SCENE_WECHAT = 202;
    /** 分享到微信朋友圈 */
    protected static final int SHARE_SCENE_MOMENTS = 203;

    /**
     * Starts null and is never assigned in this class, so a subclass must set it before any share:
     * toasts, string lookups, the dialog and the package check all go through it.
     */
    protected Activity mActivity = null;
    /**
     * Gets true just before doShareToPlatform runs, and also gets every result forwarded by
     * onShareResult.
     */
    protected OnMiniShareCallback onMiniShareCallback;
    protected int mApiId;
    /**
     * Holds the shareType of the latest StartOnlineShare call; onWebViewShareClick copies it into
     * arg1, which reaches doShareToPlatform.
     */
    protected int mShareType;
    /**
     * Static, so one list is shared by all instances; it is used when StartOnlineShare gets an
     * empty platformName.
     */
    private static String[] sharePlatforms;
    private Dialog mShareDialog = null;
    /**
     * When false, the native fallback titles and texts are skipped and become "", so empty fields
     * end up as the app name instead.
     */
    protected boolean mFromGameClient = true;
    /**
     * Written by onWebViewShareClick and again by mHandler before the install check.
     */
    protected String mCurrentPlatform;
    /**
     * Bound to the main looper, so the chooser, toasts and doShareToPlatform run on the UI thread
     * whatever thread posted the message. what 0 shows the chooser, what 1 runs a native string
     * call, and any other value is a share code from onWebViewShareClick.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // These keys are filled by StartOnlineShare ("share_platforms", "share_params") and
            // onWebViewShareClick ("share_platform").
            String[] platforms = bundle.getStringArray("share_platforms");
            String currentPlatform = bundle.getString("share_platform");
            String[] params = bundle.getStringArray("share_params");
            if (msg.what == 0) {
                showShareDialog(platforms, bundle);
                return true;
            }
            else if (msg.what == 1) {
                // For what 1, msg.obj must be a String[], and only its first entry is used;
                // nothing in this class posts what 1.
                String[] tempParams = (String[]) msg.obj;
                CommonNatives.CallLuaString(tempParams[0]);
                return true;
            }
            //!!! mCurrentPlatform 在检测检测安装代码之前赋值了，请检查代码逻辑，避免出现问题。
            mCurrentPlatform = currentPlatform;
            if (checkPlatformApkInstalled(currentPlatform)) {
                // params from StartOnlineShare always has four entries: image path, url, title,
                // content.
                if (params != null && params.length > 0) {
                    String wechatTitle = mFromGameClient ? CommonNatives.GetShareParams(SHARE_WECHATURLTITLE) : "";
                    String wechatText = mFromGameClient ? CommonNatives.GetShareParams(SHARE_WECHATURLTEXT) : "";
                    String qqTitle = mFromGameClient ? CommonNatives.GetShareParams(SHARE_QQURLTITLE) : "";
                    String qqText = mFromGameClient ? CommonNatives.GetShareParams(SHARE_QQURLTEXT) : "";
                    // Empty title fallback, e.g. for "fx_wx" with mFromGameClient true, the title
                    // comes from GetShareParams(1). For any other code, such as UNKNOWN, the
                    // miniworld string is used.
                    if (params.length >= 3 && (params[2] == null || params[2].length() <= 0)) {
                        if (msg.what == WECHAT || msg.what == MOMENTS) {
                            params[2] = wechatTitle;
                        }
                        else {
                            if (msg.what == QQ || msg.what == QZONE) {
                                params[2] = qqTitle;
                            }
                            else {
                                params[2] = mActivity.getString(R.string.miniworld);
                            }
                        }
                    }
                    if (params.length >= 4 && (params[3] == null || params[3].length() <= 0)) {
                        if (msg.what == WECHAT || msg.what == MOMENTS) {
                            params[3] = wechatText;
                        }
                        else {
                            if (msg.what == QQ || msg.what == QZONE) {
                                params[3] = qqText;
                            }
                            else {
                                params[3] =  mActivity.getString(R.string.miniworld);
                            }
                        }
                    }
                    // Second pass: if the platform fallback was itself empty (e.g. mFromGameClient
                    // false gives ""), the app name is used, so title and content are never empty
                    // past this point.
                    if (params.length >= 3 && TextUtils.isEmpty(params[2])) {
                        params[2] = mActivity.getString(R.string.app_name);
                    }

                    if (params.length >= 4 && TextUtils.isEmpty(params[3])) {
                        params[3] = mActivity.getString(R.string.app_name);
                    }

                    // UNKNOWN has no case here. For example, "fx_fb" with its app installed skips
                    // doShareToPlatform and reaches return false.
                    switch (msg.what) {
                        case WECHAT:
                        case MOMENTS:
                        case QQ:
                        case QZONE:
                        case WEIBO:
                            if (onMiniShareCallback != null) {
                                // Success is reported before the share is dispatched, not after it
                                // finishes.
                                onMiniShareCallback.onShareResult(currentPlatform, true);
                            }
                            doShareToPlatform(currentPlatform, params[0], params[1], params[2], params[3], msg.arg1);
                            return true;
                    }
                }
                else {
                    ToastCompat.makeText(mActivity, "信息不完整", Toast.LENGTH_SHORT).show();
                    return true;
                }
            } else {
                // Install check failed: the toast names the app that matches the platform key, and
                // the message counts as handled.
                if ("fx_wx".equals(currentPlatform) || "fx_pyq".equals(currentPlatform)) {
                    ToastCompat.makeText(mActivity, "未安装微信", Toast.LENGTH_SHORT).show();
                }
                else if ("fx_qq".equals(currentPlatform) || "fx_qqkj".equals(currentPlatform)) {
                    ToastCompat.makeText(mActivity, "未安装QQ", Toast.LENGTH_SHORT).show();
                }
                else if ("fx_wb".equals(currentPlatform)) {
                    ToastCompat.makeText(mActivity, "未安装微博", Toast.LENGTH_SHORT).show();
                }
                else if ("fx_fb".equals(currentPlatform)) {
                    ToastCompat.makeText(mActivity, "Facebook has not been installed", Toast.LENGTH_SHORT).show();
                }
                else if ("fx_tw".equals(currentPlatform)) {
                    ToastCompat.makeText(mActivity, "Twitter has not been installed", Toast.LENGTH_SHORT).show();
                }
                else {
                    ToastCompat.makeText(mActivity, "未安装需要分享的App", Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            return false;
        }
    });

    /**
     * 同步下载网络图片
     */
    public static Bitmap downloadBitmap(String url) {
        // execute(...).get() makes this synchronous: the caller waits for the download and decode.
        // Any exception from get() is logged and gives null.
        try {
            return new AsyncTask<String, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(String... params) {
                    Bitmap bitmap = null;
                    final String url = params[0];
                    try {
                        Log.d(TAG, "doInBackground(): params[0] = " + params[0]);
                        // getContent is cast to InputStream. An IOException is logged and leaves
                        // bitmap null; decodeStream can also return null for data it cannot
                        // decode.
                        InputStream inputStream = (InputStream) new URL(url).getContent();
                        bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "doInBackground(): ", e);
                    }
                    return bitmap;
                }
            }.execute(url).get();
        } catch (Exception e) {
            Log.e(TAG, "downloadBitmap(): ", e);
            return null;
        }
    }

    /**
     * 网络/本地文件路径获取文件名
     */
    public static String getFilenameFromUrl(String urlOrPath) {
        try {
            URL url = new URL(urlOrPath);
            Log.d(TAG, "getFilenameFromUrl():" + url);
            Log.d(TAG, "getFilenameFromUrl():" + url.getPath());
            return urlOrPath.substring(urlOrPath.lastIndexOf('/') + 1);
        } catch (Exception e) {
            // 本地文件路径
            return "unknown";
        }
    }

    public static File downloadWebViewShareImage(Context context, String urlOrPath) {
        // The target name is fixed, so each call overwrites the previous share image under
        // external storage.
        return downloadFileForResult(urlOrPath, Environment.getExternalStorageDirectory() + "/miniplay/" + context.getPackageName() + "/webviewshare.png");
    }

    /**
     * 同步下载网络图片并写入本地指定文件路径
     */
    public static File downloadFile(String urlOrPath) {
        // The target path is just the last URL segment, or "unknown", not a full directory path.
        return downloadFileForResult(urlOrPath, getFilenameFromUrl(urlOrPath));
    }

    /**
     * 异步下载网络图片并写入本地指定文件路径
     */
    public static AsyncTask<String, Void, File> downloadFile(String url, final String targetPath) {
        try {
            // Returns the started task without waiting; callers that need the file call get(), as
            // downloadFileForResult does.
            return new AsyncTask<String, Void, File>() {

                @Override
                protected File doInBackground(String... params) {
                    File targetPathFile = null;
                    FileOutputStream fos = null;
                    InputStream inputStream = null;
                    try {
                        // params[0] is the URL and params[1] the target path; execute below always
                        // passes both.
                        if (params.length > 0) {
                            Log.d(TAG, "doInBackground(): url = " + params[0]);
                            Log.d(TAG, "doInBackground(): targetPath = " + params[1]);
                            targetPathFile = new File(params[1]);
                            File targetPathFileDir = targetPathFile.getParentFile();
                            // Missing parent directories are created first; mkdirs' result is not
                            // checked.
                            if (targetPathFileDir != null && !targetPathFileDir.exists()) {
                                targetPathFileDir.mkdirs();
                            }
                            if (!targetPathFile.exists()) {
                                targetPathFile.createNewFile();
                            }
                            inputStream = (InputStream) new URL(params[0]).getContent();
                            fos = new FileOutputStream(targetPathFile);
                            byte[] buf = new byte[1024];
                            int bufferedCount = 0;
                            // Copies in 1024-byte chunks until read returns -1 at end of stream.
                            while ((bufferedCount = inputStream.read(buf, 0, buf.length)) != -1) {
                                fos.write(buf, 0, bufferedCount);
                            }
                            fos.flush();
                            // The finally block still closes both streams after this return.
                            return targetPathFile;
                        }
                    } catch (Throwable e) {
                        Log.e(TAG, "doInBackground(): ", e);
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Throwable e1) {
                            }
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Throwable e1) {
                            }
                        }
                    }
                    // Reached on any Throwable or with no params, so the task's result is null.
                    return null;
                }
            }.execute(url, targetPath);
        } catch (Exception e) {
            Log.e(TAG, "downloadBitmapForFile(): ", e);
            return null;
        }
    }

    public static File downloadFileForResult(String url, String targetPath) {
        File path = null;
        try {
            AsyncTask<String, Void, File> task = downloadFile(url, targetPath);
            if (task != null) {
                // Blocks until the download ends. Interruption, failure or a null task all leave
                // path null.
                path = task.get();
            }
        } catch (Throwable e1) {
        }
        return path;
    }

    public static void setSharePlatforms(String platforms) {
        // "fx_wx,fx_qq" becomes {"fx_wx","fx_qq"}; no spaces are trimmed.
        sharePlatforms = platforms.split(",");
    }

    public AbsMiniShare setOnMiniShareCallback(OnMiniShareCallback callback) {
        onMiniShareCallback = callback;
        return this;
    }

    @Override
    public AbsMiniShare setFromGameClient(boolean fromGameClient) {
        mFromGameClient = fromGameClient;
        return this;
    }

    /**
     * 分享到指定渠道
     *
     * @param platformName 渠道名称
     * @param imgPath      分享icon
     * @param url          分享链接
     * @param title        分享标题
     * @param content      分享内容
     */
    @Override
    public IMiniShare StartOnlineShare(String platformName, String imgPath, String url, String title, String content, int shareType) {
        Log.d(TAG, "StartOnlineShare():platformName = " + platformName);
        Log.d(TAG, "StartOnlineShare():imgPath = " + imgPath);
        Log.d(TAG, "StartOnlineShare():url = " + url);
        Log.d(TAG, "StartOnlineShare():title = " + title);
        Log.d(TAG, "StartOnlineShare():content = " + content);
        // Saved here because the chooser path reaches onWebViewShareClick later, from the adapter,
        // without the shareType.
        mShareType = shareType;
        // Removes only the first "fx_wb" and the comma after it. "fx_wx,fx_wb" becomes "fx_wx,", and split
        // then drops the trailing empty entry.
        if (!isWeiboShareEnable() && platformName.contains("fx_wb")) {
            platformName = platformName.replaceFirst("fx_wb,?", "");
        }
        // An empty name, including one left empty by removing "fx_wb", falls back to the static
        // list.
        String[] platforms = TextUtils.isEmpty(platformName) ? sharePlatforms : platformName.split(",");
        Log.d(TAG, "StartOnlineShare(): platforms = " + Arrays.toString(platforms));
        // sharePlatforms stays null until setSharePlatforms is called, which leads to the toast
        // below.
        if (platforms != null) {
            Bundle bundle = new Bundle();
            bundle.putStringArray("share_platforms", platforms);
            bundle.putStringArray("share_params", new String[]{imgPath, url, title, content});
            // More than one platform: post what 0 so mHandler shows the chooser; the user's pick
            // comes back through onWebViewShareClick.
            if (platforms.length > 1) {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.setData(bundle);
                msg.arg1 = shareType;
                mHandler.sendMessage(msg);
            } else if (platforms.length == 1) {
                // A single platform skips the chooser and is dispatched at once.
                onWebViewShareClick(platforms[0], bundle);
            } else {
                // Zero entries, e.g. platformName "," splits to an empty array.
                ToastCompat.makeText(mActivity, "未支持的分享平台", Toast.LENGTH_SHORT).show();
            }
        } else {
            ToastCompat.makeText(mActivity, "未支持的分享平台", Toast.LENGTH_SHORT).show();
        }
        return this;
    }

    @Override
    public IMiniShare StartOnlineShare(String platformName, String imgPath, String url, String title, String content) {
        // Defaults the share type to SHARE_TYPE_AUTO.
        return StartOnlineShare(platformName, imgPath, url, title, content, SHARE_TYPE_AUTO);
    }

    /**
     * 分享到指定渠道
     *
     * @param platformName 渠道名称
     * @param imgPath      分享icon
     * @param url          分享链接
     * @param title        分享标题
     * @param content      分享内容
     */
    public void StartMiniWorldShare(String platformName, String imgPath, String url, String title, String content) {
        // Copied to finals for the Runnable. This path skips the install check and the title and
        // content fallbacks that mHandler applies.
        final String tempPlatformName = platformName;
        final String tempImgPath = imgPath;
        final String tempUrl = url;
        final String tempTitle = title;
        final String tempContent = content;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShareToPlatform(tempPlatformName, tempImgPath, tempUrl, tempTitle, tempContent, SHARE_TYPE_AUTO);
            }
        });
    }

    private void changeGridView(GridView view, int numColumns) {
        Log.d(TAG, "changeGridView(): mContentGv = " + view);
        // Each column takes 48dp of icon plus 12dp of spacing: at density 2 with 5 columns, (96 +
        // 24) × 5 = 600 px wide.
        int viewWidth = dip2px(mActivity, 48) * numColumns + dip2px(mActivity, 12) * numColumns;
        int columnWidth = dip2px(mActivity, 48);
        int horizontalSpacing = dip2px(mActivity, 12);
        view.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        view.setColumnWidth(columnWidth);
        view.setHorizontalSpacing(horizontalSpacing);
        view.setStretchMode(GridView.NO_STRETCH);
        //设置GridView表格列数
        view.setNumColumns(numColumns);
    }

    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 so the cast rounds to nearest: 48dp at density 1.5 is 72.0 + 0.5, which casts
        // to 72.
        return (int) (dpValue * scale + 0.5f);
    }

    private void showShareDialog(String[] platforms, Bundle bundle) {
        Log.d(TAG, "showShareDialog(): platforms = " + Arrays.toString(platforms));
        // The dialog and adapter are built afresh for each share, unless the chooser is showing.
        if (mShareDialog == null || !mShareDialog.isShowing()) {
            View shareLayout = LayoutInflater.from(mActivity).inflate(R.layout.dialog_webview_share, null);
            mShareDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            mShareDialog.setContentView(shareLayout);
            mShareDialog.setCanceledOnTouchOutside(true);
            GridView gridView = (GridView) shareLayout.findViewById(R.id.webview_share_gv);
            // The adapter holds the same bundle and reports the chosen key to onWebViewShareClick
            // through this listener.
            WebViewShareAdapter adapter = new WebViewShareAdapter(mActivity).setPlatforms(platforms).setShareParams(bundle).setOnWebViewShareListener(this);
            // One column per platform, so all choices sit in a single row.
            changeGridView(gridView, adapter.getCount());
            gridView.setAdapter(adapter);
            // Tapping the outer layout closes the chooser without sharing.
            shareLayout.findViewById(R.id.webview_share_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mShareDialog != null) {
                        mShareDialog.dismiss();
                    }
                }
            });
        }
        // If the chooser was already showing, the block above was skipped and it keeps its earlier
        // platforms and bundle.
        if (mShareDialog.isShowing()) {
            return;
        } else {
            mShareDialog.show();
        }
    }

    private boolean checkApkInstalled(String packageName) {
        try {
            // getPackageInfo throws when the package is absent, which the catch turns into false.
            mActivity.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private boolean checkPlatformApkInstalled(String platformName) {
        if ("fx_wx".equals(platformName) || "fx_pyq".equals(platformName)) {
            return checkApkInstalled("com.tencent.mm");
        } else if ("fx_qq".equals(platformName) || "fx_qqkj".equals(platformName)) {
            // Either listed package counts as installed.
            return checkApkInstalled("com.tencent.mobileqq") || checkApkInstalled("com.tencent.tim");
        } else if ("fx_wb".equals(platformName)) {
            return checkApkInstalled("com.sina.weibo") || checkApkInstalled("com.sina.weibolite");
        } else if ("fx_fb".equals(platformName)) {
            return checkApkInstalled("com.facebook.katana");
        } else if ("fx_tw".equals(platformName)) {
            return checkApkInstalled("com.twitter.android");
        }
        // Any key not listed, including an empty one, counts as not installed and gets the generic
        // toast.
        return false;
    }

    /**
     * Package-private and false here; while it returns false, StartOnlineShare strips "fx_wb" and
     * a tap on it maps to UNKNOWN.
     */
    boolean isWeiboShareEnable() {
        return false;
    }

    @Override
    public void onWebViewShareClick(String platformName, Bundle bundle) {
        mCurrentPlatform = platformName;
        Message msg = Message.obtain();
        if (platformName.equals("fx_wx")) {
            msg.what = WECHAT;
        } else if (platformName.equals("fx_pyq")) {
            msg.what = MOMENTS;
        } else if (platformName.equals("fx_qq")) {
            msg.what = QQ;
        } else if (platformName.equals("fx_qqkj")) {
            msg.what = QZONE;
        } else if (platformName.equals("fx_wb") && isWeiboShareEnable()) {
            msg.what = WEIBO;
        } else {
            msg.what = UNKNOWN;
        }
        // Closes the chooser before the share runs; this does nothing for the single-platform
        // path, where no dialog was shown.
        if (mShareDialog != null) {
            mShareDialog.dismiss();
        }

        // A non-null bundle is changed in place, so the bundle held by the chooser's adapter also
        // gains "share_platform".
        Bundle shareBundle = bundle;
        if (shareBundle == null) {
            shareBundle = new Bundle();
        }
        shareBundle.putString("share_platform", platformName);
        // Carries the share type saved by the latest StartOnlineShare into the handler.
        msg.arg1 = mShareType;
        msg.setData(shareBundle);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onShareResult(String platform, boolean result) {
        if (onMiniShareCallback != null) {
            onMiniShareCallback.onShareResult(platform, result);
        }
    }

    /**
     * Called on the main thread, from mHandler or through runOnUiThread in StartMiniWorldShare.
     */
    protected abstract void doShareToPlatform(String platformName, String imgPath, String url, String title, String content, int shareType);

    /**
     * Empty here; a subclass whose platform SDK returns through an activity result overrides it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
