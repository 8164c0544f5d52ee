/*
 * Builds a form row with a label column on the left and a single content view on the right. The
 * constructor keeps the two_column_row TypedArray open and fails if topLabel is empty.
 * onFinishInflate then takes the first inflated child as the content, builds both columns from the
 * attributes, clears the row, moves the content into the right column and adds the two columns.
 * The right column's background depends on whether the content is a CheckBox, an EditText or any
 * other view. The labels exist only after inflation, so setLabels and setSubLabelTitle need it to
 * have run first.
 */
package com.talrimex.mbedriftsnett.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortevio.aquarius.utils.CompatibilityLayoutParams;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.utils.ViewSupport;

public class TwoColumnRow extends LinearLayout {

    private final TypedArray attributes;
    /**
     * Field initializers run after the super constructor, so getResources is already usable here.
     */
    private final int DEFAULT_TOP_LABEL_COLOR = getResources().getColor(R.color.text_white);
    private final int DEFAULT_SUB_LABEL_COLOR = getResources().getColor(R.color.text_list_subtext_grey);
    private Context context;
    private LinearLayout rightContainer;
    private LinearLayout leftContainer;
    private TextView topLabel;
    private TextView subLabel;
    private View contentView;

    public TwoColumnRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        attributes = context.obtainStyledAttributes(attrs, R.styleable.two_column_row);
        // The TypedArray stays open until onFinishInflate, which reads it while building the
        // columns and recycles it last.
        validateAttributes();

        // Both containers are created here but are filled and attached only in onFinishInflate.
        leftContainer = new LinearLayout(context);
        rightContainer = new LinearLayout(context);
    }

    /**
     * Throws NullPointerException when topLabel is missing or empty, so every row has a top label.
     */
    private void validateAttributes() {
        String topLabelText = attributes.getString(R.styleable.two_column_row_topLabel);
        if (TextUtils.isEmpty(topLabelText)) {
            throw new NullPointerException("Top label text is required!");
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content child must be captured before removeAllViews detaches it; only the first
        // child is kept, and any others are removed and not re-added.
        bindContentView();
        configureLeftColumn();
        // Right-column styling checks the type of contentView, so bindContentView must run before
        // it.
        configureRightColumn();
        // Clears the inflated children so contentView has no parent when it is added to
        // rightContainer, because a view can belong to only one parent.
        removeAllViews();
        attachContentView();
        addColumnsToRoot();
        // Recycled only after every attribute read; the columns and labels keep copied values.
        attributes.recycle();
    }

    private void bindContentView() {
        // With no child, contentView stays null.
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    private void configureLeftColumn() {
        setLeftContainerAttributes();
        setLeftContainerLayoutParams();
        addLabels();
    }

    private void setLeftContainerAttributes() {
        leftContainer.setOrientation(LinearLayout.VERTICAL);
        leftContainer.setBackgroundResource(R.drawable.spinner_default_holo_dark_no_triangle);
    }

    private void setLeftContainerLayoutParams() {
        ViewGroup.LayoutParams params = createColumnLayoutParams(true);
        leftContainer.setLayoutParams(params);
    }

    /**
     * Both columns get weight 1 and match the row's height, and the width comes from columnFlexDP
     * or rightColumnFlexDP. A positive value is treated as dp and scaled, so 120 at density 2.0
     * gives 240 pixels; zero or negative values go to LayoutParams unchanged.
     */
    private ViewGroup.LayoutParams createColumnLayoutParams(boolean isLeft) {
        LinearLayout.LayoutParams params;
        int dpSize;
        if (isLeft) {
            dpSize = attributes.getInt(R.styleable.two_column_row_columnFlexDP, CompatibilityLayoutParams.matchParent());
            if(dpSize > 0) {
                dpSize = getDp(dpSize);
            }
            params = new LinearLayout.LayoutParams(dpSize, CompatibilityLayoutParams.matchParent(), 1);
            // The left column's margin faces the right column, and the right column mirrors it
            // with a left margin.
            params.rightMargin = getHalfOfMiddleMargin();
        } else {
            dpSize = attributes.getInt(R.styleable.two_column_row_rightColumnFlexDP, CompatibilityLayoutParams.matchParent());
            if(dpSize > 0) {
                dpSize = getDp(dpSize);
            }
            params = new LinearLayout.LayoutParams(dpSize, CompatibilityLayoutParams.matchParent(), 1);
            params.leftMargin = getHalfOfMiddleMargin();
        }
        return params;
    }

    /**
     * Converts the middleMargin attribute, 20 by default, from dp to pixels with truncation; at
     * density 1.5 the default gives 30 pixels, applied to each column's inner side.
     */
    private int getHalfOfMiddleMargin() {
        float scale = context.getResources().getDisplayMetrics().density;
        int defaultMargin = 20;
        int middleMarginInDp = attributes.getInt(R.styleable.two_column_row_middleMargin, defaultMargin);
        return (int) (middleMarginInDp * scale);
    }

    /**
     * Scales dp by the same density, with truncation: 33 at density 1.5 gives 49.
     */
    private int getDp(int dpNum){
        return (int) ((dpNum) * context.getResources().getDisplayMetrics().density);
    }


    /**
     * The top label is added before the sub label, so it sits above it in the vertical left
     * column.
     */
    private void addLabels() {
        addTopLabel();
        addSubLabel();
    }

    private void addTopLabel() {
        topLabel = new TextView(getContext());
        setTopLabelAttributes(topLabel);
        leftContainer.addView(topLabel, createLayoutParamsForLabel());
    }

    private void setTopLabelAttributes(TextView topLabel) {
        // The text size is an integer in sp, 16 by default; long text stays on one line and ends
        // with an ellipsis.
        int defaultTopLabelTextSize = 16;

        topLabel.setText(attributes.getString(R.styleable.two_column_row_topLabel));
        topLabel.setTextColor(attributes.getColor(R.styleable.two_column_row_topLabelTextColor, DEFAULT_TOP_LABEL_COLOR));
        topLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, attributes.getInt(R.styleable.two_column_row_topLabelTextSize, defaultTopLabelTextSize));
        topLabel.setSingleLine(true);
        topLabel.setEllipsize(TextUtils.TruncateAt.END);
    }

    private ViewGroup.LayoutParams createLayoutParamsForLabel() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void addSubLabel() {
        subLabel = new TextView(getContext());
        setSubLabelAttributes(subLabel);
        leftContainer.addView(subLabel, createLayoutParamsForLabel());
    }

    /**
     * Sets any value, including an empty one, unlike setLabels, which skips empty arguments.
     */
    public void setSubLabelTitle(String indentityName) {
        subLabel.setText(indentityName);
    }

    private void setSubLabelAttributes(TextView subLabel) {
        // The sub label defaults to 10sp and the grey subtext color, and is also one line with an
        // ellipsis.
        int defaultSubLabelTextSize = 10;

        subLabel.setText(attributes.getString(R.styleable.two_column_row_subLabel));
        subLabel.setTextColor(attributes.getColor(R.styleable.two_column_row_subLabelTextColor, DEFAULT_SUB_LABEL_COLOR));
        subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, attributes.getInt(R.styleable.two_column_row_subLabelTextSize, defaultSubLabelTextSize));
        subLabel.setSingleLine(true);
        subLabel.setEllipsize(TextUtils.TruncateAt.END);
    }

    private void configureRightColumn() {
        setRightColumnAttributes();
        setRightColumnLayoutParams();
    }

    private void setRightColumnAttributes() {
        // A CheckBox sits right-aligned on the same background as the left column, an EditText
        // gets no container background, and any other view gets the spinner background.
        if (contentView instanceof CheckBox) {
            rightContainer.setBackgroundResource(R.drawable.spinner_default_holo_dark_no_triangle);
            rightContainer.setGravity(Gravity.RIGHT);
        } else if (contentView instanceof EditText) {
            ViewSupport.setBackgroundDrawable(rightContainer, null);
        } else {
            rightContainer.setBackgroundResource(R.drawable.spinner_default_holo_dark);
        }
    }

    private void setRightColumnLayoutParams() {
        ViewGroup.LayoutParams params = createColumnLayoutParams(false);
        rightContainer.setLayoutParams(params);
    }

    private void attachContentView() {
        rightContainer.addView(contentView);
    }

    private void addColumnsToRoot() {
        // Adding left then right fixes the columns' order in the row.
        this.addView(leftContainer);
        this.addView(rightContainer);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setLabels(String topLabel, String sublabel){
        // Empty or null arguments leave the current text in place, so one label can be changed
        // alone.
        if(!TextUtils.isEmpty(topLabel)){
            this.topLabel.setText(topLabel);
        }

        if(!TextUtils.isEmpty(sublabel)){
            this.subLabel.setText(sublabel);
        }
    }
}
