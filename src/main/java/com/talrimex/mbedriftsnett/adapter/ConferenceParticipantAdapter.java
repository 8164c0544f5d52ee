/*
 * Lists conference participants in an ArrayAdapter, sorted with FavoriteEntryComparator; each row
 * shows name, number and presence, plus an action built from this adapter and that participant for
 * removal. Every data-set change made through the adapter is also reported to the
 * ListAdapterCallback given at construction.
 */
package com.talrimex.mbedriftsnett.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.talrimex.mbedriftsnett.adapter.support.ActionFactory;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;
import com.talrimex.mbedriftsnett.view.dialer.PermissionCallback;

import java.util.Collections;
import java.util.List;

public class ConferenceParticipantAdapter extends ArrayAdapter<FavoriteEntry> {

    private Activity activity;
    private ListAdapterCallback callback;
    private PermissionCallback permissionCallback;
    private FavoriteEntryComparator comparator;

    public ConferenceParticipantAdapter(Activity activity, ListAdapterCallback callback, PermissionCallback permissionCallback) {
        super(activity, 0);
        this.activity = activity;
        this.callback = callback;
        this.permissionCallback = permissionCallback;
        this.comparator = new FavoriteEntryComparator();
    }

    public void setEntries(List<FavoriteEntry> conferenceEntries) {
        clear();
        // Sorts the caller's list in place before copying it in. ArrayAdapter's clear and add also
        // call notifyDataSetChanged while notify-on-change is on, so the callback can run several
        // times per call.
        Collections.sort(conferenceEntries, comparator);
        addEntries(conferenceEntries);
        notifyDataSetChanged();
    }

    private void addEntries(List<FavoriteEntry> entries) {
        for (FavoriteEntry entry : entries) {
            add(entry);
        }
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is never reused.
        ConferenceParticipantInflater inflater = new ConferenceParticipantInflater(parent, activity);
        FavoriteEntry item = getItem(position);
        PhoneNumber phoneNumber = item.getPhoneNumber();
        inflater.setNameAndNumber(item.getDisplayName(), phoneNumber);
        inflater.setAction(ActionFactory.removeFromConferenceAction(this, item), permissionCallback);
        inflater.setPresence(item.availStatus);
        return inflater.getMainView();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        callback.onDataSetChanged();
    }
}
