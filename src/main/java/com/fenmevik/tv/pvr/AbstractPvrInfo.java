package com.fenmevik.tv.pvr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base for parcelable PVR data. Subclasses append their own fields after these five, so the base
 * write order has to stay fixed for every subclass to parse.
 */
public abstract class AbstractPvrInfo implements Parcelable {
    /**
     * -1 marks a numeric field that was never set.
     */
    public static final int UNKNOWN_VALUE = -1;
    protected long mRecordId = UNKNOWN_VALUE;
    protected long mDuration = UNKNOWN_VALUE;
    /**
     * Defaults to a single space. After readFromParcel it can be null if null was written.
     */
    protected String mRecordFilePath = " ";
    protected long mStartTime = UNKNOWN_VALUE;
    protected int mChannelId = UNKNOWN_VALUE;

    protected AbstractPvrInfo() {}
    
    /**
     * A subclass that chains here would have its override run before its own field initializers,
     * which then overwrite the values just read.
     */
    protected AbstractPvrInfo(Parcel in) {
    	readFromParcel(in);
    }
    
    /**
     * @param duration
     *            the duration of the reservation or record.
     * @hide
     */
    public void setDuration(long duration) {
        mDuration = duration;
    }

    /**
     * @return the duration of the reservation or record.
     * @hide
     */
    public long getDuration() {
        return mDuration;
    }

    /**
     * @param recordId
     *            the record ID of the reservation or record
     * @hide
     */
    public void setRecordId(long recordId) {
        mRecordId = recordId;
    }

    /**
     * @return Returns the record ID.
     * @hide
     */
    public long getRecordId() {
        return mRecordId;
    }

    /**
     * @param filePath
     *            the path which stores the record file
     * @hide
     */
    public void setRecordFilePath(String filePath) {
        mRecordFilePath = filePath;
    }

    /**
     * @return Returns the record file path
     * @hide
     */
    public String getRecordFilePath() {
        return mRecordFilePath;
    }

    /**
     * @param startTime
     *            the start time of the recording.
     * @hide
     */
    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    /**
     * @return the start time of the recording.
     * @hide
     */
    public long getStartTime() {
        return mStartTime;
    }

    /**
     * @param channelId
     *            the channel ID of the channel being recorded.
     * @hide
     */
    public void setChannelId(int channelId) {
        mChannelId = channelId;
    }

    /**
     * @return the channel ID of the channel being recorded.
     * @hide
     */
    public int getChannelId() {
        return mChannelId;
    }
    
    /**
     * Must read in exactly the order writeToParcel writes: duration, record ID, start time,
     * channel ID, path. A mismatch shifts every later field, subclass fields included.
     */
    public void readFromParcel(Parcel in) {
    	mDuration = in.readLong();
    	mRecordId = in.readLong();
    	mStartTime = in.readLong();
    	mChannelId = in.readInt();
    	mRecordFilePath = in.readString();
    }
    
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(mDuration);
		out.writeLong(mRecordId);
		out.writeLong(mStartTime);
		out.writeInt(mChannelId);
		out.writeString(mRecordFilePath);
	}

	public int describeContents() {
		return 0;
	}
}
