/*
 * Marks a selection by ID and type only. mergeFrom copies those two fields into this bean and
 * newSel copies them into a fresh one; both ignore a null source.
 */
package com.solnevia.doodleview.bean;

public class BoardSelBean extends BoardVectorBean {

    public void mergeFrom(BoardSelBean bean) {
        if (bean == null) {
            return;
        }
        setID(bean.getID());
        setType(bean.getType());
    }

    public static BoardSelBean newSel(BoardSelBean bean) {
        if (bean == null) {
            return null;
        }
        BoardSelBean newBean = new BoardSelBean();
        newBean.setID(bean.getID());
        newBean.setType(bean.getType());
        return newBean;
    }
}
