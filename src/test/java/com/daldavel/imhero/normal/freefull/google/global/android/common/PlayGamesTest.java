/*
 * Robolectric tests that drive Play Games, Firebase Analytics and Partytrack calls through
 * CUserDefined's static methods, then check what the stubbed Games, FirebaseAnalytics, Track and
 * NativeGame classes recorded. Before each test, setUp starts the game with Game.start, keeps the
 * MainActivity it returns as the analytics context, and empties Games.eventCounts so event totals
 * begin at zero. The other recorded state, such as Games.scores and NativeGame.calls, is not
 * cleared here.
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.android.gms.games.Games;
import com.google.firebase.analytics.FirebaseAnalytics;

import it.partytrack.sdk.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
	MainActivity main;

	@Before
	public void setUp() {
		main = Game.start();
		// Games.increment adds to any total already stored for an id, so the exact counts asserted
		// below need an empty map at the start of each test.
		Games.eventCounts.clear();
	}

	@Test
	public void playGamesThroughTheMainActivity() {
		CUserDefined.gpgsSign();
		assertTrue(CUserDefined.isSign());
		assertTrue(NativeGame.calls.contains("nativeSetbyGpgsSignedIn(true)"));
		assertTrue(CUserDefined.isgpgsLollipopAbove());

		CUserDefined.gpgsShowLeaderBoard("stage");
		assertEquals("leaderboard stage", Games.shownScreen);
		CUserDefined.gpgsShowRecord();
		assertEquals("leaderboards", Games.shownScreen);
		CUserDefined.gpgsShowAchievement();
		assertEquals("achievements", Games.shownScreen);
		CUserDefined.gpgsShowQuests();
		assertEquals("quests", Games.shownScreen);

		CUserDefined.gpgsReportScore("stage", 1200);
		assertEquals(Long.valueOf(1200), Games.scores.get("stage"));
		CUserDefined.gpgsUnlockAchievement("first_win");
		assertTrue(Games.unlockedAchievements.contains("first_win"));
		CUserDefined.gpgsIncrementEvents("kills", 3);
		// On an empty map the stub stores 0 + 3, so a single call with 3 gives exactly 3.
		assertEquals(Integer.valueOf(3), Games.eventCounts.get("kills"));

		CUserDefined.gpgsSignOut();
		assertFalse(CUserDefined.isSign());
		assertTrue(NativeGame.calls.contains("nativeSetbyGpgsSignedIn(false)"));
	}

	@Test
	public void completedQuestReachesTheGame() {
		// completeQuest calls whatever listener was registered with Games and throws if none was,
		// so starting the game in setUp must have registered one; the quest id then reaches the
		// native reward call.
		Games.completeQuest("quest_daily");
		assertTrue(NativeGame.calls.contains("nativeSetbyGpgsQuestReward(quest_daily)"));
	}

	@Test
	public void eventStepBelowOneCountsAsOne() {
		CUserDefined.gpgsIncrementEvents("kills", 0);
		CUserDefined.gpgsIncrementEvents("kills", -5);
		// Two calls with steps 0 and -5 give a total of 2, so each step below one is passed on as
		// one: 1 + 1.
		assertEquals(Integer.valueOf(2), Games.eventCounts.get("kills"));
	}

	@Test
	public void analyticsAndTracking() {
		CUserDefined.SendAnalytics("DUNGEON_START", 0);
		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(main);
		// The analytics stub keeps every logged event in call order, so the last index holds the
		// event from SendAnalytics.
		int last = analytics.eventNames.size() - 1;
		assertEquals(FirebaseAnalytics.Event.SELECT_CONTENT, analytics.eventNames.get(last));
		Bundle params = analytics.eventParams.get(last);
		assertEquals("DUNGEON_START", params.getString(FirebaseAnalytics.Param.ITEM_NAME));
		assertEquals("UserActionCount", params.getString(FirebaseAnalytics.Param.CONTENT_TYPE));

		CUserDefined.AdwaysEvent();
		assertEquals(Integer.valueOf(11997), Track.events.get(Track.events.size() - 1));
	}
}
