/*
 * Wraps an Android Menu so items can be added with an id, title and icon, each one always shown in
 * the action bar.
 */
package com.tortevio.aquarius.utils.actionbar;

import android.view.Menu;
import android.view.MenuItem;

public class MenuHelper {
  private Menu menu;
  
  public MenuHelper(Menu menu) {
    this.menu = menu;
  }
  
  public void addActionItem(int id, String name, int iconResource) {
    MenuItem item = menu.add(Menu.NONE, id, Menu.NONE, name);
    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    item.setIcon(iconResource);
  }
}
