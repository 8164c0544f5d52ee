/*
 * Renders one agent as a list row: a circular avatar inside a container whose background shows
 * presence status, the agent's full name, a status line, and a switch showing whether the agent is
 * logged in to the queue. Each constructor inflates the row layout into this view and binds its
 * children, so the setters work on any instance. bindAgent is the entry point, and applyPresence
 * can be called again later with fresh presence. The image and status-text fallbacks read the
 * stored agent, so bindAgent must run before applyPresence is called on its own.
 */
package com.talrimex.mbedriftsnett.view.status;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.tortevio.aquarius.utils.StringUtils;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.search.CircularEntryItemConfig;
import com.talrimex.mbedriftsnett.domain.Agent;
import com.talrimex.mbedriftsnett.domain.AvailabilityStatus;
import com.talrimex.mbedriftsnett.domain.ContactPresence;
import com.talrimex.mbedriftsnett.domain.Presence;
import com.talrimex.mbedriftsnett.domain.QueueState;
import com.talrimex.mbedriftsnett.utils.GlideLoaderHelper;
import com.talrimex.mbedriftsnett.utils.contact.ContactImageUriFetcher;
import com.talrimex.mbedriftsnett.view.text.TelenorFontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class AgentItemView extends RelativeLayout {

    @BindView(R.id.circle_image_view)
    CircleImageView circleImageView;

    @BindView(R.id.circle_image_container)
    RelativeLayout circleImageContainer;

    @BindView(R.id.list_item_image_status_container)
    FrameLayout listItemImageStatusContainer;

    @BindView(R.id.operator_name_view)
    TextView operatorNameView;

    @BindView(R.id.operator_status_view)
    TelenorFontTextView operatorStatusView;

    @BindView(R.id.operator_queue_state_switch)
    SwitchCompat operatorQueueStateSwitch;

    @BindView(R.id.list_item_separator)
    View listItemSeparator;

    /**
     * Set by bindAgent and read by the avatar and status-text fallbacks, which use its number and
     * first name.
     */
    private Agent agent;

    public AgentItemView(Context context) {
        super(context);
        init(context);
    }

    public AgentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AgentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // With a non-null root, the two-argument inflate attaches the layout's children directly
        // to this view. Binding must follow so that the ids resolve to those children.
        LayoutInflater.from(context).inflate(R.layout.agent_item_view, this);
        ButterKnife.bind(this);
    }

    public void bindAgent(Agent agent) {
        // Stored before applyPresence runs, because its fallbacks read agent.number and
        // agent.firstName.
        this.agent = agent;
        setName(agent.firstName + " " + agent.lastName);
        setSwitchState(agent.queueState);
        applyPresence(agent.contactPresence);
    }

    public void setName(String name) {
        operatorNameView.setText(name);
    }

    public void setNumber(String number) {
        operatorStatusView.setText(number);
    }

    public void setSwitchState(QueueState queueState) {
        // Only LOGGED_IN checks the switch; any other state, including null, leaves it unchecked.
        operatorQueueStateSwitch.setChecked(queueState == QueueState.LOGGED_IN);
    }

    public void setTextDrawable(String name) {
        // Phone-number-like names are replaced, so "12345" and "+4712" both show "?" instead of a
        // digit, while "Ola" stays and yields "O".
        name = getValidName(name);
        circleImageView.setBackground(ContextCompat.getDrawable(
                getContext(),
                R.drawable.bg_status_not_defined));
        final TextDrawable drawable = CircularEntryItemConfig.getDefaultTextDrawable(
                getContext(),
                getInitialsFromContact(name),
                ContextCompat.getColor(getContext(), R.color.gray_ultra_light));
        circleImageView.setImageDrawable(drawable);
    }

    /**
     * Returns "?" for null, for strings made only of digits, and for strings starting with "+".
     * The digit check needs the whole string to match, so "123 456" passes through unchanged and
     * later yields the initial "1".
     */
    private String getValidName(String name) {
        return (name != null) && !name.matches("[0-9]+") && !name.startsWith("+")
            ? name
            : "?";
    }

    /**
     * Takes only the first character, and null or empty gives "?". An empty name survives
     * getValidName, so "" ends up as "?" here.
     */
    private String getInitialsFromContact(String contactName) {
        return (contactName == null || TextUtils.isEmpty(contactName))
                ? "?"
                : contactName.substring(0, 1);
    }

    /**
     * The imageUrl is given precedence over the locally cached image; the initials are used
     * when neither is available.
     */
    public void applyPresence(ContactPresence presence) {
        // Each helper accepts a null presence and falls back: undefined status background, local
        // image or initials, and the agent number as status text.
        setStatusColor(presence);
        setContactImage(presence);
        setStatusText(presence);
    }

    private void setContactImage(ContactPresence presence) {
        if (presence != null && presence.imageUrl != null) {
            GlideUrl glideUrl = GlideLoaderHelper.getGlideUrl(getContext(), Uri.parse(presence.imageUrl), GlideLoaderHelper.ImageSize.SMALL);
            Glide.with(getContext()).load(glideUrl).into(circleImageView);
        } else if (hasLocalImage()) {
            // cachedUris is a static lookup shared by all rows and keyed by the agent's number.
            Uri localImageUri = ContactImageUriFetcher.cachedUris.get(agent.number);
            Glide.with(getContext()).load(localImageUri).into(circleImageView);
        } else {
            final TextDrawable drawable = CircularEntryItemConfig.getDefaultTextDrawable(
                    getContext(),
                    getInitialsFromContact(getValidName(agent.firstName)),
                    ContextCompat.getColor(getContext(), R.color.gray_ultra_light));
            circleImageView.setImageDrawable(drawable);
        }
    }

    private boolean hasLocalImage() {
        // A key that is present with a null value counts as no image, so that agent gets initials.
        return ContactImageUriFetcher.cachedUris.containsKey(agent.number) && ContactImageUriFetcher.cachedUris.get(agent.number) != null;
    }

    private void setStatusText(ContactPresence presence) {
        if (presence != null && StringUtils.notEmpty(presence.freeTextStatus)) {
            // Free text is shown in italics with a prefix, so "Lunch" becomes "- Lunch".
            operatorStatusView.setTypeface(null, Typeface.ITALIC);
            operatorStatusView.setText("- " + presence.freeTextStatus);
        } else {
            // The typeface is reset explicitly because setTypeface persists; a row that earlier
            // showed italic free text would otherwise keep italics for the number.
            operatorStatusView.setTypeface(null, Typeface.NORMAL);
            operatorStatusView.setText(agent.number);
        }
    }

    private void setStatusColor(ContactPresence presence) {
        AvailabilityStatus availabilityStatus = (presence != null) ? presence.status : null;
        if (availabilityStatus != null) {
            Drawable statusColor = Presence.getStatusColorDrawable(getContext(), availabilityStatus, true);
            if (statusColor != null) {
                circleImageContainer.setVisibility(View.VISIBLE);
                circleImageView.setVisibility(View.VISIBLE);
                circleImageContainer.setBackgroundDrawable(statusColor);
            } else {
                // When no drawable exists for the status, only the background is replaced and
                // visibility is left as it was.
                circleImageContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_status_not_defined));
            }
        } else {
            circleImageContainer.setVisibility(View.VISIBLE);
            circleImageView.setVisibility(View.VISIBLE);
            circleImageContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_status_not_defined));
        }
    }
}
