/*
 * Marks a stream as remote: isLocalStream is always false, and whether it is the main stream is
 * fixed at construction from mainStream.
 */
package com.zalmevik.zalnovia.android.kit;

public class RemoteStream extends BaseStream {
    private final boolean isMain;

    RemoteStream(HiCloudThreadHelper helper, PeerConnectionFactoryInterface connectionFactory, boolean mainStream, String streamId) {
        super(helper, connectionFactory, streamId);
        this.isMain = mainStream;
    }

    @Override
    protected boolean isMainStream() {
        return this.isMain;
    }

    @Override
    protected boolean isLocalStream() {
        return false;
    }
}
