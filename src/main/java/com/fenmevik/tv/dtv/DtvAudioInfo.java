/*
 * Filled from a parcel by the creator through readFromParcel and then read through the getters.
 * The public constructor gives an object with no tracks.
 */
package com.fenmevik.tv.dtv;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenmevik.tv.common.AudioLang;

/**
 * The audio tracks of the current digital channel, filled by the DTV service: their language
 * indexes and the one playing.
 */
public class DtvAudioInfo implements Parcelable {
    /**
     * An empty array and -1 mean no tracks and none playing, until a parcel is read.
     */
    private int[] mAudioLangs = new int[0];
    private int mCurrentIndex = -1;

    public DtvAudioInfo() {
    }

    public int getAudioCount() {
        return mAudioLangs.length;
    }

    public String getAudioLang(int index) {
        // index is a position in the track list, not a language index, and a position out of range
        // throws ArrayIndexOutOfBoundsException. A language index that AudioLang doesn't know
        // gives null. With tracks {1, 99}, position 0 gives "eng" and position 1 gives null.
        return AudioLang.getAudioLangLabel(mAudioLangs[index]);
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(mAudioLangs);
        dest.writeInt(mCurrentIndex);
    }

    public void readFromParcel(Parcel in) {
        // Reads the array first and then the current index, matching writeToParcel.
        mAudioLangs = in.createIntArray();
        mCurrentIndex = in.readInt();
    }

    public static final Creator<DtvAudioInfo> CREATOR = new Creator<DtvAudioInfo>() {
        @Override
        public DtvAudioInfo createFromParcel(Parcel in) {
            DtvAudioInfo info = new DtvAudioInfo();
            info.readFromParcel(in);
            return info;
        }

        @Override
        public DtvAudioInfo[] newArray(int size) {
            return new DtvAudioInfo[size];
        }
    };
}
