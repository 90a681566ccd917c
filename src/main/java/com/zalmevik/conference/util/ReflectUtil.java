package com.zalmevik.conference.util;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.conference.engine.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflection helpers that log failures and return null instead of throwing.
 */
public class ReflectUtil {

    private static final String TAG = "ReflectUtil";

    /**
     * Creates instance by its class name
     * @param className create class instance itself.
     * @return Instance of class className
     */
    @Nullable
    public static Object newInstance(@NonNull final String className) {
        Class theClass = null;
        try {
            theClass = Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Interfaces and abstract classes give null. Other classes need an accessible no-argument
        // constructor, otherwise null is returned after the trace is printed.
        if (!theClass.isInterface() && !Modifier.isAbstract(theClass.getModifiers())) {
            Object newInstance = null;
            try {
                newInstance = theClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return newInstance;
        }
        return null;
    }
    /**
     * @param clsName Class Name of static object. like "com.android.MyApp"
     * @param funcName method name
     * @param retClsTp any return Class type
     * @param params method's params
     * @param <T> return
     * @return null throw error
     */
    @Nullable
    public static <T> T invokeStatic(String clsName, String funcName, Class<T> retClsTp, Object ... params) {

        try {
            Class<?> clazz = Class.forName(clsName);
            // 处理参数多态场景 , 如 func(Object arg), 传入参数为String，则参数类型为String
            Class<?>[] paraType = params== null?new Class<?> [0]:new Class<?>[params.length];
            // Parameters declared as primitives (e.g. int) will not match the boxed runtime
            // classes, and a null argument throws here. Both cases end in null.
            for (int i = 0; i < paraType.length && params!=null; i++) {
                paraType[i] = params[i].getClass();
            }
            // getDeclaredMethod sees only methods declared on that exact class, not inherited
            // ones.
            Method method = clazz.getDeclaredMethod(funcName, paraType);
            T result = (T) method.invoke(null, params);
            if (retClsTp != null) {
                // A method that returns null looks the same to the caller as a failure.
                return retClsTp.cast(result);
            }
        } catch (InvocationTargetException e) {
            // Logs the exception thrown inside the target method rather than the wrapper.
            LogUtil.e(TAG, "invokeStatic, e:", e.getTargetException());
        } catch (Throwable err) {
            LogUtil.e(TAG, "invokeStatic, e:", err);
        }
        return null;
    }

    /**
     * @param clsName Class Name of static object. like "com.android.MyApp"
     * @param funcName method name
     * @param retClsTp any return Class type
     * @param paraType  方法参数类型
     * @param params method's params
     * @param <T> return
     * @return null throw error
     */
    @Nullable
    public static <T> T invokeStatic(String clsName, String funcName, Class<T> retClsTp, Class<?>[] paraType, Object ... params) {

        try {
            Class<?> clazz = Class.forName(clsName);
            // Use this overload when the declared parameter types differ from the arguments'
            // runtime classes.
            Method method = clazz.getDeclaredMethod(funcName, paraType);
            T result = (T) method.invoke(null, params);
            if (retClsTp != null) {
                return retClsTp.cast(result);
            }
        } catch (Throwable err) {
            Log.e(TAG, "invokeStatic, e:", err);
        }
        return null;
    }

    /**
     * @param clsObj Class Object or instance Object
     * @param funcName method name
     * @param retClsTp any return Class type
     * @param params method's params
     * @param <T> return
     * @return null throw error
     */
    @Nullable
    public static <T> T invoke(Object clsObj, String funcName, Class<T> retClsTp, Object ... params) {
        // clsObj must be non-null. The lookup uses the represented class for a Class object, else
        // its runtime class, so a method declared only on a superclass is not found; pass objClass
        // through the other overload instead.
        Class<?> objClass = clsObj instanceof Class ? (Class<?>) clsObj : clsObj.getClass();
        return invoke(objClass, clsObj, funcName, retClsTp, params);
    }

    /**
     * @param objClass  对象对应的类型 Class
     * @param clsObj  Class Object or instance Object
     * @param funcName method name
     * @param retClsTp any return Class type
     * @param params method's params
     * @param <T> return
     */
    @Nullable
    public static <T> T invoke(Class<?> objClass, Object clsObj, String funcName, Class<T> retClsTp, Object ... params) {

        try {
            // 处理参数多态场景 , 如 func(Object arg), 传入参数为String，则参数类型为String
            Class<?>[] paraType = params== null?new Class<?> [0]:new Class<?>[params.length];
            for (int i = 0; i < paraType.length && params!=null; i++) {
                paraType[i] = params[i].getClass();
            }
            Method method = objClass.getDeclaredMethod(funcName, paraType);
            // Lets private and otherwise inaccessible methods be called.
            method.setAccessible(true);
            T result = (T) method.invoke(clsObj, params);
            if (retClsTp != null) {
                return retClsTp.cast(result);
            }
        } catch (Throwable err) {
            LogUtil.e(TAG, "invoke, e:", err);
        }
        return null;
    }
}
