package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevik.conference.RemoteTerminal;
import com.zalmevik.conference.rtc.RtcUserUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.dialog.ChangeNameDialog;
import com.zalmevik.tv.videoconference.dialog.ParticipantDialog;
import com.zalmevik.tv.videoconference.dialog.ParticipantMenuDialog;
import com.zalnovia.himtgsig.Parameter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The member button lists the participants; the host picks one and, from its menu, names it an
 * admin, then moves it out of the meeting; it renames a member and itself. In the settings
 * (InnerSettingBaseDialog), the small window of the picture-in-picture layout is hidden and shown again.
 */
public class ParticipantsTest extends MeetingTestBase {

    private ViewGroup rows(Dialog list) {
        return list.findViewById(R.id.rv_participant_all);
    }

    /** Opens the menu of the member's row and clicks the entry with this text. */
    private void menu(Dialog list, String member, String entry) {
        pick(rows(list), member);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof ParticipantMenuDialog);
        pick(menu.findViewById(R.id.rv_menu), entry);
    }

    @Test
    public void hostListsMembersNamesAnAdminAndMovesOneOut() throws Exception {
        createMeeting();
        RemoteTerminal guest = guestIn("访客");

        click("member");
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list instanceof ParticipantDialog);
        assertTrue(texts(rows(list)).contains("电视|(主持人,(我))|"));
        assertTrue(texts(rows(list)).contains("访客"));
        assertTrue(texts(list.getWindow().getDecorView()).contains("全部（2）"));

        menu(list, "访客", "设为管理员");
        Parameter.CustomerPrivilegeBroadcast named = (Parameter.CustomerPrivilegeBroadcast) next(guest, "onCustomerPrivilegeManageBroadcast")[1];
        assertEquals(Parameter.CustomerPrivilege.NameAdmin, named.eventCode);
        until(() -> texts(rows(list)).contains("管理员"));

        menu(list, "访客", "移出会议");
        Parameter.CustomerPrivilegeBroadcast out = (Parameter.CustomerPrivilegeBroadcast) next(guest, "onCustomerPrivilegeManageBroadcast")[1];
        assertEquals(Parameter.CustomerPrivilege.MoveOutRoom, out.eventCode);
        until(() -> !texts(rows(list)).contains("访客"));
        ViewGroup grid = meeting.findViewById(R.id.rl_grid_parent);
        until(() -> grid.getChildCount() == 1);
    }

    @Test
    public void aMemberAddedToTheVideoWallIsListedOnceAfterRepeatedRefreshes() throws Exception {
        createMeeting();
        RemoteTerminal guest = guestIn("访客");
        click("member");
        Dialog list = ShadowDialog.getLatestDialog();
        menu(list, "访客", "设为管理员");
        next(guest, "onCustomerPrivilegeManageBroadcast");

        // the admin adds itself to the video wall (021321) while no wall is running, twice: each
        // add refreshes the layout
        String add = "{\"uuid\":\"" + RtcUserUtil.getRtcUserId(guest.info.deviceId, guest.info.deviceType, guest.info.customerId) + "\"}";
        for (int i = 0; i < 2; i++) {
            guest.signal.customerPrivilegeManage(new Parameter.CustomerPrivilegeRequest("wall-" + i, "021321", add),
                    new Parameter.ComCustomerInfo[]{guest.info});
            next(guest, "onCustomerPrivilegeManageBroadcast");
            idle(1500);
        }
        // the member list, opened again, lists the wall's one member once
        list.dismiss();
        click("member");
        Dialog wall = ShadowDialog.getLatestDialog();
        until(() -> !texts(rows(wall)).contains("电视"));
        assertEquals(1, rows(wall).getChildCount());
        assertTrue(texts(rows(wall)).contains("访客"));
    }

    /** From the member's menu: 改名, the new name typed, confirm. */
    private void rename(Dialog list, String member, String name) {
        menu(list, member, "改名");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChangeNameDialog);
        ((TextView) dialog.findViewById(R.id.edit_name)).setText(name);
        dialog.findViewById(R.id.fb_confirm).performClick();
    }

    @Test
    public void hostRenamesAMemberAndItself() throws Exception {
        createMeeting();
        guestIn("访客");
        click("member");
        Dialog list = ShadowDialog.getLatestDialog();
        ViewGroup grid = meeting.findViewById(R.id.rl_grid_parent);
        // the host renames the member (020600), then itself (030100): the list and the windows follow
        rename(list, "访客", "小王");
        until(() -> texts(rows(list)).contains("小王") && texts(grid).contains("小王"));
        rename(list, "电视", "大屏");
        until(() -> texts(rows(list)).contains("大屏") && texts(grid).contains("大屏"));
    }

    @Test
    public void settingsHideAndShowThePictureInPicture() throws Exception {
        createMeeting();
        guestIn("访客");
        click("switchLayout");
        Dialog modes = ShadowDialog.getLatestDialog();
        pick(modes.findViewById(R.id.rv_mode_grid), "画中画（顶部）");
        modes.findViewById(R.id.fb_confirm).performClick();
        ViewGroup pip = meeting.findViewById(R.id.rl_pip_small);
        until(() -> texts(pip).contains("电视"));
        assertTrue(texts(meeting.findViewById(R.id.rl_full_screen_parent)).contains("访客"));

        click("setting");
        ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.rv_option);
        pick(options, "隐藏画中画小窗");
        assertEquals(View.GONE, pip.getVisibility());
        pick(options, "隐藏画中画小窗");
        assertEquals(View.VISIBLE, pip.getVisibility());
    }
}
