/*
 * Robolectric tests of ProhibitedWord's word list, run against the local WordFilterGateway stub.
 * The gateway reports revision 3; the client stores the downloaded list as wl.bin, with its
 * revision in the prohibited_word preferences. isSafe and filter then check or mask text by
 * language, country and purpose. setUp clears the static list and ready flag so each test starts
 * unloaded, and waitReady polls isReady because loading completes asynchronously.
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldavel.imhero.normal.freefull.google.global.android.common.Game;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.WordFilterGateway;

@RunWith(RobolectricTestRunner.class)
public class ProhibitedWordTest {
	WordFilterGateway gateway;
	String gatewayURL;

	@Before
	public void setUp() throws Exception {
		ProhibitedWord.wordlist.clear();
		ProhibitedWord.ready = false;
		// The gateway hands out revision 3, so a stored revision of "3" counts as current in the
		// tests below and "2" as older.
		gateway = new WordFilterGateway(3);
		// The URL is kept in a field so that a test can put another address there before
		// storedList reads it, as the failure test does.
		gatewayURL = gateway.url();
	}

	@After
	public void tearDown() {
		gateway.stop();
	}

	static void waitReady() throws InterruptedException {
		// Polls at most 100 times at 50 ms, about 5 s in all, and returns quietly on timeout,
		// leaving the assertion that follows to fail.
		for (int i = 0; i < 100 && !ProhibitedWord.isReady(); i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void firstStartDownloadsTheListAndFilters() throws Exception {
		ProhibitedWord.gatewayURL = gateway.url();
		Context app = RuntimeEnvironment.getApplication();
		waitReady();

		assertTrue(ProhibitedWord.isReady());
		assertEquals("3", app.getSharedPreferences("prohibited_word", 0).getString("revision", ""));
		assertTrue(new File(app.getFilesDir(), "wl.bin").exists());
		assertFalse(ProhibitedWord.isSafe("you stupid", "en", "US", "chat"));
		assertTrue(ProhibitedWord.isSafe("hello", "en", "US", "chat"));
		assertEquals("*****", ProhibitedWord.filter("idiot", "en", "US", "chat"));
		// filter puts one asterisk in place of each character of a listed word and keeps
		// everything else: the six letters of "stupid" become six stars, while the space and "!"
		// stay.
		assertEquals("you ******!", ProhibitedWord.filter("you stupid!", "en", "US", "chat"));
		assertEquals("hello", ProhibitedWord.filter("hello", "en", "US", "chat"));
		assertEquals("***** ******", ProhibitedWord.filter("idiot stupid", "en", "US", "chat"));
	}

	/** Starts with the gateway down, stores a list under the given revision, then asks the gateway. */
	Context storedList(String revision) throws Exception {
		Game.start();
		// The pause gives the startup attempt against the unreachable gateway time to fail, so the
		// list is still not ready when the stored one is written.
		Thread.sleep(300);
		assertFalse(ProhibitedWord.isReady());
		Context app = RuntimeEnvironment.getApplication();
		try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "wl.bin"))) {
			// A single tab-separated line of word, language, country and purpose, matching the
			// arguments that isSafe is called with below.
			out.write("stored\tko\tKR\tchat\n".getBytes("UTF-8"));
		}
		SharedPreferences.Editor editor = app.getSharedPreferences("prohibited_word", 0).edit();
		// commit writes synchronously, so initialize sees the revision and file name right away.
		editor.putString("revision", revision).putString("wordlistname", "wl.bin").commit();
		ProhibitedWord.gatewayURL = gatewayURL;
		ProhibitedWord.initialize(app);
		waitReady();
		return app;
	}

	@Test
	public void currentStoredRevisionReusesTheStoredList() throws Exception {
		storedList("3");
		assertTrue(ProhibitedWord.isReady());
		assertEquals(0, gateway.listDownloads.get());
		assertFalse(ProhibitedWord.isSafe("stored", "ko", "KR", "chat"));
		// The stored list holds only "stored", so "idiot" passing shows that the gateway's list
		// was not loaded over it.
		assertTrue(ProhibitedWord.isSafe("idiot", "en", "US", "chat"));
	}

	@Test
	public void newerRevisionDownloadsAgain() throws Exception {
		Context app = storedList("2");
		assertEquals(1, gateway.listDownloads.get());
		assertEquals("3", app.getSharedPreferences("prohibited_word", 0).getString("revision", ""));
		assertFalse(ProhibitedWord.isSafe("idiot", "en", "US", "chat"));
	}

	@Test
	public void failedRequestsKeepTheStoredListAndRevision() throws Exception {
		// With no gateway at all, the bundle request itself fails, yet the stored revision-2 list
		// still becomes ready.
		gatewayURL = Game.NO_GATEWAY;
		storedList("2");
		assertTrue(ProhibitedWord.isReady());
		ProhibitedWord.wordlist.clear();
		ProhibitedWord.ready = false;

		// This server answers the bundle request with revision 3 but points the list URL at
		// NO_GATEWAY, so here the download fails after the bundle request has succeeded.
		String bundle = "{\"bundleInfo\":{\"revision\":3,\"url\":\"" + Game.NO_GATEWAY + "\"}}";
		HttpServer listDown = Game.serve(exchange -> {
			exchange.sendResponseHeaders(200, bundle.length());
			exchange.getResponseBody().write(bundle.getBytes());
			exchange.close();
		});
		gatewayURL = Game.url(listDown);
		Context app = storedList("2");
		listDown.stop(0);
		// Neither failure moves the stored revision past 2 or replaces the stored list.
		assertEquals("2", app.getSharedPreferences("prohibited_word", 0).getString("revision", ""));
		assertFalse(ProhibitedWord.isSafe("stored", "ko", "KR", "chat"));
	}

	@Test
	public void testRequestReachesTheTestGateway() throws Exception {
		ProhibitedWord.testGatewayURL = gateway.url();
		ProhibitedWord.test();
		for (int i = 0; i < 100 && gateway.bundleRequests.get() == 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, gateway.bundleRequests.get());
	}
}
