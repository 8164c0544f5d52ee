/*
 * Starts conference code requests and keeps at most one in flight. Each new request cancels the
 * previous task and then POSTs an empty body to the conference code path. The task is held through
 * a weak reference, so once it has been collected, cancel has nothing to stop.
 */
package com.talrimex.mbedriftsnett.service.conference;

import com.tortevio.aquarius.net.RequestTask;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.utils.ConnectionConfig;
import com.talrimex.mbedriftsnett.utils.RequestUtils;
import com.talrimex.mbedriftsnett.utils.Settings;

import java.lang.ref.WeakReference;

public class ConferenceCodeService {
    private final ErrorHandler errorHandler;
    private final Settings settings;
    private WeakReference<RequestTask> taskRef;
    public static final String PATH_CONFERENCE_CODE = "rest/conference/code";

    public ConferenceCodeService(Settings settings, ErrorHandler errorHandler) {
        this.settings = settings;
        this.errorHandler = errorHandler;
    }

    public void cancel() {
        if (taskRef != null) {
            final RequestTask task = taskRef.get();
            if (task != null) {
                task.cancel(true);
            }
            // Clearing taskRef afterwards makes a second cancel a no-op.
            taskRef = null;
        }
    }

    public void requestConferenceCode(ConferenceCodeCallback callback) {
        cancel();

        final RequestTask requestTask = new RequestTask(new ConferenceCodeRequestCallback(callback, errorHandler),
                new ConnectionConfig(settings), false);
        requestTask.execute(RequestUtils.createPostRequest(PATH_CONFERENCE_CODE, ""));
        // The reference is stored after execute, so the task is already running by the time it
        // becomes cancellable.
        taskRef = new WeakReference<RequestTask>(requestTask);
    }
}
