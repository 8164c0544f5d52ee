/*
 * Shows the call log list with pull-to-refresh and a self-status bar, and keeps both current.
 * onActivityCreated builds the service, status manager, adapter and retry timer in a fixed order,
 * onResume decides whether to refresh the log and the status, and onPause cancels the running
 * fetch and both timers. A refresh runs CallLogTask on a pool thread, which on success hands
 * presence data to the adapter and then starts ContactsUriTask to look up contact photo URIs for
 * it. Status edits come back through onActivityResult and go out via SelfStatusManager, while
 * statusHasBeenChanged and the static forceStatusRefresh steer what the next onResume requests.
 */
package com.talrimex.mbedriftsnett.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tortevio.aquarius.utils.ListUtils;
import com.tortevio.aquarius.utils.NetworkUtils;
import com.tortevio.aquarius_contacts.contact.Contact;
import com.tortevio.aquarius_contacts.contact.ContactParcel;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.entrydetails.CallLogEntryInfo;
import com.talrimex.mbedriftsnett.activity.entrydetails.EntryDetailsLauncher;
import com.talrimex.mbedriftsnett.activity.main.MainActivity;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.EntryListListener;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.holder.EntryViewHolder;
import com.talrimex.mbedriftsnett.activity.status.ChangeAbsenceStatusActivity;
import com.talrimex.mbedriftsnett.activity.status.ChangeQueueStatusActivity;
import com.talrimex.mbedriftsnett.adapter.CallLogAdapter;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.adapter.support.Action;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.callog.CallLogDatabase;
import com.talrimex.mbedriftsnett.callog.DialerCallLogDatabase;
import com.talrimex.mbedriftsnett.domain.CallLogEntry;
import com.talrimex.mbedriftsnett.domain.CallLogEntryGroup;
import com.talrimex.mbedriftsnett.domain.ImageUriContact;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.domain.Presence;
import com.talrimex.mbedriftsnett.domain.SelfStatus;
import com.talrimex.mbedriftsnett.domain.UserProfile;
import com.talrimex.mbedriftsnett.domain.parcel.NumberEntryParcel;
import com.talrimex.mbedriftsnett.fragment.callog.CallLogEntryGroupHolder;
import com.talrimex.mbedriftsnett.permissions.PermissionHelper;
import com.talrimex.mbedriftsnett.service.callog.CallLogResult;
import com.talrimex.mbedriftsnett.service.callog.CallLogService;
import com.talrimex.mbedriftsnett.status.SelfStatusListener;
import com.talrimex.mbedriftsnett.status.SelfStatusManager;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.PermissionException;
import com.talrimex.mbedriftsnett.utils.SwipeRefreshColorScheme;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;
import com.talrimex.mbedriftsnett.utils.contact.ContactImageUriFetcher;
import com.talrimex.mbedriftsnett.view.common.MBToolBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Call log fragment.
 */

public class CallLogFragment extends Fragment implements EntryListListener, SelfStatusListener {

    /**
     * Checked by onResume only when the regular missing-or-outdated test does not already request
     * status; it then requests with true, and every onResume resets it to false.
     */
    public static boolean forceStatusRefresh = false;

    /**
     * All three views are assigned by ButterKnife in onCreateView.
     */
    @BindView(R.id.statusbar_layout)
    RelativeLayout statusLayout;

    @BindView(R.id.call_log_swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.call_log_recyclerview)
    RecyclerView recyclerView;

    private NetworkUtils networkUtils;
    /**
     * Armed by onResume when offline; see setUpdateCountDownTimer.
     */
    private CountDownTimer updateCountDown;

    private SelfStatusManager statusManager;

    /**
     * Latest call log fetch, kept so that onPause can cancel it.
     */
    private AsyncTask<Object, Void, CallLogResult> callLogTask;
    private ContactsUriTask contactsUriTask;
    /**
     * Request codes that tell the two status screens apart in onActivityResult.
     */
    private final int CHANGE_ABSENCE_STATUS_REQUEST = 1;
    private final int CHANGE_QUEUE_STATUS_REQUEST = 2;
    /**
     * Set when an edited status was just sent, so the following onResume skips its outdated-status
     * request; cleared at the end of every onResume.
     */
    private boolean statusHasBeenChanged = false;

    private CallLogService callLogService;
    private CallLogAdapter listAdapter;
    /**
     * Set in onAttach only when the host is a MainActivity. While it is null, the photo lookup
     * returns an empty list and fetch errors are not shown.
     */
    private MainActivity mainActivity;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_log, container, false);
        ButterKnife.bind(this, view);

        // Runs before the first draw, once the toolbar's title margin is laid out, so that the
        // status bar can line up with it.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                // Removes itself first so the adjustment runs only once.
                view.getViewTreeObserver().removeOnPreDrawListener(this);

                MainActivity mainActivity = (MainActivity) getActivity();
                MBToolBar toolbar = mainActivity.getToolbar();
                // Relies on statusManager having been set in onActivityCreated before this first
                // draw.
                statusManager.applyLeftAdjustment(toolbar.getTitleMarginLeft());

                return true;
            }
        });

        return view;
    }

    /**
     * Order matters: the service must exist before configureRecyclerView reads the collapsed log,
     * and the timer must exist before onResume or onPause use it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCallLogService();
        setNetworkUtils();
        setStatusManager();
        configureRecyclerView();
        configureSwipeRefresh();

        hookupStatusClickEvent();

        setUpdateCountDownTimer();
        updateLastUpdatedTimestamp();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a MainActivity host is kept.
        if (context != null && context instanceof MainActivity) {
            this.mainActivity = (MainActivity) context;
        }
    }

    private void setCallLogService() {
        AndroidSettings settings = AndroidSettings.getInstance(getActivity());
        callLogService = new CallLogService(getActivity(), settings, new CallLogDatabase(getActivity()), new DialerCallLogDatabase(getActivity()));
    }

    private void setNetworkUtils() {
        networkUtils = new NetworkUtils(getActivity());
    }

    private void setStatusManager() {
        statusManager = new SelfStatusManager(getActivity(), statusLayout, this);
    }

    private void configureRecyclerView() {
        listAdapter = new CallLogAdapter(getActivity(), getLeftAdjustmentView(), this);
        // Fills the adapter from the locally held call log straight away, so the list shows before
        // any network fetch. The photo lookup runs on the main thread here.
        listAdapter.setContactImageUris(getContactImageUrisFromCallLogEntries());
        // No presence data is available yet, so the map is null.
        listAdapter.setEntryGroups(callLogService.getCollapsedCallLog(), null);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(listAdapter);
    }

    private View getLeftAdjustmentView() {
        return ((MainActivity) getActivity()).getToolbar().getTitleView();
    }

    private void configureSwipeRefresh() {
        swipeRefreshLayout.setColorSchemeResources(SwipeRefreshColorScheme.create());
        swipeRefreshLayout.setOnRefreshListener(this::refreshCallLog);
    }

    /**
     * Pull-to-refresh handler. Without connectivity it stops the spinner at once and shows an
     * error toast instead of fetching.
     */
    private void refreshCallLog() {
        UsageTracking.actionCallLogManualRefresh();

        if (networkUtils.hasNetworkConnectivity()) {
            updateCallLog(true);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), getString(R.string.communication_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lets the status manager restart or drop its own timer on every resume.
        statusManager.startOrCancelUpdateCountDown();

        if (networkUtils.hasConnectedNetwork()) {
            // Only an outdated log is fetched, and without the spinner.
            if (callLogService.isCallLogOutdated()) {
                updateCallLog(false);
            }

            // Status is requested when none is held yet or the stored one is over a minute old,
            // unless an edit was just sent. Otherwise a pending forceStatusRefresh requests it
            // with true.
            if (!statusHasBeenChanged && (statusManager.getCurrentSelfStatus() == null || isSelfStatusOutdated())) {
                requestLatestStatus(false);
            } else if (forceStatusRefresh) {
                requestLatestStatus(true);
            }

        } else {
            // Offline: stop the spinner and arm the 15 second timer, which retries both refreshes
            // if a network is connected by then.
            updateLastUpdatedTimestamp();
            updateCountDown.start();
        }
        // Both flags apply to one resume only.
        statusHasBeenChanged = false;
        forceStatusRefresh = false;
    }

    public void notifyDatasetChanged() {
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Cancels the fetch and both timers, so no refresh fires while the fragment is paused.
        cancelCallLogUpdate();
        statusManager.cancelUpdateCountDown();
        updateCountDown.cancel();
        super.onPause();
    }

    private void cancelCallLogUpdate() {
        if (callLogTask != null) {
            // cancel(true) may interrupt the background fetch; its onPostExecute is then skipped.
            callLogTask.cancel(true);
        }

        updateLastUpdatedTimestamp();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelContactsUriTask();
        if (listAdapter != null) {
            // Stops any contact lookup the adapter still has running once the fragment is gone.
            listAdapter.cancelCurrentContactLookupTask();
        }
    }

    private void hookupStatusClickEvent() {
        // The status area opens the absence screen and the conditional area opens the queue
        // screen.
        View statusBarView = getView().findViewById(R.id.statusbar_layout);
        LinearLayout statusLayout = ((LinearLayout) statusBarView.findViewById(R.id.statusbar_status_container));
        statusLayout.setOnClickListener(v -> showChangeAbsenceStatusActivity());

        LinearLayout queueStatusLayout = ((LinearLayout) statusBarView.findViewById(R.id.statusbar_conditional_content_container));
        queueStatusLayout.setOnClickListener(v -> launchChangeQueueStatusActivity());
    }

    private void showChangeAbsenceStatusActivity() {
        Intent intent = new Intent(getActivity(), ChangeAbsenceStatusActivity.class);

        // Without a current status, tapping the status area does nothing.
        if (statusManager.getCurrentSelfStatus() != null) {
            if (statusManager.getCurrentSelfStatus().getUserProfile() != null) {
                statusManager.getCurrentSelfStatus().getUserProfile().profilePictureUrl = null; // Profile picture is not passed along with the status
            }
            intent.putExtra("EXTRA_STATUS_PARCEL", statusManager.getCurrentSelfStatus());
            startActivityForResult(intent, CHANGE_ABSENCE_STATUS_REQUEST);
        }
    }

    /**
     * Unlike the absence screen, the queue screen always opens and carries the status extra only
     * when one is held.
     */
    private void launchChangeQueueStatusActivity() {
        Intent intent = new Intent(getActivity(), ChangeQueueStatusActivity.class);

        if (statusManager.getCurrentSelfStatus() != null) {
            if (statusManager.getCurrentSelfStatus().getUserProfile() != null) {
                statusManager.getCurrentSelfStatus().getUserProfile().profilePictureUrl = null; // Profile picture is not passed along with the status
            }
            intent.putExtra("EXTRA_QUEUE_STATUS_PARCEL", statusManager.getCurrentSelfStatus());
        }

        startActivityForResult(intent, CHANGE_QUEUE_STATUS_REQUEST);
    }

    private void setUpdateCountDownTimer() {
        // 15000 ms in total, with ticks every 5000 ms that do nothing; only onFinish acts, so this
        // is one delayed retry of the log and status refreshes.
        updateCountDown = new CountDownTimer(15000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (networkUtils.hasConnectedNetwork()) {
                    updateCallLog(false);
                    requestLatestStatus(false);
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Each branch needs RESULT_OK, a non-null status extra and its changed flag true before it
        // sends. statusHasBeenChanged then keeps the next onResume from requesting the status
        // again straight away.
        switch (requestCode) {
            case CHANGE_ABSENCE_STATUS_REQUEST:
                if (resultCode == Activity.RESULT_OK && containsAbsenceStatus(intent)) {
                    if (intent.hasExtra("EXTRA_STATUS_PARCEL")
                            && intent.getBooleanExtra("EXTRA_STATUS_PARCEL_CHANGED", false)) {
                        sendUpdatedStatus((SelfStatus) intent.getExtras().getSerializable("EXTRA_STATUS_PARCEL"));
                        statusHasBeenChanged = true;
                    }
                }
                break;
            case CHANGE_QUEUE_STATUS_REQUEST:
                if (resultCode == Activity.RESULT_OK && containsQueueStatus(intent)) {
                    if (intent.hasExtra("EXTRA_QUEUE_STATUS_PARCEL")
                            && intent.getBooleanExtra("EXTRA_QUEUE_STATUS_PARCEL_CHANGED", false)) {
                        sendUpdatedStatus((SelfStatus) intent.getExtras().getSerializable("EXTRA_QUEUE_STATUS_PARCEL"));
                        statusHasBeenChanged = true;
                    }
                }
            default:
                break;
        }
    }

    /**
     * Null-safe: a missing intent, a missing extra or a null extra all count as absent.
     */
    private boolean containsAbsenceStatus(Intent intent) {
        return intent != null && intent.hasExtra("EXTRA_STATUS_PARCEL") && intent.getSerializableExtra("EXTRA_STATUS_PARCEL") != null;
    }

    private boolean containsQueueStatus(Intent intent) {
        return intent != null && intent.hasExtra("EXTRA_QUEUE_STATUS_PARCEL") && intent.getSerializableExtra("EXTRA_QUEUE_STATUS_PARCEL") != null;
    }

    private void updateLastUpdatedTimestamp() {
        Date date = AndroidSettings.getInstance(getActivity()).getLocalCallLogUpdateTime();

        if (date.getTime() > 0) {
            updateSwipeviewSpinner(false);
        } else {
            updateSwipeviewSpinner(false);
        }
    }

    /**
     * Shows or hides the pull-to-refresh spinner.
     */
    private void updateSwipeviewSpinner(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    private void updateCallLog(boolean showRefreshProgress) {
        // The spinner is shown only for manual refreshes; timer and resume refreshes pass false.
        updateSwipeviewSpinner(showRefreshProgress);
        // Stored in callLogTask so that onPause can cancel it.
        callLogTask = new CallLogTask();
        TaskExecutor.threadPoolExecute(callLogTask);
    }

    /**
     * A status updated at 12:00:00 counts as outdated only after 12:01:00; the test is strictly
     * after, so exactly one minute old is still current.
     */
    private boolean isSelfStatusOutdated() {
        final long oneMinuteInMilliSeconds = 1000 * 60;
        Date updateTime = AndroidSettings.getInstance(getActivity()).getSelfStatusUpdateTime();
        Date dateChecked = new Date(updateTime.getTime() + oneMinuteInMilliSeconds);
        Date currentDate = new Date();

        return currentDate.after(dateChecked);
    }

    private void sendUpdatedStatus(SelfStatus status) {
        statusManager.sendSelfStatus(status);
    }

    /**
     * From onResume the flag is true only on the forceStatusRefresh path; from the timer it is
     * always false.
     */
    private void requestLatestStatus(boolean unhandledCallsWasUpdated) {
        statusManager.updateSelfStatus(unhandledCallsWasUpdated);
    }

    public void updateUserProfileViews(UserProfile userProfile) {
        statusManager.setImage(userProfile);
    }

    //EntryListListener

    @Override
    public void onEntryItemClicked(EntryViewHolder holder, EntryItemDisplayable entry) {
        // Every holder passed here is cast to CallLogEntryGroupHolder.
        CallLogEntryGroupHolder viewHolder = (CallLogEntryGroupHolder) holder;
        onCallLogItemClicked(viewHolder.getEntryGroup());
    }

    private void onCallLogItemClicked(CallLogEntryGroup entryGroup) {
        // Hidden numbers show a toast instead of opening details.
        if (entryGroup.phoneNumber.isHidden()) {
            onHiddenNumberClick();
        } else {
            //NumberEntry Call Log
            NumberEntry entry = toNumberEntry(entryGroup);
            NumberEntryParcel nep = new NumberEntryParcel(entry);

            // Contact Call Log
            Contact contact = this.listAdapter.getContact(entryGroup.phoneNumber.getFullNumber());

            // With no matching device contact, null is passed to the launcher.
            ContactParcel contactParcel = contact != null ? new ContactParcel(contact) : null;

            // CallLogEntry Call Log
            CallLogEntryInfo cli = CallLogEntryInfo.create(entryGroup);

            EntryDetailsLauncher.launch(this.getActivity(), nep, contactParcel, cli);

            UsageTracking.actionCallLogEntryDetails();
        }
    }

    private void onHiddenNumberClick() {
        Toast.makeText(getActivity(), getActivity().getString(R.string.call_log_disabled_item_toast), Toast.LENGTH_SHORT).show();
    }

    /**
     * Combines the group's most recent call with group-level presence, images and status texts
     * into one NumberEntry.
     */
    private NumberEntry toNumberEntry(CallLogEntryGroup entryGroup) {
        NumberEntry entry = new NumberEntry();
        CallLogEntry cle = entryGroup.getLatestCallLogEntry();

        // Without a phone number on the group, number keeps the NumberEntry default.
        if (entryGroup.phoneNumber != null) {
            entry.number = entryGroup.phoneNumber;
        }

        entry.lastName = cle.lastName;
        entry.firstName = cle.firstName;
        entry.streetAddress = cle.streetAddress;
        entry.postalCode = cle.postalCode;
        entry.city = cle.city;
        entry.email = cle.email;
        entry.department = cle.department;
        entry.mapNorthing = cle.latitude;
        entry.mapEasting = cle.longitude;
        entry.presence = entryGroup.presence;
        entry.source = entryGroup.getSource();
        entry.contactImage = entryGroup.entryImageUri;
        entry.corporateImageUrl = entryGroup.corporateImageUri;
        entry.freeTextStatus = entryGroup.getFreeStatusText();
        entry.aboutMe = entryGroup.getAboutMeText();
        entry.customFields = cle.customFields;

        return entry;
    }

    @Override
    public void onEntryActionClicked(final Action action) {
        // A PermissionException from the command is reported to the host's CallPermissionManager,
        // with the command or null.
        try {
            onActionInvoked(action);
        } catch (PermissionException ex) {
            ((MainActivity) getActivity()).getManager().noPermission((action != null) ? action.getCommand() : null);
        }
    }

    private void onActionInvoked(Action action) throws PermissionException {
        // A null action or command does nothing.
        if (action == null || action.getCommand() == null) {
            return;
        }
        action.getCommand().execute();
    }

    @Override
    public void onSelfStatusUpdated(SelfStatus selfStatus) { // Called from SelfStatusManager
        // When the status lists no hunt groups (null or empty), the operator handling menu item is
        // removed; a null status changes nothing.
        if (selfStatus != null && ListUtils.isNullOrEmpty(selfStatus.getHuntGroups())) {
            MainActivity parent = getParentActivity();
            if (parent != null) {
                parent.removeMenuItem("ITEM_OPERATOR_HANDLING");
            }
        }
    }

    /**
     * Returns null when the fragment is detached or hosted by another activity type.
     */
    private MainActivity getParentActivity() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            return (MainActivity) this.getActivity();
        }

        return null;
    }

    private void executeContactsUriTask(CallLogResult result) {
        // Cancels the previous photo lookup, so only the latest one reaches the adapter.
        cancelContactsUriTask();
        contactsUriTask = new ContactsUriTask();
        // Runs on AsyncTask's default executor, unlike CallLogTask, which goes through
        // TaskExecutor.threadPoolExecute.
        contactsUriTask.execute(result);
    }

    private void cancelContactsUriTask() {
        if (contactsUriTask != null) {
            contactsUriTask.cancel(true);
        }
    }

    /**
     * Called on the main thread at setup and on a background thread by ContactsUriTask. It needs a
     * MainActivity host and READ_CONTACTS, returns an empty list otherwise, and gives one entry
     * per collapsed group, keyed by the group's number.
     */
    private List<ImageUriContact> getContactImageUrisFromCallLogEntries() {
        List<ImageUriContact> uriContacts = new ArrayList<>();

        if (mainActivity != null && PermissionHelper.havePermission(mainActivity, Manifest.permission.READ_CONTACTS)) {
            for (CallLogEntryGroup group : callLogService.getCollapsedCallLog()) {
                Uri photoUri = ContactImageUriFetcher.getPhotoUri(this.getContext(), group.phoneNumber.getNumber());
                uriContacts.add(new ImageUriContact(group.phoneNumber.getNumber(), photoUri));
            }
        }

        return uriContacts;
    }

    /**
     * The adapter gets the fresh groups and presence first; then the stored update time and the
     * updated-once flag are set, and the spinner stops.
     */
    private void onCallLogUpdateSuccess(Map<String, Presence> presenceMap) {
        listAdapter.setEntryGroups(callLogService.getCollapsedCallLog(), presenceMap);
        AndroidSettings.getInstance(getActivity()).setLocalCallLogUpdateTime();
        callLogService.setHasUpdatedOnce();
        updateLastUpdatedTimestamp();
    }

    /**
     * Only the photo URIs change, so the whole adapter is redrawn.
     */
    private void onCallLogUpdateSuccess(List<ImageUriContact> uriContacts) {
        listAdapter.setContactImageUris(uriContacts);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * The spinner stops even when no MainActivity is attached to show the error.
     */
    private void callLogUpdateFailure(RequestExecutorException ex) {
        updateLastUpdatedTimestamp();

        if (mainActivity != null) {
            new ErrorHandler(mainActivity).handleError(ex);
        }
    }

    /**
     * Fetches off the main thread. A RequestExecutorException is kept in a field and null is
     * returned, so onPostExecute chooses success or failure by that field, not by the result.
     */
    private class CallLogTask extends AsyncTask<Object, Void, CallLogResult> {
        private RequestExecutorException requestExecutorException;

        @Override
        protected CallLogResult doInBackground(Object... params) {
            try {
                return callLogService.fetchCallLog(getContext());
            } catch (RequestExecutorException ex) {
                requestExecutorException = ex;
                return null;
            }
        }

        @Override
        protected void onPostExecute(CallLogResult result) {
            // Presence is applied before the photo lookup starts.
            if (requestExecutorException == null) {
                onCallLogUpdateSuccess(result.presenceMap);
                executeContactsUriTask(result);
            } else {
                callLogUpdateFailure(requestExecutorException);
            }
        }
    }

    /**
     * Looks up photo URIs in the background after a fetch. The passed result is returned unchanged
     * and is not otherwise used.
     */
    private class ContactsUriTask extends AsyncTask<CallLogResult, Void, CallLogResult> {

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it.
         */
        private List<ImageUriContact> uriContacts = new ArrayList<>();
        @Override
        protected CallLogResult doInBackground(CallLogResult... result) {
            uriContacts = getContactImageUrisFromCallLogEntries();
            return result[0];
        }

        @Override
        protected void onPostExecute(CallLogResult result) {
            onCallLogUpdateSuccess(this.uriContacts);
        }
    }
}
