/*
 * A singleton that reports device and app facts gathered from Build, the PackageManager, display
 * metrics, ActivityManager, StatFs, and text files under /proc and /sys. Init must run before
 * getInstance, which otherwise returns null. The instance methods also depend on the Activity
 * stored by Init. The instance is created only once, while each later Init call replaces the
 * stored Activity. The file-reading methods print errors and fall back to defaults: null for the
 * CPU type, 0 for frequency and memory, and 1 for the core count.
 */
package org.syvirex.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

public class DeviceSystemInfo {

	private static DeviceSystemInfo sInstance;
	private static Activity sActivity;
	
	public static void Init(Activity activity) {
		// The Activity is replaced on every call, even after the instance exists, so all getters
		// use the most recently passed Activity.
		sActivity = activity;
		if (sInstance == null) {
			sInstance = new DeviceSystemInfo();
		}
	}
	
	public static DeviceSystemInfo getInstance() {
		return sInstance;
	}
	
	/**
	 * 获取android版本
	 * @return
	 */
	public String getTermSoftVer(){
		return Build.VERSION.RELEASE;
	}
	public String getTermHardVer() {
		return Build.MODEL;
	}
	public String getAppVersion() {
		// Stays empty if the app's own package cannot be found.
		String version = "";
		PackageManager manager = sActivity.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(sActivity.getPackageName(), 0);
			version = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	/**
	 * 获取屏幕高度
	 * @return
	 */
	public long getScreenHeight(){
		// Metrics are read fresh from the default display on each call.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm =  sActivity.getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	/**
	 * 获取屏幕宽度
	 * @return
	 */
	public long getScreenWidth(){
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm =  sActivity.getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;	
	}
	/**
	 * 获取像素密度
	 * @return
	 */
	public float getDensity(){
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm =  sActivity.getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}
	/**
	 * 获取CPU型号
	 * @return
	 */
	public String getCPUType(){
		// Stays null if no line's key is exactly "Processor".
		String CPUType = null;
		FileReader reader = null;
		BufferedReader br = null;
		 try { 
			 reader = new FileReader("/proc/cpuinfo"); 
			 br = new BufferedReader(reader); 
			 String line = br.readLine();
			 while (line != null) {
				//获取CPU型号
				if (line.contains(":")) { 
					// Splitting with a limit of 2 keeps any later colons in the value. For
					// example, "Processor\t: a:b" splits into "Processor\t" and "a:b", and
					// trimming the key gives "Processor".
					String[] pairs = line.split(":\\s+", 2);
					if (pairs[0].trim().equals("Processor")) {
						CPUType = pairs[1];
						break;
					}
				}
				line = br.readLine();
			}
		 } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		 return CPUType;
	}
	/**
	 * 获取CPU频率
	 * @return
	 */
	public int getCPUHZ(){
		// The file holds one integer, in kHz as Linux cpufreq reports it; the result stays 0 if
		// the file is missing.
		int hz = 0;
		FileReader reader = null;
		BufferedReader br = null;
		try {			
			reader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
			br = new BufferedReader(reader);
			 String line = br.readLine();
			 hz = Integer.parseInt(line.trim());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return hz;
	}
	/**
	 * 获取内存总量（单位：KB）
	 * @return
	 */
	public long getTotalMemory(){
		long totalMemory = 0;
		FileReader reader = null;
		BufferedReader br = null;
		try {
			reader = new FileReader("/proc/meminfo");
			br = new BufferedReader(reader);
			String tmp = br.readLine();
			// Only the first line of /proc/meminfo is read. For example, "MemTotal:  2048000 kB"
			// splits into ["MemTotal:", "2048000", "kB"], and index 1 gives 2048000 KB.
			String[] tmps = tmp.split("\\s+");
			totalMemory = Integer.valueOf(tmps[1]);
			Log.d("DeviceSystemInfo", "******Total Memory: "+totalMemory);
			// This return still runs the finally block, so the readers are closed; the lines after
			// the block run only when the read failed.
			return totalMemory;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.d("DeviceSystemInfo", "******Total Memory: "+totalMemory);
		
		return totalMemory;
	}
	/**
	 * 获取可用内存总量（单位：字节）
	 * @return
	 */
	public long getAvailableMemory(){
		ActivityManager am = (ActivityManager) sActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// MemoryInfo is filled in place; availMem is in bytes, unlike the KB from getTotalMemory.
		am.getMemoryInfo(info);
		
		return info.availMem;
	}
	/**
	 * 获取SDCard可用容量(单位：MB)
	 * @return
	 */
	public long getSDCardFreeSize() {
		File path = Environment.getExternalStorageDirectory();
		Log.d("ExternalStorageDirectory", path.getPath());
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long freeBlocks = sf.getAvailableBlocks();
		// Both values are longs, so the product does not wrap; integer division then truncates.
		// For example, 1000 free blocks of 4096 bytes make 4096000 bytes, which gives 3 MB.
		long freeSize = (freeBlocks * blockSize)/1024/1024;
		Log.d("getSDCardFreeSize", freeSize+"");
		return freeSize;
	}
	/**
	 * 获取ROM可用容量(单位：MB)
	 * @return
	 */
	public long getRomFreeSize() {
		// Uses the same block arithmetic as getSDCardFreeSize, applied to the internal data
		// partition.
		File path = Environment.getDataDirectory();
		Log.d("DataDirectory", Environment.getDataDirectory().getPath());
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long freeBlocks = sf.getAvailableBlocks();
		long freeSize = (freeBlocks * blockSize)/1024/1024;
		Log.d("getRomFreeSize", freeSize + "");
		return freeSize;
	}


    /**
     * Gets the number of cores available in this device, across all processors.
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     * @return The number of cores, or 1 if failed to get result
      */
    public int getCoresNum() {
        //Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by a number
                if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        // Only names like cpu0 or cpu7 count, so entries such as cpufreq or cpuidle are excluded.
        // If the directory cannot be listed, listFiles returns null; the resulting exception is
        // caught and the method returns 1.
        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            //Return the number of cores (virtual CPU devices)
            return files.length;
        } catch(Exception e) {
            //Default to return 1 core
            return 1;
        }
    }
}
