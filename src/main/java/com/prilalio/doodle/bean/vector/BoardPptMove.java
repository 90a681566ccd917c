/*
 * Records a move within a page as an action carrying a page number and a move count, which Gson
 * writes as "pptPage" and "pptMoveCount".
 */
package com.prilalio.doodle.bean.vector;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class BoardPptMove extends BoardActionVector {

    @SerializedName("pptPage")
    public int page; //页数
    @SerializedName("pptMoveCount")
    public int moveCount;

    public BoardPptMove(int page, int moveCount) {
        // init gives each new move its own id and server timestamp before the type is tagged.
        init();
        setType("pptMove");
        this.page = page;
        this.moveCount = moveCount;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "{\"type\":\"%s\",\"ID\":\"%s\",\"ts\":%d" +
                        "\"moveCount\":\"%s\"" +
                        "}",
                type, id, ts,
                moveCount
        );
    }
}
