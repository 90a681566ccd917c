/*
 * Outgoing request: a data payload of any type plus the local timing fields firstTime and timeout,
 * which transient keeps out of Java serialization and Gson output.
 */
package com.prilalio.doodle.bean.ws;

import com.prilalio.doodle.content.Constant;

import java.io.Serializable;

public class WsRequest extends WsBaseParam implements Serializable {
    public Object data;

    public transient long firstTime;
    public transient int timeout;

    /**
     * Runs initParam and then sets type to "request"; seq, method and data are still left for the
     * caller.
     */
    public WsRequest initRequest() {
        initParam();
        type = Constant.WsType.REQUEST;
        return this;
    }
}
