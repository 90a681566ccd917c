// Stand-in for the Tencent IM service behind the IM SDK (com.tencent.imsdk), whose native library
// cannot load here: an in-process server with real state. A user logs in with a signature issued
// for that user; groups are made by the service that owns them (the board service, per room) and
// keep their members across logins; a custom message sent to a group reaches every other member
// that is online. A Peer is a member outside this app (another terminal on the same board).
package com.tencent.imsdk.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

public final class TimServer {
    /** the application this service serves; the SDK is initialised with it */
    public static final int APP_ID = 1400000001;
    /** Error codes, as the SDK reports them. */
    public static final int ERR_SIG = 70003;
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_NO_GROUP = 10010;
    public static final int ERR_NOT_MEMBER = 10007;
    public static final int ERR_ALREADY_MEMBER = 10013;

    private static final TimServer INSTANCE = new TimServer();
    private final Map<String, String> mSigs = new HashMap<>();
    private final Map<String, Set<String>> mGroups = new HashMap<>();
    /** online users, each with where the custom messages of its groups go */
    private final Map<String, Consumer<byte[]>> mOnline = new HashMap<>();

    public static TimServer get() {
        return INSTANCE;
    }

    public synchronized String issueSig(String userId) {
        String sig = UUID.randomUUID().toString().replace("-", "");
        mSigs.put(sig, userId);
        return sig;
    }

    public synchronized void createGroup(String groupId) {
        mGroups.computeIfAbsent(groupId, k -> new LinkedHashSet<>());
    }

    public synchronized int login(int appId, String userId, String sig, Consumer<byte[]> receiver) {
        if (appId != APP_ID || userId == null || !userId.equals(mSigs.get(sig))) {
            return ERR_SIG;
        }
        mOnline.put(userId, receiver);
        return 0;
    }

    public synchronized void logout(String userId) {
        mOnline.remove(userId);
    }

    public synchronized int join(String groupId, String userId) {
        Set<String> members = mGroups.get(groupId);
        if (!mOnline.containsKey(userId)) {
            return ERR_NOT_LOGGED_IN;
        }
        if (members == null) {
            return ERR_NO_GROUP;
        }
        return members.add(userId) ? 0 : ERR_ALREADY_MEMBER;
    }

    public synchronized int quit(String groupId, String userId) {
        Set<String> members = mGroups.get(groupId);
        return members != null && members.remove(userId) ? 0 : ERR_NOT_MEMBER;
    }

    public synchronized List<String> groupsOf(String userId) {
        List<String> list = new ArrayList<>();
        mGroups.forEach((group, members) -> {
            if (members.contains(userId)) {
                list.add(group);
            }
        });
        return list;
    }

    /** Sends a custom message to a group: every other online member gets it. */
    public int send(String groupId, String userId, byte[] data) {
        List<Consumer<byte[]>> receivers = new ArrayList<>();
        synchronized (this) {
            Set<String> members = mGroups.get(groupId);
            if (members == null || !members.contains(userId)) {
                return ERR_NOT_MEMBER;
            }
            for (String member : members) {
                if (!member.equals(userId) && mOnline.containsKey(member)) {
                    receivers.add(mOnline.get(member));
                }
            }
        }
        for (Consumer<byte[]> receiver : receivers) {
            receiver.accept(data);
        }
        return 0;
    }

    /** Logs a member from outside the app in and joins it to a group; it gets the data others send. */
    public Peer attach(String groupId, String userId, String sig, Consumer<String> listener) {
        if (login(APP_ID, userId, sig, data -> listener.accept(new String(data))) != 0
                || join(groupId, userId) != 0) {
            throw new IllegalArgumentException("cannot join " + groupId + " as " + userId);
        }
        return new Peer(groupId, userId);
    }

    public final class Peer {
        final String groupId;
        final String userId;

        Peer(String groupId, String userId) {
            this.groupId = groupId;
            this.userId = userId;
        }

        public void send(String data) {
            TimServer.this.send(groupId, userId, data.getBytes());
        }
    }
}
