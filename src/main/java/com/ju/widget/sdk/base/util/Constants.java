/*
 * Bit flags for screen orientation; the mask keeps only both orientation bits.
 */
package com.ju.widget.sdk.base.util;

/**
 * 全局常量
 */
public class Constants {
    public static final int ORIENTATION_H = 0x01;
    public static final int ORIENTATION_V = 0x02;
    public static final int ORIENTATION_MASK = 0x03;
}
