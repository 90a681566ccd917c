/*
 * Gson bean for starting a whiteboard; only roomCode is renamed, and the other fields serialize
 * under their own names.
 */
package com.solnevia.doodleview.bean;

import com.google.gson.annotations.SerializedName;

public class WsBoardStartParam {

    public String title;

    @SerializedName("room_code")
    public String roomCode;

    public long material_id;

    public boolean is_material_converting;
}
