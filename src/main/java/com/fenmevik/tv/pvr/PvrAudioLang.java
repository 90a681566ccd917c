/*
 * Carries audio track information for a recording across Binder as a count plus three int arrays
 * for audio type, language code and sub-language code. writeToParcel and readFromParcel use the
 * same field order, and CREATOR rebuilds instances from that format.
 */
package com.fenmevik.tv.pvr;

import android.os.Parcel;
import android.os.Parcelable;

public class PvrAudioLang implements Parcelable {
	public final int AUDIO_LANG_MAX_NUM = 15;
	private int mCount;
	/**
	 * The arrays start empty rather than null, so writeToParcel can read their lengths on a newly
	 * built object.
	 */
	private int[] mAudioType = new int[0];
	private int[] mLanguageCodes = new int[0];
	private int[] mSubLanguageCodes = new int[0];
	
	public PvrAudioLang(){}
	
	public PvrAudioLang(Parcel in){
		readFromParcel(in);
	}

	public void setCount(int count){
		mCount = count;
	}
	
	public int getCount(){
		return mCount;
	}
	
	public void setAudioType(int[] audioType){
		mAudioType = audioType;		
	}
	
	public int[] getAudioType(){
		return mAudioType;
	}
	
	public void setLangCodes(int[] codes){
		mLanguageCodes = codes;
	}
	
	public int[] getLangCodes(){
		return mLanguageCodes;
	}
	
	public void setSubLangCodes(int[] subCodes){
		mSubLanguageCodes = subCodes;
	}
	
	public int[] getSubLangCodes(){
		return mSubLanguageCodes;
	}
	
	/**
	 * Reads in the order writeToParcel writes. Each array is preceded by its length, which sizes
	 * the array before readIntArray fills it, and readIntArray expects its own embedded length to
	 * match.
	 */
	public void readFromParcel(Parcel in) {
		mCount = in.readInt();
		mAudioType = new int[in.readInt()];
		in.readIntArray(mAudioType);
		mLanguageCodes = new int[in.readInt()];
		in.readIntArray(mLanguageCodes);
		mSubLanguageCodes = new int[in.readInt()];
		in.readIntArray(mSubLanguageCodes);
    }
    
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mCount);
		out.writeInt(mAudioType.length);
		out.writeIntArray(mAudioType);
		out.writeInt(mLanguageCodes.length);
		out.writeIntArray(mLanguageCodes);
		out.writeInt(mSubLanguageCodes.length);
		out.writeIntArray(mSubLanguageCodes);
	}

	public int describeContents() {
		return 0;
	}
    
    public static final Parcelable.Creator<PvrAudioLang> CREATOR = new Parcelable.Creator<PvrAudioLang>() {
	    public PvrAudioLang createFromParcel(Parcel source) {
	    	return new PvrAudioLang(source);
	    }
	    public PvrAudioLang[] newArray(int size) {
	    	return new PvrAudioLang[size];
	    }
	};

}
