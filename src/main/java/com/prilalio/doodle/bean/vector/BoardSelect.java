/*
 * Selection action with no fields of its own, so its copy helpers transfer only id and type.
 */
package com.prilalio.doodle.bean.vector;

public class BoardSelect extends BoardActionVector {

    public BoardSelect() {
        setType("sel");
    }

    /**
     * A null source leaves this object unchanged; ts is not copied either way.
     */
    public void mergeFrom(BoardSelect from) {
        if (from == null) {
            return;
        }
        this.setId(from.getId());
        this.setType(from.getType());
    }

    public static BoardSelect newSel(BoardSelect from) {
        if (from == null) {
            return null;
        }
        BoardSelect ret = new BoardSelect();
        ret.setId(from.getId());
        ret.setType(from.getType());
        return ret;
    }
}
