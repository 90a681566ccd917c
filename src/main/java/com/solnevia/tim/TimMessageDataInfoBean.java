/*
 * Holds the text and the URL content of one chat message.
 */
package com.solnevia.tim;

/**
 * 聊天消息内容(文字、图片、礼物)
 */
public class TimMessageDataInfoBean {
    private String text;
    private String url;
}
