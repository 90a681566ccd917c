package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.zalmevik.conference.RemoteTerminal;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.dialog.VrSceneDialog;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalnovia.himtgsig.Parameter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The creator picks a virtual scene: the more menu's entry lists the server's scenes, the one
 * chosen is asked for, which the others hear, and the server's "VR meeting opened" seats the TV's
 * window in the scene; the plain meeting entry leaves it.
 */
public class VrSceneTest extends MeetingTestBase {

    @Test
    public void creatorPicksAVirtualSceneThatSeatsTheTv() throws Exception {
        createMeeting();
        RemoteTerminal guest = guestIn("访客");
        Dialog scenes = openScenes();
        ViewGroup list = scenes.findViewById(R.id.rv_vr_scene);
        assertEquals("普通会议|会议室|演播厅|教室|", texts(list));

        choose(scenes, "演播厅");
        Parameter.MeetingPrivilegeBroadcast asked =
                (Parameter.MeetingPrivilegeBroadcast) next(guest, "onMeetingPrivilegeManageBroadcast")[1];
        assertEquals(Parameter.MeetingPrivilege.TerminalOpenVR, asked.eventCode);
        assertEquals(2, new JSONObject(asked.eventParam).getInt("scene_id"));

        View scene = meeting.findViewById(R.id.rl_virtual_parent);
        // the TV takes a seat; the guest's phone has no VR and stays out of the scene
        until(() -> scene.getVisibility() == View.VISIBLE && seated(scene) == 1);
        assertTrue(texts(scene.findViewById(R.id.rl_vr_layer_name)).startsWith("电视|"));

        choose(openScenes(), "普通会议");
        until(() -> scene.getVisibility() == View.GONE);
    }

    private Dialog openScenes() {
        click("service");
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.rv_menu), "虚拟场景");
        Dialog scenes = ShadowDialog.getLatestDialog();
        assertTrue(scenes instanceof VrSceneDialog);
        return scenes;
    }

    private static void choose(Dialog scenes, String title) {
        ViewGroup list = scenes.findViewById(R.id.rv_vr_scene);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                list.getChildAt(i).findViewById(R.id.rl_scene).performClick();
            }
        }
        scenes.findViewById(R.id.fb_confirm).performClick();
        idle(300);
    }

    /** Members' windows sitting in the scene's seats. */
    private static int seated(View scene) {
        ViewGroup seats = scene.findViewById(R.id.rl_vr_layer_window);
        int windows = 0;
        for (int i = 0; seats != null && i < seats.getChildCount(); i++) {
            ViewGroup seat = (ViewGroup) seats.getChildAt(i);
            if (seat.getChildCount() > 0 && seat.getChildAt(0) instanceof ChatWindowLayout) {
                windows++;
            }
        }
        return windows;
    }
}
