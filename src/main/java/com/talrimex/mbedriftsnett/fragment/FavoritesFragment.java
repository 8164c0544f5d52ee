/*
 * Shows the user's saved favorites in a list and adds presence status fetched from a remote
 * service. On each resume the favorites are read from the local database, sorted, given to the
 * adapter, merged with the last known presences, and passed to a background task that fills in
 * contact pictures. A presence refresh runs when the set of numbers has changed since the last
 * check or the cache policy reports stale data. The user can also force a refresh by swiping or by
 * tapping the progress view. Background results reach the favorites list, the presences map and
 * the cache policy through onPostExecute on the main thread.
 */
package com.talrimex.mbedriftsnett.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.tortevio.aquarius.utils.DateUtils;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.entrydetails.EntryDetailsLauncher;
import com.talrimex.mbedriftsnett.activity.favorite.EditFavoriteActivity;
import com.talrimex.mbedriftsnett.activity.lookup.LookupType;
import com.talrimex.mbedriftsnett.activity.main.MainActivity;
import com.talrimex.mbedriftsnett.activity.search.SearchConfig;
import com.talrimex.mbedriftsnett.activity.search.SearchConfigFactory;
import com.talrimex.mbedriftsnett.activity.search.SearchSource;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.EntryListListener;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.holder.EntryViewHolder;
import com.talrimex.mbedriftsnett.activity.search.source.SourceSearchListAdapter;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.adapter.FavoriteEntryComparator;
import com.talrimex.mbedriftsnett.adapter.support.Action;
import com.talrimex.mbedriftsnett.domain.ContactPresence;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;
import com.talrimex.mbedriftsnett.service.presence.PresenceService;
import com.talrimex.mbedriftsnett.utils.CachePolicy;
import com.talrimex.mbedriftsnett.utils.ListConverter;
import com.talrimex.mbedriftsnett.utils.PermissionException;
import com.talrimex.mbedriftsnett.utils.SwipeRefreshColorScheme;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;
import com.talrimex.mbedriftsnett.utils.TimestampFormatter;
import com.talrimex.mbedriftsnett.utils.contact.ContactImageUriFetcher;
import com.talrimex.mbedriftsnett.view.common.ProgressView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritesFragment extends Fragment implements EntryListListener
{
	@BindView(R.id.favorites_swipe_refresh_layout)
	SwipeRefreshLayout swipeRefreshLayout;
	@BindView(R.id.favorites_progress_view)
	ProgressView progressView;
	@BindView(R.id.favorites_recyclerview)
	RecyclerView recyclerView;
	private SourceSearchListAdapter favoritesAdapter;
	/**
	 * Last successful presence response, keyed by full phone number; it stays null until the first
	 * response arrives, and until then setPresences does nothing.
	 */
	private Map<String, ContactPresence> presences;
	private SearchConfig searchConfig;
	private PresenceTask presenceTask;
	private LoadContactImageTask loadContactImageTask;
	private List<FavoriteEntry> favorites = Collections.emptyList();
	/**
	 * Holds the time presences were last fetched, which drives both the "updated" label and the
	 * expiry check.
	 */
	private CachePolicy cachePolicy = new CachePolicy();
	/**
	 * Comma-joined snapshot of the numbers seen at the previous check; because it starts empty,
	 * the first check with any favorites counts as a change, e.g. "" versus "123,456,".
	 */
	private String favoritesListNumbersAtLastUpdate = "";

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.favorites, container, false);
		ButterKnife.bind(this, view);
		// Without this, onCreateOptionsMenu is not called for this fragment and the add-favorite
		// item stays hidden.
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Must be set before configureRecyclerView, because createListAdapter hands it to the
		// adapter.
		searchConfig = SearchConfigFactory.createFavoritesConfig(getActivity(), LookupType.NORMAL);
		hookupProgressViewClicked();
		configureRecyclerView();
		setupSwipeRefresh();
	}

	private void hookupProgressViewClicked()
	{
		progressView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updatePresenceStatus();
			}
		});
	}

	private void configureRecyclerView()
	{
		favoritesAdapter = createListAdapter();
		final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(favoritesAdapter);
	}

	private SourceSearchListAdapter createListAdapter()
	{
		// Requires the host activity to be MainActivity, since its toolbar title view and SMS
		// manager are passed to the adapter.
		final MainActivity activity = (MainActivity)getActivity();
		TextView titelViewTextField = activity.getToolbar().getTitleView();
		SourceSearchListAdapter adapter = new SourceSearchListAdapter(activity, this, titelViewTextField, activity.getSmsManager());
		adapter.updateSearchConfig(searchConfig);
		return adapter;
	}

	private void setupSwipeRefresh()
	{
		swipeRefreshLayout.setColorSchemeResources(SwipeRefreshColorScheme.create());
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				updatePresenceStatus();
			}
		});
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// An AsyncTask cancelled this way skips onPostExecute, so a response that arrives after
		// pausing does not touch the views.
		if (presenceTask != null)
			presenceTask.cancel(true);
		cancelLoadContactImageTask();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Loading runs first so the change check below compares against the list just read.
		populateFavorites();
		updateProgressViewText();
		updatePresenceStatusIfNecessary();
	}

	private void populateFavorites()
	{
		final FavoritesDatabase favoritesDatabase = new FavoritesDatabase(getActivity());
		try
		{
			favorites = favoritesDatabase.getAllFavorites();
		}
		catch (Exception e)
		{
			Crashlytics.logException(e);
			// On a database failure the exception is logged and the screen falls back to an empty
			// list instead of failing.
			favorites = new ArrayList<>();
		}
		Collections.sort(favorites, new FavoriteEntryComparator());
		// The adapter receives its own list copy; the entry objects themselves are shared with
		// favorites and are later changed by setPresences.
		favoritesAdapter.setEntryItems(new ArrayList<EntryItemDisplayable>(favorites), searchConfig.source);
		favoritesAdapter.setLoadingItemVisible(false, searchConfig);
		// Reapplies the last known presences so the entries show status before any new fetch
		// completes.
		setPresences();
		executeLoadContactImageTask(new ArrayList<EntryItemDisplayable>(favorites), searchConfig.source);
	}

	private void executeLoadContactImageTask(List<EntryItemDisplayable> entryItemDisplayables, SearchSource source)
	{
		// Cancels any earlier image task so that only the latest one can deliver its result to the
		// adapter.
		cancelLoadContactImageTask();
		loadContactImageTask = new LoadContactImageTask(entryItemDisplayables, source);
		loadContactImageTask.execute();
	}

	private void cancelLoadContactImageTask()
	{
		if (loadContactImageTask != null)
		{
			loadContactImageTask.cancel(true);
		}
	}

	private void updateProgressViewText()
	{
		swipeRefreshLayout.setRefreshing(false);
		String timeFormatted = TimestampFormatter.toRelativeFormat(getActivity(), cachePolicy.getLastUpdate());
		progressView.set(getString(R.string.call_log_updated, timeFormatted), false);
		// Hidden when the formatter returns null; otherwise it shows the relative time of the last
		// successful fetch.
		progressView.setVisibility(timeFormatted == null ? View.GONE : View.VISIBLE);
	}

	private void updatePresenceStatusIfNecessary()
	{
		// Because of short-circuiting, favoritesChanged (which also updates the snapshot) is
		// called only when the list is non-empty, and expiry is checked only when the numbers are
		// unchanged.
		if (favorites.size() > 0 && (favoritesChanged() || cachePolicy.isCacheExpired()))
		{
			updatePresenceStatus();
		}
	}

	private boolean favoritesChanged()
	{
		String favoritesListNumbers = favoritesNumbersAsConcatedString();
		boolean changed = !favoritesListNumbersAtLastUpdate.equals(favoritesListNumbers);
		// The snapshot is refreshed on every call, so a given change triggers only one refresh.
		favoritesListNumbersAtLastUpdate = favoritesNumbersAsConcatedString();
		return changed;
	}

	private String favoritesNumbersAsConcatedString()
	{
		StringBuilder favoritesListNumbers = new StringBuilder();
		// Each number is followed by a comma, e.g. numbers 123 and 456 give "123,456,".
		for (EntryItemDisplayable entryItem : favorites)
		{
			if (!(entryItem instanceof FavoriteEntry))
			{
				continue;
			}
			FavoriteEntry entry = (FavoriteEntry)entryItem;
			favoritesListNumbers.append(entry.getNumber());
			favoritesListNumbers.append(',');
		}
		return favoritesListNumbers.toString();
	}

	private void updatePresenceStatus()
	{
		// The spinner and the "updating" text stay until updateProgressViewText resets them, on
		// success or on error.
		swipeRefreshLayout.setRefreshing(true);
		progressView.set(getString(R.string.common_updating), false);
		presenceTask = new PresenceTask(createPresenceStatusRequest());
		TaskExecutor.threadPoolExecute(presenceTask);
	}

	private String[] createPresenceStatusRequest()
	{
		final Map<String, String> map = new HashMap<>();
		// Reads the adapter's items rather than the favorites field. Using full numbers as map
		// keys drops duplicates, so two favorites with the same number produce one request entry,
		// and empty numbers are left out.
		for (EntryItemDisplayable displayable : favoritesAdapter.getEntryItems())
		{
			if (displayable instanceof FavoriteEntry)
			{
				final FavoriteEntry entry = (FavoriteEntry)displayable;
				final String fullNumber = entry.getNumberAsPhoneNumber().getFullNumber();
				if (!TextUtils.isEmpty(fullNumber))
				{
					map.put(fullNumber, fullNumber);
				}
			}
		}
		return ListConverter.hashMapToArray(map);
	}

	private void onContactPresences(Map<String, ContactPresence> presences)
	{
		this.presences = presences;
		// The timestamp is set only on success, so after an error the cache is not renewed and the
		// next resume can retry.
		cachePolicy.setLastUpdate(DateUtils.now());
		updateProgressViewText();
		setPresences();
		// Sorts again after the presence fields change, then gives the adapter a fresh copy.
		Collections.sort(favorites, new FavoriteEntryComparator());
		favoritesAdapter.setEntryItems(new ArrayList<EntryItemDisplayable>(favorites), searchConfig.source);
	}

	private void setPresences()
	{
		if (presences == null)
		{
			return;
		}
		for (FavoriteEntry favoriteEntry : favorites)
		{
			if (favoriteEntry.getNumber() == null)
			{
				// Entries without a number keep whatever presence fields they already had.
				continue;
			}
			String fullNumber = favoriteEntry.getNumberAsPhoneNumber().getFullNumber();
			final ContactPresence presence = presences.get(fullNumber);
			if (presence != null)
			{
				favoriteEntry.availStatus = presence.status;
				favoriteEntry.setCorporateContactImage(toImageUri(presence.imageUrl));
				favoriteEntry.setAboutMe(presence.aboutMe);
				favoriteEntry.setEntryStatusText(presence.freeTextStatus);
			}
			else
			{
				// Clears the fields so that a contact missing from the latest response does not
				// keep an old status or picture.
				favoriteEntry.availStatus = null;
				favoriteEntry.setCorporateContactImage(null);
				favoriteEntry.setAboutMe(null);
				favoriteEntry.setEntryStatusText(null);
			}
		}
	}

	private Uri toImageUri(String imageUrl)
	{
		// Keeps null away from Uri.parse and maps a missing URL to no image.
		if (imageUrl == null)
			return null;
		return Uri.parse(imageUrl);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// The item is expected in the menu the activity already inflated; this fragment only makes
		// it visible.
		menu.findItem(R.id.menu_add_favorite).setVisible(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_add_favorite)
		{
			startActivity(new Intent(getActivity(), EditFavoriteActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onEntryItemClicked(EntryViewHolder viewHolder, EntryItemDisplayable entryItem)
	{
		EntryDetailsLauncher.launch(getActivity(), entryItem);
	}

	@Override
	public void onEntryActionClicked(Action action)
	{
		try
		{
			onActionInvoked(action);
		}
		catch (PermissionException e)
		{
			((MainActivity) getActivity()).getManager().noPermission(action != null ? action.getCommand() : null);
		}
	}

	private void onActionInvoked(Action action) throws PermissionException
	{
		// A null action or command is ignored.
		if (action != null && action.getCommand() != null)
			action.getCommand().execute();
	}

	/**
	 * Fetches presences off the main thread. A request failure is stored rather than thrown, so
	 * onPostExecute can report it on the main thread.
	 */
	private class PresenceTask extends AsyncTask<Object, Void, Map<String, ContactPresence>>
	{
		private final String[] numbers;
		private RequestExecutorException exception;

		public PresenceTask(String[] numbers)
		{
			this.numbers = numbers;
		}

		@Override
		protected Map<String, ContactPresence> doInBackground(Object... params)
		{
			final PresenceService service = new PresenceService(getActivity());
			try
			{
				return service.getPresenceStatus(numbers);
			}
			catch (RequestExecutorException e)
			{
				exception = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(Map<String, ContactPresence> presences)
		{
			// The exception is checked first. On failure the null result is never used, the
			// previous presences stay in place, and the label goes back to the last successful
			// time.
			if (exception != null)
			{
				ErrorHandler errorHandler = new ErrorHandler(getActivity());
				errorHandler.handleError(exception);
				updateProgressViewText();
			}
			else
			{
				onContactPresences(presences);
			}
		}
	}

	private class LoadContactImageTask extends AsyncTask<Void, Void, List<EntryItemDisplayable>>
	{
		List<EntryItemDisplayable> entryItemDisplayables = new ArrayList<>();
		private SearchSource searchSource;

		public LoadContactImageTask(List<EntryItemDisplayable> entryItemDisplayables, SearchSource searchSource)
		{
			this.entryItemDisplayables = entryItemDisplayables;
			this.searchSource = searchSource;
		}

		@Override
		protected List<EntryItemDisplayable> doInBackground(Void... params)
		{
			// Runs the picture lookup in the background over the list copy made in
			// populateFavorites.
			return ContactImageUriFetcher.populateEntryItemsWithPicture(getActivity(), entryItemDisplayables);
		}

		@Override
		protected void onPostExecute(List<EntryItemDisplayable> result)
		{
			// Runs only if the task was not cancelled, so only the most recently started image
			// task replaces the adapter's items.
			favoritesAdapter.setEntryItems(result, searchSource);
		}
	}
}
