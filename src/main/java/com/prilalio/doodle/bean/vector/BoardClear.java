/*
 * Clear action carrying the page to clear and an edit type that decides, through affect, which
 * vector ids the clear reaches.
 */
package com.prilalio.doodle.bean.vector;

import com.prilalio.doodle.utils.EditType;

/**
 * 擦除矢量, 这个是一个特殊的对象
 */
@SuppressWarnings("unused")
public class BoardClear extends BoardActionVector {
    public @EditType
    int clearType;
    public int clearPage;

    /**
     * Type 0 reaches every id, type 1 ids starting with clearId, type 2 ids not starting with it,
     * and any other type none; e.g. clearId "u1" with targetId "u1-7" gives true for 1 and false
     * for 2. targetId is only dereferenced for types 1 and 2.
     */
    public static boolean affect(@EditType int clearType, String clearId, String targetId) {
        if (clearType == 0) {
            return true;
        }
        if (clearType == 1 && targetId.startsWith(clearId)) {
            return true;
        }
        return clearType == 2 && !targetId.startsWith(clearId);
    }

    public BoardClear(int clearPage, @EditType int clearType) {
        init();
        setType("clear");
        this.clearPage = clearPage;
        this.clearType = clearType;
    }

    @Override
    public String toString() {
        return "{" +
                "\"clearPage\":" + clearPage +
                ",\"clearType\":" + clearType +
                ",\"id\":\"" + id + '\"' +
                ",\"ts\":" + ts +
                '}';
    }
}
