/*
 * Array adapter whose item ids are tied to each object rather than its position, so an item keeps
 * its id when the list order changes.
 */
package com.tortevio.aquarius.view;

import android.content.Context;
import android.os.Build;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

public abstract class DraggableListAdapter<T> extends ArrayAdapter<T> {

  final int INVALID_ID = -1;
  HashMap<T, Integer> idMap = new HashMap<T, Integer>();

  public DraggableListAdapter(Context context, int resource, List<T> objects) {
    super(context, resource, objects);
    // Each object maps to its starting index, and equal objects share one entry holding the later
    // index.
    for (int i = 0; i < objects.size(); ++i) {
      idMap.put(objects.get(i), i);
    }
  }

  @Override
  public long getItemId(int position) {
    if (position < 0 || position >= idMap.size()) {
      return INVALID_ID;
    }
    T item = getItem(position);
    return idMap.get(item);
  }

  @Override
  public boolean hasStableIds() {
    // Stable ids are reported only below API 21 (Lollipop).
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
  }
}
