/*
 * Incoming reply: req_id, a numeric code, an err text and data kept as a raw Gson JsonObject, so
 * the shape of data is not fixed here.
 */
package com.prilalio.doodle.bean.ws;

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
