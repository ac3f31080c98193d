package org.syvirex.lib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppPlayMetaData {
	private static final String TAG = "AppPlayMetaData";

	/**
	 * The application meta-data value as a String; a numeric android:value arrives as an Integer.
	 * Returns null when the key is absent.
	 */
	public static String GetMetaData(Context context, String key) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo.metaData == null || !appInfo.metaData.containsKey(key)) {
				return null;
			}
			return String.valueOf(appInfo.metaData.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "GetMetaData(): ", e);
			return null;
		}
	}
}
