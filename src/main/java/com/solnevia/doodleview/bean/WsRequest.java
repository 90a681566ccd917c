/*
 * initRequest runs the inherited initParam, then sets the envelope type to "request" and returns
 * the same object for chaining.
 */
package com.solnevia.doodleview.bean;

import java.io.Serializable;

public class WsRequest extends WsBaseParam implements Serializable {
    public Object data;

    public long firstTime;

    public int timeout;

    public WsRequest initRequest(){
        initParam();
        this.type = "request";
        return this;
    }
}
