// Stand-in for the Tencent Beacon statistics SDK: initUserAction only records that it was asked to start.
package com.tencent.beacon.event;

import android.content.Context;
import android.util.Log;

public class UserAction {
    private static final String TAG = "UserAction";

    public static void initUserAction(Context context) {
        Log.d(TAG, "initUserAction: " + context.getPackageName());
    }
}
