package org.syvirex.lib;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class FileUtils {
	private static final String TAG = "FileUtils";

	public static boolean exist(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean delete(String path) {
		return delete(new File(path));
	}

	/**
	 * Folders are deleted with everything in them.
	 */
	public static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	/**
	 * Creates the file and its missing parent folders; an existing file is kept.
	 */
	public static boolean createFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try {
			return file.createNewFile();
		} catch (IOException e) {
			Log.e(TAG, "createFile(): " + path, e);
			return false;
		}
	}

	/**
	 * Copies a file, or a folder with everything in it. A missing source copies nothing.
	 */
	public static void copy(File src, File dst) throws IOException {
		if (src.isDirectory()) {
			dst.mkdirs();
			File[] children = src.listFiles();
			if (children != null) {
				for (File child : children) {
					copy(child, new File(dst, child.getName()));
				}
			}
			return;
		}
		if (!src.exists()) {
			return;
		}
		File parent = dst.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		InputStream in = new FileInputStream(src);
		try {
			copy(in, new FileOutputStream(dst));
		} finally {
			in.close();
		}
	}

	/** Copies the stream to the end and closes out. */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Size in bytes; a folder is the sum of everything in it.
	 */
	public static long getSize(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getSize(child);
		}
		return size;
	}

	public static long getExternalStorageFreeSpace() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	/**
	 * The game's data dir with a trailing "/", or the app's files dir while the game has not set it.
	 */
	public static String getDataPath(Context context) {
		String dir = GameBaseActivity.msPackageDataDir;
		if (dir == null) {
			dir = context.getFilesDir().getAbsolutePath();
		}
		return dir + "/";
	}

	public static void _ScanImage(Activity activity, String path) {
		Log.d(TAG, "_ScanImage(): " + path);
		MediaScannerConnection.scanFile(activity, new String[] { path }, null, null);
	}

	/**
	 * Puts the picture or video into the gallery.
	 */
	public static void _SavevideoWithphoto(Activity activity, String path) {
		Log.d(TAG, "_SavevideoWithphoto(): " + path);
		try {
			File file = new File(path);
			String mimeType = URLConnection.guessContentTypeFromName(file.getName());
			InputStream in = new FileInputStream(file);
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
			Uri uri = activity.getContentResolver().insert(mimeType != null && mimeType.startsWith("video")
					? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			try {
				copy(in, activity.getContentResolver().openOutputStream(uri));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "_SavevideoWithphoto(): ", e);
		}
	}
}
