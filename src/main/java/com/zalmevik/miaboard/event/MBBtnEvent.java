/*
 * Carries a toolbar button action as an int code from Type, with a clear scope from ClearType and
 * a close-directly flag. Of the two constructors, only the two-argument one sets the flag.
 */
package com.zalmevik.miaboard.event;

public class MBBtnEvent {

    /**
     * Leaves closeDirectly false and clearType at DEFAULT (-1) until a caller assigns them.
     */
    public MBBtnEvent(int type) {
        this.type = type;
    }

    public MBBtnEvent(int type, boolean closeDirectly) {
        this.type = type;
        this.closeDirectly = closeDirectly;
    }

    public int type;
    public int clearType = ClearType.DEFAULT;
    public boolean closeDirectly;

    public @interface Type {
        /**
         * 关闭面板
         */
        int CLOSE = 0;
        /**
         * 发起/关闭许可
         */
        int PERMIT = 1;
        int SELECT = 2;
        int CLEAR = 3;
        /**
         * 打开菜单
         */
        int MENU = 4;

        /**
         * 拍照
         */
        int CAMERA = 5;

        /**
         * 麦克风
         */
        int MIC = 6;

        int STAMP = 7;
        /**
         * 开合影
         */
        int GROUP_PHOTO = 8;
        int SAVE_COMMENT = 9;

    }

    public @interface ClearType {
        /**
         * 默认
         */
        int DEFAULT = -1;
        /**
         * 清除所有窗口
         */
        int ALL = 0;
        /**
         * 仅自己的窗口
         */
        int SELF = 1;
    }
}
