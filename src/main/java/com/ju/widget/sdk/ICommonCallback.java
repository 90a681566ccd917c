package com.ju.widget.sdk;

/**
 * Generic completion callback. D is the type of data delivered with the success flag.
 */
public interface ICommonCallback<D> {
    /**
     * 结束后的回调方法
     * @param status 是否成功
     * @param data 结束后返回的数据
     */
    void onFinished(boolean status, D data);
}
