/*
 * Every setter stores its argument under the object's lock and returns true, and the matching
 * getter reads it back. getStartUpVolume returns a copy of the stored pair, which is {-1, 0} until
 * it is set, and a factory parameter that was never set reads -1.
 */
package com.fenmevik.tv.service;

import android.util.SparseIntArray;

/**
 * Stand-in for the platform's audio service: keeps what is set (mute, mic device, volumes, PIP
 * audio, amplifier mode, factory parameters). Nothing records and no headphone or S/PDIF is
 * plugged in.
 */
public class AudioServiceStandIn extends IAudioRemoteService.Stub {
    private boolean mMute;
    private boolean mPipAudioOutput;
    private int mMicDevice;
    private final SparseIntArray mMuteTypes = new SparseIntArray();
    private final SparseIntArray mFacParams = new SparseIntArray();
    private int[] mStartUpVolume = {-1, 0};
    private int mAmplifierMode;
    private int mMaxVolume = 100;
    private int mMinVolume;

    @Override
    public synchronized boolean getMuteFlag() {
        return mMute;
    }

    @Override
    public synchronized boolean setMuteFlag(boolean flag) {
        mMute = flag;
        return true;
    }

    @Override
    public boolean getIsRecording() {
        return false;
    }

    @Override
    public synchronized boolean isPipAudioOutputEnabled() {
        return mPipAudioOutput;
    }

    @Override
    public synchronized boolean setPipAudioOutput(boolean flag) {
        mPipAudioOutput = flag;
        return true;
    }

    @Override
    public synchronized void setMicDevice(int mode) {
        mMicDevice = mode;
    }

    @Override
    public synchronized int getMicDevice() {
        return mMicDevice;
    }

    @Override
    public int getCurrentStreamType() {
        return android.media.AudioManager.STREAM_MUSIC;
    }

    @Override
    public synchronized boolean setAudioMuteType(int type, boolean mute) {
        mMuteTypes.put(type, mute ? 1 : 0);
        return true;
    }

    @Override
    public synchronized boolean setAudioFacParam(int paramId, int paramValue) {
        mFacParams.put(paramId, paramValue);
        return true;
    }

    @Override
    public synchronized int getAudioFacParam(int paramId) {
        return mFacParams.get(paramId, -1);
    }

    @Override
    public boolean getSpdfStatus() {
        return false;
    }

    @Override
    public boolean getHpStatus() {
        return false;
    }

    @Override
    public synchronized boolean setStartUpVolume(int value, int time) {
        mStartUpVolume = new int[]{value, time};
        return true;
    }

    @Override
    public synchronized int[] getStartUpVolume() {
        return mStartUpVolume.clone();
    }

    @Override
    public synchronized boolean setAmplifierModeSwitch(int mode) {
        mAmplifierMode = mode;
        return true;
    }

    @Override
    public synchronized int getAmplifierModeSwitch() {
        return mAmplifierMode;
    }

    @Override
    public synchronized boolean setMaxVolume(int value) {
        mMaxVolume = value;
        return true;
    }

    @Override
    public synchronized int getMaxVolume() {
        return mMaxVolume;
    }

    @Override
    public synchronized boolean setMinVolume(int value) {
        mMinVolume = value;
        return true;
    }

    @Override
    public synchronized int getMinVolume() {
        return mMinVolume;
    }
}
