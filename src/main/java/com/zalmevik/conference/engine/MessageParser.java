/*
 * Converts chat messages to and from the wire format: a JSON object with message, from, to,
 * timestamp and type fields, Base64-encoded as UTF-8 text. packChatMessage builds that object from
 * a ConferenceChatMessage and parseChatMessage reverses it. Parsing returns null when the JSON is
 * malformed or a field is missing.
 */
package com.zalmevik.conference.engine;

import android.os.Looper;

import com.zalmevik.conference.engine.model.ConferenceChatMessage;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.util.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {
    private static final String TAG = "MessageParser";

    private @interface Key {
        String MESSAGE = "message";
        String FROM = "from";
        String TO = "to";
        String TIMESTAMP = "timestamp";
        String TYPE = "type";
    }

    private @interface ChatType {
        int PUBLIC = 2;
        int PRIVATE = 1;
    }

    /**
     * All five keys are required: getString, getLong and getInt throw JSONException on a missing
     * or mistyped field, and the exception is caught, so the method returns null. Parsed messages
     * are marked new and bound to the calling thread's looper, which is null on a thread without
     * one.
     */
    public static ConferenceChatMessage parseChatMessage(String message) {
        String originalStr = Base64Util.base64Decode(message, "UTF-8");
        JSONObject jsonObject;
        ConferenceChatMessage chatMessage = null;
        try {
            jsonObject = new JSONObject(originalStr);
            String text = jsonObject.getString(Key.MESSAGE);
            String from = jsonObject.getString(Key.FROM);
            String to = jsonObject.getString(Key.TO);
            long timestamp = jsonObject.getLong(Key.TIMESTAMP);
            int type = jsonObject.getInt(Key.TYPE);
            chatMessage = new ConferenceChatMessage(Looper.myLooper());

            chatMessage.setFromUserId(from);
            chatMessage.setToUserId(to);
            chatMessage.setTimestamp(timestamp);
            // Any type other than 1 counts as public, including unknown values.
            chatMessage.setPrivate(type == ChatType.PRIVATE);
            chatMessage.setMessage(text);
            chatMessage.setNew(true);
        } catch (JSONException e) {
            LogUtil.e(TAG, "parseChatMessage, msg:", StringUtils.hideImportantText(message), ", e:", e);
        }
        return chatMessage;
    }

    /**
     * For a public message, the recipient id is written as an empty string with type 2. The method
     * returns null only when building the JSON throws.
     */
    public static String packChatMessage(ConferenceChatMessage message) {
        JSONObject json = new JSONObject();
        try {
            json.put(Key.TIMESTAMP, message.getTimestamp());
            json.put(Key.FROM, message.getFromUserId());
            if (message.getPrivate()) {
                json.put(Key.TO, message.getToUserId());
                json.put(Key.TYPE, ChatType.PRIVATE);
            } else {
                json.put(Key.TO, "");
                json.put(Key.TYPE, ChatType.PUBLIC);
            }
            // putOpt leaves the key out when the text is null, so such a payload lacks "message",
            // and parseChatMessage would return null for it.
            json.putOpt(Key.MESSAGE, message.getMessage());
            String encode = Base64Util.base64Encode(json.toString(), "UTF-8");
            // Removes every whitespace character, tab, line break and asterisk from the encoded
            // text, so the payload goes out as one unbroken string.
            return encode.replaceAll("[\\s*\t\n\r]", "");
        } catch (JSONException e) {
            LogUtil.e(TAG, "packChatMessage, msg:", message, ", e:", e);
        }
        return null;
    }
}
