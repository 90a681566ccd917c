package com.ju.lib.datacommunication.network.http.core;

/**
 * Result of an enqueued request, called on the HTTP worker thread.
 */
public interface ICallback {
    void onSuccess(HiRequest request, HiResponse response);

    void onFailure(HiRequest request, HttpException e);
}
