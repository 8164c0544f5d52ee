package com.talrimex.mbedriftsnett.utils;

public class StringUtils {

    /**
     * Designed to keep given string if shorter than length limit. Ellipsize is accepted for longer strings
     * @param text Given text.
     * @param maxLength Length limit.
     * @return Original string if supplied text is shorter than length limit supplied. In other case string will be ellipsized.
     */
    public static String setEllipsize(String text, int maxLength) {
        //in any particular case if only ellipsize was returned and text length param was invalid errors may occur
        return text.length() >= maxLength ? text.substring(0, maxLength - 3) + ellipsize() : text;
    }

    private static String ellipsize() {
        return "\u2026";
    }
}
