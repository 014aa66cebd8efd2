// Stand-in for Firebase Analytics, which is not served here: it only records the logged events.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
	private static FirebaseAnalytics instance;

	public final List<String> eventNames = new ArrayList<String>();
	public final List<Bundle> eventParams = new ArrayList<Bundle>();

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	/**
	 * Only records and prints the event, unlike Firebase Analytics, which hands it to its SDK for
	 * upload.
	 */
	public void logEvent(String name, Bundle params) {
		eventNames.add(name);
		eventParams.add(params);
		System.out.println("FirebaseAnalytics " + name + " " + params);
	}

	public static class Param {
		public static final String ITEM_NAME = "item_name";
		public static final String CONTENT_TYPE = "content_type";
	}

	public static class Event {
		public static final String SELECT_CONTENT = "select_content";
	}
}
