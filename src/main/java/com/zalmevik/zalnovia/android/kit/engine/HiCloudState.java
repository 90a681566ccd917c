/*
 * Tracks a session's connection lifecycle as three layers: one room state, a publish state for
 * each local stream id, and a subscribe state for each remote uid. Callers move an entry forward
 * with the set methods, return it to idle with the reset methods, or drop it with removeSubscribe,
 * cancelAllSubscribe or resetPublish(). The setters never look at the prior state, so any state
 * can be set from any other. canPublish and canSubscribe join the layers: an action is allowed
 * only when the room is entered and the stream or uid has no entry or an idle one.
 */
package com.zalmevik.zalnovia.android.kit.engine;

import android.text.TextUtils;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;

import java.util.concurrent.ConcurrentHashMap;

public class HiCloudState {
    private final String TAG = "HiCloudState";
    /**
     * Room lifecycle phase; only ENTERED_ROOM lets canPublish and canSubscribe return true.
     */
    private enum RoomState {
        HI_CLOUD_ROOM_STATE_IDLE,
        HI_CLOUD_ROOM_STATE_ENTERING_ROOM,
        HI_CLOUD_ROOM_STATE_ENTERED_ROOM
    };
    private RoomState roomState;
    /**
     * Publish progress of one local stream; canPublish treats a missing map entry the same as
     * IDLE.
     */
    private enum PublishState {
        HI_CLOUD_PUBLISH_STATE_IDLE,
        HI_CLOUD_PUBLISH_STATE_PUBLISHING,
        HI_CLOUD_PUBLISH_STATE_PUBLISHED,
        HI_CLOUD_PUBLISH_STATE_STREAMING
    };
    /**
     * Keyed by local stream id; ConcurrentHashMap rejects null keys, so a null streamId makes get,
     * put and replace throw NullPointerException.
     */
    private ConcurrentHashMap<String, PublishState> mLocalStreamPublishState;

    /**
     * Subscribe progress of one remote uid; canSubscribe treats a missing entry the same as IDLE.
     */
    private enum SubscribeState{
        HI_CLOUD_SUBSCRIBE_STATE_IDLE,
        HI_CLOUD_SUBSCRIBE_STATE_SUBSCRIBING,
        HI_CLOUD_SUBSCRIBE_STATE_SUBSCRIBED,
        HI_CLOUD_SUBSCRIBE_STATE_STREAMING
    };
    /**
     * Keyed by remote uid; the reset, remove and query methods return early on a null or empty
     * uid, but the three setters do not.
     */
    private ConcurrentHashMap<String, SubscribeState> mRemoteStreamSubscribeState;


    public HiCloudState() {
        roomState = RoomState.HI_CLOUD_ROOM_STATE_IDLE;
        mLocalStreamPublishState = new ConcurrentHashMap<>();
        mRemoteStreamSubscribeState = new ConcurrentHashMap<>();
    }

    public void setEnteringRoom() {
        roomState = RoomState.HI_CLOUD_ROOM_STATE_ENTERING_ROOM;
    }

    public void setEnteredRoom() {
        roomState = RoomState.HI_CLOUD_ROOM_STATE_ENTERED_ROOM;
    }

    /**
     * Only the room field goes back to idle; publish and subscribe entries stay until
     * resetPublish() or cancelAllSubscribe() clears them.
     */
    public void setLeaveRoom() {
        roomState = RoomState.HI_CLOUD_ROOM_STATE_IDLE;
    }

    public boolean isRoomIdle(){
        return roomState == RoomState.HI_CLOUD_ROOM_STATE_IDLE;
    }

    public boolean isRoomEntered(){
        return roomState == RoomState.HI_CLOUD_ROOM_STATE_ENTERED_ROOM;
    }

    public boolean isRoomEntering(){
        return roomState == RoomState.HI_CLOUD_ROOM_STATE_ENTERING_ROOM;
    }

    /**
     * The stream ends up PUBLISHING whether or not it had an entry; the earlier value is read so
     * it can be logged.
     */
    public void setPublishing(String streamId) {
        PublishState publishState = mLocalStreamPublishState.get(streamId);
        HiCloudLog.d(TAG, "setPublishing:"+streamId+",state:"+publishState);
        if (publishState != null) {
            mLocalStreamPublishState.replace(streamId,PublishState.HI_CLOUD_PUBLISH_STATE_PUBLISHING);
        } else {
            mLocalStreamPublishState.put(streamId, PublishState.HI_CLOUD_PUBLISH_STATE_PUBLISHING);
        }
    }

    public void setPublished(String streamId){
        PublishState publishState = mLocalStreamPublishState.get(streamId);
        if (publishState != null) {
            mLocalStreamPublishState.replace(streamId,PublishState.HI_CLOUD_PUBLISH_STATE_PUBLISHED);
        } else {
            mLocalStreamPublishState.put(streamId, PublishState.HI_CLOUD_PUBLISH_STATE_PUBLISHED);
        }
    }

    public void setPublishStreaming(String streamId){
        PublishState publishState = mLocalStreamPublishState.get(streamId);
        if (publishState != null) {
            mLocalStreamPublishState.replace(streamId,PublishState.HI_CLOUD_PUBLISH_STATE_STREAMING);
        } else {
            mLocalStreamPublishState.put(streamId, PublishState.HI_CLOUD_PUBLISH_STATE_STREAMING);
        }
    }

    /**
     * Unlike the setters, an unknown stream id is not inserted here, so it stays absent, which
     * canPublish treats the same as IDLE.
     */
    public void resetPublish(String streamId) {
        PublishState publishState = mLocalStreamPublishState.get(streamId);
        if (publishState != null) {
            mLocalStreamPublishState.replace(streamId,PublishState.HI_CLOUD_PUBLISH_STATE_IDLE);
        }
    }

    /**
     * Drops every stream entry, so each stream id afterwards counts as never published.
     */
    public void resetPublish(){
        mLocalStreamPublishState.clear();
    }

    /**
     * True only for STREAMING; PUBLISHING and PUBLISHED both return false.
     */
    public boolean isPublishStreaming(String streamId){
        PublishState publishState = mLocalStreamPublishState.get(streamId);
        if (publishState != null && publishState == PublishState.HI_CLOUD_PUBLISH_STATE_STREAMING) {
            return true;
        } else{
            return false;
        }
    }

    /**
     * Matches PUBLISHED exactly, so a stream that has moved on to STREAMING returns false here.
     */
    public boolean isPublished(String streamId){
        PublishState publishState = mLocalStreamPublishState.get(streamId);
        if (publishState != null && publishState == PublishState.HI_CLOUD_PUBLISH_STATE_PUBLISHED) {
            return true;
        }else{
            return false;
        }
    }

    public boolean isPublishing(String streamId){
        PublishState publishState = mLocalStreamPublishState.get(streamId);
        HiCloudLog.d(TAG, "isPublishing:"+streamId+",state:"+publishState);
        if (publishState != null && publishState == PublishState.HI_CLOUD_PUBLISH_STATE_PUBLISHING) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Example: room ENTERED and stream absent or IDLE gives true; stream PUBLISHING gives false;
     * room still ENTERING gives false whatever the stream state.
     */
    public boolean canPublish(String streamId){
        PublishState publishState = mLocalStreamPublishState.get(streamId);
        HiCloudLog.d(TAG, "canPublish:"+streamId+",state:"+publishState);
        boolean canPublishState = (publishState == null || publishState == PublishState.HI_CLOUD_PUBLISH_STATE_IDLE );
        boolean canPublishRoomState = (roomState == RoomState.HI_CLOUD_ROOM_STATE_ENTERED_ROOM);
        return canPublishRoomState && canPublishState;
    }

    /**
     * No empty check here, unlike the query methods, so an empty uid is stored as a key.
     */
    public void setSubscribing(String uid){
        SubscribeState subscribeState = mRemoteStreamSubscribeState.get(uid);
        if (subscribeState != null) {
            mRemoteStreamSubscribeState.replace(uid,SubscribeState.HI_CLOUD_SUBSCRIBE_STATE_SUBSCRIBING);
        } else {
            mRemoteStreamSubscribeState.put(uid, SubscribeState.HI_CLOUD_SUBSCRIBE_STATE_SUBSCRIBING);
        }
    }

    public void setSubscribed(String uid){
        SubscribeState subscribeState = mRemoteStreamSubscribeState.get(uid);
        if (subscribeState != null) {
            mRemoteStreamSubscribeState.replace(uid,SubscribeState.HI_CLOUD_SUBSCRIBE_STATE_SUBSCRIBED);
        } else {
            mRemoteStreamSubscribeState.put(uid, SubscribeState.HI_CLOUD_SUBSCRIBE_STATE_SUBSCRIBED);
        }
    }

    public void setSubscribeStreaming(String uid){
        SubscribeState subscribeState = mRemoteStreamSubscribeState.get(uid);
        if (subscribeState != null) {
            mRemoteStreamSubscribeState.replace(uid,SubscribeState.HI_CLOUD_SUBSCRIBE_STATE_STREAMING);
        } else {
            mRemoteStreamSubscribeState.put(uid, SubscribeState.HI_CLOUD_SUBSCRIBE_STATE_STREAMING);
        }
    }

    /**
     * Returns quietly on a null or empty uid; an unknown uid is left absent rather than added as
     * IDLE.
     */
    public void resetSubscribe(String uid){
        if (TextUtils.isEmpty(uid)){
            return;
        }
        SubscribeState subscribeState = mRemoteStreamSubscribeState.get(uid);
        if (subscribeState != null) {
            mRemoteStreamSubscribeState.replace(uid,SubscribeState.HI_CLOUD_SUBSCRIBE_STATE_IDLE);
        }
    }

    /**
     * Returns true only when an entry existed and was removed; afterwards canSubscribe treats the
     * uid as never seen.
     */
    public boolean removeSubscribe(String uid){
        if (TextUtils.isEmpty(uid)){
            return false;
        }
        SubscribeState subscribeState = mRemoteStreamSubscribeState.get(uid);
        if (subscribeState != null) {
            mRemoteStreamSubscribeState.remove(uid);
            return true;
        }else {
            return false;
        }
    }

    /**
     * Drops every uid entry, whatever state it was in.
     */
    public void cancelAllSubscribe(){
        mRemoteStreamSubscribeState.clear();
    }

    /**
     * True only for STREAMING; a null or empty uid gives false.
     */
    public boolean isSubscribeStreaming(String uid){
        if (TextUtils.isEmpty(uid)){
            return false;
        }
        SubscribeState subscribeState = mRemoteStreamSubscribeState.get(uid);
        if (subscribeState != null && subscribeState == SubscribeState.HI_CLOUD_SUBSCRIBE_STATE_STREAMING) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts SUBSCRIBING as well as SUBSCRIBED, but a uid that has reached STREAMING returns false
     * here and is reported only by isSubscribeStreaming.
     */
    public boolean isSubscribed(String uid){
        if (TextUtils.isEmpty(uid)){
            return false;
        }
        SubscribeState subscribeState = mRemoteStreamSubscribeState.get(uid);
        if (subscribeState != null && (subscribeState == SubscribeState.HI_CLOUD_SUBSCRIBE_STATE_SUBSCRIBING ||
                subscribeState == SubscribeState.HI_CLOUD_SUBSCRIBE_STATE_SUBSCRIBED)) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Example: room ENTERED and uid absent or IDLE gives true; uid SUBSCRIBED or STREAMING, an
     * empty uid, or a room not yet entered gives false.
     */
    public boolean canSubscribe(String uid){
        if (TextUtils.isEmpty(uid)){
            return false;
        }
        SubscribeState subscribeState = mRemoteStreamSubscribeState.get(uid);
        boolean canSubscribeState = (subscribeState == null || subscribeState == SubscribeState.HI_CLOUD_SUBSCRIBE_STATE_IDLE);
        boolean canSubscribeRoomState = (roomState == RoomState.HI_CLOUD_ROOM_STATE_ENTERED_ROOM);
        return canSubscribeRoomState && canSubscribeState;
    }
}
