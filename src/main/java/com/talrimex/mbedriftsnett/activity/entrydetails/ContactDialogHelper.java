/*
 * Saves a directory entry to the device contacts. showContactDialog looks for contacts that match
 * the display name and phone number. With no match it opens an account chooser at once; otherwise
 * it offers a dialog that either updates a chosen match or adds a new contact. Creating a contact
 * saves the details built by ContactDetailsHelper, then starts a background Glide download of the
 * entry's corporate image. When the download finishes, the image is inserted as the photo of the
 * raw contact found by phone number. Every step shares the context, parcel, display name and
 * callback passed to the constructor.
 */
package com.talrimex.mbedriftsnett.activity.entrydetails;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.FutureTarget;
import com.tortevio.aquarius_contacts.contact.ContactDetails;
import com.tortevio.aquarius_contacts.contact.ContactUtils;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.domain.parcel.NumberEntryParcel;
import com.talrimex.mbedriftsnett.permissions.PermissionHelper;
import com.talrimex.mbedriftsnett.utils.GlideLoaderHelper;
import com.talrimex.mbedriftsnett.utils.contact.ContactImageUriFetcher;
import com.talrimex.mbedriftsnett.utils.contact.ContactListAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

class ContactDialogHelper
{
    private NumberEntryParcel numberEntryParcel;
    private Context context;
    private String displayName;
    private ContactAddedCallback contactAddedCallback;

    ContactDialogHelper(Context context, NumberEntryParcel numberEntryParcel, String displayName, ContactAddedCallback contactAddedCallback)
    {
        this.context = context;
        this.numberEntryParcel = numberEntryParcel;
        this.displayName = displayName;
        this.contactAddedCallback = contactAddedCallback;
    }

    void showContactDialog()
    {

        NumberEntry numberEntry = numberEntryParcel.getNumberEntry();

        // Stays empty when the entry has no phone number; findContacts is called with it either
        // way.
        String number = "";
        if (numberEntry.getPhoneNumber() != null)
        {
            number = numberEntry.getPhoneNumber().getFullNumber();
        }

        Set<Long> ids = ContactUtils.findContacts(context, displayName, number);

        // With no matching contact there is nothing to update, so the user goes straight to
        // choosing where to create one.
        if (ids.size() == 0)
        {
            showAccountChooser();
        } else
        {
            showCreateContactDialog(ids);
        }
    }

    /**
     * The spinner lists the matched contact ids through ContactListAdapter. Both buttons are wired
     * before the dialog is shown.
     */
    private void showCreateContactDialog(final Set<Long> ids)
    {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.add_contact_dialog);
        dialog.setTitle(context.getResources().getString(R.string.entrydetails_savecontact));

        Spinner spinner = (Spinner) dialog.findViewById(R.id.add_contact_dialog_spinner);
        ContactListAdapter contactListAdapter = new ContactListAdapter(context, ids);

        contactListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(contactListAdapter);
        setupContactDialogAddButton(dialog);
        setupContactDialogUpdateButton(dialog, spinner);

        dialog.show();
    }

    private void setupContactDialogAddButton(final Dialog dialog)
    {
        Button button = (Button) dialog.findViewById(R.id.add_contact_dialog_button_add);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The account chooser is a separate AlertDialog, so dismissing this dialog
                // afterwards does not close it.
                showAccountChooser();
                dialog.dismiss();
            }
        });
    }

    private ContactDetails createContactDetails()
    {
        return ContactDetailsHelper.toContactDetails(numberEntryParcel.getNumberEntry(), displayName);
    }

    private void setupContactDialogUpdateButton(final Dialog dialog, final Spinner spinner)
    {
        Button button = (Button) dialog.findViewById(R.id.add_contact_dialog_button_update);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The unboxing cast expects the adapter's items to be the Long ids found in
                // showContactDialog. An update neither fetches the image nor calls the callback;
                // only creation does.
                long selectedContact = (long) spinner.getSelectedItem();
                ContactDetails contactDetails = createContactDetails();

                ContactUtils.updateContact(context, selectedContact, contactDetails, null);
                Toast.makeText(context, context.getString(R.string.contact_updated), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    /**
     * Lists each account name once and adds a final "save to phone" row. The tapped row then
     * decides where createContact or createLocalContact stores the details.
     */
    private void showAccountChooser()
    {
        AccountManager accountManager = AccountManager.get(context);
        final List<Account> googleAccounts = Arrays.asList(accountManager.getAccounts());
        final List<Account> accounts = new ArrayList<>();

        // Keying by name keeps only the last account seen with each name, so two accounts with the
        // same name but different types show as one row.
        HashMap<String, Account> uniqueAccounts = new HashMap<>();
        for (Account account : googleAccounts)
        {
            uniqueAccounts.put(account.name, account);
        }

        accounts.addAll(uniqueAccounts.values());

        // One slot more than the account count for the phone option. For example, 2 unique
        // accounts give 3 values: names at 0 and 1, and the phone row at 2.
        final CharSequence[] values = new CharSequence[accounts.size() + 1];
        int index;
        for (index = 0; index < accounts.size(); index++)
        {
            values[index] = accounts.get(index).name;
        }
        values[index] = context.getResources().getString(R.string.entrydetails_save_phone);
        // After the loop, index equals accounts.size(), which is the row of the phone option.
        final int phoneIndex = index;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setTitle(context.getResources().getString(R.string.entrydetails_choose_account));
        dialogBuilder.setItems(values, (dialog, which) ->
        {

            ContactDetails contactDetails = createContactDetails();
            // Rows below phoneIndex map straight to the accounts list, because values was filled
            // from that list in the same order.
            if (which == phoneIndex)
            {
                ContactUtils.createLocalContact(context, contactDetails, null);
            } else
            {
                ContactUtils.createContact(context, contactDetails, accounts.get(which), null);
            }

            // The image fetch starts only after the contact is created, because the photo is later
            // attached to the raw contact looked up by number.
            addContactImage();

            // The callback and toast run at once and do not wait for the image download.
            contactAddedCallback.onContactAdded();
            Toast.makeText(context, context.getString(R.string.contact_saved), Toast.LENGTH_SHORT).show();

        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Only an entry with a corporate image URL starts a download, and it requests the LARGE size
     * from GlideLoaderHelper.
     */
    private void addContactImage()
    {
        Uri imageUrl = numberEntryParcel.getNumberEntry().corporateImageUrl;
        if (imageUrl != null)
        {
            GlideUrl glideUrl = GlideLoaderHelper.getGlideUrl(context, imageUrl, GlideLoaderHelper.ImageSize.LARGE);
            LoadCacheImageTask task = new LoadCacheImageTask(context, glideUrl);
            task.execute();
        }
    }

    /**
     * Downloads the image file off the main thread in doInBackground. onPostExecute then writes it
     * into the contacts provider on the UI thread.
     */
    private class LoadCacheImageTask extends AsyncTask<Void, Void, File>
    {

        Context context;
        GlideUrl glideUrl;

        LoadCacheImageTask(Context context, GlideUrl glideUrl)
        {
            this.context = context;
            this.glideUrl = glideUrl;
        }

        @Override
        protected File doInBackground(Void... voids)
        {
            // downloadOnly returns a FutureTarget for the cached file; future.get blocks this
            // background thread until the load ends.
            FutureTarget<File> future = Glide.with(context)
                    .load(glideUrl)
                    .downloadOnly(100, 100);
            File cacheFile = null;

            try
            {
                // On interruption or a failed load the exception is printed and null is returned,
                // which onPostExecute skips.
                cacheFile = future.get();
            } catch (InterruptedException | ExecutionException e)
            {
                e.printStackTrace();
            }

            return cacheFile;
        }

        @Override
        protected void onPostExecute(File imageFile)
        {


            if (imageFile != null && imageFile.exists())
            {

                Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

                // Add image to existing contact
                if (PermissionHelper.havePermission(context, Manifest.permission.READ_CONTACTS)
                        && numberEntryParcel.getNumberEntry().getPhoneNumber() != null)
                {
                    // Finds the contact id by the entry's full phone number, then the first raw
                    // contact under that id, which receives the photo.
                    long contactID = ContactImageUriFetcher.getContactIDFromNumber(context, numberEntryParcel.getNumberEntry().getPhoneNumber().getFullNumber());
                    String rawContactId = getRawContactId(String.valueOf(contactID));

                    // The raw contact id string is parsed as a long and then narrowed to int for
                    // the insert.
                    if (!rawContactId.isEmpty())
                    {
                        insertContactPhoto(imageBitmap, (int) Long.parseLong(rawContactId));
                    }
                }
            }
        }

        /**
         * Compresses the bitmap to PNG bytes and inserts them as a new Photo data row for the raw
         * contact. IS_SUPER_PRIMARY set to 1 makes it the contact's main photo. A failed batch is
         * only printed.
         */
        private void insertContactPhoto(Bitmap imageBitmap, int rawContactId)
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray())
                    .build());

            try
            {
                // The bytes were already copied into the operation above, so flushing here does
                // not change what is stored.
                stream.flush();
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (IOException | RemoteException | OperationApplicationException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Queries RawContacts for rows with the given contact id and returns the _ID of the first
         * row. It returns the initial empty string when the cursor is null or has no rows.
         */
        String getRawContactId(String contactID)
        {

            String rawContactId = "";

            // Querying the table ContactsContract.RawContacts to get the raw_contact_id

            Uri rawContactUri = ContactsContract.RawContacts.CONTENT_URI;
            String[] projection = new String[]{ContactsContract.RawContacts._ID};

            // The id is bound through the "?" placeholder instead of being joined into the
            // selection text.
            String selection = ContactsContract.RawContacts.CONTACT_ID + " = ?";
            String[] selectionArgs = new String[]{contactID};

            Cursor rawContactCursor = context.getContentResolver().query(rawContactUri, projection, selection, selectionArgs, null);

            if (rawContactCursor != null)
            {
                if (rawContactCursor.moveToFirst())
                {
                    rawContactId = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts._ID));
                }
                rawContactCursor.close();

            }

            return rawContactId;
        }

    }
}
