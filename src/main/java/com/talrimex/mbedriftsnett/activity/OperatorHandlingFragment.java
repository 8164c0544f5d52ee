/*
 * The drawer's operator handling page: the all-queues counterpart of OperatorHandlingActivity. It
 * has no toolbar of its own (the main screen's toolbar carries the title). An empty FocusedQueue
 * makes the presenter fetch every queue the user may operate, on each resume.
 */
package com.talrimex.mbedriftsnett.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.status.queue.FocusedQueue;
import com.talrimex.mbedriftsnett.activity.status.queue.OperatorHandlingContract;
import com.talrimex.mbedriftsnett.activity.status.queue.OperatorHandlingPresenter;
import com.talrimex.mbedriftsnett.fragment.search.SearchHeaderView;
import com.talrimex.mbedriftsnett.view.common.ProgressView;

/**
 * Acts as the presenter's view. It binds the search header, list and progress view, hands the
 * first two to the presenter, and shows whatever progress the presenter reports.
 */
public class OperatorHandlingFragment extends Fragment implements OperatorHandlingContract.View {

    @BindView(R.id.operator_search_view)
    SearchHeaderView operatorSearchView;
    @BindView(R.id.operator_recycler_view)
    RecyclerView operatorRecyclerView;
    @BindView(R.id.operator_progress_view)
    ProgressView operatorProgressView;

    private OperatorHandlingContract.Presenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.operator_handling, container, false);
        // Binding must come first, because the presenter receives the bound views on the next
        // lines.
        ButterKnife.bind(this, view);
        presenter = new OperatorHandlingPresenter(getActivity(), new FocusedQueue(), this);
        presenter.configureViews(operatorSearchView, operatorRecyclerView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.fetchHuntGroups();
    }

    @Override
    public void updateProgress(String text, int visibility) {
        // The presenter decides both the text and the visibility, and the view applies them as
        // given.
        operatorProgressView.setVisibility(visibility);
        operatorProgressView.set(text, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sits in onDestroy, so the presenter created in onCreateView is released when the
        // fragment is destroyed, not when only its view is.
        presenter.onDestroy();
    }
}
