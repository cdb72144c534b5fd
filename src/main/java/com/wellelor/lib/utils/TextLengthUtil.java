package com.wellelor.lib.utils;

public class TextLengthUtil {

    /** The number of characters in the text, 0 for null. */
    public static int getLength(String text) {
        // Counts code points, so an emoji stored as a surrogate pair counts 1, not 2.
        return text == null ? 0 : text.codePointCount(0, text.length());
    }
}
