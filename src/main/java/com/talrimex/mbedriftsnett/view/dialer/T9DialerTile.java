/*
 * A single keypad key built from the t9_dialer styled attributes: a required number, plus optional
 * characters and an icon. The number is shown and sent to the registered DialerTileCallback on
 * each click. The callback must be registered before the first click, because the listener uses it
 * without a null check.
 */
package com.talrimex.mbedriftsnett.view.dialer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrimex.mbedriftsnett.R;

public class T9DialerTile extends LinearLayout {

    @BindView(R.id.t9_dialer_tile_number) TextView numberView;
    @BindView(R.id.t9_dialer_tile_characters) TextView characterView;
    @BindView(R.id.t9_dialer_tile_icon) ImageView iconView;

	private DialerTileCallback callback;
	private String dialerTileNumber;

	public T9DialerTile(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
        ButterKnife.bind(this);
		setAttributes(attrs);
		setClickListener();
	}

	private void setClickListener() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the number attribute as read at construction.
				callback.onTilePressed(dialerTileNumber);
			}
		});
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch goes through the tile's own press and click handling even when it lands on a
        // child view. Returning false still lets the children receive it.
        onTouchEvent(ev);
        return false;
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.t9_dialer_tile, this, true);
    }

	private void setAttributes(AttributeSet attrs) {
		// The number attribute is required: getText(1) returning null makes toString throw.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.t9_dialer, 0, 0);

		// Styleable indices: 0 = characters, 1 = number, 2 = icon
		dialerTileNumber = typedArray.getText(1).toString();
		CharSequence characters = typedArray.getText(0);
		Drawable icon = typedArray.getDrawable(2);

		// Views with no content are hidden so they take no space; characters are still set below,
		// even when empty.
		if (TextUtils.isEmpty(characters)) {
		    characterView.setVisibility(View.GONE);
        }
		if (icon == null) {
		    iconView.setVisibility(View.GONE);
        } else {
		    iconView.setImageDrawable(icon);
        }

		characterView.setText(typedArray.getText(0));
		numberView.setText(String.valueOf(dialerTileNumber));

		// Frees the TypedArray after the last read; it must not be used after this.
		typedArray.recycle();
	}

	public void registerForCallback(DialerTileCallback callback) {
		this.callback = callback;
	}
}
