/*
 * Recover action that names its target by doId and carries a doFor string; target is transient, so
 * Gson neither writes nor reads the resolved object.
 */
package com.prilalio.doodle.bean.vector;

import java.util.Locale;

public class BoardRecover extends BoardActionVector {
    public String doId;
    public transient BoardVector target;
    public String doFor;

    public BoardRecover(String doId, String doFor) {
        init();
        type = "recover";
        this.doId = doId;
        this.doFor = doFor;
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
