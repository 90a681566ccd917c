/*
 * Marker class with no fields or methods; instances carry no data.
 */
package com.zalmevik.conference.engine.model;

public class CloseAllAudioEvent {
}
