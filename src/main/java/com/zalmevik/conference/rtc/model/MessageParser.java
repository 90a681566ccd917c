/*
 * Converts chat messages between ConferenceChatMessage objects and a Base64-encoded JSON text that
 * carries timestamp, sender, recipient, message and a chat type. packChatMessage builds and
 * encodes the JSON. parseChatMessage reverses this and also cuts a long incoming text into several
 * messages that share sender, recipient, timestamp and privacy flag. Both directions read the key
 * names and type values from the same nested constant holders, so they stay in agreement.
 */
package com.zalmevik.conference.rtc.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.Base64Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {

    private static final String TAG = "MessageParser";

    /**
     * Wire values of the type field; parseChatMessage treats any value other than 1 as public.
     */
    private @interface ChatType {
        int PRIVATE = 1;
        int PUBLIC = 2;
    }

    private @interface Key {
        String TIMESTAMP = "timestamp";
        String FROM = "from";
        String TO = "to";
        String MESSAGE = "message";
        String TYPE = "type";
    }

    /**
     * Weighted budget for one parsed chunk. A chunk closes on the character that takes the count
     * past this value, so a chunk can go over it by that character's weight.
     */
    public static final int MESSAGE_MAX_LENGTH = 300;

    /**
     * Returns null when decoding or parsing fails, since a missing or mistyped key throws and is
     * caught below, and also when the text is empty. Example: 302 plain characters give chunks of
     * 301 and 1. If the count is 299 when a line break arrives, it jumps to 319 and the chunk
     * closes with the break inside it.
     */
    @Nullable
    public static List<ConferenceChatMessage> parseChatMessage(String msg) {
        List<ConferenceChatMessage> chatMessages = null;
        try {
            String decoded = Base64Util.base64Decode(msg, "UTF-8");
            JSONObject json = new JSONObject(decoded);
            String message = json.getString(Key.MESSAGE);
            String from = json.getString(Key.FROM);
            String to = json.getString(Key.TO);
            long timestamp = json.getLong(Key.TIMESTAMP);
            int type = json.getInt(Key.TYPE);
            LogUtil.i(TAG,"parseChatMessage length:" , message.length());
            if (!TextUtils.isEmpty(message)) {
                chatMessages = new ArrayList<>();
                ConferenceChatMessage chatMessage;
                int length = 0;
                int startPos = 0, endPos;
                // split the text into chunks; a line break counts as 20 characters
                for (int i = 0; i < message.length(); i++) {
                    endPos = i + 1;
                    if ("\n".equals(message.substring(i, endPos))) {
                        length += 20;
                    } else {
                        length += 1;
                    }
                    // Closing on the last index as well means the tail is always emitted; startPos
                    // then moves past the emitted text and the count restarts from zero.
                    if (length > MESSAGE_MAX_LENGTH || i == message.length() - 1) {
                        String sub = message.substring(startPos, endPos);
                        chatMessage = new ConferenceChatMessage();
                        chatMessage.setFromUserId(from);
                        chatMessage.setToUserId(to);
                        chatMessage.setTimestamp(timestamp);
                        chatMessage.setPrivate(type == ChatType.PRIVATE);
                        chatMessage.setMessage(sub);
                        chatMessage.setNew(true);
                        chatMessages.add(chatMessage);
                        startPos = endPos;
                        length = 0;
                    }
                }
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "parseChatMessage, msg:", msg, ", e:", e);
        }
        return chatMessages;
    }

    public static String packChatMessage(ConferenceChatMessage chatMessage) {
        JSONObject json = new JSONObject();
        try {
            json.put(Key.TIMESTAMP, chatMessage.getTimestamp());
            json.put(Key.FROM, chatMessage.getFromUserId());
            // Public messages carry an empty recipient, which still satisfies parseChatMessage's
            // getString on that key.
            if (chatMessage.getPrivate()) {
                json.put(Key.TO, chatMessage.getToUserId());
                json.put(Key.TYPE, ChatType.PRIVATE);
            } else {
                json.put(Key.TO, "");
                json.put(Key.TYPE, ChatType.PUBLIC);
            }
            // 保留原始信令的message内容，包括 空格
            json.putOpt(Key.MESSAGE, chatMessage.getMessage());
            // putOpt leaves the key out when the text is null, and parseChatMessage then rejects
            // the payload because it requires that key.
            String content = Base64Util.base64Encode(json.toString(), "UTF-8");
            // Removes whitespace and line breaks from the encoded text so it is one unbroken line;
            // on JSONException the method falls through and returns null.
            return content.replaceAll("[\\s*\t\n\r]", "");
        } catch (JSONException e) {
            LogUtil.e(TAG, "packChatMessage, msg:", chatMessage, ", e:", e);
        }
        return null;
    }

}
