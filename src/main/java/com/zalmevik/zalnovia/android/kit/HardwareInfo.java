/*
 * Decides once, at class load, whether Build.DEVICE, lowercased, starts with "msd" and contains
 * "648" or "348"; "MSD648A" gives true. An empty or null name gives false.
 */
package com.zalmevik.zalnovia.android.kit;

import android.os.Build;
import android.text.TextUtils;

/**
 * Detects devices whose name identifies an MSD 648 or 348 chipset.
 */
@SuppressWarnings("all")
public class HardwareInfo
{
    public static boolean ISE3A;

    static
    {
        String strDeviceName = Build.DEVICE;
        if (TextUtils.isEmpty(strDeviceName))
        {
            ISE3A = false;
        }
        else
        {
            strDeviceName = strDeviceName.toLowerCase();
            ISE3A = (strDeviceName.startsWith("msd") && strDeviceName.contains("648")) |
                    (strDeviceName.startsWith("msd") && strDeviceName.contains("348"));
        }
    }
}
