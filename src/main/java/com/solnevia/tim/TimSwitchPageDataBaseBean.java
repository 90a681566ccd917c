/*
 * Envelope for a page-switch message sent over IM: a type string plus a BoardSwitchPageBean
 * payload, filled through its two setters.
 */
package com.solnevia.tim;

import com.solnevia.doodleview.bean.BoardSwitchPageBean;

/**
 * 通过 IM 发送的翻页消息: {type:"switchPage", data}
 */
public class TimSwitchPageDataBaseBean {
    private String type;
    private BoardSwitchPageBean data;

    public void setType(String type) {
        this.type = type;
    }

    public void setData(BoardSwitchPageBean data) {
        this.data = data;
    }
}
