package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevik.conference.RemoteTerminal;
import com.zalmevik.tv.videoconference.R;

import org.junit.Test;

/**
 * The meeting screen created from the home screen: the local window, then a window for each
 * member who joins from another device, and the window goes when that member leaves.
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
}
