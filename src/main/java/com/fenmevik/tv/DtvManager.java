package com.fenmevik.tv;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.format.Time;
import android.util.Log;

import com.fenmevik.tv.common.AdmCallBackParaClass;
import com.fenmevik.tv.common.AudioLang;
import com.fenmevik.tv.common.ChannelFilter;
import com.fenmevik.tv.common.EventRelayCallBackParaClass;
import com.fenmevik.tv.common.IChannelContentProvider;
import com.fenmevik.tv.common.LinkServiceCallBackParaClass;
import com.fenmevik.tv.dtv.DtvAudioInfo;
import com.fenmevik.tv.dtv.DtvChannelInfo;
import com.fenmevik.tv.dtv.DtvChannelLogo;
import com.fenmevik.tv.dtv.DtvChannelsStats;
import com.fenmevik.tv.dtv.DtvScanParameters;
import com.fenmevik.tv.dtv.DtvSubtitleInfo;
import com.fenmevik.tv.dtv.EpgEventInfo;
import com.fenmevik.tv.dtv.IDtvListener;
import com.fenmevik.tv.internal.BaseManager;
import com.fenmevik.tv.service.IDtvRemoteService;
import com.fenmevik.tv.service.IDtvServiceObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class provides APIs for "Digital Television Provider"
 * 
 * This class provides API to operate on Digital TV channels such as, DVBC,
 * DVBT, ISDBT etc. </br> Developers should get a DtvManager instance by calling
 * </br> {@code TvManager.getInstance().getDtvManager()}
 * 
 */
public class DtvManager extends BaseManager implements IChannelContentProvider<DtvChannelInfo, DtvScanParameters> {

    private static final String TAG = DtvManager.class.getSimpleName();
    /**
     * Not final, so debug logging can be switched at runtime. Several paths log unconditionally
     * regardless of this flag.
     */
    private static boolean DEBUG = false;
    private IDtvRemoteService mDtvRemoteService;
    private IDtvServiceObserver mServiceObserver;
    /**
     * Copy-on-write, because callbacks arriving on binder threads iterate a snapshot. Adding or
     * removing a listener during dispatch affects only later callbacks.
     */
    private List<IDtvListener> mListeners = new CopyOnWriteArrayList<IDtvListener>();
    private Map<DtvChannelInfo, ArrayList<EpgEventInfo>> mEventMap = new ConcurrentHashMap<DtvChannelInfo, ArrayList<EpgEventInfo>>();
    /**
     * -1 means no PF channel is recorded. It changes only after the service accepts
     * setPFEpgChannel with a result of 0.
     */
    private int mPFEpgChannelNumber = -1;//record the setPFEpgChannel()channel number

    /**
     * Describes what type of EPG information want to receive
     */
    /** get all the schedule info **/
    public final static int ALL_EVENT_INFO = -1;
    /** get only the info of the current event ( for P/f) **/
    private final static int CURRENT_EVENT_INDEX = 0;
    /** get only the info of the next event ( for P/f) **/
    private final static int NEXT_EVENT_INDEX = 1;

    /**
     * @hide
     */
    DtvManager(Context context) {
        super(context);
        if (!createServiceBinding(new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // Runs on every connection, including reconnects. A fresh observer is created and
                // registered with the new service object each time.
                mDtvRemoteService = IDtvRemoteService.Stub.asInterface(service);
                if (DEBUG)
                    Log.d(TAG, "onServiceConnected... remote service: " + mDtvRemoteService);
                
                mServiceObserver = new ServiceObserver();
                if (mDtvRemoteService != null) {
                    try {
                        mDtvRemoteService.registerObserver(mServiceObserver);
                    } catch (RemoteException e) {
                        Log.e(TAG, "registerObserver failed!:", e);
                    }
                }
                // Called even when registration failed or asInterface returned null. Bound state
                // therefore does not imply that callbacks are arriving.
                onServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // Notifies before the field is cleared, so onServiceUnbound still sees the old
                // proxy.
                onServiceUnbound();
                mDtvRemoteService = null;
                if (DEBUG)
                    Log.d(TAG, "onServiceDisconnected... remote service: " + mDtvRemoteService);
            }
        }, "com.fenmevik.tv.service", "com.fenmevik.tv.service.DtvService")) {
            // A failed bind is only logged; the manager is still constructed, and every call then
            // returns its failure default.
            Log.e(TAG, "Service binding FAILED.");
        }
    }

    @Override
    protected boolean checkAllServicesBound() {
        // DtvService is the only service this manager depends on, so "all bound" means this one
        // proxy is set.
        return mDtvRemoteService != null;
    }

    @Override
    public void disconnect() {
        // The observer is unregistered while the proxy is still held, before the base class
        // disconnects. A RemoteException here is logged and disconnect continues.
        if (mDtvRemoteService != null) {
            try {
                mDtvRemoteService.unregisterObserver(mServiceObserver);
            } catch (RemoteException e) {
                Log.e(TAG, "unregisterObserver failed!:", e);
            }
        }
        super.disconnect();
    }

    /**
     * Used to add listeners regarding the changes in the DTV, </br>
     * to get different notifications.
     * 
     * @param listener
     *            The listener to be added
     */
    public void addListener(IDtvListener listener) {
        // Null and duplicate listeners are ignored, so each registered listener receives each
        // callback once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Used to remove listeners from DtvManager
     * 
     * @param listener
     *            The listener to be removed
     */
    public void removeListener(IDtvListener listener) {
        // Removing a null or unregistered listener does nothing.
        if (listener != null && mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * Returns the number of channels that present in the channel list
     * 
     * @param filter
     *            Value sent in this parameter helps the developer to filter the
     *            channel list. {@link ChannelFilter} If null, a default filter
     *            is used.
     * 
     * @return Total number of channels in the current DTV channel list. 0 if
     *         handler not available.
     */
    @Override
    public int getChannelCount(ChannelFilter filter) {
        int count = 0;
        if (filter == null) {
            // A null filter becomes ChannelFilter(0) here and in getChannelList. channelUp and
            // channelDown pass their filter through unchanged.
            filter = new ChannelFilter(0);
        }
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                count = service.getChannelCount(filter);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getChannelCount():", e);
        }
        return count;
    }

    /**
     * Returns the Number of the current channel else -1
     * 
     * @return Number of the current channel else -1
     */
    @Override
    public int getCurrentChannelNumber() {
        int channelNumber = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                channelNumber = service.getCurrentChannelNumber();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getCurrentChannelNumber():", e);
        }
        return channelNumber;
    }

    /**
     * Select the previous channel in the channel list which is filtered by
     * {@link ChannelFilter}
     * 
     * @param filter
     *            Value sent in this parameter helps the developer to filter the
     *            channel list. {@link ChannelFilter} Cannot be null.
     * @return {@code true} Channel selection was successful, </br>
     *         {@code false} no more channels present/failure
     */
    @Override
    public boolean channelDown(ChannelFilter filter) {
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                // The filter is forwarded as given; no default is substituted for null. If the
                // service check fails or the call throws, the result is false.
                return service.channelDown(filter);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught: " + e.getMessage() + "in channelDown()");
        }
        return false;
    }

    /**
     * Select the next programming channel in the channel list which is filtered
     * by {@link ChannelFilter}
     * 
     * @param filter
     *            Value sent in this parameter helps the developer to filter the
     *            channel list. {@link ChannelFilter} Cannot be null.
     * @return {@code true} Channel selection was successful, </br>
     *         {@code false} no more channels present/failure
     */
    @Override
    public boolean channelUp(ChannelFilter filter) {
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                return service.channelUp(filter);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught: " + e.getMessage() + "in channelUp()");
        }
        return false;
    }

    /**
     * Select a programming channel based on the channel Number. </br>
     * Since this API sends in channel number as parameter, this can be used to
     * switch to any channel number. </br>
     * But before switching to a channel it is recommended to use
     * {@link #getChannelCount(ChannelFilter)} to check whether the channel
     * number sent is valid or not </br>
     * 
     * 
     * @param channelNumber
     *            {@code integer} channel number of the channel to be selected
     *            </br>
     * @return always selected channel number if success. {@code -1 } if failed.
     *         </br>
     * 
     */
    @Override
    public int selectChannel(int channelNumber) {
        int result = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                // The service's return value is passed back unchanged. -1 means the service was
                // unavailable or the call threw.
                result = service.selectChannel(channelNumber);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught: " + e.getMessage() + "in selectChannel()");
        }
        return result;
    }
    /**
     * Select the default programming channel in the channel list 
     * based on the channel Number.
     * 
     * @param channelNumber
     *            {@code integer} default channel number of the channel to be selected
     *            </br>
     * @return always selected channel number if success. {@code -1 } if failed.
     *         </br>
     * 
     * @hide
     */
    public int selectDefaultChannel(int channelNumber) {
        int result = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                result = service.selectDefaultChannel(channelNumber);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught: " + e.getMessage() + "in selectDefaultChannel()");
        }
        return result;
    }
    /**
     * Select the previous programming channel which the user is watching
     * 
     * 
     * @return The previous selected channel number.
     */
    @Override
    public int swapPreviousChannel() {
        int channelNumber = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                channelNumber = service.swapPreviousChannel();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught: " + e.getMessage() + "in swapPreviousChannel()");
        }
        return channelNumber;
    }

    /**
     * Updates information about a channel, that is changes the channel details
     * and flags associated with a channel in the current channel list.
     * 
     * @param channelInfo
     *            {@link DtvChannelInfo} Cannot be null
     * 
     * @return {@code true} if update was successful. {@code false} otherwise
     */
    @Override
    public boolean updateChannelInfo(DtvChannelInfo channelInfo) {
        if (DEBUG)
            Log.d(TAG, "updateChannelInfo called");
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                return service.updateChannelInfo(channelInfo);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in updateChannelInfo():", e);
        }
        return false;
    }

    /**
     * Changes the number of a particular channel. This can be used to shift the
     * channel numbers and re-order the current channel list
     * 
     * 
     * 
     * @param currentChannelNumber
     *            Existing channel number of a particular channel.
     * @param newChannelNumber
     *            New channel number.
     * @return New channel number if success else -1
     */
    @Override
    public int moveChannel(int currentChannelNumber, int newChannelNumber) {
        int result = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                result = service.moveChannel(currentChannelNumber, newChannelNumber);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in moveChannel():", e);
        }
        return result;
    }

    /**
     * Rename the user defined channel name.
     * 
     * @param channelNumber
     *            Channel number of the channel which name has to be changed.
     * @param channelName
     *            New channel name
     * 
     * @return the new channel name
     */
    @Override
    public String renameChannel(int channelNumber, String channelName) {
        // Null when the service is unavailable or the call throws; otherwise whatever name the
        // service reports.
        String newName = null;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                newName = service.renameChannel(channelNumber, channelName);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in renameChannel():", e);
        }
        return newName;
    }

    /**
     * Set or reset the channel’s SKIP field, that is, mark or unmark the
     * channel as viewable or not viewable.
     * 
     * @param channelNumber
     *            Channel number of the channel.
     * @param skip
     *            true sets the it to skipped. false to unset.
     *            
     * @return channel number if success, else -1        
     * 
     *          
     */
    @Override
    public int setSkipChannel(int channelNumber, boolean skip) {
        int result = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                result = service.setSkipChannel(channelNumber, skip);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in setSkipChannel():", e);
        }
        return result;
    }

    /**
     * Add a channel to the favorites list.
     * 
     * The following operations can be performed.  
     * - getChannelList with favourite option
     * - getChannelInfo with favourite flag set to true in the DtvChannelInfo object
     * - removeChannelFromFavourites
     * 
     * @param channelNumber
     *            Channel number of the channel which is added to the favorite list.
     *            
     * @return it returns channel number if success, otherwise -1            
     * 
     *          
     * 
     */
    public int addChannelToFavourites(int channelNumber) {
        int result = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                result = service.addChannelToFavourites(channelNumber);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in addChannelToFavourites():", e);
        }
        return result;
    }

    /**
     * Removes a channel from the favorites list.
     * 
     * @param channelNumber
     *            Channel number of the channel which is removed from the favorite list.
     * 
     * @return it returns channel number if success, otherwise -1  
     *          
     */
    public int removeChannelFromFavourites(int channelNumber) {
        int result = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                result = service.removeChannelFromFavourites(channelNumber);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in removeChannelFromFavourites():", e);
        }
        return result;
    }

    /**
     * Add a channel to the particular favorites channel list.
     * 
     * @param listId
     *            Favorites channel list ID which is added to a favorites channel list.
     * @param channelNumber
     *            Channel number of the channel which is added to the favorites channel list.
     *            
     * @return it returns channel number if success, otherwise -1            
     *          
     */
    public int addChannelToFavoriteChannelList(int listId, int channelNumber) {
        int result = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                result = service.addChannelToFavoriteChannelList(listId, channelNumber);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in addChannelToFavoriteChannelList():", e);
        }
        return result;
    }

    /**
     * Removes a channel from the favorites channel list.
     * 
     * @param listId
     *            Favorites channel list ID which is removed from a favorites channel list.
     * @param channelNumber
     *            Channel number of the channel which is removed from the favorites channel list.
     *            
     * @return it returns channel number if success, otherwise -1           
     *          
     */
    public int removeChannelFromFavoriteChannelList(int listId, int channelNumber) {
        int result = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                result = service.removeChannelFromFavoriteChannelList(listId, channelNumber);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in removeChannelFromFavoriteChannelList():", e);
        }
        return result;
    }

    /**
     * Get the favorite channel list based on the channel list ID.
     * 
     * @param listId
     *            Favorites channel list ID.
     *            
     * @return it returns List of DtvChannelInfo object, otherwise null.            
     */
    public List<DtvChannelInfo> getFavoriteChannelList(int listId) {
        // Stays null when the service is unavailable or the call throws, so callers must handle
        // null rather than an empty list.
        List<DtvChannelInfo> channellist = null;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                channellist = service.getFavoriteChannelList(listId);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getFavoriteChannelList():", e);
        }
        return channellist;
    }

    /**
     * Create a favorite channel list.
     * 
     * @return list ID if success. -1 if failure.
     */
    public int createFavoriteChannelList() {
        int listId = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                listId = service.createFavoriteChannelList();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in createFavoriteChannelList():", e);
        }
        return listId;
    }

    /**
     * Delete a favorite channel list based on ID.
     * 
     * @param listId
     *            Favorite channel list ID.
     * @return true if successful, false otherwise.
     */
    public boolean deleteFavoriteChannelList(int listId) {
        boolean result = false;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                result = service.deleteFavoriteChannelList(listId);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in deleteFavoriteChannelList():", e);
        }
        return result;
    }

    /**
     * Delete a particular channel from the current channel list.
     * 
     * @param channelNumber
     *            Channel number of the channel to be deleted.
     *            
     * @return it returns deleted channel number if success, otherwise -1            
     *          
     */
    @Override
    public int deleteChannel(int channelNumber) {
        int result = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                result = service.deleteChannel(channelNumber);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in deleteChannel():", e);
        }
        return result;
    }

    /**
     * Get the channel information of a particular channel based on the Channel
     * number
     * 
     * @param channelNumber
     *            Channel number of the selected channel.
     * @return {@link DtvChannelInfo} if success else null.
     */
    @Override
    public DtvChannelInfo getChannelInfo(int channelNumber) {
        DtvChannelInfo channelInfo = null;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                channelInfo = service.getChannelInfo(channelNumber);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getChannelInfo():", e);
        }
        return channelInfo;
    }

    /**
     * Returns the channel list available.
     * 
     * @param filter
     *            Value sent in this parameter helps the developer filter the
     *            channel list. {@link ChannelFilter} If null, a default filter
     *            is used.
     * @return {@code List<DtvChannelInfo>} containing the channel information
     */
    @Override
    public List<DtvChannelInfo> getChannelList(ChannelFilter filter) {
        List<DtvChannelInfo> channellist = null;
        if (filter == null)
            filter = new ChannelFilter(0);
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                channellist = service.getChannelList(filter);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getChannelList():", e);
        }
        return channellist;
    }

    /**
     * Starts auto scanning the channels available. This is a full scan.
     * 
     * @param parameters
     *            {@link DtvScanParameters} Should not be null
     * @return {@code true} if scanning starts successfully {@code false} </br>
     *         otherwise.
     */
    @Override
    public boolean autoScan(DtvScanParameters parameters) {
        boolean result = false;
        if(parameters != null) {
            try {
                IDtvRemoteService service = mDtvRemoteService;
                if (checkServiceBound(service)) {
                    // startScan returns 0 when a scan starts, and any other value maps to false.
                    // autoScan, manualScan and fullScan send the identical request. A null
                    // parameter object returns false without any remote call.
                    if (service.startScan(parameters) == 0) {
                        result = true;
                    }
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Remote Exception caught in autoScan():", e);
            }
        }
        return result;
    }

    /**
     * Starts manual scanning of the channels available. The users should have a
     * clear idea about the scan type, scan mode etc
     * 
     * @param parameters
     *            {@link DtvScanParameters} should not be null
     * @return {@code true} if scan is successfully started {@code false}
     *         otherwise
     */
    @Override
    public boolean manualScan(DtvScanParameters parameters) {
        boolean result = false;
        if(parameters != null) {
            try {
                IDtvRemoteService service = mDtvRemoteService;
                if (checkServiceBound(service)) {
                    if (service.startScan(parameters) == 0) {
                        result = true;
                    }
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Remote Exception caught in manualScan():", e);
            }
        }
        return result;
    }

    /**
     * Terminate/stop the scan in between.
     * 
     * @return {@code true} if scan is stopped. {@code false} otherwise.
     */
    @Override
    public boolean cancelScan() {
        boolean result = false;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                // Success only when the service returns exactly 0. Any other code, an unavailable
                // service or a remote failure gives false.
                if (service.cancelScan() == 0) {
                    result = true;
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in cancelScan():", e);
        }
        return result;
    }

    /**
     * Get the Scan status of the current scan.
     * 
     * @return {@code true} if scan is in progress {@code false} otherwise
     */
    @Override
    public boolean isScanInProgress() {
        boolean result = false;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                result = service.isScanInProgress();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in isScanInProgress():", e);
        }
        return result;
    }

    /**
     * This is similar to autoScan. Starts a scan with the given parameters.
     * 
     * @param parameters
     *            {@link DtvScanParameters} cannot be null
     * @return {@code true} if scan is started. {@code false} otherwise.
     */
    public boolean fullScan(DtvScanParameters parameters) {
        boolean result = false;
        if(parameters != null) {
            try {
                IDtvRemoteService service = mDtvRemoteService;
                if (checkServiceBound(service)) {
                    if (service.startScan(parameters) == 0) {
                        result = true;
                    }
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Remote Exception caught in fullScan():", e);
            }
        }
        return result;
    }

    /**
     * Get all channel information such as total DTV number, DTV favourite
     * number, DTV Radio number, etc
     * 
     * @return {@link DtvChannelsStats}.
     */
    public DtvChannelsStats getChannelsStatistics() {
        // The service fills this object as an out-parameter. When the service is unreachable, the
        // caller gets the freshly constructed, unfilled object rather than null. getSubtitleInfo
        // and getCurrentAudioInfo behave the same way.
        DtvChannelsStats statics = new DtvChannelsStats();
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                service.getChannelStats(statics);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getChannelsStatistics():", e);
        }
        return statics;
    }

    /**
     * Get Digital subtitle information. Which includes the information of all
     * the subtitles available
     * 
     * @return {@link DtvSubtitleInfo}.
     */
    public DtvSubtitleInfo getSubtitleInfo() {
        DtvSubtitleInfo subtitleInfo = new DtvSubtitleInfo();
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                service.getSubtitleInfo(subtitleInfo);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getSubtitleInfo():", e);
        }
        return subtitleInfo;
    }

    /**
     * Set the subtitle language. Developer has to set the language name. </br>
     * The name is mapped to an index via {@link AudioLang}.
     * 
     * @param name
     *            Subtitle language name.
     * @return {@code 0} if success else {@code -1}.
     */
    public int setSubtitleLang(String name) {
        int result = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                // The service takes a language index, so the name is mapped through AudioLang
                // before sending.
                result = service.setSubtitleLang(AudioLang.getAudioLangIndex(name));
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in setSubtitleLang():", e);
        }
        return result;
    }

    /**
     * Get the current audio information such as audio pids, sample rate etc
     * 
     * @return {@link DtvAudioInfo} containing audio details of the current
     *         channel.
     */
    public DtvAudioInfo getCurrentAudioInfo() {
        DtvAudioInfo audioInfo = new DtvAudioInfo();
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                service.getCurrentAudioInfo(audioInfo);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getCurrentAudioInfo():", e);
        } catch (NullPointerException e) {
            Log.e(TAG, "NullPointerException Exception caught in getCurrentAudioInfo():", e);
        }
        return audioInfo;
    }

    /**
     * Get the current audio output path.
     * 
     * @return audio output path
     */
    public int getCurrentAudioPath() {
        int audioPath = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                audioPath = service.getCurrentAudioPath();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getCurrentAudioPath():", e);
        }
        return audioPath;
    }

    /**
     * Set the current audio output path
     * 
     * @param path
     *            output path of the audio
     * 
     * @return -1 if failed
     */
    public int setCurrentAudioPath(int path) {
        int outputPath = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                outputPath = service.setCurrentAudioPath(path);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in setCurrentAudioPath():", e);
        }
        return outputPath;
    }

    /**
     * Get current audio stream type. like AC3 or E_AC3
     * @return current stream type.
     */
    public int getCurrentAudioStreamType() {
        int audioStreamType = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                audioStreamType = service.getCurrentAudioStreamType();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getCurrentAudioStreamType():", e);
        }
        return audioStreamType;
    }

    /**
     * Get current video stream type.
     * @return current stream type.
     */
    public int getCurrentVideoStreamType() {
        int videoStreamType = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                videoStreamType = service.getCurrentVideoStreamType();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getCurrentVideoStreamType():", e);
        }
        return videoStreamType;
    }

    /**
     * Get current audio scrambled status.
     * @return true if the audio of the current channel is scrambled.
     */
    public boolean isCurrentChannelAudioScrambled() {
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                return  service.isCurrentChannelAudioScrambled();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught: " + e.getMessage()+ "in isCurrentChannelAudioScrambled()");
        }
        return false;
    }

    /**
     * Get current video scrambled status.
     * @return true if the video of the current channel is scrambled.
     */
    public boolean isCurrentChannelVideoScrambled() {
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                return  service.isCurrentChannelVideoScrambled();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught: " + e.getMessage()+ "in isCurrentChannelVideoScrambled()");
        }
        return false;
    }
    /**
     * Set the audio language for DTV programming.
     * 
     * @param index
     *            the index of the audio language supported. {@code index} index
     *            value for audio pid
     * 
     * @return -1 if failed
     */
    public int setDtvAudioLangByIndex(int index) {
        int result = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                result = service.setDtvAudioLangByIndex(index);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in setDtvAudioLangByIndex():", e);
        }
        return result;
    }

    /**
     * Get channel Event count. Number of events available in a particular
     * channel. This can be used to fetch the EPG count, event name etc
     * 
     * @param channelNumber
     *            Channel number
     * @param timeSpan
     *            {@link Time} Time span requested
     * 
     * @return the number of events present in the channel based on filter
     *         parameters, 0 if none are available.
     */
    public int getEventCount(int channelNumber, Time timeSpan) {
        // Counts every event in the span, not just PF. A null list from an unreachable service, an
        // unknown channel or a remote failure counts as 0.
        List<EpgEventInfo> eventList = getEventInfo(channelNumber, timeSpan, ALL_EVENT_INFO);
        return eventList != null ? eventList.size() : 0;
    }

    /**
     * Set which channels are required to get the EPG. Some times the device may
     * not be ready after booting and some data may be lost when the device is
     * being installed. After some seconds the data will be available
     * automatically . So it is necessary to set the channel list again for EPG
     * relaying
     * 
     * @param channels
     *            List of desired EPG Channels
     *            
     * @return -1 if failed  
     *          
     */
    public int setEpgChannels(List<DtvChannelInfo> channels) {
        int result = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
               result = service.setEpgChannels(channels);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in setEpgChannels:", e);
        }
        return result;
    }

    /**
     * Returns the event information for a particular channel in a specified
     * time span
     * 
     * @param channelNumber
     *            Channel number of the selected channel.
     * @param timeSpan
     *            {@link Time} Time span requested
     * @param eventIndex
     *            If needs to retrieve all the events in the time span, set -1
     *            </b> For retrieve the current event, set 0 </b> For retrieve
     *            the next event, set 1 </b>
     * @return {@code List<EpgEventInfo>}
     */
    public List<EpgEventInfo> getEventInfo(int channelNumber, Time timeSpan, int eventIndex) {
        List<EpgEventInfo> eventList = null;
        try {
            // An unknown channel number gives null without asking the service for events. This
            // costs one extra remote call per lookup.
            if (getChannelInfo(channelNumber) != null) {
                IDtvRemoteService service = mDtvRemoteService;
                if (checkServiceBound(service)) {
                    // Time.toMillis(true) ignores the isDst flag, and dividing by 1000 sends whole
                    // seconds. For example, 1,700,000,000,999 ms becomes 1,700,000,000 s. timeSpan
                    // must not be null because it is dereferenced here.
                    eventList = service.getEventInfo(channelNumber, timeSpan.toMillis(true)/1000, eventIndex);
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getEventInfo:", e);
        }
        return eventList;
    }

    /**
     * Get the event information for all channels, or for a group of channels in
     * the channel_list. But this information is limited. This API is used only
     * for timer booking. It is not recommended to use this for any other
     * purpose
     * 
     * Set the filter ranges as follows Start Time = Current System time
     * (startTime = System time in UTC)
     * 
     * End Time = No End time (endTime = -1)
     * 
     * if startTime and endTime is set to -1 you will get all the event details
     * EPG
     * 
     * @param channelNumber
     *            The channel number of which user wants to get the event list
     * @param timeSpan
     *            {@link Time} Time span specific to the event
     * @param eventIndex
     *            Event index
     *            
     * @return {@code List<EpgEventInfo>}. </br> Returns a List of
     *         EpgEventInfo based on the filter parameters
     */
    public List<EpgEventInfo> getEventInfoEx(int channelNumber, Time timeSpan, int eventIndex) {
        List<EpgEventInfo> eventList = null;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                // Unlike getEventInfo, this makes no channel-existence check; the channel number
                // goes to the service unchanged. timeSpan is converted to seconds the same way and
                // must not be null.
                eventList = service.getEventInfoEx(channelNumber, timeSpan.toMillis(true)/1000, eventIndex);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getEventInfoEx:", e);
        }
        return eventList;
    }

    /**
     * Get the event descriptor using channel number and the event ID. The event
     * ID has to be unique to retrieve the correct details. To get the event ID
     * from the channel details, use {@link #getEventInfo(int, Time, int)} API
     * 
     * @param channelNumber
     * @param eventId
     *            Event ID
     * @return The event description
     */
    public String getEventDescriptor(int channelNumber, int eventId) {
        String eventDescription = null;
        Time timeSpan = new Time();
        // The lookup time falls back in three steps: broadcast time when it is positive, then the
        // current PF event's start time, then the device clock. getDtvCurrentTime gives -1 when
        // the service cannot be reached, and that triggers the fallback.
        long time = getDtvCurrentTime();
        if(time <= 0) {
            // This call goes through getPFEventInfos, which may itself ask the service for
            // broadcast time again in its fallback path.
            EpgEventInfo event = getCurrentEventInfo();
            if(event != null) { 
                // The PF start time is in seconds. Multiplying by 1000L keeps the product in long.
                // For example, 1,700,000,000 s becomes 1,700,000,000,000 ms, which is far past the
                // int limit.
                time = event.getStartTimeOnDtvTime() * 1000L;
            }else{
                time = System.currentTimeMillis();
            }
        }
        timeSpan.set(time);
        List<EpgEventInfo> eventList = getEventInfo(channelNumber, timeSpan, DtvManager.ALL_EVENT_INFO);
        if (eventList != null) {
            // A null event list leaves the description null. Otherwise the first event whose ID
            // matches supplies the text.
            eventDescription = getEventDescriptorFromMap(eventList.iterator(), eventId);
        }
        return eventDescription;
    }

    /**
     * @hide
     */
    private String getEventDescriptorFromMap(Iterator<EpgEventInfo> itr, int eventId) {
        // Returns null for a null iterator or when no event has the given ID. With duplicate IDs,
        // the earliest one in iteration order wins.
        if (itr == null)
            return null;

        String descriptor = null;
        while (itr.hasNext()) {
            EpgEventInfo info = itr.next();
            if (info.getEventId() == eventId) {
                descriptor = info.getDescription();
                break;
            }
        }
        return descriptor;
    }

    /**
     * Set channel Number for PF EPG.
     * 
     * @param channelNumber
     * 
     * 
     * @return  <li>{@code -1} if failed</li> <li>{@code 0} if succeeded</li> 
     * 
     */
    public int setPFEpgChannel(int channelNumber) {
        int result = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                // Cleared before the remote call so that a failed or throwing call leaves no
                // earlier channel recorded. Only a result of 0 records the new channel.
                mPFEpgChannelNumber = -1;
                result = service.setPFEpgChannel(channelNumber);
                // Any non-zero result, including -1 from an unavailable service, leaves the
                // recorded channel at -1.
                if (result == 0) {
                    mPFEpgChannelNumber = channelNumber;
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in setPFEpgChannel:", e);
        }
        return result;
    }

    /**
     * Get PF EPG event infos of the channel set by setPFEpgChannel using
     * channel number
     * 
     * @return {@link EpgEventInfo}
     */
    public EpgEventInfo getCurrentEventInfo() {
        // Passing -1 makes getPFEventInfos use the channel recorded by setPFEpgChannel instead of
        // an explicit one.
        return getPFEventInfos(-1, CURRENT_EVENT_INDEX);
    }

    /**
     * Retrieve PF EPG event infos using channel number.
     * 
     * @param channelNumber  Channel number of the selected channel.
     * @return current EPG events for the given channel number
     */
    public EpgEventInfo getCurrentEventInfo(int channelNumber) {
        // A channel number of zero or below behaves like the no-argument form and uses the
        // recorded PF channel.
        return getPFEventInfos(channelNumber, CURRENT_EVENT_INDEX);
    }

    /**
     * Retrieve PF EPG event infos of the current channel set by
     * setPFEpgChannel(int)
     * 
     * @return next EPG events for the current channel
     */
    public EpgEventInfo getNextEventInfo() {
        return getPFEventInfos(-1, NEXT_EVENT_INDEX);
    }

    /**
     * Retrieve PF EPG event infos using channel number.
     * 
     * @param channelNumber  Channel number of the selected channel.
     * @return next EPG events for the given channel
     */
    public EpgEventInfo getNextEventInfo(int channelNumber) {
        return getPFEventInfos(channelNumber, NEXT_EVENT_INDEX);
    }

    /**
     * PF Event. Falls back to {@link #getEventInfo(int, Time, int)} when the
     * service returns no PF events.
     * 
     * @param channelNumber  Channel number of the channel which is selected.
     * @param index		current or next epg info
     * 
     * @return the requested event, or null if not available
     */
    private EpgEventInfo getPFEventInfos(int channelNumber, int index) {
        // Resolves one PF event. Index 0 is the current event and index 1 is the next. A positive
        // channelNumber is used as given. Zero or a negative number uses the channel recorded by
        // setPFEpgChannel, which stays -1 until a call there succeeds.
        EpgEventInfo eventList = null;
        List<EpgEventInfo> _eventList = null;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                if (channelNumber > 0) {
                    _eventList = service.getPFEventInfos(channelNumber);
                    
                } else {
                    // Uses the recorded PF channel, which is -1 when none has been accepted. The
                    // service receives that -1 as is.
                    _eventList = service.getPFEventInfos(mPFEpgChannelNumber);
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getDefaultSymbolRate:", e);
        }
        // A non-null PF list from the service is final, even when it is too short. For example, a
        // one-element list asked for index 1 gives null here, and the schedule fallback below is
        // not tried. Only a null list reaches the fallback: no service, a remote failure or a null
        // reply.
        if(_eventList != null){
            if(_eventList.size() > index) {
                eventList = _eventList.get(index);
            } 
            return eventList;
        }
        
        //get events from given channel
        Time timeSpan = new Time();
        // The fallback reads the full schedule starting at broadcast time. If that time comes back
        // as -1, getEventInfo still runs with it. When the service check fails, getChannelInfo
        // there returns null, so the result stays null.
        long time = getDtvCurrentTime();
        timeSpan.set(time);//Set the start time
        if (channelNumber > 0) {
            _eventList = getEventInfo(channelNumber, timeSpan, DtvManager.ALL_EVENT_INFO);
        } else {
            _eventList = getEventInfo(mPFEpgChannelNumber, timeSpan, DtvManager.ALL_EVENT_INFO);
        }
        // The schedule is indexed the same way as the PF list, so index 0 and 1 pick the first two
        // scheduled entries from the start time. A list shorter than index + 1 gives null.
        if ( _eventList != null && _eventList.size() > index) {
            eventList = _eventList.get(index);
        }
        
        return eventList;
    }

    /**
     * Get the current DTV time. Time difference between the mobile and
     * broadcaster. This may be required for timer booking auto EPG booking etc.
     * Before calling this, make sure that the tuner is locked and the program
     * status is SI Found. Return the time
     * 
     * 
     * @return the time in milliseconds
     */
    public long getDtvCurrentTime() {
        long time = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                // Broadcast time in milliseconds; -1 when the service is unreachable or the call
                // throws. Callers above treat any value of zero or below as "no broadcast time".
                time = service.getDtvCurrentTime();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getDtvCurrentTime:", e);
        }
        return time;
    }

    /**
     * Functions to configure digital TV standard if HAL supports.
     * 
     * @param dtvType
     *            TV standard type.
     * @return {@code int} 0 = successful; non-0 = failure
     */
    public int setDtvStandardType(int dtvType) {
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                Log.e(TAG, "DtvManager setDtvStandardType  " + dtvType);
                return service.setDtvStandardType(dtvType);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in setDtvStandardType:", e);
        }
        // -10001 covers both an unavailable service and a remote failure. getDtvStandardType
        // returns the same value in both cases.
        return -10001;
    }

    /**
     * Functions to get configure digital TV standard if HAL supports.
     * 
     * @return {@code int} >=0 = successful; -10001 = failure
     */
    public int getDtvStandardType() {
        // Starts at -10001 so that an unreachable service or a remote failure is distinguishable
        // from any valid type of 0 or higher.
        int dtvType = -10001;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                dtvType = service.getDtvStandardType();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getDtvStandardType:", e);
        }
        Log.e(TAG, "DtvManager getDtvStandardType return "+ dtvType);
        return dtvType;
    }

    /**
     * Functions to lock Digital TV tuner to current signal and current standard
     * 
     * @param geminiId
     *            TV slot id.
     * @return {@code int} 0 = successful; non-0 = failure
     */
    public int lockDigitalTuner(int geminiId) {
        // -100 means the service check failed and -101 means the remote call threw; 0 is success.
        // unlockDigitalTuner uses the same codes.
        int result = -100;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                result = service.lockDigitalTuner(geminiId);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in lockDigitalTuner():", e);
            result = -101;
        }

        return result;
    }

    /**
     * Functions to unlock Digital TV tuner from current signal and current
     * standard
     * 
     * @param geminiId
     *            TV slot id.
     * @return {@code int} 0 = successful; non-0 = failure
     * 
     */
    public int unlockDigitalTuner(int geminiId) {
        int result = -100;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                result = service.unlockDigitalTuner(geminiId);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in unlockDigitalTuner():", e);
            result = -101;
        }

        return result;
    }

    /**
     * Set some kind of information for current DVBC/IQIK channel.
     * 
     * @param command
     *            the command of IOCTL
     * @param param
     *            the parameter buffer of some kind of information
     * 
     * @return -1 or something else
     */
    public int setDvbcExchangeData(int command, int[] param) {
        int result = -1;
        try {
            if (DEBUG) {
                StringBuffer buffer = new StringBuffer();
                // Runs only when DEBUG is set, and param must then be non-null. Each value gets a
                // trailing comma, so {3, 7} logs as "3,7,".
                for (int i : param) {
                    buffer.append(i).append(",");
                }
                Log.d(TAG, "setDvbcExchangeData parameter: " + buffer.toString());
            }
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                // The command and buffer go to the service unchanged; -1 means the service was
                // unavailable or the call threw.
                result = service.setDvbcExchangeData(command, param);
            } else {
                Log.e(TAG, "DtvRemoteService is not ready");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "setDvbcExchangeData error", e);
        }
        return result;
    }

    /**
     * Dump current scan result to file.
     * 
     * @return true if saved successful, false if failed to save.
     */
    public boolean saveChannelListToFile() {
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                return service.saveChannelListToFile();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in saveChannelListToFile():", e);
        }
        return false;
    }

    /**
     * Load saved scan result from file.
     * 
     * @return {@code true} if loaded successfully, {@code false} otherwise.
     */
    public boolean loadChannelListFromFile() {
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                return service.loadChannelListFromFile();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in loadChannelListFromFile():", e);
        }
        return false;
    }

    /**
     * Dump current scan result/customer edit to file.
     * 
     * @param fileName
     *            the file name to be used
     * 
     * @return {@code true} if saved successful, {@code false} if failed to save.
     */
    public boolean saveCustomChannelsInfoToFile(String fileName) {
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                return service.saveCustomChannelsInfoToFile(fileName);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in saveCustomChannelsInfoToFile():", e);
        }
        return false;
    }

    /**
     * Load saved scan result from file.
     * 
     * @param fileName
     *            the file name to be used
     * @return true if loaded successfully, false otherwise.
     */
    public boolean loadCustomChannelsInfoFromFile(String fileName) {
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                return service.loadCustomChannelsInfoFromFile(fileName);
            }
        }catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in loadCustomChannelsInfoFromFile():", e);
        }
        return false;
    }

    /**
     *  get  DVB current parental Rating.
     * 
     * @return Parental rating value. -1 if failed           
     * 
     */
    public int getParentalRating() {
        int result = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                result = service.getParentalRating();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getParentalRating():", e);
        }
        return result;
    }

    /**
     * Set DVB current parental Rating.
     * 
     * @param rating the parental rating value.
     * 
     * @return the result from the service, -1 if failed.        
     */
    public int setParentalRating(int rating) {
        int result = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
            	result = service.setParentalRating(rating);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in setParentalRating():", e);
        }
        return result;
    }

    /**
     * Unlock parental rating lock when locking by parental rating.
     * 
     * @return {@code 0} if success else {@code -1}.
     */
    public int unlockService() {
        int result = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                result = service.unlockService();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in unlockService():", e);
        }
        return result;
    }
    
    /**
     * Set ISDB region ID.
     * 	    
     * @param regionID region id.
     * 
     * @return it returns the region id.
     */
    public int setIsdbRegionID(int regionID) {
        int result = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
            	result=service.setIsdbRegionID(regionID);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in setIsdbRegionID():", e);
        }
        return result;
    }

    /**
     * Get ISDB region ID.
     * 
     * @return  region id, -1 if failed.
     */
    public int getIsdbRegionID() {
        int regionid = -1;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
            	regionid= service.getIsdbRegionID();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getIsdbRegionID():", e);
        }
        return regionid;
    }
    
    /**
     *Get ISDB DTVChannelLogo set
     */
    public DtvChannelLogo getDtvChannelLogo() {
    	try {
    		IDtvRemoteService service = mDtvRemoteService;
    		if (checkServiceBound(service)) {
    			// Returns null when the service is unavailable or the call throws.
    			return service.getDtvChannelLogo();
    		}
    	} catch (RemoteException e) {
    		Log.e(TAG,"Remote Exception caught in getDtvChannelLogo",e);
    	}
    	return null;
    }
    
    /**
     *Set Postal Code.
     * 
     *the length of postal code(7 length)
     */
    public int setIsdbPostalCode(String postalCode) {
        int result = -1;
        // The code must be exactly 7 characters; otherwise -1 returns with no remote call.
        // postalCode must not be null because length() is called first.
        if (postalCode.length() != 7) {
        	return result;
        }
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
            	result = service.setIsdbPostalCode(postalCode);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in setIsdbPostalCode():", e);
        }
        return result;
    }
    
    /**
     * get Postal Code.
     * 
     * the length of postal code(7 length)
     */
    public String getIsdbPostalCode() {
    	String postalCode = null;
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
            	postalCode = service.getIsdbPostalCode();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getIsdbPostalCode():", e);
        }
        return postalCode;
    }
    
    public boolean setSignalAttenuatorSwitch(boolean enable) {
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                return service.setSignalAttenuatorSwitch(enable);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in setSignalAttenuatorSwitch():", e);
        }
        return false;
    }

    public boolean getSignalAttenuatorSwitch() {
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                return service.getSignalAttenuatorSwitch();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getSignalAttenuatorSwitch():", e);
        }
        return false;
    }

    /**
     *Get channel count of DTV type.
     * 
     * @param dtvtype DTV type
     * 
     * @return dtv channel count, -1 if failed
     * 
     * @hide
     */
    public int getChannelCountByDtvType(int dtvtype) {
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                return service.getChannelCountByDtvType(dtvtype);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getChannelCountByDtvType():", e);
        }
        return -1;
    }
    
    /**
     * set the start up channel info for a dvb type.
     * 
     * @param channelNumber channel number to set as start up channel.
     * 
     * @param isStartUpDtvType flag if that channel is start up channel for the dvb type to which 
     *        that channel belongs or not in the favorite channel list  
     * 
     * @param listId The specified favorite channel list id to which the channel belongs.
     * 
     * @return true if success, false if failed.
     * 
     * @hide
     */
    public boolean setStartUpChannel(int channelNumber, boolean isStartUpDtvType, int listId){
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                return service.setStartUpChannel(channelNumber, isStartUpDtvType, listId);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in setStartUpChannel():", e);
        }
        return false;
    }
    
    /**
     * get the start up channel info for a certain dvb type.
     * 
     * @param dtvType dtv type  
     * 
     * @return channel number for the dvb type to play, -1 if failed.
     * 
     * @hide
     */
    public int getStartUpChannel(int dtvType){
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                return service.getStartUpChannel(dtvType);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getStartUpChannel():", e);
        }
        return -1;
    }
    
    /**
     * set the dvb type to be startup. 
     * 
     * @param dvbType The dvb type to set.
     * 
     * @param flag the state of the dvb type(enable/disable)
     * 
     * @return true if success. false if failed.
     * 
     * @hide 
     */
    public boolean setStartUpDtvType(int dvbType, boolean flag){
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                return service.setStartUpDtvType(dvbType, flag);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in setStartUpDtvType():", e);
        }
        return false;
    }
    
    /**
     * get the startup dvb type
     * 
     * @return dvb type. -1 if failed.
     * 
     * @hide 
     */
    public int getStartUpDtvType(){
        try {
            IDtvRemoteService service = mDtvRemoteService;
            if (checkServiceBound(service)) {
                return service.getStartUpDtvType();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getStartUpDtvType():", e);
        }
        return -1;
    }
    
    /**
     * Receives callbacks from the remote DTV service and forwards them to the
     * registered listeners.
     */
    private class ServiceObserver extends IDtvServiceObserver.Stub {

        /**
         * Each callback forwards to every listener in registration order. A RuntimeException
         * thrown by one listener stops delivery to the later ones for that callback.
         */
        @Override
        public void notifyScanStarted() {
            for (IDtvListener listener : mListeners) {
                listener.notifyScanStarted();
            }
        }

        @Override
        public void notifyScanProgress(DtvChannelInfo info) {
            for (IDtvListener listener : mListeners) {
                listener.notifyScanProgress(info);
            }
        }

        @Override
        public void notifyScanPercentageProgress(int fre, int percentage) {
            for (IDtvListener listener : mListeners) {
                listener.notifyScanPercentageProgress(fre, percentage);
            }
        }

        @Override
        public void notifyScanFrequency(int frequency) {
            for (IDtvListener listener : mListeners) {
                listener.notifyScanFrequency(frequency);
            }
        }

        @Override
        public void notifyScanCompleted() {
            for (IDtvListener listener : mListeners) {
                listener.notifyScanCompleted();
            }
        }

        @Override
        public void notifyScanCanceled() {
            for (IDtvListener listener : mListeners) {
                listener.notifyScanCanceled();
            }
        }

        @Override
        public void notifyScanError() {
            for (IDtvListener listener : mListeners) {
                listener.notifyScanError();
            }
        }

        @Override
        public void notifyChannelSelect(int channelNo, int subCh) {
            for (IDtvListener listener : mListeners) {
                listener.notifyChannelSelect(channelNo, subCh);
            }
        }

        @Override
        public void notifyEventInfoUpdate(int gemini_index, int serviceId) {
            if (DEBUG)
                Log.d(TAG, "call notifyEventInfoUpdate reason:" + gemini_index + " originalChannelId:"
                        + serviceId);

            // gemini_index selects the update kind. 0 means PF, and both listener overloads fire.
            // 1 means scheduled. Any other value is dropped.
            switch (gemini_index) {
            case 0: {
                for (IDtvListener listener : mListeners) {
                    listener.notifyPFEventInfoUpdate();
                    listener.notifyPFEventInfoUpdate(serviceId);
                }
                break;
            }

            case 1: {
                for (IDtvListener listener : mListeners) {
                    listener.notifyScheduledEventInfoUpdate(serviceId);
                }
                break;
            }

            default:
                break;
            }
        }

        @Override
        public void notifyEventRelay(EventRelayCallBackParaClass evtInfo) {
            // evtInfo must be non-null because it is dereferenced for logging before dispatch.
            // admInfo and linkServiceInfo below follow the same rule.
            Log.d(TAG, "[event_relay_from_remotehandler] serviceId: " + evtInfo.serviceId + evtInfo.eventId);

            for (IDtvListener listener : mListeners) {
                listener.notifyDtvEventRelay(evtInfo);
            }
        }

        @Override
        public void notifyDtvAdm(AdmCallBackParaClass admInfo) {
            Log.d(TAG, "[Adm_from_remotehandler] admfrequency: " + admInfo.admFrequency);

            for (IDtvListener listener : mListeners) {
                listener.notifyDtvAdm(admInfo);
            }
        }

        @Override
        public void notifyLinkService(LinkServiceCallBackParaClass linkServiceInfo) {
            Log.d(TAG, "[notifyLinkService] service_id: " + linkServiceInfo.service_id);
            for (IDtvListener listener : mListeners) {
                listener.notifyLinkService(linkServiceInfo);
            }
        }

        @Override
        public void notifySmartCard(int cardId, int reason, int error_code) {
            Log.d(TAG, "[notifySmartCard] reason: " + reason + "error_code:" + error_code);

            for (IDtvListener listener : mListeners) {
                listener.notifySmartCard(cardId, reason, error_code);
            }
        }

        @Override
        public void notifyBroadcastMail(int reason, int mail_leftSpace, int mail_change) {
            Log.d(TAG, "[notifyBroadcastMail] reason: " + reason + "mailId:" + mail_leftSpace + "groupId:" + mail_change);

            for (IDtvListener listener : mListeners) {
                listener.notifyBroadcastMail(reason, mail_leftSpace, mail_change);
            }
        }

        /**
         * when income, reason=8 (alarm start), when end,
         * reason=9 (alarm finished)
         * 
         * @param reason
         */
        @Override
        public void notifyEwsEvent(int reason, int serviceId) {
        	Log.d(TAG,"EWS_TEST call notifyEwsEvent  ");
            if (DEBUG)
                Log.d(TAG, "call notifyEwsEvent reason:" + reason + " serviceId:" + serviceId);
            // 8 marks an alarm start and 9 marks its end; other reasons are dropped. The
            // unconditional log above runs for every reason.
            switch (reason) {
            case 8: {
                for (IDtvListener listener : mListeners) {
                    listener.notifyEwsStart(serviceId);
                    Log.d(TAG,"EWS_TEST call notifyEwsStart ");
                }
                break;
            }

            case 9: {
                for (IDtvListener listener : mListeners) {
                    listener.notifyEwsEnd(serviceId);
                    Log.d(TAG,"EWS_TEST call notifyEwsEnd ");
                }

                break;
            }

            default:
                break;
            }
        }
        @Override
        public void notifyFreRepackInfo(int reason, int count){
            if (DEBUG)
                Log.d(TAG, "call notifyFreRepackInfo reason:" + reason + " param:" + count);
            Log.d(TAG, "call notifyFreRepackInfo reason:" + reason + " param:" + count);
			       // 0 delivers the obtain count and 1 the available count; other reasons are
			       // dropped.
			       switch (reason) {
            case 0: {
                for (IDtvListener listener : mListeners) {
                    listener.notifyFreRepackObtainInfo(count);
                }
                break;
            }

            case 1: {
                for (IDtvListener listener : mListeners) {
                    listener.notifyFreRepackAvailableInfo(count);
                }

                break;
            }

            default:
                break;
            }
		}
        
        @Override
        public void notifyDtvStandardChanged(int dtvStandard) {
            // Delivered to every listener with the value unchanged; no state in this manager is
            // updated.
            for (IDtvListener listener : mListeners) {
                listener.notifyDtvStandardChanged(dtvStandard);
            }
        }
    } 
}
