/*
 * Creates or edits a favorite, meaning a name and phone number pair, and hands the stored entry
 * back to the activity that launched it. onCreate binds the views, attaches one shared text
 * watcher and the save listener, and then loads any entry passed in the intent into the fields. On
 * each text change, the save button is enabled only while both fields match their patterns. Saving
 * builds a new FavoriteEntry and stores it through FavoriteUtils, then finishes with RESULT_OK and
 * the stored entry as a parcel.
 */
package com.talrimex.mbedriftsnett.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tortevio.aquarius.utils.validation.InputValidator;
import com.tortevio.aquarius.utils.validation.InputValidatorRegexp;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;

/**
 * Editor for {@link FavoriteEntry}s.
 * <p/>
 * Input parameters: {@link #EXTRA_ENTRY} - an entry to edit. Optional. If not specified, a create dialog will be
 * shown. <p/> Output: {@link #RESULT_ENTRY} - the updated/created entry.
 */
public class EditFavoriteActivity extends DefaultActivity {
    /**
     * Matches any text of two or more characters, so "Al" passes and "A" fails.
     */
    private static final String NAME_VALID_PATTERN = "^.{2,}$"; // at least 2 characters
    /**
     * Accepts three or more characters, each being a digit, '*', '#' or '+', so "+4712" passes
     * while "12" and "12a" fail.
     */
    private static final String NUMBER_VALID_PATTERN = "^([*#+0123456789]{3,})$"; // at least 3 digits. Digits: *#+0-9

    /**
     * The input extra and the output extra RESULT_ENTRY use the same key string, "entry".
     */
    private static final String EXTRA_ENTRY = "entry";
    /**
     * Request code that launch passes to startActivityForResult, so the caller's onActivityResult
     * can tell this editor's result apart.
     */
    public static final int EDIT_FAVORITE_REQUEST = 1000;
    public static final String RESULT_ENTRY = "entry";

    private EditText name;
    private EditText number;
    private Button save;

    private InputValidator nameValidator;
    private InputValidator numberValidator;

    private FavoriteEntry entry;

    public static void launch(final Activity activity, final FavoriteEntry entry) {
        final Intent intent = new Intent(activity, EditFavoriteActivity.class);
        intent.putExtra(EXTRA_ENTRY, new FavoriteEntry.Parcel(entry));
        activity.startActivityForResult(intent, EDIT_FAVORITE_REQUEST);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_favorite);
        bind();
        createTextWatchers();
        setSaveOnClickListener();
        // This must run last because it fills the bound views and calls updateButtonState, which
        // needs the validators created by createTextWatchers.
        getExtras();
    }

    private void getExtras() {
        // When there are no extras, entry stays null, so saving passes a null pk and the fields
        // start empty.
        if (getIntent().getExtras() != null) {
            final FavoriteEntry.Parcel favoriteParcel = getIntent().getParcelableExtra(EXTRA_ENTRY);

            entry = favoriteParcel.getInstance();

            if (!TextUtils.isEmpty(entry.getName())) {
                name.setText(entry.getName());
                // Puts the cursor after the existing name so typing appends to it.
                name.setSelection(name.getText().length());
            }

            number.setText(entry.getNumber());

            updateButtonState();
        }
    }

    private void setSaveOnClickListener() {
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveFavorite();
            }
        });
    }

    private void saveFavorite() {
        // A new entry object is built every time, reusing the loaded entry's pk when there is one
        // and null otherwise, with the current text of both fields.
        entry = new FavoriteEntry(entry != null ? entry.getPk() : null, number.getText().toString(), name.getText().toString());
        // Returns null when the store fails; on success, FavoriteUtils also shows its own saved
        // toast.
        final FavoriteEntry savedEntry = FavoriteUtils.createOrUpdateFavorite(this, entry);

        if (savedEntry != null) {
            finishActivity(savedEntry);
        } else {
            // favorite was not saved --- should not happen, so just ignore it. However, show some error message to
            // inform the user.
            Toast.makeText(this, getString(R.string.edit_favorite_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends RESULT_OK with the stored entry, which may differ from the edited one, wrapped as a
     * parcel under RESULT_ENTRY.
     */
    private void finishActivity(final FavoriteEntry savedEntry) {
        final Intent intent = createIntent(savedEntry);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private Intent createIntent(final FavoriteEntry entry) {
        final Intent intent = new Intent();
        FavoriteEntry.Parcel entryParcel = new FavoriteEntry.Parcel(entry);
        intent.putExtra(RESULT_ENTRY, entryParcel);
        return intent;
    }

    private void bind() {
        name = getEditText(R.id.edit_favorite_name);
        number = getEditText(R.id.edit_favorite_number);
        save = getButton(R.id.edit_favorite_save_button);
    }

    @Override
    public String getTitleBarTitle() {
        return getString(R.string.edit_favorite_title);
    }

    private void createTextWatchers() {
        nameValidator = new InputValidatorRegexp(NAME_VALID_PATTERN);
        numberValidator = new InputValidatorRegexp(NUMBER_VALID_PATTERN);

        name.addTextChangedListener(textWatcher);
        number.addTextChangedListener(textWatcher);
    }

    /**
     * A field initialiser runs before onCreate, so the watcher already exists when
     * createTextWatchers registers it on both fields.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // not used
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // not used
        }

        public void afterTextChanged(Editable textField) {
            updateButtonState();
        }
    };

    /**
     * Both validators must accept their field; for example, name "Bo" with number "12" leaves the
     * button disabled.
     */
    private void updateButtonState() {
        save.setEnabled(nameValidator.isValid(name.getText().toString()) && numberValidator.isValid(number.getText().toString()));
    }
}
