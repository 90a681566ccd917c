/*
 * Tracks which audio outputs are available during a call, chooses one of them, and keeps Android's
 * AudioManager speakerphone, mute and mode settings in line with that choice. A single shared
 * instance comes from sharedInstance. start saves the phone's audio settings, builds the device
 * list, starts the Bluetooth manager and registers a headset-plug receiver, and stop undoes these
 * steps. Plug broadcasts, Bluetooth callbacks and the public start, stop, select and default
 * requests are each posted to workingThread, where they edit audioDevices and the selection. Most
 * selection changes then go through updateAudioDeviceState, which hands a listed device to
 * setAudioDeviceInternal and reports the result through AudioManagerEvents.
 */
package com.zalmevik.zalnovia.android.kit.engine.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.HiCloudThreadHelper;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudUtils;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase.AudioDeviceEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as a device collection indexed by position in audioDevices and as the listener for
 * Bluetooth device changes from HiCloudBluetoothManager.
 */
public class HiCloudAudioManager implements HiCloudRTCBase.IDeviceCollection, HiCloudBluetoothManager.BluetoothEvents {

    private final String TAG = "HiCloudAudioManager";

    /**
     * Lazily created single instance, read and written only under the class lock in sharedInstance
     * and destroyInstance.
     */
    static private HiCloudAudioManager hiCloudAudioManager;

    /**
     * start moves the state from UNINITIALIZED to RUNNING and stop moves it back. start refuses to
     * run unless the state is UNINITIALIZED, and stop refuses to run while it is.
     */
    private enum AudioManagerState {
        UNINITIALIZED,
        INITIALIZED,
        RUNNING,
    }

    /**
     * Wired Headset 广播接收者
     */
    private class WiredHeadsetReceiver extends BroadcastReceiver {

        /**
         * Values of the "state" and "microphone" extras of ACTION_HEADSET_PLUG; missing extras are
         * read as unplugged and no mic.
         */
        private static final int STATE_UNPLUGGED = 0;
        private static final int STATE_PLUGGED = 1;
        private static final int HAS_NO_MIC = 0;
        private static final int HAS_MIC = 1;

        @Override
        public void onReceive(Context context, final Intent intent) {

            // The broadcast is handled on workingThread so that it edits audioDevices and the
            // selection in the same queue as every other change.
            workingThread.postRunnable(() -> {
                int state = intent.getIntExtra("state", STATE_UNPLUGGED);
                int microphone = intent.getIntExtra("microphone", HAS_NO_MIC);
                String name = intent.getStringExtra("name");

                HiCloudLog.d(TAG, "WiredHeadsetReceiver.onReceive" + HiCloudUtils.getThreadInfo() + ": " + "a=" + intent.getAction() + ", s=" + (state == STATE_UNPLUGGED ? "unplugged" : "plugged")
                        + ", m=" + (microphone == HAS_MIC ? "mic" : "no mic") + ", n=" + name + ", sb=" + isInitialStickyBroadcast());

                // Registering for the sticky headset broadcast in start delivers the current plug
                // state at once. When that state matches what start already read into
                // hasWiredHeadset, nothing has changed and the event is dropped. Example: headset
                // already plugged, hasWiredHeadset true, sticky state 1, so return.
                if (isInitialStickyBroadcast() && hasWiredHeadset == (state == STATE_PLUGGED)) {
                    return;
                }

                // Updated before the branches because the Bluetooth fallback in onBluetoothDevice
                // reads this flag to decide whether a wired headset can take over.
                hasWiredHeadset = (state == STATE_PLUGGED);
                if (hasWiredHeadset) {
                    // 插入有线耳机，进行切换有线耳机设备操作，
                    // 防止重复添加有线耳机设备。
                    AudioDeviceEx wiredHeadSet = new AudioDeviceEx(HiCloudRTCBase.AudioDevice.WIRED_HEADSET);
                    // A wired entry is added only if no equal entry is already listed, so repeated
                    // plug events leave a single wired entry.
                    if (!isAvailableDevice(wiredHeadSet)) {
                        audioDevices.add(wiredHeadSet);
                    }
                    if (selectedAudioDevice != null)
                        HiCloudLog.i(TAG, "change to wired headset from:" + selectedAudioDevice.deviceType);

                    // 更新一下状态 (是否有蓝牙之类的)
                    updateAudioDeviceState(wiredHeadSet);
                } else {
                    // 拔出有线耳机之后，从设备列表中移除有线耳机，然后fallback到其他可用的设备
                    removeWiredHeadSet();

                    // A new device is chosen only when the wired headset was the selected output:
                    // the first listed Bluetooth entry, else the earpiece when the telephony
                    // feature is present, else the speaker. Example: no Bluetooth on a phone with
                    // telephony gives EARPIECE.
                    if (selectedAudioDevice != null && selectedAudioDevice.deviceType == HiCloudRTCBase.AudioDevice.WIRED_HEADSET) {
                        AudioDeviceEx fallbackDevice = null;
                        for (AudioDeviceEx device : audioDevices) {
                            if (device.deviceType == HiCloudRTCBase.AudioDevice.BLUETOOTH) {
                                fallbackDevice = device;
                                break;
                            }
                        }
                        if (fallbackDevice == null) {
                            fallbackDevice = new AudioDeviceEx(hasEarpiece() ? HiCloudRTCBase.AudioDevice.EARPIECE : HiCloudRTCBase.AudioDevice.SPEAKER_PHONE);
                        }

                        HiCloudLog.i(TAG, "on wired headset unplugged, fallback:" + fallbackDevice);
                        updateAudioDeviceState(fallbackDevice);
                        // The listener learns both the removed device and the one now in use.
                        if (audioManagerEvents != null) {
                            audioManagerEvents.onAudioDeviceDisconnected(HiCloudRTCBase.AudioDevice.WIRED_HEADSET, fallbackDevice.deviceType);
                        }
                    } else {
                        HiCloudLog.d(TAG, "on wired headset unplugged, not using, ignore");
                        // A null current device tells the listener the selection did not change.
                        if (audioManagerEvents != null) {
                            audioManagerEvents.onAudioDeviceDisconnected(HiCloudRTCBase.AudioDevice.WIRED_HEADSET, null);
                        }
                    }
                }
            });
        }
    }


    /**
     * 定义 AudioDevice 音频设备事件监听器
     */
    public interface AudioManagerEvents {
        /**
         * 音频设备已被移除时回调。
         */
        void onAudioDeviceDisconnected(HiCloudRTCBase.AudioDevice disconnectedDevice, @Nullable HiCloudRTCBase.AudioDevice currentDevice);

        /**
         * 音频设备已更改时回调。
         */
        void onAudioDeviceChanged(AudioDeviceEx selectedAudioDevice);
    }


    /**
     * Used for receiver registration, the audio system service and package feature checks.
     */
    private final Context context;

    /**
     * Taken from the AUDIO_SERVICE system service in the constructor.
     */
    @Nullable
    private AudioManager audioManager;
    private AudioManagerState amState;
    private BroadcastReceiver wiredHeadsetReceiver;
    /**
     * Whether a wired or USB headset is plugged in; read in start and kept current by the plug
     * receiver.
     */
    private boolean hasWiredHeadset;
    /**
     * The saved fields hold the phone's speaker, mute and mode settings captured in start and
     * restored in stop.
     */
    private boolean savedIsSpeakerPhoneOn;
    private boolean savedIsMicrophoneMute;
    /**
     * Set when a non-Bluetooth output stops SCO audio, so that the next Bluetooth selection
     * restarts SCO; it starts false.
     */
    private boolean disabledBlueToothHeadset;
    /**
     * Stays MODE_INVALID until start saves the real mode.
     */
    private int savedAudioMode = AudioManager.MODE_INVALID;
    /**
     * When false, start and stop return at once; the other methods do not check it.
     */
    private volatile boolean enable = true;

    /**
     * Created with this object as its BluetoothEvents listener, so Bluetooth device changes come
     * back through onBluetoothDevice.
     */
    private final HiCloudBluetoothManager bluetoothManager;

    // 构造函数中的系统默认
    private AudioDeviceEx userSelectedAudioDevice;
    /**
     * Speaker or earpiece used as the first choice in initAudioDevice; replaced by
     * setDefaultAudioDevice.
     */
    private AudioDeviceEx defaultAudioDevice;
    // 手动select选择的或自动的第一个可用
    private AudioDeviceEx selectedAudioDevice;

    /**
     * Selectable outputs: initAudioDevice adds the speaker, plus the earpiece and wired headset
     * when present, and each Bluetooth callback rebuilds the Bluetooth entries.
     */
    private final List<AudioDeviceEx> audioDevices = new ArrayList<>();

    // 访问音频设备事件执行的目标工作线程
    @NonNull
    final HiCloudThreadHelper workingThread;

    // 所有处理都在工作队列转换为同步
    @Nullable
    private AudioManagerEvents audioManagerEvents;

    @Override
    public int getCount() {
        return audioDevices.size();
    }

    /**
     * Returns null for an index at or past the end of the list.
     */
    @Override
    public String getDeviceName(int index) {
        if (audioDevices.size() <= index) return null;
        AudioDeviceEx audioDeviceEx = audioDevices.get(index);
        if (audioDeviceEx != null) {
            return audioDeviceEx.getDeviceName();
        }
        return null;
    }

    /**
     * The ID is the device's toString text, the same text getAudioDeviceEx matches when
     * selectAudioDevice is called.
     */
    @Override
    public String getDeviceID(int index) {
        if (audioDevices.size() <= index) return null;
        AudioDeviceEx audioDeviceEx = audioDevices.get(index);
        if (audioDeviceEx != null) {
            return audioDeviceEx.toString();
        }
        return null;
    }

    @Override
    public void enableModule(boolean enable) {
        this.enable = enable;
    }

    /**
     * Creates the instance on the first call. Later calls return it and ignore their arguments, so
     * the first context and workingThread stay in use.
     */
    public static HiCloudAudioManager sharedInstance(Context context, HiCloudThreadHelper workingThread) {
        synchronized (HiCloudAudioManager.class) {
            if (hiCloudAudioManager == null) {
                hiCloudAudioManager = new HiCloudAudioManager(context, workingThread);
            }
            return hiCloudAudioManager;
        }
    }

    /**
     * Only clears the static reference so the next sharedInstance builds a new object; it does not
     * call stop.
     */
    public static void destroyInstance() {
        synchronized (HiCloudAudioManager.class) {
            if (hiCloudAudioManager != null) {
                hiCloudAudioManager = null;
            }
        }
    }

    /// 本私有构造函数只允许在本类的静态方法中调用
    private HiCloudAudioManager(Context context, HiCloudThreadHelper workingThread) {

        HiCloudLog.d(TAG, "ctor");

        this.context = context;
        audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        // The Bluetooth manager is given the same workingThread this class posts to.
        bluetoothManager = HiCloudBluetoothManager.create(context, this, workingThread);
        wiredHeadsetReceiver = new WiredHeadsetReceiver();
        amState = AudioManagerState.UNINITIALIZED;

        // 构造函数中的系统默认设备初始化
        defaultAudioDevice = new AudioDeviceEx(HiCloudRTCBase.AudioDevice.SPEAKER_PHONE);
        userSelectedAudioDevice = defaultAudioDevice;

        HiCloudLog.d(TAG, "defaultAudioDevice: " + defaultAudioDevice);
        HiCloudUtils.logDeviceInfo(TAG);

        // Nothing in the constructor posts to the thread, and the receiver only uses it after
        // start registers it.
        this.workingThread = workingThread;
    }

    /**
     * 开始启动，进行audioManagerEvents回调方法的调用
     */
    public void start(final AudioManagerEvents audioManagerEvents) {
        HiCloudLog.d(TAG, "start");
        if (!enable) {
            return;
        }
        workingThread.postRunnable(Looper.myLooper(), () -> {
            // A second start without a stop in between is logged and ignored.
            if (amState != AudioManagerState.UNINITIALIZED) {
                HiCloudLog.e(TAG, "AudioManager is already active");
                return;
            }
            HiCloudLog.d(TAG, "AudioManager starts...");
            // The listener and state are set before initAudioDevice, which reports the first
            // selection through this listener.
            this.audioManagerEvents = audioManagerEvents;
            amState = AudioManagerState.RUNNING;

            // 保存电话的音频设置，为了stop时进行恢复
            savedAudioMode = audioManager.getMode();
            savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
            savedIsMicrophoneMute = audioManager.isMicrophoneMute();
            // The plug state read here is what the sticky headset broadcast is compared against.
            hasWiredHeadset = hasWiredHeadset();

            // 进行audio模式到 AudioManager.MODE_IN_COMMUNICATION 模式的转换
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

            setMicrophoneMute(false);   // 使麦克风处于unmuted状态

            // 加锁方式避免其他设备干扰
            synchronized (this) {
                // Cleared under the same lock that getSelectedAudioDevice reads with.
                selectedAudioDevice = null;
            }
            // 执行初始化操作
            audioDevices.clear();
            initAudioDevice();  // 这里会触发一次audioManagerEvents的onAudioDeviceChanged事件

            // 蓝牙相关的初始化操作，进行蓝牙设备信息的实时监听.
            bluetoothManager.start();

            // 注册 Wire Headset 的广播接收者
            registerReceiver(wiredHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

            HiCloudLog.d(TAG, "AudioManager started");
        });
    }

    public void stop() {
        if (!enable) {
            return;
        }
        workingThread.postRunnable(Looper.myLooper(), () -> {
            HiCloudLog.d(TAG, "stop");
            // Stopping before start, or stopping twice, is logged and ignored.
            if (amState == AudioManagerState.UNINITIALIZED) {
                HiCloudLog.e(TAG, "Trying to stop AudioManager in incorrect state: " + amState);
                return;
            }
            amState = AudioManagerState.UNINITIALIZED;

            // 取消注册 Wire Headset 的广播接收者
            unregisterReceiver(wiredHeadsetReceiver);

            // 蓝牙状态恢复
            bluetoothManager.stop();

            // 还原到start之前的麦克风和音频模式
            setSpeakerphoneOn(savedIsSpeakerPhoneOn);
            setMicrophoneMute(savedIsMicrophoneMute);
            audioManager.setMode(savedAudioMode);

            // 释放本对象引用，以便垃圾自动回收
            audioManagerEvents = null;

            HiCloudLog.d(TAG, "AudioManager stopped");
        });
    }

    /**
     * Returns true when the speakerphone's on/off state matches the target: on for SPEAKER_PHONE,
     * off for every other type. Example: target EARPIECE with the speaker on flips true to false,
     * so updateAudioDeviceState reapplies the device.
     */
    private boolean isDeviceConsistentWithSetting(HiCloudRTCBase.AudioDevice targetDevice) {
        boolean isSpeakerPhone = audioManager.isSpeakerphoneOn();
        switch (targetDevice) {
            case SPEAKER_PHONE:
                break;
            case BLUETOOTH:
            case EARPIECE:
            case WIRED_HEADSET:
            default:
                isSpeakerPhone = !isSpeakerPhone;
        }
        HiCloudLog.d(TAG, "isDeviceConsistentWithSetting(device=" + targetDevice + ")" + isSpeakerPhone);
        return isSpeakerPhone;
    }

    // 根据选中的设备设置扬声器与蓝牙 SCO 音频状态，并记录选中的设备
    private void setAudioDeviceInternal(AudioDeviceEx device) {
        HiCloudLog.d(TAG, "setAudioDeviceInternal(device=" + device + ")");
        // A device not in audioDevices is logged and left unselected, so a device must be listed
        // before it can be selected.
        if (isAvailableDevice(device)) {
            synchronized (this) {
                // The lock covers both the system changes and the final assignment, so
                // getSelectedAudioDevice does not see a device whose settings are only partly
                // applied.
                switch (device.deviceType) {
                    // 设备为扬声器，听筒，有线耳机时，进行蓝牙音频停止，设置扬声器
                    case SPEAKER_PHONE:
                    case EARPIECE:
                    case WIRED_HEADSET:
                        // The speaker is on only for SPEAKER_PHONE; the earpiece and the wired
                        // headset both need it off.
                        setSpeakerphoneOn(device.deviceType == HiCloudRTCBase.AudioDevice.SPEAKER_PHONE);
                        bluetoothManager.stopScoAudio();    // 停止蓝牙声音播放
                        disabledBlueToothHeadset = true;
                        break;
                    // 设备为BLUETOOTH时，进行蓝牙的start
                    case BLUETOOTH:
                        setSpeakerphoneOn(false);
                        bluetoothManager.start();
                        // SCO is restarted only if an earlier non-Bluetooth selection stopped it.
                        // The flag starts false, so the first Bluetooth selection does not call
                        // startScoAudio here.
                        if (disabledBlueToothHeadset) {
                            disabledBlueToothHeadset = false;
                            bluetoothManager.startScoAudio(null);
                        }
                        break;
                    default:
                        HiCloudLog.w(TAG, "Invalid audio device selection");
                }
                // 最后使用进行记录
                selectedAudioDevice = device;
            }
        } else {
            HiCloudLog.w(TAG, "setAudioDeviceInternal Invalid audio device selection:" + device + ", available devices:" + audioDevices);
        }
    }

    /**
     * Matching uses AudioDeviceEx.equals; null is never available.
     */
    private boolean isAvailableDevice(AudioDeviceEx device) {
        if (device == null) {
            return false;
        }
        // 遍历设备列表查找该设备
        for (AudioDeviceEx element : audioDevices) {
            if (element.equals(device)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 默认音频设备选择：扬声器或听筒（无听筒时使用扬声器）。
     */
    public void setDefaultAudioDevice(HiCloudRTCBase.AudioDevice device) {
        // Only SPEAKER_PHONE and EARPIECE are accepted, and EARPIECE becomes the speaker when the
        // telephony feature is missing. Other values are logged and the previous default is kept.
        workingThread.postRunnable(Looper.myLooper(), () -> {
            switch (device) {
                case SPEAKER_PHONE:
                    defaultAudioDevice = new AudioDeviceEx(device);
                    break;
                case EARPIECE:
                    if (hasEarpiece()) {
                        defaultAudioDevice = new AudioDeviceEx(device);
                    } else {
                        defaultAudioDevice = new AudioDeviceEx(HiCloudRTCBase.AudioDevice.SPEAKER_PHONE);
                    }
                    break;
                default:
                    HiCloudLog.e(TAG, "Invalid default audio device selection");
                    break;
            }
            // Takes effect at the next initAudioDevice, that is the next start; the current
            // selection is not changed here.
            userSelectedAudioDevice = defaultAudioDevice;
            HiCloudLog.d(TAG, "setDefaultAudioDevice(device=" + defaultAudioDevice + ")");
        });
    }

    /**
     * Changes selection of the currently active audio device.
     */
    public void selectAudioDevice(String deviceId) {
        workingThread.postRunnable(Looper.myLooper(), () -> {
            // The ID is matched against each listed device's toString, as produced by getDeviceID;
            // an unknown or empty ID yields null and is rejected.
            AudioDeviceEx queriedDevice = getAudioDeviceEx(deviceId);
            if (!isAvailableDevice(queriedDevice)) {
                HiCloudLog.e(TAG, "Can not select " + queriedDevice + " from available " + audioDevices);
                return;
            }

            // 从外面选择音频设备，等价于用户选择
            if (!queriedDevice.equals(getSelectedAudioDevice())) {
                updateAudioDeviceState(queriedDevice);
                this.userSelectedAudioDevice = queriedDevice;
            } else {
                HiCloudLog.w(TAG, "already select the audio device: " + queriedDevice);
            }
        });
    }

    /**
     * Returns current selected audio device.
     */
    public AudioDeviceEx getSelectedAudioDevice() {
        synchronized (this) {
            return selectedAudioDevice;
        }
    }

    /**
     * Returns current available audio devices.
     */
    public List<AudioDeviceEx> getAvailableAudioDevice() {
        synchronized (this) {
            // Returns the live list, not a copy, so callers see later edits made on the working
            // thread.
            return audioDevices;
        }
    }

    /**
     * Notifies the listener of the currently selected audio device.
     */
    public void getDeviceInfo() {
        // Posted so that the report is ordered after any device change already queued.
        workingThread.postRunnable(Looper.myLooper(), () -> {
            if (audioManagerEvents != null) {
                audioManagerEvents.onAudioDeviceChanged(getSelectedAudioDevice());
            }
        });
    }

    private AudioDeviceEx getAudioDeviceEx(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            for (AudioDeviceEx device : audioDevices) {
                if (TextUtils.equals(device.toString(), deviceId)) {
                    return device;
                }
            }
        }
        return null;
    }

    private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter);
    }

    private void unregisterReceiver(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    /**
     * Calls the system only when the requested state differs from the current one;
     * setMicrophoneMute below works the same way.
     */
    private void setSpeakerphoneOn(boolean on) {
        boolean wasOn = audioManager.isSpeakerphoneOn();
        if (wasOn == on) {
            return;
        }
        audioManager.setSpeakerphoneOn(on);
    }

    private void setMicrophoneMute(boolean on) {
        boolean wasMuted = audioManager.isMicrophoneMute();
        if (wasMuted == on) {
            return;
        }
        audioManager.setMicrophoneMute(on);
    }

    /**
     * The telephony feature serves as the test for a built-in earpiece.
     */
    private boolean hasEarpiece() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    // Returns true if device has microphone capability
    public boolean hasMicrophone() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    @Deprecated
    private boolean hasWiredHeadset() {
        // Before Android M the isWiredHeadsetOn check is used. From M the device list is scanned,
        // and a wired headset or a USB output device counts.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return audioManager.isWiredHeadsetOn();
        } else {
            final AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            for (AudioDeviceInfo device : devices) {
                final int type = device.getType();
                if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    HiCloudLog.d(TAG, "hasWiredHeadset: " + "found wired headset");
                    return true;
                } else if (type == AudioDeviceInfo.TYPE_USB_DEVICE && device.isSink()) {
                    HiCloudLog.d(TAG, "hasWiredHeadset: " + "found USB audio device");
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * 初始化当前系统的音频设备：本机扬声器，本机听筒(如果有)，有线耳机(如果有)
     */
    public void initAudioDevice() {
        HiCloudLog.d(TAG, "initAudioDevice: " + "wired headset=" + hasWiredHeadset);
        // Starts from the configured default, but a plugged headset replaces it as the first
        // selection. Example: default SPEAKER_PHONE with a headset in gives WIRED_HEADSET.
        AudioDeviceEx defaultSettingDevice = defaultAudioDevice;
        userSelectedAudioDevice = defaultSettingDevice;

        //初始化时添加本机扬声器
        audioDevices.add(new AudioDeviceEx(HiCloudRTCBase.AudioDevice.SPEAKER_PHONE));
        //如果有听筒就添加本机听筒
        if (hasEarpiece()) {
            audioDevices.add(new AudioDeviceEx(HiCloudRTCBase.AudioDevice.EARPIECE));
        }

        //如果有耳机添加耳机
        if (hasWiredHeadset) {
            defaultSettingDevice = new AudioDeviceEx(HiCloudRTCBase.AudioDevice.WIRED_HEADSET);
            audioDevices.add(defaultSettingDevice);
        }

        // Called directly rather than through updateAudioDeviceState, so the listener gets the
        // single onAudioDeviceChanged below.
        setAudioDeviceInternal(defaultSettingDevice);  // 设备的初始化
        HiCloudLog.d(TAG, "New device status: available=" + audioDevices + ", selected=" + defaultSettingDevice);
        if (audioManagerEvents != null) {
            // 对外通知默认的配置设备，这里会将该设备通过onAudioDeviceChanged方法在通知出去，以便上层进行设备信息的展示
            audioManagerEvents.onAudioDeviceChanged(getSelectedAudioDevice());
        }
    }

    private void removeWiredHeadSet() {
        // The loop stops right after removing, because continuing a for-each over a list it has
        // just changed would throw ConcurrentModificationException. Only the first wired entry is
        // removed.
        for (AudioDeviceEx element : audioDevices) {
            if (element.deviceType == HiCloudRTCBase.AudioDevice.WIRED_HEADSET) {
                audioDevices.remove(element);
                break;
            }
        }
    }

    /**
     * 将可用的设备设为当前选中的设备（已选中且与系统设置一致时不处理），
     * 然后通过audioManagerEvents的onAudioDeviceChanged回调通知当前选中的设备。
     */

    public void updateAudioDeviceState(AudioDeviceEx changedDeviceState) {
        HiCloudLog.d(TAG,
                "--- updateAudioDeviceState:" + changedDeviceState + ", "
                        + (hasWiredHeadset ? "has" : "no") + " wired" + ", available:" + audioDevices + ", selected:" + selectedAudioDevice);

        // 仅处理可用音频设备列表中的设备
        if (isAvailableDevice(changedDeviceState)) {
            AudioDeviceEx currentDevice = getSelectedAudioDevice();

            // 与当前选中的设备相同且与系统扬声器设置一致时不处理，否则重新设置设备
            if (changedDeviceState.equals(currentDevice) &&
                    isDeviceConsistentWithSetting(currentDevice.deviceType)) {
                HiCloudLog.d(TAG, "updateAudioDeviceState unselect devices changed");
            } else {
                // 设置当前的设备,重新处理音频处理的逻辑
                setAudioDeviceInternal(changedDeviceState);
                HiCloudLog.d(TAG, "updateAudioDeviceState changed:" + changedDeviceState);
            }
        }

        // 对外界通知当前选中的音频设备
        if (audioManagerEvents != null) {
            audioManagerEvents.onAudioDeviceChanged(getSelectedAudioDevice());
        }
        HiCloudLog.d(TAG, "--- updateAudioDeviceState done");
    }

    /**
     * 蓝牙设备列表或选中的蓝牙设备变化时回调，在工作线程中更新音频设备列表和选中的设备。
     */
    @Override
    public void onBluetoothDevice(HiCloudBluetoothDevice selectedDevice, List<HiCloudBluetoothDevice> availableDevices) {
        workingThread.postRunnable(() -> {
            HiCloudLog.d(TAG, "onBluetoothDevice, selectedDevice:" + selectedDevice
                    + ",availableDevices:" + availableDevices);

            AudioDeviceEx selectedAudioDevice = null;
            // 进行音频列表进行蓝牙的删除
            Iterator<AudioDeviceEx> iterator = audioDevices.iterator();
            while (iterator.hasNext()) {
                AudioDeviceEx device = iterator.next();
                if (device.deviceType == HiCloudRTCBase.AudioDevice.BLUETOOTH) {
                    iterator.remove();
                }
            }
            //如果当前可用设备大于0则添加所有的可用的设备
            if (availableDevices.size() > 0) {
                for (HiCloudBluetoothDevice device : availableDevices) {
                    AudioDeviceEx d = new AudioDeviceEx(HiCloudRTCBase.AudioDevice.BLUETOOTH);
                    d.setDeviceName(device.getDevice().getName());
                    d.setDeviceAddress(device.getDevice().getAddress());
                    audioDevices.add(d);
                    // The reported selection is matched with HiCloudBluetoothDevice.equals, and
                    // its new entry becomes the device to select.
                    if (device.equals(selectedDevice)) {
                        selectedAudioDevice = d;
                    }
                }
            }

            // 更新当前状态
            if (selectedAudioDevice != null) {
                updateAudioDeviceState(selectedAudioDevice);
            } else {
                // 进行插拔事件的判断，selectedDevice为none 一定处于插拔的情况
                if (this.selectedAudioDevice.deviceType == HiCloudRTCBase.AudioDevice.BLUETOOTH) {
                    // The fallback prefers the wired headset, then the earpiece, then the speaker.
                    // Example: no headset on a phone with telephony gives EARPIECE.
                    AudioDeviceEx fallbackDevice = new AudioDeviceEx(hasWiredHeadset ? HiCloudRTCBase.AudioDevice.WIRED_HEADSET : (hasEarpiece() ? HiCloudRTCBase.AudioDevice.EARPIECE : HiCloudRTCBase.AudioDevice.SPEAKER_PHONE));  // 首选为有线耳机，其次为听筒
                    HiCloudLog.i(TAG, "onBluetoothDevice unplugged, fallback:" + fallbackDevice);
                    updateAudioDeviceState(fallbackDevice);
                    if (audioManagerEvents != null) {
                        audioManagerEvents.onAudioDeviceDisconnected(HiCloudRTCBase.AudioDevice.BLUETOOTH, fallbackDevice.deviceType);
                    }
                } else {    // 非当前使用的蓝牙设备被拔出，回调中不给出 fallback 设备
                    HiCloudLog.d(TAG, "onBluetoothDevice unplugged, not using, ignore");
                    if (audioManagerEvents != null) {
                        audioManagerEvents.onAudioDeviceDisconnected(HiCloudRTCBase.AudioDevice.BLUETOOTH, null);
                    }
                }
            }
        });
    }

    /**
     * Turns the speaker off directly on the caller's thread, not through workingThread.
     */
    @Override
    public void beforeBluetoothInit() {
        setSpeakerphoneOn(false);
    }
}
