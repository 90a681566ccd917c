/*
 * Reports whether the device screen has a notch by matching Build.MANUFACTURER case-insensitively
 * against five vendor names and running that vendor's check. Each check reaches vendor-specific
 * system hooks through reflection, a package manager feature or a system property. Empty or
 * unknown manufacturers give false, and most failures end as false as well.
 */
package com.solnevia.doodleview.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 刘海屏工具
 */
public class NotchUtils {

    private static final String TAG = "NotchUtils";


        /**
         * Any exception from a vendor check, including one the package manager query lets through,
         * is logged here and turned into false.
         */
        public static boolean hasNotchInScreen() {
            boolean hasNotch = false;
            try {
                String ma = Build.MANUFACTURER ; // 厂商
                if (TextUtils.isEmpty(ma)) {
                    return false;
                }
                if (ma.equalsIgnoreCase("HUAWEI")) {
                    return hasNotchHw();
                } else if (ma.equalsIgnoreCase("xiaomi")) {
                    return hasNotchXiaoMi();
                } else if (ma.equalsIgnoreCase("oppo")) {
                    return hasNotchOPPO();
                } else if (ma.equalsIgnoreCase("vivo")) {
                    return  hasNotchVIVO();
                } else if (ma.equalsIgnoreCase("meizu")) {
                    return hasNotchMeizu();
                } else {
                    return  hasNotch;
                }
            } catch (Exception e) {
                BoardLog.d(TAG, e.getMessage());
                return false;
            }

        }

    /**
     * vivo 刘海屏幕适配方案
     */
    private static boolean hasNotchVIVO() {
        boolean ret;
        try{
            Class<?> ftFeature = Class.forName("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            // isFeatureSupport is static, so the receiver passed to invoke is ignored; a missing
            // class or method lands in the catch and yields false.
            ret  = (boolean)method.invoke(ftFeature,0x00000020);
        }catch (Exception e){
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * oppo 刘海屏幕适配方案
     */
    private static boolean hasNotchOPPO(){
        // Has no try block of its own, so an exception here propagates to hasNotchInScreen.
        return Util.getApp().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
    /**
     * 小米的 刘海判断厂商API
     */
    private static boolean hasNotchXiaoMi(){
        boolean ret = false;
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("getInt",String.class,int.class);
            // Reads an integer system property through reflection with default 0; only the value 1
            // counts as a notch.
            ret = (int) method.invoke(SystemProperties,"ro.miui.notch",0)==1;
        }catch (Exception e){
            e.printStackTrace();
        }
        return  ret;
    }
    /**
     * 华为的刘海判断厂商API
     */
    private static boolean hasNotchHw() {
        boolean ret = false;
        try {
            ClassLoader cl = Util.getApp().getClassLoader();
            // Loaded through the class loader of the application from Util.getApp() rather than
            // through Class.forName.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 魅族的刘海判断厂商API
     */
    private static boolean hasNotchMeizu(){

        boolean ret = false;
        try {
           Class FlymeFeature = Class.forName("flyme.config.FlymeFeature");
           Field IS_FRINGE_DEVICE = FlymeFeature.getDeclaredField("IS_FRINGE_DEVICE");
         // The field is static, so get takes null as its receiver; a missing class or field leaves
         // ret false.
         ret =  (boolean) IS_FRINGE_DEVICE.get(null);

        }catch (Exception e){

        }
        return ret;
    }
}
