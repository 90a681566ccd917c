package com.zalmevik.conference.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmevik.conference.ConferenceTestBase;
import com.zalmevik.conference.Events;
import com.zalmevik.conference.RemoteTerminal;
import com.zalmevik.conference.chat.ChatIMManager;
import com.zalmevik.conference.chat.ChatMessage;
import com.zalmevik.conference.engine.model.MeetingRequestParam;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.util.Base64Util;
import com.zalmevik.conference.util.TimeUtil;
import com.zalnovia.himtgsig.Parameter;
import com.zalnovia.im.IMSDK;
import com.zalnovia.standin.ImServer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The pad engine (engine.ConferenceManager, with RtcManager) joining a meeting, and the pad chat (ChatIMManager)
 * in the meeting's IM group, as the pad screens drive them.
 */
public class PadEngineTest extends ConferenceTestBase {

    @Test
    public void padJoinsItsRoomAndChatsInTheMeetingGroup() throws Exception {
        // register and until come from the shared test base; until polls a condition until it
        // holds.
        User user = register("平板");
        StoreUtil store = StoreUtil.getInstance();
        store.init(app);
        store.loadUserInfoIfSaved(user.id(), false);
        store.setCustomerId(user.id());
        // The token is valid from now for 3600000 ms, one hour, which is more than the test runs.
        store.setToken(user.token, System.currentTimeMillis(), System.currentTimeMillis() + 3600000);
        store.setDeviceId("pad-" + user.id());

        ConferenceManager engine = ConferenceManager.get();
        Events join = new Events();
        MeetingRequestParam param = new MeetingRequestParam();
        param.userId = user.account.customerId;
        param.meetingId = user.account.roomId;
        param.nickName = "平板";
        param.joinType = 1;
        engine.requestMeeting(param, join.listener(ConferenceManager.MeetingJoinCallback.class));
        // Index 0 of the join event carries the IM group, which the chat setup and the peer's
        // token request below both use.
        Parameter.IMGroupInfo group = (Parameter.IMGroupInfo) join.await("onJoinedMeeting")[0];
        // the pad's media go through RtcManager into the meeting's RTC room, entered once the
        // engine has taken the join (the join callback comes first)
        until(() -> RtcManager.get().getRtcStatus() == RtcManager.RtcStatus.Meeting);
        assertEquals(user.account.roomId, engine.getMeetingId());

        // the pad's chat screen takes the group from the join
        ChatIMManager chat = ChatIMManager.get();
        Events chatEvents = new Events();
        // The listener is added before setIMInfo, so events raised while joining the group are
        // recorded.
        chat.addWSCallback(chatEvents.listener(ChatIMManager.WSCallback.class));
        chat.setIMInfo(group);
        until(ChatIMManager::isJoining);

        // The IM server thread writes this list while until polls it from the test thread, so it
        // is a copy-on-write list.
        List<IMSDK.Msg> atPeer = new CopyOnWriteArrayList<>();
        User colleague = register("同事");
        RemoteTerminal other = new RemoteTerminal(colleague.account, colleague.token, "peer-" + colleague.id());
        // The peer gets its member token for the meeting's group and its business tag and guid,
        // under the member id "peer-1" that it attaches with next.
        Parameter.IMTokenInfo token = other.signal.getGroupMemberTokenSync("gettoken", group.groupId, group.businessTag, group.guid, "peer-1");
        ImServer.Peer peer = ImServer.get().attach(group.groupId, "peer-1", token.token, atPeer::add);

        ChatMessage mine = new ChatMessage();
        mine.msgId = "m-1";
        mine.flag = ChatIMManager.OpMsgType.NORMAL;
        mine.fromUserId = group.groupUid;
        mine.sender = "平板";
        // Chat content travels Base64-encoded in UTF-8; the pad's received message below is
        // compared with plain text, so the pad decodes it.
        mine.cotent = Base64Util.base64Encode("大家好", "UTF-8");
        mine.timeStamp = TimeUtil.getTimeStamp();
        chat.sendMsg(mine);
        // Waits until an SR_MSG call reaches the peer, which shows the pad's send went through the
        // group.
        until(() -> atPeer.stream().anyMatch(m -> ChatIMManager.Method.SR_MSG.equals(m.api)));

        // The peer's message uses the wire field names (from, fromName, msgCtx, msgTime) that the
        // pad parses into a ChatMessage.
        JSONObject theirs = new JSONObject().put("msgId", "m-2").put("flag", "").put("from", "peer-1")
                .put("fromName", "同事").put("msgCtx", Base64Util.base64Encode("收到", "UTF-8")).put("msgTime", TimeUtil.getTimeStamp());
        peer.send(ChatIMManager.Method.SR_MSG, ChatIMManager.Type.Send, theirs.toString());
        ChatMessage received = (ChatMessage) chatEvents.await("onOneMessage")[0];
        assertEquals("收到", received.cotent);

        // history brings back what was said, once the list was cleared
        chatEvents.clear();
        chat.clearMessage();
        chat.getHistoryMsg(true);
        List<?> history = (List<?>) chatEvents.await("onMultiMessage")[1];
        // Two messages: m-1 sent by the pad and m-2 sent by the peer.
        assertEquals(2, history.size());
        assertTrue(chat.getChatMessageList().stream().anyMatch(m -> "m-1".equals(m.msgId) && "大家好".equals(m.cotent)));

        // a nickname with quotes reaches the others as typed
        ChatMessage quoted = new ChatMessage();
        quoted.msgId = "m-3";
        quoted.flag = ChatIMManager.OpMsgType.NORMAL;
        quoted.fromUserId = group.groupUid;
        quoted.sender = "平板\"会议室\"";
        quoted.cotent = Base64Util.base64Encode("好的", "UTF-8");
        quoted.timeStamp = TimeUtil.getTimeStamp();
        chat.sendMsg(quoted);
        // Waits for this particular message by its id, because the earlier SR_MSG is still in the
        // peer's list.
        until(() -> atPeer.stream().anyMatch(m -> ChatIMManager.Method.SR_MSG.equals(m.api) && m.message.contains("m-3")));
        IMSDK.Msg relayed = atPeer.stream().filter(m -> m.message.contains("m-3")).findFirst().get();
        // Parsing the relayed body as JSON and comparing fromName shows that the quotes in the
        // sender were escaped rather than breaking the message.
        assertEquals(quoted.sender, new JSONObject(relayed.message).getString("fromName"));

        chat.leave(false);
        engine.leaveMeeting();
        // Both the chat and the RTC side stop asynchronously, so the test polls for both rather
        // than asserting right away.
        until(() -> !ChatIMManager.isJoining() && !RtcManager.get().isRtcWorkingInternal());
    }
}
