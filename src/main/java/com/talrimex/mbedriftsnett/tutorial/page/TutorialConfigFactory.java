/*
 * Builds the content for each tutorial page by position: headers and body texts come from
 * string-array resources, and images come from a fixed drawable list.
 */
package com.talrimex.mbedriftsnett.tutorial.page;

import android.content.Context;
import android.content.res.Resources;

import com.talrimex.mbedriftsnett.R;

public class TutorialConfigFactory {

	private final Context context;
	private final int pageCount;

	private int[] imageResources;
	private String[] headerTexts;
	private String[] contentTexts;

	public TutorialConfigFactory(Context context, int pageCount) {
		this.context = context;
		this.pageCount = pageCount;
		populateArrays(context);
	}

	private void populateArrays(Context context) {
		Resources resources = context.getResources();

		headerTexts = resources.getStringArray(R.array.tutorial_headers);
		contentTexts = resources.getStringArray(R.array.tutorial_text);
		imageResources = new int[] {R.drawable.img_queue_status, R.drawable.img_operator_handling};
	}

	/**
	 * Position indexes all three arrays, so it must be below the length of each one, and the image
	 * list has two entries. With pageCount 2, position 1 is the last page and gets the last-page
	 * button text, while position 0 gets the general text.
	 */
	public TutorialPageConfig createConfigForPage(int position) {
		TutorialPageConfig pageConfig = new TutorialPageConfig();
		pageConfig.headerText = headerTexts[position];
		pageConfig.contentText = contentTexts[position];
		pageConfig.imageResource = imageResources[position];

		boolean isLastPage = position == pageCount -1;
		if (isLastPage) {
			pageConfig.buttonText = context.getString(R.string.tutorial_button_text_last_page);
		} else {
			pageConfig.buttonText = context.getString(R.string.tutorial_button_text_any_page);
		}

		return pageConfig;
	}

}
