/*
 * Callback through which the drawer adapter reports a tapped item.
 */
package com.talrimex.mbedriftsnett.activity.main.drawer;

public interface DrawerListener {
    void onMenuItemSelected(DrawerMenuItem item);
}
