package com.wellelor.text;

/**
 * Turns text into a speakable form: each character outside the Basic Multilingual Plane (a
 * surrogate pair, such as an emoji) is replaced by its Unicode name; other text is kept.
 */
public class TextCodeConverter {

    public static String convert(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (Character.isSupplementaryCodePoint(cp)) {
                String name = Character.getName(cp);
                // Example: "a😀b" becomes "a grinning face b". The spaces keep the name apart from
                // its neighbours when spoken, and a code point with no name gets a fixed word
                // instead.
                sb.append(' ').append(name != null ? name.toLowerCase() : "表情").append(' ');
            } else {
                sb.appendCodePoint(cp);
            }
            // Advances 2 chars for a surrogate pair and 1 otherwise.
            i += Character.charCount(cp);
        }
        return sb.toString();
    }
}
