/*
 * Describes an image placed on the board: its url, rotation and size. newImage builds a fresh copy
 * and mergeFrom updates this one, both skipping empty or zero source values. getResizeUrl adds a
 * size-limiting suffix to the url for very large images. Width and height pass through
 * BoardManagerControl.round on every set, and the Parcel pair keeps a fixed field order.
 */
package com.solnevia.doodleview.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.solnevia.doodleview.manager.BoardManagerControl;

public class BoardImageBean extends BoardVectorBean implements Parcelable {
    //  图片
    private String url;
    private int rotation;
    private float w, h;

    public static BoardImageBean newImage(BoardImageBean bean) {
        if (bean == null) {
            return null;
        }
        BoardImageBean newMag = new BoardImageBean();
        // Only positive sizes, non-empty color and url, and a non-zero rotation are copied;
        // otherwise the new bean keeps its defaults. The copy is always marked not ended.
        if (bean.getH() > 0) {
            newMag.setH(bean.getH());
        }
        if (bean.getW() > 0) {
            newMag.setW(bean.getW());
        }
        if (bean.getColor() != null && bean.getColor().length() > 0) {
            newMag.setColor(bean.getColor());
        }
        if (bean.getUrl() != null && bean.getUrl().length() > 0) {
            newMag.setUrl(bean.getUrl());
        }
        if (bean.getRotation() != 0) {
            newMag.setRotation(bean.getRotation());
        }
        newMag.setEnd(false);
        newMag.setID(bean.getID());
        newMag.setTs(bean.getTs());
        newMag.setType(bean.getType());
        newMag.setX(bean.getX());
        newMag.setY(bean.getY());
        return newMag;
    }

    /**
     * Unlike newImage, this leaves ID, type and color alone and only updates size, url, rotation,
     * timestamp and position.
     */
    public void mergeFrom(BoardImageBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.getH() > 0) {
            setH(bean.getH());
        }
        if (bean.getW() > 0) {
            setW(bean.getW());
        }
        if (bean.getUrl() != null && bean.getUrl().length() > 0) {
            setUrl(bean.getUrl());
        }
        if (bean.getRotation() != 0) {
            setRotation(bean.getRotation());
        }
        setEnd(false);
        setTs(bean.getTs());
        setX(bean.getX());
        setY(bean.getY());

    }

    /***
     * 返回缩放后的url
     * @return resizeUrl
     */
    public String getResizeUrl() {
        String resizeUrl = url;
        float maxZoom = 3000f;
        // Only images whose area exceeds 3000 × 3000 get the suffix. The longer side is fixed at
        // 3000 and the other is scaled to keep the ratio; for example, w 6000 and h 4000 give
        // h_2000,w_3000. When w equals h, both stay 3000.
        if (resizeUrl != null && w * h > maxZoom * maxZoom) {
            final String tailOfUrl = "?x-oss-process=image/resize,m_fixed";
            int resizeH = 3000;
            int resizeW = 3000;
            if (w > h){
                resizeH = (int) (h * resizeH / w);
            }else {
                resizeW = (int) (w * resizeW / h);
            }
            resizeUrl += tailOfUrl + ",h_" + resizeH + ",w_" + resizeW;
        }
        return resizeUrl;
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
        // Rounded through BoardManagerControl.round, so the copies made by newImage and mergeFrom
        // store the rounded value too.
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
        // Written after the parent's fields in the order url, rotation, w, h, which the Parcel
        // constructor must read back in the same order.
        dest.writeString(this.url);
        dest.writeInt(this.rotation);
        dest.writeFloat(this.w);
        dest.writeFloat(this.h);
    }

    public BoardImageBean() {
    }

    protected BoardImageBean(Parcel in) {
        super(in);
        this.url = in.readString();
        this.rotation = in.readInt();
        this.w = in.readFloat();
        this.h = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BoardImageBean> CREATOR = new Creator<BoardImageBean>() {
        @Override
        public BoardImageBean createFromParcel(Parcel source) {
            return new BoardImageBean(source);
        }

        @Override
        public BoardImageBean[] newArray(int size) {
            return new BoardImageBean[size];
        }
    };
}
