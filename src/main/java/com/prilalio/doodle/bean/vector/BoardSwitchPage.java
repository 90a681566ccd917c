/*
 * Page-switch record keyed by wbId and curPage, with a stored size that is replaced by the screen
 * constants when read while unset. same compares position only, while equals and hashCode also
 * include the raw size, and getIndex turns the position into a string key. lastWbId and lastPage
 * are transient and not written to the Parcel, so neither Gson nor parcelling carries them.
 */
package com.prilalio.doodle.bean.vector;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.prilalio.doodle.content.Constant;
import com.prilalio.doodle.json.IntegerTypeAdapter;

import java.util.Locale;
import java.util.Objects;

public class BoardSwitchPage extends BoardVector {

    public transient long lastWbId;
    public transient int lastPage;
    private float w;
    private float h;
    @SerializedName("WBID")
    public long wbId;
    @JsonAdapter(IntegerTypeAdapter.class)
    public int curPage;
    @JsonAdapter(IntegerTypeAdapter.class)
    public int totalPage;

    public void checkSize(){
        // If either value is zero or negative both are replaced, so w 1080 with h 0 becomes
        // SCREEN_W by SCREEN_H and the valid 1080 is lost.
        if(w<=0 || h <=0){
            w = Constant.SCREEN_W;
            h = Constant.SCREEN_H;
        }
    }

    public boolean same(BoardSwitchPage other) {
        // Ignores w, h and totalPage, so two switches to the same page with different sizes match
        // here although equals returns false for them.
        return other!=null && wbId == other.wbId && curPage == other.curPage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BoardSwitchPage that = (BoardSwitchPage) o;
        // Reads the raw fields without checkSize, so an object whose size is still 0 differs from
        // one whose getters have already filled it from the screen constants.
        return Float.compare(that.w, w) == 0 &&
                Float.compare(that.h, h) == 0 &&
                wbId == that.wbId &&
                curPage == that.curPage;
    }

    @Override
    public int hashCode() {
        return Objects.hash(w, h, wbId, curPage);
    }

    public String getIndex() {
        // For example wbId 12 and curPage 3 give "12_3".
        return wbId +"_"+ curPage;
    }

    public float getW() {
        // Reading can write: an unset size is filled from the screen constants before being
        // returned.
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

    public BoardSwitchPage() {
        type = "switchPage";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.w);
        dest.writeFloat(this.h);
        dest.writeLong(this.wbId);
        dest.writeInt(this.curPage);
        dest.writeInt(this.totalPage);
    }

    protected BoardSwitchPage(Parcel in) {
        super(in);
        this.w = in.readFloat();
        this.h = in.readFloat();
        this.wbId = in.readLong();
        this.curPage = in.readInt();
        this.totalPage = in.readInt();
    }

    public static final Parcelable.Creator<BoardSwitchPage> CREATOR = new Parcelable.Creator<BoardSwitchPage>() {
        @Override
        public BoardSwitchPage createFromParcel(Parcel source) {
            return new BoardSwitchPage(source);
        }

        @Override
        public BoardSwitchPage[] newArray(int size) {
            return new BoardSwitchPage[size];
        }
    };

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "{\"vec\":%s,\"wbId\":%d,\"curPage\":%d,\"totalPage\":%d,\"w\":%s,\"h\":%s}",
                super.toString(),
                wbId,
                curPage, totalPage,
                w,
                h
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
