package com.zalmezo.library.audio;

import android.content.Context;
import android.provider.Settings;

public class ParseJson {

    private volatile static ParseJson mInstance = null;
    Context mContext;

    private ParseJson(Context context){
        mContext = context;
    }

    /**
     * The volatile field lets the unlocked first check see a fully built instance. The first
     * caller's context is kept for every later call.
     */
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
        // Returns the raw settings text, or null when the key is unset.
        String in = Settings.System.getString(mContext.getContentResolver(), "pref_audio_in");
        return in;
    }

    String parseAudioOut(){
        String out = Settings.System.getString(mContext.getContentResolver(), "pref_audio_out");
        return out;
    }

}
