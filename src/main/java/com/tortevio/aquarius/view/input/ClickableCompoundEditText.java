/*
 * Turns an auto-complete text field's right compound drawable into a tappable icon, and leaves
 * what a tap does to subclasses through onCompoundTouched and onCompoundTouchReleased. init runs
 * from every constructor: it captures the icon, hides it, adds a text watcher and registers the
 * view as its own touch and focus listener. After that, the text watcher and focus changes decide
 * through setIconVisibility whether the icon is drawn. Listeners set by callers are stored and
 * called after the view's own handling, and the touch listener only gets events the icon did not
 * consume.
 */
package com.tortevio.aquarius.view.input;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

public abstract class ClickableCompoundEditText extends AutoCompleteTextView
        implements View.OnTouchListener, View.OnFocusChangeListener {
    /**
     * Caller-supplied touch listener; onTouch forwards to it only events that the icon did not
     * consume.
     */
    private View.OnTouchListener onTouchListener;
    private View.OnFocusChangeListener onFocusChangeListener;
    private Drawable compoundDrawable;
    private boolean selfTextWatcherAdded;

    public ClickableCompoundEditText(final Context context) {
        super(context);
        init();
    }

    public ClickableCompoundEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClickableCompoundEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ClickableCompoundEditText(final Context context, final AttributeSet attrs, final int defStyleAttr,
                                     final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    protected void init() {
        // Index 2 of getCompoundDrawables is the right drawable (left, top, right, bottom). It is
        // read only when no icon was captured yet, so a drawable from setClickableDrawable
        // survives. Bounds are set to the intrinsic size because setCompoundDrawables draws with
        // the drawable's own bounds.
        if (compoundDrawable == null) {
            compoundDrawable = getCompoundDrawables()[2];
        }
        if (compoundDrawable != null) {
            compoundDrawable.setBounds(0, 0, compoundDrawable.getIntrinsicWidth(), compoundDrawable
                    .getIntrinsicHeight());
            // The icon starts hidden; the watcher and focus handler show it later.
            setIconVisibility(false);
            addSelfTextChangedListener();
        }

        // Calls the super versions because the overrides below only store the caller's listener.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
    }

    public void setClickableDrawable(final int drawableResource) {
        // A non-positive resource id keeps the current icon but still re-runs init.
        if (drawableResource > 0) {
            this.compoundDrawable = getResources().getDrawable(drawableResource);
        }
        init();
    }

    @Override
    public void setOnTouchListener(final View.OnTouchListener touchListener) {
        this.onTouchListener = touchListener;
    }

    @Override
    public void setOnFocusChangeListener(final View.OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        boolean handled = false;
        // The field reacts only while the icon is currently drawn, but the hit width uses the
        // captured icon field.
        final Drawable compoundDrawable = getCompoundDrawables()[2];
        if (compoundDrawable != null) {
            // The hit zone is the strip to the right of width minus right padding minus icon
            // width. For example, width 400, padding 16 and icon 48 give x > 336.
            final boolean tappedCompound = event.getX() > getWidth() - getPaddingRight() - this.compoundDrawable
                    .getIntrinsicWidth();
            if (tappedCompound) {
                // A move inside the zone calls neither hook but still counts as handled.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onCompoundTouched();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    onCompoundTouchReleased();
                }
                handled = true;
            }
        }
        // Events consumed by the icon are not passed on to the caller's listener.
        if (!handled && onTouchListener != null) {
            handled = onTouchListener.onTouch(view, event);
        }
        return handled;
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        if (hasFocus) {
            // Gaining focus shows the icon only if there is text. Losing focus asks to hide it,
            // which setIconVisibility refuses while text remains.
            setIconVisibility(!TextUtils.isEmpty(getText()));
        } else {
            setIconVisibility(false);
        }

        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    private void addSelfTextChangedListener() {
        // init can run more than once, so the flag keeps a single watcher on the field.
        if (selfTextWatcherAdded) {
            return;
        }
        selfTextWatcherAdded = true;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                // Nothing
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Re-evaluates after every edit: typing the first character shows the icon, and
                // deleting the last one hides it.
                setIconVisibility(compoundDrawable != null && !TextUtils.isEmpty(getText()));
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Nothing
            }
        });
    }

    protected void setIconVisibility(final boolean visible) {
        // Here the local compoundDrawable means whether an icon is drawn right now; it shadows the
        // field.
        final boolean compoundDrawable = getCompoundDrawables()[2] != null;
        // Returns with no change when the state already matches. A drawn icon is also kept while
        // the field has text, so hiding only succeeds on empty text.
        if (compoundDrawable == visible) {
            return;
        } else if (compoundDrawable && !TextUtils.isEmpty(getText())) {
            return;
        }
        // Re-sets the four drawables, keeping left, top and bottom and swapping only the right
        // one, with the drawable padding saved and restored around the swap.
        final Drawable iconDrawable = visible ? this.compoundDrawable : null;
        final int restoreDrawablePadding = getCompoundDrawablePadding();
        final Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablePadding(0);
        setCompoundDrawables(null, null, null, null);
        setCompoundDrawables(drawables[0], drawables[1], iconDrawable, drawables[3]);
        setCompoundDrawablePadding(restoreDrawablePadding);
    }

    /**
     * Hook for ACTION_DOWN inside the icon zone; empty by default.
     */
    protected void onCompoundTouched() {

    }

    /**
     * Hook for ACTION_UP or ACTION_CANCEL inside the icon zone; empty by default.
     */
    protected void onCompoundTouchReleased() {

    }
}
