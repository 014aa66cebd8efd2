/*
 * Tests the caching of avatar, flag and notice images through CUserDefined and Hub2AvatarManager
 * against a local HTTP server that serves a bundled asset. The volatile fields set the reply
 * status and body from the test thread while the server thread reads them. Two latches let a test
 * hold back the body after the headers go out, so it can look at a download in flight. Avatar
 * downloads are judged by the recorded native calls nativeSetAvatarState(user, state).
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daldavel.hub2.Hub2AvatarManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import stubs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {
	static final String IMAGE = "src/main/assets/common/game_res/Avatar_default.png.jpg";
	HttpServer server;
	volatile int status = 200;
	/**
	 * Counted down once, after the first reply's headers are sent; later requests leave it at
	 * zero.
	 */
	final CountDownLatch headersSent = new CountDownLatch(1);
	/**
	 * A zero count makes await return at once; tests that need to hold the body replace it with a
	 * count of one.
	 */
	volatile CountDownLatch release = new CountDownLatch(0);
	volatile byte[] image;

	@Before
	public void setUp() throws Exception {
		image = Files.readAllBytes(Paths.get(IMAGE));
		server = Game.serve(exchange -> {
			// For HttpServer a length of 0 means a chunked body of any size and -1 means no body,
			// so error replies carry no content.
			exchange.sendResponseHeaders(status, status == 200 ? 0 : -1);
			headersSent.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			exchange.getResponseBody().write(status == 200 ? image : new byte[0]);
			exchange.close();
		});
		Game.start();
		// Downloads by user ID and by flag code are sent to the local server, with %s replaced by
		// the user ID.
		Hub2AvatarManager.avatarURL = Game.url(server) + "user/%s/picture";
		Hub2AvatarManager.flagURL = Game.url(server) + "flag/";
	}

	@After
	public void tearDown() {
		// Releasing any held latch first keeps the handler thread from waiting forever while the
		// server stops.
		release.countDown();
		server.stop(0);
	}

	static void assertSize(byte[] png, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(width, bitmap.getWidth());
		assertEquals(height, bitmap.getHeight());
	}

	@Test
	public void avatarDownloadsAndReadsBack() throws Exception {
		CUserDefined.DownloadAvatarImgWithURL("123", Game.url(server) + "a.png");
		// A download started by URL reports state 3 from another thread, so the test waits for the
		// call.
		assertTrue(Game.waitFor("nativeSetAvatarState(123, 3)"));

		assertTrue(CUserDefined.IsExistAvatar("123"));
		byte[] avatar = CUserDefined.GetUserAvatar("123");
		assertSize(avatar, 100, 100);
		assertEquals(avatar.length, CUserDefined.GetUserAvatarLength("123"));
		// Removal reports whether a file was there, so the second call gives false; a missing
		// avatar then has length -1, while a missing flag or notice reports 0.
		assertTrue(CUserDefined.RemoveAvatarByUserNo("123"));
		assertFalse(CUserDefined.RemoveAvatarByUserNo("123"));
		assertFalse(CUserDefined.IsExistAvatar("123"));
		assertNull(CUserDefined.GetUserAvatar("123"));
		assertEquals(-1, CUserDefined.GetUserAvatarLength("123"));

		// A download by user ID has already reported state 4 when it returns, so contains is
		// checked with no wait.
		Hub2AvatarManager.downloadAvatarImgWithUserID("456");
		assertTrue(NativeGame.calls.contains("nativeSetAvatarState(456, 4)"));
		assertSize(CUserDefined.GetUserAvatar("456"), 100, 100);
		CUserDefined.DeleteCachedAvatar();
		assertEquals(0, new File(Hub2AvatarManager.getAvatarPath()).list().length);
	}

	@Test
	public void avatarBeingDownloadedIsNotThereYet() throws Exception {
		release = new CountDownLatch(1);
		CUserDefined.DownloadAvatarImgWithURL("123", Game.url(server) + "a.png");
		headersSent.await();
		// The pause gives the download thread time to write while the body is held; until it
		// finishes the avatar must count as absent, with length -1.
		Thread.sleep(200);
		assertFalse(CUserDefined.IsExistAvatar("123"));
		assertEquals(-1, CUserDefined.GetUserAvatarLength("123"));
		release.countDown();
		assertTrue(Game.waitFor("nativeSetAvatarState(123, 3)"));
		assertTrue(CUserDefined.IsExistAvatar("123"));
	}

	@Test
	public void failedAvatarDownloadsReportNoState() throws Exception {
		// Each status change comes before the request it affects, and the sleeps let the
		// asynchronous URL downloads reach the server with that status; no failure may report any
		// state.
		status = 404;
		CUserDefined.DownloadAvatarImgWithURL("123", Game.url(server) + "a.png");
		Thread.sleep(300);
		status = 500;
		Hub2AvatarManager.downloadAvatarImgWithUserID("456");
		status = 403;
		CUserDefined.DownloadAvatarImgWithURL("789", Game.url(server) + "a.png");
		Thread.sleep(300);
		assertEquals(0, Game.count("nativeSetAvatarState"));
		assertFalse(CUserDefined.IsExistAvatar("123"));
	}

	@Test
	public void undecodableImagesLeaveNoFileAndCanBeFetchedAgain() throws Exception {
		byte[] png = image;
		image = "not an image".getBytes();
		// With invalid data rejected, the text body fails to decode, which exercises the path
		// where nothing may stay cached.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		CUserDefined.DownloadAvatarImgWithURL("123", Game.url(server) + "a.png");
		Hub2AvatarManager.downloadAvatarImgWithUserID("456");
		CUserDefined.RequestFlagImageWithCode("KR");
		CUserDefined.DownloadNoticeImgWithName("7", Game.url(server) + "notice.png");
		Thread.sleep(300);
		assertEquals(0, Game.count("nativeSetAvatarState(123"));
		assertFalse(CUserDefined.IsExistAvatar("456") || CUserDefined.ExistFlag("KR") || CUserDefined.IsExistNoticeImg("7.png"));
		assertFalse(new File(Hub2AvatarManager.getAvatarPath(), "123.png").exists());

		image = png;
		// A second request for the same IDs succeeds, so a failed decode leaves nothing that
		// blocks a later fetch.
		CUserDefined.DownloadAvatarImgWithURL("123", Game.url(server) + "a.png");
		CUserDefined.RequestFlagImageWithCode("KR");
		assertTrue(Game.waitFor("nativeSetAvatarState(123, 3)"));
		assertTrue(CUserDefined.IsExistAvatar("123") && CUserDefined.ExistFlag("KR"));
	}

	@Test
	public void defaultImageIsSharedByGuestsAndNeverOverwrites() throws Exception {
		byte[] asset = Files.readAllBytes(Paths.get(IMAGE));
		// For this ID the asset is written as the shared default.png, and the ID one below is
		// asserted not to be a guest.
		Hub2AvatarManager.loadDefaultImg(90000000000L);
		assertArrayEquals(asset, Files.readAllBytes(new File(Hub2AvatarManager.getAvatarPath(), "default.png").toPath()));
		assertFalse(Hub2AvatarManager.isGuestUser(89999999999L));

		Hub2AvatarManager.loadDefaultImg(42);
		assertArrayEquals(asset, CUserDefined.GetUserAvatar("42"));
		// A one-byte file written over user 42's avatar survives another loadDefaultImg call, so
		// the default never overwrites an existing file.
		Files.write(new File(Hub2AvatarManager.getAvatarFileName(42)).toPath(), new byte[] {1});
		Hub2AvatarManager.loadDefaultImg(42);
		assertEquals(1, CUserDefined.GetUserAvatarLength("42"));
	}

	@Test
	public void flagDownloadsAndReadsBack() throws Exception {
		assertFalse(CUserDefined.ExistFlag("KR"));
		assertEquals(0, CUserDefined.GetFlagLength("KR"));
		assertNull(CUserDefined.GetImageFlag("KR"));

		// The flag request finishes before it returns, so ExistFlag is checked at once.
		CUserDefined.RequestFlagImageWithCode("KR");
		assertTrue(CUserDefined.ExistFlag("KR"));
		byte[] flag = CUserDefined.GetImageFlag("KR");
		assertSize(flag, 100, 100);
		assertEquals(flag.length, CUserDefined.GetFlagLength("KR"));
	}

	@Test
	public void flagBeingDownloadedIsNotThereYet() throws Exception {
		release = new CountDownLatch(1);
		// The flag request blocks until the held body arrives, so it runs on its own thread.
		new Thread(() -> CUserDefined.RequestFlagImageWithCode(new String("KR"))).start();
		headersSent.await();
		Thread.sleep(200);
		// KR.png is already on disk while the body is held, yet ExistFlag stays false, so a flag
		// that is still downloading doesn't count.
		assertTrue(new File(Hub2AvatarManager.getFlagPath(), "KR.png").exists());
		assertFalse(CUserDefined.ExistFlag("KR"));
		release.countDown();
		// Polls for up to 100 × 50 ms = 5 s once the body is released.
		for (int i = 0; i < 100 && !CUserDefined.ExistFlag("KR"); i++) {
			Thread.sleep(50);
		}
		assertTrue(CUserDefined.ExistFlag("KR"));
	}

	@Test
	public void noticeDownloadsAndReadsBack() throws Exception {
		// An empty path gives null, and GetNoticeImgLength gives 0 for a notice that isn't there.
		assertNull(CUserDefined.GetNoticeImg("7", ""));
		assertEquals(0, CUserDefined.GetNoticeImgLength("7.png"));

		CUserDefined.DownloadNoticeImgWithName("7", Game.url(server) + "notice.png");
		// IsExistNoticeImg and GetNoticeImgLength take the file name with ".png", while the
		// download and remove calls take the bare number.
		assertTrue(CUserDefined.IsExistNoticeImg("7.png"));
		String path = Hub2AvatarManager.getNoticeImgFileName("7");
		byte[] notice = CUserDefined.GetNoticeImg("7", path);
		assertSize(notice, 90, 60);
		assertEquals(notice.length, CUserDefined.GetNoticeImgLength("7.png"));
		assertTrue(CUserDefined.RemoveNoticeImgByNoticeNo("7"));
		assertFalse(CUserDefined.IsExistNoticeImg("7.png"));

		CUserDefined.DownloadNoticeImgWithName("8", Game.url(server) + "notice.png");
		CUserDefined.DeleteCachedNoticeImg();
		assertFalse(CUserDefined.IsExistNoticeImg("8.png"));
	}
}
