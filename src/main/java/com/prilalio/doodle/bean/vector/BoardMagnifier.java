/*
 * Holds a magnifier action's four float values, each stored after passing through
 * BoardManager.round, and carries them across a Parcel. newMagnifier builds a separate copy, and
 * writeToParcel and the Parcel constructor must keep the same field order after the parent's
 * fields.
 */
package com.prilalio.doodle.bean.vector;

import android.os.Parcel;
import android.os.Parcelable;

import com.prilalio.doodle.manager.BoardManager;

public class BoardMagnifier extends BoardActionVector implements Parcelable {

    private float w;
    private float h;
    private float x;
    private float y;

    /**
     * A null source gives null. Otherwise a fresh instance copies id, ts, type, x and y
     * unconditionally, while h and w are copied only when positive, so a source holding -3 or 0
     * leaves the copy's value at its default 0.
     */
    public static BoardMagnifier newMagnifier(BoardMagnifier from) {
        if (from == null) {
            return null;
        }
        BoardMagnifier ret = new BoardMagnifier();
        if (from.getH() > 0) ret.setH(from.getH());
        if (from.getW() > 0) ret.setW(from.getW());
        ret.setId(from.getId());
        ret.setTs(from.getTs());
        ret.setType(from.getType());
        ret.setX(from.getX());
        ret.setY(from.getY());
        return ret;
    }

    public float getW() {
        return w;
    }

    public void setW(float w) {
        this.w = BoardManager.round(w);
    }

    public float getH() {
        return h;
    }

    public void setH(float h) {
        this.h = BoardManager.round(h);
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = BoardManager.round(x);
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = BoardManager.round(y);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first because the Parcel constructor calls super(in) before reading its
        // own; w, h, x, y then follow in exactly the order they are read back, and changing one
        // side alone garbles every parcelled instance.
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.w);
        dest.writeFloat(this.h);
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
    }

    public BoardMagnifier() {
        super();
        // BoardVector.noUndo also checks for this class, so magnifier actions are kept out of
        // undo.
        setType("magnifier");
    }

    protected BoardMagnifier(Parcel in) {
        super(in);
        this.w = in.readFloat();
        this.h = in.readFloat();
        this.x = in.readFloat();
        this.y = in.readFloat();
    }

    public static final Parcelable.Creator<BoardMagnifier> CREATOR = new Parcelable.Creator<BoardMagnifier>() {
        @Override
        public BoardMagnifier createFromParcel(Parcel source) {
            return new BoardMagnifier(source);
        }

        @Override
        public BoardMagnifier[] newArray(int size) {
            return new BoardMagnifier[size];
        }
    };
}
