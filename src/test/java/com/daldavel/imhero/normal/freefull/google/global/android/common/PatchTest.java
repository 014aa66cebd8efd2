/*
 * Tests the ProFilePatch downloader against a local server keyed by "/patch/<version>/<name>". The
 * handler records each Range header and honours "bytes=N-" by sending the rest of the body.
 * patchFile builds bodies that end in a tail holding the version and total size, and patch packs
 * the name/version table and starts the download. Progress, errors and file counts are read from
 * the native calls recorded in NativeGame.calls.
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daldavel.imhero.normal.freefull.google.global.android.common.network.JAVA_Network;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class PatchTest {
	HttpServer server;
	/** Answers by path; a list serves its entries one request after another. */
	final Map<String, List<byte[]>> files = new HashMap<String, List<byte[]>>();
	/**
	 * Synchronized because the handler adds to it on server threads while tests read it.
	 */
	final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		server = Game.serve(exchange -> {
			List<byte[]> answers = files.get(exchange.getRequestURI().getPath());
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			if (answers == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				// Answers are used up while more than one is left, so the last one repeats for
				// every later request.
				byte[] body = answers.size() > 1 ? answers.remove(0) : answers.get(0);
				// Strips non-digits, so "bytes=400-" becomes 400 and the reply is a 206 with the
				// remaining bytes, e.g. 1108 - 400 = 708.
				int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
				exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
				exchange.getResponseBody().write(body, from, body.length - from);
			}
			exchange.close();
		});
		Game.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** A patch file: its content, then the 108-byte tail with the version and the file's size. */
	static byte[] patchFile(int size, String version) {
		// The body bytes count up from 0 and wrap past 255. The version sits at offset size + 40,
		// and the big-endian total length fills the last four bytes: for size 1000 the version is
		// at 1040 and 1108 is at 1104.
		ByteBuffer file = ByteBuffer.allocate(size + 108);
		for (int i = 0; i < size; i++) {
			file.put((byte) i);
		}
		file.position(size + 108 - 68);
		file.put(version.getBytes());
		file.position(size + 104);
		file.putInt(size + 108);
		return file.array();
	}

	void serve(String name, String version, byte[]... answers) {
		files.put("/patch/" + version + "/" + name, new ArrayList<byte[]>(Arrays.asList(answers)));
	}

	/** The 160-byte entries that ProFilePatch reads: a 128-byte name, then a 32-byte version. */
	void patch(String... namesAndVersions) {
		// Each entry is 160 bytes with zero padding: the name starts at 0 and the version at 128.
		// Two pairs make 320 bytes, and the pair count is passed as the number of entries.
		byte[] table = new byte[namesAndVersions.length / 2 * 160];
		for (int i = 0; i < namesAndVersions.length; i += 2) {
			byte[] name = namesAndVersions[i].getBytes();
			byte[] version = namesAndVersions[i + 1].getBytes();
			System.arraycopy(name, 0, table, i / 2 * 160, name.length);
			System.arraycopy(version, 0, table, i / 2 * 160 + 128, version.length);
		}
		CUserDefined.ProFilePatch(table, Game.url(server) + "patch/", namesAndVersions.length / 2);
	}

	static File inPatch(String name) {
		return new File(CUserDefined.getPatchPath(), name);
	}

	@Test
	public void patchDownloadsEachFileAndCutsTheSoundTail() throws Exception {
		byte[] data = patchFile(150000, "1.0.2");
		byte[] sound = patchFile(500, "1.0.2");
		serve("a.dat", "1.0.2", data);
		serve("b.ogg", "1.0.2", sound);
		// The protocol value chosen here decides which net state gets reported: 13 for this check,
		// and 16 for the addition-file check further down.
		JAVA_Network.i32NetProtocol = JAVA_Network.NET_PROTOCOL.NET_PROTOCOL_VERSION_CHECK.getOrder();
		patch("a.dat", "1.0.2", "b.ogg", "1.0.2");

		assertTrue(Game.waitFor("nativeSendDownloadLog()", 2));
		assertArrayEquals(data, Files.readAllBytes(inPatch("a.dat").toPath()));
		// The .dat file is kept whole, while the .ogg loses its 108-byte tail: 500 of 608 bytes
		// remain.
		assertArrayEquals(Arrays.copyOf(sound, 500), Files.readAllBytes(inPatch("b.ogg").toPath()));
		assertEquals(2, Game.count("nativeAddFileCount()"));
		assertTrue(NativeGame.calls.contains("nativeSetNetState(13)"));
		assertTrue(NativeGame.calls.contains("nativeSetFileDownloadFileName(a.dat)"));
		assertTrue(NativeGame.calls.contains("nativeSetFileDownloadVersion(1.0.2)"));
		// Progress for a.dat is reported twice against a total of 150000 + 108 = 150108, and one
		// report reaches the full size.
		assertEquals(2, Game.count("nativeSetPatchFileData(a.dat, 150108, "));
		assertTrue(NativeGame.calls.contains("nativeSetPatchFileData(a.dat, 150108, 150108)"));
		assertTrue(new File(CUserDefined.GetFilePath(), CUserDefined.strResFolderName).isDirectory());
	}

	@Test
	public void missingFileReportsAPatchError() throws Exception {
		// The server answers 404, so the downloader reports a patch error and a network event and
		// leaves no file behind.
		patch("gone.dat", "1.0.2");
		assertTrue(Game.waitFor("nativeSendDownloadLog()"));
		assertTrue(NativeGame.calls.contains("nativeSetPatchError()"));
		assertTrue(NativeGame.calls.contains("nativeCallNetworkEvent()"));
		assertFalse(inPatch("gone.dat").exists());
	}

	@Test
	public void partialFileResumesWithARange() throws Exception {
		byte[] data = patchFile(1000, "1.0.2");
		// 400 bytes already on disk make the single request ask for "bytes=400-", and the log
		// starts from 400.
		Files.write(inPatch("a.dat").toPath(), Arrays.copyOf(data, 400));
		serve("a.dat", "1.0.2", data);
		patch("a.dat", "1.0.2");

		assertTrue(Game.waitFor("nativeSendDownloadLog()"));
		assertEquals(Arrays.asList("bytes=400-"), ranges);
		assertTrue(NativeGame.calls.contains("nativeInitFileDownloadLog(1, 400)"));
		assertArrayEquals(data, Files.readAllBytes(inPatch("a.dat").toPath()));
	}

	@Test
	public void badTailIsFetchedAgain() throws Exception {
		byte[] data = patchFile(1000, "1.0.2");
		// The first answer's tail carries 1.0.1 instead of 1.0.2, so the file is fetched a second
		// time and the correct copy is kept.
		serve("a.dat", "1.0.2", patchFile(1000, "1.0.1"), data);
		patch("a.dat", "1.0.2");

		assertTrue(Game.waitFor("nativeSendDownloadLog()"));
		assertEquals(2, ranges.size());
		assertArrayEquals(data, Files.readAllBytes(inPatch("a.dat").toPath()));
	}

	@Test
	public void fileThatKeepsFailingStopsTheDownload() throws Exception {
		// A tail that never matches ends after four requests with a patch error; with the server
		// stopped, a new run adds six more errors.
		serve("a.dat", "1.0.2", patchFile(1000, "1.0.1"));
		patch("a.dat", "1.0.2");
		assertTrue(Game.waitFor("nativeSetPatchError()"));
		Thread.sleep(300);
		assertEquals(4, ranges.size());

		server.stop(0);
		patch("a.dat", "1.0.2");
		assertTrue(Game.waitFor("nativeSetPatchError()", 1 + 6));
		Thread.sleep(300);
		assertEquals(1 + 6, Game.count("nativeSetPatchError()"));
	}

	@Test
	public void validFileIsSkippedAndCounted() throws Exception {
		byte[] data = patchFile(1000, "1.0.2");
		// A complete file with the right tail is counted once and never downloaded, so the empty
		// answer is unused and the file stays unchanged.
		Files.write(inPatch("a.dat").toPath(), data);
		serve("a.dat", "1.0.2", new byte[0]);
		JAVA_Network.i32NetProtocol = JAVA_Network.NET_PROTOCOL.NET_PROTOCOL_ADDITIONFILE_CHECK.getOrder();
		patch("a.dat", "1.0.2");

		assertTrue(Game.waitFor("nativeCallNetworkEvent()"));
		Thread.sleep(200);
		assertEquals(1, Game.count("nativeAddFileCount()"));
		assertEquals(0, Game.count("nativeSetPatchFileData"));
		assertTrue(NativeGame.calls.contains("nativeSetNetState(16)"));
		assertArrayEquals(data, Files.readAllBytes(inPatch("a.dat").toPath()));
	}
}
