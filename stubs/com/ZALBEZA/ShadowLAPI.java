/*
 * Robolectric shadow for LAPI. OpenDevice accepts only vendor 0x483, product 0x5720 and a
 * non-negative descriptor, and then hands out handle 1. Image capture, quality, templates and
 * matching are all worked out by FingerSensor.
 */
package com.ZALBEZA;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.FingerSensor;

/**
 * Stand-in for the native library biofp_e_lapi behind LAPI: a Robolectric shadow for the STMicro
 * 0483:5720 sensor. The finger comes from FingerSensor (the finger.image frame).
 */
@Implements(LAPI.class)
public class ShadowLAPI {
	private static final String VERSION = "LAPI stand-in 1.0";
	private static final String SERIAL_NUMBER = "STANDIN0483572001";
	private long openHandle = 0;

	@Implementation
	protected String GetVersion() {
		return VERSION;
	}

	@Implementation
	protected long OpenDevice(int vendorID, int productID, int fileDescriptor) {
		if (vendorID != 0x483 || productID != 0x5720 || fileDescriptor < 0) {
			return -1;
		}
		openHandle = 1;
		return openHandle;
	}

	@Implementation
	protected int CloseDevice(long hDevice) {
		if (!isOpen(hDevice)) {
			return 0;
		}
		openHandle = 0;
		return 1;
	}

	private boolean isOpen(long hDevice) {
		return hDevice > 0 && hDevice == openHandle;
	}

	@Implementation
	protected String GetRegisterID(long hDevice) {
		return isOpen(hDevice) ? SERIAL_NUMBER : null;
	}

	/** 1 with the frame in buffer, 0 when there is no frame, -1 when the device is not open. */
	@Implementation
	protected int GetImage(long hDevice, byte[] buffer) {
		if (!isOpen(hDevice)) {
			return -1;
		}
		byte[] frame = FingerSensor.capture();
		if (frame == null) {
			return 0;
		}
		System.arraycopy(frame, 0, buffer, 0, frame.length);
		return 1;
	}

	@Implementation
	protected int IsPressFinger(byte[] fpData, int width, int height, int quality) {
		return FingerSensor.quality(fpData, width, height) >= quality ? 1 : 0;
	}

	@Implementation
	protected int GetImageQuality(byte[] fpData, int width, int height) {
		return FingerSensor.quality(fpData, width, height);
	}

	@Implementation
	protected int CreateTemplate(byte[] fpData, int width, int height, byte[] template) {
		byte[] computed = FingerSensor.template(fpData, width, height);
		if (computed == null) {
			return 0;
		}
		System.arraycopy(computed, 0, template, 0, computed.length);
		return computed.length;
	}

	@Implementation
	protected float CompareTemplates(byte[] template1, byte[] template2) {
		return FingerSensor.compare(template1, template2);
	}
}
