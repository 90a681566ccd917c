/*
 * Carries one-shot conference notifications: camera and mic requests, host changes, reconnect
 * state, audio device changes, sign-in completion and cloud recording closure. Each notification
 * is a field tagged with @ChangeId, whose value matches the id constant its setter passes to
 * setDataOnThread, so each field and its id must stay paired. A getter returns the current value,
 * and the matching reset clears the field directly, only when changeAllowed() is true. The Looper
 * goes to ConferenceModelBase.
 */
package com.zalmevik.conference.engine.model;

import android.os.Looper;

public class NotifyEvent extends ConferenceModelBase {

    public static final int ID_REQUEST_VIDEO = 0;
    public static final int ID_REQUEST_AUDIO = 1;
    public static final int ID_SET_HOST_BY_SERVER = 2;
    public static final int ID_RETRIEVE_HOST_BY_STARTER = 3;
    public static final int ID_RECONNECT = 5;

    public static final int ID_AUDIO_DEVICE_CHANGE = 6;

    public static final int ID_SIGN_IN_FINISH = 7;
    public static final int ID_CLOSE_CLOUD_RECORD = 8;
    public static final int ID_CLOSE_CLOUD_UNSUPPORTED = 9;

    /**
     * Integer constants used as reconnectStatus values: None is 0 and ReConnecting is 1.
     */
    public @interface ReConnectStatus{int None = 0; int ReConnecting = 1;}

    @ChangeId(value = ID_REQUEST_VIDEO)
    private UserRequest videoRequestHint = null;

    @ChangeId(value = ID_REQUEST_AUDIO)
    private UserRequest audioRequestHint = null;

    @ChangeId(value = ID_SET_HOST_BY_SERVER)
    private String setHostByServerHint = null;

    /**
     * Boxed field with a non-null default of false, which resetRetrieveHostByStarter restores
     * instead of null.
     */
    @ChangeId(value = ID_RETRIEVE_HOST_BY_STARTER)
    private Boolean retrieveHostByStarter = false;

    /**
     * Starts at ReConnectStatus.None, which is 0.
     */
    @ChangeId(value = ID_RECONNECT)
    private Integer reconnectStatus = ReConnectStatus.None;

    @ChangeId(value = ID_AUDIO_DEVICE_CHANGE)
    private String audioDeviceChange = null;

    @ChangeId(value = ID_SIGN_IN_FINISH)
    private String signInFinishHint = null;

    @ChangeId(value = ID_CLOSE_CLOUD_RECORD)
    private String closeCloudRecord = null;

    @ChangeId(value = ID_CLOSE_CLOUD_UNSUPPORTED)
    private String closeCloudUnsupported = null;

    public NotifyEvent(Looper looper) {
        super(looper);
    }

    public UserRequest getCameraHint() {
        return videoRequestHint;
    }

    /**
     * UserRequest takes its arguments as (user, hint, event, id), so title is stored in event and
     * confirmText in id. Only the two request methods pass the extra true argument.
     */
    public void requestCamera(ConferenceUser user, String hint, String title, String confirmText) {
        setDataOnThread(ID_REQUEST_VIDEO, new UserRequest(user, hint, title, confirmText), true);
    }

    /**
     * Clears the field without going through setDataOnThread. When changeAllowed() is false, the
     * hint stays set.
     */
    public void resetCameraHint() {
        if (changeAllowed()) {
            videoRequestHint = null;
        }
    }

    public UserRequest getMicHint() {
        return audioRequestHint;
    }

    public void requestMic(ConferenceUser user, String hint, String title, String confirmText) {
        setDataOnThread(ID_REQUEST_AUDIO, new UserRequest(user, hint, title, confirmText), true);
    }

    public void resetMicHint() {
        if (changeAllowed()) {
            audioRequestHint = null;
        }
    }

    public void setSetHostByServer(String hintString) {
        setDataOnThread(ID_SET_HOST_BY_SERVER, hintString);
    }

    public String getSetHostByServerHint() {
        return setHostByServerHint;
    }

    public void resetSetHostByServer() {
        if (changeAllowed()) {
            setHostByServerHint = null;
        }
    }

    public void setRetrieveHostByStarter(Boolean hint) {
        setDataOnThread(ID_RETRIEVE_HOST_BY_STARTER, hint);
    }

    public Boolean getRetrieveHostByStarter() {
        return retrieveHostByStarter;
    }

    public void setAudioDeviceChangeHint(String hint) {
        setDataOnThread(ID_AUDIO_DEVICE_CHANGE, hint);
    }

    public String getAudioDeviceChangeHint() {
        return audioDeviceChange;
    }

    public void resetAudioDeviceChangeHint() {
        if (changeAllowed()) {
            audioDeviceChange = null;
        }
    }

    public void notifySignInFinish(String hint) {
         setDataOnThread(ID_SIGN_IN_FINISH, hint);
    }

    public String getSignInFinishHint() {
        return signInFinishHint;
    }

    public void resetSignInFinishHint() {
        if (changeAllowed()) {
            signInFinishHint = null;
        }
    }

    public void notifyCloseCloudRecord(String hint) {
        setDataOnThread(ID_CLOSE_CLOUD_RECORD, hint);
    }

    public String getCloseCloudRecordHint() {
        return closeCloudRecord;
    }

    public void resetCloseCloudRecordHint() {
        if (changeAllowed()) {
            closeCloudRecord = null;
        }
    }

    public void notifyCloudRecordUnsupport(String hint) {
        setDataOnThread(ID_CLOSE_CLOUD_UNSUPPORTED, hint);
    }

    public String getRecordUnsupportHint() {
        return closeCloudUnsupported;
    }

    public void resetRecordUnsupportHint() {
        if (changeAllowed()) {
            closeCloudUnsupported = null;
        }
    }

    /**
     * Unboxes the Integer field, so the field must hold a non-null value.
     */
    @ReConnectStatus
    public int getReconnectStatus() {
        return reconnectStatus;
    }

    /**
     * Unlike the other setters, this one checks changeAllowed() before calling setDataOnThread.
     * When that check fails, the call leaves the status as it was.
     */
    public void setReconnectStatus(@ReConnectStatus Integer status) {
        if (changeAllowed()) {
            setDataOnThread(ID_RECONNECT, status);
        }
    }

    /**
     * The Integer field is unboxed for the comparison with 1.
     */
    public boolean isReconnecting(){
        return reconnectStatus == ReConnectStatus.ReConnecting;
    }

    public void resetReconnectStatus() {
        if (changeAllowed()) {
            reconnectStatus = ReConnectStatus.None;
        }
    }

    public void resetRetrieveHostByStarter() {
        if (changeAllowed()) {
            retrieveHostByStarter = false;
        }
    }
}
