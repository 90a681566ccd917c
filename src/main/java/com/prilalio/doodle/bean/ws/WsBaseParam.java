/*
 * Envelope header shared by WsRequest and WsResponse: version, sequence, end type, message type,
 * device guid and method name. initParam fills only the device-side fields and leaves seq, type
 * and method to subclasses or callers, so a request is incomplete until those are set.
 */
package com.prilalio.doodle.bean.ws;

import android.os.Build;

import com.prilalio.doodle.content.Param;
import com.prilalio.doodle.utils.DeviceUuidFactory;

import java.io.Serializable;

public class WsBaseParam implements Serializable {
    public int ver;
    public String seq;
    public String endtype;
    public String type;
    public String guid;
    public String method;

    @Override
    public String toString() {
        // Null strings print as the quoted text "null", so an unset seq gives "seq":"null".
        return "{" +
                "\"ver\":" + ver +
                ",\"seq\":\"" + seq +
                "\",\"endtype\":\"" + endtype +
                "\",\"type\":\"" + type +
                "\",\"guid\":\"" + guid +
                "\",\"method\":\"" + method +
                "\"}";
    }

    /**
     * Sets ver from Param.VER, endtype from the SDK level (level 33 gives "android33") and guid
     * from DeviceUuidFactory, then returns this for chaining.
     */
    protected WsBaseParam initParam() {
        ver = Param.VER;
        endtype = "android" + Build.VERSION.SDK_INT;
        guid = DeviceUuidFactory.getGuid();
        return this;
    }
}
