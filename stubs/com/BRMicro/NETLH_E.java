/*
 * Keeps the module's state in memory. Upload copies the capture out, CmdGenChar turns a downloaded
 * image into a template in buffer 1 or 2, and matching, storing and searching score buffers
 * through FingerSensor.
 */
package com.BRMicro;

import standin.FingerSensor;

import java.util.Arrays;

/**
 * Stand-in for the BR Micro 0483:5720 fingerprint module (MB-1000). The finger comes from
 * FingerSensor (the finger.image frame). The module has two template buffers (1 and 2) and a
 * library of 1000 slots that lives as long as this object. Each Cmd answers 1 when the command
 * went through and sets the error flag in its array: 0 when fine, 1 when not.
 */
public class NETLH_E {
	private static final int LIBRARY_SIZE = 1000;
	private static final int MATCH_SCORE = 45;

	private final byte[][] buffers = new byte[3][];
	private final byte[][] library = new byte[LIBRARY_SIZE][];
	private byte[] captured;
	private byte[] loaded;

	/**
	 * Opens nothing and always answers true.
	 */
	public boolean Init() {
		return true;
	}

	public boolean Close() {
		return true;
	}

	public int CmdGetRedressImage(int[] errFlag) {
		captured = FingerSensor.capture();
		return done(errFlag, captured != null);
	}

	public int CmdUpLoadRedressImage256x360(byte[] image) {
		if (captured == null) {
			return 0;
		}
		System.arraycopy(captured, 0, image, 0, captured.length);
		return 1;
	}

	public int CmdDownLoadImagebyte(byte[] image, int size) {
		loaded = new byte[size];
		System.arraycopy(image, 0, loaded, 0, size);
		return 1;
	}

	public int CmdGenChar(int bufferId, int[] errFlag) {
		buffers[bufferId] = loaded == null ? null
				: FingerSensor.template(loaded, FingerSensor.WIDTH, loaded.length / FingerSensor.WIDTH);
		return done(errFlag, buffers[bufferId] != null);
	}

	public int CmdGetCharExt(int bufferId, byte[] template, int[] errFlag) {
		if (buffers[bufferId] != null) {
			System.arraycopy(buffers[bufferId], 0, template, 0, FingerSensor.TEMPLATE_SIZE);
		}
		return done(errFlag, buffers[bufferId] != null);
	}

	public int CmdPutCharExt(int bufferId, byte[] template, int[] errFlag) {
		buffers[bufferId] = template.clone();
		return done(errFlag, true);
	}

	public int CmdMatchChar(int[] score, int[] errFlag) {
		score[0] = score(buffers[1], buffers[2]);
		return done(errFlag, score[0] >= MATCH_SCORE);
	}

	public int CmdStoreChar(int slot, int[] storedSlot, int[] score, int[] errFlag) {
		if (slot < 0 || slot >= LIBRARY_SIZE || buffers[1] == null) {
			return done(errFlag, false);
		}
		library[slot] = buffers[1];
		storedSlot[0] = slot;
		return done(errFlag, true);
	}

	/** The best stored slot into matchedSlot and its score into score. */
	public int CmdSearchChar(int bufferId, int[] matchedSlot, int[] score, int[] errFlag) {
		int best = -1, bestScore = 0;
		for (int slot = 0; slot < LIBRARY_SIZE; slot++) {
			int slotScore = score(buffers[bufferId], library[slot]);
			if (slotScore > bestScore) {
				best = slot;
				bestScore = slotScore;
			}
		}
		matchedSlot[0] = best;
		score[0] = bestScore;
		return done(errFlag, bestScore >= MATCH_SCORE);
	}

	/** From start, 1 for each used slot and 0 for each free one. */
	public int CmdGetMBIndex(byte[] index, int start, int count, int[] errFlag) {
		for (int i = 0; i < count; i++) {
			index[i] = (byte) (start + i < LIBRARY_SIZE && library[start + i] != null ? 1 : 0);
		}
		return done(errFlag, true);
	}

	public int CmdDelChar(int slot, int[] errFlag) {
		if (slot < 0 || slot >= LIBRARY_SIZE) {
			return done(errFlag, false);
		}
		library[slot] = null;
		return done(errFlag, true);
	}

	public int CmdResumeFactory(int[] errFlag) {
		Arrays.fill(library, null);
		return done(errFlag, true);
	}

	public int CmdReadParaTable(PARA_TABLE table, int[] errFlag) {
		table.dwFingerNum = LIBRARY_SIZE;
		table.cproductModel = "MB-1000";
		table.cSWVersion = "stand-in 1.0";
		table.cManuFacture = "BR Micro";
		return done(errFlag, true);
	}

	private static int score(byte[] template1, byte[] template2) {
		if (template1 == null || template2 == null) {
			return 0;
		}
		return Math.round(FingerSensor.compare(template1, template2) * 100);
	}

	private static int done(int[] errFlag, boolean fine) {
		errFlag[0] = fine ? 0 : 1;
		return 1;
	}
}
