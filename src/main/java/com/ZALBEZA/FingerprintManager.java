/*
 * Drives a fingerprint sensor from an Android activity through the native LAPI bindings.
 * openDevice gets USB permission and a file descriptor from UsbPermissionHelper, opens the sensor
 * with it and reports the library version and register ID to the handler. verifyFinger polls the
 * sensor until a finger is detected, builds a 512-byte template from the shared imageBuffer and
 * compares it with one loaded from the Android folder of external storage. Results come back as
 * booleans, with the reason in errorCode and per-stage millisecond timings in captureTime,
 * templateTime and matchTime. openDevice must succeed before capture or verification, and
 * closeDevice releases the handle.
 */
package com.ZALBEZA;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class FingerprintManager {
    /**
     * Holds the reason for the last failure of openDevice or verifyFinger. Each of them resets it
     * to ERROR_NONE at the start, and after a failed match it can hold a raw score from 0 to 44.
     */
    private int errorCode;
    private Handler handler = null;
    private Activity activity = null;
    /**
     * Polling limit for verifyFinger in milliseconds, so 100000 is 100 seconds.
     */
    private int m_nTimeout = 100000;
    private UsbPermissionHelper m_AuthorizeDevice = null;
    private LAPI lapi;
    private int usbFd = -1;
    /**
     * Native handle from OpenDevice. A value of 0 means closed, and verifyFinger refuses to run
     * while it is 0.
     */
    private long deviceHandle = 0;
    /**
     * Sized once at construction from the static dimensions: 256 × 360 = 92160 bytes with the
     * defaults. captureImage returns this same array, so each capture overwrites what an earlier
     * caller holds.
     */
    private byte[] imageBuffer = new byte[LAPI.ImageWidth * LAPI.ImageHeight];
    private int captureTime, templateTime, matchTime;

    /**
     * Failure codes stored in errorCode. All are far above 44, so they never collide with a
     * sub-threshold match score.
     */
    private static int ERROR_NONE = 0x0FFFFFF0;
    private static int ERROR_BAD_ARGS = 0x0FFFFFF1;
    private static int ERROR_TIMEOUT = 0x0FFFFFF2;
    private static int ERROR_NO_FINGER = 0x0FFFFFF4;
    private static int ERROR_BAD_IMAGE = 0x0FFFFFF5;
    private static int ERROR_NO_TEMPLATE = 0x0FFFFFF8;
    private static int ERROR_MATCH_FAIL = 0x0FFFFFF9;
    private static int ERROR_INTERNAL = 0xFFFF23;
    private static int ERROR_NO_DEVICE = 0xFFFF24;
    private static int ERROR_UNSUPPORTED = 0xFFFF25;
    private static int ERROR_SENSOR = 0xFFFF26;
    private static int ERROR_CALIBRATE = 0xFFFF29;

    private static int MSG_PROGRESS = 12;
    private static int MAX_RETRIES = 100;

    /**
     * With a null activity the constructor returns early and leaves lapi and the permission helper
     * null, so every device method needs a non-null activity.
     */
    public FingerprintManager(Activity parentActivity, Handler handler) {
        if (parentActivity == null) {
            return;
        }
        this.activity = parentActivity;
        this.handler = handler;
        Log.e("TAGsssss", "ssssssssssddddd");
        lapi = new LAPI();
        m_AuthorizeDevice = new UsbPermissionHelper();
    }

    private int getErrorCode() {
        return errorCode;
    }

    /**
     * Stage 0, 1 and 2 give the capture, template and match times in milliseconds from the last
     * verifyFinger or captureImage; any other stage gives 0.
     */
    private int getStageTime(int stage) {
        switch (stage) {
            case 0:
                return captureTime;
            case 1:
                return templateTime;
            case 2:
                return matchTime;
            default:
                break;
        }
        return 0;
    }

    public final int getImage(byte[] pData) {
        return lapi.GetImage(deviceHandle, pData);
    }

    public final int GetImageQuality(byte[] pData, int iWidth, int iHeight) {
        int err = lapi.GetImageQuality(pData, iWidth, iHeight);
        Log.e("GetVersion ", "" + lapi.GetVersion());

        return err;
    }

    /**
     * Posts a message whose what field is the stage code and whose arg1 and arg2 carry the image
     * size. The handler passed to the constructor must be non-null.
     */
    private void sendMessage(int stage, int width, int height, Object data) {
        handler.obtainMessage(stage, width, height, data).sendToTarget();
    }


    public final boolean openDevice() {
        // Permission must be granted before the descriptor can be read. A refusal returns false
        // without touching errorCode.
        if (!m_AuthorizeDevice.authorizeDevice(activity)) {
            Log.e("AuthorizeDevice", " AuthorizeDevice  =  false");
            return false;
        } else {
            Log.e("AuthorizeDevice", " AuthorizeDevice  =  true");
        }
        errorCode = ERROR_NONE;

        usbFd = m_AuthorizeDevice.getFileDescriptor();
        Log.e("m_fdUSB", " m_fdUSB  =  " + usbFd);

        // A negative descriptor means the helper produced no usable USB connection.
        if (usbFd < 0) {
            errorCode = ERROR_NO_DEVICE;
            return false;
        }
        String version = lapi.GetVersion();
        Log.e("m_fdUSB", " GetVersion  " + version);
        // Message code 6 carries the native library version string to the handler before the
        // device is opened.
        sendMessage(6, 0, 0, version);

        Log.e("m_fdUSB", " OpenDevice 1111 ");
        Log.e("m_hLIB", " m_hLIB ---> " + lapi);
        Log.e("m_hLIB", " m_hDevice 111---> " + deviceHandle);
        // The USB descriptor is handed to the native library together with vendor and product IDs,
        // and the returned value becomes the device handle.
        deviceHandle = lapi.OpenDevice(0x483, 0x5720, usbFd);
        Log.e("m_hDevice", " m_hDevice 222---> " + deviceHandle);

        // Return values from -4 to 0 are failures: -1 to -4 map to specific codes and 0 keeps
        // ERROR_NO_DEVICE. Any other value is kept as the open handle.
        if (deviceHandle <= 0 && deviceHandle >= -4) {
            errorCode = ERROR_NO_DEVICE;
            if (deviceHandle == -1) {
                errorCode = ERROR_UNSUPPORTED;
            } else if (deviceHandle == -2) {
                errorCode = ERROR_SENSOR;
            } else if (deviceHandle == -3) {
                errorCode = ERROR_INTERNAL;
            } else if (deviceHandle == -4) {
                errorCode = ERROR_CALIBRATE;
            }
            return false;
        }
        Log.e("m_fdUSB", " m_hDevice --->  " + deviceHandle);


        // The register ID string is used below as a file name.
        String strSN = lapi.GetRegisterID(deviceHandle);

        File SDCardRoot = Environment.getExternalStorageDirectory();
        File fpFolder = new File(SDCardRoot, "Android");
        String filename = strSN;
        File fpFile = new File(fpFolder, filename);
        // Creates or truncates an empty file named after the register ID in the Android folder.
        // Any failure, such as a missing folder or permission, is ignored, and opening still
        // succeeds.
        try {
            FileOutputStream fos = new FileOutputStream(fpFile);
            fos.close();
        } catch (Exception ignored) {

        }

        // Message code 7 reports the register ID to the handler.
        sendMessage(7, 0, 0, String.format("%s", strSN));
        return true;
    }

    public final void closeDevice() {
        Log.e("Finalize", " " + deviceHandle);
        // Close company's device
        if (deviceHandle > 0) {
            lapi.CloseDevice(deviceHandle);
        }
        // Reset even when no native close happened. verifyFinger then sees the device as closed,
        // and a repeated closeDevice skips CloseDevice.
        deviceHandle = 0;
        Log.e("m_hDevice", " " + deviceHandle);

    }

    private int getImageWidth() {
        return LAPI.getImageWidth();
    }

    private int getImageHeight() {
        return LAPI.getImageHeight();
    }

    private byte[] captureImage() {
        captureTime = 0;
        // Both timestamps are truncated to int the same way, so their difference is still the
        // elapsed milliseconds as long as it fits in an int.
        int ts = (int) (System.currentTimeMillis());
        lapi.GetImage(deviceHandle, imageBuffer);
        captureTime = (int) (System.currentTimeMillis());
        captureTime -= ts;
        return imageBuffer;
    }

    /**
     * Steps: load the stored template, poll for a finger, build a template from the capture, then
     * compare. All three timings are cleared first, and each failing stage sets errorCode.
     */
    private boolean verifyFinger(String filename) {
        captureTime = 0;
        templateTime = 0;
        matchTime = 0;
        errorCode = ERROR_NONE;
        if (deviceHandle == 0) {
            errorCode = ERROR_NO_DEVICE;
            return false;
        }
        // The stored template is checked before the sensor is touched, so a missing file fails
        // fast with ERROR_NO_TEMPLATE.
        byte[] pTemplate = loadTemplate(filename);
        if (pTemplate == null) {
            errorCode = ERROR_NO_TEMPLATE;
            return false;
        }
        int width = LAPI.getImageWidth();
        int height = LAPI.getImageHeight();

        // Capture an image
        sendMessage(1, 0, 0, "");
        // Message code 4 with a null payload announces the image size before capture. The same
        // code is sent again with the filled buffer once a finger is found.
        sendMessage(4, width, height, null);
        int ts = (int) (System.currentTimeMillis());
        boolean isPressFinger = false;
        // Polls until IsPressFinger reports a finger. The break at the top of the loop is reached
        // only on the pass after detection.
        do {
            if (isPressFinger) {
                break;
            }

            int error = lapi.GetImage(deviceHandle, imageBuffer);
            // A zero result from GetImage ends verification with false and leaves errorCode at
            // ERROR_NONE.
            if (error == 0) {
                return false;
            }
            captureTime = (int) (System.currentTimeMillis());
            captureTime -= ts;
            // Elapsed time is measured from before the first capture, so with m_nTimeout at 100000
            // the loop gives up after about 100 seconds of polling.
            if (captureTime >= m_nTimeout) {
                errorCode = ERROR_TIMEOUT;
                return false;
            }
            // 50 is passed as the quality threshold, and any nonzero result counts as a pressed
            // finger.
            isPressFinger = lapi.IsPressFinger(imageBuffer, width, height, 50) != 0;
        } while (true);

        sendMessage(4, width, height, imageBuffer);
        byte[] bTemplateB = new byte[512];
        for (int i = 0; i < 512; i++) {
            bTemplateB[i] = 0;
        }
        ts = (int) (System.currentTimeMillis());
        // The result is treated as a template size: 0 means no usable finger and a negative value
        // means an internal failure.
        int nSize = lapi.CreateTemplate(imageBuffer, width, height, bTemplateB);
        templateTime = (int) (System.currentTimeMillis());
        templateTime -= ts;
        if (nSize == 0) {
            errorCode = ERROR_NO_FINGER;
            return false;
        }
        if (nSize < 0) {
            errorCode = ERROR_INTERNAL;
            return false;
        }
        // matching
        ts = (int) (System.currentTimeMillis());
        // The float similarity is scaled and truncated. So 0.5 gives 50, which is a match, while
        // 0.25 gives 25, which is stored in errorCode as the reason.
        int score = (int) (lapi.CompareTemplates(bTemplateB, pTemplate) * 100);
        matchTime = (int) (System.currentTimeMillis());
        matchTime -= ts;
        if (score >= 45) {// Match
            return true;
        }
        if (score < 0) {
            errorCode = ERROR_INTERNAL;
        } else {
            errorCode = score;
        }
        return false;
    }

    /**
     * Looks up the exact name first, then the name with ".card" appended. Null, empty, unreadable
     * or failing input gives null.
     */
    private static byte[] loadTemplate(String findName) {
        if ((findName == null) || (findName.isEmpty())) {
            return null;
        }
        String filename = findName;
        File SDCardRoot = Environment.getExternalStorageDirectory();
        File fpFolder = new File(SDCardRoot, "Android");
        File fpFile = new File(fpFolder, filename);
        if (!fpFile.canRead()) {
            // Fall back to the name with a ".card" extension
            filename = String.format("%s.card", findName);
            fpFile = new File(fpFolder, filename);
            if (!fpFile.canRead()) {
                return null;
            }
        }
        try {
            byte[] itemplate = new byte[512];
            FileInputStream fis = new FileInputStream(fpFile);
            // A single read of at most 512 bytes. A shorter file leaves the rest of the array
            // zero, and the full 512-byte array is returned either way.
            fis.read(itemplate);
            fis.close();
            return itemplate;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Overwrites any existing file with the whole array. Errors are swallowed, so a caller cannot
     * tell whether the write happened.
     */
    private static void saveTemplate(byte[] itemplate, String fileName) {
        File SDCardRoot = Environment.getExternalStorageDirectory();
        File fpFolder = new File(SDCardRoot, "Android");
        File fpFile = new File(fpFolder, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(fpFile);
            fos.write(itemplate);
            fos.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates the file or truncates an existing one to zero length; errors are ignored.
     */
    private static void createEmptyFile(String fileName) {
        File SDCardRoot = Environment.getExternalStorageDirectory();
        File fpFolder = new File(SDCardRoot, "Android");
        File fpFile = new File(fpFolder, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(fpFile);
            fos.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * These public pass-throughs call the native library directly, without the handle and template
     * checks that verifyFinger performs.
     */
    public int IsPressFinger(byte[] pData, int iWidth, int iHeight, int iThreshold) {
        return lapi.IsPressFinger(pData, iWidth, iHeight, iThreshold);
    }

    public final int CreateTemplate(byte[] pImage, int iWidth, int iHeight, byte[] pTemplate) {
        return lapi.CreateTemplate(pImage, iWidth, iHeight, pTemplate);
    }

    public final float CompareTemplates(byte[] pTemplate1, byte[] pTemplate2) {
        return lapi.CompareTemplates(pTemplate1, pTemplate2);
    }
}
