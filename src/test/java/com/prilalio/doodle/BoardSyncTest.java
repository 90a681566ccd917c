package com.prilalio.doodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.prilalio.doodle.api.IPrilaLioDelegate;
import com.prilalio.doodle.api.IPrilaLioUI;
import com.prilalio.doodle.api.PrilaLioKit;
import com.prilalio.doodle.manager.websocket.JhkWebSocketService;
import com.prilalio.doodle.view.DoodleView;
import com.prilalio.standin.BoardServer;
import com.zalmevik.miaboard.BoardMain;
import com.zalnovia.im.IMManage;
import com.zalnovia.im.IMSDK;
import com.zalnovia.im.WsCallback;
import com.zalnovia.standin.ImServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w960dp-h540dp-land-xhdpi")
public class BoardSyncTest {
    // The meeting screen opens the board with the board delegate after BoardMain.init and the
    // meeting's IM connection; a second member joins the room's IM group from outside the app.

    private static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timeout: " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    @Test
    public void strokeReachesOtherMember() throws Exception {
        BoardServer server = new BoardServer();
        server.start();
        ShadowSystemProperties.override("persist.board.server", server.serverSetting());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JhkWebSocketService.class),
                Robolectric.setupService(JhkWebSocketService.class).onBind(null));
        IMSDK.ConnectParam pm = new IMSDK.ConnectParam();
        pm.url = "wss://im-public.example/nmconn/v2/ws";
        pm.host = "im-public.example";
        IMManage.get().setParameter(pm, new WsCallback() {
            public void onConnected(boolean c) { }
            public void onDisconnected(boolean d, boolean b) { }
            public void onPingError(boolean e, int c, String d) { }
            public void onLog(boolean e, String l) { }
        }, true);

        BoardMain.sUseV2 = true;
        BoardMain.init(app, "guid-tv", 1, "device-tv", true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        CopyOnWriteArrayList<String> events = new CopyOnWriteArrayList<>();
        IPrilaLioUI ui = new IPrilaLioUI() {
            @Override public void onJoinRoom(boolean s) { events.add("join:" + s); }
            @Override public void onJoinTim(boolean s) { events.add("tim:" + s); }
            @Override public void onPageChanged(int p, int c) { events.add("page:" + p + "/" + c); }
        };
        IPrilaLioDelegate wb = PrilaLioKit.create(activity, ui);
        wb.setBoardColor(0xffd8d8d8, 0xffeff0f5);
        wb.setPageCount(10, 10);
        wb.open(parent, "room1", "tv", 1L, true);
        waitFor("page", () -> wb.getBoard(1) != null && wb.getBoard(1).isReady());
        assertTrue(events.toString(), events.contains("join:true") && events.contains("tim:true"));

        String[] member = server.addMember("room1");
        CopyOnWriteArrayList<IMSDK.Msg> got = new CopyOnWriteArrayList<>();
        ImServer.Peer peer = ImServer.get().attach(member[0], member[1], member[2], got::add);

        wb.setBrushTool(false);
        DoodleView dv = wb.getBoard(1).getDoodleView();
        long t = SystemClock.uptimeMillis();
        dv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        for (int i = 1; i <= 10; i++) {
            dv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 400 + i * 30, 300 + i * 10, 0));
        }
        dv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 700, 400, 0));
        waitFor("peer gets line", () -> got.stream().anyMatch(m -> "wb.vector".equals(m.api) && m.message.contains("\"line\"") && m.message.contains("\"end\":true")));
        String back = got.get(got.size() - 1).message.replaceAll("\"ID\":\"[^_\"]*_", "\"ID\":\"" + member[1] + "_");
        peer.send("wb.vector", "send", back);
        waitFor("drawn from peer", () -> dv.findItem(member[1] + "_" + back.split(member[1] + "_")[1].split("\"")[0]) != null);
        assertEquals(2, dv.getAllItem().size());
        server.stop();
    }
}
