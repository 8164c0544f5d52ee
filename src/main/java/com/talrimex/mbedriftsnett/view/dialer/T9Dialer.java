/*
 * A dial pad view whose raw entry lives in displayValue. Twelve tiles append their value to it,
 * the back button trims or clears it, and the call button dials it. Every change goes through
 * setDisplayViewValue, which vibrates, renders the entry (formatted by PhoneNumber when possible)
 * into the EditText, and reports the raw value to the DialerCallback. The updatingDisplay flag
 * marks those writes so the text watcher does not feed the formatted text back into displayValue.
 * Only text changes made from outside that method become the new raw value.
 */
package com.talrimex.mbedriftsnett.view.dialer;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.adapter.support.Command;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.utils.CallUtils;
import com.talrimex.mbedriftsnett.utils.PermissionException;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.ArrayList;

public class T9Dialer extends LinearLayout implements DialerTileCallback {

    /**
     * Filled by ButterKnife.bind in the constructor, so they are unusable before the layout is
     * inflated.
     */
    @BindView(R.id.dialer_call_button) ImageButton callButton;
    @BindView(R.id.t9_dialer_input_container) LinearLayout inputContainer;
    @BindView(R.id.dialer_header) View dialerHeader;
    @BindView(R.id.t9_dialer_header_backbutton) View backButton;
    @BindView(R.id.t9_dialer_header_display) EditText displayView;

	/**
	 * Optional; every use is null-checked.
	 */
	private DialerCallback callback;
	private PermissionCallback permissionCallback;
	/**
	 * Raw entry and source of truth; displayView may show a formatted version of it.
	 */
	private String displayValue = "";
	/**
	 * True only while setDisplayViewValue writes to displayView, so onTextChanged ignores those
	 * writes.
	 */
	private boolean updatingDisplay = false;

	public T9Dialer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must come before bind, which looks the bound views up among the inflated children; the
		// listener setup below needs the bound fields.
		inflateLayout(context);
        ButterKnife.bind(this);

	    disableSoftInputFromAppearing();
        setHeaderButtonListener();
        setBackButtonListeners();
        setCallButtonListener();
		setTileListeners();
		setTextListener();
	}

    private void setCallButtonListener() {
        // The callback first gets null, then the number is dialed, then wipeDisplayView sends it
        // "". If callNumber throws, the wipe and tracking are skipped and the number stays on
        // screen.
        callButton.setOnClickListener(v -> {
            try {
	            if (callback != null) {
		            callback.onChangedValue(null);
	            }
                CallUtils.callNumber(getContext(), displayValue);
                wipeDisplayView();  // Remove phone number after successful call
	            UsageTracking.actionDialerCall();
            } catch (PermissionException e) {
                // The Command reads displayValue when it runs, not when it is created; because a
                // failed call skips the wipe, it normally still holds the number then.
                permissionCallback.noPermission(new Command() {
                    @Override
                    public void execute() throws PermissionException {
                        CallUtils.callNumber(getContext(), displayValue);
                    }
                });
            }
        });
    }

    public void setPermissionCallback(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.t9_dialer, this, true);
    }

    private void setTextListener() {
        displayView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            	// Only outside edits reach here. The whole current text becomes the raw value and
            	// is re-rendered, which may reformat it.
            	if (!updatingDisplay) {
		            displayValue = charSequence.toString();
		            setDisplayViewValue();
	            }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void setHeaderButtonListener() {
        // Shared by header and display: it expands a collapsed input and call button but never
        // collapses them, and it always hides the keyboard.
        OnClickListener clickAction = v -> {
            if (inputContainer.getVisibility() == View.GONE) {
                inputContainer.setVisibility(View.VISIBLE);
                callButton.setVisibility(View.VISIBLE);
            }

            // Hide the keyboard
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(displayView.getWindowToken(), 0);
        };

        dialerHeader.setOnClickListener(clickAction);
        displayView.setOnClickListener(clickAction);
    }

    /**
     * Goes through setDisplayViewValue, so the device vibrates and the callback receives "".
     */
    private void wipeDisplayView() {
        displayValue = "";
        setDisplayViewValue();
    }

    public void toggle() {
		toggleInputVisibility();
	}

	private void toggleInputVisibility() {
		// Only VISIBLE flips to GONE; GONE or INVISIBLE becomes VISIBLE, and the call button
		// follows the container.
		int visibility = inputContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
		inputContainer.setVisibility(visibility);
        callButton.setVisibility(visibility);
	}

    private void setBackButtonListeners() {
        backButton.setOnClickListener(view -> {
            // Example: "123" becomes "12", and "5" becomes "". An empty value is left as is but
            // still re-rendered, so it still vibrates and notifies.
            if (displayValue.length() > 0) {
                if (displayValue.length() == 1) {
                    displayValue = "";
                } else {
                    displayValue = displayValue.substring(0, displayValue.length() - 1);
                }
            }
            System.out.println("*** backing");
            setDisplayViewValue();
        });

        // Long press clears everything; returning true consumes the press so the click handler
        // does not also remove a character.
        backButton.setOnLongClickListener(view -> {
	        displayValue = "";
	        setDisplayViewValue();
	        return true;
        });
    }

    private void setDisplayViewValue() {
        vibrateIfAllowed();
	    updatingDisplay = true;
	    try {
		    // Falls back to the raw text when parsing gives null or an empty display format.
		    PhoneNumber parsedNumber = PhoneNumber.parse(displayValue);
		    String maskedNumber = "";
		    if (parsedNumber != null) {
			    maskedNumber = parsedNumber.getDisplayFormat();
		    }
		    if (parsedNumber != null && !TextUtils.isEmpty(maskedNumber)) {
			    displayView.setText(maskedNumber);
		    } else {
			    displayView.setText(displayValue);
		    }

		    // Puts the cursor after the last character; skipped when the text is empty.
		    if (displayView.getText().length() > 0) {
			    displayView.setSelection(displayView.getText().length());
		    }

		    if (callback != null) {
			    // The callback always gets the raw value, never the formatted text.
			    callback.onChangedValue(displayValue);
		    }
	    } finally {
		    // In finally so the flag is reset even if parsing or the callback throws.
		    updatingDisplay = false;
	    }
    }

    /**
     * Vibrates for 25 ms unless the ringer is silent (vibrate mode still vibrates); it skips
     * quietly if either service is missing.
     */
    private void vibrateIfAllowed() {
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audio != null && audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(25);
            }
        }
    }

    /**
     * The layout must contain all twelve IDs as T9DialerTile views; the cast or
     * registerForCallback fails otherwise. The order follows the keypad rows.
     */
    private void setTileListeners() {
		ArrayList<T9DialerTile> arrayList = new ArrayList<>();
		arrayList.add((T9DialerTile) findViewById(R.id.t9_dialer_tile_1));
		arrayList.add((T9DialerTile) findViewById(R.id.t9_dialer_tile_2));
		arrayList.add((T9DialerTile) findViewById(R.id.t9_dialer_tile_3));

		arrayList.add((T9DialerTile) findViewById(R.id.t9_dialer_tile_4));
		arrayList.add((T9DialerTile) findViewById(R.id.t9_dialer_tile_5));
		arrayList.add((T9DialerTile) findViewById(R.id.t9_dialer_tile_6));

		arrayList.add((T9DialerTile) findViewById(R.id.t9_dialer_tile_7));
		arrayList.add((T9DialerTile) findViewById(R.id.t9_dialer_tile_8));
		arrayList.add((T9DialerTile) findViewById(R.id.t9_dialer_tile_9));

		arrayList.add((T9DialerTile) findViewById(R.id.t9_dialer_tile_star));
		arrayList.add((T9DialerTile) findViewById(R.id.t9_dialer_tile_0));
		arrayList.add((T9DialerTile) findViewById(R.id.t9_dialer_tile_hash));

		for (T9DialerTile tile : arrayList) {
			tile.registerForCallback(this);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onTilePressed(String value) {
		// Appends the tile value, e.g. "12" + "3" gives "123", then re-renders.
		displayValue += value;
		setDisplayViewValue();

	}


    public void registerForCallback(DialerCallback callback) {
        this.callback = callback;
    }

    public boolean isCollapsed() {
        // INVISIBLE counts as not collapsed.
        return inputContainer.getVisibility() == GONE;
    }

    public void onResume() {
        // The current text, possibly formatted, is re-fed as one tile press. It becomes the raw
        // value and is re-rendered with vibration and a callback. If the text is empty,
        // displayValue becomes "" without rewriting the view.
        displayValue = "";
        CharSequence text = displayView.getText();

	    // Text may have been set from outside, so rebuild displayValue from it.
	    if (!TextUtils.isEmpty(text)) {
		    onTilePressed(text.toString());
	    }

    }

	public String getDisplayValue() {
		return displayValue;
	}

    private void disableSoftInputFromAppearing() {
	    // From API 21 the keyboard is suppressed directly. Before that, input type 0 blocks it and
	    // setTextIsSelectable keeps the cursor and selection.
	    if (Build.VERSION.SDK_INT >= 21) {
		    displayView.setShowSoftInputOnFocus(false);
	    } else {
		    displayView.setInputType(0);
		    displayView.setTextIsSelectable(true);
	    }
    }

}
