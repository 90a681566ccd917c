/*
 * Drives the meeting client's side services against the shared test base. Each test signs users
 * in, calls the conference manager with an Events recorder as its listener, then awaits a callback
 * by method name and checks its arguments. clear() empties a recorder between requests so that the
 * next await sees the new answer. The cloud record, sign-in and history tests poll with until,
 * because the server side finishes after the call returns.
 */
package com.zalmevik.conference.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalmevik.conference.ConferenceTestBase;
import com.zalmevik.conference.Events;
import com.zalmevik.conference.engine.model.MeetingRequestParam;
import com.zalmevik.conference.record.MeetingRecord;
import com.zalmevik.conference.record.MeetingRecorder;
import com.zalmevik.conference.rtc.model.SignInModel;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.task.TwoParametersCallback;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.zalnovia.himtgsig.Parameter;
import com.zalnovia.standin.MeetingServer;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Appointments, contacts, short links, cloud records, sign-in, VR scenes and the local meeting
 * history, through rtc.ConferenceManager and the signalling channel as the screens call them.
 */
public class MeetingServicesTest extends ConferenceTestBase {

    /**
     * Walks one appointment through its life: a refused time range, creation, listing, joining by
     * its meeting id, deletion, and an empty list afterwards.
     */
    @Test
    public void appointmentIsListedJoinedAndDeleted() {
        User owner = register("预约人");
        signIn(owner);
        Events appointments = new Events();
        Parameter.MeetingAppointmentParam param = new Parameter.MeetingAppointmentParam();
        param.customerId = owner.account.customerId;
        param.theme = "季度评审";
        // Times are in epoch seconds, so currentTimeMillis is divided by 1000, and the start lies
        // an hour ahead.
        param.startTime = System.currentTimeMillis() / 1000 + 3600;
        // An end 60 seconds before the start is an invalid range, so the callback's first argument
        // carries ERR_APPOINT_TIME instead of 0.
        param.endTime = param.startTime - 60;
        cm.addAppointment(false, param, appointments.listener(Callback.class));
        assertEquals(MeetingServer.ERR_APPOINT_TIME, appointments.await("callback")[0]);

        // A one-hour range is accepted and reported as code 0.
        param.endTime = param.startTime + 3600;
        // Emptied so that await returns this request's answer, not the earlier refusal.
        appointments.clear();
        cm.addAppointment(false, param, appointments.listener(Callback.class));
        assertEquals(0, appointments.await("callback")[0]);

        Parameter.GetAppointmentParam query = new Parameter.GetAppointmentParam();
        // Querying from now covers the appointment that starts an hour later, and exactly one
        // attend is expected because this user made only one.
        query.startTime = System.currentTimeMillis() / 1000;
        appointments.clear();
        assertTrue(cm.getMeetingAppointments(query, appointments.listener(Callback.class)));
        Parameter.AppointmentsInfo info = (Parameter.AppointmentsInfo) appointments.await("callback")[0];
        assertEquals(1, info.attends.length);
        Parameter.AppointmentAttend attend = info.attends[0];
        assertEquals("季度评审", attend.theme);

        // The join carries the owner's id and nick name and the appointment's meeting id, and the
        // appointment id goes alongside it in the request call.
        MeetingRequestParam join = new MeetingRequestParam();
        join.userId = owner.account.customerId;
        join.nickName = owner.account.nickName;
        join.meetingId = attend.meetingId;
        join.joinType = 1;
        // Both the conference callback and the join callback record into the base's events, so
        // onJoinedMeeting is awaited there whichever of them delivers it.
        cm.setConferenceCallback(events.listener(ConferenceManager.ConferenceCallback.class));
        cm.requestAppointmentMeeting(events.listener(ConferenceManager.ConferenceJoinCallback.class), join, attend.appointmentId);
        events.await("onJoinedMeeting");
        assertEquals(attend.meetingId, cm.getModel().getConferenceId());
        cm.leaveMeeting();

        Events deleted = new Events();
        // Deletion answers through a two-argument callback whose second argument must be true.
        cm.deleteAppointment(attend.appointmentId, deleted.listener(TwoParametersCallback.class));
        assertEquals(true, deleted.await("callback")[1]);
        appointments.clear();
        cm.getMeetingAppointments(query, appointments.listener(Callback.class));
        assertEquals(0, ((Parameter.AppointmentsInfo) appointments.await("callback")[0]).attends.length);
    }

    /**
     * The signed-in user's contacts must include the colleague and never the user itself; found is
     * OR-ed over the whole list, so the colleague's position does not matter.
     */
    @Test
    public void contactsListTheOtherRegisteredCustomers() {
        User me = register("我");
        User colleague = register("同事");
        signIn(me);
        Events contacts = new Events();
        cm.getContactsInfo(0, contacts.listener(Callback.class));
        Parameter.ContactsInfo info = (Parameter.ContactsInfo) contacts.await("callback")[0];
        boolean found = false;
        for (Parameter.Contact contact : info.contacts) {
            found |= contact.customerId == colleague.account.customerId;
            assertTrue(contact.customerId != me.account.customerId);
        }
        assertTrue(found);
    }

    @Test
    public void shortLinkLeadsToTheLongOneAndABadLinkIsRefused() throws Exception {
        signIn(register("分享人"));
        cm.setConferenceCallback(events.listener(ConferenceManager.ConferenceCallback.class));
        Events links = new Events();
        String longUrl = "http://127.0.0.1/join?meetingId=12345678&pwd=1234";
        // getShortUrl returns true once the request is made; the short link arrives later as
        // onGetShortUrl's first argument.
        assertTrue(cm.getShortUrl(longUrl, links.listener(ConferenceManager.ShortUrlCallback.class)));
        String shortUrl = (String) links.await("onGetShortUrl")[0];
        // The short link must be shorter than the long one plus the test server's base address.
        assertTrue(shortUrl.length() < longUrl.length() + http.baseUrl().length());
        HttpURLConnection connection = (HttpURLConnection) new URL(shortUrl).openConnection();
        // Redirects are not followed, so the 302 status and its Location header, which must equal
        // the long link exactly, can be read.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        assertEquals(longUrl, connection.getHeaderField("Location"));

        links.clear();
        // Text that is not a URL is refused with a null link and ERR_REQUEST_PARAMS as the second
        // argument.
        cm.getShortUrl("not a link", links.listener(ConferenceManager.ShortUrlCallback.class));
        Object[] refused = links.await("onGetShortUrl");
        assertNull(refused[0]);
        assertEquals(MeetingServer.ERR_REQUEST_PARAMS, refused[1]);
    }

    @Test
    public void cloudRecordOfTheMeetingIsListed() {
        User host = hostMeeting("");
        // Starting and at once stopping a cloud recording should leave one folder for this
        // meeting's room holding one record.
        cm.manageMeetingRight(Parameter.MeetingPrivilege.CloudRecordStart, JsonUtil.getOpenCloudRecordParam(0, false));
        cm.manageMeetingRight(Parameter.MeetingPrivilege.CloudRecordStop, "");
        Parameter.CloudRecordQueryParam query = new Parameter.CloudRecordQueryParam();
        // The list is polled through the signalling object until the single folder appears, then
        // read once more to check its meeting id and count.
        until(() -> BaseUtil.getSignal().getCloudRecordList(query).folders.length == 1);
        Parameter.CloudRecordResult result = BaseUtil.getSignal().getCloudRecordList(query);
        assertEquals(host.account.roomId, result.folders[0].meetingId);
        assertEquals(1, result.folders[0].count);
    }

    /**
     * Sends the form as a raw UTF-8 POST body and returns the HTTP status; getOutputStream opens
     * the connection, so the body must be written before getResponseCode is read.
     */
    private static int post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode();
    }

    @Test
    public void signInOnTheQrPageReachesTheHostAsSignInBroadcast() throws Exception {
        hostMeeting("");
        String rtcId = cm.getLocalUser().getRtcUserId();
        // The launch broadcast's eventParam carries the QR page's short URL and the creator's rtc
        // user id.
        cm.manageMeetingRight(Parameter.MeetingPrivilege.LaunchSignIn, JsonUtil.getStartSignInParam(rtcId, "", "主持人", 2));
        Parameter.MeetingPrivilegeBroadcast started = (Parameter.MeetingPrivilegeBroadcast) events.await("onMeetingPrivilegeManageBroadcast")[0];
        String page = RtcUserUtil.resolveParam(started.eventParam, "sign_short_url");
        assertEquals(rtcId, RtcUserUtil.resolveParam(started.eventParam, "creator_uuid"));

        // The code is everything after "code=" in the page URL (5 is that prefix's length), and
        // the nick is URL-encoded because it is not ASCII.
        String form = "code=" + page.substring(page.indexOf("code=") + 5) + "&nick=" + URLEncoder.encode("张三", "UTF-8") + "&contact=13800000000";
        // The first sign-in answers 200 and reaches the host as an UpdateSignIn customer update
        // whose JSON holds the nick and contact.
        assertEquals(200, post(page, form));
        Parameter.CustomerInfoUpdateBroadcast signed = (Parameter.CustomerInfoUpdateBroadcast) events.await("onCustomerInfoUpdateBroadcast")[0];
        assertEquals(Parameter.CustomerInfoUpdate.UpdateSignIn, signed.eventCode);
        SignInModel model = JsonUtil.fromJson(signed.eventParam, SignInModel.class);
        assertEquals("张三", model.nick);
        assertEquals("13800000000", model.contact);
        // Posting the same form again is refused with 409.
        assertEquals(409, post(page, form));

        cm.manageMeetingRight(Parameter.MeetingPrivilege.FinishSignIn, null);
        until(() -> events.has("onMeetingPrivilegeManageResponse"));
        // After FinishSignIn, even a new contact must be refused with 409; I/O errors count as not
        // yet, so the poll keeps trying.
        until(() -> {
            try {
                return post(page, form.replace("13800000000", "13900000000")) == 409;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void vrScenesComeToTheMeetingScreen() {
        hostMeeting("");
        cm.queryVRScenes(true);
        // The scenes list must not be empty, and the second argument is expected to be true, as
        // the request's flag was.
        Object[] scenes = events.await("onQueryVRScenes");
        assertTrue(((Parameter.VRScenes) scenes[0]).scenes.length > 0);
        assertEquals(true, scenes[1]);
    }

    @Test
    public void joinedMeetingIsKeptInTheLocalHistory() {
        User host = hostMeeting("");
        // Joining records the meeting in the local history; the distinct list is polled until it
        // holds the room id.
        until(() -> {
            for (MeetingRecord record : MeetingRecorder.get().getMeetingRecordsDistinct()) {
                if (record.getMeetingId().equals(host.account.roomId)) {
                    return true;
                }
            }
            return false;
        });
        // A search by characters 2 to 5 of the room id must find the meeting first, which needs a
        // room id of at least six characters.
        List<MeetingRecord> like = MeetingRecorder.get().selectLikeMeetingRecord(host.account.roomId.substring(2, 6));
        assertEquals(host.account.roomId, like.get(0).getMeetingId());
        cm.leaveMeeting();
        // Clearing the history must leave a count of zero.
        MeetingRecorder.get().deleteAllData();
        assertEquals(0, MeetingRecorder.get().getCount());
    }
}
