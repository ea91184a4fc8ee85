/*
 * Checks that the constructor looks at the bus and overwrites the requested type with the sensor
 * it finds. It also checks that checkfp, the versions and the power calls answer as expected for
 * each sensor.
 */
package com.garvarel.interfacelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The constructor's probe of the USB bus, the versions and the power switches. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

	@Test
	public void probesTheSensorAndOverridesTheRequest() throws Exception {
		int[] type = {2};
		ZAZ_api api = new ZAZ_api(Host.attach(Host.BR_MICRO), type, 0);
		// A request for type 2 becomes type 3 because the BR Micro module is attached.
		assertEquals(3, type[0]);
		assertEquals("LD8220指纹", api.checkfp());
		assertEquals("MB-1000", api.ZAZ_Version());
		assertEquals("Version 7.7(2015.05.13)", api.LIB_Version());

		type[0] = 2;
		api = new ZAZ_api(Host.attach(Host.ST_MICRO), type, 0);
		assertEquals(4, type[0]);
		assertEquals("核验指纹", api.checkfp());

		type[0] = 2;
		// A hub listed first does not stop the probe from finding the module.
		api = new ZAZ_api(Host.attach("1d6b:0001 Hub\n" + Host.BR_MICRO), type, 0);
		assertEquals(3, type[0]);

		type[0] = 4;
		api = new ZAZ_api(Host.attach("1d6b:0002 Linux Foundation 2.0 root hub"), type, 0);
		assertEquals(4, type[0]);
		long start = System.currentTimeMillis();
		// With neither sensor present, type 4 stays, and checkfp reports the fault only after at
		// least 1.5 seconds.
		assertEquals("指纹异常", api.checkfp());
		assertTrue(System.currentTimeMillis() - start >= 1500);
	}

	@Test
	public void switchesThePower() throws Exception {
		ZAZ_api api = new ZAZ_api(Host.attach(Host.ST_MICRO), new int[]{4}, 0);
		assertEquals(1, api.card_power_on());
		assertEquals(1, api.card_power_off());
		assertEquals(1, api.finger_power_on());
		assertEquals(1, api.finger_power_off());
		assertEquals(1, api.usart_power_on());
		assertEquals(1, api.usart_power_off());
	}
}
