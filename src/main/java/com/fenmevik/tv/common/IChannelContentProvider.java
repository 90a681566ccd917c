package com.fenmevik.tv.common;

import java.util.List;

/**
 * The channel list of one kind of tuner, and its scans.
 *
 * @param <C> the channel record
 * @param <S> the scan request
 */
public interface IChannelContentProvider<C extends AbstractChannelInfo, S extends ScanParametersBase> {
    int getChannelCount(ChannelFilter filter);

    int getCurrentChannelNumber();

    boolean channelDown(ChannelFilter filter);

    boolean channelUp(ChannelFilter filter);

    int selectChannel(int channelNumber);

    int swapPreviousChannel();

    boolean updateChannelInfo(C channelInfo);

    int moveChannel(int currentChannelNumber, int newChannelNumber);

    String renameChannel(int channelNumber, String channelName);

    int setSkipChannel(int channelNumber, boolean skip);

    int deleteChannel(int channelNumber);

    C getChannelInfo(int channelNumber);

    List<C> getChannelList(ChannelFilter filter);

    boolean autoScan(S parameters);

    boolean manualScan(S parameters);

    boolean cancelScan();

    boolean isScanInProgress();
}
