/*
 * Splash screen that records account and action values from an incoming link and shows the splash
 * image. It runs the same privacy-agreement and permission steps as the other splash base, then
 * starts the activity from getStartedActivityClass. That activity receives the link data and the
 * saved values as extras. The link values sit in public static fields, so they are shared across
 * the process and persist until a later link with a URI replaces them. Launches go through a
 * main-looper handler whose flag lets one queued message start the target; onNewIntent clears the
 * flag so each new link can launch again. There is no touch shortcut, and destroying this screen
 * does not kill the process.
 */
package com.zentelio.miniworld;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zentelio.miniworld.permissions.PermissionsActivity;
import com.zentelio.miniworld.permissions.PermissionsChecker;
import com.zentelio.miniworld.permissions.PermissionsConfig;
import com.zentelio.miniworld.util.PrivacyDialog;

import org.syvirex.lib.ActivityUtils;
import org.syvirex.lib.SimplePreference;
import org.syvirex.lib.ToastCompat;

public abstract class AbsSplashScreenActivity extends Activity {
	private static final String TAG = "AbsSplashScreenActivity";
	
	/**
	 * The what value that the handler turns into a startMiniWorldActivity call.
	 */
	private static final int MSG_START_MINIWORLD_ACTIVITY = 135235;

	private static final long MINIWORLD_SPLASH_TIME = 1000L;

	private static final long CHANNEL_SPLASH_TIME = 1500L;

	/**
	 * Filled by saveSchemeData from the link's type, uin and pw query parameters and sent as the
	 * schemetype, schemeuin and schemepw extras.
	 */
	public static String mSchemeType = "";
	
	public static int mSchemeUin = 0;
	
	public static String mSchemePw = "";
	
	/**
	 * Set after the first launch so later queued messages are ignored; reset by onNewIntent.
	 */
	private volatile boolean mHasStartedMiniWorldActivity = false;
	
	private final Handler mHandler = new Handler(Looper.getMainLooper(), 
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what != MSG_START_MINIWORLD_ACTIVITY) {
						return false;
					}
					// Ignored messages still return true, so a duplicate launch message is
					// consumed silently.
					if (!mHasStartedMiniWorldActivity) {
						startMiniWorldActivity((Intent) msg.obj);
						mHasStartedMiniWorldActivity = true;
						
					}
					return true;
				}
				
			});

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate(): this = " + this);
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.splash_screen_activity);

		fullscreen();

		final View v = findViewById(R.id.splash_screen_layout);

        final TextView tv1 = (TextView)findViewById(R.id.splash_screen_tv_tips1);
        final TextView tv2 = (TextView)findViewById(R.id.splash_screen_tv_tips2);
        final TextView tv3 = (TextView)findViewById(R.id.splash_screen_tv_tips3);

        // Channel splash screens hide the tip texts; INVISIBLE keeps their layout space.
        if (isChannelSplashScreen()) {
            tv1.setVisibility(View.INVISIBLE);
            tv2.setVisibility(View.INVISIBLE);
            tv3.setVisibility(View.INVISIBLE);
        } else {
            tv1.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.VISIBLE);
            tv3.setVisibility(View.VISIBLE);
        }

		Intent intent = getIntent();
		// web通知schemeurl到mw启动
		saveSchemeData(intent);
        // 设置闪屏图片

        int splashScreenResId =  getSplashScreenResId();
        // A non-positive resource id hides the background view.
        if(splashScreenResId>0) {
            v.setVisibility(View.VISIBLE);
            v.setBackgroundResource(splashScreenResId);
        }
        else
            v.setVisibility(View.INVISIBLE);


        // Registered with ActivityUtils so finishAll from the disagree button closes it too;
        // startMiniWorldActivity removes it again before finishing.
        ActivityUtils.addActivity(this);
        // Defaults to false, so the non-cancelable dialog shows until the user agrees once.
        // Agreeing goes to the permission step; disagreeing closes all tracked activities, stores
        // false and kills the process.
        if (!SimplePreference.getBoolean("privacy_agreement",false,getApplicationContext())) {
            final PrivacyDialog dialog = new PrivacyDialog(this);
            dialog.setCancelable(false);// 触摸和返回都是无效的，必须点取消或者同意
            dialog.setEventAgree(new PrivacyDialog.Event() {
                @Override
                public void onClick() {
                    // 处理android 6.0以上权限申请
                    handlePermissions(intent);
                    SimplePreference.putBoolean("privacy_agreement",true,getApplicationContext());
                    dialog.dismiss();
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
            dialog.show();
        } else {
            // 处理android 6.0以上权限申请
            handlePermissions(intent);
        }
	}

    /**
     * On API 23+ a missing read-storage, write-storage or phone-state permission opens
     * PermissionsActivity; otherwise, and on older versions, the launch is queued with the splash
     * delay.
     */
    private void handlePermissions(Intent intent){
        // 没有授权，弹出授权窗口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionsChecker.lacksPermissions(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    ||PermissionsChecker.lacksPermissions(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    ||PermissionsChecker.lacksPermissions(this,
					Manifest.permission.READ_PHONE_STATE)) {
                PermissionsActivity.startActivityForResult(this, PermissionsConfig.READ_WRITE_PERMISSION_CODE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE);
            } else {
                postStartMiniWorldActivityDelay(intent);
            }
        } else {
        	postStartMiniWorldActivityDelay(intent);
		}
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
			// 0 shows a success toast, -1 a failure toast and other codes none; the launch is then
			// posted with no delay in every case.
			if (resultCode == 0) {
				ToastCompat.makeText(this, "授权成功", Toast.LENGTH_LONG).show();
			} 
			else if (resultCode == -1) {
				ToastCompat.makeText(this, "授权失败", Toast.LENGTH_LONG).show();
			}
			postStartMiniWorldActivity(getIntent());
			break;
		}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent(): this = " + this);
		super.onNewIntent(intent);
		// Cleared first so the new link can start the target even if an earlier one already did;
		// the scheme values are then replaced from this intent.
		mHasStartedMiniWorldActivity = false;
		saveSchemeData(intent);
		postStartMiniWorldActivity(intent);


	}
	
	@Override
	protected void onResume() {
		Log.i(TAG, "onResume(): this = " + this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		Log.i(TAG, "onPause(): this = " + this);
		super.onPause();
	}
	
	@Override
	protected final void onDestroy() {
		Log.i(TAG, "onDestroy(): this = " + this);
		super.onDestroy();
		// Removes queued launch messages so none fires after destruction.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void postStartMiniWorldActivity(Intent data) {
        final Message msg = Message.obtain();
        msg.what = MSG_START_MINIWORLD_ACTIVITY;
        msg.obj = data;
        mHandler.sendMessage(msg);
    }

    private void postStartMiniWorldActivityDelay(Intent data) {
        final Message msg = Message.obtain();
        msg.what = MSG_START_MINIWORLD_ACTIVITY;
        msg.obj = data;
		// Example: a non-channel screen starts the target 1000 ms later, a channel one 1500 ms
		// later.
		mHandler.sendMessageDelayed(msg, isChannelSplashScreen() ? CHANNEL_SPLASH_TIME : MINIWORLD_SPLASH_TIME);
    }

    private void startMiniWorldActivity(Intent data) {
        final Intent intent = new Intent(this, getStartedActivityClass());
        // data must be non-null here; only its URI is copied.
        intent.setData(data.getData());
        intent.putExtra("schemetype", mSchemeType);
        intent.putExtra("schemeuin", mSchemeUin);
        intent.putExtra("schemepw", mSchemePw);
        startActivity(intent);

        // Channel splash screens stay open behind the target; the others leave the ActivityUtils
        // list and finish.
        if (!isChannelSplashScreen()) {
            ActivityUtils.remove(this);
            finish();
        }
    }

	/**
	 * Without an intent or a URI it returns early and leaves the previous static values in place;
	 * any exception inside is swallowed.
	 */
	private void saveSchemeData(Intent intent) {
		try {

			Log.d(TAG, "saveSchemeData(): intent = " + intent);
			if (intent == null) {
				return;
			}
			// web通知schemeurl到mw启动
			Uri uri = intent.getData();
			Log.d(TAG, "saveSchemeData(): uri = " + uri);
			if (uri == null) {
				return;
			}
			// 每个链接只带它自己的uin和密码
			mSchemeUin = 0;
			mSchemePw = "";
			// Example: ?uin=123&type=x gives uin 123, pw "" and type x; ?uin=abc&pw=p leaves uin 0
			// after logging, sets pw p and falls back to join_room.
			String value = uri.getQueryParameter("uin");
			if (value != null && value.length() > 0) {
				try {
					mSchemeUin = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					Log.d(TAG, "saveSchemeData(): uin is not a number: " + value);
				}
			}
			// 存储输入的密码
			value = uri.getQueryParameter("pw");
			if (value != null && value.length() > 0) {
				mSchemePw = value;

			}
			mSchemeType = uri.getQueryParameter("type");
			if (mSchemeType == null || mSchemeType.length() <= 0) {
				// 无效，使用默认类型
				mSchemeType = "join_room";
			}

			
		} catch (Exception e) {
		}
	}

	private void fullscreen() {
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
	 * Overridable hooks for the target activity, the splash drawable and channel mode, which
	 * changes tip visibility, the delay and whether this screen finishes after launching.
	 */
	protected Class getStartedActivityClass() {
	    return MiniWorldActivity.class;
    }
	
	protected int getSplashScreenResId() {
	    return R.drawable.splashscreen;
    }

    protected boolean isChannelSplashScreen() {
        return false;
    }
}
