/*
 * Holds a text item on the board: box size, font name and size, the text, a background color and
 * an int ps, on top of the base position, color and identity fields. newText builds a fresh copy
 * of a received item, and mergeFrom folds a later update into an existing one. Both treat zero
 * sizes and null or empty strings as not given. realFontSize turns the stored font size into a
 * drawing size using the board width from BoardManagerControl, and the Parcel fields follow the
 * base fields in a fixed order.
 */
package com.solnevia.doodleview.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.solnevia.doodleview.manager.BoardManagerControl;

public class BoardTextBean extends BoardVectorBean implements Parcelable {
    public static final Parcelable.Creator<BoardTextBean> CREATOR =
            new Parcelable.Creator<BoardTextBean>() {
                @Override
                public BoardTextBean createFromParcel(Parcel in) {
                    return new BoardTextBean(in);
                }

                @Override
                public BoardTextBean[] newArray(int size) {
                    return new BoardTextBean[size];
                }
            };
    private double h;
    private double w;
    private double fontSize;
    private String text;
    private String fontName;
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
     * Returns null for null input. Only positive sizes and non-empty font names are copied, so a
     * zero or missing value leaves the new bean's default. Text, color, ps, bgColor and the
     * identity and position fields are copied as they are, and end is always cleared.
     */
    public static BoardTextBean newText(BoardTextBean value) {
        if (value == null) {
            return null;
        }
        BoardTextBean vec = new BoardTextBean();
        if (value.getFontName() != null && value.getFontName().length() > 0) {
            vec.setFontName(value.getFontName());
        }
        if (value.getFontSize() > 0) {
            vec.setFontSize(value.getFontSize());
        }
        if (value.getH() > 0) {
            vec.setH(value.getH());
        }
        if (value.getText() != null) {
            vec.setText(value.getText());
        }
        if (value.getW() > 0) {
            vec.setW(value.getW());
        }

        // getColor on the source may append "ff" to a seven-character color and store it on the
        // source before it is copied.
        vec.setColor(value.getColor());

        vec.setEnd(false);
        vec.setID(value.getID());
        vec.setTs(value.getTs());
        vec.setType(value.getType());
        vec.setX(value.getX());
        vec.setY(value.getY());
        vec.setPs(value.getPs());
        vec.setBgColor(value.getBgColor());
        return vec;
    }

    /**
     * Unlike newText, ID and type are never changed, color is taken only when non-empty, and ps
     * only when positive. bgColor, ts, x and y always overwrite the current values, so a null
     * bgColor in the update clears this one.
     */
    public void mergeFrom(BoardTextBean vec) {
        if (vec == null) {
            return;
        }
        if (vec.getFontName() != null && vec.getFontName().length() > 0) {
            this.setFontName(vec.getFontName());
        }
        if (vec.getFontSize() > 0) {
            this.setFontSize(vec.getFontSize());
        }
        if (vec.getPs() > 0) {
            this.setPs(vec.getPs());
        }
        if (vec.getH() > 0) {
            this.setH(vec.getH());
        }
        if (vec.getText() != null) {
            this.setText(vec.getText());
        }
        if (vec.getW() > 0) {
            this.setW(vec.getW());
        }
        if (vec.getColor() != null && vec.getColor().length() > 0) {
            this.setColor(vec.getColor());
        }
        this.setBgColor(vec.getBgColor());

        this.setEnd(false);
        this.setTs(vec.getTs());
        this.setX(vec.getX());
        this.setY(vec.getY());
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

    // Scales the font size to the board width (relative to a 512 wide board) with a size-dependent factor.
    public double realFontSize() {
        // Factor by band: below 9 it is 0.55, from 9 up to 12 it is 0.57, from 12 up to 20 it is
        // 0.56, and 20 and above it is 0.6. Example: fontSize 10 on a width of 1024 gives
        // 0.57*10*1024/512 = 11.4.
        double coe;
        if (fontSize < 9) {
            coe = 0.55 * fontSize * BoardManagerControl.getInstance().getWBWidth() / 512;
        } else if (fontSize < 12) {
            coe = 0.57 * fontSize * BoardManagerControl.getInstance().getWBWidth() / 512;
        } else if (fontSize < 20) {
            coe = 0.56 * fontSize * BoardManagerControl.getInstance().getWBWidth() / 512;
        } else {
            coe = 0.6 * fontSize * BoardManagerControl.getInstance().getWBWidth() / 512;
        }

        return coe;
    }

    public BoardTextBean() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written after the base fields; the Parcel constructor must read h, w, fontSize, text,
        // fontName, ps and bgColor in exactly this order.
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.h);
        dest.writeDouble(this.w);
        dest.writeDouble(this.fontSize);
        dest.writeString(this.text);
        dest.writeString(this.fontName);
        dest.writeInt(this.ps);
        dest.writeString(this.bgColor);
    }

    protected BoardTextBean(Parcel in) {
        super(in);
        this.h = in.readDouble();
        this.w = in.readDouble();
        this.fontSize = in.readDouble();
        this.text = in.readString();
        this.fontName = in.readString();
        this.ps = in.readInt();
        this.bgColor = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
