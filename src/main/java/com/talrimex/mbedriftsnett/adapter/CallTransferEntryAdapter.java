/*
 * Backs a RecyclerView for choosing a call-transfer target, laid out as a recent-transfers header,
 * the recent entries, a contacts header, then local contact entries. Each entry is wrapped in a
 * read-only EntryItemDisplayable for the shared EntryViewHolder. Each row also gets a transfer
 * action that goes through one shared CallTransfer and records which list was used. Presence for
 * both lists is read at bind time from the map given to setPresences. The recent list can be
 * emptied and restored from a copy taken in setEntries, and the contacts header shows a progress
 * view while shouldShowProgress is set.
 */
package com.talrimex.mbedriftsnett.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.lookup.LookupType;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.EntryListListener;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.holder.EntryViewHolder;
import com.talrimex.mbedriftsnett.adapter.support.Action;
import com.talrimex.mbedriftsnett.adapter.support.ActionFactory;
import com.talrimex.mbedriftsnett.adapter.support.CallTransfer;
import com.talrimex.mbedriftsnett.adapter.support.CallTransferCommand;
import com.talrimex.mbedriftsnett.adapter.support.Command;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.calltransfer.CallTransferEntry;
import com.talrimex.mbedriftsnett.domain.AvailabilityStatus;
import com.talrimex.mbedriftsnett.domain.ContactPresence;
import com.talrimex.mbedriftsnett.permissions.SendSMSPermissionManager;
import com.talrimex.mbedriftsnett.utils.PermissionException;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;
import com.talrimex.mbedriftsnett.view.common.ProgressView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CallTransferEntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Number of header rows, one before each list. getItemCount adds it, and the local-entry index
     * subtracts it.
     */
    private static final int NON_LIST_ITEMS = 2;
    /**
     * Shares the value 2 with the header count; view types only need to differ from one another,
     * which 1, 2, 3 and 4 do.
     */
    private static final int TYPE_RECENT_TRANSFER_ENTRY_ITEM = NON_LIST_ITEMS;
    private static final int TYPE_RECENT_TRANSFER_HEADER_ITEM = 1;
    private static final int TYPE_LOCAL_TRANSFER_HEADER_ITEM = 3;
    private static final int TYPE_LOCAL_TRANSFER_ENTRY_ITEM = 4;

    private final Activity activity;
    private List<CallTransferEntry> recentTransferEntries = new ArrayList<>();
    /**
     * Copy made in setEntries, which populateRecentListEntries uses to refill the recent list
     * after removeRecentListEntries; it is null until setEntries first runs.
     */
    private List<CallTransferEntry> recentListTransferEntriesBackup;
    private List<CallTransferEntry> localTransferEntries = new ArrayList<CallTransferEntry>();
    private final View leftAdjustmentView;
    private EntryListListener listListener;
    private final CallTransfer callTransfer;
    /**
     * Read by the contacts header when it binds. Setting it does not redraw, so the change shows
     * on that header's next bind.
     */
    private boolean shouldShowProgress;
    /**
     * Keyed by the entries' raw number strings and read lazily by each wrapped entry's
     * getAvailabilityStatus; a null map or a missing key gives a null status.
     */
    private Map<String, ContactPresence> presences;

    public CallTransferEntryAdapter(Activity context, View leftAdjustmentView, EntryListListener listener, SendSMSPermissionManager sendSMSPermissionManager) {
        this.activity = context;
        this.leftAdjustmentView = leftAdjustmentView;
        this.listListener = listener;
        this.callTransfer = new CallTransfer(context, sendSMSPermissionManager);
    }


    public void setShouldShowProgress(boolean shouldShowProgress) {
        this.shouldShowProgress = shouldShowProgress;
    }

    /**
     * When a different list is passed, the previous one is emptied in place before it is dropped,
     * so any other holder of it sees it empty; passing the same list keeps its contents. The new
     * list is held by reference, and its contents are then copied into the backup.
     */
    public void setEntries(List<CallTransferEntry> recentEntries) {
        if (recentTransferEntries != recentEntries) {
            recentTransferEntries.clear();
        }
        recentTransferEntries = recentEntries;
        createBackup();
        notifyDataSetChanged();
    }

    public List<CallTransferEntry> getEntries() {
        return recentTransferEntries;
    }

    private void createBackup() {
        recentListTransferEntriesBackup = new ArrayList<>(recentTransferEntries);
    }

    /**
     * Empties the held list in place, which is the same object given to setEntries and returned by
     * getEntries. The backup is untouched, so the recent header hides and the entries can be
     * restored.
     */
    public void removeRecentListEntries() {
        recentTransferEntries.clear();
        notifyDataSetChanged();
    }

    /**
     * Restores only when a backup exists and the list is currently empty. Calling it before
     * setEntries, or twice in a row, adds nothing and never duplicates entries.
     */
    public void populateRecentListEntries() {
        if (recentListTransferEntriesBackup != null && recentTransferEntries.isEmpty()) {
            for (CallTransferEntry entry : recentListTransferEntriesBackup){
                recentTransferEntries.add(entry);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Swaps in a new list without refreshing the backup, so a later remove-and-restore brings back
     * the entries from the last setEntries call instead.
     */
    public void setRecentEntriesPresence(ArrayList<CallTransferEntry> recentTransferEntries) {
        this.recentTransferEntries = recentTransferEntries;
        notifyDataSetChanged();
    }

    /**
     * The converted and filtered entries replace the local list; a null input gives an empty list.
     */
    public void setLocalTransferEntries(List<EntryItemDisplayable> localTransferEntries) {
        this.localTransferEntries = toCallTransferEntry(localTransferEntries);
        notifyDataSetChanged();
    }

    private List<CallTransferEntry> toCallTransferEntry(List<EntryItemDisplayable> localTransferEntries) {
        List<CallTransferEntry> result = new ArrayList<>();
        if (localTransferEntries != null) {
            for (EntryItemDisplayable entry : localTransferEntries) {
                // Entries lacking a phone number or an actual number are dropped. Only the actual
                // number is carried into the transfer entry, along with the name and contact
                // image.
                if (entryIsValid(entry)) {
                    CallTransferEntry transferEntry = new CallTransferEntry(entry.getDisplayName(), entry.getPhoneNumber().getActualNumber());
                    transferEntry.setImageUri(entry.getContactImage());
                    result.add(transferEntry);
                }
            }
        }
        return result;
    }

    private boolean entryIsValid(EntryItemDisplayable it) {
        return it != null && it.getPhoneNumber() != null && it.getPhoneNumber().getActualNumber() != null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Remains null only for a view type other than the four that getItemViewType returns.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == TYPE_RECENT_TRANSFER_HEADER_ITEM) {
            View view = inflater.inflate(R.layout.lookup_recent_header, parent, false);
            viewHolder = new RecentHeaderItemViewHolder(view);
        } else if (viewType == TYPE_RECENT_TRANSFER_ENTRY_ITEM) {
            View view = inflater.inflate(R.layout.list_item, parent, false);
            viewHolder = new CallTransferEntryViewHolder(view);
        } else if (viewType == TYPE_LOCAL_TRANSFER_HEADER_ITEM) {
            View view = inflater.inflate(R.layout.lookup_recent_header, parent, false);
            viewHolder = new ContactsHeaderItemViewHolder(view);
        } else if (viewType == TYPE_LOCAL_TRANSFER_ENTRY_ITEM) {
            View view = inflater.inflate(R.layout.list_item, parent, false);
            viewHolder = new ContactsTransferEntryViewHolder(view);
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each holder is an instance of just one of the four classes, so only one of these
        // independent branches runs. The recent header collapses when there are no recent entries.
        if(holder instanceof RecentHeaderItemViewHolder){
            ((RecentHeaderItemViewHolder)holder).hideViews(recentTransferEntries.isEmpty());
        }
        // Recent entries begin at position 1, right after the single recent header, hence the
        // index position - 1.
        if (holder instanceof CallTransferEntryViewHolder) {
            ((CallTransferEntryViewHolder) holder).bindEntry(recentTransferEntries.get(position - 1));
        }
        if (holder instanceof ContactsHeaderItemViewHolder) {
            ((ContactsHeaderItemViewHolder) holder).configureContent();
        }
        if (holder instanceof ContactsTransferEntryViewHolder) {
            ContactsTransferEntryViewHolder contactsTransferEntryViewHolder = (ContactsTransferEntryViewHolder) holder;
            // Skips both headers and all recent entries: with 3 recent and 2 local entries,
            // positions 5 and 6 become indexes 0 and 1.
            int localPosition = position - getHeaderCount() - getTransferEntryCount();
            if(localTransferEntries.size() != 0) {
                contactsTransferEntryViewHolder.bindEntry(localTransferEntries.get(localPosition));
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // With n recent entries, position 0 is the recent header, 1 to n are recent entries, n + 1
        // is the contacts header and n + 2 onward are local entries. For n = 0, the contacts
        // header sits at position 1, right after the hidden recent header.
        if (position == 0) {
            return 1;
        } else if (position > 0 && position < recentTransferEntries.size() + 1) {
            return TYPE_RECENT_TRANSFER_ENTRY_ITEM;
        } else if (position > recentTransferEntries.size() && position < getHeaderCount() + recentTransferEntries.size()) {
            return TYPE_LOCAL_TRANSFER_HEADER_ITEM;
        } else {
            return TYPE_LOCAL_TRANSFER_ENTRY_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // Both headers are always counted, so the list has at least 2 rows even with no entries;
        // with 3 recent and 2 local entries it has 7.
        return getHeaderCount() + getTransferEntryCount() + getLocalEntryCount();
    }

    private int getTransferEntryCount() {
        return recentTransferEntries != null ? recentTransferEntries.size() : 0;
    }

    private int getLocalEntryCount() {
        return localTransferEntries != null ? localTransferEntries.size() : 0;
    }

    public void setPresences(Map<String, ContactPresence> presences) {
        this.presences = presences;
        notifyDataSetChanged();
    }

    private int getHeaderCount() {
        return NON_LIST_ITEMS;
    }
    /**
     * Header above the recent transfers. When empty it is hidden by setting its container and text
     * to GONE, yet its row still counts toward positions.
     */
    private class RecentHeaderItemViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        private RelativeLayout container;

        public RecentHeaderItemViewHolder(View itemView) {
            super(itemView);
            bind(itemView);
        }

        private void bind(View itemView) {
            container = (RelativeLayout) itemView.findViewById(R.id.recent_header_container);
            textView = (TextView) itemView.findViewById(R.id.recent_header);
        }

        private void hideViews(boolean hide) {
            container.setVisibility(hide ? View.GONE : View.VISIBLE);
            textView.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Header above the local contacts. It reuses the recent-header layout, sets the all-contacts
     * title on that layout's title view and shows or hides the progress view according to
     * shouldShowProgress.
     */
    private class ContactsHeaderItemViewHolder extends RecyclerView.ViewHolder {

        private TextView contactsHeader;
        private ProgressView progressView;

        public ContactsHeaderItemViewHolder(View itemView) {
            super(itemView);
            bind(itemView);
        }

        private void bind(View itemView) {
            this.contactsHeader = (TextView) itemView.findViewById(R.id.recent_header);
            progressView = (ProgressView) itemView.findViewById(R.id.user_profile_progressview_updating);
        }

        private void populateContent() {
            contactsHeader.setText(activity.getString(R.string.search_tab_title_all_contacts));
        }

        private void showProgress() {
            progressView.setVisibility(View.VISIBLE);
        }


        private void hideProgress() {
            progressView.setVisibility(View.GONE);
        }

        public void configureContent() {
            populateContent();
            if (shouldShowProgress) {
                showProgress();
            } else {
                hideProgress();
            }
        }
    }

    /**
     * Row for a recent transfer. Address line and call-type view are hidden, the entry is shown
     * through a read-only wrapper, and its action transfers to that entry.
     */
    class CallTransferEntryViewHolder extends EntryViewHolder {

        public CallTransferEntryViewHolder(View itemView) {
            super(itemView, listListener, leftAdjustmentView, callTransfer);
            hideUnusedViews();
        }

        private void hideUnusedViews() {
            super.hideAddressLine();
            super.hideCallTypeView();
        }

        public void bindEntry(final CallTransferEntry entry) {
            super.bindEntry(convertEntry(entry), null, LookupType.TRANSFER, false, null);
            super.setAction(createTransferAction(entry));
        }

        /**
         * The tracking command is handed to CallTransferCommand together with the entry and the
         * shared CallTransfer; ActionFactory turns that command into the row's action.
         */
        private Action createTransferAction(CallTransferEntry entry) {
            Command onTransferExecuted = new Command() {
                @Override
                public void execute() throws PermissionException {
                    UsageTracking.actionTransferByRecent();
                }
            };
            CallTransferCommand command = new CallTransferCommand(callTransfer, entry, onTransferExecuted);
            return ActionFactory.transferAction(itemView.getContext(), command);
        }

        /**
         * Adapts the entry to the EntryItemDisplayable the base holder binds from. Getters read
         * the entry live, and setters do nothing, so values written back never change the entry.
         * Favorite is always false and status is always shown.
         */
        private EntryItemDisplayable convertEntry(final CallTransferEntry entry) {
            return new EntryItemDisplayable() {

                @Override
                public Uri getCorporateContactImage() {
                    return entry.getCorporateContactImage();
                }

                @Override
                public void setCorporateContactImage(Uri corporateContactImage) {

                }

                @Override
                public boolean isFavorite() {
                    return false;
                }

                @Override
                public void setFavorite(boolean favorite) {

                }

                @Override
                public boolean shouldShowStatus() {
                    return true;
                }

                @Override
                public String getDisplayName() {
                    return entry.getName();
                }

                @Override
                public PhoneNumber getPhoneNumber() {
                    // Parsed anew from the stored number string on every call, so each call
                    // returns a fresh PhoneNumber.
                    return PhoneNumber.parse(entry.getNumber());
                }

                @Override
                public AvailabilityStatus getAvailabilityStatus() {
                    AvailabilityStatus result = null;
                    // Looked up on every call in the adapter's current presence map, so
                    // setPresences followed by its redraw updates statuses without rebuilding any
                    // entries.
                    if (presences != null && presences.containsKey(entry.getNumber())) {
                        result = presences.get(entry.getNumber()).status;
                    }
                    return result;
                }

                @Override
                public void setAvailabilityStatus(AvailabilityStatus status) {

                }

                @Override
                public Uri getContactImage() {
                    return entry.getImageUri();

                }

                @Override
                public void setContactImage(Uri contactImage) {

                }

                @Override
                public String getEntryStatusText() {
                    return entry.getEntryStatusText();
                }

                @Override
                public void setEntryStatusText(String text) {

                }

                @Override
                public String getAboutMe() {
                    return entry.getAboutMe();
                }

                @Override
                public void setAboutMe(String text) {

                }

                @Override
                public String getFullAddress() {
                    return null;
                }
            };
        }
    }


    /**
     * Row for a local contact. It matches the recent-transfer row except that it has no corporate
     * image and records a local-contact transfer.
     */
    class ContactsTransferEntryViewHolder extends EntryViewHolder {

        public ContactsTransferEntryViewHolder(View itemView) {
            super(itemView, listListener, leftAdjustmentView, callTransfer);
            hideUnusedViews();
        }

        private void hideUnusedViews() {
            super.hideAddressLine();
            super.hideCallTypeView();
        }

        public void bindEntry(final CallTransferEntry entry) {
            super.bindEntry(convertEntry(entry), null, LookupType.TRANSFER, false, null);
            super.setAction(createTransferAction(entry));
        }

        private Action createTransferAction(CallTransferEntry entry) {
            Command onTransferExecuted = new Command() {
                @Override
                public void execute() throws PermissionException {
                    UsageTracking.actionTransferByLocalContact();
                }
            };
            CallTransferCommand command = new CallTransferCommand(callTransfer, entry, onTransferExecuted);
            return ActionFactory.transferAction(itemView.getContext(), command);
        }

        private EntryItemDisplayable convertEntry(final CallTransferEntry entry) {
            return new EntryItemDisplayable() {

                @Override
                public Uri getCorporateContactImage() {
                    return null;
                }

                @Override
                public void setCorporateContactImage(Uri corporateContactImage) {

                }

                @Override
                public boolean isFavorite() {
                    return false;
                }

                @Override
                public void setFavorite(boolean favorite) {

                }

                @Override
                public boolean shouldShowStatus() {
                    return true;
                }

                @Override
                public String getDisplayName() {
                    return entry.getName();
                }

                @Override
                public PhoneNumber getPhoneNumber() {
                    return PhoneNumber.parse(entry.getNumber());
                }

                @Override
                public AvailabilityStatus getAvailabilityStatus() {
                    AvailabilityStatus result = null;
                    if (presences != null && presences.containsKey(entry.getNumber())) {
                        result = presences.get(entry.getNumber()).status;
                    }
                    return result;
                }

                @Override
                public void setAvailabilityStatus(AvailabilityStatus status) {

                }

                @Override
                public Uri getContactImage() {
                    return entry.getImageUri();

                }

                @Override
                public void setContactImage(Uri contactImage) {

                }

                @Override
                public String getEntryStatusText() {
                    return entry.getEntryStatusText();
                }

                @Override
                public void setEntryStatusText(String text) {

                }

                @Override
                public String getAboutMe() {
                    return entry.getAboutMe();
                }

                @Override
                public void setAboutMe(String text) {

                }

                @Override
                public String getFullAddress() {
                    return null;
                }
            };
        }
    }
}
