/*
 * Callbacks an app passes to EStreamAPI.init to receive stream start, stop, video, audio and
 * size-change events for each device address.
 */
package com.zalletia.estream_sdk;

public interface EStreamCallback {
	public abstract void onStreamStart(String ip);
	public abstract void onVideoData(String ip,byte data[], int type, int keyFrame);
	public abstract void onAudioData(String ip,byte data[], int length);
	public abstract void onStreamStop(String ip);
	public abstract void onStreamSizeChanged(String ip,int width,int height);
}
