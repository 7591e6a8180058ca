package com.splunk.mint;

import android.content.Context;

/**
 * Plain stand-in for Splunk Mint's crash reporting, which no registry serves (stubs/): it lets
 * the app start and reports nothing.
 */
public final class Mint {

	private Mint() {
	}

	public static void initAndStartSession(Context context, String apiKey) {
	}
}
