/*
 * Shows search results as list rows and chooses the row's action from the lookup type: call,
 * transfer or conference add. Each row is bound through ListItemGuiCache with name, number,
 * highlighted query matches, address and presence. setQuery and setLookupType only store values
 * that the next getView calls read, and setEntries replaces the rows and refreshes the list.
 */
package com.talrimex.mbedriftsnett.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.tortevio.aquarius.utils.contact.Contact;
import com.talrimex.mbedriftsnett.activity.lookup.LookupType;
import com.talrimex.mbedriftsnett.adapter.support.ActionFactory;
import com.talrimex.mbedriftsnett.adapter.support.CallTransfer;
import com.talrimex.mbedriftsnett.adapter.support.CallTransferCommand;
import com.talrimex.mbedriftsnett.adapter.support.Command;
import com.talrimex.mbedriftsnett.domain.Presence;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.List;

public class SearchResultAdapter extends ArrayAdapter<EntryItemDisplayable> {

	private final Activity activity;
	private final CallTransfer callTransfer;

	private String query;
	/**
	 * Passed to every call action. It is null when the one-argument constructor is used.
	 */
	private Command extraCallAction;

	private LookupType lookupType = LookupType.NORMAL;

	public SearchResultAdapter(Activity activity) {
		super(activity, 0);
		this.activity = activity;
		callTransfer = new CallTransfer(activity);
	}

	public SearchResultAdapter(Activity activity, Command extraCallAction) {
		super(activity, 0);
		this.activity = activity;
		this.extraCallAction = extraCallAction;
		callTransfer = new CallTransfer(activity);
	}

	public void setEntries(List<EntryItemDisplayable> entries) {
		clear();
		addEntries(entries);
		notifyDataSetChanged();		
	}

	private void addEntries(List<EntryItemDisplayable> entries) {
		for (EntryItemDisplayable entry : entries) {
			add(entry);
		}
	}

	/**
	 * Returning false makes the list ask isEnabled for each row, which is what lets hidden-number
	 * rows be disabled.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {

		EntryItemDisplayable item = getItem( position );

		// Contacts can always be selected. Other entries are disabled only when they have a number
		// and that number is hidden.
		if (item instanceof Contact) {
			return true;
		}

		PhoneNumber phoneNumber = getItem(position).getPhoneNumber();

		if (phoneNumber == null || (phoneNumber.isHidden() == false)) {
			return true;
		}

		return false;
	}

	@Override
	public View getView(int pos, View recycledView, ViewGroup viewGroup) {
		ListItemGuiCache guiCache = ListItemGuiCache.newOrCached(recycledView, viewGroup, getContext());
		EntryItemDisplayable entry = getItem(pos);
		configureFromEntryItem(guiCache, entry);
		return guiCache.getMainView();
	}

	private void configureFromEntryItem(ListItemGuiCache guiCache, EntryItemDisplayable entry) {
		guiCache.setNameAndNumber(entry.getDisplayName(), entry.getPhoneNumber());
		// Runs after setNameAndNumber so that highlighting applies to the text just set.
		guiCache.colorCharactersMatching(query);
		guiCache.setAddress(entry.getFullAddress());
		setPresence(guiCache.statusView, entry);

		// The lookup type decides which single action the row's button gets. For example, TRANSFER
		// gives each row a command that transfers the call to that entry.
		switch(lookupType) {
			case TRANSFER:
				setTransferAction(guiCache, entry);
				break;
			case NORMAL:
				setCallAction(guiCache, entry.getPhoneNumber());
				break;
			case CONFERENCE:
				setConferenceAction(guiCache, entry);
				break;
			default:
		}
	}

	private void setTransferAction(ListItemGuiCache guiCache, EntryItemDisplayable entryItem) {
		guiCache.setAction(ActionFactory.transferAction(getContext(),new CallTransferCommand(callTransfer, entryItem)));
	}

	private void setCallAction(ListItemGuiCache guiCache, PhoneNumber phoneNumber) {
		guiCache.setAction(ActionFactory.callAction(getContext(), phoneNumber, extraCallAction));
	}

	private void setConferenceAction(ListItemGuiCache guiCache, EntryItemDisplayable entryItem) {
		guiCache.setAction(ActionFactory.createConferenceAddAction(getContext(), entryItem));
	}

	/**
	 * Status hidden by the entry: GONE, so the icon takes no space. Status wanted but null, or
	 * with no drawable: INVISIBLE, so the icon's space is kept for alignment.
	 */
	private void setPresence(ImageView statusView, EntryItemDisplayable entry) {

		if (entry.shouldShowStatus() == true) {

			if (entry.getAvailabilityStatus() != null) {
				Drawable drawable = Presence.getStatusDrawable(activity, entry.getAvailabilityStatus(), false);

				if (drawable != null) {
					statusView.setImageDrawable(drawable);
					statusView.setVisibility(View.VISIBLE);
				} else {
					statusView.setVisibility(View.INVISIBLE);
				}

			} else {
				statusView.setVisibility(View.INVISIBLE);
			}

		} else {
			statusView.setVisibility(View.GONE);
		}
	}

	/**
	 * Does not refresh the list; rows pick up the new type when they are next bound.
	 */
	public void setLookupType(LookupType type) {
		lookupType = type;
	}

	public String getQuery() {
		return query;
	}

	/**
	 * Stored only. It takes effect when rows are next bound, for example after setEntries.
	 */
	public void setQuery(String query) {
		this.query = query;
	}
}
