/*
 * Pairs a type string with untyped data; isType compares ignoring case and returns false when type
 * is null.
 */
package com.prilalio.doodle.bean.tim;

/**
 * TIM消息
 */
public class TimMsg {
    public String type;
    public Object data;

    public TimMsg(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    public boolean isType(String type) {
        return this.type != null && this.type.equalsIgnoreCase(type);
    }
}
