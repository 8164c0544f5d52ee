/*
 * Lists all stored favorites for a lookup of a given LookupType, then enriches them with presence
 * data fetched in the background. onCreate builds the search config from the launch extra and
 * loads the favorites into the adapter, sorted. Only after that does it build the presence
 * request, from the adapter's items. When PresenceTask finishes, presence fields are written onto
 * the held FavoriteEntry objects, and the list is re-sorted and handed to the adapter again. For
 * transfer and conference lookups a tap runs the row's action; otherwise it opens the entry's
 * details.
 */
package com.talrimex.mbedriftsnett.activity.favorite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.entrydetails.EntryDetailsLauncher;
import com.talrimex.mbedriftsnett.activity.lookup.LookupType;
import com.talrimex.mbedriftsnett.activity.search.SearchConfig;
import com.talrimex.mbedriftsnett.activity.search.SearchConfigFactory;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.EntryListListener;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.holder.EntryViewHolder;
import com.talrimex.mbedriftsnett.activity.search.source.SourceSearchListAdapter;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.adapter.FavoriteEntryComparator;
import com.talrimex.mbedriftsnett.adapter.support.Action;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.domain.ContactPresence;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;
import com.talrimex.mbedriftsnett.permissions.CallPermissionManager;
import com.talrimex.mbedriftsnett.permissions.SendSMSPermissionManager;
import com.talrimex.mbedriftsnett.service.presence.PresenceService;
import com.talrimex.mbedriftsnett.utils.ListConverter;
import com.talrimex.mbedriftsnett.utils.PermissionException;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;
import com.talrimex.mbedriftsnett.view.common.MBToolBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteLookupActivity extends AppCompatActivity implements EntryListListener {

	/**
	 * Used by launch for startActivityForResult. onActivityResult here also treats a result with
	 * this code and RESULT_OK as success to pass on.
	 */
	private static final int FAVORITE_LOOKUP_REQUEST = 1;
	private static final String EXTRA_LOOKUP_TYPE = "EXTRA_LOOKUP_TYPE";

	private RecyclerView recyclerView;
	private SourceSearchListAdapter resultAdapter;
	private FavoritesDatabase favoritesDatabase;
	/**
	 * These are the same objects the adapter displays; onContactPresences updates them in place
	 * before handing them over again.
	 */
	private List<FavoriteEntry> favorites;
	private CallPermissionManager callPermissionManager;
	private SendSMSPermissionManager sendSMSPermissionManager;
	private MBToolBar toolbar;
	private SearchConfig searchConfig;
	/**
	 * Kept so onPause can cancel it; it is started only from onCreate, so resuming does not fetch
	 * presence again.
	 */
	private PresenceTask presenceTask;

	public static void launch(Activity activity, LookupType lookupType) {
		Intent intent = new Intent(activity, FavoriteLookupActivity.class);
		intent.putExtra(EXTRA_LOOKUP_TYPE, lookupType);
		activity.startActivityForResult(intent, FAVORITE_LOOKUP_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, including a cancel or another request code, falls through to the
		// conference check.
		if (requestCode == FAVORITE_LOOKUP_REQUEST && resultCode == RESULT_OK) {
			// Pass the successful result on to the caller
			setResult(RESULT_OK);
			finish();
		} else if (searchConfig.lookupType == LookupType.CONFERENCE) {
			// In a conference lookup, don't show this list again.
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and needs the lookup type extra that launch always adds.
		// searchConfig is then read by the toolbar, the adapter, result handling and click
		// handling.
		initSearchConfig(getIntent().getExtras());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_results);
		bindViews();
		UsageTracking.onFavLookupActivity();
		callPermissionManager = new CallPermissionManager(this);
		sendSMSPermissionManager = new SendSMSPermissionManager(this);
		favoritesDatabase = new FavoritesDatabase(this);
		configureToolbar();
		// Also loads the favorites, which must happen before fetchPresenceStatus, because the
		// presence request is built from the adapter's items.
		configureRecyclerView();
		fetchPresenceStatus();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (presenceTask != null) {
			// Once cancelled, AsyncTask skips onPostExecute, so presence results arriving after a
			// pause are dropped.
			presenceTask.cancel(true);
		}
		UsageTracking.stopTracking();
	}

	private void initSearchConfig(Bundle extras) {
		searchConfig = SearchConfigFactory.createFavoritesConfig(this, (LookupType) extras.getSerializable(EXTRA_LOOKUP_TYPE));
	}

	private void bindViews() {
		recyclerView = findViewById(R.id.search_results_recyclerview);
	}

	private void configureToolbar() {
		toolbar = findViewById(R.id.search_results_title_toolbar);
		toolbar.setTitle(getTitleBarTitle());
		toolbar.setVisibility(View.VISIBLE);
		toolbar.configure(this);
	}

	private void configureRecyclerView() {
		resultAdapter = new SourceSearchListAdapter(this, this, toolbar.getTitleView(), sendSMSPermissionManager);
		resultAdapter.updateSearchConfig(searchConfig);
		LinearLayoutManager layoutManeger = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManeger);
		recyclerView.setAdapter(resultAdapter);
		loadFavorites();
	}

	private void loadFavorites() {
		// Replaces the FavoritesDatabase instance created in onCreate with a new one.
		favoritesDatabase = new FavoritesDatabase(this);
		favorites = favoritesDatabase.getAllFavorites();
		Collections.sort(favorites, new FavoriteEntryComparator());
		resultAdapter.setEntryItems(toEntryItemArray(favorites), searchConfig.source);
		// The favorites were read synchronously above, so the loading row can be hidden right
		// away.
		resultAdapter.setLoadingItemVisible(false, searchConfig);
	}

	private List<EntryItemDisplayable> toEntryItemArray(List<FavoriteEntry> favorites) {
		ArrayList<EntryItemDisplayable> entryItems = new ArrayList<>();
		for (FavoriteEntry entry : favorites) {
			entryItems.add(entry);
		}
		return entryItems;
	}

	private void fetchPresenceStatus() {
		presenceTask = new PresenceTask(createPresenceStatusRequest());
		TaskExecutor.threadPoolExecute(presenceTask);
	}

	private String[] createPresenceStatusRequest() {
		// Used as a set, with each number as both key and value. Two favorites with the same full
		// number therefore add only one number to the request.
		Map<String, String> numbers = new HashMap<>();
		List<EntryItemDisplayable> resultAdapterItems = resultAdapter.getEntryItems();
		if (resultAdapterItems != null) {
			for (int i = 0; i < resultAdapterItems.size(); i++) {
				// The cast holds because loadFavorites fills the adapter only with FavoriteEntry
				// objects.
				FavoriteEntry entryItem = (FavoriteEntry) resultAdapterItems.get(i);

				String presenceNumber = getPresenceNumber(entryItem);
				// Favorites whose number cannot be parsed are left out of the request.
				if (!TextUtils.isEmpty(presenceNumber)) {
					numbers.put(presenceNumber, presenceNumber);
				}
			}
		}
		return ListConverter.hashMapToArray(numbers);
	}

	private String getPresenceNumber(FavoriteEntry entry) {
		// The same conversion builds the request and matches the results, so the keys line up on
		// both sides.
		PhoneNumber phoneNumber = entry.getNumberAsPhoneNumber();
		if (phoneNumber != null) {
			return phoneNumber.getFullNumber();
		} else {
			return null;
		}
	}

	private String getTitleBarTitle() {
		switch (searchConfig.lookupType) {
			case TRANSFER:
				return getString(R.string.lookup_favorites_transfer);
			case CONFERENCE:
				return getString(R.string.lookup_favorites_conference);
			default:
				return getString(R.string.app_name);
		}
	}

	/**
	 * With a null map, no presence is applied, but the list is still re-sorted and redrawn.
	 */
	private void onContactPresences(Map<String, ContactPresence> result) {
		if (result != null) {
			for (FavoriteEntry entry : favorites) {
				String presenceNumber = getPresenceNumber(entry);
				if (result.containsKey(presenceNumber)) {
					ContactPresence contactPresence = result.get(presenceNumber);
					// Favorites missing from the result keep their earlier presence fields.
					entry.availStatus = contactPresence.status;
					entry.setAboutMe(contactPresence.aboutMe);
					entry.setEntryStatusText(contactPresence.freeTextStatus);
					entry.setCorporateContactImage(toImageUri(contactPresence.imageUrl));
				}
			}
		}
		Collections.sort(favorites, new FavoriteEntryComparator());
		resultAdapter.setEntryItems(toEntryItemArray(favorites), searchConfig.source);
		resultAdapter.notifyDataSetChanged();
	}

	private Uri toImageUri(String imageUrl) {
		return imageUrl == null ? null : Uri.parse(imageUrl);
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
	public void onRequestPermissionsResult(int requestCode,
	                                       @NonNull final String[] permissions,
	                                       @NonNull final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Every permission result goes to both managers, whatever its request code.
		callPermissionManager.permissionResult(requestCode, permissions, grantResults);
		sendSMSPermissionManager.permissionResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UsageTracking.startTracking();
	}

	// EntryListListener methods

	@Override
	public void onEntryItemClicked(EntryViewHolder holder, EntryItemDisplayable entryitem) {
		// In transfer and conference lookups a tap acts like pressing the row's action; other
		// lookup types open the details screen.
		switch (searchConfig.lookupType) {
			case TRANSFER:
			case CONFERENCE:
				onEntryActionClicked(holder.getAction());
				break;
			default:
				EntryDetailsLauncher.launch(this, entryitem);
				break;
		}
	}

	@Override
	public void onEntryActionClicked(Action action) {
		try {
			onActionInvoked(action);
		} catch (PermissionException e) {
			// Handles a denied permission by passing the command, or null when there is no action,
			// to the call permission manager.
			callPermissionManager.noPermission(action != null ? action.getCommand() : null);
		}
	}

	private void onActionInvoked(Action action) throws PermissionException {
		// A null action or command does nothing and throws nothing.
		if (action != null && action.getCommand() != null) {
			action.getCommand().execute();
		}
	}

	/**
	 * An inner class, so it holds the activity and writes results back through onContactPresences
	 * on the main thread.
	 */
	private class PresenceTask extends AsyncTask<Object, Void, Map<String, ContactPresence>> {

		private final String[] numbers;
		/**
		 * Set on the background thread when the presence request fails, and checked in
		 * onPostExecute.
		 */
		private RequestExecutorException exception;

		PresenceTask(String[] numbers) {
			this.numbers = numbers;
		}

		@Override
		protected Map<String, ContactPresence> doInBackground(Object... objects) {
			PresenceService presenceService = new PresenceService(FavoriteLookupActivity.this);
			try {
				return presenceService.getPresenceStatus(numbers);
			} catch (RequestExecutorException e) {
				exception = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(Map<String, ContactPresence> result) {
			// On a request failure, the error handler runs instead, and the list keeps the order
			// and data it had when loaded.
			if (exception != null) {
				new ErrorHandler(FavoriteLookupActivity.this).handleError(exception);
			} else {
				onContactPresences(result);
			}
		}
	}

}
