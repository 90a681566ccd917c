/*
 * Listener for conference list changes. onChanged reports one model change and whether a user
 * request caused it, and onMemberAllChange, empty by default, receives a whole list.
 */
package com.zalmevik.conference.engine.model;

import java.util.List;

public interface MemberChangeCallback {
    void onChanged(ConferenceListBase list, ConferenceModelBase model, boolean isUserRequest);
    default void onMemberAllChange(List<? extends  ConferenceModelBase>list){}
}
