/*
 * Robolectric tests of CUserDefined.RequestServer. serve starts a local HTTP server that records
 * the request headers and body and answers with the current status and answer fields; it then
 * starts the game and sets the header info the client sends. Each test builds a Send, sends it and
 * waits until the native side receives the response or a network state. tearDown stops the server
 * if one was started, and the lookup test checks JAVA_Network's protocol and state enums without
 * any server.
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.daldavel.imhero.normal.freefull.google.global.android.common.CUserDefined;
import com.daldavel.imhero.normal.freefull.google.global.android.common.Game;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {
	HttpServer server;
	/**
	 * These fields are volatile because the server's handler thread and the test thread each write
	 * some and read the others.
	 */
	volatile Headers headers;
	volatile String body;
	volatile int status = 200;
	/**
	 * The Korean text checks that the answer round-trips as UTF-8: 7 ASCII bytes plus two 3-byte
	 * characters give the 13 bytes passed to nativeResponseServer.
	 */
	volatile String answer = "answer 안녕";

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
	}

	void serve() throws Exception {
		server = Game.serve(exchange -> {
			headers = exchange.getRequestHeaders();
			body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			// The content length is the byte count, not the character count, since the answer
			// holds multibyte characters.
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		Game.start();
		HeaderInfo header = new HeaderInfo();
		header.i32UserNo = 7;
		header.strSessionKey = "session";
		header.strClientVersion = "1.4.0";
		header.strLanguage = "en";
		CUserDefined.SetHeaderInfo(header);
	}

	static Send send(String url, int protocol) {
		Send send = new Send();
		send.strSendURL = url;
		send.i32SendProtocol = protocol;
		send.i64SendTime = 1234;
		send.strSendTimeSignature = "signature";
		send.strSendMsg = "{\"hello\":\"안녕\"}";
		return send;
	}

	@Test
	public void requestPostsTheMessageAndTheAnswerReachesTheGame() throws Exception {
		serve();
		assertTrue(CUserDefined.RequestServer(send(Game.url(server) + "api", 0x33)));

		// 0x33 is 51, so the native side gets the 13-byte answer with its length and with the
		// request's protocol as the index.
		assertTrue(Game.waitFor("nativeResponseServer(answer 안녕, 13, 51)"));
		assertEquals("{\"hello\":\"안녕\"}", body);
		assertEquals("7", headers.getFirst("USERNO"));
		assertEquals("session", headers.getFirst("SESSIONKEY"));
		assertEquals("1.4.0", headers.getFirst("CLIENTVERSION"));
		assertEquals(CUserDefined.GetPackageName(), headers.getFirst("CLIENTBUNDLEIDENTIFIER"));
		assertEquals("en", headers.getFirst("CLIENTLANGUAGE"));
		assertEquals("1234", headers.getFirst("TIMESTAMP"));
		assertEquals("signature", headers.getFirst("TIMESIGNATURE"));
		assertEquals(0x33, JAVA_Network.GetNetProtocol());
		assertTrue(NativeGame.calls.contains("nativeSetNetState(6)"));
	}

	@Test
	public void refusedRequestSetsTheErrorStateAndOtherFailuresDoNot() throws Exception {
		serve();
		status = 403;
		answer = "denied";
		CUserDefined.RequestServer(send(Game.url(server), 0x32));
		// Only a prefix is awaited, leaving out the length and index, so the match rests on the
		// body alone.
		assertTrue(Game.waitFor("nativeResponseServer(denied"));
		assertEquals(JAVA_Network.NET_STATE.NET_STATE_ERROR.getOrder(), NativeGame.netState);

		status = 500;
		answer = "oops";
		// Clearing the recorded calls lets the next check see only what the 500 answer caused.
		NativeGame.calls.clear();
		CUserDefined.RequestServer(send(Game.url(server), 0x32));
		assertTrue(Game.waitFor("nativeResponseServer(oops"));
		// 18 is the value that getState maps to NET_STATE_ERROR, so a 500 answer must leave the
		// error state unset.
		assertFalse(NativeGame.calls.contains("nativeSetNetState(18)"));
	}

	@Test
	public void unreachableServerSetsTheErrorState() throws Exception {
		serve();
		// Nothing is expected to listen on loopback port 9, so the request fails before any
		// response arrives.
		CUserDefined.RequestServer(send("http://127.0.0.1:9/", 0x32));
		assertTrue(Game.waitFor("nativeSetNetState(18)"));
	}

	@Test
	public void lookupsReturnTheFirstMatchOrNull() {
		assertSame(JAVA_Network.NET_PROTOCOL.NET_PROTOCOL_START, JAVA_Network.NET_PROTOCOL.getProtocol(0x30));
		// getProtocol returns null for a value that no constant has, here 0x31, and getState does
		// the same for 19.
		assertNull(JAVA_Network.NET_PROTOCOL.getProtocol(0x31));
		assertSame(JAVA_Network.NET_STATE.NET_STATE_ERROR, JAVA_Network.NET_STATE.getState(18));
		assertNull(JAVA_Network.NET_STATE.getState(19));
	}
}
