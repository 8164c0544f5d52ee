/*
 * Builds the floating caller card that shows the number, name, address, queue and an image1881
 * marker during a call, together with close and transfer buttons. The constructor inflates the
 * autosearch layout into this view and then binds every child view, so each setter assumes both
 * steps have run. Callers first use clear() to blank the text and hide the optional parts. They
 * then fill the card with setters such as setPhoneNumber, setQueueInfo and addAutoSearchDetails,
 * each of which reveals what it fills. showActionPanel reveals the transfer button.
 */
package com.talrimex.mbedriftsnett.autosearch;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.utils.HuntGroupResolver;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.List;

/**
 *
 * View for AutoSearch, does rudimentary not much more than show basic
 * caller details, and of course show the view accordingly.
 */
public class AutoSearchLayout extends LinearLayout {
    private final Context context;
    /**
     * Root of the inflated layout (autosearch_parent); the bottom margin and the whole-card click
     * listener are applied to it.
     */
    private ViewGroup inflatedRoot;

    private TextView fullName;

    private TextView phoneNumber;
    private TextView fullAddress;
    private LinearLayout queueContainer;
    private TextView queueNumber;
    private ImageView image1881;
    private Button closeAction;
    private Button transferAction;

    public AutoSearchLayout(Context context) {
        super(context);
        this.context = context;
        inflateLayout();
        bindViews();
    }

    /**
     * Converts dp to pixels using the display density, so 16 dp at density 2.0 becomes 32 px; the
     * cast requires the root's layout params to be MarginLayoutParams.
     */
    public void setAutoSearchBottomMarginDp(int autoSearchBottomMarginDp) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) inflatedRoot.getLayoutParams();
        int pixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, autoSearchBottomMarginDp, getResources().getDisplayMetrics());
        layoutParams.bottomMargin = pixels;
    }

    private void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // findViewById calls on this view can find them.
        inflater.inflate(R.layout.autosearch, this, true);

        inflatedRoot = (ViewGroup) findViewById(R.id.autosearch_parent);
    }

    private void bindViews() {
        phoneNumber     = (TextView)    findViewById(R.id.autosearch_text_phonenumber);
        fullName        = (TextView)    findViewById(R.id.autosearch_text_name);
        fullAddress     = (TextView)    findViewById(R.id.autosearch_text_address);
        queueContainer  = (LinearLayout) findViewById(R.id.autosearch_queue_container);
        queueNumber     = (TextView)    findViewById(R.id.autosearch_queue_content);
        closeAction     = (Button)      findViewById(R.id.autosearch_action_close);
        transferAction  = (Button)      findViewById(R.id.autosearch_action_transfer);
        image1881       = (ImageView)   findViewById(R.id.autosearch_image_1881);
    }

    /**
     * The divider is looked up each time rather than bound, and the lookup must find it or
     * setVisibility fails.
     */
    public void hideTitlebar() {
        View titlebar = findViewById(R.id.titlebar_button_call_transfer_divider);
        titlebar.setVisibility(GONE);
    }

    /**
     * The same listener goes on the close button and on the whole root, so a tap anywhere on the
     * card acts as close.
     */
    public void setCloseAction(android.view.View.OnClickListener action) {
        closeAction.setOnClickListener(action);
        inflatedRoot.setOnClickListener(action);
    }

    /**
     * The name is always overwritten, the address is hidden when blank, and the image is shown
     * only for entries whose is1881Entry is true.
     */
    public void addAutoSearchDetails(NumberEntry numberEntry) {
        fullName.setText(numberEntry.getFullName());
        displayAddress(numberEntry.getFullAddress());
        if(numberEntry.is1881Entry()){
            image1881.setVisibility(View.VISIBLE);
        }else {
            image1881.setVisibility(View.GONE);
        }
    }

    /**
     * The text is set even when the field is hidden; null, "" or whitespace such as "  " all hide
     * the field.
     */
    private void displayAddress(String fullAddressString) {
        fullAddress.setText(fullAddressString);
        if(fullAddressString != null && fullAddressString.trim().length() != 0)
            fullAddress.setVisibility(View.VISIBLE);
        else
            fullAddress.setVisibility(View.GONE);
    }

    /**
     * The status text shares the name field, so a later addAutoSearchDetails or setLocalContact
     * replaces it.
     */
    public void setSearchStatusMessage(String message) {
        fullName.setText(message);
    }

    public void setPhoneNumber(PhoneNumber number) {
        phoneNumber.setText(number.getDisplayFormat());
    }

    /**
     * Resolves the stored hunt groups and matches the queue number against them. A match shows the
     * formatted group name and number; otherwise the raw queue number is shown. The container
     * becomes visible in both cases.
     */
    public void setQueueInfo(PhoneNumber phoneNumber) {
        List<HuntGroup> huntGroups = HuntGroupResolver.getHuntGroups(context);

        HuntGroup huntGroup = HuntGroupResolver.findHuntGroup(
                phoneNumber.getQueueNumber(), huntGroups);

        if(huntGroup != null) {
            queueNumber.setText(context.getString(R.string.autosearch_calling_queue_content, huntGroup.name, huntGroup.number));
            queueContainer.setVisibility(View.VISIBLE);
        } else {
            queueNumber.setText(phoneNumber.getQueueNumber());
            queueContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the card to a blank state: the queue and image parts and the transfer button stay
     * hidden until set again. Close listeners are not touched.
     */
    public void clear() {
        phoneNumber.setText("");
        fullName.setText("");
        displayAddress("");
        queueContainer.setVisibility(View.GONE);
        queueNumber.setText("");
        image1881.setVisibility(View.GONE);
        transferAction.setVisibility(View.GONE);
    }

    public void showActionPanel(View.OnClickListener onClickListener) {
        transferAction.setOnClickListener(onClickListener);
        transferAction.setVisibility(View.VISIBLE);
    }

    public void setLocalContact(String contactName) {
        fullName.setText(contactName);
    }

    /**
     * Leaves only the message, shown in the name field; the queue and image parts keep their
     * current state.
     */
    public void setSingleLine(String message) {
        phoneNumber.setText("");
        fullName.setText(message);
        displayAddress("");
    }
}
