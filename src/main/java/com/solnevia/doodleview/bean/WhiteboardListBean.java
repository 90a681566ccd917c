/*
 * Holds a room's list of whiteboards. Each entry carries the board id, its title and the id of the
 * material it shows, and is read through getters only.
 */
package com.solnevia.doodleview.bean;

import java.util.ArrayList;

/**
 * 房间的白板列表
 */
public class WhiteboardListBean {
    /**
     * Null until filled from JSON, because no setter or constructor assigns it.
     */
    private ArrayList<WhiteboardInfoBean> whiteboard_list;

    public ArrayList<WhiteboardInfoBean> getWhiteboard_list() {
        return whiteboard_list;
    }

    public static class WhiteboardInfoBean {
        private long id;
        private String title;
        private long material_id;

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public long getMaterial_id() {
            return material_id;
        }
    }
}
