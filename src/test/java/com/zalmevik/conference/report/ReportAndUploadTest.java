package com.zalmevik.conference.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ju.lib.datareport.standin.ReportServer;
import com.zalmevik.conference.ConferenceTestBase;
import com.zalmevik.conference.Events;
import com.zalmevik.conference.engine.utils.FileUtil;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.http.HttpApi;
import com.zalmevik.conference.http.reply.OnGoingMeetingReply;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.LogUploadHelper;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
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
        try {
            hosts("data-report.example=" + reports.getBaseUrl());
            ReportExecutor.getInstance().checkInit();
            Map<String, String> event = new HashMap<>();
            event.put("loginType", "1");
            ReportExecutor.getInstance().reportLogin(event);
            JSONObject report = reports.nextDataReport(5);
            JSONObject data = report.getJSONObject("data");
            assertEquals("1", data.getString("loginType"));
            assertEquals(BaseUtil.getDeviceId(), data.getString(ReportExecutor.KeySet.DEVICEID));
            assertEquals(6, data.getString(ReportExecutor.KeySet.EVENTCODE).length());
        } finally {
            reports.stop();
        }
    }

    @Test
    public void logsAreZippedAndUploaded() {
        hosts("log.vendor.example=" + http.baseUrl());
        LogUtil.i("ReportAndUploadTest", "a line to upload");
        LogUtil.flushLog();
        assertTrue(new File(FileUtil.getLogPath(app)).list().length > 0);
        Events upload = new Events();
        new LogUploadHelper().uploadLog(LogUploadHelper.Type.DEFAULT, upload.listener(LogUploadHelper.UploadListener.class));
        Object[] result = upload.await("uploaded");
        assertEquals(true, result[0]);
        assertEquals(true, result[1]);
        String remote = (String) result[2];
        assertTrue(http.uploadedLogs().contains(remote.substring(remote.lastIndexOf('/') + 1)));
    }

    @Test
    public void ongoingMeetingsListTheMeetingOfTheToken() throws Exception {
        User host = hostMeeting("");
        hosts("meeting-api.vendor.example=" + http.baseUrl());
        OnGoingMeetingReply reply = HttpApi.getInstance().getOnGoingMeeting(host.token);
        assertEquals(0, reply.result);
        assertEquals(host.account.roomId, reply.meetingList.get(0).meetingId);
        assertEquals(1, reply.meetingList.get(0).attendeesNum);

        OnGoingMeetingReply refused = HttpApi.getInstance().getOnGoingMeeting("no-token");
        assertEquals(1, refused.result);
        assertFalse(refused.errorCode == 0);
    }
}
