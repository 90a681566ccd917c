package com.zalmevik.miaboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.prilalio.doodle.NetStateChangeReceiver;
import com.zalmevik.conference.board.WhiteBoardProxy;
import com.prilalio.doodle.manager.websocket.JhkWebSocketService;
import com.prilalio.doodle.manager.websocket.WebSocketManager;
import com.prilalio.doodle.manager.im.IMInterface;
import com.zalnovia.standin.ImServer;
import com.prilalio.standin.BoardServer;
import com.zalnovia.im.IMManage;
import com.zalnovia.im.IMSDK;
import com.zalnovia.im.WsCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the board tests: the board service stand-in and its setting, the bound
 * websocket service, the meeting's IM connection, BoardMain.init as the meeting screen calls it, and
 * an activity whose container takes the board fragment.
 */
final class BoardHost {
    static final int CONTAINER = 0x7f0fff01;
    /** The board service outlives each meeting, as the real one does. */
    private static BoardServer sServer;
    final BoardServer server;
    final FragmentActivity activity;

    BoardHost(String guid) throws Exception {
        if (sServer == null) {
            sServer = new BoardServer();
            sServer.start();
        }
        server = sServer;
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
        // Robolectric empties the main looper between tests, which stops the network receiver's
        // polling; a new receiver per test polls as the app's one does
        Field receiver = NetStateChangeReceiver.class.getDeclaredField("INSTANCE");
        receiver.setAccessible(true);
        receiver.set(null, null);
        BoardMain.sUseV2 = true;
        BoardMain.init(app, guid, 1, "device-" + guid, true);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(CONTAINER);
        activity.setContentView(container);
    }

    void show(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(CONTAINER, fragment).commitNow();
    }

    /** Closes the board as the meeting does when the share ends. */
    void close() {
        WhiteBoardProxy.closeBoard();
        awaitLeft();
    }

    /** Waits until the board has left its room and IM group, and IM has disconnected. */
    static void awaitLeft() {
        waitFor("room and IM group left", () -> !WebSocketManager.isInRoom() && !IMInterface.isInGroup());
        // leaving the last group disconnects the IM channel; let that finish before the next board
        ImServer.get().awaitIdle();
        ImServer.get().awaitIdle();
    }

    static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timeout: " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A one-finger stroke in view coordinates. */
    static void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
