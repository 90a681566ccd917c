/*
 * A Gson model of a person that maps the hi_open_id, hi_name and hi_avatar_url keys onto short
 * fields.
 */
package com.zalmevik.tv.videoconference.im;

import com.google.gson.annotations.SerializedName;

public class CallPerson {
    @SerializedName("hi_open_id")
    public String hiid;
    @SerializedName("hi_name")
    public String name;
    @SerializedName("hi_avatar_url")
    public String avatar;
}
