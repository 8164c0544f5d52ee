/*
 * Single-method callback interface for reporting that a list's data set has changed.
 */
package com.talrimex.mbedriftsnett.adapter;

public interface ListAdapterCallback {
    void onDataSetChanged();
}
