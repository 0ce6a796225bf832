/*
 * Runs a background loop that, while nothing is tracked and the camera has moved, computes a
 * descriptor from the current frame, sends it for cloud recognition, downloads the matched image
 * and registers it with the tracker. One shared instance holds the state that the worker thread
 * and the request callbacks both read and write: cloudState, the restart flag and the worker
 * reference. startTracker creates the worker, or sets restart if one is already running so that a
 * request in flight aborts at its next check. stopTracker clears the worker so the loop ends. Each
 * request finishes through a listener that sets the state and releases a semaphore permit, which
 * the worker acquires after issuing the request.
 */
package com.jalvolix.ar;

import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

/**
 * Class that controls client requests to server
 */
class CloudRecognitionController {
	/**
	 * Number of semaphore permits
	 */
	private static final int MAX_AVAILABLE = 100;

	private static CloudRecognitionController instance;

	static {
		instance = new CloudRecognitionController();
	}

	private String secretId;
	private String secretKey;

	/**
	 * Written by the worker loop, the request callbacks and stopTracker on different threads;
	 * volatile makes each write visible to the others without locking.
	 */
	private volatile CloudState cloudState;

	/**
	 * Set by startTracker while a worker runs. Requests check it between steps and end as
	 * failures, and a request's completion resets it to false.
	 */
	private volatile boolean restart;

	/**
	 * The worker thread that runs, null once stopped. A worker that is no longer this one ends.
	 */
	private volatile Thread worker;

	private final Semaphore semaphore;

	private int imageWidth;
	private int imageHeight;

	private byte[] descriptorData;

	private CloudRecognitionController() {
		this.secretId = "";
		this.secretKey = "";

		cloudState = CloudState.CLOUDSTATE_STOP;

		restart = false;

		semaphore = new Semaphore(MAX_AVAILABLE, true);

		// 1 MiB scratch buffer that the native descriptor call fills; only the first
		// descriptorLength[0] bytes are sent.
		descriptorData = new byte[1048576];
	}

	public static CloudRecognitionController getInstance() {
		return instance;
	}

	@Override
	public void finalize() {
		descriptorData = null;
	}

	/**
	 * Set secret id and secret key.
	 *
	 * @param secretId Secret id
	 * @param secretKey Secret key
	 */
	void setCloudRecognitionSecretIdAndKey(String secretId, String secretKey) {
		this.secretId = secretId;
		this.secretKey = secretKey;

	}

	/**
	 * Get cloud recognition state. Once stopped it is STOP, whatever a request that was still
	 * running wrote since.
	 *
	 * @return A value of CloudState
	 * @see CloudState
	 */
	CloudState getCloudStatus() {
		return worker == null ? CloudState.CLOUDSTATE_STOP : cloudState;
	}

	/**
	 * Start cloud recognition tracker
	 */
	public void startTracker() {
		// A running worker is kept. The restart flag makes any request in flight end as a failure,
		// and the same loop then goes on.
		if(worker != null) {
			restart = true;
		} else {
			cloudState = CloudState.CLOUDSTATE_START;
			startCloud();
		}
	}

	private void startCloud() {
		cloudState = CloudState.CLOUDSTATE_FEATURE_COLLECT_READY;

		// Worker loop that polls every 100 ms and runs until a stop or a new start replaces it.
		worker = new Thread(new Runnable() {
			public void run() {
				// stopTracker nulling the field, or a newer thread taking it, makes this thread
				// exit after its current pass.
				while(worker == Thread.currentThread()) {
					try {
						Thread.sleep(100);

						// stopTracker sets STOP and clears worker, which ends this loop.
						if(cloudState == CloudState.CLOUDSTATE_STOP) {
							continue;
						}

						TrackingState trackingState = TrackerManager.getInstance().updateTrackingState();

						int trackingCount = trackingState.getTrackingResult().getCount();

						// Lost tracking returns the state to READY, and any tracked target forces
						// TRACKING.
						if(trackingCount == 0) {
							if(cloudState == CloudState.CLOUDSTATE_TRACKING) {
								cloudState = CloudState.CLOUDSTATE_FEATURE_COLLECT_READY;
							}
						} else {
							cloudState = CloudState.CLOUDSTATE_TRACKING;
						}

						// CONNECT and CONNECTING, which are set while a request runs, skip this
						// block, so only one request is issued at a time.
						if(trackingCount == 0 &&
								(cloudState == CloudState.CLOUDSTATE_TRACKING || cloudState == CloudState.CLOUDSTATE_FEATURE_COLLECT_READY)) {
							if(!TrackerManager.getInstance().isTrackerDataLoadCompleted()) {
								continue;
							}
							// stopTracker may have run on another thread since the check at the
							// top of the loop.
							if(cloudState == CloudState.CLOUDSTATE_STOP) {
								continue;
							}

							boolean isCameraMove = CameraMonitor.checkCameraMove();

							if(isCameraMove) {
								final long startTime = System.currentTimeMillis();

								getCloudRecognition(trackingState.getImage(), new CloudRecognitionControlListener() {

									@Override
									public void complete(boolean success) {

										// Success marks TRACKING and failure returns to READY, so
										// the next tick with nothing tracked and a moved camera
										// tries again.
										if(success) {
											long endTime = System.currentTimeMillis();
											long time = (endTime - startTime);
											Log.d("MaxstARTime", "Time :" + time);
											cloudState = CloudState.CLOUDSTATE_TRACKING;
										} else {
											cloudState = CloudState.CLOUDSTATE_FEATURE_COLLECT_READY;
										}

										if(restart) {
											restart = false;
										}

										semaphore.release();

									}
								});
								// Taken once per issued request; it waits only when no permit of
								// the 100 is left.
								semaphore.acquire();
							}
						}
					} catch (Exception e) {
						// Any exception, including an interrupt during sleep or acquire, returns a
						// permit. The loop continues while this thread is the worker.
						semaphore.release();
					}
				}
			}
		});

		worker.start();
	}

	void stopTracker() {
		worker = null;
		cloudState = CloudState.CLOUDSTATE_STOP;
	}

	private void getCloudRecognition(TrackedImage trackedImage, final CloudRecognitionControlListener cloudRecognitionControlListener) {
		// Each early return still calls complete(false), so the worker's state and permit
		// bookkeeping run on every path.
		if(secretId == null || secretKey == null || trackedImage == null) {
			cloudRecognitionControlListener.complete(false);
			Log.e("MaxstAR", "invalid SecretId, SecretKey");
			return;
		}
		if(secretId.length() < 10 || secretKey.length() < 10) {
			cloudRecognitionControlListener.complete(false);
			Log.e("MaxstAR", "invalid SecretId, SecretKey");
			return;
		}

		byte[] image = trackedImage.getData();

		if(imageWidth != trackedImage.getWidth() || imageHeight != trackedImage.getHeight()) {
			imageWidth = trackedImage.getWidth();
			imageHeight = trackedImage.getHeight();
		}

		int descriptorLength[] = new int[1];
		boolean descriptorGenerationResult = false;
		if(TrackerManager.getInstance().isTrackerDataLoadCompleted()
				|| cloudState == CloudState.CLOUDSTATE_FEATURE_COLLECT_READY) {
			descriptorGenerationResult = MaxstARJNI.CloudRecognition_getDescript(image, imageWidth, imageHeight, descriptorData, descriptorLength);
		}

		// A restart requested during descriptor generation fails the request before any network
		// call.
		if(restart) {
			cloudRecognitionControlListener.complete(false);
			return;
		}

		if(!(descriptorGenerationResult && descriptorLength[0] > 0)) {
			cloudRecognitionControlListener.complete(false);
			return;
		}

		cloudState = CloudState.CLOUDSTATE_CONNECT;
		// Copies exactly descriptorLength[0] bytes into a buffer whose backing array has that
		// length, so array() holds only the descriptor; for example, 5000 bytes are sent as 5000
		// bytes, not as the 1 MiB buffer.
		ByteBuffer descriptorBuffer = ByteBuffer.allocate(descriptorLength[0]);
		descriptorBuffer.put(descriptorData, 0, descriptorLength[0]);

		cloudState = CloudState.CLOUDSTATE_CONNECTING;
		CloudRecognitionAPIController.Recognize(secretId, secretKey, descriptorBuffer.array(), new CloudRecognitionListener() {
			@Override
			public void success(CloudRecognitionData data) {
				// Abort if a restart was requested
				if(restart) {
					cloudState = CloudState.CLOUDSTATE_FEATURE_COLLECT_READY;
					cloudRecognitionControlListener.complete(false);
					return;
				}

				// Fail to get cloud data
				if(data == null) {
					cloudState = CloudState.CLOUDSTATE_FEATURE_COLLECT_READY;
					cloudRecognitionControlListener.complete(false);
					return;
				}

				String imageGSURL = data.ImgGSUrl;

				// Keeps the part after the last slash, e.g. ".../t/c.jpg" gives "c.jpg"; with no
				// slash, lastIndexOf is -1 and the whole string is kept.
				final String imageName = imageGSURL.substring(imageGSURL.lastIndexOf("/")+1);

				DownLoadFilesTask downLoadFilesTask = new DownLoadFilesTask(MaxstAR.getApplicationContext(), new DownLoadFileTaskListener() {

					@Override
					public void success(String resultFilePath) {
						// Abort if a restart or a stop was requested
						if(restart || worker == null) {
							// A stop during the download cleared worker, so the late result is
							// dropped rather than added to the tracker.
							cloudState = CloudState.CLOUDSTATE_FEATURE_COLLECT_READY;
							cloudRecognitionControlListener.complete(false);
							return;
						}

						// No downloaded file
						if(resultFilePath == "") {
							cloudState = CloudState.CLOUDSTATE_FEATURE_COLLECT_READY;
							cloudRecognitionControlListener.complete(false);
							return;
						}

						TrackingState trackingState = TrackerManager.getInstance().updateTrackingState();

						int trackingCount = trackingState.getTrackingResult().getCount();

						// Already tracking a target
						if(trackingCount > 0) {
							cloudState = CloudState.CLOUDSTATE_TRACKING;
							cloudRecognitionControlListener.complete(true);
							return;
						}

						String trackerJson = null;

						File file = new File(resultFilePath);
						String filePath = file.getAbsolutePath();
						String dirPath = file.getParent();
						String fileName = file.getName();
						// Strips the last extension: "c.jpg" becomes "c" and "a.b.jpg" becomes
						// "a.b"; ".jpg" has indexOf 0 and stays whole.
						if(fileName.indexOf(".") > 0) {
							fileName = fileName.substring(0, fileName.lastIndexOf("."));
						}

						// Its existence chooses the JSON below: with a map on disk the tracker
						// gets the map path directly, otherwise the image path plus this path as
						// output_path.
						String resultPath = dirPath + "/" + fileName + ".2dmap";
						file = new File(resultPath);

						if(file.exists()) {
							trackerJson = "{\"cloud\":\"add_image\",\"cloud_2dmap_path\":\"" + resultPath + "\",";
							trackerJson += "\"image_width\":" + data.RealWidth + ",";
							trackerJson += "\"cloud_name\":" + JSONObject.quote(data.Name) + ",";
							trackerJson += "\"cloud_meta\":" + JSONObject.quote(data.Custom) + "}";

							TrackerManager.getInstance().addTrackerData(trackerJson, false);
						} else {
							// This JSON is not added here; it reaches the tracker through the
							// cache's load below.
							trackerJson = "{\"cloud\":\"add_image\",\"cloud_image_path\":\"" + filePath + "\",";
							trackerJson += "\"output_path\":\"" + resultPath + "\",";
							trackerJson += "\"image_width\":" + data.RealWidth + ",";
							trackerJson += "\"cloud_name\":" + JSONObject.quote(data.Name) + ",";
							trackerJson += "\"cloud_meta\":" + JSONObject.quote(data.Custom) + "}";
						}

						if(restart || trackerJson == null) {
							cloudState = CloudState.CLOUDSTATE_FEATURE_COLLECT_READY;
							cloudRecognitionControlListener.complete(false);
							return;
						}

						TrackerManager.getInstance().startTracker(2);

						// Keep the tracker data in the cache so it can be reloaded later
						CloudRecognizerCache.getInstance().add(fileName, trackerJson);
						CloudRecognizerCache.getInstance().load();

						cloudRecognitionControlListener.complete(true);
						cloudState = CloudState.CLOUDSTATE_TRACKING;
					}

					// No state is set here because the worker's listener sets READY on any
					// complete(false).
					@Override
					public void fail() {
						cloudRecognitionControlListener.complete(false);
					}
				});

				downLoadFilesTask.execute(new String[] {data.ImgGSUrl, imageName});
			}

			@Override
			public void fail() {
				cloudRecognitionControlListener.complete(false);
			}
		});
	}
}
