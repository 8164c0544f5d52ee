/*
 * A button with two looks, a blue save state and a green set-available state, each with its own
 * click listener. Register the listeners with the create methods before switching state, because a
 * change method attaches whatever listener is stored at that moment, possibly null.
 */
package com.talrimex.mbedriftsnett.activity.status;

import android.content.Context;
import android.util.AttributeSet;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.view.text.TelenorFontButton;

public class StatusUpdateButton extends TelenorFontButton {
    private Context context;
    private OnClickListener saveClickEvent;
    private OnClickListener setAvailableClickEvent;

    public StatusUpdateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void changeToSaveState() {
        setText(context.getString(R.string.change_status_save_button_label));
        setBackgroundResource(R.drawable.bg_button_blue);
        // Storing a new save listener later has no effect until changeToSaveState runs again.
        setAppropriateClickEvent(saveClickEvent);
    }

    public void changeToSetAvailableDirectlyState() {
        setText(context.getString(R.string.change_status_set_available_label));
        setBackgroundResource(R.drawable.bg_button_green);
        setAppropriateClickEvent(setAvailableClickEvent);
    }

    public void createSaveUpdateClickEvent(OnClickListener onClickEvent) {
        saveClickEvent = onClickEvent;
    }

    public void createSetAvailableClickEvent(OnClickListener onClickEvent) {
        setAvailableClickEvent = onClickEvent;
    }

    private void setAppropriateClickEvent(OnClickListener onClickEvent) {
        setOnClickListener(onClickEvent);
    }
}
