/*
 * Provides an abstract game Activity whose most recently constructed instance is kept in a static
 * field, so the many static entry points can forward to it and reach a context. onCreate wires the
 * pieces together: it registers network and screen receivers, starts a background thread for
 * posted log messages, turns the launch URI into a JSON string, builds the share and mobile SDK
 * objects from subclass factories, and creates a shared handler that runs a repeating room tick
 * between onStop and onResume. Image picking, cropping, QR scanning and AR file choosing start
 * other activities, and onActivityResult routes each result back by request code before reporting
 * to CommonNatives. The remaining helpers gather device, locale, contact and memory details,
 * choose the data directory, and load native libraries.
 */
package org.syvirex.lib;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.getkeepsafe.relinker.ApkLibraryInstaller;
import com.getkeepsafe.relinker.ReLinker;
import com.getkeepsafe.relinker.ReLinkerInstance;
import com.google.zxing.client.android.CaptureActivity;
import com.youme.voiceengine.mgr.YouMeManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.syvirex.minishare.AbsMiniShare;
import org.syvirex.platformad.BaseAdConfig;
import org.syvirex.platformad.OnBrowserAdCallback;
import org.syvirex.platformsdk.AbsMobileSDK;
import org.syvirex.platformsdk.EmptyMobileSDK;
import org.fmod.FMOD;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameBaseActivity extends Activity
{
	public FrameLayout mFramelayout = null;
	/**
	 * Set by the constructor, so the last instance constructed wins. Most static methods
	 * dereference it without a null check, so they must not run before an instance exists.
	 */
	public static GameBaseActivity sBaseActivity;
	protected static String msPackageDataDir;
	protected static String msPackageName;
	protected static String msPkgSourcePath;
	protected static String msUniqueDeviceID;
	/**
	 * Stays "" until onCreate runs. onNewIntent overwrites it even when the new intent yields "",
	 * so an intent without a URI clears the stored scheme.
	 */
	public static String mSchemeJson = "";
	/**
	 * Becomes "ColdStart" in onCreate and "HotStart" in onNewIntent, but only when the new JSON is
	 * non-empty. IgnoreTPPaySDK reads it on every resume and pause.
	 */
	public static String mStartupType = "";

	protected static final String TAG = "GameBaseActivity";
	/**
	 * Subclass factory called once per onCreate. A null result is tolerated, because every share
	 * path checks absMiniShare for null.
	 */
	protected abstract AbsMiniShare newMiniShare();
	protected abstract Class getSplashActivity();

	private static final String PREFRENCE_FILE_KEY = "miniworld.shared_prefs";

	protected AbsMiniShare absMiniShare;
	protected NetworkChangedReceiver mNetworkChangedReceiver;

	protected AbsMobileSDK mMobileSDK;
	/**
	 * Static, so it is created only by the first onCreate in the process and outlives later
	 * instances. Handler(Callback) binds to the looper of the calling thread, which for onCreate
	 * is the main thread.
	 */
	public static Handler msBaseActivityHandler;
	public PowerManager pm;
	private static int MSG_CHK_ROOM_LOOPTICK = 101;
	public GameBaseActivity(){
		sBaseActivity = this;
	}

	/**
	 * Default SDK used when a subclass does not override this factory. onCreate calls it after
	 * newMiniShare.
	 */
	protected AbsMobileSDK newMobileSDK()
	{
		return new EmptyMobileSDK(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Copies a bundled PNG asset to DCIM on external storage, replacing any earlier copy. It
	 * returns false on any exception, including a missing asset or storage that cannot be written.
	 * mkdir only creates the last directory level, so it relies on the storage root already
	 * existing.
	 */
	public static boolean copyARBlueprintPng()
	{
		String sDstPath = Environment.getExternalStorageDirectory() + "/DCIM/arblueprint.png";
		try
		{
			File dir = new File(Environment.getExternalStorageDirectory() + "/DCIM/");
			if(!dir.exists())
			{
				dir.mkdir();
			}
			InputStream myInput;
			AssetManager assetManager = sBaseActivity.getAssets();
			myInput = assetManager.open("ui/mobile/texture2/bigtex/arblueprintcn.png");
			File f = new File(sDstPath);
			if (!f.exists())
			{
				boolean b = f.createNewFile();
				Log.d(TAG, "copyARBlueprintPng(): outputFile.createNewFile() = " + b);
			}
			// FileOutputStream truncates an existing file, so the result of createNewFile above
			// does not change the outcome.
			OutputStream myOutput = new FileOutputStream(f);
			try
			{
				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				int length;
				while ((length = myInput.read(buffer)) != -1)
				{
					myOutput.write(buffer, 0, length);
				}
				myOutput.flush();
			}
			finally
			{
				// Close the streams, also when the copy fails
				myInput.close();
				myOutput.close();
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "copyARBlueprintPng(): ", e);
			return false;
		}
		return true;
	}

	/**
	 * Static flag shared by the screen receiver, the countdown timer and the room-tick handler.
	 * While it is true, the tick runs even if the application reports being in the background.
	 */
	private static boolean isScreenOn = true;
	/**
	 * Counts 3 * 60 * 1000 = 180000 ms and ignores the 1000 ms ticks. Only onFinish matters: three
	 * minutes after the screen turns off, it clears isScreenOn, and from then on the app's
	 * background flag alone decides whether the tick runs.
	 */
	private CountDownTimer mChkRoomTickCountDownTimer = new CountDownTimer(3 * 60 * 1000, 1000)
	{
		public void onTick(long millisUntilFinished)
		{
		}

		public void onFinish()
		{
			isScreenOn = false;
		}
	};
	/**
	 * Screen-on and unlock both restore the flag and cancel the pending countdown. Screen-off only
	 * starts the countdown, so the flag stays true for the next three minutes.
	 */
	private BroadcastReceiver mScreenBroadcastReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			//开屏
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
			{
				isScreenOn = true;
				mChkRoomTickCountDownTimer.cancel();
			}
			//锁屏
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			{
				mChkRoomTickCountDownTimer.start();
			}
			//解锁
			if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()))
			{
				isScreenOn = true;
				mChkRoomTickCountDownTimer.cancel();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		YouMeManager.Init(this);
		super.onCreate(savedInstanceState);

		Log.i(TAG, "onCreate(): ");
		//for activity management
		ActivityUtils.addActivity(this);
		pm = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
		// background thread for posted log messages
		mHandlerThread.start();
		mBackgroundHandler = new Handler(mHandlerThread.getLooper(), mBackgroundCallback);
		// These unregister attempts matter only if onCreate runs again on the same instance.
		// Unregistering a receiver that was never registered throws, and that exception is
		// swallowed here.
		if (mNetworkChangedReceiver != null)
		{
			try
			{
				unregisterReceiver(mNetworkChangedReceiver);
			}
			catch (Exception e)
			{
			}
		}
		
		if (mScreenBroadcastReceiver != null)
		{
			try
			{
				unregisterReceiver(mScreenBroadcastReceiver);
			}
			catch (Exception e)
			{
			}
		}

		// Both registrations share one try block. If the network registration throws, the screen
		// receiver is not registered, and the screen flag is then driven only by the timer.
		try
		{
			mNetworkChangedReceiver = new NetworkChangedReceiver(getApplicationContext(), mNetworkCallback);

			IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mNetworkChangedReceiver, connectivityFilter);
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			registerReceiver(mScreenBroadcastReceiver, filter);

		}
		catch (Exception e)
		{
			Log.e(TAG, "onCreate(): ", e);
		}
		// Device-ID preparation runs on a new thread, so GetDToken may return the stored
		// preference, or the IdDevice value, before this work has finished.
		prepareDeviceId();
		mSchemeJson = GetIntentJson(getIntent());
		mStartupType = "ColdStart";
		absMiniShare = newMiniShare();
		mMobileSDK = newMobileSDK();
		GetMobilePhoneInfo();
		if(msBaseActivityHandler == null)
		{
			msBaseActivityHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// Each MSG_CHK_ROOM_LOOPTICK reschedules itself 50 ms later, so one message
					// becomes a loop that only stopChkRoomTick ends. The Application must
					// implement AppFrontBackListener, otherwise the cast throws.
					if(sBaseActivity == null) {
						return false;
					}
					if (msg.what == MSG_CHK_ROOM_LOOPTICK) {
						AppFrontBackListener listener = (AppFrontBackListener)sBaseActivity.getApplication();
						boolean isOnForeground = !listener.getAppBackgroundFlag();
						if (isScreenOn)
						{
							isOnForeground = true;
						}
						if (isOnForeground) {
							try
							{
								// UnsatisfiedLinkError is swallowed so the loop keeps running even
								// when the native method is not yet linked.
								CommonNatives.chkRoomTick();
							}
							catch (UnsatisfiedLinkError e)
							{
							}
						}
						msBaseActivityHandler.sendEmptyMessageDelayed(MSG_CHK_ROOM_LOOPTICK, 50);
						return true;

					}
					return false;
				}
			});
		}
	}

	/**
	 * The native package checks call finish(), which does not stop this method. The ID generation
	 * and FMOD init below still run. genDeviceUniqueID returns "" while it asks for the
	 * phone-state permission; onRequestPermissionsResult fills msUniqueDeviceID once the
	 * permission is granted.
	 */
	protected void onPostCommonShowGLView() {
		if (!CommonNatives.matchPackage(getPackageName()) || !CommonNatives.verifyPackage(this)) {
			finish();
		}
		msUniqueDeviceID = genDeviceUniqueID(getApplicationContext());

		FMOD.init(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Log.i(TAG, "onStart(): ");
	}

	@Override
	protected void onResume()
	{
		Log.d(TAG, "onResume(): Process.myPid() = " + Process.myPid());
		Log.d(TAG, "onResume(): Process.myTid() = " + Process.myTid());

		Log.i(TAG, "onResume(): 0");
		super.onResume();
		Log.i(TAG, "onResume(): 1");

		// Pairs with startChkRoomTick in onStop: the tick loop runs only while the activity is
		// stopped.
		stopChkRoomTick();
		Log.d(TAG, "onResume(): ActivityUtils.print() = " + ActivityUtils.print());
		Log.i(TAG, "onResume(): 2");
		// When the activity was cold-started from a URI whose type is "auz", the SDK's resume and
		// pause calls are skipped. After any HotStart the SDK is always called.
		if(!IgnoreTPPaySDK()) {
			if (mMobileSDK != null) {
				Log.i(TAG, "onResume(): 3");
				mMobileSDK.onResume();
				Log.i(TAG, "onResume(): 4");
			}
		}
		Log.i(TAG, "onResume(): 5");
	}
	
	@Override
	protected void onPause()
	{
		Log.d(TAG, "onPause(): Process.myPid() = " + Process.myPid());
		Log.d(TAG, "onPause(): Process.myTid() = " + Process.myTid());

		Log.i(TAG, "onPause(): 0");
		super.onPause();
		Log.i(TAG, "onPause(): 1");
		if(!IgnoreTPPaySDK()) {
			if (mMobileSDK != null) {
				Log.i(TAG, "onPause(): 2");
				mMobileSDK.onPause();
				Log.i(TAG, "onPause(): 3");
			}
		}
		Log.i(TAG, "onPause(): 4");
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.i(TAG, "onDestroy(): ");
		if (mNetworkChangedReceiver != null)
		{
			try
			{
				unregisterReceiver(mNetworkChangedReceiver);
			}
			catch (Exception ex)
			{
				Log.e(TAG, "NetworkChangedReceiver has not been unregistered:", ex);
			}
		}
		if (mScreenBroadcastReceiver != null)
		{
			try
			{
				unregisterReceiver(mScreenBroadcastReceiver);
			}
			catch (Exception ex)
			{
				Log.e(TAG, "onDestroy(): ", ex);
			}
		}
		try
		{
			// The tick is stopped and the screen countdown cancelled inside their own try block,
			// so a failure there still lets the handler thread quit and the SDK receive onDestroy.
			stopChkRoomTick();
			mChkRoomTickCountDownTimer.cancel();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// After this quit, messages posted by postLogDebug and postLogInfo are no longer
		// delivered, because the thread's looper has stopped.
		mHandlerThread.quit();
		if (mMobileSDK != null)
		{
			mMobileSDK.onDestroy();
		}

		//close apk
		ActivityUtils.finishAll();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if (mMobileSDK != null)
		{
			mMobileSDK.onConfigurationChanged(newConfig);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		// A URI-less intent still replaces mSchemeJson with "" before the early return, but it
		// leaves mStartupType unchanged and does not notify the native side.
		mSchemeJson = GetIntentJson(intent);
		if(TextUtils.isEmpty(mSchemeJson)) {
			return;
		}
		mStartupType = "HotStart";
		try
		{
			CommonNatives.OnNewIntent(mSchemeJson);
		}
		catch (Exception e)
		{
			Log.e(TAG, "onNewIntent():", e);
		}
	}

    /**
     * Compares the root view width with the right edge of the visible frame. For example, a root
     * width of 2340 with r.right at 2214 means something covers the right edge, so the bars are
     * hidden again. A bar along the bottom only reduces r.bottom, which this check does not read.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        @Override
        public void onGlobalLayout()
        {
            if(sBaseActivity == null)
                return;
            Rect r = new Rect();
            sBaseActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        	int rootWidth = sBaseActivity.getWindow().getDecorView().getRootView().getWidth();
        	if(rootWidth > r.right)
        	{
        		sBaseActivity.HideNavigationBar();
        	}
        }
    };

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		Log.i(TAG, "onPostCreate(): ");
		super.onPostCreate(savedInstanceState);

		//hide navigation bar after device with virtual navigation bar enter full screen
		ViewTreeObserver vto = getWindow().getDecorView().getViewTreeObserver();
		// Removing before adding keeps a repeated onPostCreate from stacking duplicate listeners.
		// removeOnGlobalLayoutListener only exists from API 16, so older systems use the earlier
		// name.
		if (Build.VERSION.SDK_INT >= 16)
		{
			vto.removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
		}
		else
		{
			vto.removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
		}
		vto.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Log.i(TAG, "onStop(): ");
		// Starts the room-tick loop 10 ms after the activity stops. onResume removes it again.
		startChkRoomTick();
		if (mMobileSDK != null)
		{
			mMobileSDK.onStop();
		}
	}

	/**
	 * Each call queues another message, and each message reschedules itself. Two calls without a
	 * stop in between therefore run two loops, and both end on the next stopChkRoomTick, because
	 * removeMessages drops every pending message with this code.
	 */
	public void startChkRoomTick() {
		if (msBaseActivityHandler != null) {
			msBaseActivityHandler.sendEmptyMessageDelayed(MSG_CHK_ROOM_LOOPTICK, 10);
		}
	}
	public void stopChkRoomTick() {
		if (msBaseActivityHandler != null) {
			msBaseActivityHandler.removeMessages(MSG_CHK_ROOM_LOOPTICK);
		}
	}


	private void  prepareDeviceId()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				handlePrepareDeviceId();
			}
		}).start();
	}

	/**
	 * The IdDevice copy wins whenever it is non-empty, and the preference is then overwritten with
	 * it. If it is empty but the preference holds a value, that value is written back through
	 * IdDevice. If both are empty, a fresh ID comes from IdDevice.getDeviceId. Trace: local "" and
	 * preference "abc" give "abc" in both stores; local "x" and preference "y" give "x" in both.
	 */
	public void handlePrepareDeviceId() {
		try {
			String tokenLocal = IdDevice.readDeviceID(sBaseActivity);
			String token = SimplePreference.getInstance(sBaseActivity).getString("miniworld_dtoken", tokenLocal);

			if (token != null) {
				if (TextUtils.isEmpty(tokenLocal) && !token.equals(tokenLocal)) {
					if (TextUtils.isEmpty(tokenLocal) && !TextUtils.isEmpty(token)) {
						IdDevice.saveDeviceID(token, sBaseActivity);
						tokenLocal = token;
					}
				}
			}

			if (TextUtils.isEmpty(tokenLocal)) {
				tokenLocal = IdDevice.getDeviceId(sBaseActivity);
			}

			SimplePreference.putString("miniworld_dtoken", tokenLocal, sBaseActivity);
			Log.i(TAG, "prepareDeviceId:" + tokenLocal);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the preference value, falling back to the IdDevice value only when the key is
	 * absent. It never generates an ID, so the result can be null or empty before
	 * handlePrepareDeviceId has run.
	 */
	public static String GetDToken() {
		String tokenLocal = IdDevice.readDeviceID(sBaseActivity);
		Log.i(TAG, "GetDToken1:" + tokenLocal);
		String token = SimplePreference.getInstance(sBaseActivity).getString("miniworld_dtoken", tokenLocal);
		Log.i(TAG, "GetDToken2:" + token);
		return token;
	}
	/**
	 * Turns the launch URI's query into JSON, or "" when the intent or its data is null. Every
	 * query parameter is copied as a string after the defaults, so a given "uin" or "type"
	 * replaces the default value. For example, ?uin=42&wid=7 gives type "standalone_game", uin
	 * "42", password "", wid "7" and fromowid "7". A non-numeric uin is copied as given, like
	 * any other parameter.
	 */
	public String GetIntentJson(Intent intent)
	{
		if(intent == null) return "";
		String sJson = "";
		int uin = 0;
		String password = "";
		String type = "";

		Uri uri = intent.getData();
		if(uri != null)
		{
			String strUin = uri.getQueryParameter("uin");
			if (!TextUtils.isEmpty(strUin) && strUin.length() > 0)
			{
				try
				{
					uin = Integer.parseInt(strUin);
				}
				catch (NumberFormatException e)
				{
					// uin stays 0 here; the text itself is copied with the other parameters below
				}
			}

			String strPw = uri.getQueryParameter("pw");
			if (strPw != null && strPw.length() > 0)
			{
				password = strPw;
			}

			String strType = uri.getQueryParameter("type");
			if (strType != null && strType.length() > 0)
			{
				type = strType;
			}
			else
			{
				type = "join_room";//default type
			}
			// The defaults go in first, so the copy loop below overwrites any of them that appear
			// in the query, now as strings. For example, a query of only pw=abc gives type
			// "join_room", uin 0, password "abc" and pw "abc".
			JSONObject jsnobject = new JSONObject();
			try
			{
				jsnobject.put("type", type);
				jsnobject.put("uin", uin);
				jsnobject.put("password", password);

				Set<String> keys = uri.getQueryParameterNames();
				for (String key : keys)
				{
					jsnobject.put(key, uri.getQueryParameter(key));
				}
				// Runs after the copy, so a wid replaces even an explicit type parameter.
				String wid = uri.getQueryParameter("wid");
				if(!TextUtils.isEmpty(wid))
				{
					jsnobject.put("type", "standalone_game");
					jsnobject.put("fromowid", wid);
				}
				sJson = jsnobject.toString();

			}
			catch (JSONException e)
			{
				Log.e(TAG, "GetIntentJson():", e);
			}
		}
		// Returns "" when the intent has no data URI, or when building the JSON throws.
		return sJson;
	}

	public static String _GetSchemeJson()
	{
		Log.d("appplay.ap", "_GetSchemeJson " );
		return mSchemeJson;
	}
	/**
	 * Parsing "" or JSON without a "type" key throws JSONException and yields false. For a cold
	 * start, only type "auz" returns true.
	 */
	public static boolean IgnoreTPPaySDK() {
		Log.d(TAG, "end - IgnoreTPPaySDK");
		if(mStartupType.equals("HotStart")) {
			return false;
		}
		try {
			JSONObject jsnobject = new JSONObject(mSchemeJson);
			if(jsnobject != null)
			{
				String sType = jsnobject.getString("type");
				if(sType != null && sType.length() > 0) {
					if(sType.equals("auz")) {
						return true;
					}
				}
			}
		} catch (JSONException e) {
			Log.d(TAG, "end - IgnoreTPPaySDK JSONException");
		}
		return false;
	}
	/**
	 * Returns the default locale's country code, which is "" when that locale has no country.
	 */
	public static String _GetConfigCountry()
	{
		Log.d("appplay.ap", "_GetConfigCountry");
		String countryCode = null;
		Locale locale = Locale.getDefault();

		if (locale != null)
		{
			countryCode = locale.getCountry(); /* CN:China US:America */
		}
		Log.d("appplay.ap", "_GetConfigCountry:" + countryCode);
		return countryCode;
	}

	/**
	 * Maps the resource locale to a language index for the native side. zh_CN gives 0, any other
	 * zh country gives 2 (zh_TW gives 2), and en, th, es, pt, fr, ja and ar give 1 and 3 to 8 in
	 * that order. Any other language falls back to 1. A null locale returns before the native
	 * call.
	 */
	public static void SetGameEnvJNI() {
		Log.d("appplay.ap", "SetGameEnvJNI");
		Locale locale = sBaseActivity.getResources().getConfiguration().locale;
		if(locale == null) {
			return ;
		}
		String language = locale.getLanguage();
		Log.d("appplay.ap", "SetGameEnvJNI lang:" + language);
		int val = 1;
		if (language.equals("zh"))
		{
			String country = locale.getCountry();
			if (country.equals("CN"))
			{
				val = 0;
			}
			else
			{
				val = 2;
			}
		}
		else if(language.equals("en")) {
			val = 1;
		}
		else if(language.equals("th")) {
			val = 3;
		}
		else if(language.equals("es")) {/*spain*/
			val = 4;
		}
		else if(language.equals("pt")) {/*portuguese*/
			val = 5;
		}
		else if(language.equals("fr")) {/*french*/
			val = 6;
		}
		else if(language.equals("ja")) {/*Japen*/
			val = 7;
		}
		else if(language.equals("ar")) {/*arabic*/
			val = 8;
		}

		Log.d("appplay.ap", "SetGameEnvJNI val:" + val);
		CommonNatives.OnSetGameData("lang", val);
		return ;
	}

	/**
	 * Reads the "apiid" meta-data on every call. When it is missing, the result is 1; the initial
	 * 2 is always overwritten. A non-numeric value throws NumberFormatException to the caller.
	 */
	public static int _GetGameApiId()
	{
		int apiId = 2;
		String api = AppPlayMetaData.GetMetaData(sBaseActivity, "apiid");
		if (api != null)
		{
			apiId = Integer.parseInt(api);
		}
		else
		{
			apiId = 1;
		}

		Log.d(TAG, "apiId " + apiId);
		return apiId;
	}

	public static boolean PullTPApp(String appName, String json){
		return sBaseActivity._PullTPApp(appName, json);
	}
	/**
	 * Only "miniapp" builds a URI, with json appended as given, without URL encoding. Any other
	 * name leaves sUri empty. Any exception from startActivity gives false.
	 */
	public boolean _PullTPApp(String appName, String json){
		Log.d(TAG, "_PullTPApp appName:" + appName + " jsonStr:" + json) ;
		String sUri = "";
		if(appName.equals("miniapp")) {
			sUri = "miniw://app?jsonStr="+json;
		}
		try
		{
			Log.d(TAG, "_PullTPApp sUri:" + sUri) ;
			Intent intent = new Intent();
			intent.setData(Uri.parse(sUri));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(TAG, "_PullTPApp Exception") ;
			return false;
		}
	}

	public static void StartOnlineShare(String shareChannel, String title, String description, String url, String imgUrl)
	{
		sBaseActivity._StartOnlineShare(shareChannel, title, description, url, imgUrl);
	}
	/**
	 * The share object takes imgUrl and url before title and description, which is a different
	 * argument order from this method's own.
	 */
	void _StartOnlineShare(String shareChannel, String title, String description, String url, String imgUrl)
	{
		Log.i(TAG, "StartOnlineShare: '" + title + "', '" + description + "'");

		if (absMiniShare != null)
		{
			absMiniShare.StartOnlineShare(shareChannel, imgUrl, url, title, description);
		}
	}

	public static void StartMiniwShare(String shareChannel, String title, String description, String url, String imgUrl)
	{
		sBaseActivity._StartMiniwShare(shareChannel, title, description, url, imgUrl);
	}
	void _StartMiniwShare(String shareChannel, String title, String description, String url, String imgUrl)
	{
		Log.i(TAG, "_StartMiniwShare: '" + title + "', '" + description + "'");
		// When the api id is 13, this share is skipped without any callback.
		if(_GetGameApiId()!=13){
			if (absMiniShare != null)
			{
				absMiniShare.StartMiniWorldShare(shareChannel, imgUrl, url, title, description);
			}
		}
	}

	public static boolean IsAppExist(String packageName)
	{
		try
		{
			sBaseActivity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (Exception e)
		{
		}
		return false;
	}

	/**
	 * Five channel codes map to three package names, with both chat channels and both QQ channels
	 * sharing a package. Any other string is checked as a package name itself, so "fx_pyq" and
	 * "fx_wx" test the same install.
	 */
	public static boolean IsShareAppInstalled(String shareChannel)
	{
		String appName = shareChannel;
		switch(shareChannel){
			case "fx_wx":
			case "fx_pyq":
				appName = "com.tencent.mm";
				break;
			case "fx_qq":
			case "fx_qqkj":
				appName = "com.tencent.mobileqq";
				break;
			case "fx_wb":
				appName = "com.sina.weibo";
				break;
		}
		return IsAppExist(appName);
	}

	public static float GetScreenDpi()
	{
		return sBaseActivity._GetScreenDpi();
	}

	public static int GetScreenWidth()
	{
		return sBaseActivity._getScreenWidth();
	}

	public static int GetScreenHeight()
	{
		return sBaseActivity._getScreenHeight();
	}

	/**
	 * On a notched screen the result is only "([TRUE])" with no model. Otherwise it is "([FALSE])"
	 * plus the model, all uppercased, so a model "Pixel 3" gives "([FALSE])PIXEL 3".
	 */
	public static String GetDeviceModel()
	{
		String model = NotchesUtil.getModel();
		if(NotchesUtil.isNotchScreen(sBaseActivity))
		{
			model = "([TRUE])";
		}
		else
		{
			model = "([FALSE])"+model;
		}

		Log.i(TAG, "GetDeviceModel = " + model.toUpperCase());
		return model.toUpperCase();
	}

	public static String GetDeviceModel2()
	{
		String model = Build.MODEL;
		if(model == null)
			model = "";
		return model;
	}

	/**
	 * The JSON keys, including "WindowHeigh", are what readers of this string receive, so renaming
	 * one changes the output. The method returns "" when building the JSON throws.
	 */
	public static String GetMobilePhoneInfo()
	{
			String strRet = "";
			try
			{
				JSONObject jsnobject = new JSONObject();
				jsnobject.put("Model", MobilePhoneInfoUtil.getDeviceModel());
				jsnobject.put("SDTotal",MobilePhoneInfoUtil.getSDTotalSize(sBaseActivity));
				jsnobject.put("RamTotal", MobilePhoneInfoUtil.getRamTotalSize(sBaseActivity));
				jsnobject.put("WindowWidth", MobilePhoneInfoUtil.getWindowWidth(sBaseActivity));
				jsnobject.put("WindowHeigh", MobilePhoneInfoUtil.getWindowHeigh(sBaseActivity));
				jsnobject.put("SDTotalRemain", MobilePhoneInfoUtil.getSDTotalRemainSize());
				jsnobject.put("SystemVersion", MobilePhoneInfoUtil.getSystemVersion());
				strRet = jsnobject.toString();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			Log.i(TAG, "GetMobilePhoneInfo:" + strRet);
			return strRet;
	}
	
	public static void ScanImage(String path)
	{
		FileUtils._ScanImage(sBaseActivity, path);
	}

	public static void SavevideoWithphoto(String path)
	{
		FileUtils._SavevideoWithphoto(sBaseActivity, path);
	}
	public static String GenerateUUID()
	{
		return UUID.randomUUID().toString();
	}
	
	/**
	 * getRealMetrics measures the whole display, including system bars, so this can be larger than
	 * the window's own width.
	 */
	int _getScreenWidth()
	{
		DisplayMetrics dm = new DisplayMetrics();
        sBaseActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int screenWidth   = dm.widthPixels;
        Log.i(TAG, "_getScreenWidth" + screenWidth);
        return screenWidth;
	}

	int _getScreenHeight()
	{
		DisplayMetrics dm = new DisplayMetrics();
        sBaseActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int screenHeight = dm.heightPixels;
        Log.i(TAG,"_getScreenHeight" + screenHeight);
        return screenHeight;
	}
		
	/**
	 * Returns the mean of the physical x and y densities, not densityDpi. For example, xdpi 400
	 * and ydpi 402 give 401.
	 */
	float _GetScreenDpi()
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics(); 
		Log.d(TAG, "densityDpi = " + metrics.densityDpi); // will give dpi
		Log.d(TAG, "xdpi = " + metrics.xdpi); 
		Log.d(TAG, "ydpi = " + metrics.ydpi);
		Log.d(TAG, "avgdpi = " + (metrics.xdpi + metrics.ydpi) * 0.5f);
		return (metrics.xdpi + metrics.ydpi) * 0.5f;
	}

	/**
	 * Channel hook with an empty default. An empty name makes checkApkInstalled return false, so
	 * jumpToGameCenter shows the tip instead.
	 */
	protected String getChannelGameCenterPackageName()
	{
		return "";
	}

	protected String getChannelMarketPackageName()
	{
		return "";
	}

	/**
	 * Returning true tells jumpToGameCenter that the subclass handled the jump, so it skips the
	 * package launch.
	 */
	protected boolean jumpToChannelGameCenter()
	{
		return false;
	}

	/**
	 * Sets all flags at once, replacing whatever visibility was set before. From API 19 the sticky
	 * immersive mode is used, so swiped-in bars hide again by themselves. Older systems add
	 * LOW_PROFILE instead.
	 */
	protected void HideNavigationBar()
	{
		Log.i(TAG, "HideNavigationBar(): ");
		
		int systemUiVisibility;
		if (Build.VERSION.SDK_INT >= 19)
		{
			systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							   | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							   | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							   | View.SYSTEM_UI_FLAG_FULLSCREEN
							   | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							   | View.SYSTEM_UI_FLAG_IMMERSIVE
							   | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		else
		{
			systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							   | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							   | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							   | View.SYSTEM_UI_FLAG_FULLSCREEN
							   | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							   | View.SYSTEM_UI_FLAG_LOW_PROFILE
							   | View.SYSTEM_UI_FLAG_IMMERSIVE;
		}
		getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
	}

	/**
	 * Keeps the three layout flags so the content stays laid out as if the bars were hidden. Only
	 * the bars themselves reappear, and the content does not resize.
	 */
	protected final void ShowNavigationBar()
	{
		int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			           | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			           | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
	}

	/**
	 * Fills the static package name, APK path and data dir. If an internal "data" folder exists,
	 * it plans a move to external miniplay/<package>: a destination marked unfinished is deleted
	 * first, then UpdateManagerBase is armed only if free space exceeds the folder size plus 5
	 * MiB. For example, 100 MiB of data with 104 MiB free is not moved, since 104 is less than
	 * 105. msPackageDataDir stays internal in that branch.
	 */
	protected void DoSetPackageName()
	{
		msPackageName = getApplication().getPackageName();
		PackageManager lPkgMgr = getApplication().getPackageManager();
		ApplicationInfo appInfo = null;
		try
		{
			appInfo = lPkgMgr.getApplicationInfo(msPackageName, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
            // The app's own package should always be found; if it is not, startup stops with this
            // RuntimeException.
            throw new RuntimeException("Unable to locate assets, aborting...");
        }

		msPkgSourcePath = appInfo.sourceDir;
		msPackageDataDir = appInfo.dataDir;
		Log.i(TAG, "old dir = " + new File(appInfo.dataDir).getAbsolutePath());
		File oldDataDir = new File(appInfo.dataDir + File.separator + "data");
		File newDataDir = Environment.getExternalStoragePublicDirectory("miniplay/" + msPackageName);
		if (oldDataDir.exists())
		{
			Log.d(TAG, oldDataDir.getAbsolutePath() + " exists");
			try
			{
				File unFinishTransferFlag = null;
				if (newDataDir.exists())
				{
					unFinishTransferFlag = new File(newDataDir.getAbsolutePath() + File.separator + "_transfer_unfinish.data");
				}
				if (unFinishTransferFlag != null && unFinishTransferFlag.exists())
				{
					Log.i(TAG, "found dir " + newDataDir.getAbsolutePath() + " but has unsuccessful mark.");
					FileUtils.delete(newDataDir);
				}
				if (!newDataDir.exists()) // transfer
				{
					File oldDataDirFile = new File(appInfo.dataDir);
					long oldDataDirSize = FileUtils.getSize(oldDataDirFile);
					long freeSpace = FileUtils.getExternalStorageFreeSpace();
					long reserveSpace = 5 * 1024 * 1024;
					Log.i(TAG, "transfer check: free=" + freeSpace + ", required=" + oldDataDirSize + " + " + reserveSpace);
					if (freeSpace > oldDataDirSize + reserveSpace)
					{
						Log.i(TAG, "can transfer");
						UpdateManagerBase.transferSrcDir = oldDataDirFile.getAbsolutePath();
						UpdateManagerBase.transferDstDir = newDataDir.getAbsolutePath();
						UpdateManagerBase.transferState = 1;
					}
					else
					{
						Log.i(TAG, "can not transfer: not enough space");
					}
				}
			}
			catch (IllegalArgumentException e)
			{
				Log.i(TAG, "DoSetPackageName IllegalArgumentException");
			}
		}
		else
		{
			boolean exists = newDataDir.exists();
			// By operator precedence, an existing directory is used whatever its free space. A new
			// one is used only if mkdirs succeeds and more than 5 MiB are usable; otherwise the
			// internal data dir stays.
			if (exists || !exists && newDataDir.mkdirs() && newDataDir.getUsableSpace() > 5 * 1024 * 1024L)
			{
				msPackageDataDir = newDataDir.getAbsolutePath();
			}
		}

		Log.i(TAG, "new dir = " + Environment.getExternalStoragePublicDirectory("miniplay/" + msPackageName).getAbsolutePath());
		Log.i(TAG, "msPackageDataDir = " + msPackageDataDir);
	}

	/**
	 * Picker state is static and shared between ShowImagePicker and onActivityResult, so only one
	 * pick can be pending at a time, and a new call replaces the old target path and crop
	 * settings.
	 */
	static String s_imagePickerImagePath;
	private static int mCropX;
	private static int mCropY;
	private static boolean mCrop = false;
	private static Uri mTempImageUri;

	/**
	 * 选择图片
	 * @param imagePath 图片的保存路径
	 * @param type 类型 1=从相册 2=拍照
	 * @param crop 是否剪裁
	 * @param cropX 剪裁X比例
	 * @param cropY 剪裁Y比例
	 */
	public static boolean ShowImagePicker(String imagePath, int type, boolean crop, int cropX, int cropY)
	{
		// Recreates the temp file first. A creation failure reports -4005 but still launches the
		// picker. The gallery is started only when an app can handle the intent; the camera is
		// started without that check. Types other than 1 and 2 launch nothing, and the method
		// returns true in every case.
		Log.i(TAG, "@ShowImagePicker: " + imagePath);
		s_imagePickerImagePath = imagePath;
		mCrop = crop;
		mCropX = cropX;
		mCropY = cropY;
		tempFile = new File(Environment.getExternalStorageDirectory(), "tempImage.jpg");
		try
		{
			if (tempFile.exists())
			{
				tempFile.delete();
			}
			tempFile.createNewFile();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			//fail
			CommonNatives.OnImagePicked(-4005);
		}

		mTempImageUri = Uri.fromFile(tempFile);

		if (type == 1)
		{
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			// 如果一个intent不能找到对应的activity，则try this方法会导致程序崩溃，所以这里进行了解决
			if (intent.resolveActivity(sBaseActivity.getPackageManager()) != null)
			{
				sBaseActivity.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			}
		}
		else if (type == 2)
		{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempImageUri);
			sBaseActivity.startActivityForResult(intent, SELECT_CAMER);
		}
		return true;
	}

	/**
	 * Looks up the file path of the picked image in MediaStore, decodes it, and writes it as PNG
	 * to the requested path. It reports 0 once compress returns, -4002 when writing throws, and
	 * -4001 for query or decode failures such as a null cursor. A failed close reports -4003 after
	 * the 0 has already been sent.
	 */
	void OnImagePicked(Uri selectedImage)
	{
		Log.i(TAG, "@OnImagePicked: " + selectedImage.toString());
		try
		{
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			String picturePath;
			try
			{
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
				Log.i(TAG, "picturePath = '" + picturePath + "'");
			}
			finally
			{
				cursor.close();
			}
			Bitmap thumb = BitmapFactory.decodeFile(picturePath);

			OutputStream out = null;
			try
			{
				out = new FileOutputStream(s_imagePickerImagePath);
				thumb.compress(Bitmap.CompressFormat.PNG, 100, out);

				//ok
				CommonNatives.OnImagePicked(0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				//fail
				CommonNatives.OnImagePicked(-4002);
			}
			finally
			{
				if (out != null)
				{
					try
					{
						out.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
						//fail
						CommonNatives.OnImagePicked(-4003);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			//fail
			CommonNatives.OnImagePicked(-4001);
		}
	}

	// 拍照剪裁后的图片
	private static File tempFile;
	/**
	 * The three picker request codes, 123 to 125, must stay distinct from the QR and AR codes,
	 * because onActivityResult dispatches on all of them.
	 */
	private static final int CROP_PHOTO = 125;
	// 相册选取图片
	private static final int PHOTO_REQUEST_GALLERY = 123;
	// 调用照相机返回图片文件
	private static final int SELECT_CAMER = 124;

	/**
	 * Deletes any existing target file, then writes the bitmap as PNG. It reports 0 on success,
	 * -4004 when compress returns false, -4002 when writing throws, and -4001 for outer failures.
	 * The photo directory is created, but the file goes to s_imagePickerImagePath, wherever that
	 * points.
	 */
	void OnImagePickedByBitmap(Bitmap thumb)
	{
		Log.i(TAG, "@OnImagePickedByBitmap:" + msPackageDataDir);
		try
		{
			FileOutputStream fos = null;

			File dirFile = new File(msPackageDataDir + "/data/http/photo");
			 if(!dirFile.exists()){
			    dirFile.mkdir();
			}

			File file = new File(s_imagePickerImagePath);
			if(file.exists())
			{
				file.delete();// 如果文件已经存在就先删除以免出现截图图片保存不成功的问题
			}

			try
			{
				Log.i(TAG, "@OnImagePickedByBitmap new FileOutputStream");
				fos = new FileOutputStream(file);
				Log.i(TAG, "@OnImagePickedByBitmap new end");
				// 将一个Bitmap压缩存储到指定的流
				// 质量 100 表示压缩0%
				if (thumb.compress(Bitmap.CompressFormat.PNG, 100, fos))
				{
					fos.flush();
					// The stream is closed here and again in finally. Closing a FileOutputStream a
					// second time has no effect, so no extra -4003 comes from this path.
					fos.close();
					Log.i(TAG, "@OnImagePickedByBitmap compress end");
					
					// ok
					CommonNatives.OnImagePicked(0);
				}
				else
				{
					CommonNatives.OnImagePicked(-4004);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// fail
				CommonNatives.OnImagePicked(-4002);
			}
			finally
			{
				if (fos != null)
				{
					try
					{
						fos.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// fail
						CommonNatives.OnImagePicked(-4003);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// fail
			CommonNatives.OnImagePicked(-4001);
		}
	}

	/**
	 * Request code used by genDeviceUniqueID. It is the only code this activity's permission
	 * callback acts on.
	 */
	private static final int REQUEST_READ_PHONE_STATE = 62635235;

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// Repeats the ID source order of genDeviceUniqueID once the phone-state permission is
		// granted: "02" plus the ANDROID_ID, else "01" plus the device ID, else "03" plus the
		// serial. If all three are null, msUniqueDeviceID keeps its earlier value.
		if (requestCode == REQUEST_READ_PHONE_STATE)
		{
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);

				// 获取硬件信息
				String deviceId = tm.getDeviceId();// 获取IMEI号，IMEI是唯一的

				// 软件信息
				String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

				// 序列号
				String serial = null;
				if (Build.VERSION.SDK_INT > 8)
				{
					serial = Build.SERIAL;// 硬件序列号,有的可以获取到,有的获取不到,并且2.3.3之前不可用
				}
								
				// The ANDROID_ID equal to this one constant value is skipped, so the device ID or
				// the serial is used instead.
				if (androidId != null && !"9774d56d682e549c".equals(androidId))
				{
					msUniqueDeviceID = "02" + androidId;
				}
				else if (deviceId != null)
				{
					msUniqueDeviceID = "01" + deviceId;
				}
				else if (serial != null)
				{
					msUniqueDeviceID = "03" + serial;
				}
			}
		}
	}
	
	@Override  
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)  
	{  
		// The share object sees every result first, including cancelled ones, before the cancel
		// check returns.
		super.onActivityResult(requestCode, resultCode, data);
		if(absMiniShare != null)
		{
			absMiniShare.onActivityResult(requestCode, resultCode, data);
		}

		if (resultCode == RESULT_CANCELED)
		{
			return;
		}

		// The QR and AR codes here and the picker codes in the next switch do not overlap, so each
		// result reaches at most one branch across both switches.
		switch (requestCode)
		{
			case REQUEST_CODE_SCAN_QRCODE:
			case REQUEST_CODE_SCAN_QRCODE_FOR_SKIN:
				if (data != null)
				{
					parseQRCode(data.getStringExtra("qrcode"));
				}
				break;

			case REQUEST_CODE_AR_CHOOSE_KEY_FRAME_FILE:
				onARChooseKeyFrameFile(data);
				break;

			default:
				break;
		}

		switch (requestCode)
		{
			case SELECT_CAMER:
			{
				//有前后裁剪标志，返回数据没有data的解决方法。
				if(mCrop && mTempImageUri!=null)
					cropImage(mTempImageUri);
				else if (data != null)
				{
					Bundle extras = data.getExtras();
					if (extras != null)
					{
						Bitmap bitmap = (Bitmap) extras.get("data");
						if(bitmap != null)
							OnImagePickedByBitmap(bitmap);
					}
				}
				break;
			}
			case PHOTO_REQUEST_GALLERY:
				// 从相册返回的数据
				if (data != null)
				{
					// 得到图片的全路径
					Uri uri = data.getData();
					Log.i(TAG, "selectedImage = " + uri);
					if(uri != null)
					{
						// With crop on, the gallery image goes through cropImage, and its result
						// returns as CROP_PHOTO, read back from the temp file.
						if(mCrop)
							cropImage(uri);
						else
							OnImagePicked(uri);
					}
				}
				break;
			case CROP_PHOTO:
				// tempFile is null only if ShowImagePicker never ran in this process, since only
				// that method assigns it.
				if(tempFile == null)
				   return;
				Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
				if(bitmap != null )
				{
					OnImagePickedByBitmap(bitmap);
				}
				else
				{
					Log.i(TAG, "CROP_PHOTO bitmap is null");
				}
				break;

			default:
				break;
		}
	}

	/** Hands a scanned QR text to the game's QR scanner. */
	static void parseQRCode(String qrcode)
	{
		// Quoting the text keeps it a single Lua string argument. A scanned text a"b becomes
		// QRCodeScanner:parseQRCode("a\"b").
		String script = "QRCodeScanner:parseQRCode(" + toLuaStringLiteral(qrcode) + ")";
		CommonNatives.CallLuaString(script);
	}

	/**
	 * Escapes backslash and the double quote, and writes control characters and DEL as three-digit
	 * decimal escapes. The fixed width keeps a following digit from joining the escape: a newline
	 * followed by "1" becomes \0101, not \101. A null input throws on s.length().
	 */
	private static String toLuaStringLiteral(String s)
	{
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('"');
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\' || c == '"')
			{
				sb.append('\\').append(c);
			}
			else if (c < 0x20 || c == 0x7f)
			{
				sb.append('\\').append(String.format(Locale.US, "%03d", (int) c));
			}
			else
			{
				sb.append(c);
			}
		}
		sb.append('"');
		return sb.toString();
	}

	/**
	 * Decodes the whole data string, then accepts only content URIs that contain "primary:". The
	 * part after that marker is kept, minus a leading miniplay/<package>/, so
	 * primary:miniplay/<package>/ar/a.txt is passed on as ar/a.txt. Any other document is ignored
	 * without a callback.
	 */
	private void onARChooseKeyFrameFile(Intent data)
	{
		if (data == null)
		{
			return;
		}
		String uri = URLDecoder.decode(data.getDataString());
		if (ContentResolver.SCHEME_CONTENT.equals(Uri.parse(uri).getScheme()))
		{
			// keep the path after the primary storage prefix, relative to the package data dir
			String sExternalPrimary = "primary:";
			int externalPrimartPrefixIndex = uri.indexOf(sExternalPrimary);
			if(externalPrimartPrefixIndex >= 0)
			{
				String temp = uri.substring(externalPrimartPrefixIndex + sExternalPrimary.length());
				String prefixPath = "miniplay/" + getPackageName() + "/";
				if(temp.startsWith(prefixPath))
				{
					temp = temp.substring(prefixPath.length());
				}
				Log.d(TAG, "onARChooseKeyFrameFile(): path = " + temp);
				CommonNatives.onARChooseKeyFrameFile(temp);
			}
		}
	}

	// 裁剪图片方法实现
	private void cropImage(Uri uri)
	{
		try
		{
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// crop为true是设置在开启的intent中设置显示的view可以剪裁
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", mCropX);
			intent.putExtra("aspectY", mCropY);
			// outputX,outputY 是剪裁图片的宽高
			intent.putExtra("outputX", mCropX);
			intent.putExtra("outputY", mCropY);
			intent.putExtra("scale", true);// 防止拉伸
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempImageUri);
			startActivityForResult(intent, CROP_PHOTO);
		}
		catch (Exception e)
		{
			Log.i(TAG, "cropImage fail");
		}
	}
		
	/**
	 * qr scanner
	 */
 	public static boolean ShowCameraQRScanner() {
 		// Returns true even when it only requests the camera permission. The scanned text comes
 		// back to onActivityResult as the "qrcode" extra.
 		Log.i(TAG, "ShowCameraQRScanner(): ");

		 if (sBaseActivity.checkPermission(Manifest.permission.CAMERA))
		 {
			 Intent openCameraIntent = new Intent(sBaseActivity, CaptureActivity.class);
			 sBaseActivity.startActivityForResult(openCameraIntent, REQUEST_CODE_SCAN_QRCODE);
		 }
		 else
		 {
			 sBaseActivity.requestPermission(Manifest.permission.CAMERA);
		 }

		 return true;
	}

	/**
	 * showCameraQRScannerForSkin
	 */
	public static boolean showCameraQRScannerForSkin() {
		// Unlike ShowCameraQRScanner, this returns false when the camera permission is missing and
		// only a request was made.
		if (sBaseActivity.checkPermission(Manifest.permission.CAMERA))
		{
			Intent openCameraIntent = new Intent(sBaseActivity, CaptureActivity.class);
			sBaseActivity.startActivityForResult(openCameraIntent, REQUEST_CODE_SCAN_QRCODE_FOR_SKIN);
			return true;
		}
		sBaseActivity.requestPermission(Manifest.permission.CAMERA);
		return false;
	}

	protected boolean checkPermission(String permission)
	{
		boolean permitted = (getPackageManager().checkPermission(permission, getPackageName()) == PackageManager.PERMISSION_GRANTED);
		Log.d(TAG, "checkPermission(): permitted = " + permitted);
		return permitted;
	}

	/**
	 * Uses request code 0, which onRequestPermissionsResult ignores, so a grant does not reopen
	 * the scanner by itself. Below API 23 nothing is requested.
	 */
	protected void requestPermission(String permission)
	{
		Log.i(TAG, "requestPermission(): ");
		if (Build.VERSION.SDK_INT >= 23)
		{
			requestPermissions(new String[] { permission }, 0);
		}
	}

	public static void PopMessageBox(String message, String btnText)
	{
	}

	/**
	 * Opens an SMS composer addressed to the number with the body filled in. It returns false when
	 * starting the composer throws.
	 */
	public static boolean SendTextMessage(String sPhoneno, String sMsg)
	{
		try
		{
			Log.i(TAG, "SendTextMessage: '" + sPhoneno + "', '" + sMsg + "'");
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			Uri uri = Uri.parse("smsto:" + sPhoneno);
			sendIntent.setData(uri);
			sendIntent.putExtra("sms_body", sMsg);
			sBaseActivity.startActivity(sendIntent);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Filled by QueryContactPersons. The index getters read it directly, so they need a prior
	 * query and an index below the returned count.
	 */
	static ArrayList<ContactPerson> contactPersons;

	/**
	 * Reads phone contacts first, then SIM contacts, skipping rows whose number is empty. When the
	 * api id is 300 or more, it returns 0 and leaves any earlier list in place. Any exception
	 * returns 0.
	 */
	public static int QueryContactPersons()
	{
		if (_GetGameApiId() >= 300)
		{
			return 0;
		}
		try
		{
			Log.i(TAG, "QueryContactPersons");

			ContentResolver cr = sBaseActivity.getContentResolver();

			ArrayList<ContactPerson> allContactPersons = new ArrayList<ContactPerson>();

			Cursor cursor1 = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null, null, null, null);

			if (cursor1 != null)
			{
				while (cursor1.moveToNext())
				{
					String contactName = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					String phoneNumber = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					if (!TextUtils.isEmpty(phoneNumber))
					{
						ContactPerson contactPerson = new ContactPerson();
						contactPerson.name = contactName;
						contactPerson.phone = phoneNumber;
						allContactPersons.add(contactPerson);
					}
				}
				cursor1.close();
			}

			cursor1 = cr.query(Uri.parse("content://icc/adn"), null, null, null, null);
			if (cursor1 != null)
			{
				while (cursor1.moveToNext())
				{
					String contactName = cursor1.getString(cursor1.getColumnIndex("name"));
					String phoneNumber = cursor1.getString(cursor1.getColumnIndex("number"));
					if (!TextUtils.isEmpty(phoneNumber))
					{
						ContactPerson contactPerson = new ContactPerson();
						contactPerson.name = contactName;
						contactPerson.phone = phoneNumber;
						allContactPersons.add(contactPerson);
					}
				}
				cursor1.close();
			}

			// remove duplication
			contactPersons = new ArrayList<ContactPerson>();
			for (int i = 0; i < allContactPersons.size(); ++i)
			{
				ContactPerson contactPerson1 = allContactPersons.get(i);
				boolean isNew = true;
				for (int k = 0; k < contactPersons.size(); ++k)
				{
					ContactPerson contactPerson2 = contactPersons.get(k);
					// TextUtils.equals accepts null names. The phone is never null here, because
					// empty numbers were filtered out above.
					if (TextUtils.equals(contactPerson1.name, contactPerson2.name)
							&& contactPerson1.phone.equals(contactPerson2.phone))
					{
						isNew = false;
					}
				}
				if (isNew)
				{
					Log.i(TAG, "cp: " + contactPerson1.name + " = " + contactPerson1.phone);
					contactPersons.add(contactPerson1);
				}
			}

			return contactPersons.size();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	public static String GetContactPersonName(int index)
	{
		ContactPerson contactPerson = contactPersons.get(index);
		return contactPerson.name;
	}

	public static String GetContactPersonPhone(int index)
	{
		ContactPerson contactPerson = contactPersons.get(index);
		return contactPerson.phone;
	}

	public static void SetUcloudCustomIps(String customIps)
	{
	}

	public static void DeveloperCertificationToMinibox(String intent)
	{
		sBaseActivity._DeveloperCertificationToMinibox(intent);
	}

	public void _DeveloperCertificationToMinibox(String intent)
	{
		// When the helper reports a value above 15 for that package, the URI is opened. Otherwise
		// the Lua function JumpDeveloperBoxDown runs instead.
		if(MobilePhoneInfoUtil.getPackageInfo(sBaseActivity, "com.app.Minibox") > 15)
		{
			try
			{
				startActivity(new Intent("android.intent.action.VIEW", Uri.parse(intent)));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			CommonNatives.CallLuaString("JumpDeveloperBoxDown()");
		}
	}

	public void AdInformServer(int adType){
		CommonNatives.OnWatchAD(adType);
	}

	/**
	 * Returns the full printed stack trace, cause chain included, as one string.
	 */
	public static String getStackTrace(Throwable throwable)
	{
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		return writer.toString();
	}

	/**
	 * The first lookup separates a missing crash-log class, logged as e1, from a failed call,
	 * logged as e2. In both cases the message is dropped without throwing.
	 */
	public static void BuglyLog(String str){
		try {
			Class.forName("com.tencent.bugly.crashreport.BuglyLog");
		}catch (Exception e1){
			Log.e(TAG, "BuglyLog():e1", e1);
			return;
		}

		try {
			Class clazz = Class.forName("com.tencent.bugly.crashreport.BuglyLog");
			Method method = clazz.getDeclaredMethod("d", String.class, String.class);
			method.invoke(clazz, "MiniWorldBuglyLog", str);
		}catch (Exception e2){
			Log.e(TAG, "BuglyLog():e2", e2);
		}
	}

	public static void GameRestart()
	{
		// The relaunch intent is started before the process is killed, so the system creates a new
		// process for it. The kill is posted to the UI thread.
		Intent intent = sBaseActivity.getApplication().getPackageManager().getLaunchIntentForPackage(sBaseActivity.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		sBaseActivity.getApplication().startActivity(intent);
		sBaseActivity.runOnUiThread(new Runnable()
		{
			@Override public void run()
			{
				Process.killProcess(Process.myPid());

			}
		});

	}
	/**
	 * Cached total RAM in kB as read from /proc/meminfo. A value of 0 means unknown, so GetRAM
	 * retries on every call until it succeeds.
	 */
	private static long ram = 0;

	/**
	 * GetRAM is in kB and GetAvailableRAM is in bytes, so the limits are 1 GiB total and 20 MiB
	 * free. For example, MemTotal 3809340 kB with 500 MB available gives true. Below API 21 the
	 * result is always false.
	 */
	public static boolean CanShowARCameraBackground()
	{
		if (Build.VERSION.SDK_INT < 21)
		{
			return false;
		}

		long minRAM = 1024 * 1024;
		if (GetRAM() < minRAM)
		{
			return false;
		}

		long minAvailRAM = 20 * 1024 * 1024L;
		if (GetAvailableRAM() < minAvailRAM)
		{
			return false;
		}

		return true;
	}

	/**
	 * A single slot: a later ReqSdkAdBrower replaces the earlier callback, and firing does not
	 * clear it, so a later success can reach the same callback again.
	 */
	private OnBrowserAdCallback onBrowserAdCallback;
	/**
	 * Stores the callback and asks Lua to show the ad, always returning 1. The callback fires
	 * later only through PlayAdSuccessCallback with the WEBVIEW_AD type.
	 */
	public int ReqSdkAdBrower(int adType, OnBrowserAdCallback callback) {
		onBrowserAdCallback = callback;
		Log.i(TAG,"ReqSdkAdBrower positionId = " + adType);
		CommonNatives.CallLuaString("OnReqWatchAdBrowser("+adType+")");
		return 1;
	}

	public static void PlayAdSuccessCallback(int adType){
		sBaseActivity._PlayAdSuccessCallback(adType);
	}

	private void _PlayAdSuccessCallback(int adType){
		if(adType == BaseAdConfig.WEBVIEW_AD && onBrowserAdCallback != null){
			Log.i(TAG,"PlayAdSuccessCallback positionId = " + adType);
			onBrowserAdCallback.PlayAdCallback(adType);
		}
	}

	public static long GetRAM()
	{
		if (ram > 0)
		{
			return ram;
		}

		FileReader fr = null;
		try
		{
			fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 1024);
			String line = null;
			while ((line = br.readLine()) != null)
			{
				if (line.startsWith("MemTotal:"))
				{
					// Takes the first run of digits on the MemTotal line, so "MemTotal:  3809340
					// kB" gives 3809340.
					Pattern pattern = Pattern.compile("[0-9]+");
					Matcher matcher = pattern.matcher(line);
					if (matcher.find())
					{
						ram = Long.valueOf(matcher.group());
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "GetRAM(): ", e);
		}
		finally
		{
			if (fr != null)
			{
				try
				{
					fr.close();
				}
				catch (Throwable ignored)
				{
				}
			}
		}

		return ram;
	}

	/**
	 * Returns the system's available memory in bytes, without caching it.
	 */
	public static long GetAvailableRAM()
	{
		ActivityManager activityManager = (ActivityManager) sBaseActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}

	/**
	 * Deletes the cached copy of libAppPlayJNI.so in the app's private "lib" directory, extracts
	 * it again from the APK for armeabi only through ReLinker's installer, and loads it by
	 * absolute path. Any Throwable finishes the activity.
	 */
	static void ReloadSo()
	{
		try
		{
			Log.e(TAG, "ReloadSo(): ");
			ApkLibraryInstaller installer = new ApkLibraryInstaller();
			ReLinkerInstance reLinker = ReLinker.log(new ReLinker.Logger()
			{
				@Override public void log(String message)
				{
					Log.d(TAG, "log(): message = " + message);
				}
			});
			String libName = System.mapLibraryName("AppPlayJNI");
			File libDir = sBaseActivity.getApplicationContext().getDir("lib", MODE_PRIVATE);
			File libFile = new File(libDir, libName);
			libFile.delete();
			String[] supportedAbis = { "armeabi" };
			installer.installLibrary(sBaseActivity.getApplicationContext(), supportedAbis, libName, libFile, reLinker);
			System.load(libFile.getAbsolutePath());
		}
		catch (Throwable e)
		{
			Log.e(TAG, "ReloadSo(): ", e);
			sBaseActivity.finish();
			return;
		}
	}

	public static void logSupportAbi()
	{
		Log.d(TAG, "logSupportAbi: Build.CPU_ABI = " + Build.CPU_ABI);
		Log.d(TAG, "logSupportAbi: Build.CPU_ABI2 = " + Build.CPU_ABI2);
		if (Build.VERSION.SDK_INT >= 21)
		{
			String[] supportAbis = Build.SUPPORTED_ABIS;
			for (int i = 0; i < supportAbis.length; i++)
			{
				Log.d(TAG, "logSupportAbi: Build.SUPPORT_ABIS[i] = " + supportAbis[i]);
			}
		}
	}

	/**
	 * From API 21 it searches the full SUPPORTED_ABIS list. Older systems only offer the two
	 * CPU_ABI fields.
	 */
	public static boolean supportARM64()
	{
		if (Build.VERSION.SDK_INT >= 21)
		{
			String[] supportAbis = Build.SUPPORTED_ABIS;
			for (int i = 0; i < supportAbis.length; i++)
			{
				if (TextUtils.equals(supportAbis[i], "arm64-v8a"))
				{
					Log.i(TAG, "supportARM64: true");
					return true;
				}
			}

			Log.i(TAG, "supportARM64: false");
			return false;
		}

		String arm64v8a = "arm64-v8a";
		boolean b = TextUtils.equals(Build.CPU_ABI, arm64v8a) || TextUtils.equals(Build.CPU_ABI2, arm64v8a);
		Log.i(TAG, "supportARM64: " + b);
		return b;
	}

	/**
	 * A fixed list of four api ids. Any other id returns false.
	 */
	public static boolean hasBuiltWithARM64(int apiId)
	{
		return apiId == 13 || apiId == 54 || apiId == 303
			|| apiId == 304;
	}

	/**
	 * Loads the versioned libraries in this fixed order. The first failure returns false and
	 * leaves the ones already loaded in place.
	 */
	public static boolean loadFFmpeg()
	{
		logSupportAbi();

		Log.i(TAG, "loadFFmpeg: ");
		try
		{
			System.loadLibrary("swscale-2");
			System.loadLibrary("avutil-52");
			System.loadLibrary("avformat-55");
			System.loadLibrary("swresample-0");
			System.loadLibrary("avdevice-55");
			System.loadLibrary("avfilter-4");
			System.loadLibrary("avcodec-55");
		}
		catch (UnsatisfiedLinkError e)
		{
			Log.e(TAG, "loadFFmpeg(): ", e);
			return false;
		}
		return true;
	}

	/**
	 * Same load order as loadFFmpeg, using the unversioned library names.
	 */
	public static boolean loadFFmpegWithoutVersion()
	{
		logSupportAbi();

		Log.i(TAG, "loadFFmpegWithoutVersion: ");
		try
		{
			System.loadLibrary("swscale");
			System.loadLibrary("avutil");
			System.loadLibrary("avformat");
			System.loadLibrary("swresample");
			System.loadLibrary("avdevice");
			System.loadLibrary("avfilter");
			System.loadLibrary("avcodec");
		}
		catch (UnsatisfiedLinkError e)
		{
			Log.e(TAG, "loadFFmpegWithoutVersion(): ", e);
			return false;
		}
		return true;
	}

	/**
	 * The subclass hook goes first. Otherwise the game-center package is launched when installed,
	 * and if not, the native tip 1255 is shown. Exceptions, such as a package without a launch
	 * intent, are only logged as warnings.
	 */
	public static void jumpToGameCenter()
	{
		try
		{
			boolean handled = sBaseActivity.jumpToChannelGameCenter();
			if (handled)
			{
				return;
			}

			String packageName = sBaseActivity.getChannelGameCenterPackageName();
			if (checkApkInstalled(packageName))
			{
				PackageManager packageManager = sBaseActivity.getPackageManager();
				Intent intent = packageManager.getLaunchIntentForPackage(packageName);
				sBaseActivity.startActivity(intent);
			}
			else
			{
				CommonNatives.ShowGameTips(1255);
			}
		}
		catch (Exception e)
		{
			Log.w(TAG, "jumpToGameCenter(): ", e);
		}
	}

	/**
	 * An empty or null name returns false before asking the package manager.
	 */
	public static boolean checkApkInstalled(String packageName)
	{
		if (TextUtils.isEmpty(packageName))
		{
			return false;
		}
		PackageManager pm = sBaseActivity.getApplicationContext().getPackageManager();
		try
		{
			pm.getPackageInfo(packageName, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
		return true;
	}

	public static boolean checkGameCenterInstalled()
	{
		String packageName = sBaseActivity.getChannelGameCenterPackageName();
		return checkApkInstalled(packageName);
	}

	/**
	 * Hands the log line to the background thread as a Bundle. This needs onCreate to have set
	 * mBackgroundHandler, and after onDestroy quits that thread, the message is not logged.
	 */
	public static void postLogDebug(String tag, String log)
	{
		Message msg = Message.obtain();
		msg.what = MSG_LOG_D;
		Bundle data = new Bundle();
		data.putString("tag", tag);
		data.putString("log", log);
		msg.setData(data);
		sBaseActivity.mBackgroundHandler.sendMessage(msg);
	}

	public static void postLogInfo(String tag, String log)
	{
		Message msg = Message.obtain();
		msg.what = MSG_LOG_I;
		Bundle data = new Bundle();
		data.putString("tag", tag);
		data.putString("log", log);
		msg.setData(data);
		sBaseActivity.mBackgroundHandler.sendMessage(msg);
	}

	/**
	 * From API 19 it uses the document picker; older systems use GET_CONTENT limited to openable
	 * files. The chosen text file comes back under REQUEST_CODE_AR_CHOOSE_KEY_FRAME_FILE and is
	 * handled by onARChooseKeyFrameFile.
	 */
	public static void chooseARKeyFrameFile()
	{
		if (sBaseActivity == null)
		{
			return;
		}

		Intent intent;
		if (Build.VERSION.SDK_INT >= 19)
		{
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		else
		{
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
		}

		intent.setType("text/plain");
		Intent photoPickerIntent = Intent.createChooser(intent, "请选择录制AR骨骼动作的文件");
		sBaseActivity.startActivityForResult(photoPickerIntent, REQUEST_CODE_AR_CHOOSE_KEY_FRAME_FILE);
	}

	/**
	 * Without READ_PHONE_STATE it requests the permission and returns "", and the permission
	 * callback completes the ID later. Otherwise the prefix names the source: ANDROID_ID "abc123"
	 * gives "02abc123". It falls back to "01" plus the device ID, then "03" plus the serial, and
	 * returns null when all three are null.
	 */
	protected String genDeviceUniqueID(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
		{
			//申请权限
			String[] permissions = { android.Manifest.permission.READ_PHONE_STATE };
			ActivityCompat.requestPermissions(this, permissions, REQUEST_READ_PHONE_STATE);
			return "";
		}

		// 获取硬件信息
		String deviceId = tm.getDeviceId();// 获取IMEI号，IMEI是唯一的

		// 软件信息
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// 序列号
		String serial = null;
		if (Build.VERSION.SDK_INT > 8)
		{
			serial = Build.SERIAL;// 硬件序列号,有的可以获取到,有的获取不到,并且2.3.3之前不可用
		}

		if (androidId != null && !"9774d56d682e549c".equals(androidId))
		{
			return "02" + androidId;
		}
		if (deviceId != null)
		{
			return "01" + deviceId;
		}
		if (serial != null)
		{
			return "03" + serial;
		}
		return null;
	}

	static boolean CheckHasPermission(int permission)
	{
		return true;
	}


	/* write log */
	private HandlerThread mHandlerThread = new HandlerThread("GameBaseActivity");
	/**
	 * Runs on the background thread. The two log codes read "tag", defaulting to TAG, and "log"
	 * from the Bundle. MSG_PREPARE_DEVICE_ID runs the same device-ID step as prepareDeviceId, but
	 * on this thread.
	 */
	private final Handler.Callback mBackgroundCallback = new Handler.Callback()
	{
		@Override public boolean handleMessage(Message message)
		{
			switch (message.what)
			{
				case MSG_LOG_D:
				{
					Bundle bundle = message.getData();
					if(bundle != null)
					{
						String tag = bundle.getString("tag", TAG);
						String s = bundle.getString("log");
						Log.d(tag, s);
					}
					break;
				}
				case MSG_LOG_I:
				{
					Bundle bundle = message.getData();
					if(bundle != null)
					{
						String tag = bundle.getString("tag", TAG);
						String s = bundle.getString("log");
						Log.i(tag, s);
					}
					break;
				}
				case MSG_PREPARE_DEVICE_ID:
				{
					handlePrepareDeviceId();
					break;
				}
			}
			// Returning true for every code, unknown ones included, means Handler.handleMessage is
			// never reached for this handler.
			return true;
		}
	};

	private static final int MSG_LOG_D = 1351;
	private static final int MSG_LOG_I = 1352;
	private static final int MSG_PREPARE_DEVICE_ID = 1353;

	/**
	 * onActivityResult dispatches on these values, so they must stay distinct from each other and
	 * from the picker codes 123 to 125.
	 */
	private static final int REQUEST_CODE_AR_CHOOSE_KEY_FRAME_FILE = 1467125470;

	public static final int REQUEST_CODE_SCAN_QRCODE = 1467125467;
	private static final int REQUEST_CODE_SCAN_QRCODE_FOR_SKIN = 1467125468;

	private Handler mBackgroundHandler;

	/**
	 * Forwards each network state to native code. UnsatisfiedLinkError is unchecked, and nothing
	 * in this callback catches it, so it reaches the receiver if the native method is not linked.
	 */
	private final NetworkChangedReceiver.Callback mNetworkCallback = new NetworkChangedReceiver.Callback()
	{
		@Override
		public void onNetworkCallback(int networkState) throws UnsatisfiedLinkError
		{
			CommonNatives.OnNetworkChanged(networkState);
		}
	};

	public static int getMobileLang()
	{
		return 0;
	}

 	public static void setMobileLang(int index)
	{
	}


}
