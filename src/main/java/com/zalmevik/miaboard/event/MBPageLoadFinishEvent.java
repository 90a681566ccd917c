/*
 * Marker class with no fields; its type alone is the signal.
 */
package com.zalmevik.miaboard.event;

public class MBPageLoadFinishEvent {
}
