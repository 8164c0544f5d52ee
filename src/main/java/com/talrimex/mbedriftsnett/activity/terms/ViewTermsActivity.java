/*
 * Read-only view of the same terms text as the acceptance screen, under a toolbar whose home
 * button closes it. onCreate sets the layout, binds the toolbar and text view with ButterKnife,
 * then formats the text with TermsTextFormatter and adds link spans that open the privacy and
 * terms URLs.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.view.common.MBToolBar;

public class ViewTermsActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    MBToolBar toolbar;

    @BindView(R.id.term_full_content_text)
    TextView termsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_terms);
        // Binding has to come after setContentView, because configureToolbar uses the bound
        // toolbar.
        ButterKnife.bind(this);
        configureToolbar();
        configureViewText();
        UsageTracking.onViewTermsActivity();
    }

    private void configureToolbar() {
        toolbar.setTitle(getString(R.string.terms_view_title));
        toolbar.configure(this);
    }

    private void configureViewText() {
        // Looks up the view by the same id that termsTextView is bound to, so both point to the
        // same widget.
        TextView textView = findViewById(R.id.term_full_content_text);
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

        // Without LinkMovementMethod, taps would not reach the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableStringBuilder);
    }

    @NonNull
    private ClickableSpan createTermsClickListener() {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item finishes this screen; other items get the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
