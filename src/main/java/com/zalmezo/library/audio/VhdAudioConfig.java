/*
 * Validates audio requests and hands them to Audio as broadcasts. Input setters pass the ID
 * through AudioInStateChecked, while output setters repeat the same checks inline against the
 * output list. Gain setters add the 0 to 16 range check, and only then is a broadcast sent, so a
 * rejected call sends nothing. Input requests use state codes "1" gain, "2" loop, "3" mute and "4"
 * AEC; output requests use "1" gain and "3" mute.
 */
package com.zalmezo.library.audio;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VhdAudioConfig {

    Context mContext;
    private volatile static VhdAudioConfig mInstance = null;
    private static JSONObject AudioOutID;
    private static JSONObject AudioInID;

    private VhdAudioConfig(Context context){
        mContext = context;
    }

    /**
     * Uses double-checked locking on the volatile field; the context from the first call is kept
     * and later ones are ignored.
     */
    public static VhdAudioConfig getInstance(Context context){
        if(mInstance == null){
            synchronized ( VhdAudioConfig.class ){
                if(mInstance == null){
                    mInstance = new VhdAudioConfig(context);
                    // Both ID lists are parsed once and cached statically, so the setters validate
                    // against this snapshot while getAllAudio*Params re-read settings on every
                    // call. A list that is unset or fails to parse stays empty.
                    AudioInID = new JSONObject();
                    AudioOutID = new JSONObject();
                    try {
                        String in = ParseJson.getInstance(context).parseAudioIn();
                        if (in != null) {
                            AudioInID = new JSONObject(in);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        String out = ParseJson.getInstance(context).parseAudioOut();
                        if (out != null) {
                            AudioOutID = new JSONObject(out);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mInstance;
    }

    /**
     * Re-reads and parses the current setting on every call, so it can show changes that the
     * cached validation lists do not. A string that fails to parse is logged and null is returned.
     */
    public JSONObject getAllAudioInParams() {
        JSONObject in = null;
        try {
            in = new JSONObject(ParseJson.getInstance(mContext).parseAudioIn());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return in;
    }

    public JSONObject getAllAudioOutParams() {
        JSONObject out = null;
        try {
            out = new JSONObject(ParseJson.getInstance(mContext).parseAudioOut());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }

    /** enable input aec.*/
    public void setAudioInAec(String id, boolean enable){
        AudioInStateChecked(id);
        Audio.sendAudioInMsg(mContext,"4",id,enable);
    }

    /** enable input mute.*/
    public void setAudioInMute(String id, boolean enable){
        AudioInStateChecked(id);
        Audio.sendAudioInMsg(mContext,"3",id,enable);
    }

    /** enable input loop.*/
    public void setAudioInLoop(String id, boolean enable) {
        AudioInStateChecked(id);
        Audio.sendAudioInMsg(mContext,"2",id,enable);
    }

    /** adjustment of input volume gain.*/
    public void setAudioInGain(String id, int gain) {
        AudioInStateChecked(id);
        gainStateChecked(gain);
        // Audio stringifies the int, so gain 12 travels as value "12" with state "1".
        Audio.sendAudioInMsg(mContext,"1",id,gain);
    }

    /** adjustment output volume gain.
     * @param gain input range = [0  16]
     * @param id   output id
     * */
    public void setAudioOutGain(String id, int gain) {
        // A null or empty ID is reported as NullPointerException, and an ID absent from the cached
        // output list as IllegalStateException. Both checks come before the gain check, so gain 20
        // with an unknown ID fails on the ID.
        if(id == null || id.isEmpty()){
            throw new NullPointerException("id is empty");
        }
        if(!containsAudioID(AudioOutID, id)){
            throw new IllegalStateException("Unexpected value: " + id);
        }
        gainStateChecked(gain);
        Audio.sendAudioOutMsg(mContext,"1",id,String.valueOf(gain));
    }

    /** enable mute.
     * @param id   output id
     * @param enable   input true = mute
     * */
    public void setAudioOutMute(String id, boolean enable){
        if(id == null || id.isEmpty()){
            throw new NullPointerException("id is empty");
        }
        if(!containsAudioID(AudioOutID, id)){
            throw new IllegalStateException("Unexpected value: " + id);
        }
        // Audio turns state "3" into false, so a mute request goes out with state false and the
        // enable flag as value "true" or "false".
        Audio.sendAudioOutMsg(mContext,"3", id, String.valueOf(enable));
    }


    private void AudioInStateChecked(String id){
        if (id == null || id.isEmpty()) {
            throw new NullPointerException("id is empty");
        }
        if(!containsAudioID(AudioInID, id)){
            throw new IllegalStateException("Unexpected value: " + id);
        }
    }

    private void gainStateChecked(int gain){
        if(!AudioContants.getVolumeRange(gain)){
            throw new IllegalArgumentException("gain out of range.");
        }
    }

    /**
     * Expects a list shaped like {"code":"0","v":[{"id":"LINE-OUT-1"}]}; with that list,
     * "LINE-OUT-1" returns true and "HDMI-IN" returns false. A code other than "0" yields false.
     * So does a missing key or a malformed entry reached before a match, because the JSONException
     * is logged rather than thrown. As a result, the empty default object rejects every ID.
     */
    boolean containsAudioID(JSONObject audio , String id) {
        try {
            if(audio.getString("code").equals("0")){
                JSONArray jsonArray = audio.getJSONArray("v");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    if (json.getString("id").equals(id)){
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


}
