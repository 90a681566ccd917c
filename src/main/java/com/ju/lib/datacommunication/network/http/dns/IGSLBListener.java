/*
 * Callback for the result of a GSLB lookup: onSuccess receives the host and its resolved
 * addresses, while onException receives the HttpGslbException describing what failed.
 */
package com.ju.lib.datacommunication.network.http.dns;

import com.ju.lib.datacommunication.annotation.JuMethodAnnotation;

import java.net.InetAddress;
import java.util.List;

public interface IGSLBListener {

    @JuMethodAnnotation(description = "GSLB解析成功时，回调", parameters = "hostName：待解析域名； ip：解析后的ip； obj：扩展信息", returnDes = "")
    void onSuccess(String hostName, List<InetAddress> ip, Object... obj);

    @JuMethodAnnotation(description = "GSLB解析异常时，回调", parameters = "HttpGslbException", returnDes = "")
    void onException(HttpGslbException e);
}
