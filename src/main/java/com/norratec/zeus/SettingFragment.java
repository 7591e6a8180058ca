package com.norratec.zeus;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The user's settings: prefFbStatus (post to Facebook on alert) and prefUserMsg (own alert text).
 */
public class SettingFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
