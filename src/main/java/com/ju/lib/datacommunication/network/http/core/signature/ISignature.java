package com.ju.lib.datacommunication.network.http.core.signature;

import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HttpException;

/**
 * Signs a request before it is sent, by adding its headers to it.
 */
public interface ISignature {
    void sign(HiRequest request) throws HttpException;
}
