// Stand-in for the YouMe voice engine SDK: Init only records that the engine was asked to start.
package com.youme.voiceengine.mgr;

import android.content.Context;
import android.util.Log;

public class YouMeManager {
    private static final String TAG = "YouMeManager";

    public static void Init(Context context) {
        Log.d(TAG, "Init: " + context);
    }
}
