/*
 * Holds a pointer shown on the board, with its url, rotation, size and an optional list of JSON
 * point arrays marking a multi-point selection. Besides Gson mapping it is Parcelable:
 * writeToParcel appends its own fields after the parent's, and the Parcel constructor reads them
 * back in the same order. The two must change together.
 */
package com.solnevia.doodleview.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.annotations.JsonAdapter;
import com.solnevia.doodleview.json.MiaIntegerTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class BoardCursorBean extends BoardVectorBean implements Parcelable {
    //文字指针
    private String url;
    /**
     * Gson reads and writes this field through MiaIntegerTypeAdapter rather than its default int
     * handling.
     */
    @JsonAdapter(MiaIntegerTypeAdapter.class)
    private int rotation;
    private float w, h;
    private List<JsonArray> path;//多点选择的范围

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public float getW() {
        return w;
    }

    public void setW(float w) {
        this.w = w;
    }

    public float getH() {
        return h;
    }

    public void setH(float h) {
        this.h = h;
    }

    public static Creator<BoardCursorBean> getCREATOR() {
        return CREATOR;
    }

    public List<JsonArray> getPath() {
        return path;
    }

    public void setPath(List<JsonArray> path) {
        this.path = path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.url);
        dest.writeInt(this.rotation);
        dest.writeFloat(this.w);
        dest.writeFloat(this.h);
        // A null path is written as count -1, so the reader's loop runs zero times and the path
        // comes back as an empty list, not null.
        if (this.path == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.path.size());
            for (JsonArray item : this.path) {
                // Each point array travels as its JSON text; a null element is written as a null
                // string and rebuilt as null.
                dest.writeString(item == null ? null : item.toString());
            }
        }
    }

    public BoardCursorBean() {
    }

    protected BoardCursorBean(Parcel in) {
        super(in);
        this.url = in.readString();
        this.rotation = in.readInt();
        this.w = in.readFloat();
        this.h = in.readFloat();
        this.path = new ArrayList<>();
        int pathSize = in.readInt();
        for (int i = 0; i < pathSize; i++) {
            String item = in.readString();
            // Each string is parsed back into a JsonArray with Gson, mirroring the text written by
            // writeToParcel.
            this.path.add(item == null ? null : new Gson().fromJson(item, JsonArray.class));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BoardCursorBean> CREATOR = new Creator<BoardCursorBean>() {
        @Override
        public BoardCursorBean createFromParcel(Parcel source) {
            return new BoardCursorBean(source);
        }

        @Override
        public BoardCursorBean[] newArray(int size) {
            return new BoardCursorBean[size];
        }
    };
}
