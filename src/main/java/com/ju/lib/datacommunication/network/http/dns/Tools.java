/*
 * Converts GSLB/HttpDNS JSON responses into HostInfo entries and turns entries back into JSON. It
 * also applies the response's "ext" timeout and cool-time settings to an HttpStack.Dns and saves
 * them to a "Config_GSLB" file, which readConfig replays at start-up. Timestamps are held against
 * the elapsedRealtime clock in memory and converted to wall-clock time when serialized. The static
 * tempTimeout/tempCoolTime pair is shared by all calls and records the values last written
 * successfully, so an unchanged config is not rewritten.
 */
package com.ju.lib.datacommunication.network.http.dns;

import android.os.SystemClock;

import com.ju.lib.datacommunication.network.http.core.HostInfo;
import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DNS相关工具
 */

public class Tools {

    /**
     * -1 means nothing has been written in this process yet, so the first ext block processed
     * always leads to a write.
     */
    private static double tempTimeout = -1;
    private static int tempCoolTime = -1;

    private static final String GSLB_CONFIG_FILE_NAME = "Config_GSLB";

    private static final String KEY_DATA = "data";
    private static final String KEY_EXT = "ext";
    private static final String KEY_IPS = "ips";
    private static final String KEY_PROXY_IPS = "proxy";
    private static final String KEY_TIMEOUT = "timeout";
    private static final String KEY_COOLTIME = "cooltime";
    private static final String KEY_RET_CODE = "retCode";
    private static final String KEY_TTL = "ttl";
    private static final String KEY_TIME = "time";
    private static final String RET_CODE_SUCCESS = "0";

    /**
     * 校验IP地址
     *
     * @param ip ip地址
     * @return true为合法IP
     */
    public static boolean checkIP(String ip) {
        String regex = "^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$";
        return Pattern.compile(regex).matcher(ip).matches();
    }

    /**
     * json字符串转含host名的HostInfo集合
     *
     * @param dnsCache 配置文件所在的目录
     * @param json json字符串
     * @param dns HttpStack.Dns
     * @return HostInfo集合
     */
    public static List<HostInfo> parseJson(File dnsCache, String json, HttpStack.Dns dns) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // Any retCode other than the string "0" yields an immutable empty list, and the ext block
        // is then not processed; a missing retCode throws JSONException.
        if (!RET_CODE_SUCCESS.equals(jsonObject.getString(KEY_RET_CODE))) {
            return Collections.emptyList();
        }
        JSONObject object = jsonObject.getJSONObject(KEY_DATA);
        Iterator<?> iterator = object.keys();
        List<HostInfo> hostInfos = new ArrayList<>();
        // One timestamp is shared by all entries of this response; because it is positive,
        // parseItem uses it as-is and ignores any per-entry "time".
        long time = SystemClock.elapsedRealtime();
        while (iterator.hasNext()) {
            String hostName = (String) iterator.next();
            JSONObject hostJson = object.getJSONObject(hostName);
            HostInfo hostInfo = parseItem(hostName, hostJson, time);
            // parseItem returns null for a ttl of zero or less or for no valid ip, and such hosts
            // are silently dropped.
            if (hostInfo != null) {
                hostInfos.add(hostInfo);
            }
        }

        // 处理ext字段
        if (jsonObject.has(KEY_EXT)) {
            JSONObject jsonExt = jsonObject.getJSONObject(KEY_EXT);
            if (jsonExt != null) {
                parseExt(dnsCache, jsonExt, dns);
            }
        }

        return hostInfos;
    }

    /**
     * 将单条域名和json解析成带有httpDns服务器ip的HostInfo
     *
     * @param hostName 域名
     * @param item 待解析json字符串
     * @return 带有httpDns服务器ip的HostInfo
     */
    public static HostInfo parseItem(String hostName, String item) throws JSONException {
        JSONObject json = new JSONObject(item);
        // Passing -1 makes parseItem take the timestamp from the item's own "time" field, or the
        // current time if that is absent.
        return parseItem(hostName, json, -1);
    }

    /**
     * 将单条域名和json解析成带有httpDns服务器ip的HostInfo
     *
     * @param hostName 域名
     * @param json 待解析json对象
     * @param time HostInfo对应时间戳
     * @return 带有httpDns服务器ip的HostInfo
     */
    public static HostInfo parseItem(String hostName, JSONObject json, long time) throws JSONException {
        // optLong gives 0 when ttl is missing or not numeric, so such entries are rejected.
        long ttl = json.optLong(KEY_TTL);
        if (ttl <= 0) {
            return null;
        }

        // 解析ip
        JSONArray jArray = json.optJSONArray(KEY_IPS);
        Set<String> ipSet;
        if (jArray == null || jArray.length() <= 0) {
            return null;
        } else {
            // LinkedHashSet keeps the server's order and drops repeated addresses; strings failing
            // checkIP are skipped, and if none remain the entry is rejected.
            ipSet = new LinkedHashSet<>(jArray.length());
            for (int j = 0; j < jArray.length(); j++) {
                String ip = jArray.getString(j);
                if (checkIP(ip)) {
                    ipSet.add(ip);
                }
            }
            if (ipSet.isEmpty()) {
                return null;
            }
        }

        // 解析代理ip
        Set<String> proxyIpSet = new LinkedHashSet<>(jArray.length());
        jArray = json.optJSONArray(KEY_PROXY_IPS);
        if (jArray != null && jArray.length() > 0) {
            for (int j = 0; j < jArray.length(); j++) {
                String ip = jArray.getString(j);
                if (checkIP(ip)) {
                    proxyIpSet.add(ip);
                }
            }
        }

        // Example: stored time 1,000,000 ms wall-clock, now 1,060,000 wall-clock and 500,000
        // elapsed gives an age of 60,000 and a timestamp of 440,000. The result goes negative when
        // the entry is older than the device uptime.
        if (time <= 0) {
            time = json.optLong(KEY_TIME, time);

            if (time <= 0) {
                time = SystemClock.elapsedRealtime();
            } else {
                time = SystemClock.elapsedRealtime() - (System.currentTimeMillis() - time);
            }
        }

        return new HostInfo.Builder()
                .setHostName(hostName)
                .setTtl(ttl)
                .setClientTimeStamp(time)
                .addIps(ipSet)
                .addProxyIps(proxyIpSet)
                .build();
    }

    /**
     * 将HostInfo转json字符串
     *
     * @param hostInfo HostInfo
     * @return json字符串
     */
    public static String toJson(HostInfo hostInfo) throws JSONException {
        // Only ttl, time (as wall-clock time, which parseItem turns back) and ips are written.
        // Proxy addresses are not, so an entry read back through parseItem has none.
        JSONObject json = new JSONObject();
        json.put(KEY_TTL, hostInfo.getTtl());
        // Inverse of parseItem's conversion: timestamp 440,000, elapsed 500,000 and wall-clock
        // 1,060,000 give time 1,000,000.
        json.put(KEY_TIME, System.currentTimeMillis() - (SystemClock.elapsedRealtime() - hostInfo.getTimeStamp()));
        List<String> ips = hostInfo.getIps();
        JSONArray jArray = new JSONArray();
        for (int i = 0; i < ips.size(); i++) {
            jArray.put(i, ips.get(i));
        }
        json.put(KEY_IPS, jArray);
        return json.toString();
    }

    /**
     * 处理响应结果extra字段
     *
     * @param dnsCache 配置文件所在的目录，为null时不写入本地
     * @param jsonObject 关于extra的json对象
     * @param dns HttpStack.Dns
     */
    private static void parseExt(File dnsCache, JSONObject jsonObject, HttpStack.Dns dns) {
        // Keys match ignoring case, yet values are read under the exact lowercase names, so a key
        // spelled "Timeout" still takes the defaults of 1.2 s and 180 s.
        Iterator<?> iterator = jsonObject.keys();
        HttpStack.HttpStackConfig config = new HttpStack.HttpStackConfig();
        double timeout;
        int coolTime = -1;
        // If no timeout key appears, timeout stays 0 and the config keeps its own defaults; if no
        // cooltime key appears, coolTime -1 reaches onConfigChanged as -1000 ms.
        timeout = 0;
        while (iterator != null && iterator.hasNext()) {
            String key = (String) iterator.next();
            if (KEY_TIMEOUT.equalsIgnoreCase(key)) {
                // A non-numeric value falls back to 1.2; the result is clamped to 0.5-5.0 s (0.3
                // becomes 0.5, 7 becomes 5.0) and applied to both connect and read timeouts.
                timeout = jsonObject.optDouble(KEY_TIMEOUT, 1.2);
                if (timeout < 0.5) {
                    timeout = 0.5;
                } else if (timeout > 5.0) {
                    timeout = 5.0;
                }
                config.setConnectTimeOut(toMilliSecond(timeout));
                config.setReadTimeOut(toMilliSecond(timeout));
            } else if (KEY_COOLTIME.equalsIgnoreCase(key)) {
                // Only an upper bound of 300 s applies, so 600 becomes 300 (300,000 ms), while 0
                // or negative values pass through; a non-integer value falls back to 180.
                coolTime = jsonObject.optInt(KEY_COOLTIME, 180);
                if (coolTime > 300) {
                    coolTime = 300;
                }
            }
        }

        HttpLog.i(HttpDns.TAG, "timeout = " + timeout + ", coolTime = " + coolTime);
        // Called on every ext block, even when the values equal the last ones, and always with a
        // fresh config object.
        dns.onConfigChanged(config, toMilliSecond(coolTime));

        // readConfig passes null here, so replaying the saved file never writes it back.
        if (dnsCache == null) {
            return;
        }

        if (tempTimeout != timeout || tempCoolTime != coolTime) {
            // Timeout is saved as a string such as "1.2"; readConfig reads it back through
            // optDouble, which accepts numeric strings. The remembered values change only on
            // success, so a failed write is tried again on the next response.
            boolean success = writeConfig(dnsCache, String.valueOf(timeout), coolTime);
            if (success) {
                tempTimeout = timeout;
                tempCoolTime = coolTime;
            }
        }
    }

    /**
     * 将超时时间，冷却时间信息写到本地
     *
     * @param cacheDir 配置文件所在的目录
     * @param timeout 超时时间
     * @param coolTime 冷却时间
     * @return true为写入成功
     */
    public static boolean writeConfig(File cacheDir, String timeout, long coolTime) {
        boolean result = false;
        OutputStreamWriter outputStream = null;
        try {
            // FileOutputStream replaces any earlier contents, so the file holds only the latest
            // pair; a failed creation returns false before writing.
            File file = new File(cacheDir, GSLB_CONFIG_FILE_NAME);
            if (!file.exists()) {
                boolean success = file.createNewFile();
                HttpLog.i(HttpDns.TAG, "create GSLB config file : " + success);
                if (!success) {
                    return false;
                }
            }
            outputStream = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            outputStream.write(configToJson(timeout, coolTime));
            outputStream.flush();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 初始化时，本地读取GSLB配置文件
     *
     * @param cacheDir 配置文件所在的目录
     * @param dns dns
     */
    public static void readConfig(File cacheDir, HttpStack.Dns dns) {
        BufferedReader bufferedReader = null;
        try {
            File file = new File(cacheDir, GSLB_CONFIG_FILE_NAME);
            // Without a saved file the Dns is never called and keeps its current settings.
            if (!file.exists()) {
                HttpLog.i(HttpDns.TAG, "GSLB config file doesn't exist");
                return;
            }
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are joined without separators, which is harmless for the single-line JSON
                // that configToJson produces.
                builder.append(line);
            }
            JSONObject jsonObject = new JSONObject(builder.toString());
            // The same clamping and defaults as for a server response apply to the saved values.
            parseExt(null, jsonObject, dns);
        } catch (IOException e) {
            // Unreadable or malformed files are only printed, so start-up continues with the
            // current settings.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 本地配置转json
     *
     * @param timeout 超时时间
     * @param coolTime 冷却时间
     */
    private static String configToJson(String timeout, long coolTime) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Produces e.g. {"timeout":"1.2","cooltime":180}: timeout as a string and coolTime as a
        // number.
        jsonObject.put(KEY_TIMEOUT, timeout);
        jsonObject.put(KEY_COOLTIME, coolTime);
        return jsonObject.toString();
    }

    /**
     * 秒转成毫秒
     *
     * @param second 秒
     * @return 毫秒
     */
    public static long toMilliSecond(double second) {
        // The cast truncates toward zero: 0.5 s gives 500, and -1 gives -1000.
        return (long) (second * 1000);
    }
}
