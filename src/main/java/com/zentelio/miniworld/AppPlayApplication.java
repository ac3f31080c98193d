package com.zentelio.miniworld;

import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.openalliance.ad.inter.HiAd;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Extends MainApplication's startup with crash reporting, tagged with a version string derived
 * from the build's version code. It then initialises the HMS agent and turns on INFO-level logging
 * for the HiAd SDK. An exception during crash-reporting setup is logged and does not stop the
 * platform SDK step.
 */
public class AppPlayApplication extends MainApplication {
    private static final String TAG = "Huawei-Application";

    @Override
    public void onCreate() {
        super.onCreate();

        //安装应用崩溃上报服务
        try {
            Integer versionCode = BuildConfig.VERSION_CODE;
            // The version code packs two fields as high*256+low; example: 11266 / 256 = 44 and
            // 11266 - 44*256 = 2, giving "0.44.2".
            Integer versionFlag = (int) Math.floor(versionCode / 256);
            StringBuilder versionstring = new StringBuilder();
            Integer rightCode = versionCode - (versionFlag * 256); //后字段数字（0－255之间）
            versionstring.append("0.");
            versionstring.append(versionFlag);
            versionstring.append(".");
            versionstring.append(rightCode);
            Log.d(TAG, "appVersion: " + versionstring.toString());

            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
            strategy.setAppVersion(versionstring.toString());
            CrashReport.initCrashReport(getApplicationContext(), strategy);
            Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
            BuglyLog.setCache(12288);

        } catch (Exception e) {
            Log.e("AppPlayApplication", "Bugly SDK missing jar or so", e);
        }
        // init platform sdk here
        initPlatformSDK();
    }



    /**
     * Called after crash reporting so that failures here happen with reporting already set up; it
     * has no exception handling of its own.
     */
    private void initPlatformSDK() {
        /**
         * 接入huawei hms 初始化HMSAgent
         */
        HMSAgent.init(this);
        /**
         * init hiad sdk
         * print log
         */
        HiAd.getInstance(this).initLog(true, Log.INFO);
    }
}
