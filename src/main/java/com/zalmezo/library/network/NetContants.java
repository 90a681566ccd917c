/*
 * Returns true when the value, trimmed of surrounding whitespace, has at least eight characters.
 */
package com.zalmezo.library.network;

public class NetContants {

    public static boolean getDefaultRange(String value){
        return value.trim().length() >= 8;
    }
}
