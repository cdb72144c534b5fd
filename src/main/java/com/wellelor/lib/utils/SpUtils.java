/*
 * Stores and reads single values in a named private preferences file. The typed put or get is
 * chosen by instanceof: on the value when writing, and on the default when reading. The Context
 * methods open the file and delegate to putToPreferences and getFromPreferences, which also accept
 * a preferences object the caller already holds.
 */
package com.wellelor.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to SharedPreferences: the value's own type (String, Boolean, Integer, Long,
 * Float) decides how it is stored and read.
 */
public class SpUtils {

    public static void put(Context context, String file, String key, Object value) {
        putToPreferences(context.getSharedPreferences(file, Context.MODE_PRIVATE), key, value);
    }

    public static Object get(Context context, String file, String key, Object defaultValue) {
        return getFromPreferences(context.getSharedPreferences(file, Context.MODE_PRIVATE), key, defaultValue);
    }

    public static void clear(Context context, String file) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static void putToPreferences(SharedPreferences sp, String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // commit writes synchronously before returning, so a get right after sees the value.
        editor.commit();
    }

    /**
     * The read type comes from the default alone, so the default must match the type the key was
     * stored with.
     */
    public static Object getFromPreferences(SharedPreferences sp, String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A default that is none of the four boxed types is cast to String here, so a default such
        // as a Double throws ClassCastException; a null default returns null for an absent key.
        return sp.getString(key, (String) defaultValue);
    }
}
