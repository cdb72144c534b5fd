/*
 * Loads the native library on first use of the class and wraps its static native functions in
 * public methods, turning both strings into char arrays for the data update.
 */
package com.wellelor.jni;

public class JNIUtil {
	public static int type = 0;
	static {
		// Runs at class initialization, so the library is loaded before any wrapper reaches a
		// native method.
		System.loadLibrary("jniapi");
	}

	private static native String getfielddata(int rtype);

	private static native int updateboot(int type);

	private static native int updatedata(int type, char[] data1, int size1,
			char[] data2, int size2);

	private static native String debugstr();

	public static String call_getfielddata(int rtype) {
		return getfielddata(rtype);
	}

	public static int call_updateboot(int type) {
		return updateboot(type);
	}

	public static int call_updatedata(int type, String str1, String str2) {
		// Sizes count UTF-16 chars, not bytes; a null string throws NullPointerException here.
		int size1 = str1.toCharArray().length;
		char[] data1 = new char[size1];
		data1 = str1.toCharArray();

		int size2 = str2.toCharArray().length;
		char[] data2 = new char[size2];
		data2 = str2.toCharArray();
		return updatedata(type, data1, size1, data2, size2);
	}

	public static String call_debug_str() {
		return debugstr();
	}

	private static native int getTTSType(int type);

	public static int call_getTTSType(int type) {
		return getTTSType(type);
	}

}
