package com.torvodex.jni;

/**
 * @param <T> 回调数据类型
 */
public interface Callback<T> {
    /**
     * 回调
     *
     * @param t 回调数据
     */
    void callback(T t);
}
