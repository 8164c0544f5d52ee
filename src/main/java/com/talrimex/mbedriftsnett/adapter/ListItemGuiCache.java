/*
 * Holds the child views of one inflated list row and fills them from adapter data, so a recycled
 * row can be rebound without looking up its views again. The holder is stored as the row's tag,
 * and newOrCached returns that tag when a row is recycled. The setters each write one part of the
 * row: name and number, address line, presence icon, action button and highlighted query
 * characters. One touch listener, made in the constructor, serves the action button for the
 * holder's lifetime and always runs whichever action was last set.
 */
package com.talrimex.mbedriftsnett.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.adapter.support.Action;
import com.talrimex.mbedriftsnett.domain.AvailabilityStatus;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.Presence;
import com.talrimex.mbedriftsnett.utils.Colors;
import com.talrimex.mbedriftsnett.utils.HuntGroupResolver;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;
import com.talrimex.mbedriftsnett.utils.ViewSupport;

import java.util.List;

class ListItemGuiCache {

	private final View mainView;
	private final Context context;
	/**
	 * Starts as NULL_ACTION so the touch listener always has an action to read from, even before
	 * setAction is first called.
	 */
	private Action action = Action.NULL_ACTION;

	public final TextView nameView;
	public final TextView numberView;

	public final ImageView statusView;
	public final ImageView actionView;
	public final LinearLayout actionViewContainer;
	public final ImageView callTypeView;

	public final TextView infoTextView;
	public final LinearLayout infoContainer;

	private ListItemGuiCache(ViewGroup viewGroup, Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainView = inflater.inflate(R.layout.list_item, viewGroup, false);
		// Storing the holder as the tag is what lets newOrCached find it again when the row view
		// is recycled.
		mainView.setTag(this);
		statusView = (ImageView) mainView.findViewById(R.id.list_item_image_status);
		nameView = (TextView) mainView.findViewById(R.id.list_item_name);
		numberView = (TextView) mainView.findViewById(R.id.list_item_number);
		actionView = (ImageView) mainView.findViewById(R.id.list_item_action_view);
		actionViewContainer = (LinearLayout) mainView.findViewById(R.id.list_item_action_view_container);
		callTypeView = (ImageView) mainView.findViewById(R.id.list_item_image_call_type);
		infoTextView = (TextView) mainView.findViewById(R.id.list_item_call_info);
		infoContainer = (LinearLayout) mainView.findViewById(R.id.list_item_call_info_container);
		setActionViewsTouchedListener();
	}

	/**
	 * Assumes any recycled view was created here, because its tag is cast straight to this class.
	 */
	public static ListItemGuiCache newOrCached(View recycledView, ViewGroup viewGroup, Context context) {
		return recycledView == null ? new ListItemGuiCache(viewGroup, context) : (ListItemGuiCache) recycledView.getTag();
	}

	public void setAddress(String address) {
		prepAddressLine();
		if (!TextUtils.isEmpty(address)) {
			showAddressLine(address);
		} else {
			hideAddressLine();
		}
	}

	/**
	 * Resets text size and colour on every bind, because a recycled row can carry styling set by
	 * other code that uses infoTextView.
	 */
	private void prepAddressLine() {
		infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		infoTextView.setTextColor(Colors.textListSubtextGrey);
		// Address rows never show the call type icon.
		hideCallTypeView();
	}

	private void showAddressLine(String address) {
		infoTextView.setText(address.trim());
		infoContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the text as well as hiding the container, so a recycled row keeps no old address.
	 */
	private void hideAddressLine() {
		infoTextView.setText("");
		infoContainer.setVisibility(View.GONE);
	}

	private void hideCallTypeView() {
		mainView.findViewById(R.id.list_item_image_call_type).setVisibility(View.GONE);
	}

	/**
	 * A hidden number replaces the name, so the row shows the unknown-name text and the
	 * hidden-number text. For a queued call the number gets the hunt group's display name as a
	 * prefix, or the raw queue number when no group matches. For example, queue number 200 with no
	 * matching group and number 12345678 gives "(200) 12345678". With a null phoneNumber the
	 * number text is cleared.
	 */
	public void setNameAndNumber(CharSequence name, PhoneNumber phoneNumber, List<HuntGroup> huntGroups) {
		String numberToDisplay = null;
		
		if (phoneNumber != null) {
			
			if (phoneNumber.isHidden()) {
				name = null;
				numberToDisplay = context.getString(R.string.hidden_number);
			} else {
				numberToDisplay = phoneNumber.getDisplayFormatWithOptionalIntPrefix(false);
			}
			
			if (phoneNumber.isViaQueue()) {
				
				HuntGroup group = HuntGroupResolver.findHuntGroup(phoneNumber.getQueueNumber(), huntGroups);
				String huntGroupName;
				
				if (group != null) {
					huntGroupName = group.getDisplayName();
				} else {
					huntGroupName = phoneNumber.getQueueNumber();
				}
				
				numberToDisplay = String.format("(%s) %s", huntGroupName, numberToDisplay);
			}
		}

		// An empty or null name, including a name cleared for a hidden number, falls back to the
		// unknown-name text.
		nameView.setText(TextUtils.isEmpty(name) ? context.getString(R.string.common_unknown) : name);	
		numberView.setText(numberToDisplay);
	}

	public void setNameAndNumber(CharSequence name, PhoneNumber phoneNumber) {
		setNameAndNumber(name, phoneNumber, null);
	}

	public void setAction(Action action) {
		this.action = action;
		ViewSupport.setBackgroundDrawable(actionView, action.getNormalBackground());
		// NULL_ACTION hides the whole button area, so rows without an action show no empty button.
		actionViewContainer.setVisibility(action == Action.NULL_ACTION ? View.GONE : View.VISIBLE);
	}

	private void setActionViewsTouchedListener() {
		// The listener reads the action field each time an event arrives, so after a rebind a
		// recycled row runs the new row's action.
		View.OnTouchListener rightElementTouchListener = new View.OnTouchListener() {
						
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						ViewSupport.setBackgroundDrawable(actionView, action.getPressedBackground());
						break;
					
					// The command runs only on release. A cancelled gesture just restores the
					// normal background.
					case MotionEvent.ACTION_UP:
						ViewSupport.setBackgroundDrawable(actionView, action.getNormalBackground());
						onActionInvoked();
						break;

					case MotionEvent.ACTION_CANCEL:
						ViewSupport.setBackgroundDrawable(actionView, action.getNormalBackground());
						break;
				}
				// Returning true consumes every touch on the button, so the row itself does not
				// react to touches there.
				return true;
			}
		};
		
		actionView.setOnTouchListener(rightElementTouchListener);
		actionViewContainer.setOnTouchListener(rightElementTouchListener);
	}

	private void onActionInvoked() {
		if (action != null && action.getCommand() != null) {
			action.getCommand().execute();
		}
	}

	public void setPresence(AvailabilityStatus status) {
		if (status != null) {
            Drawable drawable = Presence.getStatusDrawable(context, status, false);

            if (drawable != null) {
                statusView.setImageDrawable(drawable);
                statusView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, not GONE, keeps the icon's space, so names stay aligned whether or
                // not a status is shown.
                statusView.setVisibility(View.INVISIBLE);
            }
		} else {
            statusView.setVisibility(View.INVISIBLE);
        }
	}

	public View getMainView() {
		return mainView;
	}

	/**
	 * Highlights the characters of name and number that match the query. Each view keeps its usual
	 * colour for the characters that do not match.
	 */
	public void colorCharactersMatching(String query) {
		MatchMarker nameMatchMarker = new MatchMarker(query, false);
		MatchMarker numberMatchMarker = new MatchMarker(query, true);
		nameMatchMarker.colorMatchingCharacters(nameView, Colors.textBlack);
		numberMatchMarker.colorMatchingCharacters(numberView, Colors.textListSubtextGrey);
	}
}
