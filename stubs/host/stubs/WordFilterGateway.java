// Stand-in for the word-filter gateway, a third-party service that can't be had here: a small HTTP
// server on this machine. It answers the JSON request RequestWordfilterGetBundleInfo with the list's
// revision and address, and serves the list in the form the client reads: the tab-separated lines
// of stubs/wordlist.tsv, zlib-deflated, then AES/CBC/PKCS5 with the client's key and a zero IV.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class WordFilterGateway {
	public volatile int revision;
	public final AtomicInteger bundleRequests = new AtomicInteger();
	public final AtomicInteger listDownloads = new AtomicInteger();
	private final byte[] list;
	private final HttpServer server;

	public WordFilterGateway(int revision) throws Exception {
		this.revision = revision;
		list = encode(Files.readAllBytes(Paths.get("stubs/wordlist.tsv")));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/gateway.php", this::bundleInfo);
		server.createContext("/wordlist.bin", exchange -> {
			listDownloads.incrementAndGet();
			send(exchange, 200, list);
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/gateway.php";
	}

	public void stop() {
		server.stop(0);
	}

	private void bundleInfo(HttpExchange exchange) throws IOException {
		bundleRequests.incrementAndGet();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (!"RequestWordfilterGetBundleInfo".equals(new JSONObject(body).optString("type"))) {
				send(exchange, 400, new byte[0]);
				return;
			}
			JSONObject bundleInfo = new JSONObject().put("revision", revision)
					.put("url", url().replace("gateway.php", "wordlist.bin"));
			send(exchange, 200, new JSONObject().put("bundleInfo", bundleInfo).toString()
					.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(exchange, 400, new byte[0]);
		}
	}

	private static byte[] encode(byte[] plain) throws Exception {
		ByteArrayOutputStream deflated = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
			out.write(plain);
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes("UTF-8"), "AES"),
				new IvParameterSpec(new byte[16]));
		return cipher.doFinal(deflated.toByteArray());
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
