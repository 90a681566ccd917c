/*
 * Drives the meeting screen through screen sharing with a guest terminal present, checking what
 * the app starts, what the guest hears and what the screen shows. The capture and overlay tests
 * answer the app's activity-for-result requests by hand through the Robolectric shadow. The
 * annotation test lets the guest open a share with comments enabled, waits for the guest's
 * comment-board broadcast, and then plays the sharer's board client with startBoard. That client
 * logs in over HTTP and then sends request messages over a websocket, each one waiting for its
 * response before the next is sent.
 */
package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.prilalio.doodle.api.PrilaLioPage;
import com.prilalio.standin.BoardServer;
import com.zalmevik.conference.RemoteTerminal;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.business.ActionReceiver;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.standin.MinutesServer;
import com.zalnovia.himtgsig.Parameter;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Share, then "share screen": the system asks for screen capture, the user allows it, and the
 * screen goes out as the meeting's share; the others hear it start and stop. A member's shared
 * screen can be annotated here, and the annotation saved to the meeting minutes.
 */
public class ScreenShareTest extends MeetingTestBase {
    @Test
    public void theScreenIsSharedOnceCaptureIsAllowed() throws Exception {
        createMeeting();
        RemoteTerminal guest = guestIn("访客");
        click("shareScreen");
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ScreenShareDialog);
        share.findViewById(R.id.fb_screen_share).performClick();
        idle(300);

        // Only the components are compared: Intent does not override equals, so a freshly built
        // capture intent never equals the started one.
        ShadowActivity.IntentForResult asked = shadowOf(meeting).getNextStartedActivityForResult();
        Intent capture = app.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        assertEquals(capture.getComponent(), asked.intent.getComponent());
        // RESULT_OK with an empty Intent stands for the user allowing capture in the system
        // dialog.
        shadowOf(meeting).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        heard(guest, Parameter.CustomerInfoUpdate.OpenShareScreen);
        // The label is searched in the button's parent, so a text shown beside the button counts
        // as well as one on it.
        until(() -> texts((View) button("shareScreen").getParent()).contains("结束共享"));

        click("shareScreen");
        heard(guest, Parameter.CustomerInfoUpdate.CloseShareScrren);
    }

    @Test
    public void aCustomerServiceShareAsksForTheOverlayThenCapturesTheScreen() {
        // The meeting starts through the broadcast receiver instead of createMeeting; the JSON
        // extra is what the receiver reads to create the meeting.
        new ActionReceiver().onReceive(app, new Intent(ActionReceiver.ACTION_MEETING)
                .putExtra("key_jump_meeting_json", "{\"isCreate\":true,\"meetingType\":2}"));
        Intent[] started = new Intent[1];
        // Polls the started activities until the receiver's start arrives; a one-slot array lets
        // the lambda hand the Intent out.
        until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        meeting = Robolectric.buildActivity(MeetingActivity.class, started[0]).setup().get();
        idle(500);
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // With the overlay op errored, the share click must first send the user to the overlay
        // settings instead of asking for capture.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        click("shareScreen");

        ShadowActivity.IntentForResult asked = shadowOf(meeting).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        // the user allows the overlay in the settings screen and comes back
        shadowOf(ops).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The settings screen returns RESULT_CANCELED with no data, so the app must decide from
        // the op mode, not the result code, before it goes on to request capture.
        shadowOf(meeting).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        Intent capture = app.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        assertEquals(capture.getComponent(), shadowOf(meeting).getNextStartedActivityForResult().intent.getComponent());
    }

    @Test
    public void anAnnotationOnAMembersScreenIsSavedToTheMinutes() throws Exception {
        BoardServer boards = boardServer();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        createMeeting();
        RemoteTerminal guest = guestIn("访客");
        // the member shares its screen and lets everyone comment, as the app's share does
        guest.signal.customerInfoUpdate(new Parameter.CustomerInfoUpdateRequest("share",
                Parameter.CustomerInfoUpdate.OpenShareScreen, "{\"current_edit_control\":2,\"editor_name\":1}"));
        until(() -> meeting.getShareWindow() != null && meeting.getShareWindow().isLargeWindow());

        meeting.findViewById(R.id.iv_comment).performClick();
        // the sharer's app opens the comment's board first: this screen joins it once the test idles
        Parameter.MeetingPrivilegeBroadcast comment;
        // Other meeting-privilege broadcasts may come first; only CommentBoardCreate carries the
        // board_room_code that the sharer's board must join.
        do {
            comment = (Parameter.MeetingPrivilegeBroadcast) guest.await("onMeetingPrivilegeManageBroadcast")[1];
        } while (!Parameter.MeetingPrivilege.CommentBoardCreate.equals(comment.eventCode));
        WebSocketClient sharersBoard = startBoard(boards, new JSONObject(comment.eventParam).getString("board_room_code"));
        // The comment is shown once a PrilaLioPage appears anywhere inside the share window.
        until(() -> meeting.isComment() && shows(meeting.getShareWindow(), PrilaLioPage.class));
        View board = meeting.getShareWindow();
        // Folding the toolbar brings up the tools, among them the view tagged "save".
        board.findViewById(R.id.iv_fold).performClick();
        until(() -> board.findViewWithTag("save") != null);
        board.findViewWithTag("save").performClick();
        until(() -> app.getString(R.string.pic_save_success_tip).equals(ShadowToast.getTextOfLatestToast()));
        MinutesServer.Upload upload = MinutesServer.start().uploads().get(0);
        assertEquals(cm().getModel().boardRoomCode, upload.roomCode);
        // The byte is masked to compare it unsigned.
        assertEquals(0xff, upload.file[0] & 0xff);
        sharersBoard.close();
    }

    /**
     * Depth-first search that stops at the first view of the type; the !found in the loop
     * condition cuts off the remaining siblings.
     */
    private static boolean shows(View view, Class<?> type) {
        boolean found = type.isInstance(view);
        for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = shows(((ViewGroup) view).getChildAt(i), type);
        }
        return found;
    }

    /** The sharer's board app: it logs in to the board service, joins the comment's room, starts its board and shows page 1. */
    private static WebSocketClient startBoard(BoardServer boards, String room) throws Exception {
        // serverSetting holds comma-separated targets: the first is used as the websocket URI, the
        // second as the HTTP base for login.
        String[] targets = boards.serverSetting().split(",");
        HttpURLConnection login = (HttpURLConnection) new URL(targets[1] + "/v1/account/login").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write("{\"guid\":\"sharer-device\"}".getBytes(StandardCharsets.UTF_8));
        String token = new JSONObject(new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("data").getString("token");
        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        // Only response messages are queued, so pushes from the board service never stand in for a
        // reply.
        WebSocketClient board = new WebSocketClient(new URI(targets[0])) {
            public void onOpen(ServerHandshake handshake) { }
            public void onMessage(String message) {
                if (message.contains("\"type\":\"response\"")) {
                    replies.add(message);
                }
            }
            public void onClose(int code, String reason, boolean remote) { }
            public void onError(Exception ex) { }
        };
        // Connects synchronously, waiting up to 20 s, so requests are not sent on a closed socket.
        assertTrue(board.connectBlocking(20, TimeUnit.SECONDS));
        request(board, replies, "connect", "{\"token\":\"" + token + "\"}");
        request(board, replies, "room.join", "{\"room_code\":\"" + room + "\",\"im_version\":\"meeting\"}");
        // The board id from the start reply addresses the page switch, which shows page 1 of 1 at
        // 1920x1080.
        long wbId = request(board, replies, "room.board.start", "{\"room_code\":\"" + room + "\"}").getLong("use_wb_id");
        request(board, replies, "room.board.operation", "{\"room_code\":\"" + room + "\",\"wb_id\":" + wbId
                + ",\"type\":\"switchpage\",\"page_no\":1,\"content\":{\"type\":\"switchpage\",\"WBID\":" + wbId
                + ",\"curPage\":1,\"totalPage\":1,\"w\":1920,\"h\":1080}}");
        return board;
    }

    /**
     * Every request uses seq "1", so replies are matched by order alone: the next queued response
     * belongs to the request just sent.
     */
    private static JSONObject request(WebSocketClient board, BlockingQueue<String> replies, String method, String data) throws Exception {
        board.send("{\"type\":\"request\",\"seq\":\"1\",\"method\":\"" + method + "\",\"data\":" + data + "}");
        JSONObject reply = new JSONObject(replies.poll(20, TimeUnit.SECONDS));
        // Code 0 marks success. The data object is returned, or null when the reply has none.
        assertEquals(0, reply.getInt("code"));
        return reply.optJSONObject("data");
    }
}
