/*
 * Base for screens that share a title bar with a title, an optional back arrow and a call-transfer
 * button. The bar is wired each time setContentView runs, because only then do its views exist.
 * onCreate creates a CallTransferManager when the transfer button is enabled, and onDestroy
 * disconnects it. Subclasses supply the title and may turn off the transfer button.
 */
package com.talrimex.mbedriftsnett.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortevio.aquarius.activity.BaseActivity;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.service.calltransfer.CallTransferManager;
import com.talrimex.mbedriftsnett.transfer.TransferIntent;
import com.talrimex.mbedriftsnett.utils.FontHelper;
import com.talrimex.mbedriftsnett.utils.LanguageHelper;

public abstract class DefaultActivity extends BaseActivity {

    private ImageButton backArrowView;

    /**
     * Held in a field so setBackButtonClickListener can swap it out later; by default the back
     * arrow just closes this screen.
     */
    private View.OnClickListener backButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private CallTransferManager callTransferManager;

    /**
     * Reads callTransferManager only when clicked, after onCreate has built it. It opens the
     * transfer screen and then lets the manager report whether a transfer is possible.
     */
    private View.OnClickListener transferClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(TransferIntent.create(null));
            callTransferManager.showMessageIfCannotTransfer();
        }
    };

    /**
     * The title-bar views are looked up in the layout that super.setContentView just inflated, so
     * setup must come after that call.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setupTitleBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getTransferButton is also consulted in setupTransferButton, so an override must return
        // the same value both times or the listener could run with a null manager.
        if (getTransferButton()) {
            callTransferManager = new CallTransferManager(this);
        }
        LanguageHelper.overrideSystemLocale(this);
    }

    @Override
    protected void onDestroy() {
        // The manager exists only when the transfer button is enabled, hence the null check.
        if (callTransferManager != null) {
            callTransferManager.disconnectFromAutoSearch();
        }
        super.onDestroy();
    }

    private void setupTitleBar() {
        TextView titleView = getTextView(R.id.titlebar_text);
        backArrowView = getImageButton(R.id.titlebar_image_back);
        // Title and back arrow are configured only when the layout contains both views;
        // backArrowView is still stored even if the title is missing.
        if (titleView != null && backArrowView != null) {
            setupTitleView(titleView);
            setupBackButton(backArrowView);
        }
        setupTransferButton();
    }

    private void setupTitleView(TextView titleView) {
        FontHelper
                .instance(this)
                .typeFaceTextView(titleView, FontHelper.NORMAL);
        titleView.setText(getTitleBarTitle());
    }

    /**
     * Valid only after setContentView, because backArrowView is assigned in setupTitleBar; it
     * replaces the default finish() listener.
     */
    public void setBackButtonClickListener(View.OnClickListener clickListener) {
        backArrowView.setOnClickListener(clickListener);
    }

    private void setupBackButton(ImageView backArrowView) {
        if (isBackArrowVisible()) {
            findViewById(R.id.titlebar_backbutton_layout).setVisibility(View.VISIBLE);
            backArrowView.setOnClickListener(backButtonClickListener);
        } else {
            findViewById(R.id.titlebar_backbutton_layout).setVisibility(View.GONE);
        }
    }

    private void setupTransferButton() {
        View transferView = findViewById(R.id.titlebar_button_call_transfer);
        if (getTransferButton()) {
            if (transferView != null) {
                transferView.setOnClickListener(transferClickListener);
            }
        } else {
            View transferDivider = findViewById(R.id.titlebar_button_call_transfer_divider);
            transferView.setVisibility(View.GONE);
            transferDivider.setVisibility(View.GONE);
        }
    }

    /**
     * The first activity of a task has nothing to go back to, so the arrow is hidden there.
     */
    private boolean isBackArrowVisible() {
        // Return true when not root activity
        return !isTaskRoot();
    }

    public abstract String getTitleBarTitle();

    public boolean getTransferButton() {
        return true;
    }
}
