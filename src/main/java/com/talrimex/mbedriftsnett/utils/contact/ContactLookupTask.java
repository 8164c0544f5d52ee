/*
 * Looks up contacts for a set of phone numbers off the main thread. It then delivers them,
 * together with a photo URI for each found number, to the subclass's onContactLookupFinished on
 * the main thread. The URI map is filled in doInBackground and read only after completion, in
 * onPostExecute.
 */
package com.talrimex.mbedriftsnett.utils.contact;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.tortevio.aquarius_contacts.contact.Contact;
import com.tortevio.aquarius_contacts.contact.ContactUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class ContactLookupTask extends
		AsyncTask<Object, Float, Map<String, Contact>> {

	private final Context context;
	private final Set<String> numbers;
    private final Map<String, Uri> contactUris = new HashMap<>();

	public ContactLookupTask(Context context, Set<String> numbers) {
		this.context = context;
		this.numbers = numbers;
	}

	@Override
	protected void onPostExecute(Map<String, Contact> result) {
		onContactLookupFinished(result, contactUris);
	}

	@Override
	protected Map<String, Contact> doInBackground(Object... arg0) {
		Map<String, Contact> contacts = ContactUtils.getContacts(context, numbers);
        for (Map.Entry<String, Contact> entry : contacts.entrySet()) {
            // Keys come from the contact map, so numbers without a contact get no URI entry, while
            // a found contact without a photo maps to null.
            contactUris.put(entry.getKey(),ContactImageUriFetcher.getPhotoUri(context, entry.getKey()));
        }
		return contacts;
	}

	public abstract void onContactLookupFinished(Map<String, Contact> resultMap, Map<String, Uri> imageUris);
}
