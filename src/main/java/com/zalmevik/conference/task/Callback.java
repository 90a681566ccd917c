/*
 * Single-method callback that hands one value of type O to its receiver.
 */
package com.zalmevik.conference.task;

/**
 * 数据回调接口
 */
public interface Callback<O> {

    void callback(O obj);
}
