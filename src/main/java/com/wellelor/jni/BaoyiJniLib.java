/*
 * Static bridge to a native library, loaded when the class initializes; it exposes a key and a
 * type value.
 */
package com.wellelor.jni;

public class BaoyiJniLib {
	private static volatile int type;
	static {
        System.loadLibrary("baoyijnilib");
    }

	public static int getType() {
		// A negative type runs JniReload before the field is read; JniReload's return value is
		// ignored here.
		if (type < 0) {
			JniReload();
		}
		return type;
	}

	public native static String getExternalKey();
	public native static int JniReload();
}
