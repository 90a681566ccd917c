/*
 * Plain mutable holder for meeting parameters; the constructor makes iceServers an empty list
 * rather than null.
 */
package com.zalmevik.zalnovia.android.kit;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.PeerConnection;

public class HiCloudTokenParams {
    public String meetingId;
    public String userId;
    public int maxVideoBW;

    public List<PeerConnection.IceServer> iceServers;

    public int privateID;

    public HiCloudTokenParams() {
        iceServers = new ArrayList<>();
    }
}
