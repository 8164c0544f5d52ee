/*
 * Transfers the current call to another number from an activity, with a progress dialog, a history
 * record and an SMS fallback. transferCall shows the dialog, records the target in
 * CallTransferHistory and then asks the remote auto-search service whether a call is active and
 * incoming. If both hold, it runs a CallTransferTask on the thread pool, and that task posts the
 * transfer through CallTransferService. The task's outcome then finishes the activity, shows a
 * failure dialog or, on a communication error, offers to send the transfer by SMS. The service
 * connection opened in the constructor must be closed with disconnectFromAutoSearch before the
 * object is collected.
 */
package com.talrimex.mbedriftsnett.service.calltransfer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.adapter.support.Command;
import com.talrimex.mbedriftsnett.autosearch.RemoteAutoSearchService;
import com.talrimex.mbedriftsnett.calltransfer.CallTransferEntry;
import com.talrimex.mbedriftsnett.calltransfer.CallTransferHistory;
import com.talrimex.mbedriftsnett.domain.CallTransfer;
import com.talrimex.mbedriftsnett.permissions.PermissionHelper;
import com.talrimex.mbedriftsnett.permissions.SendSMSPermissionManager;
import com.talrimex.mbedriftsnett.transfer.TransferIntent;
import com.talrimex.mbedriftsnett.utils.DialogFactory;
import com.talrimex.mbedriftsnett.utils.Log;
import com.talrimex.mbedriftsnett.utils.PermissionException;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;

public class CallTransferManager {

    /**
     * Fallback caller number that getFromNumber returns when neither the service nor the intent
     * gives a usable one.
     */
    private static final String UNKNOWN_NUMBER = "00000000";
    private Activity activity;
    private RemoteAutoSearchService autoSearchService;
    private ProgressDialog progressDialog;
    /**
     * Last task started by doTransfer, kept so that disconnectFromAutoSearch can cancel it.
     */
    private CallTransferTask transferTask;
    private final SendSMSPermissionManager permissionManager;

    /**
     * Connects to the auto-search service at once, so every manager holds a connection until
     * disconnectFromAutoSearch is called.
     */
    public CallTransferManager(Activity activity, SendSMSPermissionManager permissionManager) {
        this.activity = activity;
        this.permissionManager = permissionManager;
        autoSearchService = new RemoteAutoSearchService();
        autoSearchService.connect(activity);
    }

    /**
     * Cancelling with interruption means AsyncTask will not deliver the running task's
     * onPostExecute, so no dialog or finish happens afterwards.
     */
    public void disconnectFromAutoSearch(){
        autoSearchService.disconnect(activity);
        if(transferTask != null){
            transferTask.cancel(true);
        }
    }

    /**
     * Throws if the service connection is still open at collection time, which flags a missing
     * disconnectFromAutoSearch call.
     */
    @Override
    protected void finalize() throws Throwable
    {
        if(autoSearchService.isConnected()){
            throw new IllegalStateException("Autosearch service not disconnected when GC'ed!");
        }
        super.finalize();
    }

    /**
     * The target goes into history before the call state is checked, so it is recorded even when
     * the transfer is refused or fails.
     */
    public void transferCall(final Activity activity, String number, String name, Uri contactImage, Uri corporateContactImage) {
        showProgressDialog();
        addTransferToHistory(number,name, contactImage, corporateContactImage);
        tryTransferTo(activity, number, name);
    }

    private void tryTransferTo(final Activity activity, String number, String name) {
        try {
            if (canTransfer()) {
                doTransfer(number, name);
            } else {
                handleErrorState();
            }
        } catch (RemoteException e) {
            // If the remote service cannot answer, the call state is unknown: the progress dialog
            // is closed, the result is set and the transfer is tried anyway, and the task's
            // outcome still decides whether the activity finishes.
            activity.setResult(Activity.RESULT_OK);
            closeProgressDialog();
            doTransfer(number, name);
        }
    }

    /**
     * A transfer is allowed only for an active call that was incoming; either query may throw
     * RemoteException, which tryTransferTo handles.
     */
    private boolean canTransfer() throws RemoteException {
        return isInCall() && isIncomingCall();
    }

    /**
     * Reached only when canTransfer was false; not being in a call takes priority over the call
     * being outgoing, and each case gets its own dialog.
     */
    private void handleErrorState() throws RemoteException {
        activity.setResult(Activity.RESULT_OK);
        closeProgressDialog();
        if (!isInCall()) {
            DialogFactory.showNotInCallDialogWithFinishOnOk(activity);
        } else if (!isIncomingCall()) {
            DialogFactory.showOutgoingCallDialogWithFinishOnOk(activity);
        }
    }

    private boolean isIncomingCall() throws RemoteException {
        return autoSearchService.isIncomingCall();
    }


    /**
     * Checks the connection first, so an unconnected service counts as not in a call without being
     * queried.
     */
    private boolean isInCall() throws RemoteException {
        return autoSearchService.isConnected() && autoSearchService.isInCall();
    }

    /**
     * Runs in the background; the outcome reaches the UI through CallTransferTask.onPostExecute.
     */
    private void doTransfer(String number,String name) {
        String fromNumber = getFromNumber();
        CallTransfer callTransfer = new CallTransfer.Builder().callFrom(fromNumber).transferTo(number).toName(name).build();
        transferTask = new CallTransferTask(callTransfer);
        TaskExecutor.threadPoolExecute(transferTask);
    }

    private void addTransferToHistory(String number,String name, Uri contactImage, Uri corporateContactImage) {
        CallTransferEntry entry = new CallTransferEntry(name,number);
        entry.setContactImage(contactImage);
        entry.setCorporateContactImage(corporateContactImage);
        new CallTransferHistory(activity).add(entry);
    }

    /**
     * Picks the caller number: the service's current number if it has at least 5 characters,
     * otherwise the intent's EXTRA_NUMBER under the same rule, otherwise UNKNOWN_NUMBER. For
     * example, a current number of "1234" is rejected and the intent extra is tried next. A
     * RemoteException falls through to the intent.
     */
    private String getFromNumber() {
        try {
            String currentNumber = autoSearchService.getCurrentNumber();
            if (currentNumber != null && currentNumber.length() >= 5)
                return currentNumber;
        } catch (RemoteException e) {
        }
        String intentNumber = activity.getIntent().getStringExtra(TransferIntent.EXTRA_NUMBER);
        if (intentNumber != null && intentNumber.length() >= 5)
            return intentNumber;
        return UNKNOWN_NUMBER;
    }

    /**
     * Closes any open dialog first, so repeated transfers never leave two progress dialogs
     * stacked.
     */
    private void showProgressDialog() {
        closeProgressDialog();
        progressDialog = DialogFactory.createTransferProgressDialog(activity);
        progressDialog.show();
    }

    private void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * True when a call is active, or when the remote query fails; it does not check whether the
     * call is incoming.
     */
    public boolean canStartTransferActivity() {
        try {
            return isInCall();
        } catch (RemoteException e) {
            //If we cant connect to the server we will display a
            //message on the transfer window if we cant actually transfer
        }
        return true;
    }

    private void showTransferActivityDenied() {
        Toast.makeText(activity, R.string.call_transfer_notransfer, Toast.LENGTH_LONG).show();
    }

    public void showMessageIfCannotTransfer() {
        if (!canStartTransferActivity()) {
            showTransferActivityDenied();
        }
    }

    public void removeProgressDialog(){
        if(progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Background transfer that returns null and keeps the exception when the request fails, so
     * onPostExecute can tell a failed request from a transfer the server refused.
     */
    private class CallTransferTask extends AsyncTask<Object,Void,Boolean>{
        private RequestExecutorException exception;
        private CallTransfer callTransfer;

        public CallTransferTask(CallTransfer callTransfer) {
            this.callTransfer = callTransfer;
        }

        @Override
        protected Boolean doInBackground(Object... objects) {
            CallTransferService cts = new CallTransferService();

            try {
                return cts.transferCall(activity, callTransfer);
            } catch (RequestExecutorException e) {
                exception = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A non-null result means the server answered: true finishes the activity and false
            // shows a failure dialog; otherwise the stored exception goes to the failure path.
            if (result != null && exception == null) handleCallTransferSuccess(result);
            else {
                handleCallTransferFailure(exception, callTransfer);
            }
        }
    }

    private void handleCallTransferSuccess(Boolean result) {
        if (result) {
            activity.setResult(Activity.RESULT_OK);
            closeProgressDialog();
            activity.finish();
        } else {
            closeProgressDialog();
            DialogFactory.showTransferFailedDialog(activity);
        }
    }

    /**
     * Only errors that ErrorHandler classes as communication errors lead to the SMS fallback; any
     * other error shows the failure dialog.
     */
    private void handleCallTransferFailure(RequestExecutorException e, CallTransfer callTransfer) {
        closeProgressDialog();
        if (ErrorHandler.isCommunicationError(e)) {
            transferByBackupSolution(callTransfer);
        }else
            DialogFactory.showTransferFailedDialog(activity);
    }

    /**
     * Builds the dialog text from the intro and the same SMS body that sendSMS will send, so the
     * user sees the exact message. The first listener finishes with RESULT_OK without sending, and
     * the second starts the SMS request.
     */
    private void transferByBackupSolution(final CallTransfer callTransfer) {
        String transferNumber = callTransfer.getTransferTo();
        String smsMessage = activity.getString(R.string.transfer_sms_content, transferNumber);
        String smsDialogIntro = activity.getString(R.string.transfer_sms_dialog, "19982");
        String dialogMessage = smsDialogIntro + "\n\n" + smsMessage;
        DialogFactory.showSmsTransferDialog(activity, dialogMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                closeProgressDialog();
                finishOk();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestTransfer(callTransfer);
            }
        });
    }


    /**
     * Without SEND_SMS permission, the send is wrapped in a command and handed to the permission
     * manager instead of running now.
     */
    private void requestTransfer(final CallTransfer callTransfer) {
        if (PermissionHelper.noPermission(activity, "android.permission.SEND_SMS")) {
            permissionManager.noPermission(new Command() {
                public void execute() throws PermissionException {
                    sendSMS(callTransfer);
                }
            });
        } else {
            sendSMS(callTransfer);
        }
    }

    /**
     * Sends the transfer text to the fixed number "19982" with no sent or delivery intents, then
     * closes the dialog, shows a short toast and finishes with RESULT_OK without waiting for any
     * send result.
     */
    private void sendSMS(CallTransfer callTransfer) {
        String transferNumber = callTransfer.getTransferTo();
        String smsMessage = activity.getString(R.string.transfer_sms_content, transferNumber);
        SmsManager smsManager = SmsManager.getDefault();
        new Log().d("Call transfer by SMS: " + smsMessage);
        smsManager.sendTextMessage("19982", null, smsMessage, null, null);

        closeProgressDialog();
        Toast.makeText(activity, activity.getString(R.string.call_transfer_sms), Toast.LENGTH_SHORT).show();
        finishOk();
    }

    private void finishOk() {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
