/*
 * Remove action naming the removed item's id, which Gson serializes under "rmId" and the Parcel
 * form appends after the parent's fields.
 */
package com.prilalio.doodle.bean.vector;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class BoardRemove extends BoardActionVector {

    @SerializedName("rmId")
    public String doId;

    public BoardRemove(String removeId) {
        // init draws a fresh id and server timestamp, so the removal gets its own identity rather
        // than reusing removeId.
        init();
        type = "remove";
        this.doId = removeId;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "{\"type\":\"%s\",\"ID\":\"%s\",\"ts\":%d" +
                                "\"doId\":\"%s\"" +
                                "}",
                type, id, ts,
                doId
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields are written first to match the Parcel constructor, which reads them via
        // super(in) before doId; a null doId round-trips as null through writeString and
        // readString.
        super.writeToParcel(dest, flags);
        dest.writeString(this.doId);
    }

    protected BoardRemove(Parcel in) {
        super(in);
        this.doId = in.readString();
    }

    public static final Parcelable.Creator<BoardRemove> CREATOR = new Parcelable.Creator<BoardRemove>() {
        @Override
        public BoardRemove createFromParcel(Parcel source) {
            return new BoardRemove(source);
        }

        @Override
        public BoardRemove[] newArray(int size) {
            return new BoardRemove[size];
        }
    };
}
