/*
 * Shows the terms text with bold headings and tappable privacy and terms links. The accept button
 * works only while the checkbox is ticked. Accepting records the choice in AcceptTermsStore,
 * launches StartupActivity with this activity's original extras, and then finishes this screen.
 * onCreate sets the content view before it looks up views, because the configure steps use the
 * views that bindViews finds.
 */
package com.talrimex.mbedriftsnett.activity.terms;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.StartupActivity;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;

public class AcceptTermsActivity extends AppCompatActivity {

    private Button acceptTermsButton;
    private CheckBox acceptCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.terms);
        bindViews();
        configureCheckBox();
        configureAcceptButton();
        configureViewText();
        UsageTracking.onAcceptTermsActivity();
    }

    private void bindViews() {
        acceptCheckBox = findViewById(R.id.terms_checkbox);
        acceptTermsButton = findViewById(R.id.terms_accept_button);
    }

    private void configureCheckBox() {
        // The button is enabled only while the box is checked; its state before the first change
        // comes from the layout.
        acceptCheckBox.setOnCheckedChangeListener((compoundButton, enabled) -> acceptTermsButton.setEnabled(enabled));
    }

    private void configureAcceptButton() {
        acceptTermsButton.setOnClickListener(v -> {
            // The flag is written before StartupActivity is launched, so the store already holds
            // it in memory when that activity runs.
            AcceptTermsStore.getInstance(this).setTermsAccepted(true);
            resumeStartup();
        });
    }

    private void configureViewText() {
        TextView textView = findViewById(R.id.term_full_content_text);
        // Both URLs are substituted into the format string first, so the formatter can then find
        // them as plain text and attach the link spans there.
        textView.setText(String.format(
            getString(R.string.terms_full_content_text),
            getString(R.string.terms_privacy_url),
            getString(R.string.terms_terms_url))
        );

        SpannableStringBuilder spannableStringBuilder = TermsTextFormatter.createSpannableStringBuilderForTerms(
            this,
            textView.getText().toString(),
            createPrivacyClickListener(),
            createTermsClickListener()
        );

        // LinkMovementMethod is what lets taps reach the ClickableSpans; without it the links are
        // drawn but do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableStringBuilder);
    }

    @NonNull
    private ClickableSpan createTermsClickListener() {
        // Opens the terms URL with ACTION_VIEW, which leaves the choice of handling app to the
        // system.
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.terms_terms_url)));
                startActivity(intent);
            }
        };
    }

    @NonNull
    private ClickableSpan createPrivacyClickListener() {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.terms_privacy_url)));
                startActivity(intent);
            }
        };
    }

    private void resumeStartup() {
        Intent intent = new Intent(this, StartupActivity.class);
        addCurrentExtras(intent);

        startActivity(intent);
        finish();
    }

    private void addCurrentExtras(Intent intent) {
        // Copies the launch extras, if any, so StartupActivity receives the same input this screen
        // was started with.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
    }
}
