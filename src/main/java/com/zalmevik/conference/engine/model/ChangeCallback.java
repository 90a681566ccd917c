/*
 * Listener told which model changed and the changeId of its field.
 */
package com.zalmevik.conference.engine.model;

public interface ChangeCallback {
    void onChanged(ConferenceModelBase model, int changeId);
}
