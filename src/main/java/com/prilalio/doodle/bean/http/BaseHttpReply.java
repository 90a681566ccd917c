/*
 * Reply envelope holding a status code, a message and raw JSON data.
 */
package com.prilalio.doodle.bean.http;

import com.google.gson.JsonObject;

/**
 * 网络请求回执
 */
public class BaseHttpReply {
    public int code;
    public String message;
    public JsonObject data;
}
