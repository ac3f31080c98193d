package org.syvirex.lib;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.UUID;

/**
 * The file copy of the device token. It lives on external storage so it outlives the app's
 * preferences.
 */
public class IdDevice {
	private static final String TAG = "IdDevice";

	private static File getIdFile() {
		return new File(Environment.getExternalStorageDirectory(), ".miniworld/dtoken");
	}

	/**
	 * "" when the file is absent or unreadable.
	 */
	public static String readDeviceID(Context context) {
		File file = getIdFile();
		if (!file.exists()) {
			return "";
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line = reader.readLine();
			return line == null ? "" : line.trim();
		} catch (Exception e) {
			Log.e(TAG, "readDeviceID(): ", e);
			return "";
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	public static void saveDeviceID(String token, Context context) {
		File file = getIdFile();
		FileWriter writer = null;
		try {
			file.getParentFile().mkdirs();
			writer = new FileWriter(file);
			writer.write(token);
		} catch (Exception e) {
			Log.e(TAG, "saveDeviceID(): ", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * A new random id, saved to the file.
	 */
	public static String getDeviceId(Context context) {
		String token = UUID.randomUUID().toString();
		saveDeviceID(token, context);
		Log.d(TAG, "getDeviceId(): " + token);
		return token;
	}
}
