/*
 * Text drawing element with size, font and background values that travels through Gson and a
 * Parcel. Copies go through mergeFrom, which overwrites only the fields the source has actually
 * set, and realFontSize scales the stored font size by BoardManager's getWbWidth value.
 */
package com.prilalio.doodle.bean.vector;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.prilalio.doodle.json.IntegerTypeAdapter;
import com.prilalio.doodle.manager.BoardManager;

public class BoardText extends BoardDrawVector implements Parcelable {
    //尺寸
    private double h;
    private double w;
    //字号:高度
    private double fontSize;
    //注意, 此需要后于字号处理
    private String text;
    private String fontName;
    /**
     * ps is read and written through IntegerTypeAdapter by Gson; realFontSize treats zero or
     * negative as unset.
     */
    @JsonAdapter(IntegerTypeAdapter.class)
    private int ps;
    private String bgColor;

    public int getPs() {
        return ps;
    }

    public void setPs(int ps) {
        this.ps = ps;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Null in gives null out; any field the source leaves unset stays at its default in the copy.
     */
    public static BoardText newText(BoardText from) {
        if (from == null) {
            return null;
        }
        BoardText ret = new BoardText();
        ret.mergeFrom(from);
        return ret;
    }

    @Override
    public void mergeFrom(BoardDrawVector from) {
        // Sends a BoardText that arrives typed as the wider class to the overload below, so
        // text-specific fields are not skipped.
        if (from instanceof BoardText) {
            mergeFrom((BoardText) from);
        } else {
            super.mergeFrom(from);
        }
    }

    public void mergeFrom(BoardText from) {
        if (from == null) {
            return;
        }

        // A super call runs the parent's implementation directly, so it cannot loop back through
        // the override above.
        super.mergeFrom(from);

        // Each field below is copied only when set: a non-empty font name, a positive font size,
        // ps, h and w, and non-null text, where an empty string still counts as set.
        if (from.getFontName() != null && from.getFontName().length() > 0) {
            this.setFontName(from.getFontName());
        }
        if (from.getFontSize() > 0) {
            this.setFontSize(from.getFontSize());
        }
        if (from.getPs() > 0) {
            this.setPs(from.getPs());
        }
        if (from.getH() > 0) {
            this.setH(from.getH());
        }
        if (from.getText() != null) {
            this.setText(from.getText());
        }
        if (from.getW() > 0) {
            this.setW(from.getW());
        }
        // bgColor is copied unconditionally, so a null in the source clears this one.
        this.setBgColor(from.getBgColor());
    }

    public double getH() {
        return h;
    }

    public void setH(double h) {
        this.h = h;
    }

    public double getW() {
        return w;
    }

    public void setW(double w) {
        this.w = w;
    }

    public double getFontSize() {
        return fontSize;
    }

    public void setFontSize(double fontSize) {
        this.fontSize = fontSize;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public double realFontSize() {
        // Example: fontSize 24 with a width of 1920 and ps 0 falls back to 960, giving 24*1920/960
        // = 48; with ps 1920 the result is 24.
        double bufW = fontSize * BoardManager.getInstance().getWbWidth();
        int myPs = (getPs() > 0) ? getPs() : 960;
        return bufW / myPs;
    }

    public BoardText() {
        super();
        setType("text");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order h, w, fontSize, text, fontName, ps, bgColor after the parent's fields must
        // match the Parcel constructor exactly.
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.h);
        dest.writeDouble(this.w);
        dest.writeDouble(this.fontSize);
        dest.writeString(this.text);
        dest.writeString(this.fontName);
        dest.writeInt(this.ps);
        dest.writeString(this.bgColor);
    }

    protected BoardText(Parcel in) {
        super(in);
        this.h = in.readDouble();
        this.w = in.readDouble();
        this.fontSize = in.readDouble();
        this.text = in.readString();
        this.fontName = in.readString();
        this.ps = in.readInt();
        this.bgColor = in.readString();
    }

    public static final Parcelable.Creator<BoardText> CREATOR = new Parcelable.Creator<BoardText>() {
        @Override
        public BoardText createFromParcel(Parcel source) {
            return new BoardText(source);
        }

        @Override
        public BoardText[] newArray(int size) {
            return new BoardText[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
