/*
 * Holds a video or media item on the board: URL, title, kind and status strings, owner id, size,
 * duration, rotation, an int ps and two play timestamps, on top of the base vector fields.
 * newVideo builds a fresh bean from a received one, and mergeFrom applies a later update onto an
 * existing one. Both skip zero or negative numbers and null or empty strings, so an update only
 * overwrites what it carries. getResizeUrl adds an image-resize query for large sizes, and Parcel
 * transport appends these fields after the base ones.
 */
package com.solnevia.doodleview.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BoardVideoBean extends BoardVectorBean implements Parcelable {
    public static final Parcelable.Creator<BoardVideoBean> CREATOR =
            new Parcelable.Creator<BoardVideoBean>() {
                @Override
                public BoardVideoBean createFromParcel(Parcel in) {
                    return new BoardVideoBean(in);
                }

                @Override
                public BoardVideoBean[] newArray(int size) {
                    return new BoardVideoBean[size];
                }
            };
    private String url;
    private int duration;
    private long owner;
    private float w;
    private float h;

    /**
     * 手动操作时间
     */
    private long manualPlayTs;
    /**
     * 自动更新时间戳
     */
    private long autoPlayTs;
    private String status;
    private String title;
    private String kind;
    /**
     * newVideo and mergeFrom copy ps and rotation only when positive, so neither can be set back
     * to 0 through them.
     */
    private int ps;
    private int rotation;


    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    /**
     * Returns null for null input. Sizes, owner, ps and rotation are copied only when positive,
     * duration and manualPlayTs when zero or more, and strings only when non-empty. autoPlayTs,
     * kind and the identity and position fields are copied as they are, and end is cleared.
     */
    public static BoardVideoBean newVideo(BoardVideoBean value) {
        if (value == null) {
            return null;
        }
        BoardVideoBean vec = new BoardVideoBean();
        if (value.getH() > 0) {
            vec.setH(value.getH());
        }
        if (value.getOwner() > 0) {
            vec.setOwner(value.getOwner());
        }

        if (value.getManualPlayTs() >= 0) {
            vec.setManualPlayTs(value.getManualPlayTs());
        }
        vec.setAutoPlayTs(value.getAutoPlayTs());

        if (value.getW() > 0) {
            vec.setW(value.getW());
        }
        if (value.getPs() > 0) {
            vec.setPs(value.getPs());
        }
        if (value.getRotation() > 0) {
            vec.setRotation(value.getRotation());
        }
        if (value.getDuration() >= 0) {
            vec.setDuration(value.getDuration());
        }
        if (value.getColor() != null && value.getColor().length() > 0) {
            vec.setColor(value.getColor());
        }

        if (value.getStatus() != null && value.getStatus().length() > 0) {
            vec.setStatus(value.getStatus());
        }
        if (value.getTitle() != null && value.getTitle().length() > 0) {
            vec.setTitle(value.getTitle());
        }
        if (value.getUrl() != null && value.getUrl().length() > 0) {
            vec.setUrl(value.getUrl());
        }

        vec.setEnd(false);
        vec.setID(value.getID());
        vec.setTs(value.getTs());
        vec.setType(value.getType());
        vec.setX(value.getX());
        vec.setY(value.getY());

        vec.setKind(value.getKind());

        return vec;
    }

    /**
     * vec must be non-null, because its getters are called without a check. Here duration must be
     * positive, so an update with duration 0 keeps the current value, and kind is taken only when
     * non-null. ID, type, ts, x and y always overwrite the current values, and end is cleared.
     */
    public void mergeFrom(BoardVideoBean vec) {
        if (vec.getH() > 0) {
            this.setH(vec.getH());
        }
        if (vec.getOwner() > 0) {
            this.setOwner(vec.getOwner());
        }
        if (vec.getManualPlayTs() >= 0) {
            this.setManualPlayTs(vec.getManualPlayTs());
        }
        // autoPlayTs has no guard, so an update that carries 0 resets it to 0.
        this.setAutoPlayTs(vec.getAutoPlayTs());
        if (vec.getW() > 0) {
            this.setW(vec.getW());
        }
        if (vec.getPs() > 0) {
            this.setPs(vec.getPs());
        }
        if (vec.getRotation() > 0) {
            this.setRotation(vec.getRotation());
        }
        if (vec.getDuration() > 0) {
            this.setDuration(vec.getDuration());
        }
        if (vec.getColor() != null && vec.getColor().length() > 0) {
            this.setColor(vec.getColor());
        }
        if (vec.getStatus() != null && vec.getStatus().length() > 0) {
            this.setStatus(vec.getStatus());
        }
        if (vec.getTitle() != null && vec.getTitle().length() > 0) {
            this.setTitle(vec.getTitle());
        }
        if (vec.getUrl() != null && vec.getUrl().length() > 0) {
            this.setUrl(vec.getUrl());
        }

        if (vec.getKind() != null) {
            this.setKind(vec.getKind());
        }
        this.setID(vec.getID());
        this.setType(vec.getType());
        this.setEnd(false);
        this.setTs(vec.getTs());
        this.setX(vec.getX());
        this.setY(vec.getY());
    }


    // Images larger than 3000x3000 pixels get an OSS resize suffix that fits the longer side to 3000.
    public String getResizeUrl() {
        // Unlike the page-switch bean, there is no fallback size here, so a bean whose w or h is
        // still 0 returns the plain URL. Example: w=2400, h=4000 gives 9,600,000, which is above
        // 9,000,000; h is the larger side, so fh=3000 and fw=(int)(3000*2400/4000)=1800.
        if (url != null && w * h > 3000 * 3000) {
            final int canvas = 3000;
            int fw;
            int fh;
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

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getManualPlayTs() {
        return manualPlayTs;
    }

    public void setManualPlayTs(long manualPlayTs) {
        this.manualPlayTs = manualPlayTs;
    }

    public long getAutoPlayTs() {
        return autoPlayTs;
    }

    public void setAutoPlayTs(long autoPlayTs) {
        this.autoPlayTs = autoPlayTs;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getOwner() {
        return owner;
    }

    public void setOwner(long owner) {
        this.owner = owner;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public float getW() {
        return w;
    }

    public void setW(float w) {
        this.w = w;
    }

    public float getH() {
        return h;
    }

    public void setH(float h) {
        this.h = h;
    }


    public BoardVideoBean() {
        super();
    }

    public int getPs() {
        return ps;
    }

    public void setPs(int ps) {
        this.ps = ps;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these twelve fields back in the same order after the base
        // fields, so a new field must be added at the same place in both.
        super.writeToParcel(dest, flags);
        dest.writeString(this.url);
        dest.writeInt(this.duration);
        dest.writeLong(this.owner);
        dest.writeFloat(this.w);
        dest.writeFloat(this.h);
        dest.writeLong(this.manualPlayTs);
        dest.writeLong(this.autoPlayTs);
        dest.writeString(this.status);
        dest.writeString(this.title);
        dest.writeString(this.kind);
        dest.writeInt(this.ps);
        dest.writeInt(this.rotation);
    }

    protected BoardVideoBean(Parcel in) {
        super(in);
        this.url = in.readString();
        this.duration = in.readInt();
        this.owner = in.readLong();
        this.w = in.readFloat();
        this.h = in.readFloat();
        this.manualPlayTs = in.readLong();
        this.autoPlayTs = in.readLong();
        this.status = in.readString();
        this.title = in.readString();
        this.kind = in.readString();
        this.ps = in.readInt();
        this.rotation = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
