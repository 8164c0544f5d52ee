/*
 * Shows one hunt group as a row with a formatted name-and-number label, an underlined sub label
 * and a switch that reflects the login state. Only the two-argument constructor inflates the
 * layout and binds the views, so setupGroup and setCheckBox need an instance built that way.
 * setupGroup wires a row click to the presenter, and the caller supplies the switch's change and
 * touch listeners, so the toggling logic lives outside this view.
 */
package com.talrimex.mbedriftsnett.view.status;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.status.ChangeQueueStateContract;
import com.talrimex.mbedriftsnett.domain.HuntGroup;

public class HuntGroupView extends LinearLayout {

    @BindView(R.id.hunt_group_row_container)
    RelativeLayout container;

    @BindView(R.id.huntgroup_checkbox)
    SwitchCompat huntGroupSwitch;

    @BindView(R.id.huntgroup_row_label)
    TextView label;

    @BindView(R.id.huntgroup_row_sub_label)
    TextView subLabel;

    private HuntGroup huntGroup;

    public HuntGroupView(Context context) {
        super(context);
    }

    public HuntGroupView(Context context, HuntGroup huntGroup) {
        super(context);
        this.huntGroup = huntGroup;
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.huntgroup, this, true);
        ButterKnife.bind(this);
    }

    public void setupGroup(HuntGroup huntGroup, ChangeQueueStateContract.Presenter presenter, CompoundButton.OnCheckedChangeListener listener, View.OnTouchListener touchListener) {
            // The click reports the group given to the constructor, and the labels use it too. The
            // parameter only supplies the login state for the switch.
            container.setOnClickListener((view -> {
                presenter.onSeeQueueStatusClicked(this.huntGroup);
            }));
            setCheckBox(huntGroup.isLoggedIn(), listener, touchListener);
            setLabels();
    }

    public void setCheckBox(boolean isLoggedIn, CompoundButton.OnCheckedChangeListener listener, View.OnTouchListener touchListener) {
        // The state is set before the new listener is attached, so setting the initial value does
        // not trigger the caller's listener.
        huntGroupSwitch.setChecked(isLoggedIn);
        huntGroupSwitch.setOnCheckedChangeListener(listener);
        huntGroupSwitch.setOnTouchListener(touchListener);
    }

    private void setLabels() {
        // The format string receives the group name first and the number second.
        label.setText(String.format(getContext().getString(R.string.change_status_hunt_group_name_format), huntGroup.name, huntGroup.number));
        subLabel.setText(createUnderline());
    }

    @NonNull
    private SpannableString createUnderline() {
        final SpannableString content = new SpannableString(getResources().getString(R.string.change_status_huntgroup_item_sub_label));
        // The underline covers the whole string, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        return content;
    }

    public HuntGroup getHuntGroup() { return huntGroup; }

}
