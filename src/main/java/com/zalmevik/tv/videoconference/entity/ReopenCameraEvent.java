/*
 * Empty event class; only its type carries the signal.
 */
package com.zalmevik.tv.videoconference.entity;

public class ReopenCameraEvent {

}
