// Stand-in for the vendor's IM websocket service (nmconn) behind the native IM library: an
// in-process server with real state. Groups hold the members that joined with a token issued for
// that group and user; a message sent to a group reaches every other member. A Peer is a member
// outside this app (the paired phone, another terminal's chat). Chat messages of a group are
// kept, so members can page through its history.
package com.zalnovia.standin;

import com.zalnovia.im.IMJni;
import com.zalnovia.im.IMSDK;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Runs every request on one daemon thread after a fixed delay of MeetingServer.LATENCY_MS, which
 * keeps the plain HashMaps of groups and history to that thread. call blocks its caller for up to
 * ten seconds until the work is done and turns a failure or timeout into IllegalStateException,
 * while later returns at once.
 */
public final class ImServer {
    public static final int ERR_TOKEN = 401;
    public static final int ERR_NOT_MEMBER = 403;
    public static final int ERR_BAD_MESSAGE = 400;

    private static final ImServer INSTANCE = new ImServer();
    private final ScheduledExecutorService mThread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "im-server");
        thread.setDaemon(true);
        return thread;
    });
    /** token to "groupId\nuserId" */
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, Map<String, Member>> mGroups = new HashMap<>();
    private final Set<String> mAnnounced = new HashSet<>();
    /** group to its chat messages, oldest first */
    private final Map<String, List<JSONObject>> mHistory = new HashMap<>();

    public static ImServer get() {
        return INSTANCE;
    }

    /** A group member: a channel of an IMJni, or a Peer. */
    private abstract static class Member {
        abstract void deliver(IMSDK.Msg msg);
    }

    private static final class Channel extends Member {
        final IMJni jni;
        final boolean isPublic;

        Channel(IMJni jni, boolean isPublic) {
            this.jni = jni;
            this.isPublic = isPublic;
        }

        @Override
        void deliver(IMSDK.Msg msg) {
            jni.javaOnMessage(msg);
        }
    }

    /** A member outside the app; what reaches it goes to its listener. */
    public final class Peer extends Member {
        final String groupId;
        final String userId;
        final Consumer<IMSDK.Msg> listener;

        Peer(String groupId, String userId, Consumer<IMSDK.Msg> listener) {
            this.groupId = groupId;
            this.userId = userId;
            this.listener = listener;
        }

        @Override
        void deliver(IMSDK.Msg msg) {
            listener.accept(msg);
        }

        public void send(String api, String type, String message) {
            IMSDK.Msg msg = new IMSDK.Msg();
            msg.api = api;
            msg.type = type;
            msg.message = message;
            msg.groupId = groupId;
            msg.groupUserId = userId;
            msg.guid = groupId;
            msg.ts = System.currentTimeMillis();
            later(() -> {
                try {
                    chat(this, msg);
                } catch (Exception e) {
                    return;
                }
                relay(this, msg);
            });
        }
    }

    public synchronized String issueToken(String groupId, String userId, long expire) {
        // expire is not read, so a token stays valid for as long as the server lives.
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, groupId + "\n" + userId);
        return token;
    }

    private synchronized boolean tokenFits(String token, String groupId, String userId) {
        return (groupId + "\n" + userId).equals(mTokens.get(token));
    }

    /** Joins a member from outside the app to a group, with a token issued for it. */
    public Peer attach(String groupId, String userId, String token, Consumer<IMSDK.Msg> listener) {
        if (!tokenFits(token, groupId, userId)) {
            throw new IllegalArgumentException("token not issued for " + userId);
        }
        Peer peer = new Peer(groupId, userId, listener);
        call(() -> enter(groupId, userId, peer));
        return peer;
    }

    /** Waits until every request sent so far has been handled. */
    public void awaitIdle() {
        call(() -> { });
    }

    /** Answers come a network round trip after the request, never within the sending call. */
    private void later(Runnable work) {
        mThread.schedule(work, MeetingServer.LATENCY_MS, TimeUnit.MILLISECONDS);
    }

    private void call(Runnable work) {
        try {
            mThread.schedule(work, MeetingServer.LATENCY_MS, TimeUnit.MILLISECONDS).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes a group announce its members: a pairing group, where each side waits for the other. */
    public synchronized void announceMembers(String groupId) {
        mAnnounced.add(groupId);
    }

    /** A member enters a group; in an announcing group those already in it are told (group.join). */
    private void enter(String groupId, String userId, Member member) {
        Map<String, Member> members = mGroups.computeIfAbsent(groupId, k -> new LinkedHashMap<>());
        members.put(userId, member);
        boolean announce;
        synchronized (this) {
            announce = mAnnounced.contains(groupId);
        }
        if (announce) {
            relay(member, notice("group.join", groupId, userId));
        }
    }

    /** Ends a group: every member is told (group.release) and the group is gone. */
    public void release(String groupId) {
        call(() -> {
            Map<String, Member> members = mGroups.remove(groupId);
            if (members != null) {
                for (Member member : members.values()) {
                    member.deliver(notice("group.release", groupId, ""));
                }
            }
        });
    }

    private static IMSDK.Msg notice(String api, String groupId, String userId) {
        IMSDK.Msg msg = new IMSDK.Msg();
        msg.api = api;
        msg.type = "notify";
        msg.groupId = groupId;
        msg.groupUserId = userId;
        msg.guid = groupId;
        msg.message = "{}";
        msg.ts = System.currentTimeMillis();
        return msg;
    }

    public int connect(IMJni jni, IMSDK.ConnectParam param, boolean isPublic) {
        if (param == null || param.invalid()) {
            return -1;
        }
        later(() -> jni.javaOnConnected(isPublic));
        return 0;
    }

    public void disconnect(IMJni jni, boolean isPublic) {
        later(() -> {
            for (Map<String, Member> members : mGroups.values()) {
                members.values().removeIf(m -> m instanceof Channel && ((Channel) m).jni == jni
                        && ((Channel) m).isPublic == isPublic);
            }
            jni.javaOnDisconnected(isPublic, true);
        });
    }

    public int join(IMJni jni, IMSDK.JoinParam param, boolean isPublic) {
        later(() -> {
            try {
                JSONObject message = new JSONObject(param.message);
                JSONArray groups = message.getJSONArray("groups");
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject group = groups.getJSONObject(i);
                    String groupId = group.getString("groupId");
                    String userId = group.getString("userId");
                    String ctx = new JSONObject().put("groups", new JSONArray().put(group)).toString();
                    if (!tokenFits(param.token, groupId, userId)) {
                        jni.javaOnJoin(ERR_TOKEN, "invalid token", ctx);
                        continue;
                    }
                    jni.javaOnJoin(0, "ok", ctx);
                    enter(groupId, userId, new Channel(jni, isPublic));
                }
            } catch (Exception e) {
                jni.javaOnLog(true, "join error:" + e);
            }
        });
        return 0;
    }

    public int leave(IMJni jni, String ctx, boolean isPublic) {
        later(() -> {
            try {
                JSONArray groups = new JSONObject(ctx).getJSONArray("groups");
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject group = groups.getJSONObject(i);
                    Map<String, Member> members = mGroups.get(group.getString("groupId"));
                    if (members != null) {
                        members.remove(group.getString("userId"));
                    }
                }
                jni.javaOnLeave(0, "ok", ctx);
            } catch (Exception e) {
                jni.javaOnLog(true, "leave error:" + e);
            }
        });
        return 0;
    }

    public int send(IMJni jni, IMSDK.Msg msg, boolean isPublic) {
        later(() -> {
            Map<String, Member> members = mGroups.get(msg.groupId);
            Member sender = null;
            if (members != null) {
                for (Map.Entry<String, Member> entry : members.entrySet()) {
                    Member member = entry.getValue();
                    if (member instanceof Channel && ((Channel) member).jni == jni && ((Channel) member).isPublic == isPublic) {
                        sender = member;
                        msg.groupUserId = entry.getKey();
                    }
                }
            }
            if (sender == null) {
                jni.javaOnSend(ERR_NOT_MEMBER, "not a member", msg);
                return;
            }
            if (msg.ts == 0) {
                msg.ts = System.currentTimeMillis();
            }
            try {
                if (chat(sender, msg)) {
                    return;
                }
            } catch (Exception e) {
                jni.javaOnSend(ERR_BAD_MESSAGE, "bad message", msg);
                return;
            }
            jni.javaOnSend(0, "ok", msg);
            relay(sender, msg);
        });
        return 0;
    }

    /**
     * The group chat: chat messages are kept, a history request is answered in its acknowledgement
     * with the messages before its start time, and a recall marks the kept message. Returns true
     * when the message is handled here.
     */
    private boolean chat(Member sender, IMSDK.Msg msg) throws Exception {
        List<JSONObject> history = mHistory.computeIfAbsent(msg.groupId, k -> new ArrayList<>());
        if ("msg.chat".equals(msg.api)) {
            JSONObject message = new JSONObject(msg.message);
            if (message.optLong("msgTime") == 0) {
                message.put("msgTime", msg.ts);
            }
            history.add(message);
            msg.message = message.toString();
        } else if ("msg.get".equals(msg.api)) {
            JSONObject request = new JSONObject(msg.message);
            long start = request.optLong("startTime", Long.MAX_VALUE);
            int limit = request.optInt("limit", 20);
            JSONArray list = new JSONArray();
            for (int i = history.size() - 1; i >= 0 && list.length() < limit; i--) {
                JSONObject kept = history.get(i);
                if (kept.optLong("msgTime") <= start && !kept.optString("msgId").equals(request.optString("exMsgId"))) {
                    list.put(kept);
                }
            }
            IMSDK.Msg ack = copy(msg);
            ack.message = new JSONObject().put("reqId", request.optString("reqId")).put("msgList", list).toString();
            ((Channel) sender).jni.javaOnSend(0, "ok", ack);
            return true;
        } else if ("msg.opn".equals(msg.api)) {
            JSONObject request = new JSONObject(msg.message);
            for (JSONObject kept : history) {
                if (kept.optString("msgId").equals(request.optString("msgId"))) {
                    kept.put("flag", request.optString("flag"));
                    kept.put("msgCtx", "");
                    msg.message = kept.toString();
                }
            }
        }
        return false;
    }

    private static IMSDK.Msg copy(IMSDK.Msg msg) {
        IMSDK.Msg copy = new IMSDK.Msg();
        copy.api = msg.api;
        copy.type = msg.type;
        copy.guid = msg.guid;
        copy.groupId = msg.groupId;
        copy.groupUserId = msg.groupUserId;
        copy.ts = msg.ts;
        copy.id = msg.id;
        return copy;
    }

    private void relay(Member sender, IMSDK.Msg msg) {
        Map<String, Member> members = mGroups.get(msg.groupId);
        if (members == null) {
            return;
        }
        List<Member> receivers = new ArrayList<>(members.values());
        for (Member member : receivers) {
            if (member != sender) {
                member.deliver(msg);
            }
        }
    }
}
