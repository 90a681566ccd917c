/*
 * Serializable Gson reply envelope with req_id, a code and err pair, and data kept as a raw
 * JsonObject.
 */
package com.solnevia.doodleview.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WsResponse extends WsBaseParam implements Serializable {

    @SerializedName("req_id")
    public String reqId;

    public int code;
    public String err;
    public JsonObject data;

}
