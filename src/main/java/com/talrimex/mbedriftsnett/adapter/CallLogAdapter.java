/*
 * Backs a RecyclerView of grouped call-log entries, binding each group with a display name,
 * images, presence and the hunt groups loaded once at construction. setEntryGroups attaches
 * presence to the groups and restarts a background contact lookup over their full numbers. When
 * the lookup finishes, the contacts it found are merged into a cache and every row is redrawn, so
 * names change from the group's own name to the contact's display name. Contact images come
 * separately through setContactImageUris and are matched by number when a row binds.
 */
package com.talrimex.mbedriftsnett.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortevio.aquarius.utils.ListUtils;
import com.tortevio.aquarius_contacts.contact.Contact;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.EntryListListener;
import com.talrimex.mbedriftsnett.domain.CallLogEntryGroup;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.ImageUriContact;
import com.talrimex.mbedriftsnett.domain.Presence;
import com.talrimex.mbedriftsnett.fragment.callog.CallLogEntryGroupHolder;
import com.talrimex.mbedriftsnett.permissions.PermissionHelper;
import com.talrimex.mbedriftsnett.utils.HuntGroupResolver;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;
import com.talrimex.mbedriftsnett.utils.contact.ContactLookupTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CallLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<CallLogEntryGroup> entryItems;
    private final View toolbarTitleView;
    private final EntryListListener listListener;
    /**
     * Keyed by full number. Lookup results are only merged in and never removed, so contacts found
     * for earlier lists stay cached.
     */
    private Map<String, Contact> contactInfoCache = new HashMap<>();
    /**
     * The lookup in flight, or null. Only one is held at a time, and a new lookup cancels the old
     * one first.
     */
    private ContactLookupTask contactLookupTask = null;
    private List<HuntGroup> huntGroups;
    private List<ImageUriContact> uriContacts = new ArrayList<ImageUriContact>();

    public CallLogAdapter(Activity context, View toolbarTitleView, EntryListListener listener) {
        this.context = context;
        this.toolbarTitleView = toolbarTitleView;
        this.listListener = listener;
        entryItems = new ArrayList<>();
        huntGroups = HuntGroupResolver.getHuntGroups(this.context);
        // The entry list is still empty here, so this first lookup has no numbers; setEntryGroups
        // runs it again with the real ones.
        reloadContactInfo();
    }

    public void setEntryGroups(List<CallLogEntryGroup> entries, Map<String, Presence> presences) {
        entryItems.clear();
        for (CallLogEntryGroup group : entries) {
            if (presences != null) {
                // Presence is looked up by full number first, then by actual number. A group with
                // no match keeps whatever presence it already had.
                Presence presence = presences.get(group.phoneNumber.getFullNumber());
                if (presence == null) {
                    presence = presences.get(group.phoneNumber.getActualNumber());
                }
                if (presence != null) {
                    group.setPresence(presence);
                }
            }
            entryItems.add(group);
        }
        reloadContactInfo();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return entryItems != null ? entryItems.size() : 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new CallLogEntryGroupHolder(v, listListener, toolbarTitleView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CallLogEntryGroup group = entryItems.get(position);
        // Image fields are recomputed on every bind. Uris given to setContactImageUris, which does
        // not notify, appear only when a row is next bound.
        group.corporateImageUri = group.getCorporateImageUri();
        group.entryImageUri = getImageUriForGroup(group.phoneNumber.getNumber());
        ((CallLogEntryGroupHolder) holder).bindGroup(getName(group), group, huntGroups);
    }

    /**
     * A linear scan that returns the image of the first contact whose phone number equals the
     * given number exactly; it returns null when nothing matches or the list is null or empty.
     */
    private Uri getImageUriForGroup(String number) {
        if (ListUtils.notNullOrEmpty(uriContacts)) {
            for (ImageUriContact contact : uriContacts) {
                if (contact.getPhoneNumber().equals(number)) {
                    return contact.getImageUri();
                }
            }
        }
        return null;
    }

    /**
     * Prefers the display name of a cached contact for the group's full number and falls back to
     * the group's own name until a lookup has found one.
     */
    private String getName(CallLogEntryGroup group) {
        String key = group.phoneNumber.getFullNumber();
        if (contactInfoCache.containsKey(key)) {
            return contactInfoCache.get(key).getDisplayName();
        }
        return group.getName();
    }

    private void reloadContactInfo() {
        cancelCurrentContactLookupTask();
        startContactLookup();
    }

    public void cancelCurrentContactLookupTask() {
        if (contactLookupTask != null) contactLookupTask.cancel(true);
        contactLookupTask = null;
    }

    private void startContactLookup() {
        // Without the contacts permission no lookup runs, names stay as the groups give them and
        // contactLookupTask stays null.
        if (PermissionHelper.noPermission(context, Manifest.permission.READ_CONTACTS)) {
            return;
        }
        // A set, so groups sharing a full number are looked up once; groups without a phone number
        // are skipped.
        Set<String> phoneNumbers = new HashSet<>();
        for (int i = 0; i < getItemCount(); i++) {
            CallLogEntryGroup group = entryItems.get(i);
            if (group.phoneNumber != null) {
                phoneNumbers.add(group.phoneNumber.getFullNumber());
            }
        }
        contactLookupTask = new ContactLookupTask(context, phoneNumbers) {
            @Override
            public void onContactLookupFinished(Map<String, Contact> contactInfoCache, Map<String, Uri> uriContacts) {
                CallLogAdapter.this.contactInfoCache.putAll(contactInfoCache);
                CallLogAdapter.this.notifyDataSetChanged();
            }
        };
        TaskExecutor.threadPoolExecute(contactLookupTask);
    }

    public void setContactImageUris(List<ImageUriContact> contacts) {
        this.uriContacts = contacts;
    }

    /**
     * Returns null until a finished lookup has found a contact for that full number.
     */
    public Contact getContact(String fullNumber) {
        return contactInfoCache.get(fullNumber);
    }
}
