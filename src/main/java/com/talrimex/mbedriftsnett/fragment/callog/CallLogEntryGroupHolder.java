/*
 * Binds one grouped call-log row to a list item view, using the group's latest entry for
 * everything except the number and the count. bindGroup stores the group, then fills in the name
 * and status, the call-type icon, a relative timestamp, a "(n)" count suffix, a call action that
 * records a usage event, presence, and a later-contact marker. The click listener is set once in
 * the constructor and reports the holder itself, so the listener reads whichever group was bound
 * last through getEntryGroup.
 */
package com.talrimex.mbedriftsnett.fragment.callog;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;

import com.talrimex.mbedriftsnett.activity.search.recyclerview.EntryListListener;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.holder.EntryViewHolder;
import com.talrimex.mbedriftsnett.adapter.support.ActionFactory;
import com.talrimex.mbedriftsnett.adapter.support.Command;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.availability.PresenceFacade;
import com.talrimex.mbedriftsnett.domain.CallLogEntry;
import com.talrimex.mbedriftsnett.domain.CallLogEntryGroup;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.utils.TimestampFormatter;

import java.util.List;

public class CallLogEntryGroupHolder extends EntryViewHolder {

    /**
     * Null until bindGroup first runs, so getEntryGroup returns null for a holder that has never
     * been bound.
     */
    private CallLogEntryGroup entryGroup;

    public CallLogEntryGroupHolder(View itemView, EntryListListener itemListener, View actionsView) {
        super(itemView, itemListener, actionsView, null);
        // The listener is registered once per holder rather than per bind, so it must not capture
        // a group; it reads the bound group at click time instead.
        setEntryGroupClickListener();
    }

    private void setEntryGroupClickListener() {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (itemListener != null) {
                    // The holder is passed rather than a group, so the receiver can fetch the
                    // current group through getEntryGroup.
                    itemListener.onEntryItemClicked(CallLogEntryGroupHolder.this, null);
                }
            }
        });
    }

    public void bindGroup(String query, CallLogEntryGroup entryGroup, List<HuntGroup> huntGroups) {
        this.entryGroup = entryGroup;
        // The number comes from the group, but the free-text status comes from its most recent
        // entry.
        setCallLogEntryInfo(query, this.entryGroup.phoneNumber, huntGroups, this.entryGroup.getLatestCallLogEntry().freeTextStatus);
        setCallGroupInfo(this.entryGroup.getLatestCallLogEntry());
        // This appends to whatever the name view holds, so it must run after setCallLogEntryInfo
        // has set the name.
        appendNumberOfActions(this.entryGroup);
        setAction(ActionFactory.callAction(context, this.entryGroup.phoneNumber, new Command() {

            @Override
            public void execute() {
                // Runs as part of the call action and only records a usage event for calls started
                // from the call log.
                UsageTracking.actionContactCallCallLog();
            }

        }));
        hideAddressLine();
        setPresence(this.entryGroup, query);
        setLaterContact(this.entryGroup);
    }

    @SuppressLint("SetTextI18n")
    private void appendNumberOfActions(CallLogEntryGroup entryGroup) {
        // A total of 1 or less leaves the name unchanged; a total of 3 turns "Reception" into
        // "Reception (3)".
        if (entryGroup.getTotalCount() > 1) {
            nameView.setText(nameView.getText() + " (" + entryGroup.getTotalCount() + ")");
        }
    }

    private void setPresence(CallLogEntryGroup entryGroup, String currentQuery) {

        try {
            // A null latest entry, phone number or presence facade throws here and is handled by
            // the catch below.
            String fullNumberAsString = entryGroup.getLatestCallLogEntry().phoneNumber.getFullNumber();

            setPresenceIfAvailable(PresenceFacade.getInstance().getPresence(fullNumberAsString), currentQuery,
                    entryGroup.corporateImageUri, entryGroup.entryImageUri);

        } catch (NullPointerException nullPointer) {
            Log.w(CallLogEntryGroupHolder.class.getSimpleName(), "Presence lookup failed", nullPointer);
            // Falls back to a null presence, so the row still gets its corporate and entry images.
            setPresenceIfAvailable(null, currentQuery, entryGroup.corporateImageUri, entryGroup.entryImageUri);
        }
    }

    private void setLaterContact(CallLogEntryGroup entryGroup) {
        setLaterContactIfAvailable(entryGroup.getLatestCallLogEntry().laterContact);
    }

    @SuppressLint("SetTextI18n")
    private void setCallGroupInfo(CallLogEntry callLogEntry) {
        // A null type leaves the icon view untouched.
        if (callLogEntry.type != null) {
            callTypeView.setImageDrawable(CallLogEntry.getDrawableFromEntryType(context, callLogEntry.type));
        }

        // The timestamp view is hidden when there is no time, so a reused row does not keep the
        // previous entry's text.
        if (callLogEntry.timeStamp != null) {
            infoTextView.setText(TimestampFormatter.toRelativeFormat(context, callLogEntry.timeStamp));
            infoTextView.setVisibility(View.VISIBLE);
        } else {
            infoTextView.setVisibility(View.GONE);
        }
    }

    public CallLogEntryGroup getEntryGroup() {
        return entryGroup;
    }

}
