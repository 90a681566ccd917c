/*
 * Tests the whiteboard on the TV in two ways: following a member's board share and starting one of
 * its own. A guest's signal opens and closes the board, and the test checks both the board
 * fragment in BoardMain and the toast naming the sharer. In the TV's own share, the guest hears
 * the board's parameters; the test waits for the board server to start that room, then grants
 * comment rights to the guest through the board's toolbar and two dialogs. The guest must then
 * hear a broadcast listing only itself as an editor. The board server is created before each test.
 */
package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.prilalio.standin.BoardServer;
import com.zalmevik.conference.RemoteTerminal;
import com.zalmevik.miaboard.BoardMain;
import com.zalmevik.miaboard.ui.JhkWbFragment;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.dialog.CustomerCheckDialog;
import com.zalmevik.tv.videoconference.dialog.PermitsDialog;
import com.zalnovia.himtgsig.Parameter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The whiteboard follows the meeting's signal: a member's board share opens it on this screen and
 * its end closes it. The TV's own board share opens a board it starts, whose sharer chooses who
 * may comment.
 */
public class WhiteboardTest extends MeetingTestBase {
    /**
     * The board server of each test, set up before each one and used to confirm the shared room
     * has started.
     */
    private BoardServer mBoards;

    @Before
    public void boardService() throws Exception {
        mBoards = boardServer();
    }

    @Test
    public void aMembersBoardShareOpensAndClosesTheBoard() throws Exception {
        createMeeting();
        RemoteTerminal guest = guestIn("访客");
        guest.signal.customerInfoUpdate(new Parameter.CustomerInfoUpdateRequest("open", Parameter.CustomerInfoUpdate.OpenShareBoard, ""));
        // Waits for both the board fragment and the sharer's start toast, since either may come
        // first.
        until(() -> BoardMain.getFragment() != null && "访客 开始了共享".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(BoardMain.getFragment() instanceof JhkWbFragment);
        assertTrue(BoardMain.getFragment().getView().isAttachedToWindow());

        guest.signal.customerInfoUpdate(new Parameter.CustomerInfoUpdateRequest("close", Parameter.CustomerInfoUpdate.CloseShareBoard, ""));
        // Closing the share clears BoardMain's fragment and shows the sharer's end toast.
        until(() -> BoardMain.getFragment() == null && "访客 结束了共享".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theTvSharesItsBoardAndLetsAMemberComment() throws Exception {
        createMeeting();
        RemoteTerminal guest = guestIn("访客");
        // a TV with a touch screen offers the board among the shares
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        click("shareScreen");
        ShadowDialog.getLatestDialog().findViewById(R.id.fb_board_share).performClick();
        // The guest hears the open-board update, whose eventParam is JSON carrying the board SDK,
        // its version and the room code.
        JSONObject board = new JSONObject(heard(guest, Parameter.CustomerInfoUpdate.OpenShareBoard).eventParam);
        assertEquals("jhk", board.getString("board_sdk"));
        assertEquals("v2", board.getString("ver"));
        String room = board.getString("board_room_code");
        // The board must be on screen and the board server must report the room as started, which
        // is nonzero.
        until(() -> BoardMain.getFragment() != null && mBoards.startedBoard(room) != 0);

        // the board's toolbar: unfold it, then "permit"
        View boardView = BoardMain.getFragment().getView();
        boardView.findViewById(R.id.iv_fold).performClick();
        until(() -> boardView.findViewWithTag("permit") != null);
        boardView.findViewWithTag("permit").performClick();
        // Lets the main looper run so that the permits dialog is shown before getLatestDialog is
        // read.
        idle(300);
        Dialog permits = ShadowDialog.getLatestDialog();
        assertTrue(permits instanceof PermitsDialog);
        // Choosing to let only some members comment shows one row, which opens the member picker.
        permits.findViewById(R.id.rl_some_comment).performClick();
        ViewGroup chosen = permits.findViewById(R.id.rv_permits_customer);
        until(() -> chosen.getChildCount() == 1);
        chosen.getChildAt(0).performClick();
        idle(300);
        Dialog members = ShadowDialog.getLatestDialog();
        assertTrue(members instanceof CustomerCheckDialog);
        pick(members.findViewById(R.id.rv_customer), "访客");
        members.findViewById(R.id.fb_confirm).performClick();
        idle(300);
        // After confirming, the permits list shows just the picked guest.
        assertEquals("访客|", texts(chosen));
        permits.findViewById(R.id.fb_confirm).performClick();

        // The broadcast's edit list must hold exactly one member, the guest, identified by its
        // customer id.
        Parameter.CustomerInfoUpdateBroadcast permit = heard(guest, Parameter.CustomerInfoUpdate.SetPartComments);
        assertEquals(1, permit.boardEditList.length);
        assertEquals(guest.info.customerId, permit.boardEditList[0].customerInfo.customerId);
    }
}
