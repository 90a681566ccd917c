/*
 * Exposes the conference app's state to other apps through a content provider: queries return
 * in-memory cursors with ongoing meetings, the in-meeting state, the current customer's details or
 * the user's appointments, while update creates an appointment and delete removes one. Most of
 * this data comes from asynchronous engine or login callbacks, so each operation starts a request
 * and then blocks in lock() until the callback calls unlock() or ten seconds pass. The callbacks
 * leave their results in instance fields or small arrays that are read after lock() returns. The
 * static notify methods let the rest of the app tell observers of a path to query again.
 */
package com.zalmevik.tv.videoconference.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.http.HttpApi;
import com.zalmevik.conference.http.reply.OnGoingMeetingReply;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.task.TwoParametersCallback;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.NumberUtil;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.tv.videoconference.activity.EnterActivity;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.business.PadController;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.util.TvUtil;

public class ExternalProvider extends ContentProvider {

    public static final String AUTHORITY = "com.zalmevik.tv.videoconference.provider";
    private static final String TAG = "ConferenceProvider";
    private static final int APPOINTMENT = 1;
    private static final int ONGOING = 2;
    private static final int INMEETING = 3;
    private static final int CUSTOMER_INFO = 4;
    /**
     * Maps each Path under AUTHORITY to one of the integer codes above; any URI not added below
     * matches NO_MATCH and falls through to the null or -1 returns.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, Path.APPOINTMENT, APPOINTMENT);
        sURIMatcher.addURI(AUTHORITY, Path.ONGOING, ONGOING);
        sURIMatcher.addURI(AUTHORITY, Path.IN_MEETING, INMEETING);
        sURIMatcher.addURI(AUTHORITY, Path.CUSTOMER_INFO, CUSTOMER_INFO);
    }

    /**
     * Written by the addAppointment callback and returned by update; it keeps its preset value
     * when the wait times out.
     */
    private int addResult;
    /**
     * Written by the deleteAppointment callback and returned by delete: -1 when not logged in or
     * the selection is empty, 1 on success, and 0 on failure or timeout.
     */
    private int deleteResult;
    /**
     * Contacts delivered by getContactsInfo; cleared before each update so a timed-out request
     * leaves an empty attendee list instead of stale contacts.
     */
    private Parameter.Contact[] contacts;
    /**
     * Handshake flag read and written under the sURIMatcher monitor: it is cleared before each
     * asynchronous request, so a callback that fires before lock() starts waiting still lets
     * lock() return at once.
     */
    private boolean signalled;

    @Override
    public boolean onCreate() {
        // Nothing is prepared here; every call fetches its state from the login module and engine
        // when it runs.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable Bundle bundle,
                        @Nullable CancellationSignal cancellationSignal) {
        // The base class turns the bundle into selection arguments and routes the call to the
        // five-argument query below.
        return super.query(uri, projection, bundle, cancellationSignal);
    }

    /**
     * Synchronized on the provider, so while one call waits in lock() every other synchronized
     * query, update or delete blocks, because wait() releases only the sURIMatcher monitor.
     */
    @Nullable
    @Override
    public synchronized Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        int type = sURIMatcher.match(uri);
        if (type == ONGOING) {
            checkLogin();
            CustomerInfo info = LoginModule.getInstance().getInfo();
            LogUtil.i(TAG, "query ongoing");
            MatrixCursor cursor = null;
            // When not logged in, a single-row RESULT cursor of -1 is returned; a failed reply
            // gets the server's error code; a meeting list replaces that cursor, and a successful
            // reply with no meetings returns null.
            if (info.isLogin()) {
                OnGoingMeetingReply reply = HttpApi.getInstance().getOnGoingMeeting(info.token);
                LogUtil.d(TAG, "query, result:", reply.errorCode, ", total:", reply.total);
                if (reply.result != 0) {
                    cursor = new MatrixCursor(new String[]{Column.RESULT});
                    cursor.newRow().add(Column.RESULT, reply.errorCode);
                }
                if (reply.meetingList != null && reply.meetingList.size() > 0) {
                    cursor = new MatrixCursor(new String[]{Column.THEME, Column.START_TIME, Column.MEETING_ID, Column.NICKNAME, Column.NUMBER});
                    for (OnGoingMeetingReply.Meeting meeting : reply.meetingList) {
                        cursor.newRow().add(Column.THEME, meeting.meetingTheme)
                            .add(Column.START_TIME, meeting.startTime)
                            .add(Column.MEETING_ID, meeting.meetingId)
                            .add(Column.NICKNAME, meeting.nickName)
                            .add(Column.NUMBER, meeting.attendeesNum);
                    }
                }
            } else {
                MatrixCursor errorCursor = new MatrixCursor(new String[]{Column.RESULT});
                errorCursor.newRow().add(Column.RESULT, -1);
                cursor = errorCursor;
            }
            return cursor;
        } else if (type == INMEETING) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Column.RESULT, Column.MEETING_ID});
            // The user counts as in a meeting while a MeetingActivity is tracked by the exit
            // manager; the meeting id is then read from the engine model, otherwise "0" is
            // reported.
            boolean inMeeting = AppExitManager.getInstance().find(MeetingActivity.class) != null;
            cursor.newRow().add(Column.RESULT, inMeeting ? 1 : 0).add(Column.MEETING_ID, inMeeting ? RtcWrapper.rtcEngine().getModel().getConferenceId() : "0");
            return cursor;
        } else if (type == CUSTOMER_INFO) {
            // Waits up to ten seconds for login data when the user is not yet valid, then returns
            // one row with whatever info holds.
            checkLogin();
            CustomerInfo info = LoginModule.getInstance().getInfo();
            LogUtil.i(TAG, "query customer info");
            MatrixCursor cursor = new MatrixCursor(new String[] {
                Column.CUSTOMER_ID, Column.SUBSCRIBER_ID, Column.AVATAR,
                    Column.NICKNAME, Column.LOGIN_STATUS, Column.TOKEN, Column.TOKEN_VALID_TIME,
                    Column.NAME
            });
            cursor.newRow()
                .add(Column.CUSTOMER_ID, info.customerId)
                .add(Column.SUBSCRIBER_ID, info.subscriberId)
                .add(Column.AVATAR, info.avatar)
                .add(Column.NICKNAME, info.nickName)
                .add(Column.LOGIN_STATUS, info.loginStatus)
                .add(Column.TOKEN, info.token)
                .add(Column.TOKEN_VALID_TIME, info.tokenValidTime)
                .add(Column.NAME, info.name);
            return cursor;
        } else if (type == APPOINTMENT){
            LogUtil.i(TAG, "query appointment, login:", LoginModule.getInstance().getInfo().isLogin());
            boolean useAccount = TvUtil.useAccountApp();
            // With the account app, login is polled up to five times at one-second steps, so the
            // query can stall for about five seconds before reading info.
            if (useAccount) {
                for (int i = 0; i < 5 && !LoginModule.getInstance().isInited(); i++) {
                    LogUtil.i(TAG, "query appointment, uninited:", i + 1);
                    sleep(1000);
                }
            } else {
                if (!LoginModule.getInstance().isInited()) {
                    // Gives the engine up to 5 x 100 ms to appear, then starts an automatic SDK
                    // login whose first argument depends on the pairing environment, and blocks
                    // until either listener result unlocks.
                    for (int i = 0; i < 5 && RtcWrapper.rtcEngine() == null; i++) {
                        LogUtil.i(TAG, "query appointment, uninited:", i + 1);
                        sleep(100);
                    }
                    final LoginModule.OnResultListener listener = new LoginModule.OnResultListener() {
                        @Override
                        public void onSuccessResult(CustomerInfo info) {
                            unlock();
                        }

                        @Override
                        public void onErrorResult(ErrorInfo info) {
                            unlock();
                        }
                    };
                    signalled = false;
                    PadController.getPairEnv(env -> {
                        LoginModule.getInstance().sdkAutoLogin(env != 1, listener, listener);
                    });
                    lock();
                }
            }
            CustomerInfo info = LoginModule.getInstance().getInfo();
            MatrixCursor cursor;
            if (info.isLogin()) {
                cursor = new MatrixCursor(new String[]{Column.APPOINTMENT_ID, Column.THEME, Column.START_TIME,
                    Column.END_TIME, Column.MEETING_ID});
                Parameter.GetAppointmentParam param = new Parameter.GetAppointmentParam();
                final boolean[] received = {false};
                signalled = false;
                // lock() is entered only when the engine accepted the request; if it did not, or
                // the callback never arrived, received stays false and an empty cursor with the
                // appointment columns is returned.
                if (RtcWrapper.rtcEngine().getMeetingAppointments(param, lstInfo -> {
                    // The reply is kept in a static field on EnterActivity, so the rows below come
                    // from that shared value, not from a local copy.
                    EnterActivity.APPOINTMENT = lstInfo;
                    received[0] = true;
                    unlock();
                })) {
                    lock();
                }
                if (!received[0] || EnterActivity.APPOINTMENT == null) {
                    return cursor;
                }
                Parameter.AppointmentAttend[] attends = EnterActivity.APPOINTMENT.attends;
                for (Parameter.AppointmentAttend appointment : attends) {
                    cursor.newRow().add(Column.APPOINTMENT_ID, appointment.appointmentId)
                        .add(Column.THEME, appointment.theme)
                        .add(Column.START_TIME, appointment.startTime)
                        .add(Column.END_TIME, appointment.endTime)
                        .add(Column.MEETING_ID, appointment.meetingId);
                }
            } else {
                // Not logged in: a single RESULT row carries the login status instead of
                // appointment rows.
                cursor = new MatrixCursor(new String[]{Column.RESULT});
                cursor.newRow().add(Column.RESULT, info.loginStatus);
            }
            return cursor;
        }
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    /**
     * Removes one appointment named by a selection of the form "appointmentId=42"; that string
     * splits into two parts, the first matching the column, and yields id 42, while any other
     * shape leaves the id at 0.
     */
    @Override
    public synchronized int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int type = sURIMatcher.match(uri);
        if (type == APPOINTMENT) {
            checkLogin();
            CustomerInfo info = LoginModule.getInstance().getInfo();
            LogUtil.i(TAG, "delete appointment:", selection, " -> ", info);
            if (!info.isLogin() || TextUtils.isEmpty(selection)) {
                deleteResult = -1;
            } else {
                deleteResult = 0;
                String[] strings = selection.split("=");
                int appointmentId = 0;
                if (strings.length == 2 && TextUtils.equals(strings[0], Column.APPOINTMENT_ID)) {
                    appointmentId = NumberUtil.str2Int(strings[1]);
                }
                LogUtil.i(TAG, "delete appointment:", appointmentId);
                final int id = appointmentId;
                // The callback reacts only when the returned code equals the requested id, so a
                // reply for another appointment does not unlock, and the wait then ends by timeout
                // with deleteResult left at 0.
                TwoParametersCallback<Integer, Boolean> callback = (code, result) -> {
                    if (code == id) {
                        deleteResult = result ? 1 : 0;
                        unlock();
                    }
                };
                signalled = false;
                RtcWrapper.rtcEngine().deleteAppointment(appointmentId, callback);
                lock();
                LogUtil.i(TAG, "insert addResult:", addResult);
            }
            return deleteResult;
        }
        return -1;
    }

    /**
     * Builds and submits a new appointment from the ContentValues in two blocking steps: first the
     * customer's contacts are fetched as attendees, then addAppointment is called and its result
     * code returned.
     */
    @Override
    public synchronized int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        int type = sURIMatcher.match(uri);
        if (type == APPOINTMENT) {
            checkLogin();
            CustomerInfo info = LoginModule.getInstance().getInfo();
            LogUtil.i(TAG, "insert appointment:", values, " -> ", info);
            if (!info.isLogin() || values == null) {
                addResult = -1;
            } else {
                addResult = 0;
                contacts = null;
                Callback<Parameter.ContactsInfo> contactsCallback = contactsInfo -> {
                    contacts = contactsInfo.contacts;
                    unlock();
                };
                signalled = false;
                RtcWrapper.rtcEngine().getContactsInfo(info.customerId, contactsCallback);
                lock();
                LogUtil.i(TAG, "insert getContactsInfo:", contacts == null ? 0 : contacts.length);
                Parameter.Attendee[] attendeesArray = new Parameter.Attendee[contacts == null ? 0 : contacts.length];
                for (int i = 0; i < attendeesArray.length; i++) {
                    Parameter.Contact contact = contacts[i];
                    // The last argument is 1 only for the contact whose customer id is the
                    // logged-in user's own.
                    Parameter.Attendee attendee = new Parameter.Attendee(
                        contact.customerId, contact.nickName,
                        contact.phoneNumber, null, 0,
                        contact.customerId == info.customerId ? 1 : 0);
                    attendeesArray[i] = attendee;
                }
                LogUtil.i(TAG, "insert attendeesArray:", attendeesArray.length);

                int appointmentId = 0;
                // Without an APPOINTMENT_ID key the id stays 0.
                if (values.containsKey(Column.APPOINTMENT_ID)) {
                    appointmentId = values.getAsInteger(Column.APPOINTMENT_ID);
                }
                Parameter.MeetingAppointmentParam param = new Parameter.MeetingAppointmentParam();
                param.appointmentId = appointmentId;
                param.customerId = info.customerId;
                // Every key read from here on must be present: ContentValues returns null for a
                // missing key, and unboxing that null into a number or boolean throws.
                param.theme = values.getAsString(Column.THEME);
                param.startTime = values.getAsLong(Column.START_TIME);
                param.endTime = values.getAsLong(Column.END_TIME);
                param.companyId = SPUtil.getInstance().getCompanyId();
                param.meetingId = SPUtil.getInstance().getMeetingId();
                param.meetingType = 0;
                param.meetingPassword = values.getAsString(Column.PASSWORD);
                param.isSendSMS = values.getAsBoolean(Column.SEND_SMS);
                param.joinAudioMute = values.getAsInteger(Column.MUTE_MODE);
                // ENTER_CLOSE_VIDEO true maps to 2 and false to 1; the other boolean options map
                // true to 1 and false to 0.
                param.joinVideoMute = values.getAsBoolean(Column.ENTER_CLOSE_VIDEO) ? 2 : 1;
                param.meetingScope = values.getAsInteger(Column.SCOPE);
                param.shareWatermark = values.getAsBoolean(Column.WATERMARK) ? 1 : 0;
                param.emailSwitch = values.getAsBoolean(Column.SEND_SMS) ? 1 : 0;
                param.meetingIdType = values.getAsInteger(Column.MEETING_ID_TYPE);
                param.allCanShare = 0;
                param.useMeetingMinutes = values.getAsBoolean(Column.SAVE_MINUTES) ? 1 : 0;
                param.aheadSwitch = values.getAsBoolean(Column.AHEAD_JOIN) ? 1 : 0;
                param.members = attendeesArray;
                Callback<Integer> addCallback = result -> {
                    addResult = result;
                    unlock();
                };
                signalled = false;
                RtcWrapper.rtcEngine().addAppointment(false, param, addCallback);
                lock();
                LogUtil.i(TAG, "insert addResult:", addResult);
            }
            return addResult;
        }
        return -1;
    }

    /**
     * Blocks for up to ten seconds when the login module reports no valid user, resuming as soon
     * as any customer-info callback arrives.
     */
    private void checkLogin() {
        if (!LoginModule.getInstance().isUserValid()) {
            signalled = false;
            LoginModule.getInstance().addCustomerInfoCallback(info -> {
                unlock();
            });
            lock();
        }
    }

    /**
     * Waits on the sURIMatcher monitor until signalled is set or ten seconds have passed;
     * remaining is recomputed after each wake-up so spurious wake-ups cannot extend the total
     * wait. Example: waking after 4000 ms without a signal leaves about 6000 ms. signalled is
     * cleared on exit so the next request starts fresh.
     */
    private void lock() {
        synchronized (sURIMatcher) {
            try {
                long end = System.currentTimeMillis() + 10000;
                long remaining = 10000;
                while (!signalled && remaining > 0) {
                    sURIMatcher.wait(remaining);
                    remaining = end - System.currentTimeMillis();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            signalled = false;
        }
    }

    /**
     * Called from the asynchronous callbacks; notify wakes the single waiter, which suffices
     * because the synchronized entry points allow only one request to wait at a time.
     */
    private void unlock() {
        synchronized (sURIMatcher) {
            signalled = true;
            sURIMatcher.notify();
        }
    }

    /**
     * Interruptions are swallowed, so a polling loop just moves on to its next check.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {

        }
    }

    public static void notifyInMeeting() {
        LogUtil.i(TAG, "notifyInMeeting");
        Uri uri = new Uri.Builder().authority(AUTHORITY).path(Path.IN_MEETING).scheme("content").build();
        BaseUtil.sApp.getContentResolver().notifyChange(uri, null);
    }

    public static void notifyAppointment() {
        LogUtil.i(TAG, "notifyAppointment");
        Uri uri = new Uri.Builder().authority(AUTHORITY).path(Path.APPOINTMENT).scheme("content").build();
        BaseUtil.sApp.getContentResolver().notifyChange(uri, null);
    }

    public static void notifyCustomerInfo() {
        LogUtil.i(TAG, "notifyCustomerInfo");
        Uri uri = new Uri.Builder().authority(AUTHORITY).path(Path.CUSTOMER_INFO).scheme("content").build();
        BaseUtil.sApp.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Path segments used both for matching incoming URIs and for building the notification URIs.
     */
    public @interface Path {
        String APPOINTMENT = "appointment";
        String ONGOING = "ongoing";
        String IN_MEETING = "inmeeting";
        String CUSTOMER_INFO = "customerInfo";
    }

    /**
     * Column names shared by the returned cursors and the ContentValues keys read in update.
     */
    public @interface Column {
        String RESULT = "result";
        String THEME = "theme";
        String START_TIME = "startTime";
        String MEETING_ID = "meetingId";
        String NICKNAME = "nickname";
        String NUMBER = "number";
        String APPOINTMENT_ID = "appointmentId";
        String END_TIME = "endTime";
        String PASSWORD = "password";
        String SEND_SMS = "sendSMS";
        String MUTE_MODE = "muteMode";
        String ENTER_CLOSE_VIDEO = "enterCloseVideo";
        String SCOPE = "scope";
        String WATERMARK = "watermark";
        String MEETING_ID_TYPE = "meetingIdType";
        String SAVE_MINUTES = "saveMinutes";
        String AHEAD_JOIN = "aheadJoin";
        String CUSTOMER_ID = "customerId";
        String SUBSCRIBER_ID = "subscriberId";
        String AVATAR = "avatar";
        String LOGIN_STATUS = "loginStatus";
        String TOKEN = "token";
        String TOKEN_VALID_TIME = "tokenValidTime";
        String NAME = "name";
        String CID = "customerId";
    }
}
