package org.syvirex.lib;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.zentelio.miniworld.permissions.PermissionsActivity;

import org.syvirex.cameralib.CameraActivity;

/**
 * The rest of the game activity: loads the engine, sets the data dir, shows the game's frame, runs the
 * splash and, when the splash returns, the licence check and the update check.
 */
public abstract class AppPlayBaseActivity extends GameBaseActivity
{
	public static AppPlayBaseActivity sTheActivity;

	private static final int REQ_SPLASH = 13512351;
	public static final int REQ_AR_CAMERA = 200;

	private UpdateManager mUpdateManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		sTheActivity = this;
		try
		{
			System.loadLibrary("AppPlayJNI");
		}
		catch (UnsatisfiedLinkError e)
		{
			Log.e(TAG, "onCreate(): ", e);
			ReloadSo();
		}
		// ReloadSo() finishes this activity when the library will not load either.
		if (!isFinishing())
		{
			CommonNatives.sHasLoadedSoFiles = true;
		}
		super.onCreate(savedInstanceState);
		Log.d(TAG, "AppPlayBaseActivity onCreate(): ");
		DoSetPackageName();
		DeviceSystemInfo.Init(this);
		mFramelayout = new FrameLayout(this);
		setContentView(mFramelayout);
		startActivityForResult(new Intent(this, getSplashActivity()), REQ_SPLASH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_SPLASH)
		{
			Log.d(TAG, "onActivityResult(): splash done, resultCode = " + resultCode);
			// Closes this activity when the package licence check fails, as it does without the engine.
			onPostCommonShowGLView();
			mUpdateManager = new UpdateManager(this);
			mUpdateManager.checkUpdate();
		}
		else if (requestCode == REQ_AR_CAMERA && resultCode == RESULT_OK && data != null && data.hasExtra("qrcode_value"))
		{
			parseQRCode(data.getStringExtra("qrcode_value"));
		}
	}

	/** The engine's "update" in its update frame: downloads the APK that the last check found. */
	public static void StartUpdate()
	{
		Log.d(TAG, "Updatemanager_StartUpdate");
		final UpdateManager updateManager = sTheActivity.mUpdateManager;
		if (updateManager == null)
		{
			return;
		}
		sTheActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				updateManager.startUpdate();
			}
		});
	}

	/** Opens the AR camera, asking for the camera permission first when it is missing. */
	public static void ShowARCamera(final String filename, final int photographMode, final boolean clearOld)
	{
		Log.i(TAG, "ShowARCamera(): " + filename);
		sTheActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (sTheActivity.checkPermission(Manifest.permission.CAMERA))
				{
					startARCamera(filename, photographMode, clearOld);
				}
				else
				{
					PermissionsActivity.startActivityForResultWithCamare(sTheActivity, REQ_AR_CAMERA, filename, photographMode,
							clearOld, Manifest.permission.CAMERA);
				}
			}
		});
	}

	/** Starts the AR camera for the engine's file and mode; its result comes back to this activity. */
	public static void startARCamera(String filename, int photographMode, boolean clearOld)
	{
		Intent intent = new Intent(sTheActivity, CameraActivity.class);
		intent.putExtra("image_filename", filename);
		intent.putExtra("photograph_mode", photographMode);
		intent.putExtra("clear_old", clearOld);
		sTheActivity.startActivityForResult(intent, REQ_AR_CAMERA);
	}
}
