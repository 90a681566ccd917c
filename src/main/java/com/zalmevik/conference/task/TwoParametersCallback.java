/*
 * Callback that hands two values, of types M and T, to its receiver at once.
 */
package com.zalmevik.conference.task;

/**
 * 双参数数据回调接口
 */
public interface TwoParametersCallback<M, T> {

    void callback(M obj, T t);
}
