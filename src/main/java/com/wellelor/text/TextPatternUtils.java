package com.wellelor.text;

/**
 * Tells whether two chars read before the cursor form one spoken unit: a character outside the
 * Basic Multilingual Plane (an emoji and the like), written as a surrogate pair.
 */
public class TextPatternUtils {

    public static boolean matchesPattern(String text) {
        // A lone surrogate, a reversed pair, or a string of any other length fails.
        return text != null && text.length() == 2
                && Character.isSurrogatePair(text.charAt(0), text.charAt(1));
    }
}
