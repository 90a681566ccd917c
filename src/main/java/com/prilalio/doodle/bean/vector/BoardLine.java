/*
 * Freehand line vector: pen pixel and style, a path of JSON point arrays and an optional offset
 * pair. mergeFrom copies an edited line wholesale, newLine builds a copy through it, and
 * getSignPath filters the path in place. Parcel support writes pixel, ps and the path after the
 * base fields; offset is not parceled, so an unparceled line has an empty offset list.
 */
package com.prilalio.doodle.bean.vector;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.annotations.JsonAdapter;
import com.prilalio.doodle.json.IntegerTypeAdapter;
import com.prilalio.doodle.manager.BoardManager;
import com.prilalio.doodle.view.DoodleView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 线的矢量表述
 */
@SuppressWarnings("unused")
public class BoardLine extends BoardDrawVector implements Parcelable {
    @JsonAdapter(IntegerTypeAdapter.class)
    private int pixel;
    @JsonAdapter(IntegerTypeAdapter.class)
    private int ps;
    private List<JsonArray> path; //画笔画的路径
    private List<Float> offset;

    public List<Float> getOffset() {
        return offset;
    }

    public void setOffset(List<Float> offset) {
        this.offset = offset;
    }

    /**
     * Replaces any earlier offset with a new two-element list [x, y] from
     * BoardManager.translateToWBWidth and translateToWBHeight; it does not add to the old one.
     */
    public void offset(DoodleView v, float offsetX, float offsetY) {
        float offsetXPercent = BoardManager.translateToWBWidth(v, offsetX);
        float offsetYPercent = BoardManager.translateToWBHeight(v, offsetY);
        ArrayList<Float> offset = new ArrayList<>();
        offset.add(offsetXPercent);
        offset.add(offsetYPercent);
        this.offset = offset;
    }

    public int getPixel() {
        return pixel;
    }

    public void setPixel(int pixel) {
        this.pixel = pixel;
    }

    public int getPs() {
        return ps;
    }

    public void setPs(int ps) {
        this.ps = ps;
    }

    public List<JsonArray> getPath() {
        return path;
    }

    public void setPath(List<JsonArray> path) {
        this.path = path;
    }

    // 只保留y为负值的点
    public int getSignPath() {
        // A null or empty path returns 0 and leaves end unchanged.
        if (path == null || path.size() <= 0) {
            return 0;
        }
        // The original list is refilled, so holders of it see the filtered points, and it must be
        // mutable; e.g. [[0.1,-0.2],[0.3,0.4]] keeps only the first point, sets end and returns 1.
        List<JsonArray> clazz = new ArrayList<>(path);
        path.clear();
        for (int i = 0; i < clazz.size(); i++) {
            JsonArray base = clazz.get(i);
            if (base.get(1).getAsFloat() < 0f) {
                path.add(base);
            }
        }
        setEnd(true);
        return path.size();
    }

    @Override
    public BoardLine clone() {
        BoardLine clone = null;
        // Fields are copied by super.clone(); on CloneNotSupportedException the stack trace is
        // printed and null is returned.
        try {
            clone = (BoardLine) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(pixel);
        dest.writeInt(ps);
        // A null path writes a null list, which the constructor reads back as an empty path.
        List<String> points = null;
        if (path != null) {
            points = new ArrayList<>();
            for (JsonArray point : path) {
                points.add(point == null ? null : point.toString());
            }
        }
        dest.writeStringList(points);
    }

    public BoardLine() {

    }

    protected BoardLine(Parcel in) {
        super(in);
        pixel = in.readInt();
        ps = in.readInt();
        // An unparceled path is a CopyOnWriteArrayList, while paths set by mergeFrom are plain
        // ArrayLists.
        path = new CopyOnWriteArrayList<>();
        offset = new ArrayList<>();
        List<String> points = in.createStringArrayList();
        if (points != null) {
            Gson gson = new Gson();
            for (String point : points) {
                path.add(gson.fromJson(point, JsonArray.class));
            }
        }
    }

    public static final Creator<BoardLine> CREATOR = new Creator<BoardLine>() {
        @Override
        public BoardLine createFromParcel(Parcel in) {
            return new BoardLine(in);
        }

        @Override
        public BoardLine[] newArray(int size) {
            return new BoardLine[size];
        }

    };

    @Override
    public String toString() {
        return "{" +
                "\"vec\":" + super.toString() +
                ",\"pixel\":" + pixel +
                ",\"ps\":" + ps +
                ",\"path\":" + (path == null ? "null" : path.size()) +
                ",\"offset\":" + offset +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void mergeFrom(BoardDrawVector vector) {
        // Static overload choice means a caller typed as BoardDrawVector needs this instanceof
        // route to reach the line merge.
        if (vector instanceof BoardLine) {
            mergeFrom((BoardLine) vector);
        } else {
            super.mergeFrom(vector);
        }
    }

    public void mergeFrom(BoardLine vector) {
        if (vector == null) {
            return;
        }
        super.mergeFrom(vector);

        // Type, ps and pixel are copied even when zero; type was already set by the base merge.
        setType(vector.getType());
        setPs(vector.getPs());
        setPixel(vector.getPixel());

        // A new list is always set, empty for a null source path, but the JsonArray points inside
        // are shared.
        List<JsonArray> path = new ArrayList<>();
        if (vector.getPath() != null) {
            path.addAll(vector.getPath());
        }
        setPath(path);

        // A null source offset keeps this line's offset; a non-null one is shared, not copied.
        if (vector.getOffset() != null) {
            setOffset(vector.getOffset());
        }
    }

    /**
     * Returns null for null; BoardLine() sets no type, so the copy's type comes only from the
     * merge.
     */
    public static BoardLine newLine(BoardLine vector) {
        if (vector == null) {
            return null;
        }
        BoardLine line = new BoardLine();
        line.mergeFrom(vector);
        return line;
    }
}
