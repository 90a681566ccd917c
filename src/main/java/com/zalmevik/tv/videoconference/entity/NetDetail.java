/*
 * Pairs a network detail text with the Type constant that labels it, from 1 to 4.
 */
package com.zalmevik.tv.videoconference.entity;

public class NetDetail {
    @Type
    public int type;
    public String content;

    public NetDetail(@Type int type, String content) {
        this.type = type;
        this.content = content;
    }

    public @interface Type {
        int IP = 1;
        int SUBNET_MASK = 2;
        int GATEWAY = 3;
        int DNS = 4;
    }
}
