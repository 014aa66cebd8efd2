/*
 * Robolectric tests of startup and shutdown. Game.start brings up MainActivity; the tests then
 * check the application class, its native init call, the network module and the splash fragment,
 * and advance the main looper past the splash delay. The splash tag and its delay depend on the
 * default locale, so each test sets the locale before starting and the Korean test restores
 * English afterwards.
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daldavel.imhero.normal.freefull.google.global.android.common.network.JAVA_Network;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void appStartsAndTheSplashGoesAway() {
		Locale.setDefault(Locale.ENGLISH);
		MainActivity activity = Game.start();

		assertTrue(RuntimeEnvironment.getApplication() instanceof IAMHeroApplication);
		assertTrue(NativeGame.calls.contains("initApplication()"));
		assertSame(JAVA_Network.getInstance(), activity.NetworkModule);
		assertSame(activity, CUserDefined.activity);
		assertNotNull(activity.getFragmentManager().findFragmentByTag("SPLASH_DALDAVEL_EN"));

		// idleFor runs every main-looper task due within the next 4100 ms, which must include the
		// removal of the English splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
		assertNull(activity.getFragmentManager().findFragmentByTag("SPLASH_DALDAVEL_EN"));
	}

	@Test
	public void koreanSplashGoesAwayAfterOneSecond() {
		Locale.setDefault(Locale.KOREAN);
		MainActivity activity = Game.start();
		assertNotNull(activity.getFragmentManager().findFragmentByTag("SPLASH_DALDAVEL_KR"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertNull(activity.getFragmentManager().findFragmentByTag("SPLASH_DALDAVEL_KR"));
		Locale.setDefault(Locale.ENGLISH);
	}

	@Test
	public void splashLeftEarlyDoesNotCrash() {
		for (Locale locale : new Locale[] {Locale.KOREAN, Locale.ENGLISH}) {
			Locale.setDefault(locale);
			// Each activity is destroyed before its splash delay runs out, so the idling that
			// follows runs the pending removal after the activity has gone; the test passes as
			// long as nothing throws.
			Robolectric.buildActivity(MainActivity.class).setup().destroy();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
		}
	}

	@Test
	public void terminateFreesTheGame() {
		Game.start();
		RuntimeEnvironment.getApplication().onTerminate();
		// freeApplication must be the last native call, coming after anything else that
		// onTerminate triggers.
		assertEquals("freeApplication()", NativeGame.calls.get(NativeGame.calls.size() - 1));
	}
}
