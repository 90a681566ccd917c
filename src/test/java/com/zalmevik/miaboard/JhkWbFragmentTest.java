/*
 * Tests the v2 whiteboard fragment under Robolectric on a landscape 960x540 dp screen. Most tests
 * build a BoardHost with their own guid and open a board for a room. They then drive it with touch
 * strokes, control buttons, delegate calls or messages from another member. Results are checked on
 * the DoodleView or on the vectors the board server stored. Another member takes part either as an
 * ImServer peer attached to a member added on the server, or as a Member websocket client that
 * logs in, joins and starts the board.
 */
package com.zalmevik.miaboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.prilalio.doodle.api.IPrilaLioDelegate;
import com.prilalio.doodle.api.PrilaLioKit;
import com.prilalio.doodle.manager.BoardManager;
import com.prilalio.doodle.content.Preference;
import com.prilalio.doodle.view.DoodleView;
import com.prilalio.doodle.view.core.IDoodleItem;
import com.zalmevik.conference.board.WhiteBoardProxy;
import com.zalmevik.miaboard.ui.JhkCommentFragment;
import com.zalmevik.miaboard.ui.JhkWbFragment;
import com.prilalio.doodle.manager.websocket.WebSocketManager;
import com.zalmevik.miaboard.ui.WbControlLayout;
import com.zalmevik.miaboard.R;
import com.zalmevik.miaboard.event.MBSaveBoardEvent;
import com.prilalio.doodle.view.DoodleBitmap;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.prilalio.doodle.manager.websocket.JhkWebSocketService;
import com.solnevia.websocket.MiWebSocketClientService;
import android.net.Uri;
import android.os.Parcel;
import com.prilalio.doodle.bean.vector.BoardImage;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import com.zalnovia.im.IMSDK;
import com.zalnovia.standin.ImServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilalio.standin.BoardServer;

import org.java_websocket.client.WebSocketClient;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.prilalio.doodle.webview.WBWebView;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w960dp-h540dp-land-xhdpi")
public class JhkWbFragmentTest {

    /**
     * Reads the fragment's private mWb field, which is null until the fragment has set up its
     * board; the wait loops allow for that.
     */
    static IPrilaLioDelegate delegate(JhkWbFragment fragment) throws Exception {
        Field f = JhkWbFragment.class.getDeclaredField("mWb");
        f.setAccessible(true);
        return (IPrilaLioDelegate) f.get(fragment);
    }

    private static JhkWbFragment openBoard(BoardHost host, String room) throws Exception {
        return openBoard(host, room, true);
    }

    /**
     * The starter flag decides whether this TV starts the room's board or joins one another member
     * has started. The call then waits until the delegate exists and page 1 is ready, which every
     * later step relies on.
     */
    private static JhkWbFragment openBoard(BoardHost host, String room, boolean starter) throws Exception {
        JhkWbFragment fragment = (JhkWbFragment) WhiteBoardProxy.startJhkFragment(room, true, true, starter, true, "tv", 1L, true);
        host.show(fragment);
        BoardHost.waitFor("board page", () -> {
            try {
                IPrilaLioDelegate wb = delegate(fragment);
                return wb != null && wb.getBoard(1) != null && wb.getBoard(1).isReady();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return fragment;
    }

    /**
     * Opening logs in, registers the fragment with BoardMain and starts a board in the room with a
     * non-zero id; closing stops the board (id 0) and clears the fragment.
     */
    @Test
    public void signalOpensBoardThatLogsInJoinsAndStartsThenCloses() throws Exception {
        BoardHost host = new BoardHost("guid-open");
        JhkWbFragment fragment = openBoard(host, "room-open");
        assertTrue(Preference.getInstance().isLogin());
        assertSame(fragment, BoardMain.getFragment());
        assertNotEquals(0, host.server.startedBoard("room-open"));

        host.close();
        assertEquals(0, host.server.startedBoard("room-open"));
        assertEquals(null, BoardMain.getFragment());
    }

    /**
     * A local stroke must reach the attached peer as a wb.vector line. The same message, with its
     * IDs given the peer's prefix, is sent back and drawn as the peer's line, making two items.
     */
    @Test
    public void strokeReachesOtherMemberAndTheirsIsDrawn() throws Exception {
        BoardHost host = new BoardHost("guid-sync");
        JhkWbFragment fragment = openBoard(host, "room-sync");
        DoodleView dv = delegate(fragment).getBoard(1).getDoodleView();
        String[] member = host.server.addMember("room-sync");
        List<IMSDK.Msg> got = new CopyOnWriteArrayList<>();
        ImServer.Peer peer = ImServer.get().attach(member[0], member[1], member[2], got::add);

        BoardHost.stroke(dv, 400, 300, 700, 400);
        BoardHost.waitFor("peer gets the line", () -> got.stream().anyMatch(m -> "wb.vector".equals(m.api)
                && m.message.contains("\"line\"")));
        String mine = got.stream().filter(m -> "wb.vector".equals(m.api) && m.message.contains("\"line\"")).findFirst().get().message;
        // Each ID has the form owner_n, and the regex replaces the owner part with member[1]; for
        // example "ID":"x_3" becomes "ID":"<member[1]>_3", so the board takes the line as the
        // member's.
        String theirs = mine.replaceAll("\"ID\":\"[^_\"]*_", "\"ID\":\"" + member[1] + "_");
        peer.send("wb.vector", "send", theirs);
        BoardHost.waitFor("their line drawn", () -> dv.getAllItem().size() == 2);

        // the laser pointer is a cursor others see; a magnifier from another member zooms this board
        fragment.getView().<WbControlLayout>findViewById(R.id.rl_control).clickBtn("laser");
        BoardHost.stroke(dv, 800, 500, 900, 600);
        BoardHost.waitFor("peer sees the laser", () -> got.stream().anyMatch(m -> m.message.contains("\"cursor\"")));
        long wbId = host.server.startedBoard("room-sync");
        // A magnifier vector a quarter wide and high from the member must zoom the local view
        // above scale 1.
        peer.send("wb.vector", "send", "{\"type\":\"vector\",\"data\":{\"wbid\":" + wbId + ",\"page\":1,\"vectors\":[{"
                + "\"type\":\"magnifier\",\"ID\":\"" + member[1] + "_1\",\"x\":0,\"y\":0,\"w\":0.25,\"h\":0.25,\"end\":true}]}}");
        BoardHost.waitFor("zoomed by the magnifier", () -> dv.getDoodleScale() > 1);
        host.close();
    }

    @Test
    public void clearFromBeforeALaterStrokeLeavesThatStrokeShown() throws Exception {
        BoardHost host = new BoardHost("guid-late-clear");
        JhkWbFragment fragment = openBoard(host, "room-late-clear");
        IPrilaLioDelegate wb = delegate(fragment);
        DoodleView dv = wb.getBoard(1).getDoodleView();
        String[] member = host.server.addMember("room-late-clear");
        List<IMSDK.Msg> got = new CopyOnWriteArrayList<>();
        ImServer.Peer peer = ImServer.get().attach(member[0], member[1], member[2], got::add);

        BoardHost.stroke(dv, 400, 300, 700, 400);
        BoardHost.waitFor("peer gets the line", () -> got.stream().anyMatch(m -> "wb.vector".equals(m.api)
                && m.message.contains("\"line\"")));
        String mine = got.stream().filter(m -> "wb.vector".equals(m.api) && m.message.contains("\"line\"")).findFirst().get().message;
        String theirs = mine.replaceAll("\"ID\":\"[^_\"]*_", "\"ID\":\"" + member[1] + "_");
        // Pulls the rewritten ID out of the message; the greedy (?s).* before it keeps the last ID
        // of the member.
        String theirId = theirs.replaceAll("(?s).*\"ID\":\"(" + member[1] + "_[^\"]*)\".*", "$1");
        long wbId = host.server.startedBoard("room-late-clear");
        // the member's "clear all" was made at ts 1, long before this stroke, and arrives after it
        peer.send("wb.vector", "send", "{\"type\":\"vector\",\"data\":{\"wbid\":" + wbId + ",\"page\":1,\"vectors\":[{"
                + "\"type\":\"clear\",\"ID\":\"" + member[1] + "_1\",\"ts\":1,\"clearType\":0,\"clearPage\":1}]}}");
        // The line arrives after the clear, and the count of 2 shows that the clear removed
        // neither the local stroke nor this one.
        peer.send("wb.vector", "send", theirs);
        BoardHost.waitFor("their line drawn after the clear", () -> dv.findItem(theirId) != null);
        assertEquals(2, dv.getAllItem().size());

        // the page's stored list replayed gives the same
        wb.refreshPageVectors(1);
        BoardHost.waitFor("page replayed", () -> dv.findItem(theirId) != null);
        assertEquals(2, dv.getAllItem().size());
        host.close();
    }

    /** Another member's board app: it logs in to the board service, joins the room over its websocket and starts the board. */
    static final class Member extends WebSocketClient {
        /**
         * onMessage fills this queue with responses and request takes the next one, so requests
         * must be made one at a time.
         */
        private final BlockingQueue<JsonObject> replies = new LinkedBlockingQueue<>();

        Member(BoardServer server, String room) throws Exception {
            // By default the member joins with the meeting's IM, as the v2 board does.
            this(server, room, ",\"im_version\":\"meeting\"");
        }

        /** joinExtra: the v2 board joins with the meeting's IM, the v1 board without */
        Member(BoardServer server, String room, String joinExtra) throws Exception {
            // serverSetting is a comma-separated pair: the websocket address first, then the HTTP
            // base used for login.
            super(new URI(server.serverSetting().split(",")[0]));
            HttpURLConnection login = (HttpURLConnection) new URL(server.serverSetting().split(",")[1] + "/v1/account/login").openConnection();
            login.setDoOutput(true);
            try (OutputStream out = login.getOutputStream()) {
                out.write("{\"guid\":\"member-device\"}".getBytes(StandardCharsets.UTF_8));
            }
            // The login reply's data.token authorizes the websocket connect request.
            String token = JsonParser.parseReader(new InputStreamReader(login.getInputStream(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
            // The connect waits up to 20 seconds, and the join and board start follow only after
            // it.
            assertTrue(connectBlocking(20, TimeUnit.SECONDS));
            request("connect", "{\"token\":\"" + token + "\"}");
            request("room.join", "{\"room_code\":\"" + room + "\"" + joinExtra + "}");
            request("room.board.start", "{\"room_code\":\"" + room + "\"}");
        }

        /**
         * Every request uses seq 1 and takes the next queued response, asserting code 0; if no
         * reply comes within 20 seconds, poll returns null and the test fails on reading it.
         */
        JsonObject request(String method, String data) throws InterruptedException {
            send("{\"type\":\"request\",\"seq\":\"1\",\"method\":\"" + method + "\",\"data\":" + data + "}");
            JsonObject reply = replies.poll(20, TimeUnit.SECONDS);
            assertEquals(0, reply.get("code").getAsInt());
            return reply.getAsJsonObject("data");
        }

        public void onOpen(ServerHandshake handshake) { }

        /**
         * Only frames of type response are queued; any other frame from the server is dropped.
         */
        public void onMessage(String message) {
            JsonObject frame = JsonParser.parseString(message).getAsJsonObject();
            if ("response".equals(frame.get("type").getAsString())) {
                replies.add(frame);
            }
        }

        public void onClose(int code, String reason, boolean remote) { }

        public void onError(Exception ex) { }
    }

    @Test
    public void lateJoinerGetsThePageState() throws Exception {
        BoardHost host = new BoardHost("guid-late");
        JhkWbFragment fragment = openBoard(host, "room-late");
        long wbId = host.server.startedBoard("room-late");
        BoardHost.stroke(delegate(fragment).getBoard(1).getDoodleView(), 300, 300, 900, 400);
        // Waits until the server has stored a line on page 1, so that the page state exists before
        // this TV leaves.
        BoardHost.waitFor("stroke stored", () -> host.server.pageVectors("room-late", wbId, 1).stream()
                .anyMatch(v -> "line".equals(v.get("type").getAsString())));
        host.close();

        // another member shares the board again; this TV joins it late, not as its starter
        Member member = new Member(host.server, "room-late");
        // A new host with the same guid joins as a non-starter while the Member keeps the board
        // started; the stored stroke must be drawn as the only item.
        JhkWbFragment late = openBoard(new BoardHost("guid-late"), "room-late", false);
        DoodleView dv = delegate(late).getBoard(1).getDoodleView();
        BoardHost.waitFor("the page's stroke drawn", () -> dv.getAllItem().size() == 1);
        host.close();
        member.closeBlocking();
    }

    @Test
    public void annotationOnSharedScreenDrawsThenClosesWithItsLayout() throws Exception {
        BoardHost host = new BoardHost("guid-comment");
        // The annotation fragment for the shared screen is opened and a stroke on it is stored.
        // Removing the fragment must then leave the room and stop its board (id 0).
        JhkCommentFragment fragment = (JhkCommentFragment) WhiteBoardProxy.startCommentFragment("room-comment", true, true, "tv", 1L);
        host.show(fragment);
        BoardHost.waitFor("comment page", () -> {
            try {
                IPrilaLioDelegate wb = delegate(fragment);
                return wb != null && wb.getBoard(1) != null && wb.getBoard(1).isReady();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        long wbId = host.server.startedBoard("room-comment");
        BoardHost.stroke(delegate(fragment).getBoard(1).getDoodleView(), 200, 200, 600, 300);
        BoardHost.waitFor("stroke stored", () -> host.server.pageVectors("room-comment", wbId, 1).stream()
                .anyMatch(v -> "line".equals(v.get("type").getAsString())));

        // ChatWindowLayout.removeBoardLayout takes the fragment away
        host.activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        BoardHost.awaitLeft();
        assertEquals(0, host.server.startedBoard("room-comment"));
    }

    @Test
    public void websocketServiceStartsAndNetworkLossStopsDrawingUntilItReturns() throws Exception {
        BoardHost host = new BoardHost("guid-net");
        JhkWbFragment fragment = openBoard(host, "room-net");
        Application app = RuntimeEnvironment.getApplication();
        // declared in the manifest, bound and connected by the board's websocket manager
        assertNotNull(app.getPackageManager().resolveService(new Intent(app, JhkWebSocketService.class), 0));
        assertNotNull(app.getPackageManager().resolveService(new Intent(app, MiWebSocketClientService.class), 0));
        assertTrue(WebSocketManager.isInRoom());
        DoodleView dv = delegate(fragment).getBoard(1).getDoodleView();
        assertFalse(dv.isDragMode());

        // the network the board watches is its application's
        ConnectivityManager cm = (ConnectivityManager) PrilaLioKit.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Without an active network the view goes into drag mode, where strokes do not draw;
        // restoring the saved info must end that mode.
        shadowOf(cm).setActiveNetworkInfo(null);
        BoardHost.waitFor("drawing stops", dv::isDragMode);
        shadowOf(cm).setActiveNetworkInfo(network);
        BoardHost.waitFor("drawing resumes", () -> !dv.isDragMode());
        host.close();
    }

    @Test
    public void fileBoardIsAddedAndShown() throws Exception {
        BoardHost host = new BoardHost("guid-file");
        JhkWbFragment fragment = openBoard(host, "room-file");
        IPrilaLioDelegate wb = delegate(fragment);
        long first = host.server.startedBoard("room-file");
        // Two image URLs are added as a file board, which must become current with a new wbId and
        // a file list holding both.
        wb.addBoardFiles(Arrays.asList("https://files.board.example/a.png", "https://files.board.example/b.png"), "1");
        BoardHost.waitFor("file board shown", () -> BoardManager.getInstance().isFileBoard()
                && BoardManager.getInstance().getCurrentSwitchPage().wbId != first && wb.getBoard(1) != null
                && BoardManager.getInstance().getWsBoard().wbFile != null);
        assertEquals(2, BoardManager.getInstance().getWsBoard().wbFile.fileList.size());
        host.close();
    }

    @Test
    public void memberH5FileBoardShowsItsDeckWithTheInjectedScript() throws Exception {
        BoardHost host = new BoardHost("guid-h5");
        Member member = new Member(host.server, "room-h5");
        // The member adds an H5 file board and switches to its page 1 before this TV joins, so the
        // board opens on the deck.
        long wbId = member.request("room.board.add", "{\"room_code\":\"room-h5\",\"file_type\":1,"
                + "\"wb_file_list\":[\"https://files.board.example/deck.html\"]}").get("wb_id").getAsLong();
        member.request("room.board.operation", "{\"room_code\":\"room-h5\",\"wb_id\":" + wbId + ",\"page_no\":1,\"type\":\"switchpage\","
                + "\"content\":{\"w\":1920,\"h\":1080,\"WBID\":" + wbId + ",\"curPage\":1,\"totalPage\":1,\"type\":\"switchPage\",\"ID\":\"m_1\",\"ts\":1}}");
        JhkWbFragment fragment = openBoard(host, "room-h5", false);
        WebView[] deck = new WebView[1];
        // The array slot lets the lambda hand back the view it found.
        BoardHost.waitFor("the deck's web view", () -> (deck[0] = find(fragment.getView(), WBWebView.class)) != null);
        assertEquals("https://files.board.example/deck.html", shadowOf(deck[0]).getLastLoadedUrl());
        // the web view tells that the page has loaded, as Chromium does
        shadowOf(deck[0]).getWebViewClient().onPageFinished(deck[0], "https://files.board.example/deck.html");
        // Only after onPageFinished does the board run its script, which must contain pptJs.
        assertTrue(shadowOf(deck[0]).getLastEvaluatedJavascript().contains("pptJs"));
        host.close();
        member.closeBlocking();
    }

    /**
     * Depth-first search for the first view of the type, starting with view itself; a view that is
     * not a group can only match itself.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Writes a blank ARGB PNG of the given size into the cache directory, for use as a picture
     * upload.
     */
    private static File writePng(String name, int width, int height) throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /**
     * An EventBus subscriber that collects save events in a list that is safe to add to from the
     * posting thread.
     */
    public static class SaveListener {
        final List<MBSaveBoardEvent> saved = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onSave(MBSaveBoardEvent event) {
            saved.add(event);
        }
    }

    @Test
    public void pictureUploadsAndBoardSavesAsImages() throws Exception {
        BoardHost host = new BoardHost("guid-save");
        JhkWbFragment fragment = openBoard(host, "room-save");
        IPrilaLioDelegate wb = delegate(fragment);
        DoodleView dv = wb.getBoard(1).getDoodleView();
        File png = writePng("pick.png", 64, 48);
        List<Object> results = new CopyOnWriteArrayList<>();
        // The upload callback must report code 0 and an https URL once the picture is on the
        // board.
        wb.addPicture(Uri.fromFile(png), png.getAbsolutePath(), (code, url) -> results.add(code + " " + url));
        BoardHost.waitFor("picture on the board", () -> dv.getAllItem().stream().anyMatch(i -> i instanceof DoodleBitmap));
        assertTrue(results.toString(), results.get(0).toString().startsWith("0 https://"));

        SaveListener listener = new SaveListener();
        EventBus.getDefault().register(listener);
        // The save button posts an MBSaveBoardEvent whose first bitmap is page 1 at the view's
        // width.
        fragment.getView().<WbControlLayout>findViewById(R.id.rl_control).clickBtn("save");
        BoardHost.waitFor("saved pages", () -> !listener.saved.isEmpty());
        EventBus.getDefault().unregister(listener);
        MBSaveBoardEvent.BitmapBean page = listener.saved.get(0).bitmaps.get(0);
        assertEquals(1, page.sort);
        assertEquals(dv.getWidth(), page.bitmap.getWidth());
        host.close();
    }

    @Test
    public void saveFinishesWhenAPagePictureFailsToDownload() throws Exception {
        BoardHost host = new BoardHost("guid-save-gone");
        // another member shares a board of two pages, shows page 1 and puts a picture on page 2
        // whose download fails
        Member member = new Member(host.server, "room-save-gone");
        long wbId = host.server.startedBoard("room-save-gone");
        member.request("room.board.operation", "{\"room_code\":\"room-save-gone\",\"wb_id\":" + wbId + ",\"page_no\":1,\"type\":\"switchpage\","
                + "\"content\":{\"w\":1920,\"h\":1080,\"WBID\":" + wbId + ",\"curPage\":1,\"totalPage\":2,\"type\":\"switchPage\",\"ID\":\"m_1\",\"ts\":1}}");
        member.request("room.board.operation", "{\"room_code\":\"room-save-gone\",\"wb_id\":" + wbId + ",\"page_no\":2,\"type\":\"vector\","
                + "\"content\":[{\"type\":\"image\",\"ID\":\"m_2\",\"x\":0.1,\"y\":0.1,\"w\":0.2,\"h\":0.2,"
                + "\"url\":\"http://127.0.0.1:1/gone.png\",\"end\":true}]}");
        JhkWbFragment fragment = openBoard(host, "room-save-gone", false);
        IPrilaLioDelegate wb = delegate(fragment);
        // mTotalPage is private on the delegate's class; waiting for 2 means the board knows page
        // 2 exists before the save.
        Field total = wb.getClass().getDeclaredField("mTotalPage");
        total.setAccessible(true);
        BoardHost.waitFor("two pages known", () -> {
            try {
                return total.getInt(wb) == 2;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });

        SaveListener listener = new SaveListener();
        EventBus.getDefault().register(listener);
        fragment.getView().<WbControlLayout>findViewById(R.id.rl_control).clickBtn("save");
        // The save fetches page 2: it must be created, with no page requests pending and its one
        // image vector stored under wbId_2.
        BoardHost.waitFor("page 2 fetched for the save", () -> wb.pageCreated(2)
                && BoardManager.getInstance().getPageGetCount() == 0
                && BoardManager.getInstance().getCurrentPageVectors(wbId + "_2").size() == 1);
        // the save waits for the picture a bounded number of times, then saves without it
        for (int i = 0; i < 60 && listener.saved.isEmpty(); i++) {
            // Advances the main looper's clock one second at a time, up to 60, until the save
            // posts its event.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        EventBus.getDefault().unregister(listener);
        assertFalse("save never finished", listener.saved.isEmpty());
        // each retry captured page 1 again, and the save holds each page once
        assertEquals(2, listener.saved.get(0).bitmaps.size());
        host.close();
        member.closeBlocking();
    }

    @Test
    public void twoPicturesOfOneUrlFromAMemberAreBothShown() throws Exception {
        BoardHost host = new BoardHost("guid-twin");
        JhkWbFragment fragment = openBoard(host, "room-twin");
        DoodleView dv = delegate(fragment).getBoard(1).getDoodleView();
        // the member's picture, put in the board's storage as its upload does
        HttpURLConnection put = (HttpURLConnection) new URL(host.server.serverSetting().split(",")[1] + "/material/twin.png").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(Files.readAllBytes(writePng("twin.png", 64, 48).toPath()));
        }
        assertEquals(200, put.getResponseCode());
        String[] member = host.server.addMember("room-twin");
        ImServer.Peer peer = ImServer.get().attach(member[0], member[1], member[2], m -> { });
        long wbId = host.server.startedBoard("room-twin");
        // the member places the same picture twice, as two images
        String image = "{\"type\":\"image\",\"ID\":\"" + member[1] + "_%d\",\"x\":0.%d,\"y\":0.1,\"w\":0.2,\"h\":0.2,"
                + "\"url\":\"https://files.board.example/material/twin.png\",\"end\":true}";
        peer.send("wb.vector", "send", "{\"type\":\"vector\",\"data\":{\"wbid\":" + wbId + ",\"page\":1,\"vectors\":["
                + String.format(image, 1, 1) + "," + String.format(image, 2, 5) + "]}}");
        // The same URL under two IDs must give two bitmaps.
        BoardHost.waitFor("both images shown", () -> dv.getAllItem().stream().filter(i -> i instanceof DoodleBitmap).count() == 2);
        host.close();
    }

    @Test
    public void imageVectorKeepsItsIdentityThroughAParcel() {
        BoardImage image = new BoardImage();
        image.setId("m_7");
        image.setTs(42);
        image.setUrl("https://files.board.example/a.png");
        Parcel parcel = Parcel.obtain();
        // Write, rewind to position 0, then read back; the type, id, ts and url must survive.
        image.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        BoardImage copy = BoardImage.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("image", copy.getType());
        assertEquals("m_7", copy.getId());
        assertEquals(42, copy.getTs());
        assertEquals(image.getUrl(), copy.getUrl());
    }

    /**
     * Native graphics mode gives real bitmap pixels, which the decoding and scaling of a 2400x2200
     * picture need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void largePictureAddedTwiceIsDrawnTwice() throws Exception {
        BoardHost host = new BoardHost("guid-big");
        JhkWbFragment fragment = openBoard(host, "room-big");
        IPrilaLioDelegate wb = delegate(fragment);
        DoodleView dv = wb.getBoard(1).getDoodleView();
        // both sides above 2160, so the board sends a scaled copy
        File png = writePng("big.png", 2400, 2200);
        List<Object> results = new CopyOnWriteArrayList<>();
        wb.addPicture(Uri.fromFile(png), png.getAbsolutePath(), (code, url) -> results.add(code + " " + url));
        BoardHost.waitFor("picture on the board", () -> dv.getAllItem().stream().filter(i -> i instanceof DoodleBitmap).count() == 1);
        // the same picture again: Glide hands back the bitmap it keeps from the first load
        wb.addPicture(Uri.fromFile(png), png.getAbsolutePath(), (code, url) -> results.add(code + " " + url));
        BoardHost.waitFor("second picture on the board", () -> dv.getAllItem().stream().filter(i -> i instanceof DoodleBitmap).count() == 2);
        // Both uploads must report code 0 with an https URL.
        assertTrue(results.toString(), results.stream().allMatch(r -> r.toString().startsWith("0 https://")));
        host.close();
    }

    @Test
    public void toolsDrawEraseUndoRedoMoveClearAndTurnPages() throws Exception {
        BoardHost host = new BoardHost("guid-draw");
        JhkWbFragment fragment = openBoard(host, "room-draw");
        IPrilaLioDelegate wb = delegate(fragment);
        DoodleView dv = wb.getBoard(1).getDoodleView();
        WbControlLayout controller = fragment.getView().findViewById(R.id.rl_control);

        BoardHost.stroke(dv, 300, 300, 900, 400);
        // With the hollow rectangle tool, the second stroke makes a rectangle that the server
        // stores as type diagram.
        wb.setShapeTool(com.prilalio.doodle.view.DoodleShape.HOLLOW_RECT);
        BoardHost.stroke(dv, 1000, 500, 1400, 800);
        assertEquals(2, dv.getAllItem().size());
        long wbId = host.server.startedBoard("room-draw");
        BoardHost.waitFor("strokes sent", () -> host.server.pageVectors("room-draw", wbId, 1).stream()
                .anyMatch(v -> "diagram".equals(v.get("type").getAsString())));

        controller.clickBtn("eraser");
        // A vertical eraser stroke at x 600 crosses the first line, which passes y 350 there, and
        // removes it; the removal is sent as a remove vector.
        BoardHost.stroke(dv, 600, 250, 600, 450);
        assertEquals(1, dv.getAllItem().size());
        BoardHost.waitFor("erase sent", () -> host.server.pageVectors("room-draw", wbId, 1).stream()
                .anyMatch(v -> "remove".equals(v.get("type").getAsString())));
        // Undo brings the erased line back, and redo removes it again.
        assertTrue(wb.undo());
        BoardHost.waitFor("undo of erase", () -> dv.getAllItem().size() == 2);
        assertTrue(wb.redo());
        BoardHost.waitFor("redo of erase", () -> dv.getAllItem().size() == 1);
        // the rectangle is picked up by its edge and moved
        float x = ((IDoodleItem) dv.getAllItem().get(0)).getLocation().x;
        controller.clickBtn("select");
        // Dragging from x 1000, the rectangle's left edge (it spans 1000 to 1400 and 500 to 800),
        // 300 px to the left moves it; the move is sent as sel.
        BoardHost.stroke(dv, 1000, 650, 700, 650);
        assertTrue(((IDoodleItem) dv.getAllItem().get(0)).getLocation().x < x);
        BoardHost.waitFor("move sent", () -> host.server.pageVectors("room-draw", wbId, 1).stream()
                .anyMatch(v -> "sel".equals(v.get("type").getAsString())));

        // "clear" asks the meeting screen (MBBtnEvent 3), which answers with clearScreen
        fragment.clearScreen(true);
        BoardHost.waitFor("cleared", () -> dv.getAllItem().isEmpty());

        // Page 2 is new, so it must open empty.
        assertTrue(wb.changePage(2));
        BoardHost.waitFor("page 2", () -> wb.getBoard(2) != null && wb.getBoard(2).isReady());
        assertTrue(wb.getBoard(2).getDoodleView().getAllItem().isEmpty());
        host.close();
    }

    @Test
    public void undoStaysUnavailableWhenAToolIsPicked() throws Exception {
        BoardHost host = new BoardHost("guid-undo-off");
        JhkWbFragment fragment = openBoard(host, "room-undo-off");
        WbControlLayout controller = fragment.getView().findViewById(R.id.rl_control);
        // nothing drawn yet, so undo is shown unavailable
        BoardHost.waitFor("undo unavailable", () -> controller.findButton("undo") != null
                && !controller.findButton("undo").isEnabled());

        controller.clickBtn("eraser");
        BoardHost.waitFor("eraser picked", () -> controller.isBtnSelected("eraser"));
        assertFalse(controller.findButton("undo").isEnabled());
        host.close();
    }
}
