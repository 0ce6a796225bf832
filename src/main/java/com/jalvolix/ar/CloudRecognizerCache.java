/*
 * Keeps at most five (name, tracker JSON) pairs for recognized cloud targets, newest last, and
 * pushes them all to the tracker on load. add removes an older entry with the same name and evicts
 * the oldest when five remain. load rewrites entries whose .2dmap file now exists so that they
 * point at the map, then clears the tracker's data, adds every entry and reloads it.
 */
package com.jalvolix.ar;

import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Class that caches tracker data of recognized cloud targets
 */
class CloudRecognizerCache {

	private static CloudRecognizerCache instance;
	static {
		instance = new CloudRecognizerCache();
	}

	private ArrayList<Pair<String, String>> cloudList;

	CloudRecognizerCache() {
		cloudList = new ArrayList<Pair<String, String>>();
	}

	public static CloudRecognizerCache getInstance() {
		return instance;
	}

	public void add(String cloudInfo, String trackerJson) {

		Pair<String, String> foundItem = new Pair<>("", "");
		for(Pair<String, String> item : cloudList) {
			if(TextUtils.equals(cloudInfo, item.first)) {
				foundItem = item;
			}
		}
		if(foundItem.first != "") {
			cloudList.remove(foundItem);
		}

		// Runs after any duplicate is removed; for example, entries A to E plus F leave B to F.
		if(cloudList.size() == 5) {
			cloudList.remove(0);
		}

		cloudList.add(new Pair<String, String>(cloudInfo, trackerJson));
	}

	public void load() {
		ArrayList<Pair<String, String>> removeCloudList = new ArrayList<Pair<String, String>>();
		ArrayList<Pair<String, String>> addCloudList = new ArrayList<Pair<String, String>>();
		for(Pair<String, String> item : cloudList) {
			CloudRecognitionLocalData cloudData = new CloudRecognitionLocalData(item.second);
			if(cloudData.cloud_image_path != "") {
				String map_filepath = "";
				if (cloudData.cloud_image_path != "") {
					File imageFile = new File(cloudData.cloud_image_path);
					String imagePath = imageFile.getAbsolutePath();
					// Swaps the extension, e.g. "/d/c.jpg" becomes "/d/c.2dmap".
					map_filepath = imagePath.substring(0, imagePath.lastIndexOf(".")) + ".2dmap";
				} else if (cloudData.cloud_2dmap_path != "") {
					map_filepath = cloudData.cloud_2dmap_path;
				}
				File file = new File(map_filepath);
				if (file.exists()) {
					removeCloudList.add(item);
					String trackerJson = "{\"cloud\":\"add_image\",\"cloud_2dmap_path\":\"" + map_filepath + "\",";
					trackerJson += "\"image_width\":" + cloudData.image_width + ",";
					trackerJson += "\"cloud_name\":" + JSONObject.quote(cloudData.cloud_name) + ",";
					trackerJson += "\"cloud_meta\":" + JSONObject.quote(cloudData.cloud_meta) + "}";
					addCloudList.add(new Pair<String, String>(item.first, trackerJson));
				}
			}
		}

		// Removals and additions are applied after the loop, because changing cloudList while
		// iterating it would throw ConcurrentModificationException; rewritten entries move to the
		// end.
		for(Pair<String, String> item : removeCloudList) {
			cloudList.remove(item);
		}

		for(Pair<String, String> item : addCloudList) {
			cloudList.add(item);
		}

		TrackerManager.getInstance().removeTrackerData("");

		for(Pair<String, String> item : cloudList) {
			TrackerManager.getInstance().addTrackerData(item.second, false);
		}

		TrackerManager.getInstance().loadTrackerData();
	}
}
