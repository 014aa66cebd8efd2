// Stand-in for Google Play Games services (sign-in, leaderboards, achievements, events, quests),
// which are not served here: it keeps whether the player is signed in and records what was sent
// and which screen was asked for, and hands a completed quest's ID to the listener that was registered.
package com.google.android.gms.games;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Games {
	public static boolean signedIn;
	public static String shownScreen;
	public static final Map<String, Long> scores = new HashMap<String, Long>();
	public static final Set<String> unlockedAchievements = new HashSet<String>();
	public static final Map<String, Integer> eventCounts = new HashMap<String, Integer>();
	private static QuestUpdateListener questUpdateListener;

	public interface QuestUpdateListener {
		void onQuestCompleted(String questId);
	}

	public static void registerQuestUpdateListener(QuestUpdateListener listener) {
		questUpdateListener = listener;
	}

	// The call the service makes when a quest is completed.
	public static void completeQuest(String questId) {
		questUpdateListener.onQuestCompleted(questId);
	}

	public static void signIn() {
		signedIn = true;
	}

	public static void signOut() {
		signedIn = false;
	}

	public static void showScreen(String screen) {
		shownScreen = screen;
	}

	public static void submitScore(String leaderboardId, long score) {
		scores.put(leaderboardId, score);
	}

	public static void unlock(String achievementId) {
		unlockedAchievements.add(achievementId);
	}

	public static void increment(String eventId, int steps) {
		Integer count = eventCounts.get(eventId);
		eventCounts.put(eventId, (count == null ? 0 : count) + steps);
	}
}
