/*
 * Cursor vector: an image url, rotation, size and a list of JSON point arrays on top of the shared
 * drawing fields. It is parceled by appending its own fields after the BoardDrawVector ones, and
 * the Parcel constructor reads them back in that same order: url, rotation, w, h, then the path
 * strings.
 */
package com.prilalio.doodle.bean.vector;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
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

    /**
     * w and h are stored as given; unlike the image and diagram setters, no BoardManager.round is
     * applied.
     */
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeInt(rotation);
        dest.writeFloat(w);
        dest.writeFloat(h);
        // Each point array is written as its JSON text; a null path writes an empty list and a
        // null entry the literal "null", so the reader always receives a list.
        List<String> pathJson = new ArrayList<>();
        if (path != null) {
            for (JsonArray item : path) {
                pathJson.add(item == null ? "null" : item.toString());
            }
        }
        dest.writeStringList(pathJson);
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
        // path is never null after unparceling; each string is parsed back with Gson, and "null"
        // comes back as a null entry.
        path = new ArrayList<>();
        List<String> pathJson = in.createStringArrayList();
        if (pathJson != null) {
            Gson gson = new Gson();
            for (String item : pathJson) {
                path.add(gson.fromJson(item, JsonArray.class));
            }
        }
    }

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
