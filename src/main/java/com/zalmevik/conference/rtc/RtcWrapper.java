/*
 * Owns the one process-wide ConferenceManager: init creates it once from the Application,
 * rtcEngine hands it out, and dispose releases and clears it so a later init builds a fresh one.
 */
package com.zalmevik.conference.rtc;

import android.app.Application;

public class RtcWrapper {
    private static class Holder {
        private static RtcWrapper sInstance = new RtcWrapper();
    }

    public static RtcWrapper getInstance() {
        return RtcWrapper.Holder.sInstance;
    }

    /**
     * Returns null before init or after dispose, so callers must run after init.
     */
    public static ConferenceManager rtcEngine() {
        return getInstance().mRtc;
    }

    public synchronized void init(Application app) {
        if (mRtc == null) {
            mRtc = new ConferenceManager(app);
        }
    }

    public synchronized void dispose() {
        if (mRtc != null) {
            mRtc.dispose();
            mRtc = null;
        }
    }

    // region private

    private ConferenceManager mRtc;

    private RtcWrapper() {
        // singleton
    }

    // endregion
}
