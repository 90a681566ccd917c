/*
 * Checks how VhdAudioConfig handles gain and mute. It reads the input and output device lists
 * stored as JSON in Settings.System and accepts changes for ids listed there. Each accepted change
 * goes out as a broadcast whose extras carry the values as strings. The second test clears the
 * static mInstance through reflection before and after, so getInstance builds a fresh object from
 * settings that hold only an output list.
 */
package com.zalmezo.library.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VhdAudioConfigTest {
    @Test
    public void gainGoesToTheBoxForKnownInputsOnly() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), "pref_audio_in", "{\"code\":\"0\",\"v\":[{\"id\":\"mic1\"}]}");
        Settings.System.putString(app.getContentResolver(), "pref_audio_out", "{\"code\":\"0\",\"v\":[{\"id\":\"hdmi\"}]}");
        VhdAudioConfig config = VhdAudioConfig.getInstance(app);

        config.setAudioInGain("mic1", 8);
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        // The last recorded broadcast is the one the gain call just sent.
        Intent in = sent.get(sent.size() - 1);
        assertEquals("action.intent.AudioIn", in.getAction());
        assertEquals("1", in.getStringExtra("extra_audio_in_state"));
        assertEquals("8", in.getStringExtra("extra_audio_in_value"));

        // mic9 is not in the stored input list, so the call throws.
        assertThrows(IllegalStateException.class, () -> config.setAudioInGain("mic9", 8));
        // hdmi is listed, so the refusal of 99 comes from the value, not the id.
        assertThrows(IllegalArgumentException.class, () -> config.setAudioOutGain("hdmi", 99));
    }

    @Test
    public void outputMuteWorksWhenNoInputListIsStored() throws Exception {
        Field instance = VhdAudioConfig.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Clearing it makes getInstance read the settings written below instead of reusing an
        // instance made by the other test.
        instance.set(null, null);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Settings.System.putString(app.getContentResolver(), "pref_audio_out", "{\"code\":\"0\",\"v\":[{\"id\":\"hdmi\"}]}");
            VhdAudioConfig config = VhdAudioConfig.getInstance(app);

            config.setAudioOutMute("hdmi", true);
            List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
            Intent out = sent.get(sent.size() - 1);
            assertEquals("action.intent.AudioOut", out.getAction());
            assertEquals("hdmi", out.getStringExtra("extra_audio_out_id"));
            assertEquals("true", out.getStringExtra("extra_audio_out_value"));
        } finally {
            // Cleared again so no later test gets this instance, which was built without an input
            // list.
            instance.set(null, null);
        }
    }
}
