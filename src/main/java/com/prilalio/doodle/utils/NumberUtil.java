/*
 * Parses trimmed text as an int. Null, non-numeric or out-of-range input gives 0, so "4.2" yields
 * 0.
 */
package com.prilalio.doodle.utils;

/**
 * 数字解析
 */
public class NumberUtil {

    public static int str2Int(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
