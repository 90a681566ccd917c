/*
 * Text view whose marquee is switched on and off by calls rather than by real focus. isFocused
 * returns a flag that startMarqueeIfNeed sets and stopMarquee clears, and the same calls change
 * the ellipsize mode and the selected state, which the TextView marquee depends on.
 */
package com.zalmevik.tv.videoconference.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {

    private boolean isFocused = false;

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Before Lollipop, non-empty text gets an ideographic space (U+3000) appended, which
        // leaves a gap at the end of each scroll pass.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            text = TextUtils.isEmpty(text) ? text : (text.toString() + "\u3000");
        }
        super.setText(text, type);
    }

    @Override
    public boolean isFocused() {
        // The flag is reported in place of the real focus, so TextView treats the view as focused
        // only while a marquee is requested.
        return isFocused;
    }

    public void marquee(boolean requestFocus){
        if (requestFocus) {
            startMarqueeIfNeed();
        }else {
            stopMarquee();
        }
    }

    public void startMarqueeIfNeed() {
        isFocused = true;
        // The flag changes at once, but the ellipsize and selection changes are posted to run
        // later on the UI thread.
        post(()->{
            super.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            super.setSelected(true);
        });
    }

    public void stopMarquee() {
        isFocused = false;
        post(()->{
            // Stopping switches back to a trailing ellipsis and clears the selection, which ends
            // the scroll.
            super.setEllipsize(TextUtils.TruncateAt.END);
            super.setSelected(false);
        });
    }
}
