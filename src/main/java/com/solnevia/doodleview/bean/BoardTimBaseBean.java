/*
 * Holds a board message as received: the sender nickname, page number, board id and the vector
 * list kept as an undecoded Gson JsonArray. page and wbid are read through the Mia adapters named
 * on them.
 */
package com.solnevia.doodleview.bean;

import com.google.gson.JsonArray;
import com.google.gson.annotations.JsonAdapter;
import com.solnevia.doodleview.json.MiaIntegerTypeAdapter;
import com.solnevia.doodleview.json.MiaLongTypeAdapter;

public class BoardTimBaseBean {


    public String senderNick;

    @JsonAdapter(MiaIntegerTypeAdapter.class)
    private int page;

    @JsonAdapter(MiaLongTypeAdapter.class)
    private long wbid;


    private JsonArray vectors;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public long getWbid() {
        return wbid;
    }

    public void setWbid(long wbid) {
        this.wbid = wbid;
    }


    public JsonArray getVectors() {
        return vectors;
    }

    public void setVectors(JsonArray vectors) {
        this.vectors = vectors;
    }
}
