/*
 * Exercises the type 3 module through ZAZ_api. Each test gets an api opened on the BR Micro
 * module. template(seed) puts a finger down, captures it and builds a template. The tests check
 * matching, the module's template library and its parameter text.
 */
package com.garvarel.interfacelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Type 3, the BR Micro module and its template library. */
@RunWith(RobolectricTestRunner.class)
public class Mb1000FingerTest {
	private final int[] width = new int[1];
	private final int[] height = new int[1];
	private ZAZ_api api;

	@Before
	public void open() throws Exception {
		int[] type = {3};
		api = new ZAZ_api(Host.attach(Host.BR_MICRO), type, 0);
		assertEquals(3, type[0]);
		assertTrue(api.Init_Fp());
	}

	@After
	public void liftFinger() {
		System.clearProperty("finger.image");
	}

	private byte[] template(long seed) throws Exception {
		byte[] image = new byte[256 * 360];
		byte[] template = new byte[512];
		Host.finger(seed);
		assertTrue(api.IsFingerPress());
		assertEquals(1, api.UpFpimage(image, width, height));
		assertEquals(1, api.CreateTemplate(image, width[0], height[0], template));
		return template;
	}

	@Test
	public void matchesTheSameFingerOnly() throws Exception {
		byte[] first = template(1);
		assertEquals("MB-1000", api.ZAZ_Version());
		// Identical templates score exactly 100, and a template from another finger scores 0.
		assertEquals(100, api.Match(first, first, null));
		assertEquals(0, api.Match(first, template(2), null));
	}

	@Test
	public void keepsTemplatesInItsLibrary() throws Exception {
		byte[] first = template(1);
		int[] slot = new int[1];
		// The last argument picks slot 7, and slot comes back holding that number.
		assertEquals(1, api.SaveFP(first, first, null, slot, new int[]{7}));
		assertEquals(7, slot[0]);
		int[] score = new int[1];
		int[] found = new int[1];
		assertEquals(1, api.Search(first, null, null, score, found));
		assertEquals(7, found[0]);
		assertTrue(score[0] >= 45);
		assertEquals(0, api.Search(template(2), null, null, score, found));

		byte[] index = new byte[250];
		int[] size = new int[1];
		int[] used = new int[1];
		int[] free = new int[1];
		// The counts read 1000 slots and 1 used. The third output follows the lowest empty slot: 0
		// while only slot 7 is taken, 1 once slot 0 is taken, and 0 again after EmptyFp.
		assertEquals(1, api.GetFBdata(index, size, used, free));
		assertEquals(1000, size[0]);
		assertEquals(1, used[0]);
		assertEquals(0, free[0]);

		assertEquals(1, api.DelFp(7));
		// Deleting slot 7 leaves nothing in the library for the same template to match.
		assertEquals(0, api.Search(first, null, null, score, found));
		api.SaveFP(first, first, null, slot, new int[]{0});
		api.GetFBdata(index, size, used, free);
		assertEquals(1, free[0]);
		assertEquals(1, api.EmptyFp());
		api.GetFBdata(index, size, used, free);
		assertEquals(0, used[0]);
		assertEquals(0, free[0]);
	}

	@Test
	public void readsItsParameters() {
		// The module's parameter table, one labelled line per field, joined with \r\n.
		assertEquals("指纹库大小:1000\r\n产品型号:MB-1000\r\n软件版本:stand-in 1.0\r\n生产厂商:BR Micro",
				api.ReadParameters());
	}

	@Test
	public void noFinger() {
		assertFalse(api.IsFingerPress());
		assertEquals(0, api.UpFpimage(new byte[256 * 360], width, height));
		// Without a finger, capture answers 0 but template building answers -9, unlike type 4,
		// which answers 0 there.
		assertEquals(-9, api.CreateTemplate(new byte[256 * 360], 256, 360, new byte[512]));
	}
}
