/*
 * Keeps one process-wide AutoSearchLayout and adds it to or removes it from the WindowManager as
 * an overlay window. Construction applies the locale override, builds the layout, hides its title
 * bar divider, wires the close action and prepares the window parameters. Callers clear and fill
 * the layout and then show it. Showing happens only while canShow is true and the permission check
 * passes, and the position is read from settings each time. A user close sets canShow to false, so
 * later shows stay hidden until resetAutoSearch.
 */
package com.talrimex.mbedriftsnett.autosearch;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.tortevio.aquarius.utils.CompatibilityLayoutParams;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.permissions.PermissionHelper;
import com.talrimex.mbedriftsnett.transfer.TransferIntent;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.LanguageHelper;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;
import com.talrimex.mbedriftsnett.utils.Settings;

public class AutoSearchViewManager {
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private AutoSearchLayout autoSearchLayout;
    /**
     * Gates show(): cleared by forcedCloseAutoSearch and restored only by resetAutoSearch.
     */
    private boolean canShow = true;
    /**
     * Built from the application context, so the long-lived instance keeps no activity context;
     * the context passed on later getInstance calls is ignored.
     */
    private static AutoSearchViewManager INSTANCE;

    private AutoSearchViewManager(){
    }

    private AutoSearchViewManager(Context context){
        this.context = context;
        LanguageHelper.overrideSystemLocale(context);
        bindViews();
        prepTitlebar();
        setCloseAction();
        setWindowManager();
        setLayoutParams();
    }

    public static AutoSearchViewManager getInstance(Context context){
        if(INSTANCE == null)
            INSTANCE = new AutoSearchViewManager(context.getApplicationContext());

        return INSTANCE;
    }

    private void bindViews() {
        autoSearchLayout = new AutoSearchLayout(context);
    }

    private void prepTitlebar() {
        autoSearchLayout.hideTitlebar();
    }

    private void setCloseAction() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forcedCloseAutoSearch();
            }
        };
        autoSearchLayout.setCloseAction(onClickListener);
    }

    /**
     * Hides the card and blocks further shows until resetAutoSearch. This is the default close
     * handler for both the button and the card.
     */
    public void forcedCloseAutoSearch() {
        hideAutoSearch();
        canShow = false;
    }

    private void setWindowManager() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private void setLayoutParams() {
        setCommonLayoutParams();
    }

    /**
     * The width fills the parent and the height wraps the card. TRANSLUCENT lets transparent areas
     * show what lies beneath.
     */
    private void setCommonLayoutParams() {
        layoutParams = new WindowManager.LayoutParams(CompatibilityLayoutParams.matchParent(),
                WindowManager.LayoutParams.WRAP_CONTENT, getTypeApplicationOverlay(),
                getLayoutFlags(),
                PixelFormat.TRANSLUCENT);
    }

    /**
     * API 26 and above require TYPE_APPLICATION_OVERLAY for overlays from apps; older versions use
     * TYPE_SYSTEM_ERROR.
     */
    private int getTypeApplicationOverlay() {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        return type;
    }

    public void addAutoSearchDetails(NumberEntry numberEntry){
        autoSearchLayout.addAutoSearchDetails(numberEntry);
    }

    public void setSearchStatusMessage(String message) {
        autoSearchLayout.setSearchStatusMessage(message);
    }

    /**
     * The order matters. clear wipes the previous call, the number and the queue are set, and the
     * params are rebuilt, which resets gravity. show then applies the saved position. Queue info
     * is added only for calls that isViaQueue reports.
     */
    public void showIncomingAutoSearchFor(PhoneNumber phoneNumber) {
        clear();

        setPhoneNumber(phoneNumber);
        if(phoneNumber.isViaQueue())
            setQueueInfo(phoneNumber);
        setLayoutParams();

        show(autoSearchLayout);
    }

    private void setPhoneNumber(PhoneNumber phoneNumber) {
        autoSearchLayout.setPhoneNumber(phoneNumber);
    }

    public void setQueueInfo(PhoneNumber phoneNumber) {
        autoSearchLayout.setQueueInfo(phoneNumber);
    }

    /**
     * Gravity and the bottom margin are re-read from settings. addView runs only when the card is
     * not attached, because adding a view that is already attached throws.
     */
    private void show(AutoSearchLayout autoSearchLayout) {

        boolean haveSufficientPermissionsForAutoSearch
                = PermissionHelper.haveSufficientPermissionsForAutoSearch(context);

        if(canShow && haveSufficientPermissionsForAutoSearch){
            final Settings.AutoSearchPosition autoSearchPosition
                    = AndroidSettings.getInstance(context).getAutoSearchPosition();

            layoutParams.gravity = autoSearchPosition.verticalGravity;
            autoSearchLayout.setAutoSearchBottomMarginDp(autoSearchPosition.bottomMarginDP);

            if (autoSearchLayout.getParent() == null)
                windowManager.addView(autoSearchLayout, layoutParams);
        }
    }

    /**
     * Reset the status of AutoSearch
     */
    public void resetAutoSearch() {
        hideAutoSearch();
        canShow = true;
    }

    public void hideAutoSearch() {
        removeAutoSearchLayout(autoSearchLayout);
    }

    /**
     * The parent check lets hide be called repeatedly, or before any show, without error.
     */
    private void removeAutoSearchLayout(AutoSearchLayout autoSearchLayout) {
        if (autoSearchLayout.getParent() != null)
            windowManager.removeView(autoSearchLayout);
    }

    public void clear() {
        autoSearchLayout.clear();
    }

    /**
     * A null number makes the button do nothing. Otherwise the transfer starts and the card is
     * hidden without touching canShow.
     */
    public void showActionPanel(final PhoneNumber currentNumber) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentNumber != null){
                    transferTo(currentNumber);
                    hideAutoSearch();
                }
            }
        };
        autoSearchLayout.showActionPanel(onClickListener);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the stored context is the application context
     * rather than an activity.
     */
    private void transferTo(PhoneNumber currentNumber) {
        UsageTracking.actionTransferByAutoSearch();

        Intent intent = TransferIntent.create(currentNumber);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void setLocalContact(String contactName) {
        autoSearchLayout.setLocalContact(contactName);
    }

    public void setSingleLine(String readyForMoreCallsMsg) {
        autoSearchLayout.setSingleLine(readyForMoreCallsMsg);
    }

    /**
     * Replaces the forced-close listener on both the button and the card with a plain hide, so
     * closing after this leaves canShow true.
     */
    public void showCloseButton() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAutoSearch();
            }
        };
        autoSearchLayout.setCloseAction(onClickListener);
    }

    public void showAutoSearch() {
        show(autoSearchLayout);
    }

	/**
	 * NOT_TOUCH_MODAL passes touches outside the card to the windows behind it.
	 * WATCH_OUTSIDE_TOUCH reports such touches as ACTION_OUTSIDE, and SHOW_WHEN_LOCKED allows the
	 * card over the lock screen.
	 */
	private int getLayoutFlags() {
		return
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
	}
}
