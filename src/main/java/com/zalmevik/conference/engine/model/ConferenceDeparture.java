/*
 * Tracks why the local user left a conference, as an EventWithHint holding a DepartureReason code,
 * a reason text and a tip. setDeparture stores it through setDataOnThread with ID_DEPARTURE, so
 * registered ChangeCallbacks can hear of a new departure. isDeparted reports true for any code
 * other than DepartureNon.
 */
package com.zalmevik.conference.engine.model;

import android.os.Looper;

import com.zalmevik.conference.engine.ConferenceManager;

public class ConferenceDeparture extends ConferenceModelBase {
    public static final int ID_DEPARTURE = 0;

    public @interface DepartureReason {
        public static final int DepartureNon = 0;
        public static final int DepartureKickOff = 1;
        public static final int DepartureDissolution = 2;
        public static final int DepartureReCreator = 3;
        public static final int DepartureDisconnect = 4;
        public static final int CloudRecordRemid = 5;
    }

    @ChangeId(ID_DEPARTURE)
    // 退会KEY， 其他类型参考DepartureReason
    private EventWithHint departure = new EventWithHint(DepartureReason.DepartureNon, null, null);

    public ConferenceDeparture(Looper looper) {
        super(looper);
    }

    public EventWithHint getDeparture() {
        return departure;
    }

    public void setDeparture(@DepartureReason int departure, String reason) {
        if (changeAllowed()) {
            ConferenceManager conferenceManager = ConferenceManager.get();
            String tips = "";
            // When cloud recording is on, the tip comes from ConferenceManager; otherwise it is an
            // empty string.
            if (conferenceManager.mRecordingCloud) {
                tips = conferenceManager.getCloseCloudRecordTip();
            }
            setDataOnThread(ID_DEPARTURE, new EventWithHint(departure, reason, tips));
        }
    }

    public boolean isDeparted() {
        return departure.getEvent() != DepartureReason.DepartureNon;
    }


    /**
     * Assigns the field directly, so no callback is told that the state went back to DepartureNon.
     */
    public void reset() {
        if (changeAllowed()) {
            departure = new EventWithHint(DepartureReason.DepartureNon, null, null);
        }
    }
}
