package com.sohu.inputmethod.settings;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

/**
 * The class used for parsing some style attributes in the configuration file.
 * 
 */
public class ValueParser {

    /**
     * Parses the font size in the string.
     * 
     * The font size consists of a number followed by a "sp" suffix. If a "sp"
     * suffix is not available, consider it as the unit here is "sp" and just
     * return the float value. If the format is not the pattern stated above, a
     * default size 18.0f is returned. If the number is invalid, a default
     * value, 18.0f is returned.
     * 
     * @param fontSize
     *            the font size string to be parsed
     * @return the font size in "sp"
     */
    public static float parseFontSize(String fontSize) {
        // Null and unparsable input both give 18.
        if (fontSize == null) {
            return 18.0f;
        }

        String numericFontSize = fontSize;

        float size;

        if (numericFontSize.endsWith("sp")) {
            // "12sp" becomes "12". A string without the suffix is parsed whole.
            numericFontSize = (String) numericFontSize.subSequence(0,
                    numericFontSize.indexOf("sp"));
        }

        try {
            // Float.valueOf trims surrounding whitespace and accepts forms like "1e1", which gives
            // 10.
            size = Float.valueOf(numericFontSize).floatValue();
        } catch (NumberFormatException e) {
            size = 18.0f;
        }

        return size;
    }

    /**
     * Parses the font style in the string.
     * 
     * The font style string should be one of "normal", "bold", "italic", or
     * "bold_italic". If the string is not one of the above, consider as the
     * font style is "normal", and a default value, Typeface.NORMAL, is
     * returned.
     * 
     * @param fontStyle
     *            the font style string to be parsed
     * @return the font style
     */
    public static int parseFontStyle(String fontStyle) {
        if (fontStyle == null) {
            return Typeface.NORMAL;
        }

        if (fontStyle.equals("normal")) {
            return Typeface.NORMAL;
        }

        if (fontStyle.equals("bold")) {
            return Typeface.BOLD;
        }

        if (fontStyle.equals("italic")) {
            return Typeface.ITALIC;
        }

        if (fontStyle.equals("bold_italic")) {
            return Typeface.BOLD_ITALIC;
        }

        return Typeface.NORMAL;
    }

    /**
     * Parses the color value in the string.
     * 
     * The color string format is defined in {@link Color#parseColor}. If fails
     * to parse, consider as the color value is blue, and a default value,
     * 0xff0000ff, is returned.
     * 
     * @param colorString
     *            the color string to be parsed
     * @return the color value
     */
    public static int parseColor(String colorString) {
        if (colorString == null) {
            // 0xff0000ff is opaque blue in ARGB.
            return 0xff0000ff;
        }

        int color;

        try {
            color = Color.parseColor(colorString);
        } catch (IllegalArgumentException e) {
            color = 0xff0000ff;
        }

        return color;
    }

    /**
     * Parses the orientation in the string.
     * 
     * The string should be "vertical" or "1", "horizontal" "0". If the string
     * is not one of the above, consider as the orientation is vertical, and
     * return a value presenting a vertical orientation.
     * 
     * @param orientationString
     *            the orientation string to be parsed
     * @return the orientation value
     */
    public static int parseOrientation(String orientationString) {
        if (orientationString == null) {
            return LinearLayout.VERTICAL;
        }

        if (orientationString.equals("vertical") || orientationString.equals("1")) {
            return LinearLayout.VERTICAL;
        }
        if (orientationString.equals("horizontal") || orientationString.equals("0")) {
            return LinearLayout.HORIZONTAL;
        }

        return LinearLayout.VERTICAL;
    }

    public static int parseInt(String intString) {
        if (intString == null) {
            return 0;
        }

        int value;
        try {
            // NumberFormatException is an IllegalArgumentException, so out-of-range input like
            // "2147483648" also gives 0.
            value = Integer.valueOf(intString).intValue();
        } catch (IllegalArgumentException e) {
            value = 0;
        }

        return value;
    }

    /**
     * One name-to-id table is shared by the whole process. parseId is synchronized because it
     * reads and writes this table.
     */
    private static java.util.HashMap<String, Integer> ids = new java.util.HashMap<String, Integer>();

    /**
     * Parses a view id: a number, or "@+id/name" / "@id/name", where each name gets one id of its
     * own so rules naming it find the same view.
     */
    public static synchronized int parseId(String idString) {
        if (idString == null || !idString.startsWith("@")) {
            // A value not starting with "@" is a plain number; null gives 0.
            return parseInt(idString);
        }
        // Everything after the first '/' is the name, so "@+id/title" and "@id/title" share one
        // id. With no slash, the whole string, such as "@title", is the name.
        String name = idString.substring(idString.indexOf('/') + 1);
        if (!ids.containsKey(name)) {
            // generateViewId values do not collide with build-time R.id values.
            ids.put(name, android.view.View.generateViewId());
        }
        return ids.get(name);
    }

    public static float parseFloat(String floatString) {
        if (floatString == null) {
            return 0;
        }

        float value;
        try {
            value = Float.valueOf(floatString).floatValue();
        } catch (IllegalArgumentException e) {
            value = 0f;
        }

        return value;
    }

    public static int parseBoolean(String booleanString) {
        if (booleanString == null) {
            return 0;
        }

        // True is encoded as -1 (all bits set) and false as 0. "-1" is also accepted as true, and
        // any other string counts as false.
        if (booleanString.equals("true") || booleanString.equals("1") || booleanString.equals("-1")) {
            return -1;
        }

        if (booleanString.equals("false") || booleanString.equals("0")) {
            return 0;
        }

        return 0;
    }

    /**
     * Converts the dimension represented in the string into pixel value. The
     * format may be "px", "dp", or "dip". If there is no explicit unit,
     * consider the unit is "dip" and convert to pixel.
     * 
     * @param dimensionString
     *            the dimension to be converted
     * @return the pixel value of the dimension
     */
    public static int parseDimension(String dimensionString, float scale) {
        if (dimensionString == null) {
            // Null and unparsable input both give 20 pixels.
            return 20;
        }

        boolean isPixels = false;
        // A unitless value is treated as dip.
        if (dimensionString.endsWith("px")) {
            dimensionString = (String) dimensionString.subSequence(0,
                    dimensionString.indexOf("px"));
            isPixels = true;
        } else if (dimensionString.endsWith("dp")) {
            dimensionString = (String) dimensionString.subSequence(0,
                    dimensionString.indexOf("dp"));
        } else if (dimensionString.endsWith("dip")) {
            dimensionString = (String) dimensionString.subSequence(0,
                    dimensionString.indexOf("dip"));
        }

        if (dimensionString != null) {
            try {
                // Rounds half up for positive values: "10dp" at scale 1.5 gives 10 * 1.5 + 0.5 =
                // 15.5, which truncates to 15. "10px" gives 10.
                return isPixels ? (int) (Float.valueOf(dimensionString).floatValue() + 0.5f)
                        : (int) (Float.valueOf(dimensionString).floatValue() * scale + 0.5f);
            } catch (NumberFormatException e) {

            }
        }

        return 20;
    }

    /**
     * Converts the dimension represented in the string into pixel value. The
     * format may be "px", "dp", or "dip". If there is no explicit unit,
     * consider the unit is "dip" and convert to pixel. If the attribute can be
     * "match_parent" or "fill_parent" or "wrap_content", they are
     * LayoutParams.MATCH_PARENT and LayoutParams.FILL_PARENT and
     * LayoutParams.WRAP_CONTENT. In this case, "match_parent" is a new name of
     * "fill_parent".
     * 
     * @param layoutSizeString
     *            the dimension to be converted
     * @return the pixel value of the dimension
     */
    public static int parseLayoutSize(String layoutSizeString, float scale) {
        if (layoutSizeString == null) {
            return LayoutParams.WRAP_CONTENT;
        }

        if (layoutSizeString.equals("wrap_content")) {
            return LayoutParams.WRAP_CONTENT;
        }

        // MATCH_PARENT and FILL_PARENT have the same value, so both names give the same result.
        if (layoutSizeString.equals("match_parent")) {
            return LayoutParams.MATCH_PARENT;
        }

        if (layoutSizeString.equals("fill_parent")) {
            return LayoutParams.FILL_PARENT;
        }

        boolean isPixels = false;
        if (layoutSizeString.endsWith("px")) {
            layoutSizeString = (String) layoutSizeString.subSequence(0,
                    layoutSizeString.indexOf("px"));
            isPixels = true;
        } else if (layoutSizeString.endsWith("dp")) {
            layoutSizeString = (String) layoutSizeString.subSequence(0,
                    layoutSizeString.indexOf("dp"));
        } else if (layoutSizeString.endsWith("dip")) {
            layoutSizeString = (String) layoutSizeString.subSequence(0,
                    layoutSizeString.indexOf("dip"));
        }

        if (layoutSizeString != null) {
            try {
                // Non-pixel values are offset by 0.5 before scaling: "1dp" at scale 3 gives (1 +
                // 0.5) * 3 = 4.5, which truncates to 4.
                return isPixels ? (int) (Float.valueOf(layoutSizeString).floatValue() + 0.5f)
                        : (int) ((Float.valueOf(layoutSizeString).floatValue() + 0.5f) * scale);
            } catch (NumberFormatException e) {

            }
        }

        // Unparsable input gives WRAP_CONTENT, not a pixel size.
        return LayoutParams.WRAP_CONTENT;
    }

    public static int[] parseInsets(String insetsString, float scale) {
        int[] insets = {
                0, 0, 0, 0
        };
        if (insetsString == null) {
            return insets;
        }

        // Requires exactly four unsigned numbers with no spaces. "1, 2,3,4" or a negative value
        // leaves all zeros. "1,2,3,4" at scale 2 gives {2,4,6,8}. A part like "1.2.3" matches the
        // pattern but parses to 0.
        if (insetsString.matches("([\\d.]+),([\\d.]+),([\\d.]+),([\\d.]+)")) {
            String[] insetsArray = insetsString.split(",");
            if (insetsArray.length == 4) {
                insets[0] = (int) (parseFloat(insetsArray[0]) * scale + 0.5f);
                insets[1] = (int) (parseFloat(insetsArray[1]) * scale + 0.5f);
                insets[2] = (int) (parseFloat(insetsArray[2]) * scale + 0.5f);
                insets[3] = (int) (parseFloat(insetsArray[3]) * scale + 0.5f);
            }
        }

        return insets;
    }

}
