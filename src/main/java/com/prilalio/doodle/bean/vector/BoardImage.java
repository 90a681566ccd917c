/*
 * Image vector: a server URL, rotation and size on top of the drawing fields. getResizeUrl asks
 * the storage service for a scaled image when w times h exceeds nine million, mergeFrom takes only
 * the source's set values, and Parcel support appends url, rotation, w and h after the base
 * fields.
 */
package com.prilalio.doodle.bean.vector;

import android.os.Parcel;
import android.os.Parcelable;

import com.prilalio.doodle.manager.BoardManager;

/**
 * 图像的矢量表述
 */
public class BoardImage extends BoardDrawVector implements Parcelable {
    private String url; //图像的完整存储服务器URL
    private int rotation; //旋转的角度
    private float w; //矩形的宽度
    private float h; //矩形的高度

    public String getResizeUrl() {
        // The long side becomes 3000 and the other scales with truncation: w 6000 and h 4000 give
        // an area of 24,000,000, ow 3000 and oh (int)(4000*3000/6000) = 2000. Equal sides take the
        // else branch, giving 3000 by 3000.
        if (url != null && w * h > 9_000_000) { //超过900万像素时, 通过OSS把长边缩小为3000
            int ow, oh;
            if (w > h) {
                ow = 3000;
                oh = (int) (h * 3000 / w);
            } else {
                oh = 3000;
                ow = (int) (w * 3000 / h);
            }
            return url + "?x-oss-process=image/resize,m_fixed,h_" + oh + ",w_" + ow;
        } else {
            return url;
        }
    }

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
        this.w = BoardManager.round(w);
    }

    public float getH() {
        return h;
    }

    public void setH(float h) {
        this.h = BoardManager.round(h);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeInt(rotation);
        dest.writeFloat(w);
        dest.writeFloat(h);
    }

    public BoardImage() {
        setType("image");
    }

    protected BoardImage(Parcel in) {
        super(in);
        url = in.readString();
        rotation = in.readInt();
        w = in.readFloat();
        h = in.readFloat();
    }

    public static final Creator<BoardImage> CREATOR = new Creator<BoardImage>() {
        @Override
        public BoardImage createFromParcel(Parcel in) {
            return new BoardImage(in);
        }

        @Override
        public BoardImage[] newArray(int size) {
            return new BoardImage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void mergeFrom(BoardDrawVector vector) {
        // Overloads are resolved by static type, so this instanceof check is what sends images to
        // the typed merge.
        if (vector instanceof BoardImage) {
            mergeFrom((BoardImage) vector);
        } else {
            super.mergeFrom(vector);
        }
    }

    public void mergeFrom(BoardImage vector) {
        if (vector == null) {
            return;
        }
        super.mergeFrom(vector);

        // Only positive sizes, a non-empty url and a non-zero rotation are taken, so a merge
        // cannot reset them; e.g. rotation 90 merged with a source at 0 stays 90.
        if (vector.getH() > 0) {
            setH(vector.getH());
        }
        if (vector.getW() > 0) {
            setW(vector.getW());
        }
        if (vector.getUrl() != null && vector.getUrl().length() > 0) {
            setUrl(vector.getUrl());
        }
        if (vector.getRotation() != 0) {
            setRotation(vector.getRotation());
        }
    }

    /**
     * Returns null for null; otherwise a new image of type "image" that then takes the source's
     * base fields and set values.
     */
    public static BoardImage newImage(BoardImage vector) {
        if (vector == null) {
            return null;
        }
        BoardImage line = new BoardImage();
        line.mergeFrom(vector);
        return line;
    }
}
