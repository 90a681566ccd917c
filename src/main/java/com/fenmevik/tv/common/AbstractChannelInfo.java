/*
 * Holds the fields that every kind of channel record shares and moves them through a Parcel.
 * writeToParcel writes eight values and readFromParcel reads them back in the same order, so a
 * subclass appends its own fields after both. The class has no CREATOR. readFromParcel is public
 * so that a concrete class's creator can fill a new object from the parcel.
 */
package com.fenmevik.tv.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What every channel record has, passed across processes as a Parcelable. Subclasses write their
 * own fields after these and read them back in the same order.
 */
public abstract class AbstractChannelInfo implements Parcelable {
    /**
     * Id, number, frequency and broadcast medium read -1 until they are set. The two masks start
     * at 0 and the two texts at null.
     */
    protected int mChannelId = -1;
    protected int mChannelNumber = -1;
    protected String mChannelLabel;
    protected String mServiceName;
    protected int mFrequency = -1;
    protected int mNetworkMask;
    protected int mOptionMask;
    protected int mBroadcastMedium = -1;

    public int getChannelId() {
        return mChannelId;
    }

    public void setChannelId(int channelId) {
        mChannelId = channelId;
    }

    public int getChannelNumber() {
        return mChannelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        mChannelNumber = channelNumber;
    }

    public String getChannelLabel() {
        return mChannelLabel;
    }

    public void setChannelLabel(String channelLabel) {
        mChannelLabel = channelLabel;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public void setServiceName(String serviceName) {
        mServiceName = serviceName;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public void setFrequency(int frequency) {
        mFrequency = frequency;
    }

    public int getNetworkMask() {
        return mNetworkMask;
    }

    public void setNetworkMask(int networkMask) {
        mNetworkMask = networkMask;
    }

    public int getOptionMask() {
        return mOptionMask;
    }

    public void setOptionMask(int optionMask) {
        mOptionMask = optionMask;
    }

    public int getBroadcastMedium() {
        return mBroadcastMedium;
    }

    public void setBroadcastMedium(int broadcastMedium) {
        mBroadcastMedium = broadcastMedium;
    }

    @Override
    public int describeContents() {
        // 0 means that no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format. The six ints and two strings must match readFromParcel
        // position by position, or every later field, a subclass's included, is read from the
        // wrong place.
        dest.writeInt(mChannelId);
        dest.writeInt(mChannelNumber);
        dest.writeString(mChannelLabel);
        dest.writeString(mServiceName);
        dest.writeInt(mFrequency);
        dest.writeInt(mNetworkMask);
        dest.writeInt(mOptionMask);
        dest.writeInt(mBroadcastMedium);
    }

    public void readFromParcel(Parcel in) {
        mChannelId = in.readInt();
        mChannelNumber = in.readInt();
        // readString gives null back for a text that was written as null.
        mChannelLabel = in.readString();
        mServiceName = in.readString();
        mFrequency = in.readInt();
        mNetworkMask = in.readInt();
        mOptionMask = in.readInt();
        mBroadcastMedium = in.readInt();
    }
}
