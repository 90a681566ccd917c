// Stand-in for the USB display SDK's Java layer: plays the audio of the activated client through an
// AudioTrack of the client's format; packets of other clients are dropped.
package com.renraren.usbdisplay.sdk;

import android.media.AudioFormat;
import android.media.AudioTrack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AudioManager {
    private static final AudioManager INSTANCE = new AudioManager();
    private final Map<String, AudioInfo> infos = new ConcurrentHashMap<>();
    private String activeAddress;
    private AudioTrack track;

    public static AudioManager getInstance() {
        return INSTANCE;
    }

    public void onAudioInfoUpdated(String address, AudioInfo info) {
        infos.put(address, info);
    }

    public synchronized void setActivate(String address) {
        if (address.equals(activeAddress)) {
            return;
        }
        stopTrack();
        activeAddress = address;
    }

    public synchronized void setInactivate(String address) {
        if (address.equals(activeAddress)) {
            stopTrack();
            activeAddress = null;
        }
    }

    public synchronized void onReceiveAudio(PayLoad payLoad) {
        if (payLoad.mSourceAddr.equals(activeAddress) && payLoad.mData != null) {
            if (track == null) {
                AudioInfo info = infos.get(payLoad.mSourceAddr);
                int rate = info != null ? info.sampleRate : 48000;
                int channels = info != null && info.channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                int size = AudioTrack.getMinBufferSize(rate, channels, AudioFormat.ENCODING_PCM_16BIT);
                track = new AudioTrack(android.media.AudioManager.STREAM_MUSIC, rate, channels,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(size, payLoad.mLength), AudioTrack.MODE_STREAM);
                track.play();
            }
            track.write(payLoad.mData, 0, payLoad.mLength);
        }
        payLoad.release();
    }

    private void stopTrack() {
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
    }
}
