/*
 * Drives the MiaWbFragment board under Robolectric against a BoardHost and its server, then checks
 * results by polling until the expected state appears. Each test opens the board through
 * openBoard, acts on the DoodleView, the control layout or the page buttons, and polls the
 * server's stored page vectors, a peer's received messages or BoardManagerControl's lists. In some
 * tests a JhkWbFragmentTest.Member puts operations on the server first, so the TV opens a board
 * that already holds content. The pending websocket requests and the listed boards are read by
 * reflection on the singletons. Each test ends with host.close.
 */
package com.zalmevik.miaboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevia.doodleview.manager.BoardManagerControl;
import com.solnevia.doodleview.manager.TimUtils;
import com.solnevia.doodleview.net.data.DetailRequestBean;
import com.solnevia.doodleview.utils.SettingUtils;
import com.solnevia.doodleview.view.DoodleBitmap;
import com.solnevia.doodleview.view.DoodleView;
import com.solnevia.websocket.WebSocketUtils;
import com.tencent.imsdk.standin.TimServer;
import com.zalmevik.conference.board.WhiteBoardProxy;
import com.zalmevik.miaboard.ui.MiaWbFragment;
import com.zalmevik.miaboard.ui.WbControlLayout;
import com.zalmevik.miaboard.ui.WhiteBoard;
import com.zalmevik.miaboard.event.MBSaveBoardEvent;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** The v1 board (the signal's ver is not "v2"): its service frames and strokes over the Tencent IM. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w960dp-h540dp-land-xhdpi")
public class MiaWbFragmentTest {

    /** The page shown: the board view the fragment keeps on top. */
    private static WhiteBoard shown(MiaWbFragment fragment) {
        // Only the last child of rl_wb counts as the page on top; the cast assumes every child of
        // that container is a WhiteBoard.
        ViewGroup wb = fragment.getView().findViewById(R.id.rl_wb);
        // Returns null while the container is still empty, so callers check for null before asking
        // for the DoodleView.
        return wb.getChildCount() == 0 ? null : (WhiteBoard) wb.getChildAt(wb.getChildCount() - 1);
    }

    /** The board's websocket requests still waiting for their answers. */
    private static Map<?, ?> pending() {
        try {
            // mRequestMap is private, so it is read by reflection; an empty map means no request
            // sent through WebSocketUtils is still waiting for its answer.
            Field f = WebSocketUtils.class.getDeclaredField("mRequestMap");
            f.setAccessible(true);
            return (Map<?, ?>) f.get(WebSocketUtils.getInstance());
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field makes the test fail at once here, instead of leaving a
            // wait to run out.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the board as the meeting screen does. The page shows at once, and is loaded again once
     * the board has switched to it (which clears what was drawn before): the board is ready when that
     * load is answered and its answer handled.
     */
    private static MiaWbFragment openBoard(BoardHost host, String room) {
        return openBoard(host, room, true);
    }

    /**
     * starter is passed through as the fourth argument of startJhkFragment; tests pass false when
     * a member has already put the board on the server before this TV opens it.
     */
    private static MiaWbFragment openBoard(BoardHost host, String room, boolean starter) {
        MiaWbFragment fragment = (MiaWbFragment) WhiteBoardProxy.startJhkFragment(room, true, true, starter, true, "tv", 1L, false);
        host.show(fragment);
        // All four conditions are needed: the page is shown, its DoodleView is ready, page 1 is
        // held by BoardManagerControl and no request is pending. A stroke drawn before that reload
        // is answered could be cleared by it.
        BoardHost.waitFor("board page", () -> shown(fragment) != null && shown(fragment).getDoodleView().isReady()
                && BoardManagerControl.getInstance().getCurrentPageBoard(1) != null && pending().isEmpty());
        // Running the main looper dry lets the callbacks posted while handling the load's answer
        // finish before the test acts.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void signalOpensBoardThatLogsInJoinsAndStartsThenCloses() throws Exception {
        // Each test uses its own guid and room, so boards stored on the server in one test do not
        // show up in another.
        BoardHost host = new BoardHost("guid-v1-open");
        MiaWbFragment fragment = openBoard(host, "room-v1-open");
        assertTrue(SettingUtils.getInstance().isKeyTokenValid());
        assertSame(fragment, BoardMain.getFragment());
        assertTrue(TimUtils.getInstance().isInGroup());
        // startedBoard gives a non-zero id while the room has a started board and 0 once it has
        // been stopped, which the check after close relies on.
        assertNotEquals(0, host.server.startedBoard("room-v1-open"));

        // Closing must both stop the board on the server and clear the fragment that BoardMain
        // holds.
        host.close();
        assertEquals(0, host.server.startedBoard("room-v1-open"));
        assertEquals(null, BoardMain.getFragment());
    }

    @Test
    public void toolsDrawEraseAndTurnPages() throws Exception {
        BoardHost host = new BoardHost("guid-v1-draw");
        MiaWbFragment fragment = openBoard(host, "room-v1-draw");
        DoodleView dv = shown(fragment).getDoodleView();
        WbControlLayout controller = fragment.getView().findViewById(R.id.rl_control);

        // The two strokes lie in separate bands, y 300 to 400 and y 600 to 700, so the eraser
        // below can hit one without the other.
        BoardHost.stroke(dv, 300, 300, 900, 400);
        BoardHost.stroke(dv, 300, 600, 900, 700);
        assertEquals(2, dv.getAllItem().size());
        long wbId = host.server.startedBoard("room-v1-draw");
        // A stroke may be stored as several "line" vectors sharing one ID, so distinct IDs are
        // counted to confirm exactly two strokes reached page 1.
        BoardHost.waitFor("strokes stored", () -> host.server.pageVectors("room-v1-draw", wbId, 1).stream()
                .filter(v -> "line".equals(v.get("type").getAsString())).map(v -> v.get("ID")).distinct().count() == 2);

        // The eraser runs down x 600 from y 250 to 450. It crosses only the first line, which
        // spans y 300 to 400 there, so one item of the two remains.
        controller.clickBtn("eraser");
        BoardHost.stroke(dv, 600, 250, 600, 450);
        assertEquals(1, dv.getAllItem().size());
        // The erase is stored as a separate "remove" vector; the line vectors stay on the server.
        BoardHost.waitFor("erase stored", () -> host.server.pageVectors("room-v1-draw", wbId, 1).stream()
                .anyMatch(v -> "remove".equals(v.get("type").getAsString())));

        // Turning right switches the shown page, so the page must be fetched again through shown
        // rather than through the earlier dv.
        fragment.getView().findViewById(R.id.iv_page_right).performClick();
        BoardHost.waitFor("page 2", () -> shown(fragment) != null && shown(fragment).getPage() == 2);
        assertTrue(shown(fragment).getDoodleView().getAllItem().isEmpty());
        // The label reads current page over total pages; a board here has 10 pages.
        assertEquals("2/10", fragment.getView().<TextView>findViewById(R.id.tv_page).getText().toString());
        host.close();
    }

    @Test
    public void strokeReachesOtherMemberOverTencentImAndTheirsIsDrawn() throws Exception {
        BoardHost host = new BoardHost("guid-v1-sync");
        MiaWbFragment fragment = openBoard(host, "room-v1-sync");
        DoodleView dv = shown(fragment).getDoodleView();
        // member[1] is also the prefix written into the ID below, and elements 0, 1 and 3 are
        // handed to attach as they stand.
        String[] member = host.server.addMember("room-v1-sync");
        // The peer's listener may add messages from another thread while the waits stream the
        // list, hence a copy-on-write list.
        List<String> got = new CopyOnWriteArrayList<>();
        TimServer.Peer peer = TimServer.get().attach(member[0], member[1], member[3], got::add);

        BoardHost.stroke(dv, 400, 300, 700, 400);
        BoardHost.waitFor("peer gets the line", () -> got.stream().anyMatch(m -> m.contains("\"line\"")));
        String mine = got.stream().filter(m -> m.contains("\"line\"")).findFirst().get();
        // The regex swaps the part of each "ID" value up to its first underscore for member[1].
        // For example "ID":"abc_5" becomes "ID":"<member[1]>_5", so the echoed line arrives as a
        // new item of the peer, not as our own.
        peer.send(mine.replaceAll("\"ID\":\"[^_\"]*_", "\"ID\":\"" + member[1] + "_"));
        // Two items means our line plus the peer's copy drawn beside it.
        BoardHost.waitFor("their line drawn", () -> dv.getAllItem().size() == 2);
        host.close();
    }

    @Test
    public void lateJoinerGetsThePageState() throws Exception {
        BoardHost host = new BoardHost("guid-v1-late");
        MiaWbFragment fragment = openBoard(host, "room-v1-first");
        BoardHost.stroke(shown(fragment).getDoodleView(), 300, 300, 900, 400);
        long first = host.server.startedBoard("room-v1-first");
        BoardHost.waitFor("stroke stored", () -> host.server.pageVectors("room-v1-first", first, 1).stream()
                .anyMatch(v -> "line".equals(v.get("type").getAsString())));
        // The stored JSON of the first line is kept so the same vector can be replayed into
        // another room.
        String line = host.server.pageVectors("room-v1-first", first, 1).stream()
                .filter(v -> "line".equals(v.get("type").getAsString())).findFirst().get().toString();
        host.close();

        // another member's board holds that line when this TV joins it, not as its starter
        JhkWbFragmentTest.Member member = new JhkWbFragmentTest.Member(host.server, "room-v1-late", "");
        long wbId = host.server.startedBoard("room-v1-late");
        // Before any vector, a switchpage puts the board on page 1 of 10 at 1920 by 1080, as a
        // member's board would be.
        member.request("room.board.operation", "{\"room_code\":\"room-v1-late\",\"wb_id\":" + wbId + ",\"page_no\":1,\"type\":\"switchpage\","
                + "\"content\":{\"w\":1920,\"h\":1080,\"WBID\":" + wbId + ",\"curPage\":1,\"totalPage\":10,\"type\":\"switchPage\",\"ID\":\"9_1\",\"ts\":1}}");
        // The line's ID prefix is rewritten to 9, matching the 9_1 ID of the switchpage, so the
        // line belongs to the member rather than to this TV.
        member.request("room.board.operation", "{\"room_code\":\"room-v1-late\",\"wb_id\":" + wbId
                + ",\"page_no\":1,\"type\":\"vector\",\"timestamp\":2,\"content\":[" + line.replaceAll("\"ID\":\"[^_\"]*_", "\"ID\":\"9_") + "]}");
        // The same guid opens the new room without being its starter, so the fragment must draw
        // what the server already holds.
        MiaWbFragment late = openBoard(new BoardHost("guid-v1-late"), "room-v1-late", false);
        // Exactly one item shows the stored line was drawn once, not twice.
        BoardHost.waitFor("the page's stroke drawn", () -> shown(late).getDoodleView().getAllItem().size() == 1);
        host.close();
        member.closeBlocking();
    }

    /** The boards this TV lists in the share. */
    private static List<Long> boards() {
        try {
            // mResourcesList is private, so it is read by reflection.
            Field f = BoardManagerControl.class.getDeclaredField("mResourcesList");
            f.setAccessible(true);
            List<?> list = (List<?>) f.get(BoardManagerControl.getInstance());
            // The wb ids are copied out while holding the list's own lock, and the copy is
            // returned so callers never stream the live list.
            synchronized (list) {
                return list.stream().map(b -> ((DetailRequestBean) b).getWb_id()).collect(Collectors.toList());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void boardsAnotherMemberAddsToTheShareAreAllKept() throws Exception {
        BoardHost host = new BoardHost("guid-v1-owner");
        JhkWbFragmentTest.Member member = new JhkWbFragmentTest.Member(host.server, "room-v1-owner", "");
        // first is the board the room already holds before this TV opens it.
        long first = host.server.startedBoard("room-v1-owner");
        member.request("room.board.operation", "{\"room_code\":\"room-v1-owner\",\"wb_id\":" + first + ",\"page_no\":1,\"type\":\"switchpage\","
                + "\"content\":{\"w\":1920,\"h\":1080,\"WBID\":" + first + ",\"curPage\":1,\"totalPage\":10,\"type\":\"switchPage\",\"ID\":\"9_1\",\"ts\":1}}");
        openBoard(host, "room-v1-owner", false);

        // the member, who shares, adds two more boards; each start is pushed to this TV
        long second = member.request("room.board.start", "{\"room_code\":\"room-v1-owner\"}").get("wb_id").getAsLong();
        long third = member.request("room.board.start", "{\"room_code\":\"room-v1-owner\"}").get("wb_id").getAsLong();
        // Only the third board is waited for; the assertion after it checks that the second one
        // pushed earlier is still listed and was not replaced. The message prints the list if it
        // is missing.
        BoardHost.waitFor("third board listed", () -> boards().contains(third));
        assertTrue(boards().toString(), boards().contains(second));
        host.close();
        member.closeBlocking();
    }

    @Test
    public void pictureUploadsOverOssAndBoardSavesAsImages() throws Exception {
        BoardHost host = new BoardHost("guid-v1-save");
        MiaWbFragment fragment = openBoard(host, "room-v1-save");
        DoodleView dv = shown(fragment).getDoodleView();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick-v1.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A blank 64 by 48 PNG in the cache directory is enough to stand for the picked
            // picture.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the picture chosen in the system's picker comes back to the board
        fragment.onActivityResult(257, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        BoardHost.waitFor("picture on the board", () -> dv.getAllItem().stream().anyMatch(i -> i instanceof DoodleBitmap));
        long wbId = host.server.startedBoard("room-v1-save");
        // The picture reaches the server as an "image" vector on page 1.
        BoardHost.waitFor("image stored", () -> host.server.pageVectors("room-v1-save", wbId, 1).stream()
                .anyMatch(v -> "image".equals(v.get("type").getAsString())));

        JhkWbFragmentTest.SaveListener listener = new JhkWbFragmentTest.SaveListener();
        EventBus.getDefault().register(listener);
        fragment.getView().<WbControlLayout>findViewById(R.id.rl_control).clickBtn("save");
        BoardHost.waitFor("saved pages", () -> !listener.saved.isEmpty());
        EventBus.getDefault().unregister(listener);
        // The first page's bitmap carries sort 1.
        assertEquals(1, listener.saved.get(0).bitmaps.get(0).sort);
        host.close();
    }

    @Test
    public void saveGoesAheadWhenAPagesPictureNeverLoads() throws Exception {
        BoardHost host = new BoardHost("guid-v1-noimg");
        JhkWbFragmentTest.Member member = new JhkWbFragmentTest.Member(host.server, "room-v1-noimg", "");
        long wbId = host.server.startedBoard("room-v1-noimg");
        member.request("room.board.operation", "{\"room_code\":\"room-v1-noimg\",\"wb_id\":" + wbId + ",\"page_no\":1,\"type\":\"switchpage\","
                + "\"content\":{\"w\":1920,\"h\":1080,\"WBID\":" + wbId + ",\"curPage\":1,\"totalPage\":10,\"type\":\"switchPage\",\"ID\":\"9_1\",\"ts\":1}}");
        // a picture on page 1 and one on page 2 (a page this TV never opens); their download fails
        for (int page = 1; page <= 2; page++) {
            // The picture url points at port 1 on the loopback address, where the download fails.
            member.request("room.board.operation", "{\"room_code\":\"room-v1-noimg\",\"wb_id\":" + wbId + ",\"page_no\":" + page
                    + ",\"type\":\"vector\",\"timestamp\":2,\"content\":[{\"type\":\"image\",\"ID\":\"9_img" + page + "\",\"ts\":2,"
                    + "\"x\":100,\"y\":500,\"w\":200,\"h\":100,\"url\":\"http://127.0.0.1:1/gone.png\",\"end\":true}]}");
        }
        // The TV opens the board after both pictures are stored, not as its starter, so page 1
        // loads with a picture that never arrives.
        MiaWbFragment fragment = openBoard(host, "room-v1-noimg", false);

        JhkWbFragmentTest.SaveListener listener = new JhkWbFragmentTest.SaveListener();
        EventBus.getDefault().register(listener);
        fragment.getView().<WbControlLayout>findViewById(R.id.rl_control).clickBtn("save");
        // The save fetches page 2 itself, so the wait also needs page 2 held, no page fetch
        // counted and no request pending before the clock is run.
        BoardHost.waitFor("pages loaded for the save", () -> BoardManagerControl.getInstance().getPageGetCount() == 0
                && BoardManagerControl.getInstance().getCurrentPageBoard(2) != null && pending().isEmpty());
        // the save waits for page 2's picture at most 20 polls of 2 s; the clock is run past that
        for (int i = 0; i < 30 && listener.saved.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        EventBus.getDefault().unregister(listener);
        assertEquals(1, listener.saved.size());
        // One save with two bitmaps shows both pages were saved even though their pictures never
        // loaded.
        assertEquals(2, listener.saved.get(0).bitmaps.size());
        host.close();
        member.closeBlocking();
    }
}
