// Stand-in for the Minrray UT600 audio routing helper: it selects the box's mic and speaker. The
// choice is kept in the audio parameters, where MinrrayUtil reads the capture route back.
package com.mingri.util;

import android.content.Context;
import android.media.AudioManager;

public class UT600Utils {
    public static void setSpeaker(Context context, String device) {
        audio(context).setParameters("audio_output_route=" + device);
    }

    public static void setMic(Context context, String device) {
        audio(context).setParameters("cap_route=" + device);
    }

    private static AudioManager audio(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
