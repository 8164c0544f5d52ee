/*
 * Feeds a spinner with contact ids and shows each one as the contact's display name, or a fixed
 * resource string when the name is empty. The id set is copied into a list whose order follows the
 * set's iteration order, and positions index into that copy. Names are looked up again every time
 * a row is bound.
 */
package com.talrimex.mbedriftsnett.utils.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tortevio.aquarius_contacts.contact.ContactUtils;
import com.talrimex.mbedriftsnett.R;

import java.util.ArrayList;
import java.util.Set;

public class ContactListAdapter extends ArrayAdapter<Long>{

	private LayoutInflater inflater;
	private ArrayList<Long> ids;
    private Context context;

	public ContactListAdapter(Context context, Set<Long> ids) {
		// This copy and the one passed to the superclass come from the same set, so
		// getItem(position) and the name shown at that position refer to the same id.
		super(context, android.R.layout.simple_spinner_item, new ArrayList<>(ids));
		this.ids = new ArrayList<Long>(ids);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v;
		if (convertView == null) {
			// The closed view uses simple_spinner_item and the open list uses
			// simple_spinner_dropdown_item; both have a TextView root, which the cast relies on.
			v = (TextView) inflater.inflate(
					android.R.layout.simple_spinner_item, parent, false);
		} else {
			v = (TextView) convertView;
		}

		v.setText(getDisplayName(position));

		return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView v;
		if (convertView == null) {
			v = (TextView) inflater.inflate(
					android.R.layout.simple_spinner_dropdown_item, parent,
					false);
		} else {
			v = (TextView) convertView;
		}

		v.setText(getDisplayName(position));
		return v;
	}

	private String getDisplayName(int position) {
		Long id = ids.get(position);
		String name = ContactUtils.getDisplayName(getContext(),
				id);
		if (TextUtils.isEmpty(name)) {
            return context.getResources().getString(R.string.contactlistadapter_noname);
		} else {
			return name;
		}
	}
}
