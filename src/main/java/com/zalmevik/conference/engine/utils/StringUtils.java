/*
 * Static text helpers for the conference UI. They cover concatenation that skips empty parts,
 * masking of text for logs and of phone numbers for display, and emoji-aware cursor positions.
 * They also give localized labels for mute modes and audio routes, build JSON from key-value
 * pairs, and turn web links into tappable colored spans. The helpers are independent, except that
 * hideMiddleFour uses jointString and calls itself, and checkAutoLink hands each match to
 * setClickableSpan.
 */
package com.zalmevik.conference.engine.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;

import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conferencebase.R;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.vdurmont.emoji.EmojiParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    private static final String TAG = "StringUtils";

    /**
     * Appends the non-empty arguments in order; null or empty parts are skipped, so ("a", null,
     * "b") gives "ab".
     */
    public static String jointString(String... strings) {
        StringBuffer stringBuffer = new StringBuffer();
        for (String string : strings) {
            if (!TextUtils.isEmpty(string))
                stringBuffer.append(string);
        }
        return stringBuffer.toString();
    }

    /**
     * Same joining for a list; a null or empty list gives "".
     */
    public static String jointString(List<String> list) {
        if (list == null || list.isEmpty())
            return "";
        StringBuilder builder = new StringBuilder();
        for (String s : list) {
            if (TextUtils.isEmpty(s))
                continue;
            builder.append(s);
        }
        return builder.toString();
    }

    public static String getInitial(String str) {
        return CommonUtils.getNickNameInitial(str);
    }

    /**
     * Keeps the first and last three characters and puts the length minus two, plus a fixed
     * marker, between them. For example, "abcdefgh" becomes "abc" + "6" + marker + "fgh". Null,
     * empty and strings of six characters or fewer come back unchanged.
     */
    public static String hideImportantText(String string) {
        if (!TextUtils.isEmpty(string) && string.length() > 6) {
            return string.substring(0, 3) + (string.length() - 2) + "个*" + string.substring(string.length() - 3);
        }

        return string;
    }

    /**
     * Input shorter than four characters, before or after trimming, is returned as is.
     */
    public static String hideMiddleFour(String text) {
        if (TextUtils.isEmpty(text) || text.length() < 4)
            return text;
        text = text.trim();
        if (TextUtils.isEmpty(text) || text.length() < 4)
            return text;

        // Comma-separated lists are masked entry by entry and joined again with commas.
        if (text.contains(",")) {
            String[] strings = text.split(",");
            String tempText = "";
            for (String newText : strings) {
                if (!TextUtils.isEmpty(tempText))
                    tempText = StringUtils.jointString(
                            tempText,
                            ",");
                tempText = StringUtils.jointString(tempText, hideMiddleFour(newText));
            }
            return tempText;
        }

        // Everything up to and including "86-" is kept and only the part after it is masked; a
        // text that ends right at "86-" is returned unchanged.
        if (text.contains("86-")) {
            int index = text.indexOf("86-") + 3;
            if (text.length() >= index + 1) {
                return StringUtils.jointString(text.substring(0, index),
                        hideMiddleFour(text.substring(index)));
            }
            return text;
        }

        if (!CommonUtils.isPhoneValid(text)) {
            return text;
        }

        // Only text accepted by CommonUtils.isPhoneValid reaches here. The four characters around
        // the middle are starred: an 11-character number gives index 11/2-2 = 3, so characters 3
        // to 6 become "****".
        char replaceChar = '*';
        char[] chars = text.toCharArray();
        int index = text.length() / 2 - 2;
        Arrays.fill(chars, index, index + 4, replaceChar);
        return new String(chars);
    }

    /**
     * 0 and 1 map to their own strings; every other mode gets the third string.
     */
    public static String getMuteModeStr(int mode) {
        if (mode == 0) {
            return BaseUtil.sApp.getString(R.string.mute_no);
        } else if (mode == 1) {
            return BaseUtil.sApp.getString(R.string.mute_when_in);
        } else {
            return BaseUtil.sApp.getString(R.string.mute_over_six);
        }
    }

    /**
     * Returns -1 for empty text or an index outside it. If the character at index is half of a
     * surrogate pair, each occurrence of every emoji found by EmojiParser is checked, and the
     * start of the one covering index is returned. In "a" + a two-char emoji + "b", index 2 gives
     * 1. Otherwise index is returned unchanged.
     */
    public static int getEmojiStartIndex(int index, String value) {
        if (TextUtils.isEmpty(value) || index < 0 || index > value.length() - 1) {
            return -1;
        }

        char focusedSurrogate = value.charAt(index);
        // 如果当前选中字符是emoji的一部分，则将选择区域设置为该emoji
        if (Character.isLowSurrogate(focusedSurrogate) || Character
                .isHighSurrogate(focusedSurrogate)) {
            List<String> emojis = EmojiParser.extractEmojis(value);
            if (!emojis.isEmpty()) {
                for (String emoji : emojis) {
                    Pattern p = Pattern.compile(Pattern.quote(emoji));
                    Matcher m = p.matcher(value);
                    while (m.find()) {
                        int startIndex = m.start();
                        int endIndex = startIndex + emoji.length() - 1;
                        if (index >= startIndex && index <= endIndex) {
                            return startIndex;
                        }
                    }
                }
            }
        }

        return index;
    }

    /**
     * Route types without a case here get an empty description.
     */
    public static String getAudioDeviceDesc(HiCloudRTCBase.AudioDevice audioRouteDevice) {
        Resources resources = BaseUtil.sApp.getResources();

        String deviceDesc = "";
        switch (audioRouteDevice) {
            case WIRED_HEADSET:
                deviceDesc = resources.getString(R.string.device_wired_headset);
                break;
            case BLUETOOTH:
                deviceDesc = resources.getString(R.string.device_bluetooth);
                break;
            case EARPIECE:
                deviceDesc = resources.getString(R.string.device_handset);
                break;
            case SPEAKER_PHONE:
                deviceDesc = resources.getString(R.string.device_speaker);
                break;
            default:
                break;
        }

        return deviceDesc;
    }

    /**
     * Builds a map from the pairs and serializes it with JsonUtil; a repeated key keeps its last
     * value, and the HashMap does not keep argument order.
     */
    public static String getJsonStr(Pair<String, Object>... pairs) {
        Map<String, Object> jsonMap = new HashMap<>();

        for (Pair<String, Object> pair : pairs) {
            jsonMap.put(pair.first, pair.second);
        }

        return JsonUtil.toJson(jsonMap);
    }

    /**
     * Same map as getJsonStr, without the serialization.
     */
    public static Map<String, Object> getJsonMap(Pair<String, Object>... pairs) {
        Map<String, Object> jsonMap = new HashMap<>();

        for (Pair<String, Object> pair : pairs) {
            jsonMap.put(pair.first, pair.second);
        }

        return jsonMap;
    }

    /**
     * 将文本中匹配正则表达式的链接设置为可点击
     */
    public static CharSequence checkAutoLink(Context context, String htmlContent) {
        // Returns "" for a null context or empty text. Matches are URLs starting with http, https
        // or ftp, or with www, followed by a host, a two-to-four-letter ending, an optional port
        // and an optional path; each match gets a clickable, colored span.
        if (context == null || TextUtils.isEmpty(htmlContent)) {
            LogUtil.d(TAG, "checkAutoLink error");
            return "";
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(htmlContent);
        String regexUrl = "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)";
        Pattern pattern = Pattern.compile(regexUrl, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(spannableStringBuilder);
        // Spans are set on the same builder the matcher scans; setting spans does not change the
        // characters, so match positions stay valid.
        while (matcher.find()) {
            setClickableSpan(context, spannableStringBuilder, matcher);
        }

        LogUtil.d(TAG, "checkAutoLink spannableStringBuilder:", spannableStringBuilder.toString());
        return spannableStringBuilder;
    }

    private static void setClickableSpan(final Context activityContext,
                                         SpannableStringBuilder spannableStringBuilder, Matcher matcher) {
        final int start = matcher.start();
        final int end = matcher.end();
        String url = matcher.group();
        LogUtil.d(TAG, "setClickableSpan url:", url);
        // Matches without a scheme get "https://" put in front before being opened.
        final String finalUrl = (url.contains("http") || url.contains("https:") || url.contains("ftp")) ? url
                : new StringBuilder().append("https://").append(url).toString();
        // A click starts an ACTION_VIEW intent for the final URL through the context passed to
        // checkAutoLink.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(finalUrl);
                intent.setData(content_url);
                activityContext.startActivity(intent);
            }
        };
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#3994FF"));
        // EXCLUSIVE_INCLUSIVE lets text inserted right after the link extend both spans, while
        // text inserted before it does not.
        spannableStringBuilder.setSpan(clickableSpan, start, end,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(foregroundColorSpan, start, end,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

}
