/*
 * Defines the binder contract of a digital TV service: channel navigation and editing, favourite
 * lists, scanning, audio and subtitle selection, programme-guide queries, tuner locking, file
 * import and export, parental rating and start-up settings. A client turns a binder into this
 * interface with Stub.asInterface; across processes that gives a Proxy. Each Proxy method writes
 * the interface token and its arguments into a Parcel, makes a blocking transact call under a
 * fixed code, then reads the exception header and the result. Stub.onTransact undoes those steps
 * and calls the matching abstract method, so write order, read order and the code table must stay
 * in lockstep.
 */
package com.fenmevik.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.fenmevik.tv.common.ChannelFilter;
import com.fenmevik.tv.dtv.DtvAudioInfo;
import com.fenmevik.tv.dtv.DtvChannelInfo;
import com.fenmevik.tv.dtv.DtvChannelLogo;
import com.fenmevik.tv.dtv.DtvChannelsStats;
import com.fenmevik.tv.dtv.DtvScanParameters;
import com.fenmevik.tv.dtv.DtvSubtitleInfo;
import com.fenmevik.tv.dtv.EpgEventInfo;
import java.util.List;

/**
 * Binder interface IDtvRemoteService.
 */
public interface IDtvRemoteService extends IInterface {
    /**
     * The observer crosses as a binder reference rather than by value, and the service side
     * rebuilds it through IDtvServiceObserver.Stub.asInterface; a null observer is written as a
     * null binder without calling asBinder on it.
     */
    void registerObserver(IDtvServiceObserver observer) throws RemoteException;

    /**
     * Uses the same binder-reference encoding as registerObserver; only the transaction code
     * differs, 2 instead of 1.
     */
    void unregisterObserver(IDtvServiceObserver observer) throws RemoteException;

    /**
     * The filter may be null: the proxy then sends only a 0 flag and the implementation receives
     * null, while a non-null filter is sent as a 1 flag followed by the filter's own fields.
     */
    int getChannelCount(ChannelFilter filter) throws RemoteException;

    int getCurrentChannelNumber() throws RemoteException;

    /**
     * The boolean result travels as an int, 1 for true and 0 for false, and the proxy treats any
     * nonzero value as true.
     */
    boolean channelDown(ChannelFilter filter) throws RemoteException;

    boolean channelUp(ChannelFilter filter) throws RemoteException;

    /**
     * One plain int in and one plain int out; the number is passed through unchanged in both
     * directions, with no range check at this layer.
     */
    int selectChannel(int channelNumber) throws RemoteException;

    int selectDefaultChannel(int channelNumber) throws RemoteException;

    int swapPreviousChannel() throws RemoteException;

    /**
     * The channel info is sent by value: the implementation works on a copy rebuilt from the
     * parcel, and nothing it changes in that copy is written back into the caller's object.
     */
    boolean updateChannelInfo(DtvChannelInfo channelInfo) throws RemoteException;

    int moveChannel(int currentChannelNumber, int newChannelNumber) throws RemoteException;

    /**
     * Both the new name and the returned string may be null; null is written and read back as null
     * on each side.
     */
    String renameChannel(int channelNumber, String channelName) throws RemoteException;

    int setSkipChannel(int channelNumber, boolean skip) throws RemoteException;

    int addChannelToFavourites(int channelNumber) throws RemoteException;

    int removeChannelFromFavourites(int channelNumber) throws RemoteException;

    int addChannelToFavoriteChannelList(int listId, int channelNumber) throws RemoteException;

    int removeChannelFromFavoriteChannelList(int listId, int channelNumber) throws RemoteException;

    /**
     * The result uses the typed-list encoding: a null list is written as length -1 and comes back
     * as null, while an empty list comes back as an empty ArrayList.
     */
    List<DtvChannelInfo> getFavoriteChannelList(int listId) throws RemoteException;

    int createFavoriteChannelList() throws RemoteException;

    boolean deleteFavoriteChannelList(int listId) throws RemoteException;

    int deleteChannel(int channelNumber) throws RemoteException;

    /**
     * May return null; the stub then writes a lone 0 flag and the proxy returns null without
     * reading any channel fields.
     */
    DtvChannelInfo getChannelInfo(int channelNumber) throws RemoteException;

    List<DtvChannelInfo> getChannelList(ChannelFilter filter) throws RemoteException;

    /**
     * The scan parameters go by value with the same 1-or-0 null flag as the channel filter, so a
     * null argument reaches the implementation as null.
     */
    int startScan(DtvScanParameters parameters) throws RemoteException;

    int cancelScan() throws RemoteException;

    boolean isScanInProgress() throws RemoteException;

    /**
     * Works as an out parameter: none of the passed object's fields are sent, the stub hands the
     * implementation a fresh DtvChannelsStats to fill, and the proxy copies the returned fields
     * into the caller's object, which therefore must not be null.
     */
    void getChannelStats(DtvChannelsStats statics) throws RemoteException;

    /**
     * Same out-parameter pattern as getChannelStats, with a fresh DtvSubtitleInfo created on the
     * service side and copied into the caller's object.
     */
    void getSubtitleInfo(DtvSubtitleInfo subtitleInfo) throws RemoteException;

    /**
     * Same out-parameter pattern, with a fresh DtvAudioInfo created on the service side; the
     * caller's audioInfo receives the result and must not be null.
     */
    void getCurrentAudioInfo(DtvAudioInfo audioInfo) throws RemoteException;

    int getCurrentAudioPath() throws RemoteException;

    int setCurrentAudioPath(int path) throws RemoteException;

    int getCurrentAudioStreamType() throws RemoteException;

    int getCurrentVideoStreamType() throws RemoteException;

    boolean isCurrentChannelAudioScrambled() throws RemoteException;

    boolean isCurrentChannelVideoScrambled() throws RemoteException;

    int setDtvAudioLangByIndex(int index) throws RemoteException;

    int setSubtitleLang(int index) throws RemoteException;

    /**
     * The list is written with its length first and then each element; a null list reaches the
     * implementation as null and an empty one as an empty list.
     */
    int setEpgChannels(List<DtvChannelInfo> channels) throws RemoteException;

    /**
     * Arguments cross as int, long, int in this order; the long takes eight bytes where an int
     * takes four, so moving it on only one side would misread every value after it.
     */
    List<EpgEventInfo> getEventInfo(int channelNumber, long startTime, int eventIndex) throws RemoteException;

    /**
     * Same argument and result encoding as getEventInfo, under its own transaction code, 40
     * instead of 39.
     */
    List<EpgEventInfo> getEventInfoEx(int channelNumber, long startTime, int eventIndex) throws RemoteException;

    int setPFEpgChannel(int channelNumber) throws RemoteException;

    List<EpgEventInfo> getPFEventInfos(int channelNumber) throws RemoteException;

    /**
     * The result is a 64-bit long written with writeLong and read with readLong, so its full range
     * crosses unchanged.
     */
    long getDtvCurrentTime() throws RemoteException;

    int setDtvStandardType(int dtvType) throws RemoteException;

    int getDtvStandardType() throws RemoteException;

    int lockDigitalTuner(int geminiId) throws RemoteException;

    int unlockDigitalTuner(int geminiId) throws RemoteException;

    /**
     * The array is sent with its length first and then each element; a null array arrives as null
     * and an empty one as a zero-length array.
     */
    int setDvbcExchangeData(int command, int[] param) throws RemoteException;

    boolean saveChannelListToFile() throws RemoteException;

    boolean loadChannelListFromFile() throws RemoteException;

    boolean saveCustomChannelsInfoToFile(String fileName) throws RemoteException;

    boolean loadCustomChannelsInfoFromFile(String fileName) throws RemoteException;

    int getParentalRating() throws RemoteException;

    int setParentalRating(int rating) throws RemoteException;

    int unlockService() throws RemoteException;

    int setIsdbRegionID(int regionID) throws RemoteException;

    int getIsdbRegionID() throws RemoteException;

    /**
     * May return null, encoded with the same 0-or-1 flag in front of the object as getChannelInfo.
     */
    DtvChannelLogo getDtvChannelLogo() throws RemoteException;

    int setIsdbPostalCode(String postalCode) throws RemoteException;

    String getIsdbPostalCode() throws RemoteException;

    boolean setSignalAttenuatorSwitch(boolean enable) throws RemoteException;

    boolean getSignalAttenuatorSwitch() throws RemoteException;

    int getChannelCountByDtvType(int dtvtype) throws RemoteException;

    /**
     * Three arguments sent in declaration order: the channel number, the boolean as 1 or 0, then
     * the list id.
     */
    boolean setStartUpChannel(int channelNumber, boolean isStartUpDtvType, int listId) throws RemoteException;

    int getStartUpChannel(int dtvType) throws RemoteException;

    /**
     * The type int is written first and the flag second, the flag as 1 or 0.
     */
    boolean setStartUpDtvType(int dvbType, boolean flag) throws RemoteException;

    int getStartUpDtvType() throws RemoteException;

    int presetChannelList(int cityId) throws RemoteException;

    int cleanChannel() throws RemoteException;

    /** Service side: unpacks each call for the subclass. */
    public static abstract class Stub extends Binder implements IDtvRemoteService {
        /**
         * The token every proxy call writes first; enforceInterface in each case throws if a
         * parcel carries a different one, so a parcel meant for another interface is not decoded
         * here.
         */
        private static final String DESCRIPTOR = "com.fenmevik.tv.service.IDtvRemoteService";
        /**
         * Codes count up from IBinder.FIRST_CALL_TRANSACTION, which is 1, so registerObserver is 1
         * and cleanChannel, at offset 68, is 69. Proxy and Stub must be built from the same table;
         * inserting a method in the middle would shift the code of every method after it.
         */
        static final int TRANSACTION_registerObserver = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterObserver = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getChannelCount = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getCurrentChannelNumber = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_channelDown = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_channelUp = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_selectChannel = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_selectDefaultChannel = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_swapPreviousChannel = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_updateChannelInfo = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_moveChannel = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_renameChannel = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setSkipChannel = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_addChannelToFavourites = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_removeChannelFromFavourites = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_addChannelToFavoriteChannelList = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_removeChannelFromFavoriteChannelList = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_getFavoriteChannelList = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_createFavoriteChannelList = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_deleteFavoriteChannelList = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_deleteChannel = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_getChannelInfo = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_getChannelList = IBinder.FIRST_CALL_TRANSACTION + 22;
        /**
         * startScan is 1 + 23 = 24; cancelScan and isScanInProgress follow at 25 and 26.
         */
        static final int TRANSACTION_startScan = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_cancelScan = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_isScanInProgress = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_getChannelStats = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_getSubtitleInfo = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_getCurrentAudioInfo = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_getCurrentAudioPath = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_setCurrentAudioPath = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_getCurrentAudioStreamType = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_getCurrentVideoStreamType = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_isCurrentChannelAudioScrambled = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_isCurrentChannelVideoScrambled = IBinder.FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_setDtvAudioLangByIndex = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_setSubtitleLang = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_setEpgChannels = IBinder.FIRST_CALL_TRANSACTION + 37;
        static final int TRANSACTION_getEventInfo = IBinder.FIRST_CALL_TRANSACTION + 38;
        static final int TRANSACTION_getEventInfoEx = IBinder.FIRST_CALL_TRANSACTION + 39;
        static final int TRANSACTION_setPFEpgChannel = IBinder.FIRST_CALL_TRANSACTION + 40;
        static final int TRANSACTION_getPFEventInfos = IBinder.FIRST_CALL_TRANSACTION + 41;
        static final int TRANSACTION_getDtvCurrentTime = IBinder.FIRST_CALL_TRANSACTION + 42;
        static final int TRANSACTION_setDtvStandardType = IBinder.FIRST_CALL_TRANSACTION + 43;
        static final int TRANSACTION_getDtvStandardType = IBinder.FIRST_CALL_TRANSACTION + 44;
        static final int TRANSACTION_lockDigitalTuner = IBinder.FIRST_CALL_TRANSACTION + 45;
        static final int TRANSACTION_unlockDigitalTuner = IBinder.FIRST_CALL_TRANSACTION + 46;
        static final int TRANSACTION_setDvbcExchangeData = IBinder.FIRST_CALL_TRANSACTION + 47;
        static final int TRANSACTION_saveChannelListToFile = IBinder.FIRST_CALL_TRANSACTION + 48;
        static final int TRANSACTION_loadChannelListFromFile = IBinder.FIRST_CALL_TRANSACTION + 49;
        static final int TRANSACTION_saveCustomChannelsInfoToFile = IBinder.FIRST_CALL_TRANSACTION + 50;
        static final int TRANSACTION_loadCustomChannelsInfoFromFile = IBinder.FIRST_CALL_TRANSACTION + 51;
        static final int TRANSACTION_getParentalRating = IBinder.FIRST_CALL_TRANSACTION + 52;
        static final int TRANSACTION_setParentalRating = IBinder.FIRST_CALL_TRANSACTION + 53;
        static final int TRANSACTION_unlockService = IBinder.FIRST_CALL_TRANSACTION + 54;
        static final int TRANSACTION_setIsdbRegionID = IBinder.FIRST_CALL_TRANSACTION + 55;
        static final int TRANSACTION_getIsdbRegionID = IBinder.FIRST_CALL_TRANSACTION + 56;
        static final int TRANSACTION_getDtvChannelLogo = IBinder.FIRST_CALL_TRANSACTION + 57;
        static final int TRANSACTION_setIsdbPostalCode = IBinder.FIRST_CALL_TRANSACTION + 58;
        static final int TRANSACTION_getIsdbPostalCode = IBinder.FIRST_CALL_TRANSACTION + 59;
        static final int TRANSACTION_setSignalAttenuatorSwitch = IBinder.FIRST_CALL_TRANSACTION + 60;
        static final int TRANSACTION_getSignalAttenuatorSwitch = IBinder.FIRST_CALL_TRANSACTION + 61;
        static final int TRANSACTION_getChannelCountByDtvType = IBinder.FIRST_CALL_TRANSACTION + 62;
        static final int TRANSACTION_setStartUpChannel = IBinder.FIRST_CALL_TRANSACTION + 63;
        static final int TRANSACTION_getStartUpChannel = IBinder.FIRST_CALL_TRANSACTION + 64;
        static final int TRANSACTION_setStartUpDtvType = IBinder.FIRST_CALL_TRANSACTION + 65;
        static final int TRANSACTION_getStartUpDtvType = IBinder.FIRST_CALL_TRANSACTION + 66;
        static final int TRANSACTION_presetChannelList = IBinder.FIRST_CALL_TRANSACTION + 67;
        /**
         * Highest code in use; any larger number matches none of the cases and goes to Binder's
         * default handling.
         */
        static final int TRANSACTION_cleanChannel = IBinder.FIRST_CALL_TRANSACTION + 68;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface find it, which is how
         * asInterface recognises a caller in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the object itself when the binder belongs to this
         * process, so those calls go straight to the implementation with no parcels; otherwise it
         * wraps the binder in a new Proxy on every call.
         */
        public static IDtvRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IDtvRemoteService) {
                return (IDtvRemoteService) iface;
            }
            return new Proxy(obj);
        }

        /**
         * The stub is itself the binder, so handing this object to another process lets that side
         * build a Proxy pointing back here.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the token, reads the arguments in the order the proxy wrote them, calls
         * the implementation, writes a no-exception header and then any result; returning true
         * tells Binder that the code was handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Answers a query for the interface name; no token is read for this code.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_registerObserver: {
                data.enforceInterface(DESCRIPTOR);
                // The observer is read back as a binder and passed through
                // IDtvServiceObserver.Stub.asInterface; the implementation receives whatever that
                // call builds.
                IDtvServiceObserver _arg0 = IDtvServiceObserver.Stub.asInterface(data.readStrongBinder());
                this.registerObserver(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterObserver: {
                data.enforceInterface(DESCRIPTOR);
                IDtvServiceObserver _arg0 = IDtvServiceObserver.Stub.asInterface(data.readStrongBinder());
                this.unregisterObserver(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getChannelCount: {
                data.enforceInterface(DESCRIPTOR);
                // A 0 flag means the caller passed null; only after a nonzero flag are the
                // filter's own fields read through its CREATOR.
                ChannelFilter _arg0 = ((0!=data.readInt())?(ChannelFilter.CREATOR.createFromParcel(data)):(null));
                int _result = this.getChannelCount(_arg0);
                reply.writeNoException();
                // writeNoException must come before the result, because the proxy reads that
                // header first and only then the int.
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getCurrentChannelNumber: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getCurrentChannelNumber();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_channelDown: {
                data.enforceInterface(DESCRIPTOR);
                // Same filter decoding as getChannelCount; only the boolean result, written as 1
                // or 0, differs.
                ChannelFilter _arg0 = ((0!=data.readInt())?(ChannelFilter.CREATOR.createFromParcel(data)):(null));
                boolean _result = this.channelDown(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_channelUp: {
                data.enforceInterface(DESCRIPTOR);
                // Identical to channelDown apart from the code, 6 instead of 5, and the method it
                // calls.
                ChannelFilter _arg0 = ((0!=data.readInt())?(ChannelFilter.CREATOR.createFromParcel(data)):(null));
                boolean _result = this.channelUp(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_selectChannel: {
                data.enforceInterface(DESCRIPTOR);
                // The channel number is passed on as read; any int, negative included, reaches the
                // implementation, since this layer checks no range.
                int _arg0 = data.readInt();
                int _result = this.selectChannel(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_selectDefaultChannel: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // Same shape as selectChannel, one int in and one int out, under code 8.
                int _result = this.selectDefaultChannel(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_swapPreviousChannel: {
                data.enforceInterface(DESCRIPTOR);
                // Takes no arguments: after the token nothing more is read from data for code 9.
                int _result = this.swapPreviousChannel();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_updateChannelInfo: {
                data.enforceInterface(DESCRIPTOR);
                // The channel info is rebuilt from the parcel as a new object; changes the
                // implementation makes to it are never written into the reply.
                DtvChannelInfo _arg0 = ((0!=data.readInt())?(DtvChannelInfo.CREATOR.createFromParcel(data)):(null));
                boolean _result = this.updateChannelInfo(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_moveChannel: {
                data.enforceInterface(DESCRIPTOR);
                // Read in the proxy's order, current number first and new number second. For
                // moveChannel(5, 2) the implementation receives 5 then 2; swapping the order on
                // either side alone would reverse the move.
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int _result = this.moveChannel(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_renameChannel: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // readString gives null when the proxy wrote a null name.
                String _arg1 = data.readString();
                String _result = this.renameChannel(_arg0, _arg1);
                reply.writeNoException();
                // The returned string, possibly null, follows the no-exception header.
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_setSkipChannel: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // Any nonzero int counts as true, matching the proxy's 1 for true and 0 for false.
                boolean _arg1 = (0!=data.readInt());
                int _result = this.setSkipChannel(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_addChannelToFavourites: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // One int in and one int out; the favourite-list variants below add a leading list
                // id.
                int _result = this.addChannelToFavourites(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_removeChannelFromFavourites: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = this.removeChannelFromFavourites(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_addChannelToFavoriteChannelList: {
                data.enforceInterface(DESCRIPTOR);
                // List id comes before channel number, the order addChannelToFavoriteChannelList
                // writes them in.
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int _result = this.addChannelToFavoriteChannelList(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_removeChannelFromFavoriteChannelList: {
                data.enforceInterface(DESCRIPTOR);
                // Same two-int order as the add case: list id, then channel number.
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int _result = this.removeChannelFromFavoriteChannelList(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getFavoriteChannelList: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                List<DtvChannelInfo> _result = this.getFavoriteChannelList(_arg0);
                reply.writeNoException();
                // writeTypedList writes the size and then each element; a null list is written as
                // -1 so that the proxy returns null instead of an empty list.
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_createFavoriteChannelList: {
                data.enforceInterface(DESCRIPTOR);
                // No arguments; the single int result is the whole payload of the reply.
                int _result = this.createFavoriteChannelList();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_deleteFavoriteChannelList: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // The boolean result is written as 1 or 0 after the header.
                boolean _result = this.deleteFavoriteChannelList(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_deleteChannel: {
                data.enforceInterface(DESCRIPTOR);
                // Same one-int pattern as selectChannel, under code 21.
                int _arg0 = data.readInt();
                int _result = this.deleteChannel(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getChannelInfo: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                DtvChannelInfo _result = this.getChannelInfo(_arg0);
                reply.writeNoException();
                // A null result is sent as a lone 0 so the proxy can tell it apart from a channel;
                // otherwise 1 is followed by the channel's fields.
                if ((_result!=null)) {
                    reply.writeInt(1);
                    // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value, unlike the
                    // 0 flags the proxy uses when writing arguments.
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getChannelList: {
                data.enforceInterface(DESCRIPTOR);
                // Same null-flag filter as getChannelCount; the result list uses the typed-list
                // encoding, with -1 standing for null.
                ChannelFilter _arg0 = ((0!=data.readInt())?(ChannelFilter.CREATOR.createFromParcel(data)):(null));
                List<DtvChannelInfo> _result = this.getChannelList(_arg0);
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_startScan: {
                data.enforceInterface(DESCRIPTOR);
                // Scan parameters arrive by value behind the same 1-or-0 flag; a null argument
                // reaches startScan as null.
                DtvScanParameters _arg0 = ((0!=data.readInt())?(DtvScanParameters.CREATOR.createFromParcel(data)):(null));
                int _result = this.startScan(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_cancelScan: {
                data.enforceInterface(DESCRIPTOR);
                // No arguments and an int result, under code 25.
                int _result = this.cancelScan();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_isScanInProgress: {
                data.enforceInterface(DESCRIPTOR);
                // A boolean result only; nothing follows the token in data.
                boolean _result = this.isScanInProgress();
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getChannelStats: {
                data.enforceInterface(DESCRIPTOR);
                // Nothing is read for this argument: the service always starts from a new
                // DtvChannelsStats, so the caller's values never reach the implementation.
                DtvChannelsStats _arg0 = new DtvChannelsStats();
                this.getChannelStats(_arg0);
                reply.writeNoException();
                // The flag is always 1 here, so the proxy always copies the filled object back
                // into the caller's instance.
                reply.writeInt(1);
                _arg0.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
            case TRANSACTION_getSubtitleInfo: {
                data.enforceInterface(DESCRIPTOR);
                // Same out-parameter handling as getChannelStats, starting from a new
                // DtvSubtitleInfo.
                DtvSubtitleInfo _arg0 = new DtvSubtitleInfo();
                this.getSubtitleInfo(_arg0);
                reply.writeNoException();
                reply.writeInt(1);
                _arg0.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
            case TRANSACTION_getCurrentAudioInfo: {
                data.enforceInterface(DESCRIPTOR);
                // Same out-parameter handling, starting from a new DtvAudioInfo.
                DtvAudioInfo _arg0 = new DtvAudioInfo();
                this.getCurrentAudioInfo(_arg0);
                reply.writeNoException();
                reply.writeInt(1);
                _arg0.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
            case TRANSACTION_getCurrentAudioPath: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getCurrentAudioPath();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setCurrentAudioPath: {
                data.enforceInterface(DESCRIPTOR);
                // The path value is forwarded as read, without any check at this layer.
                int _arg0 = data.readInt();
                int _result = this.setCurrentAudioPath(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getCurrentAudioStreamType: {
                data.enforceInterface(DESCRIPTOR);
                // The audio and video stream-type queries differ only in code, 32 and 33, and the
                // method called.
                int _result = this.getCurrentAudioStreamType();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getCurrentVideoStreamType: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getCurrentVideoStreamType();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_isCurrentChannelAudioScrambled: {
                data.enforceInterface(DESCRIPTOR);
                // Scrambled states come back as 1 or 0; the audio and video queries use codes 34
                // and 35.
                boolean _result = this.isCurrentChannelAudioScrambled();
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_isCurrentChannelVideoScrambled: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.isCurrentChannelVideoScrambled();
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_setDtvAudioLangByIndex: {
                data.enforceInterface(DESCRIPTOR);
                // The index is passed unchanged to the implementation, under code 36.
                int _arg0 = data.readInt();
                int _result = this.setDtvAudioLangByIndex(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setSubtitleLang: {
                data.enforceInterface(DESCRIPTOR);
                // Same one-int shape as setDtvAudioLangByIndex, under code 37.
                int _arg0 = data.readInt();
                int _result = this.setSubtitleLang(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setEpgChannels: {
                data.enforceInterface(DESCRIPTOR);
                // createTypedArrayList reads the length the proxy wrote and then each
                // DtvChannelInfo through its CREATOR; a length of -1 yields null.
                List<DtvChannelInfo> _arg0 = data.createTypedArrayList(DtvChannelInfo.CREATOR);
                int _result = this.setEpgChannels(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getEventInfo: {
                data.enforceInterface(DESCRIPTOR);
                // Reads int, long, int in the proxy's order; readLong consumes eight bytes, so
                // reading the long in another position would shift every later value.
                int _arg0 = data.readInt();
                long _arg1 = data.readLong();
                int _arg2 = data.readInt();
                List<EpgEventInfo> _result = this.getEventInfo(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_getEventInfoEx: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                long _arg1 = data.readLong();
                int _arg2 = data.readInt();
                // Same three-argument layout as getEventInfo; only the called method and the code,
                // 40 instead of 39, differ.
                List<EpgEventInfo> _result = this.getEventInfoEx(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_setPFEpgChannel: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // One channel number in and one int out, under code 41.
                int _result = this.setPFEpgChannel(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getPFEventInfos: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // The event list goes back with the same typed-list encoding as getEventInfo, null
                // written as -1.
                List<EpgEventInfo> _result = this.getPFEventInfos(_arg0);
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_getDtvCurrentTime: {
                data.enforceInterface(DESCRIPTOR);
                long _result = this.getDtvCurrentTime();
                reply.writeNoException();
                // writeLong keeps all 64 bits of the time value for the proxy's readLong.
                reply.writeLong(_result);
                return true;
            }
            case TRANSACTION_setDtvStandardType: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // The type int is forwarded unchanged, under code 44.
                int _result = this.setDtvStandardType(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getDtvStandardType: {
                data.enforceInterface(DESCRIPTOR);
                // Getter counterpart of setDtvStandardType: no arguments, code 45.
                int _result = this.getDtvStandardType();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_lockDigitalTuner: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // The id is forwarded as read; the lock and unlock cases share this one-int shape
                // under codes 46 and 47.
                int _result = this.lockDigitalTuner(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_unlockDigitalTuner: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = this.unlockDigitalTuner(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setDvbcExchangeData: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // createIntArray reads a length and that many ints; a length of -1 gives a null
                // array.
                int[] _arg1 = data.createIntArray();
                int _result = this.setDvbcExchangeData(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_saveChannelListToFile: {
                data.enforceInterface(DESCRIPTOR);
                // No arguments; the boolean result is the only thing the implementation reports
                // back.
                boolean _result = this.saveChannelListToFile();
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_loadChannelListFromFile: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.loadChannelListFromFile();
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_saveCustomChannelsInfoToFile: {
                data.enforceInterface(DESCRIPTOR);
                // The file name arrives as sent, null included; this layer does nothing else with
                // it.
                String _arg0 = data.readString();
                boolean _result = this.saveCustomChannelsInfoToFile(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_loadCustomChannelsInfoFromFile: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                // Same string-in, boolean-out layout as saveCustomChannelsInfoToFile, under code
                // 52.
                boolean _result = this.loadCustomChannelsInfoFromFile(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getParentalRating: {
                data.enforceInterface(DESCRIPTOR);
                // The rating getter and setter carry plain ints under codes 53 and 54.
                int _result = this.getParentalRating();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setParentalRating: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = this.setParentalRating(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_unlockService: {
                data.enforceInterface(DESCRIPTOR);
                // Nothing is read after the token, and one int goes back, under code 55.
                int _result = this.unlockService();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setIsdbRegionID: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // The region id is forwarded as read; getIsdbRegionID below returns whatever the
                // implementation reports.
                int _result = this.setIsdbRegionID(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getIsdbRegionID: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getIsdbRegionID();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getDtvChannelLogo: {
                data.enforceInterface(DESCRIPTOR);
                DtvChannelLogo _result = this.getDtvChannelLogo();
                reply.writeNoException();
                // A null logo is signalled with a lone 0, as in getChannelInfo.
                if ((_result!=null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_setIsdbPostalCode: {
                data.enforceInterface(DESCRIPTOR);
                // The postal code crosses as a string, with null kept as null.
                String _arg0 = data.readString();
                int _result = this.setIsdbPostalCode(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getIsdbPostalCode: {
                data.enforceInterface(DESCRIPTOR);
                String _result = this.getIsdbPostalCode();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_setSignalAttenuatorSwitch: {
                data.enforceInterface(DESCRIPTOR);
                // The flag is decoded from an int; any nonzero value becomes true.
                boolean _arg0 = (0!=data.readInt());
                boolean _result = this.setSignalAttenuatorSwitch(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getSignalAttenuatorSwitch: {
                data.enforceInterface(DESCRIPTOR);
                // A boolean result only, under code 62.
                boolean _result = this.getSignalAttenuatorSwitch();
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getChannelCountByDtvType: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // Counts by an int type value instead of a filter; the value is passed through
                // unchanged.
                int _result = this.getChannelCountByDtvType(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setStartUpChannel: {
                data.enforceInterface(DESCRIPTOR);
                // Read in the proxy's order: channel number, the boolean as an int, then list id.
                // A call setStartUpChannel(12, true, 3) arrives as 12, 1, 3.
                int _arg0 = data.readInt();
                boolean _arg1 = (0!=data.readInt());
                int _arg2 = data.readInt();
                boolean _result = this.setStartUpChannel(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getStartUpChannel: {
                data.enforceInterface(DESCRIPTOR);
                // The type argument is forwarded and the int result returned as is.
                int _arg0 = data.readInt();
                int _result = this.getStartUpChannel(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setStartUpDtvType: {
                data.enforceInterface(DESCRIPTOR);
                // Type first, then the flag decoded from an int, where 0 becomes false.
                int _arg0 = data.readInt();
                boolean _arg1 = (0!=data.readInt());
                boolean _result = this.setStartUpDtvType(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(((_result)?(1):(0)));
                return true;
            }
            case TRANSACTION_getStartUpDtvType: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getStartUpDtvType();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_presetChannelList: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // The city id is forwarded unchanged, under code 68.
                int _result = this.presetChannelList(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_cleanChannel: {
                data.enforceInterface(DESCRIPTOR);
                // Last defined case, code 69; it takes no arguments.
                int _result = this.cleanChannel();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            }
            // Codes not matched above go to Binder's default handling, which reaches none of this
            // interface's methods.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side used when the service lives in another process: each method marshals its
         * arguments, makes a blocking transact call and unmarshals the reply.
         */
        private static class Proxy implements IDtvRemoteService {
            /**
             * The only state the proxy holds; every call goes through this binder.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing this proxy as an argument elsewhere sends
                // the service's binder rather than a new one.
                return mRemote;
            }

            @Override
            public void registerObserver(IDtvServiceObserver observer) throws RemoteException {
                // Parcels come from a shared pool via obtain and go back in the finally block; a
                // parcel must not be used after recycle.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must be written first, since the stub's enforceInterface reads it
                    // before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null observer is written as a null binder instead of calling asBinder on
                    // it.
                    _data.writeStrongBinder(((observer!=null))?(observer.asBinder()):(null));
                    // Flags 0 make this a blocking call that returns only after the stub has
                    // written its reply.
                    mRemote.transact(Stub.TRANSACTION_registerObserver, _data, _reply, 0);
                    // readException throws here if the service reported an exception, so no result
                    // is read from a failed call.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterObserver(IDtvServiceObserver observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same null handling as registerObserver.
                    _data.writeStrongBinder(((observer!=null))?(observer.asBinder()):(null));
                    mRemote.transact(Stub.TRANSACTION_unregisterObserver, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getChannelCount(ChannelFilter filter) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Either 1 followed by the filter's fields, or a lone 0 for null; the stub's
                    // read depends on exactly this layout.
                    if ((filter!=null)) {
                        _data.writeInt(1);
                        // Flag 0 marks the filter as an argument, not a return value.
                        filter.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_getChannelCount, _data, _reply, 0);
                    _reply.readException();
                    // The int result follows the no-exception header the stub wrote first.
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getCurrentChannelNumber() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentChannelNumber, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean channelDown(ChannelFilter filter) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((filter!=null)) {
                        _data.writeInt(1);
                        filter.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_channelDown, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int decodes as true, so only an explicit 0 yields false.
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean channelUp(ChannelFilter filter) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((filter!=null)) {
                        _data.writeInt(1);
                        filter.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_channelUp, _data, _reply, 0);
                    _reply.readException();
                    // Same filter encoding and boolean decoding as channelDown, under code 6.
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int selectChannel(int channelNumber) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as one int; the stub reads exactly one int back for code 7.
                    _data.writeInt(channelNumber);
                    mRemote.transact(Stub.TRANSACTION_selectChannel, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int selectDefaultChannel(int channelNumber) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as selectChannel, but sent under code 8.
                    _data.writeInt(channelNumber);
                    mRemote.transact(Stub.TRANSACTION_selectDefaultChannel, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int swapPreviousChannel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Only the token is written; the stub reads no arguments for code 9.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_swapPreviousChannel, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean updateChannelInfo(DtvChannelInfo channelInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((channelInfo!=null)) {
                        _data.writeInt(1);
                        // The channel info is written as a copy: later changes to the caller's
                        // object are not seen by the service, and the service's changes are not
                        // copied back.
                        channelInfo.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_updateChannelInfo, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int moveChannel(int currentChannelNumber, int newChannelNumber) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Current number first, new number second; the stub reads them in that order.
                    _data.writeInt(currentChannelNumber);
                    _data.writeInt(newChannelNumber);
                    mRemote.transact(Stub.TRANSACTION_moveChannel, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String renameChannel(int channelNumber, String channelName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channelNumber);
                    // A null name is written as a null string and arrives as null.
                    _data.writeString(channelName);
                    mRemote.transact(Stub.TRANSACTION_renameChannel, _data, _reply, 0);
                    _reply.readException();
                    // The returned string may be null.
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setSkipChannel(int channelNumber, boolean skip) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channelNumber);
                    // The boolean is written as 1 or 0.
                    _data.writeInt(((skip)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_setSkipChannel, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int addChannelToFavourites(int channelNumber) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channelNumber);
                    mRemote.transact(Stub.TRANSACTION_addChannelToFavourites, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int removeChannelFromFavourites(int channelNumber) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channelNumber);
                    mRemote.transact(Stub.TRANSACTION_removeChannelFromFavourites, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int addChannelToFavoriteChannelList(int listId, int channelNumber) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // List id first, channel number second, matching the stub's reads.
                    _data.writeInt(listId);
                    _data.writeInt(channelNumber);
                    mRemote.transact(Stub.TRANSACTION_addChannelToFavoriteChannelList, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int removeChannelFromFavoriteChannelList(int listId, int channelNumber) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(listId);
                    // Same order as the add call: list id, then channel number.
                    _data.writeInt(channelNumber);
                    mRemote.transact(Stub.TRANSACTION_removeChannelFromFavoriteChannelList, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<DtvChannelInfo> getFavoriteChannelList(int listId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(listId);
                    mRemote.transact(Stub.TRANSACTION_getFavoriteChannelList, _data, _reply, 0);
                    _reply.readException();
                    // A length of -1 in the reply gives null rather than an empty list, so the
                    // result can be null.
                    List<DtvChannelInfo> _result = _reply.createTypedArrayList(DtvChannelInfo.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int createFavoriteChannelList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; the reply holds a single int.
                    mRemote.transact(Stub.TRANSACTION_createFavoriteChannelList, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean deleteFavoriteChannelList(int listId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(listId);
                    mRemote.transact(Stub.TRANSACTION_deleteFavoriteChannelList, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int deleteChannel(int channelNumber) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channelNumber);
                    mRemote.transact(Stub.TRANSACTION_deleteChannel, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public DtvChannelInfo getChannelInfo(int channelNumber) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channelNumber);
                    mRemote.transact(Stub.TRANSACTION_getChannelInfo, _data, _reply, 0);
                    _reply.readException();
                    // A 0 flag means the service returned null; only a nonzero flag leads to
                    // reading a DtvChannelInfo through its CREATOR.
                    DtvChannelInfo _result = ((0!=_reply.readInt())?(DtvChannelInfo.CREATOR.createFromParcel(_reply)):(null));
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<DtvChannelInfo> getChannelList(ChannelFilter filter) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((filter!=null)) {
                        _data.writeInt(1);
                        filter.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_getChannelList, _data, _reply, 0);
                    _reply.readException();
                    // Decoded with the same typed-list rules as getFavoriteChannelList, so the
                    // result may be null.
                    List<DtvChannelInfo> _result = _reply.createTypedArrayList(DtvChannelInfo.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int startScan(DtvScanParameters parameters) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((parameters!=null)) {
                        _data.writeInt(1);
                        // The scan parameters are written as a copy, with the 1-or-0 null flag in
                        // front.
                        parameters.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_startScan, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int cancelScan() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_cancelScan, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isScanInProgress() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isScanInProgress, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getChannelStats(DtvChannelsStats statics) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getChannelStats, _data, _reply, 0);
                    _reply.readException();
                    // The stub always writes 1, so this fills the caller's object from the reply;
                    // a null argument makes this line throw NullPointerException after the remote
                    // call has completed.
                    if (0 != _reply.readInt()) {
                        statics.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getSubtitleInfo(DtvSubtitleInfo subtitleInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSubtitleInfo, _data, _reply, 0);
                    _reply.readException();
                    // Same out-parameter copy as getChannelStats; subtitleInfo must be non-null.
                    if (0 != _reply.readInt()) {
                        subtitleInfo.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getCurrentAudioInfo(DtvAudioInfo audioInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentAudioInfo, _data, _reply, 0);
                    _reply.readException();
                    // Same copy into the caller's audioInfo, which must be non-null.
                    if (0 != _reply.readInt()) {
                        audioInfo.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getCurrentAudioPath() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentAudioPath, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setCurrentAudioPath(int path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The path is written as a plain int, with no checks.
                    _data.writeInt(path);
                    mRemote.transact(Stub.TRANSACTION_setCurrentAudioPath, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getCurrentAudioStreamType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentAudioStreamType, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getCurrentVideoStreamType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentVideoStreamType, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isCurrentChannelAudioScrambled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isCurrentChannelAudioScrambled, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isCurrentChannelVideoScrambled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isCurrentChannelVideoScrambled, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setDtvAudioLangByIndex(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The index is sent unchanged, under code 36.
                    _data.writeInt(index);
                    mRemote.transact(Stub.TRANSACTION_setDtvAudioLangByIndex, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setSubtitleLang(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    mRemote.transact(Stub.TRANSACTION_setSubtitleLang, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setEpgChannels(List<DtvChannelInfo> channels) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList writes the size and then each element; null is written as -1
                    // and reaches the service as null.
                    _data.writeTypedList(channels);
                    mRemote.transact(Stub.TRANSACTION_setEpgChannels, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<EpgEventInfo> getEventInfo(int channelNumber, long startTime, int eventIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channelNumber);
                    // startTime is written as an eight-byte long between the two ints, matching
                    // where the stub calls readLong.
                    _data.writeLong(startTime);
                    _data.writeInt(eventIndex);
                    mRemote.transact(Stub.TRANSACTION_getEventInfo, _data, _reply, 0);
                    _reply.readException();
                    List<EpgEventInfo> _result = _reply.createTypedArrayList(EpgEventInfo.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<EpgEventInfo> getEventInfoEx(int channelNumber, long startTime, int eventIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channelNumber);
                    // Same int, long, int layout as getEventInfo.
                    _data.writeLong(startTime);
                    _data.writeInt(eventIndex);
                    mRemote.transact(Stub.TRANSACTION_getEventInfoEx, _data, _reply, 0);
                    _reply.readException();
                    List<EpgEventInfo> _result = _reply.createTypedArrayList(EpgEventInfo.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setPFEpgChannel(int channelNumber) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channelNumber);
                    mRemote.transact(Stub.TRANSACTION_setPFEpgChannel, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<EpgEventInfo> getPFEventInfos(int channelNumber) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channelNumber);
                    mRemote.transact(Stub.TRANSACTION_getPFEventInfos, _data, _reply, 0);
                    _reply.readException();
                    // The event list may come back null if the service returned null.
                    List<EpgEventInfo> _result = _reply.createTypedArrayList(EpgEventInfo.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getDtvCurrentTime() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDtvCurrentTime, _data, _reply, 0);
                    _reply.readException();
                    // Read with readLong to match the stub's writeLong; a readInt here would take
                    // only four of the eight bytes.
                    long _result = _reply.readLong();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setDtvStandardType(int dtvType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The type is sent as one int, under code 44.
                    _data.writeInt(dtvType);
                    mRemote.transact(Stub.TRANSACTION_setDtvStandardType, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getDtvStandardType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDtvStandardType, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int lockDigitalTuner(int geminiId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The id is written unchanged; lock and unlock share this layout under codes
                    // 46 and 47.
                    _data.writeInt(geminiId);
                    mRemote.transact(Stub.TRANSACTION_lockDigitalTuner, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int unlockDigitalTuner(int geminiId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(geminiId);
                    mRemote.transact(Stub.TRANSACTION_unlockDigitalTuner, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setDvbcExchangeData(int command, int[] param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(command);
                    // writeIntArray writes the length and then each int; a null array is written
                    // as -1 and read on the service side as null.
                    _data.writeIntArray(param);
                    mRemote.transact(Stub.TRANSACTION_setDvbcExchangeData, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean saveChannelListToFile() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // No arguments; the reply holds only the boolean.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_saveChannelListToFile, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean loadChannelListFromFile() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_loadChannelListFromFile, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean saveCustomChannelsInfoToFile(String fileName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The file name is sent as a string, with null kept as null.
                    _data.writeString(fileName);
                    mRemote.transact(Stub.TRANSACTION_saveCustomChannelsInfoToFile, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean loadCustomChannelsInfoFromFile(String fileName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileName);
                    mRemote.transact(Stub.TRANSACTION_loadCustomChannelsInfoFromFile, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getParentalRating() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getParentalRating, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setParentalRating(int rating) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The rating is written as a plain int; no range is enforced here.
                    _data.writeInt(rating);
                    mRemote.transact(Stub.TRANSACTION_setParentalRating, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int unlockService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_unlockService, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setIsdbRegionID(int regionID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The region id is written as one int, under code 56.
                    _data.writeInt(regionID);
                    mRemote.transact(Stub.TRANSACTION_setIsdbRegionID, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getIsdbRegionID() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getIsdbRegionID, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public DtvChannelLogo getDtvChannelLogo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDtvChannelLogo, _data, _reply, 0);
                    _reply.readException();
                    // A null logo arrives as a 0 flag; otherwise the logo is rebuilt through its
                    // CREATOR.
                    DtvChannelLogo _result = ((0!=_reply.readInt())?(DtvChannelLogo.CREATOR.createFromParcel(_reply)):(null));
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setIsdbPostalCode(String postalCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The postal code is sent as a string; null stays null.
                    _data.writeString(postalCode);
                    mRemote.transact(Stub.TRANSACTION_setIsdbPostalCode, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getIsdbPostalCode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getIsdbPostalCode, _data, _reply, 0);
                    _reply.readException();
                    // The returned postal code may be null.
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setSignalAttenuatorSwitch(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The switch state is written as 1 or 0.
                    _data.writeInt(((enable)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_setSignalAttenuatorSwitch, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getSignalAttenuatorSwitch() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSignalAttenuatorSwitch, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero reply decodes as true.
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getChannelCountByDtvType(int dtvtype) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The type is sent unchanged, under code 63.
                    _data.writeInt(dtvtype);
                    mRemote.transact(Stub.TRANSACTION_getChannelCountByDtvType, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setStartUpChannel(int channelNumber, boolean isStartUpDtvType, int listId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written in the order the stub reads them: channel number, the boolean as 1
                    // or 0, then list id.
                    _data.writeInt(channelNumber);
                    _data.writeInt(((isStartUpDtvType)?(1):(0)));
                    _data.writeInt(listId);
                    mRemote.transact(Stub.TRANSACTION_setStartUpChannel, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getStartUpChannel(int dtvType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The type argument is sent as one int, under code 65.
                    _data.writeInt(dtvType);
                    mRemote.transact(Stub.TRANSACTION_getStartUpChannel, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setStartUpDtvType(int dvbType, boolean flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Type first, then the flag as 1 or 0.
                    _data.writeInt(dvbType);
                    _data.writeInt(((flag)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_setStartUpDtvType, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = (0!=_reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getStartUpDtvType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStartUpDtvType, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int presetChannelList(int cityId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The city id is written unchanged, under code 68.
                    _data.writeInt(cityId);
                    mRemote.transact(Stub.TRANSACTION_presetChannelList, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int cleanChannel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 69, the last in the table; only the token is sent.
                    mRemote.transact(Stub.TRANSACTION_cleanChannel, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
