/*
 * Drives the spinner that picks the active one-number number and keeps it in step with
 * AndroidSettings. setOneNumberNumberOptions fills the spinner from a OneNumberNumbersDataSource
 * and restores the earlier choice, which is checked against the configuration's oneNumberNumbers.
 * The item listener stores a new choice and asks the presenter to reload self status.
 * validateSelection requests the same reload when the stored number is invalid. The spinner is
 * shown only when more than one number exists.
 */
package com.talrimex.mbedriftsnett.activity.status.onenumbernumbers;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.talrimex.mbedriftsnett.activity.status.ChangeQueueStateContract;
import com.talrimex.mbedriftsnett.activity.status.SpinnerAdapterFactory;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;

import java.util.List;

public class OneNumberNumbersManager {

    private final ChangeQueueStateContract.Presenter presenter;
    private final Context context;
    private final Spinner spinner;
    private OneNumberNumbersDataSource dataSource;
    /**
     * Stays false until the first item callback, which is skipped so that the spinner's initial
     * selection callback is not taken as a user choice.
     */
    private boolean oneNumberNumbersInitialized;

    public OneNumberNumbersManager(ChangeQueueStateContract.Presenter presenter, Context context, Spinner spinner) {
        this.presenter = presenter;
        this.context = context;
        this.spinner = spinner;
    }

    private boolean shouldShowOneNumberNumber() {
        return dataSource != null && dataSource.getOneNumberNumbers() != null && dataSource.getOneNumberNumbers().size() > 1;
    }

    /**
     * Sets the adapter before restoring the selection, because setSelection needs the items to be
     * in place.
     */
    public void setOneNumberNumberOptions(OneNumberNumbersDataSource dataSource) {
        this.dataSource = dataSource;

        List<String> oneNumberNumbers = dataSource.getOneNumberNumbers();
        ArrayAdapter adapter = SpinnerAdapterFactory.createSpinnerAdapter(context, oneNumberNumbers);

        spinner.setAdapter(adapter);
        setOneNumberNumberFromPreviousSelection();
    }

    public void setOneNumberNumberFromPreviousSelection() {
        AndroidSettings settings = AndroidSettings.getInstance(context);
        String selectedNumber = settings.getActiveOneNumberNumber();
        Configuration configuration = settings.getConfiguration();
        // An empty stored number falls back to the configuration's hunt group number. This
        // fallback is only selected in the spinner here and is not stored.
        if (TextUtils.isEmpty(selectedNumber) && configuration != null) {
            selectedNumber = configuration.huntGroupNumber;
        }

        // An invalid candidate is also cleared in settings, which leads validateSelection below to
        // request a reload.
        if (!isValidOneNumberNumber(settings, selectedNumber)) {
            selectedNumber = null;
            settings.setActiveOneNumberNumber(selectedNumber);
        }

        if (!TextUtils.isEmpty(selectedNumber)) {
            // Requires the data source to be set. A valid number that is absent from the data
            // source's list selects position 0.
            int i = dataSource.getIndex(selectedNumber);
            spinner.setSelection(i);
        }

        validateSelection();
    }

    private boolean isValidOneNumberNumber(AndroidSettings settings, String number) {
        Configuration configuration = settings.getConfiguration();
        if (TextUtils.isEmpty(number) || configuration == null || configuration.oneNumberNumbers == null) {
            return false;
        }

        boolean isValid = false;
        // Scans every entry without stopping; any equal entry makes the number valid.
        for (String oneNumberNumber : configuration.oneNumberNumbers) {
            if (number.equals(oneNumberNumber)) {
                isValid = true;
            }
        }
        return isValid;
    }

    public void setOneNumberNumberListener() {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (oneNumberNumbersInitialized) {
                    String selectedItem = (String) parent.getItemAtPosition(position);
                    AndroidSettings.getInstance(context).setActiveOneNumberNumber(selectedItem);
                    presenter.onSelfStatusLoadRequested(true, false);
                }
                oneNumberNumbersInitialized = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Acts on the view passed in, not on the spinner field. One number or none hides the view with
     * GONE.
     */
    public void setVisibility(View spinner) {
        spinner.setVisibility(shouldShowOneNumberNumber() ? View.VISIBLE : View.GONE);
        spinner.invalidate();
    }

    public boolean hasDataSource() {
        return dataSource != null;
    }

    // Reloads the self status when the active one-number number is not valid
    private void validateSelection() {
        AndroidSettings settings = AndroidSettings.getInstance(context);
        String activeOneNumberNumber = settings.getActiveOneNumberNumber();

        if (!isValidOneNumberNumber(settings, activeOneNumberNumber)) {
            presenter.onSelfStatusLoadRequested(true, false);
        }
    }
}
