/*
 * Reads and writes Android system properties by calling the static get and set methods of
 * android.os.SystemProperties through reflection. getProperty falls back to the supplied default
 * if the lookup fails, and setProperty prints any exception and returns normally.
 */
package com.zalmezo.base.util;

import java.lang.reflect.Method;

public class SystemProp {
    public static String getProperty(String key,String def) {
        // value starts as def so that any failure below still returns the caller's default.
        String value = def;

        try {
            Class cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get",String.class,String.class);
            // invoke ignores its first argument for a static method, so passing the Class object
            // behaves like passing null.
            value = (String) method.invoke(cls, key, def);
        } catch (Exception e) {
            e.printStackTrace();;
        } catch (Throwable e1) {
        }

        return value;
    }

    public static void setProperty(String key,String value) {
        try {
            Class cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("set",String.class,String.class);
            method.invoke(cls, key, value);
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

}
