package com.zalletia.estream_sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.zalletia.standin.MirrorAppStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EStreamApiTest {
    @Test
    public void phoneMirrorsOnlyWhileTheTvLetsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent().setClassName(MirrorAppStandIn.PACKAGE, MirrorAppStandIn.SERVICE);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                MirrorAppStandIn.component(), MirrorAppStandIn.binder());
        List<String> seen = new ArrayList<>();
        EStreamAPI api = EStreamAPI.getInstance(app);
        api.init(new EStreamCallback() {
            @Override
            public void onStreamStart(String ip) {
                seen.add("start " + ip);
            }

            @Override
            public void onVideoData(String ip, byte[] data, int type, int keyFrame) {
                seen.add("video " + data.length + " key " + keyFrame);
            }

            @Override
            public void onAudioData(String ip, byte[] data, int length) {
            }

            @Override
            public void onStreamStop(String ip) {
                seen.add("stop " + ip);
            }

            @Override
            public void onStreamSizeChanged(String ip, int width, int height) {
                seen.add("size " + width + "x" + height);
            }
        });
        ShadowLooper.idleMainLooper();

        assertEquals(0, MirrorAppStandIn.get().mirror("10.0.0.9", 1280, 720, new byte[][] {new byte[100]}));
        api.setMirrorMode(1);
        assertEquals(1, MirrorAppStandIn.get().mirror("10.0.0.9", 1280, 720, new byte[][] {new byte[100]}));
        assertEquals("[start 10.0.0.9, size 1280x720, video 100 key 1]", seen.toString());
    }
}
