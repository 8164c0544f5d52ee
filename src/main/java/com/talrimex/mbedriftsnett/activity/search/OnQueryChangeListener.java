/*
 * Receives the search query string from a SearchToolbar it is registered on.
 */
package com.talrimex.mbedriftsnett.activity.search;

public interface OnQueryChangeListener {

    void onQueryChange(String query);
}
