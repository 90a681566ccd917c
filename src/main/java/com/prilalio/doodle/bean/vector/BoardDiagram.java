/*
 * Shape vector with a kind (such as circle or ellipse), pen pixel and fill style, point arrays,
 * rotation, size and radii. The size setters round the stored value and, for circle and ellipse
 * kinds, keep each radius at half the matching size. mergeFrom copies an edited diagram into this
 * one and newDiagram builds a fresh copy through it; both share the point JsonArray objects with
 * the source. Parcel support appends these fields after the BoardDrawVector ones.
 */
package com.prilalio.doodle.bean.vector;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.JsonAdapter;
import com.prilalio.doodle.json.IntegerTypeAdapter;
import com.prilalio.doodle.manager.BoardManager;
import com.prilalio.doodle.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 图形的矢量表述
 */
public class BoardDiagram extends BoardDrawVector implements Parcelable {
    /**
     * Radii are written by setW and setH for circle and ellipse kinds; for other kinds they change
     * only by direct assignment or merge.
     */
    public float radiusX;
    public float radiusY;
    private String kind; //图形的类型
    @JsonAdapter(IntegerTypeAdapter.class)
    private int pixel; //画笔的像素
    @JsonAdapter(IntegerTypeAdapter.class)
    private int ps; //画笔的填充方式
    private List<JsonArray> points;
    private int rotation; //旋转的角度
    private float w; //宽度
    private float h; //高度

    public BoardDiagram() {
        setType("diagram");
    }

    /**
     * Overloads are chosen by static type, so a caller holding a BoardDrawVector would reach only
     * the base merge; the instanceof check routes diagrams to the full merge.
     */
    @Override
    public void mergeFrom(BoardDrawVector vector) {
        if (vector instanceof BoardDiagram) {
            mergeFrom((BoardDiagram) vector);
        } else {
            super.mergeFrom(vector);
        }
    }

    public void mergeFrom(BoardDiagram vector) {
        if (vector == null) {
            return;
        }
        super.mergeFrom(vector);
        // w and h are copied even when zero, and before kind, so their radius updates use this
        // diagram's old kind; the radius copy at the end overrides them, leaving the radii equal
        // to the source's.
        setH(vector.getH());
        setW(vector.getW());

        if (vector.getKind() != null)
            setKind(vector.getKind());

        // Pixel and fill style are taken only when positive, so a source with 0 keeps this
        // diagram's values; rotation is not merged at all.
        if (vector.getPixel() > 0)
            setPixel(vector.getPixel());

        if (vector.getPs() > 0)
            setPs(vector.getPs());

        // The list is new but its JsonArray elements are shared, so changing a point in place, as
        // adaptOffset does, changes both diagrams.
        if (vector.getPoints() != null) {
            setPoints(new ArrayList<>(vector.getPoints()));
        }

        radiusX = vector.radiusX;
        radiusY = vector.radiusY;
    }


    /**
     * Returns null for null; the copy starts with type "diagram" and then takes the source's id,
     * type and fields through mergeFrom.
     */
    public static BoardDiagram newDiagram(BoardDiagram vector) {
        if (vector == null) {
            return null;
        }
        BoardDiagram diagram = new BoardDiagram();
        diagram.mergeFrom(vector);
        return diagram;
    }

    public List<JsonArray> getPoints() {
        return points;
    }

    public void setPoints(List<JsonArray> points) {
        this.points = points;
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
        this.w = BoardManager.round(w);

        //当尺寸改了以后,半径也跟着要改
        String kind = getKind();
        // The radius uses the unrounded argument: w = 0.5 on a circle stores round(0.5) in w and
        // round(0.25) in radiusX.
        if (Util.strEquals(kind, "circle") || Util.strEquals(kind, "ellipse")) {
            radiusX = BoardManager.round(w / 2.0F);
        }
    }

    public float getH() {
        return h;
    }

    public void setH(float h) {
        this.h = BoardManager.round(h);

        //当尺寸改了以后,半径也跟着要改
        String kind = getKind();
        // Same as setW, for the vertical size and radiusY.
        if (Util.strEquals(kind, "circle") || Util.strEquals(kind, "ellipse")) {
            radiusY = BoardManager.round(h / 2.0F);
        }
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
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

    @Deprecated
    public void adaptOffset(float offsetX, float offsetY) {
        // Deltas are taken before setX and setY move the origin: x 0.1 moved to offsetX 0.3 gives
        // moveX 0.2, so a point [0.15, 0.4] becomes [0.35, 0.4]. Each point needs at least two
        // elements and is changed in place, and points shift by the unrounded delta while x and y
        // pass through round.
        float moveX = offsetX - getX();
        float moveY = offsetY - getY();
        setX(offsetX);
        setY(offsetY);
        if (points != null) {
            for (JsonArray values : points) {
                values.set(0, new JsonPrimitive(values.get(0).getAsFloat() + moveX));
                values.set(1, new JsonPrimitive(values.get(1).getAsFloat() + moveY));
            }
        }
    }

    /**
     * Write order must match the Parcel constructor: base fields, kind, pixel, ps, points,
     * rotation, w, h, radiusX, radiusY.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(kind);
        dest.writeInt(pixel);
        dest.writeInt(ps);
        // A null points list is written as an empty list; a null entry is written as a null
        // string.
        List<String> pointValues = new ArrayList<>();
        if (points != null) {
            for (JsonArray values : points) {
                pointValues.add(values == null ? null : values.toString());
            }
        }
        dest.writeStringList(pointValues);
        dest.writeInt(rotation);
        dest.writeFloat(w);
        dest.writeFloat(h);
        dest.writeFloat(radiusX);
        dest.writeFloat(radiusY);
    }

    protected BoardDiagram(Parcel in) {
        super(in);
        kind = in.readString();
        pixel = in.readInt();
        ps = in.readInt();
        // The reader always builds a non-null points list and parses each string back with Gson.
        points = new ArrayList<>();
        Gson gson = new Gson();
        for (String value : in.createStringArrayList()) {
            points.add(gson.fromJson(value, JsonArray.class));
        }
        rotation = in.readInt();
        w = in.readFloat();
        h = in.readFloat();
        radiusX = in.readFloat();
        radiusY = in.readFloat();
    }

    public static final Creator<BoardDiagram> CREATOR = new Creator<BoardDiagram>() {
        @Override
        public BoardDiagram createFromParcel(Parcel in) {
            return new BoardDiagram(in);
        }

        @Override
        public BoardDiagram[] newArray(int size) {
            return new BoardDiagram[size];
        }
    };

    @Override
    public String toString() {
        return "{" +
                "\"kind\":\"" + kind + '\"' +
                ",\"pixel\":" + pixel +
                ",\"ps\":" + ps +
                ",\"points\":" + points +
                ",\"rotation\":" + rotation +
                ",\"w\":" + w +
                ",\"h\":" + h +
                ",\"radiusX\":" + radiusX +
                ",\"radiusY\":" + radiusY +
                ",\"x\":" + x +
                ",\"y\":" + y +
                ",\"id\":\"" + id + '\"' +
                ",\"ts\":" + ts +
                ",\"hash\":" + hashCode() +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
