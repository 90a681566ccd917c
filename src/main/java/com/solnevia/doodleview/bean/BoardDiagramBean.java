/*
 * Describes a vector shape such as a circle or ellipse: its kind, pen settings, rotation, size,
 * point list and radii derived from the size. For circle and ellipse kinds the size setters keep
 * radiusX and radiusY at half the width and height. mergeFrom and newDiagram copy one shape into
 * another. The Parcel pair writes and reads the fields in one shared order.
 */
package com.solnevia.doodleview.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.JsonAdapter;
import com.solnevia.doodleview.json.MiaIntegerTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 矢量图形
 */
public class BoardDiagramBean extends BoardVectorBean implements Parcelable {

    /**
     * 图形类型，例如 circle、ellipse
     */
    private String kind;
    /**
     * pixel and ps go through MiaIntegerTypeAdapter when Gson maps them.
     */
    @JsonAdapter(MiaIntegerTypeAdapter.class)
    private int pixel;
    @JsonAdapter(MiaIntegerTypeAdapter.class)
    private int ps;
    private int rotation;
    private float w, h;
    private List<JsonArray> points;

    public static final Creator<BoardDiagramBean> CREATOR = new Creator<BoardDiagramBean>() {
        @Override
        public BoardDiagramBean createFromParcel(Parcel source) {
            return new BoardDiagramBean(source);
        }

        @Override
        public BoardDiagramBean[] newArray(int size) {
            return new BoardDiagramBean[size];
        }
    };

    /**
     * Only setW and setH keep these in step with w and h, and only for circle and ellipse kinds;
     * mergeFrom and the Parcel pair copy them directly.
     */
    public float radiusX;
    public float radiusY;

    public BoardDiagramBean() {
        // The no-arg constructor tags each new shape as "diagram"; mergeFrom later overwrites the
        // type with the source's.
        setType("diagram");
    }

    public void mergeFrom(BoardDiagramBean bean) {
        if (bean == null) {
            return;
        }
        setID(bean.getID());
        setType(bean.getType());
        setTs(bean.getTs());
        setX(bean.getX());
        setY(bean.getY());
        setEnd(false);
        // Sizes are set before the kind, so any radii they derive use this bean's old kind; the
        // source's radii are copied at the end anyway, so the final radii always match the source.
        setH(bean.getH());
        setW(bean.getW());
        if (bean.getColor() != null) {
            setColor(bean.getColor());
        }
        if (bean.getKind() != null) {
            setKind(bean.getKind());
        }
        // Zero or negative pixel and ps count as unset and keep this bean's own values; null
        // color, kind and points likewise keep the current ones.
        if (bean.getPixel() > 0) {
            setPixel(bean.getPixel());
        }
        if (bean.getPs() > 0) {
            setPs(bean.getPs());
        }
        if (bean.getPoints() != null) {
            // The list is new, but the JsonArray points inside are shared with the source, so
            // in-place edits such as adaptOffset show up in both.
            setPoints(new ArrayList<>(bean.getPoints()));
        }
        this.radiusX = bean.radiusX;
        this.radiusY = bean.radiusY;
    }

    public static BoardDiagramBean newDiagram(BoardDiagramBean bean) {
        if (bean == null) {
            return null;
        }
        BoardDiagramBean newBean = new BoardDiagramBean();
        newBean.mergeFrom(bean);
        return newBean;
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
        this.w = w;
        String kind = getKind();
        // The kind match ignores case. For example, kind "Circle" with w 40 gives radiusX 20,
        // while any other kind leaves radiusX unchanged. setKind does not recompute radii, so set
        // the kind before the size.
        if ("circle".equalsIgnoreCase(kind) || "ellipse".equalsIgnoreCase(kind)) {
            this.radiusX = w / 2;
        }
    }

    public float getH() {
        return h;
    }

    public void setH(float h) {
        this.h = h;
        String kind = getKind();
        if ("circle".equalsIgnoreCase(kind) || "ellipse".equalsIgnoreCase(kind)) {
            this.radiusY = h / 2;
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

    /**
     * 移动到新位置，并将点集平移相同的距离
     */
    @Deprecated
    public void adaptOffset(float x, float y) {
        // Each point moves by the same delta as the anchor. For example, moving from x 10 to x 15
        // gives diffX 5, so point [3, 7] becomes [8, 7] when y is unchanged. Every point must hold
        // at least two numbers.
        float diffX = x - getX();
        float diffY = y - getY();
        setX(x);
        setY(y);
        if (this.points != null) {
            for (JsonArray point : points) {
                point.set(0, new JsonPrimitive(point.get(0).getAsFloat() + diffX));
                point.set(1, new JsonPrimitive(point.get(1).getAsFloat() + diffY));
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: kind, pixel, ps, points, rotation, w, h, radiusX, radiusY.
        super.writeToParcel(dest, flags);
        dest.writeString(this.kind);
        dest.writeInt(this.pixel);
        dest.writeInt(this.ps);
        // A null points list is written as a null string list, and the reader then leaves points
        // as an empty list.
        List<String> pointStrings = null;
        if (this.points != null) {
            pointStrings = new ArrayList<>();
            for (JsonArray point : this.points) {
                pointStrings.add(point == null ? null : point.toString());
            }
        }
        dest.writeStringList(pointStrings);
        dest.writeInt(this.rotation);
        dest.writeFloat(this.w);
        dest.writeFloat(this.h);
        dest.writeFloat(this.radiusX);
        dest.writeFloat(this.radiusY);
    }


    protected BoardDiagramBean(Parcel in) {
        super(in);
        this.kind = in.readString();
        this.pixel = in.readInt();
        this.ps = in.readInt();
        this.points = new ArrayList<>();
        List<String> pointStrings = in.createStringArrayList();
        if (pointStrings != null) {
            Gson gson = new Gson();
            for (String pointString : pointStrings) {
                this.points.add(gson.fromJson(pointString, JsonArray.class));
            }
        }
        this.rotation = in.readInt();
        this.w = in.readFloat();
        this.h = in.readFloat();
        this.radiusX = in.readFloat();
        this.radiusY = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
