/*
 * Reads speech settings that another app publishes through the content provider at URI_STR. Each
 * getter queries one settings table with a fixed selection such as name = 'tts_engine' and reads
 * the value column of the first matching row. It then converts that text and falls back to a
 * default when the cursor is null, has no row, or any exception is thrown. Every call runs a fresh
 * query, so callers always see the provider's current values.
 */
package com.wellelor.keyboard2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class BaoyiSettings
{

    /**
     * 是否使用其他ｔｔｓ
     */
    public static boolean isOtherTtsEngine(Context context) {
        // True whenever the stored engine differs from DEFAULT_ENGINE; a missing setting resolves
        // to DEFAULT_ENGINE and so gives false.
        String engine = getTtsEngine(context);
        return !TextUtils.equals(DEFAULT_ENGINE, engine);
    }

    /**
     * 是否使用无障碍通道
     */
    public static boolean isAccessibilityStreamEnabled(Context context) {
        boolean result = false;
        try {
            Uri uri = Uri.parse(URI_STR);
            Cursor cursor = context.getContentResolver().query(uri, new String[] { ITEM_NAME, ITEM_VALUE }, ACCESSIBILITY_STREM,
                    null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String value = cursor.getString(cursor.getColumnIndex(ITEM_VALUE));
                    // Boolean.valueOf gives true only for "true", ignoring case; null or any other
                    // text gives false.
                    result = Boolean.valueOf(value);
                }
                cursor.close();
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 取得ｔｔｓ引擎
     */
    public static String getTtsEngine(Context context) {
        String result = null;
        try {
            Uri uri = Uri.parse(URI_STR);
            Cursor cursor = context.getContentResolver().query(uri, new String[] { ITEM_NAME, ITEM_VALUE }, TTS_ENGINE, null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(ITEM_VALUE));
                }
                cursor.close();
            }
        } catch (Exception ex) {
        }
        // Covers a null cursor, no matching row, a null column value and a swallowed exception
        // alike.
        if (result == null) {
            result = DEFAULT_ENGINE;
        }
        return result;
    }

    /**
     * 取得语速的比例
     */
    public static float getSpeedRatio(Context context) {
        float result = 1f;

        try {
            Uri uri = Uri.parse(URI_STR);
            Cursor cursor = context.getContentResolver().query(uri, new String[] { ITEM_NAME, ITEM_VALUE }, SPEED_RATIO, null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String value = cursor.getString(cursor.getColumnIndex(ITEM_VALUE));
                    // A null or non-numeric value throws here and is caught, which leaves the
                    // ratio at 1.
                    result = Float.valueOf(value);
                }
                cursor.close();
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 取得ｔｔｓ　语速
     */
    public static int getThirdTtsSpeed(Context context) {
        int result = 0;
        try {
            Uri uri = Uri.parse(URI_STR);
            Cursor cursor = context.getContentResolver().query(uri, new String[] { ITEM_NAME, ITEM_VALUE }, THIRD_TTS_SPEED,
                    null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String value = cursor.getString(cursor.getColumnIndex(ITEM_VALUE));
                    // Stays 0 when absent or unparseable; TtsManager divides it by 100, so 150
                    // becomes a 1.5 scale.
                    result = Integer.valueOf(value);
                }
                cursor.close();
            }
        } catch (Exception ex) {
        }
        return result;

    }

    /**
     * Every query goes to this one settings table, and only the selection strings below tell the
     * rows apart.
     */
    private static final String URI_STR = "content://com.wellelor.voiceback.BaoyiProvider/settings";;
    /**
     * Each query requests these two columns; the value column holds every setting as text, and
     * each getter converts it.
     */
    public static final String ITEM_VALUE = "value";
    public static final String ITEM_NAME = "name";

    // 是否启用无障碍通道
    public static final String ACCESSIBILITY_STREM = "name = 'use_accessibility_stream'";

    // 无障碍引擎
    public static final String TTS_ENGINE = "name = 'tts_engine'";

    // 语速比例
    public static final String SPEED_RATIO = "name = 'speed_ratio'";

    // 第三方TTS语速
    public static final String THIRD_TTS_SPEED = "name = 'tts_third_speecd'";
    // 无障碍默认引擎
    public static final String DEFAULT_ENGINE = "com.wellelor.voiceback";
}
