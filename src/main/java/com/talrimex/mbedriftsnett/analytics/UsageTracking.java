/*
 * A static facade over one process-wide UsageTracker. setTracker installs the tracker. Almost
 * every other public method maps a named screen or user action to a fixed UsageView or UsageAction
 * constant and forwards it through trackView or action. onOperatorHandlingFragment is the one
 * exception, as it forwards nothing. Until a tracker is set, or after it is set to null, every
 * call is dropped silently, so callers never need to check whether tracking was initialized.
 */
package com.talrimex.mbedriftsnett.analytics;

import com.talrimex.mbedriftsnett.analytics.data.UsageAction;
import com.talrimex.mbedriftsnett.analytics.data.UsageView;

/**
 * <p>Tracks user views and actions.</p>
 *
 * <p>This class ONLY forwards the calls to the configured tracker. It is up to the configured
 * tracker to send the event to the server if it should be done. See {@link com.talrimex.mbedriftsnett.analytics.UsageTracker#action(UsageAction)}
 * and <tt>trackView()</tt>.</p>
 */
public class UsageTracking {

    /**
     * The single shared tracker. A null value means tracking is off and every forwarding method
     * does nothing.
     */
    private static UsageTracker TRACKER;


    /**
     * Replaces any previous tracker without stopping it. Passing null turns all tracking calls
     * into no-ops.
     */
    public static void setTracker(UsageTracker tracker) {
        TRACKER = tracker;
    }

    /**
     * The null check lets start and stop be called safely before setTracker has run.
     */
    public static void startTracking() {
        if (TRACKER != null) {
            TRACKER.startTracking();
        }
    }

    public static void stopTracking() {
        if (TRACKER != null) {
            TRACKER.stopTracking();
        }
    }

    public static void trackLoginView() {
        trackView(UsageView.LOGIN);
    }

    /**
     * Every view method goes through here, so the null guard sits in one place.
     */
    private static void trackView(UsageView view) {
        if (TRACKER != null) {
            TRACKER.trackView(view);
        }
    }

    public static void onChangePassActivity() {
        trackView(UsageView.CHANGE_PASS);
    }

    public static void onChangeStatusActivity() {
        trackView(UsageView.CHANGE_STATUS);
    }

    /**
     * Each activity and fragment hook below reports one fixed view constant and takes no
     * arguments.
     */
    public static void onCallTransferLookupActivity() {
        trackView(UsageView.CALL_TRANSFER_LOOKUP);
    }

    public static void onConferenceLookupActivity() {
        trackView(UsageView.CONFERENCE_LOOKUP);
    }

    public static void onAcceptTermsActivity() {
        trackView(UsageView.ACCEPT_TERMS);
    }

    public static void onViewTermsActivity() {
        trackView(UsageView.VIEW_TERMS);
    }

    public static void onDialerSearchTransferActivity() {
        trackView(UsageView.DIALER_SEARCH_TRANSFER);
    }

    public static void onEditFavActivity() {
        trackView(UsageView.EDIT_FAVORITE);
    }

    public static void onEntryDetailsActivity() {
        trackView(UsageView.ENTRY_DETAILS);
    }

    public static void onFavLookupActivity() {
        trackView(UsageView.FAVORITE_LOOKUP);
    }

    public static void onForwardingSettingsActivity() {
        trackView(UsageView.FORWARDING_SETTINGS);
    }

    /**
     * Reports the same PREFERENCES view as onPreferenceFragment, so the activity and fragment are
     * not told apart.
     */
    public static void onPreferenceActivity() {
        trackView(UsageView.PREFERENCES);
    }

    public static void onConferenceFragment() {
        trackView(UsageView.CONFERENCE);
    }

    public static void onMyProfile() {
        trackView(UsageView.MY_PROFILE);
    }

    public static void onCallSettingsFragment() {
        trackView(UsageView.CALL_SETTINGS);
    }

    /**
     * The body is empty, so this screen reports nothing even when a tracker is installed.
     */
    public static void onOperatorHandlingFragment() {
    }


    public static void onMittTelenorFragment() {
        trackView(UsageView.MITT_TELENOR);
    }

    public static void onPreferenceFragment() {
        trackView(UsageView.PREFERENCES);
    }

    public static void onSearchFragment() {
        trackView(UsageView.SEARCH);
    }

    public static void onCallLogFragment() {
        trackView(UsageView.CALL_LOG);
    }

    public static void onDialerSearchActivity() {
        trackView(UsageView.DIALER);
    }

    public static void onFavoritesFragment() {
        trackView(UsageView.FAVORITES);
    }

    public static void onCorporateSearchController() {
        trackView(UsageView.SEARCH_CORPORATE);
    }

    public static void onContactsSearchController() {
        trackView(UsageView.SEARCH_CONTACTS);
    }

    public static void onWhoisSearchController() {
        trackView(UsageView.SEARCH_WHOIS);
    }

    /**
     * Network and manual logins are reported as separate actions.
     */
    public static void actionNetworkLogin() {
        action(UsageAction.NETWORK_LOGIN);
    }

    /**
     * Every action method goes through here, with the same null guard as trackView.
     */
    private static void action(UsageAction action) {
        if (TRACKER != null) {
            TRACKER.action(action);
        }
    }

    public static void actionManualLogin() {
        action(UsageAction.MANUAL_LOGIN);
    }

    public static void actionChangedPassword() {
        action(UsageAction.CHANGED_PASSWORD);
    }

    public static void actionCallLogManualRefresh() {
        action(UsageAction.CALL_LOG_MANUAL_REFRESH);
    }


    /**
     * Sends the same CONTACT_CALL_DIALER action as actionContactCallDialer, so the two calls
     * cannot be told apart in the data.
     */
    public static void actionDialerCall() {
        action(UsageAction.CONTACT_CALL_DIALER);
    }

    public static void actionContactCallContactDetails() {
        action(UsageAction.CONTACT_CALL_DETAILS);
    }

    public static void actionContactCallFavorites() {
        action(UsageAction.CONTACT_CALL_FAVORITES);
    }

    public static void actionContactCallSearchResult() {
        action(UsageAction.CONTACT_CALL_SEARCH);
    }

    public static void actionContactCallCallLog() {
        action(UsageAction.CONTACT_CALL_LOG);
    }

    public static void actionContactCallDialer() {
        action(UsageAction.CONTACT_CALL_DIALER);
    }

    public static void actionCallLogEntryDetails() {
        action(UsageAction.CALL_LOG_ENTRY_DETAILS);
    }

    public static void actionSearchWhois() {
        action(UsageAction.SEARCH_WHOIS);
    }

    public static void actionSearchContacts() {
        action(UsageAction.SEARCH_CONTACTS);
    }

    public static void actionSearchCorporate() {
        action(UsageAction.SEARCH_CORPORATE);
    }

    public static void actionAddFavoriteFromFavorites() {
        action(UsageAction.ADD_FAVORITE_MANUAL);
    }

    public static void actionAddFavoriteEntryDetails() {
        action(UsageAction.ADD_FAVORITE_DETAILS);
    }

    public static void actionSendSMSEntryDetails() {
        action(UsageAction.SEND_SMS);
    }

    public static void actionC2C() {
        action(UsageAction.C2C);
    }

    public static void actionStatusChanged() {
        action(UsageAction.STATUS_CHANGED);
    }

    public static void actionWorkSwitchLogin() {
        action(UsageAction.WORK_SWITCH_LOGIN);
    }

    public static void actionWorkSwitchLogout() {
        action(UsageAction.WORK_SWITCH_LOGOUT);
    }

    /**
     * Queue and alternate-number changes each use separate ON and OFF actions rather than one
     * action with a value.
     */
    public static void actionQueueLogin() {
        action(UsageAction.QUEUE_STATE_CHANGED_ON);
    }

    public static void actionQueueLogout() {
        action(UsageAction.QUEUE_STATE_CHANGED_OFF);
    }

    public static void actionAltNumberOn() {
        action(UsageAction.ALT_NUMBER_STATE_CHANGED_ON);
    }

    public static void actionAltNumberOff() {
        action(UsageAction.ALT_NUMBER_STATE_CHANGED_OFF);
    }

    public static void actionConferenceInvitePhone() {
        action(UsageAction.CONFERENCE_INVITE_PHONE);
    }

    public static void actionLogout() {
        action(UsageAction.LOGOUT);
    }

    public static void actionAutoSearchTransferWindow() {
        action(UsageAction.AUTO_SEARCH_TRANSFER_WINDOW);
    }

    public static void actionAutoSearch() {
        action(UsageAction.AUTO_SEARCH);
    }

    /**
     * Each transfer method reports its own TRANSFER_CALL action, so transfers started from
     * different places can be counted separately.
     */
    public static void actionTransferByNumber() {
        action(UsageAction.TRANSFER_CALL_MANUAL);
    }

    public static void actionTransferByRecent() {
        action(UsageAction.TRANSFER_CALL_RECENT);
    }

    public static void actionTransferByLocalContact() {
        action(UsageAction.TRANSFER_CALL_LOCAL_CONTACT);
    }

    public static void actionTransferBySearch() {
        action(UsageAction.TRANSFER_CALL_SEARCH);
    }

    public static void actionTransferByCorporateContact() {
        action(UsageAction.TRANSFER_CALL_CORPORATE_CONTACT);
    }

    public static void actionTransferByFavorites() {
        action(UsageAction.TRANSFER_CALL_FAVORITES);
    }

    public static void actionTransferByAutoSearch() {
        action(UsageAction.TRANSFER_CALL_AUTO_SEARCH);
    }

    public static void actionChangeStatusText() {
        action(UsageAction.CHANGE_STATUS_TEXT);
    }

    /**
     * Saving the profile picture and saving the profile text are tracked as two distinct actions.
     */
    public static void actionSaveProfilePicture() {
        action(UsageAction.SAVE_USER_PROFILE_PICTURE);
    }

    public static void actionSaveProfileText() {
        action(UsageAction.SAVE_USER_PROFILE_TEXT);
    }



}
