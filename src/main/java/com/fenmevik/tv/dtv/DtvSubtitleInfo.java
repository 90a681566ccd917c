/*
 * Holds a subtitle status and two language strings, the available languages and the current one.
 * It moves them across a Parcel as one int followed by two strings. Either language can be set as
 * a string or built from int language codes through AudioLang.getAudioLangLabel.
 */
package com.fenmevik.tv.dtv;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenmevik.tv.common.AudioLang;

public class DtvSubtitleInfo  implements Parcelable {
    public static final Parcelable.Creator<DtvSubtitleInfo> CREATOR = new Parcelable.Creator<DtvSubtitleInfo>() {
             public DtvSubtitleInfo createFromParcel(Parcel in) {
                 return new DtvSubtitleInfo(in);
             }

             public DtvSubtitleInfo[] newArray(int size) {
                 return new DtvSubtitleInfo[size];
             }
         };

    protected int mSubtitleStatus;
    protected String mSubtitleLang;
    protected String mCurrentSubtitleLang;

    public DtvSubtitleInfo() {

    }

    public int getSubtitleStatus() {
        return mSubtitleStatus;
    }

    public void setSubtitleStatus(int subtitleStatus) {
        mSubtitleStatus = subtitleStatus;
    }

    public String getSubtitleLang() {
        return mSubtitleLang;
    }

    public void setSubtitleLang(final String subtitleLang) {
        mSubtitleLang = subtitleLang;
    }

    /**
     * Resets to an empty string, then appends the label of each code in order with no separator,
     * skipping codes whose label is null. An empty array leaves "", and codes whose labels are "A"
     * and "B" give "AB".
     */
    public void setSubtitleLang(final int[] subtitleLang) {
        mSubtitleLang = "";
        int i;
        for (i = 0; i < subtitleLang.length; i++) {
            String langString = AudioLang.getAudioLangLabel(subtitleLang[i]);
            if (langString != null) {
                mSubtitleLang += langString;
            }
        }
    }

    public String getCurrentSubtitleLang() {
        return mCurrentSubtitleLang;
    }

    public void setCurrentSubtitleLang(final String curSubtitleLang) {
        mCurrentSubtitleLang = curSubtitleLang;
    }

    /**
     * Unlike the array form, no null check is made here, so a null label is stored as is.
     */
    public void setCurrentSubtitleLang(final int curSubtitleLang) {
        mCurrentSubtitleLang = AudioLang.getAudioLangLabel(curSubtitleLang);
    }

    private DtvSubtitleInfo(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSubtitleStatus);
        // writeString and readString carry null as null, so a language that was never set stays
        // null after a round trip.
        dest.writeString(mSubtitleLang);
        dest.writeString(mCurrentSubtitleLang);
    }

    public void readFromParcel(Parcel in) {
        mSubtitleStatus = in.readInt();
        mSubtitleLang = in.readString();
        mCurrentSubtitleLang = in.readString();
    }
}
