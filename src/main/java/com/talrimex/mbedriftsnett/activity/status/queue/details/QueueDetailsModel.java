/*
 * Runs the service calls behind the queue details screen off the main thread and reports back to
 * the presenter. Each request wraps one synchronous SelfStatusService call in
 * Observable.fromCallable and runs it on the io scheduler. The single result or error is delivered
 * on the Android main thread to the matching presenter callback. Every subscription goes into one
 * CompositeDisposable, so disposeDisposables cancels them all together.
 */
package com.talrimex.mbedriftsnett.activity.status.queue.details;

import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.QueueState;
import com.talrimex.mbedriftsnett.service.status.SelfStatusService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

class QueueDetailsModel {

    /**
     * Its methods are called inside fromCallable, so they run on an io thread, never on the main
     * thread.
     */
    private final SelfStatusService selfStatusService;
    /**
     * Receives every result and error on the main thread; the model only forwards, passing
     * shouldLock, isRefresh and the queue number through untouched.
     */
    private final QueueDetailsContract.Presenter presenter;

    /**
     * Shared by all three requests. Once disposed it stays disposed, and RxJava disposes anything
     * added afterwards at once, so requests made after disposeDisposables do not call back.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();


    QueueDetailsModel(SelfStatusService selfStatusService, QueueDetailsContract.Presenter communicator) {
        this.selfStatusService = selfStatusService;
        this.presenter = communicator;
    }

    /**
     * Requests the status of the queue with the number provided in the param on a background thread
     * and passes the result to the presenter on the main thread.
     *
     * @param number to fetch queue status for
     */
    void requestHuntGroupStatus(String number, boolean shouldLock, boolean isRefresh) {

        // Get the subscription so we can unsubscribe from the observable when we're done
        Disposable disposable =

                Observable.fromCallable(() -> {
                    // No hunt groups for the number comes back as null; an empty list shows "not found".
                    List<HuntGroup> huntGroups = selfStatusService.getQueueState(number);
                    return huntGroups != null ? huntGroups : Collections.<HuntGroup>emptyList();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        // onNext(value: T)
                        // Called for each element
                        result -> {
                            // Invoke onFetchHuntGroupStatusSuccess(value: List<HuntGroup>,
                            // boolean shouldLock, boolean isRefresh) in presenter
                            presenter.onFetchHuntGroupStatusSuccess(result, shouldLock, isRefresh);
                        },
                        // onError(throwable: Throwable)
                        error -> {
                            // Invoke onFetchHuntGroupStatusError(error: Exception)  in presenter
                            presenter.onFetchHuntGroupStatusError((Exception) error);
                        }
                );

        // The callbacks hold the presenter until the request ends or is disposed; adding the
        // subscription here is what lets disposeDisposables cancel it.
        compositeDisposable.add(disposable);
    }

    /**
     * Requests the self status on a background thread and passes it, together with the
     * queue number provided in the param, to the presenter on the main thread.
     *
     * @param number of the queue to show details for
     */
    void requestSelfStatus(String number) {

        // Get the subscription so we can unsubscribe from the observable when we're done
        Disposable disposable =

                Observable.fromCallable(() -> selfStatusService.getSelfStatus(true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        // onNext(value: T)
                        // Called for each element
                        result -> {
                            // Invoke onFetchSelfStatusSuccess(number: String,
                            // value: SelfStatus) in presenter
                            presenter.onFetchSelfStatusSuccess(number, result);
                        },
                        // onError(throwable: Throwable)
                        error -> {
                            // Invoke onFetchSelfStatusError(error: Exception)  in presenter
                            presenter.onFetchSelfStatusError((Exception) error);
                        }
                );

        // Same pattern as requestHuntGroupStatus. The queue number is never sent to the service
        // here; it is only carried through to onFetchSelfStatusSuccess alongside the result.
        compositeDisposable.add(disposable);
    }

    /**
     * Sets the state of the queue with the number provided in the param on a background thread
     * and passes the result to the presenter on the main thread.
     *
     * @param number of the queue to update
     */
    void updateQueueStatus(String number, QueueState state) {

        // Get the subscription so we can unsubscribe from the observable when we're done
        Disposable disposable =

                Observable.fromCallable(() -> selfStatusService.setQueueState(number, state))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                // onNext(value: T)
                                // Called for each element
                                result -> {
                                    // Invoke onUpdateHuntGroupStatusSuccess(value: List<HuntGroup>,
                                    // number: String) in presenter
                                    presenter.onUpdateHuntGroupStatusSuccess(result, number);
                                },
                                // onError(throwable: Throwable)
                                error -> {
                                    // Invoke onUpdateHuntGroupStatusError(error: Exception)  in presenter
                                    presenter.onUpdateHuntGroupStatusError((Exception) error);
                                }
                        );

        // The value returned by setQueueState goes to onUpdateHuntGroupStatusSuccess together with
        // the number that was updated; a thrown exception goes to onUpdateHuntGroupStatusError.
        compositeDisposable.add(disposable);
    }

    /**
     * disposes all disposables in the disposable
     */
    void disposeDisposables() {
        // The isDisposed check makes repeated calls harmless. After this the model accepts no new
        // working requests, so a new QueueDetailsModel is needed to load again.
        if (!compositeDisposable.isDisposed()) compositeDisposable.dispose();
    }
}
