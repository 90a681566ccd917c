/*
 * Asks for one board object to be removed by its ID, and carries that ID through a Parcel after
 * the parent's fields.
 */
package com.solnevia.doodleview.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BoardRemoveBean extends BoardVectorBean {
    private String rmID;
    //"rmID": 要删除的对象ID

    public String getRmID() {
        return rmID;
    }

    public void setRmID(String rmID) {
        this.rmID = rmID;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // rmID follows the parent's fields, matching the read order in the Parcel constructor; a
        // null rmID travels as a null string.
        dest.writeString(this.rmID);
    }

    public BoardRemoveBean() {
    }

    protected BoardRemoveBean(Parcel in) {
        super(in);
        this.rmID = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BoardRemoveBean> CREATOR = new Parcelable.Creator<BoardRemoveBean>() {
        @Override
        public BoardRemoveBean createFromParcel(Parcel source) {
            return new BoardRemoveBean(source);
        }

        @Override
        public BoardRemoveBean[] newArray(int size) {
            return new BoardRemoveBean[size];
        }
    };
}
