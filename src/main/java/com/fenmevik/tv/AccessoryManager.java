package com.fenmevik.tv;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.fenmevik.tv.common.IAccessoryListener;
import com.fenmevik.tv.internal.BaseManager;
import com.fenmevik.tv.service.IAccessoryRemoteService;
import com.fenmevik.tv.service.IAccessoryServiceObserver;
import com.fenmevik.tv.service.IConfigurationRemoteService;
import com.fenmevik.tv.service.IConfigurationServiceObserver;
import com.fenmevik.tv.service.ISourceRemoteService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Use this class to control surround sound and HTPC (input box) options.
 *
 */
public class AccessoryManager extends BaseManager {
    private static final String TAG = "AccessoryManager";
    /**
     * DEBUG only gates the verbose connection logs. The notification log in ServiceObserver is
     * always written.
     */
    private static boolean DEBUG = false;

    /**
     * The single process-wide instance, created on the first getInstance call.
     */
    private static AccessoryManager mAccessoryManager;
    /**
     * Listeners notified by ServiceObserver, in the order they were added.
     */
    private List<IAccessoryListener> mListeners = new CopyOnWriteArrayList<IAccessoryListener>();
    private IAccessoryServiceObserver mServiceObserver;
    private IAccessoryRemoteService mAccessoryRemoteService;
    private IConfigurationRemoteService mConfigurationRemoteService;
    private IConfigurationServiceObserver mConfigurationServiceObserver;
    private ISourceRemoteService mSourceRemoteService;

    /**
     * Gets an instance of this class.
     *
     * @param context
     *            The context in which the functions will run. This will most
     *            likely be the application that the user is interacting with.
     *
     * @return Returns an instance of the AccessoryManager class.
     */
    public static AccessoryManager getInstance(Context context) {
        // The context from the first call is the one kept. Contexts passed on later calls are
        // ignored once the instance exists.
        if (mAccessoryManager == null) {
            mAccessoryManager = new AccessoryManager(context);
        }
        return mAccessoryManager;
    }

    /**
     * AccessoryManager constructor.
     *
     * @param context
     *            The context in which the functions will run.
     */
    AccessoryManager(Context context) {
        // Three separate bindings are made, each with its own connection. Each connection calls
        // onServiceBound when it connects and onServiceUnbound before its field is cleared. A
        // failed binding is only logged and leaves that field null.
        super(context);
        if (!createServiceBinding(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder intf) {
                mConfigurationRemoteService = IConfigurationRemoteService.Stub.asInterface(intf);
                if (DEBUG) {
                    Log.d(TAG, "onServiceConnected... remote service: "
                            + mConfigurationRemoteService);
                }
                // A fresh observer is created on every connect, so after a reconnect, disconnect
                // unregisters the most recent one.
                mConfigurationServiceObserver = new ConfigurationServiceObserver();
                try {
                    if (mConfigurationRemoteService != null) {
                        mConfigurationRemoteService.registerObserver(mConfigurationServiceObserver);
                        if (DEBUG) Log.d(TAG, "RegisterObserver Finished.....");
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "registerObserver failed!:", e);
                }
                // Called after the registration attempt, even when registration failed.
                onServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The base class is told first, while the field still holds the old service.
                onServiceUnbound();
                mConfigurationRemoteService = null;
                if (DEBUG) {
                    Log.d(TAG, "onServiceDisonnected... remote service: "
                            + mConfigurationRemoteService);
                }
            }
        }, "com.fenmevik.tv.service", "com.fenmevik.tv.service.ConfigurationService"))
            Log.e(TAG, "Service binding (ConfigurationService) FAILED.");
        if (!createServiceBinding(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder intf) {
                mAccessoryRemoteService = IAccessoryRemoteService.Stub.asInterface(intf);
                if (DEBUG) {
                    Log.d(TAG, "onServiceConnected... remote service: "
                            + mAccessoryRemoteService);
                }
                // Same pattern as the configuration connection: a new observer on every connect,
                // and onServiceBound called whether or not registration succeeded.
                mServiceObserver = new ServiceObserver();
                try {
                    mAccessoryRemoteService.registerObserver(mServiceObserver);
                } catch (RemoteException e) {
                    Log.e(TAG, "registerObserver failed!:", e);
                }
                onServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The base class is told before the accessory field is cleared.
                onServiceUnbound();
                mAccessoryRemoteService = null;
                if (DEBUG) {
                    Log.d(TAG, "onServiceDisconnected... accessory service");
                }
            }
        }, "com.fenmevik.tv.service", "com.fenmevik.tv.service.AccessoryService"))
            Log.e(TAG, "AccessoryService binding FAILED.");
        // The source service needs no observer. It is passed as the second argument to the sound
        // box getters and setters below.
        if (!createServiceBinding(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder intf) {
                mSourceRemoteService = ISourceRemoteService.Stub.asInterface(intf);
                if (DEBUG) Log.d(TAG, "onServiceConnected... remote service: " + mSourceRemoteService);
                onServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The base class is told before the source field is cleared.
                onServiceUnbound();
                mSourceRemoteService = null;
                if (DEBUG) Log.d(TAG, "onServiceDisonnected... mSourceRemoteService");
            }
        }, "com.fenmevik.tv.service", "com.fenmevik.tv.service.SourceService"))
            Log.e(TAG, "AccessoryService binding FAILED.");
    }


    /**
     * Ready only when the configuration service passes checkServiceBound and the other two
     * services are connected. A RemoteException from that check counts as not bound.
     */
    protected boolean checkAllServicesBound() {
        boolean boundStatus = false;
        try {
            boundStatus = checkServiceBound(mConfigurationRemoteService);            
        } catch (RemoteException ex) {
            ex.printStackTrace();
            return false;
        }
        boundStatus = boundStatus
                && (mAccessoryRemoteService!=null) && mSourceRemoteService!=null;
        return boundStatus;
    }

    /**
     * Observers are unregistered before super.disconnect runs. A failure on either one is logged,
     * and the remaining steps still run.
     */
    public void disconnect() {
        if (mConfigurationRemoteService != null) {
            try {
                mConfigurationRemoteService.unregisterObserver(mConfigurationServiceObserver);
            } catch (RemoteException e) {
                Log.e(TAG, "error disconnect");
            }
        }
        if (mAccessoryRemoteService != null) {
            try {
                mAccessoryRemoteService.unregisterObserver(mServiceObserver);
            } catch (RemoteException e) {
                Log.e(TAG, "error disconnect");
            }
        }
        super.disconnect();
    }

    public void addListener(IAccessoryListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified at most once per
        // event.
        if (listener != null && mListeners.contains(listener) == false) {
            mListeners.add(listener);
        }
    }

    public void removeListener(IAccessoryListener listener) {
        // Removing null, or a listener that was never added, does nothing.
        if (listener != null && mListeners.contains(listener) == true) {
            mListeners.remove(listener);
        }
    }

    /**
     * Receives accessory events from the remote service. Binder callbacks arrive on a binder
     * thread, so listeners are called on that thread rather than the main thread.
     */
    private class ServiceObserver extends IAccessoryServiceObserver.Stub {

        @Override
        public void voiceBoxNotification(int what) {
            // Logs the listener count and the calling thread on every event, whatever the DEBUG
            // setting.
            Log.d(TAG, "Notifying (" + mListeners.size() + ") Accessory observers on "
                    + Thread.currentThread().getName());
            for (IAccessoryListener listener : mListeners) {
                listener.voiceBoxNotification(what);
            }
        }
    }

    /**
     * Sets the projection mode of an HTPC (input box).
     *
     * @param mode
     *            Projection mode.
     *
     * @return Returns true for success and false if the value fails to be
     *         updated.
     */
    public boolean setProjectionMode(int mode) {
        // Each setting is addressed by a numeric id, and a getter must use the same id as its
        // setter. These input box settings pass 0 as the second argument, where the sound box
        // settings pass the source service.
        return setConfigurationIntValue(
                mConfigurationRemoteService, 0,
                83886086, mode);
    }

    /**
     * Gets the projection mode of an HTPC (input box).
     *
     * @return Returns one of the projection mode constants.
     */
    public int getProjectionMode() {
        // Same id as setProjectionMode.
        return getConfigurationIntValue(
                mConfigurationRemoteService, 0,
                83886086);
    }

    /**
     * Sets video geometric correction for the HTPC (input box).
     *
     * @param type
     *            Correction type.
     *
     * @return Returns true for success and false if the value fails to be
     *         updated.
     */
    public boolean setGeometricCorrection(int type) {
        return setConfigurationIntValue(
                mConfigurationRemoteService, 0,
                83886087, type);
    }

    /**
     * Gets the video correction mode of the HTPC.
     *
     * @return Returns one of the video correction values.
     */
    public int getGeometricCorrection() {
        return getConfigurationIntValue(
                mConfigurationRemoteService, 0,
                83886087);
    }

    /**
     * Sets customized energy saving mode value.
     *
     * @param value
     *            The customized value to be set. Integer parameter.
     *
     * @return Returns true if the set was successful and false if the value
     *         failed to be set.
     */
    public boolean setCustomEnergySavingValue(int value) {
        return setConfigurationIntValue(
                mConfigurationRemoteService, 0,
                83886103, value);
    }

    /**
     * Gets customized energy saving mode value.
     *
     * @return Returns the customized energy saving mode value.
     */
    public int getCustomEnergySavingValue() {
        return getConfigurationIntValue(
                mConfigurationRemoteService, 0,
                83886103);
    }

    /**
     * Sets the energy saving mode for the display panel.
     *
     * @param mode
     *            Integer parameter with the energy saving mode.
     *
     * @return Returns true if the set was successful and false if the value
     *         failed to be set.
     */
    public boolean setEnergySavingMode(int mode) {
        return setConfigurationIntValue(
                mConfigurationRemoteService, 0,
                83886088, mode);
    }

    /**
     * Gets the energy saving mode of the display panel.
     *
     * @return Returns the type of saving mode being used.
     */
    public int getEnergySavingMode() {
        return getConfigurationIntValue(
                mConfigurationRemoteService, 0,
                83886088);
    }

    /**
     * Sets the sound effect mode for the HTPC (input box).
     *
     * @param effect
     *            Sound effect type.
     *
     * @return Returns true if the mode is successfully set, and false otherwise.
     */
    public boolean setSoundEffect(int effect) {
        return setConfigurationIntValue(
                mConfigurationRemoteService, 0,
                83886089, effect);
    }

    /**
     * Gets the sound effect of the HTPC (input box).
     *
     * @return Returns sound effect type.
     */
    public int getSoundEffect() {
        return getConfigurationIntValue(
                mConfigurationRemoteService, 0,
                83886089);
    }

    /**
     * Sets the effector of the HTPC (input box).
     *
     * @param effector
     *            Effector type.
     *
     * @return Returns true for successful set or false.
     */
    public boolean setEffector(int effector) {
        return setConfigurationIntValue(
                mConfigurationRemoteService, 0,
                83886090, effector);
    }

    /**
     * Gets the effector of the HTPC (input box).
     *
     * @return Returns current effector value.
     */
    public int getEffector() {
        return getConfigurationIntValue(
                mConfigurationRemoteService, 0, 83886090);
    }

    /**
     * Sets the MIC volume of the HTPC (input box).
     *
     * @param value
     *            Volume of the MIC.
     *
     * @return Returns true for successful set or false.
     */
    public boolean setMICVolume(int value) {
        return setConfigurationIntValue(
                mConfigurationRemoteService, 0,
                83886091, value);
    }

    /**
     * Gets the MIC volume of the HTPC (input box).
     *
     * @return Returns MIC volume.
     */
    public int getMICVolume() {
        return getConfigurationIntValue(
                mConfigurationRemoteService, 0,
                83886091);
    }

    /**
     * Sets the music volume of the HTPC (input box).
     *
     * @param value
     *            Volume of music.
     *
     * @return Returns true for successful set or false.
     */
    public boolean setMusicVolume(int value) {
        return setConfigurationIntValue(
                mConfigurationRemoteService, 0,
                83886092, value);
    }

    /**
     * Gets the Music volume of the HTPC (input box).
     *
     * @return music volume (int)
     */
    public int getMusicVolume() {
        return getConfigurationIntValue(
                mConfigurationRemoteService, 0,
                83886092);
    }

    /**
     * Sets the sing mode of the HTPC (input box).
     *
     * @param mode
     *            Integer parameter used to set the sing mode.
     *
     * @return Returns true for successful set or false.
     */
    public boolean setSingMode(int mode) {
        return setConfigurationIntValue(
                mConfigurationRemoteService, 0,
                83886093, mode);
    }

    /**
     * Gets the sing mode of the HTPC (input box).
     *
     * @return Returns the current sing mode.
     */
    public int getSingMode() {
        return getConfigurationIntValue(
                mConfigurationRemoteService, 0,
                83886093);
    }

    /**
     * Sets the voice pitch of the HTPC (input box).
     *
     * @param range
     *            Integer parameter used to set the voice pitch.
     *
     * @return Returns true for successful set or false.
     */
    public boolean setToneValue(int range) {
        return setConfigurationIntValue(
                mConfigurationRemoteService, 0,
                83886094, range);
    }

    /**
     * Gets the voice pitch of the HTPC (input box).
     *
     * @return Returns current voice pitch value.
     */
    public int getToneValue() {
        return getConfigurationIntValue(
                mConfigurationRemoteService, 0,
                83886094);
    }

    /**
     * Sets the echo effector of the HTPC (input box) mixing out.
     *
     * @param value
     *            Integer parameter used to set the audio effect.
     *
     * @return Returns true for successful set or false.
     */
    public boolean setAudioEffect(int value) {
        return setConfigurationIntValue(
                mConfigurationRemoteService, 0,
                83886095, value);
    }

    /**
     * Gets the echo effector of the HTPC (input box) mixing out.
     *
     * @return Returns current audio effect.
     */
    public int getAudioEffect() {
        return getConfigurationIntValue(
                mConfigurationRemoteService, 0,
                83886095);
    }

    /**
     * Gets the bass volume of the HTPC.
     *
     * @return Returns bass volume value.
     */
    public int getBassVolume() {
        // The sound box settings pass the source service as the second argument instead of 0.
        return getConfigurationIntValue(
                mConfigurationRemoteService, mSourceRemoteService, 83886081);
    }

    /**
     * Sets the bass volume of the HTPC.
     *
     * @param value
     *            Integer parameter used to set the bass volume.
     *
     * @return Returns true for successful set or false.
     */
    public boolean setBassVolume(int value) {
        return setConfigurationIntValue(
                mConfigurationRemoteService, mSourceRemoteService,
                83886081, value);
    }

    /**
     * Gets the surround volume of the HTPC.
     *
     * @return Returns surround volume.
     */
    public int getSurroundVolume() {
        return getConfigurationIntValue(
                mConfigurationRemoteService, mSourceRemoteService, 83886082);
    }

    /**
     * Sets the surround volume of the HTPC.
     *
     * @param value
     *            Integer parameter used to set surround volume.
     *
     * @return Returns true for successful set or false.
     */
    public boolean setSurroundVolume(int value) {
        return setConfigurationIntValue(
                mConfigurationRemoteService, mSourceRemoteService,
                83886082, value);
    }

    /**
     * Gets the mode of the sound box layout.
     *
     * @return Returns the type of layout.
     */
    public int getSoundboxLayout() {
        return getConfigurationIntValue(
                mConfigurationRemoteService, mSourceRemoteService, 83886083);
    }

    /**
     * Sets the mode of the sound box layout.
     *
     * @param value
     *            Integer parameter used to the set layout.
     *
     * @return Returns true for successful set or false.
     */
    public boolean setSoundboxLayout(int value) {
        return setConfigurationIntValue(
                mConfigurationRemoteService, mSourceRemoteService,
                83886083, value);
    }

    /**
     * Gets the equalizer value of the sound box.
     *
     * @return Returns an array of integers that represent equalizer (EQ) values.
     */
    public int[] getEqualizerValue() {
        // The equalizer is read as an int array under a single id. The length of the array is
        // decided by the service.
        return getConfigurationIntArrayValue(
                mConfigurationRemoteService, mSourceRemoteService,
                83886084);
    }

    /**
     * Sets the equalizer value of the sound box.
     *
     * @param values
     *            Integer array parameter to set equalizer values.
     *
     * @return Returns true for successful set or false.
     */
    public boolean setEqualizerValue(int[] values) {
        // The whole array is written under a single id, the same id getEqualizerValue reads.
        return setConfigurationIntArrayValue(
                mConfigurationRemoteService, mSourceRemoteService,
                83886084, values);
    }

    /**
     * Gets the sound field of the sound box.
     *
     * @return Returns current sound field.
     */
    public int getSoundField() {
        return getConfigurationIntValue(
                mConfigurationRemoteService, mSourceRemoteService, 83886085);
    }

    /**
     * Sets the sound field of the sound box.
     *
     * @param value
     *            Integer parameter used to set the sound field.
     *
     * @return Returns true for successful set or false.
     */
    public boolean setSoundField(int value) {
        return setConfigurationIntValue(
                mConfigurationRemoteService, mSourceRemoteService,
                83886085, value);
    }

    /**
     * Sets the parental control protection.
     *
     * @param value
     *            Integer parameter. 1 turns it on, any other value turns it off.
     *
     * @return Returns true for successful set or false.
     */
    public boolean setChildProtect(int value) {
        // Only exactly 1 turns protection on. Any other value, for example 2 or -1, turns it off.
        return setConfigurationBooleanValue(
                mConfigurationRemoteService, mSourceRemoteService,
                83886096, (value == 1));
    }

    /**
     * Gets the parental control status.
     *
     * @return Possible values are 1 (on) and 0 (off).
     */
    public int getChildProtect() {
        // The stored boolean is mapped back to 1 or 0, the same values setChildProtect treats as
        // on and off.
        boolean result = getConfigurationBooleanValue(
                mConfigurationRemoteService, mSourceRemoteService, 83886096);
        return result ? 1 : 0;
    }

    /**
     * Reads a different id from getChildProtect, so the result can differ from the on/off setting.
     */
    public boolean getChildProtectStatus() {
        return getConfigurationBooleanValue(
                mConfigurationRemoteService, mSourceRemoteService, 83886105);
    }
    
    /**
     * Takes an int mode rather than on/off, and uses an id of its own.
     */
    public boolean setChildProtectMode(int mode) {
        return setConfigurationIntValue(
                mConfigurationRemoteService, mSourceRemoteService, 83886106, mode);
    }

    /**
     * Sets the mcu upgrade switch.
     *
     * @param value
     *           Integer parameter. 1 turns it on, any other value turns it off.
     *
     * @return Returns true for successful set or false.
     */
    public boolean setMcuUpdateSwitch(int value) {
        // Only 1 turns the switch on. It shares its id with getDisplayPanelUpgradeMode, which
        // reads this switch back.
        return setConfigurationBooleanValue(
                mConfigurationRemoteService, mSourceRemoteService, 83886097, (value == 1));
    }

    /**
     * Gets the display panel upgrade mode.
     *
     * @return Returns the state of the mcu upgrade switch.
     */
    public boolean getDisplayPanelUpgradeMode() {
        // Same id as setMcuUpdateSwitch, so this returns that switch's state.
        return getConfigurationBooleanValue(
                mConfigurationRemoteService, mSourceRemoteService, 83886097);
    }

    /**
     * Sets the automatic detection switch.
     *
     * @param value
     *            Integer parameter. 1 turns it on, any other value turns it off.
     *
     * @return Returns true for successful set or false.
     */
    public boolean setADSSwitch(int value){
        // Same rule as setChildProtect: only 1 turns it on, any other value turns it off.
        return setConfigurationBooleanValue(
                mConfigurationRemoteService, mSourceRemoteService, 83886107, (value == 1));
    }

    /**
     * Gets the status of automatic detection mode.
     *
     * @return Returns true if automatic detection is on, false otherwise.
     */
    public boolean getADSMode() {
        // Same id as setADSSwitch.
        return getConfigurationBooleanValue(
                mConfigurationRemoteService, mSourceRemoteService, 83886107);
    }

    /**
     * Gets the sound box status.
     *
     * @return Returns an integer value to indicate the current status.
     */
    public int getSoundboxStatus(){
        // Read-only in this class; no setter uses this id.
        return getConfigurationIntValue(
                mConfigurationRemoteService, mSourceRemoteService, 83886104);
    }

    /**
     * Turns on/off the LED buzzer.
     *
     * @param on
     *            Boolean parameter to turn on or off. Possible values are true
     *            and false.
     *
     * @return Returns true for successful set or false.
     */
    public boolean setLEDAlarm(boolean on) {
        // Takes a boolean directly, unlike the other switches, which map an int.
        return setConfigurationBooleanValue(
                mConfigurationRemoteService, mSourceRemoteService, 83886098, on);
    }

    /**
     * Indicates whether or not the LED buzzer is turned on.
     *
     * @return Returns true if the LED alarm is on or returns false if it is off.
     */
    public boolean isLEDAlarmEnabled(){
        // Same id as setLEDAlarm.
        return getConfigurationBooleanValue(
                mConfigurationRemoteService, mSourceRemoteService, 83886098);
    }

    /**
     * Gets the light sensor status.
     *
     * @return Returns an integer value to indicate the light sensor status.
     */
    public int getLightSensor() {
        // Read-only in this class; no setter uses this id.
        return getConfigurationIntValue(
                mConfigurationRemoteService, mSourceRemoteService, 83886100);
    }

    /**
     * Sets the karaoke reverb mode for the HTPC (input box).
     *
     * @param reverb
     *            Reverb block value.
     *
     * @return Returns true for successful set or false.
     */
    public boolean setKaraokeReverb(int reverb) {
        // Like the other input box settings, this passes 0 rather than the source service.
        return setConfigurationIntValue(mConfigurationRemoteService, 0,
                83886101, reverb);
    }

    /**
     * Gets the karaoke reverb mode for the HTPC (input box).
     *
     * @return Returns one of the reverb block constants.
     */
    public int getKaraokeReverb() {
        // Same id as setKaraokeReverb, and also passes 0 as the second argument.
        return getConfigurationIntValue(mConfigurationRemoteService, 0,
                83886101);
    }

}
