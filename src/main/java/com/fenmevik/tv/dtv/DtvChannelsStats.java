/*
 * The four counts have no setters, so they are only filled by readFromParcel, which the creator
 * calls on a new empty object. An object made with the public constructor reports zero for each
 * count.
 */
package com.fenmevik.tv.dtv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Counts of the digital channels, filled by the DTV service.
 */
public class DtvChannelsStats implements Parcelable {
    private int mTotalCount;
    private int mTvCount;
    private int mRadioCount;
    private int mFavouriteCount;

    public DtvChannelsStats() {
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public int getTvCount() {
        return mTvCount;
    }

    public int getRadioCount() {
        return mRadioCount;
    }

    public int getFavouriteCount() {
        return mFavouriteCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is total, TV, radio, favourite. readFromParcel reads the same four ints in
        // this order, so a field added here must go at the same position there.
        dest.writeInt(mTotalCount);
        dest.writeInt(mTvCount);
        dest.writeInt(mRadioCount);
        dest.writeInt(mFavouriteCount);
    }

    public void readFromParcel(Parcel in) {
        // Every count is overwritten, so reading into a reused object replaces all four values.
        mTotalCount = in.readInt();
        mTvCount = in.readInt();
        mRadioCount = in.readInt();
        mFavouriteCount = in.readInt();
    }

    public static final Creator<DtvChannelsStats> CREATOR = new Creator<DtvChannelsStats>() {
        @Override
        public DtvChannelsStats createFromParcel(Parcel in) {
            DtvChannelsStats stats = new DtvChannelsStats();
            stats.readFromParcel(in);
            return stats;
        }

        @Override
        public DtvChannelsStats[] newArray(int size) {
            return new DtvChannelsStats[size];
        }
    };
}
