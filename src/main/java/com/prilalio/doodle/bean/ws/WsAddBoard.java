/*
 * Gson bean for one board entry whose snake_case keys (wb_id, wb_type, file_id, file_type,
 * wb_param) map to the camelCase fields. toString renders the entry as JSON-like text.
 */
package com.prilalio.doodle.bean.ws;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WsAddBoard implements Serializable {
    @SerializedName("wb_id")
    public long wbId = 0;

    @SerializedName("wb_type")
    public short wbType;

    @SerializedName("file_id")
    public int fileId;

    @SerializedName("file_type")
    public short fileType;

    @SerializedName("wb_param")
    public String wbParam;//文件白板：0-初始状态 1-已追加签名内容 2-已发起签字功能。

    @Override
    public String toString() {
        // Only wbId is left bare; the other numbers are wrapped in quotes, so a fileId of 7 prints
        // as "fileId":"7".
        return "{\"wbId\":" + wbId +
                ",\"wbType\":\"" + wbType + "\"" +
                ",\"fileId\":\"" + fileId + "\"" +
                ",\"fileType\":\"" + fileType + "\"" +
                ",\"wbParam\":\"" + wbParam + "\"" +
                '}';
    }
}
