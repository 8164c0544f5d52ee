/*
 * Compound view that shows a contact's availability and avatar on the details screen. The
 * constructors inflate entry_details_status into this layout and look up its child views. Callers
 * then set a presence, an optional status message, and one avatar style: a loaded image, a
 * corporate image, initials, or the logo. One circle view holds both the avatar image and the
 * status-colour background. Presence setters colour that background, while every avatar setter
 * resets it to the not-defined drawable, so the order of calls decides which background remains.
 */
package com.talrimex.mbedriftsnett.activity.entrydetails;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.search.CircularEntryItemConfig;
import com.talrimex.mbedriftsnett.domain.AvailabilityStatus;
import com.talrimex.mbedriftsnett.domain.ContactPresence;
import com.talrimex.mbedriftsnett.domain.Presence;
import com.talrimex.mbedriftsnett.utils.GlideLoaderHelper;
import com.talrimex.mbedriftsnett.utils.TimestampFormatter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;

public class EntryDetailsStatusLayout extends LinearLayout {

    private TextView statusTextView;
    private TextView statusMessageTextView;
    private CircleImageView circleStatusImageView;
    /**
     * Shown in place of the circle view: updateOpplysningenLogoVisibility shows it and hides the
     * circle, and configureInitialsView hides it again.
     */
    private ImageView image1881;
    private LinearLayout statusTextViewContainer;

    public EntryDetailsStatusLayout(Context context) {
        super(context);
        init(context);
    }

    public EntryDetailsStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflation must come first, because bindViews finds its children among the views that inflate
     * attaches to this layout.
     */
    private void init(Context context) {
        inflateLayout(context);
        bindViews();
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.entry_details_status, this, true);
    }

    private void bindViews() {
        circleStatusImageView = (CircleImageView) findViewById(R.id.circle_image_view);
        statusTextView = (TextView) findViewById(R.id.entry_details_status_text);
        statusTextViewContainer = (LinearLayout) findViewById(R.id.statusbar_status_message_layout);
        statusMessageTextView = (TextView) findViewById(R.id.absence_status_message_text_view);
        image1881 = (ImageView) findViewById(R.id.image_icon_1881);
    }

    /**
     * Makes the whole layout visible, so it can stay hidden until a presence arrives.
     */
    public void setPresence(Presence presence) {
        setStatusDrawable(presence.status);
        setAvailabilityStatusText(presence.status, presence.reasonId, getPresenceExpiry(presence));
        setVisibility(VISIBLE);
    }

    private Date getPresenceExpiry(Presence presence) {
        // A null toDate means no expiry, so the status text gets no expiry suffix.
        return presence.toDate == null ? null : new Date(presence.toDate);
    }

    public void setContactPresence(ContactPresence contactPresence) {
        setStatusDrawable(contactPresence.status);
        setAvailabilityStatusText(contactPresence.status, contactPresence.reasonId, contactPresence.toDate);
        setVisibility(VISIBLE);
    }

    private void setStatusDrawable(AvailabilityStatus status) {
        if (status == null) {
            // A null status falls back to the neutral not-defined background instead of a status
            // colour.
            circleStatusImageView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),R.drawable.bg_status_not_defined));
        } else {
            Drawable statusDrawable = Presence.getStatusColorDrawable(getContext(), status, true);
            circleStatusImageView.setBackgroundDrawable(statusDrawable);
        }
    }

    private void setAvailabilityStatusText(AvailabilityStatus availabilityStatus, int reasonId, Date expirationDate) {
        String statusText = buildAvailabilityStatusText(availabilityStatus, reasonId, expirationDate);
        statusTextView.setText(statusText);
        statusTextView.setVisibility(View.VISIBLE);
    }

    /**
     * A null message hides the whole container and leaves the old text in place; a non-null
     * message, even an empty one, shows it.
     */
    public void setStatusMessageText(String statusMessage) {
        if(statusMessage != null){
            statusMessageTextView.setText(statusMessage);
        }
        statusTextViewContainer.setVisibility(statusMessage !=null ? View.VISIBLE : View.GONE);
    }

    /**
     * The result is the resource-resolved status text, with " - " plus the expiry text appended
     * only when a date is given. For example, a status text S and a date D give "S - <expires>
     * <clock> D formatted".
     */
    private String buildAvailabilityStatusText(AvailabilityStatus availabilityStatus, int statusReasonId, Date expirationDate) {
        String statusText = Presence.getPresenceStatusText(getContext(), statusReasonId, availabilityStatus);
        if (expirationDate != null) {
            statusText += " - " + getStatusExpirationText(expirationDate);
        }
        return statusText;
    }

    private String getStatusExpirationText(Date expirationDate) {
        return getContext().getString(R.string.entry_details_expires) + " " + getContext().getString(R.string.entry_details_clock) + " " + TimestampFormatter.toTimeAndDateFormat(expirationDate);
    }

    /**
     * Glide loads the image asynchronously; the background is reset to not-defined, which replaces
     * any status colour set earlier.
     */
    public void configureContactImageView(Uri contactImage) {
        circleStatusImageView.setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(contactImage).into(circleStatusImageView);
        circleStatusImageView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_status_not_defined));
    }

    /**
     * The URL is built for the small image size, and DiskCacheStrategy.ALL caches both the source
     * and the resized image on disk. The passed context drives loading, while getContext()
     * supplies the background drawable.
     */
    public void configureCorporateImageView(Context context, Uri corporateContactImageUrl) {
        circleStatusImageView.setVisibility(View.VISIBLE);
        GlideUrl glideUrl = GlideLoaderHelper.getGlideUrl(context, corporateContactImageUrl, GlideLoaderHelper.ImageSize.SMALL);
        Glide.with(context).load(glideUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(circleStatusImageView);
        circleStatusImageView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_status_not_defined));
    }

    /**
     * Hides the avatar circle entirely, which also hides any status colour drawn behind it.
     */
    public void updateOpplysningenLogoVisibility() {
        circleStatusImageView.setVisibility(View.GONE);
        image1881.setVisibility(View.VISIBLE);
    }

    /**
     * Draws one character on a light-gray text drawable, and hides the logo so that the two never
     * show together.
     */
    public void configureInitialsView(String contactName) {
        image1881.setVisibility(View.GONE);
        circleStatusImageView.setVisibility(View.VISIBLE);
        String validName = getValidName(contactName);
        TextDrawable drawable = CircularEntryItemConfig.getDefaultTextDrawable(getContext(), getInitialsFromContact(validName), getContext().getResources().getColor(R.color.gray_ultra_light));
        circleStatusImageView.setImageDrawable(drawable);
        circleStatusImageView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_status_not_defined));
    }

    private String getValidName(String name) {
        // A name that is only digits, or that starts with "+", looks like a number and becomes
        // "?". For example, "12345" and "+4712" give "?". "12 34" does not match because of the
        // space, so it stays and yields the initial "1".
        return name != null && (name.matches("[0-9]+") | name.startsWith("+")) ? "?" : name;
    }

    private String getInitialsFromContact(String contactText) {
        // Null or empty text gives "?"; otherwise the initial is just the first character, with no
        // case change.
        String contactName = (contactText != null && !TextUtils.isEmpty(contactText)) ? contactText.substring(0, 1) : "?";
        return contactName;
    }
}
