/*
 * Autocomplete text field in the regular-style font with a clear icon at its right end. init takes
 * the right compound drawable from XML or a default close icon, hides it, and registers the view
 * as its own touch and focus listener, plus a text watcher that shows the icon while there is
 * text. Listeners set from outside are stored and called after the view's own handling.
 */
package com.talrimex.mbedriftsnett.view.text;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talrimex.mbedriftsnett.R;

public class TelenorFontClearableEditText extends AppCompatAutoCompleteTextView implements View
        .OnTouchListener, View.OnFocusChangeListener {

    private Drawable deleteDrawable;
    /**
     * Outside listeners are kept here because the view itself is the listener registered with the
     * base class.
     */
    private OnTouchListener onTouchListener;
    private OnFocusChangeListener onFocusChangeListener;

    public TelenorFontClearableEditText(Context context) {
        super(context);
        init();
    }

    public TelenorFontClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TelenorFontClearableEditText(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 of the compound drawables is the right one, in left, top, right, bottom order.
        deleteDrawable = getCompoundDrawables()[2];
        if (deleteDrawable == null) {
            deleteDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_close_light_gray_24dp);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so without this the icon
        // would have zero size.
        deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(),
                deleteDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        // super is used because this class's own setters only store an outside listener instead of
        // registering it.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addSelfTextChangedListener();
        setTypeface(getTypeface(), getTypeface().getStyle());
    }

    @Override
    public void setTypeface(@Nullable Typeface tf) {
        // Outside the layout editor the given typeface and its style are ignored and the
        // regular-style font file is loaded instead.
        super.setTypeface(!isInEditMode() ? Typeface.createFromAsset(
                getContext().getApplicationContext().getAssets(),
                TelenorFontHelper.getFontNameForStyle(getContext(), Typeface.NORMAL)
        ) : tf);
    }

    @Override
    public void setOnTouchListener(OnTouchListener touchListener) {
        onTouchListener = touchListener;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        onFocusChangeListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final float x = event.getX();
        if (getCompoundDrawables()[2] != null) {
            // A touch hits the icon when x lies in a band as wide as the icon just inside the
            // right padding; e.g. width 400, right padding 16 and an icon 48 wide give x > 336.
            if (x > getWidth() - getPaddingRight() - deleteDrawable.getIntrinsicWidth()) {
                // Text is cleared only when the gesture ends, on UP or CANCEL; the watcher then
                // hides the icon since the text is empty.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent
                        .ACTION_CANCEL) {
                    setText("");
                }
                // Every event in the band is consumed, so neither the outside listener nor the
                // base touch handling sees it.
                return true;
            }
        }
        // Other touches go to the outside listener; with none set, false lets the base class
        // handle them.
        return onTouchListener != null && onTouchListener.onTouch(v, event);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // is focused and content isn't empty
        if (hasFocus) {
            setClearIconVisible(!TextUtils.isEmpty(getText()));
        } else {
            // Hiding here is limited by the rule in setClearIconVisible, so an icon over non-empty
            // text stays after focus is lost.
            setClearIconVisible(false);
        }

        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    private void addSelfTextChangedListener() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every text change, focused or not.
                setClearIconVisible(!TextUtils.isEmpty(getText()));
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void setClearIconVisible(boolean visible) {
        boolean wasVisible = (getCompoundDrawables()[2] != null);
        if (wasVisible == visible) {
            return;
        }
        // A visible icon is removed only once the text is empty; e.g. losing focus with "abc"
        // typed keeps it.
        if (wasVisible && !TextUtils.isEmpty(getText())) {
            return;
        }

        Drawable x = visible ? deleteDrawable : null;
        // Only the right drawable changes; the left, top and bottom ones and the drawable padding
        // are put back as they were.
        int drawablePadding = getCompoundDrawablePadding();
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablePadding(0);
        setCompoundDrawables(null, null, null, null);
        setCompoundDrawables(drawables[0], drawables[1], x, drawables[3]);
        setCompoundDrawablePadding(drawablePadding);
    }

}
