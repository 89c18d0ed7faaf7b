/*
 * Gathers device, screen, memory, app and path details once into one shared instance and serves
 * them through static getters. init builds that instance from GameActivity.gameActivity, and the
 * constructor runs the init steps in a fixed order. Most getters dereference mDeviceInfo without a
 * null check, so they need init to have run and purge not to have cleared it; only the screen size
 * getters fall back to 0. The advertising id is filled in later by a background thread, so
 * identifiers read early can differ from those read afterwards.
 */
package com.minelor.engine.utils.system;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.minelor.engine.GameActivity;
import com.minelor.engine.R;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.network.NetUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class DeviceInfo {
   
	private static final boolean DEBUG_MEM_INFO = false;
	private static final boolean DEBUG_SYS_INFO = false;
	private static final boolean DEBUG_APP_INFO = false;
	private static final boolean DEBUG_PHONE_INFO = false;
	private static final boolean DEBUG_PATH = false;
	private static final String TAG = "DeviceInfo";
	
	// singleton
	private static DeviceInfo mDeviceInfo = null;
	private static Handler deviceHandler = new Handler();
	
	private ActivityManager activityManager = null;
	private ConnectivityManager connectManager = null;
	/**
	 * Defaults to a 960x640 stage; initScreenInfo replaces these with one of three stage sizes,
	 * each in landscape or portrait form.
	 */
	private float stageWidth = 960.0f;
	private float stageHeight = 640.0f;
	private String osVersion = "";
	private String deviceVersion = "";
	private long cpuMaxFreq = 0;
	private String macAddress = "";
	private String androidId = "";
	private String udid = "";
	/**
	 * Volatile because the thread started in initPhoneInfo writes it while getDeviceInfo may read
	 * it on another thread; it stays empty until that lookup succeeds.
	 */
	private volatile String adid = "";
	private String deviceid ="";
	
	private long totalMem = 0;
	private int heapSize = 0;
	private long availMem = 0;
	private long threshold = 0;
	
	private float heightScale = 1.0f;
	private float widthScale = 1.0f;
	
	private int screenWidth;
	private int screenHeight;
	public static final String SHAREDPREFERENCES_NAME = "gl_sp";
	
	// app system info
	private String language = null;
	private String country = null;
	private String timeZone = null;
	
	// androidmanifest.xml
	private String packageName = "";
	private String versionName = "";
	private int versionCode = 0;
	private String appName = "";
	
	// path info
	public static String APP_SUB_PATH = "";
	public static String DOC_SUB_PATH = "";
	public static String AUTOUP_SUB_PATH = "";
	private String docPath = null;
	private String appPath = null;
	private String cachePath = null;
	private String homePath = null;
	private String tempPath = null;
	
	private String phone = "";
	public String gpuven = "";
	public String gpumod = "";
    private String fullname="";
    

	// get system info

	public DeviceInfo(Activity gameActivity) {
		activityManager = (ActivityManager)gameActivity.getSystemService(Context.ACTIVITY_SERVICE);
		connectManager = (ConnectivityManager)gameActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		initSelf();
	}
	
	public static void init() {
		mDeviceInfo = new DeviceInfo(GameActivity.gameActivity);
	}
	
	/**
	 * Order matters: initPhoneInfo reads screenWidth, screenHeight, packageName and versionCode,
	 * so it must run after initScreenInfo and initAppInfo.
	 */
	private void initSelf() {
		initMemInfo();
		initScreenInfo();
		initSysInfo();
		initAppInfo();
		initPaths();
		initPhoneInfo();
	}
	
	private void initPhoneInfo() {
		osVersion = Build.VERSION.RELEASE;
		deviceVersion = String.format("%s_%s_%s",Build.BRAND, Build.MODEL, Build.PRODUCT);
		cpuMaxFreq = getCpuMaxFrequence();
		macAddress = getMac_Address();
		// Must be set before getUDID, which hashes androidId together with the serial.
		androidId = Settings.Secure.getString(GameActivity.gameActivity.getContentResolver(),Settings.Secure.ANDROID_ID);
		udid = getUDID();
		TelephonyManager tm = (TelephonyManager) GameActivity.gameActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// Leaves deviceid as an empty string rather than null, so getDeviceInfo can call equals on
		// it.
		if(tm.getDeviceId() != null){
			deviceid = tm.getDeviceId();
		}
		// 异步获得
		Thread t = new Thread(new Runnable(){
			public void run(){
				try{
					    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(GameActivity.gameActivity);
					    adid = adInfo.getId();
				}catch (Exception e){
				}
			}
		});
		t.start();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		String cpuName=getCpuName();
		String cpuVendor=getCpuVendor();
		// Builds a 20-field record separated by '|'; text taken from Build and /proc has '|'
		// replaced with '-' so no field can split the record. Both memory fields are in kB, and
		// getPhoneInfo appends the GPU fields later.
		phone = getUDID() 
				+ "|" +dateFormat.format(new Date()) 
				+ "|" +GameActivity.FIRST_LAUNCH 
				+ "|" + Build.DEVICE.replace('|', '-')
				+ "|" + Build.MANUFACTURER.replace('|', '-')
				+ "|" + Build.MODEL.replace('|', '-')
				+ "|" + Build.PRODUCT.replace('|', '-')
				+ "|" + Build.BRAND.replace('|', '-') 
				+ "|" + cpuVendor.replace('|', '-') 
				+ "|" + cpuName.replace('|', '-') 
				+ "|" + Runtime.getRuntime().availableProcessors()
				+ "|" + getCpuMaxFrequence() 
				+ "|" + Build.CPU_ABI
				+ "|" + screenWidth 
				+ "|" + screenHeight 
				+ "|" + getTotalMemory() 
				+ "|" + getTotalInternalMemorySize() 
				+ "|" + Build.VERSION.RELEASE 
				+ "|" + packageName 
				+ "|" + versionCode;
		fullname= Build.MANUFACTURER + "|" + Build.MODEL;
	}
		
	/**
	 * Returns the data partition size in kB by dividing the block size by 1024 before multiplying;
	 * e.g. 1,000,000 blocks of 4096 bytes gives 1,000,000 * 4 = 4,000,000.
	 */
	private long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		int blockSize = stat.getBlockSize();
		int totalBlocks = stat.getBlockCount();
		return totalBlocks * (blockSize / 1024);
	}
	
	/**
	 * Reads only the first line of /proc/meminfo, expecting the form 'MemTotal: N kB', and returns
	 * N. For example, 'MemTotal: 3809412 kB' yields 3809412. Returns 0 on IOException.
	 */
	private long getTotalMemory() {  
		String path = "/proc/meminfo";// 系统内存信息文件  
		String line;  
		long totalMemory = 0;  
		try {  
			FileReader fileReader = new FileReader(path);  
			BufferedReader reader = new BufferedReader(  
			fileReader, 2048);  
			line = reader.readLine();// 读取meminfo第一行，系统总内存大小  
			int start = line.indexOf(":");
			line = line.substring(start + 1).trim();
			int end = line.indexOf(" kB");
			line = line.substring(0,end);
			totalMemory = Long.valueOf(line);  
			reader.close();
		} catch (IOException e) {   
			DebugUtil.LogException(TAG, e);
		}
		return totalMemory;  
	}
		
	/**
	 * Returns the text after the first colon of the first /proc/cpuinfo line containing
	 * 'Hardware', untrimmed, with '|' replaced by '-'. Returns empty if the file can't be read, no
	 * line matches, or the matching line has no colon.
	 */
	private String getCpuName()
	{
	    String line = "";
	    String result = "";
	    String path = "/proc/cpuinfo";
	    try
	    {
	        FileReader fileReader = new FileReader(path);
	        BufferedReader reader = new BufferedReader(fileReader);
	        while ((line = reader.readLine()) != null) {
	            if (line.contains("Hardware")) {
	                 String[] parts = line.split(":", 2);
	                 result = parts[1];
	                 break;
	            }
	        }
	        reader.close();
	    }
	    catch (Exception e) {
	        return "";
	    }
	    if (result == null)
	        result = "";
	    else
	    	result = result.replace('|', '-');
	    return result;
	}

	/**
	 * Same scan as getCpuName but for the 'vendor_id' line, with the same empty-string fallbacks.
	 */
	private String getCpuVendor()
	{
	    String line = "";
	    String result = "";
	    String path = "/proc/cpuinfo";
	    try
	    {
	        FileReader fileReader = new FileReader(path);
	        BufferedReader reader = new BufferedReader(fileReader);
	        while ((line = reader.readLine()) != null) {
	            if (line.contains("vendor_id")) {
	                 String[] parts = line.split(":", 2);
	                 result = parts[1];
	                 break;
	            }
	        }
	        reader.close();
	    }
	    catch (Exception e) {
	        return "";
	    }
	    if (result == null)
	        result = "";
	    else
	    	result = result.replace('|', '-');
	    return result;
	}
	
	/**
	 * Runs cat on cpu0's cpuinfo_max_freq, a sysfs value the kernel reports in kHz, and parses the
	 * output as a long; any read or parse failure gives 0.
	 */
	private long getCpuMaxFrequence(){
		String result = "";
		try{
			ProcessBuilder builder =  new ProcessBuilder(new String[]{"/system/bin/cat","/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"});
			Process process = builder.start();
			InputStream output = process.getInputStream();
			byte[] buffer = new byte[24];
			while(output.read(buffer) != -1){
				// Each 24-byte buffer is appended whole, so unused bytes become NUL characters;
				// trim strips these and the newline before parsing.
				result += new String(buffer);
			}
			output.close();
			process.destroy();
		}catch(Exception e){
			DebugUtil.LogException(TAG, e);
			result = "";
		}
		long totalMaxFreq = 0;
		if(result.equals("")){
			totalMaxFreq = 0;
		}else{
			try {
				totalMaxFreq = Long.valueOf(result.trim());
			} catch (Exception e) {
				DebugUtil.LogException(TAG, e);
				totalMaxFreq = 0;
			}
		}
		return totalMaxFreq;
	}
	
	/**
	 * Returns the address WifiManager reports, or empty when there is no connection info or no
	 * address.
	 */
	private String getMac_Address() {
        WifiManager wm = (WifiManager) GameActivity.gameActivity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        if(null == wifiInfo){
        	return "";
        }else if(null == wifiInfo.getMacAddress()){
        	return "";
        }else{
        	return wifiInfo.getMacAddress();
        }
    }
	
	/**
	 * Hashes androidId concatenated with Build.SERIAL using NetUtils.md5Encode. The serial is read
	 * by reflection only when SDK_INT is above FROYO; if it can't be read, androidId is hashed
	 * alone.
	 */
	private String getUDID(){
        String id = "";
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
        {
            try {
                Field serialField = Build.class.getField("SERIAL");
                id = serialField.get(null).toString();
            } catch (Exception e) {
            	DebugUtil.LogException(TAG, e);
            }
        }
        return NetUtils.md5Encode(androidId+id);
	}
	
	/**
	 * Counts entries in /sys/devices/system/cpu named 'cpu' followed by exactly one digit, so
	 * cpu10 and above are not matched. Returns 1 if listing throws, including the
	 * NullPointerException when listFiles returns null.
	 */
	public static int getNumCores() {
	    class CpuFilter implements FileFilter {
	        @Override
	        public boolean accept(File pathname) {
	            if(Pattern.matches("cpu[0-9]", pathname.getName())) {
	                return true;
	            }
	            return false;
	        }      
	    }
	    try {
	        File dir = new File("/sys/devices/system/cpu/");
	        File[] files = dir.listFiles(new CpuFilter());
	        return files.length;
	    } catch(Exception e) {
	        return 1;
	    }
	}

	/**
	 * totalMem is in bytes (meminfo kB times 1024), heapSize is the per-app memory class in MB,
	 * and availMem and threshold are the ActivityManager figures in bytes.
	 */
	private void initMemInfo() {
		totalMem = getTotalMemory() * 1024;   // 系统总内存
		heapSize = activityManager.getMemoryClass();	// 虚拟机VM隔离内存
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		availMem = memoryInfo.availMem;		// 可用内存
		threshold = memoryInfo.threshold;	// 内存阈值
	}
	
	/**
	 * Picks a stage size from the long-side-to-short-side ratio, then derives per-axis scales. For
	 * example, a 1920x1080 landscape display has ratio 1.777, above wideStageRatio, so the stage
	 * is 1136x640 and the scales are 1920/1136 ≈ 1.690 and 1080/640 = 1.6875. A square display
	 * counts as portrait and gets 768x1024.
	 */
	private void initScreenInfo() {
		boolean isLandscape = false;
		Display mDisplay = GameActivity.gameActivity.getWindowManager().getDefaultDisplay();
		if (mDisplay.getWidth() > mDisplay.getHeight()) {
	        isLandscape = true;
	    }
		screenWidth = mDisplay.getWidth();
		screenHeight = mDisplay.getHeight();
		float ratio;
		if (isLandscape) {
			ratio = (float)screenWidth / screenHeight;
		} else {
			ratio = (float)screenHeight / screenWidth;
		}
		float wideStageRatio = 1.6388888f;
		float narrowStageRatio = 1.4166667f;
		if (ratio > wideStageRatio) {
			stageWidth = isLandscape ? 1136.0f : 640.0f;
			stageHeight = isLandscape ? 640.0f : 1136.0f;
		} else if (ratio < narrowStageRatio) {
			stageWidth = isLandscape ? 1024.0f : 768.0f;
			stageHeight = isLandscape ? 768.0f : 1024.0f;
		} else {
			// Ratios from narrowStageRatio to wideStageRatio inclusive land here; for example,
			// 1280x800 (ratio 1.6) gets a 960x640 stage.
			stageWidth = isLandscape ? 960.0f : 640.0f;
			stageHeight = isLandscape ? 640.0f : 960.0f;
		}
		widthScale = screenWidth / stageWidth;
		heightScale = screenHeight / stageHeight;
	}
	
	private void initSysInfo() {
		language = DataUtils.getDeviceLanguage(); // 语言
		country = Locale.getDefault().getCountry();
		timeZone = TimeZone.getDefault().getID();
	}
	
	/**
	 * A NameNotFoundException is logged and leaves versionName empty and versionCode at 0.
	 */
	private void initAppInfo() {
		appName = GameActivity.gameActivity.getString(R.string.app_name);
		packageName = GameActivity.gameActivity.getPackageName();
		PackageManager pm = GameActivity.gameActivity.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			versionName = pi.versionName;
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			DebugUtil.LogException(TAG, e);
		} 
	}
	
	/**
	 * The external paths use the static sub-path fields as they are when init runs; homePath and
	 * tempPath are the app's internal files and cache directories. Each one is created if it is
	 * absent.
	 */
	private void initPaths() {
		File externDir = Environment.getExternalStorageDirectory();
		appPath = externDir.getAbsolutePath() + APP_SUB_PATH;
		docPath = externDir.getAbsolutePath() + DOC_SUB_PATH;
		cachePath = externDir.getAbsolutePath() + AUTOUP_SUB_PATH;
		homePath = GameActivity.gameActivity.getFilesDir().getAbsolutePath();
		tempPath = GameActivity.gameActivity.getCacheDir().getAbsolutePath();
		ensurePathExists(appPath);
		ensurePathExists(docPath);
		ensurePathExists(cachePath);
		ensurePathExists(homePath);
		ensurePathExists(tempPath);
	}
	
	/**
	 * mkdirs also creates missing parent directories and leaves an existing directory as it is;
	 * only thrown exceptions are logged.
	 */
	private void ensurePathExists(String path) {
		try {
			File pathFile = new File(path);
			pathFile.mkdirs();
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
	}
	
	public static String getDocPath() {
		return mDeviceInfo.docPath;
	}
	
	public static String getCachePath() {
		return mDeviceInfo.cachePath;
	}
	
	public static String getAppPath() {
		return mDeviceInfo.appPath;
	}
	
	public static String getHomePath() {
		return mDeviceInfo.homePath;
	}
	
	public static String getTempPath() {
		return mDeviceInfo.tempPath;
	}
	
	public static float getWidthScale() {
		return mDeviceInfo.widthScale;
	}
	
	public static float getHeightScale() {
		return mDeviceInfo.heightScale;
	}
	
	/**
	 * Returns the smaller axis scale; in the 1920x1080 example this is the height scale, 1.6875.
	 */
	public static float getMinScale() {
		return (mDeviceInfo.widthScale > mDeviceInfo.heightScale) ? mDeviceInfo.heightScale : mDeviceInfo.widthScale;
	}
	
	/**
	 * Returns the larger axis scale; in the 1920x1080 example this is the width scale, about
	 * 1.690.
	 */
	public static float getMaxScale(
			) {
		return (mDeviceInfo.widthScale > mDeviceInfo.heightScale) ? mDeviceInfo.widthScale : mDeviceInfo.heightScale;
	}
	
	/**
	 * These two getters are the only ones that tolerate a missing instance, returning 0.
	 */
	public static int getScreenWidth() {
		return (mDeviceInfo != null) ? mDeviceInfo.screenWidth : 0;
	}
	
	public static int getScreenHeight() {
		return (mDeviceInfo != null) ? mDeviceInfo.screenHeight : 0;
	}
	
	public static String getLanguage() {
		return mDeviceInfo.language;
	}
	
	public static String getCountry() {
		return mDeviceInfo.country;
	}
	
	public static String getTimeZone() {
		return mDeviceInfo.timeZone;
	}
	
	public static String getOsVersion() {
		return mDeviceInfo.osVersion;
	}
	
	public static void setGpuVen(String ven){
		mDeviceInfo.gpuven = ven;
	}
	
	public static void setGpuMod(String mod){
		mDeviceInfo.gpumod = mod;
	}
	
	public static String getDeviceVersion() {
		return mDeviceInfo.deviceVersion;
	}
	
	/**
	 * Picks one identifier by priority and adds a one-character prefix: advertising id '3', else
	 * androidId '4', else telephony device id '5', else MAC '1'. Before the background lookup
	 * fills adid, the result can change between calls, e.g. from '4…' to '3…'.
	 */
	public static String getDeviceInfo() {
		return 	!mDeviceInfo.adid.equals("") ? "3"+mDeviceInfo.adid :  
				!mDeviceInfo.androidId.equals("") ? "4"+mDeviceInfo.androidId :
				!mDeviceInfo.deviceid.equals("") ? "5"+mDeviceInfo.deviceid :
				"1"+mDeviceInfo.macAddress;
	}
	
	public static long getCpuMaxFreq() {
		return mDeviceInfo.cpuMaxFreq;
	}
	
	/**
	 * Appends the GPU vendor and model to the record built in initPhoneInfo, then a trailing '|'.
	 * Both stay empty until setGpuVen and setGpuMod are called.
	 */
	public static String getPhoneInfo(){
		return mDeviceInfo.phone + "|" + mDeviceInfo.gpuven + "|" + mDeviceInfo.gpumod + "|";
	}
	
	public static long getTotalMem() {
		return mDeviceInfo.totalMem;
	}
	
	public static int getHeapSize() {
		return mDeviceInfo.heapSize;
	}
	
	public static long getAvailMem() {
		return mDeviceInfo.availMem;
	}
	
	public static String getMacAddress() {
		return mDeviceInfo.macAddress;
	}
	
	public static String getAndroidId() {
		return mDeviceInfo.androidId;
	}
	
	public static String getUdid() {
		return mDeviceInfo.udid;
	}
	
	public static String getOpenUdid() {
		// use udid
		return mDeviceInfo.udid;
	}
	
	public static long getThreshold() {
		return mDeviceInfo.threshold;
	}
	
	public static String getAppName() {
		return mDeviceInfo.appName;
	}
	
	public static String getPackageName() {
		return mDeviceInfo.packageName;
	}
	
	public static String getVersionName() {
		return mDeviceInfo.versionName;
	}
	
	public static int getVersionCode() {
		return mDeviceInfo.versionCode;
	}
	
	public static ActivityManager getActivityManager() {
		return mDeviceInfo.activityManager;
	}

	public static ConnectivityManager getConnectManager() {
		return mDeviceInfo.connectManager;
	}
	
	public static String getDeviceFullName(){
		return mDeviceInfo.fullname;
	}
	
	/**
	 * After this runs, every accessor that reads mDeviceInfo, apart from the screen size getters,
	 * throws a NullPointerException until init runs again.
	 */
	public static void purge() {
		if (mDeviceInfo != null) {
			mDeviceInfo.activityManager = null;
			mDeviceInfo = null;
		}
	}
	
}
