/*
 * Stand-in for the TextDrawable library (com.amulyakhare.textdrawable; no registry serves it),
 * written from its callers in this app (activity/search/CircularEntryItemConfig and the views that
 * show its result). A Drawable that fills its bounds with a colour and draws a short text (the
 * contact's initial) centred on it. Built with
 * TextDrawable.builder().beginConfig()...endConfig().buildRect(text, color).
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.Locale;

public class TextDrawable extends Drawable {

    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int width;
    private final int height;
    private final int fontSize;

    private TextDrawable(Builder builder, String text, int color) {
        this.text = text == null ? "" : (builder.toUpperCase ? text.toUpperCase(Locale.getDefault()) : text);
        this.width = builder.width;
        this.height = builder.height;
        this.fontSize = builder.fontSize;

        shapePaint.setStyle(Paint.Style.FILL);
        shapePaint.setColor(color);

        textPaint.setColor(builder.textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(builder.bold);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, builder.bold ? Typeface.BOLD : Typeface.NORMAL));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRect(bounds, shapePaint);
        if (text.isEmpty()) {
            return;
        }
        int w = bounds.width();
        int h = bounds.height();
        float size = fontSize > 0 ? fontSize : Math.min(w, h) / 2f;
        textPaint.setTextSize(size);
        float x = bounds.left + w / 2f;
        float y = bounds.top + h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shapePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** The configured width, or -1 (no intrinsic size) when none was set. */
    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    /** The configured height, or -1 (no intrinsic size) when none was set. */
    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /** Collects the configuration (beginConfig ... endConfig) and builds the drawable. */
    public static class Builder {
        private int width = -1;
        private int height = -1;
        private int textColor = 0xFFFFFFFF;
        private int fontSize = -1;
        private boolean bold;
        private boolean toUpperCase;

        private Builder() {
        }

        public Builder beginConfig() {
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        /** Text size in pixels; without it the text is half the smaller side. */
        public Builder fontSize(int size) {
            this.fontSize = size;
            return this;
        }

        public Builder bold() {
            this.bold = true;
            return this;
        }

        public Builder toUpperCase() {
            this.toUpperCase = true;
            return this;
        }

        /** A rectangle filled with {@code color}, {@code text} centred on it. */
        public TextDrawable buildRect(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}
