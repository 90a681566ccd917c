/*
 * Holds the landscape screen size as mutable statics. The values start at 1920x1080 and are
 * replaced when another class writes them.
 */
package com.solnevia.doodleview.utils;

/**
 * 屏幕宽高(横屏), BoardMain.initSize 设置
 */
public class Param {
    public static int SCREEN_W = 1920;
    public static int SCREEN_H = 1080;
}
