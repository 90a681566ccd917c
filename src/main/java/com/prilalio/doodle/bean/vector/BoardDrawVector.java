/*
 * Base for drawable vectors: position, colour and an end flag that are serialized, plus transient
 * edit state (clear records, edit, remove and undo flags) that Gson skips and Parcel writing
 * leaves out. mergeFrom and syncState copy an edited vector's data and state into an existing one.
 * Subclasses extend both the merge and the Parcel write with their own fields, reading them back
 * in the same order.
 */
package com.prilalio.doodle.bean.vector;

import android.os.Parcel;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.google.gson.annotations.JsonAdapter;
import com.prilalio.doodle.json.BooleanTypeAdapter;
import com.prilalio.doodle.manager.BoardManager;

import java.util.Collections;
import java.util.Set;

/**
 * 白板绘制矢量的基类, 主要集成绘制过程中会用到的信息
 */
@SuppressWarnings("unused")
public abstract class BoardDrawVector extends BoardVector {
    public float x; //x轴的百分比坐标
    public float y; //y轴的百分比坐标
    private String color; //画笔的颜色
    @JsonAdapter(BooleanTypeAdapter.class)
    private boolean end;  //true:代表操作已经结束了

    /**
     * Records the clears applied to this vector; it is a synchronized set, and syncState refills
     * it in place rather than replacing it.
     */
    public final transient Set<String> clear = Collections.synchronizedSet(new ArraySet<>(4)); //这个对象被清理的记录

    public transient boolean edit;
    public transient boolean remove;

    /**
     * 是否是撤销创建
     */
    public transient boolean undoCreate;

    /**
     * 是否是撤销编辑
     */
    public transient boolean undoEdit;

    public BoardDrawVector() {
    }

    protected BoardDrawVector(Parcel in) {
        super(in);
        x = in.readFloat();
        y = in.readFloat();
        color = in.readString();
        end = in.readByte() != 0;
    }

    /**
     * 合并新的Vector进来, 用于合并编辑操作产生的修改
     */
    public void mergeFrom(BoardDrawVector vector) {
        if (vector == null) {
            return;
        }
        // id, type, ts and end are copied unconditionally, while color is kept when the source's
        // color is null or empty.
        id = vector.getId();
        type = vector.getType();

        ts = vector.getTs();
        end = vector.end;

        // Coordinates go through the setters so they pass through BoardManager.round.
        setX(vector.getX());
        setY(vector.getY());

        if (!TextUtils.isEmpty(vector.color)) {
            color = vector.color;
        }

        syncState(vector);
    }


    /**
     * 使用另一个矢量的状态
     */
    public void syncState(BoardDrawVector vec) {
        // undoEdit is not copied; the clear set is emptied and refilled because the field is
        // final.
        edit = vec.edit;
        load = vec.load;
        remove = vec.remove;
        undoCreate = vec.undoCreate;
        //清除以前的副本
        clear.clear();
        clear.addAll(vec.clear);
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public float getX() {
        return x;
    }

    public void setX(float xp) {
        this.x = BoardManager.round(xp);
    }

    public float getY() {
        return y;
    }

    public void setY(float yp) {
        this.y = BoardManager.round(yp);
    }

    public String getColor() {
        // Appends "ff" to a seven-character value and stores it, e.g. "#1a2b3c" becomes
        // "#1a2b3cff", so this getter changes the field and later calls see nine characters.
        if (color != null && color.length() == 7) {
            //不应该出现7位的颜色
            color += "ff";
        }
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Writes the base fields, then these four; subclasses append theirs after, in the order their
     * Parcel constructors read them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeString(color);
        // end travels as a byte, 1 or 0, and the constructor reads any non-zero byte as true.
        dest.writeByte((byte) (end ? 1 : 0));
    }

    @Override
    public String toString() {
        return "{" +
                "\"type\":\"" + type + '\"' +
                ",\"ID\":\"" + id + '\"' +
                ",\"ts\":" + ts +
                ",\"x\":" + x +
                ",\"y\":" + y +
                ",\"color\":" + color +
                ",\"end\":" + end +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
