/*
 * Redo action whose constructor sets only the type; doId stays null until a caller assigns it, and
 * it is what toString prints.
 */
package com.prilalio.doodle.bean.vector;

import java.util.Locale;

public class BoardRedo extends BoardActionVector {

    public String doId;

    public BoardRedo() {
        setType("redo");
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "{\"type\":\"%s\",\"ID\":\"%s\",\"ts\":%d" +
                        "\"doId\":\"%s\"" +
                        "}",
                type, id, ts,
                doId
        );
    }
}
