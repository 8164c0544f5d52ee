/*
 * Keeps the skip-intro flag in a private preferences file. The intro shows until
 * registerSkipIntroPressed stores true, and apply writes that value in the background.
 */
package com.talrimex.mbedriftsnett.tutorial;

import android.content.Context;
import android.content.SharedPreferences;

public class TutorialStore {

	private static final String SKIP_INTRO_PREF = "skip_intro";
	private static final String VERSION_NAME = "4.1";
	/**
	 * The key carries a fixed suffix, so changing the suffix leaves the old flag unread and the
	 * intro shows again.
	 */
	private static final String SHOULD_SKIP = "should_skip_" + VERSION_NAME;

	private SharedPreferences preferences;

	public TutorialStore(Context context) {
		preferences = context.getSharedPreferences(SKIP_INTRO_PREF, Context.MODE_PRIVATE);
	}

	public boolean shoudlShowIntro() {
		return !preferences.getBoolean(SHOULD_SKIP, false);
	}

	public void registerSkipIntroPressed() {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(SHOULD_SKIP, true);
		edit.apply();
	}

}
