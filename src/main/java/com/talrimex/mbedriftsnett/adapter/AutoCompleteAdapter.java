/*
 * Feeds autocomplete suggestions to an Android ArrayAdapter; they are read from the app settings
 * and sorted at construction, and callers can replace the whole list later.
 */
package com.talrimex.mbedriftsnett.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.talrimex.mbedriftsnett.utils.AndroidSettings;

import java.util.Collections;
import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter<String> {

    public AutoCompleteAdapter(Context context, int resource) {
        super(context, resource, getSuggestions(context));
    }

    private static List<String> getSuggestions(Context context) {
        List<String> suggestions = AndroidSettings.getInstance(context).getAutoCompleteSuggestions();
        Collections.sort(suggestions);
        return suggestions;
    }

    /**
     * Replaces all entries in the given order with no sorting, unlike the constructor; a null list
     * throws once iterated.
     */
    public void setEntries(List<String> entries) {
        super.clear();
        for (String entry : entries) {
            add(entry);
        }
        super.notifyDataSetChanged();
    }

}
