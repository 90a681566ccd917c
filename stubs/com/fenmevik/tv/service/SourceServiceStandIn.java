package com.fenmevik.tv.service;

import com.fenmevik.tv.common.VideoInfo;

/**
 * Stand-in for the platform's input source service: keeps the current source; no video comes in.
 */
public class SourceServiceStandIn extends ISourceRemoteService.Stub {
    private int mCurrentSource;
    private boolean mOutput = true;

    @Override
    public synchronized int getCurrentInputSource() {
        return mCurrentSource;
    }

    @Override
    public VideoInfo getCurrentVideoInfo() {
        return null;
    }

    @Override
    public synchronized void setCurrentInputSource(int source) {
        mCurrentSource = source;
        mOutput = true;
    }

    @Override
    public synchronized boolean stopOutput() {
        boolean wasOn = mOutput;
        mOutput = false;
        return wasOn;
    }
}
