/*
 * Gathers device facts for the game: a foldable-device flag, external storage total and free
 * space, total RAM, screen size, an installed package's version code, and the OS release string.
 * The foldable flag is fixed once, when the class loads, from build model, device and manufacturer
 * strings; isCollapsableDevice adds a runtime system-feature check on top of it. Storage total,
 * RAM and screen width and height are cached in static fields after the first non-empty or
 * non-zero read, so later calls skip the system queries. Free storage is re-read on every call.
 */
package org.syvirex.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.util.List;

public class MobilePhoneInfoUtil
{
	private static final String TAG = "MobilePhoneInfoUtil";
	private static String SDTotal = "";
	private static int SDTotalRemain = 0;// SD卡剩余大小（MB）
	private static String RamTotal = "";
	private static int width = 0;
	private static int height = 0;


	private static final String[] HW_COLLAPSIBLE_MODELS = {
			"TAH-AN00", "TAH-N29", "TAH-AL00",
			"TAH-AN00m", "TAH-N29m",
			"RLI-AN00", "RLI-N29",
			"RHA-AN00m", "RHA-N29m"
	};

	private static final String[] HW_COLLAPSIBLE_DEVICES = {
			"HWTAH", "HWTAH-C", "unknownRLI", "unknownRHA"
	};
	/**
	 * Set only by the static block below and never changed afterwards, so it reflects the build
	 * properties seen at class load.
	 */
	private static boolean isCollapsible = false;
	static {
		String deviceModel = getDeviceModel();
		String devices = android.os.Build.DEVICE;
		boolean isInModels = false;
		for (String mod: HW_COLLAPSIBLE_MODELS) {
			if (mod.equalsIgnoreCase(deviceModel)) {
				isInModels = true;
				break;
			}
		}
		boolean isInDevices = false;
		for (String dev: HW_COLLAPSIBLE_DEVICES) {
			if (dev.equalsIgnoreCase(devices)) {
				isInDevices = true;
				break;
			}
		}
		// Needs both a manufacturer match and a hit in either list. A matching model on another
		// manufacturer stays false.
		isCollapsible =
				"HUAWEI".equalsIgnoreCase(android.os.Build.MANUFACTURER) &&
						(isInModels || isInDevices);
		if (!isCollapsible) {
			Log.d(TAG, "static initializer(): model = " + deviceModel);
			Log.d(TAG, "static initializer(): device = " + devices);
		}
	}

	private static boolean isHwFoldableDevice(Context context) {
		boolean isHw = "HUAWEI".equalsIgnoreCase(android.os.Build.MANUFACTURER);
		if (isHw) {
			PackageManager pm = context.getPackageManager();
			return pm.hasSystemFeature("com.huawei.hardware.sensor.posture");
		}
		return false;
	}
	public static boolean isCollapsableDevice() {
		// Short-circuit: the system-feature query, and the context it needs, are used only when
		// the static flag is false.
		return isCollapsible || isHwFoldableDevice(GameBaseActivity.sBaseActivity);
	}

	public static String getDeviceModel() {
		return Build.MODEL != null ? Build.MODEL : "";
	}

	// 取得SD卡总共大小
	public static String getSDTotalSize(Context context)
	{
		// An empty string doubles as "not yet read", so a failed read leaves it empty and the next
		// call tries again.
		if (SDTotal != null && !SDTotal.isEmpty()) {
			return SDTotal;
		}
		try
		{
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			// Both factors are long, so the product cannot overflow int range. For example,
			// 4096-byte blocks × 1,000,000 blocks = 4,096,000,000 bytes, which is then formatted
			// for display.
			SDTotal = Formatter.formatFileSize(context, blockSize * totalBlocks);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return SDTotal;
	}

	// 取得SD卡剩余大小
	public static int getSDTotalRemainSize()
	{
		try
		{
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();

			// Free bytes scaled to MB. For example, 4096 × 262,144 = 1,073,741,824 bytes gives
			// 1024. On failure the previous value of the static field is returned.
			SDTotalRemain = Math.round(blockSize * availableBlocks / 1024 / 1024);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return SDTotalRemain;
	}

	// 获取手机内存
	public static String getRamTotalSize(Context context)
	{
		if (RamTotal != null && !RamTotal.isEmpty())
		{
			return RamTotal;
		}
		else
		{
			try
			{
				ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				activityManager.getMemoryInfo(mi);
				// totalMem is in bytes. For example, 4,294,967,296 gives "4096 M".
				RamTotal = Math.round(mi.totalMem / 1024 / 1024) + " M";
			}
			catch (NoSuchFieldError e)
			{
				RamTotal = "";
			}
			catch (Exception e)
			{
				e.printStackTrace();
				RamTotal = "";
			}
		}
		return RamTotal;
	}

	/**
	 * 获取手机当前屏幕的宽度 ---
	 */
	public static int getWindowWidth(Context context)
	{

		// Zero means "not read", so the first non-zero width is kept for every later call,
		// whatever the orientation then.
		if (width != 0)
		{
			return width;
		}
		else
		{
            try {
				Resources res = context.getResources();
				DisplayMetrics display = res.getDisplayMetrics();
				width = display.widthPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
		return width;
	}

	/**
	 * 获取手机当前屏幕的高度 ---
	 */
	public static int getWindowHeigh(Context context)
	{

		// Cached the same way as the width; a zero height is read again on the next call.
		if (height != 0)
		{
			return height;
		}
		else
		{
            try {
				Resources res = context.getResources();
				DisplayMetrics display = res.getDisplayMetrics();
				height = display.heightPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }

		}
		return height;
	}


	/**
	 * 获取指定包名应用的版本号，未安装时返回 -1
	 */
	public static int getPackageInfo(Context context, String packageName)
	{
		int version = -1;
		PackageManager pm = context.getPackageManager();
		List < PackageInfo > packages = pm.getInstalledPackages(0);
		// Scans every installed package for an exact, case-sensitive name match and stops at the
		// first one.
		for (PackageInfo info: packages)
		{
			if (info.packageName.equals(packageName))
			{
				version = info.versionCode;
				String versionName = info.versionName;
				Log.e("Schemal", "packageName(应用包名):" + info.packageName + "       versionCode（版本号）:" + version + "      versionName（版本名）:" + versionName);
				break;
			}
		}
		return version;
	}
    
    /**
     * 获得系统版本信息
     */
    public static String getSystemVersion()
    {
        return android.os.Build.VERSION.RELEASE;
    }
}
