/*
 * Turns the terms text into a SpannableStringBuilder: three headings taken from string resources
 * are made bold, and the privacy URL and terms URL get the clickable spans passed in. Each phrase
 * is found by its first occurrence in the text, so every span covers only that first match.
 */
package com.talrimex.mbedriftsnett.activity.terms;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;

import com.talrimex.mbedriftsnett.R;

public class TermsTextFormatter {

    static SpannableStringBuilder createSpannableStringBuilderForTerms(Context context,
        String termsText,
        ClickableSpan createPrivacyClickListener,
        ClickableSpan createTermsClickListener) {

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(termsText);

        // Start is the index of the first match, and end adds the phrase length. For example, a
        // 20-character URL found at index 100 gives the range 100 to 120, with the end exclusive.
        int privacyPolicyStartIndex = termsText.indexOf(context.getString(R.string.terms_privacy_url));
        int privacyPolicyEndIndex = termsText
            .indexOf(context.getString(R.string.terms_privacy_url))  + context.getString(R.string.terms_privacy_url).length();

        int termsStartIndex = termsText.indexOf(context.getString(R.string.terms_terms_url));
        int termsEndIndex = termsText
            .indexOf(context.getString(R.string.terms_terms_url)) + context.getString(R.string.terms_terms_url).length();

        int contentHeadline1StartIndex = termsText.indexOf(context.getString(R.string.terms_content_headline1));
        int contentHeadline1EndIndex = termsText
            .indexOf(context.getString(R.string.terms_content_headline1)) + context.getString(R.string.terms_content_headline1).length();

        // SPAN_INCLUSIVE_INCLUSIVE makes the bold style extend over text later inserted at either
        // edge of the heading.
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), contentHeadline1StartIndex, contentHeadline1EndIndex,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        int contentHeadline2StartIndex = termsText.indexOf(context.getString(R.string.terms_content_headline2));
        int contentHeadline2EndIndex = termsText
            .indexOf(context.getString(R.string.terms_content_headline2)) + context.getString(R.string.terms_content_headline2).length();

        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), contentHeadline2StartIndex, contentHeadline2EndIndex,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        int contentHeadline3StartIndex = termsText.indexOf(context.getString(R.string.terms_content_headline3));
        int contentHeadline3EndIndex = termsText
            .indexOf(context.getString(R.string.terms_content_headline3)) + context.getString(R.string.terms_content_headline3).length();

        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), contentHeadline3StartIndex, contentHeadline3EndIndex,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // The ClickableSpan arguments are attached unchanged, so the calling activity decides what
        // each tap does.
        spannableStringBuilder
            .setSpan(createPrivacyClickListener, privacyPolicyStartIndex, privacyPolicyEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(createTermsClickListener, termsStartIndex, termsEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return spannableStringBuilder;
    }
}
