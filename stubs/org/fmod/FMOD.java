// Stand-in for the FMOD audio engine's Java part: init only records that the engine was asked to start.
package org.fmod;

import android.content.Context;
import android.util.Log;

public class FMOD {
    private static final String TAG = "FMOD";

    public static void init(Context context) {
        Log.d(TAG, "init: " + context);
    }
}
