/*
 * Wraps the native LAPI calls with null and handle checks, keeping the device handle and a
 * 512-byte scratch template as instance state. An open handle gates captureImage, and the
 * image-level calls pass the static LAPI dimensions. matchTemplate chains template creation and
 * comparison.
 */
package com.ZALBEZA;

import android.app.Activity;

public final class FingerprintReader {
    private long deviceHandle = 0;
    private byte[] template = new byte[512];
    private LAPI lapi;

    private FingerprintReader(Activity activity) {
        lapi = new LAPI();
    }

    private String GetVersion() {
        return lapi.GetVersion();
    }

    /**
     * Any handle at or below 0 counts as failure, so deviceHandle is positive only while the
     * device is open.
     */
    private boolean openDevice(int fd) {
        deviceHandle = lapi.OpenDevice(0x483, 0x5720, fd);
        if (deviceHandle <= 0) {
            return false;
        }
        return true;
    }

    private boolean closeDevice() {
        if (deviceHandle <= 0) {
            return false;
        }
        lapi.CloseDevice(deviceHandle);
        deviceHandle = 0;
        return true;
    }

    /**
     * Returns true once the handle and buffer are present, without looking at the GetImage result.
     */
    private boolean captureImage(byte[] pImage) {
        if (deviceHandle <= 0) {
            return false;
        }
        if (pImage == null) {
            return false;
        }
        lapi.GetImage(deviceHandle, pImage);
        return true;
    }

    /**
     * A null buffer returns 0, the same value the manager treats as no finger.
     */
    private int createTemplate(byte[] pImage, byte[] pTemplate) {
        if (pImage == null) {
            return 0;
        }
        if (pTemplate == null) {
            return 0;
        }
        return lapi.CreateTemplate(pImage, LAPI.ImageWidth, LAPI.ImageHeight, pTemplate);
    }

    private int getImageQuality(byte[] pImage) {
        if (pImage == null) {
            return 0;
        }
        return lapi.GetImageQuality(pImage, LAPI.ImageWidth, LAPI.ImageHeight);
    }

    private float compareTemplates(byte[] pTemplate1, byte[] pTemplate2) {
        if (pTemplate1 == null) {
            return 0.0f;
        }
        if (pTemplate2 == null) {
            return 0.0f;
        }
        return lapi.CompareTemplates(pTemplate1, pTemplate2);
    }

    /**
     * The template field is overwritten on every call. A zero template size returns a score of 0
     * instead of comparing.
     */
    private float matchTemplate(byte[] pImage, byte[] pTemplate) {
        if (pImage == null) {
            return 0.0f;
        }
        if (pTemplate == null) {
            return 0.0f;
        }
        int nSize = lapi.CreateTemplate(pImage, LAPI.ImageWidth, LAPI.ImageHeight, template);
        if (nSize == 0) {
            return 0.0f;
        }
        return lapi.CompareTemplates(template, pTemplate);
    }
}
