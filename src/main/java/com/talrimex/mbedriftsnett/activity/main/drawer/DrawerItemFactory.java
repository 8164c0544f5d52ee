/*
 * Builds the fixed list of navigation drawer entries and recognises them again by their string
 * ids. createMenuItems calls one private factory per entry. Each factory pairs an id constant with
 * a title string and an icon drawable through DrawerMenuItem.Builder, so the call order in
 * createMenuItems is the order the list holds. The predicates compare only itemId, so any item
 * with the same id matches, not just instances made here, and each one returns false for null.
 */
package com.talrimex.mbedriftsnett.activity.main.drawer;

import com.talrimex.mbedriftsnett.R;

import java.util.ArrayList;

public class DrawerItemFactory {
    /**
     * These id constants are the only identity an item has, and they are compared with equals.
     * Only the operator-handling id is public, so outside code can pass it, for example to
     * DrawerMenuAdapter.removeMenuItem.
     */
    private static final String ITEM_SETTINGS = "ITEM_SETTINGS";
    private static final String ITEM_MY_PROFILE = "ITEM_MY_PROFILE";
    public static final String ITEM_OPERATOR_HANDLING = "ITEM_OPERATOR_HANDLING";
    private static final String ITEM_CALL_SETTINGS = "ITEM_CALL_SETTINGS";
    private static final String ITEM_CALLS = "ITEM_CALLS";
    private static final String ITEM_CONFERENCE = "ITEM_CONFERENCE";
    private static final String ITEM_USER_GUIDE = "ITEM_USER_GUIDE";
    private static final String ITEM_MITT_TELENOR = "ITEM_MITT_TELENOR";

    /**
     * Each call returns a new mutable list of eight items, so a caller may remove entries without
     * affecting later calls. The order is: profile, search and calls, conference, call settings,
     * operator handling, settings, user guide, then the final external entry.
     */
    public static ArrayList<DrawerMenuItem> createMenuItems() {
        final ArrayList<DrawerMenuItem> result = new ArrayList<>();
        result.add(createMyProfileItem());
        // The search entry uses ITEM_CALLS as its id. isCallsAndSearch tests for that id, and
        // DrawerMenuAdapter uses it to pick its initial selection.
        result.add(createSearchAndCallsItem());
        result.add(createConferenceItem());
        result.add(createCallSettingsItem());
        result.add(createOperatorHandlingItem());
        result.add(createSettingsItem());
        result.add(createUserGuideItem());
        result.add(createMittTelenorItem());
        return result;
    }

    /**
     * Every factory sets both the title and the icon. The builder's int fields start at zero, so
     * any setter left out would leave that resource id at zero.
     */
    private static DrawerMenuItem createMyProfileItem() {
        return new DrawerMenuItem.Builder(ITEM_MY_PROFILE)
                .titleResource(R.string.my_profile_fragment_title)
                .iconResource(R.drawable.ic_person_blue_24dp)
                .build();
    }

    private static DrawerMenuItem createSearchAndCallsItem() {
        return new DrawerMenuItem.Builder(ITEM_CALLS)
                .titleResource(R.string.drawer_search)
                .iconResource(R.drawable.ic_search_24dp_blue)
                .build();
    }

    private static DrawerMenuItem createConferenceItem() {
        return new DrawerMenuItem.Builder(ITEM_CONFERENCE)
                .titleResource(R.string.conference_fragment_title)
                .iconResource(R.drawable.ic_conference_blue_24dp)
                .build();
    }

    private static DrawerMenuItem createCallSettingsItem() {
        return new DrawerMenuItem.Builder(ITEM_CALL_SETTINGS)
                .titleResource(R.string.tab_settings_call)
                .iconResource(R.drawable.ic_call_settings_blue_24dp)
                .build();
    }

    private static DrawerMenuItem createOperatorHandlingItem() {
        return new DrawerMenuItem.Builder(ITEM_OPERATOR_HANDLING)
                .titleResource(R.string.tab_settings_operator)
                .iconResource(R.drawable.ic_headset_mic_blue_24dp)
                .build();
    }

    private static DrawerMenuItem createSettingsItem() {
        return new DrawerMenuItem.Builder(ITEM_SETTINGS)
                .titleResource(R.string.settings)
                .iconResource(R.drawable.ic_settings_24dp_blue)
                .build();
    }

    private static DrawerMenuItem createUserGuideItem() {
        return new DrawerMenuItem.Builder(ITEM_USER_GUIDE)
                .titleResource(R.string.tab_settings_more_info)
                .iconResource(R.drawable.ic_user_guide_blue_24dp)
                .build();
    }

    private static DrawerMenuItem createMittTelenorItem() {
        return new DrawerMenuItem.Builder(ITEM_MITT_TELENOR)
                .titleResource(R.string.tab_mitt_telenor)
                .iconResource(R.drawable.ic_my_telenor_24dp)
                .build();
    }

    public static boolean isMyProfile(DrawerMenuItem item) {
        // A null item returns false instead of throwing. itemId itself is dereferenced, so an item
        // built with a null id would throw a NullPointerException here.
        return item != null && item.itemId.equals(ITEM_MY_PROFILE);
    }

    public static boolean isCallsAndSearch(DrawerMenuItem item) {
        return item != null && item.itemId.equals(ITEM_CALLS);
    }

    public static boolean isConference(DrawerMenuItem item) {
        return item != null && item.itemId.equals(ITEM_CONFERENCE);
    }

    public static boolean isCallSettings(DrawerMenuItem item) {
        return item != null && item.itemId.equals(ITEM_CALL_SETTINGS);
    }

    public static boolean isOperatorHandling(DrawerMenuItem item) {
        return item != null && item.itemId.equals(ITEM_OPERATOR_HANDLING);
    }

    public static boolean isSettings(DrawerMenuItem item) {
        return item != null && item.itemId.equals(ITEM_SETTINGS);
    }

    public static boolean isUserGuide(DrawerMenuItem item) {
        return item != null && item.itemId.equals(ITEM_USER_GUIDE);
    }

    public static boolean isMittTelenor(DrawerMenuItem item) {
        return item != null && item.itemId.equals(ITEM_MITT_TELENOR);
    }

}
