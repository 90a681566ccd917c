/*
 * Reports HDMI connection and dual-display state for device models chosen by BaseUtil checks. On
 * VHD devices HDMI1 and HDMI2 come from system properties on VhdT and T831, or else from the first
 * character of files under /proc/audioctrl, and multi-display needs both connected. Other devices
 * decide dual display from a UT30 property map, a UT600 property, or the DisplayManager display
 * count. A non-null VHDT_HDMI2_PLUG is returned for HDMI2 on VhdT and T831 in place of the
 * property.
 */
package com.zalmevik.conference.util;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.text.TextUtils;

import com.zalmevik.conference.engine.utils.LogUtil;

import java.io.FileReader;
import java.util.HashMap;

public final class HdmiUtil {
    public static String UT600_HDMI_STATUS = "ut600.hdmi.status";
    public static Boolean VHDT_HDMI2_PLUG;

    // 适用于VHD的HDMI1
    public static boolean isVhdHdmi1Connect() {

        if (!BaseUtil.isVhd()) {
            return false;
        }

        if (BaseUtil.isVhdT() || BaseUtil.isT831()) {
            return TextUtils.equals(BaseUtil.getProp("vhd.hdmi1.pluged"), "true");
        }

        return isFileValid("/proc/audioctrl/hdmi1/connect", '1');
    }

    // 适用于VHD的HDMI2
    public static boolean isVhdHdmi2Connect() {
        if (!BaseUtil.isVhd()) {
            return false;
        }

        if (BaseUtil.isVhdT() || BaseUtil.isT831()) {
            if (VHDT_HDMI2_PLUG != null) {
                return VHDT_HDMI2_PLUG;
            }
            String cap = BaseUtil.getProp("vhd.hdmi2.pluged");
            LogUtil.i("HdmiUtil", "isHdmi2Connect, dual:", dualDisplay(), ", prop:", cap);
            return TextUtils.equals(cap, "true");
        }

        return isFileValid("/proc/audioctrl/hdmi2/connect", '1');
    }

    private static boolean isFileValid(String path, char character) {
        try {
            try (FileReader fileReader = new FileReader(path)) {
                // Reads only the first character; an empty file gives -1, which casts to a char
                // that never equals the target, and a missing file or read error returns false.
                return (char) fileReader.read() == character;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static HashMap getUTDisplayMap() {
        // Expects comma-separated key=value pairs such as "main=1,aux=1"; an empty property
        // returns null.
        String displays = BaseUtil.getProp("persist.mrservice.hdmi.status");
        if (!TextUtils.isEmpty(displays)) {
            String[] displayArr = displays.split(",");
            HashMap<String, String> map = new HashMap<>();
            for (String s : displayArr) {
                String[] itemArr = s.split("=");
                map.put(itemArr[0], itemArr[1]);
            }
            return map;
        }
        return null;
    }

    public static boolean hasMultiDisplay() {
        if (BaseUtil.isVhd()) {
            return isVhdHdmi1Connect() && isVhdHdmi2Connect();
        } else {
            return dualDisplay();
        }
    }

    public static boolean dualDisplay() {
        if (BaseUtil.isUT30()) {
            HashMap map = getUTDisplayMap();
            // Adds the main and aux counts: "main=1,aux=1" gives 2, above 1, so true;
            // "main=1,aux=0" gives false, and a null map gives false.
            return null != map && Integer.valueOf((String) map.get("main"))
                    + Integer.valueOf((String) map.get("aux")) > 1;
        } else if (BaseUtil.isUT600()) {
            return TextUtils.equals(BaseUtil.getProp(UT600_HDMI_STATUS), "2");
        } else {
            return ((DisplayManager) BaseUtil.sApp.getSystemService(Context.DISPLAY_SERVICE)).getDisplays().length > 1;
        }
    }
}
