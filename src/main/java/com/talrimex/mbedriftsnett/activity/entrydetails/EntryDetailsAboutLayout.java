/*
 * A compound view that inflates the about section into itself and exposes one setter for its text.
 * Every constructor runs init, so the text view is bound whether the view is made in code or
 * inflated from XML.
 */
package com.talrimex.mbedriftsnett.activity.entrydetails;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;

public class EntryDetailsAboutLayout extends LinearLayout
{

    private TextView aboutMeTextView;

    public EntryDetailsAboutLayout(Context context)
    {
        super(context);
        init(context);
    }

    public EntryDetailsAboutLayout(final Context context, @Nullable final AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public EntryDetailsAboutLayout(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(@NonNull final Context context)
    {
        // attachToRoot true places the inflated children inside this LinearLayout, which is why
        // findViewById on this view then finds the text view.
        LayoutInflater.from(context).inflate(R.layout.entry_details_about_layout, this, true);
        aboutMeTextView = findViewById(R.id.entry_details_text_about);
    }

    /**
     * Works on any instance, because init has always bound aboutMeTextView during construction.
     */
    public void setAboutMeText(String aboutMe)
    {
        aboutMeTextView.setText(aboutMe);
    }

}
