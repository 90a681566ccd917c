/*
 * A guest joins a meeting the screen created and sends one chat message through its media
 * connection. The test waits until the chat model holds that message, then opens the chat from the
 * more menu and checks that the list shows the sender's name and the text.
 */
package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.zalmevik.conference.RemoteTerminal;
import com.zalmevik.conference.rtc.RtcUserUtil;
import com.zalmevik.conference.rtc.model.ConferenceChatMessage;
import com.zalmevik.conference.rtc.model.MessageParser;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.dialog.ChatDialog;
import com.zalmevik.zalnovia.android.kit.HiCloudService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * A member's chat message reaches the screen over the media room; the more menu's chat entry
 * lists it with its sender.
 */
public class ChatTest extends MeetingTestBase {

    @Test
    public void aMembersMessageIsListedInTheChat() throws Exception {
        createMeeting();
        RemoteTerminal guest = guestIn("访客");
        // The guest's media connection is released in finally, even when an assertion fails.
        HiCloudService media = media(guest);
        try {
            ConferenceChatMessage message = new ConferenceChatMessage();
            // The sender id is built from the guest's device id, device type and customer id; the
            // dialog is then expected to show the guest's name "访客" for it.
            message.setFromUserId(RtcUserUtil.getRtcUserId(guest.info.deviceId, guest.info.deviceType, guest.info.customerId));
            message.setTimestamp(System.currentTimeMillis());
            message.setMessage("大家好，我们开始吧");
            media.sendMessage(null, MessageParser.packChatMessage(message));
            // The dialog is opened only after the message reaches the model, so the list is
            // already filled when it is shown.
            until(() -> cm().getMessageList().size() == 1);

            click("service");
            pick(ShadowDialog.getLatestDialog().findViewById(R.id.rv_menu), "聊天");
            Dialog chat = ShadowDialog.getLatestDialog();
            assertTrue(chat instanceof ChatDialog);
            // The empty-list view must be hidden once there is a message.
            assertEquals(View.GONE, chat.findViewById(R.id.ll_empty).getVisibility());
            String shown = texts(chat.findViewById(R.id.rv_chat));
            assertTrue(shown, shown.contains("访客") && shown.contains("大家好，我们开始吧"));
        } finally {
            media.dispose();
        }
    }
}
