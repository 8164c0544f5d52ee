/*
 * Runs contact searches off the caller's thread and posts the results to a Handler. addQuery
 * queues a search term, and run polls the queue and searches through ContactUtils. Each found
 * Contact is wrapped in a ContactParcel, and the list is sent in a Message whose Bundle stores it
 * under CONTACT_RESULT_KEY. halt ends the loop.
 */
package com.tortevio.aquarius.utils.contact;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ContactSearchThread extends Thread
{

    public static final String CONTACT_RESULT_KEY = "KEY_CONTACT_SEARCH_RESULT";
    /**
     * volatile so that a halt call from another thread is seen by the loop in run.
     */
    private volatile boolean running = false;
    LinkedBlockingQueue<String> jobs = new LinkedBlockingQueue<String>(100);
    private Context context = null;
    private Handler handler;

    public ContactSearchThread(Context context, Handler.Callback callback)
    {
        super("ContactSearchThread");
        this.context = context;
        // The Handler is created on the constructing thread, so it uses that thread's Looper and
        // the callback runs there; that thread must have a Looper.
        handler = new Handler(callback);
    }

    public void addQuery(String searchTerm)
    {
        // Clearing first drops any pending terms, so only the newest term waits; a search already
        // running still finishes and posts its result.
        jobs.clear();
        jobs.add(searchTerm);
    }

    @Override
    public void run()
    {
        running = true;
        try
        {
            while (running)
            {
                // The timed poll makes the loop recheck running at least every 100 ms, so halt
                // takes effect within that time once the current search ends.
                String job = jobs.poll(100, TimeUnit.MILLISECONDS);
                if (job != null)
                {
                    searchContacts(job);
                }
            }
        }
        catch (InterruptedException e)
        {
        }
        Log.d("MB", "Halting contactSearchThread");
    }

    public void halt()
    {
        running = false;
    }

    public void searchContacts(String searchTerm)
    {
        List<Contact> contacts = ContactUtils.searchContacts(searchTerm, context);

        ArrayList<ContactParcel> contactsParcel = createParcels(contacts);

        Message contactMessage = createMessage(contactsParcel);

        // The message carries no what code, so the receiver identifies the result by its data
        // bundle.
        handler.sendMessage(contactMessage);
    }

    private ArrayList<ContactParcel> createParcels(List<Contact> contacts)
    {
        ArrayList<ContactParcel> contactsParcel = new ArrayList<ContactParcel>();
        for (Contact contact : contacts)
        {
            contactsParcel.add(new ContactParcel(contact));
        }
        return contactsParcel;
    }

    private Message createMessage(ArrayList<ContactParcel> contactsParcel)
    {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(CONTACT_RESULT_KEY, contactsParcel);
        Message contactMessage = new Message();
        contactMessage.setData(bundle);
        return contactMessage;
    }
}
