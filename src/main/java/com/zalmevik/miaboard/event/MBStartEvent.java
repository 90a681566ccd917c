package com.zalmevik.miaboard.event;

/**
 * 启用批注
 */
public class MBStartEvent {
}
