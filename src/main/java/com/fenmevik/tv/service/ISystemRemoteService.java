/*
 * Bridges many system, panel and settings calls across Binder, along with registration of
 * ISystemServiceObserver callbacks. Clients obtain the interface through Stub.asInterface. From
 * another process, every method goes through Proxy, which parcels the token and arguments, sends
 * them with a blocking transact, rethrows any reported exception and reads the result.
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the subclass and
 * writes a no-exception header before any result. Booleans travel as ints, arrays and strings
 * carry their own length or null marker, and the observer travels as a binder.
 */
package com.fenmevik.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface ISystemRemoteService.
 */
public interface ISystemRemoteService extends IInterface {
    void registerObserver(ISystemServiceObserver observer) throws RemoteException;

    void unregisterObserver(ISystemServiceObserver observer) throws RemoteException;

    int oemCommandInterface(String command, String[] response) throws RemoteException;

    boolean saveMemcMode(int memcMode) throws RemoteException;

    int loadMemcMode(boolean validate) throws RemoteException;

    boolean setScreenShutdownState(boolean screen, boolean mute, int second) throws RemoteException;

    boolean setSleepTimerMode(boolean enable, int timeSeconds) throws RemoteException;

    int getLeftTimeToSleepMode() throws RemoteException;

    boolean isSleepTimerModeEnabled() throws RemoteException;

    void updateFrc() throws RemoteException;

    boolean upgradePeripheralDevice(String filePath, int PeripheralDeviceName, String upgradeType) throws RemoteException;

    String getPeripheralDeviceVersion(int PeripheralDeviceName) throws RemoteException;

    void updateBacklightDriver() throws RemoteException;

    boolean getExternalControlStatus() throws RemoteException;

    boolean turnOffExternalControl() throws RemoteException;

    boolean writeToExternalControl(int dataLength, byte[] data, int timeOut, int protocoltype) throws RemoteException;

    boolean initExternalControl(int protocoltype) throws RemoteException;

    boolean setExternalControlDeviceID(int DeviceID) throws RemoteException;

    int getExternalControlDeviceID() throws RemoteException;

    boolean mhlTransmitKeyValue(int keyValue, int devId, int funcId) throws RemoteException;

    boolean setSTRAction(int action) throws RemoteException;

    boolean setEightPointsGeometricCorrection(int index, int value_x, int value_y) throws RemoteException;

    int getEightPointsGeometricCorrection(int index, int value_x) throws RemoteException;

    boolean writeDataToEeprom(int subDevice, int device, int startAddr, int length, int[] buffer) throws RemoteException;

    int[] readDataFromEeprom(int subDevice, int device, int startAddr, int length) throws RemoteException;

    int[] getTVID(int subDevice, int moduleId) throws RemoteException;

    long getBuildTimeValue() throws RemoteException;

    int[] getMicroDimming() throws RemoteException;

    int setSystemParam(int id, int arraySize, int size, int[] sendData) throws RemoteException;

    int[] getSystemParam(int id, int size, int valueCase) throws RemoteException;

    int setLaserEnable() throws RemoteException;

    int powerOffLaser() throws RemoteException;

    boolean setHotelModeSwitch(int value) throws RemoteException;

    int getHotelModeSwitchEnable() throws RemoteException;

    boolean setTvBackpanel(int mode) throws RemoteException;

    int getTvBackpanelEnable() throws RemoteException;

    boolean setAutoScanLock(boolean value) throws RemoteException;

    boolean getAutoScanLockEnable() throws RemoteException;

    boolean cloneHotelMenu() throws RemoteException;

    boolean loadHotelMenu() throws RemoteException;

    int setStartupLogoMode(int type) throws RemoteException;

    int getStartupLogoMode() throws RemoteException;

    int setStartupAdvertMode(int type) throws RemoteException;

    int getStartupAdvertMode() throws RemoteException;

    int setHotelHomeMode(int type) throws RemoteException;

    int getHotelHomeMode() throws RemoteException;

    boolean setSerialControlMode(int type) throws RemoteException;

    int getSerialControlMode() throws RemoteException;

    boolean setSettingsMenuLocked(int state) throws RemoteException;

    int getSettingsMenuLocked() throws RemoteException;

    boolean setACSwitchMode(int type) throws RemoteException;

    int getACSwitchMode() throws RemoteException;

    String getStorageVolumePath() throws RemoteException;

    /** Service side: unpacks each call for the subclass. */
    public static abstract class Stub extends Binder implements ISystemRemoteService {
        /**
         * The Proxy writes this token at the start of every request, and enforceInterface checks
         * it in each case. attachInterface also stores the local object under this key, so the
         * string must be identical in every process that uses the interface.
         */
        private static final String DESCRIPTOR = "com.fenmevik.tv.service.ISystemRemoteService";
        /**
         * The codes run contiguously from FIRST_CALL_TRANSACTION + 0 to + 52, one per interface
         * method in declaration order. Both processes must share this numbering, so inserting a
         * method in the middle would shift every later code. For example, a peer with one extra
         * method before getStorageVolumePath would send that call as + 53, which no case here
         * handles.
         */
        static final int TRANSACTION_registerObserver = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterObserver = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_oemCommandInterface = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_saveMemcMode = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_loadMemcMode = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setScreenShutdownState = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setSleepTimerMode = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getLeftTimeToSleepMode = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isSleepTimerModeEnabled = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_updateFrc = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_upgradePeripheralDevice = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getPeripheralDeviceVersion = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_updateBacklightDriver = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getExternalControlStatus = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_turnOffExternalControl = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_writeToExternalControl = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_initExternalControl = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_setExternalControlDeviceID = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getExternalControlDeviceID = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_mhlTransmitKeyValue = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_setSTRAction = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_setEightPointsGeometricCorrection = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_getEightPointsGeometricCorrection = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_writeDataToEeprom = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_readDataFromEeprom = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_getTVID = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_getBuildTimeValue = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_getMicroDimming = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_setSystemParam = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_getSystemParam = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_setLaserEnable = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_powerOffLaser = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_setHotelModeSwitch = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_getHotelModeSwitchEnable = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_setTvBackpanel = IBinder.FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_getTvBackpanelEnable = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_setAutoScanLock = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_getAutoScanLockEnable = IBinder.FIRST_CALL_TRANSACTION + 37;
        static final int TRANSACTION_cloneHotelMenu = IBinder.FIRST_CALL_TRANSACTION + 38;
        static final int TRANSACTION_loadHotelMenu = IBinder.FIRST_CALL_TRANSACTION + 39;
        static final int TRANSACTION_setStartupLogoMode = IBinder.FIRST_CALL_TRANSACTION + 40;
        static final int TRANSACTION_getStartupLogoMode = IBinder.FIRST_CALL_TRANSACTION + 41;
        static final int TRANSACTION_setStartupAdvertMode = IBinder.FIRST_CALL_TRANSACTION + 42;
        static final int TRANSACTION_getStartupAdvertMode = IBinder.FIRST_CALL_TRANSACTION + 43;
        static final int TRANSACTION_setHotelHomeMode = IBinder.FIRST_CALL_TRANSACTION + 44;
        static final int TRANSACTION_getHotelHomeMode = IBinder.FIRST_CALL_TRANSACTION + 45;
        static final int TRANSACTION_setSerialControlMode = IBinder.FIRST_CALL_TRANSACTION + 46;
        static final int TRANSACTION_getSerialControlMode = IBinder.FIRST_CALL_TRANSACTION + 47;
        static final int TRANSACTION_setSettingsMenuLocked = IBinder.FIRST_CALL_TRANSACTION + 48;
        static final int TRANSACTION_getSettingsMenuLocked = IBinder.FIRST_CALL_TRANSACTION + 49;
        static final int TRANSACTION_setACSwitchMode = IBinder.FIRST_CALL_TRANSACTION + 50;
        static final int TRANSACTION_getACSwitchMode = IBinder.FIRST_CALL_TRANSACTION + 51;
        static final int TRANSACTION_getStorageVolumePath = IBinder.FIRST_CALL_TRANSACTION + 52;

        public Stub() {
            // Registers this object under the descriptor, so that an in-process asInterface call
            // returns it directly and skips the Proxy and all parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * There are three results. A null binder gives null. A binder owned by this process gives
         * back the Stub itself, so calls run as plain method calls on the caller's thread. Any
         * other binder is wrapped in a new Proxy each time this is called.
         */
        public static ISystemRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof ISystemRemoteService) {
                return (ISystemRemoteService) iface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder. The Proxy instead returns the remote binder it wraps.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                // Answers the framework's descriptor query without calling any subclass method. No
                // token check is needed for this case.
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_registerObserver: {
                // enforceInterface reads the token that the Proxy wrote and throws if it names a
                // different interface. A request meant for another service therefore never reaches
                // registerObserver.
                data.enforceInterface(DESCRIPTOR);
                // The observer arrives as a binder, and asInterface turns it back into a callable
                // ISystemServiceObserver, or into null if the Proxy sent null. The object is
                // derived again from the binder on each call, so an implementation that pairs
                // unregisterObserver with registerObserver can match observers through asBinder().
                ISystemServiceObserver _arg0 = ISystemServiceObserver.Stub.asInterface(data.readStrongBinder());
                this.registerObserver(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterObserver: {
                data.enforceInterface(DESCRIPTOR);
                // Uses the same conversion as registration. The object passed to
                // unregisterObserver comes from a separate asInterface call on the binder the
                // Proxy sent.
                ISystemServiceObserver _arg0 = ISystemServiceObserver.Stub.asInterface(data.readStrongBinder());
                this.unregisterObserver(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_oemCommandInterface: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                // The array arrives as a new copy of the caller's strings. Whatever the method
                // leaves in it is written back after the int result, so that changes reach the
                // caller's array.
                String[] _arg1 = data.createStringArray();
                int _result = this.oemCommandInterface(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                // The reply order is header, int result, then the array, and the Proxy reads the
                // three in that same order.
                reply.writeStringArray(_arg1);
                return true;
            }
            case TRANSACTION_saveMemcMode: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                boolean _result = this.saveMemcMode(_arg0);
                reply.writeNoException();
                // true is sent as 1 and false as 0.
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_loadMemcMode: {
                data.enforceInterface(DESCRIPTOR);
                // Any nonzero int becomes true. The Proxy writes 1 for true, so loadMemcMode(true)
                // arrives here with validate equal to true.
                boolean _arg0 = (0!=data.readInt());
                int _result = this.loadMemcMode(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setScreenShutdownState: {
                data.enforceInterface(DESCRIPTOR);
                // Reads three values in order: the screen flag, the mute flag, then the int. For
                // example, setScreenShutdownState(true, false, 30) arrives as 1, 0, 30 and becomes
                // true, false, 30.
                boolean _arg0 = (0!=data.readInt());
                boolean _arg1 = (0!=data.readInt());
                int _arg2 = data.readInt();
                boolean _result = this.setScreenShutdownState(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_setSleepTimerMode: {
                data.enforceInterface(DESCRIPTOR);
                // The flag is read before the int. A call of setSleepTimerMode(true, 600) arrives
                // as 1 then 600, and the int is passed on unchanged.
                boolean _arg0 = (0!=data.readInt());
                int _arg1 = data.readInt();
                boolean _result = this.setSleepTimerMode(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getLeftTimeToSleepMode: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getLeftTimeToSleepMode();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_isSleepTimerModeEnabled: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.isSleepTimerModeEnabled();
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_updateFrc: {
                data.enforceInterface(DESCRIPTOR);
                // For a void method only the header follows, so the Proxy reads nothing beyond
                // readException.
                this.updateFrc();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_upgradePeripheralDevice: {
                data.enforceInterface(DESCRIPTOR);
                // Reads a string, an int and a string, matching the Proxy's write order. A null
                // string written by the Proxy comes back as null here.
                String _arg0 = data.readString();
                int _arg1 = data.readInt();
                String _arg2 = data.readString();
                boolean _result = this.upgradePeripheralDevice(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getPeripheralDeviceVersion: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                String _result = this.getPeripheralDeviceVersion(_arg0);
                reply.writeNoException();
                // A null result is written as the string null marker and reaches the caller as
                // null.
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_updateBacklightDriver: {
                data.enforceInterface(DESCRIPTOR);
                this.updateBacklightDriver();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getExternalControlStatus: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.getExternalControlStatus();
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_turnOffExternalControl: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.turnOffExternalControl();
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_writeToExternalControl: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // createByteArray builds a new array from its length prefix, or returns null when
                // the Proxy sent null. The int read just before is passed on unchanged and is not
                // compared with the array's length here.
                byte[] _arg1 = data.createByteArray();
                int _arg2 = data.readInt();
                int _arg3 = data.readInt();
                boolean _result = this.writeToExternalControl(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_initExternalControl: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                boolean _result = this.initExternalControl(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_setExternalControlDeviceID: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                boolean _result = this.setExternalControlDeviceID(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getExternalControlDeviceID: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getExternalControlDeviceID();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_mhlTransmitKeyValue: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int _arg2 = data.readInt();
                // Reads three plain ints in the order keyValue, devId, funcId. Swapping any two on
                // either side would change the call without any error.
                boolean _result = this.mhlTransmitKeyValue(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_setSTRAction: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                boolean _result = this.setSTRAction(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_setEightPointsGeometricCorrection: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int _arg2 = data.readInt();
                // The index and the two values travel as three ints, and only a 1 or 0 comes back.
                boolean _result = this.setEightPointsGeometricCorrection(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getEightPointsGeometricCorrection: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                // Unlike the setter, this reads two ints and replies with an int value rather than
                // a success flag.
                int _result = this.getEightPointsGeometricCorrection(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_writeDataToEeprom: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int _arg2 = data.readInt();
                int _arg3 = data.readInt();
                // The int array comes after the four ints that precede it. createIntArray returns
                // null if the Proxy sent a null buffer.
                int[] _arg4 = data.createIntArray();
                boolean _result = this.writeDataToEeprom(_arg0, _arg1, _arg2, _arg3, _arg4);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_readDataFromEeprom: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int _arg2 = data.readInt();
                int _arg3 = data.readInt();
                int[] _result = this.readDataFromEeprom(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                // writeIntArray writes a length prefix and then the values, or a null marker when
                // the method returns null. The Proxy's createIntArray turns that marker back into
                // null.
                reply.writeIntArray(_result);
                return true;
            }
            case TRANSACTION_getTVID: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int[] _result = this.getTVID(_arg0, _arg1);
                reply.writeNoException();
                // Uses the same array encoding as the EEPROM read. An empty result arrives as an
                // empty array, not null.
                reply.writeIntArray(_result);
                return true;
            }
            case TRANSACTION_getBuildTimeValue: {
                data.enforceInterface(DESCRIPTOR);
                long _result = this.getBuildTimeValue();
                reply.writeNoException();
                // The result is written as a 64-bit long and read back on the Proxy side with
                // readLong.
                reply.writeLong(_result);
                return true;
            }
            case TRANSACTION_getMicroDimming: {
                data.enforceInterface(DESCRIPTOR);
                int[] _result = this.getMicroDimming();
                reply.writeNoException();
                reply.writeIntArray(_result);
                return true;
            }
            case TRANSACTION_setSystemParam: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int _arg2 = data.readInt();
                // The two size ints and the array travel separately. The array's own length prefix
                // is independent of them, so setSystemParam receives all three as sent.
                int[] _arg3 = data.createIntArray();
                int _result = this.setSystemParam(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getSystemParam: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int _arg2 = data.readInt();
                // The three ints only describe the request. The reply is a whole int array, which
                // may be null.
                int[] _result = this.getSystemParam(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeIntArray(_result);
                return true;
            }
            case TRANSACTION_setLaserEnable: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.setLaserEnable();
                reply.writeNoException();
                // The result of setLaserEnable is an int sent unchanged, not a 1-or-0 flag.
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_powerOffLaser: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.powerOffLaser();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setHotelModeSwitch: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // This setter replies with a boolean as 1 or 0, while getHotelModeSwitchEnable
                // replies with a plain int. The two ends of each call must therefore use matching
                // reads.
                boolean _result = this.setHotelModeSwitch(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getHotelModeSwitchEnable: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getHotelModeSwitchEnable();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setTvBackpanel: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                boolean _result = this.setTvBackpanel(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getTvBackpanelEnable: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getTvBackpanelEnable();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setAutoScanLock: {
                data.enforceInterface(DESCRIPTOR);
                // A nonzero int becomes true before setAutoScanLock runs, and its own boolean
                // result goes back as 1 or 0.
                boolean _arg0 = (0!=data.readInt());
                boolean _result = this.setAutoScanLock(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getAutoScanLockEnable: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.getAutoScanLockEnable();
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_cloneHotelMenu: {
                data.enforceInterface(DESCRIPTOR);
                // This call takes no arguments, so only the token is read before the method runs.
                boolean _result = this.cloneHotelMenu();
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_loadHotelMenu: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.loadHotelMenu();
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_setStartupLogoMode: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // Like the other startup and hotel-home setters, this one returns an int and
                // writes it back unchanged.
                int _result = this.setStartupLogoMode(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getStartupLogoMode: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getStartupLogoMode();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setStartupAdvertMode: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = this.setStartupAdvertMode(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getStartupAdvertMode: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getStartupAdvertMode();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setHotelHomeMode: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = this.setHotelHomeMode(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getHotelHomeMode: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getHotelHomeMode();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setSerialControlMode: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // The mode crosses as an int, while the success result goes back as 1 or 0.
                boolean _result = this.setSerialControlMode(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getSerialControlMode: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getSerialControlMode();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setSettingsMenuLocked: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // The lock state is an int, not a boolean, so values other than 0 and 1 pass
                // through unchanged.
                boolean _result = this.setSettingsMenuLocked(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getSettingsMenuLocked: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getSettingsMenuLocked();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setACSwitchMode: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // Same pattern as the other mode setters: int argument in, boolean result out as 1
                // or 0.
                boolean _result = this.setACSwitchMode(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getACSwitchMode: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getACSwitchMode();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getStorageVolumePath: {
                data.enforceInterface(DESCRIPTOR);
                String _result = this.getStorageVolumePath();
                reply.writeNoException();
                // A null path is written as the string null marker and arrives at the Proxy as
                // null.
                reply.writeString(_result);
                return true;
            }
            }
            // Codes not handled above, such as one beyond + 52, go to Binder's default handling,
            // which returns false for codes it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISystemRemoteService {
            /**
             * This is the service-side binder. Every call goes through its transact, and asBinder
             * returns it so the Proxy can be passed on or compared.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerObserver(ISystemServiceObserver observer) throws RemoteException {
                // Both parcels come from a shared pool, and the finally block returns them.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null observer is sent as a null binder. Otherwise its binder is sent,
                    // which is the object the service will call back through.
                    _data.writeStrongBinder(((observer!=null))?(observer.asBinder()):(null));
                    // Flags 0 makes the call two-way, so the thread waits until the service's
                    // registerObserver has returned.
                    mRemote.transact(Stub.TRANSACTION_registerObserver, _data, _reply, 0);
                    // Rethrows any exception the service reported. Otherwise it consumes the
                    // header, and nothing else follows.
                    _reply.readException();
                } finally {
                    // The parcels are recycled on every path, including when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterObserver(ISystemServiceObserver observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The binder is written the same way as for registration, so the service
                    // receives the same observer binder it got then.
                    _data.writeStrongBinder(((observer!=null))?(observer.asBinder()):(null));
                    mRemote.transact(Stub.TRANSACTION_unregisterObserver, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int oemCommandInterface(String command, String[] response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(command);
                    // The caller's array is sent with its length and contents. The service sees a
                    // copy, not this array.
                    _data.writeStringArray(response);
                    mRemote.transact(Stub.TRANSACTION_oemCommandInterface, _data, _reply, 0);
                    _reply.readException();
                    // The int result is read first because the Stub wrote it before the array.
                    int _result = _reply.readInt();
                    // Copies the returned strings into the caller's response array in place.
                    // Parcel.readStringArray requires that array to have the same length as the
                    // one written back and throws otherwise, so a call with two slots expects two
                    // strings back.
                    _reply.readStringArray(response);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean saveMemcMode(int memcMode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(memcMode);
                    mRemote.transact(Stub.TRANSACTION_saveMemcMode, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int loadMemcMode(boolean validate) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean goes out as 1 or 0 and the int result is read back unchanged.
                    _data.writeInt(((validate)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_loadMemcMode, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setScreenShutdownState(boolean screen, boolean mute, int second) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written in the order the Stub reads them: screen, mute, then second. For
                    // example, (false, true, 5) is sent as 0, 1, 5.
                    _data.writeInt(((screen)?(1):(0)));
                    _data.writeInt(((mute)?(1):(0)));
                    _data.writeInt(second);
                    mRemote.transact(Stub.TRANSACTION_setScreenShutdownState, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setSleepTimerMode(boolean enable, int timeSeconds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The flag is written before the int. setSleepTimerMode(false, 0) is sent as
                    // 0, 0.
                    _data.writeInt(((enable)?(1):(0)));
                    _data.writeInt(timeSeconds);
                    mRemote.transact(Stub.TRANSACTION_setSleepTimerMode, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getLeftTimeToSleepMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getLeftTimeToSleepMode, _data, _reply, 0);
                    _reply.readException();
                    // The remaining-time value is returned exactly as the service wrote it.
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isSleepTimerModeEnabled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isSleepTimerModeEnabled, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateFrc() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // This is a void call, so the wait on transact is the only result the caller
                    // gets besides a possible exception.
                    mRemote.transact(Stub.TRANSACTION_updateFrc, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean upgradePeripheralDevice(String filePath, int PeripheralDeviceName, String upgradeType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as string, int, string. Null strings are allowed by the encoding and
                    // arrive as null.
                    _data.writeString(filePath);
                    _data.writeInt(PeripheralDeviceName);
                    _data.writeString(upgradeType);
                    mRemote.transact(Stub.TRANSACTION_upgradePeripheralDevice, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getPeripheralDeviceVersion(int PeripheralDeviceName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(PeripheralDeviceName);
                    mRemote.transact(Stub.TRANSACTION_getPeripheralDeviceVersion, _data, _reply, 0);
                    _reply.readException();
                    // Returns null when the service returned null.
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateBacklightDriver() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_updateBacklightDriver, _data, _reply, 0);
                    // No result follows the header for updateBacklightDriver.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getExternalControlStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getExternalControlStatus, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean turnOffExternalControl() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_turnOffExternalControl, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean writeToExternalControl(int dataLength, byte[] data, int timeOut, int protocoltype) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(dataLength);
                    // writeByteArray writes the array's own length and then its bytes, or a null
                    // marker for a null array. dataLength is written separately before it, so the
                    // service receives both values.
                    _data.writeByteArray(data);
                    _data.writeInt(timeOut);
                    _data.writeInt(protocoltype);
                    // The two ints after the array must stay in this order, because the Stub reads
                    // timeOut before protocoltype.
                    mRemote.transact(Stub.TRANSACTION_writeToExternalControl, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean initExternalControl(int protocoltype) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(protocoltype);
                    mRemote.transact(Stub.TRANSACTION_initExternalControl, _data, _reply, 0);
                    _reply.readException();
                    // A reply of 0 becomes false and any other int becomes true.
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setExternalControlDeviceID(int DeviceID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(DeviceID);
                    mRemote.transact(Stub.TRANSACTION_setExternalControlDeviceID, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getExternalControlDeviceID() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getExternalControlDeviceID, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean mhlTransmitKeyValue(int keyValue, int devId, int funcId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Three ints go out in the order keyValue, devId, funcId, matching the Stub's
                    // reads.
                    _data.writeInt(keyValue);
                    _data.writeInt(devId);
                    _data.writeInt(funcId);
                    mRemote.transact(Stub.TRANSACTION_mhlTransmitKeyValue, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setSTRAction(int action) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(action);
                    mRemote.transact(Stub.TRANSACTION_setSTRAction, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setEightPointsGeometricCorrection(int index, int value_x, int value_y) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The setter sends three ints and gets a boolean back. The getter that follows
                    // sends two ints and gets an int back.
                    _data.writeInt(index);
                    _data.writeInt(value_x);
                    _data.writeInt(value_y);
                    mRemote.transact(Stub.TRANSACTION_setEightPointsGeometricCorrection, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getEightPointsGeometricCorrection(int index, int value_x) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    _data.writeInt(value_x);
                    mRemote.transact(Stub.TRANSACTION_getEightPointsGeometricCorrection, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean writeDataToEeprom(int subDevice, int device, int startAddr, int length, int[] buffer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(subDevice);
                    _data.writeInt(device);
                    _data.writeInt(startAddr);
                    _data.writeInt(length);
                    // Sends a length prefix and then the values, or a null marker when buffer is
                    // null. The length argument written before it is independent of that prefix.
                    _data.writeIntArray(buffer);
                    mRemote.transact(Stub.TRANSACTION_writeDataToEeprom, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int[] readDataFromEeprom(int subDevice, int device, int startAddr, int length) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(subDevice);
                    _data.writeInt(device);
                    _data.writeInt(startAddr);
                    _data.writeInt(length);
                    mRemote.transact(Stub.TRANSACTION_readDataFromEeprom, _data, _reply, 0);
                    _reply.readException();
                    // Builds a new array from the reply, or returns null if the service returned
                    // null. An empty array stays empty.
                    int[] _result = _reply.createIntArray();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int[] getTVID(int subDevice, int moduleId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(subDevice);
                    _data.writeInt(moduleId);
                    mRemote.transact(Stub.TRANSACTION_getTVID, _data, _reply, 0);
                    _reply.readException();
                    // Decoded the same way as the EEPROM read, so callers must allow for a null
                    // result.
                    int[] _result = _reply.createIntArray();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getBuildTimeValue() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getBuildTimeValue, _data, _reply, 0);
                    _reply.readException();
                    // Reads the full 64-bit value written with writeLong. Reading it as an int
                    // would shift any following data.
                    long _result = _reply.readLong();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int[] getMicroDimming() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMicroDimming, _data, _reply, 0);
                    _reply.readException();
                    int[] _result = _reply.createIntArray();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setSystemParam(int id, int arraySize, int size, int[] sendData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeInt(arraySize);
                    _data.writeInt(size);
                    // The array follows the three ints, which is the order the Stub uses to read
                    // them.
                    _data.writeIntArray(sendData);
                    mRemote.transact(Stub.TRANSACTION_setSystemParam, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int[] getSystemParam(int id, int size, int valueCase) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeInt(size);
                    _data.writeInt(valueCase);
                    mRemote.transact(Stub.TRANSACTION_getSystemParam, _data, _reply, 0);
                    _reply.readException();
                    // The reply array is built fresh on every call, so later calls do not share
                    // it.
                    int[] _result = _reply.createIntArray();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setLaserEnable() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_setLaserEnable, _data, _reply, 0);
                    _reply.readException();
                    // The int result is passed to the caller unchanged and is not interpreted as a
                    // flag.
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int powerOffLaser() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_powerOffLaser, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setHotelModeSwitch(int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(value);
                    mRemote.transact(Stub.TRANSACTION_setHotelModeSwitch, _data, _reply, 0);
                    _reply.readException();
                    // Although getHotelModeSwitchEnable returns an int, this setter reduces its
                    // reply to a boolean.
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getHotelModeSwitchEnable() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getHotelModeSwitchEnable, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setTvBackpanel(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    mRemote.transact(Stub.TRANSACTION_setTvBackpanel, _data, _reply, 0);
                    _reply.readException();
                    // A reply of 1 gives true and 0 gives false. The matching getter returns an
                    // int instead.
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getTvBackpanelEnable() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getTvBackpanelEnable, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setAutoScanLock(boolean value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The argument is written as 1 or 0, and the boolean reply is decoded by
                    // comparing it with 0.
                    _data.writeInt(((value)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_setAutoScanLock, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getAutoScanLockEnable() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAutoScanLockEnable, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero reply reads as true.
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean cloneHotelMenu() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_cloneHotelMenu, _data, _reply, 0);
                    _reply.readException();
                    // Only the token goes out. The result is a success flag decoded from an int.
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean loadHotelMenu() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_loadHotelMenu, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setStartupLogoMode(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_setStartupLogoMode, _data, _reply, 0);
                    _reply.readException();
                    // The setter's int result is returned without any conversion, as the Stub
                    // wrote it.
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getStartupLogoMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStartupLogoMode, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setStartupAdvertMode(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_setStartupAdvertMode, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getStartupAdvertMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStartupAdvertMode, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setHotelHomeMode(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_setHotelHomeMode, _data, _reply, 0);
                    _reply.readException();
                    // Returns the int written by setHotelHomeMode on the service side, unchanged.
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getHotelHomeMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getHotelHomeMode, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setSerialControlMode(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_setSerialControlMode, _data, _reply, 0);
                    _reply.readException();
                    // The mode goes out as an int, and the reply is reduced to true or false.
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getSerialControlMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSerialControlMode, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setSettingsMenuLocked(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_setSettingsMenuLocked, _data, _reply, 0);
                    _reply.readException();
                    // The state is sent as a raw int, so values other than 0 and 1 reach the
                    // service as given.
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getSettingsMenuLocked() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSettingsMenuLocked, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setACSwitchMode(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_setACSwitchMode, _data, _reply, 0);
                    _reply.readException();
                    // The reply of 1 or 0 becomes a boolean. The matching getter returns the mode
                    // as an int.
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getACSwitchMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getACSwitchMode, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getStorageVolumePath() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStorageVolumePath, _data, _reply, 0);
                    _reply.readException();
                    // Reads back the path string, which is null when the service returned null.
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    // This is the last use of both parcels, and neither may be touched after being
                    // recycled.
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
