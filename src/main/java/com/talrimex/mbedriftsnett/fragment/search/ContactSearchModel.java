/*
 * Turns a stream of search queries into lists of matching device contacts and delivers them to a
 * callback on the main thread. updateQuery pushes queries into a PublishSubject, and
 * initContactsSubject subscribes to it: it debounces, runs the contact lookup on the io scheduler,
 * wraps each Contact as a DisplayableContact, and reports results or errors. Both methods return
 * silently when READ_CONTACTS is not granted. initContactsSubject has to subscribe before queries
 * arrive, because a PublishSubject drops values sent while it has no subscriber. disposeDisposable
 * ends the subscription.
 */
package com.talrimex.mbedriftsnett.fragment.search;

import android.Manifest;
import android.content.Context;

import com.tortevio.aquarius_contacts.contact.Contact;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.domain.DisplayableContact;
import com.talrimex.mbedriftsnett.permissions.PermissionHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ContactSearchModel {

    private final Context context;
    private final LocalContactSearchCallback searchCallback;
    /**
     * Queries pushed here reach the search chain only while the subscription from
     * initContactsSubject is active.
     */
    private PublishSubject<String> subject = PublishSubject.create();
    private Disposable disposable;

    ContactSearchModel(final Context context, final LocalContactSearchCallback searchCallback) {
        this.context = context;
        this.searchCallback = searchCallback;
    }

    void updateQuery(String query) {
        if (PermissionHelper.noPermission(context, Manifest.permission.READ_CONTACTS)) {
            return;
        }
        // RxJava 2 rejects null values, so null becomes the empty string, which MbContactUtils
        // treats as no filter and answers with every phone row.
        String searchQuery = query != null ? query : "";
        subject.onNext(searchQuery);
    }

    void initContactsSubject() {
        if (PermissionHelper.noPermission(context, Manifest.permission.READ_CONTACTS)) {
            return;
        }
        // Only the last query after 100 ms of quiet is searched, so typing "a", "an", "ann" within
        // 100 ms runs one search for "ann". doOnError reports each failure, then retry
        // resubscribes to the subject, so later queries are still searched after an error.
        disposable = subject
                .debounce(100, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(query -> MbContactUtils.searchContacts(query, context))
                .concatMap(this::toResultEntries)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> searchCallback.onLocalContactResultError(e instanceof Exception ? (Exception) e : new Exception(e)))
                .retry()
                .subscribe(
                        searchCallback::onLocalContactsResultSuccess,
                        e -> searchCallback.onLocalContactResultError((Exception) e));
    }

    /**
     * Wraps synchronously into a single emission; a null contact list yields an empty result list.
     */
    private Observable<List<EntryItemDisplayable>> toResultEntries(List<Contact> contacts) {
        final ArrayList<EntryItemDisplayable> entries = new ArrayList<>();
        if (contacts != null) {
            for (Contact contact : contacts) {
                entries.add(new DisplayableContact(contact));
            }
        }
        return Observable.just(entries);
    }

    /**
     * Does nothing when the subscription was never created, for example without permission, or
     * when it is already disposed.
     */
    public void disposeDisposable() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
