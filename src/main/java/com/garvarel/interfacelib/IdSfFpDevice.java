/*
 * Adapts FingerprintManager's calls to the FpDevice interface, turning its sizes and results into
 * the codes 1, 0 and -9 and turning its fractions into scores out of 100. The version and the
 * serial number arrive through a Handler on the main looper once openDevice runs, so they read
 * empty until that looper has processed the messages. The template-library methods do nothing here
 * and always answer 0.
 */
package com.garvarel.interfacelib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ZALBEZA.FingerprintManager;
import com.ZALBEZA.LAPI;

/**
 * Backend for the ID-SF type: the STMicro 0483:5720 sensor through FingerprintManager. The
 * sensor keeps no templates; these types keep their users in the database.
 */
final class IdSfFpDevice implements FpDevice {

	/**
	 * The result codes are 1 when a finger is captured or a template is built, 0 when there is
	 * none, and -9 when the manager reports an error.
	 */
	private final static int SUCCESS = 1;
	private final static int FAILURE = 0;
	private static final int ERROR = -9;
	// What FingerprintManager.openDevice hands to the Handler.
	private static final int MSG_VERSION = 6;
	private static final int MSG_SERIAL = 7;

	private final FingerprintManager manager;
	private String version = "";
	private String serialNumber = "";

	public IdSfFpDevice(Activity activity) {
		// handleMessage runs on the main thread, so these fields change only when the main looper
		// runs, not inside openDevice.
		manager = new FingerprintManager(activity, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_VERSION) {
					version = (String) msg.obj;
				} else if (msg.what == MSG_SERIAL) {
					serialNumber = (String) msg.obj;
				}
			}
		});
	}

	@Override
	public final String ZAZ_Version() {
		return version;
	}

	@Override
	public final boolean Init_Fp() {
		return manager.openDevice();
	}

	@Override
	public final boolean UnInit_Fp() {
		manager.closeDevice();
		return true;
	}

	@Override
	public final boolean IsFingerPress() {
		// Captures a whole frame into a buffer of its own just to test for a finger, so it costs
		// as much as UpFpimage.
		byte[] image = new byte[LAPI.getImageWidth() * LAPI.getImageHeight()];
		return UpFpimage(image, new int[1], new int[1]) == SUCCESS;
	}

	@Override
	public final int UpFpimage(byte[] m_binImage, int[] w_nWidth, int[] w_nHeight) {
		int ret = manager.getImage(m_binImage);
		// The dimensions are written even when the capture fails, so callers can size buffers from
		// them.
		w_nWidth[0] = LAPI.getImageWidth();
		w_nHeight[0] = LAPI.getImageHeight();
		if (ret < 0) {
			return ERROR;
		}
		// A frame alone is not enough: the image must also pass IsPressFinger with the argument
		// 50, or the answer is 0.
		if (ret > 0 && manager.IsPressFinger(m_binImage, w_nWidth[0], w_nHeight[0], 50) != 0) {
			return SUCCESS;
		}
		return FAILURE;
	}

	@Override
	public final void showimg(byte[] m_binImage, int[] w_nWidth, int[] w_nHeight, Bitmap[] ImgBmp) {
		// 1078 is the 54-byte BMP header plus a 256-entry, 4-byte palette for 8-bit pixels. Rows
		// are padded to a multiple of 4, so a width of 250 takes 252 bytes per row, and 256x360
		// needs 1078 + 92160 = 93238 bytes.
		byte[] bmp = new byte[1078 + (w_nWidth[0] + 3) / 4 * 4 * w_nHeight[0]];
		int size = FingerDeviceImpl.buildBitmap(m_binImage, bmp, w_nWidth[0], w_nHeight[0]);
		ImgBmp[0] = BitmapFactory.decodeByteArray(bmp, 0, size);
	}

	@Override
	public final int CreateTemplate(byte[] m_binImage, int w_nWidth, int w_nHeight, byte[] p_pTemplate) {
		int size = manager.CreateTemplate(m_binImage, w_nWidth, w_nHeight, p_pTemplate);
		if (size > 0) {
			return SUCCESS;
		}
		// A negative size from the manager is an error (-9); zero means no template (0).
		return size == 0 ? FAILURE : ERROR;
	}

	/** The score out of 100; FingerprintManager counts 45 and up as a match. */
	@Override
	public final int match(byte[] p_pTemplate1, byte[] p_pTemplate2) {
		// The cast truncates: a fraction of 0.456 gives 45, just a match, and 0.449 gives 44.
		return (int) (manager.CompareTemplates(p_pTemplate1, p_pTemplate2) * 100);
	}

	@Override
	public final int ImgMatch(byte[] m_binImage, byte[] p_pTemplate, int[] fenshu) {
		// The template is built at LAPI's frame size, not the caller's, and the returned value is
		// the same score stored in fenshu.
		byte[] template = new byte[512];
		manager.CreateTemplate(m_binImage, LAPI.getImageWidth(), LAPI.getImageHeight(), template);
		fenshu[0] = match(template, p_pTemplate);
		return fenshu[0];
	}

	@Override
	public final int searchFp(byte[] p_pTemplate, int[] p_pValidInfo, int[] p_pnMatchedID) {
		// With no template library on the sensor, search, save, delete and empty all report 0.
		return 0;
	}

	@Override
	public final int GetFBdata(byte[] gMBIndex, int[] fpcount, int[] erollcount, int[] empty) {
		return 0;
	}

	@Override
	public final int saveTemplates(byte[] TemplateA, byte[] TemplateB, int[] gMatchCount, int[] gValidInfo) {
		return 0;
	}

	@Override
	public final int DelFp(int TPIndex) {
		return 0;
	}

	@Override
	public final int EmptyFp() {
		return 0;
	}

	/** The sensor's serial number. */
	@Override
	public final String ReadParameters() {
		return serialNumber;
	}

	@Override
	public final int ImageQuality(byte[] m_binImage, int[] w_nWidth, int[] w_nHeight) {
		return manager.GetImageQuality(m_binImage, w_nWidth[0], w_nHeight[0]);
	}

	@Override
	public final String getLibVersion() {
		return "ID-SF";
	}
}
