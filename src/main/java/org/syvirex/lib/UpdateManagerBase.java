/*
 * Checks a remote version XML for a newer build, reports update, notice and parameter messages
 * through a subclass callback, downloads the new package and launches its install, and moves saved
 * game data between directories. checkUpdate runs on a worker thread. There, getUrl picks the XML
 * by channel id, the parsed map is kept in mHashMap, onShowUpdateFrame receives each message kind,
 * and DoDataTransfer runs last. The download path goes from startUpdate or showNoticeDialog to
 * showDownloadDialog, then to DownloadApkThread. It reads the url and name entries of that same
 * map, so it depends on a finished check. Progress and completion reach the UI through mHandler,
 * which then calls installApk.
 */
package org.syvirex.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentelio.miniworld.common.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

public abstract class UpdateManagerBase {

    /**
     * Lets callers poll the transfer flag. DoDataTransfer resets it to 0 on every path it takes,
     * so a value of 1 means a transfer has been requested but not yet attempted.
     */
    public static int GetDataTransferState()
    {
        return transferState;
    }

    // Channel ids that share the default version file.
    static boolean IsMiniCps(int apiId) {
        // Linear search over a list that is rebuilt on each call. A match makes getUrl treat the
        // id as 1, so for example 62 resolves to the plain version file.
        int[] mnids = {
            50,
            62,
            63,
            64,
            65,
            66,
            67,
            68,
            69,
            70,
            71,
            72,
            73,
            74,
            76,
            77,
            78,
            79,
            80,
            82,
            83,
            84,
            88,
            91,
            92,
            93,
            94,
        };

        for (int ii = 0, length = mnids.length; ii < length; ++ii) {
            if (mnids[ii] == apiId) {
                return true;
            }
        }
        return false;
    }

    String getUrl()
    {
        // Ids accepted by IsMiniCps are folded into 1 before the switch below.
        int apiId = getApiId();
        if(IsMiniCps(apiId)) {
            apiId = 1;
        }

        String configPath;
        // Ids below 300 choose a file on the first host, and ids of 300 and up choose one on the
        // second. Each range falls back to a default name, so every id yields a URL. Example: 99
        // gives version_test, 302 gives version_10 and 350 gives version_12.
        if(apiId < 300){
            String xmlName;
            {
                switch(apiId)
                {
                    case 45:
                        xmlName = "version";
                        break;
                    case 1:
                    case 80:
                        xmlName = "version";
                        break;
                    case 21:
                        xmlName = "version_tencentyyb";
                        break;
                    case 22:
                        xmlName = "version_tencentqq";
                        break;
                    case 46:
                        xmlName = "version_tencentqqgj";
                        break;
                    case 47:
                        xmlName = "version_tencentqqdt";
                        break;
                    case 23:
                        xmlName = "version_tencentjs";
                        break;
                    case 24:
                        xmlName = "version_tencenthwyx";
                        break;
                    case 25:
                        xmlName = "version_tencenthwyy";
                        break;
                    case 26:
                        xmlName = "version_tencentsjjl";
                        break;
                    case 27:
                        xmlName = "version_tencenthtc";
                        break;
                    case 28:
                        xmlName = "version_tencentqlf";
                        break;
                    case 29:
                        xmlName = "version_meitu";
                        break;
                    case 4:
                        xmlName = "version_migu";
                        break;
                    case 5:
                        xmlName = "version_wo";
                        break;
                    case 6:
                        xmlName = "version_egame";
                        break;
                    case 49:
                        xmlName = "version_samsung";
                        break;
                    case 54:
                        xmlName = "version_oppoyz";
                        break;
                    case 7:
                        xmlName = "version_huawei";
                        break;
                    case 8:
                        xmlName = "version_baidu91";
                        break;
                    case 9:
                        xmlName = "version_dangle";
                        break;
                    case 10:
                        xmlName = "version_lenoveyy";
                        break;
                    case 11:
                        xmlName = "version_meizu";
                        break;
                    case 12:
                        xmlName = "version_mi";
                        break;
                    case 13:
                        xmlName = "version_oppo";
                        break;
                    case 14:
                        xmlName = "version_anzhi";
                        break;
                    case 15:
                        xmlName = "version_qihoo";
                        break;
                    case 16:
                        xmlName = "version_kugou";
                        break;
                    case 17:
                        xmlName = "version_baidudk";
                        break;
                    case 18:
                        xmlName = "version_baidusjzs";
                        break;
                    case 19:
                        xmlName = "version_baidutb";
                        break;
                    case 20:
                        xmlName = "version_lenoveyx";
                        break;
                    case 30:
                        xmlName = "version_muzhiwan";
                        break;
                    case 43:
                        xmlName = "version_google";
                        break;
                    case 33:
                        xmlName = "version_mumayi";
                        break;

                    case 34:
                        xmlName = "version_wdj";
                        break;
                    case 35:
                        xmlName = "version_coolpad";
                        break;
                    case 36:
                        xmlName = "version_vivo";
                        break;
                    case 37:
                        xmlName = "version_leshi";
                        break;
                    case 3:
                        xmlName = "version_uc";
                        break;
                    case 38:
                        xmlName = "version_sougoullq";
                        break;
                    case 39:
                        xmlName = "version_sougousjzs";
                        break;
                    case 40:
                        xmlName = "version_sougousrf";
                        break;
                    case 41:
                        xmlName = "version_sougouss";
                        break;
                    case 42:
                        xmlName = "version_sougouyx";
                        break;
                    case 2:
                        xmlName = "version_4399";
                        break;
                    case 31:
                        xmlName = "version_jifeng";
                        break;
                    case 32:
                        xmlName = "version_jinli";
                        break;

                    case 99:
                        xmlName = "version_test";
                        break;
                    case 44:
                        xmlName = "version_dianyou";
                        break;

                    case 60:
                        xmlName = "version_kuaifa";
                        break;
                    case 61:
                        xmlName = "version_tiantian";
                        break;

                    case 85:
                        xmlName = "version_x7sy";
                        break;

                    case 86:
                        xmlName = "version_ggzs";
                        break;

                    case 87:
                        xmlName = "version_jrtt";
                        break;
                    case 89:
                        xmlName = "version_Iqiyi";
                        break;
                    case 90:
                        xmlName = "version_mangotv";
                        break;
                    case 81:
                        xmlName = "version_kuaikan";
                        break;

                    default:
                        xmlName = "version";
                        break;
                }
            }

            configPath= "https://static-www.mini1.cn/version/" + xmlName + ".xml";
        }
        else {
            String xmlName;
            {
                switch(apiId)
                {
                    case 301: {
                        xmlName = "version_10";
                        break;
                    }
                    case 302: {
                        xmlName = "version_10";
                        break;
                        }
                    case 303:
                        xmlName = "version_10";
                        break;
                    case 399:
                        xmlName = "version_12";
                        break;
                    default:
                        xmlName = "version_12";
                        break;
                }
            }
            configPath= "https://cdn-mnweb.miniworldgame.com/version/" + xmlName + ".xml";
        }

        // When the system property update.host is set, its value replaces everything from the
        // scheme up to the first slash after the authority, and the /version/... path is kept. The
        // value is used as a replaceFirst replacement string, so a $ or backslash in it is treated
        // as a group reference or escape.
        String host = System.getProperty("update.host");
        return host == null ? configPath : configPath.replaceFirst("^[a-z]+://[^/]+", host);
    }

    /**
     * Message codes for mHandler. DOWNLOAD refreshes the progress views, DOWNLOAD_FINISH starts
     * the install, and UPDATE_SHOW, declared below, opens the notice dialog.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    /**
     * Parsed config entries from the last checkUpdate. They are written on the check thread and
     * read later by the download thread and by installApk for the url and name keys.
     */
    HashMap<String, String> mHashMap;
    /**
     * External download directory, set by DownloadApkThread before any file is written. installApk
     * rebuilds the package path from it.
     */
    private String mSavePath;
    /**
     * Percent done. The download thread writes it before each DOWNLOAD message, and the handler
     * reads it when that message runs.
     */
    private int progress;
    /**
     * Set by the cancel button on the UI thread and polled by the download loop after each chunk.
     * It is volatile so the worker sees the change. downloadApk clears it before each new
     * download.
     */
    private volatile boolean cancelUpdate = false;
    protected abstract int getApiId();
    /**
     * Receives every message the check produces. Kind 1 is an update with version and force flag,
     * 2 is a notice with its notice code, 3 is the Params text, and 4 is a brief notice.
     */
    abstract void onShowUpdateFrame(String text, int kind, int version, int force);
    /**
     * A value of 1 requests a copy from transferSrcDir to transferDstDir on the next
     * DoDataTransfer. Any other value, or a null directory, makes that call only reset the state.
     */
    public static int transferState;
    public static String transferSrcDir;
    public static String transferDstDir;
    /**
     * Marker created inside the staging directory. It moves with the directory on rename and is
     * deleted only after every step succeeds, so its presence in the destination means the
     * transfer did not finish.
     */
    public static final String unsuccessfulMarkFileName = "_transfer_unfinish.data";
    private int serviceVersion = 0;
    private int localVersion = 0;
    /**
     * Changed only when the config has a forceupdate key, so otherwise it keeps its previous
     * value. When true, the download dialog gets no cancel button.
     */
    private boolean mIsForceUpdate = false;
    public Context mContext;
    private TextView mTextview;
    private static final int UPDATE_SHOW = 3;
    private Dialog mDownloadDialog;
    private AlertDialog.Builder mBuilde;

    public UpdateManagerBase(Context context)
    {
        this.mContext = context;
    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * constructs this object. That thread must have a looper and must own the views touched here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    // progress is read when the message runs, so several queued DOWNLOAD messages
                    // can all show the latest value.
                    String progress_str = progress + "%";
                    Log.d("appplay.ap", "mBuildesettitle:" + progress_str);
                    mTextview.setText(progress_str);
                    mProgress.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    installApk();
                    break;

                case UPDATE_SHOW:
                    showNoticeDialog();
                    break;
                default:
                    break;
            }
        };
    };

    static void DoDataTransfer()
    {
        // Runs only when both directories are set and the state is 1. Otherwise it clears the
        // state and returns, so calling it after every check has no effect when nothing is
        // pending.
        if (transferSrcDir == null || transferDstDir == null || transferState != 1) {
            transferState = 0;
            return;
        }
        Log.i("guan", "DoDataTransfer...");
        try {
            File dstDir = new File(transferDstDir);
            // Refuses to overwrite an existing destination. The throw lands in the catch below,
            // which clears the state.
            if (dstDir.exists()) {
                throw new IOException("dstdir already exists: " + dstDir.getAbsolutePath());
            }
            // Data is staged in a sibling directory named after the destination plus _tmp. Any
            // leftover one is deleted first, so stale files are not published.
            File tmpDir = new File(transferDstDir + "_tmp");
            if (tmpDir.exists()) {
                FileUtils.delete(tmpDir);
            }
            if (!tmpDir.exists()) {
                if (!tmpDir.mkdirs()) {
                    throw new IOException("mkdirs failed: " + tmpDir.getAbsolutePath());
                }
            }
            // The marker is written before copying, so a stop at any later step leaves it behind.
            File unsuccessfulMarkFile = new File(transferDstDir + "_tmp" + "/" + unsuccessfulMarkFileName);
            if (!unsuccessfulMarkFile.exists()) {
                if (!unsuccessfulMarkFile.createNewFile()) {
                    throw new IOException("create unsuccessfulMarkFile failed: " + unsuccessfulMarkFile.getAbsolutePath());
                }
            }
            // Only iworld.cfg and the data tree are copied from the source.
            FileUtils.copy(new File(transferSrcDir + "/iworld.cfg"), new File(tmpDir.getAbsolutePath() + "/iworld.cfg"));
            FileUtils.copy(new File(transferSrcDir + "/data"), new File(tmpDir.getAbsolutePath() + "/data"));

            Log.i("guan", "renaming " + tmpDir.getAbsolutePath() + " -> " + dstDir.getAbsolutePath());
            // The destination appears only through this rename, after both copies are done, which
            // is what the dstDir.exists check at the next run relies on.
            if (!tmpDir.renameTo(dstDir)) {
                throw new IOException("rename failed: " + tmpDir.getAbsolutePath() + " -> " + dstDir.getAbsolutePath());
            }

            // The source data is moved aside rather than deleted, and the first free name wins. If
            // data_backup and data_backup1 exist, the loop tries data_backup1, then data_backup2,
            // and uses data_backup2.
            File srcDataDir = new File(transferSrcDir + "/data");
            if (srcDataDir.exists()) {
                File srcDataBackup = new File(transferSrcDir + "/data_backup");
                int backupIndex = 1;
                while (srcDataBackup.exists()) {
                    srcDataBackup = new File(transferSrcDir + "/data_backup" + backupIndex);
                    backupIndex += 1;
                }
                Log.i("guan", "renaming " + srcDataDir.getAbsolutePath() + " -> " + srcDataBackup.getAbsolutePath());
                if (!srcDataDir.renameTo(srcDataBackup)) {
                    throw new IOException("rename failed: " + srcDataDir.getAbsolutePath() + " -> " + srcDataBackup.getAbsolutePath());
                }
            }
            // The marker now sits in the destination because it moved with the rename, and
            // deleting it marks the transfer complete.
            new File(transferDstDir + "/" + unsuccessfulMarkFileName).delete();
            transferState = 0;
            Log.i("guan", "transfer data succeed");

        }
        catch (Throwable e) {
            // Throwable is caught, so any failure also resets the state. Staging, marker or
            // partially moved files are left on disk as they are.
            transferState = 0;
            Log.e("guan", "transfer data failed");
            Log.e("guan", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Skips the notice dialog and starts downloading at once. It reads url and name from mHashMap,
     * so a check must have filled the map first.
     */
    public void startUpdate()
    {
        Log.d("appplay.lib", "keke Updatemanager_StartUpdate");

        showDownloadDialog();
    }

    /**
     * Network and parsing run on a new thread, so the caller returns at once. Results leave only
     * through onShowUpdateFrame, which is therefore called off the UI thread.
     */
    public void checkUpdate() {
        Log.d("appplay.ap", "kecheckUpdate");
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    String configUrl = getUrl();
                    Log.i("appplay.ap", "keUrl = " + configUrl);

                    URL url = new URL(getUrl());
                    if (null == url) {
                        Log.d("appplay.ap", "keurl is null");
                    }

                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();

                    if (null == conn) {
                        Log.d("appplay.ap", "keconn is null");
                    }

                    // The 5000 ms limit applies to connecting only.
                    conn.setConnectTimeout(5000);
                    InputStream inStream = conn.getInputStream();
                    if (null == inStream) {
                        Log.d("appplay.ap", "keinStream is null");
                    }

                    ParseXmlService service = new ParseXmlService();
                    try {
                        // The parsed map replaces any earlier one. Keys read below are
                        // versioncode, updateContent, forceupdate, updatelist, noticeCode,
                        // noticeContent, briefSwitch, noticeBrief and Params.
                        mHashMap = service.parseXml(inStream);
                        Log.d("appplay.ap", "kekeke get mHashMap_________");
                        if (null != mHashMap) {

                            if (mHashMap.containsKey("versioncode")) {
                                // A missing versioncode counts as 0, which never exceeds a
                                // positive local version, so the notice branch runs instead. A
                                // non-numeric value throws and is caught below, which skips all
                                // callbacks.
                                serviceVersion = Integer.valueOf(mHashMap
                                        .get("versioncode"));
                            }
                            else{
                                serviceVersion = 0;
                            }

                            localVersion = getVersionCode(mContext);
                            Log
                                    .d("appplay.ap",
                                            "kemHashMap is serviceVersion:"
                                                    + serviceVersion
                                                    + "__localVersion:"
                                                    + localVersion);

                            // localVersion is 0 when the package lookup failed, which also routes
                            // to the notice branch. Example: local 120 and server 125 enter the
                            // update branch, while server 120 does not.
                            if ((localVersion > 0)
                                    && (serviceVersion > localVersion)) {
                                Log.i("appplay.ap", "kekekeUpdateUpdate");
                                String str = mHashMap.get("updateContent");
                                int forceUpdate = 0;

                                if (mHashMap.containsKey("forceupdate")) {

                                    Log.i("appplay.ap", "{" + mHashMap.get("forceupdate") + "}");

                                    // Any positive value forces the update, and the raw number is
                                    // also passed to onShowUpdateFrame.
                                    forceUpdate = Integer.valueOf(mHashMap.get("forceupdate"));
                                    if (forceUpdate > 0) {
                                        mIsForceUpdate = true;
                                    } else {
                                        mIsForceUpdate = false;
                                    }
                                }

                                // Only channels listed in "updatelist" get the update dialog.
                                int showUpdateDlg = 1;
                                // Without an updatelist key, every channel sees the dialog. With
                                // one, the comma list is searched for this channel id. For list
                                // 12,13, id 13 matches at the second entry and keeps the flag at
                                // 1, while id 14 runs past the end and sets it to 0. A blank or
                                // non-numeric entry makes parseInt throw, and the catch below
                                // handles it.
                                if (mHashMap.containsKey("updatelist")) {
                                    String updateuser = mHashMap.get("updatelist");
                                    String[] split = updateuser.split(",");

                                    int apiId = getApiId();
                                    Log.d("appplay.ap", "kekeke updatelist:" + Arrays.toString(split) + "  apiId:" + apiId);

                                    for (int ii = 0; true; ++ii) {
                                        if (ii >= split.length) {
                                            showUpdateDlg = 0;
                                            break;
                                        }

                                        int listedId = Integer.parseInt(split[ii]);
                                        Log.d("appplay.ap", "kekeke updatelist id:" + listedId);
                                        if (apiId == listedId) {
                                            break;
                                        }
                                    }
                                }

                                Log.d("appplay.ap", "kekekekeshowUpdateDialog:" + str);
                                // The force flag set above is recorded even when this channel is
                                // filtered out.
                                if (showUpdateDlg != 0) {
                                    onShowUpdateFrame(str, 1, serviceVersion, forceUpdate);
                                }

                            } else {

                                // Notice and brief messages are considered only when no update
                                // applies. A noticeCode of 1 or more is passed on as the version
                                // argument of kind 2.
                                if (mHashMap.containsKey("noticeCode")) {
                                    int noticeCode = Integer.valueOf(mHashMap
                                            .get("noticeCode"));

                                    if (noticeCode >= 1) {

                                        Log.d("appplay.ap",
                                                "kekekeke____showNoticeDialog");
                                        String str = mHashMap
                                                .get("noticeContent");

                                        onShowUpdateFrame(str, 2, noticeCode, 0);
                                    }
                                }

                                // Both keys are required, and only a switch value of exactly 1
                                // sends the brief text as kind 4.
                                if (mHashMap.containsKey("briefSwitch")
                                        && mHashMap.containsKey("noticeBrief")) {
                                    int switchNoti = Integer.valueOf(mHashMap.get("briefSwitch"));
                                    Log.d("appplay.ap", "kekekeke____briefSwitch:" + switchNoti);
                                    if (switchNoti == 1) {
                                        String str = mHashMap.get("noticeBrief");
                                        Log.d("appplay.ap", "kekekeke____showNoticeBrief:" + str.trim());
                                        onShowUpdateFrame(str, 4, 0, 0);
                                    }
                                }

                            }

                            // Params is forwarded as kind 3 after either branch, so it is sent
                            // whether or not an update was offered.
                            if (mHashMap.containsKey("Params")) {
                                Log.d("appplay.ap",
                                        "kekeke mHashMap Params"
                                                + mHashMap.get("Params"));
                                onShowUpdateFrame(mHashMap.get("Params"), 3, 0, 0);
                            }

                        } else {
                            Log.d("appplay.ap", "kemHashMap is null_________");
                        }
                    } catch (Exception e) {
                        Log.d("appplay.ap", "kekeke configxml Exception");
                        e.printStackTrace();
                    } finally {
                        // Closes the response stream whether parsing succeeded or threw.
                        inStream.close();
                    }

                } catch (MalformedURLException e1) {

                    e1.printStackTrace();

                } catch (ProtocolException e) {

                    e.printStackTrace();

                } catch (IOException e) {

                    e.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();

                }
                // Runs after the check whatever its outcome, as long as any failure was an
                // Exception. The transfer therefore happens on this worker thread.
                DoDataTransfer();
            }

        }).start();

    }

    /**
     * Returns the installed package's version code, or 0 when the lookup throws. checkUpdate
     * treats 0 as unknown and offers no update.
     */
    private int getVersionCode(Context context) {
        int versionCode = 0;

        try {

            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;

        } catch (Exception e) {
            e.printStackTrace();

        }

        return versionCode;
    }

    /**
     * Non-cancelable two-button prompt. The positive button replaces it with the download dialog
     * and starts the download, and the negative one only closes it.
     */
    public void showNoticeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("\u8f6f\u4ef6\u66f4\u65b0");

        builder.setMessage("\u68c0\u6d4b\u5230\u65b0\u7248\u672c\uff0c\u7acb\u5373\u66f4\u65b0\u5417");
        builder.setCancelable(false);
        builder.setPositiveButton("\u66f4\u65b0", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                showDownloadDialog();

            }
        });
        builder.setNegativeButton("\u7a0d\u540e\u66f4\u65b0", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * Progress bar of the current download dialog. It is rebound each time showDownloadDialog
     * inflates a new layout, and the handler writes to it.
     */
    private ProgressBar mProgress;

    /**
     * Builds and shows the dialog before starting the thread, so mProgress and mTextview are bound
     * when DOWNLOAD messages arrive.
     */
    private void showDownloadDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle("\u66f4\u65b0");

        final LayoutInflater inflater = LayoutInflater.from(mContext);

        View v = inflater.inflate(R.layout.softupdate_progress, null);

        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        mTextview = (TextView) v.findViewById(R.id.textView);
        builder.setCancelable(false);
        builder.setView(v);

        // A forced update gets no cancel button, and since the dialog is non-cancelable, the user
        // cannot stop that download.
        if (!mIsForceUpdate) {
            builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                    // The worker sees this after its current chunk and stops without posting
                    // DOWNLOAD_FINISH, so no install starts.
                    cancelUpdate = true;
                }
            });
        }
        mDownloadDialog = builder.create();
        mDownloadDialog.show();

        downloadApk();

    }

    private void downloadApk() {
        // Cleared here so that a cancel from an earlier download does not stop the new one at
        // once.
        cancelUpdate = false;
        new DownloadApkThread().start();
    }

    private class DownloadApkThread extends Thread {

        @Override
        public void run() {

            try {

                // Without mounted external storage, nothing is downloaded and the dialog is only
                // dismissed.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {

                    Log.d("appplay.ap", "downloadApk");

                    String sdpath = Environment.getExternalStorageDirectory()
                            + "/";

                    mSavePath = sdpath + "download";

                    if (null == mHashMap) {
                        Log.d("appplay.ap", "mHashMap is null:");
                    }

                    Log.d("appplay.ap",
                            "getdownloadApkUrl:" + mHashMap.get("url"));
                    URL url = new URL(mHashMap.get("url"));

                    Log.d("appplay.ap", "getdownloadApkConn");
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();

                    conn.connect();
                    // Content length from the response header, used as the denominator for the
                    // percentage.
                    int length = conn.getContentLength();

                    InputStream is = conn.getInputStream();

                    Log.d("appplay.ap", "getdownloadApkmSavePath");
                    File file = new File(mSavePath);

                    if (!file.exists()) {

                        file.mkdir();
                    }

                    Log.d("appplay.ap",
                            "getdownloadApkmapkFile:" + mHashMap.get("name"));

                    // The file name comes from the config's name entry, and FileOutputStream
                    // overwrites an existing file of that name.
                    File apkFile = new File(mSavePath, mHashMap.get("name"));

                    FileOutputStream fos = new FileOutputStream(apkFile);

                    int count = 0;

                    byte buffer[] = new byte[1024];

                    try {
                        do {
                            int numread = is.read(buffer);

                            count += numread;

                            // Float division keeps the fraction before scaling. With length 4096
                            // and 1024 bytes read, 1024 / 4096 * 100 gives 25 instead of 0.
                            progress = (int) ((float) count / (float) length * 100);

                            mHandler.sendEmptyMessage(DOWNLOAD);

                            // End of stream: hand over to the installer.
                            if (numread <= 0) {
                                // Sent once at end of stream, after which the handler calls
                                // installApk on its own thread. It is not sent when the loop exits
                                // because of a cancel.
                                mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                                break;
                            }

                            fos.write(buffer, 0, numread);

                        } while (!cancelUpdate);
                    } finally {
                        // Both streams are closed on every exit from the loop, including a cancel
                        // or a read or write error.
                        fos.close();

                        is.close();
                    }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached after a finished, cancelled or IOException-failed download, and also when
            // storage is not mounted.
            mDownloadDialog.dismiss();
        }
    };

    private void installApk() {
        // Rebuilds the path from the same mSavePath and name entry the download used, and returns
        // silently if the file is absent.
        File apkfile = new File(mSavePath, mHashMap.get("name"));

        if (!apkfile.exists()) {
            return;
        }

        // Hands the package to the system installer through an ACTION_VIEW intent with a file URI
        // and the package archive MIME type.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");

        mContext.startActivity(i);

    }

}
