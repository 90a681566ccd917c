/*
 * Throws NullPointerException with msg if newVal == state by reference, or if newState is true.
 */
package com.zalmezo.library.common;

public class VhdUtils {

    public static void StateChecked(String newVal , String state, boolean newState, String msg){
        if(newVal == state || newState) {
            throw new NullPointerException(msg);
        }
    }

}
