/*
 * Image view that paints a separate focus drawable in place of its normal image while focused or
 * selected. Both images come from the src_normal and src_focus attributes or from replaceSrc.
 */
package com.zalmevik.tv.videoconference.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.zalmevik.tv.videoconference.R;

public class SocialChatButton extends AppCompatImageView {
    private Drawable focusSrc;

    public SocialChatButton(Context context) {
        this(context, null, 0);
    }

    public SocialChatButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SocialChatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.SocialChatButton);
        Resources res = context.getResources();
        int resId = attr.getResourceId(R.styleable.SocialChatButton_src_normal, 0);
        int focusId = attr.getResourceId(R.styleable.SocialChatButton_src_focus, 0);
        // A resource id of 0 means the attribute was absent, so that image is left unset.
        if (resId > 0) {
            setImageResource(resId);
        }
        if (focusId > 0) {
            focusSrc = res.getDrawable(focusId);
        }
        attr.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The focus drawable extends 20 px past each edge, so a 100 by 60 view gets bounds from
        // (-20, -20) to (120, 80). The normal image is not drawn in this state.
        if (focusSrc != null && (isFocused() || isSelected())) {
            int padding = 20;
            focusSrc.setBounds(-padding, -padding, getWidth() + padding, getHeight() + padding);
            focusSrc.draw(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Swaps both images; invalidate makes a focused button repaint with the new focus drawable.
     */
    public void replaceSrc(@DrawableRes int normal, @DrawableRes int focus) {
        setImageResource(normal);
        Resources res = getContext().getResources();
        focusSrc = res.getDrawable(focus);
        invalidate();
    }
}
