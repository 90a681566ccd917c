/*
 * Exposes TV audio settings through three remote services: a configuration service, an audio
 * service and a source service. The constructor binds each one through the base class, and its
 * proxy is cached in a field once its connection callback fires. Most getters and setters pass a
 * fixed numeric key, with the configuration and source proxies, to the base class's typed
 * configuration helpers. The rest call the audio service directly and return a fixed fallback
 * value (or do nothing) when it is unbound or a remote call fails. The connection callbacks write
 * the service fields and the accessors read them, so calls made before a callback runs, or after a
 * disconnect, find a null field.
 */
package com.fenmevik.tv;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.Log;

import com.fenmevik.tv.internal.BaseManager;
import com.fenmevik.tv.service.IAudioRemoteService;
import com.fenmevik.tv.service.IConfigurationRemoteService;
import com.fenmevik.tv.service.IConfigurationServiceObserver;
import com.fenmevik.tv.service.ISourceRemoteService;

/**
 * Each accessor reads the service fields at call time rather than keeping its own reference, so a
 * reconnect, which replaces a field, is picked up by the next call with no further work.
 */
public class AudioManager extends BaseManager {
    private static final String TAG = AudioManager.class.getSimpleName();
    /**
     * Gates every debug log in this class; while it stays false, none of those log calls run.
     */
    private static boolean DEBUG = false;
    
    /**
     * A new instance is created in the configuration-service connect callback and registered
     * there, then unregistered in disconnect; it stays null until the first connect.
     */
    private IConfigurationServiceObserver mConfigurationServiceObserver;
    
    /**
     * Set from the binder on connect and cleared on disconnect; while null, the
     * configuration-backed accessors have no proxy to hand to the helpers.
     */
    private IConfigurationRemoteService mConfigurationRemoteService;
    /**
     * Never called directly in this class: it is only forwarded to the base class's configuration
     * helpers, and checkAllServicesBound requires it to be non-null.
     */
    private ISourceRemoteService mSourceRemoteService;
    /**
     * Target of the accessors that bypass the configuration helpers, such as mute, recording, PIP
     * output, microphone and the volume limits.
     */
    private IAudioRemoteService mAudioRemoteService;
    
    
    /**
     * Starts three independent bindings to services in the same package. The constructor does not
     * wait for them, so each field stays null until its callback runs, and a binding that fails is
     * only logged, leaving its field null.
     */
    AudioManager(Context context) {
        super(context);

        // createServiceBinding returns false when the binding cannot be started; the negation
        // sends that case to the error log below.
        if(!createServiceBinding(new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The base class is told the service is gone before the field is cleared.
                onServiceUnbound();
                mConfigurationRemoteService = null;
                if (DEBUG) {
                    Log.d(TAG, "onServiceDisconnected... remote service: " + mConfigurationRemoteService);
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface wraps the raw binder in the generated AIDL proxy, so the interface
                // methods become remote calls.
                mConfigurationRemoteService = IConfigurationRemoteService.Stub.asInterface(service);
                if (DEBUG) {
                    Log.d(TAG, "onServiceConnected... remote service: " + mConfigurationRemoteService);
                }
                // A new observer is made on every connect, so after a reconnect the field no
                // longer refers to the instance registered the first time.
                mConfigurationServiceObserver = new ConfigurationServiceObserver();

                // Register the observer
                try {
                   // asInterface yields null for a null binder; this check skips registration in
                   // that case.
                   if (mConfigurationRemoteService != null ) {
                     mConfigurationRemoteService.registerObserver(mConfigurationServiceObserver);
                     if (DEBUG) {
                        Log.d(TAG, "RegisterObserver Finished.....");
                     }
                   }
                } catch (RemoteException e) {
                   // A registration failure is only logged; onServiceBound below still runs, so
                   // the connection is reported as bound either way.
                   Log.e(TAG, "registerObserver failed!:", e);
                }

                // Runs last, after the field and observer are set, so anything the base class does
                // on bind sees the new service.
                onServiceBound();
            }
        }, "com.fenmevik.tv.service", "com.fenmevik.tv.service.ConfigurationService")) {
            // Only logged; the constructor goes on to the next binding and
            // mConfigurationRemoteService stays null.
            Log.e(TAG, "ConfigurationService binding FAILED.");
        }
        
        // Same pattern as the configuration binding, without an observer; this field backs the
        // accessors that call the audio interface directly.
        if(!createServiceBinding(new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                onServiceUnbound();
                mAudioRemoteService = null;
                if (DEBUG) {
                    Log.d(TAG, "onServiceDisconnected... remote service: " + mAudioRemoteService);
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mAudioRemoteService = IAudioRemoteService.Stub.asInterface(service);
                if (DEBUG) {
                    Log.d(TAG, "onServiceConnected... remote service: " + mAudioRemoteService);
                }
                onServiceBound();
            }
        }, "com.fenmevik.tv.service", "com.fenmevik.tv.service.AudioService")) {
            Log.e(TAG, "AudioService binding FAILED.");
        }
        
        
        // Only the presence of this proxy matters in this class: it is forwarded to the base class
        // helpers and null-checked in checkAllServicesBound.
        if(!createServiceBinding(new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                onServiceUnbound();
                mSourceRemoteService = null;
                if (DEBUG) {
                    Log.d(TAG, "onServiceDisconnected... remote service: " + mSourceRemoteService);
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mSourceRemoteService = ISourceRemoteService.Stub.asInterface(service);
                if (DEBUG) {
                    Log.d(TAG, "onServiceConnected... remote service: " + mSourceRemoteService);
                }
                onServiceBound();
            }
        }, "com.fenmevik.tv.service", "com.fenmevik.tv.service.SourceService")) {
            Log.e(TAG, "SourceService binding FAILED.");
        }
    }

    /**
     * Order matters: the observer is removed through the configuration proxy while that field is
     * still set, and only then does the base class disconnect run.
     */
    @Override
    public void disconnect() {
        // The observer is assigned in the same callback that sets this field, so a non-null
        // service here means an observer was created.
        if (mConfigurationRemoteService != null) {
            try {
               mConfigurationRemoteService.unregisterObserver(mConfigurationServiceObserver);
            } catch (RemoteException e) {
               Log.e(TAG, "unregisterObserver failed!:", e);
            }
	}
        super.disconnect();        
    }   

    /**
     * Reports bound only when all three services are present. The configuration service goes
     * through checkServiceBound, which may throw, while the audio and source services are only
     * null-checked. Example: configuration bound, audio null and source set gives false.
     */
    @Override
    protected boolean checkAllServicesBound() {
        boolean isBound = true;
        try {   
            // &= keeps any earlier false; a RemoteException from the check forces false instead of
            // propagating to the caller.
            isBound &= checkServiceBound(mConfigurationRemoteService);
        } catch (RemoteException ex) {
            Log.e(TAG, "Exception occured checking ConfigurationRemoteService binding", ex);
            isBound = false;
       }
       if(mAudioRemoteService == null || mSourceRemoteService == null) {
           isBound = false;
       }
        return isBound;
    }

    
    /**
     * Key 33554433 is shared with setSoundMode; the getter and the setter must use the same key to
     * address the same setting.
     */
    public int getSoundMode() {
        return getConfigurationIntValue(mConfigurationRemoteService, 
                                        mSourceRemoteService, 
                                        33554433);
    }
    
    /**
     * Returns the helper's success flag; the id is not validated here.
     */
    public boolean setSoundMode(final int id) {
        return setConfigurationIntValue(mConfigurationRemoteService,
                                        mSourceRemoteService,
                                        33554433, 
                                        id);
    }
    
    /**
     * Volume is read through the configuration helpers with key 33554446, not through the audio
     * service that getMaxVolume and getMinVolume use.
     */
    public int getVolume() {
        return getConfigurationIntValue(mConfigurationRemoteService, 
                                        mSourceRemoteService, 
                                        33554446);
    }
    
    /**
     * The value is passed through as given; nothing here compares it with getMaxVolume or
     * getMinVolume.
     */
    public boolean setVolume(final int volume) {
        return setConfigurationIntValue(mConfigurationRemoteService,
                                        mSourceRemoteService,
                                        33554446, 
                                        volume);
    }
    
    /**
     * Asks the audio service directly instead of using a configuration key.
     */
    public boolean getMuteFlag() {
        try{
            // Reads the field once, so a disconnect callback that nulls it mid-call cannot turn
            // the check-then-call into a NullPointerException.
            IAudioRemoteService service = mAudioRemoteService;
            if(checkServiceBound(service)) {
               return service.getMuteFlag();
            }
        }
        catch(RemoteException ex){
            Log.e(TAG, "Remote Exception caught in getMuteFlag():", ex);
        }
        // Reached when the service is unbound or the call threw; callers cannot tell this false
        // from an unmuted reply.
        return false;
    }
    
    /**
     * Returns whatever the service reports for the change, or false when it is unbound or the call
     * fails.
     */
    public boolean setMuteFlag(final boolean flag) {
        try {
            IAudioRemoteService service = mAudioRemoteService;
            if(checkServiceBound(service)) {
                return service.setMuteFlag(flag);
            }
        }
        catch(RemoteException ex) {
            Log.e(TAG, "Remote Exception caught in setMuteFlag():", ex);
        }
        return false;
    }
    
    /**
     * Key 33554445 is shared with setBass.
     */
    public int getBass() {

        return getConfigurationIntValue(mConfigurationRemoteService, 
                                        mSourceRemoteService, 
                                        33554445);
    }
    
    public boolean setBass(final int value) {
        return setConfigurationIntValue(mConfigurationRemoteService,
                                        mSourceRemoteService,
                                        33554445, 
                                        value);
    }
    
    /**
     * Treble uses key 33554444, one below bass; getTreble and setTreble must agree on it.
     */
    public int getTreble() {
        return getConfigurationIntValue(mConfigurationRemoteService, 
                                        mSourceRemoteService, 
                                        33554444);
    }
    
    public boolean setTreble(final int value) {
        return setConfigurationIntValue(mConfigurationRemoteService,
                                        mSourceRemoteService,
                                        33554444, 
                                        value);
    }
    
    /**
     * Boolean settings go through the boolean helper with their own key, here 33554435 for both
     * this query and setAutoVolume.
     */
    public boolean isAutoVolumeEnabled() {  
        return getConfigurationBooleanValue(mConfigurationRemoteService,
                                            mSourceRemoteService,
                                            33554435);
    }
    
    public boolean setAutoVolume(final boolean enable) {
        return setConfigurationBooleanValue (mConfigurationRemoteService,
                                             mSourceRemoteService,
                                             33554435, 
                                             enable);
    }

    /**
     * Bass mode (33554448) and bass volume (33554453) have their own keys, separate from plain
     * bass (33554445).
     */
    public int getBassMode() {
        return getConfigurationIntValue(mConfigurationRemoteService, 
                                        mSourceRemoteService, 
                                        33554448);
    }
    
    public boolean setBassMode(final int mode) {
        return setConfigurationIntValue(mConfigurationRemoteService,
                                        mSourceRemoteService,
                                        33554448, 
                                        mode);
    }
    
    public int getBassVolume() {
        return getConfigurationIntValue(mConfigurationRemoteService, 
                                        mSourceRemoteService, 
                                        33554453);
    }
    
    public boolean setBassVolume(final int volume) {
        return setConfigurationIntValue(mConfigurationRemoteService,
                                        mSourceRemoteService,
                                        33554453, 
                                        volume);
    }

    /**
     * Key 33554450 serves both isSeparateHearEnabled and setSeparateHear.
     */
    public boolean isSeparateHearEnabled() {
        return getConfigurationBooleanValue(mConfigurationRemoteService,
                                            mSourceRemoteService,
                                            33554450);
    }
    
    public boolean setSeparateHear(final boolean enable) {
        return setConfigurationBooleanValue(mConfigurationRemoteService,
                                            mSourceRemoteService,
                                            33554450, 
                                            enable);
    }
    
    /**
     * Dialog clarity and the TruBass pair below use consecutive keys 33554451 and 33554452; each
     * getter shares its key with the setter beneath it.
     */
    public boolean isDialogClarityEnabled() {
        return getConfigurationBooleanValue(mConfigurationRemoteService,
                                            mSourceRemoteService,
                                            33554451);
    }
    
    public boolean setDialogClarity(final boolean enable) {
        return setConfigurationBooleanValue(mConfigurationRemoteService,
                                            mSourceRemoteService,
                                            33554451, enable);
    }
    
    public boolean isTruBassEnabled() {
        return getConfigurationBooleanValue(mConfigurationRemoteService,
                                            mSourceRemoteService,
                                            33554452);
    }
    
    public boolean setTruBass(final boolean enable) {
        return setConfigurationBooleanValue(mConfigurationRemoteService,
                                            mSourceRemoteService,
                                            33554452, enable);
    }
    
    /**
     * Balance is an int setting keyed 33554434; no range or sign check is done here.
     */
    public int getBalance() {
        return getConfigurationIntValue(mConfigurationRemoteService,
                                        mSourceRemoteService,
                                        33554434);
    }
    
    public boolean setBalance(final int value) {
        return setConfigurationIntValue(mConfigurationRemoteService,
                                        mSourceRemoteService,
                                        33554434, 
                                        value);
    }
    
    /**
     * Surround is exposed as an on/off flag through the boolean helper with key 33554436.
     */
    public boolean isSurroundModeEnabled() {
        return getConfigurationBooleanValue(mConfigurationRemoteService,
                                            mSourceRemoteService,
                                            33554436);
    }
    
    public boolean setSurroundMode(final boolean enable) {
        return setConfigurationBooleanValue(mConfigurationRemoteService,
                                            mSourceRemoteService,
                                            33554436,
                                            enable);
    }
    
    /**
     * SPDIF output mode uses int key 33554438; the SPDIF mute flag has its own key in
     * setSpdifMuteStatus, and getSpdfStatus reads from the audio service.
     */
    public int getSpdifOutMode() {
        return getConfigurationIntValue(mConfigurationRemoteService,
                                        mSourceRemoteService,
                                        33554438);
    }
    
    public boolean setSpdifOutMode(final int mode) {
        return setConfigurationIntValue(mConfigurationRemoteService, 
                                        mSourceRemoteService,
                                        33554438,
                                        mode);
    }
    
    /**
     * Array-valued setting read through the int-array helper; setEqualizerValue writes to the same
     * key 33554439.
     */
    public int[] getEqualizerValue() {
        return getConfigurationIntArrayValue(mConfigurationRemoteService, 
                                             mSourceRemoteService, 
                                             33554439);
    }
    
    /**
     * The array is handed to the helper as given, with no length or null check here.
     */
    public boolean setEqualizerValue(final int[] value) {
        return setConfigurationIntArrayValue(mConfigurationRemoteService,
                                             mSourceRemoteService,
                                             33554439,
                                             value);
    }

    /**
     * The setter comes before its getter; both use key 33554442.
     */
    public boolean setSpeakerMode(final int mode) {
        return setConfigurationIntValue(mConfigurationRemoteService,
                                        mSourceRemoteService,
                                        33554442,
                                        mode);
    }
    
    public int getSpeakerMode() {
        return getConfigurationIntValue(mConfigurationRemoteService, 
                                        mSourceRemoteService, 
                                        33554442);
    }

    /**
     * Sound field shares key 33554437 with setSoundField.
     */
    public int getSoundField() {
         return getConfigurationIntValue(mConfigurationRemoteService,
                                         mSourceRemoteService, 
                                         33554437);
    }

    public boolean setSoundField(final int value) {
          return setConfigurationIntValue(mConfigurationRemoteService,
                                          mSourceRemoteService,
                                          33554437, 
                                          value);
    }
    
    /**
     * Key 33554440 is shared with isMagicAudioVideoSystemEnabled.
     */
    public boolean setMagicAudioVideoSystem(final boolean enable) {
        return setConfigurationBooleanValue(mConfigurationRemoteService, 
                                            mSourceRemoteService,
                                            33554440, 
                                            enable);
    }
    
    public boolean isMagicAudioVideoSystemEnabled() {
        return getConfigurationBooleanValue(mConfigurationRemoteService, 
                                            mSourceRemoteService, 
                                            33554440);
    }
    
    /**
     * Sync delay uses key 33554441, distinct from the digital audio delay key 33554463 used
     * further down.
     */
    public int getAudioSyncDelay() {
        return getConfigurationIntValue(mConfigurationRemoteService, 
                                        mSourceRemoteService, 
                                        33554441);
    }
    
    public boolean setAudioSyncDelay(final int value) {
        return setConfigurationIntValue(mConfigurationRemoteService, 
                                        mSourceRemoteService,
                                        33554441,
                                        value);
    }   
    
    /**
     * A reset sent as a boolean write to key 33554465; the flag is forwarded unchanged, and no
     * getter reads this key.
     */
    public boolean resetAllAudioParam(final boolean enable) {
        return setConfigurationBooleanValue(mConfigurationRemoteService, 
                                            mSourceRemoteService, 
                                            33554465, enable);
    }
    
    /**
     * Earphone volume has its own key 33554447, separate from the main volume key 33554446.
     */
    public int getEarPhoneVolume() {
        return getConfigurationIntValue(mConfigurationRemoteService, 
                                        mSourceRemoteService,
                                        33554447);
    }
    
    public boolean setEarPhoneVolume(final int value) {
        return setConfigurationIntValue(mConfigurationRemoteService, 
                                        mSourceRemoteService,
                                        33554447, 
                                        value);
    }
    
    /**
     * Queried from the audio service; false is also returned for an unbound service or a failed
     * call.
     */
    public boolean getIsRecording() {
        try {
            IAudioRemoteService service = mAudioRemoteService;
            if(checkServiceBound(service)) {
                return service.getIsRecording();
            }
        }
        catch(RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getIsRecording():", e);
        }
        return false;
    }
    
    /**
     * The PIP audio output flag lives on the audio service rather than behind a configuration key;
     * false is the fallback.
     */
    public boolean isPipAudioOutputEnabled() {
        try {
            IAudioRemoteService service = mAudioRemoteService;
            if(checkServiceBound(service)) {
                return service.isPipAudioOutputEnabled();
            }
        }
        catch(RemoteException e) {
            Log.e(TAG, "Remote Exception caught in isPipAudioOutputEnabled():", e);
        }
        return false;
    }
    
    /**
     * Returns the service's result, or false when it is unbound or the call fails.
     */
    public boolean setPipAudioOutput(final boolean flag) {
        try{
           IAudioRemoteService service = mAudioRemoteService;
           if(checkServiceBound(service)) {
               return service.setPipAudioOutput(flag);
           }
        }
        catch(RemoteException e) {
            Log.e(TAG, "Remote Exception caught in setPipAudioOutput():", e);
        }
        return false;
    }
        
    /**
     * HDMI ARC status goes through the boolean helper with key 33554460, while getSpdfStatus reads
     * the SPDIF status from the audio service.
     */
    public boolean getHdmiARCStatus() {
        return getConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService, 33554460);
    }
    
    public boolean setHdmiARCStatus(final boolean enable) {
        return setConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService, 33554460, enable);
    }
    
    /**
     * Output device is an int setting keyed 33554459, shared with setAudioOutputDevice.
     */
    public int getAudioOutputDevice() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService, 33554459);
    }
    
    public boolean setAudioOutputDevice(final int mode) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService, 33554459, mode);
    }
    
    /**
     * Unlike the other setters here, this one returns nothing, so an unbound service or a failed
     * call shows up only in the log.
     */
    public void setMicDevice(final int mode) {
        try {
            IAudioRemoteService service = mAudioRemoteService;
            if(checkServiceBound(service)) {
                service.setMicDevice(mode);
            }
        }
        catch(RemoteException e){
            Log.e(TAG, "Remote Exception caught in setMicDevice():", e);
        }
    }
    
    /**
     * Falls back to 0, whereas the other audio-service int getters in this class fall back to -1.
     */
    public int getMicDevice() {
        try {
            IAudioRemoteService service = mAudioRemoteService;
            if(checkServiceBound(service)) {
                return service.getMicDevice();
            }
        }
        catch(RemoteException ex) {
            Log.e(TAG, "Remote Exception caught in getMicDevice():", ex);
        }
        return 0;
    }
    
    /**
     * Dolby compression mode key 33554461 is shared by this setter and the getter below.
     */
    public boolean setDolbyCompressionMode(final int mode) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService, 33554461, mode);
    }
    
    public int getDolbyCompressionMode() {
         return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService, 33554461);
    }
    
    //get current audio stream type
    public int getCurrentStreamType() {
        try {
            IAudioRemoteService service = mAudioRemoteService;
            if(checkServiceBound(service)) {
                return service.getCurrentStreamType();
            }
        }
        catch(RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getCurrentStreamType():", e);
        }
        // -1 marks an unbound service or a failed call.
        return -1;
    }
    
    //for dbx
    public boolean setDbx(final int[] dbx) {
        // Uses the int-array helper with key 33554462, the same key getDbx reads.
        return setConfigurationIntArrayValue(mConfigurationRemoteService, mSourceRemoteService, 33554462, dbx);
    }
    
    public int[] getDbx() {
        return getConfigurationIntArrayValue(mConfigurationRemoteService, mSourceRemoteService, 33554462);
    }

    /**
     * delayMs is forwarded as an int under key 33554463 with no range check.
     */
    public boolean setDigitalAudioDelay(final int delayMs) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService, 33554463, delayMs);
    }

    public int getDigitalAudioDelay() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService, 33554463);
    }
    
    /**
     * Another reset triggered by a boolean write, on key 33554464, which is distinct from
     * resetAllAudioParam's key.
     */
    public boolean resetAudioData(final boolean flag) {
        return setConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService, 33554464, flag);
    }
    
    /**
     * The 3D audio flag (key 33554466) is shared with set3dAudioStatus; the numeric 3D level is a
     * separate key used by setSound3dValue.
     */
    public boolean is3dAudioStatusEnabled() {
        return getConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService, 33554466);
    }
    
    public boolean set3dAudioStatus(final boolean status) {
        return setConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService, 33554466, status);
    }
    
    public boolean setAudioDemoMode(final boolean status) {
        // The property is written even if the configuration write that follows fails; the return
        // value reflects only that write.
        SystemProperties.set("hisense.audio.mode", status ? "1" : "0");
        return setConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService, 33554467, status);
    }
    
    /**
     * Sends the type and the mute flag together in one audio-service call; type is passed through
     * unchecked.
     */
    public boolean setAudioMuteType(final int type, final boolean mute) {
        try{
            IAudioRemoteService service = mAudioRemoteService;
            if(checkServiceBound(service)) {
                return service.setAudioMuteType(type, mute);
            }
        }
        catch(RemoteException e) {
            Log.e(TAG, "Remote Exception caught in setAudioMuteType():", e);
        }
        return false;
    }
    
    /**
     * 3D sound level uses key 33554468, shared with getSound3dValue.
     */
    public boolean setSound3dValue (final int value) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService, 33554468, value);
    }
    
    public int getSound3dValue() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService, 33554468);
    }
    
    /**
     * Dialog boost level uses key 33554469, separate from the dialog clarity flag key 33554451.
     */
    public boolean setDialogBoostValue (final int value) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService, 33554469, value);
    }
    
    public int getDialogBoostValue() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService, 33554469);
    }
    
    /**
     * Passes an id/value pair straight to the audio service; paramid is not validated here.
     */
    public boolean setAudioFacParam(final int paramid, final int paramvalue) {
        try{
            IAudioRemoteService service = mAudioRemoteService;
            if(checkServiceBound(service)) {
                return service.setAudioFacParam(paramid, paramvalue);
            }
        }
        catch(RemoteException e) {
            Log.e(TAG, "Remote Exception caught in setAudioFacParam():", e);
        }
        return false;
    }
    
    /**
     * Returns -1 when the service is unbound or the call fails, so a stored value of -1 cannot be
     * told apart from a failed read.
     */
    public int getAudioFacParam(final int paramid) {
       try{
            IAudioRemoteService service = mAudioRemoteService;
            if(checkServiceBound(service)) {
                return service.getAudioFacParam(paramid);
            }
       }
       catch(RemoteException e) {
           Log.e(TAG, "Remote Exception caught in getAudioFacParam():", e);
       }
       return -1;
    }
    
    /**
     * Woofer mode is a boolean setting with key 33554470.
     */
    public boolean getAudioWooferMode() {
        return getConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService, 33554470);
    }
    
    public boolean setAudioWooferMode(final boolean status) {
        return setConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService, 33554470, status);
    }
    
    /**
     * Source mute flag uses key 33554473, kept apart from the audio-service mute flag read by
     * getMuteFlag.
     */
    public boolean getSourceMuteStatus() {
        return getConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService, 33554473);
    }
    
    public boolean setSourceMuteStatus(final boolean status) {
        return setConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService, 33554473, status);
    }
    
    /**
     * Keys 33554474 here and 33554475 in resetAudioEnhancer start those resets; the boolean is
     * forwarded as is.
     */
    public boolean resetAudioEQ(final boolean status){                        
       return setConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService, 33554474, status);
    }      
    
    public boolean resetAudioEnhancer(final boolean status){               
       return setConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService, 33554475, status);
    }

    /**
     * Write-only in this class: no getter reads key 33554476.
     */
    public boolean setSpdifMuteStatus(final boolean status) {
        return setConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService, 33554476, status);
    }
    
    /**
     * Read from the audio service rather than a configuration key; false when the service is
     * unbound or on failure.
     */
    public boolean getSpdfStatus() {
        try {
            IAudioRemoteService service = mAudioRemoteService;
            if(checkServiceBound(service)) {
                return service.getSpdfStatus();
            }
        }
        catch(RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getSpdfStatus():", e);
        }
        return false;
    }
    
    /**
     * getHpStatus follows the same audio-service pattern, with the same false fallback.
     */
    public boolean getHpStatus() {
        try{
            IAudioRemoteService service = mAudioRemoteService;
            if(checkServiceBound(service)) {
                return service.getHpStatus();
            }
        }
        catch(RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getHpStatus():", e);
        }
        return false;
    }
    
    /**
     * Slave track volume (33554477) and its enable flag (33554478) are adjacent keys, and volume
     * and enable are set independently.
     */
    public int getSlaveTrackVolume() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService, 33554477);
    }
    
    public boolean setSlaveTrackVolume(final int volume) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService, 33554477, volume);
    }
    
    public boolean getSlaveTrackEnable() {
        return getConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService, 33554478);
    }
    
    public boolean setSlaveTrackEnable(final boolean enable) {
        return setConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService, 33554478, enable);
    }
    
    /**
     * Value and time go in a single call, so the service receives them together.
     */
    public boolean setStartUpVolume(final int value, final int time) {
        try{
            IAudioRemoteService service = mAudioRemoteService;
            if(checkServiceBound(service)) {
                return service.setStartUpVolume(value, time);
            }
        }
        catch(RemoteException e) {
            Log.e(TAG, "Remote Exception caught in setStartUpVolume():", e);
        }
        return false;
    }
    
    /**
     * Returns the service's array as received, or null when the service is unbound or the call
     * fails, so callers must check it before indexing.
     */
    public int[] getStartUpVolume() {
        try{
            IAudioRemoteService service = mAudioRemoteService;
            if(checkServiceBound(service)) {
                return service.getStartUpVolume();
            }
        }
        catch(RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getStartUpVolume():", e);
        }
        return null;
    }
    
    /**
     * The amplifier mode switch goes to the audio service; returns false when it is unbound or the
     * call fails.
     */
    public boolean setAmplifierModeSwitch(final int mode){
        try{
            IAudioRemoteService service = mAudioRemoteService;
            if(checkServiceBound(service)) {
                return service.setAmplifierModeSwitch(mode);
            }
        }
        catch(RemoteException e) {
            Log.e(TAG, "Remote Exception caught in setStartUpVolumeModeSwitch():", e);
        }
        return false;
    }
    
    /**
     * Returns -1 when the service is unbound or the call fails.
     */
    public int getAmplifierModeSwitch(){
        try{
            IAudioRemoteService service = mAudioRemoteService;
            if(checkServiceBound(service)) {
                return service.getAmplifierModeSwitch();
            }
        }
        catch(RemoteException e){
            Log.e(TAG, "Remote Exception caught in isStartUpVolumeModeSwitchEnable():", e);
        }
        return -1;
    }
        
    /**
     * The volume limits live on the audio service; setVolume above does not consult them.
     */
    public boolean setMaxVolume(final int value) {
        try{
            IAudioRemoteService service = mAudioRemoteService;
            if(checkServiceBound(service)) {
                return service.setMaxVolume(value);
            }
        }
        catch(RemoteException e) {
            Log.e(TAG, "Remote Exception caught in setMaxVolume():", e);
        }
        return false;
    }
    
    /**
     * Returns -1 when the service is unbound or the call fails; callers should not take it as a
     * real limit.
     */
    public int getMaxVolume() {
        try{
            IAudioRemoteService service = mAudioRemoteService;
            if(checkServiceBound(service)) {
                return service.getMaxVolume();
            }
        }
        catch(RemoteException e){
            Log.e(TAG, "Remote Exception caught in getMaxVolume():", e);
        }
        return -1;
    }
        
    /**
     * Minimum volume setter with the same false fallback as setMaxVolume.
     */
    public boolean setMinVolume(final int value) {
        try{
            IAudioRemoteService service = mAudioRemoteService;
            if(checkServiceBound(service)) {
                return service.setMinVolume(value);
            }
        }
        catch(RemoteException e) {
            Log.e(TAG, "Remote Exception caught in setMinVolume():", e);
        }
        return false;
    }
    
    public int getMinVolume() {
        try{
            IAudioRemoteService service = mAudioRemoteService;
            if(checkServiceBound(service)) {
                return service.getMinVolume();
            }
        }
        catch(RemoteException e){
            Log.e(TAG, "Remote Exception caught in getMinVolume():", e);
        }
        return -1;
    }
}
