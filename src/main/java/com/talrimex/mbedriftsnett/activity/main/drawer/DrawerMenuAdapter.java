/*
 * Feeds the drawer's RecyclerView with items from DrawerItemFactory, highlights one selected item
 * and forwards taps to a DrawerListener. The selection lives in selectedItem and is compared by
 * reference, so only instances held in this adapter's list render as selected. A tap only notifies
 * the listener. The selection changes only through setSelectedMenuItem, which rejects items
 * refused by canSelectDrawerItem and redraws every row.
 */
package com.talrimex.mbedriftsnett.activity.main.drawer;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;

import java.util.List;

public class DrawerMenuAdapter extends RecyclerView.Adapter<DrawerMenuAdapter.ItemHolder> {
    private List<DrawerMenuItem> menuItems;
    private final Context context;
    private final DrawerListener itemListener;
    private DrawerMenuItem selectedItem;

    public DrawerMenuAdapter(@NonNull Context context, @NonNull DrawerListener itemListener) {
        this.context = context;
        this.itemListener = itemListener;
        // The adapter owns this list, and removeMenuItem changes it in place.
        this.menuItems = DrawerItemFactory.createMenuItems();
        // Starts with the search-and-calls entry selected. If that id were missing from the list,
        // the selection would be null and no row would be highlighted.
        selectedItem = getCallsAndSearchItem();
    }

    private DrawerMenuItem getCallsAndSearchItem() {
        for (DrawerMenuItem item : menuItems) {
            if (DrawerItemFactory.isCallsAndSearch(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Removes only the first item whose id matches. An unknown id leaves the list unchanged but
     * still triggers a full redraw.
     */
    public void removeMenuItem(String itemId) {
        for (int i = 0; i < menuItems.size(); ++i) {
            if (menuItems.get(i).itemId.equals(itemId)) {
                menuItems.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    //region RecyclerView.Adapter

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_menu_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.bind(menuItems.get(position));
    }

    @Override
    public int getItemCount() {
        // The constructor always assigns this list, so the zero branch only guards a null list.
        return menuItems != null ? menuItems.size() : 0;
    }

    //endregion

    public boolean canSelectDrawerItem(DrawerMenuItem drawerMenuItem) {
        if (drawerMenuItem == null) {
            // The user guide and the final factory entry can never be selected, and neither can
            // null. Every other item can be.
            return false;
        }
        if (DrawerItemFactory.isUserGuide(drawerMenuItem)) {
            return false;
        }
        if (DrawerItemFactory.isMittTelenor(drawerMenuItem)) {
            return false;
        }
        return true;
    }

    public DrawerMenuItem getSelectedMenuItem() {
        return selectedItem;
    }

    public void setSelectedMenuItem(DrawerMenuItem selectedMenuItem) {
        // A rejected item leaves the current selection untouched and causes no redraw. An accepted
        // item triggers notifyDataSetChanged so that both the old and the new row repaint.
        if (canSelectDrawerItem(selectedMenuItem)) {
            selectedItem = selectedMenuItem;
            notifyDataSetChanged();
        }
    }

    //region ViewHolder

    public class ItemHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        public ItemHolder(View view) {
            super(view);

            textView = (TextView) view.findViewById(R.id.drawer_menu_item_text);
        }

        public void bind(final DrawerMenuItem drawerMenuItem) {
            // One resolved color tints both the icon and the text. The selected row gets the
            // ultra-dark blue and every other row gets plain blue.
            final int color = ContextCompat.getColor(context, getTextColorResource(drawerMenuItem));

            updateDrawableLeftWithColor(textView, drawerMenuItem.iconResource, color);

            textView.setSelected(isSelected(drawerMenuItem));
            textView.setText(context.getString(drawerMenuItem.titleResource));
            textView.setTextColor(color);

            // Each bind installs a new click listener that replaces the previous one, because a
            // recycled holder may now show a different item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onMenuItemSelected(drawerMenuItem);
                }
            });
        }

        private int getTextColorResource(DrawerMenuItem drawerMenuItem) {
            return isSelected(drawerMenuItem) ? R.color.blue_ultra_dark : R.color.blue;
        }

        private void updateDrawableLeftWithColor(TextView textView, int iconResource, int color) {
            final Drawable icon = colorDrawable(textView.getContext(), iconResource, color);

            updateDrawableLeft(textView, icon);
        }

        /**
         * Keeps the existing top, right and bottom compound drawables (array indices 1 to 3) and
         * swaps only the left one.
         */
        private void updateDrawableLeft(TextView textView, Drawable drawableLeft) {
            final Drawable[] drawables = textView.getCompoundDrawables();
            textView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawables[1], drawables[2], drawables[3]);
        }

        private Drawable colorDrawable(Context context, int drawableResource, int color) {
            final Drawable drawable = ContextCompat.getDrawable(context, drawableResource);

            if (drawable != null) {
                // mutate gives this drawable its own state, so the color filter does not tint
                // other drawables loaded from the same resource that share constant state.
                final Drawable mutableDrawable = drawable.mutate();
                mutableDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                return mutableDrawable;
            }

            // When the resource cannot be loaded, null is passed on and the row shows no left
            // icon.
            return drawable;
        }

        private boolean isSelected(DrawerMenuItem drawerMenuItem) {
            // Uses reference equality: an item with the same id but a different instance is not
            // treated as selected.
            return drawerMenuItem != null && drawerMenuItem == selectedItem;
        }
    }

    //endregion
}
