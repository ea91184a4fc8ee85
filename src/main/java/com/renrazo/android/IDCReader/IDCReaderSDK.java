/*
 * Loads the native wltdecode library when the class loads, and exposes static wrappers that
 * initialise it from external storage's wltlib directory and decode wlt data.
 */
package com.renrazo.android.IDCReader;

import android.os.Environment;
import android.util.Log;

/**
 * 人证模块解码库
 */
public class IDCReaderSDK {
	private static final String TAG = "unpack";

	static {
		// Runs once on first class use; an UnsatisfiedLinkError is thrown if the library is
		// missing.
		System.loadLibrary("wltdecode");
	}

	// 使用外部存储中的wltlib目录初始化解码库
	public static int initFromExternalStorage() {
		String	sss = Environment.getExternalStorageDirectory()+"/wltlib";
		Log.e("sss", sss);
		return wltInit(Environment.getExternalStorageDirectory() + "/wltlib");

	}

	public static int decodeBitmap(byte[] wltdata, byte[] licdata) {

		// licdata is passed as the native destination buffer.
		return wltGetBMP(wltdata, licdata);
	}

	/**
	 * jni方法，使用指定目录初始化native解码库
	 */
	public static native int wltInit(String authDirPath);

	/**
	 * jni方法，对wlt数据进行解码
	 */
	public static native int wltGetBMP(byte[] src, byte[] dest);

}
