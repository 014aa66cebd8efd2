/*
 * Tests the intro movie. After the launcher starts, CUserDefined.PlayMovie launches
 * IntroMovieActivity, and the test builds that activity from the captured intent. Its videoView
 * appears only after later main-looper work, so setUp polls for it. Playback state is read through
 * ShadowVideoView, and start and end are judged by the native calls nativeSetbyIntroPlay(1) and
 * nativeSetbyIntroPlay(2).
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import stubs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class MovieTest {
	ActivityController<IntroMovieActivity> controller;
	IntroMovieActivity movie;

	@Before
	public void setUp() throws Exception {
		MainActivity main = Game.start();
		CUserDefined.PlayMovie();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(IntroMovieActivity.class.getName(), intent.getComponent().getClassName());

		controller = Robolectric.buildActivity(IntroMovieActivity.class, intent).setup();
		movie = controller.get();
		// Idles the main looper up to 100 times, 20 ms apart (about 2 s), until videoView is set.
		for (int i = 0; i < 100 && movie.videoView == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void introMoviePlaysAndPauseResumeKeepThePosition() {
		ShadowVideoView video = shadowOf(movie.videoView);
		// The movie is read from the completed patch path, e.g. ".../1.4.0/imhero_intro.mp4".
		assertEquals(CUserDefined.getPatchPath_Completed() + "/imhero_intro.mp4", video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertTrue(NativeGame.calls.contains("nativeSetbyIntroPlay(1)"));

		// Pausing the activity stops the video, and resuming must return to the 1500 ms position
		// and start again.
		movie.videoView.seekTo(1500);
		controller.pause();
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
		controller.resume();
		assertEquals(1500, movie.videoView.getCurrentPosition());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void skipButtonEndsTheMovie() {
		// The skip button and the completion callback end the movie the same way: they report 2
		// and finish the activity.
		movie.button1.performClick();
		assertTrue(NativeGame.calls.contains("nativeSetbyIntroPlay(2)"));
		assertTrue(movie.isFinishing());
	}

	@Test
	public void movieEndEndsTheMovie() {
		shadowOf(movie.videoView).getOnCompletionListener().onCompletion(null);
		assertTrue(NativeGame.calls.contains("nativeSetbyIntroPlay(2)"));
		assertTrue(movie.isFinishing());
	}
}
