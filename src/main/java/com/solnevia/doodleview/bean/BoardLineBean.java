/*
 * Describes a drawn stroke: pen size, point interval, the list of JSON point arrays and an offset
 * list. newLine copies one stroke into a new bean, clone makes a shallow copy, and toString prints
 * a compact JSON-like summary. The Parcel pair writes pen size, interval and points as JSON
 * strings after the parent's fields.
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

public class BoardLineBean extends BoardVectorBean implements Parcelable {

    //    直线图形
    @JsonAdapter(MiaIntegerTypeAdapter.class)
    private int pixel;//画笔像素大小
    @JsonAdapter(MiaIntegerTypeAdapter.class)
    private int ps;//传递坐标点的间隔

    private List<JsonArray> path;//坐标点集
    private List<Float> offset;

    public static BoardLineBean newLine(BoardLineBean bean) {
        if (bean == null) {
            return null;
        }
        BoardLineBean newBean = new BoardLineBean();
        // Unlike the image and magnifier copy helpers, this copies the end flag and color as they
        // are, with no checks.
        newBean.setEnd(bean.isEnd());
        newBean.setY(bean.getY());
        newBean.setX(bean.getX());
        newBean.setType(bean.getType());
        newBean.setTs(bean.getTs());
        newBean.setID(bean.getID());
        newBean.setColor(bean.getColor());
        newBean.setPs(bean.getPs());
        newBean.setPixel(bean.getPixel());
        // The path list is new, but its JsonArray points are shared with the source. The offset
        // list itself is shared, not copied, and a null source path becomes an empty list.
        List<JsonArray> newPathArray = new ArrayList<>();
        if (bean.getPath() != null) {
            newPathArray.addAll(bean.getPath());
        }
        if (bean.getOffset() != null) {
            newBean.setOffset(bean.getOffset());
        }
        newBean.setPath(newPathArray);
        return newBean;
    }

    public List<Float> getOffset() {
        return offset;
    }

    public void setOffset(List<Float> offset) {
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

    @Override
    public BoardLineBean clone() {
        // super.clone gives a shallow copy, so the path and offset lists are shared with the
        // original. Returns null if super.clone throws CloneNotSupportedException.
        BoardLineBean newBean = null;
        try {
            newBean = (BoardLineBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return newBean;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.pixel);
        dest.writeInt(this.ps);
        // A null path is written as a null string list and read back as an empty list. offset is
        // not written, so an unparcelled bean always has an empty offset list.
        List<String> points = null;
        if (this.path != null) {
            points = new ArrayList<>();
            for (JsonArray point : this.path) {
                points.add(point == null ? null : point.toString());
            }
        }
        dest.writeStringList(points);
    }

    public BoardLineBean() {
    }

    protected BoardLineBean(Parcel in) {
        super(in);
        this.pixel = in.readInt();
        this.ps = in.readInt();
        this.path = new ArrayList<>();
        this.offset = new ArrayList<>();
        List<String> points = in.createStringArrayList();
        if (points != null) {
            Gson gson = new Gson();
            for (String point : points) {
                // Each point is parsed back from its JSON text with one Gson instance shared
                // across the loop.
                this.path.add(gson.fromJson(point, JsonArray.class));
            }
        }
    }

    public static final Creator<BoardLineBean> CREATOR = new Creator<BoardLineBean>() {
        @Override
        public BoardLineBean createFromParcel(Parcel source) {
            return new BoardLineBean(source);
        }

        @Override
        public BoardLineBean[] newArray(int size) {
            return new BoardLineBean[size];
        }
    };

    @Override
    public String toString() {
        // path is shown as its size, not its points. For example, a 12-point stroke prints
        // "path":12, and a null path prints null.
        return "{" + "\"vec\":" +
                super.toString() +
                ",\"pixel\":" +
                pixel +
                ",\"ps\":" +
                ps +
                ",\"path\":" +
                (path == null ? "null" : path.size()) +
                ",\"offset\":" +
                offset +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
