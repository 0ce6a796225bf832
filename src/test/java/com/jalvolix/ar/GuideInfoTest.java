/*
 * Tests GuideInfo as read through TrackerManager.getGuideInformation, with engine values set
 * through MaxstARJNI.setGuideInfo. The first test checks that each field is passed on, the second
 * the caching of tag anchors: they are parsed again only when the anchor JSON's length changes or
 * after stopTracker clears the guide info, and unreadable JSON or cleared engine info keeps the
 * last values.
 */
package com.jalvolix.ar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideInfoTest {
	/**
	 * Two anchors; replacing "door" with "wall" keeps the JSON's length, which the caching test
	 * relies on.
	 */
	private static final String ANCHORS = "{\"Anchors\":["
			+ "{\"name\":\"door\",\"positionX\":1,\"positionY\":2,\"positionZ\":3},"
			+ "{\"name\":\"desk\",\"positionX\":4,\"positionY\":5,\"positionZ\":6}]}";

	@Test
	public void guideInformationComesThroughTheTrackerManager() {
		float[] box = new float[27];
		// Setting the last of 27 floats checks that the whole box is passed on.
		box[26] = 9f;
		// Six feature floats give a feature count of 2, three floats per feature.
		MaxstARJNI.setGuideInfo(0.5f, 3, new float[] {1, 2, 3, 4, 5, 6}, box, ANCHORS);
		GuideInfo info = TrackerManager.getInstance().getGuideInformation();

		assertEquals(0.5f, info.getInitialProgress(), 0f);
		assertEquals(3, info.getKeyframeCount());
		assertEquals(2, info.getGuideFeatureCount());
		assertEquals(6f, info.getGuideFeatureBuffer()[5], 0f);
		assertArrayEquals(box, info.getBoundingBox(), 0f);
		assertEquals(2, info.getTagAnchorCount());
		assertEquals("desk", info.getTagAnchors()[1].name);
		assertEquals(6f, info.getTagAnchors()[1].positionZ, 0f);
	}

	@Test
	public void tagAnchorsAreReReadOnlyWhenTheirLengthChanges() {
		float[] box = new float[27];
		MaxstARJNI.setGuideInfo(0.5f, 3, new float[0], box, ANCHORS);
		TrackerManager.getInstance().getGuideInformation();

		// Same length, so the cached "door" anchors are still returned.
		MaxstARJNI.setGuideInfo(0.5f, 3, new float[0], box, ANCHORS.replace("door", "wall"));
		assertEquals("door", TrackerManager.getInstance().getGuideInformation().getTagAnchors()[0].name);
		// stopTracker clears the guide info, so the next read parses the changed JSON.
		TrackerManager.getInstance().stopTracker();
		assertEquals("wall", TrackerManager.getInstance().getGuideInformation().getTagAnchors()[0].name);

		// A length change forces a parse, which fails on the cut-off JSON and leaves the two
		// "wall" anchors.
		MaxstARJNI.setGuideInfo(0.8f, 3, new float[0], box, "{\"Anchors\":[");
		GuideInfo info = TrackerManager.getInstance().getGuideInformation();
		assertEquals(2, info.getTagAnchorCount());
		assertEquals("wall", info.getTagAnchors()[0].name);

		MaxstARJNI.clearGuideInfo();
		assertEquals(0.8f, TrackerManager.getInstance().getGuideInformation().getInitialProgress(), 0f);
	}
}
