/*
 * Stand-in for the cloud recognition server (it can't be had here): a small HTTP server on
 * 127.0.0.1, on a free port, with targets registered on it. POST /recognize takes the JSON that
 * CloudRecognitionAPIController sends and answers with the target whose descriptor, worked out as
 * the engine stand-in does, equals the posted one, or with {} for no match. GET /images/NAME.jpg
 * serves a target's image. Point CloudRecognitionAPIController.recognitionUrl at
 * getRecognitionUrl(). No credential check.
 */
package com.jalvolix.ar;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class CloudRecognitionServer {
	private static class Target {
		final byte[] image;
		final byte[] descriptor;
		final String custom;
		final float realWidth;

		Target(byte[] image, String custom, float realWidth) {
			this.image = image;
			this.descriptor = MaxstARJNI.descriptor(image);
			this.custom = custom;
			this.realWidth = realWidth;
		}
	}

	private final HttpServer server;
	private final Map<String, Target> targets = new ConcurrentHashMap<String, Target>();
	private final AtomicInteger recognitionCount = new AtomicInteger();

	public CloudRecognitionServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/recognize", this::recognize);
		server.createContext("/images/", this::image);
		server.start();
	}

	public void addTarget(String name, byte[] image, String custom, float realWidth) {
		targets.put(name, new Target(image, custom, realWidth));
	}

	public String getRecognitionUrl() {
		return getAddress() + "/recognize";
	}

	/**
	 * @return the number of recognition requests received
	 */
	public int getRecognitionCount() {
		return recognitionCount.get();
	}

	public void stop() {
		server.stop(0);
	}

	private String getAddress() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void recognize(HttpExchange exchange) throws IOException {
		recognitionCount.incrementAndGet();
		JSONObject answer = new JSONObject();
		try {
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] descriptor = Base64.getDecoder().decode(new JSONObject(request).getString("descriptor"));
			for (Map.Entry<String, Target> entry : targets.entrySet()) {
				Target target = entry.getValue();
				if (Arrays.equals(target.descriptor, descriptor)) {
					answer.put("ImgGSUrl", getAddress() + "/images/" + entry.getKey() + ".jpg");
					answer.put("Name", entry.getKey());
					answer.put("Custom", target.custom);
					answer.put("RealWidth", target.realWidth);
					break;
				}
			}
		} catch (Exception e) {
			send(exchange, 400, new byte[0]);
			return;
		}
		send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void image(HttpExchange exchange) throws IOException {
		String file = exchange.getRequestURI().getPath().substring("/images/".length());
		Target target = targets.get(file.replaceFirst("\\.jpg$", ""));
		if (target == null) {
			send(exchange, 404, new byte[0]);
		} else {
			send(exchange, 200, target.image);
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream output = exchange.getResponseBody();
		output.write(body);
		output.close();
	}
}
