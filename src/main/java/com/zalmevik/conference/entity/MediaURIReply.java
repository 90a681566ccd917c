/*
 * Reply wrapper whose nested Data holds an error code, URL, callback and object id.
 */
package com.zalmevik.conference.entity;

public class MediaURIReply {
    public Data data;
    public class Data{
        public int errorCode;

        public String url;

        public String callback;

        public String objectId;

        public Data() {
            // Starts at -1 so an unset code differs from 0.
            errorCode = -1;
        }
    }
}
