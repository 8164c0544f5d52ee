/*
 * Compound view that inflates a layout with a calls-in-queue text and an operators text, each
 * paired with its own progress bar, and binds those children to its fields with ButterKnife.
 * Callers set the two texts and switch the loading state, which swaps each bar with its text.
 */
package com.talrimex.mbedriftsnett.activity.status.queue.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.view.text.TelenorFontTextView;

public class CallsAndOperatorsView extends LinearLayout {

    @BindView(R.id.queue_details_progress_bar_calls)
    ProgressBar queueDetailsProgressBarCalls;

    @BindView(R.id.queue_details_calls_in_queue_text_view)
    TelenorFontTextView callsInQueueTextView;

    @BindView(R.id.queue_details_progress_bar_operators)
    ProgressBar queueDetailsProgressBarOperators;

    @BindView(R.id.queue_details_queue_operators_text_view)
    TelenorFontTextView operatorsInQueueTextView;

    public CallsAndOperatorsView(Context context) {
        super(context);
        init(context);
    }

    public CallsAndOperatorsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CallsAndOperatorsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors go through here. The layout is inflated with this view as its root
     * before bind runs, because the bound ids exist only in the inflated children.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.queue_calls_and_operators_layout, this);
        ButterKnife.bind(this);
    }

    public void setCallsInQueue(String callsInQueue) {
        callsInQueueTextView.setText(callsInQueue);
    }

    public void setOperatorsInQueue(String operatorsInQueue) {
        operatorsInQueueTextView.setText(operatorsInQueue);
    }

    /**
     * Only VISIBLE shows the bars. Any other value, INVISIBLE included, hides both bars and shows
     * both texts, so a bar and its text are never visible at the same time.
     */
    public void setProgressbarVisibility(int visibility) {
        if (visibility == VISIBLE) {
            queueDetailsProgressBarCalls.setVisibility(VISIBLE);
            queueDetailsProgressBarOperators.setVisibility(VISIBLE);
            callsInQueueTextView.setVisibility(GONE);
            operatorsInQueueTextView.setVisibility(GONE);
        } else {
            queueDetailsProgressBarCalls.setVisibility(GONE);
            queueDetailsProgressBarOperators.setVisibility(GONE);
            callsInQueueTextView.setVisibility(VISIBLE);
            operatorsInQueueTextView.setVisibility(VISIBLE);
        }
    }
}
