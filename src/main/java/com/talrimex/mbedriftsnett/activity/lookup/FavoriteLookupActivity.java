/*
 * Lists the user's saved favorites so one can be picked as the target of a lookup, whose kind
 * (normal, transfer or conference) comes from the launching intent. On creation it reads the
 * lookup type, loads every favorite from FavoritesDatabase into a SearchResultAdapter, and then
 * asks PresenceService for the status of each listed number. The presence callback writes statuses
 * back into the same favorites list and refreshes the adapter. Tapping a row opens entry details,
 * and a successful result from there is passed back to this activity's caller.
 */
package com.talrimex.mbedriftsnett.activity.lookup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.DefaultActivity;
import com.talrimex.mbedriftsnett.activity.entrydetails.EntryDetailsLauncher;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.adapter.SearchResultAdapter;
import com.talrimex.mbedriftsnett.domain.ContactPresence;
import com.talrimex.mbedriftsnett.domain.parcel.NumberEntryParcel;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;
import com.talrimex.mbedriftsnett.service.presence.PresenceService;
import com.talrimex.mbedriftsnett.service.presence.PresenceServiceCallback;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoriteLookupActivity extends DefaultActivity implements PresenceServiceCallback
{
	/**
	 * Intent key under which launch stores the LookupType; onCreate reads it back before anything
	 * else.
	 */
	private static final String EXTRA_LOOKUP_TYPE = "EXTRA_LOOKUP_TYPE";
	
	private SearchResultAdapter listAdapter;
	private ListView favoriteList;
	
	private FavoritesDatabase database;
	private TextView noFavoritesSubText;
	private TextView favoritesCountText;
	private List<FavoriteEntry> favorites;
	
	/**
	 * Request code shared by launch and onActivityResult, so a RESULT_OK arriving under it is
	 * propagated to this activity's own caller.
	 */
	private static final int FAVORITE_LOOKUP_REQUEST = 1;
	private PresenceService presenceService;
	private LookupType lookupType = LookupType.NORMAL;
	
	/**
	 * Launches the favorites lookup for the given lookup type
	 * @param context the activity that receives the result
	 * @param type the kind of lookup
	 */
	public static void launch(Activity context, LookupType type)
	{
		final Intent intent = new Intent(context, FavoriteLookupActivity.class);
		intent.putExtra(EXTRA_LOOKUP_TYPE, type);
		context.startActivityForResult(intent, FAVORITE_LOOKUP_REQUEST);		
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// A confirmed choice closes this screen with RESULT_OK so the caller can close too. In
		// conference mode any other outcome also closes it, leaving the default result.
		if(requestCode == FAVORITE_LOOKUP_REQUEST && resultCode == Activity.RESULT_OK)
		{
			setResult(Activity.RESULT_OK);
			finish();
		}		
		else if(lookupType == LookupType.CONFERENCE)
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Runs before super.onCreate so lookupType is already set if superclass setup reaches
		// getTitleBarTitle, which switches on it.
		getExtras();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_lookup);

		bindViews();
		setDatabase();
		setResultList();
		
		// Must follow setResultList, because the request is built from the adapter rows that
		// getFavorites has just filled.
		getPresenceStatus();
	}

	private void getExtras()
	{
		lookupType = (LookupType) getIntent().getSerializableExtra(EXTRA_LOOKUP_TYPE);		
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if(presenceService != null)
		{
			// Stops a pending presence lookup. Presence is requested only in onCreate, so it is
			// not requested again when the activity resumes.
			presenceService.cancel();
		}
	}

	private void bindViews()
	{
		favoriteList = getListView(R.id.favorite_lookup_list);
		favoritesCountText = getTextView(R.id.favorite_lookup_text_contacts_count);
		noFavoritesSubText = getTextView(R.id.favorite_lookup_text_contacts_subtitle);
	}

	private void setDatabase()
	{
		database = new FavoritesDatabase(this);
	}

	private void setResultList()
	{
		listAdapter = new SearchResultAdapter(this);
		listAdapter.setLookupType(lookupType);		
		favoriteList.setAdapter(listAdapter);
		setOnListItemClicked(favoriteList);
		getFavorites();
	}

	private void getFavorites()
	{
		database = new FavoritesDatabase(this);
		favorites = database.getAllFavorites();

		// Picks the header text from the count: 0 shows favorites_nocontacts and reveals the
		// subtitle, 1 uses the singular favorites_contact, and 3 gives favorites_contacts
		// formatted with 3.
		if(favorites.size() == 0)
		{
			String favoriteText = getString(R.string.favorites_nocontacts);
			favoritesCountText.setText(favoriteText);
			noFavoritesSubText.setVisibility(View.VISIBLE);
		}
		else
		{
			String favoriteText;
			if(favorites.size() > 1)
			{
				favoriteText = getString(R.string.favorites_contacts, favorites.size());
			}
			else
			{
				favoriteText = getString(R.string.favorites_contact, favorites.size());
			}

			favoritesCountText.setText(favoriteText);
		}
		
		listAdapter.setEntries(toEntryItemArray(favorites));
	}
	
	private void setOnListItemClicked(ListView list)
	{
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{	
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id)
			{
				// The cast holds because the adapter only ever receives this activity's favorites
				// through setEntries.
				final FavoriteEntry entry = ( FavoriteEntry ) listAdapter.getItem( pos );
				final NumberEntryParcel numberEntryParcel = new NumberEntryParcel( entry.createNumberEntry() );

				EntryDetailsLauncher.launch(FavoriteLookupActivity.this, numberEntryParcel, lookupType);
			}
		} );
	}
	
	/**
	 * Copies into a new list because a List<FavoriteEntry> cannot be passed where a
	 * List<EntryItemDisplayable> is expected, even though each FavoriteEntry is one.
	 */
	private List<EntryItemDisplayable> toEntryItemArray(List<FavoriteEntry> resultEntries) 
	{
		ArrayList<EntryItemDisplayable> entryItemList = new ArrayList<EntryItemDisplayable>();

		for(FavoriteEntry entry : resultEntries)
		{
			entryItemList.add(entry);
		}

		return entryItemList;
	}

	/***
	 * Presence 
	 */
	
	private void getPresenceStatus()
	{
		presenceService = new PresenceService(this, this);
		presenceService.getPresenceStatus(createPresenceStatusRequest());
	}
	
	private String[] createPresenceStatusRequest()
	{
		final List<String> numbers = new ArrayList<String>();
		
		// Builds one number per adapter row, in row order.
		for(int i = 0; i < listAdapter.getCount(); i++)
		{			
			final FavoriteEntry numberEntry = (FavoriteEntry) listAdapter.getItem(i);
			numbers.add(getPresenceNumber(numberEntry));
		}
		
		return numbers.toArray(new String[numbers.size()]);				
	}

	private String getPresenceNumber(FavoriteEntry numberEntry)
	{
		final PhoneNumber number = numberEntry.getNumberAsPhoneNumber();
		// Entries without a phone number yield an empty string rather than null, so the request
		// array still has one slot per row.
		return number != null ? number.getFullNumber() : "";
	}
	
	/***
	 * TitleBar
	 */
	
	@Override
	public String getTitleBarTitle()
	{
		switch(lookupType)
		{
			case TRANSFER: return getString(R.string.favorite_transfer_title);
			case CONFERENCE: return getString(R.string.conference_participant_add_title);
			default: return getString(R.string.app_name);			
		}
	}
	
	@Override
	public boolean getTransferButton()
	{
		return false;
	}

	@Override
	public void onContactPresences(Map<String, ContactPresence> presences)
	{
		if(presences != null)
		{
			// Statuses are matched using the same key used in the request and are written into the
			// shared favorites objects in place. Entries missing from the map keep their old
			// status.
			for(FavoriteEntry favoriteNumberEntry : favorites)
			{		
				final String key = getPresenceNumber(favoriteNumberEntry);		
				
				if(presences.containsKey(key))
				{
					favoriteNumberEntry.availStatus = presences.get(key).status;
				}
			}			
		}
		
		// Refreshes the list even when presences is null, so the rows are redrawn after every
		// callback.
		listAdapter.setEntries(toEntryItemArray(favorites));
		listAdapter.notifyDataSetChanged();		
	}
}
