/*
 * Reports whether the screen has a notch by matching Build.MANUFACTURER case-insensitively and
 * running that maker's own probe. Each probe reads a hidden platform class, system property,
 * package feature or static field. An unknown or empty manufacturer gives false, and so does any
 * probe that throws, so callers only ever get a plain boolean.
 */
package com.prilalio.doodle.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotchUtils {

    private static final String TAG = "NotchUtils";

    public static boolean hasNotchInScreen() {
        try {
            String brand = Build.MANUFACTURER;
            if (TextUtils.isEmpty(brand)) {
                return false;
            }

            if (brand.equalsIgnoreCase("HUAWEI")) {
                return hasNotchHw();
            } else if (brand.equalsIgnoreCase("xiaomi")) {
                return hasNotchXiaoMi();
            } else if (brand.equalsIgnoreCase("oppo")) {
                // This probe has no try block of its own; an exception from it reaches the catch
                // below, and the method returns false.
                return hasNotchOPPO();
            } else if (brand.equalsIgnoreCase("vivo")) {
                return hasNotchVIVO();
            } else if (brand.equalsIgnoreCase("meizu")) {
                return hasNotchMeizu();
            } else {
                return false;
            }
        }catch (Exception e){
            BoardLog.d(TAG, e.getMessage());
        }
        return false;
    }

    private static boolean hasNotchVIVO() {
        try {
            Class<?> FtFeature = Class.forName("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            // The receiver is ignored for a static method, so passing the class object works.
            return (boolean) method.invoke(FtFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean hasNotchOPPO() {
        return Util.getApp().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean hasNotchXiaoMi() {
        boolean ret = false;
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("getInt", String.class, int.class);
            // Reads the integer property with default 0, so only an explicit value of 1 counts as
            // a notch.
            int notchCode = (int) method.invoke(spClz, "ro.miui.notch", 0);
            ret = notchCode == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static boolean hasNotchHw() {
        boolean ret = false;
        try {
            // Loads through the app's class loader; a missing class or method leaves ret false.
            ClassLoader cl = Util.getApp().getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            // not available on this device, treat as no notch
        }
        return ret;
    }

    private static boolean hasNotchMeizu() {
        try {
            Class<?> fFeature = Class.forName("flyme.config.FlymeFeature");
            Field isFringeDevice = fFeature.getDeclaredField("IS_FRINGE_DEVICE");
            // A null receiver reads the static field.
            return (boolean) isFringeDevice.get(null);
        } catch (Exception e) {
            return false;
        }
    }

}
