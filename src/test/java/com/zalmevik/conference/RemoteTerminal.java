/*
 * Plays a second meeting device in the tests with its own signalling client, and records every
 * callback it receives so that a test thread can wait for one. The constructor registers this
 * object as the client's callback and sets the session. Callbacks from the signalling side go
 * through on(), which stores the callback name and its arguments and wakes any thread waiting in
 * await(). await() and received() read that shared list under the object's monitor. join() sends
 * only the meeting request, and on() completes the join when the request succeeds.
 */
package com.zalmevik.conference;

import com.zalnovia.himtgsig.IMtgSignal;
import com.zalnovia.himtgsig.IMtgSignalCallback;
import com.zalnovia.himtgsig.MtgSignalManage;
import com.zalnovia.himtgsig.Parameter;
import com.zalnovia.standin.AccountServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Another device in the meeting: a signalling client of its own, recording what reaches it.
 */
public class RemoteTerminal extends IMtgSignalCallback {
    /**
     * Each terminal has its own signalling client, so several terminals, even for one account, act
     * as separate devices.
     */
    public final IMtgSignal signal = new MtgSignalManage();
    public final Parameter.ComCustomerInfo info;
    /**
     * Each entry is the callback name at index 0 followed by the callback's arguments, so callers
     * read the first callback argument at index 1; entries are kept in arrival order and guarded
     * by this object's monitor.
     */
    private final List<Object[]> events = new ArrayList<>();

    public RemoteTerminal(AccountServer.Account account, String token, String deviceId) {
        // Device type 2 is also set in the public parameter below, so the customer info sent with
        // requests matches the session.
        info = new Parameter.ComCustomerInfo(account.customerId, deviceId, 2);
        signal.init("");
        // The callback is registered before the session is set and before any request, so no
        // answer arrives before this object can record it.
        signal.setCallback(this);
        Parameter.MeetingPublicParameter parameter = new Parameter.MeetingPublicParameter();
        parameter.customerId = account.customerId;
        parameter.deviceId = deviceId;
        parameter.deviceType = 2;
        parameter.token = token;
        signal.setPublicParameter(parameter, true);
    }

    /** Asks to join the meeting, then joins it once the server lets it in. */
    public void join(String meetingId, String password, String nick) {
        Parameter.MeetingInfoReqParams request = new Parameter.MeetingInfoReqParams();
        request.customerInfo = info;
        request.meetingId = meetingId;
        request.meetingPswd = password;
        request.meetingNickName = nick;
        // Only the first step of the join; on() calls joinMeetingWithPassword when
        // onRequestMeeting reports result 0, and a test then waits for onJoinedMeeting.
        signal.requestMeeting(request, 5, 30);
    }

    /** The arguments of the next event of this name, waiting up to 25 s for it. */
    public synchronized Object[] await(String name) throws InterruptedException {
        // The 25 s is a single deadline for the whole call, not a limit on each wait, so repeated
        // wake-ups for other events never extend it.
        long end = System.currentTimeMillis() + 25000;
        while (true) {
            // Scans in arrival order, so two events of the same name are returned oldest first,
            // one per call.
            for (Object[] event : events) {
                if (event[0].equals(name)) {
                    // Removing the matched entry means each event is consumed once; the method
                    // returns straight after, so the loop does not continue over the changed list.
                    events.remove(event);
                    return event;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                // The message lists the names still unconsumed, which shows what did arrive
                // instead.
                throw new AssertionError("no " + name + " in " + names());
            }
            // wait releases the monitor so that on() can add events; after each wake-up the loop
            // scans again and recomputes the time left, which also covers spurious wake-ups.
            wait(left);
        }
    }

    /**
     * Checks for an event of this name without consuming it, unlike await.
     */
    public synchronized boolean received(String name) {
        for (Object[] event : events) {
            if (event[0].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Not synchronized itself; it is only called from await, which already holds the monitor.
     */
    private List<Object> names() {
        List<Object> names = new ArrayList<>();
        for (Object[] event : events) {
            names.add(event[0]);
        }
        return names;
    }

    private synchronized void on(String name, Object... args) {
        // Builds the stored entry: the name at index 0, then a copy of the arguments from index 1
        // on.
        Object[] event = new Object[args.length + 1];
        event[0] = name;
        System.arraycopy(args, 0, event, 1, args.length);
        events.add(event);
        // A successful meeting request (result 0) is followed at once by the join with an empty
        // password; the request event is stored first, so a test can still await onRequestMeeting.
        if ("onRequestMeeting".equals(name) && (int) args[0] == 0) {
            signal.joinMeetingWithPassword("");
        }
        // Wakes every thread blocked in await, since each one waits for a different name.
        notifyAll();
    }

    /**
     * Each recording callback passes its own name to on(); callbacks with empty bodies record
     * nothing, so awaiting their names always ends in the timeout error.
     */
    @Override public void onStatus(int status, int detail, int methodId) { on("onStatus", status, detail, methodId); }
    /**
     * Returning false answers this callback with false every time.
     */
    @Override public boolean onUnlimitedTimeReconnect(int errorCode) { return false; }
    @Override public void onWriteLog(int level, String logInfo) { }
    @Override public int OnGetCustomerNetLevel() { return 0; }
    @Override public void onMessageChannelOpened(boolean ready) { }
    @Override public void onMessageChannelClosed(boolean isReconnect) { }
    @Override public void onJoinedMeeting(Parameter.JoinedMeetingResponse r) { on("onJoinedMeeting", r); }
    @Override public void onJoinedMTGBroadcast(Parameter.JoinedMeetingBroadcast b) { on("onJoinedMTGBroadcast", b); }
    @Override public void onLeaveMTGResponse(Parameter.ResponseParameter r) { on("onLeaveMTGResponse", r); }
    @Override public void onLeftMTGBroadcast(Parameter.LeftMeetingBroadcast b) { on("onLeftMTGBroadcast", b); }
    @Override public void onRequestMeeting(int result, Parameter.MeetingInfo info) { on("onRequestMeeting", result, info); }
    @Override public void onCustomerInfoUpdateResponse(Parameter.CustomerInfoUpdateResponse r) { on("onCustomerInfoUpdateResponse", r); }
    @Override public void onCustomerInfoUpdateBroadcast(Parameter.CustomerInfoUpdateBroadcast b, Parameter.ComCustomerInfo c) { on("onCustomerInfoUpdateBroadcast", b, c); }
    @Override public void onCustomerPrivilegeApply(Parameter.CustPrivilegeApply a) { on("onCustomerPrivilegeApply", a); }
    @Override public void onCustomerPrivilegeApplyResponse(Parameter.PrivilegeResponse r, Parameter.ComCustomerInfo c) { on("onCustomerPrivilegeApplyResponse", r, c); }
    @Override public void onCustomerPrivilegeApplyBroadcast(Parameter.PrivilegeBroadcast b, Parameter.ComCustomerInfo c) { on("onCustomerPrivilegeApplyBroadcast", b, c); }
    @Override public void onMeetingPrivilegeManageBroadcast(Parameter.MeetingPrivilegeBroadcast b) { on("onMeetingPrivilegeManageBroadcast", b); }
    @Override public void onMeetingPrivilegeManageResponse(Parameter.PrivilegeResponse r) { on("onMeetingPrivilegeManageResponse", r); }
    @Override public void onCustomerPrivilegeManageBroadcast(Parameter.CustomerPrivilegeBroadcast b, Parameter.ComCustomerInfo c) { on("onCustomerPrivilegeManageBroadcast", b, c); }
    @Override public void onCustomerPrivilegeManageResponse(Parameter.CustomerPrivilegeResponse r, Parameter.ComCustomerInfo c) { on("onCustomerPrivilegeManageResponse", r, c); }
    @Override public void onCustomerMessageBroadcast(Parameter.CustomerMessageBroadcast b) { on("onCustomerMessageBroadcast", b); }
    @Override public void onCustomerMessageResponse(Parameter.CustomerMessageResponse r) { on("onCustomerMessageResponse", r); }
    @Override public void onGetSysConfig(Parameter.MeetingSysConfig c) { on("onGetSysConfig", c); }
    @Override public void onDecodeEncryptKey(int type, String key) { on("onDecodeEncryptKey", type, key); }
    @Override public void onGetMeetingHistoryInfo(Parameter.MeetingHistoryInfo h) { on("onGetMeetingHistoryInfo", h); }
    @Override public void onDownLoadHistoryInfo(boolean ok) { }
    @Override public void onDeleteMeetingHistory(int[] ids, boolean ok) { }
    @Override public void onGetUserInfo(Parameter.MeetingUserInfo u) { on("onGetUserInfo", u); }
    @Override public void onModifyNickname(boolean ok) { on("onModifyNickname", ok); }
    @Override public void onGetContactsInfo(Parameter.ContactsInfo c) { on("onGetContactsInfo", c); }
    @Override public void onGetMeetingAppointment(Parameter.AppointmentsInfo a) { on("onGetMeetingAppointment", a); }
    @Override public void onAddMeetingAppointment(Parameter.AppointmentsInfo a, int code) { on("onAddMeetingAppointment", a, code); }
    @Override public void onDeleteMeetingAppointment(int id, boolean ok) { }
    @Override public void onUpdateMeetingAppointment(int id, int code) { }
    /**
     * Only the URL is recorded; the code argument is dropped.
     */
    @Override public void onGetShortUrl(String url, long code) { on("onGetShortUrl", url); }
}
