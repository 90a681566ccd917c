package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.zalmevik.conference.RemoteTerminal;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.dialog.VrSceneDialog;
import com.zalnovia.himtgsig.Parameter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The creator picks a virtual scene: the more menu's entry lists the server's scenes, and the one
 * chosen is asked for, which the others hear.
 */
public class VrSceneTest extends MeetingTestBase {

    @Test
    public void creatorPicksAVirtualSceneOfTheServersList() throws Exception {
        createMeeting();
        RemoteTerminal guest = guestIn("访客");
        click("service");
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.rv_menu), "虚拟场景");
        Dialog scenes = ShadowDialog.getLatestDialog();
        assertTrue(scenes instanceof VrSceneDialog);
        ViewGroup list = scenes.findViewById(R.id.rv_vr_scene);
        assertEquals("普通会议|会议室|演播厅|教室|", texts(list));

        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("演播厅")) {
                list.getChildAt(i).findViewById(R.id.rl_scene).performClick();
            }
        }
        scenes.findViewById(R.id.fb_confirm).performClick();
        Parameter.MeetingPrivilegeBroadcast asked =
                (Parameter.MeetingPrivilegeBroadcast) next(guest, "onMeetingPrivilegeManageBroadcast")[1];
        assertEquals(Parameter.MeetingPrivilege.TerminalOpenVR, asked.eventCode);
        assertEquals(2, new JSONObject(asked.eventParam).getInt("scene_id"));
    }
}
