/*
 * Checks audio gains against the inclusive range zero to sixteen.
 */
package com.zalmezo.library.audio;

public class AudioContants {

    static boolean getVolumeRange(int gain){
        // min 0 --- max 16
        return (0 <= gain) && (gain <= 16);
    }

}
