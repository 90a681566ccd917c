/*
 * Describes one programme in fields that can't change. writeToParcel writes id, name, description,
 * start and duration, and the creator passes the same five reads straight to the constructor.
 */
package com.fenmevik.tv.dtv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One programme of the electronic programme guide; its times are in seconds of the DTV clock.
 */
public class EpgEventInfo implements Parcelable {
    private final int mEventId;
    private final String mName;
    private final String mDescription;
    /**
     * Start and duration count seconds on the same DTV clock. For example, start 3600 with
     * duration 1800 ends at 5400 on that clock.
     */
    private final long mStartTimeOnDtvTime;
    private final long mDuration;

    public EpgEventInfo(int eventId, String name, String description, long startTimeOnDtvTime, long duration) {
        mEventId = eventId;
        mName = name;
        mDescription = description;
        mStartTimeOnDtvTime = startTimeOnDtvTime;
        mDuration = duration;
    }

    public int getEventId() {
        return mEventId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public long getStartTimeOnDtvTime() {
        return mStartTimeOnDtvTime;
    }

    public long getDuration() {
        return mDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mEventId);
        dest.writeString(mName);
        dest.writeString(mDescription);
        // Both times go as 64-bit longs and are read back with readLong, after the int and the two
        // strings, which must keep their places.
        dest.writeLong(mStartTimeOnDtvTime);
        dest.writeLong(mDuration);
    }

    public static final Creator<EpgEventInfo> CREATOR = new Creator<EpgEventInfo>() {
        @Override
        public EpgEventInfo createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the reads follow the write order. Either
            // string comes back null if it was written as null.
            return new EpgEventInfo(in.readInt(), in.readString(), in.readString(), in.readLong(), in.readLong());
        }

        @Override
        public EpgEventInfo[] newArray(int size) {
            return new EpgEventInfo[size];
        }
    };
}
