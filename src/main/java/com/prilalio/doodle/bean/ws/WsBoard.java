/*
 * Gson model of one whiteboard in a board list: id, type, current and total page, a sign-state
 * string and, for file boards, a nested WsFile with its pages. sortFile reorders picture pages,
 * checkTotal raises the page total and isSignSuccess reads the sign state, all on this object in
 * place.
 */
package com.prilalio.doodle.bean.ws;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.prilalio.doodle.content.Constant;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class WsBoard implements Serializable {
    @SerializedName("wb_id")
    public long wbId = 0;

    @SerializedName("wb_type")
    public short wbType;

    /**
     * Any wbType other than 1, including the default 0, counts as not a file board.
     */
    public boolean isFile() {
        return wbType == 1;
    }

    public WsFile wbFile; //文件白板：文件 当type=1时有效

    public static class WsFile implements Serializable {
        @SerializedName("file_id")
        public int fileId;

        @SerializedName("file_type")
        public int fileType; //文件类型(0-图片 1-H5)

        /**
         * fileType 1 is H5 and 0 is a picture; any other value makes both isH5 and isPic false.
         */
        public boolean isH5() {
            return fileType == 1;
        }

        public boolean isPic() {
            return fileType == 0;
        }

        @SerializedName("wb_file_list")
        public List<WsFilePage> fileList;

        @Override
        public String toString() {
            return "{" +
                    "\"fileId\":" + fileId +
                    ",\"fileType\":" + fileType +
                    ",\"fileList\":" + ((fileList == null) ? "null" : fileList.toString()) +
                    '}';
        }
    }


    @SerializedName("cur_page_no")
    public short curPage;

    @SerializedName("total_page")
    public int totalPage;

    @SerializedName("wb_param")
    public String wbParam;//文件白板：0-初始状态 1-已追加签名内容 2-已发起签字功能。

    @Override
    public String toString() {
        return "{" +
                "\"wbId\":" + wbId +
                ",\"wbType\":" + wbType +
                ",\"curPage\":" + curPage +
                ",\"totalPage\":" + totalPage +
                ",\"wbFile\":" + ((wbFile == null) ? "null" : wbFile.toString()) +
                ",\"wbParam\":\"" + wbParam + "\"" +
                '}';
    }

    public static class WsFilePage implements Serializable {
        @SerializedName("file_no")
        public int fileNo; //页号

        public String url;

        @Override
        public String toString() {
            return "{" +
                    "\"fileNo\":" + fileNo +
                    ",\"url\":\"" + url + "\"" +
                    '}';
        }
    }

    /**
     * Sorts the page list in place by ascending fileNo, so pages 3,1,2 become 1,2,3. Does nothing
     * when wbFile or its list is null or when the file is not a picture.
     */
    public void sortFile() {
        if (wbFile != null && wbFile.fileList != null && wbFile.isPic())
            Collections.sort(wbFile.fileList, (page, page1) -> page.fileNo - page1.fileNo);
    }

    /**
     * Keeps totalPage as a running maximum: with totalPage 5, checkTotal(3) returns 5 unchanged
     * and checkTotal(8) stores and returns 8.
     */
    public int checkTotal(int total) {
        if (total > totalPage) totalPage = total;
        return totalPage;
    }

    /**
     * True only when wbParam is exactly Constant.SignTag.SIGN_SUCCESS ("2"); TextUtils.equals
     * gives false for a null wbParam.
     */
    public boolean isSignSuccess() {
        return TextUtils.equals(Constant.SignTag.SIGN_SUCCESS, wbParam);
    }
}
