/*
 * Tests HttpAPIController.Get and Post against an HttpServer on the loopback interface with three
 * endpoints: echo, a 404 and a slow answer. The listener is checked right after each call returns,
 * so these tests expect it to be called before Get or Post returns. A form content type sends the
 * parameters in the query, and for Post in the body too; a JSON content type sends them only as a
 * JSON body. An answer other than 200, or none within the timeout, must reach fail.
 */
package com.jalvolix.ar;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpAPIControllerTest {
	private HttpServer server;
	private String echoUrl;

	/** Keeps what the request handed to its listener. */
	private static class Answer implements HttpAPIControllerListener {
		String result;

		@Override
		public void success(String result) {
			this.result = result;
		}

		@Override
		public void fail() {
			result = "fail";
		}
	}

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/echo", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Replies with method, raw query and body separated by single spaces, so an empty
			// query shows as two spaces in a row.
			reply(exchange, 200, exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body);
		});
		server.createContext("/missing", exchange -> reply(exchange, 404, "missing"));
		// One second is well past the 100 ms timeout used by the timeout test.
		server.createContext("/slow", exchange -> {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			reply(exchange, 200, "late");
		});
		server.start();
		// The URL ends in "?"; Get and form Post add the parameters after it, giving "a=1&b=2".
		echoUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo?";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream output = exchange.getResponseBody();
		output.write(body);
		output.close();
	}

	private static HashMap<String, String> contentType(String type) {
		HashMap<String, String> headers = new HashMap<String, String>();
		// Built at run time, as a caller's own header value is, not the literal.
		headers.put("Content-Type", new StringBuilder(type).toString());
		return headers;
	}

	private static HashMap<String, String> params() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "1");
		params.put("b", "2");
		return params;
	}

	@Test
	public void getAndPostHandTheAnswerToTheListener() {
		HashMap<String, String> form = contentType("application/x-www-form-urlencoded");
		Answer get = new Answer();
		HttpAPIController.Get(echoUrl, form, params(), 1000, get);
		assertEquals("GET a=1&b=2 ", get.result);

		Answer post = new Answer();
		HttpAPIController.Post(echoUrl, form, params(), 1000, post);
		assertEquals("POST a=1&b=2 a=1&b=2", post.result);

		Answer json = new Answer();
		HttpAPIController.Post(echoUrl, contentType("application/json"), params(), 1000, json);
		assertEquals("POST  {\"a\":\"1\",\"b\":\"2\"}", json.result);
	}

	private static void assertGetAndPostFail(String url, int timeout) {
		Answer get = new Answer();
		// A null parameter map is allowed; failure must come from the answer alone.
		HttpAPIController.Get(url, contentType("application/json"), null, timeout, get);
		assertEquals("fail", get.result);

		Answer post = new Answer();
		HttpAPIController.Post(url, contentType("application/json"), null, timeout, post);
		assertEquals("fail", post.result);
	}

	@Test
	public void anAnswerOtherThan200Fails() {
		assertGetAndPostFail(echoUrl.replace("/echo?", "/missing"), 1000);
	}

	@Test
	public void noAnswerWithinTheTimeoutFails() {
		assertGetAndPostFail(echoUrl.replace("/echo?", "/slow"), 100);
	}
}
