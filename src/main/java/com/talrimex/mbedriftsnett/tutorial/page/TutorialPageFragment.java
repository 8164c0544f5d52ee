/*
 * Displays one tutorial page. newInstance stores the page config in the fragment's arguments, and
 * onCreateView inflates the layout, binds the three views and fills them from that config.
 */
package com.talrimex.mbedriftsnett.tutorial.page;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;

public class TutorialPageFragment extends Fragment {

	private static final String EXTRA_TUTORIAL_CONFIG = "EXTRA_TUTORIAL_CONFIG";

	private TextView headerView;
	private TextView textView;
	private ImageView imageView;

	/**
	 * Passing the config through arguments rather than a field lets it survive when the system
	 * recreates the fragment, which the state pager adapter can do.
	 */
	public static TutorialPageFragment newInstance(TutorialPageConfig pageConfig) {
		TutorialPageFragment fragment = new TutorialPageFragment();
		fragment.setArguments(createArgumentBundle(pageConfig));
		return fragment;
	}

	private static Bundle createArgumentBundle(TutorialPageConfig pageConfig) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_TUTORIAL_CONFIG, pageConfig);
		return bundle;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tutorial_page, container, false);
		bindViews(view);
		// Views are bound first because populateViews writes straight into them.
		populateViews(getConfigFromArguments());
		return view;
	}

	private void bindViews(View view) {
		imageView = (ImageView) view.findViewById(R.id.tutorial_page_image);
		headerView = (TextView) view.findViewById(R.id.tutorial_page_header);
		textView = (TextView) view.findViewById(R.id.tutorial_page_content_text);
	}

	private TutorialPageConfig getConfigFromArguments() {
		// Arguments are set only by newInstance, so a fragment created any other way would have
		// none here.
		return (TutorialPageConfig) getArguments().getSerializable(EXTRA_TUTORIAL_CONFIG);
	}

	private void populateViews(TutorialPageConfig config) {
		headerView.setText(config.headerText);
		textView.setText(config.contentText);
		// The image is a drawable resource id, loaded through the hosting activity.
		imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), config.imageResource));
	}
}
