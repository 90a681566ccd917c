package com.zalmevik.logreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.datareport.ReportManager;
import com.ju.lib.datareport.standin.ReportServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportTest {
    private ReportServer server;

    @Before
    public void startServer() throws Exception {
        server = new ReportServer();
        ShadowSystemProperties.override("persist.jhk.debug.host", "api-gps-pub.example=" + server.getBaseUrl()
                + ",data-report.example=" + server.getBaseUrl());
        HttpManager.setupHttpApi(HttpManager.obtainHttpConfig());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void qosEventsReachTheLogServerOnlyAfterInitialize() throws Exception {
        LogReport report = LogReport.Get();
        report.LogOnOff(true);
        report.UpdateDeviceId("dev-42");
        report.ReportJson("203013", "{\"action\":\"join\"}");
        report.Initialize(LogReport.PATH_MEMORY);
        report.ReportJson("203013", "{\"action\":\"leave\"}");

        JSONObject event = server.nextLogEvent(5);
        assertNotNull(event);
        assertEquals("203013", event.getString("eventcode"));
        assertEquals("dev-42", event.getString("deviceId"));
        assertEquals("leave", event.getJSONObject("data").getString("action"));
        assertNull(server.nextLogEvent(1));
        assertEquals(1, server.getStrategyRequests().size());
        assertTrue(server.getStrategyRequests().get(0).contains("deviceId=dev-42"));
    }

    @Test
    public void dataReportsAndCrashesReachTheDataServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> event = new HashMap<>();
        event.put("eventcode", "200101");
        ReportManager.getInstance(app, "dev-42", "24000900").getReporter("key").report(event);
        event.put("exceptionname", "IllegalStateException");
        ReportManager.getInstance(app, "dev-42", "24000900").getReporter("key").reportCrash(event);

        JSONObject first = server.nextDataReport(5);
        assertEquals("event", first.getString("type"));
        assertEquals("200101", first.getJSONObject("data").getString("eventcode"));
        assertEquals("dev-42", first.getString("deviceId"));
        JSONObject second = server.nextDataReport(5);
        assertEquals("crash", second.getString("type"));
        assertEquals("IllegalStateException", second.getJSONObject("data").getString("exceptionname"));
    }
}
