/*
 * End-to-end tests of cloud recognition against a CloudRecognitionServer on the loopback interface
 * that answers the recognize API and serves target images. Each test sets the camera frame in the
 * engine, starts the cloud tracker through TrackerManager, and polls the controller's state or the
 * server's request count while the controller's worker runs. Other tests cover the recognizer
 * cache's limit of five entries, the download task's file handling and the secret id check. The
 * controller is a single shared instance, so every test stops it in tearDown and lets its worker
 * see the stop before the next test starts.
 */
package com.jalvolix.ar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudRecognitionTest {
	private final Application application = RuntimeEnvironment.getApplication();
	private final TrackerManager trackerManager = TrackerManager.getInstance();
	private File dataDir;
	private CloudRecognitionServer server;

	@Before
	public void setUp() throws Exception {
		// Runs first so that later code reading MaxstAR.getApplicationContext finds a context.
		MaxstAR.init(application);
		// Downloaded images and written maps are expected in the app's data directory.
		dataDir = new File(application.getApplicationInfo().dataDir);
		server = new CloudRecognitionServer();
		// recognitionUrl is static and keeps its value across tests, so it is reset here for each
		// test; the stop test overwrites it.
		CloudRecognitionAPIController.recognitionUrl = server.getRecognitionUrl();
		// An id long enough for requests to be sent; shortSecretIdSendsNoRequest shows that
		// "short" is not.
		trackerManager.setCloudRecognitionSecretIdAndKey("secret-id-01", "secret-key-01");
	}

	@After
	public void tearDown() throws Exception {
		trackerManager.stopTracker();
		// The controller is one instance: let its worker see the stop before the next test starts it.
		Thread.sleep(300);
		server.stop();
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static CloudState cloudState() {
		return CloudRecognitionController.getInstance().getCloudStatus();
	}

	/**
	 * Shows a frame to the engine and returns how many targets the next update reports tracking.
	 */
	private int trackedCountFor(byte[] frame) {
		MaxstARJNI.setCameraImage(frame, 4, 4);
		return trackerManager.updateTrackingState().getTrackingResult().getCount();
	}

	/** Waits a bounded time, idling the main looper where downloads finish. */
	private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 s; the final check lets a condition met in the
		// last round still count.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}

	@Test
	public void recognizedTargetIsDownloadedCachedAndTracked() throws Exception {
		byte[] poster = bytes("poster seen by the camera");
		// The target's image bytes equal the camera frame, so the server matches it; the quoted
		// meta checks that escaping survives.
		server.addTarget("poster", poster, "the \"spring\" poster", 0.3f);
		MaxstARJNI.setCameraImage(poster, 4, 4);
		trackerManager.startTracker(TrackerManager.TRACKER_TYPE_CLOUD_RECOGNIZER);

		// The TRACKING state is reached only after the image has been downloaded to poster.jpg and
		// its map written as poster.2dmap.
		assertTrue(waitFor(() -> cloudState() == CloudState.CLOUDSTATE_TRACKING));
		assertArrayEquals(poster, Files.readAllBytes(new File(dataDir, "poster.jpg").toPath()));
		assertTrue(new File(dataDir, "poster.2dmap").exists());
		assertEquals(1, trackerManager.updateTrackingState().getTrackingResult().getCount());

		// stopTracker sets STOP before returning; nothing needs to be waited for.
		trackerManager.stopTracker();
		assertEquals(CloudState.CLOUDSTATE_STOP, cloudState());
	}

	@Test
	public void unmatchedFrameGoesBackToCollecting() throws Exception {
		server.addTarget("map", bytes("a map"), "", 1f);
		MaxstARJNI.setCameraImage(bytes("a wall"), 4, 4);
		trackerManager.startTracker(TrackerManager.TRACKER_TYPE_CLOUD_RECOGNIZER);

		// Waiting for the request first ensures the collect state below is the one reached after
		// the no-match answer, not the one before the request.
		assertTrue(waitFor(() -> server.getRecognitionCount() == 1));
		assertTrue(waitFor(() -> cloudState() == CloudState.CLOUDSTATE_FEATURE_COLLECT_READY));
	}

	@Test
	public void stopDuringARequestEndsTheWorker() throws Exception {
		// The handler blocks on this latch, so the stop below happens while a request is still
		// waiting for its answer.
		CountDownLatch answer = new CountDownLatch(1);
		AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system pick a free port.
		HttpServer waiting = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		waiting.createContext("/recognize", exchange -> {
			requests.incrementAndGet();
			try {
				answer.await();
			} catch (InterruptedException e) {
			}
			// "{}" has no ImgGSUrl, so once released the request reads as no match.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write(bytes("{}"));
			exchange.close();
		});
		waiting.start();
		CloudRecognitionAPIController.recognitionUrl = "http://127.0.0.1:" + waiting.getAddress().getPort() + "/recognize";
		MaxstARJNI.setCameraImage(bytes("a door"), 4, 4);
		trackerManager.startTracker(TrackerManager.TRACKER_TYPE_CLOUD_RECOGNIZER);
		assertTrue(waitFor(() -> requests.get() == 1));

		trackerManager.stopTracker();
		answer.countDown();
		// The camera moves on, and the stopped recognizer sends nothing more.
		MaxstARJNI.setCameraImage(bytes("a window"), 4, 4);
		// 500 ms is given to the stopped worker; a second request to this server would show it ran
		// on.
		Thread.sleep(500);
		assertEquals(1, requests.get());
		assertEquals(CloudState.CLOUDSTATE_STOP, cloudState());

		// Started again, it sends the new frame.
		trackerManager.startTracker(TrackerManager.TRACKER_TYPE_CLOUD_RECOGNIZER);
		assertTrue(waitFor(() -> requests.get() == 2));
		waiting.stop(0);
	}

	@Test
	public void shortSecretIdSendsNoRequest() throws Exception {
		trackerManager.setCloudRecognitionSecretIdAndKey("short", "secret-key-01");
		MaxstARJNI.setCameraImage(bytes("a floor"), 4, 4);
		trackerManager.startTracker(TrackerManager.TRACKER_TYPE_CLOUD_RECOGNIZER);

		// Half a second gives the worker time to read the frame; checkCameraMove false shows it
		// already stored "a floor", and this call stores it again.
		Thread.sleep(500);
		// The worker has seen the frame, and sent nothing.
		assertFalse(CameraMonitor.checkCameraMove());
		assertEquals(0, server.getRecognitionCount());
	}

	@Test
	public void cacheKeepsTheFiveNewestAndLoadsWrittenMaps() throws Exception {
		CloudRecognizerCache cache = new CloudRecognizerCache();
		// c0 is added twice. If the second add counts c0 as newest, the kept five after c5 are c2,
		// c3, c4, c0 and c5, so only c1 is dropped, as the asserts check.
		for (String name : new String[] {"c0", "c1", "c2", "c3", "c4", "c0", "c5"}) {
			File image = new File(dataDir, name + ".jpg");
			Files.write(image.toPath(), bytes(name));
			// output_path names where each map will be written; the meta holds escaped quotes.
			cache.add(name, "{\"cloud_image_path\":\"" + image + "\",\"output_path\":\"" + dataDir + "/" + name
					+ ".2dmap\",\"image_width\":1,\"cloud_name\":\"" + name + "\",\"cloud_meta\":\"a \\\"quoted\\\" note\"}");
		}
		cache.load();
		// Tracker type 2 is the image tracker that uses the loaded data.
		trackerManager.startTracker(2);
		assertEquals(0, trackedCountFor(bytes("c1")));
		assertEquals(1, trackedCountFor(bytes("c0")));
		assertEquals(1, trackedCountFor(bytes("c5")));

		// The next load takes the map that the first one wrote, not the image.
		assertTrue(new File(dataDir, "c5.jpg").delete());
		cache.load();
		assertEquals(1, trackedCountFor(bytes("c5")));
	}

	private String download(String url, String name) throws Exception {
		// A one-slot array lets the listener store the path; it stays null if fail is called.
		final String[] resultFilePath = new String[1];
		new DownLoadFilesTask(application, new DownLoadFileTaskListener() {
			@Override
			public void success(String path) {
				resultFilePath[0] = path;
			}

			@Override
			public void fail() {
			}
		}).execute(url, name).get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return resultFilePath[0];
	}

	@Test
	public void downloadRefusesEscapingNamesAndReusesFiles() throws Exception {
		server.addTarget("leaflet", bytes("server copy"), "", 1f);
		// The server serves target images under /images/ on the same host and port.
		String url = server.getRecognitionUrl().replace("recognize", "images/leaflet.jpg");
		// A name that would leave the data directory gives success with an empty path.
		assertEquals("", download(url, "../x"));

		File local = new File(dataDir, "leaflet.jpg");
		Files.write(local.toPath(), bytes("local copy"));
		// An existing file is returned as it is: its local content is not replaced by the server's
		// copy.
		assertEquals(local.getAbsolutePath(), download(url, "leaflet.jpg"));
		assertArrayEquals(bytes("local copy"), Files.readAllBytes(local.toPath()));

		// A connection that drops part way leaves no file behind.
		HttpServer dropping = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		dropping.createContext("/", exchange -> {
			// Length 0 makes HttpServer send a chunked body, which the handler breaks off after
			// four bytes by throwing.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(bytes("part"));
			exchange.getResponseBody().flush();
			throw new IOException("dropped");
		});
		dropping.start();
		assertEquals("", download("http://127.0.0.1:" + dropping.getAddress().getPort() + "/cut.jpg", "cut.jpg"));
		assertFalse(new File(dataDir, "cut.jpg").exists());
		dropping.stop(0);
	}
}
