/*
 * Holds the mutable per-stream state that the kit reads and writes as a stream moves between
 * publish, subscribe and render: ids, enable and mute flags, simulcast layer numbers, the attached
 * render view and the connection flag. Most members are plain accessors with no validation. The
 * logic lives in needSubscribe, which combines the remote and local mute flags; setRender, which
 * detaches an outgoing multi-view proxy; and the weak-network pairs, which debounce up- and
 * down-link quality changes over a fixed 15-second window. The class has no locking, so callers
 * must keep access to one instance on a single thread or synchronize it themselves.
 */
package com.zalmevik.zalnovia.android.kit;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudVideoView;
import com.zalmevik.zalnovia.android.kit.engine.MultiVideoViewProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HiCloudStreamParameters {
    /**
     * Debounce window used by both setNetWeakUp and setNetWeakDown: a weak-network state must stay
     * unchanged for more than this many milliseconds before either method returns true.
     */
    private final int WEAK_INTERVAL_MS = 15000;
    private final String mLabel;
    private String mPublishId;
    private String subscribeId;
    private boolean mMainStream = true;
    private boolean mVideoEnable = true;
    private boolean mAudioEnable = true;
    private boolean mAudioMute = true;
    private boolean mVideoMute = true;
    private HiCloudVideoView mRender = null;

    private String info = null;
    private ScreenEvent screenEvent = null;

    private boolean netWeakDown = false;
    private long netWeakDownTime = 0;
    private boolean netWeakUp = false;
    private long netWeakUpTime = 0;
    private int publishLayers = 0;
    /**
     * Starts at -1 rather than 0 and keeps that value until setRemoteRequestLayers is called.
     */
    private int remoteRequestLayers = -1;

    private List<VideoLayerInfo> videoLayers = new ArrayList<>();
    private StreamInfo streamInfo;
    private boolean mLocal = true;

    private boolean mLocalVideoMuteStatus = true;
    private boolean mLocalAudioMuteStatus = true;
    private int subscribedLayerIndex = 0;
    private HiCloudRTCBase.VideoFillMode displayMode = HiCloudRTCBase.VideoFillMode.Fill;
    private boolean requestState = false;
    private boolean pcConnection = false;

    /**
     * Without an explicit label, a random UUID string makes the label unique for each instance;
     * the label is final and can't be changed later.
     */
    public HiCloudStreamParameters() {
        mLabel = UUID.randomUUID().toString();
    }

    public HiCloudStreamParameters(@NonNull String label) {
        mLabel = label;
    }

    public void setRequestServer(boolean requestServer) {
        requestState = requestServer;
    }

    public boolean isRequestServer() {
        return requestState;
    }

    public boolean isVideoEnable() {
        return mVideoEnable;
    }

    public void setVideoEnable(boolean videoEnable) {
        mVideoEnable = videoEnable;
    }

    public boolean isAudioEnable() {
        return mAudioEnable;
    }

    public void setAudioEnable(boolean audioEnable) {
        mAudioEnable = audioEnable;
    }

    public boolean isVideoMute() {
        return mVideoMute;
    }

    public void setVideoMute(boolean videoMute) {
        mVideoMute = videoMute;
    }

    public boolean isAudioMute() {
        return mAudioMute;
    }

    public void setAudioMute(boolean audioMute) {
        mAudioMute = audioMute;
    }

    public boolean isMainStream() {
        return mMainStream;
    }

    public void setMainStream(boolean mainStream) {
        mMainStream = mainStream;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getPublishId() {
        return mPublishId;
    }

    public void setPublishId(String publishId) {
        mPublishId = publishId;
    }

    public void setSubscribeId(String subscribeId) {
        this.subscribeId = subscribeId;
    }

    public String getSubscribeId() {
        return subscribeId;
    }

    public void setVideoLayers(List<VideoLayerInfo> layers){
        videoLayers = layers;
    }
    public  List<VideoLayerInfo> getVideoLayers(){
        return videoLayers;
    }

    public void setStreamInfo(StreamInfo streamInfo){
        this.streamInfo = streamInfo;
    }

    public boolean isLocal(){
        return mLocal;
    }

    public void setLocal(boolean local){
        this.mLocal = local;
    }

    public StreamInfo getStreamInfo(){
        return streamInfo;
    }

    public void setLocalVideoMuteStatus(boolean mute){
        this.mLocalVideoMuteStatus = mute;
    }

    public boolean getLocalVideoMuteStatus(){
        return this.mLocalVideoMuteStatus;
    }

    public void setLocalAudioMuteStatus(boolean mute){
        this.mLocalAudioMuteStatus = mute;
    }

    public boolean getLocalAudioMuteStatus(){
        return this.mLocalAudioMuteStatus;
    }

    /**
     * Local streams are never subscribed. For a remote stream, a media kind counts only when both
     * its remote mute flag and its local mute flag are false. For example, mAudioMute=false with
     * mLocalAudioMuteStatus=false returns true whatever the video flags are. With the all-true
     * defaults it returns false.
     */
    public boolean needSubscribe(){
        if (mLocal) {
            return false;
        }

        return !(mLocalAudioMuteStatus || mAudioMute) | !(mLocalVideoMuteStatus || mVideoMute);
    }

    public void setSubscribedLayer(int index){
        this.subscribedLayerIndex = index;
    }

    public int getSubscribedLayer(){
        return this.subscribedLayerIndex;
    }

    public HiCloudVideoView getRender(){
        return this.mRender;}

    /**
     * When the current render is a MultiVideoViewProxy and a different view replaces it, the old
     * proxy's video view is cleared before the reference is dropped. Passing the same instance
     * again leaves it untouched.
     */
    public void setRender( HiCloudVideoView render){
        if (this.mRender instanceof MultiVideoViewProxy) {
            if (this.mRender != render) {
                ((MultiVideoViewProxy) this.mRender).clearVideoView();
            }
        }
        this.mRender = render;
    }

    public void setDisplayMode(HiCloudRTCBase.VideoFillMode mode){this.displayMode = mode;}
    public HiCloudRTCBase.VideoFillMode getDisplayMode(){
        return this.displayMode;}

    public void setVideoInfo(String info) {
        this.info = info;
    }

    public String getVideoInfo() {
        return this.info;
    }

    public void setScreenEvent(ScreenEvent event){
        this.screenEvent = event;
    }

    public ScreenEvent getScreenEvent(){
        return screenEvent;
    }

    /**
     * Returns whether the current state has lasted longer than WEAK_INTERVAL_MS since it last
     * changed, and reports that only once. For example, the state flips to true at 100000 ms
     * uptime, so the time is stored as 100000. A call at 110000 returns false (10000 is not over
     * 15000), and a call at 116000 returns true. A flip back to false restarts the same timer, so
     * recovery is reported the same way.
     */
    public boolean setNetWeakUp(boolean weak) {
        if (netWeakUp != weak) {
            netWeakUp = weak;
            netWeakUpTime = SystemClock.uptimeMillis();
        }

        boolean notify = (SystemClock.uptimeMillis() - netWeakUpTime > WEAK_INTERVAL_MS);
        if (notify) {
            // Parking the timestamp at Long.MAX_VALUE makes the difference negative, so later
            // calls return false until the state changes again and stores a fresh time.
            netWeakUpTime = Long.MAX_VALUE;
        }

        return notify;
    }

    public boolean getNetWeakUp() {
        return netWeakUp;
    }

    /**
     * With clear=true the timestamp is 0, so the next setNetWeakUp(false) call returns true at
     * once on any device that has been up longer than 15 s. With clear=false the timestamp is
     * Long.MAX_VALUE, which stays silent until the next real change.
     */
    public void clearWeakUp(boolean clear) {
        netWeakUp = false;
        netWeakUpTime = clear ? 0 : Long.MAX_VALUE;
    }
    /**
     * Mirror of setNetWeakUp for the downlink, with its own flag and timestamp, so the two
     * directions debounce independently.
     */
    public boolean setNetWeakDown(boolean weak) {
        if (netWeakDown != weak) {
            netWeakDown = weak;
            netWeakDownTime = SystemClock.uptimeMillis();
        }

        boolean notify = (SystemClock.uptimeMillis() - netWeakDownTime > WEAK_INTERVAL_MS);
        if (notify) {
            netWeakDownTime = Long.MAX_VALUE;
        }

        return notify;
    }

    public boolean getNetWeakDown() {
        return netWeakDown;
    }

    public void clearWeakDown(boolean clear) {
        netWeakDown = false;
        netWeakDownTime = clear ? 0 : Long.MAX_VALUE;
    }

    public void setPublishLayers(int layers){
        this.publishLayers = layers;
    }

    public int getPublishLayers(){
        return this.publishLayers;
    }

    public void setRemoteRequestLayers(int layers){
        this.remoteRequestLayers = layers;
    }
    public int getRemoteRequestLayers(){
        return this.remoteRequestLayers;
    }

    public void setPcConnection(boolean pcConnection){
        this.pcConnection = pcConnection;
    }
    public boolean getPcConnection(){
        return this.pcConnection;
    }
}
