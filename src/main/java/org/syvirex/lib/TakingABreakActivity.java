/*
 * Shows a title-less full layout and closes itself shortly after each resume.
 */
package org.syvirex.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.zentelio.miniworld.common.R;

public class TakingABreakActivity extends Activity {

    private static final String TAG = "TakingABreakActivity";

    /**
     * Created with the activity on its thread, so posted callbacks run on that thread's looper.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_taking_a_break);
    }

    @Override
    protected void onPostResume() {
        Log.i(TAG, "onPostResume(): ");
        super.onPostResume();

        // finish runs 250 ms after each resume; earlier posts are not removed, so repeated resumes
        // queue several.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "onPostResume#run(): ");
                finish();
            }
        }, 250);
    }

}
