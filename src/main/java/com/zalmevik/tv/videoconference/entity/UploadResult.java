/*
 * Result of an upload read through Gson; file_id and file_url map onto fileId and fileUrl, and
 * code stays -1 when the key is absent.
 */
package com.zalmevik.tv.videoconference.entity;

import com.google.gson.annotations.SerializedName;

public class UploadResult {
    public int code = -1;
    public String message;
    @SerializedName(value = "file_id")
    public int fileId;
    @SerializedName(value = "file_url")
    public String fileUrl;
}
