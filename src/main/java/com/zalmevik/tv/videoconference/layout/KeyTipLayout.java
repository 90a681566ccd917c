/*
 * Shows two rows of key hints, chosen by one @Type int. The low four bits pick the menu row, read
 * by changeFirst. The bits above pick the enter row, read by changeSecond. A caller can pass a
 * combined value such as MENU|ENTER = 17 to both. changeSecond and showSecond report through the
 * height callback whether the second row is visible.
 */
package com.zalmevik.tv.videoconference.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.tv.videoconference.R;

public class KeyTipLayout extends RelativeLayout {

    public static final String TAG = "KeyTipLayout";

    @IntDef(flag = true, value = {Type.HIDE, Type.MENU, Type.MENU_HIDE, Type.ENTER, Type.ENLARGE, Type.BACK})
    public @interface Type {
        // The values are 0, 1, 2, 16, 32 and 48. BACK equals ENTER|ENLARGE, so the upper part is
        // compared as a whole value with ==, not tested bit by bit.
        int HIDE = 0b0000;
        int MENU = 0b0001;
        int MENU_HIDE = 0b0001 * 2;
        int ENTER = 0b0001 * 16;
        int ENLARGE = 0b0001 * 16 * 2;
        int BACK = 0b0001 * 16 * 3;
    }

    private LinearLayout mMenuLl;
    private LinearLayout mEnterLl;
    private TextView mMenuTip2Tv;
    private TextView mEnterTip1Tv;
    private TextView mEnterTip2Tv;

    /**
     * Only initialized here.
     */
    private int mTypeFlag = Type.MENU;
    private Callback<Boolean> mHeightChangeCallback;

    public KeyTipLayout(Context context) {
        this(context, null);
    }

    public KeyTipLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyTipLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_key_tip, this, true);
        mMenuLl = (LinearLayout) findViewById(R.id.ll_tip_menu);
        mEnterLl = (LinearLayout) findViewById(R.id.ll_tip_enter);
        mMenuTip2Tv = (TextView) findViewById(R.id.tv_tip_menu2);
        mEnterTip1Tv = (TextView) findViewById(R.id.tv_tip_enter1);
        mEnterTip2Tv = (TextView) findViewById(R.id.tv_tip_enter2);
    }

    public void changeFirst(@Type int type) {
        LogUtil.i(TAG, "changeFirst, flag:", type);
        // For a type with no bits above the low four, such as MENU_HIDE (2), menuType is the type
        // itself.
        int menuType = type & 0b1111;
        if (menuType == Type.MENU) {
            mMenuLl.setVisibility(View.VISIBLE);
            mMenuTip2Tv.setText(R.string.key_tip_control);
        } else if (menuType == Type.MENU_HIDE) {
            mMenuLl.setVisibility(View.VISIBLE);
            mMenuTip2Tv.setText(R.string.key_tip_hide_control);
        } else {
            mMenuLl.setVisibility(View.GONE);
        }
    }

    public void setHeightChangeCallBack(Callback<Boolean> callback) {
        mHeightChangeCallback = callback;
    }

    /**
     * True when the enter row is shown, which is the taller state of this layout.
     */
    public boolean isHigher() {
        return mEnterLl.getVisibility() == View.VISIBLE;
    }

    public void changeSecond(@Type int type) {
        LogUtil.i(TAG, "changeSecond, flag:", type);
        // Clears the low four bits, so the menu part is ignored; for example 49 (BACK|MENU)
        // becomes 48.
        int total = type >> 4 << 4;
        // Totals below 255 pass through the modulo unchanged, so 48 matches BACK below; 0 or any
        // unmatched value hides the row.
        int enterType = total % 255;
        if (enterType == Type.ENTER) {
            mEnterLl.setVisibility(View.VISIBLE);
            mEnterTip1Tv.setText(R.string.key_tip_enter);
            mEnterTip2Tv.setText(R.string.key_tip_full_screen);
        } else if (enterType == Type.ENLARGE) {
            mEnterLl.setVisibility(View.VISIBLE);
            mEnterTip1Tv.setText(R.string.key_tip_enter);
            mEnterTip2Tv.setText(R.string.key_tip_enlarge);
        } else if (enterType == Type.BACK) {
            mEnterLl.setVisibility(View.VISIBLE);
            mEnterTip1Tv.setText(R.string.key_tip_back);
            mEnterTip2Tv.setText(R.string.key_tip_exit_full);
        } else {
            mEnterLl.setVisibility(View.GONE);
        }
        // The callback is skipped while this layout itself is not visible, even when the row
        // changed.
        if (mHeightChangeCallback != null && getVisibility() == View.VISIBLE) {
            mHeightChangeCallback.callback(isHigher());
        }
    }

    /**
     * Toggles the enter row without touching its texts, so they stay as the last changeSecond set
     * them.
     */
    public void showSecond(boolean show) {
        mEnterLl.setVisibility(show ? VISIBLE : GONE);
        if (mHeightChangeCallback != null && getVisibility() == View.VISIBLE) {
            mHeightChangeCallback.callback(isHigher());
        }
    }

}
