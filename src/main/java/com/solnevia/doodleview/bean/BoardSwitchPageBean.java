/*
 * Carries a board page-switch event on top of the base vector fields: page size, current and total
 * page, resource and WBID identifiers, an image-mode flag and a page image URL. Gson reads the
 * numeric and boolean fields through the Mia type adapters named in the annotations. Android
 * Parcel transport goes through writeToParcel and the Parcel constructor, which must use the same
 * field order. Width and height fall back to the Param screen values when read through their
 * getters while unset.
 */
package com.solnevia.doodleview.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.solnevia.doodleview.json.MiaBooleanTypeAdapter;
import com.solnevia.doodleview.json.MiaIntegerTypeAdapter;
import com.solnevia.doodleview.json.MiaLongTypeAdapter;
import com.solnevia.doodleview.utils.Param;

public class BoardSwitchPageBean extends BoardVectorBean {
    /**
     * Parcel factory that goes through the protected Parcel constructor, so the base fields are
     * restored before this class's own fields.
     */
    public static final Parcelable.Creator<BoardSwitchPageBean> CREATOR =
            new Parcelable.Creator<BoardSwitchPageBean>() {
                @Override
                public BoardSwitchPageBean createFromParcel(Parcel in) {
                    return new BoardSwitchPageBean(in);
                }

                @Override
                public BoardSwitchPageBean[] newArray(int size) {
                    return new BoardSwitchPageBean[size];
                }
            };
    private float w;
    private float h;
    @JsonAdapter(MiaLongTypeAdapter.class)
    private long resource;
    @JsonAdapter(MiaIntegerTypeAdapter.class)
    private int totalPage;

    /**
     * 图片模式
     */
    @JsonAdapter(MiaBooleanTypeAdapter.class)
    private boolean imageMode;
    @JsonAdapter(MiaLongTypeAdapter.class)
    private long WBID;
    @JsonAdapter(MiaIntegerTypeAdapter.class)
    private int curPage;
    private String url;


    // Images larger than 3000x3000 pixels get an OSS resize suffix that fits the longer side to 3000.
    public String getResizeUrl() {
        // Reads the raw fields rather than getW/getH, so checkSize never runs here and an unset
        // size gives an area of 0 and the plain URL. Example: w=6000, h=2000 gives 12,000,000,
        // which is above 9,000,000; the wide branch sets fw=3000 and
        // fh=(int)(3000*2000/6000)=1000, so the suffix ends in h_1000,w_3000.
        if (url != null && w * h > 3000 * 3000) {
            final int canvas = 3000;
            int fw;
            int fh;
            // Equal sides take the else branch and give 3000 by 3000.
            if (w > h) {
                fw = canvas;
                fh = (int) (fw * h / w);
            } else {
                fh = canvas;
                fw = (int) (fh * w / h);
            }
            return url + "?x-oss-process=image/resize,m_fixed,h_" + fh + ",w_" + fw;
        }
        return url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Replaces both sides with Param.SCREEN_W and Param.SCREEN_H when either one is zero or
     * negative. The replacement is written into the fields, so writeToParcel stores it too once a
     * getter has run.
     */
    private void checkSize() {
        if (w <= 0 || h <= 0) {
            w = Param.SCREEN_W;
            h = Param.SCREEN_H;
        }
    }

    public float getW() {
        checkSize();
        return w;
    }

    public void setW(float w) {
        this.w = w;
    }

    public float getH() {
        checkSize();
        return h;
    }

    public void setH(float h) {
        this.h = h;
    }

    public long getResource() {
        return resource;
    }

    public void setResource(long resource) {
        this.resource = resource;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public boolean getImageMode() {
        return imageMode;
    }

    public void setImageMode(boolean imageMode) {
        this.imageMode = imageMode;
    }

    public long getWBID() {
        return WBID;
    }

    public void setWBID(long WBID) {
        this.WBID = WBID;
    }

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public BoardSwitchPageBean() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, and the order here must match the Parcel constructor field for
        // field; imageMode travels as a single byte, 1 or 0.
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.w);
        dest.writeFloat(this.h);
        dest.writeLong(this.resource);
        dest.writeInt(this.totalPage);
        dest.writeByte(this.imageMode ? (byte) 1 : (byte) 0);
        dest.writeLong(this.WBID);
        dest.writeInt(this.curPage);
        dest.writeString(this.url);
    }

    protected BoardSwitchPageBean(Parcel in) {
        super(in);
        this.w = in.readFloat();
        this.h = in.readFloat();
        this.resource = in.readLong();
        this.totalPage = in.readInt();
        this.imageMode = in.readByte() != 0;
        this.WBID = in.readLong();
        this.curPage = in.readInt();
        this.url = in.readString();
    }

    @Override
    public String toString() {
        // Produces JSON-like text that nests the base toString under "vec" and adds only curPage
        // and totalPage.
        return "{"
                + "\"vec\":"
                + super.toString()
                + ","
                + "\"curPage\":"
                + curPage
                + ","
                + "\"totalPage\":"
                + totalPage
                + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
