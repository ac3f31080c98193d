/*
 * Base application class that, at startup, gives each non-main process its own WebView data
 * directory suffix and registers a lifecycle helper that receives this object as its
 * foreground/background listener. The listener callbacks store and report one process-wide
 * background flag. Subclasses may call openStrictMode to switch on a fixed set of VM and thread
 * StrictMode detectors, each gated by the API level that added it.
 */
package com.zentelio.miniworld;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import org.syvirex.lib.AppFrontBackHelper;
import org.syvirex.lib.AppFrontBackListener;

public abstract class AbsApplication extends Application implements AppFrontBackListener {
    /**
     * Static, so one value is shared across the whole process; it reads false (foreground) until
     * setAppBackgroundFlag is first called.
     */
    private static boolean backgroundFlag = false;
    /**
     * 设置应用是否处于后台
     * @param appBackgroundFlag true: 应用在后台
     */
    @Override
    public void setAppBackgroundFlag(boolean appBackgroundFlag) {
        backgroundFlag = appBackgroundFlag;
    }
    /**
     * 获取应用是否处于后台
     * @return true: 应用在后台; false: 应用在前台
     */
    @Override
    public boolean getAppBackgroundFlag() {
        return backgroundFlag;
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        super.onCreate();
        // 非主进程使用独立的 WebView 数据目录
        String processName = getProcessName(getApplicationContext());
        Log.d("AbsApplication", "initWebView(): processName = " + processName);
        // Only a process whose name differs from the package name, such as "<package>:web", gets a
        // suffix; from API 28 WebView will not share one data directory between processes, so each
        // extra process needs its own.
        if (!TextUtils.equals(processName, getPackageName())) {
            if (Build.VERSION.SDK_INT >= 28) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // The helper receives this application as its AppFrontBackListener, which is the path by
        // which backgroundFlag is updated.
        registerActivityLifecycleCallbacks(new AppFrontBackHelper(this));
    }

    /**
     * 获取当前进程名，找不到时返回 null
     */
    public String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        // Linear scan that matches entries by pid; the first entry with this process's id supplies
        // the name, and if none matches the loop ends and null is returned.
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }


    /**
     * Only detection is switched on; no penalty is chosen on either builder. Each version check
     * keeps a detector from being called on API levels older than the one that introduced it, e.g.
     * detectNonSdkApiUsage needs 28.
     */
    protected final void openStrictMode() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        if (Build.VERSION.SDK_INT >= 26) {
            builder.detectUntaggedSockets();
        }
        if (Build.VERSION.SDK_INT >= 28) {
            builder.detectNonSdkApiUsage();
        }
        builder.detectLeakedClosableObjects();
        if (Build.VERSION.SDK_INT >= 23) {
            builder.detectCleartextNetwork();
        }
        if (Build.VERSION.SDK_INT >= 18) {
            builder.detectFileUriExposure();
        }
        builder.detectActivityLeaks();
        if (Build.VERSION.SDK_INT >= 16) {
            builder.detectLeakedRegistrationObjects();
        }
        builder.detectLeakedSqlLiteObjects();
        if (Build.VERSION.SDK_INT >= 26) {
            builder.detectContentUriWithoutPermission();
        }
        StrictMode.setVmPolicy(builder.build());

        StrictMode.ThreadPolicy.Builder defaultPolicyBuilder = new StrictMode.ThreadPolicy.Builder();
        if (Build.VERSION.SDK_INT >= 23) {
            defaultPolicyBuilder.detectResourceMismatches();
        }
        defaultPolicyBuilder.detectNetwork();
        defaultPolicyBuilder.detectDiskWrites();
        defaultPolicyBuilder.detectDiskReads();
        defaultPolicyBuilder.detectCustomSlowCalls();
        if (Build.VERSION.SDK_INT >= 26) {
            defaultPolicyBuilder.detectUnbufferedIo();
        }
        // The thread policy covers only the thread that calls this method, while the VM policy
        // above covers the whole process.
        StrictMode.setThreadPolicy(defaultPolicyBuilder.build());
    }
}
