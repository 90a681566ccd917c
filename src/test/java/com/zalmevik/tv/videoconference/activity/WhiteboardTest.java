package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prilalio.standin.BoardServer;
import com.zalmevik.conference.RemoteTerminal;
import com.zalmevik.miaboard.BoardMain;
import com.zalnovia.himtgsig.Parameter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/**
 * The whiteboard follows the meeting's signal: a member's board share opens it on this screen and
 * its end closes it.
 */
public class WhiteboardTest extends MeetingTestBase {
    private static BoardServer sBoards;

    @Before
    public void boardService() throws Exception {
        if (sBoards == null) {
            sBoards = new BoardServer();
            sBoards.start();
        }
        ShadowSystemProperties.override("persist.board.server", sBoards.serverSetting());
    }

    @Test
    public void aMembersBoardShareOpensAndClosesTheBoard() throws Exception {
        createMeeting();
        RemoteTerminal guest = guestIn("访客");
        guest.signal.customerInfoUpdate(new Parameter.CustomerInfoUpdateRequest("open", Parameter.CustomerInfoUpdate.OpenShareBoard,
                "{\"board_sdk\":\"jhk\",\"ver\":\"v2\",\"board_room_code\":\"room-guest\",\"current_edit_control\":2}"));
        until(() -> BoardMain.getFragment() != null);
        assertEquals("访客 开始了共享", ShadowToast.getTextOfLatestToast());
        assertTrue(BoardMain.getFragment().getView().isAttachedToWindow());

        guest.signal.customerInfoUpdate(new Parameter.CustomerInfoUpdateRequest("close", Parameter.CustomerInfoUpdate.CloseShareBoard, ""));
        until(() -> BoardMain.getFragment() == null);
        assertEquals("访客 结束了共享", ShadowToast.getTextOfLatestToast());
    }
}
