/*
 * Callback that receives one ConferenceModelBase per onVisit call.
 */
package com.zalmevik.conference.engine.model;

public interface Visitor {
    void onVisit(ConferenceModelBase base);
}
