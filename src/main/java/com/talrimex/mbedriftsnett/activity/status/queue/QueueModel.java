/*
 * Carries out queue state changes for the user's own status: setting one hunt group's state,
 * logging off all queues and logging back on. Each call wraps a blocking SelfStatusService call in
 * fromCallable on the io scheduler and reports to a ChangeQueueStateContract presenter on the main
 * thread. All subscriptions share one CompositeDisposable, which disposeDisposable cancels
 * together.
 */
package com.talrimex.mbedriftsnett.activity.status.queue;

import android.content.Context;

import com.talrimex.mbedriftsnett.activity.status.ChangeQueueStateContract;
import com.talrimex.mbedriftsnett.domain.QueueState;
import com.talrimex.mbedriftsnett.domain.SelfStatus;
import com.talrimex.mbedriftsnett.service.status.SelfStatusService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class QueueModel {

    private final ChangeQueueStateContract.Presenter presenter;
    private final Context context;
    private final SelfStatusService selfStatusService;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public QueueModel(Context context, ChangeQueueStateContract.Presenter presenter, SelfStatusService selfStatusService) {
        this.context = context;
        this.presenter = presenter;
        this.selfStatusService = selfStatusService;
    }

    /**
     * Whatever setQueueState returns is passed on to onQueueStateChangeSuccess.
     */
    public void requestQueueStateChange(String huntGroupNumber, QueueState queueState) {
        compositeDisposable.add(Observable.fromCallable(() -> selfStatusService.setQueueState(huntGroupNumber, queueState))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(presenter::onQueueStateChangeSuccess, e -> presenter.onQueueStateChangeError((Exception) e)));
    }

    /**
     * The status is saved under SELF_STATUS_ON_WORK_FILE before the log-off call. If saving
     * throws, batchLogOffQueues never runs and the error goes to onBatchLogOffQueuesError. On
     * success the presenter gets back the same selfStatus that was passed in.
     */
    public void requestBatchLogOffQueues(SelfStatus selfStatus) {
        compositeDisposable.add(Observable.fromCallable(() -> {
            SelfStatusStore.saveCurrentSelfStatus(context, selfStatus, "SELF_STATUS_ON_WORK_FILE");
            selfStatusService.batchLogOffQueues();
            return selfStatus;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(presenter::onBatchLogOffQueuesSuccess, e -> presenter.onBatchLogOffQueuesError((Exception) e)));
    }

    /**
     * Logs on to the hunt groups taken from the given status. On success the presenter receives
     * both the service's returned groups and the original status.
     */
    public void requestBatchLogOnQueues(SelfStatus selfStatus) {
        compositeDisposable.add(Observable.fromCallable(() -> selfStatusService.batchLogOnQueues(selfStatus.getHuntGroups()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(huntGroups -> presenter.onBatchLogOnQueuesSuccess(huntGroups, selfStatus), e -> presenter.onBatchLogOnQueuesError((Exception) e)));
    }

    public void disposeDisposable() {
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }
}
