/*
 * Reads and writes values in one private shared-preferences file, which every method opens by the
 * same fixed name.
 */
package org.syvirex.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class SimplePreference {
	private static final String PREFRENCE_FILE_KEY = "miniworld.shared_prefs";

	public static SharedPreferences getInstance(Context context) {
		return context.getSharedPreferences(PREFRENCE_FILE_KEY, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key, boolean defValue, Context context) {
		return getInstance(context).getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value, Context context) {
		// commit() writes to disk on the calling thread before returning; its boolean result is
		// not passed back.
		getInstance(context).edit().putBoolean(key, value).commit();
	}

	public static void putString(String key, String value, Context context) {
		getInstance(context).edit().putString(key, value).commit();
	}
}
