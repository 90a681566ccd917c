/*
 * Carries six int values (reason, tsId, nwId, orgNwId, serviceId, eventId) through an Android
 * Parcel. writeToParcel writes them in field order, and CREATOR reads them back in that same order
 * into the six-argument constructor, so the two orders must stay aligned.
 */
package com.fenmevik.tv.common;

import android.os.Parcel;
import android.os.Parcelable;

public class EventRelayCallBackParaClass implements Parcelable {

    public int reason;
    public int tsId;
    public int nwId;
    public int orgNwId;
    public int serviceId;
    public int eventId;

    public EventRelayCallBackParaClass() {
    }

    public EventRelayCallBackParaClass(int reason, int ts_id, int nw_id, int org_nw_id, int service_id, int event_id) {
        this.reason = reason;
        tsId = ts_id;
        nwId = nw_id;
        orgNwId = org_nw_id;
        serviceId = service_id;
        eventId = event_id;
    }

    public static final Creator<EventRelayCallBackParaClass> CREATOR = new Creator<EventRelayCallBackParaClass>() {
        @Override
        public EventRelayCallBackParaClass createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first int read becomes reason and the
            // sixth becomes eventId.
            return new EventRelayCallBackParaClass(source.readInt(), source.readInt(), source.readInt(),
                    source.readInt(), source.readInt(), source.readInt());
        }

        @Override
        public EventRelayCallBackParaClass[] newArray(int size) {
            return new EventRelayCallBackParaClass[size];
        }

    };

    @Override
    public int describeContents() {

        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Changing, adding or reordering a write requires the same change in createFromParcel, or
        // values land in the wrong fields.
        dest.writeInt(reason);
        dest.writeInt(tsId);
        dest.writeInt(nwId);
        dest.writeInt(orgNwId);
        dest.writeInt(serviceId);
        dest.writeInt(eventId);
    }

}
