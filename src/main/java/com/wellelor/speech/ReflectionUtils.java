/*
 * Looks up and calls methods by reflection, turning every failure into a null or default result
 * instead of an exception.
 */
package com.wellelor.speech;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class ReflectionUtils {

    private static final String logTag = "b";

    private ReflectionUtils() {
        // Unused
    }

    /**
     * Searches only methods declared on target itself, of any visibility, not inherited ones;
     * returns null for a null class, an empty name or no match.
     */
    public static Method findMethod(
            Class<?> target,
            String name,
            Class<?>... parameters
    ) {
        if (target == null || TextUtils.isEmpty(name)) {        // check for improper usage
            return null;
        }
        try {
            return target.getDeclaredMethod(name, parameters);
        } catch (Exception e) {                                 // failed to find method
            return null;
        }
    }

    /**
     * Returns the method's result, or defaultValue when method is null or the call throws; only
     * the exception's class name is logged.
     */
    public static Object invokeOrDefault(
            Object object,
            Object defaultValue,
            Method method,
            Object... parameters
    ) {
        if (method == null) {
            return defaultValue;
        }
        try {
            return method.invoke(object, parameters);
        } catch (Exception e) {
            Log.e(logTag, "Exception in invoke: " + e.getClass().getSimpleName());
        }
        return defaultValue;
    }

}
