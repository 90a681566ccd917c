/*
 * Subclasses register voice keywords in mLocalVoiceCmdMap, each mapped to a View, a Voicable or
 * another value. doCommands looks up the recognized keyword and acts according to the target's
 * type. The map is cleared in onDestroy, so entries last only as long as the activity.
 */
package com.zalmevik.tv.videoconference.activity.base;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.keylab.speech.uicmd.AiCoreTarget;

import java.util.HashMap;

/**
 * Dispatches voice commands to targets registered in the local command map.
 */
@SuppressLint("Registered")
public class BaseVoiceActivity extends BaseFocusShakeActivity implements AiCoreTarget.ICommandsInterface {

    private static final String TAG = "BaseVoiceActivity";
    /**
     * 本地语音（语义）指令，关闭页面时清除
     */
    protected HashMap<String, Object> mLocalVoiceCmdMap = new HashMap<String, Object>() {
        // Overridden only to log each registration; the map otherwise behaves as a normal HashMap.
        @Override
        public Object put(String key, Object value) {
            LogUtil.i(TAG, "add local voice cmd:", key, ", target:", value);
            return super.put(key, value);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onShowMediaList(String command) {
    }

    @Override
    public boolean doCommands(String cmd, String keyword, int catalog, int index, int scene, String data) {
        LogUtil.i(TAG, "action:", cmd, ", title:", keyword, ", index:", catalog, ", para1:", index, ", cmdType:", scene, ", extraCmd:", data);
        // The lookup uses keyword, not cmd; an unregistered keyword returns false so the command
        // is left unhandled.
        if (mLocalVoiceCmdMap != null && mLocalVoiceCmdMap.containsKey(keyword)) {
            Object target = mLocalVoiceCmdMap.get(keyword);
            if (target instanceof View) {
                View view = (View) target;
                // A View target first goes to the onTargetCommand hook, and only if that returns
                // false does the view take focus.
                return onTargetCommand(view) || view.requestFocus();
            } else if (target instanceof Voicable) {
                return ((Voicable) target).onCmd();
            } else {
                // Reached when the keyword is registered with null or with a value that is neither
                // a View nor a Voicable.
                return onNullTargetCommand();
            }
        } else {
            return false;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public HashMap<String, Object> getLocalCmdMap() {
        return mLocalVoiceCmdMap;
    }

    /**
     * Returns false by default, so a View target falls through to requestFocus.
     */
    public boolean onTargetCommand(@NonNull View v) {
        return false;
    }

    public boolean onNullTargetCommand() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears all registered targets so the map holds no references to views after destruction.
        mLocalVoiceCmdMap.clear();
    }

    public interface Voicable {
        boolean onCmd();
    }

}
