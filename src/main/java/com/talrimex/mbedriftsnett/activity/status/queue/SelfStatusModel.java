/*
 * Fetches the user's own status on the io scheduler and hands it to the presenter on the main
 * thread, along with the caller's two flags. Only one fetch is tracked at a time: each new request
 * first disposes the previous one, so an older result does not reach the presenter after a newer
 * request starts.
 */
package com.talrimex.mbedriftsnett.activity.status.queue;

import com.talrimex.mbedriftsnett.activity.status.ChangeQueueStateContract;
import com.talrimex.mbedriftsnett.domain.SelfStatus;
import com.talrimex.mbedriftsnett.service.status.SelfStatusService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SelfStatusModel {

    private final ChangeQueueStateContract.Presenter presenter;
    private final SelfStatusService selfStatusService;

    private Disposable selfStatusDisposable;

    public SelfStatusModel(ChangeQueueStateContract.Presenter presenter, SelfStatusService selfStatusService) {
        this.presenter = presenter;
        this.selfStatusService = selfStatusService;
    }

    /**
     * The flags are never sent to the service; they are only passed through to the presenter
     * callbacks. Only onlyQueuesOnWork reaches the error callback.
     */
    public void requestSelfStatus(boolean onlyQueuesOnWork, boolean backAfterCalls) {
        disposeSelfStatusDisposable();

        selfStatusDisposable = Observable.fromCallable(() -> selfStatusService.getSelfStatus(true))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(selfStatus -> presenter.onSelfStatusSuccess(selfStatus, onlyQueuesOnWork, backAfterCalls),
                        e -> presenter.onSelfStatusError((Exception) e, onlyQueuesOnWork));
    }

    /**
     * The null check covers calls made before the first request.
     */
    public void disposeSelfStatusDisposable() {
        if (selfStatusDisposable != null && !selfStatusDisposable.isDisposed()) {
            selfStatusDisposable.dispose();
        }
    }
}
