package com.fenmevik.tv.internal;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.fenmevik.tv.common.ConfigValue;
import com.fenmevik.tv.service.IAtvRemoteService;
import com.fenmevik.tv.service.IConfigurationRemoteService;
import com.fenmevik.tv.service.IConfigurationServiceObserver;
import com.fenmevik.tv.service.IDtvRemoteService;
import com.fenmevik.tv.service.IFactoryRemoteService;
import com.fenmevik.tv.service.ISourceRemoteService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Factory settings and factory reset operations.
 */
public class FactoryManager extends BaseManager {
    public static final String ADVERTISEMENT_BOOTANIMATION_FILE = "/data/local/misc/third_party_bootanimation.zip";
    /**
     * Error code passed to notifyError when a package's data clear fails.
     */
    public static final int CLEAN_DATA_ERROR = -3;
    public static final String PERFORM_MASTER_CLEAR = "factory_manager_perform_mc";

    private final static String TAG = FactoryManager.class.getSimpleName();
    private static boolean DEBUG = false;
    /**
     * Packages whose user data doFactoryOKReset clears, but only those that are installed.
     */
    private final static String[] BLACKLIST_PACKAGES = {
        "com.android.settings",
        "com.android.tv.settings",
        "com.zalmevik.assistantmenu",
        "com.android.providers.settings",
        "com.android.browser",
        "com.android.gallery3d",
        "com.android.music",
        "com.fenmevik.tv.vod",
        "com.fenmevik.tv.appcenter",
        "com.fenmevik.tv.pip",
        "com.zalmevik.service.ad",
        "com.fenmevik.launcher",
        "com.fenmevik.tv.mediacenter",
    };
    
    /**
     * Packages never cleared, even when reported as launched.
     */
    private final static String[] WHITELIST_PACKAGES = {
        "android",
        "com.fenmevik.tv.service",
        "com.fenmevik.tv.resources",
        "com.fenmevik.tv.fte",
        "com.android.provision"
    };

    /**
     * 17 is six two-digit hex pairs plus five separators, as in 00:1A:2B:3C:4D:5E.
     */
    private final static int MAC_LENGTH = 17;
    private final static int SERIAL_NUMBER_LENGTH = 10;
    private final static int MAIN_MACHINE_NUMBER_LENGTH = 27;
    private final static int FUNCTION_NUMBER_LENGTH = 32;
    private final static int SERIAL_NEW_NUMBER_LENGTH = 23;
    private final static String MUTIL_SCREEN_STATUS_TAG = "MultiScreen_Switch";

    private static FactoryManager mFactoryManager = null;
    private IConfigurationRemoteService mConfigurationRemoteService;
    private IFactoryRemoteService mFactoryRemoteService;
    private ISourceRemoteService mSourceRemoteService;
    private IDtvRemoteService mDtvRemoteService;
    private IAtvRemoteService mAtvRemoteService;
    private IConfigurationServiceObserver mConfigurationServiceObserver;
    /**
     * Packages reported as launched by the factory service. Captured on the first factory OK reset
     * and added to the clean list.
     */
    private String[] mLaunchedPackages;

    /**
     * Maps a city name to the id of its preset channel list.
     */
    public static final HashMap<String, Integer> cityNames = new HashMap<String, Integer>();

    /**
     * Retrieve factory controller instance.
     * 
     * @param context
     * @return
     */
    public static FactoryManager getInstance(Context context) {
        // Created on the first call only; the context passed on later calls is ignored.
        if (null == mFactoryManager) {
            mFactoryManager = new FactoryManager(context);
        }
        return mFactoryManager;
    }

    /**
     * Class internal constructor to bind to the needed services.
     * 
     * @param context
     */
    public FactoryManager(Context context) {
        super(context);

        // Each of the five services gets its own connection, and onServiceBound is signalled after
        // each one connects. A binding that fails is only logged, and its field stays null.
        if (!createServiceBinding(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                mConfigurationRemoteService = IConfigurationRemoteService.Stub.asInterface(iBinder);
                if (DEBUG) {
                    Log.d(TAG, "onServiceConnected... remote service: " + mConfigurationRemoteService);
                }
                // The observer is registered before onServiceBound is signalled. A new observer
                // object is made on every connect, and disconnect unregisters only the latest one.
                mConfigurationServiceObserver = new ConfigurationServiceObserver();
                try {
                    if (mConfigurationRemoteService != null) {
                        mConfigurationRemoteService.registerObserver(mConfigurationServiceObserver);
                        if (DEBUG)
                            Log.d(TAG, "RegisterObserver Finished.....");
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "registerObserver failed!:",  e);
                }
                onServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // onServiceUnbound is signalled while the field still holds the old proxy; the
                // field is cleared after.
                onServiceUnbound();
                if (DEBUG) {
                    Log.d(TAG, "onServiceDisconnected... remote service: " + mConfigurationRemoteService);
                }
                mConfigurationRemoteService = null;
            }
        }, "com.fenmevik.tv.service", "com.fenmevik.tv.service.ConfigurationService")) {
            Log.e(TAG, "ConfigurationService binding FAILED.");
        }

        if (!createServiceBinding(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                mFactoryRemoteService = IFactoryRemoteService.Stub.asInterface(iBinder);
                if (DEBUG) {
                    Log.d(TAG, "onServiceConnected... remote service: " + mFactoryRemoteService);
                }
                onServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                onServiceUnbound();
                if (DEBUG) {
                    Log.d(TAG, "onServiceDisconnected... remote service: " + mFactoryRemoteService);
                }
                mFactoryRemoteService = null;
            }
        }, "com.fenmevik.tv.service", "com.fenmevik.tv.service.FactoryService")) {
            Log.e(TAG, "FactoryService binding FAILED.");
        }
        if (!createServiceBinding(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                mSourceRemoteService = ISourceRemoteService.Stub.asInterface(iBinder);
                if (DEBUG) {
                    Log.d(TAG, "onServiceConnected... remote service: " + mSourceRemoteService);
                }
                onServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                onServiceUnbound();
                if (DEBUG) {
                    Log.d(TAG, "onServiceDisconnected... remote service: " + mSourceRemoteService);
                }
                mSourceRemoteService = null;
            }
        }, "com.fenmevik.tv.service", "com.fenmevik.tv.service.SourceService")) {
            Log.e(TAG, "SourceService binding FAILED.");
        }

        if (!createServiceBinding(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                mDtvRemoteService = IDtvRemoteService.Stub.asInterface(iBinder);
                if (DEBUG) {
                    Log.d(TAG, "onServiceConnected... remote service: " + mDtvRemoteService);
                }
                onServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                onServiceUnbound();
                if (DEBUG) {
                    Log.d(TAG, "onServiceDisconnected... remote service: " + mDtvRemoteService);
                }
                mDtvRemoteService = null;
            }
        }, "com.fenmevik.tv.service", "com.fenmevik.tv.service.DtvService")) {
            Log.e(TAG, "DtvService binding FAILED.");
        }

        if (!createServiceBinding(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                mAtvRemoteService = IAtvRemoteService.Stub.asInterface(iBinder);
                if (DEBUG) {
                    Log.d(TAG, "onServiceConnected... remote service: " + mAtvRemoteService);
                }
                onServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                onServiceUnbound();
                if (DEBUG) {
                    Log.d(TAG, "onServiceDisconnected... remote service: " + mAtvRemoteService);
                }
                mAtvRemoteService = null;
            }
        }, "com.fenmevik.tv.service", "com.fenmevik.tv.service.AtvService")) {
            Log.e(TAG, "AtvService binding FAILED.");
        }
        // cityNames is static and is refilled by every constructor call. put overwrites, so the
        // map always holds the same five names mapped to ids 0 to 4.
        cityNames.put("huangdao", 0);
        cityNames.put("huangdao_new", 1);
        cityNames.put("qingdao", 2);
        cityNames.put("guiyang", 3);
        cityNames.put("shunde", 4);
    }

    /**
     * This will implement the unregisterObserver function of the 
     * configuration manager.
     */
    public void disconnect() {
        // The observer is unregistered before the base class disconnects. A RemoteException is
        // logged, and the disconnect still happens.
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
     * This method will check if the needed services are bound.  It must be extended to use the needed services.
     * 
     * @return
     */
    protected boolean checkAllServicesBound() {
        boolean isConfigurationBound = false;
        try {
            isConfigurationBound = checkServiceBound(mConfigurationRemoteService);
        } catch (RemoteException e) {
            Log.e(TAG, "Exception occured checking ConfigurationRemoteService binding", e);
        }
        // The configuration service goes through checkServiceBound, and a RemoteException there
        // counts as unbound. The other four only need a non-null proxy.
        return isConfigurationBound && mFactoryRemoteService != null
            && mSourceRemoteService != null && mDtvRemoteService != null
            && mAtvRemoteService != null;
    }

    /**
     * Check whether its factory mode.
     * 
     * @return the factory mode status.
     */
    public boolean isFactoryMode() {
        return getOptionBool(16777226);
    }

    /**
     * Set the factory mode status.
     * 
     * @param factoryMode the factory mode status.
     * @return
     */
    public boolean setFactoryMode(boolean factoryMode) {
        boolean ret = setOptionBool(16777226, factoryMode);

        // The property reads 1 only when enabling and the write succeeded. A failed write sets it
        // to 0, even when factoryMode is true.
        if (ret && factoryMode)
            SystemProperties.set("persist.sys.factory.mode", "1");
        else
            SystemProperties.set("persist.sys.factory.mode", "0");

        return ret;
    }

    /**
     * Check whether its aging mode.
     * 
     * @return the aging mode status
     */
    public boolean isAgingMode() {
        return getOptionBool(16777227);
    }

    public static final String SETTING_TV_AGING_MODE = "com.fenmevik.setting.TV_AGING_MODE";
    public boolean setAgingMode(boolean aging) {
        boolean ret = setOptionBool(16777227, aging);
        // The Settings mirror is written, as 1 or 0, only after the configuration write succeeds.
        if (ret) {
            Settings.System.putInt(mContext.getContentResolver(), SETTING_TV_AGING_MODE, aging ? 1 : 0);
        }
        return ret;
    }

    /**
     * get tofactory mode state, return integer as "0", "1"
     */
    public int getToFacMode() {
        return getOptionInt(16777228);
    }

    /**
     * set tofactory mode
     */
    public boolean setToFacMode(int state) {
        boolean ret = setOptionInt(16777228, state);
        if (ret) {
            ContentResolver cr = mContext.getContentResolver();
            // State 0 maps to property U with the multi-screen setting 1, and state 1 maps to M
            // with 0. Any other state is stored in the configuration only. Errors here are logged
            // and do not change the returned value.
            if (state == 0) {
                try {
                    SystemProperties.set("persist.sys.tofac_mode", "U");
                    Settings.System.putInt(cr, MUTIL_SCREEN_STATUS_TAG, 1);
                }
                catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
            else if (state == 1) {
                try {
                    SystemProperties.set("persist.sys.tofac_mode", "M");
                    Settings.System.putInt(cr, MUTIL_SCREEN_STATUS_TAG, 0);
                }
                catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
        }
        return ret;
    }

    /**
     * Get MAC address.
     * 
     * @return the MAC address.
     */
    public String getMACAddress() {

        ConfigValue macAddress = getConfigOption(16777230, ConfigValue.TYPE_STRING);
        if (macAddress != null && macAddress.getType() == ConfigValue.TYPE_STRING) {
            String address = macAddress.getStringValue();
            // A string of the wrong length gives null. A null string passes this check and is
            // returned as null.
            if (address != null && address.length() != MAC_LENGTH) {
                Log.e(TAG, "getMACAddress: length error,MAC address = " + address + " , len = "
                    + address.length());
                return null;
            }
            return address;
        }
        return null;
    }

    /**
     * Set MAC address, [0-9,A-F]:[0-9,A-F]:[0-9,A-F]:[0-9,A-F]:[0-9,A-F]:[0-9,A-F]
     *
     * @param mac the MAC address.
     * @return
     */
    public boolean setMACAddress(final String mac) {
        // A null mac throws here. The length is tested before the pattern only so the actual
        // length can be logged; the pattern itself also fixes 17 characters.
        if (mac.length() != MAC_LENGTH) {
            Log.e(TAG, "setMACAddress: length error,MAC address = " + mac + " , len = "
                + mac.length());
            return false;
        }
        // Each separator may be ':' or '-' independently, so 0a-1b:2c-3d:4e-5f is accepted. Hex
        // digits may be either case.
        if (!(mac.matches("([a-fA-F0-9]{2}[-:]){5}[a-fA-F0-9]{2}"))) {
            Log.e(TAG, "format of input MAC address is wrong, input = " + mac);
            return false;
        }
        return setConfigOption(16777230,
             new ConfigValue(mac));
    }

    /**
     * Get Power manager mode.
     * 
     * @return the power manager mode.
     */
    public int getPowerManager() {
        return getOptionInt(
            16777229);
    }

    /**
     * Set Power manager mode
     *
     * @param mode the power manager mode.
     * @return
     */
    public boolean setPowerManager(final int mode) {
        return setOptionInt(16777229, mode);
    }

    /**
     * Get the serial number.
     * 
     * @return the machine serial number.
     */
    public String getSerialNumber() {

        ConfigValue serialNumber = getConfigOption(16777231,
                ConfigValue.TYPE_STRING);
        if (null == serialNumber) {
            return null;
        }
        if (serialNumber.getType() == ConfigValue.TYPE_STRING) {
            String number = serialNumber.getStringValue();
            // Exactly 10 characters are required; any other length gives null.
            if (number != null && number.length() != SERIAL_NUMBER_LENGTH) {
                Log.e(TAG, "getSerialNumber: length error, Serial Number = " + number
                    + " , len = " + number.length());
                return null;
            }
            return number;
        }
        return null;
    }

    /**
     * Set the machine serial number.
     * 
     * @param machineSerialNumber the machine serial number.
     * @return true if set OK, false else.
     */
    public boolean setSerialNumber(final String machineSerialNumber) {
        if (machineSerialNumber.length() != SERIAL_NUMBER_LENGTH) {
            Log.e(TAG, "setSerialNumbe: length error, Serial Number = " + machineSerialNumber
                + " , len = " + machineSerialNumber.length());
            return false;
        }
        // The length test above already rejected other lengths, so this catches non-alphanumeric
        // characters only.
        if (!(machineSerialNumber.matches("[A-Za-z0-9]{10}"))) {
            Log.e(TAG, "format of input SerialNumber is wrong, input = " + machineSerialNumber);
            return false;
        }
        return setConfigOption(16777231,
                new ConfigValue(machineSerialNumber));
    }

    /**
     * Set the new serial number.
     * 
     * @param machineSerialNumber the machine serial number.
     * @return true if set OK, false else.
     */
    public boolean setSerialNewNumber(final String machineSerialNumber) {
        if (machineSerialNumber.length() != SERIAL_NEW_NUMBER_LENGTH) {
            Log.e(TAG, "setNewSerialNumbe: length error, Serial Number = " + machineSerialNumber
                + " , len = " + machineSerialNumber.length());
            return false;
        }
        // Same rule as setSerialNumber with 23 characters: letters and digits only.
        if (!(machineSerialNumber.matches("[A-Za-z0-9]{23}"))) {
            Log.e(TAG, "format of input SerialNumber is wrong, input = " + machineSerialNumber);
            return false;
        }
        return setConfigOption(16777265,
               new ConfigValue(machineSerialNumber));
    }

    /**
     * Get the new serial number.
     * 
     * @return the new serial number.
     */
    public String getSerialNewNumber() {

        ConfigValue serialNumber = getConfigOption(16777265,
                                ConfigValue.TYPE_STRING);
        if (null == serialNumber) {
            return null;
        }
        if (serialNumber.getType() == ConfigValue.TYPE_STRING) {
            String number = serialNumber.getStringValue();
            if (number != null && number.length() != SERIAL_NEW_NUMBER_LENGTH) {
                Log.e(TAG, "getNewSerialNumber: length error, Serial Number = " + number
                    + " , len = " + number.length());
                return null;
            }
            return number;
        }
        return null;
    }

    /**
     * Set the machine main machine number.
     * 
     * @param mainMachineNumber
     *            Such as: 5425EKDMNEPLTJMGADCV1339BD
     * @return true if set OK, false else.
     */
    public boolean setMainMachineNumber(final String mainMachineNumber) {
        // Only an upper bound of 27 is enforced. Shorter values, such as the 26-character example
        // above or the empty string, are accepted, and the content is not checked. A null argument
        // throws here.
        if (mainMachineNumber.length() > MAIN_MACHINE_NUMBER_LENGTH) {
            Log.e(TAG, "setMainMachineNumber: length error, Machine Number = " + mainMachineNumber
                + " , len = " + mainMachineNumber.length());
            return false;
        }
        return setConfigOption(16777261,
                new ConfigValue(mainMachineNumber));
    }

    /**
     * Get the main machine number.
     */
    public String getMainMachineNumber() {
        ConfigValue value = getConfigOption(16777261,
                ConfigValue.TYPE_STRING);
        if (value != null && value.getType() == ConfigValue.TYPE_STRING) {
            String number = value.getStringValue();
            // Mirrors the setter: a value longer than 27 gives null, and a shorter one is returned
            // as is.
            if (number != null && number.length() > MAIN_MACHINE_NUMBER_LENGTH) {
                Log.e(TAG, "getMainMachineNumber: length error, Machine Number = " + number
                    + " , len = " + number.length());
                return null;
            }
            return number;
        }
        return null;
    }

    /**
     * Get data version
     * 
     * @return null if it cannot be retrieved.
     */
    public String getDataVersion() {
        try {
            IFactoryRemoteService service = mFactoryRemoteService;
            if (checkServiceBound(service)) {
                return service.getDataVersion();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Exception caught in getBuildTimeValue()");
        }
        return null;
    }

    /**
     * Get the original new serial number.
     * return null if there is none or its length is wrong, else the serial number.
     */
    public String getSerialNewNumberOriginal() {
        ConfigValue serialNumber = getConfigOption(
                16777269,
                ConfigValue.TYPE_STRING);
        if (serialNumber != null && serialNumber.getType() == ConfigValue.TYPE_STRING) {
            String number = serialNumber.getStringValue();
            if (number != null && number.length() != SERIAL_NEW_NUMBER_LENGTH) {
                Log.e(TAG, "getSerialNewNumberOriginal: length error, Serial Number = " + number
                        + " , len = " + number.length());
                return null;
            }
            return number;
        }
        return null;
    }

    /**
     * Set the machine function number.
     * 
     * @param functionNumber
     *            the function number as 32 bytes.
     * @return true if set OK, false else.
     */
    public boolean setFunctionNumber(final byte[] functionNumber) {
        if (functionNumber.length != FUNCTION_NUMBER_LENGTH) {
            Log.e(TAG, "setSerialNumbe: length error, Serial Number = " + functionNumber
                + " , len = " + functionNumber.length);
            return false;
        }

        // Each byte is widened to 0..255 with & 0xFF, so byte -1 is stored as 255 rather than -1.
        final int[] functionNumberInt = new int[FUNCTION_NUMBER_LENGTH];
        for (int i = 0; i < functionNumber.length; i++) {
            functionNumberInt[i] = (functionNumber[i] & 0xFF);
            // Logs the signed byte, so a value stored as 255 shows as -1 here.
            Log.i(TAG, "setFunctionNumber [" + i + "] value is " + functionNumber[i]);
        }

        return setConfigOption(
            16777260, new ConfigValue(
                functionNumberInt));
    }

    /**
     * Get the functions number.
     * 
     * @return the functions number as bytes array. 
     */
    public byte[] getFunctionNumber() {
        ConfigValue value = getConfigOption(
            16777260,
            ConfigValue.TYPE_INT_ARRAY);
        if (value != null && value.getType() == ConfigValue.TYPE_INT_ARRAY) {
            byte[] result = new byte[FUNCTION_NUMBER_LENGTH];
            int[] functionNumber = value.getIntArrayValue();
            // A stored array of any length other than 32 gives null.
            if (functionNumber != null && functionNumber.length != FUNCTION_NUMBER_LENGTH) {
                Log.e(TAG, "getSerialNumber: length error, Serial Number = " + functionNumber
                    + " , len = " + functionNumber.length);
                return null;
            }
            for (int i = 0; i < functionNumber.length; i++) {
                // Inverse of the widening in setFunctionNumber: 255 becomes (byte) -1. Stored
                // values above 255 keep only their low 8 bits, so 256 reads back as 0.
                result[i] = (byte)(functionNumber[i] & 0xFF);
            }
            return result;
        }
        return null;
    }
    
    /**
     * VB1端口测试
     */
    public boolean testVB1Status(int[] status){
        return setOptionIntArray(16777262,status);
    }

    /**
     * Whether descramble box.
     * 
     * @return true if the device is in descramble box, false else.
     * 
     */
    public boolean isDescrambleBox() {
        return getOptionBool(16777233);
    }

    /**
     * To set the device to descramble box status. 
     * 
     * @param isDescrambleBox true if the device is in descramble box, false else.
     * @return
     */
    public boolean setDescrambleBox(boolean isDescrambleBox) {

        return setOptionBool(16777233, isDescrambleBox);
    }

    /**
     * Whether the descramble box plus option is set.
     * 
     * @return true if the option is set, false else.
     */
    public boolean isDescrambleBoxPlus() {
        return getOptionBool(16777234);
    }

    /**
     * To enable/disable the descramble box plus option.
     * 
     * @param isEnable true to enable, false else.
     * @return
     */
    public boolean setDescrambleBoxPlus(boolean isEnable) {
        return setOptionBool(16777234,
                    isEnable);
    }

    /**
     * Get the panel type.
     * 
     * @return panel type.
     */
    public int getPanelType() {
        return getOptionInt(50331683);
    }

    /**
     * Set the panel type.
     * 
     * @param panelType
     *            panel type.
     * @return
     */
    public boolean setPanelType(int panelType) {
        return setOptionInt(50331683, panelType);
    }

    /**
     * Set the backlight curve.
     * 
     * @param data
     *            backlight curve data.
     * @return
     */
    public boolean setBacklightCurve(final int[] data) {
        return setOptionIntArray(
                50331693,
                data);
    }

    /**
     * Get the backlight curve.
     * 
     * @return the backlight curve.
     */
    public int[] getBacklightCurve() {
        return getOptionIntArray(50331693);
    }

    /**
     * Adjust specified picture mode with specified settings.
     * 
     * @param idxAndSettings
     *            picture mode index and settings.
     * @return
     */
    public boolean setPictureMode(final int[] idxAndSettings) {
        return setOptionIntArray(50331694,
            idxAndSettings);
    }

    /**
     * Get the picture mode.
     * 
     * @return the pictures mode.
     */
    public int[] getPictureMode() {
        return getOptionIntArray(50331694);
    }

    /**
     * Set color temperature gain. (In order R,G,B)
     * 
     * @param gainValues R-gain, G-gain, B-gain
     */
    public boolean setColorTemperatureGain(final int[] gainValues) {
        // Only the first three elements are checked, and each must lie in -20..20. Further
        // elements are sent unchecked, and an array shorter than 3 throws
        // ArrayIndexOutOfBoundsException.
        if (-20 <= gainValues[0] && gainValues[0] <= 20 && -20 <= gainValues[1]
            && gainValues[1] <= 20 && -20 <= gainValues[2] && gainValues[2] <= 20) {
            return setOptionIntArray(
                50331686,
                gainValues);
        }
        return false;
    }

    /**
     * Get color temperature gain.
     * 
     * @return the color temperature gain.
     */
    public int[] getColorTemperatureGain() {
        return getOptionIntArray(50331686);
    }

    /**
     * Set color temperature offset. (In order R,G,B)
     * 
     * @param offsetValues R-offset, G-offset, B-offset
     */

    public boolean setColorTemperatureOffset(final int[] offsetValues) {
        // Same bounds as the gain: -20..20 for the first three elements, with an array of at least
        // 3 required.
        if (-20 <= offsetValues[0] && offsetValues[0] <= 20 && -20 <= offsetValues[1]
            && offsetValues[1] <= 20 && -20 <= offsetValues[2] && offsetValues[2] <= 20) {
            return setOptionIntArray(
                50331687,
                offsetValues);
        }
        return false;
    }

    /**
     * Get color temperature offset.
     */
    public int[] getColorTemperatureOffset() {
        return getOptionIntArray(50331687);
    }

    /**
     * Set sound mode.
     * 
     * @param soundMode sound mode.
     * @return true if set OK, false else.
     */
    public boolean setSoundMode(final int[] soundMode) {
        return setOptionIntArray(33554455,
                soundMode);
    }

    /**
     * Get sound mode.
     * 
     * @return sound mode.
     */
    public int[] getSoundMode() {
        return getOptionIntArray(33554455);
    }

    /**
     * Set WB gain.
     * 
     * @param sourceIdx the source input.
     * @param data the WB gain.
     * @return If set correctly return true, otherwise return false.
     */
    public boolean setWBGain(int sourceIdx,final int[] data) {
        return setOptionIntArray(sourceIdx, 50331684,
                               data);
    }

    /**
     * Get WB gain.
     * 
     * @param sourceIdx
     * @return the WB gain.
     */
    public int[] getWBGain(final int sourceIdx) {
        return getOptionIntArray(sourceIdx, 50331684);
    }

    /**
     * Set WB Offset.
     * 
     * @param sourceIdx the source index.
     * @param data the WB offset.
     */
    public boolean setWBOffset(int sourceIdx, final int[] data) {
        return setOptionIntArray(sourceIdx,
            50331685, data);

    }

    /**
     * Get WB Offset.
     * 
     * @param sourceIdx the to be fetched source.
     * 
     * @return the fetched WBOffset
     */

    public int[] getWBOffset(final int sourceIdx) {
        return getOptionIntArray(sourceIdx,
            50331685);
    }

    /**
     * Set Picture Curve.
     * 
     * @param Source The source input.
     * @param curveType the curve option.
     * @param data the curve data.
     * @return If set correctly return true, otherwise return false.
     */

    public boolean setPictureCurve(int Source, int curveType, final int[] data) {
        // curveType is passed straight through as the configuration option id for this source.
        return setOptionIntArray(Source,curveType, data);
    }

    /**
     * Get Picture Curve.
     * 
     * @param Source The source input.
     * @param curveType the curve option.
     * @return Current picture Curve.
     */
    public int[] getPictureCurve(int Source,int curveType) {
        return getOptionIntArray(Source, curveType );
    }

    /**
     * Set Sound Curve.
     * 
     * @param Source The source input.
     * @param curve Set sound curve.
     * @return If set correctly return true, otherwise return false.
     */
    public boolean setSoundCurve(int Source, final int[] curve) {
        return setOptionIntArray(Source,
            33554454, curve);
    }

    /**
     * Get Sound Curve.
     * 
     * @param Source The source input.
     * @return Sound Curve.
     */
    public int[] getSoundCurve(int Source) {
        return getOptionIntArray(Source,
            33554454);
    }
    
     /**
     * Set the overscan.
     * 
     * @param sid the source id.
     * @param overScanValues the overscan values.
     */
    public boolean setOverscan(int sid, final int[] overScanValues) {
        return setOptionIntArray(sid, 50331695,
                overScanValues);
    }

     /**
     * Get the overscan.
     * 
     * @param sid
     * @return current source overscan
     */
    public int[] getOverscan(final int sid) {
        return getOptionIntArray(sid,50331695);
    }

    /**
     * getAudioPrescale
     * 
     * @param InputId
     *            : the input id now
     * @return int value
     */
    public int getAudioPreScaler(final int InputId) {
        return getOptionInt(InputId, 33554456);
    }

    /**
     * setAudioPrescale
     * 
     * @param InputId
     *            : the input id now
     * @param PreScale
     *            : value
     */
    public boolean setAudioPreScaler(final int InputId, final int PreScale) {
        return setOptionInt(InputId, 33554456,
                PreScale);
    }

    /**
     * Preset the channel list of the given city to ATV and DTV.
     * This shall be called only during the factory process.
     *
     * @param cityname a key of {@link #cityNames}.
     * @return true if set channel list is ok, false else.
     */
    public boolean setChannelList(String cityname) {
        // Unboxes the map result. A name that is not a key of cityNames gives null here and then a
        // NullPointerException, so callers must pass one of the registered names.
        int cityId = cityNames.get(cityname);
        
        return presetChannelList(cityId);
    }

    /**
     * [Internal use only]Preset channel list to ATV and DTV.
     * 
     * @return true if both presets succeeded, false else.
     */
    public boolean presetChannelList(int cityId) {
        int iAcResultValue = -1;
        int iDtvResultValue = -1;

        // One try block covers both presets. A RemoteException from the ATV preset skips the DTV
        // preset, and the -1 left in either result makes the method return false.
        try {
            IAtvRemoteService service = mAtvRemoteService;
            if (checkServiceBound(service)) {
                iAcResultValue = service.presetChannelList(cityId);
            } else {
                Log.e(TAG, "The AtvRemoteService object is null,");
            }

            IDtvRemoteService dtvService = mDtvRemoteService;
            if (checkServiceBound(dtvService)) {
                iDtvResultValue = dtvService.presetChannelList(cityId);
            } else {
                Log.e(TAG, "The DtvRemoteService object is null,");
            }

        } catch (RemoteException e) {
            Log.e(TAG, "Exception occured in presetChannelList", e);
        }

        return (iAcResultValue == 0) && (iDtvResultValue == 0);
    }

    /**
     * Clean ATV and DTV channel lists. This shall be called only during the factory process.
     * 
     * @return 0 if the channel lists were removed successfully, -16 or -10001 on error.
     */
    public int cleanChannelList() {
        int iAcResultValue = -1;
        int iDtvResultValue = -1;

        Log.d(TAG, "alexmoor cleanChannelList");

        // ATV and DTV are cleared in separate try blocks, so a RemoteException on the ATV side
        // does not skip the DTV clean.
        try {
            IAtvRemoteService service = mAtvRemoteService;
            if (checkServiceBound(service)) {
                iAcResultValue = service.cleanChannel();
            } else {
                Log.e(TAG, "The AtvRemoteService object is null,");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Exception occured on AtvRemoteService cleanChannel", e);
        }

        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                // Read before any clean, because the loop below switches the standard and the one
                // active on entry is otherwise lost.
                int iOldStandardType = service.getDtvStandardType();
                Set<Integer> standards = new HashSet<Integer>(Arrays.asList(new Integer[]{400,600}));
                // The list of the current standard is cleared first, then each other standard left
                // in the set is selected and cleared. With 400 current this runs clean, select
                // 600, clean. With a current value outside the set, both 400 and 600 are selected
                // afterwards, so there are three cleans. Only the result of the last clean is kept
                // in iDtvResultValue.
                iDtvResultValue = service.cleanChannel();
                // iOldStandardType is boxed to Integer, so Set.remove(Object) removes that
                // element. A Set has no index-based remove, so the int is never taken as a
                // position.
                standards.remove(iOldStandardType);
                for (int i : standards) {
                    service.setDtvStandardType(i);
                    iDtvResultValue = service.cleanChannel();
                }
                service.setDtvStandardType(iOldStandardType);
            } else {
                Log.e(TAG, "The DtvRemoteService object is null,");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Exception occured on DtvRemoteService cleanChannel", e);
        }

        int inputSource = getCurrentInputSource();
        // Clears the low 8 bits and compares the rest with 512, so any source value from 512 to
        // 767 matches; for example 0x205 gives 0x200. When the source cannot be read,
        // getCurrentInputSource returns 0, which never matches, and output is left running.
        if ((inputSource & ~0xff) == 512) {
            if (DEBUG) Log.d(TAG, "stop TV output after channel having been deleted");
            boolean stopOutputSucc = stopOutput();
            if (!stopOutputSucc) Log.w(TAG, "stopOutput() failed");
            int iRet = setBlueMute(0, true);
            if (iRet != 0) Log.w(TAG, "setBlueMute() failed");
        }

        // Success needs 0 from both ATV and DTV. -10001 from either side wins over -16. Any other
        // value, including the -1 left when a service is unbound or threw, maps to -10001.
        if (iAcResultValue == 0 && iDtvResultValue == 0) {
            return 0;
        }
        if (iAcResultValue == -10001 || iDtvResultValue == -10001) {
            return -10001;
        }
        if (iAcResultValue == -16 || iDtvResultValue == -16) {
            return -16;
        }
        return -10001;
    }

    /**
     * Clean DTV channel list only. This shall be called only during the factory process.
     * The DTV standard type is restored afterwards.
     * @return 0 if the channel list was removed successfully, -16 or -10001 on error.
     */
    public int cleanDTVChannelList() {
        int iDtvResultValue = -1;

        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                int iOldStandardType = service.getDtvStandardType();
                Set<Integer> standards = new HashSet<Integer>(Arrays.asList(new Integer[]{400,600}));
                iDtvResultValue = service.cleanChannel();
                standards.remove(iOldStandardType);
                for (int i : standards) {
                    service.setDtvStandardType(i);
                    iDtvResultValue = service.cleanChannel();
                }

                // Selects the standard that was active on entry again, so the loop above leaves
                // the DTV standard as the caller had it. A RemoteException inside the loop skips
                // this step.
                service.setDtvStandardType(iOldStandardType);
            } else {
                Log.e(TAG, "The DtvRemoteService object is null,");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Exception occured on DtvRemoteService cleanChannel", e);
        }

        int inputSource = getCurrentInputSource();
        if ((inputSource & ~0xff) == 512) {
            if (DEBUG) Log.d(TAG, "stop TV output after channel having been deleted");
            boolean stopOutputSucc = stopOutput();
            // stopOutput runs before the blue mute, and both are attempted even when the first
            // fails. Failures are only logged and never change the returned code.
            int iRet = setBlueMute(0, true);
            if (!stopOutputSucc) Log.w(TAG, "stopOutput() failed");
            if (iRet != 0) Log.w(TAG, "setBlueMute() failed");
        }

        // Same mapping as cleanChannelList: 0 passes through, -10001 and -16 are kept, and
        // anything else, including the initial -1, becomes -10001.
        if (iDtvResultValue == 0) {
            return 0;
        } else if (iDtvResultValue == -10001) {
            return -10001;
        } else if (iDtvResultValue == -16) {
            return -16;
        }
        return -10001;
    }

    /**
     * Set blue mute.
     * @param windowId id of focus window.
     * @param blueMute true to mute, false else.
     *
     * @return the service result, -1 if the service is not available.
     */
    public int setBlueMute(int windowId, boolean blueMute) {
        int iResultValue = -1;

        try {
            if (DEBUG) Log.d(TAG, "setBlueMute focusWindowID=" + windowId + ", blueMute=" + blueMute);
            IFactoryRemoteService service = mFactoryRemoteService;
            if (checkServiceBound(service)) {
                iResultValue = service.setBlueMute(windowId, blueMute);
            } else {
                Log.e(TAG, "The FactoryRemoteService object for setBlueMute is null,");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Exception occured on FactoryRemoteService setBlueMute", e);
        }

        return iResultValue;
    }

    /**
     * show the snow pattern as no signal input
     * 
     * @param windowId id of focus window.
     * @param bSnow
     *            true to show the snow pattern when there is no signal.
     */

    public int showSnowAsNoSignal(int windowId, boolean bSnow) {
        int iResultValue = -1;

        try {
            if (DEBUG) Log.d(TAG, "showSnowAsNoSignal focusWindowID=" + windowId + ", bSnow="
                + bSnow);
            IFactoryRemoteService service = mFactoryRemoteService;
            if (checkServiceBound(service)) {
                iResultValue = service.showSnowAsNoSignal(windowId, bSnow);
            } else {
                Log.e(TAG, "The FactoryRemoteService object for showSnowAsNoSignal is null,");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Exception occured on FactoryRemoteService showSnowAsNoSignal", e);
        }

        return iResultValue;
    }

    /**
     * to trigger AUTO ADC with parameters will be used inside factorymenu.
     * ADC means Analog-to-Digital Convert
     * 
     * @param curived_ptr the AUTO ADC data.
     */

    public int autoAdjustColor(int[] curived_ptr) {
        int iResultValue = -1;

        try {
            if (DEBUG) {
                StringBuffer data = new StringBuffer();
                for (int value : curived_ptr) {
                    data.append(value);
                    data.append(",");
                }
                Log.d(TAG, "autoAdc data=" + data);
            }
            IFactoryRemoteService service = mFactoryRemoteService;
            if (checkServiceBound(service)) {
                iResultValue = service.autoAdc(curived_ptr);
            } else {
                Log.e(TAG, "The FactoryRemoteService object for autoAdc is null,");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Exception occured on FactoryRemoteService autoAdc", e);
        }

        return iResultValue;
    }

    /**
     * Set the configuration option.
     * 
     * @param enumOption the configuration option.
     * @param nValue the option value.
     * @return the result of setting the configuration option.
     */
    public boolean setOptionInt(int enumOption, final int nValue) {
        return setConfigOption(enumOption, new ConfigValue(nValue));
    }

    /**
     * Set the configuration option.
     * 
     * @param enumOption the configuration option.
     * @param bValue the option value.
     * @return the result of setting the configuration option.
     */
    public boolean setOptionBool(int enumOption, final boolean bValue) {
        return setConfigOption(enumOption, new ConfigValue(bValue));
    }

    /**
     * Set the configuration option.
     * 
     * @param enumOption the configuration option.
     * @param sValue the option value.
     * @return the result of setting the configuration option.
     */
    public boolean setOptionString(int enumOption, final String sValue) {
        return setConfigOption(enumOption, new ConfigValue(sValue));
    }

    /**
     * Set the configuration option.
     * 
     * @param enumOption the configuration option.
     * @param nValue the option value list.
     * @return the result of setting the configuration option.
     */
    public boolean setOptionIntArray(int enumOption, final int[] nValue) {
        return setConfigOption(enumOption, new ConfigValue(nValue));
    }

    /**
     * Get integer configuration option value.
     * 
     * @param enumOption the configuration item.
     * @return the configuration item value, 0 if the option not exist or not valid.
     */
    public int getOptionInt(int enumOption) {
        // The value must come back with the requested type 1. A missing or differently typed value
        // yields 0, which callers cannot tell from a stored 0.
        ConfigValue value = getConfigOption(enumOption, ConfigValue.TYPE_INT);
        if (value != null && value.getType() == ConfigValue.TYPE_INT) {
            return value.getIntValue();
        }
        return 0;
    }

    /**
     * Get boolean configuration option value.
     * 
     * @param enumOption the configuration item.
     * @return the configuration item value, false if the option not exist or not valid.
     */
    public boolean getOptionBool(int enumOption) {
        // A missing or differently typed value yields false, which callers cannot tell from a
        // stored false.
        ConfigValue value = getConfigOption(enumOption, ConfigValue.TYPE_BOOLEAN);
        if (value != null && value.getType() == ConfigValue.TYPE_BOOLEAN) {
            return value.getBooleanValue();
        }
        return false;
    }

    /**
     * Get String configuration option value.
     * 
     * @param enumOption the configuration item.
     * @return the configuration item value, null if the option not exist or not valid.
     */
    public String getOptionString(int enumOption) {
        ConfigValue value = getConfigOption(enumOption, ConfigValue.TYPE_STRING);
        if (value != null && value.getType() == ConfigValue.TYPE_STRING) {
            return value.getStringValue();
        }
        return null;
    }

    /**
     * Get integer array configuration option value.
     * 
     * @param enumOption the configuration item.
     * @return the configuration item value, null if the option not exist or not valid.
     */
    public int[] getOptionIntArray(int enumOption) {
        ConfigValue value = getConfigOption(enumOption, ConfigValue.TYPE_INT_ARRAY);
        if (value != null && value.getType() == ConfigValue.TYPE_INT_ARRAY) {
            return value.getIntArrayValue();
        }
        return null;
    }

    /**
     * Set the configuration option.
     * 
     * @param sourceIdx the source index.
     * @param enumOption the configuration option.
     * @param nValue the option value.
     * @return the result of setting the configuration option.
     */
    public boolean setOptionInt(int sourceIdx, int enumOption,
        final int nValue) {
        return setSourceConfigOption(sourceIdx, enumOption, new ConfigValue(nValue));
    }

    /**
     * Set the configuration option.
     * 
     * @param sourceIdx the source index.
     * @param enumOption the configuration option.
     * @param bValue the option value.
     * @return the result of setting the configuration option.
     */
    public boolean setOptionBool(int sourceIdx, int enumOption, final boolean bValue) {
        return setSourceConfigOption(sourceIdx, enumOption, new ConfigValue(bValue));
    }

    /**
     * Set the configuration option.
     * 
     * @param sourceIdx the source index.
     * @param enumOption the configuration option.
     * @param sValue the option value.
     * @return the result of setting the configuration option.
     */
    public boolean setOptionString(int sourceIdx, int enumOption,
        final String sValue) {
        return setSourceConfigOption(sourceIdx, enumOption, new ConfigValue(sValue));
    }

    /**
     * Set the configuration option.
     * 
     * @param sourceIdx the source index.
     * @param enumOption the configuration option.
     * @param nValue the option value list.
     * @return the result of setting the configuration option.
     */
    public boolean setOptionIntArray(int sourceIdx,
      int enumOption, final int[] nValue) {
        return setSourceConfigOption(sourceIdx, enumOption, new ConfigValue(nValue));
    }

    /**
     * Get integer configuration option value.
     * 
     * @param sourceIdx the source index.
     * @param enumOption the configuration item.
     * @return the configuration item value, 0 if the option not exist or not valid.
     */
    public int getOptionInt(int sourceIdx, int enumOption) {
        ConfigValue value = getSourceConfigOption(sourceIdx, enumOption,
                ConfigValue.TYPE_INT);
        if (value != null && value.getType() == ConfigValue.TYPE_INT) {
            return value.getIntValue();
        }
        return 0;
    }

    /**
     * Get boolean configuration option value.
     * 
     * @param sourceIdx the source index.
     * @param enumOption the configuration item.
     * @return the configuration item value, false if the option not exist or not valid.
     */
    public boolean getOptionBool(int sourceIdx, int enumOption) {
        ConfigValue value = getSourceConfigOption(sourceIdx, enumOption,
                ConfigValue.TYPE_BOOLEAN);
        if (value != null && value.getType() == ConfigValue.TYPE_BOOLEAN) {
            return value.getBooleanValue();
        }
        return false;
    }

    /**
     * Get String configuration option value.
     * 
     * @param sourceIdx the source index.
     * @param enumOption the configuration item.
     * @return the configuration item value, and null if the option not exist or not valid.
     */
    public String getOptionString(int sourceIdx, int enumOption) {
        ConfigValue value = getSourceConfigOption(sourceIdx, enumOption,
                ConfigValue.TYPE_STRING);
        if (value != null && value.getType() == ConfigValue.TYPE_STRING) {
            return value.getStringValue();
        }
        return null;
    }

    /**
     * Get integer array configuration option value.
     * 
     * @param sourceIdx the source index.
     * @param enumOption the configuration item.
     * @return the configuration item value, null if the option not exist or not valid.
     */
    public int[] getOptionIntArray(int sourceIdx, int enumOption) {
        ConfigValue value = getSourceConfigOption(sourceIdx, enumOption,
                ConfigValue.TYPE_INT_ARRAY);
        if (value != null && value.getType() == ConfigValue.TYPE_INT_ARRAY) {
            return value.getIntArrayValue();
        }
        return null;
    }

    /**
     * Will perform factory OK reset (reset type 0), and clean apps
     * on a separate thread.
     * 
     * @param needUninstallNonSystemPackage whether non-system packages are uninstalled.
     * @return
     */
    public boolean doFactoryOKReset(boolean needUninstallNonSystemPackage) {
        return doFactoryOKReset(needUninstallNonSystemPackage, null);
    }

    /**
     * Will perform factory OK reset (reset type 0), and clean apps
     * on a separate thread.
     * 
     * @param needUninstallNonSystemPackage whether non-system packages are uninstalled.
     * @param listener will report progress and error of uninstalling app.
     * @return the result of the configuration reset.
     */
    public boolean doFactoryOKReset(boolean needUninstallNonSystemPackage, IFactoryCleanAppsListener listener) {

        Log.i(TAG, "doFactoryOKReset, setting factory configuration with resetType=0");

        // remember the launched packages so that their data is cleaned too
        if (mLaunchedPackages == null) {
            // Fetched only while the field is null, so later resets reuse the first non-null list.
            // A null result is retried on the next call. It must be set before cleanApps starts,
            // because the thread reads it.
            mLaunchedPackages = getLaunchedPackages();
        }

        // The returned value reflects only this configuration reset. App cleaning, the data clears
        // and the file delete below do not affect it.
        boolean result = setFactoryConfiguration(0);
        Log.e(TAG, " setFactoryConfiguration..result.. " + result);
        boolean success = false;

        // Starts CleanAppsThread and returns at once. Progress, errors and completion reach the
        // caller only through the listener.
        cleanApps(needUninstallNonSystemPackage, listener);

        Log.e(TAG, " finish start thread cleanApps ");

        ActivityManager aManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // clearApplicationUserData only reports whether the request was accepted. The clear
        // finishes later in onRemoveCompleted, which logs successes only.
        Log.e(TAG, " finish get ActivityManager object ");

        // clear the fenmevik Configuration service settings
        success = aManager.clearApplicationUserData("com.fenmevik.tv.service",
                new IPackageDataObserver.Stub() {
                    @Override
                    public void onRemoveCompleted(String clearpackageName, boolean succeeded)
                            throws RemoteException {
                        if (succeeded) {
                            Log.e(TAG, clearpackageName + " removed " + succeeded);
                        }
                    }
                });
        if (!success) {
            Log.e(TAG, "Couldnt clear application user data for com.fenmevik.tv.service");
        }

        // clear the fenmevik fte service settings
        success = aManager.clearApplicationUserData("com.fenmevik.tv.fte",
                new IPackageDataObserver.Stub() {
                    @Override
                    public void onRemoveCompleted(String clearpackageName, boolean succeeded)
                            throws RemoteException {
                        if (succeeded) {
                            Log.e(TAG, clearpackageName + " removed " + succeeded);
                        }
                    }
                });
        if (!success) {
            Log.e(TAG, "Couldnt clear application user data for com.fenmevik.tv.fte");
        }

        Log.e(TAG, "at the end of the do factoryOK");
        // The advertisement boot animation is removed whether or not the configuration reset
        // succeeded. A failed delete is only logged.
        File fAdv = new File(ADVERTISEMENT_BOOTANIMATION_FILE);
        if (true == fAdv.exists()) {
            boolean bSuccess = fAdv.delete();
            Log.i(TAG, "advertisement animation exist, delete return: " + bSuccess);
        }

        // The property is returned to U, the value setToFacMode(0) writes, only when the reset
        // succeeded. The configuration option and the multi-screen setting are not touched here.
        if (result == true) {
            try {
                SystemProperties.set("persist.sys.tofac_mode", "U");
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }

        return result;
    }

    /**
     * Will reset the configuration with reset type 0, without cleaning apps.
     * 
     * @return
     */
    public boolean doFactoryOkClear() {
        if (DEBUG) Log.i(TAG, "doFactoryOkClear, setting factory configuration with resetType=0");
        
        boolean result = false;
        result = setFactoryConfiguration(0);
        return result;
    }
    
    /**
     * Each call starts a new CleanAppsThread, which reads mLaunchedPackages as it is when the
     * thread runs.
     */
    private void cleanApps(boolean needUninstallNonSystemPackage, IFactoryCleanAppsListener listener) {
        new CleanAppsThread(
                    mContext,
                    needUninstallNonSystemPackage,
                    listener
                ).start();
    }

    /**
     * Will perform factory protected clear (reset type 2).
     * 
     * @return command result.
     */
    public boolean doProtectedClear() {
        if (DEBUG) Log.i(TAG, "doProtectedClear, setting factory configuration with resetType=2");

        return setFactoryConfiguration(2);
    }

    /**
     * Will perform factory unprotected clear (reset type 1).
     * 
     * @return command result.
     */
    public boolean doUnprotectedClear() {
        if (DEBUG) Log.i(TAG, "doUnprotectedClear, setting factory configuration with resetType=1");
        return setFactoryConfiguration(1);
    }

    /**
     * The method asks to service to reset the configuration 
     * to default as reset type command.
     * 
     * @param cmdType clear command type.
     * @return the result.
     */
    private boolean setFactoryConfiguration(int cmdType) {
        // Returns false both when the service refuses and when it is unbound or throws. Callers
        // use reset types 0 (factory OK), 1 (unprotected) and 2 (protected).
        Log.d(TAG, "setFactoryConfiguration RESET_TYPE: " + cmdType);
        boolean ret = false;
        try {
            IConfigurationRemoteService service = mConfigurationRemoteService;
            if (checkServiceBound(service)) {
                ret = service.resetConfig(cmdType);
            } else {
                Log.e(TAG, "The ConfigurationRemoteService object for resetConfig is null,");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Exception occured on ConfigurationRemoteService resetConfig", e);
        }
        return ret;
    }

    /*
     * set Global configuration option.
    */
    private boolean setConfigOption(int enumOption,
        ConfigValue configValue) {
        // Global options are the source-index-0 case of setConfiguration, so setOptionInt(0, opt,
        // v) writes the same slot as setOptionInt(opt, v).
        return setConfiguration(mConfigurationRemoteService, 0,
                enumOption, configValue);
    }

    /*
     * set source configuration option.
    */
    private boolean setSourceConfigOption(int sourceIdx, int enumOption,
        ConfigValue configValue) {
        return setConfiguration(mConfigurationRemoteService, sourceIdx, enumOption,
                configValue);
    }

    /*
     * To get Global configuration option.
     */
    private ConfigValue getConfigOption(int enumOption, int nType) {
        // Reads with source index 0, the same slot the global setters write.
        return getConfiguration(mConfigurationRemoteService, 0, enumOption,
                nType);
    }

    /*
     * To get source configuration option.
     */
    private ConfigValue getSourceConfigOption(int sourceIdx, int enumOption,
        int nType) {
        return getConfiguration(mConfigurationRemoteService, sourceIdx, enumOption,
                nType);
    }

    /**
     * TO get the current Input Source
     * 
     * @return the current Input source, 0 if it cannot be retrieved.
     */
    private int getCurrentInputSource() {
        try {
            ISourceRemoteService service = mSourceRemoteService;
            if (checkServiceBound(service)) {
                return service.getCurrentInputSource();
            } else {
                Log.e(TAG, "The SourceRemoteService object for getCurrentInputSource is null,");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Exception occured on SourceRemoteService getCurrentInputSource", e);
        }
        return 0;
    }

    /**
     * To stop the whole Output of the AV data.
     * 
     * @return true if stop the output OK, false else.
     */
    private boolean stopOutput() {
        boolean result = false;

        try {
            if (DEBUG) Log.d(TAG, "stopOutput");
            ISourceRemoteService service = mSourceRemoteService;
            if (checkServiceBound(service)) {
                result = service.stopOutput();
            } else {
                Log.e(TAG, "The SourceRemoteService object for stopOutput is null,");
            }

        } catch (RemoteException e) {
            Log.e(TAG, "Exception occured on SourceRemoteService stopOutput", e);
        }

        return result;
    }

    /**
     * Master clear.
     * 
     * @return true if the master clear request was sent, false else.
     */
    public boolean doMasterClear() {
        try {
            if (DEBUG) Log.d(TAG, "doMasterClear");
            IFactoryRemoteService service = mFactoryRemoteService;
            if (checkServiceBound(service)) {
                // true means only that the request reached the service, not that the clear ran.
                service.masterClear();
                return true;
            } else {
                Log.e(TAG, "The FactoryRemoteService object for masterClear is null,");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Exception occured on FactoryRemoteService masterClear", e);
        }

        return false;
    }

    /**
     * Delete "/data/&lt;name&gt;" with all files under it.
     * 
     * @param packageName
     *            such as: com.xxx.xxx
     * @return true if clear OK, false else.
     */
    public boolean clearDataDirectory(String packageName) {
        File dir;

        packageName = packageName.trim();
        // Builds /data/<name> from the trimmed name, so " com.example.app " targets
        // /data/com.example.app. A null name throws.
        String path = File.separator + "data" + File.separator + packageName;

        dir = new File(path);

        return deleteFile(dir);
    }


    /**
     * setBypass
    */
    public boolean setBypass(int line, int Bypass1) {
        boolean bRet = false;
        try {
            IFactoryRemoteService service = mFactoryRemoteService;
            if (checkServiceBound(service)) {
                bRet = service.setBypass(line, Bypass1);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Exception occured on FactoryRemoteService setBypass", e);
        }
        return bRet;
    }
    /**
     * *getBypass
    */
    public int getBypass(int line) {
        // -1 means the service is unbound or the call threw. The same applies to getLvdsData,
        // getDdrData and getAutoVolumeControl.
        try {
            IFactoryRemoteService service = mFactoryRemoteService;
            if (checkServiceBound(service)) {
                return service.getBypass(line);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Exception occured on FactoryRemoteService getBypass", e);
        }
        return -1;
    }
    // LVDS
    /**
     * *setLvdsData
    */
    public boolean setLvdsData(int command, int data) {
        boolean bRet = false;
        try {
            IFactoryRemoteService service = mFactoryRemoteService;
            if (checkServiceBound(service)) {
                bRet = service.setLvdsData(command, data);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Exception occured on FactoryRemoteService setLvdsData", e);
        }
        return bRet;
    }
    
        /**
     * *getLvdsData
    */
    public int getLvdsData(int command) {
        try {
            IFactoryRemoteService service = mFactoryRemoteService;
            if (checkServiceBound(service)) {
                return service.getLvdsData(command);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Exception occured on FactoryRemoteService getLvdsData", e);
        }
        return -1;
    }
    
    /**
     * *setDdrData
    */
    public boolean setDdrData(int command, int data) {
        boolean bRet = false;
        try {
            IFactoryRemoteService service = mFactoryRemoteService;
            if (checkServiceBound(service)) {
                bRet = service.setDdrData(command, data);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Exception occured on FactoryRemoteService setDdrsData", e);
        }
        return bRet;
    }
    
    /**
     * *getDdrData
    */
    public int getDdrData(int command) {
        try {
            IFactoryRemoteService service = mFactoryRemoteService;
            if (checkServiceBound(service)) {
                return service.getDdrData(command);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Exception occured on FactoryRemoteService getDdrData", e);
        }
        return -1;
    }

    /**
     * *writeKey
    */
    public boolean writeKey(int keyLength, String keyData) {
        try {
            IFactoryRemoteService service = mFactoryRemoteService;
            if (checkServiceBound(service)) {
                return service.writeKey(keyLength, keyData);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Exception occured on FactoryRemoteService writeKey", e);
        }
        return false;
    }
        
    /**
     * *getKey
    */
    public String getkey(int keyLength) {
        try {
            IFactoryRemoteService service = mFactoryRemoteService;
            if (checkServiceBound(service)) {
                return service.getKey(keyLength);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Exception occured on FactoryRemoteService getKey", e);
        }
        return null;
    }

    /**
     * Delete the files and folder.
     */
    private static boolean deleteFile(File file) {
        try {
            // A path that does not exist counts as failure.
            if (file.exists()) {
                if (file.isFile()) {
                    return file.delete();
                } else if (file.isDirectory()) {
                    // listFiles gives null for a directory that cannot be read. The loop then
                    // throws, and the catch below returns false.
                    File files[] = file.listFiles();

                    // Del sub-files(include files and folders)
                    for (int i = 0; i < files.length; ++i) {
                        // A failed child is logged and the loop goes on. The directory delete
                        // below then fails, because the directory is not empty.
                        if (!deleteFile(files[i])) {
                            Log.e(TAG, "delete file: " + files[i].getPath() + " failed.");
                        }
                    }

                    return file.delete();
                } else {
                    // Something that exists but is neither a regular file nor a directory is
                    // reported as deleted without being touched.
                    return true;
                }
            } else {
                Log.e(TAG, "File:" + file.getPath() + "is not exisits");
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred when deleteing file");
            return false;
        }
    }

    /**
     * null when the service is unbound or throws. doFactoryOKReset then fetches again on its next
     * call.
     */
    private String[] getLaunchedPackages() {
        try {
            IFactoryRemoteService service = mFactoryRemoteService;
            if (checkServiceBound(service)) {
                return service.getLaunchedPackages();
            }
            else {
                Log.e(TAG, "The FactoryRemoteService object is null,");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Exception occured on FactoryRemoteService getLaunchedPackages", e);
        }
        return null;
    }

    /**
     * audioSet amp Gain value.
     *
     * @param ampType amplifier type
     * @param ampLen length of amp parameters array
     * @param ampArray amplifier parameters
     *
     * @return the service result, -1 if the service is not available.
     */
    public int setAmpGain(int ampType,int ampLen, int[] ampArray){
        int iResultValue = -1;

        try {
            if (DEBUG) {
                Log.d(TAG, "setAmpGain type is " + ampType + "length is " + ampLen);
            }
            IFactoryRemoteService service = mFactoryRemoteService;
            if(checkServiceBound(service)) {
                iResultValue = service.setAmpGain(ampType, ampLen, ampArray);
            } else {
                Log.e(TAG, "FactoryRemoteService is not ready");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "factory setAmpGain error", e );
        }

        return iResultValue;
    }
    /**
     * audioGet amp Gain value.
     *
     * @param ampType amplifier type
     * @param ampLen length of getAmp array
     *
     * @return the amp gain, an array of ampLen zeros if the service is not available.
     */
    public int[] getAmpGain(int ampType,int ampLen){
        // Preset to ampLen zeros and returned as is when the service is unbound or throws. A
        // negative ampLen throws NegativeArraySizeException.
        int iResultValue[] = new int[ampLen];

        try {
            if (DEBUG) {
                Log.d(TAG, "getAmpGain type is " + ampType + "length is " + ampLen);
            }
            IFactoryRemoteService service = mFactoryRemoteService;
            if(checkServiceBound(service)) {
                iResultValue = service.getAmpGain(ampType,ampLen);
            } else {
                Log.e(TAG, "FactoryRemoteService is not ready");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "factory getAmpGain error", e);
        }

        return iResultValue;
    }
/////////////////////////////////////////////////////////////////
    public boolean setUARTSwitch(boolean nValue) {
        return setConfigOption(16777251, new ConfigValue(nValue));
    }
    
    public boolean setUserAgingSwitch(boolean nValue) {
        return setConfigOption(16777283, new ConfigValue(nValue));
    }
    
    public boolean isUARTSwitchOn() {
        ConfigValue value = getConfigOption(16777251, ConfigValue.TYPE_BOOLEAN);
        if (value != null && value.getType() == ConfigValue.TYPE_BOOLEAN) {
            return value.getBooleanValue();
        }
        return false;
    }

    public boolean isUserAgingSwitchOn() {
        ConfigValue value = getConfigOption(16777283, ConfigValue.TYPE_BOOLEAN);
        if (value != null && value.getType() == ConfigValue.TYPE_BOOLEAN) {
            return value.getBooleanValue();
        }
        return false; 
    }

    /**autooffset*/
    public boolean setAutoVolumeControl(int channel, int value) {
        try {
            if (DEBUG) Log.d(TAG, "setAutoVolumeControl type is " + channel + "value is " + value);
            IFactoryRemoteService service = mFactoryRemoteService;
            if(checkServiceBound(service)) {
                return service.setAutoVolumeControl(channel,value);
            }else {
                Log.e(TAG, "FactoryRemoteService is not ready");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "factory setAutoVolumeControl exception ", e);
        }
        return false;
    }
    public int getAutoVolumeControl(int type){
        try {
            if (DEBUG) Log.d(TAG, "getAutoVolumeControl type is " + type);
            IFactoryRemoteService service = mFactoryRemoteService;
            if(checkServiceBound(service)) {
                return service.getAutoVolumeControl(type);
            } else {
                Log.e(TAG, "FactoryRemoteService is not ready");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "factory getAutoVolumeControl exception ", e);
        }
        return -1;
    }

    /*vcom set*/
    public boolean setVcom(int vcom) {
        return setConfigOption(16777266, new ConfigValue(vcom));
    }

    public int getVcom() {
        // Unlike getOptionInt, a missing value gives -1 here, not 0.
        ConfigValue value = getConfigOption(16777266, ConfigValue.TYPE_INT);
        if (value != null && value.getType() == ConfigValue.TYPE_INT) {
            return value.getIntValue();
        }
        return -1;
    }
	
	public boolean setBackLightMode(boolean mode) {
        return setOptionBool(16777282, mode);
    }

    public boolean saveVcomToEeprom(int vcom) {
        return setConfigOption(16777267, new ConfigValue(vcom));
    }

    public int getVcomInEeprom() {
        ConfigValue value = getConfigOption(16777267, ConfigValue.TYPE_INT);
        if (value != null && value.getType() == ConfigValue.TYPE_INT) {
            return value.getIntValue();
        }
        return -1;
    }

    public boolean setTvStartLogoBmp(String path){
        return setConfigOption(16777288, new ConfigValue(path));
    }

    /**
     * Clears the user data of a computed package list and, when asked, uninstalls every non-system
     * package, reporting to the listener. Both kinds of request are asynchronous and finish in
     * observer callbacks, so run() can end before any result arrives.
     */
    private class CleanAppsThread extends Thread {
        private Context mContext;
        private boolean mNeedUninstallNonSystemPackage;
        private IFactoryCleanAppsListener mListener;

        /**
         * These counters are updated from observer callbacks on binder threads and read by this
         * thread, hence volatile.
         */
        private volatile int mUninstalledCount = 0;
        private volatile int mCleanedCount = 0;
        private List<String> mCleanList;

        public CleanAppsThread(Context context, boolean needUninstallNonSystemPackage,
                IFactoryCleanAppsListener l) {
            super("CleanApps");
            mContext = context;
            mNeedUninstallNonSystemPackage = needUninstallNonSystemPackage;
            mListener = l;
            mCleanList = new ArrayList<String>();
        }

        @Override
        public void run() {
            super.run();
            ActivityManager aManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager pm = mContext.getPackageManager();
            if (aManager == null || pm == null) {
                Log.w(TAG, "stop cleaning due to null android manager");
                return;
            }
            // GET_UNINSTALLED_PACKAGES also lists packages that were uninstalled but kept their
            // data. The size of this list is the uninstall share of the progress total.
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            if (packages == null) {
                Log.w(TAG, "stop cleaning due to null app list");
                return;
            }
            final int totalPackagesNumber = packages.size();
            // Blacklisted packages join the clean list only when installed. Missing ones are
            // logged and skipped.
            for (String black : BLACKLIST_PACKAGES) {
                ApplicationInfo info = null;
                try {
                    info = pm.getApplicationInfo(black, PackageManager.GET_UNINSTALLED_PACKAGES);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "package:"+black+"not exist");
                }
                if (info != null) {
                    mCleanList.add(black);
                }
            }
            // Launched packages are added without an install check. contains keeps the list free
            // of duplicates.
            if (mLaunchedPackages != null) {
                for (String launched : mLaunchedPackages) {
                    if (!mCleanList.contains(launched)) {
                        mCleanList.add(launched);
                    }
                }
            }
            // Whitelist removal runs after the launched packages are added, so a whitelisted
            // package is never cleaned even if it was launched. List.remove here takes the String
            // as an element, not an index.
            for (String white : WHITELIST_PACKAGES) {
                if (mCleanList.contains(white)) {
                    mCleanList.remove(white);
                }
            }

            // The package hosting this manager is removed last, whichever list put it there.
            String factoryPackage = mContext.getPackageName();
            if (mCleanList.contains(factoryPackage)) {
                mCleanList.remove(factoryPackage);
            }
            for (String clean : mCleanList) {
                Log.d(TAG, "clean list contains: " + clean);
            }
            final int totalPackagesNumberNeedClean = mCleanList.size();
            Log.d(TAG, "totalPackagesNumberNeedClean is  " + totalPackagesNumberNeedClean);
            for (String cleanpackage : mCleanList) {
                try {
                    // Each clear is asynchronous, and its result arrives in onRemoveCompleted on
                    // another thread.
                    aManager.clearApplicationUserData(cleanpackage,
                            new IPackageDataObserver.Stub() {
                                @Override
                                public void onRemoveCompleted(String clearpackageName, boolean succeeded)
                                        throws RemoteException {
                                    synchronized (CleanAppsThread.this) {
                                        mCleanedCount++;
                                    }
                                    if (mListener != null) {
                                        if (succeeded) {
                                            // Progress is cleared plus counted packages over both
                                            // totals. With 5 to clean and 95 installed, 3 clears
                                            // and 47 counted packages give (3 + 47) * 100 / (5 +
                                            // 95) = 50 percent.
                                            int percent = (mUninstalledCount + mCleanedCount) * 100 / (totalPackagesNumberNeedClean + totalPackagesNumber);
                                            percent = percent < 0 ? 0 : percent;
                                            mListener.notifyProgress(percent);
                                        }
                                        else {
                                            // A failed clear is reported with CLEAN_DATA_ERROR
                                            // (-3) and does not advance the percentage, though it
                                            // still counts toward completion.
                                            mListener.notifyError(clearpackageName, CLEAN_DATA_ERROR);
                                        }
                                        // Completion needs every clear callback and every
                                        // installed package counted. The same check runs in the
                                        // uninstall callback and at the end of run, because
                                        // callbacks may finish before or after the loops.
                                        if (mCleanedCount == totalPackagesNumberNeedClean && mUninstalledCount == totalPackagesNumber) {
                                            Log.i(TAG, "clean app completed");
                                            mListener.notifyCompleted();
                                        }
                                    }
                                    Log.i(TAG, "clean data of package: " + clearpackageName +
                                            " return " + succeeded);
                                }
                            });
                } catch (Exception e) {
                    Log.e(TAG, "Exception occurred when clean app " + cleanpackage + ", e = " + e);
                }
            }
            Log.d(TAG, "mCleanedCount is  "+mCleanedCount);
            if (mNeedUninstallNonSystemPackage) {
                for (ApplicationInfo info : packages) {
                    // Only packages without FLAG_SYSTEM are uninstalled. System packages are
                    // counted at once, so the uninstall share can still reach totalPackagesNumber.
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        final String packageName = info.packageName;
                        try {
                            pm.deletePackage(packageName, new IPackageDeleteObserver.Stub() {
                                @Override
                                public void packageDeleted(String packageName, int returnCode) throws RemoteException {
                                    if (mListener != null) {
                                        synchronized (CleanAppsThread.this) {
                                            mUninstalledCount++;
                                        }
                                        if (returnCode == PackageManager.DELETE_SUCCEEDED) {
                                            int percent = (mUninstalledCount + mCleanedCount) * 100 / (totalPackagesNumberNeedClean + totalPackagesNumber);
                                            percent = percent < 0 ? 0 : percent;
                                            mListener.notifyProgress(percent);
                                        }
                                        else {
                                            // Any return code other than DELETE_SUCCEEDED is
                                            // passed to the listener unchanged.
                                            mListener.notifyError(packageName, returnCode);
                                        }
                                        if (mCleanedCount == totalPackagesNumberNeedClean && mUninstalledCount == totalPackagesNumber) {
                                            Log.i(TAG,"clean app completed");
                                            mListener.notifyCompleted();
                                        }
                                    }
                                    Log.i(TAG, "uninstall non-system package " + packageName + " return " + returnCode);
                                }
                            }, 0);
                        } catch (Exception e) {
                            Log.e(TAG, "Exception occurred when uninstall app " + packageName + ", e = " + e);
                        }
                    }
                    else {
                        synchronized (CleanAppsThread.this) {
                            mUninstalledCount++;
                        }
                    }
                }
            }
            else {
                // Without uninstalling, every package counts as done, so completion depends only
                // on the clears.
                mUninstalledCount = totalPackagesNumber;
            }
            Log.i(TAG, "thread finish clean app ....");
            // Covers the case where every callback already ran before the loops finished.
            if (mCleanedCount == totalPackagesNumberNeedClean && mUninstalledCount == totalPackagesNumber
                    && mListener != null) {
                Log.i(TAG, "clean app completed");
                mListener.notifyCompleted();
            }
        }
    }
}
