/*
 * Finds the sensor by vendor and product id through UsbManager and opens it once the app holds
 * permission. The open connection is kept so that its file descriptor can be handed on. Callers
 * call authorizeDevice until it answers true, then call getFileDescriptor.
 */
package com.ZALBEZA;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

/**
 * Finds the 0483:5720 sensor on the USB bus, asks for permission to use it and keeps its open
 * connection.
 */
public final class UsbPermissionHelper {
    private static final String ACTION_USB_PERMISSION = "com.ZALBEZA.USB_PERMISSION";
    private static final int VENDOR_ID = 0x483;
    private static final int PRODUCT_ID = 0x5720;
    private UsbDeviceConnection connection = null;

    /**
     * True once the sensor's connection is open. Without permission it asks for it and answers
     * false, so the caller tries again after the user has granted it.
     */
    public boolean authorizeDevice(Activity activity) {
        UsbManager manager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        // Only the first device with both ids is examined, because the loop returns on it in every
        // case.
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (device.getVendorId() != VENDOR_ID || device.getProductId() != PRODUCT_ID) {
                continue;
            }
            if (!manager.hasPermission(device)) {
                Log.e("UsbPermissionHelper", "requestPermission");
                // The request is asynchronous: the answer arrives later as a broadcast with this
                // action, so this call can only report false.
                manager.requestPermission(device, PendingIntent.getBroadcast(activity, 0,
                        new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE));
                return false;
            }
            connection = manager.openDevice(device);
            // openDevice can still fail and give null; that answers false and makes
            // getFileDescriptor return -1.
            return connection != null;
        }
        return false;
    }

    public int getFileDescriptor() {
        return connection == null ? -1 : connection.getFileDescriptor();
    }
}
