/*
 * Recording type that adds a status value to the shared PVR fields and crosses Binder as the base
 * fields followed by one int.
 */
package com.fenmevik.tv.pvr;

import android.os.Parcel;
import android.os.Parcelable;

public class PvrRecordInfo extends AbstractPvrInfo{
	public static final int UNKNOWN_VALUE = -1;
	private int mRecStatus = UNKNOWN_VALUE;
	
	private PvrRecordInfo(Parcel in){
		readFromParcel(in);
	}
	public PvrRecordInfo(){
	}
	
	public void setRecStatus(int status){
		mRecStatus = status;
	}
	
	public int getRecStatus(){
		return mRecStatus;
	}
	
	/**
	 * The status must be read after the base fields, as writeToParcel writes it, or it would be
	 * taken from the wrong position in the parcel.
	 */
	public void readFromParcel(Parcel in){
		super.readFromParcel(in);
		mRecStatus = in.readInt();
	}
	
	public void writeToParcel(Parcel out, int flags){
		super.writeToParcel(out, flags);
		out.writeInt(mRecStatus);
	}
	
	public int describeContents() {
		return 0;
	}
    
    public static final Parcelable.Creator<PvrRecordInfo> CREATOR = new Parcelable.Creator<PvrRecordInfo>() {
	    public PvrRecordInfo createFromParcel(Parcel source) {
	    	return new PvrRecordInfo(source);
	    }
	    public PvrRecordInfo[] newArray(int size) {
	    	return new PvrRecordInfo[size];
	    }
	};
	
}
