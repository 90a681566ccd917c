/*
 * Wraps one Android Bluetooth device with an SCO connection state that callers move between via
 * setters and query via two predicates, while equality and hashing depend only on the wrapped
 * device.
 */
package com.zalmevik.zalnovia.android.kit.engine.device;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;

public class HiCloudBluetoothDevice {

    private static final String TAG = "HiCloudBluetoothDevice";

    // Bluetooth connection state.
    private enum State {
        /**
         * Starting state, and the state that setDeviceAvailable resets to.
         */
        HEADSET_AVAILABLE,
        SCO_DISCONNECTING,
        SCO_CONNECTING,
        SCO_CONNECTED
    }

    @NonNull
    private final BluetoothDevice device;

    // Keeps track of the current Bluetooth connection state.
    private State bluetoothState = State.HEADSET_AVAILABLE;

    /**
     * Protected, so instances come from this package or from subclasses; the device is stored as
     * given.
     */
    protected HiCloudBluetoothDevice(BluetoothDevice device) {
        HiCloudLog.d(TAG, "ctor");
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * No transition is checked: any state, even SCO_CONNECTED, is overwritten, and the
     * before/after log lines show the change.
     */
    public void startScoConnecting() {
        HiCloudLog.d(TAG, "startScoConnecting: BT state=" + bluetoothState);
        bluetoothState = State.SCO_CONNECTING;
        HiCloudLog.d(TAG, "startScoConnecting done: BT state=" + bluetoothState);
    }

    public void stopScoConnecting() {
        HiCloudLog.d(TAG, "stopScoConnecting: BT state=" + bluetoothState);
        bluetoothState = State.SCO_DISCONNECTING;
        HiCloudLog.d(TAG, "stopScoConnecting done: BT state=" + bluetoothState);
    }

    public void setScoConnected() {
        HiCloudLog.d(TAG, "setScoConnected: BT state=" + bluetoothState);
        bluetoothState = State.SCO_CONNECTED;
        HiCloudLog.d(TAG, "setScoConnected done: BT state=" + bluetoothState);
    }

    public void setDeviceAvailable() {
        bluetoothState = State.HEADSET_AVAILABLE;
    }

    /**
     * Returns false while disconnecting, so SCO_DISCONNECTING and HEADSET_AVAILABLE look the same
     * to callers of both predicates.
     */
    public boolean isScoConnecting() {
        return bluetoothState == State.SCO_CONNECTING;
    }

    public boolean isScoConnected() {
        return bluetoothState == State.SCO_CONNECTED;
    }

    /**
     * The state is ignored, so two wrappers of one device are equal even if one is connecting and
     * the other is connected.
     */
    @Override
    public boolean equals(Object obj) {
        return(obj instanceof HiCloudBluetoothDevice)
                && device.equals(((HiCloudBluetoothDevice) obj).getDevice());
    }

    /**
     * Matches equals by hashing only the device, so equal wrappers land in the same hash bucket.
     */
    @Override
    public int hashCode() {
        return device.hashCode();
    }
}
