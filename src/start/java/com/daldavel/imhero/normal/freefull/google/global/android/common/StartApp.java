package com.daldavel.imhero.normal.freefull.google.global.android.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daldavel.imhero.normal.freefull.google.global.android.common.network.ProhibitedWord;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.NativeGame;
import stubs.WordFilterGateway;

/**
 * Starts the app as Android would (IAMHeroApplication, then the launcher MainActivity) under
 * Robolectric, with the word-filter gateway stand-in on this machine, and prints what it did.
 * Not part of the test suite: run it with mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		WordFilterGateway gateway = new WordFilterGateway(1);
		ProhibitedWord.gatewayURL = gateway.url();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("== application: " + RuntimeEnvironment.getApplication().getClass().getName());
		String tag = activity.getFragmentManager().findFragmentByTag("SPLASH_DALDAVEL_KR") != null
				? "SPLASH_DALDAVEL_KR" : "SPLASH_DALDAVEL_EN";
		System.out.println("== splash shown: " + tag);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		System.out.println("== splash removed after its delay: "
				+ (activity.getFragmentManager().findFragmentByTag(tag) == null));

		for (int i = 0; i < 100 && !ProhibitedWord.isReady(); i++) {
			Thread.sleep(100);
		}
		System.out.println("== word filter ready: " + ProhibitedWord.isReady());
		System.out.println("== isSafe(\"you idiot\"): " + ProhibitedWord.isSafe("you idiot", "en", "US", "chat"));
		System.out.println("== filter(\"you idiot\"): " + ProhibitedWord.filter("you idiot", "en", "US", "chat"));
		System.out.println("== calls the native game saw: " + NativeGame.calls);
		gateway.stop();
	}
}
