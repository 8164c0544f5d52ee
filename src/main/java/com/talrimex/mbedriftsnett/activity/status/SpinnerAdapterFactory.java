/*
 * Builds an ArrayAdapter that shows each item's toString in the app's spinner layout, with its own
 * layout for dropdown rows.
 */
package com.talrimex.mbedriftsnett.activity.status;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.talrimex.mbedriftsnett.R;

import java.util.List;

public class SpinnerAdapterFactory {
    public static <T> ArrayAdapter<T> createSpinnerAdapter(Context ctx, List<T> dataSet) {
        ArrayAdapter<T> adapter = new ArrayAdapter<>(ctx, R.layout.spinner, dataSet);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return adapter;
    }
}
