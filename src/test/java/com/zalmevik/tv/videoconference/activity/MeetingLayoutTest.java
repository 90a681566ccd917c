package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevik.conference.RemoteTerminal;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.widget.SwitchView;
import com.zalnovia.himtgsig.Parameter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The meeting screen created from the home screen: the local window, then a window for each
 * member who joins from another device, and the window goes when that member leaves; the layouts
 * chosen in the layout dialog, and with auto sort the windows the members are pinned to.
 */
public class MeetingLayoutTest extends MeetingTestBase {

    @Test
    public void localAndRemoteWindowsFollowTheMembers() throws Exception {
        createMeeting();
        ViewGroup grid = meeting.findViewById(R.id.rl_grid_parent);
        until(() -> grid.getChildCount() == 1 && texts(grid).contains("电视|（我）|主持人"));
        assertTrue(((TextView) meeting.findViewById(R.id.tv_meeting_id)).getText().toString().contains(me.account.roomId));

        RemoteTerminal guest = guestIn("访客");
        until(() -> grid.getChildCount() == 2);
        assertTrue(texts(grid).contains("访客"));

        guest.signal.leaveMeetingReq();
        until(() -> grid.getChildCount() == 1);
        assertTrue(!texts(grid).contains("访客"));
    }

    @Test
    public void theSpeakerLayoutShowsThePresenterWindowsAndAShare() throws Exception {
        createMeeting();
        RemoteTerminal guest = guestIn("访客");
        ViewGroup large = meeting.findViewById(R.id.fl_presenter_large);
        ViewGroup strip = meeting.findViewById(R.id.rv_presenter_window);
        chooseLayout(R.string.name_speaker_right, false);
        until(() -> texts(large).contains("访客") && texts(strip).contains("电视")
                && large.getRight() == strip.getLeft() && strip.getRight() == meeting.getWindow().getDecorView().getWidth());

        // the member's share comes up picture-in-picture; the speaker layout puts it in the large window
        guest.signal.customerInfoUpdate(new Parameter.CustomerInfoUpdateRequest("open", Parameter.CustomerInfoUpdate.OpenShareScreen, ""));
        until(() -> meeting.getShareWindow() != null);
        chooseLayout(R.string.name_speaker_right, false);
        until(() -> large.getChildAt(0) == meeting.getShareWindow() && texts(strip).contains("访客") && texts(strip).contains("电视"));
    }

    @Test
    public void autoSortPinsTheMembersToTheWindowsOfTheLayout() throws Exception {
        createMeeting();
        guestIn("访客");
        // the speaker layout: the large window and a strip of six beside it, above the buttons, each slot offering to add a member
        chooseLayout(R.string.name_speaker_right, true);
        Dialog sort = ShadowDialog.getLatestDialog();
        ViewGroup large = sort.findViewById(R.id.fl_presenter_large);
        ViewGroup strip = sort.findViewById(R.id.rv_presenter_window);
        String add = meeting.getString(R.string.add_participant);
        until(() -> large.getChildCount() == 1 && strip.getChildCount() == 6 && texts(large).contains(add) && texts(strip.getChildAt(5)).contains(add)
                && large.getRight() == strip.getLeft() && y(strip) + strip.getHeight() <= y(sort.findViewById(R.id.ll_sort_buttons)));

        // the TV picked for the large window is pinned there; the guest goes to the strip
        large.getChildAt(0).performClick();
        ViewGroup picker = ShadowDialog.getLatestDialog().findViewById(R.id.tv_customer);
        until(() -> texts(picker).contains("电视"));
        pick(picker, "电视");
        sort.findViewById(R.id.fb_confirm).performClick();
        until(() -> texts(meeting.findViewById(R.id.fl_presenter_large)).contains("电视")
                && texts(meeting.findViewById(R.id.rv_presenter_window)).contains("访客"));
    }

    /** Switch layout, the layout of this name, auto sort on or off, confirm. */
    private void chooseLayout(int name, boolean sort) {
        click("switchLayout");
        Dialog modes = ShadowDialog.getLatestDialog();
        if (((SwitchView) modes.findViewById(R.id.sv_sort_hide)).ismSelected() != sort) {
            modes.findViewById(R.id.cl_switch_sort).performClick();
        }
        pick(modes.findViewById(R.id.rv_mode_grid), meeting.getString(name));
        modes.findViewById(R.id.fb_confirm).performClick();
        idle(300);
    }

    private static int y(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }
}
