/*
 * Shows the swipeable intro screens. A ViewPager builds one fragment per page from
 * TutorialConfigFactory, and each page change updates the dot indicator and the skip button label
 * through setActivePage. Pressing that button stores the skip flag in TutorialStore and closes the
 * screen, while back presses are ignored.
 */
package com.talrimex.mbedriftsnett.tutorial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.tutorial.page.TutorialConfigFactory;
import com.talrimex.mbedriftsnett.tutorial.page.TutorialPageConfig;
import com.talrimex.mbedriftsnett.tutorial.page.TutorialPageFragment;
import com.talrimex.mbedriftsnett.tutorial.view.TutorialDotsLayout;

public class TutorialActivity extends AppCompatActivity {

	/**
	 * Number of pages. It also sets how many dots TutorialDotsLayout inflates and which position
	 * the config factory treats as the last page.
	 */
	public static int PAGE_COUNT = 2;

	private ViewPager viewPager;
	private TutorialDotsLayout dotsLayout;
	private Button skipIntroButton;
	private TutorialConfigFactory configFactory;

	public static Intent createLaunchIntent(Context context) {
		return new Intent(context, TutorialActivity.class);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
		bindViews();
		configureSkipButton();
		// The factory must exist before the pager is set up, because both the adapter's pages and
		// setActivePage read it.
		initConfigFactory();
		initViewPager();
	}

	private void bindViews() {
		viewPager = (ViewPager) findViewById(R.id.tutorial_pager);
		dotsLayout = (TutorialDotsLayout) findViewById(R.id.tutorial_dots_layout);
		skipIntroButton = (Button) findViewById(R.id.tutorial_skip_button);
	}

	private void configureSkipButton() {
		skipIntroButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeIntroAndContinue();
			}
		});
	}

	private void closeIntroAndContinue() {
		// Records the skip before finishing, so TutorialStore reports that the intro should not be
		// shown next time.
		new TutorialStore(this).registerSkipIntroPressed();
		finish();
	}

	private void initConfigFactory() {
		configFactory = new TutorialConfigFactory(this, PAGE_COUNT);
	}

	private void initViewPager() {
		viewPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				setActivePage(position);
			}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageSelected fires only when the page changes, so the first page shown, or the page
		// restored after recreation, gets its dot and button text here.
		setActivePage(viewPager.getCurrentItem());
	}

	private void setActivePage(int position) {
		dotsLayout.setActivePageIndex(position);
		TutorialPageConfig pageConfig = configFactory.createConfigForPage(position);
		skipIntroButton.setText(pageConfig.buttonText);
	}

	@Override
	public void onBackPressed() { /* do nothing  */ }

	private class TutorialPagerAdapter extends FragmentStatePagerAdapter {

		public TutorialPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			TutorialPageConfig pageConfig = configFactory.createConfigForPage(i);
			return TutorialPageFragment.newInstance(pageConfig);
		}

		@Override
		public int getCount() {
			// The page count follows the dots layout's child count, which that layout fills from
			// PAGE_COUNT, so the pager and the indicator stay the same length.
			return dotsLayout.getChildCount();
		}
	}

}
