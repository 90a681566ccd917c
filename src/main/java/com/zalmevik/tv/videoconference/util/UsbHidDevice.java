/*
 * Finds a USB device by vendor and product id, keeps its first HID-class interface and the
 * interrupt endpoints on it, and talks to it through UsbManager. open reports through the
 * listener: directly when permission already exists, otherwise after a one-shot broadcast carrying
 * the user's answer. read and write throw until a connection has been made, and close releases the
 * interface and connection so open can be retried.
 */
package com.zalmevik.tv.videoconference.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Arrays;

/**
 * A USB HID device (by vendor and product id) over android.hardware.usb: asks for permission,
 * claims its HID interface, reads input reports and writes output reports.
 */
public class UsbHidDevice {
    /**
     * Action of the permission-result broadcast; the intent is limited to this package so only
     * this app's receiver sees it.
     */
    private static final String ACTION_USB_PERMISSION = "com.zalmevik.tv.videoconference.USB_HID_PERMISSION";

    public interface OnUsbHidDeviceListener {
        void onUsbHidDeviceConnected(UsbHidDevice device);

        void onUsbHidDeviceConnectFailed(UsbHidDevice device);
    }

    private final UsbManager mUsbManager;
    private final UsbDevice mDevice;
    private final UsbInterface mInterface;
    /**
     * Interrupt endpoints; when there are several in one direction the last one wins, and mOut may
     * stay null.
     */
    private UsbEndpoint mIn;
    private UsbEndpoint mOut;
    private UsbDeviceConnection mConnection;

    private UsbHidDevice(UsbManager manager, UsbDevice device, UsbInterface usbInterface) {
        mUsbManager = manager;
        mDevice = device;
        mInterface = usbInterface;
        // Only interrupt endpoints are considered; other transfer types on the interface are
        // ignored.
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint ep = usbInterface.getEndpoint(i);
            if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_INT) continue;
            if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                mIn = ep;
            } else {
                mOut = ep;
            }
        }
    }

    /**
     * The attached device with those ids and a HID interface, or null.
     */
    public static UsbHidDevice factory(Context context, int vendorId, int productId) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Returns the first matching device and its first HID interface; null when no attached
        // device matches.
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (device.getVendorId() != vendorId || device.getProductId() != productId) continue;
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                    return new UsbHidDevice(manager, device, usbInterface);
                }
            }
        }
        return null;
    }

    /**
     * Opens the device, first asking the user for permission when the app has none.
     */
    public void open(Context context, OnUsbHidDeviceListener listener) {
        if (mUsbManager.hasPermission(mDevice)) {
            connect(listener);
            return;
        }
        Context app = context.getApplicationContext();
        // Registered on the application context so the answer still arrives after the calling
        // screen is gone; it unregisters on the first broadcast.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                app.unregisterReceiver(this);
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    connect(listener);
                } else {
                    listener.onUsbHidDeviceConnectFailed(UsbHidDevice.this);
                }
            }
        }, new IntentFilter(ACTION_USB_PERMISSION));
        // The mutable flag lets the system add the granted extra to this intent before
        // broadcasting it.
        mUsbManager.requestPermission(mDevice, PendingIntent.getBroadcast(app, 0,
                new Intent(ACTION_USB_PERMISSION).setPackage(app.getPackageName()), PendingIntent.FLAG_MUTABLE));
    }

    private void connect(OnUsbHidDeviceListener listener) {
        mConnection = mUsbManager.openDevice(mDevice);
        // Fails without an IN endpoint as well; claiming with force detaches any kernel driver
        // bound to the interface.
        if (mConnection == null || mIn == null || !mConnection.claimInterface(mInterface, true)) {
            // Leaves the object closed so open can be tried again.
            close();
            listener.onUsbHidDeviceConnectFailed(this);
            return;
        }
        listener.onUsbHidDeviceConnected(this);
    }

    /**
     * One input report of up to size bytes, or null when none came within timeout ms.
     */
    public byte[] read(int size, int timeout) {
        UsbDeviceConnection connection = mConnection;
        if (connection == null) {
            throw new IllegalStateException("UsbHidDevice not open");
        }
        // Never smaller than one packet, so a full packet fits. Example: size 8 with a 64-byte max
        // packet reads into 64 bytes and returns only the 8 that arrived.
        byte[] buffer = new byte[Math.max(size, mIn.getMaxPacketSize())];
        int n = connection.bulkTransfer(mIn, buffer, buffer.length, timeout);
        // A timeout or error gives zero or a negative count, which becomes null.
        return n > 0 ? Arrays.copyOf(buffer, n) : null;
    }

    /**
     * Sends an output report: on the interrupt OUT endpoint, or as a HID SET_REPORT without one.
     */
    public void write(byte[] data) {
        UsbDeviceConnection connection = mConnection;
        if (connection == null) {
            throw new IllegalStateException("UsbHidDevice not open");
        }
        if (mOut != null) {
            connection.bulkTransfer(mOut, data, data.length, 1000);
        } else {
            // The first data byte is taken as the report id, 0 for empty data. Example: data
            // starting 0x05 gives wValue 0x0205, report type Output in the high byte.
            int reportId = data.length > 0 ? data[0] & 0xff : 0;
            // 0x21 request type: host to device, class request, to the interface named in wIndex.
            connection.controlTransfer(UsbConstants.USB_DIR_OUT | UsbConstants.USB_TYPE_CLASS | 0x01,
                    0x09, 0x0200 | reportId, mInterface.getId(), data, data.length, 1000);
        }
    }

    public void close() {
        // Releasing the interface before closing hands it back to the system; a second call finds
        // no connection and does nothing.
        if (mConnection != null) {
            mConnection.releaseInterface(mInterface);
            mConnection.close();
            mConnection = null;
        }
    }

    @Override
    public String toString() {
        // Ids are printed in decimal.
        return "UsbHidDevice{" + mDevice.getDeviceName() + " " + mDevice.getVendorId() + ":" + mDevice.getProductId() + "}";
    }
}
