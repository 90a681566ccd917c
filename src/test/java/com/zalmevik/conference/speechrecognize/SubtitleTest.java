/*
 * Checks live subtitles. A Chinese phrase is translated through Translator and handed to the
 * conference manager with its source text; it must reach a remote guest as one customer message in
 * both languages and appear in the host's subtitle list. Both tests call getSysConfig and wait for
 * its keys before translating, since translate() blocks on the translator's callback and returns
 * its raw reply.
 */
package com.zalmevik.conference.speechrecognize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmevik.conference.ConferenceTestBase;
import com.zalmevik.conference.Events;
import com.zalmevik.conference.RemoteTerminal;
import com.zalmevik.conference.entity.SubtitleModel;
import com.zalmevik.conference.entity.TransBean;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.util.JsonUtil;
import com.zalnovia.himtgsig.Parameter;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/**
 * Subtitles: recognized speech is translated over HTTP, sent to the meeting as a customer message
 * and shown in every member's subtitle list.
 */
public class SubtitleTest extends ConferenceTestBase {

    /**
     * Targets English and waits for the callback, whose first argument is the reply as a string: a
     * JSON array when translation works, and empty when the key is refused.
     */
    private static String translate(String text) {
        Translator translator = new Translator();
        translator.changeUrl("en");
        Events result = new Events();
        translator.translate(text, result.listener(Callback.class));
        return (String) result.await("callback")[0];
    }

    @Test
    public void recognizedSpeechIsTranslatedAndReachesTheOthersAsSubtitles() throws Exception {
        User host = hostMeeting("");
        cm.getSysConfig();
        // Polling until the speech key is non-empty keeps the test from going on before the system
        // config has arrived.
        until(() -> !SPUtil.getInstance().getMicroTransSoftSpeechKey(1).isEmpty());
        RemoteTerminal guest = guestIn(host, "");
        cm.startLocalAudio();
        until(() -> cm.getLocalUser().micOn());

        String reply = translate("大家好");
        // The first translation of the first TransBean holds the English text and its target
        // language code, which becomes a key in the texts map.
        TransBean.TranslationsBean translation = JsonUtil.fromJsonArray(reply, TransBean[].class).get(0).getTranslations().get(0);
        assertEquals("hello everyone", translation.getText());
        Map<String, String> texts = new HashMap<>();
        texts.put(translation.getTo(), translation.getText());
        texts.put("zh-Hans", "大家好");
        cm.recognized("大家好", texts);

        // The guest receives the broadcast as its second argument; it must hold two message infos,
        // one with language 1 and the English text.
        Parameter.CustomerMessageBroadcast heard = (Parameter.CustomerMessageBroadcast) guest.await("onCustomerMessageBroadcast")[1];
        assertEquals(2, heard.messageInfoArray.length);
        boolean english = false;
        for (Parameter.MessageInfo info : heard.messageInfoArray) {
            english |= info.messageLanguage == 1 && info.messageBody.equals("hello everyone");
        }
        assertTrue(english);
        // The host's first subtitle carries the same message id as the guest's broadcast.
        assertEquals(heard.messageId, cm.getSubtitleList().get(0).messageId);

        Parameter.MessageInfo[] said = {new Parameter.MessageInfo(1, 0, "我们开始吧")};
        // A message the guest sends is appended after the host's own entry and raises
        // onSubtitleMessage.
        guest.signal.sendCustomerMessage(new Parameter.CustomerMessage("guest-1", System.currentTimeMillis(), 1, said));
        until(() -> cm.getSubtitleList().size() == 2);
        SubtitleModel fromGuest = cm.getSubtitleList().get(1);
        assertEquals("我们开始吧", fromGuest.customerMessage.messageInfoArray[0].messageBody);
        assertTrue(events.has("onSubtitleMessage"));
    }

    @Test
    public void translatorRefusesAWrongKeyAndTheTextIsNotTranslated() {
        hostMeeting("");
        cm.getSysConfig();
        until(() -> Translator.TRANS_KEY != null);
        // A wrong key makes the translator answer with an empty string; finally sets the key back
        // to null so that the wrong value does not stay for later tests.
        Translator.TRANS_KEY = "wrong";
        try {
            assertEquals("", translate("大家好"));
        } finally {
            Translator.TRANS_KEY = null;
        }
    }
}
