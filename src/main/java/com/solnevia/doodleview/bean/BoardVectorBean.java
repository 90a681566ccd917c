/*
 * Holds the fields shared by every board item: a type string, ID, color, x and y position, a
 * timestamp and an end flag. The text, video and page-switch beans extend it and write their own
 * Parcel fields after the ones written here. The order in writeToParcel and the Parcel constructor
 * is therefore part of every subclass's format.
 */
package com.solnevia.doodleview.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.solnevia.doodleview.json.MiaBooleanTypeAdapter;
import com.solnevia.doodleview.manager.BoardManagerControl;

public class BoardVectorBean implements Cloneable, Parcelable {
    public static final Parcelable.Creator<BoardVectorBean> CREATOR =
            new Parcelable.Creator<BoardVectorBean>() {
                @Override
                public BoardVectorBean createFromParcel(Parcel in) {
                    return new BoardVectorBean(in);
                }

                @Override
                public BoardVectorBean[] newArray(int size) {
                    return new BoardVectorBean[size];
                }
            };
    private String type;
    private float y;
    private String ID;
    private String color;
    private float x;
    private long ts;
    /**
     * Gson reads end through MiaBooleanTypeAdapter instead of its default boolean handling.
     */
    @JsonAdapter(MiaBooleanTypeAdapter.class)
    private boolean end;

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        // Coordinates pass through BoardManagerControl.round before being stored, so the getters
        // return the rounded value, not the one given.
        this.y = BoardManagerControl.round(y);
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    // A "#rrggbb" color gets a full alpha suffix appended.
    public String getColor() {
        // Any seven-character string counts; its first character is not checked. The suffixed
        // value is stored back, so "#ff0000" becomes "#ff0000ff" once, and later calls see nine
        // characters and leave it. writeToParcel reads the field directly and sends whichever form
        // is stored at that moment.
        if (color != null && color.length() == 7) {
            color = color + "ff";
        }
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = BoardManagerControl.round(x);
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public BoardVectorBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeFloat(this.y);
        dest.writeString(this.ID);
        dest.writeString(this.color);
        dest.writeFloat(this.x);
        dest.writeLong(this.ts);
        dest.writeByte(this.end ? (byte) 1 : (byte) 0);
    }

    protected BoardVectorBean(Parcel in) {
        this.type = in.readString();
        this.y = in.readFloat();
        this.ID = in.readString();
        this.color = in.readString();
        this.x = in.readFloat();
        this.ts = in.readLong();
        this.end = in.readByte() != 0;
    }

    @Override
    public String toString() {
        // Color is left out. type and ID are wrapped in quotes even when null, which gives "null"
        // as quoted text.
        return "{"
                + "\"type\":\""
                + type
                + "\","
                + "\"ID\":\""
                + ID
                + "\","
                + "\"ts\":"
                + ts
                + ","
                + "\"x\":"
                + x
                + ","
                + "\"y\":"
                + y
                + ","
                + "\"end\":"
                + end
                + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
