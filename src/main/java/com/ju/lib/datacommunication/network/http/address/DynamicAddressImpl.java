/*
 * Maps each host to alternative addresses read from a JSON file and picks one at random per
 * lookup. One process-wide instance is built by getInstance. init fills the table from the file,
 * and getRandomHost answers from that table, so lookups made before init, or after init finds no
 * file, return the host unchanged. Both methods are synchronized on the instance, so a lookup
 * never sees a half-cleared table.
 */
package com.ju.lib.datacommunication.network.http.address;

import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dynamic addresses from the host table kept in the directory's "dynamic_address" file:
 * {"https://host": ["https://alt1", "https://alt2"]}.
 */
public class DynamicAddressImpl implements DynamicAddressUseCase {
    private static final String TAG = "HTTP2.DynamicAddress";
    private static final String FILE_NAME = "dynamic_address";
    /**
     * Created on the first getInstance call; the arguments of any later call are ignored.
     */
    private static DynamicAddressImpl sInstance;

    private final File mFile;
    protected final String mAppVersion;
    protected final String mDeviceId;
    private final Map<String, List<String>> mHosts = new HashMap<>();
    private final Random mRandom = new Random();

    protected DynamicAddressImpl(String directory, String appVersion, String deviceId) {
        mFile = new File(directory, FILE_NAME);
        mAppVersion = appVersion;
        mDeviceId = deviceId;
    }

    public static synchronized DynamicAddressImpl getInstance(String directory, String appVersion, String deviceId) {
        if (sInstance == null) {
            sInstance = new DynamicAddressImpl(directory, appVersion, deviceId);
        }
        return sInstance;
    }

    @Override
    public synchronized void init() {
        // Cleared first, so calling init again after the file is removed leaves no stale hosts. If
        // parsing fails partway, hosts read before the failure stay in the table.
        mHosts.clear();
        if (!mFile.isFile()) {
            return;
        }
        try {
            JSONObject table = new JSONObject(new String(Files.readAllBytes(mFile.toPath()), StandardCharsets.UTF_8));
            Iterator<String> keys = table.keys();
            while (keys.hasNext()) {
                String host = keys.next();
                JSONArray alternatives = table.optJSONArray(host);
                List<String> list = new ArrayList<>();
                // A value that is not an array gives null here and leaves an empty list, which
                // getRandomHost treats as having no alternatives.
                for (int i = 0; alternatives != null && i < alternatives.length(); i++) {
                    list.add(alternatives.getString(i));
                }
                mHosts.put(host, list);
            }
        } catch (Exception e) {
            HttpLog.w(TAG, e, "can't read ", mFile);
        }
    }

    @Override
    public synchronized String getRandomHost(String host) {
        List<String> list = mHosts.get(host);
        if (list == null || list.isEmpty()) {
            return host;
        }
        return list.get(mRandom.nextInt(list.size()));
    }
}
