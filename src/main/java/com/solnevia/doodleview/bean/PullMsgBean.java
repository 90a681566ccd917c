/*
 * Holds a batch of server messages fetched to catch up. Each entry pairs a method name with raw
 * JSON data, so callers can choose how to parse the data from the method.
 */
package com.solnevia.doodleview.bean;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * 补拉的服务器消息
 */
public class PullMsgBean {
    /**
     * Null until filled from JSON; the class has no setter or constructor that sets it.
     */
    private List<MsgListBean> msg_list;

    public List<MsgListBean> getMsg_list() {
        return msg_list;
    }

    public static class MsgListBean {
        private String method;
        private JsonElement data;

        public String getMethod() {
            return method;
        }

        public JsonElement getData() {
            return data;
        }
    }
}
