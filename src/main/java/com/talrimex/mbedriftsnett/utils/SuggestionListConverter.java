/*
 * Turns suggestion lists into one newline-separated string and back, with a newline written after
 * every item. String.split drops trailing empty strings, so trailing empty items, and items that
 * contain newlines, are not restored unchanged.
 */
package com.talrimex.mbedriftsnett.utils;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class SuggestionListConverter {

    public static String toSingleString(List<String> list) {
        StringWriter result = new StringWriter();
        for (String number : list)
            result.append(number).append('\n');

        return result.toString();
    }

    public static ArrayList<String> toArrayList(String data) {
        ArrayList<String> result = new ArrayList<String>();

        if (!com.tortevio.aquarius.utils.StringUtils.isEmpty(data))
            result.addAll(Arrays.asList(data.split("\n")));

        return result;
    }
}
