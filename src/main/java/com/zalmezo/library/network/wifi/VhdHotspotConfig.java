/*
 * Stores hotspot settings as persistent system properties and announces changes with a broadcast.
 * getInstance lazily creates one shared instance with double-checked locking on a volatile field.
 * The name and password setters only write properties and return the instance for chaining, so the
 * caller must follow them with build() to send the change broadcast. setApBand writes its property
 * and calls build() itself.
 */
package com.zalmezo.library.network.wifi;

import android.content.Context;
import android.content.Intent;

import com.zalmezo.library.common.SystemProperties;
import com.zalmezo.library.common.VhdUtils;
import com.zalmezo.library.network.NetContants;

public class VhdHotspotConfig {

    private Context mContext;
    private static volatile VhdHotspotConfig singleNetConfig;

    private VhdHotspotConfig(final Context context) {
        mContext = context;
    }

    /**
     * Only the context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static VhdHotspotConfig getInstance(Context context) {
        if (singleNetConfig == null) {
            synchronized (VhdHotspotConfig.class) {
                if (singleNetConfig == null)
                    singleNetConfig = new VhdHotspotConfig(context);
            }
        }
        return singleNetConfig;
    }

    public void setApBand(boolean is5G) {
        SystemProperties.set("persist.vhd.settings.ap.band",String.valueOf(is5G));
        build();
    }

    public VhdHotspotConfig setHotspotName(String name) {
        // name.isEmpty() is evaluated before StateChecked runs, so a null name throws
        // NullPointerException right here.
        VhdUtils.StateChecked(name,null, name.isEmpty(),"hot spot name must be non-null");
        // The value is stored trimmed, so " Office " is saved as "Office".
        SystemProperties.set("persist.vhd.hotspot.name", name.trim());
        return this;
    }

    public VhdHotspotConfig setHotspotPassword(String password) {
        VhdUtils.StateChecked(password,null,password.isEmpty(), "hot spot password must be non-null");
        if (!NetContants.getDefaultRange(password)) {
            throw new IllegalArgumentException("hot spot password less than 8 bits");
        }
        SystemProperties.set("persist.vhd.hotspot.pwd", password.trim());
        return this;
    }

    /**
     * Broadcasts on every call, even when no setter ran since the last one.
     */
    public void build() {
        if (mContext == null)
            throw new NullPointerException("context must be non-null");
        sendBroadcastMsg("android.intent.action.CHANGE_AP");
    }

    void sendBroadcastMsg(String action) {
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast also reach receivers in apps that are
        // in the stopped state.
        Intent intent = new Intent(action).addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mContext.sendBroadcast(intent);
    }


}
