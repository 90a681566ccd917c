/*
 * Lazily creates one shared MeetApiImpl under a class lock and returns it.
 */
package com.zalmevik.tv.videoconference.api;

public class MeetFactory {
    private static IMeetApi mApi;

    public static IMeetApi api() {
        synchronized (MeetFactory.class) {
            if (mApi == null) {
                mApi = new MeetApiImpl();
            }
        }
        return mApi;
    }
}
