/*
 * Sets up the ActiveAndroid database and the Parse client when the process starts, and hands out
 * Google Analytics trackers, creating each one on first request and reusing it afterwards.
 */
package com.norratec.zeus;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;

import java.util.HashMap;

public class ZeusApplication extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		ActiveAndroid.initialize(this);
		Parse.initialize(this, getString(R.string.parse_app_id), getString(R.string.parse_client_key));
	}

	/**
	 * Synchronized so that two threads asking at once still share one tracker per name. Every name
	 * gets a tracker with the same tracking id.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId)));
		}
		return mTrackers.get(trackerId);
	}
}
