/*
 * Drives the device LED through the VhdControlManager obtained from the "vhdservice" system
 * service: it sets colors from a whitelist, sets states given as strings, and reads back the state
 * and color. The manager is looked up once, on the first getInstance call, and kept statically.
 * When it is null, the setters do nothing and the getters return fallbacks.
 */
package com.zalmezo.library;

import android.app.VhdControlManager;
import android.content.Context;

import static com.zalmezo.library.led.LedColor.LED_BLUE;
import static com.zalmezo.library.led.LedColor.LED_GOLD;
import static com.zalmezo.library.led.LedColor.LED_GREEN;
import static com.zalmezo.library.led.LedColor.LED_ORANGE;
import static com.zalmezo.library.led.LedColor.LED_PURPLE;
import static com.zalmezo.library.led.LedColor.LED_RED;
import static com.zalmezo.library.led.LedColor.LED_WHITE;
import static com.zalmezo.library.led.LedColor.LED_YELLOW;

public class LedManager {

    private static LedManager instance;
    private static VhdControlManager mVhdControlManager;

    public static LedManager getInstance(Context context){
        if(null == instance){
            instance = new LedManager();
            mVhdControlManager =
                    (VhdControlManager) context.getSystemService("vhdservice");
        }
        return instance;
    }

    @Deprecated
    private void setLedColor(int color){
        if(null != mVhdControlManager){
            mVhdControlManager.setLedColor(color);
        }
    }

    public void setSupportColor(int color) {
        // The color must equal one of the eight LedColor constants. Any other int is rejected
        // here, such as 0x00FF0000, which is red without its alpha byte. The check runs before the
        // manager is consulted, so an invalid color throws even when no manager is available.
        if(color != LED_BLUE &&
                color != LED_GREEN &&
                color != LED_PURPLE &&
                color != LED_RED &&
                color != LED_ORANGE &&
                color != LED_GOLD &&
                color != LED_YELLOW &&
                color != LED_WHITE) {
            throw new IllegalArgumentException("Unexpected Color: " + color);
        } else {
            if(null != mVhdControlManager){
                mVhdControlManager.setLedColor(color);
            }
        }
    }

    public void setLedState(String state){
        if(null != mVhdControlManager){
            mVhdControlManager.setLedState(state);
        }
    }

    public String getCurrentLedState(){
        if(null != mVhdControlManager){
            return mVhdControlManager.getCurrentLedState();
        }
        return null;
    }

    public String getCurrentLedColorHex(){
        if(null != mVhdControlManager){
            return mVhdControlManager.getCurrentLedColorHex();
        }
        return null;
    }

    /**
     * Returns 0 when the manager is missing; no accepted LedColor value is 0, since each one
     * carries 0xFF in its top byte.
     */
    public int getCurrentLedColorToInt(){
        if(null != mVhdControlManager){
            return mVhdControlManager.getCurrentLedColorToInt();
        }
        return 0;
    }
}
