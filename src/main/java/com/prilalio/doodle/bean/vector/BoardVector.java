/*
 * Base record for board items and actions, holding the type, id and ts that subclasses inherit.
 * Gson writes id as "ID" and also accepts "id" on read; subclasses extend the Parcel layout by
 * writing after super.writeToParcel and reading after super(in). init draws a new id and server
 * timestamp from BoardManager, and noUndo and getDesc branch on the runtime subclass.
 */
package com.prilalio.doodle.bean.vector;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.prilalio.doodle.manager.BoardManager;

import java.util.Locale;

public class BoardVector implements Cloneable, Parcelable {
    protected String type;
    @SerializedName(alternate = {"id"}, value = "ID")
    protected String id;
    protected long ts;

    /**
     * load is transient and not written by writeToParcel, so both Gson and parcelling drop it.
     */
    public transient boolean load;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        // A missing id reads as "" here, though toString and getDesc use the raw field and print
        // null.
        if (id == null) return "";
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void init() {
        id = BoardManager.getInstance().genSendId();
        ts = BoardManager.getInstance().getServerTs();
    }

    public BoardVector() {

    }

    public boolean noUndo() {
        // True for the six listed action types; the checks use instanceof, so subclasses of these
        // count too.
        return this instanceof BoardUndo
                || this instanceof BoardRedo
                || this instanceof BoardSelect
                || this instanceof BoardCursor
                || this instanceof BoardMagnifier
                || this instanceof BoardSwitchPage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.id);
        dest.writeLong(this.ts);
    }

    protected BoardVector(Parcel in) {
        this.type = in.readString();
        this.id = in.readString();
        this.ts = in.readLong();
    }

    public static final Parcelable.Creator<BoardVector> CREATOR = new Parcelable.Creator<BoardVector>() {
        @Override
        public BoardVector createFromParcel(Parcel source) {
            return new BoardVector(source);
        }

        @Override
        public BoardVector[] newArray(int size) {
            return new BoardVector[size];
        }
    };

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "{\"type\":\"%s\",\"ID\":\"%s\",\"ts\":%d}",
                type, id, ts
        );
    }

    private String getPrintType() {
        if (this instanceof BoardDiagram) {
            return ((BoardDiagram) this).getKind();
        } else {
            return type;
        }
    }

    public String getDesc() {
        StringBuilder ret = new StringBuilder(80);
        // For example a text element with id "a1" and ts 1000 gives "text_a1_1000"; a BoardDiagram
        // shows its getKind value instead of the type.
        ret.append(getPrintType()).append("_").append(id).append("_").append(ts);
        return ret.toString();
    }

}
