// Stand-in for the Huawei ads SDK (HiAd): logs the settings it is given.
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import android.util.Log;

public class HiAd {
    private static final String TAG = "HiAd";
    private static HiAd sInstance;

    public static synchronized HiAd getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HiAd();
        }
        return sInstance;
    }

    public void initLog(boolean enable, int level) {
        Log.d(TAG, "initLog: " + enable + ", level " + level);
    }

    public void enableUserInfo(boolean enable) {
        Log.d(TAG, "enableUserInfo: " + enable);
    }
}
