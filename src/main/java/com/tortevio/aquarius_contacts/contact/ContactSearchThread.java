package com.tortevio.aquarius_contacts.contact;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * When a user types a number into the number field in the app we're going to start
 * searching the contacts of the user to provide them auto-complete. By pulling this
 * search into its own thread we can provide a search result list as an auto-complete
 * feature.
 */
public class ContactSearchThread extends Thread {
    public static final String CONTACT_RESULT_KEY = "KEY_CONTACT_SEARCH_RESULT";

    private volatile boolean running = false;
    private Context context;
    private Handler handler;

    LinkedBlockingQueue<String> jobs = new LinkedBlockingQueue<>(100);

    public ContactSearchThread(Context context, Handler.Callback callback) {
        super("ContactSearchThread");
        this.context = context;
        this.handler = new Handler(callback);
    }

    public void addQuery(String query) {
        jobs.clear();
        jobs.add(query);
    }

    public void run() {
        running = true;
        try {
            while (running) {
                String query = jobs.poll(100, TimeUnit.MILLISECONDS);
                if (query != null) {
                    searchContacts(query);
                }
            }
        } catch (InterruptedException e) {

        }
        Log.d("MB", "Halting contactSearchThread");
    }

    public void halt() {
        this.running = false;
    }

    public void searchContacts(final String query) {
        List<Contact> contacts = ContactUtils.searchContacts(query, context);
        Message msg = createMessage(createParcels(contacts));
        handler.sendMessage(msg);
    }

    private ArrayList<ContactParcel> createParcels(final List<Contact> contacts) {
        ArrayList<ContactParcel> parcels = new ArrayList<>();
        for (Contact contact: contacts) {
            parcels.add(new ContactParcel(contact));
        }
        return parcels;
    }

    private Message createMessage(final ArrayList<ContactParcel> parcels) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(CONTACT_RESULT_KEY, parcels);
        Message msg = new Message();
        msg.setData(bundle);
        return msg;
    }

}
