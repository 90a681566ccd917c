package com.fenmevik.tv.service;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the TV platform's system app "com.fenmevik.tv.service": the binders of its
 * services, by component, for the host (Robolectric) to hand to bindService. Configuration, audio
 * and source keep state; the other services take every call and answer with no data, so the
 * managers' proxies read default values.
 */
public class TvPlatformStandIn {
    public static final String PACKAGE = "com.fenmevik.tv.service";

    private static final String[] IDLE_SERVICES = {
            "SystemService", "FactoryService", "AtvService", "DtvService", "PictureService", "CasService",
            "PvrService", "AccessoryService", "CiService", "CamService"
    };

    private final ConfigurationServiceStandIn mConfiguration = new ConfigurationServiceStandIn();
    private final AudioServiceStandIn mAudio = new AudioServiceStandIn();
    private final SourceServiceStandIn mSource = new SourceServiceStandIn();

    public ConfigurationServiceStandIn getConfiguration() {
        return mConfiguration;
    }

    public AudioServiceStandIn getAudio() {
        return mAudio;
    }

    public Map<ComponentName, IBinder> services() {
        Map<ComponentName, IBinder> services = new LinkedHashMap<>();
        services.put(component("ConfigurationService"), mConfiguration);
        services.put(component("AudioService"), mAudio);
        services.put(component("SourceService"), mSource);
        for (String name : IDLE_SERVICES) {
            services.put(component(name), new Binder());
        }
        return services;
    }

    private static ComponentName component(String name) {
        return new ComponentName(PACKAGE, PACKAGE + "." + name);
    }
}
