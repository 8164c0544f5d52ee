/*
 * Runs the operator queue screen's service calls off the main thread and passes each result or
 * error back to the presenter. Every request wraps a blocking service call in
 * Observable.fromCallable, runs it on the RxJava io scheduler and delivers it on the Android main
 * thread. All subscriptions go into one CompositeDisposable, so disposeDisposables cancels every
 * pending request at once. Once that container is disposed, any later request is disposed as soon
 * as it is added.
 */
package com.talrimex.mbedriftsnett.activity.status.queue;

import android.content.Context;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.domain.Agent;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.QueueState;
import com.talrimex.mbedriftsnett.service.presence.PresenceService;
import com.talrimex.mbedriftsnett.service.status.SelfStatusService;
import com.talrimex.mbedriftsnett.utils.contact.ContactImageUriFetcher;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class OperatorHandlingModel {

    private final Context context;
    private final OperatorHandlingContract.Presenter presenter;
    private final SelfStatusService selfStatusService;
    private final PresenceService presenceService;

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public OperatorHandlingModel(Context context, OperatorHandlingContract.Presenter presenter, SelfStatusService selfStatusService, PresenceService presenceService) {
        this.context = context;
        this.presenter = presenter;
        this.selfStatusService = selfStatusService;
        this.presenceService = presenceService;
    }

    /**
     * Loads hunt groups and their agents' local pictures together in fireRequest on the io thread.
     * The list reaches onFetchHuntGroupsSuccess on the main thread, and any error goes to onError
     * after a cast to Exception.
     */
    void requestQueuesAndAgents(FocusedQueue focusedQueue) {
        Disposable disposable = Observable.fromCallable(() -> fireRequest(focusedQueue))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(presenter::onFetchHuntGroupsSuccess, e -> presenter.onError((Exception) e));
        compositeDisposable.add(disposable);
    }

    /**
     * The map of presence keyed by number that the service returns goes unchanged to
     * onFetchPresenceSuccess.
     */
    void requestPresence(String[] numbers) {
        Disposable disposable = Observable.fromCallable(() -> presenceService.getPresenceStatus(numbers))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(presenter::onFetchPresenceSuccess, e -> presenter.onError((Exception) e));
        compositeDisposable.add(disposable);
    }

    /**
     * The service's return value is ignored. On success the presenter receives the requested
     * state. On failure it receives the opposite state from revertOldState, so it can put back
     * what the agent showed before the change.
     */
    void requestAgentUpdate(final String agentNumber, final String huntGroupId, final QueueState newQueueState) {

        Disposable disposable = Observable.fromCallable(() -> selfStatusService.updateAgentQueueState(agentNumber, huntGroupId, newQueueState))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> presenter.onUpdateAgentSuccess(huntGroupId, agentNumber, newQueueState)
                        , e -> presenter.onUpdateAgentError((Exception) e, huntGroupId, agentNumber, revertOldState(newQueueState)));

        compositeDisposable.add(disposable);

    }

    /**
     * LOGGED_IN maps to LOGGED_OUT and LOGGED_OUT maps to LOGGED_IN. Any other value, including
     * null, gives null.
     */
    private QueueState revertOldState(QueueState newQueueState) {
        if (newQueueState == QueueState.LOGGED_IN) {
            return QueueState.LOGGED_OUT;
        } else if (newQueueState == QueueState.LOGGED_OUT) {
            return QueueState.LOGGED_IN;
        } else {
            return null;
        }

    }

    /**
     * Runs on the io thread. A focused queue limits the fetch to its queueNumber, and otherwise
     * every queue is fetched. A RequestExecutorException thrown by the service ends the stream and
     * reaches the presenter's onError.
     */
    private List<HuntGroup> fireRequest(final FocusedQueue focusedQueue) throws RequestExecutorException {
        List<HuntGroup> list;
        if (focusedQueue.isFocused()) {
            list = selfStatusService.getQueueForNumber(focusedQueue.queueNumber);
        } else {
            list = selfStatusService.getAllQueues();
        }
        //populate list of agents with local pictures, if possible
        loadLocalImages(list);
        return list;
    }

    /**
     * Gathers the agents of all groups into one list so the picture lookup runs once over all of
     * them. The list holds the same Agent objects as the groups, so any change the fetcher makes
     * to them shows in the returned hunt groups.
     */
    private void loadLocalImages(List<HuntGroup> list) {
        List<Agent> agents = new ArrayList<>();
        for (HuntGroup huntGroup : list) {
            agents.addAll(huntGroup.agents);
        }
        ContactImageUriFetcher.populateAgentsWitchPicture(context, agents);
    }

    /**
     * Called from the presenter's onDestroy. It cancels in-flight requests so their callbacks no
     * longer reach the presenter.
     */
    void disposeDisposables() {
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }
}
