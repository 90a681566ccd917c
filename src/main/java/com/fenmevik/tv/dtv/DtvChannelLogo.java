/*
 * Carries a channel logo as a type code plus an int array across a Parcel. writeToParcel writes
 * the type, the array length and then the array, and readFromParcel reads them back in that order.
 */
package com.fenmevik.tv.dtv;

import android.os.Parcel;
import android.os.Parcelable;

public class DtvChannelLogo implements Parcelable {

    public static final Parcelable.Creator<DtvChannelLogo> CREATOR = new Parcelable.Creator<DtvChannelLogo>() {
             public DtvChannelLogo createFromParcel(Parcel in) {
                 return new DtvChannelLogo(in);
             }

             public DtvChannelLogo[] newArray(int size) {
                 return new DtvChannelLogo[size];
             }
         };

    private int type;
    private int[] logoData;

    public   DtvChannelLogo() {

    }
    public void setType(int mType) {
        this.type = mType;
    }
    public int getType() {
        return this.type;
    }
    /**
     * Stores the caller's array itself, so later changes to it show through getLogoData and in
     * what gets written.
     */
    public void setLogoData(int[] mLogoData) {
        this.logoData = mLogoData;
    }

    public int[] getLogoData() {
        return this.logoData;
    }

    public DtvChannelLogo(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        type = in.readInt();
        // The length comes first so the array is sized before readIntArray fills it.
        int length = in.readInt();
        logoData = new int[length];
        in.readIntArray(logoData);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        // logoData must be non-null before writing.
        dest.writeInt(logoData.length);
        dest.writeIntArray(logoData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
