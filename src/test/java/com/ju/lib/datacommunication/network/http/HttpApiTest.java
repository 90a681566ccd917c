/*
 * Robolectric tests of the HTTP stack set up by HttpManager with HTTP DNS on. Each test starts an
 * UpgradeServer with one published package and an anonymous sign-in token. A system property then
 * maps the host cloud.example to the server's base URL, so requests to that host reach the local
 * server. The tests cover a signed GET with query parameters, a 404, an I/O failure after the
 * server stops, DNS parsing, map signatures, and the expiry of saved host entries after the
 * since-boot clock restarts.
 */
package com.ju.lib.datacommunication.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.SystemClock;

import com.bradalor.cloud.standin.UpgradeServer;
import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HostInfo;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;
import com.ju.lib.datacommunication.network.http.dns.Tools;
import com.zalnovia.standin.AccountServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpApiTest {
    private UpgradeServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = new UpgradeServer();
        // The token is read from the sign-in reply's loginInfo object and sent as accessToken in
        // the version check.
        token = AccountServer.get().signInAnonymous("dev-1").getJSONObject("loginInfo").getString("token");
        // Publishes version 2 of pkg, so a check made from currentVersion 1 should report an
        // update.
        server.publish("pkg", 2, "2.0", "desc", 1, new byte[]{1, 2, 3});
        ShadowSystemProperties.override("persist.jhk.debug.host", "cloud.example=" + server.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        HttpManager.setupHttpApi(HttpManager.obtainHttpConfig()
                .setHttpDns(true, "dev-1", new File(app.getCacheDir(), "gslb")));
    }

    @After
    public void tearDown() {
        // In the first test the server is already stopped by then, so stop runs twice there.
        server.stop();
    }

    @Test
    public void requestsGoThroughTheHostSettingWithQueryHeadersAndSignature() throws Exception {
        // A LinkedHashMap keeps the query in insertion order, and the same map is signed into the
        // X-Sign-For header.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("packageName", "pkg");
        params.put("accessToken", token);
        params.put("currentVersion", "1");
        HiResponse response = HttpManager.getHttpApi().get()
                .url("https://cloud.example/upgrade/checkAppVersion").addQueryParams(params)
                .addHeader("X-Sign-For", HiCloudKey.encyptMapMD5(params))
                .signature(JsonSignature.createJsonSignature())
                .execute();
        assertTrue(response.isSuccessful());
        JSONObject reply = new JSONObject(response.getBody().string());
        // updateFlag 1 and latestVersion "2" follow from version 2 being published while the
        // request says version 1.
        assertEquals(1, reply.getInt("updateFlag"));
        assertEquals("2", reply.getString("latestVersion"));

        HiResponse missing = HttpManager.getHttpApi().get().url("https://cloud.example/files/none.apk").execute();
        // A missing file comes back as an unsuccessful response carrying its code, not as an
        // exception.
        assertFalse(missing.isSuccessful());
        assertEquals(404, missing.getCode());

        // With no server listening, execute throws HttpException coded ERROR_IO instead of
        // returning a response.
        server.stop();
        try {
            HttpManager.getHttpApi().postString().url("https://cloud.example/upgrade/reportEvent").content("{}").execute();
            fail("no server");
        } catch (HttpException e) {
            assertEquals(HiHttpClient.ERROR_IO, e.getCode());
        }
    }

    @Test
    public void dnsResolvesForTheWebSocketCallersAndSignaturesAreStable() {
        HostInfo localhost = HttpManager.getDns().parse("localhost");
        assertNotNull(localhost);
        assertEquals("127.0.0.1", localhost.getInetAddress().get(0).getHostAddress());
        assertEquals("10.1.2.3", HttpManager.getDns().parse("10.1.2.3").getIps().get(0));
        assertNull(HttpManager.getDns().parse("no-such-host.invalid"));

        // The entries go in as b then a, yet the MD5 equals that of "a=1&b=2", so the map is
        // signed with its keys sorted and joined as key=value with &.
        Map<String, String> a = new LinkedHashMap<>();
        a.put("b", "2");
        a.put("a", "1");
        assertEquals(HiCloudKey.encyptStringMD5("a=1&b=2"), HiCloudKey.encyptMapMD5(a));
        // The RSA signature of the same map with the built-in public key must not be empty.
        assertFalse(HiCloudKey.encyptMapRSA(a, HiCloudKey.getPublicKey()).isEmpty());
    }

    @Test
    public void savedHostEntryKeepsItsAgeAcrossAReboot() throws Exception {
        // Moving the clock a day ahead keeps elapsedRealtime minus one hour above zero.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        // stale is stamped an hour back with a 600 s TTL, so it expired 3600 − 600 = 3000 s (50
        // minutes) ago. fresh is stamped now.
        String stale = Tools.toJson(new HostInfo.Builder().setHostName("cloud.example").setTtl(600)
                .setClientTimeStamp(SystemClock.elapsedRealtime() - 3600_000L)
                .addIps(Collections.singleton("10.1.2.3")).addProxyIps(Collections.emptySet()).build());
        String fresh = Tools.toJson(new HostInfo.Builder().setHostName("cloud.example").setTtl(600)
                .setClientTimeStamp(SystemClock.elapsedRealtime())
                .addIps(Collections.singleton("10.1.2.3")).addProxyIps(Collections.emptySet()).build());

        // the device restarts: its since-boot clock begins again
        ShadowPausedSystemClock.reset();
        // After the reset the clock is back near zero, below both stamps. Even so, stale must
        // still count as expired and fresh as valid, with its IP kept.
        assertTrue(Tools.parseItem("cloud.example", stale).isExpired());
        assertFalse(Tools.parseItem("cloud.example", fresh).isExpired());
        assertEquals("10.1.2.3", Tools.parseItem("cloud.example", fresh).getIps().get(0));
    }
}
