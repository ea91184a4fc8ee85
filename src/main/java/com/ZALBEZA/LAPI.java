/*
 * Declares the native fingerprint library bindings and the image dimensions that every caller uses
 * for buffer sizes and size arguments.
 */
package com.ZALBEZA;

import android.util.Log;

public class LAPI {
    static {
        // A load failure is only logged, so the class still initializes; the native methods then
        // throw UnsatisfiedLinkError when called.
        try {
            System.loadLibrary("biofp_e_lapi");
        } catch (UnsatisfiedLinkError ULE) {
            Log.e("LAPI", "biofp_e_lapi", ULE);
        }
    }

    /**
     * The dimensions are mutable statics. Changing them after a FingerprintManager is constructed
     * does not resize its imageBuffer, which keeps the size from that time.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static int ImageWidth = 256;
    
    @SuppressWarnings("UnusedDeclaration")
    public static int ImageHeight = 360;

    public static int getImageWidth() {
        return ImageWidth;
    }

    public static int getImageHeight() {
        return ImageHeight;
    }

    native public String GetVersion();

    native public int Initialize();

    /**
     * Returns the device handle as a long, and both callers read values at or below 0 as failure.
     */
    native public long OpenDevice(int vendorID, int productID, int fileDescriptor);

    native public int CloseDevice(long hDevice);

    native public String GetRegisterID(long hDevice);

    native public int GetImage(long hDevice, byte[] buffer);

    native public int Calibration(long hDevice);

    native public int IsPressFinger(byte[] fpData, int width, int height, int quality);

    native public int CreateTemplate(byte[] fpData, int width, int height, byte[] template);

    native public int GetImageQuality(byte[] fpData, int width, int height);

    native public float CompareTemplates(byte[] template1, byte[] template2);

    private static String TAG = "LAPI";
    private static int reserved = 0;
}
