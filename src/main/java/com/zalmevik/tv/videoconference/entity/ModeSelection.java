/*
 * Describes one selectable option as ints: an id, a name, selected and normal images and an
 * optional description. The four-argument constructor leaves modeDesc at 0. The five-argument one
 * takes modeDesc third, before the two image values.
 */
package com.zalmevik.tv.videoconference.entity;

/**
 * 选项配置信息
 */
public class ModeSelection {
    // 选项的id
    public int mode;
    // 选项的名称
    public int modeName;
    // 选项选中时图片
    public int modeImgSelected;
    // 选项未选中时图片
    public int modeImgNormal;
    // 选项描述
    public int modeDesc;

    public ModeSelection(int mode, int modeName, int modeImgSelected, int modeImgNormal) {
        this.mode = mode;
        this.modeName = modeName;
        this.modeImgSelected = modeImgSelected;
        this.modeImgNormal = modeImgNormal;
    }

    public ModeSelection(int mode, int modeName, int modeDesc, int modeImgSelected, int modeImgNormal) {
        this.mode = mode;
        this.modeName = modeName;
        this.modeDesc = modeDesc;
        this.modeImgSelected = modeImgSelected;
        this.modeImgNormal = modeImgNormal;
    }
}
