package com.fenmevik.tv.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What every scan request has: its scan type. Subclasses write their own fields after it.
 */
public abstract class ScanParametersBase implements Parcelable {
    protected int mScanType;

    public int getScanType() {
        return mScanType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mScanType);
    }

    protected void readFromParcel(Parcel in) {
        mScanType = in.readInt();
    }
}
