/*
 * Lazily creates one shared chat manager that keeps chat history in a ConferenceMessage bound to
 * the conference handler's looper, and sends outgoing chat through RtcManager. Each mutating call
 * posts its work to that handler, so reads, clears, resets and sends run in posting order on one
 * thread. publicChat and privateChat differ only in the recipient list they pass to chatTo. chatTo
 * stores the message locally before packing and sending it.
 */
package com.zalmevik.conference.engine;

import android.os.Handler;

import com.zalmevik.conference.engine.model.ConferenceChatMessage;
import com.zalmevik.conference.engine.model.ConferenceMessage;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageManager {
    private static final String TAG = ChatMessageManager.class.getSimpleName();
    private static ChatMessageManager sChatManager;
    private Handler mHandler;
    private ConferenceMessage mConferenceMessage;

    /**
     * The instance is created inside a class-level lock, so concurrent first calls build only one
     * manager; the return happens outside the lock.
     */
    public static ChatMessageManager get() {
        synchronized (ChatMessageManager.class) {
            if (sChatManager == null) {
                sChatManager = new ChatMessageManager();
            }
        }
        return sChatManager;
    }

    /**
     * ConferenceManager must already expose a handler, because its looper backs the message store;
     * a null handler would throw here.
     */
    private ChatMessageManager() {
        mHandler = ConferenceManager.get().getHandler();
        mConferenceMessage = new ConferenceMessage(mHandler.getLooper());
    }

    public ConferenceMessage getChatMessage() {
        return mConferenceMessage;
    }

    public void readChatMessageDone(ConferenceChatMessage message) {
        mHandler.post(() -> {
            message.setNew(false);
        });
    }

    public void readAllChatMessage() {
        // Passes getModels a callback that casts each model it receives to ConferenceChatMessage
        // and clears its new flag, so the store is assumed to hold only chat messages.
        mHandler.post(() -> mConferenceMessage.getModels(model -> ((ConferenceChatMessage) model).setNew(false)));
    }

    public void clearMessage() {
        mHandler.post(() -> mConferenceMessage.clearMessage());
    }

    public void resetMessage() {
        mHandler.post(() -> mConferenceMessage.reset());
    }

    /**
     * An empty recipient list is passed to chatTo for a public message. The public or private type
     * on the wire comes from the message's own private flag, which packChatMessage reads, not from
     * this list.
     */
    public void publicChat(ConferenceChatMessage message) {
        chatTo(new ArrayList<>(0), message);
    }

    /**
     * If RTC is not working, the message is dropped silently: it is neither stored nor sent.
     * Otherwise it is added to local history first, then packed and sent to rtcIds.
     */
    public void chatTo(List<String> rtcIds, ConferenceChatMessage message) {
        mHandler.post(() -> {
            boolean isRtcWorkingInternal = RtcManager.get().isRtcWorkingInternal();
            LogUtil.d(TAG, "rtcIds:", rtcIds, ",isRtcWorkingInternal:", isRtcWorkingInternal);
            if (!isRtcWorkingInternal) {
                return;
            }
            mConferenceMessage.addMessage(message);
            String packedMessage = MessageParser.packChatMessage(message);
            RtcManager.get().sendMessage(rtcIds, packedMessage);
        });
    }

    /**
     * Refreshes the recipient and sender nicknames from the current conference users; an id with
     * no matching user leaves that nickname unchanged. This runs on the caller's thread, not the
     * handler.
     */
    public void rePackageChatMessage(ConferenceChatMessage chatMessage) {
        ConferenceUser toUser = ConferenceManager.get().getUser(chatMessage.getToUserId());
        if (null != toUser) {
            String newName = toUser.getMeetingNickName();
            chatMessage.setToCustomerNickName(newName);
        }
        ConferenceUser fromUser = ConferenceManager.get().getUser(chatMessage.getFromUserId());
        if (null != fromUser) {
            String newFromName = fromUser.getMeetingNickName();
            chatMessage.setFromCustomerNickName(newFromName);
        }
    }

    /**
     * Wraps the single rtcId in a one-element list for chatTo.
     */
    public void privateChat(String rtcId, ConferenceChatMessage message) {
        List<String> rtcIds = new ArrayList<>(1);
        rtcIds.add(rtcId);
        chatTo(rtcIds, message);
    }
}
