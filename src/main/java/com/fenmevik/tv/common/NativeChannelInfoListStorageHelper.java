/*
 * Stores and loads TV channel lists through native calls, choosing the ATV or DTV routines by the
 * source type fixed at construction. save applies one operation, chosen by the inherited
 * mOperator, to each channel in the list. After a create, it re-reads the channel IDs from native
 * storage and writes them onto the saved objects. load asks native code for the channel count and
 * IDs, then fetches each channel by ID, renumbering DTV channels by LCN in some cases. mOperator
 * must be set before save runs.
 */
package com.fenmevik.tv.common;

import android.os.SystemProperties;
import android.util.Log;

import com.fenmevik.tv.atv.AtvChannelInfo;
import com.fenmevik.tv.dtv.DtvChannelInfo;
import com.fenmevik.tv.service.handlers.TvNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Helps manage channel information list storage and operation.
 */
public class NativeChannelInfoListStorageHelper extends AbstractChannelInfoListStorageHelper {
    private static final String TAG = NativeChannelInfoListStorageHelper.class.getSimpleName();

    private static final String CLONE_STATUS_PROPERTY = "sys.load.channel_info";

    private final boolean DEBUG = false;

    /**
     * Either 256 (ATV) or 512 (DTV). Any other value makes save skip every item, load return null
     * and clean fail.
     */
    private final int mInputSourceType;

    /**
     * Creates the instance of the channel list operator
     *
     * @param inputSourceType
     *            256 for ATV channels or 512 for DTV channels
     */
    public NativeChannelInfoListStorageHelper(int inputSourceType) {
        mInputSourceType = inputSourceType;
        // No operation is selected until the caller sets one. Because -1 falls into the default
        // branch of save, a non-empty save reports failure until an operator is set.
        this.mOperator = -1;
    }

    /**
     * Saves a list of channel operation to data storage
     *
     * @return true if operation is over successfully, otherwise, return false.
     */
    @Override
    public boolean save(List<? extends AbstractChannelInfo> list) {
        // When this system property reads "1", the save is skipped and reported as successful,
        // leaving native storage and mOperator untouched.
        String cloneFlag = SystemProperties.get(CLONE_STATUS_PROPERTY);
        if ("1".equals(cloneFlag)) {
            Log.d(TAG, "TV is load hotel menu, won't save channels...");
            return true;
        }
        boolean success = true;
        int err = 0;
        // Operators: 0 = create, 1 = update, 2 = delete
        for (int index = 0; index < list.size(); index++) {
            // The cast to AtvChannelInfo or DtvChannelInfo follows the source type, so the list
            // must hold matching channel objects or a ClassCastException is thrown.
            switch (mInputSourceType) {
            case 256:
                AtvChannelInfo atvChannel = (AtvChannelInfo) list.get(index);
                switch (this.mOperator) {
                case 0:
                    if (TvNative.atv_createChannel_native(atvChannel) != 0) {
                        err++;
                        success = false;
                    }
                    break;
                case 1:
                    if (TvNative.atv_updateChannel_native(atvChannel) != 0) {
                        err++;
                        success = false;
                    }
                    break;
                case 2:
                    if (TvNative.atv_deleteChannel_native(atvChannel) != 0) {
                        err++;
                        success = false;
                    }
                    break;
                // An unsupported operator marks the save as failed but does not add to err.
                default:
                    success = false;
                    break;
                }
                break;
            case 512:
                DtvChannelInfo dtvChannel = (DtvChannelInfo) list.get(index);
                switch (this.mOperator) {
                case 0:
                    if (TvNative.dtv_createChannel_native(dtvChannel) != 0) {
                        err++;
                        success = false;
                    }
                    break;
                case 1:
                    if (TvNative.dtv_updateChannel_native(dtvChannel) != 0) {
                        err++;
                        success = false;
                    }
                    break;
                case 2:
                    if (TvNative.dtv_deleteChannel_native(dtvChannel) != 0) {
                        err++;
                        success = false;
                    }
                    break;
                default:
                    success = false;
                    break;
                }
                break;
            default:
                break;
            }
        }

        // Native storage assigns IDs on create, so they are read back here and copied into the
        // Java objects.
        if (this.mOperator == 0) {
            int result = -10001;
            ChannelCountInfo channelCountInfo = new ChannelCountInfo();
            // Re-query the channel IDs to fill channel number fields
            if (mInputSourceType == 256) {
                result = TvNative.atv_getChannelCountWithIds_native(channelCountInfo);
            } else if (mInputSourceType == 512) {
                result = TvNative.dtv_getChannelCountWithIds_native(channelCountInfo);
            }

            if (result != 0) {
                Log.e(TAG, "Can not get channel IDs from Native layer! Error code: " + result);
            }

            int count = channelCountInfo.getChannelCount();
            int[] channelIds = channelCountInfo.getChannelIds();

            // Any failed create makes save return false before IDs are assigned and before
            // mOperator is reset.
            if (err != 0) {
                Log.e(TAG, "There were " + err + " errors from Native layer!");
                return false;
            } else if (count == list.size()) {
                // All the existing channels were replaced
                for (int index = 0; index < count; index++) {
                    list.get(index).setChannelId(channelIds[index]);
                }
            } else if (count > list.size()) {
                // New channels were appended at the end of the existing channels
                int length = count - list.size();
                // Native storage lists new channels after the existing ones, so the batch owns the
                // last list.size() IDs. For example, with 10 stored channels and 3 just created,
                // length is 7 and the list receives the IDs at indices 7, 8 and 9.
                for (int index = 0; index < list.size(); index++) {
                    list.get(index).setChannelId(channelIds[length + index]);
                }
            } else {
                Log.e(TAG, "The system has less channels: " + count
                        + " than the batch that just got appended: " + list.size());
                return false;
            }
        }

        // Each save therefore needs a fresh operator; a following save without one fails in the
        // default branch.
        this.mOperator = -1;
        return success;
    }

    /**
     * Loads all channel operations from data storage
     *
     * @return Returns all channel operations
     */
    @Override
    public List<? extends AbstractChannelInfo> load() {
        // Channels are fetched by ID, so the count and ID array must come back before any channel
        // is read. Each new object holds only its ID until the native fetch fills in the rest.
        if (mInputSourceType == 256) {
            List<AtvChannelInfo> atvChannelList = new ArrayList<AtvChannelInfo>();
            ChannelCountInfo channelCountInfo = new ChannelCountInfo();
            TvNative.atv_getChannelCountWithIds_native(channelCountInfo);
            int channelCount = channelCountInfo.getChannelCount();
            int[] channelIds = channelCountInfo.getChannelIds();
            for (int i = 0; i < channelCount; i++) {
                AtvChannelInfo channelInfo = new AtvChannelInfo();
                channelInfo.setChannelId(channelIds[i]);
                TvNative.atv_getChannel_native(channelInfo);
                atvChannelList.add(channelInfo);
            }
            return atvChannelList;
        } else if (mInputSourceType == 512) {
            List<DtvChannelInfo> dtvChannelList = new ArrayList<DtvChannelInfo>();
            ChannelCountInfo channelCountInfo = new ChannelCountInfo();
            TvNative.dtv_getChannelCountWithIds_native(channelCountInfo);
            int channelCount = channelCountInfo.getChannelCount();
            int[] channelIds = channelCountInfo.getChannelIds();
            int standard = AbstractChannelDelegate.getDtvStandardType();
            // LCNs become channel numbers only when LCN numbering is on and the standard is not
            // 600. Within this branch only standards 400, 700, 800 and 900 add channels, so any
            // other standard returns an empty list.
            if (AbstractChannelDelegate.getLcnAsChannelNumber()
                    && (AbstractChannelDelegate.getDtvStandardType() != 600)) {
                if ((AbstractChannelDelegate.getDtvStandardType() == 400)
                        || (AbstractChannelDelegate.getDtvStandardType() == 700)
                        || (AbstractChannelDelegate.getDtvStandardType() == 800)
                        || (AbstractChannelDelegate.getDtvStandardType() == 900)) {
                    List<DtvChannelInfo> tempDtvChannelList = new ArrayList<DtvChannelInfo>();
                    HashMap<Integer, DtvChannelInfo> mapNumChInfo = new HashMap<Integer, DtvChannelInfo>();

                    int standa = AbstractChannelDelegate.getDtvStandardType();
                    // Read all channels to obtain LCN values
                    int maxLcn = 0;
                    for (int index = 0; index < channelCount; index++) {
                        DtvChannelInfo channelInfo = new DtvChannelInfo();
                        channelInfo.setChannelId(channelIds[index]);
                        TvNative.dtv_getChannel_native(standa, channelInfo);
                        if (channelInfo.getLogicalChannelNumber() > maxLcn) {
                            maxLcn = channelInfo.getLogicalChannelNumber();
                        }
                        tempDtvChannelList.add(channelInfo);
                    }

                    // A one-element array lets sortChannelsByLcn advance the counter in place. As
                    // a result, radio channels that need a new number continue after those already
                    // given to non-radio channels.
                    int[] nCurLcn = { maxLcn };
                    // Pass through the non radio channels for LCN values
                    sortChannelsByLcn(tempDtvChannelList, mapNumChInfo, dtvChannelList, nCurLcn,
                            false);

                    // Pass through the radio channels for LCN values
                    sortChannelsByLcn(tempDtvChannelList, mapNumChInfo, dtvChannelList, nCurLcn,
                            true);
                }
            } else {
                // Without LCN numbering, channels keep whatever number the native fetch fills in
                // and stay in ID-array order.
                for (int i = 0; i < channelCount; i++) {
                    DtvChannelInfo channelInfo = new DtvChannelInfo();
                    channelInfo.setChannelId(channelIds[i]);
                    TvNative.dtv_getChannel_native(standard, channelInfo);
                    Log.d(TAG, "load channel Id= " + channelIds[i] + ", chn = "
                            + channelInfo.getChannelNumber());
                    dtvChannelList.add(channelInfo);
                }
            }

            return dtvChannelList;
        } else {
            return null;
        }
    }

    /**
     * Appends the channels whose radio flag equals radio to the target list in source order,
     * setting each one's channel number. The first channel with a given LCN takes that LCN; a
     * later duplicate gets the next counter value. For example, with maxLcn 7 and non-radio LCNs
     * 5, 5, 7, the channels get 5, 8 and 7. The map is shared across both passes, so a radio
     * channel whose LCN a non-radio channel already holds also gets a counter value.
     */
    private void sortChannelsByLcn(List<DtvChannelInfo> sourceDtvChannelList,
            HashMap<Integer, DtvChannelInfo> mapNumChInfo, List<DtvChannelInfo> targetDtvChannelList,
            int[] iCurrLcn, boolean radio) {
        for (DtvChannelInfo channelInfo : sourceDtvChannelList) {
            // Filters for radio, true = radio channels, false =
            // non radio channels
            if (channelInfo.isRadio() == radio) {
                if (!mapNumChInfo.containsKey(channelInfo.getLogicalChannelNumber())) {
                    channelInfo.setChannelNumber(channelInfo.getLogicalChannelNumber());
                    mapNumChInfo.put(channelInfo.getLogicalChannelNumber(), channelInfo);
                    targetDtvChannelList.add(channelInfo);
                } else {
                    iCurrLcn[0]++;
                    channelInfo.setChannelNumber(iCurrLcn[0]);
                    mapNumChInfo.put(iCurrLcn[0], channelInfo);
                    targetDtvChannelList.add(channelInfo);
                }
            }
        }
    }

    /**
     * Saves a list of channel operations to data storage; the index is ignored
     *
     * @return true if operation is over successfully, otherwise, return false.
     */
    @Override
    public boolean save(int index, List<? extends AbstractChannelInfo> list) {
        return save(list);
    }

    /**
     * Loads all channel operations from data storage; the index is ignored
     *
     * @return Returns all channel operations
     */
    @Override
    public List<? extends AbstractChannelInfo> load(int index) {
        return load();
    }

    @Override
    public boolean clean() {
        // Returns false when the native clean gives a nonzero code or when the source type is
        // neither 256 nor 512.
        if (mInputSourceType == 256) {
            if (TvNative.atv_cleanChannelStorage_native() != 0) {
                return false;
            }
        } else if (mInputSourceType == 512) {
            if (TvNative.dtv_cleanChannelStorage_native() != 0) {
                return false;
            }
        } else {
            Log.e(TAG, "Invalid source type " + mInputSourceType);
            return false;
        }
        return true;
    }
}
