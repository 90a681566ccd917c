/*
 * Booking type that adds no fields to AbstractPvrInfo. Its parcel format is exactly the five base
 * fields, and CREATOR rebuilds it through the private parcel constructor.
 */
package com.fenmevik.tv.pvr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contains all the information to book a record. It is a kind of AbstractPvrInfo.
 */
public class PvrBookingInfo extends AbstractPvrInfo {

    public static final int UNKNOWN_VALUE      = -1;
    
    /**
     * The implicit super constructor first sets the base defaults, and readFromParcel then
     * overwrites them with the parcel's values.
     */
    private PvrBookingInfo(Parcel in) {
    	readFromParcel(in);
    }

    /**
     * Creates a PvrBookingInfo
     *
     * @hide
     */
    public PvrBookingInfo() {}
    
    public void readFromParcel(Parcel in) {
    	super.readFromParcel(in);
    }
    
    public void writeToParcel(Parcel out, int flags) {
    	super.writeToParcel(out,flags);
    }
    
    public int describeContents() {
		return 0;
	}
    
    public static final Parcelable.Creator<PvrBookingInfo> CREATOR = new Parcelable.Creator<PvrBookingInfo>() {
	    public PvrBookingInfo createFromParcel(Parcel source) {
	    	return new PvrBookingInfo(source);
	    }
	    public PvrBookingInfo[] newArray(int size) {
	    	return new PvrBookingInfo[size];
	    }
	};
}
