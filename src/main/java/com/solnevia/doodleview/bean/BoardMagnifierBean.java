/*
 * Describes a magnifier on the board by its size, on top of the shared vector fields. newMagnifier
 * builds a copy, sizes go through BoardManagerControl.round, and the Parcel pair writes and reads
 * w then h after the parent's fields.
 */
package com.solnevia.doodleview.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.solnevia.doodleview.manager.BoardManagerControl;

public class BoardMagnifierBean extends BoardVectorBean implements Parcelable {
    //  放大镜
    private float w, h;

    public static BoardMagnifierBean newMagnifier(BoardMagnifierBean bean) {
        if (bean == null) {
            return null;
        }
        BoardMagnifierBean newMag = new BoardMagnifierBean();
        // Only positive sizes and a non-empty color are copied. The copy is always marked not
        // ended, and its type, first set to "magnifier" by the constructor, is replaced with the
        // source's.
        if (bean.getH() > 0) {
            newMag.setH(bean.getH());
        }
        if (bean.getW() > 0) {
            newMag.setW(bean.getW());
        }
        if (bean.getColor() != null && bean.getColor().length() > 0) {
            newMag.setColor(bean.getColor());
        }
        newMag.setEnd(false);
        newMag.setID(bean.getID());
        newMag.setTs(bean.getTs());
        newMag.setType(bean.getType());
        newMag.setX(bean.getX());
        newMag.setY(bean.getY());
        return newMag;
    }

    public float getW() {
        return w;
    }

    public void setW(float w) {
        this.w = BoardManagerControl.round(w);
    }

    public float getH() {
        return h;
    }

    public void setH(float h) {
        this.h = BoardManagerControl.round(h);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay in step with the reads in the Parcel constructor: w first, then h.
        dest.writeFloat(this.w);
        dest.writeFloat(this.h);
    }

    public BoardMagnifierBean() {
        // Only the no-arg constructor calls setType; the Parcel constructor does not.
        setType("magnifier");
    }

    protected BoardMagnifierBean(Parcel in) {
        super(in);
        this.w = in.readFloat();
        this.h = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BoardMagnifierBean> CREATOR = new Creator<BoardMagnifierBean>() {
        @Override
        public BoardMagnifierBean createFromParcel(Parcel source) {
            return new BoardMagnifierBean(source);
        }

        @Override
        public BoardMagnifierBean[] newArray(int size) {
            return new BoardMagnifierBean[size];
        }
    };
}
