/*
 * Holds the app-wide image loader: setGlide ignores null, and getGlide falls back to the
 * Glide4Delegate singleton.
 */
package com.zalmevik.videoconference.libdelegate;

public class Delegate {
    private static GlideDelegate glideDelegate;


    public static void setGlide(GlideDelegate glide) {
        if(null != glide)
            glideDelegate = glide;
    }

    public static GlideDelegate getGlide() {
        if(null == glideDelegate) {
            glideDelegate = Glide4Delegate.get();
        }
        return glideDelegate;
    }
}
