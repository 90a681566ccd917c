/*
 * Packages audio requests as broadcasts: output requests go on "action.intent.AudioOut" with a
 * boolean state, and input requests go on "action.intent.AudioIn" with the raw state string and a
 * stringified value. VhdAudioConfig validates IDs and gains before calling here.
 */
package com.zalmezo.library.audio;

import android.content.Context;
import android.content.Intent;

public class Audio {
    /**
     * @param state "1" for gain, otherwise mute
     * @param id audioOut ID
     * @param value gain or mute value
     * */
    static void sendAudioOutMsg(Context context,String state, String id, String value) {
        Intent intent = new Intent("action.intent.AudioOut");
        intent.putExtra("extra_audio_out_state",isGain(state));
        intent.putExtra("extra_audio_out_id", id);
        intent.putExtra("extra_audio_out_value",value);
        context.sendBroadcast(intent);
    }

    static void sendAudioInMsg(Context context,String state, String id, Object value) {
        Intent intent = new Intent("action.intent.AudioIn");
        intent.putExtra("extra_audio_in_state",state);
        intent.putExtra("extra_audio_in_id",id);
        // String.valueOf turns a boolean into "true" or "false" and a gain such as 12 into "12".
        intent.putExtra("extra_audio_in_value", String.valueOf(value));
        intent.putExtra("extra_audio_auto_aec_value","false");
        context.sendBroadcast(intent);
    }

    static boolean isGain(String flag){
       // Only the exact string "1" gives true; VhdAudioConfig passes "1" for gain and "3" for
       // mute, so mute broadcasts carry false.
       return (flag.equals("1") ? true : false);
    }

}
