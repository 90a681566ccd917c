/*
 * Tracks connected Bluetooth headsets through the HEADSET profile proxy and a broadcast receiver,
 * and starts or stops SCO audio on the AudioManager for the chosen headset. Profile callbacks and
 * broadcasts are re-posted onto the working thread, where the device list is rebuilt and the
 * selection kept or replaced. Each rebuild is reported through BluetoothEvents with a copy of the
 * list. Posted tasks that run while not started drop broadcasts and close a late proxy.
 */
package com.zalmevik.zalnovia.android.kit.engine.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.HiCloudThreadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows Bluetooth headsets through the headset profile and routes call audio to one over SCO.
 * Events go to the audio manager, which rebuilds its device list from them.
 */
public class HiCloudBluetoothManager {
    private static final String TAG = "HiCloudBluetoothManager";

    /**
     * Headset changes, and the moment before the Bluetooth setup begins.
     */
    public interface BluetoothEvents {
        /**
         * Called after each rebuild; selectedDevice is null when no headset is connected.
         */
        void onBluetoothDevice(HiCloudBluetoothDevice selectedDevice, List<HiCloudBluetoothDevice> availableDevices);

        /**
         * Called on each start that gets past the adapter and permission check, before the proxy
         * is requested and the receiver registered.
         */
        void beforeBluetoothInit();
    }

    private final Context context;
    private final BluetoothEvents events;
    private final HiCloudThreadHelper workingThread;
    private final AudioManager audioManager;
    /**
     * Rebuilt from scratch by updateDevices, with new wrapper objects each time.
     */
    private final List<HiCloudBluetoothDevice> devices = new ArrayList<>();
    /**
     * Kept across rebuilds only while an equal device is still connected; startScoAudio can also
     * set it.
     */
    private HiCloudBluetoothDevice selectedDevice;
    private BluetoothHeadset headset;
    private boolean started;

    private final BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            workingThread.postRunnable(() -> {
                if (profile != BluetoothProfile.HEADSET) {
                    return;
                }
                // A proxy that arrives after stop is closed at once instead of being kept.
                if (!started) {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter != null) {
                        adapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
                    }
                    return;
                }
                headset = (BluetoothHeadset) proxy;
                updateDevices();
            });
        }

        @Override
        public void onServiceDisconnected(int profile) {
            workingThread.postRunnable(() -> {
                if (profile != BluetoothProfile.HEADSET) {
                    return;
                }
                // Losing the profile empties the list, since updateDevices reads nothing without a
                // proxy.
                headset = null;
                updateDevices();
            });
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            workingThread.postRunnable(() -> {
                if (!started) {
                    return;
                }
                if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(intent.getAction())) {
                    // A missing state extra counts as audio disconnected.
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
                    // Audio state changes only update the selected device's SCO state; this branch
                    // does not rebuild the list.
                    if (selectedDevice != null) {
                        if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                            selectedDevice.setScoConnected();
                        } else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                            selectedDevice.setDeviceAvailable();
                        }
                    }
                } else {
                    // Connection state changes are the other registered action, so they land here
                    // and rebuild the list.
                    updateDevices();
                }
            });
        }
    };

    private HiCloudBluetoothManager(Context context, BluetoothEvents events, HiCloudThreadHelper workingThread) {
        this.context = context;
        this.events = events;
        this.workingThread = workingThread;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static HiCloudBluetoothManager create(Context context, BluetoothEvents events, HiCloudThreadHelper workingThread) {
        return new HiCloudBluetoothManager(context, events, workingThread);
    }

    /**
     * Starts following headsets; does nothing without an adapter or the Bluetooth permission.
     */
    public void start() {
        if (started) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter or permission, started stays false, so a later stop does nothing and
        // no receiver is registered.
        if (adapter == null || context.checkSelfPermission(android.Manifest.permission.BLUETOOTH)
                != PackageManager.PERMISSION_GRANTED) {
            HiCloudLog.w(TAG, "Bluetooth is not available");
            return;
        }
        events.beforeBluetoothInit();
        // Set before the proxy request so that the proxy's connect task on the working thread is
        // not treated as late.
        started = true;
        // A refused proxy request is only logged; the receiver is still registered and started
        // stays true.
        if (!adapter.getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET)) {
            HiCloudLog.e(TAG, "BluetoothAdapter.getProfileProxy(HEADSET) failed");
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    public void stop() {
        if (!started) {
            return;
        }
        // Runs while selectedDevice is still set, so an active SCO link is ended before the state
        // is cleared.
        stopScoAudio();
        started = false;
        context.unregisterReceiver(receiver);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && headset != null) {
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
        }
        headset = null;
        devices.clear();
        selectedDevice = null;
    }

    /**
     * Routes call audio over SCO to the given headset, or to the selected one when null.
     */
    public boolean startScoAudio(HiCloudBluetoothDevice device) {
        // Passing null reuses the current selection; an explicit device also becomes the
        // selection.
        HiCloudBluetoothDevice target = device != null ? device : selectedDevice;
        if (target == null || audioManager == null) {
            return false;
        }
        selectedDevice = target;
        target.startScoConnecting();
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        return true;
    }

    public void stopScoAudio() {
        if (selectedDevice == null || audioManager == null) {
            return;
        }
        // Nothing is sent to AudioManager unless SCO was starting or connected on the selected
        // device.
        if (selectedDevice.isScoConnecting() || selectedDevice.isScoConnected()) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            selectedDevice.stopScoConnecting();
        }
    }

    private void updateDevices() {
        devices.clear();
        if (headset != null) {
            for (BluetoothDevice device : headset.getConnectedDevices()) {
                devices.add(new HiCloudBluetoothDevice(device));
            }
        }
        // List.contains compares by equals, so the previous selection survives only if one of the
        // new wrappers equals it. Otherwise the first connected headset is chosen, or null when
        // the list is empty.
        if (selectedDevice == null || !devices.contains(selectedDevice)) {
            selectedDevice = devices.isEmpty() ? null : devices.get(0);
        }
        // A copy is passed, so the next clear does not change the list the listener holds.
        events.onBluetoothDevice(selectedDevice, new ArrayList<>(devices));
    }
}
