/*
 * Exposes a TV's picture, colour, geometry, 3D, gamma and screenshot settings by forwarding each
 * call to remote binder services. The constructor starts four bindings. Their callbacks fill in
 * the configuration, picture, source and system proxies and report each connection to the base
 * class, and checkAllServicesBound tells when all four are present. Most accessors pass a fixed
 * integer key, plus the source proxy or an explicit integer, to the inherited configuration
 * helpers. The rest call the picture proxy directly and fall back to false, -1 or null when it is
 * unbound or throws. Screenshot status callbacks from the picture service are fanned out to
 * listeners registered through addListener.
 */
package com.fenmevik.tv;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.fenmevik.tv.common.ConfigValue;
import com.fenmevik.tv.common.ICaptureScreenShotStatusListener;
import com.fenmevik.tv.common.VideoInfo;
import com.fenmevik.tv.internal.BaseManager;
import com.fenmevik.tv.service.IConfigurationRemoteService;
import com.fenmevik.tv.service.IConfigurationServiceObserver;
import com.fenmevik.tv.service.IPictureRemoteService;
import com.fenmevik.tv.service.IPictureServiceObserver;
import com.fenmevik.tv.service.ISourceRemoteService;
import com.fenmevik.tv.service.ISystemRemoteService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PictureManager extends BaseManager {
    /**
     * Log tag taken from the class's simple name, so it follows a rename of the class.
     */
    private static final String TAG = PictureManager.class.getSimpleName();
    /**
     * Gates only the verbose connection logs and the detailed screenshot failure log; error logs
     * and the ServiceObserver debug logs print regardless of it.
     */
    private static boolean DEBUG = false;
    public static final long EXTIRATIONTIME=15000;

    /**
     * Configuration service proxy; null until its connection callback runs and again after a
     * disconnect, and every configuration accessor hands it to the inherited helpers as it stands
     * at call time.
     */
    private IConfigurationRemoteService mConfigurationRemoteService;
    /**
     * Created in the same callback that sets mConfigurationRemoteService, so it is non-null
     * whenever that proxy is; disconnect relies on this when it unregisters.
     */
    private IConfigurationServiceObserver mConfigurationServiceObserver;

    /**
     * Source service proxy; passed beside the key to most configuration reads and writes, and
     * queried directly for input source and video info.
     */
    private ISourceRemoteService mSourceRemoteService;

    /**
     * System service proxy; this class only tests it for presence, in checkAllServicesBound.
     */
    private ISystemRemoteService mSystemRemoteService;

    /**
     * Picture service proxy, the target of the direct remote calls such as freeze, screenshot,
     * demo mode, dimming and gamma pattern.
     */
    private IPictureRemoteService mPictureRemoteService;
    /**
     * Created once in the constructor before any binding starts, so it already exists when the
     * picture callback registers it and when disconnect unregisters it.
     */
    private IPictureServiceObserver mServiceObserver;

    /**
     * Copy-on-write list, so dispatch on a binder thread iterates a snapshot while other threads
     * add or remove listeners without a ConcurrentModificationException.
     */
    private List<ICaptureScreenShotStatusListener> mCpatureScreenShotStatueListeners = new CopyOnWriteArrayList<ICaptureScreenShotStatusListener>();

    /**
     * Binder stub handed to the picture service; its callback runs on a binder thread and forwards
     * the status integer unchanged to every listener present when iteration starts.
     */
    private class ServiceObserver extends IPictureServiceObserver.Stub {
        @Override
        public void onCaptureScreenShotStatusChanged(int status) {
            Log.d(TAG, "#### onCaptureScreenShotStatusChanged status=" + status);
            for (ICaptureScreenShotStatusListener listener : mCpatureScreenShotStatueListeners) {
                Log.d(TAG, "#### notify onCaptureScreenShotStatusChanged status=" + status);
                listener.onCaptureScreenShotStatusChanged(status);
            }
        }

    }

    /**
     * Package-private constructor; it creates the picture observer first, then requests four
     * bindings to services in the same package. A failed bind request is only logged and leaves
     * that proxy null, which keeps checkAllServicesBound false for the picture, source and system
     * proxies. Each successful connection later calls onServiceBound.
     */
    PictureManager(Context context) {
        super(context);
        mServiceObserver = new ServiceObserver();
        // Configuration binding: converts the binder to a proxy, tries to register the
        // configuration observer, then reports the connection.
        if (!createServiceBinding(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mConfigurationRemoteService = IConfigurationRemoteService.Stub
                        .asInterface(service);
                if (DEBUG)
                    Log.d(TAG, "onServiceConnected... remote service: " + mConfigurationRemoteService);
                // A fresh observer is made on every connection, so after a reconnect the field
                // refers to the instance registered with the new proxy.
                mConfigurationServiceObserver = new ConfigurationServiceObserver();
                try {
                    // The generated asInterface returns null for a null binder, hence the guard;
                    // onServiceBound still runs in that case.
                    if (mConfigurationRemoteService != null) {
                        mConfigurationRemoteService.registerObserver(mConfigurationServiceObserver);
                        if (DEBUG)
                            Log.d(TAG, "RegisterObserver Finished.....");
                    }
                } catch (RemoteException re) {
                    Log.e(TAG, "registerObserver failed!:", re);
                }
                // Reached even when registration failed, so a bound state does not imply the
                // configuration observer is registered.
                onServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The base class is told before the proxy is cleared; from here until the next
                // onServiceConnected, accessors see null for this service.
                onServiceUnbound();
                mConfigurationRemoteService = null;
                if (DEBUG)
                    Log.d(TAG, "onServiceDisconnected... remote service: " + mConfigurationRemoteService);
            }
        },"com.fenmevik.tv.service","com.fenmevik.tv.service.ConfigurationService")) {
            Log.e(TAG, "ConfigurationService binding FAILED.");
        }
        // Picture binding: registers mServiceObserver so that status callbacks from the picture
        // service reach the listeners.
        if (!createServiceBinding(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mPictureRemoteService = IPictureRemoteService.Stub.asInterface(service);
                if (DEBUG)
                    Log.d(TAG, "onServiceConnected... remote service: " + mPictureRemoteService);
                try {
                    // Registration happens before onServiceBound, so the observer is in place by
                    // the time the base class learns of this connection.
                    mPictureRemoteService.registerObserver(mServiceObserver);
                } catch (RemoteException re) {
                    Log.e(TAG, "Failed to register source observer:", re);
                }
                onServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The observer is not unregistered here, and because the proxy is cleared, a later
                // disconnect() skips unregistering from this service.
                onServiceUnbound();
                mPictureRemoteService = null;
                if (DEBUG)
                    Log.d(TAG, "onServiceDisconnected... remote service: " + mPictureRemoteService);
            }

        },"com.fenmevik.tv.service","com.fenmevik.tv.service.PictureService")) {
            Log.e(TAG, "PictureService binding FAILED.");
        }
        // Source binding only stores the proxy; no observer is registered with this service.
        if (!createServiceBinding(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mSourceRemoteService = ISourceRemoteService.Stub.asInterface(service);
                if (DEBUG)
                    Log.d(TAG, "onServiceConnected... remote service: " + mSourceRemoteService);
                onServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                onServiceUnbound();
                mSourceRemoteService = null;
                if (DEBUG)
                    Log.d(TAG, "onServiceDisconnected... remote service: " + mSourceRemoteService);
            }

        },"com.fenmevik.tv.service","com.fenmevik.tv.service.SourceService")) {
            Log.e(TAG, "SourceService binding FAILED.");
        }

        // System binding, with the same shape as the source binding.
        if (!createServiceBinding(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mSystemRemoteService = ISystemRemoteService.Stub.asInterface(service);
                if (DEBUG)
                    Log.d(TAG, "onServiceConnected... remote service: " + mSystemRemoteService);
                onServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                onServiceUnbound();
                mSystemRemoteService = null;
                if (DEBUG)
                    Log.d(TAG, "onServiceDisconnected... remote service: " + mSystemRemoteService);
            }

        },"com.fenmevik.tv.service","com.fenmevik.tv.service.SystemService")) {
            Log.e(TAG, "SourceService binding FAILED.");
        }
    }

    /**
     * Returns true only when the configuration proxy passes checkServiceBound and the other three
     * proxies are non-null; a RemoteException from the check counts as not bound. Example:
     * configuration and picture connected but source still null gives false.
     */
    @Override
    protected boolean checkAllServicesBound() {
        boolean isAllServicesBound = false;
        boolean isConfigServiceBound = false;
        try {
            isConfigServiceBound = checkServiceBound(mConfigurationRemoteService);
        } catch (RemoteException e) {
            Log.e(TAG, "Exception occured checking ConfigurationRemoteService binding", e);
        }
        isAllServicesBound = isConfigServiceBound && (mPictureRemoteService != null)
                && (mSourceRemoteService != null) && (mSystemRemoteService != null);
        return isAllServicesBound;
    }

    /**
     * Colour wheel accessors pass the configuration proxy, the source proxy and a fixed key to the
     * inherited helper and return its result unchanged; the first and second wheels differ only in
     * the key.
     */
    public int getFirstColorWheel() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331730);
    }

    public int getSecondColorWheel() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331731);
    }

    /**
     * Uses the same key that getFirstColorWheel reads, so the pair addresses one setting; the
     * boolean is the helper's success result.
     */
    public boolean setFirstColorWheel(int value) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331730, value);
    }

    /**
     * Mirror value is an int setting; setOpenMirror writes a separate key through the boolean
     * helper.
     */
    public int getMirrorValue() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331737);
    }

    public boolean setMirrorValue(int value) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331737, value);
    }

    /**
     * Its own boolean key, distinct from the int key behind getMirrorValue and setMirrorValue.
     */
    public boolean setOpenMirror(boolean bOpen) {
        return setConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService,
                50331738, bOpen);
    }

    /**
     * Same key as getSecondColorWheel.
     */
    public boolean setSecondColorWheel(int value) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331731, value);
    }

    /**
     * Unregisters both observers through proxies that are still set, then hands over to
     * super.disconnect(). A proxy already cleared by onServiceDisconnected is skipped. A
     * RemoteException is only logged, so the second unregister and the base teardown still run.
     */
    @Override
    public void disconnect() {
        if (mPictureRemoteService != null) {
            try {
                mPictureRemoteService.unregisterObserver(mServiceObserver);
            } catch (RemoteException re) {
                Log.e(TAG, "Failed to unregister picture observer:", re);
            }
        }
        // A non-null proxy implies mConfigurationServiceObserver was created in the same callback,
        // so the observer passed here is non-null.
        if (mConfigurationRemoteService != null) {
            try {
                mConfigurationRemoteService.unregisterObserver(mConfigurationServiceObserver);
            } catch (RemoteException re) {
                Log.e(TAG, "unregisterObserver failed!:", re);
            }
        }
        super.disconnect();
    }

    /**
     * Picture mode getter and setter share one key, and the mode integer is passed through without
     * checking on this side.
     */
    public int getPictureMode() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331654);
    }

    public boolean setPictureMode(int mode) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331654, mode);
    }

    /**
     * Zoom mode follows the same get/set pattern under its own key.
     */
    public int getZoomMode() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331663);
    }

    public boolean setZoomMode(int mode) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331663, mode);
    }

    /**
     * Brightness, contrast, saturation, sharpness and hue below each use one key for both the
     * getter and the setter, with no range checking on this side.
     */
    public int getBrightness() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331649);
    }

    public boolean setBrightness(int value) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331649, value);
    }

    public int getContrast() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331650);
    }

    public boolean setContrast(int value) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331650, value);
    }

    public int getSaturation() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331651);
    }

    public boolean setSaturation(int value) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331651, value);
    }

    public int getSharpness() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331652);
    }

    public boolean setSharpness(int value) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331652, value);
    }

    public int getHue() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331653);
    }

    public boolean setHue(int value) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331653, value);
    }

    /**
     * Custom backlight level and backlight mode use separate keys, so writing one does not write
     * the other from here.
     */
    public int getCustomBacklight() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331671);
    }

    public boolean setCustomBacklight(int value) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331671, value);
    }

    public int getBacklightMode() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331670);
    }

    public boolean setBacklightMode(int mode) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331670, mode);
    }

    /**
     * Colour temperature mode, read and written under one key.
     */
    public int getColorTemperature() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331655);
    }

    public boolean setColorTemperature(int mode) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331655, mode);
    }

    /**
     * Noise reduction mode, read and written under one key.
     */
    public int getNoiseReduction() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331656);
    }

    public boolean setNoiseReduction(int mode) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331656, mode);
    }

    /**
     * Reads the int value behind the key that setMweMode writes.
     */
    public int getMweMode() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331669);
    }

    public boolean setMweMode(int mode) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331669, mode);
    }

    /**
     * Horizontal and vertical position and size go through getGeomConfiguration and
     * setGeomConfiguration. These add nothing to the plain helper call but keep the four geometry
     * settings on one path.
     */
    public int getHorizontalPosition() {
        return getGeomConfiguration(50331658);
    }

    public boolean setHorizontalPosition(int value) {
        return setGeomConfiguration(50331658, value);
    }

    public boolean setVerticalPosition(int value) {
        return setGeomConfiguration(50331659, value);
    }

    public int getVerticalPosition() {
        return getGeomConfiguration(50331659);
    }

    /**
     * VGA-mode positions use their own keys, separate from the geometry keys behind
     * getHorizontalPosition and getVerticalPosition.
     */
    public int getVgaModeHorizontalPosition() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331672);
    }

    public boolean setVgaModeHorizontalPosition(int value) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331672, value);
    }

    public boolean setVgaModeVerticalPosition(int value) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331673, value);
    }

    public int getVgaModeVerticalPosition() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331673);
    }

    public int getHorizontalSize() {
        return getGeomConfiguration(50331660);
    }

    public boolean setHorizontalSize(int value) {
        return setGeomConfiguration(50331660, value);
    }

    public int getVerticalSize() {
        return getGeomConfiguration(50331661);
    }

    public boolean setVerticalSize(int value) {
        return setGeomConfiguration(50331661, value);
    }

    /**
     * PC-mode clock and phase are plain int settings, each with its own key shared by its getter
     * and setter.
     */
    public int getPCModeClock() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331665);
    }

    public boolean setPCModeClock(int value) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331665, value);
    }

    public int getPCModePhase() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331664);
    }

    public boolean setPCModePhase(int value) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331664, value);
    }

    /**
     * Direct picture call pattern: the field is read once into a local so that the bound check and
     * the call use the same reference even if a disconnect clears the field meanwhile. An unbound
     * service or a RemoteException gives false.
     */
    public boolean autoAdjustVga(){
        boolean result = false;
        try{
            IPictureRemoteService service = mPictureRemoteService;
            if (checkServiceBound(service)){
                result = service.autoAdjustVga();
            }
        }catch(RemoteException re){
            Log.e(TAG, "Remote Exception caught in autoAdjustVga():", re);
        }
        return result;
    }

    /**
     * Returns false both when the service reports failure and when it is unbound, so callers
     * cannot tell the two apart.
     */
    public boolean setImageFreeze(boolean enable){
        boolean result = false;
        try{
            IPictureRemoteService service = mPictureRemoteService;
            if(checkServiceBound(service)){
                result = service.setImageFreeze(enable);
            }
        }catch(RemoteException re){
            Log.e(TAG, "Remote Exception caught in setImageFreeze():", re);
        }
        return result;
    }

    /**
     * False also comes back when the service is unbound, so it does not prove that freezing is
     * off.
     */
    public boolean isImageFreezeEnabled(){
        boolean result = false;
        try{
            IPictureRemoteService service = mPictureRemoteService;
            if(checkServiceBound(service)){
                result = service.isImageFreezeEnabled();
            }
        }catch(RemoteException re){
            Log.e(TAG, "Remote Exception caught in isImageFreezeEnabled():", re);
        }
        return result;
    }

    /**
     * Rejects a null or empty path before any remote call; otherwise returns the service's
     * boolean. Status changes reported by the picture service arrive separately through
     * ServiceObserver. Example: takeScreenShot("", true, false) returns false without touching the
     * service.
     */
    public boolean takeScreenShot(String fileStorePath, boolean bAnimation, boolean isGraphic) {
        boolean bSuccess = false;
        if (fileStorePath == null || fileStorePath.isEmpty()) {
            Log.e(TAG, "File Store Path can not be null or empty");
            return false;
        }

        try {
            IPictureRemoteService service = mPictureRemoteService;
            if (checkServiceBound(service)) {
                bSuccess = service.takeScreenShot(fileStorePath, bAnimation,
                        isGraphic);
            }
        } catch (RemoteException e) {
            // With DEBUG on, the three arguments are logged as well; the generic error log below
            // prints either way.
            if (DEBUG) {
                Log.e(TAG,
                        "takeScreenShot failed! FileStorePath[" + fileStorePath + "],Animation[:"
                                + bAnimation + "]Graphic[" + isGraphic + "]", e);
            }
            Log.e(TAG, "Remote Exception caught in takeScreenShot():", e);
        }
        return bSuccess;
    }

    /**
     * brief: Get skin tone mode.
     */
    public int getSkinTone() {
        // Reads through the source proxy like the other int settings; the key matches setSkinTone.
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331657);
    }

    /**
     * brief: Set skin tone mode.
     *
     * return: true for success, false for fail.
     */
    public boolean setSkinTone(int value) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331657, value);
    }

    /**
     * brief: Set hdmi range value.
     *
     * return: true for success, false for fail.
     * */
    public boolean setHdmiRange(int range) {
        // HDMI range shares its key with getHdmiRange.
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331667, range);
    }

    /**
     * brief: get hdmi range value.
     */
    public int getHdmiRange() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331667);
    }

    /**
     * brief: Set hdmi mode.
     *
     * return: true for success, false for fail.
     */
    public boolean setHdmiMode(int mode) {
        // HDMI mode shares its key with getHdmiMode; range and mode are separate keys.
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331668, mode);
    }

    public int getHdmiMode() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331668);
    }

    /***************** 3D mode set start **************************************/
    public int autoDetect3DTag() {
        // Performs only a read of an int configuration key; nothing is written by this call.
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331703);
    }

    /**
     * 3D on/off is a boolean key, and is3DSwitchEnabled reads the same key.
     */
    public boolean set3DSwitch(boolean enable) {
        return setConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService,
                50331675, enable);
    }

    public boolean is3DSwitchEnabled() {
        return getConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService,
                50331675);
    }

    /**
     * 3D mode, depth and view point are separate int keys, each shared by its getter and setter.
     */
    public int get3DMode() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331676);
    }

    public boolean set3DMode(int value) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331676, value);
    }

    public int get3DDepth() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331677);
    }

    public boolean set3DDepth(int value) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331677, value);
    }

    public int get3DViewPoint() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331678);
    }

    public boolean set3DViewPoint(int viewPoint){
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331678, viewPoint);
    }

    /**
     * brief: set true to swap left and right eye image
     *
     * @param enable the flag to enable
     * @return true for success, false for failed.
     */
    public boolean set3DLeftRightSwap(boolean enable) {
        // Boolean key shared with is3DLeftRightSwapEnabled.
        return setConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService,
                50331679, enable);
    }

    /**
     * brief: get the swap left and right eye image value
     *
     * @return the enable flag
     */
    public boolean is3DLeftRightSwapEnabled() {
        return getConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService,
                50331679);
    }

    /**
     * 3D-to-2D mode, one int key for both directions.
     */
    public boolean set3Dto2DMode(int mode) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331680, mode);
    }

    public int get3Dto2DMode() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331680);
    }

    /**
     * This class writes this key but never reads it back.
     */
    public boolean setVideoLumaMode(int mode) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331707, mode);
    }

    /**
     * Passes 0 instead of the source proxy, which selects the helper overload taking an int;
     * isUhdMode does the same.
     */
    public boolean is3dDisplaying(){
        return getConfigurationBooleanValue(mConfigurationRemoteService, 0,
                50331717);
    }

    /***************** 3D mode set end *****************************************/


    /**
     * brief: Get UHD mode value.
     */
    public boolean isUhdMode(){
        return getConfigurationBooleanValue(mConfigurationRemoteService, 0,
                50331706);
    }

    /**
     * brief: Enable or disable over scan.
     */
    public boolean setOverScanSwitch(boolean enable){
        // Over scan switch, one boolean key shared with isOverScanSwitchEnable.
        return setConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService,
                50331708, enable);
    }


    /**
     * brief: Get the over scan switch state.
     */
    public boolean isOverScanSwitchEnable() {
        return getConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService,
                50331708);
    }


    /**
     * brief: Set dynamic contrast level
     *return  true for success, false for fail.
     */
    public boolean setDynamicContrast(int level){
        // Dynamic contrast level, one int key shared with getDynamicContrast.
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331709, level);
    }

    /**
     * brief: Get dynamic contrast level
     */
    public int getDynamicContrast(){
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331709);
    }



    /**
     * Colour correction mode is an int key; its gain array uses a different key and the generic
     * ConfigValue path.
     */
    public boolean setColourCorrection(int mode){
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331722, mode);
    }

    public int getColourCorrection() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331722);
    }

    /**
     * Wraps the whole array in a ConfigValue and uses the generic setConfiguration with 0 in the
     * integer slot; array length is not checked on this side.
     */
    public boolean setColourCorrectionGain(int[] value) {
        ConfigValue configVal = new ConfigValue(value);
        return setConfiguration(mConfigurationRemoteService,
                0,
                50331723,
                configVal);
    }

    /**
     * Asks for an int-array value and returns null both when nothing comes back and when the
     * returned type differs, so callers must check for null before indexing.
     */
    public int[] getColourCorrectionGain() {
        // type 8: int array value
        ConfigValue configVal = getConfiguration(mConfigurationRemoteService,
                0,
                50331723,
                ConfigValue.TYPE_INT_ARRAY);
        if (configVal != null && configVal.getType() == ConfigValue.TYPE_INT_ARRAY) {
            return configVal.getIntArrayValue();
        } else {
            return null;
        }
    }

    /**
     * brief: set gamma value.
     * @param mode gamma value.
     * return: true for success ,false for fail.
     */
    public boolean setGammaMode(int mode){
        // Gamma mode shares its key with getGammaMode.
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331720, mode);
    }

    public int getGammaMode() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331720);
    }

    /**
     * getightDynamictMode reads the key this method writes.
     */
    public boolean setLightDynamictMode(int mode) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331721, mode);
    }

    public int getightDynamictMode() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331721);
    }


    /**
     * brief: Set the swith for Eco Sensor
     * @param enable
     * @return true for success false for fail
     */
    public boolean setEcoSensorSwitch(boolean enable){
        // Eco sensor switch, one boolean key shared with isEcoSensorSwitchEnable.
        return setConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService,
                50331710, enable);
    }


    /**
     * brief: Get the enable state for Eco Sensor,true is enabled for false disabled
     * @return true if enabled, false otherwise
     */
    public boolean isEcoSensorSwitchEnable() {
        return getConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService,
                50331710);
    }

    /**
     * brief: Set the lowest value of backlight
     * @param backlight
     * @return true for success false for fail
     */
    public boolean setMinBackLight(int backlight) {
        // Minimum backlight, one int key shared with getMinBackLight.
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331711, backlight);
    }

    /**
     * brief: Get the lowest value of backlight
     * @return the lowest backlight value
     */
    public int getMinBackLight() {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331711);
    }

    /**
     * white balance adjust start
     *
     */

    public int[] getWBGain(int timImgSrc) {
        // The caller's timImgSrc goes in the integer slot where the colour correction gain passes
        // 0, so the value read depends on that argument. Returns null when the value is absent or
        // has the wrong type.
        ConfigValue configVal = getConfiguration(mConfigurationRemoteService,
                timImgSrc,
                50331712,
                ConfigValue.TYPE_INT_ARRAY);
        if (configVal != null && configVal.getType() == ConfigValue.TYPE_INT_ARRAY) {
            return configVal.getIntArrayValue();
        } else {
            return null;
        }
    }

    /**
     * Pairs with getWBGain: the same key, with the integer slot taken from timgImgSrc.
     */
    public boolean setWBGain(int timgImgSrc,int[] wbGain) {
        ConfigValue configVal = new ConfigValue(wbGain);
        return setConfiguration(mConfigurationRemoteService,
                timgImgSrc,
                50331712,
                configVal);
    }

    /**
     * Same shape as getWBGain but under the offset key, with null on absence or type mismatch.
     */
    public int[] getWBOffset(int timImgSrc) {
        ConfigValue configVal = getConfiguration(mConfigurationRemoteService,
                timImgSrc,
                50331713,
                ConfigValue.TYPE_INT_ARRAY);
        if (configVal != null && configVal.getType() == ConfigValue.TYPE_INT_ARRAY) {
            return configVal.getIntArrayValue();
        } else {
            return null;
        }
    }

    /**
     * Pairs with getWBOffset: the same key and the same integer slot.
     */
    public boolean setWBOffset(int timgImgSrc, int[] wbOffset) {
        ConfigValue configVal = new ConfigValue(wbOffset);
        return setConfiguration(mConfigurationRemoteService,
                timgImgSrc,
                50331713,
                configVal);
    }

    /**
     * white balance adjust end
     *
     */

    /**
     * get current screen value.
     *
     * @return current screen.
     */
    public int getScreen() {
        // Screen index, one int key shared with setScreen.
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331741);
    }

    public boolean setScreen(int index) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService,
                50331741, index);
    }

    /**
     * brief: Register a listener for screen shot status changes.
     * @param listener the listener to register
     */
    public void addListener(ICaptureScreenShotStatusListener listener) {
        // Null listeners and listeners already present (by equals) are ignored, so repeated adds
        // do not cause duplicate notifications.
        if (listener != null && !mCpatureScreenShotStatueListeners.contains(listener)) {
            mCpatureScreenShotStatueListeners.add(listener);
        }
    }

    /**
     * brief: Un-register listener.
     * @param listener the registered listener to remove.
     */
    public void removeListener(ICaptureScreenShotStatusListener listener) {
        // Null or unknown listeners are ignored; a dispatch already running keeps iterating its
        // snapshot, so removal takes effect from the next dispatch.
        if (listener != null && mCpatureScreenShotStatueListeners.contains(listener)) {
            mCpatureScreenShotStatueListeners.remove(listener);
        }
    }


    /**
     * Thin wrapper over the int setter with the source proxy, shared by the geometry accessors.
     */
    private boolean setGeomConfiguration(int key, int value) {
        return setConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService, key, value);
    }

    private int getGeomConfiguration(int key) {
        return getConfigurationIntValue(mConfigurationRemoteService, mSourceRemoteService, key);
    }

    /**
     * Maps the current input source group and video height to a slot index from 0 to 17, or -1
     * when the pair is not covered or the data cannot be read.
     */
    private int getIndexOfGeoConfigArray() {
        int index = -1;
        // Starting value used only when the source service is unbound; videoInfo then stays null
        // and the method returns -1 before the switch.
        int source = 3072;
        try {
            VideoInfo videoInfo = null;
            ISourceRemoteService service = mSourceRemoteService;
            if (checkServiceBound(service)){
                //to get the basic source type.
                source = service.getCurrentInputSource() & 0xFFFFFF00;
                videoInfo = service.getCurrentVideoInfo();
            }
            // Also reached when the service is unbound, so the log then shows the starting source
            // value.
            if (videoInfo == null) {
                Log.e(TAG, "Coulnd't get the videoInfo for sourceId=" + source);
                return index;
            }
            int videoHeight = videoInfo.getVideoHeight();
            boolean progressive = videoInfo.isProgressive();
            Log.d(TAG, "Source:" + source + ",VideoHeight:" + videoHeight +",Progressive:"+progressive);
            switch (source) {
            case 256:
                index = 1;
                break;
            case 512:
                // Height 0 has its own index in each group, while 480 and 576 share one. Example:
                // source 512 with height 1080 and progressive true gives 6; interlaced gives 5.
                if(videoHeight==0){
                    index = 2;
                }else if(videoHeight==480||videoHeight==576){
                    index = 3;
                }else if(videoHeight==720){
                    index = 4;
                }else if(videoHeight==1080||videoHeight==1088){
                    if(progressive){
                        index = 6;
                    }else{
                        index = 5;
                    }
                }else{
                    index = -1;
                }
                break;
            // The 768 and 1280 groups repeat the 512 layout with indices shifted by 5 and by 10.
            // They accept only 1080, not 1088, for the last two slots, so 1088 there gives -1.
            case 768:
                if(videoHeight==0){
                    index = 7;
                }else if(videoHeight==480||videoHeight==576){
                    index = 8;
                }else if(videoHeight==720){
                    index = 9;
                }else if(videoHeight==1080){
                    if(progressive){
                        index = 11;
                    }else{
                        index = 10;
                    }
                }else{
                    index = -1;
                }
                break;
            case 1280:
                if(videoHeight==0){
                    index = 12;
                }else if(videoHeight==480||videoHeight==576){
                    index = 13;
                }else if(videoHeight==720){
                    index = 14;
                }else if(videoHeight==1080){
                    if(progressive){
                        index = 16;
                    }else{
                        index = 15;
                    }
                }else{
                    index = -1;
                }
                break;
            // These two groups share index 0 and ignore height, as 256 (index 1) and 3072 (index
            // 17) also do.
            case 1024:
            case 1792:
                index = 0;
                break;
            case 3072:
                index = 17;
                break;
            default:
                index = -1;
                break;
            }
        } catch (RemoteException re) {
            Log.e(TAG, "Remote Exception caught getting source/videoinfo:", re);
        }
        return index;
    }

    /**
     * brief: set UHD image view mode.
     * Returns: true for success, false for fail.
     */
    public boolean setUHDImageViewMode(boolean enable) {
        // UHD image view mode is a boolean write through the source proxy.
        return setConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService,
                50331705, enable);
    }

    /**********************************************************************
     *
     * @brief: demo mode of service.
     */
    public boolean setDemoMode(int mode) {
        // Same direct-call pattern as autoAdjustVga: false when unbound or on a remote failure.
        boolean result = false;
        try {
            IPictureRemoteService service = mPictureRemoteService;
            if (checkServiceBound(service)) {
                result = service.setDemoMode(mode);
            }
        } catch (RemoteException re) {
            Log.e(TAG, "RemoteException caught in setDemoMode", re);
        }
        return result;
    }

    /**
     * @brief : Get the demo mode.
     */
    @Deprecated
    public int getDemoMode() {
        // -1 is returned when unbound or on a remote failure, so it cannot be told apart from a
        // service that itself reports -1.
        int result = -1;
        try {
            IPictureRemoteService service = mPictureRemoteService;
            if (checkServiceBound(service)) {
                result = service.getDemoMode();
            }
        } catch (RemoteException re) {
            Log.e(TAG, "RemoteExctption caught in getDemoMode", re);
        }
        return result;
    }

    /**
     * @brief Reset picture data.
     */
    public boolean resetPictureData(boolean reset) {
        // The flag is written as a boolean configuration value under its own key; no local state
        // is reset here.
        return setConfigurationBooleanValue(mConfigurationRemoteService,
                mSourceRemoteService , 50331716, reset);
    }

    /**
     * Football mode, one boolean key shared with isFootballModeEnabled.
     */
    public boolean setFootballMode(boolean enable) {
        return setConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService,
                50331719, enable);
    }

    public boolean isFootballModeEnabled() {
        return getConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService,
                50331719);
    }

    /**
     * Read-only here; no method in this class writes this key.
     */
    public boolean isRGBTimmingEnabled() {
        return getConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService,
                50331726);
    }

    /**
     * OTT status, one boolean key shared with isOTTStatusEnabled.
     */
    public boolean setOTTStatus(boolean enable) {
        return setConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService,
                50331724, enable);
    }

    public boolean isOTTStatusEnabled() {
        return getConfigurationBooleanValue(mConfigurationRemoteService, mSourceRemoteService,
                50331724);
    }

    /**
     * @brief: write value to custom config .
     * @param prop : property name.
     * @param value : need write the value.
     * return: true for success, false for failed.
     */
    public boolean setVcomCardParam(String prop, int value) {
        // Unlike most direct calls, an unbound service is logged as an error; the property name
        // and value are forwarded as given.
        boolean ret = false;
         try {
            IPictureRemoteService service = mPictureRemoteService;
            if (checkServiceBound(service)) {
                ret = service.setVcomCardParam(prop,value);
             } else {
                Log.e(TAG, "The mPictureRemoteService object for setVcomCardParam is null,");
             }
            } catch (RemoteException re) {
                Log.e(TAG, "RemoteException caught in setVcomCardParam...", re);
             }
        return ret;
    }

  /**
   * Both ints are forwarded unchecked; the result is false when unbound or on a remote failure.
   */
  public boolean setOttDimming(int part,int dimming){
      boolean ret = false;
          try {
            IPictureRemoteService service = mPictureRemoteService;
            if(checkServiceBound(service)){
                ret = service.setOttDimming(part, dimming);
            }
          } catch (RemoteException re) {
            Log.e(TAG, "Remote Exception caught in setOttDimming():", re);
          }
        return ret;
    }

    /**
     * -1 when unbound or on a remote failure; otherwise the service's value for that part.
     */
    public int getOttDimming(int part){
         int ret = -1;
        try {
            IPictureRemoteService service = mPictureRemoteService;
            if(checkServiceBound(service)){
                ret = service.getOttDimming(part);
            }
        } catch (RemoteException re) {
            Log.e(TAG, "Remote Exception caught in getOttDimming():", re);
        }
        return ret;
    }

    /**
     * Int configuration read through the source proxy; no setter here uses this key.
     */
    public int getCurrentOttTimming(){
        return getConfigurationIntValue(mConfigurationRemoteService,
                mSourceRemoteService,
                50331725);
    }

    /**
     * Returns null when unbound (logged) or on a remote failure; otherwise whatever array the
     * service returns, so callers must check for null.
     */
    public int [] getMicroDimmingWH(){
        int []ret = null;
         try {
            IPictureRemoteService service = mPictureRemoteService;
            if(checkServiceBound(service)){
                ret =  service.getMicroDimmingWH();
            }else{
                Log.e(TAG, "The PictureRemoteService object for getMicroDimmingWH is null,");
            }
        }catch (RemoteException re) {
                Log.e(TAG, "RemoteException caught in getMicroDimmingWH...", re);
        }
        return ret;
    }

    /**
     * Same null fallback as getMicroDimmingWH, but an unbound service is not logged.
     */
    public int [] getScreenPartition() {
        int []ret = null;
        try {
            IPictureRemoteService service = mPictureRemoteService;
            if(checkServiceBound(service)){
                ret = service.getScreenPartition();
            }
        } catch (RemoteException re) {
            Log.e(TAG, "Exception caught in getScreenPartition():", re);
        }
        return ret;
    }

    /**
     * The state integer is forwarded unchecked; false when unbound or on a remote failure.
     */
    public boolean setPictureSoundModeSwitch(int state){
        boolean ret = false;
        try {
            IPictureRemoteService service = mPictureRemoteService;
            if(checkServiceBound(service)){
                ret = service.setPictureSoundModeSwitch(state);
            }
        } catch (RemoteException re) {
            Log.e(TAG, "Remote Exception caught in setPictureSoundModeSwitch():", re);
        }
        return ret;
    }

    /**
     * Issues an int write of 0 with 0 in the integer slot; the call carries no data from the
     * caller, only the key.
     */
    public boolean updateGammaFile(){
        return setConfigurationIntValue(mConfigurationRemoteService,
                0,
                50331744,
                0);
    }

    /**
     * The three channel values go straight to the picture service, while disableGammaPatternMode
     * uses the configuration path and a different key.
     */
    public boolean setGammaPatternMode(int coldChannelVal,int midChannelVal,int channelVal){
        boolean ret = false;
        try {
            IPictureRemoteService service = mPictureRemoteService;
            if(checkServiceBound(service)){
                ret = service.setGammaPatternMode(coldChannelVal,midChannelVal ,channelVal);
            }
        } catch (RemoteException re) {
            Log.e(TAG, "Remote Exception caught in setGammaPatternMode():", re);
        }
        return ret;
    }

    /**
     * Writes the constant 1 through the configuration helper with the source proxy.
     */
    public boolean disableGammaPatternMode(){
        return setConfigurationIntValue(mConfigurationRemoteService,
                mSourceRemoteService,
                50331746,
                1);
    }

    /**
     * Returns an int, with -1 when unbound or on a remote failure.
     */
    public int getPictureSoundModeEnable() {
      int ret = -1;
          try {
            IPictureRemoteService service = mPictureRemoteService;
            if (checkServiceBound(service)) {
                ret = service.getPictureSoundModeEnable();
            }
          } catch (RemoteException re) {
            Log.e(TAG, "Remote Exception caught in getPictureSoundModeEnable():", re);
          }
        return ret;
    }

    /**
     * Writes the constant 1 under its own key through the configuration helper with the source
     * proxy.
     */
    public boolean disable3DWhenSourceChanges() {
        return setConfigurationIntValue(mConfigurationRemoteService,
                mSourceRemoteService,
                50331742,
                1);
    }
}
