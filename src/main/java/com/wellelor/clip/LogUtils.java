/*
 * Writes a formatted log line tagged with the simple class name of the source. The message is
 * dropped when its priority is below minLevel, which starts at ERROR, so only ERROR and ASSERT get
 * through.
 */
package com.wellelor.clip;

import android.util.Log;

import java.util.IllegalFormatException;

public class LogUtils {

    private static int minLevel = Log.ERROR;

    public static void println(Object source, int priority, String format, Object... args) {
        if (priority < minLevel) {
            return;
        }

        String tag;

        // The tag is the simple name of a Class argument, or of an object's class; a null source
        // gets a fixed tag.
        if (source == null) {
            tag = "LogUtils";
        } else if (source instanceof Class<?>) {
            tag = ((Class<?>) source).getSimpleName();
        } else {
            tag = source.getClass().getSimpleName();
        }

        try {
            Log.println(priority, tag, String.format(format, args));
        } catch (IllegalFormatException e) {
            Log.e("LogUtils", "Bad formatting string: \"" + format + "\"", e);
        }
    }

    public static int getMinLevel() {
        return minLevel;
    }
}
