/*
 * Shared part of a whiteboard message payload: the sender nickname plus the board id and page,
 * which are read through custom number adapters.
 */
package com.prilalio.doodle.bean.tim;

import com.google.gson.annotations.JsonAdapter;
import com.prilalio.doodle.json.IntegerTypeAdapter;
import com.prilalio.doodle.json.LongTypeAdapter;

/**
 * Tim消息的资料部分
 */
public abstract class TimDataBase {
    public String senderNick;//发送人的昵称
    @JsonAdapter(LongTypeAdapter.class)
    public long wbid;//所属使用的白板
    @JsonAdapter(IntegerTypeAdapter.class)
    public int page;//所属使用的白板页
}
