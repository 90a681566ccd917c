/*
 * Gson bean for a whiteboard event: annotated fields bind snake_case keys, while material_id and
 * title bind by field name.
 */
package com.solnevia.doodleview.bean;

import com.google.gson.annotations.SerializedName;

public class WsBoardCallback {
    @SerializedName("room_code")
    public String roomCode;
    @SerializedName("wb_id")
    public long wbId;
    @SerializedName("user_id")
    public String userId;
    public long material_id;
    public String title;
}
