/*
 * Groups a page number, a wbid, the sender's nickname and a list of vector beans into one message
 * body.
 */
package com.solnevia.doodleview.bean;

import java.util.List;

/**
 * 发送基类，包含VectorBean列表
 */

public class BoardSendTimBaseBean {
    private int page;
    private long wbid;
    public String senderNick;
    /**
     * The list may hold any BoardVectorBean subtype, such as lines, images or removals.
     */
    private List<BoardVectorBean> vectors;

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

    public List<BoardVectorBean> getVectors() {
        return vectors;
    }

    public void setVectors(List<BoardVectorBean> vectors) {
        this.vectors = vectors;
    }
}
