package com.zalmevik.conference.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.zalmevik.conference.ConferenceTestBase;
import com.zalmevik.conference.Events;
import com.zalmevik.conference.RemoteTerminal;
import com.zalmevik.conference.engine.model.MeetingRequestParam;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.zalnovia.android.kit.engine.IHiCloudRTCEngine;
import com.zalnovia.himtgsig.Parameter;
import com.zalnovia.standin.MeetingServer;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Setting up the engine, making, joining and leaving meetings, and controlling them, through
 * rtc.ConferenceManager as the app calls it.
 */
public class MeetingJobsTest extends ConferenceTestBase {
    @Test
    public void setupSendsSessionAndGetsSystemConfigWithDecodedKeys() {
        User user = register("用户");
        signIn(user);
        Events config = new Events();
        cm.setSysConfigCallback(config.listener(com.zalmevik.conference.task.Callback.class));
        cm.getSysConfig();
        Parameter.MeetingSysConfig sysConfig = (Parameter.MeetingSysConfig) config.await("callback")[0];
        assertTrue(sysConfig.invitationUrl.startsWith(http.baseUrl()));
        // The decoded key is stored asynchronously after the configuration arrives, so the test
        // polls until it is non-empty before checking it.
        until(() -> !SPUtil.getInstance().getMicroTransSoftSpeechKey(1).isEmpty());
        assertTrue(MeetingServer.isTranslatorKey(SPUtil.getInstance().getMicroTransSoftSpeechKey(1)));

        cm.setConferenceDataCallback(events.listener(ConferenceManager.ConferenceDataCallback.class));
        // getUserInfo returns true when the request is sent; the info itself arrives later through
        // onUserInfo.
        assertTrue(cm.getUserInfo(0));
        Parameter.MeetingUserInfo info = (Parameter.MeetingUserInfo) events.await("onUserInfo")[0];
        assertEquals(user.account.roomId, info.roomId);
    }

    @Test
    public void anExpiredSessionIsRefused() {
        User user = register("用户");
        signIn(user);
        // A token the server rejects replaces the signed-in one for the next request.
        cm.setPublicParameter(null, false, "expired-token", user.id());
        cm.setConferenceDataCallback(events.listener(ConferenceManager.ConferenceDataCallback.class));
        cm.getUserInfo(0);
        Object[] result = events.await("onUserInfo");
        assertNull(result[0]);
        // The refusal arrives as a null info with the server's error code as the second argument.
        assertEquals(MeetingServer.ERR_INVALID_TOKEN, result[1]);
    }

    @Test
    public void hostMakesMeetingGuestJoinsWithPasswordAndBothLeave() throws Exception {
        User host = hostMeeting("2468");
        // hostMeeting has already waited for the join, so these events can be checked without
        // waiting; RTC entry can come later and is awaited.
        assertTrue(events.has("onMeetingJoined"));
        assertTrue(events.has("onMeetingSuccess"));
        events.await("onRtcEnter");
        assertEquals(host.account.roomId, cm.getModel().getConferenceId());

        RemoteTerminal guest = guestIn(host, "2468");
        Object[] joined = events.await("onSignalUserJoin");
        assertEquals(guest.info.customerId, joined[0]);
        // The list holds both participants, host and guest, once the guest's join has been
        // applied.
        until(() -> cm.getModel().getAdderList().size() == 2);

        cm.leaveMeeting();
        // The remote terminal index is 1 because index 0 holds the callback name.
        Parameter.LeftMeetingBroadcast left = (Parameter.LeftMeetingBroadcast) guest.await("onLeftMTGBroadcast")[1];
        assertEquals(host.account.customerId, left.customerInfo.customerId);
        // the host role passes to the one still in the meeting
        Parameter.ComCustomerInfo newHost = (Parameter.ComCustomerInfo) guest.await("onCustomerPrivilegeManageBroadcast")[2];
        assertEquals(guest.info.customerId, newHost.customerId);
        guest.signal.leaveMeetingReq();
        guest.await("onLeaveMTGResponse");
    }

    @Test
    public void tvJoinsByNumberAndPasswordAndJoinFailuresReachTheJoinCallback() throws Exception {
        User owner = register("主持人");
        RemoteTerminal host = new RemoteTerminal(owner.account, owner.token, "host-" + owner.id());
        Parameter.MeetingInfoReqParams request = new Parameter.MeetingInfoReqParams();
        request.customerInfo = host.info;
        request.meetingId = owner.account.roomId;
        request.meetingPswd = "1357";
        request.joinType = Parameter.JoinType.Create;
        // The host creates the room directly through signalling with password 1357, so the local
        // app only joins it.
        host.signal.requestMeeting(request, 5, 30);
        host.await("onJoinedMeeting");

        // as JoinConferenceActivity joins: the number, then the password the server asks for
        User other = register("其他人");
        signIn(other);
        cm.setConferenceCallback(events.listener(ConferenceManager.ConferenceCallback.class));
        MeetingRequestParam param = create(other, "");
        // create builds the parameters, and the join type and meeting id are overridden so that
        // the app joins the host's room by number.
        param.joinType = 0;
        param.meetingId = owner.account.roomId;
        cm.requestMeeting(events.listener(ConferenceManager.ConferenceJoinCallback.class), param);
        assertEquals(MeetingServer.ERR_NEED_PASSWORD, events.await("onMeetingFailed")[1]);
        events.clear();
        // param is reused, so each retry differs from the one before only in its password.
        param.password = "0000";
        cm.requestMeeting(events.listener(ConferenceManager.ConferenceJoinCallback.class), param);
        assertEquals(MeetingServer.ERR_PASSWORD, events.await("onMeetingFailed")[1]);
        param.password = "1357";
        cm.requestMeeting(events.listener(ConferenceManager.ConferenceJoinCallback.class), param);
        events.await("onJoinedMeeting");
        Parameter.JoinedMeetingBroadcast joined = (Parameter.JoinedMeetingBroadcast) host.await("onJoinedMTGBroadcast")[1];
        assertEquals(other.account.customerId, joined.addCustomerInfo.customerInfo.customerId);
        cm.leaveMeeting();
        host.await("onLeftMTGBroadcast");

        // a meeting that does not exist, then the same room made twice
        Events join = new Events();
        // The password is cleared so that the failure below comes from the meeting number alone.
        param.password = "";
        param.meetingId = "10000001";
        cm.requestMeeting(join.listener(ConferenceManager.ConferenceJoinCallback.class), param);
        Object[] failed = join.await("onMeetingFailed");
        // The failure is reported as a signalling error with the server's code as the second
        // argument.
        assertEquals(ConferenceError.Signal, failed[0]);
        assertEquals(MeetingServer.ERR_MEETING_NOT_EXIST, failed[1]);

        RemoteTerminal second = new RemoteTerminal(other.account, other.token, "other-2-" + other.id());
        // request still has join type Create from above, so this device creates the other user's
        // own room, and the app's create of that same room is then refused as existing.
        request.customerInfo = second.info;
        request.meetingId = other.account.roomId;
        request.meetingPswd = "";
        second.signal.requestMeeting(request, 5, 30);
        second.await("onJoinedMeeting");
        join.clear();
        cm.requestMeeting(join.listener(ConferenceManager.ConferenceJoinCallback.class), create(other, ""));
        assertEquals(MeetingServer.ERR_MEETING_EXIST, join.await("onMeetingFailed")[1]);
    }

    @Test
    public void lostConnectionLeavesAfterTheReconnectTimeoutUnlessItRecovers() throws Exception {
        User host = hostMeeting("");
        RemoteTerminal guest = guestIn(host, "");

        // cm is sent the loss and recovery calls directly, in place of a network event.
        cm.onConnectionLost();
        pass(20);
        cm.onConnectionRecovery();
        pass(20);
        // Recovery within 20 s after a loss means no disconnect is reported even after another 20
        // s.
        assertFalse(events.has("onRtcDisconnect"));

        cm.onConnectionLost();
        // The reconnect event is reported at the moment of the loss, before any time passes.
        assertTrue(events.has("onRtcReconnect"));
        pass(30);
        assertEquals(0, events.await("onRtcDisconnect")[0]);
        // Once the disconnect is reported, the guest is told that the host left.
        guest.await("onLeftMTGBroadcast");
    }

    /**
     * Moves the app's clock on a second at a time. The RTC room answers the kit's heartbeat in real
     * time while the kit times it out on this clock, so each second waits for the answers on their
     * way: the line stays up, and only the losses the test reports count.
     */
    private void pass(int seconds) {
        // Reflection reaches the RTC kit's singleton, its signalling client, that client's
        // signalling thread handler, and the list of requests still awaiting an answer.
        Object kit = ReflectionHelpers.getStaticField(IHiCloudRTCEngine.class, "hiCloudRTCEngineInstance");
        Object client = ReflectionHelpers.getField(kit, "signalingClient");
        Handler signaling = ReflectionHelpers.getField(ReflectionHelpers.getField(client, "signalingThread"), "handler");
        List<?> pending = ReflectionHelpers.getField(client, "requestRunnableList");
        for (int i = 0; i < seconds; i++) {
            // Advances the main looper's clock one second, which runs anything due by then, such
            // as the kit's heartbeat and reconnect timers.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            until(() -> {
                // Repeatedly runs the signalling looper until no request is pending, so each
                // heartbeat is answered before the next second is simulated.
                Shadows.shadowOf(signaling.getLooper()).idle();
                return pending.isEmpty();
            });
        }
    }

    @Test
    public void hostGrantsAnApplicationAndNamesAnAdminWhileAGuestIsRefusedRights() throws Exception {
        User host = hostMeeting("");
        RemoteTerminal guest = guestIn(host, "");

        guest.signal.customerPrivilegeApply(new Parameter.RequestParameter(Parameter.CustomerPrivilegeApply.Speak, ""));
        // The host side's callback carries the apply event and request id needed to answer it.
        Parameter.CustPrivilegeApply apply = (Parameter.CustPrivilegeApply) events.await("onPrivilegeApply")[0];
        cm.responseApply(apply.applyEvent, apply.requestId, true);
        Parameter.PrivilegeResponse granted = (Parameter.PrivilegeResponse) guest.await("onCustomerPrivilegeApplyResponse")[1];
        // The granted answer reaches the guest with result code 1.
        assertEquals(1, granted.resultCode);
        // the request is answered once; a second answer is refused
        cm.responseApply(apply.applyEvent, apply.requestId, false);
        // Answering the same request id a second time is refused as expired, and the refusal comes
        // back through onMeetingFailed.
        assertEquals(MeetingServer.ERR_REQUEST_EXPIRED, events.await("onMeetingFailed")[1]);

        // The guest is addressed by customer id, device type and device id taken from its own
        // terminal.
        cm.manageUserRight(Parameter.CustomerPrivilege.NameAdmin, "1", guest.info.customerId, guest.info.deviceType, guest.info.deviceId);
        Parameter.CustomerPrivilegeResponse named = (Parameter.CustomerPrivilegeResponse) events.await("onCustomerPrivilegeManageResponse")[0];
        assertEquals(0, named.resultCode);
        Parameter.CustomerPrivilegeBroadcast toGuest = (Parameter.CustomerPrivilegeBroadcast) guest.await("onCustomerPrivilegeManageBroadcast")[1];
        assertEquals(Parameter.CustomerPrivilege.NameAdmin, toGuest.eventCode);

        User third = register("第三人");
        RemoteTerminal plain = new RemoteTerminal(third.account, third.token, "third-" + third.id());
        plain.join(host.account.roomId, "", "第三人");
        plain.await("onJoinedMeeting");
        // An ordinary participant trying a meeting-level change gets ERR_NO_PERMISSION in the
        // response's result code.
        plain.signal.meetingPrivilegeManage(new Parameter.RequestParameter(Parameter.MeetingPrivilege.ModifyPassword, "9999"), null);
        assertEquals(MeetingServer.ERR_NO_PERMISSION, ((Parameter.PrivilegeResponse) plain.await("onMeetingPrivilegeManageResponse")[1]).resultCode);

        cm.manageMeetingRight(Parameter.MeetingPrivilege.OpenAllMute, "0");
        Parameter.MeetingPrivilegeBroadcast mute = (Parameter.MeetingPrivilegeBroadcast) plain.await("onMeetingPrivilegeManageBroadcast")[1];
        assertEquals(Parameter.MeetingPrivilege.OpenAllMute, mute.eventCode);
        // The host's own response arrives too; awaiting it makes sure it is consumed before the
        // test ends.
        events.await("onMeetingPrivilegeManageResponse");
    }

    @Test
    public void nicknameChangesReachTheServerAndTheOthers() throws Exception {
        User host = hostMeeting("");
        RemoteTerminal guest = guestIn(host, "");
        cm.setConferenceDataCallback(events.listener(ConferenceManager.ConferenceDataCallback.class));
        cm.modifyNickname(host.account.customerId, "新名字");
        assertEquals(true, events.await("onNicknameModified")[0]);
        // The account held by the test shows the new nickname after the change succeeds.
        assertEquals("新名字", host.account.nickName);
        // A nickname of one space gets a false answer.
        cm.modifyNickname(host.account.customerId, " ");
        events.clear();
        assertEquals(false, events.await("onNicknameModified")[0]);

        cm.applyChangeUserInfo(Parameter.CustomerInfoUpdate.ModifyNick, "会中名字");
        Parameter.CustomerInfoUpdateBroadcast update = (Parameter.CustomerInfoUpdateBroadcast) guest.await("onCustomerInfoUpdateBroadcast")[1];
        // The broadcast carries the new name inside eventParam, under the key meeting_nick_name.
        assertEquals("会中名字", RtcUserUtil.resolveParam(update.eventParam, "meeting_nick_name"));
        events.await("onCustomerInfoUpdateBroadcast");
        Customer local = cm.getLocalUser();
        // The local user in cm is still the host's customer after the in-meeting nickname change.
        assertEquals(host.account.customerId, local.getCustomerId());
    }
}
