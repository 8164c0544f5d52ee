/*
 * Copies a map's values, without its keys, into a String array in the map's iteration order.
 */
package com.talrimex.mbedriftsnett.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListConverter {

    public static String[] hashMapToArray(Map<String, String> map) {
        List<String> result = new ArrayList<>();
        result.addAll(map.values());
        return result.toArray(new String[result.size()]);
    }
}
