/*
 * Robolectric tests of the TV managers. Before each test, every service of the platform object is
 * registered on the shadow application, so binding to its component name returns its binder on the
 * main looper. The tests check three things: SystemManager answers about market mode only once
 * bound, AudioManager passes the mic device to the platform's audio service and is replaced after
 * disconnect, and CheckTVType classifies a set device-prefix property.
 */
package com.fenmevik.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.fenmevik.tv.common.ConfigValue;
import com.fenmevik.tv.service.TvPlatformStandIn;
import com.zalmevik.hitv.hicloud.util.CheckTVType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TvManagerTest {
    private final TvPlatformStandIn platform = new TvPlatformStandIn();
    private Application app;

    @Before
    public void bindPlatform() {
        app = RuntimeEnvironment.getApplication();
        // Each map entry pairs a component name with the binder that an Intent naming that
        // component will be given.
        for (Map.Entry<ComponentName, IBinder> e : platform.services().entrySet()) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent().setComponent(e.getKey()), e.getKey(), e.getValue());
        }
    }

    @Test
    public void marketModeIsReadOnceAllSystemServicesAreBound() {
        // The platform holds true for this configuration entry before any manager exists, so the
        // manager can read it after binding.
        platform.getConfiguration().setConfigValue(0, 16777221, new ConfigValue(true));
        SystemManager system = TvManager.getInstance().getSystemManager(app);
        // A one-element array lets the anonymous listener store a result that the test then reads.
        boolean[] available = new boolean[1];
        system.addManagerStateListener(new IManagerStateListener() {
            @Override
            public void onServiceAvailable() {
                available[0] = system.isMarketModeEnabled();
            }

            @Override
            public void onServiceUnavailable() {
            }
        });
        // Nothing is bound until the looper runs, so this reads false although the platform holds
        // true.
        assertFalse(system.isMarketModeEnabled());
        // Delivers the pending bind results, which leads to onServiceAvailable.
        idleMainLooper();
        assertTrue(available[0]);
        assertTrue(system.setMarketMode(false));
        assertFalse(system.isMarketModeEnabled());
    }

    @Test
    public void micDeviceGoesToTheAudioServiceAndDisconnectDropsTheManager() {
        AudioManager audio = TvManager.getInstance().getAudioManager(app);
        // The audio service has to be bound before the setter can reach the platform.
        idleMainLooper();
        audio.setMicDevice(3);
        assertEquals(3, platform.getAudio().getMicDevice());
        assertEquals(3, audio.getMicDevice());

        audio.disconnect();
        assertFalse(audio.isConnected());
        AudioManager next = TvManager.getInstance().getAudioManager(app);
        // After disconnect, getInstance gives out a different AudioManager rather than the
        // disconnected one.
        assertTrue(next != audio);
    }

    @Test
    public void vidda35DeviceIsAViddaTv() {
        // The property is built from three pieces, and both type checks must accept it.
        ShadowSystemProperties.override("ro.product.hitdeviceprefix", "861003009000" + "001" + "00000070a");
        assertTrue(CheckTVType.isVidda35());
        assertTrue(CheckTVType.isViddaTV());
    }
}
