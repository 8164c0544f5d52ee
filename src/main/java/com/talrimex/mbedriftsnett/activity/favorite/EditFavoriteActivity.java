/*
 * Lets the user add a favorite or edit an existing one, and returns the saved entry to the caller.
 * onCreate reads an optional FavoriteEntry from the launch intent, and whether one is present sets
 * edit mode, which picks the toolbar title and decides whether a contact search is offered. On
 * save, both fields are validated and the number is normalized. The code then looks for an
 * existing favorite with that number, so a new entry that collides can be saved as an update of
 * the existing one. A contact picked from the toolbar search replaces the held entry and refills
 * the fields.
 */
package com.talrimex.mbedriftsnett.activity.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tortevio.aquarius.utils.validation.InputValidator;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.lookup.LookupType;
import com.talrimex.mbedriftsnett.activity.search.SearchRequestCodes;
import com.talrimex.mbedriftsnett.activity.search.SearchSource;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;
import com.talrimex.mbedriftsnett.utils.error.InputLayoutErrorWatcher;
import com.talrimex.mbedriftsnett.view.common.MBToolBar;

public class EditFavoriteActivity extends AppCompatActivity {

	/**
	 * Request code that launch passes to startActivityForResult, so the caller can pick out this
	 * activity's result.
	 */
	public static final int EDIT_FAVORITE_REQUEST = 1000;

	/**
	 * The same key carries the entry to edit on launch and the saved entry in the result intent.
	 */
	public static final String EXTRA_FAVORITE_ENTRY = "EXTRA_FAVORITE_ENTRY";

	private TextInputLayout nameLayout;
	private EditText nameView;
	private TextInputLayout numberLayout;
	private EditText numberView;
	private Button saveButton;
	private InputLayoutErrorWatcher errorWatcher;
	private InputValidator nameValidator;
	private InputValidator numberValidator;
	private FavoriteEntry favoriteEntry;
	/**
	 * Set once from the launch extras and not changed afterwards, even when onActivityResult
	 * replaces favoriteEntry.
	 */
	private boolean editMode;

	/**
	 * Passing null leaves out the extra, which opens the screen in add mode with empty fields.
	 */
	public static void launch(final Activity activity, final FavoriteEntry favoriteEntry) {
		final Intent intent = new Intent(activity, EditFavoriteActivity.class);
		if (favoriteEntry != null) {
			intent.putExtra(EXTRA_FAVORITE_ENTRY, favoriteEntry);
		}
		activity.startActivityForResult(intent, EDIT_FAVORITE_REQUEST);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UsageTracking.onEditFavActivity();
		// Must run before configureToolbar and populateFromEntry, because both read editMode or
		// favoriteEntry. bindViews must likewise follow setContentView.
		setEntryFromExtras();
		setContentView(R.layout.edit_favorite);
		bindViews();
		configureToolbar();
		addTextWatchers();
		configureSaveButton();
		populateFromEntry();
	}

	private void setEntryFromExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey(EXTRA_FAVORITE_ENTRY)) {
			this.favoriteEntry = (FavoriteEntry) extras.getSerializable(EXTRA_FAVORITE_ENTRY);
		}
		editMode = (favoriteEntry != null);
	}

	private void bindViews() {
		nameLayout = findViewById(R.id.edit_favorite_name_layout);
		nameView = findViewById(R.id.edit_favorite_name);
		numberLayout = findViewById(R.id.edit_favorite_number_layout);
		numberView = findViewById(R.id.edit_favorite_number);
		saveButton = findViewById(R.id.edit_favorite_save_button);
	}

	private void configureToolbar() {
		MBToolBar toolbar = findViewById(R.id.toolbar);
		toolbar.configure(this);
		if (editMode) {
			toolbar.setTitle(getString(R.string.edit_favorite_title));
		} else {
			toolbar.configureContactSearch(this, LookupType.FAVORITE, SearchSource.DIALER_DATABASE);
			toolbar.setTitle(getString(R.string.favorite_add));
		}
	}

	private void addTextWatchers() {
		nameValidator = FavoriteUtils.createNameValidator();
		numberValidator = FavoriteUtils.createNumberValidator();
		errorWatcher = new InputLayoutErrorWatcher();
		errorWatcher.addTextWatcher(nameLayout, nameView);
		errorWatcher.addTextWatcher(numberLayout, numberView);
	}

	private void configureSaveButton() {
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (validateInput()) {
					// Carries over the primary key of the held entry, which is null when adding;
					// the duplicate check below tests that null key.
					FavoriteEntry createdEntry = new FavoriteEntry(favoriteEntry != null ? favoriteEntry.getPk() : null,
							numberView.getText().toString(), nameView.getText().toString());

					// findDuplicateFavorite also rewrites createdEntry's number to its full form.
					// The number saved in either branch is therefore the normalized one.
					FavoriteEntry duplicate = findDuplicateFavorite(createdEntry);
					// Only a new entry triggers the duplicate prompt; an edited entry is saved
					// even if another favorite shares its number.
					if (createdEntry.getPk() == null && duplicate != null) {
						showEditDuplicateDialog(createdEntry, duplicate);
					} else {
						saveFavorite(createdEntry);
					}
				}
			}
		});
		String saveString = getString(R.string.favorite_save);
		saveButton.setText(saveString.toUpperCase());
	}

	/**
	 * Both validators always run, so both fields can show an error at once. For example, name "A"
	 * and number "12" each fail the at-least-two and at-least-three length rules.
	 */
	private boolean validateInput() {
		boolean valid = true;
		if (!nameValidator.isValid(nameView.getText().toString())) {
			errorWatcher.addErrorToLayout(nameLayout, getString(R.string.favorite_name_invalid));
			valid = false;
		}

		if (!numberValidator.isValid(numberView.getText().toString())) {
			errorWatcher.addErrorToLayout(numberLayout, getString(R.string.favorite_number_invalid));
			valid = false;
		}
		return valid;
	}

	private void showEditDuplicateDialog(final FavoriteEntry createdEntry, final FavoriteEntry duplicate) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setCancelable(true)
				.setMessage(R.string.favorite_duplicate_message)
				.setNegativeButton(R.string.common_cancel, null)
				.setPositiveButton(R.string.common_update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The typed name and the normalized number are copied onto the existing
						// favorite, and that object is saved, so its own key goes to
						// createOrUpdateFavorite.
						duplicate.setName(createdEntry.getName());
						duplicate.setNumber(createdEntry.getNumber());
						saveFavorite(duplicate);
					}
				})
				.create()
				.show();
	}

	private FavoriteEntry findDuplicateFavorite(FavoriteEntry entry) {
		// Mutates the passed entry in place, before any database lookup uses its number.
		prefixPhoneNumber(entry);

		FavoritesDatabase favoritesDatabase = new FavoritesDatabase(this);
		FavoriteEntry dupByNumberOnly = favoritesDatabase.getFavoriteByNumber(entry.getNumber());
		// The number lookup wins; findFavorite with the whole entry is consulted only when no
		// favorite matches the number.
		return dupByNumberOnly == null ? favoritesDatabase.findFavorite(entry) : dupByNumberOnly;
	}

	private void prefixPhoneNumber(FavoriteEntry entry) {
		PhoneNumber phoneNumber = PhoneNumber.parse(entry.getNumber());
		// If the number cannot be parsed, it stays exactly as typed.
		if (phoneNumber != null) {
			entry.setNumber(phoneNumber.getFullNumber());
		}
	}

	private void saveFavorite(FavoriteEntry favoriteEntry) {
		// Gets the entry held before this save, so it must come before the assignment below. Add
		// tracking then fires only when no entry was held.
		trackUsage(this.favoriteEntry);
		this.favoriteEntry = favoriteEntry;
		// A null result keeps the activity open with an error toast, so the user can try again.
		FavoriteEntry entry = FavoriteUtils.createOrUpdateFavorite(this, this.favoriteEntry);
		if (entry != null) {
			finishWithResult(entry);
		} else {
			Toast.makeText(this, getString(R.string.edit_favorite_error), Toast.LENGTH_SHORT).show();
		}
	}

	private void finishWithResult(FavoriteEntry entry) {
		setResult(RESULT_OK, createResultIntent(entry));
		finish();
	}

	private Intent createResultIntent(FavoriteEntry entry) {
		Intent data = new Intent();
		data.putExtra(EXTRA_FAVORITE_ENTRY, entry);
		return data;
	}

	private void trackUsage(FavoriteEntry oldEntry) {
		if (oldEntry == null) {
			UsageTracking.actionAddFavoriteFromFavorites();
		}
	}

	private void populateFromEntry() {
		if (favoriteEntry != null) {
			if (!TextUtils.isEmpty(favoriteEntry.getName())) {
				nameView.setText(favoriteEntry.getName());
				// Puts the cursor after the prefilled name.
				nameView.setSelection(nameView.getText().length());
			}
			numberView.setText(favoriteEntry.getNumber());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		UsageTracking.startTracking();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UsageTracking.stopTracking();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result of the contact search started from the toolbar
		if (requestCode == SearchRequestCodes.REQUEST_CODE_FAVORITE_LOOKUP && data != null) {
			Bundle extras = data.getExtras();
			if (extras != null && extras.containsKey(EXTRA_FAVORITE_ENTRY)) {
				// The picked entry replaces the held one, and trackUsage later sees it instead of
				// null; editMode keeps its launch value.
				this.favoriteEntry = (FavoriteEntry) extras.getSerializable(EXTRA_FAVORITE_ENTRY);
				populateFromEntry();
			}
		}
	}
}
