/*
 * Builds and fills one conference participant row. The constructor inflates conference_list_item,
 * finds its child views, sizes the availability icon column from the main toolbar and wires the
 * trailing button's click handler. Callers then fill the row through setNameAndNumber, setPresence
 * and setAction, and place getMainView() in their list. A click runs the command of whatever
 * Action was last passed to setAction. A PermissionException from that command goes to the
 * PermissionCallback given with the same Action.
 */
package com.talrimex.mbedriftsnett.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.main.MainActivity;
import com.talrimex.mbedriftsnett.adapter.support.Action;
import com.talrimex.mbedriftsnett.domain.AvailabilityStatus;
import com.talrimex.mbedriftsnett.domain.Presence;
import com.talrimex.mbedriftsnett.utils.PermissionException;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;
import com.talrimex.mbedriftsnett.view.dialer.PermissionCallback;
import com.talrimex.mbedriftsnett.view.text.TelenorFontTextView;

class ConferenceParticipantInflater {

    private final View mainView;
    private ViewGroup availabilityIconContainer;

    private TelenorFontTextView nameView;
    private TelenorFontTextView numberView;
    private ImageView statusView;
    private ImageView actionView;
    private PermissionCallback permissionCallback;
    /**
     * Starts as the shared no-op action until setAction replaces it. The click handler reads this
     * field at click time, so a later setAction changes what an already wired button does.
     */
    private Action action = Action.NULL_ACTION;
    private Activity activity;

    /**
     * The activity must be a MainActivity because setMarginLeft casts it to read the toolbar
     * margin; any other Activity type fails with a ClassCastException.
     */
    public ConferenceParticipantInflater(ViewGroup parent, Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing false for attachToRoot gives the row layout params from the parent without
        // adding it to the parent, so inserting the row is left to the caller.
        mainView = inflater.inflate(R.layout.conference_list_item, parent, false);
        // Storing this inflater as the row view's tag lets code that holds only the view get back
        // to it through getTag().
        mainView.setTag(this);
        bindViews(mainView);
        // Must run after bindViews, which assigns availabilityIconContainer.
        setMarginLeft();
        setActionViewClickListener();
    }

    private void bindViews(View v) {
        availabilityIconContainer = (ViewGroup) v.findViewById(R.id.availability_icon_container);
        statusView = (ImageView) v.findViewById(R.id.list_item_image_status);
        nameView = (TelenorFontTextView) v.findViewById(R.id.name_view);
        numberView = (TelenorFontTextView) v.findViewById(R.id.number_view);
        actionView = (ImageView) v.findViewById(R.id.remove_button);
    }

    private void setMarginLeft() {
        // The container's params must be LinearLayout.LayoutParams or the cast fails. The width is
        // set on the params object itself before the row is laid out, which makes the status icon
        // column as wide as the toolbar title's left margin.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) availabilityIconContainer.getLayoutParams();
        params.width = ((MainActivity) activity).getToolbar().getTitleMarginLeft();
    }

    private void setActionViewClickListener() {
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onActionInvoked();
                } catch (PermissionException e) {
                    // permissionCallback is only assigned in setAction. It receives the refused
                    // command, or null when no action is set.
                    permissionCallback
                            .noPermission(action != null ? action.getCommand() : null);
                }
            }
        });
    }

    private void onActionInvoked() throws PermissionException {
        // A null action, or an action whose command is null, makes the click do nothing.
        if (action != null && action.getCommand() != null) {
            action.getCommand().execute();
        }

    }

    @SuppressLint("SetTextI18n")
    public void setNameAndNumber(CharSequence name, PhoneNumber phoneNumber) {

        String phoneNumberLabel = null;

        if (phoneNumber != null) {
            // A hidden number shows the hidden_number text and drops the name, so the name view
            // falls back to common_unknown.
            if (phoneNumber.isHidden()) {
                phoneNumberLabel = activity.getString(R.string.hidden_number);
                name = null;
            } else {
                phoneNumberLabel = phoneNumber.getDisplayFormatWithOptionalIntPrefix();
            }
        }

        // An empty name, or a name identical to the number label, shows common_unknown instead of
        // repeating the number.
        if (TextUtils.isEmpty(name) || name.equals(phoneNumberLabel)) {
            nameView.setText(activity.getString(R.string.common_unknown));
        } else {
            nameView.setText(name);
        }


        numberView.setText(" - " + phoneNumberLabel);
    }

    public void setAction(Action action, PermissionCallback permissionCallback) {
        this.action = action;
        this.permissionCallback = permissionCallback;

        // Visibility depends only on identity with the shared NULL_ACTION. Any other Action shows
        // the button, even one with a null command.
        if (action == Action.NULL_ACTION) {
            actionView.setVisibility(View.GONE);
        } else {
            actionView.setVisibility(View.VISIBLE);
        }
    }

    public void setPresence(AvailabilityStatus availabilityStatus) {
        if (availabilityStatus != null) {

            // Presence maps the status to a drawable. A null drawable hides the icon the same way
            // a null status does.
            Drawable statusDrawable = Presence.getStatusDrawable(activity, availabilityStatus);
            if (statusDrawable != null) {
                statusView.setImageDrawable(statusDrawable);
                statusView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the space the icon takes in the layout.
                statusView.setVisibility(View.INVISIBLE);
            }
        } else {
            statusView.setVisibility(View.INVISIBLE);
        }
    }

    public View getMainView() {
        return mainView;
    }
}
