/*
 * Shows the user's own presence in a status bar view: absence text, free-text message, profile
 * image on a presence-coloured background, forwarding, expiry, alternative display number and
 * queue state. Both updateSelfStatus, which fetches, and sendSelfStatus, which pushes a new
 * status, put the bar into an updating state and block clicks before running an AsyncTask on the
 * thread pool. When the task finishes on the main thread, the bar shows the new status, or shows
 * the last known one again if the request failed. Rendering goes through setSelfStatus, which
 * stores currentSelfStatus and calls one setter per section; their boolean results decide whether
 * the grouping containers are shown. A countdown timer refetches after a minute, but only while
 * the current status has an absent-until time; successful results are also cached and passed to
 * the listener.
 */
package com.talrimex.mbedriftsnett.status;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.main.UserProfileStore;
import com.talrimex.mbedriftsnett.activity.status.StatusMessageStore;
import com.talrimex.mbedriftsnett.activity.status.forwarding.CallForwardingModesDataSource;
import com.talrimex.mbedriftsnett.activity.status.queue.SelfStatusStore;
import com.talrimex.mbedriftsnett.domain.AlternativeNumber;
import com.talrimex.mbedriftsnett.domain.AvailabilityStatus;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.ForwardingInfo;
import com.talrimex.mbedriftsnett.domain.ForwardingMode;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.Presence;
import com.talrimex.mbedriftsnett.domain.QueueState;
import com.talrimex.mbedriftsnett.domain.SelfStatus;
import com.talrimex.mbedriftsnett.domain.UserProfile;
import com.talrimex.mbedriftsnett.service.status.SelfStatusService;
import com.talrimex.mbedriftsnett.service.status.SelfStatusServiceFactory;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.DialogFactory;
import com.talrimex.mbedriftsnett.utils.GlideLoaderHelper;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;
import com.talrimex.mbedriftsnett.utils.TimestampFormatter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * The views are injected from statusLayout by ButterKnife in the constructor. The methods that
 * touch them must run on the main thread, which is where AsyncTask's onPostExecute and
 * CountDownTimer's onFinish deliver their results.
 */
public class SelfStatusManager {
    /**
     * Length of the countdown in milliseconds: an absence that has an expiry time is fetched again
     * with force set one minute after each start of the timer.
     */
    public static final long MAX_SELF_STATUS_AGE_MS = 60000L;
    /**
     * Each bound view is required, so the layout given to the constructor must contain every one
     * of these ids, or ButterKnife.bind fails.
     */
    @BindView(R.id.statusbar_text_message) TextView statusText;
    @BindView(R.id.absence_status_message_text_view_prefix) TextView statusMessagePrefixView;
    @BindView(R.id.absence_status_message_text_view) TextView statusMessageView;
    @BindView(R.id.statusbar_text_queue) TextView queue;
    @BindView(R.id.statusbar_text_forwarding) TextView forwardTo;
    @BindView(R.id.statusbar_text_expire_time) TextView expireTime;
    @BindView(R.id.statusbar_text_display_number) TextView displayNumber;
    @BindView(R.id.statusbar_status_message_layout) LinearLayout statusMessageLayout;
    @BindView(R.id.statusbar_queue_layout) LinearLayout queueLayout;
    @BindView(R.id.statusbar_forwarding_layout) LinearLayout forwardLayout;
    @BindView(R.id.statusbar_expire_time_layout) LinearLayout expireLayout;
    @BindView(R.id.statusbar_display_number_layout) LinearLayout displayNumberLayout;
    @BindView(R.id.statusbar_image_status_container) LinearLayout statusImageContainer;
    @BindView(R.id.statusbar_conditional_content_container) ViewGroup conditionalContentContainer;
    @BindView(R.id.forwarded_to_layout) LinearLayout forwardedToLayout;
    @BindView(R.id.statusbar_image_queue) ImageView queueStatusImage;
    @BindView(R.id.statusbar_image_queue_container) LinearLayout queueStatusImageContainer;
    @BindView(R.id.circle_image_view) CircleImageView circleStatusImageView;
    @BindView(R.id.spacingContainer) LinearLayout spacingContainer;

    private SelfStatusService statusService;
    /**
     * Last status that was rendered. It is null before the first success, and also after a fetch
     * that completes without an exception but returns null. The failure path and the timer
     * decision both read it.
     */
    private SelfStatus currentSelfStatus;
    /**
     * Status handed to sendSelfStatus. It becomes currentSelfStatus only once PresenceTask
     * finishes without an exception.
     */
    private SelfStatus tempSelfStatus;
    final RelativeLayout statusLayout;
    private Context context;
    /**
     * Created once in the constructor and then reused. startOrCancelUpdateCountDown is the only
     * caller of start, so the timer stays idle until a status has been handled.
     */
    private CountDownTimer statusUpdateCountDown;
    private final SelfStatusListener selfStatusListener;

    public SelfStatusManager(Context context, RelativeLayout statusLayout, SelfStatusListener selfStatusListener) {
        this.context = context;
        this.statusLayout = statusLayout;
        this.selfStatusListener = selfStatusListener;
        // Binding has to happen before anything else here touches a view field; otherwise those
        // fields are still null.
        ButterKnife.bind(this, statusLayout);
        createSelfStatusService(context);
        setStatusCountDownTimer();
    }

    private void createSelfStatusService(Context context) {
        statusService = SelfStatusServiceFactory.createSelfStatusService(context);
    }

    private void setStatusCountDownTimer() {
        // The five-second tick interval has no effect, because onTick is empty; only onFinish
        // matters.
        statusUpdateCountDown = new CountDownTimer(MAX_SELF_STATUS_AGE_MS, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Do nothing
            }

            @Override
            public void onFinish() {
                // Every completed fetch goes through startOrCancelUpdateCountDown again. This
                // refresh therefore repeats every minute for as long as the returned status keeps
                // an absent-until time, and it stops once that time is gone.
                updateSelfStatus(true);
            }
        };
    }

    /**
     * Clicks stay disabled until SelfStatusTask's onPostExecute reaches the success or failure
     * handler, both of which enable them again.
     */
    public void updateSelfStatus(boolean forceUpdate) {
        setUpdatingState();
        statusLayout.setClickable(false);
        SelfStatusTask selfStatusTask = new SelfStatusTask(forceUpdate);
        TaskExecutor.threadPoolExecute(selfStatusTask);
    }

    /**
     * Gives the absence image container, the spacer and the queue image container the same width,
     * so that their rows line up. For example, 72 sets each of the three widths to 72 pixels. Each
     * container's parent must use LinearLayout.LayoutParams, or the cast throws.
     */
    public void applyLeftAdjustment(int leftAdjustment) {
        this.applyLeftAdjustmentForAbsenceStatusImageContainer(leftAdjustment, statusImageContainer);
        this.applyLeftAdjustmentForAbsenceStatusImageContainer(leftAdjustment, spacingContainer);
        this.applyLeftAdjustmentForQueueStatusImageContainer(leftAdjustment);
    }

    private void applyLeftAdjustmentForAbsenceStatusImageContainer(int leftAdjustment, LinearLayout whatImageContainer) {
        LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) whatImageContainer.getLayoutParams();
        layoutParams.width = leftAdjustment;
        whatImageContainer.setLayoutParams(layoutParams);
    }

    private void applyLeftAdjustmentForQueueStatusImageContainer(int leftAdjustment) {
        LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) queueStatusImageContainer.getLayoutParams();
        layoutParams.width = leftAdjustment;
        queueStatusImageContainer.setLayoutParams(layoutParams);
    }

    /**
     * Order matters here: setSelfStatus must set currentSelfStatus before the timer decision reads
     * it. If the fetched status is null, the failed text is shown, the cache is skipped and the
     * listener still receives null.
     */
    private void onGetSelfStatusSuccess(SelfStatus selfStatus) {
        setSelfStatus(selfStatus);
        startOrCancelUpdateCountDown();
        AndroidSettings.getInstance(context).setSelfStatusUpdateTime();
        updateCache(selfStatus);
        statusLayout.setClickable(true);
        selfStatusListener.onSelfStatusUpdated(selfStatus);
    }

    /**
     * Profile data is cached only when the status has a user profile. The picture URL falls back
     * to parsing profilePictureString. When the profile has neither a URL nor a string, a null URL
     * is saved and the stored bitmap is deleted as well.
     */
    private void updateCache(SelfStatus selfStatus) {
        if (selfStatus != null) {
            SelfStatusStore.saveCurrentSelfStatus(context, selfStatus, "SELF_STATUS_FILE");
            if ((selfStatus.getUserProfile() != null)) {
                StatusMessageStore.getInstance(context).setStatusMessage(selfStatus.getUserProfile().freeTextStatus);
                Uri profilePictureUrl = selfStatus.getUserProfile().profilePictureUrl;
                if (profilePictureUrl == null && selfStatus.getUserProfile().profilePictureString != null) {
                    profilePictureUrl = Uri.parse(selfStatus.getUserProfile().profilePictureString);
                }
                UserProfileStore.getInstance(context).saveUserProfilePictureUrl(profilePictureUrl);
                if (selfStatus.getUserProfile().profilePictureUrl == null && selfStatus.getUserProfile().profilePictureString == null) {
                    UserProfileStore.deleteBitmapProfilePicture();
                }
            }
        }
    }

    /**
     * Shows the previous status again, so a failed refresh keeps the old information on screen. If
     * no status was ever loaded, setSelfStatus(null) shows the failed text instead. The timer is
     * re-armed from that previous status.
     */
    private void onGetSelfStatusFailure() {
        startOrCancelUpdateCountDown();
        setSelfStatus(currentSelfStatus);
        statusLayout.setClickable(true);
    }

    /**
     * The image container is made INVISIBLE rather than GONE, so it keeps its width and the text
     * stays aligned. The queue and display-number rows are hidden through
     * conditionalContentContainer.
     */
    private void setUpdatingState() {
        statusText.setText(context.getString(R.string.statusbar_updating));
        statusImageContainer.setVisibility(View.INVISIBLE);
        circleStatusImageView.setVisibility(View.GONE);
        statusMessageLayout.setVisibility(View.GONE);
        forwardLayout.setVisibility(View.GONE);
        expireLayout.setVisibility(View.GONE);
        conditionalContentContainer.setVisibility(View.GONE);
    }

    /**
     * Cancelling first means start always begins a fresh full minute and never leaves two
     * countdowns pending. With no absent-until time, the timer simply stays stopped.
     */
    public void startOrCancelUpdateCountDown() {
        statusUpdateCountDown.cancel();
        if (currentSelfStatus != null && currentSelfStatus.getAbsentUntil() != null) {
            statusUpdateCountDown.start();
        }
    }

    public void cancelUpdateCountDown() {
        statusUpdateCountDown.cancel();
    }

    /**
     * Each section setter shows or hides its own row and reports the result, and the groups are
     * derived from those reports. For example, an absence with an end time but forwarding DISABLED
     * gives expireVisible true and forwardingVisible false, so forwardLayout shows only the expiry
     * row.
     */
    private void setSelfStatus(SelfStatus selfStatus) {
        currentSelfStatus = selfStatus;
        if (currentSelfStatus != null) {
            setImage(currentSelfStatus.getUserProfile());
            setAbsence();
            setStatusMessage();

            boolean expireVisible = setExpires();
            boolean forwardingVisible = setForward();
            boolean displayNumberVisible = setDisplayNumber();
            boolean queueVisible = setQueue();

            statusMessageLayout.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            forwardLayout.setVisibility((expireVisible || forwardingVisible) ? View.VISIBLE : View.GONE);
            conditionalContentContainer.setVisibility((displayNumberVisible || queueVisible) ? View.VISIBLE : View.GONE);
        } else {
            setUpdateFailedState();
        }
    }

    private void setUpdateFailedState() {
        setUpdatingState();
        statusText.setText(context.getString(R.string.statusbar_update_failed_status_text));
    }

    /**
     * The image source is chosen in this order: the given profile's URL, then the saved URL, then
     * the saved bitmap, then a default account icon. The containers are always made visible, but
     * nothing is drawn while currentSelfStatus is null, because the background colour comes from
     * its availability.
     */
    public void setImage(UserProfile userProfile) {
        UserProfileStore userProfileStore = UserProfileStore.getInstance(context);
        Uri imageUrl = null;
        if (userProfile != null) {
            imageUrl = userProfile.profilePictureUrl;
        }
        if (imageUrl == null) {
            imageUrl = userProfileStore.getUserProfilePictureUrl();
        }
        Bitmap bitmap = null;
        if (imageUrl == null) {
            bitmap = UserProfileStore.loadProfilePictureBitmap();
        }
        statusImageContainer.setVisibility(View.VISIBLE);
        circleStatusImageView.setVisibility(View.VISIBLE);
        if (currentSelfStatus != null) {
            if (imageUrl == null && bitmap != null) {
                setBackgroundDrawable(Presence.getStatusColorDrawable(context, currentSelfStatus.getAvailabilityStatus(), false));
                circleStatusImageView.setImageBitmap(bitmap);
            } else if (imageUrl == null) {
                setBackgroundDrawable(Presence.getStatusColorDrawable(context, currentSelfStatus.getAvailabilityStatus(), false));
                circleStatusImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_account_circle_black_24dp));
            } else {
                // The URL is saved again even when it was just read from the store, so the stored
                // value always matches what is displayed.
                userProfileStore.saveUserProfilePictureUrl(imageUrl);
                setBackgroundDrawable(Presence.getStatusColorDrawable(context, currentSelfStatus.getAvailabilityStatus(), true));
                GlideUrl glideUrl = GlideLoaderHelper.getGlideUrl(context, imageUrl, GlideLoaderHelper.ImageSize.SMALL);
                // Glide refuses to start a load for a destroyed activity, so the load is skipped
                // and the image view keeps whatever it showed before.
                if (activityNotDestroyed(context)) {
                    Glide.with(context).load(glideUrl).into(circleStatusImageView);
                }
            }
        }
    }

    /**
     * Any context that is not an AppCompatActivity returns false, so no network image is loaded
     * for it. Activity.isDestroyed does not exist before API 17, so on those versions the activity
     * is treated as alive.
     */
    private boolean activityNotDestroyed(Context context) {
        if (context == null) {
            return false;
        }
        if (!(context instanceof AppCompatActivity)) {
            return false;
        }
        AppCompatActivity activity = (AppCompatActivity) context;
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }

    /**
     * A null drawable from Presence falls back to the "not defined" background.
     */
    private void setBackgroundDrawable(Drawable backgroundDrawable) {
        if (backgroundDrawable != null) {
            circleStatusImageView.setBackgroundDrawable(backgroundDrawable);
        } else {
            circleStatusImageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_status_not_defined_no_padding));
        }
    }


    /**
     * An absence reason's description takes precedence over everything else. Any status that is
     * not ONLINE and has no reason, including a null availability, shows empty text.
     */
    private void setAbsence() {
        if (currentSelfStatus.getAbsenceReason() != null) {
            statusText.setText(currentSelfStatus.getAbsenceReason().description);
        } else if(currentSelfStatus.getAvailabilityStatus() != null && currentSelfStatus.getAvailabilityStatus().equals(AvailabilityStatus.ONLINE)) {
            statusText.setText(context.getString(R.string.presence_status_online));
        } else {
            statusText.setText("");
        }
    }

    /**
     * The profile's message is shown and saved to the store. Without one, the last saved message
     * is shown; with neither, the prefix and message views are hidden.
     */
    private void setStatusMessage() {
        if(currentSelfStatus.getUserProfile() != null && currentSelfStatus.getUserProfile().freeTextStatus != null) {
            StatusMessageStore.getInstance(context).setStatusMessage(currentSelfStatus.getUserProfile().freeTextStatus);
            String statusMessage = currentSelfStatus.getUserProfile().freeTextStatus;
            statusMessageView.setText(statusMessage);
            statusMessageView.setVisibility(View.VISIBLE);
            statusMessagePrefixView.setVisibility(View.VISIBLE);
        } else if(StatusMessageStore.getInstance(context).getStatusMessage() != null) {
            statusMessageView.setText(StatusMessageStore.getInstance(context).getStatusMessage());
            statusMessageView.setVisibility(View.VISIBLE);
            statusMessagePrefixView.setVisibility(View.VISIBLE);
        } else {
            statusMessagePrefixView.setVisibility(View.GONE);
            statusMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * A mode that yields null or empty text hides the forwarded-to row and returns false, even
     * though forwarding is active.
     */
    private boolean setForward() {
        if (hasForwarding()) {
            String modeText = getTextForMode(currentSelfStatus.getUnavailableForwarding().mode);
            forwardTo.setText(modeText);
            forwardedToLayout.setVisibility(!TextUtils.isEmpty(modeText) ? View.VISIBLE : View.GONE);
            return !TextUtils.isEmpty(modeText);
        } else {
            forwardedToLayout.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * An ONLINE status never counts as forwarded. Otherwise forwarding needs an
     * unavailable-forwarding entry whose mode is set and is not DISABLED.
     */
    private boolean hasForwarding() {
        if (currentSelfStatus.getAvailabilityStatus() == AvailabilityStatus.ONLINE) {
            return false;
        } else {
            return currentSelfStatus.getUnavailableForwarding() != null &&
                    currentSelfStatus.getUnavailableForwarding().mode != null &&
                    currentSelfStatus.getUnavailableForwarding().mode != ForwardingMode.DISABLED;
        }
    }

    /**
     * USER_DEFINED takes the name or number from the forwarding element, while the other listed
     * modes use fixed strings. Any other mode returns null, which setForward treats as empty text.
     */
    private String getTextForMode(ForwardingMode mode) {
        switch (mode) {
            case PA:
                return context.getString(R.string.statusbar_mode_personal_assistant);
            case VOICEMAIL:
                return context.getString(R.string.statusbar_mode_voicemail);
            case SWITCHBOARD:
                return context.getString(R.string.statusbar_mode_switchboard);
            case USER_DEFINED:
                return CallForwardingModesDataSource.getNameOrNumberFromElement(currentSelfStatus.getUnavailableForwarding());
        }
        return null;
    }


    private boolean setExpires() {
        if (currentSelfStatus.getAbsentUntil() != null) {
            expireTime.setText(TimestampFormatter.toTimeAndDateFormat(currentSelfStatus.getAbsentUntil()));
            expireLayout.setVisibility(View.VISIBLE);
            return true;
        }
        expireLayout.setVisibility(View.GONE);
        return false;
    }

    /**
     * hasQueue decides whether the queue row appears at all. The list of active queues then
     * decides between queue text and "logged out".
     */
    private boolean setQueue() {
        if (currentSelfStatus.hasQueue()) {
            setQueueTextAndImage();
            queueLayout.setVisibility(View.VISIBLE);
            return true;
        }
        queueLayout.setVisibility(View.GONE);
        return false;
    }

    /**
     * When there are no active queues, the image is made INVISIBLE rather than GONE, so the queue
     * text stays aligned with the rows above it.
     */
    private void setQueueTextAndImage() {
        List<HuntGroup> activeQueues = currentSelfStatus.getActiveQueues();
        if (activeQueues != null && activeQueues.size() > 0) {
            setQueueText(activeQueues);
            queueStatusImage.setVisibility(View.VISIBLE);
        } else {
            setQueueTextAsLoggedOut();
            queueStatusImage.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * One queue shows its name, or its number if there is no name, inside a string that depends on
     * its state. Several queues show only the count; for example, three active queues format
     * huntgroup_multi_text with 3.
     */
    private void setQueueText(List<HuntGroup> activeQueues) {
        if (activeQueues.size() == 1) {
            HuntGroup activeQueue = activeQueues.get(0);
            String queueDescription = activeQueue.name != null ? activeQueue.name : activeQueue.number;
            int stringResourceId = toQueueMessageId(activeQueue.state);
            queue.setText(context.getString(stringResourceId,queueDescription));
        } else {
            String text = String.format(context.getString(R.string.huntgroup_multi_text), activeQueues.size());
            queue.setText(text);
        }
    }

    /**
     * Only LOGGED_IN gets the logged-in text. Every other state, including null, is shown as
     * paused.
     */
    private int toQueueMessageId(QueueState queueState) {
        if (queueState == QueueState.LOGGED_IN) {
            return R.string.statusbar_queue_logged_in;
        }
        return R.string.statusbar_queue_paused;
    }

    /**
     * The row appears only when the status has alternative numbers and also names a display
     * number.
     */
    private boolean setDisplayNumber() {
        AlternativeNumber alternativeNumber = currentSelfStatus.getAlternativeDisplayNumber();
        if (currentSelfStatus.hasAlternativeNumbers() && alternativeNumber != null) {
            displayNumber.setText(getAlternativeNumberText(alternativeNumber));
            displayNumberLayout.setVisibility(View.VISIBLE);
            return true;
        } else {
            displayNumberLayout.setVisibility(View.GONE);
            return false;
        }
    }

    private void setQueueTextAsLoggedOut() {
        queue.setText(context.getString(R.string.statusbar_queue_logged_out));
    }

    /**
     * An enabled number is placed into the "on" string; a disabled one shows the shared "off"
     * text.
     */
    private String getAlternativeNumberText(AlternativeNumber alternativeNumber) {
        return alternativeNumber.isEnabled() ? context.getString(R.string.statusbar_display_number_on, alternativeNumber.number) : context.getString(R.string.common_off);
    }

    /**
     * statusService.updateSelfStatus runs synchronously on the calling thread before the
     * background presence request starts. The bar stays in its updating state and unclickable
     * until PresenceTask finishes.
     */
    public void sendSelfStatus(SelfStatus selfStatus) {
        setUpdatingState();
        tempSelfStatus = selfStatus;
        statusService.updateSelfStatus(selfStatus);
        statusLayout.setClickable(false);
        TaskExecutor.threadPoolExecute(new PresenceTask(selfStatus));
    }

    /**
     * Any availability other than ONLINE counts as an absence, including null.
     */
    private boolean hasAbsence(SelfStatus newSelfStatus) {
        return newSelfStatus.getAvailabilityStatus() != AvailabilityStatus.ONLINE;
    }

    /**
     * Copies the current status's forwarding into callForwarding.presence of the stored
     * configuration and saves it. This relies on the configuration and its callForwarding both
     * being present.
     */
    private void storeUpdatedForwardingInfo() {
        Configuration configuration = AndroidSettings.getInstance(context).getConfiguration();
        ForwardingInfo cf = configuration.callForwarding;
        cf.presence = currentSelfStatus.getUnavailableForwarding();
        configuration.callForwarding = cf;
        AndroidSettings.getInstance(context).setConfiguration(context, configuration);
    }

    /**
     * The request exception is recorded on the worker thread and read in onPostExecute on the main
     * thread. A null result without an exception still takes the success path.
     */
    private class SelfStatusTask extends AsyncTask<Object, Void, SelfStatus> {

        private final boolean force;
        private RequestExecutorException exception;

        public SelfStatusTask(boolean force) {
            this.force = force;
        }

        @Override
        protected SelfStatus doInBackground(Object... objects) {
            // Only RequestExecutorException is caught. Any other exception from getSelfStatus goes
            // to AsyncTask's own handling, and neither handler runs.
            try {
                return statusService.getSelfStatus(force);
            } catch (RequestExecutorException e) {
                exception = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(SelfStatus selfStatus) {
            if (exception != null) {
                onGetSelfStatusFailure();
            } else {
                onGetSelfStatusSuccess(selfStatus);
            }
        }
    }

    /**
     * Sends either an available or an unavailable presence, depending on whether the new status is
     * ONLINE. The new status is shown only after the request succeeds.
     */
    private class PresenceTask extends AsyncTask<Object, Void, Void> {
        private RequestExecutorException exception;
        private final SelfStatus status;

        public PresenceTask(SelfStatus selfStatus) {
            status = selfStatus;
        }
        @Override
        protected Void doInBackground(Object... objects) {
            try {
                if (hasAbsence(status)) {
                    statusService.setPresenceUnavailable(
                            status.getAbsenceReason(),
                            status.getAbsentUntil(),
                            status.getUnavailableForwarding());
                } else {
                    statusService.setPresenceAvailable();
                }
            } catch (RequestExecutorException e) {
                exception = e;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            if (exception != null) {
                // On failure, the status that was current before sendSelfStatus is shown again and
                // a dialog tells the user the change failed.
                onGetSelfStatusFailure();
                DialogFactory.showStatusUpdateFailedDialog(context);
            } else {
                // Promotes the sent status to the current one. User-defined forwarding is
                // persisted to the configuration before rendering, so the stored settings match
                // what the bar shows.
                currentSelfStatus = tempSelfStatus;
                if (currentSelfStatus.getUnavailableForwarding() != null &&
                        currentSelfStatus.getUnavailableForwarding().mode == ForwardingMode.USER_DEFINED) {
                    storeUpdatedForwardingInfo();
                }
                onGetSelfStatusSuccess(currentSelfStatus);
                statusLayout.setClickable(true);
                startOrCancelUpdateCountDown();
            }
        }
    }

    /**
     * Returns null until a status has been shown, and again after a fetch returned null.
     */
    public SelfStatus getCurrentSelfStatus() {
        return currentSelfStatus;
    }
}
