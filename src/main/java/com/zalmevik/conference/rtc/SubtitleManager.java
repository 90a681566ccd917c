/*
 * Keeps subtitle state for a conference in a single lazily created instance, built through the
 * holder class on the first getInstance call. The subtitle list is copy-on-write, so iterating it
 * sees a snapshot and never throws ConcurrentModificationException.
 */
package com.zalmevik.conference.rtc;

import com.zalnovia.himtgsig.IMtgSignal;
import com.zalmevik.conference.engine.ConferenceCallback;
import com.zalmevik.conference.entity.SubtitleModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubtitleManager {

    public static final String TAG = "SubtitleManager";

    private final List<SubtitleModel> mSubtitleList = new CopyOnWriteArrayList<>();
    private String mRtcId;
    private String mMessageId;
    private IMtgSignal signaling;
    private int mSpeakLanguage;
    private ConferenceCallback callback;

    private SubtitleManager() {
    }

    private static class SingletonHolder {
        public static final SubtitleManager INSTANCE = new SubtitleManager();
    }

    public static SubtitleManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

}
