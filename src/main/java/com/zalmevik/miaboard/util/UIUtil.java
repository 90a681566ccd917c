/*
 * Collects static view helpers: a middle-ellipsis routine for TextViews that avoids cutting
 * through an emoji, plus helpers for detaching a view and reading resources from the current
 * theme. adjustStr waits for the next layout, uses isEllipase to see whether the TextView cut its
 * last line, asks TextUtils.ellipsize where a middle ellipsis belongs, and widens that cut through
 * removeEmoj so a split emoji is dropped whole before setting the shortened text. None of the
 * helpers keep state between calls.
 */
package com.zalmevik.miaboard.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zalmevik.miaboard.R;
import com.solnevia.doodleview.utils.BoardLog;
import com.vdurmont.emoji.EmojiParser;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UIUtil {
    private static final String TAG = "UIUtil";

    /**
     * True only when a layout exists and its last line reports ellipsized characters; before the
     * first layout getLayout is null and the result is false.
     */
    public static boolean isEllipase(TextView textView) {
        Layout layout = textView.getLayout();
        if (null != layout) {
            int line = layout.getLineCount();
            if (line > 0 && layout.getEllipsisCount(line - 1) > 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * 调整字符串
     *
     * @param tv        显示名字的TextView
     * @param originStr 原始字符串
     */
    public static void adjustStr(TextView tv, String originStr) {
        if (tv != null && !TextUtils.isEmpty(originStr)) {
            // Layout and width are only known after a layout pass, so the work runs in a
            // global-layout callback.
            tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once so the rewrite happens only for the first layout after this
                    // call, not again after the setText below.
                    tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (isEllipase(tv)) {
                        Layout layout = tv.getLayout();
                        int line = layout.getLineCount();
                        if (line > 0 && layout.getEllipsisCount(line - 1) > 0) {
                            // Computes a middle ellipsis for the full view width; with
                            // preserveLength true the callback receives the range start to end
                            // (end exclusive) that would be replaced.
                            TextUtils.ellipsize(originStr, tv.getPaint(), tv.getWidth(), TextUtils.TruncateAt.MIDDLE, true, new TextUtils.EllipsizeCallback() {
                                @Override
                                public void ellipsized(int start, int end) {
                                    BoardLog.i(TAG, "start:" + start + ",end:" + end);

                                    // Worked case: a 20-char name with start 6, end 14 and no
                                    // emoji at either index becomes chars 0-5, the ellipse string,
                                    // then chars 14-19.
                                    if (start > 0 && end < originStr.length()) {
                                        CharSequence ellipBegin;
                                        CharSequence ellipEnd;
                                        int startIndex = removeEmoj(originStr, start, true);
                                        int endIndex = removeEmoj(originStr, end, false);

                                        // If the char at start lies inside an emoji, the prefix
                                        // stops before that emoji; an emoji at 5-6 with start 6
                                        // gives a 5-char prefix.
                                        if (startIndex != -1) {
                                            ellipBegin = originStr.substring(0, startIndex);
                                        } else {
                                            ellipBegin = originStr.substring(0, start);
                                        }
                                        // endIndex is the emoji's last char, so the suffix begins
                                        // just after it and no half surrogate pair is shown.
                                        if (endIndex != -1) {
                                            ellipEnd = originStr.substring(endIndex + 1, originStr.length());
                                        } else {
                                            ellipEnd = originStr.substring(end, originStr.length());
                                        }

                                        String ellipsizeStr = ellipBegin + tv.getContext().getString(R.string.ellipse) + ellipEnd;
                                        BoardLog.i(TAG, "realStartIndex:" + startIndex + ",realEndIndex:" + endIndex);
                                        tv.setText(ellipsizeStr);
                                    } else {
                                        // When the cut range touches either end of the string,
                                        // only the first char plus the ellipse string is shown.
                                        String ellipsizeStr = originStr.substring(0, 1) + tv.getContext().getString(R.string.ellipse);
                                        tv.setText(ellipsizeStr);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * 将originalStr 的index 字符去除emoj显示, 返回比较省略号更近的emoj下标
     *
     * @param index 需要去除判断emoj的index
     */
    private static int removeEmoj(String originStr, int index, boolean isStart) {
        // Returns the start (isStart) or last index of the first extracted emoji occurrence
        // covering index, or -1 when index is past the end, the char there is not a surrogate, or
        // no extracted emoji covers it.
        int end = originStr.length();
        int ret = -1;
        if (index < end) {
            char charId = originStr.charAt(index);
            BoardLog.d(TAG, "start:" + index + ",low:" + Character.isLowSurrogate(charId) + ",high:" + Character.isHighSurrogate(charId));
            if (Character.isLowSurrogate(charId) || Character.isHighSurrogate(charId)) {
                List<String> emojis = EmojiParser.extractEmojis(originStr);
                if (!emojis.isEmpty()) {
                    for (String en : emojis) {
                        // Quoting makes regex metacharacters inside the emoji match literally;
                        // every occurrence is then scanned in order.
                        Pattern pattern = Pattern.compile(Pattern.quote(en));
                        Matcher matcher = pattern.matcher(originStr);
                        while (matcher.find()) {
                            int emojIndex = matcher.start();
                            // Inclusive last index: a two-char emoji at 5 ends at 5 + 2 - 1 = 6.
                            int endIndex = emojIndex + en.length() - 1;

                            BoardLog.d(TAG, "emojIndex:" + index + ",index:" + emojIndex + ",endIndex:" + endIndex + ",emojis size：" + emojis.size());
                            if (index >= emojIndex && index <= endIndex) {

                                originStr = originStr.substring(0, emojIndex) + originStr.substring(endIndex + 1, originStr.length());
                                BoardLog.i(TAG, "originalStr:" + originStr);

                                ret = isStart ? emojIndex : endIndex;
                                return ret;
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 将originalStr 的index 字符去除emoj显示
     *
     * @param index 需要去除判断emoj的index
     * @param count 需要去除判断emoj的总长度
     */
    private static void removeEmoj(String originStr, int index, int count, TextView tv) {
        // Removes one emoji covering index per call and subtracts its length from count, recursing
        // on the shortened string until count is spent, then sets the TextView to that string with
        // the ellipse string inserted at index.
        char charId = originStr.charAt(index);
        BoardLog.d(TAG, "start:" + index + ",low:" + Character.isLowSurrogate(charId) + ",high:" + Character.isHighSurrogate(charId) + ",count" + count);
        if (Character.isLowSurrogate(charId) || Character.isHighSurrogate(charId)) {
            List<String> emojis = EmojiParser.extractEmojis(originStr);
            if (!emojis.isEmpty()) {
                for (String en : emojis) {
                    Pattern pattern = Pattern.compile(Pattern.quote(en));
                    Matcher matcher = pattern.matcher(originStr);
                    boolean found = false;
                    while (matcher.find()) {
                        int emojIndex = matcher.start();
                        int endIndex = emojIndex + en.length() - 1;

                        BoardLog.d(TAG, "start:" + index + ",index:" + emojIndex + ",endIndex:" + endIndex + ",emojis size：" + emojis.size());
                        if (index >= emojIndex && index <= endIndex) {

                            originStr = originStr.substring(0, emojIndex) + originStr.substring(endIndex + 1, originStr.length());
                            BoardLog.i(TAG, "originalStr:" + originStr);
                            count -= en.length();
                            found = true;
                            break;
                        }
                    }
                    // 只去除一个emoj
                    if (found) {
                        break;
                    }
                }
                if (count > 0) {
                    removeEmoj(originStr, index, count, tv);
                } else {
                    String ellipsizeStr = originStr.substring(0, index) + tv.getContext().getString(R.string.ellipse) + originStr.substring(index, originStr.length());
                    tv.setText(ellipsizeStr);
                }
            }
        }

    }

    /**
     * Detaches v so it can be added to another parent, since addView rejects a child that already
     * has one; does nothing for null or a parent that is not a ViewGroup.
     */
    public static void removeParent(View v){
        if(v != null){
            if(v.getParent() instanceof ViewGroup ){
                ((ViewGroup)v.getParent()).removeView(v);
            }
        }
    }

    public static int resolveAttr(int attrId, Context context) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true a reference is followed to its final resource; resourceId stays 0
        // when the theme does not define the attribute, so callers get 0 rather than an error.
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        return typedValue.resourceId;
    }

    public static Drawable getDrawableByAttrId(Context context, int attrId) {
        // A one-element attribute array puts the drawable at index 0; the array is recycled right
        // after reading, and getDrawable gives null when the theme has no value.
        final TypedArray ta = context.obtainStyledAttributes(new int[]{attrId});
        final Drawable drawableFromTheme = ta.getDrawable(0);
        ta.recycle();
        return drawableFromTheme;
    }
}
