/*
 * Holds the video format in fields that can't change and sends it across processes as four ints,
 * with the scan flag packed as 1 or 0.
 */
package com.fenmevik.tv.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The current input's video: its size, frame rate and scan.
 */
public class VideoInfo implements Parcelable {
    private final int mVideoWidth;
    private final int mVideoHeight;
    private final int mFrameRate;
    private final boolean mProgressive;

    public VideoInfo(int videoWidth, int videoHeight, int frameRate, boolean progressive) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mFrameRate = frameRate;
        mProgressive = progressive;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public int getFrameRate() {
        return mFrameRate;
    }

    public boolean isProgressive() {
        return mProgressive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mVideoWidth);
        dest.writeInt(mVideoHeight);
        dest.writeInt(mFrameRate);
        // true is written as 1 and false as 0, and the creator treats any non-zero value as
        // progressive.
        dest.writeInt(mProgressive ? 1 : 0);
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four reads happen in the written
            // order: width, height, frame rate, scan flag. Reordering the constructor's parameters
            // needs the same change in writeToParcel.
            return new VideoInfo(in.readInt(), in.readInt(), in.readInt(), in.readInt() != 0);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
