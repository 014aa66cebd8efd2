package com.daldavel.imhero.normal.freefull.google.global.android.common;

import com.daldavel.imhero.normal.freefull.google.global.android.common.network.ProhibitedWord;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.robolectric.Robolectric;

import stubs.NativeGame;

/** Starts the app as the launcher does, and waits for what reaches the native game. */
public class Game {
	/** A gateway address on this machine where nothing listens. */
	public static final String NO_GATEWAY = "http://127.0.0.1:9/gateway.php";

	public static MainActivity start() {
		NativeGame.calls.clear();
		ProhibitedWord.gatewayURL = NO_GATEWAY;
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	public static boolean waitFor(String call) throws InterruptedException {
		return waitFor(call, 1);
	}

	/** Waits until at least the given number of native calls start with call. */
	public static boolean waitFor(String call, int times) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (count(call) >= times) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	public static int count(String call) {
		int n = 0;
		synchronized (NativeGame.calls) {
			for (String c : NativeGame.calls) {
				if (c.startsWith(call)) {
					n++;
				}
			}
		}
		return n;
	}

	public static HttpServer serve(HttpHandler handler) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}
}
