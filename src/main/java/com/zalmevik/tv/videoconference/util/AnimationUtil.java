/*
 * Builds a blinking alpha animation that fades from full opacity to 0.2 over 500 ms, then fades
 * back, repeating without end.
 */
package com.zalmevik.tv.videoconference.util;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtil {

    public static Animation getAlphaAnimation(Context context){
        AlphaAnimation animation = new AlphaAnimation(1, 0.2f);
        // -1 equals Animation.INFINITE; with REVERSE each repeat alternates direction.
        animation.setRepeatCount(-1);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }
}
