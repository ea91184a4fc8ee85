/*
 * Sets up what the tests run against. attach writes the bus listing, builds a Robolectric Activity
 * and registers the listed device with the shadow UsbManager. finger writes a reproducible frame
 * and points the finger.image property at it. Tests call attach before creating ZAZ_api, and call
 * finger before a capture.
 */
package com.garvarel.interfacelib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

/** The host app's part: the Activity, the sensor on the USB bus and the finger on the sensor. */
public final class Host {
	public static final String ST_MICRO = "0483:5720 STMicroelectronics Fingerprint Sensor";
	public static final String BR_MICRO = "0483:5720 BR Micro Fingerprint Module";

	private Host() {
	}

	/** An Activity with the device (a `vvvv:pppp Name` line, or null for none) on the USB bus. */
	public static Activity attach(String device) throws IOException {
		String line = device == null ? "" : device + "\n";
		// The listing goes to the file named by the USB_DEVICES environment variable; an empty
		// file means no devices. The variable must be set, or File's constructor receives null.
		Files.write(new File(System.getenv("USB_DEVICES")).toPath(), line.getBytes(StandardCharsets.UTF_8));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		if (device != null) {
			// The fields sit at fixed positions: "0483:5720 BR Micro Fingerprint Module" gives
			// vendor 0x483, product 0x5720, and the name from index 10 on. With several lines,
			// only the first line's ids are parsed, and the name keeps the rest of the text.
			int vendor = Integer.parseInt(device.substring(0, 4), 16);
			int product = Integer.parseInt(device.substring(5, 9), 16);
			UsbDevice usbDevice = new UsbDevice.Builder("/dev/bus/usb/001/002", vendor, product, 0, 0, 0,
					device.substring(10), device.substring(10), "1.00", new UsbConfiguration[0], "1",
					false, false, false, false, false).build(new IUsbSerialReader.Stub() {
						@Override
						public String getSerial(String packageName) {
							return "1";
						}
					});
			UsbManager manager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
			// Passing true grants permission up front, so UsbPermissionHelper opens the device
			// without waiting for a request.
			shadowOf(manager).addOrUpdateUsbDevice(usbDevice, true);
		}
		return activity;
	}

	/** Puts a finger on the sensor: a 256x360 frame of the given seed. */
	public static void finger(long seed) throws IOException {
		byte[] frame = new byte[256 * 360];
		// The same seed always gives the same bytes, so equal seeds stand for the same finger and
		// different seeds for different fingers.
		new Random(seed).nextBytes(frame);
		File file = File.createTempFile("finger", ".raw");
		file.deleteOnExit();
		Files.write(file.toPath(), frame);
		System.setProperty("finger.image", file.getPath());
	}
}
