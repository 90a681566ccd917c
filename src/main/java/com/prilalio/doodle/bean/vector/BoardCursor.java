package com.prilalio.doodle.bean.vector;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.annotations.JsonAdapter;
import com.prilalio.doodle.json.IntegerTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 光标的矢量表述
 */
public class BoardCursor extends BoardDrawVector implements Parcelable {
    private String url;
    /**
     * rotation is parsed through IntegerTypeAdapter; w and h use Gson's default float handling.
     */
    @JsonAdapter(IntegerTypeAdapter.class)
    private int rotation;
    private float w;
    private float h;
    private List<JsonArray> path;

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

    public static Creator<BoardCursor> getCREATOR() {
        return CREATOR;
    }

    public List<JsonArray> getPath() {
        return path;
    }

    public void setPath(List<JsonArray> path) {
        this.path = path;
    }

    /**
     * Write order must match the Parcel constructor: base fields, url, rotation, w, h, path.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeInt(rotation);
        dest.writeFloat(w);
        dest.writeFloat(h);
        dest.writeList(path);
    }

    public BoardCursor() {
        setType("cursor");
    }

    protected BoardCursor(Parcel in) {
        super(in);
        url = in.readString();
        rotation = in.readInt();
        w = in.readFloat();
        h = in.readFloat();
        // path is always a fresh list after unparceling, empty when none was written.
        path = new ArrayList<>();
        in.readList(path, List.class.getClassLoader());
    }

    /**
     * Recreates cursors through the Parcel constructor.
     */
    public static final Creator<BoardCursor> CREATOR = new Creator<BoardCursor>() {
        @Override
        public BoardCursor createFromParcel(Parcel in) {
            return new BoardCursor(in);
        }

        @Override
        public BoardCursor[] newArray(int size) {
            return new BoardCursor[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
