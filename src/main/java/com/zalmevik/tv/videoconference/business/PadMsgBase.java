/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.zalmevik.tv.videoconference.business;

public class PadMsgBase {
}
