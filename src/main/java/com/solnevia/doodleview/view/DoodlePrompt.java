/*
 * Draws a nickname bubble for an operator on the board. setId looks the id up through
 * BoardManagerControl, shortens long names with emoji-aware cutting and flags them for a trailing
 * ellipsis. doDraw then paints a colored rounded box with a small tail and white text in
 * item-local coordinates above the item origin. The item uses the DIALOG pen and the negated board
 * rotation, and its bounds are never derived from the text.
 */
package com.solnevia.doodleview.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.solnevia.doodleview.manager.BoardManagerControl;
import com.solnevia.doodleview.utils.BoardLog;
import com.solnevia.doodleview.view.core.IDoodle;
import com.vdurmont.emoji.EmojiParser;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示操作者昵称的气泡
 */
public class DoodlePrompt extends DoodleRotatableItemBase {
    private static final String TAG = "DoodlePrompt";

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static final int CONNER_RADIUS = 8;
    private float mX;
    private float mY;
    private static final int HEIGHT = 55;
    private static final int STROKE_WIDTH = 10;
    private String mColor;

    private static final int MAX_LENGTH = 6;
    private String name = " ";

    private boolean isMore = false;

    private int chinaLength = 0;

    private String id;

    public DoodlePrompt(String id, IDoodle doodle, String color, float x, float y) {
        // The item rotation is the board rotation negated; pivot and mX/mY start at the same (x,
        // y).
        super(doodle, -doodle.getDoodleRotation(), x, y);
        setPen(DoodlePen.DIALOG);
        setId(id);
        setPivotX(x);
        setPivotY(y);
        mX = x;
        mY = y;
        mColor = color;
    }

    /**
     * Left empty, so the rectangle passed in keeps its current contents; doDraw sizes the bubble
     * from its own RectF instead.
     */
    @Override
    protected void resetBounds(Rect rect) {
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
        // Names longer than MAX_LENGTH (6) chars are cut by getEllipseStr at index 5; e.g.
        // "abcdefgh" becomes "abcdef" with isMore set, drawn as "abcdef...".
        name = BoardManagerControl.getInstance().nickForVectorID(id);
        if (name!=null) {
            if (name.length()>MAX_LENGTH){
                name = getEllipseStr(name,MAX_LENGTH-1);
                isMore = true;
            }else {
                isMore = false;
            }
            chinaLength = getLength(name);
        }else {
            // A missing nickname falls back to a fixed placeholder and leaves isMore and
            // chinaLength as they were.
            name = "操作者";
        }

    }

    /**
     * Returns the prefix up to and including cutIndex without splitting a surrogate pair or an
     * emoji found by EmojiParser: if the cut lands inside an emoji occurrence, the prefix runs to
     * that emoji's last char.
     */
    private String getEllipseStr(String str,int cutIndex) {
        //检查是否emoji表情
        char c = str.charAt(cutIndex);
        BoardLog.d(TAG,"cutIndex:"+cutIndex+",low:"+Character.isLowSurrogate(c)+",high:"+Character.isHighSurrogate(c));
        if (Character.isLowSurrogate(c) || Character.isHighSurrogate(c)) {
            List<String> emojis = EmojiParser.extractEmojis(str);
            //检查含有多少个emoji表情
            if (emojis.isEmpty()) {
                // With no recognised emoji, a high surrogate keeps its following low half
                // (cutIndex + 2); a low surrogate already follows its high half, so cutIndex + 1
                // is enough.
                return str.substring(0, Character.isHighSurrogate(c) ? cutIndex + 2 : cutIndex + 1);
            }
            String originalStr= "";
            // 逐个检查emoji
            for (String emoji : emojis) {
                Pattern compile = Pattern.compile(Pattern.quote(emoji));
                Matcher matcher = compile.matcher(str);
                boolean found = false;
                while (matcher.find()) {
                    //获取emoji表情在字符串中的位置
                    int index = matcher.start();
                    int endIndex = index + emoji.length()-1;
                    BoardLog.d(TAG,"cutIndex:"+cutIndex+",index:"+index+",endIndex:"+endIndex+ ",emojis size："+ emojis.size());
                    if (cutIndex>=index && cutIndex<= endIndex){
                        found = true;
                        int start = 0;
                        originalStr = str.substring(start, endIndex+1);
                        BoardLog.i(TAG,"originalStr:"+str);
                        break;
                    }
                }
                if (found) {
                    break;
                }else {
                    // An emoji with no occurrence spanning cutIndex leaves originalStr equal to
                    // str, which the check below turns into the plain cut.
                    originalStr = str;
                }
            }
            if (TextUtils.equals(str,originalStr)){
                // 走到这里说明emoji表情在nickName去掉前MAX_LENGTH-1个字的后面
                int start = 0;
                int end = cutIndex + 1;
                originalStr = str.substring(start, end);
            }
            return originalStr;
        }else {
            int start = 0;
            int end = cutIndex + 1;
            return str.substring(start, end);
        }
    }

    /**
     * Background color is fixed at 0, and the setter below has no effect.
     */
    @Override
    public int getBackgroundColor() {
        return 0;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
    }

    @Override
    public void doDraw(Canvas canvas) {
        canvas.save();

        mPaint.setStyle(Paint.Style.FILL);
        // A null or empty color draws black.
        if (mColor == null || mColor.equalsIgnoreCase("")) {
            mPaint.setColor(Color.parseColor("#000000"));
        } else if (mColor.equalsIgnoreCase("#ffffff")
                || mColor.equalsIgnoreCase("#ffffffff")) {
            // 不可以设置成白色，一般是删除的白色出现了，所以直接设置成黑色
            mPaint.setColor(Color.parseColor("#000000"));
        } else {
            // Keeps only the first 7 chars, e.g. "#ff3366aa" becomes "#ff3366"; mColor itself is
            // rewritten, so later draws reuse the cut value, and unparseable strings fall back to
            // black.
            if (mColor.length()>7){
                mColor = mColor.substring(0,7);
            }
            try {
                mPaint.setColor(Color.parseColor(mColor));
            }catch (Exception e){
                mPaint.setColor(Color.parseColor("#000000"));
            }
        }

        mPaint.setStrokeWidth(STROKE_WIDTH);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(10);
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTextSize(26);
        RectF rectF ;
        // A one-char name gets a fixed 48-wide box; longer names get the measured text width (with
        // "..." when isMore) plus 20, spanning y -65 to -10 above the origin.
        if (name.length()<2){
            rectF = new RectF(0,-65,48,-10);

        }else {
            TextPaint measurePaint = new TextPaint(textPaint);
            float length = 0.0f;
            if (isMore){
                length = measurePaint.measureText(name + "...");
            }else {
                length = measurePaint.measureText(name);
            }

            rectF = new RectF(0,-HEIGHT-10,length + 20,-10);
        }

        drawView(canvas,rectF);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        float textBaseY = rectF.centerY() - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top;
        if (isMore){
            // Text starts 10 in from the box's left edge on baseline -25, inside the box.
            canvas.drawText(name + "...",10,-25,textPaint);
        }else {
            canvas.drawText(name,10,-25,textPaint);
        }

        canvas.restore();
    }

    /**
     * 判断汉字的个数方法
     *
     * @param value String类型
     * @return int类型
     */
    public static int getLength(String value) {
        // Counts chars in the CJK range one UTF-16 unit at a time; the ceil of this whole-number
        // double leaves the count unchanged.
        double valueLength = 0;
        String chinese = "[\u4e00-\u9fa5]";
        for (int i = 0; i < value.length(); i++) {

            String temp = value.substring(i, i + 1);
            if (temp.matches(chinese)) {
                valueLength += 1;
            }

        }
        return (int) Math.ceil(valueLength);
    }

    /**
     * Box first, then tail, both filled with mPaint in the bubble color.
     */
    private void drawView(Canvas canvas, RectF rectF) {
        drawRound(canvas, mPaint, rectF);
        drawTriangle(canvas, mPaint, rectF);
    }

    private void drawRound(Canvas canvas, Paint paint, RectF rectF) {
        canvas.drawRoundRect(rectF, CONNER_RADIUS, CONNER_RADIUS, paint);
    }

    private void drawTriangle(Canvas canvas, Paint paint, RectF rectF) {
        Path path = new Path();
        // For a box with bottom -10 and height 55, the tail runs from (0, -37.5) to (0, 2) to (12,
        // -10), a point just below the box's left edge near the item origin.
        float height = rectF.bottom;
        path.moveTo(rectF.left, height - Math.abs(rectF.height() / 2));
        path.lineTo(rectF.left, height + 12);
        path.lineTo(12, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
