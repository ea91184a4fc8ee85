package com.renrazo.android.IDCReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native photo decoder wltdecode behind IDCReaderSDK: a Robolectric shadow.
 * The decoder is licensed and no licence key is made, so it always refuses.
 */
@Implements(IDCReaderSDK.class)
public class ShadowIDCReaderSDK {
	private static final int REFUSED = 0;

	/** Replaces the static block, so System.loadLibrary("wltdecode") is not reached. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	/** No licence is ever accepted. */
	@Implementation
	protected static int wltInit(String authDirPath) {
		return REFUSED;
	}

	/** Decoding needs a successful wltInit, and none succeeds. */
	@Implementation
	protected static int wltGetBMP(byte[] src, byte[] dest) {
		return REFUSED;
	}
}
