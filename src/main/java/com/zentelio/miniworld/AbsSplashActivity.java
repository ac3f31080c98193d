/*
 * Base splash screen that shows a background image and tip texts, and then opens the next activity
 * after a short delay or on the first touch. The user must first accept the privacy dialog and
 * settle the storage and phone-state permissions. Agreement is stored in SimplePreference under
 * "privacy_agreement", so the dialog appears only until the user agrees once. The delayed message
 * and the touch both end in startNextSplashScreen, whose flag lets only the first caller start the
 * next activity for result. When that activity returns, this one finishes with RESULT_OK, so
 * subclasses can chain several splash screens. Destroying the screen kills the process unless
 * killProcessOnDestroy was cleared by the agree button or by going straight to the delayed launch.
 */
package com.zentelio.miniworld;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zentelio.miniworld.permissions.PermissionsActivity;
import com.zentelio.miniworld.permissions.PermissionsChecker;
import com.zentelio.miniworld.permissions.PermissionsConfig;
import com.zentelio.miniworld.util.PrivacyDialog;

import org.syvirex.lib.ActivityUtils;
import org.syvirex.lib.AppPlayBaseActivity;
import org.syvirex.lib.SimplePreference;
import org.syvirex.lib.ToastCompat;

public abstract class AbsSplashActivity extends Activity {
	private static final String TAG = "AbsSplashActivity";
	
	/**
	 * Request code for the next screen; its result makes this activity finish with RESULT_OK.
	 */
	public static final int REQ_NEXT_SPLASH = 13512352;
	
	/**
	 * The what value that the handler turns into a startNextSplashScreen call.
	 */
	private static final int MSG_START_NEXT_SPLASH_SCREEN = 135235;

	/**
	 * Delay before the next screen when isChannelSplashScreen is false; CHANNEL_SPLASH_TIME (1500
	 * ms) is used when it is true.
	 */
	private static final long MINIWORLD_SPLASH_TIME = 1000L;

	private static final long CHANNEL_SPLASH_TIME = 1500L;

	/**
	 * Shared by all instances; create() sets it to true, and onTouchEvent ignores touches while it
	 * is false.
	 */
	protected static volatile boolean sHasLoadedDynamicLibrary = false;

	private static volatile boolean sHasLoadedFmod = false;

	/**
	 * Ensures a touch and the delayed message, or two messages, start the next activity only once
	 * per instance.
	 */
	private volatile boolean mHasStartedNextSplash = false;
	
	/**
	 * Makes onTouchEvent act on the first touch only; later touches are consumed and ignored.
	 */
	private volatile boolean mHasTouched = false;

    /**
     * While true, onDestroy kills the whole process; cleared when the user agrees or when
     * permissions are already held and the launch is queued.
     */
    private boolean killProcessOnDestroy = true;
	
	static {
		// Runs once when the class is initialised: FFmpeg is loaded through AppPlayBaseActivity,
		// then fmod; a missing fmod library is only logged and leaves sHasLoadedFmod false.
		if (!sHasLoadedFmod) {
			AppPlayBaseActivity.loadFFmpeg();
			try {
				System.loadLibrary("fmod");
				sHasLoadedFmod = true;
			} catch (UnsatisfiedLinkError e) {
				Log.e(TAG, "loadDynamicLibrary(): ", e);
			}
		}
	}

	/**
	 * Loads AppPlayJNI; if that fails it loads fmod first and retries AppPlayJNI. If the retry
	 * also fails, every activity tracked by ActivityUtils is finished and false is returned; true
	 * means AppPlayJNI ended up loaded.
	 */
	protected static boolean loadDynamicLibrary() {
		try {
			System.loadLibrary("AppPlayJNI");
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "loadDynamicLibrary(): ", e);
			try {
				System.loadLibrary("fmod");
				System.loadLibrary("AppPlayJNI");
			} catch (UnsatisfiedLinkError e1) {
				Log.e(TAG, "loadDynamicLibrary(): ", e1);
				ActivityUtils.finishAll();
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Bound to the main looper, so startNextSplashScreen runs on the UI thread; messages with
	 * another what value are returned as unhandled.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper(), 
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what != MSG_START_NEXT_SPLASH_SCREEN) {
						return false;
					}
					startNextSplashScreen((Intent) msg.obj);
					return true;
				}
            });

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate(): this = " + this);
		super.onCreate(savedInstanceState);
        create();
	}

	/**
	 * setContentView must come before setUI, whose findViewById calls need the splash layout in
	 * place; handlePrivacyPolicy runs last and starts the rest of the flow.
	 */
	protected void create() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.splash_screen_activity);

        fullscreen();

        setUI();

        Log.d(TAG, "onCreate(): sHasLoadedDynamicLibrary = " + sHasLoadedDynamicLibrary);
        if (!sHasLoadedDynamicLibrary) {
            sHasLoadedDynamicLibrary = true;
        }
        final Intent intent = getIntent();
        handlePrivacyPolicy(intent);
    }

    // 处理隐私政策的弹框
    private void handlePrivacyPolicy(final Intent intent){
        // The dialog cannot be cancelled by touch or back, so only its two buttons move on. Agree
        // starts the permission step, saves true and clears killProcessOnDestroy. Disagree closes
        // all tracked activities, saves false and kills the process.
        final PrivacyDialog dialog = new PrivacyDialog(this);
        dialog.setCancelable(false);
        dialog.setEventAgree(new PrivacyDialog.Event() {
            @Override
            public void onClick() {
                handlePermissions(intent);
                SimplePreference.putBoolean("privacy_agreement",true,getApplicationContext());
                dialog.dismiss();
                killProcessOnDestroy = false;
            }
        });
        dialog.setEventDisagree(new PrivacyDialog.Event() {
            @Override
            public void onClick() {
                ActivityUtils.finishAll();
                SimplePreference.putBoolean("privacy_agreement",false,getApplicationContext());
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        // Defaults to false, so a first install always shows the dialog; after one agreement,
        // later launches go straight to the permission check.
        if (!SimplePreference.getBoolean("privacy_agreement",false,getApplicationContext())) {
            Log.d(TAG, "handlePrivacyPolicy: show()");
            dialog.show();
        } else {
            Log.d(TAG, "handlePrivacyPolicy: agreed alrady.");
            handlePermissions(intent);
        }
    }

    /**
     * On API 23+ a missing read-storage, write-storage or phone-state permission opens
     * PermissionsActivity, and the flow resumes in onActivityResult; otherwise the delayed launch
     * is queued at once.
     */
    private void handlePermissions(Intent intent){
        // 处理android 6.0以上权限申请，没有授权，弹出授权窗口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (PermissionsChecker.lacksPermissions(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    ||PermissionsChecker.lacksPermissions(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    ||PermissionsChecker.lacksPermissions(this,
                    Manifest.permission.READ_PHONE_STATE))) {
            PermissionsActivity.startActivityForResult(this, PermissionsConfig.READ_WRITE_PERMISSION_CODE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE);
        } else {
            killProcessOnDestroy = false;
            postStartNextSplashScreenDelay(intent);
        }
    }

    protected void setUI() {
        View v = findViewById(R.id.splash_screen_layout);
        TextView tv1 = (TextView)findViewById(R.id.splash_screen_tv_tips1);
        TextView tv2 = (TextView)findViewById(R.id.splash_screen_tv_tips2);
        TextView tv3 = (TextView)findViewById(R.id.splash_screen_tv_tips3);
        // Channel splash screens hide the three tip texts; INVISIBLE keeps their space in the
        // layout.
        if (isChannelSplashScreen()) {
            tv1.setVisibility(View.INVISIBLE);
            tv2.setVisibility(View.INVISIBLE);
            tv3.setVisibility(View.INVISIBLE);
        } else {
            tv1.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.VISIBLE);
            tv3.setVisibility(View.VISIBLE);
        }

        final int splashScreenResId = getSplashScreenResId();
        // A non-positive resource id hides the background view instead of setting an image.
        if(splashScreenResId > 0) {
            v.setVisibility(View.VISIBLE);
            v.setBackgroundResource(splashScreenResId);
        } else
            v.setVisibility(View.INVISIBLE);
    }

    @Override
	protected final void onActivityResult(final int requestCode, final int resultCode,
                                          final Intent data) {
		Log.d(TAG, "onActivityResult(): requestCode = " + requestCode);
		Log.d(TAG, "onActivityResult(): resultCode = " + resultCode);

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		// 处理android 6.0以上权限申请的结果
		case PermissionsConfig.READ_WRITE_PERMISSION_CODE: {
			// A result code of 0 shows a success toast and -1 a failure toast; any other code
			// shows none, and the delayed launch is queued in every case.
			if (resultCode == 0) {
				ToastCompat.makeText(this, "授权成功", Toast.LENGTH_LONG).show();
			} 
			else if (resultCode == -1) {
				ToastCompat.makeText(this, "授权失败", Toast.LENGTH_LONG).show();
			}
			postStartNextSplashScreenDelay(getIntent());
			break;
		}
		// The next screen has returned, so this one finishes with RESULT_OK and passes the result
		// on to whatever started it.
		case REQ_NEXT_SPLASH: {
            Log.d(TAG, "onActivityResult(): sHasLoadedDynamicLibrary = " + sHasLoadedDynamicLibrary);
            setResult(Activity.RESULT_OK);
            finish();
            break;
        }
		}
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back is consumed here and onBackPressed is empty, so the back key cannot leave the
		// splash flow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onBackPressed() {

	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy(): ");
		super.onDestroy();
		// Drops any pending launch message so it cannot fire after this activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		if (killProcessOnDestroy) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mHasTouched) {
			return true;
		}
		// Set before the library check, so a touch while sHasLoadedDynamicLibrary is false uses up
		// the only chance to skip the delay.
		mHasTouched = true;
        Log.d(TAG, "onTouchEvent(): sHasLoadedDynamicLibrary = " + sHasLoadedDynamicLibrary);
        if (!sHasLoadedDynamicLibrary) {
			return true;
		}
		// Skips the remaining delay; the delayed message that fires later is then ignored by the
		// mHasStartedNextSplash guard.
		startNextSplashScreen(getIntent());
		return true;
	}

    /**
     * Posts with no delay, but still through the handler, so the launch runs on the main thread
     * after the current message finishes.
     */
    protected void postStartNextSplashScreen(Intent data) {
        final Message msg = Message.obtain();
        msg.what = MSG_START_NEXT_SPLASH_SCREEN;
        msg.obj = data;
        mHandler.sendMessage(msg);
    }

    private void postStartNextSplashScreenDelay(Intent data) {
        Log.d(TAG, "postStartNextSplashScreenDelay(): data = " + data);
        final Message msg = Message.obtain();
        msg.what = MSG_START_NEXT_SPLASH_SCREEN;
        msg.obj = data;
        // Example: with isChannelSplashScreen false, the next screen starts 1000 ms after this
        // call.
        mHandler.sendMessageDelayed(msg, isChannelSplashScreen() ? CHANNEL_SPLASH_TIME : MINIWORLD_SPLASH_TIME);
    }

    private void startNextSplashScreen(Intent data) {
        Log.d(TAG, "startNextSplashScreen(): mHasStartedNextSplash = " + mHasStartedNextSplash);
        if (mHasStartedNextSplash) {
            return;
        }
        mHasStartedNextSplash = true;

        final Class next = getStartedActivityClass();
        Log.d(TAG, "startNextSplashScreen(): next = " + next);
        // A subclass that returns null ends the chain: this activity finishes with RESULT_OK
        // without starting anything.
        if (next == null) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }

        final Intent intent = new Intent(this, next);
        if (data != null) {
            // Only the data URI is copied from the incoming intent; its extras are not forwarded.
            intent.setData(data.getData());
        }

        startActivityForResult(intent, REQ_NEXT_SPLASH);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    protected void fullscreen() {
    	int flags = View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE;

    	// IMMERSIVE_STICKY exists from KitKat; older versions get LOW_PROFILE instead.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    		flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    	} else {
    		flags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
    	}
    	getWindow().getDecorView().setSystemUiVisibility(flags);
    }
	
	/**
	 * Overridable hooks for the next screen, the background drawable and channel mode, which
	 * changes tip visibility and the delay.
	 */
	protected Class getStartedActivityClass() {
	    return SplashActivity.class;
    }
	
	protected int getSplashScreenResId() {
	    return R.drawable.splashscreen;
    }

    protected boolean isChannelSplashScreen() {
        return false;
    }
}
