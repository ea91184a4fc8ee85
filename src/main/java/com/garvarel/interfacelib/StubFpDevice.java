package com.garvarel.interfacelib;

import android.graphics.Bitmap;

import android_serialport_api.sample.IDCard;

/**
 * Fingerprint device that touches no hardware: every FpDevice method returns a constant, which is
 * false, 0 or null for most methods, 100 for ImageQuality and a fixed string for getLibVersion.
 * ZAZ_api installs it for fingerprint types 1 and 2, so calls there never reach a sensor.
 */
final class StubFpDevice implements FpDevice {

	public StubFpDevice() {
	}

	@Override
	public final String ZAZ_Version() {
		return null;
	}
	
	private static int card_power_on() {
		return 0;
	}
	
	private static int card_power_off() {
		return 0;
	}
	
	private static int finger_power_on() {
		return 0;
	}
	
	private static int finger_power_off() {
		return 0;
	}

	private static boolean isDeviceReady() {
		return false;
	}

	private static boolean isCardPresent() {
		return false;
	}

	private static IDCard ReadCard() {
		return null;
	}
	
	private static String getIDbaseyinan() {
		return null;
	}

	private static Bitmap getPhotoBmp() {
		return null;
	}
	
	@Override
	public final boolean Init_Fp() {
		return false;
	}

	@Override
	public final boolean UnInit_Fp() {
		return false;
	}

	@Override
	public final boolean IsFingerPress() {
		return false;
	}

	@Override
	public final int UpFpimage(byte[] m_binImage, int[] w_nWidth, int[] w_nHeight) {
		return 0;
	}
	/**
	 * Leaves the Bitmap array untouched, so the caller's element keeps whatever it held before.
	 */
	@Override
	public final void showimg(byte[] m_binImage, int[] w_nWidth, int[] w_nHeight,
			Bitmap[] ImgBmp) {
		
	}

	private static int zeroCount() {
		return 0;
	}

	private static boolean isStubActive() {
		return false;
	}

	private static boolean isStubIdle() {
		return false;
	}
	
	private static boolean DB_DLLALL_User() {
		return false;
	}

	private static void onFingerDetached() {
		
	}

	private static void onCardRemoved() {
		
	}
	
	@Override
	public final int CreateTemplate(byte[] m_binImage, int w_nWidth, int w_nHeight, byte[] p_pTemplate) {
		return 0;
	}

	@Override
	public final int match(byte[] p_pTemplate1, byte[] p_pTemplate2) {
		return 0;
	}
	@Override
	public final int  ImgMatch(byte[] m_binImage,byte[] p_pTemplate,int[] score) {
		return 0;
	}

	@Override
	public final int searchFp(byte[] p_pTemplate, int[] p_pValidInfo, int[] p_pnMatchedID) {
		return 0;
	}

	private static int zeroStatus() {
		return 0;
	}

	@Override
	public final int GetFBdata(byte[] gMBIndex,int[] fpcount,int[] erollcount,int[] empty) {
		return 0;
	}

	@Override
	public final int saveTemplates(byte[] TemplateA, byte[] TemplateB,
			int[] gMatchCount, int[] gValidInfo) {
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

	@Override
	public final String ReadParameters() {
		return null;
	}

	@Override
	public final int ImageQuality(byte[] m_binImage, int[] w_nWidth,
			int[] w_nHeight) {
		// Reports 100 whatever the input, including a null image.
		return 100;
	}

	@Override
	public final String getLibVersion() {
		return "ID-10000";
	}

}
