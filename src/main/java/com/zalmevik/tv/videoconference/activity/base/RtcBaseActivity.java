/*
 * Gets the conference engine from RtcWrapper.rtcEngine() in onCreate and exposes it, its model and
 * the model's adder list through getters that chain through one another. The field is set only in
 * onCreate, so the getters must not be called before super.onCreate has run.
 */
package com.zalmevik.tv.videoconference.activity.base;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.model.ConferenceModel;
import com.zalmevik.conference.rtc.model.Customer;

import java.util.List;

public abstract class RtcBaseActivity extends BaseTvActivity {

    private ConferenceManager mConferenceManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later getter depends on this assignment; before it, getConferenceManager returns
        // null despite its @NonNull annotation.
        mConferenceManager = RtcWrapper.rtcEngine();
    }

    @NonNull
    public ConferenceManager getConferenceManager() {
        return mConferenceManager;
    }

    @NonNull
    protected ConferenceModel getConferenceModel() {
        return getConferenceManager().getModel();
    }

    @NonNull
    protected List<Customer> getAdderList() {
        return getConferenceModel().getAdderList();
    }
}
