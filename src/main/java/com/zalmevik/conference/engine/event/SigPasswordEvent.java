/*
 * Carries no data; its type alone signals a signaling password event.
 */
package com.zalmevik.conference.engine.event;

public class SigPasswordEvent {
}
