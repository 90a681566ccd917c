/*
 * Runs the log and data report clients against a local ReportServer under Robolectric. Before each
 * test a server is started, both report hosts are pointed at it through a system property, and the
 * HTTP setup is rebuilt; the server is stopped after each test. One test checks that QoS stats
 * reach neither the display nor the log server before Initialize, and are then sent as growth per
 * stream. The other checks that event and crash reports arrive in order, tagged with their type
 * and device id.
 */
package com.zalmevik.logreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.datareport.ReportManager;
import com.ju.lib.datareport.standin.ReportServer;
import com.zalmevik.conference.rtc.QosShowHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportTest {
    private ReportServer server;

    @Before
    public void startServer() throws Exception {
        server = new ReportServer();
        // The property holds comma-separated host=address pairs; both report hosts map to this
        // test's server.
        ShadowSystemProperties.override("persist.jhk.debug.host", "api-gps-pub.example=" + server.getBaseUrl()
                + ",data-report.example=" + server.getBaseUrl());
        // Rebuilt after the override so that the HTTP layer picks up the new addresses.
        HttpManager.setupHttpApi(HttpManager.obtainHttpConfig());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * One upstream audio sample for a fixed stream id, holding the total bytes sent so far as a
     * string.
     */
    private static HashMap<String, String> audioSent(long bytes) {
        HashMap<String, String> stats = new HashMap<>();
        stats.put("streamid", "report-test-audio");
        stats.put("bytessent", String.valueOf(bytes));
        return stats;
    }

    @Test
    public void qosStatsReachTheQosDisplayAndTheLogServerOnlyAfterInitialize() throws Exception {
        LogReport report = LogReport.Get();
        // a meeting in an earlier test may have set the report up: a mode switch drops it, as in the kit
        report.Privatization(true);
        report.Privatization(false);
        List<String> shown = new ArrayList<>();
        QosShowHelper.get().start(new QosShowHelper.QosDesc() {
            @Override
            public void onAudio(String userId, String text) {
                shown.add(userId);
            }
        });
        report.LogOnOff(true);
        report.UpdateDeviceId("dev-42");
        report.UpdateUserId("u1");
        // Reported before Initialize: it is neither shown nor sent, which is why only two entries
        // appear.
        report.ReportQosUpAudio(audioSent(1000));
        report.Initialize(LogReport.PATH_MEMORY);
        // The first report after Initialize reaches the server with bytessent 0; the next, at
        // 3500, is sent as 2500, its growth over this one's 1000.
        report.ReportQosUpAudio(audioSent(1000));
        report.ReportQosUpAudio(audioSent(3500));
        QosShowHelper.get().stop();
        assertEquals(Arrays.asList("u1", "u1"), shown);

        // nextLogEvent waits up to the given time for the next event: 20 for each expected one,
        // then 1 to show that no third event arrives.
        JSONObject first = server.nextLogEvent(20);
        assertNotNull(first);
        assertEquals("203001", first.getString("eventcode"));
        assertEquals("dev-42", first.getString("deviceId"));
        assertEquals("0", first.getJSONObject("data").getString("bytessent"));
        // the stream's counters are kept between reports: the next one sends what was added
        assertEquals("2500", server.nextLogEvent(20).getJSONObject("data").getString("bytessent"));
        assertNull(server.nextLogEvent(1));
        // Exactly one strategy request was made, and it carried the device id set before
        // Initialize.
        assertEquals(1, server.getStrategyRequests().size());
        assertTrue(server.getStrategyRequests().get(0).contains("deviceId=dev-42"));
    }

    @Test
    public void dataReportsAndCrashesReachTheDataServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> event = new HashMap<>();
        event.put("eventcode", "200101");
        // The event map is reused: the crash report is the same map with exceptionname added, so
        // the crash's data still holds the event code.
        ReportManager.getInstance(app, "dev-42", "24000900").getReporter("key").report(event);
        event.put("exceptionname", "IllegalStateException");
        ReportManager.getInstance(app, "dev-42", "24000900").getReporter("key").reportCrash(event);

        // The reports arrive in the order they were made, typed "event" and then "crash", each
        // carrying the device id.
        JSONObject first = server.nextDataReport(20);
        assertEquals("event", first.getString("type"));
        assertEquals("200101", first.getJSONObject("data").getString("eventcode"));
        assertEquals("dev-42", first.getString("deviceId"));
        JSONObject second = server.nextDataReport(20);
        assertEquals("crash", second.getString("type"));
        assertEquals("IllegalStateException", second.getJSONObject("data").getString("exceptionname"));
    }
}
