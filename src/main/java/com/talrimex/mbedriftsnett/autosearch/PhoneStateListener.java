/*
 * Receives telephony call-state changes and drives the auto-search overlay, the transfer
 * notification and a background number lookup for incoming callers. Each state change goes to
 * AutoSearchStateMachine, which calls back into the handle* methods below. handleIncomingCall sets
 * currentNumber, handleCallOffHook reads it, and handleCallEnded clears it. SearchTask also reads
 * it when its lookup finishes. Only the most recent lookup is kept in searchTask, and starting a
 * new one cancels a running predecessor. Numbers found in the configuration's own-number list are
 * ignored throughout.
 */
package com.talrimex.mbedriftsnett.autosearch;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.tortevio.aquarius_contacts.contact.ContactUtils;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.domain.SearchResult;
import com.talrimex.mbedriftsnett.permissions.PermissionHelper;
import com.talrimex.mbedriftsnett.service.configuration.ConfigurationPersistor;
import com.talrimex.mbedriftsnett.service.search.WhoisSearchService;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;
import com.talrimex.mbedriftsnett.utils.UserHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PhoneStateListener extends android.telephony.PhoneStateListener implements AutoSearchStateMachine.AutoSearchStateMachineListener {
	/**
	 * Shortest number, in characters, that isValidNumber accepts.
	 */
	private static final int MIN_NUMBER_LENGTH = 3;

	private final Context context;
	private final AndroidSettings settings;
	private final AutoSearchViewManager viewManager;
	private final TransferNotificationManager transferManager;
	private final ConnectivityManager connectivityManager;
	private final AutoSearchStateMachine stateMachine;
	private final Configuration configuration;
	private final WhoisSearchService searchService;
	private final PermissionNotificationHandler notificationHandler;

	private StringBuilder callStateLogBuilder = new StringBuilder();

	/**
	 * Caller of the current call, or null between calls. It is null when no call was seen or after
	 * handleCallEnded, and PhoneNumber.HIDDEN for an empty incoming number.
	 */
	private PhoneNumber currentNumber;
	/**
	 * Latest lookup started by searchFor, kept so that a newer search can cancel it.
	 */
	private SearchTask searchTask;

	/**
	 * The configuration is read once here, so isOwnNumber compares against the own-number list as
	 * it stood when this listener was built.
	 */
	public PhoneStateListener(Context context) {
		Crashlytics.log(Log.VERBOSE, "PhoneStateListener", "Constructor()");

		this.context = context;
		settings = AndroidSettings.getInstance(context);
		viewManager = AutoSearchViewManager.getInstance(context);
		transferManager = new TransferNotificationManager(context);
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		stateMachine = new AutoSearchStateMachine(this);
		configuration = ConfigurationPersistor.getConfiguration(context);
		searchService = new WhoisSearchService(context);
		notificationHandler = new PermissionNotificationHandler(context);
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		Crashlytics.log(Log.DEBUG, "PhoneStateListener", "onCallStateChanged(state:" + state + ")");
		logCallState(state, incomingNumber);
		// The state machine decides which of the handle* callbacks fires for this transition.
		stateMachine.update(state, incomingNumber);
	}

	// ---------
	// StateMachine overrides
	// ---------
	@Override
	public void handleCallOffHook() {
		Crashlytics.log(Log.DEBUG, "PhoneStateListener", "handleCallOffHook()");
		// Outgoing calls never pass through handleIncomingCall, so currentNumber is null for them
		// and nothing is shown here.
		if (currentNumber != null && !isOwnNumber(currentNumber)) {
			if (settings.isAutoSearchTransferEnabled()) {
				if (PermissionHelper.haveSufficientPermissionsForAutoSearch(context)) {
					UsageTracking.actionAutoSearchTransferWindow();
					viewManager.showAutoSearch();
				} else {
					// The action panel and the transfer notification below are still shown when
					// permissions are missing; only the overlay is withheld.
					notificationHandler.setAutoSearchPermissionDenied(true);
					showPermissionNotificationIfNecessary();
				}
			} else {
				viewManager.hideAutoSearch();
			}
			transferManager.handleCallOffhook(currentNumber);
			viewManager.showActionPanel(currentNumber);
		}
	}

	private void showPermissionNotificationIfNecessary() {
		if(notificationHandler.shouldShowPermissionNotification()) {
				notificationHandler.showPermissionNotification();
		}
	}

	@Override
	public void handleRingingByMultiCalls() {
		Crashlytics.log(Log.DEBUG, "PhoneStateListener", "handleRingingByMultiCalls()");
		viewManager.forcedCloseAutoSearch();
	}

	@Override
	public void handleCallEnded() {
		Crashlytics.log(Log.DEBUG, "PhoneStateListener", "handleCallEnded()");
		currentNumber = null;
		viewManager.resetAutoSearch();
		transferManager.handleCallEnded();
		showPermissionNotificationIfNecessary();
	}

	@Override
	public void handleIncomingCall(String incomingNumber) {
		Crashlytics.log(Log.DEBUG, "PhoneStateListener", "handleIncomingCall()");

		// This check runs before viewManager.clear(), so a call from the user's own number leaves
		// the current view and currentNumber untouched.
		if (isOwnNumber(PhoneNumber.parse(incomingNumber))) {
			// Do nothing if the other party is one of the users own numbers
			return;
		}

		viewManager.clear();

		// Without a token, currentNumber is not updated. The validity check below then sees
		// whatever value it already holds, which is null once handleCallEnded has run.
		if (!AndroidSettings.getInstance(context).hasToken()) {
			viewManager.setSearchStatusMessage(context.getString(R.string.autosearch_error_no_subscription));
			UserHelper.clearToken(context);
		} else {
			updateCurrentNumber(incomingNumber);
		}

		if (currentNumberIsValid()) {
			boolean notInAddressBook = !numberIsInAddressBook(currentNumber.getNumber());
			// The overlay is shown for queued calls even when the caller is a known contact. For
			// example, a contact calling via a queue gets the overlay, but notInAddressBook is
			// false, so the else branch shows the contact name and queue info instead of
			// searching.
			boolean queueSearch = currentNumber.isViaQueue() || notInAddressBook;
			boolean sufficientPermissions = PermissionHelper.haveSufficientPermissionsForAutoSearch(context);

			if (queueSearch && willAutoSearch()) {
				if (sufficientPermissions) {
					UsageTracking.actionAutoSearch();
					viewManager.showIncomingAutoSearchFor(currentNumber);
					viewManager.showCloseButton();
				} else {
					notificationHandler.setAutoSearchPermissionDenied(true);
				}
			}
			// A network search needs all four conditions: a visible number, auto-search allowed,
			// permissions granted and the number missing from contacts. Hidden numbers only ever
			// get the hidden label.
			if (!currentNumber.isHidden() && willAutoSearch() && sufficientPermissions && notInAddressBook) {
				searchFor(currentNumber);
			} else if (currentNumber.isHidden()) {
				viewManager.setSingleLine(context.getString(R.string.hidden_number));
			} else {
				String contactName = getContactName(currentNumber.getNumber());
				if (!TextUtils.isEmpty(contactName)) {
					viewManager.setLocalContact(contactName);
				} else {
					viewManager.setSingleLine(currentNumber.getNumber());
				}

				if (currentNumber.isViaQueue()) {
					viewManager.setQueueInfo(currentNumber);
				}
			}
		} else {
			Crashlytics.log(Log.DEBUG, "PhoneStateListener", "Ignoring incoming call: XXX XX XXX");
		}
	}

	/**
	 * A number counts as own only on an exact string match of its actual number against
	 * oneNumberNumbers. A null number or a missing list both give false.
	 */
	private boolean isOwnNumber(PhoneNumber number) {
		if (number == null) {
			return false;
		}

		boolean ownNumber = false;
		if (this.configuration != null && this.configuration.oneNumberNumbers != null) {
			for (String oneNumberNumber : this.configuration.oneNumberNumbers) {
				if (oneNumberNumber.equals(number.getActualNumber())) {
					ownNumber = true;
					break;
				}
			}
		}

		return ownNumber;
	}

	private boolean currentNumberIsValid() {
		return currentNumber != null && isValidNumber(currentNumber.getNumber());
	}

	/**
	 * Without READ_CONTACTS, every number is treated as not in the address book, which makes it
	 * eligible for a network search.
	 */
	private boolean numberIsInAddressBook(String number) {
		if (PermissionHelper.havePermission(context, Manifest.permission.READ_CONTACTS)) {
			return !ContactUtils.findContacts(context, "", number).isEmpty();
		}

		return false;
	}

	private String getContactName(String number) {
		if (PermissionHelper.havePermission(context, Manifest.permission.READ_CONTACTS)) {
			Set<Long> foundContacts = ContactUtils.findContacts(context, "", number);

			if (!foundContacts.isEmpty()) {
				// The set is copied to a list only to take its first element, so with several
				// matching contacts the name shown depends on the set's iteration order.
				List<Long> contactsList = new ArrayList<Long>(foundContacts);
				Long contactId = contactsList.get(0);

				return ContactUtils.getDisplayName(context, contactId);
			}
		}

		return null;
	}

	private void updateCurrentNumber(String incomingNumber) {
		if (TextUtils.isEmpty(incomingNumber)) {
			// No incoming number suggests a hidden number
			currentNumber = PhoneNumber.HIDDEN;
		} else {
			currentNumber = PhoneNumber.parse(incomingNumber);
		}
	}

	/**
	 * Auto-search must be enabled. While roaming, the separate roaming setting must also be on.
	 */
	public boolean willAutoSearch() {
		if (!AndroidSettings.getInstance(context).isAutoSearchEnabled()) {
			Crashlytics.log(Log.DEBUG, "PhoneStateListener", "willAutoSearch() -> false (not enabled)");
			return false;
		}

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager.isNetworkRoaming()) {
			if (!AndroidSettings.getInstance(context).isRoamingAutoSearchEnabled()) {
				Crashlytics.log(Log.DEBUG, "PhoneStateListener", "willAutoSearch() - false (no roaming)");
				return false;
			}
		}
		Crashlytics.log(Log.DEBUG, "PhoneStateListener", "willAutoSearch() - true");
		return true;
	}

	private void searchFor(PhoneNumber number) {
		// Only a RUNNING task is cancelled. Once cancelled, AsyncTask skips onPostExecute, so a
		// stale result cannot overwrite the new search status.
		if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
			searchTask.cancel(true);
		}

		viewManager.setSearchStatusMessage(context.getString(R.string.autosearch_searching, number.getDisplayFormat()));
		// The lookup uses the full number, while the status message above shows the display
		// format.
		searchTask = new SearchTask(number.getFullNumber());
		TaskExecutor.threadPoolExecute(searchTask);
	}

	private static boolean isValidNumber(String number) {
		// For example, "12" fails (length 2 < 3) and "113" passes.
		return !TextUtils.isEmpty(number) && number.length() >= MIN_NUMBER_LENGTH;
	}

	public void stop() {
		Crashlytics.log(Log.DEBUG, "PhoneStateListener", "stop()");
		viewManager.hideAutoSearch();
		transferManager.stop();
	}

	public String getCurrentNumber() {
		if (currentNumber != null && !currentNumber.isHidden()) {
			return currentNumber.getActualNumber();
		}
		return null;
	}

	public boolean isInCall() {
		// State 2 is off hook
		return stateMachine.getState() == 2;
	}

	public boolean isIncomingCall() {
		// True only when off hook and currentNumber was set by an incoming call that was not
		// ignored.
		return isInCall() && currentNumber != null;
	}

	private void logCallState(int state, String incomingNumber) {
	}

	private class SearchTask extends AsyncTask<Object, Void, SearchResult> {

		/**
		 * Written on the background thread in doInBackground and read on the main thread in
		 * onPostExecute.
		 */
		private RequestExecutorException exception;

		private final String fullNumber;

		public SearchTask(String fullNumber) {
			this.fullNumber = fullNumber;
		}

		@Override
		protected SearchResult doInBackground(Object... params) {
			try {
				return searchService.autoSearch(this.fullNumber);
			} catch (RequestExecutorException e) {
				exception = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(SearchResult result) {
			// A null result covers both a thrown RequestExecutorException and a null return from
			// autoSearch. In the latter case exception is still null when it is handed to the
			// error handler.
			if (result == null) {
				new ErrorHandler(context).handleError(exception);
			} else {
				List<NumberEntry> entries = result.entries;
				if (entries == null || entries.isEmpty()) {
					// This uses currentNumber rather than fullNumber, so if the call ended before
					// the lookup finished, no "no hits" message is set.
					if (currentNumber != null) {
						viewManager.setSearchStatusMessage(context.getString(R.string.autosearch_no_hits, currentNumber.getDisplayFormatWithOptionalIntPrefix()));
					}
				} else {
					// Only the first entry is displayed; any further entries are ignored.
					viewManager.addAutoSearchDetails(entries.get(0));
				}
			}
		}
	}

	/**
	 * Maps the base error handler's callbacks to auto-search status messages. An unauthorized
	 * response also clears the token, the same as the no-token path in handleIncomingCall.
	 */
	private class ErrorHandler extends com.talrimex.mbedriftsnett.ErrorHandler {
		public ErrorHandler(Context context) {
			super(context);
		}

		@Override
		protected void onCommunicationError() {
			viewManager.setSearchStatusMessage(context.getString(R.string.autosearch_no_carrier));
		}

		@Override
		protected void onError() {
			viewManager.setSearchStatusMessage(context.getString(R.string.autosearch_error_generic));
		}

		@Override
		public void handleUnauthorized() {
			viewManager.setSearchStatusMessage(context.getString(R.string.autosearch_error_no_subscription));
			UserHelper.clearToken(context);
		}
	}

}
