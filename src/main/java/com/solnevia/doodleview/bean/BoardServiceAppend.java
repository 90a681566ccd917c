/*
 * Holds a page range for a whiteboard: start and end page, finish and convert flags, a material id
 * and the list of page images. It is Parcelable: writeToParcel and the Parcel constructor exchange
 * the fields in one fixed order. toString prints most of them as text.
 */
package com.solnevia.doodleview.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.solnevia.doodleview.net.data.DetailRequestBean;

import java.util.ArrayList;

public class BoardServiceAppend implements Parcelable {
    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to size arrays of them.
     */
    public static final Creator<BoardServiceAppend> CREATOR = new Creator<BoardServiceAppend>() {
        @Override
        public BoardServiceAppend createFromParcel(Parcel source) {
            return new BoardServiceAppend(source);
        }

        @Override
        public BoardServiceAppend[] newArray(int size) {
            return new BoardServiceAppend[size];
        }
    };
    /**
     * Elements are DetailRequestBean.ImagesBean; the Parcel constructor passes that class's loader
     * so readList can rebuild them.
     */
    private ArrayList<DetailRequestBean.ImagesBean> image_list;
    private int end_page;//结束页
    private boolean is_finish;//结束标志
    private int convert_flag;//转换标志
    private int material_id;//材料ID
    private int start_page;//开始页
    private long wb_id;//白板ID

    public int getEnd_page() {
        return end_page;
    }

    public void setEnd_page(int end_page) {
        this.end_page = end_page;
    }

    public boolean isIs_finish() {
        return is_finish;
    }

    public void setIs_finish(boolean is_finish) {
        this.is_finish = is_finish;
    }

    public int getMaterial_id() {
        return material_id;
    }

    public void setMaterial_id(int material_id) {
        this.material_id = material_id;
    }

    public int getStart_page() {
        return start_page;
    }

    public void setStart_page(int start_page) {
        this.start_page = start_page;
    }

    public long getWb_id() {
        return wb_id;
    }

    public void setWb_id(long wb_id) {
        this.wb_id = wb_id;
    }

    public ArrayList<DetailRequestBean.ImagesBean> getImage_list() {
        return image_list;
    }

    public void setImage_list(ArrayList<DetailRequestBean.ImagesBean> image_list) {
        this.image_list = image_list;
    }

    public int getConvert_flag() {
        return convert_flag;
    }

    public void setConvert_flag(int convert_flag) {
        this.convert_flag = convert_flag;
    }

    @Override
    public String toString() {
        // convert_flag is left out of this text.
        return "BoardServiceAppend{" +
                "end_page=" + end_page +
                ", is_finish=" + is_finish +
                ", material_id=" + material_id +
                ", start_page=" + start_page +
                ", wb_id=" + wb_id +
                ", image_list=" + image_list +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor exactly: end_page, is_finish, material_id,
        // start_page, wb_id, convert_flag, image_list.
        dest.writeInt(this.end_page);
        // The flag goes as one byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte(this.is_finish ? (byte) 1 : (byte) 0);
        dest.writeInt(this.material_id);
        dest.writeInt(this.start_page);
        dest.writeLong(this.wb_id);
        dest.writeInt(this.convert_flag);
        dest.writeList(this.image_list);
    }

    public BoardServiceAppend() {
    }

    protected BoardServiceAppend(Parcel in) {
        // Reads mirror writeToParcel one for one, so adding a field means adding it at the same
        // place in both.
        this.end_page = in.readInt();
        this.is_finish = in.readByte() != 0;
        this.material_id = in.readInt();
        this.start_page = in.readInt();
        this.wb_id = in.readLong();
        this.convert_flag = in.readInt();
        // image_list starts as a fresh ArrayList that readList fills, so after unparcelling it is
        // never null.
        this.image_list = new ArrayList<>();
        in.readList(this.image_list, DetailRequestBean.ImagesBean.class.getClassLoader());
    }
}
