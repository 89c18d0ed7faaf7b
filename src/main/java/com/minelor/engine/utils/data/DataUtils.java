/*
 * Keeps the game's settings in the activity's private SharedPreferences and prepares its resource
 * files on external storage. initGameSettings must run first: it fills the static preferences and
 * editor that every save and get method uses, and purge clears them again. isAppVersionExpired
 * reads the installed versionCode into appVersion. unzipGameData later stores that same value as
 * the current version, once a background thread has wiped the old files and extracted the bundled
 * asset archive, reporting start, progress, failure and success to the game handler. The remaining
 * helpers check storage state and space, format byte counts and pick a language code.
 */
package com.minelor.engine.utils.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.LocaleUitls;
import com.minelor.engine.utils.notification.LocalNotificationService;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataUtils {

    private static final String TAG = "DataUtils";
    private static final String ZIP_FILE_NAME = "minelor.zip";
    /**
     * Expected total of extracted bytes; unzipAssetFile divides the bytes written so far by it to
     * get a whole percent.
     */
    public static final long RESOURCE_UNZIPPED_SIZE = 71079747L;
    private static final boolean DEBUG = true;
    /**
     * Captured once in initGameSettings, so later writes of the version key do not change it.
     */
    private static boolean isFirstInstall = false;
    /**
     * Zero until isAppVersionExpired reads the installed versionCode; unzipGameData stores
     * whatever value it holds at that moment.
     */
    private static int appVersion = 0;
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;
    /**
     * Empty until init joins the external storage root with DeviceInfo.APP_SUB_PATH; unzipGameData
     * extracts into it.
     */
    public static String RESOURCE_ROOT_DIRECTORY = "";
    private static final boolean USE_CRC32 = false;
    private static final boolean NEED_CHECKSUM = DEBUG;
    private static final boolean DEBUG_STORAGE = false;
    /**
     * 100 MB, the free space the game needs on external storage.
     */
    private static final long GAME_NEEDED_SPACE_SIZE = 1024 * 1024 * 100;

    /**
     * Both preferences and editor stay null until this runs, so any save or get before
     * initGameSettings fails; initGameSettings is its only caller here.
     */
    private static void init() {
        RESOURCE_ROOT_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath()
                + DeviceInfo.APP_SUB_PATH;
        DebugUtil.LogDebug(TAG, "fuck resource dir: " + RESOURCE_ROOT_DIRECTORY);
        preferences = GameActivity.gameActivity.getSharedPreferences(
                GameActivity.gameActivity.getSharedPreferenceName(), Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static SharedPreferences getSharedPreferences() {

        return preferences;
    }

    /**
     * Each save calls commit, so the write to disk happens synchronously on the calling thread.
     */
    public static void saveBooleanValue(String key, boolean value) {

        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBooleanValue(String key) {

        return preferences.getBoolean(key, false);
    }

    public static void saveIntValue(String key, int value) {

        editor.putInt(key, value);
        editor.commit();
    }

    public static void saveStringValue(String key, String value) {

        editor.putString(key, value);
        editor.commit();
    }

    public static void initGameSettings() {

        init();

        // A missing version key reads as -1, which marks a first install; unzipGameData writes the
        // key only after a successful unzip.
        isFirstInstall = getSharedPreferences().getInt(KEY_CURRENT_VERSION, -1) == -1;
        // if data hasn't been unzipped yet, give all settings a default value
        if (!preferences.getBoolean(KEY_HAS_UNZIP_DATA, false)) {
            // These defaults are written only while the unzip flag is false, so a user's choices
            // survive later launches; unzipGameData clears the flag before it starts, so an
            // interrupted unzip resets them on the next launch.
            editor.putBoolean(LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD, true);
            editor.putBoolean(LocalNotificationService.KEY_IS_LOCAL_PUSH_COMBAT, true);
            // save current system locale
            editor.putString(KEY_GAME_SET_LANGUAGE, getDeviceLanguage());
            editor.commit();
        }
    }

    /**
     * @return true for yes,otherwise false
     */
    public static boolean isStorageMounted() {

        // compareTo returns 0 only when the state string equals MEDIA_MOUNTED exactly.
        return android.os.Environment.getExternalStorageState().compareTo(
                android.os.Environment.MEDIA_MOUNTED) == 0;
    }

    /**
     * @param sparedSize the spared space
     * @return true for yes,otherwise false
     */
    public static boolean isStorageSpaceEnough(long sparedSize) {

        // Index 1 is the available byte count; it is 0 when storage is not mounted, so the check
        // then passes only if sparedSize is at least 100 MB.
        long leftSize = getSDCardSize()[1];
        // sparedSize lowers the requirement: with 30 MB spared, 70 MB free (73,400,320 bytes) is
        // enough.
        return leftSize >= GAME_NEEDED_SPACE_SIZE - sparedSize;
    }

    public static boolean isStorageSpaceEnough() {

        return isStorageSpaceEnough(0);
    }

    /**
     * @return first element is total size , second element is available size,all byte unit
     */
    public static long[] getSDCardSize() {

        long total = 0;
        long free = 0;
        // Both entries start at 0 and come back unchanged when external storage is not mounted.
        long result[] = {free, total}; // set a default value in case can't access sdcard.
        if (android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());

            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();

            // Block counts times block size give bytes, multiplied as longs so large volumes do
            // not overflow int.
            total = blockSize * blockCount;
            free = availCount * blockSize;
            result[0] = total;
            result[1] = free;
        }
        return result;
    }

    public static String formatSize(long size) {

        return formatSize(size, false);
    }

    /**
     * @param size byte unit
     * @param needShorten use fewer decimal places
     * @return formatted size followed by its unit
     */
    public static String formatSize(long size, boolean needShorten) {

        // Each step divides by 1024 once the value passes 900, so 950 bytes shows as 0.93KB;
        // 1,500,000 bytes goes to 1464.84 KB, then 1.43 MB.
        float val = size;
        String unit = "B";
        if (val > 900) {
            unit = "KB";
            val = val / 1024;
        }
        if (val > 900) {
            unit = "MB";
            val = val / 1024;
        }
        if (val > 900) {
            unit = "GB";
            val = val / 1024;
        }
        if (val > 900) {
            unit = "TB";
            val = val / 1024;
        }
        if (val > 900) {
            unit = "PB";
            val = val / 1024;
        }
        String result;
        // Decimal places drop as the value grows: with needShorten, 1.4305 prints as 1.4 and 56.7
        // as 57. Values below 1 always keep two places and values of 100 or more keep none;
        // String.format uses the default locale, so the separator may be a comma.
        if (val < 1) {
            result = String.format("%.2f", val);
        } else if (val < 10) {
            if (needShorten) {
                result = String.format("%.1f", val);
            } else {
                result = String.format("%.2f", val);
            }
        } else if (val < 100) {
            if (needShorten) {
                result = String.format("%.0f", val);
            } else {
                result = String.format("%.2f", val);
            }
        } else {
            result = String.format("%.0f", val);
        }
        return result + unit;
    }

    public static boolean isFirstInstall() {

        return isFirstInstall;
    }

    /**
     * Expired means the stored version is below appVersion; a missing key reads -1, so a first
     * install counts as expired for any non-negative versionCode.
     */
    public static boolean isAppVersionExpired() {

        boolean result = false;
        PackageManager manager = GameActivity.gameActivity.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(GameActivity.gameActivity.getPackageName(),
                    0);
            appVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure appVersion keeps its previous value, which is 0 if it was never
            // set.
            DebugUtil.LogException(TAG, e);
        }
        if (getSharedPreferences().getInt(KEY_CURRENT_VERSION, -1) < appVersion) {
            result = true;
        }
        return result;
    }

    public static void unzipGameData() {

        // Cleared before the thread starts so that a crash or failure mid-extraction leaves the
        // data marked as not unzipped.
        saveBooleanValue(KEY_HAS_UNZIP_DATA, false);
        DebugUtil.LogDebug(TAG, "unzipGameData");
        new Thread() {
            @Override
            public void run() {
                try {
                    DebugUtil.LogDebug(TAG, "uzipGameData");
                    // delete old files
                    // unzip started
                    GameActivity.gameHandler.sendEmptyMessage(1000);
                    // Old resources and the auto-update directory are removed first while save
                    // data is kept, then the whole archive is extracted with isReWrite true.
                    deleteExistingAssetFile(false);
                    unzipAssetFile(GameActivity.gameActivity, ZIP_FILE_NAME, RESOURCE_ROOT_DIRECTORY, true);
                } catch (Exception e) {
                    // Any exception ends the thread here, leaving both the unzip flag and the
                    // stored version untouched.
                    DebugUtil.LogException(TAG, e);
                    // unzip failed
                    GameActivity.gameHandler
                            .sendEmptyMessage(1001);
                    return;
                }
                // save unzip state
                saveBooleanValue(KEY_HAS_UNZIP_DATA, true);
                // Saves appVersion as the last isAppVersionExpired call set it, so that call must
                // come first for the real versionCode to be recorded.
                saveIntValue(KEY_CURRENT_VERSION, appVersion);
                // unzip succeeded
                GameActivity.gameHandler.sendEmptyMessage(1003);

            }
        }.start();
    }

    /**
     * Deletes the resource directory, then the documents directory when eraseSaveData is true or
     * the auto-update directory otherwise; exceptions are logged and not passed on.
     */
    public static void deleteExistingAssetFile(boolean eraseSaveData) {

        // try to delete res directory
        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        try {
            deleteFileRecursively(sdCardPath + DeviceInfo.APP_SUB_PATH);
            if (eraseSaveData) {
                deleteFileRecursively(sdCardPath + DeviceInfo.DOC_SUB_PATH);
            } else {
                deleteFileRecursively(sdCardPath + DeviceInfo.AUTOUP_SUB_PATH);
            }
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
    }

    /**
     * Depth-first: children are removed before their directory because File.delete removes only
     * empty directories.
     */
    private static void deleteFileRecursively(String path) throws IOException {

        File f = new File(path);
        if (f.exists()) {
            if (f.isDirectory()) {
                File files[] = f.listFiles();
                if (files.length == 0) {
                    DebugUtil.LogDebug(TAG, "delete directory: " + f.getPath());
                    f.delete();
                } else {
                    for (int i = 0; i < files.length; i++) {
                        deleteFileRecursively(files[i].getAbsolutePath());
                    }
                    DebugUtil.LogDebug(TAG, "delete directory: " + f.getPath());
                    f.delete();
                }
            } else {
                DebugUtil.LogDebug(TAG, "delete file: " + f.getPath());
                f.delete();
            }
        } else {
            DebugUtil.LogDebug(TAG, "delete file does not exist: " + path);
        }
    }

    /*
     * ********************** For Unzip **********************
     */

    public static void unzipAssetFile(Context context, String zipFile, String targetPath,
            boolean isReWrite) throws IOException {
        DebugUtil.LogInfo(TAG, "unzipAssetFile: " + zipFile + targetPath);

        // Creates the target and any missing parents; each entry's path is its name joined to
        // targetPath with File.separator.
        File unzipDirPath = new File(targetPath);

        if (!unzipDirPath.exists()) {
            unzipDirPath.mkdirs();
        }
        OutputStream os = null;
        InputStream is = null;
        CheckedOutputStream checkOut = null;
        CheckedInputStream checkIn = null;
        ZipInputStream zipIs = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        ZipEntry entry = null;
        is = context.getAssets().open(zipFile);
        checkIn = new CheckedInputStream(is, new Adler32());
        bis = new BufferedInputStream(checkIn);
        zipIs = new ZipInputStream(bis);

        byte[] buffer = new byte[20480];

        int readSize = 0;
        float unzippedSize = 0;
        int percent = 0;
        while ((entry = zipIs.getNextEntry()) != null) {
            if (entry.isDirectory()) {

                File newDir = new File(targetPath + File.separator + entry.getName());
                if (isReWrite || !newDir.exists()) {
                    newDir.mkdir();
                }
            } else {
                File newFile = new File(targetPath + File.separator + entry.getName());
                // With isReWrite false an existing file is left as it is; its data is not read and
                // getNextEntry skips past it, so it adds nothing to the progress count.
                if (isReWrite || !newFile.exists()) {
                    newFile.createNewFile();
                    os = new FileOutputStream(newFile);

                    // get the Adler32 data
                    checkOut = new CheckedOutputStream(os, new Adler32());
                    bos = new BufferedOutputStream(checkOut);

                    while ((readSize = zipIs.read(buffer)) > 0) {
                        bos.write(buffer, 0, readSize);
                        unzippedSize += readSize;

                        // A message (what 1002, arg1 percent) goes out only when the whole percent
                        // changes; 710,798 written bytes is the first count to reach 1 percent.
                        if (percent != (int) (100 * unzippedSize / RESOURCE_UNZIPPED_SIZE)) {
                            percent = (int) (100 * unzippedSize / RESOURCE_UNZIPPED_SIZE);

                            // report unzip progress
                            GameActivity.gameHandler.sendMessage(GameActivity.gameHandler
                                    .obtainMessage(1002, percent, 0));
                        }
                    }
                    // Closing bos flushes and closes the file stream beneath it, while zipIs stays
                    // open for the next entry.
                    bos.close();
                }

            }
        }
        zipIs.close();
    }

    /*
     * ******************** Language ********************
     */
    public static String getDeviceLanguage() {

        // Maps the default locale's language code through LocaleUitls.getIOSLanguageCodeFromJava;
        // initGameSettings saves this as the first language setting.
        return LocaleUitls.getIOSLanguageCodeFromJava(Locale.getDefault().getLanguage());
    }

    public static String getGameSetLanguageCode() {

        // Falls back to the current device language when no language was saved.
        String lan = preferences.getString(KEY_GAME_SET_LANGUAGE, getDeviceLanguage());
        DebugUtil.LogInfo(TAG, "getCurrentLanguageCode: " + lan);
        return lan;
    }

    /**
     * After this, every method using preferences or editor fails until initGameSettings runs
     * again.
     */
    public static void purge() {

        preferences = null;
        editor = null;
    }

    /*
     * ********************** Strings
     * **********************
     */

    public static final String KEY_FIRST_LAUNCH = "KEY_FIRST_LAUNCH";
    // user settings
    public static final String KEY_CURRENT_VERSION = "KEY_CURRENT_VERSION_CODE";
    /**
     * True only after a complete unzip; initGameSettings reads it and unzipGameData resets and
     * sets it.
     */
    public static final String KEY_HAS_UNZIP_DATA = "KEY_HAS_UNZIP_DATA";
    public static final String KEY_GAME_SET_LANGUAGE = "KEY_USER_SET_LANGUAGE";
}
