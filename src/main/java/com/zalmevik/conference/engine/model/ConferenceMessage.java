package com.zalmevik.conference.engine.model;

import android.os.Looper;
import android.text.TextUtils;

import com.zalmevik.conference.engine.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ConferenceMessage extends ConferenceListBase {

    public ConferenceMessage(Looper looper) {
        super(looper);
    }

    /**
     * 获取聊天被发起的私聊新消息
     */
    public int getPrivateNewMessageSize() {
        return getNewMessageSize(true);
    }

    /**
     * 任意新消息（私聊、公聊）
     */
    public int getAllNewMessageSize() {
        return getNewMessageSize(false);
    }

    /**
     * Finds the oldest unread message that matches the filter. It counts that message plus every
     * later message whose isSent is false, private or not. Example: with 10 messages, the first
     * match at index 6 and one sent message among indices 7 to 9, the count is 10 - 6 - 1 = 3.
     */
    private int getNewMessageSize(boolean isPrivate) {
        synchronized (this) {
            List<ConferenceModelBase> lst = getModels();
            ConferenceChatMessage m = null;
            for (ConferenceModelBase item : lst) {
                // Every element is expected to be a ConferenceChatMessage.
                ConferenceChatMessage msg = (ConferenceChatMessage) item;
                if (isUnread(msg, isPrivate)) {
                    m = msg;
                    break;
                }
            }

            int size = 0;
            if (m != null) {
                int index = lst.indexOf(m);
                if (index != -1) { //从index位置算起到当前位置，需要减去自己发的
                    size = getSize() - index;
                    for (int i = index + 1; i < lst.size(); i++) {
                        ConferenceChatMessage item = (ConferenceChatMessage) lst.get(i);
                        if (item.isSent()) {
                            size--;
                        }
                    }
                } else {
                    size = 0;
                }

                LogUtil.d(TAG, "getAllNewMessageSize index:", index, ",size:", size, ",getSize:", getSize());
            }

            return size;
        }
    }

    /**
     * Unread means not sent and marked new. In private mode the message must also be private.
     */
    private boolean isUnread(ConferenceChatMessage msg, boolean isPrivate) {
        if (!msg.isSent() && msg.getNew()) {
            if (isPrivate) {
                if (msg.getPrivate()) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    public void addMessage(ConferenceChatMessage msg) {
        addMemberOnThread(msg);
    }

    public void removeMessage(ConferenceChatMessage msg) {
        removeMemberOnThread(msg);
    }

    public void clearMessage() {
        clear();
    }

    /**
     * Matches only on the sender, not the recipient.
     */
    public List<ConferenceChatMessage> findChatMsg(String userId) {
        List<ConferenceModelBase> lst = getModels();
        List<ConferenceChatMessage> chatMessages = new ArrayList<>();
        for (ConferenceModelBase item : lst) {
            ConferenceChatMessage msg = (ConferenceChatMessage) item;
            if (TextUtils.equals(msg.getFromUserId(), userId)) {
                chatMessages.add(msg);
            }
        }
        return chatMessages;
    }
}
