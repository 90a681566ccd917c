// Robolectric shadows of the Tencent IM SDK's entry points that reach its native library (which
// cannot load here): init and login, group join, quit and list, conversations and custom messages.
// They talk to the IM service stand-in (TimServer) and answer on the main thread, as the SDK does.
// Only the members the v1 board (TimUtils, BoardMain) calls.
package com.tencent.imsdk.standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ShadowTim {
    private ShadowTim() {
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void answer(TIMCallBack callback, int code) {
        if (callback != null) {
            onMain(() -> {
                if (code == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(code, "error " + code);
                }
            });
        }
    }

    private static String loginUser() {
        return ((Manager) Shadow.extract(TIMManager.getInstance())).mUser;
    }

    @Implements(TIMManager.class)
    public static class Manager {
        private TIMSdkConfig mConfig;
        private final List<TIMMessageListener> mListeners = new CopyOnWriteArrayList<>();
        private volatile String mUser;

        @Implementation
        protected boolean init(Context context, TIMSdkConfig config) {
            mConfig = config;
            return true;
        }

        @Implementation
        protected boolean unInit() {
            logout(null);
            mConfig = null;
            return true;
        }

        @Implementation
        protected boolean isInited() {
            return mConfig != null;
        }

        /** Its listeners hear of forced logouts and expired signatures; the service makes neither. */
        @Implementation
        protected void setUserConfig(TIMUserConfig config) {
        }

        @Implementation
        protected void addMessageListener(TIMMessageListener listener) {
            mListeners.add(listener);
        }

        @Implementation
        protected void removeMessageListener(TIMMessageListener listener) {
            mListeners.remove(listener);
        }

        @Implementation
        protected void login(String userId, String sig, TIMCallBack callback) {
            int code = mConfig == null ? TimServer.ERR_NOT_LOGGED_IN
                    : TimServer.get().login(mConfig.getSdkAppId(), userId, sig, this::receive);
            if (code == 0) {
                mUser = userId;
            }
            answer(callback, code);
        }

        @Implementation
        protected void logout(TIMCallBack callback) {
            if (mUser != null) {
                TimServer.get().logout(mUser);
            }
            mUser = null;
            answer(callback, 0);
        }

        @Implementation
        protected int getLoginStatus() {
            return mUser != null ? TIMManager.TIM_STATUS_LOGINED : TIMManager.TIM_STATUS_LOGOUT;
        }

        @Implementation
        protected String getLoginUser() {
            return mUser;
        }

        @Implementation
        protected TIMConversation getConversation(TIMConversationType type, String peer) {
            return ReflectionHelpers.callConstructor(TIMConversation.class,
                    ClassParameter.from(TIMConversationType.class, type), ClassParameter.from(String.class, peer));
        }

        /** A group's custom message from another member, handed to the listeners on the main thread. */
        private void receive(byte[] data) {
            // Only the custom element's bytes come through: nothing sets the message's sender or
            // conversation, which the messages the SDK delivers carry.
            TIMMessage message = new TIMMessage();
            TIMCustomElem elem = new TIMCustomElem();
            elem.setData(data);
            message.addElement(elem);
            onMain(() -> {
                // Every listener is called, and each listener's boolean return is ignored; the SDK
                // stops passing the messages on once a listener returns true.
                for (TIMMessageListener listener : mListeners) {
                    listener.onNewMessages(Collections.singletonList(message));
                }
            });
        }
    }

    @Implements(TIMGroupManager.class)
    public static class GroupManager {
        @Implementation
        protected void applyJoinGroup(String groupId, String reason, TIMCallBack callback) {
            String user = loginUser();
            answer(callback, user == null ? TimServer.ERR_NOT_LOGGED_IN : TimServer.get().join(groupId, user));
        }

        @Implementation
        protected void quitGroup(String groupId, TIMCallBack callback) {
            String user = loginUser();
            answer(callback, user == null ? TimServer.ERR_NOT_LOGGED_IN : TimServer.get().quit(groupId, user));
        }

        @Implementation
        protected void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> callback) {
            String user = loginUser();
            List<TIMGroupBaseInfo> list = new ArrayList<>();
            if (user != null) {
                for (String groupId : TimServer.get().groupsOf(user)) {
                    TIMGroupBaseInfo info = ReflectionHelpers.callConstructor(TIMGroupBaseInfo.class);
                    // Only groupId is set; the SDK also fills in each entry's group name, type and
                    // face url, which stay unset here.
                    ReflectionHelpers.setField(info, "groupId", groupId);
                    list.add(info);
                }
            }
            onMain(() -> {
                if (user == null) {
                    callback.onError(TimServer.ERR_NOT_LOGGED_IN, "not logged in");
                } else {
                    callback.onSuccess(list);
                }
            });
        }
    }

    @Implements(TIMConversation.class)
    public static class Conversation {
        @RealObject
        private TIMConversation mReal;

        /** Sends the message's custom elements to the group. */
        @Implementation
        protected void sendMessage(TIMMessage message, TIMValueCallBack<TIMMessage> callback) {
            String user = loginUser();
            int code = user == null ? TimServer.ERR_NOT_LOGGED_IN : 0;
            for (int i = 0; code == 0 && i < message.getElementCount(); i++) {
                TIMElem elem = message.getElement(i);
                // Elements that are not custom ones are skipped, yet the send still reports
                // success; the SDK sends every element of the message.
                if (elem instanceof TIMCustomElem) {
                    code = TimServer.get().send(mReal.getPeer(), user, ((TIMCustomElem) elem).getData());
                }
            }
            int result = code;
            onMain(() -> {
                if (result == 0) {
                    callback.onSuccess(message);
                } else {
                    callback.onError(result, "error " + result);
                }
            });
        }
    }

    @Implements(TIMMessage.class)
    public static class Message {
        private final List<TIMElem> mElems = new ArrayList<>();
        private final String mId = UUID.randomUUID().toString();

        @Implementation
        protected int addElement(TIMElem elem) {
            if (elem == null) {
                return 1;
            }
            mElems.add(elem);
            return 0;
        }

        @Implementation
        protected TIMElem getElement(int i) {
            return mElems.get(i);
        }

        @Implementation
        protected int getElementCount() {
            return mElems.size();
        }

        @Implementation
        protected String getMsgId() {
            return mId;
        }
    }
}
