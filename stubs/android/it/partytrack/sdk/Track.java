// Stand-in for the Partytrack ad-tracking SDK, which is not served here: it only records event ids.
package it.partytrack.sdk;

import java.util.ArrayList;
import java.util.List;

public class Track {
	public static final List<Integer> events = new ArrayList<Integer>();

	public static void event(int eventId) {
		events.add(eventId);
		System.out.println("Track event " + eventId);
	}
}
