package com.zalmevik.tv.videoconference.util;

/**
 * Posted on the EventBus when an HDMI input is plugged, unplugged or changes signal.
 */
public class HdmiChangeEvent {
}
