/*
 * Supplies a device identifier: a value injected through setGuid wins when non-empty, otherwise a
 * UUID is loaded once from Preference, created if missing or unparsable, written back, and cached
 * for later calls.
 */
package com.prilalio.doodle.utils;

import android.text.TextUtils;

import com.prilalio.doodle.content.Preference;

import java.util.UUID;

public class DeviceUuidFactory {
    private static final String TAG = "DeviceUuidFactory";
    private static UUID uuid;
    private static String GUID;

    public static String getGuid(){
        // A null or empty override falls through to the persisted UUID, so setGuid(null) goes back
        // to it.
        if(!TextUtils.isEmpty(GUID)){
            return GUID;
        }
        return getUuid();
    }

    public static void setGuid(String guid){
        GUID =guid;
    }

    private static String getUuid() {
        // Locking on the class keeps two first callers from each creating a different UUID.
        synchronized (DeviceUuidFactory.class) {
            if (uuid == null) {
                String idStr = Preference.getInstance().getUuid();
                if (!TextUtils.isEmpty(idStr)) {
                    try {
                        uuid = UUID.fromString(idStr);
                    }catch (Exception e){
                        uuid = UUID.randomUUID();
                        BoardLog.i(TAG, "UUID.fromString err\uff1a" + e.getMessage());
                    }
                } else {
                    uuid = UUID.randomUUID();
                }
                Preference.getInstance().setUuid(uuid.toString());
            }
            return uuid.toString();
        }
    }
}
