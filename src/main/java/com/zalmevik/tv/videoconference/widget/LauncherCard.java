/*
 * Launcher tile with an icon centered near the top and a label centered near the bottom, both
 * built in code from the desc, icon and large attributes. Focus changes call ViewUtil.setViewSize,
 * with a different overload for large cards. dispatchDraw paints a focus frame drawable over the
 * children while the card is focused or selected.
 */
package com.zalmevik.tv.videoconference.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.util.ViewUtil;

public class LauncherCard extends RelativeLayout {
    private ImageView mIconIv;
    private TextView mDescTv;

    private boolean mIsLarge;
    private String mDesc;
    private int mIconRes;


    private Drawable mFocusedDrawable;

    /**
     * mIsLarge is read at each focus change. Large cards pass the current focus state and true,
     * while other cards use the single-argument form.
     */
    private OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> {
        if (mIsLarge) {
            ViewUtil.setViewSize(v, v.hasFocus(), true);
        } else {
            ViewUtil.setViewSize(v);
        }
    };

    public LauncherCard(Context context) {
        this(context, null);
    }

    public LauncherCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The attributes are read before init, because init uses mIconRes and mDesc.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LauncherCard);

        mDesc = ta.getString(R.styleable.LauncherCard_desc);
        mIconRes = ta.getResourceId(R.styleable.LauncherCard_icon, 0);
        mIsLarge = ta.getBoolean(R.styleable.LauncherCard_large, false);

        ta.recycle();
        init();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The frame is drawn after the children so that it sits on top. Its bounds extend 3 px
        // past every edge, for example (-3,-3,203,123) for a 200x120 card, and that overhang shows
        // only where the parent does not clip it.
        if (isFocused() || isSelected()) {
            mFocusedDrawable.setBounds(-3, -3, getWidth() + 3, getHeight() + 3);
            mFocusedDrawable.draw(canvas);
        }
    }

    private void init() {
        mFocusedDrawable = getResources().getDrawable(R.drawable.focus_launcher_card);
        setOnFocusChangeListener(onFocusChangeListener);
        mIconIv = new ImageView(getContext());
        mIconIv.setImageResource(mIconRes);
        // The icon is a px_80 square, placed px_67 below the top. The label sits px_67 above the
        // bottom.
        LayoutParams lp = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.px_80), getResources().getDimensionPixelSize(R.dimen.px_80));
        lp.addRule(CENTER_HORIZONTAL);
        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.px_67);
        addView(mIconIv, lp);
        mDescTv = new TextView(getContext());
        mDescTv.setIncludeFontPadding(false);
        // COMPLEX_UNIT_PX is used because getDimensionPixelSize already returns pixels, which
        // prevents a second scaling.
        mDescTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px_26));
        mDescTv.setTextColor(getResources().getColor(R.color.color_f1f1f1));
        lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.px_67);
        addView(mDescTv, lp);
        if (!TextUtils.isEmpty(mDesc)) {
            mDescTv.setText(mDesc);
        }
    }

    /**
     * A null or empty desc is stored but leaves the label showing its previous text.
     */
    public void setDesc(String desc) {
        mDesc = desc;
        if (!TextUtils.isEmpty(mDesc)) {
            mDescTv.setText(mDesc);
        }
    }

    public void setIcon(int res){
        mIconRes = res;
        mIconIv.setImageResource(mIconRes);
    }
}
