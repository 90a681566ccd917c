package com.zalmevik.conference.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ju.lib.datareport.standin.ReportServer;
import com.zalmevik.conference.ConferenceTestBase;
import com.zalmevik.conference.Events;
import com.zalmevik.conference.engine.utils.FileUtil;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.entity.MediaURIReply;
import com.zalmevik.conference.http.HttpApi;
import com.zalmevik.conference.http.HttpHandler;
import com.zalmevik.conference.http.reply.OnGoingMeetingReply;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conference.util.LogUploadHelper;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Business reports, log upload and the conference HTTP endpoints, over the HTTP stack with the
 * host setting pointing at local servers.
 */
public class ReportAndUploadTest extends ConferenceTestBase {

    @Test
    public void loginReportCarriesTheDeviceAndEventCode() throws Exception {
        ReportServer reports = new ReportServer();
        // The report server is stopped in finally so that a failed assertion does not leave it
        // running for later tests.
        try {
            hosts("data-report.example=" + reports.getBaseUrl());
            // The executor is initialised after the host mapping, so it sends to the local report
            // server.
            ReportExecutor.getInstance().checkInit();
            Map<String, String> event = new HashMap<>();
            event.put("loginType", "1");
            ReportExecutor.getInstance().reportLogin(event);
            JSONObject report = reports.nextDataReport(25);
            JSONObject data = report.getJSONObject("data");
            assertEquals("1", data.getString("loginType"));
            assertEquals(BaseUtil.getDeviceId(), data.getString(ReportExecutor.KeySet.DEVICEID));
            // The event code is checked only for its length of 6 characters.
            assertEquals(6, data.getString(ReportExecutor.KeySet.EVENTCODE).length());
        } finally {
            reports.stop();
        }
    }

    @Test
    public void logsAreZippedAndUploaded() {
        hosts("log.vendor.example=" + http.baseUrl());
        LogUtil.i("ReportAndUploadTest", "a line to upload");
        // Flushing writes the line to disk before the upload reads the log directory, which the
        // next assertion relies on.
        LogUtil.flushLog();
        assertTrue(new File(FileUtil.getLogPath(app)).list().length > 0);
        Events upload = new Events();
        new LogUploadHelper().uploadLog(LogUploadHelper.Type.DEFAULT, upload.listener(LogUploadHelper.UploadListener.class));
        // The upload result carries two success flags at indexes 0 and 1, then the remote path at
        // index 2.
        Object[] result = upload.await("uploaded");
        assertEquals(true, result[0]);
        assertEquals(true, result[1]);
        String remote = (String) result[2];
        // Only the file name after the last '/' is compared, since the server records uploaded
        // names rather than full URLs.
        assertTrue(http.uploadedLogs().contains(remote.substring(remote.lastIndexOf('/') + 1)));
    }

    @Test
    public void anUploadAskedWhileTheLogsAreZippingIsAnsweredOnce() {
        hosts("log.vendor.example=" + http.baseUrl());
        LogUtil.i("ReportAndUploadTest", "a line to upload");
        LogUtil.flushLog();
        Events first = new Events();
        Events second = new Events();
        new LogUploadHelper().uploadLog(LogUploadHelper.Type.DEFAULT, first.listener(LogUploadHelper.UploadListener.class));
        // The second request is made while the first is still zipping.
        new LogUploadHelper().uploadLog(LogUploadHelper.Type.DEFAULT, second.listener(LogUploadHelper.UploadListener.class));
        // The second request is answered with false first, without waiting for the first upload to
        // finish.
        assertEquals(false, second.await("uploaded")[0]);
        assertEquals(true, first.await("uploaded")[1]);
        // all returns every recorded call, so a size of 1 shows the second listener was not called
        // again when the first upload ended.
        assertEquals(1, second.all("uploaded").size());
    }

    @Test
    public void boardImageIsStoredAndLinkedByAQrCode() throws Exception {
        User user = register("保存者");
        hosts("launcher.vendor.example=" + http.baseUrl());
        MediaURIReply refused = JsonUtil.fromJson(HttpApi.getInstance().reqUrl(user.account.customerId, "jpg", "no-token", 3), MediaURIReply.class);
        // A request with a token the server does not accept comes back with the error code 280100.
        assertEquals(280100, refused.data.errorCode);
        MediaURIReply uri = JsonUtil.fromJson(HttpApi.getInstance().reqUrl(user.account.customerId, "jpg", user.token, 3), MediaURIReply.class);
        assertEquals(0, uri.data.errorCode);
        File image = new File(app.getCacheDir(), "board_0.jpg");
        // Five bytes starting with a JPEG marker; the size is checked again when the file is
        // downloaded through the QR link.
        Files.write(image.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        // The upload is accepted only with the callback value that came with the upload URL.
        assertFalse(HttpHandler.httpPutFile(uri.data.url, "forged", image.getAbsolutePath()));
        assertTrue(HttpHandler.httpPutFile(uri.data.url, uri.data.callback, image.getAbsolutePath()));

        hosts("miniapp.vendor.example=" + http.baseUrl());
        // The QR request takes a JSON array of stored object ids, here the single uploaded image.
        JSONObject qr = new JSONObject(HttpApi.getInstance().getQrCodeUrl(JsonUtil.toJson(new String[]{uri.data.objectId}), user.id()));
        assertEquals(0, qr.getInt("resultCode"));
        HttpURLConnection link = (HttpURLConnection) new URL(qr.getJSONObject("data").getString("url")).openConnection();
        assertEquals(200, link.getResponseCode());
        // Exactly the five bytes written above come back, so the link points at the stored image.
        assertEquals(5, link.getInputStream().readAllBytes().length);
    }

    @Test
    public void ongoingMeetingsListTheMeetingOfTheToken() throws Exception {
        // hostMeeting from the test base starts a meeting with an empty password, so the token's
        // owner has one meeting under way with one attendee.
        User host = hostMeeting("");
        hosts("meeting-api.vendor.example=" + http.baseUrl());
        OnGoingMeetingReply reply = HttpApi.getInstance().getOnGoingMeeting(host.token);
        assertEquals(0, reply.result);
        assertEquals(host.account.roomId, reply.meetingList.get(0).meetingId);
        assertEquals(1, reply.meetingList.get(0).attendeesNum);

        OnGoingMeetingReply refused = HttpApi.getInstance().getOnGoingMeeting("no-token");
        // An unknown token gives result 1 with a non-zero error code rather than an exception.
        assertEquals(1, refused.result);
        assertFalse(refused.errorCode == 0);
    }
}
