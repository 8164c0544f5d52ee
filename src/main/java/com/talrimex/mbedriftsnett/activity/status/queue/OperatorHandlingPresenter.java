/*
 * Drives the operator queue screen: it sets up the search header and list, starts the hunt group
 * fetch and merges the results the model delivers on the main thread. Fetched groups take their
 * name and state from the saved configuration, are stored in huntGroups and shown, and then a
 * presence request covers every agent number. The current search query is kept so that later
 * presence results and failed agent updates redraw through the same filter. Filtering works on
 * fresh clones in filteredHuntGroups, so trimming agents for display leaves the master huntGroups
 * list whole.
 */
package com.talrimex.mbedriftsnett.activity.status.queue;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tortevio.aquarius.utils.StringUtils;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.domain.Agent;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.ContactPresence;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.QueueState;
import com.talrimex.mbedriftsnett.fragment.search.SearchHeaderView;
import com.talrimex.mbedriftsnett.service.configuration.ConfigurationPersistor;
import com.talrimex.mbedriftsnett.service.presence.PresenceService;
import com.talrimex.mbedriftsnett.service.status.SelfStatusServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OperatorHandlingPresenter implements OperatorHandlingContract.Presenter {

    //Dependencies
    private final Context context;
    /**
     * Built in the constructor with this presenter as its callback target.
     */
    private final OperatorHandlingModel operatorModel;
    private final OperatorHandlingContract.View view;
    @NonNull
    private final FocusedQueue focusedQueue;

    //Variables
    private String query;
    /**
     * Created in configureRecyclerView. configureViews must therefore run before any query or
     * fetch result arrives, since those paths call the adapter.
     */
    private HuntGroupAdapter adapter;
    /**
     * Null until the first fetch succeeds. After that it is the master list, and presence and
     * queue state changes are written into it in place.
     */
    @Nullable
    private List<HuntGroup> huntGroups;
    /**
     * Buffer of cloned groups, rebuilt on every filter pass. The lists handed to the adapter
     * during a search are made of these clones.
     */
    private ArrayList<HuntGroup> filteredHuntGroups = new ArrayList<>();

    public OperatorHandlingPresenter(Context context, @NonNull FocusedQueue focusedQueue, OperatorHandlingContract.View view) {
        this.context = context;
        this.focusedQueue = focusedQueue;
        this.view = view;
        this.operatorModel = new OperatorHandlingModel(context, this,
                SelfStatusServiceFactory.createSelfStatusService(context), new PresenceService(context));
    }

    @Override
    public void configureViews(SearchHeaderView searchHeaderView, RecyclerView operatorRecyclerView) {
        configureSearchView(searchHeaderView);
        configureRecyclerView(operatorRecyclerView);
    }

    @Override
    public void fetchHuntGroups() {
        view.updateProgress(context.getString(R.string.operator_handeling_progress_text), View.VISIBLE);
        operatorModel.requestQueuesAndAgents(focusedQueue);
    }

    /**
     * The hint depends on whether a single queue is focused. Registering this presenter as the
     * query callback is what routes typing to onQueryChanged.
     */
    private void configureSearchView(SearchHeaderView searchHeaderView) {
        searchHeaderView.setBackground(R.color.colorPrimary);
        String hintText = focusedQueue.isFocused() ?
                context.getString(R.string.operator_handeling_search_hint_focused)
                : context.getString(R.string.operator_handeling_search_hint);

        searchHeaderView.setHint(hintText);
        searchHeaderView.setQueryCallback(this);
        searchHeaderView.capitalizeSentence();
    }

    private void configureRecyclerView(RecyclerView operatorRecyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        operatorRecyclerView.setLayoutManager(layoutManager);
        adapter = new HuntGroupAdapter(this, context);
        operatorRecyclerView.setAdapter(adapter);
        // Touching the list hides the keyboard. Returning false leaves the touch unconsumed, so
        // scrolling and item clicks still work.
        operatorRecyclerView.setOnTouchListener((view, event) -> {
            final InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            return false;
        });

    }

    @Override
    public void onQueryChanged(String newQuery) {
        // Stored so that presence updates and update errors can reapply the same filter later.
        // Matching is case-insensitive because both sides are lower-cased.
        this.query = newQuery;
        List<HuntGroup> filteredHuntGroupAgentsList = getGroupsMatchingQuery(newQuery.toLowerCase());
        adapter.showResult(filteredHuntGroupAgentsList, newQuery);
    }

    @NonNull
    private List<HuntGroup> getGroupsMatchingQuery(String lowerCaseQuery) {
        final List<HuntGroup> queryMathingGroups = new ArrayList<>();
        // Clearing first stops clones from earlier passes from piling up and showing groups twice.
        filteredHuntGroups.clear();
        cloneHuntGroups(huntGroups, filteredHuntGroups);
        addHuntGroupIfQueryMatch(lowerCaseQuery, queryMathingGroups, filteredHuntGroups);
        // Must follow the group pass, because it trims the agent lists of the clones that pass
        // just selected.
        addAgentIfQueryMatch(lowerCaseQuery, queryMathingGroups);
        return queryMathingGroups;
    }

    /**
     * A group is kept when its own name or any agent's full name contains the query.
     */
    private void addHuntGroupIfQueryMatch(String query, @NonNull List<HuntGroup> queryMathingGroups, List<HuntGroup> filteredHuntGroups) {
        for (HuntGroup huntGroup : filteredHuntGroups) {
            if (huntGroup.getName().toLowerCase().contains(query) ||
                    agentsWithinGroupMatchesQuery(huntGroup, query)) {
                queryMathingGroups.add(huntGroup);
            }
        }
    }

    /**
     * Each selected clone's agents are replaced by those whose name contains the query. When the
     * group name itself matches, all of its agents are kept.
     */
    private void addAgentIfQueryMatch(String query, @NonNull List<HuntGroup> queryMathingGroups) {
        for (HuntGroup group : queryMathingGroups) {
            ArrayList<Agent> agents = new ArrayList<>();
            for (Agent agent : group.agents) {
                if (agent.getFullName().toLowerCase().contains(query) ||
                        group.name.toLowerCase().contains(query))
                    agents.add(agent);
            }
            group.agents = agents;
        }
    }

    /**
     * A null source, before any fetch has succeeded, adds nothing, so a search at that point shows
     * an empty result. Each clone gets its own new agent list, so replacing a clone's agents never
     * touches the source group's list.
     */
    private void cloneHuntGroups(@Nullable List<HuntGroup> source, @NonNull List<HuntGroup> destination) {
        if (source == null) return;
        for (HuntGroup huntGroup : source) {
            HuntGroup clonedHuntgroup = HuntGroup.clone(huntGroup);
            destination.add(clonedHuntgroup);
            ArrayList<Agent> clonedAgents = new ArrayList<>();
            for (Agent agent : huntGroup.agents) {
                clonedAgents.add(Agent.clone(agent));
            }
            clonedHuntgroup.agents = clonedAgents;
        }
    }

    /**
     * Stops at the first agent whose lower-cased full name contains the query.
     */
    private boolean agentsWithinGroupMatchesQuery(HuntGroup huntGroup, String query) {
        for (Agent agent : huntGroup.agents) {
            if (agent.getFullName().toLowerCase().contains(query.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFetchHuntGroupsSuccess(List<HuntGroup> huntGroups) {
        view.updateProgress("", View.GONE);
        getHuntGroupFieldsFromConfiguration(huntGroups);
        this.huntGroups = huntGroups;
        adapter.updateHuntGroups(huntGroups);
        adapter.notifyDataSetChanged();
        getPresence(huntGroups);
    }

    /**
     * For each configured group, every fetched group with an equal number takes its name and
     * state. Fetched groups with no configured match keep the server values, and a missing
     * configuration or group list changes nothing.
     */
    private void getHuntGroupFieldsFromConfiguration(List<HuntGroup> huntGroups) {
        Configuration configuration = ConfigurationPersistor.getConfiguration(context);
        if (configuration != null && configuration.huntGroups != null) {
            List<HuntGroup> huntGroupConfiguration = configuration.huntGroups;
            for (HuntGroup huntGroupFromConfig : huntGroupConfiguration) {
                for (HuntGroup huntGroup : huntGroups) {
                    if (huntGroupFromConfig.number.equals(huntGroup.number)) {
                        huntGroup.name = huntGroupFromConfig.name;
                        huntGroup.state = huntGroupFromConfig.state;
                    }
                }
            }
        }
    }

    /**
     * No presence request is sent when the groups have no agents.
     */
    private void getPresence(@NonNull List<HuntGroup> huntGroups) {
        String[] numbers = getPhoneNumbersFromGroups(huntGroups);
        if (numbers.length > 0) {
            operatorModel.requestPresence(numbers);
        }
    }

    /**
     * An agent listed in several groups adds its number once per group, so the array can hold
     * duplicates.
     */
    private String[] getPhoneNumbersFromGroups(@NonNull List<HuntGroup> huntGroups) {
        List<String> numbers = new ArrayList<>();
        for (HuntGroup huntGroup : huntGroups) {
            for (Agent agent : huntGroup.agents) {
                numbers.add(agent.number);
            }
        }
        return numbers.toArray(new String[numbers.size()]);
    }

    @Override
    public void onFetchPresenceSuccess(Map<String, ContactPresence> contactPresenceSet) {
        for (HuntGroup group : huntGroups) {
            for (Agent agent : group.agents) {
                if (contactPresenceSet.containsKey(agent.number)) {
                    agent.contactPresence = contactPresenceSet.get(agent.number);
                }
            }
        }
        if (StringUtils.notEmpty(query)) {
            List<HuntGroup> filteredHuntGroupAgentsList = getGroupsMatchingQuery(query.toLowerCase());
            adapter.showResult(filteredHuntGroupAgentsList, query);
        } else {
            adapter.updateHuntGroups(huntGroups);
        }
    }

    @Override
    public void onUpdateAgentRequested(HuntGroup huntGroup, Agent agent) {
        operatorModel.requestAgentUpdate(agent.number, huntGroup.number, agent.queueState);
    }

    @Override
    public void onUpdateAgentSuccess(String huntGroupNumber, String agentNumber, QueueState newQueueState) {
        updateHuntGroups(huntGroups, huntGroupNumber, agentNumber, newQueueState);
    }

    @Override
    public void onUpdateAgentError(Exception e, String huntGroupNumber, String agentNumber, QueueState oldQueueState) {
        if (e instanceof RequestExecutorException) {
            new ErrorHandler(context).handleError((RequestExecutorException) e);
        }
        updateHuntGroups(huntGroups, huntGroupNumber, agentNumber, oldQueueState);
        if (StringUtils.notEmpty(query)) {
            List<HuntGroup> filteredHuntGroupAgentsList = getGroupsMatchingQuery(query.toLowerCase());
            adapter.showResult(filteredHuntGroupAgentsList, query);
        } else {
            adapter.updateHuntGroups(huntGroups);
        }
    }

    /**
     * In every group whose number matches, the first agent with a matching number gets the state.
     * The break ends only the agent loop, so an agent listed in several groups with the same
     * number is updated in each of them.
     */
    private void updateHuntGroups(List<HuntGroup> huntGroups, String huntGroupNumber, String agentNumber, QueueState newQueueState) {
        for (HuntGroup huntGroup : huntGroups) {
            if (huntGroup.number.equals(huntGroupNumber)) {
                for (Agent agent : huntGroup.agents) {
                    if (agent.number.equals(agentNumber)) {
                        agent.queueState = newQueueState;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onError(Exception e) {
        if (e instanceof RequestExecutorException) {
            new ErrorHandler(context).handleError((RequestExecutorException) e);
        }
    }

    @Override
    public void onDestroy() {
        operatorModel.disposeDisposables();
    }

}
