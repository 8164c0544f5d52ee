/*
 * Callback that receives the full query text each time it changes.
 */
package com.talrimex.mbedriftsnett.fragment.search;

public interface SearchListener {
    void onQueryChanged(String query);
}
