/*
 * Runs the type 4 path from start to end. open checks that the constructor kept type 4 with the
 * STMicro sensor attached and that Init_Fp opened it. Each test then puts a finger down with
 * Host.finger, or none, and checks capture, quality, display and matching. The property is cleared
 * afterwards so that no finger carries over to the next test.
 */
package com.garvarel.interfacelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Type 4, the STMicro sensor, through FingerprintManager and LAPI. */
@RunWith(RobolectricTestRunner.class)
public class IdSfFingerTest {
	private final byte[] image = new byte[256 * 360];
	private final int[] width = new int[1];
	private final int[] height = new int[1];

	@After
	public void liftFinger() {
		System.clearProperty("finger.image");
	}

	private ZAZ_api open() throws Exception {
		int[] type = {4};
		ZAZ_api api = new ZAZ_api(Host.attach(Host.ST_MICRO), type, 0);
		assertEquals(4, type[0]);
		assertTrue(api.Init_Fp());
		return api;
	}

	@Test
	public void opensAndCaptures() throws Exception {
		ZAZ_api api = open();
		// Delivers the messages posted while opening, which carry the version and the serial
		// number read next.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ID-SF", api.ZAZ_Version());
		assertEquals("STANDIN0483572001", api.ReadParameters());
		Host.finger(1);
		assertTrue(api.IsFingerPress());
		assertEquals(1, api.UpFpimage(image, width, height));
		assertEquals(256, width[0]);
		assertEquals(360, height[0]);
		assertEquals(100, api.ImageQuality(image, width, height));
		Bitmap[] bitmap = new Bitmap[1];
		api.showimg(image, width, height, bitmap);
		assertEquals(256, bitmap[0].getWidth());
		assertEquals(360, bitmap[0].getHeight());
		assertTrue(api.UnInit_Fp());
		// After UnInit_Fp a capture is an error, -9, not just an absent finger.
		assertEquals(-9, api.UpFpimage(image, width, height));
	}

	@Test
	public void matchesTheSameFingerOnly() throws Exception {
		ZAZ_api api = open();
		byte[] first = new byte[512];
		byte[] second = new byte[512];
		Host.finger(1);
		api.UpFpimage(image, width, height);
		assertEquals(1, api.CreateTemplate(image, 256, 360, first));
		assertTrue(api.Match(first, first, null) >= 45);
		int[] score = new int[1];
		assertTrue(api.ImgMatch(image, first, score) >= 45);
		// ImgMatch builds its template from the same frame, so its score equals the direct
		// self-match.
		assertEquals(api.Match(first, first, null), score[0]);
		Host.finger(2);
		api.UpFpimage(image, width, height);
		assertEquals(1, api.CreateTemplate(image, 256, 360, second));
		// Seed 2 gives a different frame, and its template scores below the 45 match threshold
		// against the template from seed 1.
		assertTrue(api.Match(first, second, null) < 45);
	}

	@Test
	public void noFinger() throws Exception {
		ZAZ_api api = open();
		assertFalse(api.IsFingerPress());
		assertEquals(0, api.UpFpimage(image, width, height));
		// With no finger, an all-zero frame yields no template and the call answers 0, where the
		// BR Micro type answers -9.
		assertEquals(0, api.CreateTemplate(new byte[256 * 360], 256, 360, new byte[512]));
	}

	@Test
	public void noUsbDevice() throws Exception {
		// Host.attach(null) leaves the bus empty, so there is nothing to open.
		ZAZ_api api = new ZAZ_api(Host.attach(null), new int[]{4}, 0);
		assertFalse(api.Init_Fp());
	}
}
