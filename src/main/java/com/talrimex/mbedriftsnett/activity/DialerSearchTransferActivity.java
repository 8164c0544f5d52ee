/*
 * Full-screen host for a dialer search fragment used to pick a call-transfer target, started for a
 * result with request code TRANSFER_SEARCH_REQUEST. It builds its own title bar with a back arrow,
 * no transfer button and a fixed transfer title. On every resume it switches the embedded fragment
 * into transfer mode. When an activity it starts with the same request code reports RESULT_OK, it
 * reports RESULT_OK to its own caller and closes.
 */
package com.talrimex.mbedriftsnett.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.fragment.DialerSearchFragment;
import com.talrimex.mbedriftsnett.utils.FontHelper;

/**
 * Activity for call transfer, displays a dialer search fragment
 */
public class DialerSearchTransferActivity extends FragmentActivity {


    /**
     * The same code is used both when this screen is launched and when it checks results in
     * onActivityResult.
     */
    public static final int TRANSFER_SEARCH_REQUEST = 1;
    private View.OnClickListener backButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    public static void launch(Activity context) {
        Intent i = new Intent(context, DialerSearchTransferActivity.class);
        context.startActivityForResult(i, TRANSFER_SEARCH_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a result other than RESULT_OK, leaves this screen open.
        // Success is passed up without the returned Intent data.
        if (requestCode == TRANSFER_SEARCH_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.transfer_search_dialer);
        setupTitleBar();
    }

    private void setupTitleBar() {
        ImageButton backArrowView = (ImageButton) findViewById(R.id.titlebar_image_back);
        View backButtonLayout =  findViewById(R.id.titlebar_backbutton_layout);
        // Unlike DefaultActivity, the back arrow is shown whether or not this is the task root.
        if (backArrowView != null && backButtonLayout != null) {
            backArrowView.setOnClickListener(backButtonClickListener);
            backButtonLayout.setVisibility(View.VISIBLE);
        }
        View transferView = findViewById(R.id.titlebar_button_call_transfer);
        View transferDivider = findViewById(R.id.titlebar_button_call_transfer_divider);
        // Transfer is already in progress here, so the title bar's own transfer button and its
        // divider are hidden.
        if (transferView != null && transferDivider != null) {
            transferView.setVisibility(View.GONE);
            transferDivider.setVisibility(View.GONE);
        }

        TextView titleView = (TextView) findViewById(R.id.titlebar_text);
        if (titleView != null) {
            FontHelper.instance(this)
                    .typeFaceTextView(titleView, FontHelper.NORMAL);
            titleView.setText(getString(R.string.entry_details_title_transfer));
        }
    }

    /**
     * Transfer mode is reapplied on every resume, not only at creation, so it is also set after
     * returning from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        configureFragment();
    }

    private void configureFragment() {
        DialerSearchFragment fragment = getFragment();
        fragment.setTransferState();
    }

    /**
     * Looks the fragment up by its id in transfer_search_dialer, so it returns it only after
     * setContentView has inflated that layout.
     */
    public DialerSearchFragment getFragment() {
        return (DialerSearchFragment) getSupportFragmentManager().findFragmentById(R.id.transfer_search_dialer_fragment);
    }


}
