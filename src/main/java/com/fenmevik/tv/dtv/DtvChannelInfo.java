/*
 * Keeps the tuning and service identifiers of one digital TV channel on top of the shared channel
 * fields, and moves them across a Parcel. Every setter stores the new value and returns the one it
 * replaced. writeToParcel writes the base class fields and then eleven ints in a fixed order, and
 * readFromParcel reads them back in that same order. CREATOR rebuilds an object through the
 * private Parcel constructor, which calls readFromParcel.
 */
package com.fenmevik.tv.dtv;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenmevik.tv.common.AbstractChannelInfo;

public final class DtvChannelInfo extends AbstractChannelInfo {
    /**
     * Marker for an identifier that has not been set. Every identifier field below starts with it,
     * while bandwidth and modulation start at 0 instead.
     */
    public static final int UNKNOWN_VALUE = -1;

    public static final Parcelable.Creator<DtvChannelInfo> CREATOR = new Parcelable.Creator<DtvChannelInfo>() {
        public DtvChannelInfo createFromParcel(Parcel in) {
            return new DtvChannelInfo(in);
        }

        public DtvChannelInfo[] newArray(int size) {
            return new DtvChannelInfo[size];
        }

    };

    private int mSymbolRate = UNKNOWN_VALUE;
    private int mBandWidth = 0;
    private int mNetworkId = UNKNOWN_VALUE;
    private int mModulation = 0;
    private int mOriginalNetworkId = UNKNOWN_VALUE;
    private int mServiceId = UNKNOWN_VALUE;
    private int mTransportStreamId = UNKNOWN_VALUE;
    private int mLCN = UNKNOWN_VALUE;

    /**
     * Protected, so subclasses can read and write these three directly without going through the
     * setters.
     */
    protected int mServiceType = UNKNOWN_VALUE;
    protected int mRemoteControlKeyID = UNKNOWN_VALUE;
    protected int mBranchID = UNKNOWN_VALUE;

    public DtvChannelInfo() {

    }

    /**
     * Only reached through CREATOR. All fields come from the Parcel, so the initial values above
     * are overwritten.
     */
    private DtvChannelInfo(Parcel in) {
        readFromParcel(in);
    }

    public int getSymbolRate() {
        return mSymbolRate;
    }

    /**
     * Returns the replaced value: on a fresh object setSymbolRate(6875) returns -1
     * (UNKNOWN_VALUE), and a second call then returns 6875.
     */
    public int setSymbolRate(int symbolRate) {
        int previous = mSymbolRate;
        mSymbolRate = symbolRate;
        return previous;
    }

    public int getBandwidth() {
        return mBandWidth;
    }

    public int setBandwidth(int bandWidth) {
        int previous = mBandWidth;
        mBandWidth = bandWidth;
        return previous;
    }

    public int getModulation() {
        return mModulation;
    }

    public int setModulation(int modulation) {
        int previous = mModulation;
        mModulation = modulation;
        return previous;
    }

    public int getNetworkId() {
        return mNetworkId;
    }

    public int setNetworkId(int networkId) {
        int previous = mNetworkId;
        mNetworkId = networkId;
        return previous;
    }

    public int getOriginalNetworkId() {
        return mOriginalNetworkId;
    }

    public int setOriginalNetworkId(int originalNetworkId) {
        int previous = mOriginalNetworkId;
        mOriginalNetworkId = originalNetworkId;
        return previous;
    }

    public int getServiceId() {
        return mServiceId;
    }

    public int setServiceId(int serviceId) {
        int previous = mServiceId;
        mServiceId = serviceId;
        return previous;
    }

    public int getTransportStreamId() {
        return mTransportStreamId;
    }

    public int setTransportStreamId(int transportStreamId) {
        int previous = mTransportStreamId;
        mTransportStreamId = transportStreamId;
        return previous;
    }

    public int getServiceType() {
        return mServiceType;
    }

    public int setServiceType(int serviceType) {
        int previous = mServiceType;
        mServiceType = serviceType;
        return previous;
    }

    public int getLogicalChannelNumber() {
        return mLCN;
    }

    public int setLogicalChannelNumber(int Lcn) {
        int previous = mLCN;
        mLCN = Lcn;
        return previous;
    }

    public int getRemoteControlKeyId() {
        return mRemoteControlKeyID;
    }

    public int setRemoteControlKeyId(int remoteControlKeyId) {
        int previous = mRemoteControlKeyID;
        mRemoteControlKeyID = remoteControlKeyId;
        return previous;
    }

    public int getBranchId() {
        return mBranchID;
    }

    public int setBranchId(int branchID) {
        int previous = mBranchID;
        mBranchID = branchID;
        return previous;
    }

    /**
     * True only when the service type is exactly 2. An unset type (-1) or any other code gives
     * false.
     */
    public boolean isRadio() {
        return (mServiceType == 2);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields come first on both sides. readFromParcel calls super first for the same
        // reason; otherwise every int after it would be read from the wrong position.
        super.writeToParcel(dest, flags);
        dest.writeInt(mSymbolRate);
        dest.writeInt(mBandWidth);
        dest.writeInt(mNetworkId);
        dest.writeInt(mModulation);
        dest.writeInt(mOriginalNetworkId);
        dest.writeInt(mServiceId);
        dest.writeInt(mTransportStreamId);
        // Service type is written before LCN, which differs from the declaration order.
        // readFromParcel follows this write order, and any new field must be added at the same
        // position in both methods.
        dest.writeInt(mServiceType);
        dest.writeInt(mLCN);
        dest.writeInt(mRemoteControlKeyID);
        dest.writeInt(mBranchID);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        mSymbolRate = in.readInt();
        mBandWidth = in.readInt();
        mNetworkId = in.readInt();
        mModulation = in.readInt();
        mOriginalNetworkId = in.readInt();
        mServiceId = in.readInt();
        mTransportStreamId = in.readInt();
        mServiceType = in.readInt();
        mLCN = in.readInt();
        mRemoteControlKeyID = in.readInt();
        mBranchID = in.readInt();
    }
}
