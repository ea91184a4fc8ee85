package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the fingerprint sensors' capture and matching, shared by the LAPI shadow and the
 * BR Micro module (NETLH_E). The finger on the sensor is the raw 256x360 8-bit grey frame that the
 * system property finger.image names; no property or no file means no finger.
 * A template is 512 bytes: the mean grey of each cell of a 16x32 grid over the frame. Two
 * templates compare by the correlation of those means, so a frame matches itself fully and an
 * unrelated frame scores near 0.
 */
public final class FingerSensor {
	public static final int WIDTH = 256;
	public static final int HEIGHT = 360;
	public static final int TEMPLATE_SIZE = 512;
	/** Below this quality the frame holds no finger. */
	public static final int FINGER_QUALITY = 20;

	private static final int COLUMNS = 16;
	private static final int ROWS = TEMPLATE_SIZE / COLUMNS;

	private FingerSensor() {
	}

	/** The frame on the sensor, or null when no finger is on it. */
	public static byte[] capture() {
		String path = System.getProperty("finger.image");
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			byte[] frame = Files.readAllBytes(new File(path).toPath());
			return frame.length == WIDTH * HEIGHT ? frame : null;
		} catch (IOException e) {
			return null;
		}
	}

	/** 0 to 100 from the contrast of the frame: a blank frame is 0, a standard deviation of 50 grey levels or more is 100. */
	public static int quality(byte[] image, int width, int height) {
		int count = width * height;
		double sum = 0, squares = 0;
		for (int i = 0; i < count; i++) {
			int grey = image[i] & 0xFF;
			sum += grey;
			squares += grey * grey;
		}
		double mean = sum / count;
		double deviation = Math.sqrt(Math.max(0, squares / count - mean * mean));
		return (int) Math.min(100, Math.round(deviation * 2));
	}

	/** The frame's template, or null when the frame holds no finger. */
	public static byte[] template(byte[] image, int width, int height) {
		if (quality(image, width, height) < FINGER_QUALITY) {
			return null;
		}
		byte[] template = new byte[TEMPLATE_SIZE];
		for (int cell = 0; cell < TEMPLATE_SIZE; cell++) {
			int x0 = cell % COLUMNS * width / COLUMNS, x1 = (cell % COLUMNS + 1) * width / COLUMNS;
			int y0 = cell / COLUMNS * height / ROWS, y1 = (cell / COLUMNS + 1) * height / ROWS;
			long sum = 0;
			for (int y = y0; y < y1; y++) {
				for (int x = x0; x < x1; x++) {
					sum += image[y * width + x] & 0xFF;
				}
			}
			template[cell] = (byte) (sum / ((x1 - x0) * (y1 - y0)));
		}
		return template;
	}

	/** 0.0 to 1.0: the correlation of the two templates' cells, 0 when either is flat. */
	public static float compare(byte[] template1, byte[] template2) {
		double sum1 = 0, sum2 = 0, squares1 = 0, squares2 = 0, products = 0;
		for (int i = 0; i < TEMPLATE_SIZE; i++) {
			int a = template1[i] & 0xFF, b = template2[i] & 0xFF;
			sum1 += a;
			sum2 += b;
			squares1 += a * a;
			squares2 += b * b;
			products += a * b;
		}
		double n = TEMPLATE_SIZE;
		double variance = (squares1 - sum1 * sum1 / n) * (squares2 - sum2 * sum2 / n);
		if (variance <= 0) {
			return 0f;
		}
		double correlation = (products - sum1 * sum2 / n) / Math.sqrt(variance);
		return (float) Math.max(0, Math.min(1, correlation));
	}
}
