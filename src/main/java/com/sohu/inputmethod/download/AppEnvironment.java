/*
 * Keeps process-wide device facts and storage paths in public static fields, which the private
 * constructor fills once, behind the synchronized getInstance. The constructor first measures the
 * display through the context's DisplayMetrics and Configuration. It then builds many directory
 * and file paths, most under the context's internal files directory and some at fixed
 * external-storage locations, and last fills the IMEI map and the punctuation strings. Until
 * getInstance has run once, the path fields stay null and the screen fields keep their Java
 * defaults, so callers must get the instance before reading them. The static screen, network and
 * time helpers need no instance and can be called on their own.
 */
package com.sohu.inputmethod.download;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AppEnvironment {
    /**
     * Set by the constructor from a substring test of Build.MODEL against a fixed list of model
     * names; false means the current model was found in that list.
     */
    public static boolean isNotExcludedModel;
    /**
     * Set by the constructor from isLargeScreen, so it stays false until getInstance has run.
     */
    public static boolean isTablet;
    public static int placeholderEights = 8888;
    public static int placeholderNines = 9999;
    private static AppEnvironment sInstance;
    // Known test devices, keyed by IMEI
    public static Map<String, String> imeiOwnerMap = new HashMap();
    public static final String fileSeparator = File.separator;
    public static String sdThemeNetDir = "/sdcard/Android/data/com.sohu.inputmethod.sogou/files/sga/theme_net/";
    /**
     * Both theme-net fields start with the same external-storage path and are never reassigned by
     * the constructor.
     */
    public static String sdThemeNetCacheDir = "/sdcard/Android/data/com.sohu.inputmethod.sogou/files/sga/theme_net/";
    /**
     * Null until the constructor runs; it also stays null if getFilesDir throws, and every path
     * below that is built from it then starts with the text "null".
     */
    public static String appFilesDir = null;
    public static String hiddenThemeDir = null;
    public static String hiddenSogouThemeDir = null;
    public static String customSogouThemeDir = null;
    public static String customKbThemeDir = null;
    public static String customBtThemeDir = null;
    public static String downloadDir = null;
    public static String themeDir = null;
    public static String themesDir = null;
    public static String voiceDir = null;
    public static String sdVoiceDir = null;
    public static String sdMmsPartDir = null;
    public static String sdAudioDir = null;
    public static String sdImageDir = null;
    public static String multimediaDir = null;
    public static String sdDownloadDir = null;
    public static String messageTmpFile = null;
    public static String sogouImeApkFile = null;
    public static String mapFile = null;
    public static String hiddenDictDir = null;
    public static String keymapDir = null;
    public static String keymapIniFile = null;
    public static String userDictDir = null;
    public static String pcDictZip = null;
    public static String backupDictZip = null;
    public static String restoreDictZip = null;
    public static String themeWidgetDir = null;
    public static String messageTmpName = null;
    public static String voiceDictZip = null;
    public static String voiceTxtFile = null;
    public static String speexDictFile = null;
    public static String themeExtractDir = null;
    public static String improveDir = null;
    public static String dualisticDictFile = null;
    public static String dualisticDictXmlFile = null;
    public static String bigramDictDir = null;
    public static String bigramDictFile = null;
    public static String themeDefaultZip = null;
    public static String themeRecommendFile = null;
    public static String themeSortFile = null;
    public static String themeSearchFile = null;
    public static String themeSearchKeywordFile = null;
    public static String themeAdvertisementFile = null;
    public static String hotCellDir = null;
    public static String hotDictDir = null;
    public static String hotDictFile = null;
    public static String recommendDir = null;
    public static String recommendAdDir = null;
    public static String recommendApkCacheDir = null;
    public static String recommendIconCacheDir = null;
    public static String appRecommendFile = null;
    public static String openPlatformDir = null;
    public static String openPlatformFile = null;
    public static String openPlatformUserFile = null;
    public static String platformDir = null;
    public static String platformAppFile = null;
    public static String platformIconCacheDir = null;
    public static String platformApkCacheDir = null;
    public static String platformImgCacheDir = null;
    public static String platformAdDir = null;
    public static String dimCodeDir = null;
    public static String dimCodeUrlMessageFile = null;
    public static String dimCodeTempPreviewFile = null;
    public static String sdQrCodeDownloadDir = null;
    public static int codeNumber = 2080;
    public static String statusText = "0";
    /**
     * The screen fields are filled once, in the constructor; later rotation or configuration
     * changes do not refresh them.
     */
    public static float screenDensity;
    public static String screenSizeString;
    public static int screenMinPixels;
    public static int screenMaxPixels;
    public static float screenScaledDensity;
    public static int screenClass;
    public static double screenInches;

    /**
     * Holds two one-character punctuation strings, which stay null until initPunctuation runs from
     * the constructor.
     */
    public static class Punctuation {
        public static String fullWidthComma = null;
        public static String ideographicPeriod = null;

        /**
         * Each string is built by casting a numeric char code to char and wrapping that single
         * char with String.valueOf; the context argument is not read.
         */
        public static void initPunctuation(Context context) {
            char fc = 65292;
            char ip = 12290;
            fullWidthComma = String.valueOf(fc);
            ideographicPeriod = String.valueOf(ip);
        }
    }

    public static float[] rotationMatrix = new float[]{1.0f, 0.0f, 0.0f, 0.0f, -90.0f, 0.0f, 1.0f, 0.0f, 0.0f, -90.0f, 0.0f, 0.0f, 1.0f, 0.0f, -90.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};

    /**
     * Lazy singleton: only the context from the first call is used, and later contexts are ignored
     * because the instance already exists. The synchronized lock means two threads racing on the
     * first call cannot both run the constructor and overwrite the static fields.
     */
    public static synchronized AppEnvironment getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppEnvironment(context);
        }
        return sInstance;
    }

    /**
     * The order of steps matters: screenClass is assigned before getScreenInches, which reads it,
     * and each path below is assigned before any path built from it.
     */
    private AppEnvironment(Context context) {
        screenSizeString = getScreenSize(context);
        screenMinPixels = getMinScreenSize(context);
        screenMaxPixels = getMaxScreenSize(context);
        screenDensity = getDensity(context);
        screenScaledDensity = getScaledDensity(context);
        screenClass = getScreenClass();
        screenInches = getScreenInches(context);
        isTablet = isLargeScreen(context);
        // String.contains does a substring search over the pipe-joined text, so a model counts as
        // listed whenever its name appears anywhere in that text, not only as a whole entry.
        isNotExcludedModel = "R801|R803|R805|R807|R801T|R803T|R805T|R807T".contains(Build.MODEL) ? false : true;
        try {
            appFilesDir = context.getFilesDir().getAbsolutePath();
        } catch (Exception e) {
            appFilesDir = null;
            e.printStackTrace();
        }
        // Concatenation turns a null appFilesDir into the literal text "null" rather than
        // throwing, so these assignments always complete.
        hiddenThemeDir = appFilesDir + "/.theme/";
        hiddenSogouThemeDir = appFilesDir + "/.theme/sogou/";
        customSogouThemeDir = appFilesDir + "/.theme/sogou_custom/";
        // Depends on customSogouThemeDir being set on the line above; if the two were swapped,
        // this path would start with "null".
        customKbThemeDir = customSogouThemeDir + "kb/";
        customBtThemeDir = customSogouThemeDir + "bt/";
        downloadDir = appFilesDir + "/download/";
        themeDir = appFilesDir + "/theme/";
        themesDir = appFilesDir + "/themes/";
        voiceDir = appFilesDir + "/voice/";
        // These external-storage paths are fixed absolute strings and do not depend on
        // appFilesDir.
        sdVoiceDir = "/sdcard/sogou/voice/";
        sdMmsPartDir = "/sdcard/sogou/mms_part/";
        sdAudioDir = "/sdcard/sogou/audio/";
        sdImageDir = "/sdcard/sogou/image/";
        multimediaDir = appFilesDir + "/multimedia/";
        sdDownloadDir = "/sdcard/Android/data/com.sohu.inputmethod.sogou/files/download/";
        messageTmpFile = appFilesDir + "/" + "messagetmp.xml";
        sogouImeApkFile = appFilesDir + "/" + "SogouIME.apk";
        hiddenDictDir = appFilesDir + "/.dict/";
        keymapDir = appFilesDir + "/keymap/";
        keymapIniFile = keymapDir + "keymap.ini";
        mapFile = appFilesDir + "/" + ".map";
        userDictDir = appFilesDir + "/dict/";
        pcDictZip = appFilesDir + "/" + "pc_dict.zip";
        backupDictZip = appFilesDir + "/" + "backup_dict.zip";
        restoreDictZip = appFilesDir + "/" + "restore_dict.zip";
        themeWidgetDir = appFilesDir + "/themewidget/";
        // Like several fields below, such as themeRecommendFile and hotDictFile, this holds a bare
        // file name and not a full path.
        messageTmpName = "messagetmp.xml";
        voiceDictZip = appFilesDir + "/voice/" + "voice_dict.zip";
        voiceTxtFile = appFilesDir + "/voice/" + "voice_txt.txt";
        speexDictFile = hiddenDictDir + "speex_sogou";
        themeExtractDir = hiddenDictDir + "theme_extract";
        improveDir = appFilesDir + "/improve/";
        // Holds a directory path ending in "/", not a file.
        dualisticDictFile = appFilesDir + "/dualisticdict/";
        dualisticDictXmlFile = "dualisticdict.xml";
        // Shares the same string as hiddenDictDir, so bigramDictFile lands in the hidden dict
        // directory.
        bigramDictDir = hiddenDictDir;
        bigramDictFile = bigramDictDir + "sgim_bigram.bin";
        themeRecommendFile = "theme_recommend.xml";
        themeSortFile = "theme_sort.xml";
        themeSearchFile = "theme_search.xml";
        themeSearchKeywordFile = "theme_search_keyword.xml";
        themeAdvertisementFile = "theme_advertisement.xml";
        hotDictDir = appFilesDir + "/hotdict/";
        hotDictFile = "hotdict.xml";
        recommendDir = appFilesDir + "/recommend/";
        appRecommendFile = "app_recommend.xml";
        recommendAdDir = recommendDir + "advertisement/";
        recommendIconCacheDir = recommendDir + "iconcache/";
        recommendApkCacheDir = "/sdcard/Android/data/com.sohu.inputmethod.sogou/files/recommend/apkcache/";
        openPlatformDir = appFilesDir + "/open_platform/";
        openPlatformFile = "open_platform.xml";
        openPlatformUserFile = "open_platform_user.xml";
        platformDir = appFilesDir + "/platform/";
        platformAppFile = "platform_app.xml";
        platformIconCacheDir = platformDir + "iconcache/";
        platformApkCacheDir = "/sdcard/Android/data/com.sohu.inputmethod.sogou/files/platform/apkcache/";
        platformImgCacheDir = "/sdcard/Android/data/com.sohu.inputmethod.sogou/files/platform/imgcache/";
        platformAdDir = platformDir + "advertisement/";
        dimCodeDir = appFilesDir + "/dimcode/";
        dimCodeUrlMessageFile = dimCodeDir + "url_message.xml";
        dimCodeTempPreviewFile = dimCodeDir + "temp_preview.qr";
        sdQrCodeDownloadDir = "/sdcard/sogou/qrcode/download/";
        themeDefaultZip = hiddenThemeDir + "/" + "theme_default.zip";
        hotCellDir = appFilesDir + "/hotcell/";
        // Runs last, after all paths are set; fillImeiOwnerMap writes into the static map, so
        // repeated construction would only overwrite the same keys.
        fillImeiOwnerMap(context);
        Punctuation.initPunctuation(context);
    }

    /**
     * Several IMEI keys map to the same owner value, and putting an existing key again replaces
     * its value, so the map holds one entry per distinct key.
     */
    public void fillImeiOwnerMap(Context ctx) {
        imeiOwnerMap.put("357474045323330", "tester01");
        imeiOwnerMap.put("353167050214501", "tester02");
        imeiOwnerMap.put("358882042369057", "tester03");
        imeiOwnerMap.put("351565051567623", "tester04");
        imeiOwnerMap.put("351600050002189", "tester05");
        imeiOwnerMap.put("352005052513705", "tester06");
        imeiOwnerMap.put("35200505251370501", "tester06");
        imeiOwnerMap.put("A00000396C1971", "tester06");
        imeiOwnerMap.put("860173011660309", "tester07");
        imeiOwnerMap.put("860173018951826", "tester08");
        imeiOwnerMap.put("863802019085013", "tester09");
        imeiOwnerMap.put("356514045875804", "tester10");
        imeiOwnerMap.put("353719054747728", "tester11@corp.example");
        imeiOwnerMap.put("860173011146531", "tester11@corp.example");
        imeiOwnerMap.put("355056054366144", "tester03");
    }

    /**
     * Uses the default time zone and no zero padding, e.g. 9:05:03.042 gives " System Time is : 9H
     * 5M 3S 42ms"; the date is left out.
     */
    public static String getSystemTime() {
        Calendar calendar = Calendar.getInstance();
        return " System Time is : " + calendar.get(Calendar.HOUR_OF_DAY) + "H " + calendar.get(Calendar.MINUTE) + "M " + calendar.get(Calendar.SECOND) + "S " + calendar.get(Calendar.MILLISECOND) + "ms";
    }

    /**
     * Always reports the short-then-long order used in portrait: in landscape, width and height
     * are swapped, so a 1920-wide by 1080-high landscape display gives "1080x1920".
     */
    public static String getScreenSize(Context context) {
        Configuration config = context.getResources().getConfiguration();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return Integer.toString(dm.heightPixels) + "x" + Integer.toString(dm.widthPixels);
        }
        return Integer.toString(dm.widthPixels) + "x" + Integer.toString(dm.heightPixels);
    }

    /**
     * Returns the shorter side in pixels whatever the orientation; on a tie both sides are equal,
     * so returning height gives the same value.
     */
    public static int getMinScreenSize(Context context) {
        int height = context.getResources().getDisplayMetrics().heightPixels;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        if (height <= width) {
            return height;
        }
        return width;
    }

    /**
     * Returns the longer side in pixels, the counterpart of getMinScreenSize.
     */
    public static int getMaxScreenSize(Context context) {
        int height = context.getResources().getDisplayMetrics().heightPixels;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        if (height >= width) {
            return height;
        }
        return width;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    private static float getScaledDensity(Context context) {
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Always returns 1, so screenClass is 1 after construction.
     */
    private static int getScreenClass() {
        return 1;
    }

    /**
     * Returns true as soon as any reported network is in the CONNECTED state; a null context, a
     * null ConnectivityManager, a null info array, or no connected entry all give false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean result = true;
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo[] connectivityInfo = connectivity.getAllNetworkInfo();
        if (connectivityInfo != null) {
            for (int i = 0; i < connectivityInfo.length; i++) {
                if (connectivityInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return result;
                }
            }
        }
        result = false;
        return result;
    }

    /**
     * Converts the shorter side from pixels to density-independent units and truncates it to an
     * int, e.g. 1200 px at density 2.0 gives 600 and counts as large, while 720 px at 2.0 gives
     * 360 and does not.
     */
    public static boolean isLargeScreen(Context context) {
        return ((int) (((float) getMinScreenSize(context)) / getDensity(context))) >= 550;
    }

    public static double getScreenInches(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // -1 marks a failed reflective read, and the check further down falls back to the physical
        // estimate in that case.
        int densityDpi = -1;
        try {
            // Reads DisplayMetrics.densityDpi by reflection; any failure is printed to stderr and
            // leaves densityDpi at -1 instead of aborting.
            Field densityDpiField = dm.getClass().getDeclaredField("densityDpi");
            densityDpiField.setAccessible(true);
            densityDpi = densityDpiField.getInt(dm);
        } catch (Exception e) {
            System.err.println(e);
        }
        float xDpi = context.getResources().getDisplayMetrics().xdpi;
        float yDpi = context.getResources().getDisplayMetrics().ydpi;
        // Physical diagonal from pixel counts and the reported per-axis dpi, e.g. 1080x1920 at 440
        // dpi on both axes gives about sqrt(2.45^2 + 4.36^2), roughly 5.0 inches.
        double nativeInches = Math.sqrt(Math.pow((double) (((float) context.getResources().getDisplayMetrics().widthPixels) / xDpi), 2.0d) + Math.pow((double) (((float) context.getResources().getDisplayMetrics().heightPixels) / yDpi), 2.0d));
        // screenClass is read from the static field, so a standalone call before construction sees
        // its default of 0; either way a value of 3 or less, or a failed reflective read, returns
        // the physical estimate.
        if (screenClass <= 3 || densityDpi == -1) {
            return nativeInches;
        }
        // Trust the reported xdpi/ydpi when they agree with densityDpi
        if (densityDpi != 0 && Math.abs((xDpi / ((float) densityDpi)) + (yDpi / ((float) densityDpi)) - 2.0f) < 0.2d) {
            return nativeInches;
        }
        // A second diagonal estimate, built by dividing the pixel counts by densityDpi instead of
        // by xdpi and ydpi.
        double sdkInches = Math.sqrt(Math.pow((double) (context.getResources().getDisplayMetrics().widthPixels / densityDpi), 2.0d) + Math.pow((double) (context.getResources().getDisplayMetrics().heightPixels / densityDpi), 2.0d));
        // Whichever of the two estimates is smaller is returned.
        if (nativeInches > sdkInches) {
            return sdkInches;
        }
        return nativeInches;
    }

    /**
     * Returns the shared statusText field, which starts as "0".
     */
    public static String getStatusText() {
        return statusText;
    }
}
