/*
 * Reads the raw audio input and output ID lists as strings from the "pref_audio_in" and
 * "pref_audio_out" keys of Settings.System, returning null when a key is unset. A single lazily
 * created instance keeps the first context it was given.
 */
package com.zalmezo.library.audio;

import android.content.Context;
import android.provider.Settings;

public class ParseJson {

    private volatile static ParseJson mInstance = null;
    Context mContext;

    private ParseJson(Context context){
        mContext = context;
    }

    static ParseJson getInstance(Context context){
        if(mInstance == null){
            synchronized ( ParseJson.class ){
                if(mInstance == null){
                    mInstance = new ParseJson(context);
                }
            }
        }
        return mInstance;
    }

    String parseAudioIn(){
        return Settings.System.getString(mContext.getContentResolver(), "pref_audio_in");
    }

    String parseAudioOut(){
        return Settings.System.getString(mContext.getContentResolver(), "pref_audio_out");
    }

}
