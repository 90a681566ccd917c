/*
 * Envelope for a vector message sent over IM: a type string plus a BoardSendTimBaseBean payload,
 * filled through its two setters.
 */
package com.solnevia.tim;

import com.solnevia.doodleview.bean.BoardSendTimBaseBean;

/**
 * 通过 IM 发送的矢量消息: {type:"vector", data}
 */
public class TimVectorDataBaseBean {
    private String type;
    private BoardSendTimBaseBean data;

    public void setType(String type) {
        this.type = type;
    }

    public void setData(BoardSendTimBaseBean data) {
        this.data = data;
    }
}
