// Stand-in for the Huawei HMS agent: init only records that the services were asked to start.
package com.huawei.android.hms.agent;

import android.app.Application;
import android.util.Log;

public class HMSAgent {
    private static final String TAG = "HMSAgent";

    public static void init(Application app) {
        Log.d(TAG, "init: " + app.getPackageName());
    }
}
