package com.zalmevik.miaboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.prilalio.standin.BoardServer;
import com.zalmevik.conference.board.WhiteBoardProxy;
import com.zalmevik.conference.util.BaseUtil;
import com.zalnovia.standin.LocalHttpServer;
import com.zalmevik.miaboard.ui.JhkWbFragment;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingTestBase;
import com.zalmevik.tv.videoconference.dialog.QrCodeDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/** The board's "save" in the meeting: the meeting screen's SaveImageDialog uploads the page and offers it by QR code. */
public class BoardSaveTest extends MeetingTestBase {
    /**
     * Started on first use and then shared, so each test reuses one server process.
     */
    private static BoardServer sBoards;

    @Test
    public void savedBoardPageIsUploadedAndOfferedByQrCode() throws Exception {
        if (sBoards == null) {
            sBoards = new BoardServer();
            sBoards.start();
        }
        ShadowSystemProperties.override("persist.board.server", sBoards.serverSetting());
        // the meeting's upload address and QR code service, as at start
        ShadowSystemProperties.override("persist.jhk.debug.host", LocalHttpServer.start().hostSetting("launcher.vendor.example"));
        ShadowSystemProperties.override("persist.jhk.debug.host.1", LocalHttpServer.start().hostSetting("miniapp.vendor.example"));
        BaseUtil.initHttp();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        createMeeting();
        // a TV with a touch screen offers the board among the shares
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        click("shareScreen");
        // The share dialog's board button opens the board fragment.
        ShadowDialog.getLatestDialog().findViewById(R.id.fb_board_share).performClick();
        // Polls until the fragment's delegate has a ready page 1; reflection failures are rethrown
        // unchecked so that the lambda can raise them.
        until(() -> {
            try {
                JhkWbFragment fragment = (JhkWbFragment) BoardMain.getFragment();
                return fragment != null && JhkWbFragmentTest.delegate(fragment) != null
                        && JhkWbFragmentTest.delegate(fragment).getBoard(1) != null && JhkWbFragmentTest.delegate(fragment).getBoard(1).isReady();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        View board = BoardMain.getFragment().getView();
        // The fold button is clicked first, and the save button is then found by its tag once it
        // appears.
        board.findViewById(R.id.iv_fold).performClick();
        until(() -> board.findViewWithTag("save") != null);
        board.findViewWithTag("save").performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof QrCodeDialog);
        assertEquals(app.getString(R.string.board_save_success), ShadowToast.getTextOfLatestToast());
        // The board is closed through the proxy, then awaitLeft waits for the room and group to be
        // left and the IM channel to go idle.
        WhiteBoardProxy.closeBoard();
        BoardHost.awaitLeft();
    }
}
