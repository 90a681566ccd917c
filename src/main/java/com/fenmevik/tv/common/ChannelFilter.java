/*
 * Wraps one int mask that can't change after construction so it can pass across processes. The
 * parcel holds only that int.
 */
package com.fenmevik.tv.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which channels a list or a count takes: a mask of channel kinds, 0 for all.
 */
public class ChannelFilter implements Parcelable {
    private final int mMask;

    public ChannelFilter(int mask) {
        mMask = mask;
    }

    public int getMask() {
        return mMask;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMask);
    }

    public static final Creator<ChannelFilter> CREATOR = new Creator<ChannelFilter>() {
        @Override
        public ChannelFilter createFromParcel(Parcel in) {
            // Reads back the single int, so a filter arrives with the same mask, 0 included.
            return new ChannelFilter(in.readInt());
        }

        @Override
        public ChannelFilter[] newArray(int size) {
            return new ChannelFilter[size];
        }
    };
}
