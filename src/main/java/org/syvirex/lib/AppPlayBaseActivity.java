package org.syvirex.lib;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * The rest of the game activity: sets the data dir, shows the game's frame, runs the splash and,
 * when the splash returns, the licence check and the update check.
 */
public abstract class AppPlayBaseActivity extends GameBaseActivity
{
	public static AppPlayBaseActivity sTheActivity;

	private static final int REQ_SPLASH = 13512351;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		sTheActivity = this;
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
			new UpdateManager(this).checkUpdate();
		}
	}
}
