/*
 * Recognizes custom key codes: 1000 through 1009, both ends included.
 */
package com.wellelor.keyboard2;

public class KeyCodeUtils {

	/**
	 * 这些码为自定义码
	 */
	static public boolean isCustomKeyCode(int keyCode) {
		return keyCode >= 1000 && keyCode <= 1009;
	}
}
