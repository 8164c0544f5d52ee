/*
 * Hosts a SearchFragment to search a directory as part of a lookup flow such as transfer or
 * conference. It takes the query, an optional tab index and the lookup type from its intent. On
 * resume it fetches the fragment and its directory controller, passes the lookup type on and
 * selects the requested tab. It then runs the initial search once. A RESULT_OK from a screen it
 * started is passed back to its own caller.
 */
package com.talrimex.mbedriftsnett.activity.lookup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.fragment.SearchFragment;
import com.talrimex.mbedriftsnett.fragment.search.SearchDirectoryController;
import com.talrimex.mbedriftsnett.utils.FontHelper;
import com.talrimex.mbedriftsnett.view.search.SearchTab;

import java.util.List;

public class SearchLookupActivity extends FragmentActivity
{
	public static final int SEARCH_REQUEST = 1;
	public static String EXTRA_SEARCH_TYPE = "EXTRA_SEARCH_TYPE";
	public static String EXTRA_SEARCH_STRING = "EXTRA_SEARCH_STRING";
	public static String EXTRA_LOOKUP_TYPE = "EXTRA_LOOKUP_TYPE";
	
	private SearchDirectoryController searchController;
	private String query;
	private boolean firstSearchPerformed = false;
	private SearchFragment searchFragment;
	private LookupType lookupType = LookupType.NORMAL;
	
	/**
	 * The tabNumber is stored as an index into the fragment's directory list. The other overload
	 * omits it, so no tab is selected on resume.
	 */
	public static void launch(Activity context, String query, int tabNumber, LookupType type)
	{		
		final Intent intent = new Intent(context, SearchLookupActivity.class);
		intent.putExtra(EXTRA_SEARCH_TYPE, tabNumber);				
		intent.putExtra(EXTRA_SEARCH_STRING, query);				
		intent.putExtra(EXTRA_LOOKUP_TYPE, type);				
		context.startActivityForResult(intent, SEARCH_REQUEST);
	}

	public static void launch(Activity context, String query, LookupType type)
	{
		final Intent intent = new Intent(context, SearchLookupActivity.class);				
		intent.putExtra(EXTRA_SEARCH_STRING, query);				
		intent.putExtra(EXTRA_LOOKUP_TYPE, type);				
		context.startActivityForResult(intent, SEARCH_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		// A confirmed choice downstream closes this screen with RESULT_OK. In conference mode any
		// other outcome also closes it, leaving the default result.
		if(requestCode == SEARCH_REQUEST && resultCode == Activity.RESULT_OK)
		{
			setResult(Activity.RESULT_OK);
			finish();
		}
		else if(lookupType == LookupType.CONFERENCE)
		{
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lookup_search);

		setupTitleBar();
		getExtras(getIntent());
	}

	/**
	 * Shows/hides the relevant top bar elements as follows:
	 * Back button: visible
	 * Transfer button: gone
	 * Title view: text set to transfer_search_title
	 */
	private void setupTitleBar()
	{
		ImageButton backArrowView = (ImageButton) findViewById(R.id.titlebar_image_back);
		View backButtonLayout = findViewById(R.id.titlebar_backbutton_layout);

		// Each title bar view is null-checked, so a layout without those views is left as it is.
		if(backArrowView != null && backButtonLayout != null)
		{

			backArrowView.setOnClickListener(backButtonClickListener);
			backButtonLayout.setVisibility(View.VISIBLE);
		}

		// Transfer button + divider
		View transferView = findViewById(R.id.titlebar_button_call_transfer);
		View transferDivider = findViewById(R.id.titlebar_button_call_transfer_divider);

		if(transferView != null && transferDivider != null)
		{         
			transferView.setVisibility(View.GONE);
			transferDivider.setVisibility(View.GONE);
		}

		TextView titleView = (TextView) this.findViewById(R.id.titlebar_text);

		if(titleView != null)
		{
			FontHelper.instance(this).typeFaceTextView(titleView, FontHelper.NORMAL);
			titleView.setText(getString(R.string.transfer_search_title));
		}
	}

	private View.OnClickListener backButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			// Closes without calling setResult, so the caller receives Android's default
			// RESULT_CANCELED.
			SearchLookupActivity.this.finish();
		}
	};


	@Override
	protected void onResume()
	{	
		super.onResume();

		// The fragment and controller are looked up again on every resume, and the tab selection
		// is applied again each time. The search itself runs only once, guarded by
		// firstSearchPerformed.
		getFragment();
		getSearchController();
		configureSearchAdapter();
		selectTabFromExtras();

		// Trigger search
		if(!firstSearchPerformed)
		{
			doInitialSearchFromQuery();
		}
	}

	private void selectTabFromExtras()
	{
		final Bundle extras = getIntent().getExtras();
		
		if(extras != null && extras.containsKey(EXTRA_SEARCH_TYPE))
		{
			final int tabNumber = extras.getInt(EXTRA_SEARCH_TYPE, 0);
			final List<SearchTab> tabs = searchFragment.getDirectoryController().getDirectories();			
			// The extra indexes the directory list directly; for example, 2 activates the third
			// directory.
			searchController.onActivation(tabs.get(tabNumber));
		}
	}

	private void getExtras(Intent intent)
	{
		Bundle extras = intent.getExtras();
		
		// Defaults to an empty query when there are no extras at all. If extras exist without the
		// string, getString gives null, and lookupType likewise becomes null if its key is absent.
		query = "";

		if(extras != null)
		{			
			query = extras.getString(EXTRA_SEARCH_STRING);
			lookupType = (LookupType) extras.getSerializable(EXTRA_LOOKUP_TYPE);
		}
	}

	public void getFragment()
	{		
		searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.lookup_search_fragment);
	}

	private void getSearchController()
	{
		searchController = searchFragment.getDirectoryController();
	}

	private void configureSearchAdapter()
	{
		searchFragment.setLookupType(lookupType);
	}

	private void doInitialSearchFromQuery()
	{
		searchController.setQuery(query);
		// TextUtils.isEmpty treats null and "" alike, so a query such as "ola" gives search(true),
		// while a missing or empty query gives search(false).
		searchController.search(!TextUtils.isEmpty(query));

		firstSearchPerformed = true;
	}

}
