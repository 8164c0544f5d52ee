/*
 * A compound view with three status rows for a call log entry. The first shows the call type, with
 * an icon, a call count and the time of the last call. The second shows the hunt group queue the
 * call came through, and the third the later-contact flag with agent and call info. Views are
 * bound once at construction. The owner then calls the public setters; most of them hide their row
 * when they have nothing to show.
 */
package com.talrimex.mbedriftsnett.activity.entrydetails;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.domain.CallLogEntry;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.LaterContact;
import com.talrimex.mbedriftsnett.utils.HuntGroupResolver;
import com.talrimex.mbedriftsnett.utils.LaterContactManager;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;
import com.talrimex.mbedriftsnett.utils.TimestampFormatter;

import java.util.List;

public class EntryDetailsCallStatusLayout extends LinearLayout
{

    private TextView callStatusTitle;
    private TextView callStatusSubTitle;
    private ImageView callStatusIcon;
    private LinearLayout callStatusLayout;
    private LinearLayout queueStatusLayout;
    private TextView queueStatusSubTitle;
    private LinearLayout laterContactStatusLayout;
    private ImageView laterContactIcon;
    private TextView laterContactTitle;
    private TextView laterContactSubTitle;

    public EntryDetailsCallStatusLayout(Context context)
    {
        super(context);
        init(context);
    }

    public EntryDetailsCallStatusLayout(final Context context, @Nullable final AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public EntryDetailsCallStatusLayout(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * bindViews must run after the inflate, because the views it looks up exist only once the
     * layout is attached.
     */
    private void init(@NonNull final Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.entry_details_call_status, this, true);
        bindViews();
    }

    private void bindViews()
    {
        bindCallStatusViews();
        bindQueueStatusViews();
        bindLaterContactViews();

    }

    private void bindCallStatusViews()
    {
        callStatusLayout = findViewById(R.id.entry_details_layout_call_status);
        callStatusIcon = findViewById(R.id.entry_details_call_status_icon);
        callStatusTitle = findViewById(R.id.entry_details_text_call_status);
        callStatusSubTitle = findViewById(R.id.entry_details_text_call_status_date);
    }

    private void bindQueueStatusViews()
    {
        queueStatusLayout = findViewById(R.id.entry_details_layout_entry_queue_status);
        queueStatusSubTitle = findViewById(R.id.entry_details_later_contact_huntgroup_text);
    }

    private void bindLaterContactViews()
    {
        laterContactStatusLayout = findViewById(R.id.entry_details_layout_entry_later_contact_status);
        laterContactIcon = findViewById(R.id.entry_details_later_contact_icon);
        laterContactTitle = findViewById(R.id.entry_details_later_contact_agent_text);
        laterContactSubTitle = findViewById(R.id.entry_details_later_contact_call_info_text);

    }

    @SuppressLint("SetTextI18n")
    public void updateStatusTextAndIconView(Context context, CallLogEntryInfo entryInfo)
    {
        // Incoming and outgoing get a black title and a blue subtitle; missed gets red for both.
        // Any other type leaves the title's text and colours as they were, though the icon is
        // still set.
        switch (entryInfo.type)
        {
            case INCOMING:
                callStatusTitle.setText(context.getString(R.string.entry_details_incoming));
                callStatusTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
                callStatusSubTitle.setTextColor(ContextCompat.getColor(context, R.color.blue));
                break;
            case OUTGOING:
                callStatusTitle.setText(context.getString(R.string.entry_details_outgoing));
                callStatusTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
                callStatusSubTitle.setTextColor(ContextCompat.getColor(context, R.color.blue));
                break;
            case MISSED:
                callStatusTitle.setText(context.getString(R.string.entry_details_lost));
                callStatusTitle.setTextColor(ContextCompat.getColor(context, R.color.red));
                callStatusSubTitle.setTextColor(ContextCompat.getColor(context, R.color.red));
                break;
        }
        callStatusIcon.setImageDrawable(CallLogEntry.getDrawableFromEntryType(context, entryInfo.type));

        // The count is appended to the type text: 3 missed calls read as the missed label plus "
        // (3)". A single call gets no suffix.
        if (entryInfo.totalCalls > 1)
        {
            callStatusTitle.setText(callStatusTitle.getText() + " (" + entryInfo.totalCalls + ")");
        }
    }

    public void setCallStatusSubTitle(final Context context, final CallLogEntryInfo entryInfo)
    {
        // Only the text is set here; the subtitle colour comes from updateStatusTextAndIconView,
        // which is a separate call.
        String timestamp = TimestampFormatter.toRelativeFormatWithTime(context, entryInfo.lastCallDate);
        callStatusSubTitle.setText(timestamp);
    }

    public void updateStatusTextViewVisibility(int visibility)
    {
        callStatusLayout.setVisibility(visibility);
    }

    /**
     * Fills the queue row only for a number that came through a queue. It shows the hunt group's
     * name and number when a group matching the queue number has a non-empty name, and otherwise
     * only the queue number.
     */
    public void setHuntGroupInfo(PhoneNumber phoneNumber)
    {
        if (phoneNumber != null && phoneNumber.isViaQueue())
        {
            HuntGroup huntGroup = findHuntGroup(phoneNumber);
            String data;
            if (huntGroup != null && !TextUtils.isEmpty(huntGroup.name))
            {
                data = getContext().getString(R.string.entry_details_hunt_text_name_and_number, huntGroup.name, huntGroup.number);
            } else
            {
                data = getContext().getString(R.string.entry_details_hunt_text_number, phoneNumber.getQueueNumber());
            }

            queueStatusSubTitle.setText(data);
        }

        // Visibility follows the text view's current contents. A null or non-queue number
        // therefore keeps any text set by an earlier call, and the row stays visible; if no text
        // was ever set, the row is hidden.
        boolean hasText = !TextUtils.isEmpty(queueStatusSubTitle.getText());
        queueStatusLayout.setVisibility(hasText ? VISIBLE : GONE);
    }

    /**
     * Loads the full hunt group list on every call and matches it by queue number; the result may
     * be null.
     */
    private HuntGroup findHuntGroup(final PhoneNumber phoneNumber)
    {
        List<HuntGroup> huntGroups = HuntGroupResolver.getHuntGroups(getContext());
        return HuntGroupResolver.findHuntGroup(phoneNumber.getQueueNumber(), huntGroups);
    }

    /**
     * The flag is updated even for a null later contact, before the row is hidden, so
     * getFlagDrawable decides the icon in both cases.
     */
    public void setLaterContact(LaterContact laterContact)
    {
        setLaterContactFlag(laterContact);
        if (laterContact != null)
        {
            laterContactStatusLayout.setVisibility(VISIBLE);
            setAgentInfo(laterContact);
            setCallInfo(laterContact);
        } else
        {
            laterContactStatusLayout.setVisibility(GONE);
        }
    }

    private void setLaterContactFlag(LaterContact laterContact)
    {
        Drawable flagDrawable = LaterContactManager.getFlagDrawable(getContext(), laterContact);
        if (flagDrawable != null)
        {
            laterContactIcon.setImageDrawable(flagDrawable);
            laterContactIcon.setVisibility(VISIBLE);
        } else
        {
            // INVISIBLE keeps the icon's space in the layout, unlike the GONE used for the text
            // views below.
            laterContactIcon.setVisibility(INVISIBLE);
        }

    }

    /**
     * An empty or null agent string hides the title instead of showing blank text.
     */
    private void setAgentInfo(LaterContact laterContact)
    {
        String agentInfo = LaterContactManager.buildAgentInfo(getContext(), laterContact);
        if (!TextUtils.isEmpty(agentInfo))
        {
            laterContactTitle.setText(agentInfo);
            laterContactTitle.setVisibility(VISIBLE);
        } else
        {
            laterContactTitle.setVisibility(GONE);
        }
    }

    /**
     * Like setAgentInfo, an empty call info string hides the subtitle line.
     */
    private void setCallInfo(LaterContact laterContact)
    {
        String callInfo = LaterContactManager.buildCallInfo(getContext(), laterContact);
        if (!TextUtils.isEmpty(callInfo))
        {
            laterContactSubTitle.setText(callInfo);
            laterContactSubTitle.setVisibility(VISIBLE);
        } else
        {
            laterContactSubTitle.setVisibility(GONE);
        }

    }

}
