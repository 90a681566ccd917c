/*
 * Focusable tile for one participant slot. When empty it shows the add_participant prompt; with a
 * customer it shows the nickname, an initial avatar and, while focused, the clear label.
 * setBigWindow switches margins and text sizes between two scales and allows the avatar only at
 * the big scale. Focus changes recolor the background and text and recompute whether the clear
 * label and avatar show. Every path shows the avatar only at the big scale with a customer set, so
 * setBigWindow and setCustomer can be called in either order.
 */
package com.zalmevik.tv.videoconference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;

public class SelectCustomerLayout extends RelativeLayout implements View.OnFocusChangeListener {
    private RelativeLayout mLayoutRl;
    private TextView mContentTv;
    private TextView mClearTv;
    private HeadCircleView mHeaderHcv;
    private boolean mBigLayout;
    public Customer mCustomer;

    public SelectCustomerLayout(Context context) {
        this(context, null);
    }

    public SelectCustomerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectCustomerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_select_window, this);
        mContentTv = findViewById(R.id.tv_content);
        mClearTv = findViewById(R.id.tv_clear);
        mHeaderHcv = findViewById(R.id.hcv_header);
        mLayoutRl = findViewById(R.id.layout_select_custom);
        // Focusable in both input modes so that onFocusChange, registered below, styles the tile.
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Lets children draw outside this layout's bounds.
        setClipChildren(false);

        setOnFocusChangeListener(this);
        if (TvUtil.useLaserGrayTheme()) {
            // The laser gray theme draws the clear label in opaque white.
            mClearTv.setTextColor(0xffffffff);
        }
    }

    /**
     * The big scale uses px_10 margins with px_40 and px_30 text, and the small scale uses px_5
     * margins with px_30 and px_24 text.
     */
    public void setBigWindow(boolean bigLayout) {
        mBigLayout = bigLayout;

        LayoutParams params = (LayoutParams) mContentTv.getLayoutParams();
        params.setMargins(0, getResources().getDimensionPixelOffset(bigLayout ? R.dimen.px_10 : R.dimen.px_5),
                0, getResources().getDimensionPixelOffset(bigLayout ? R.dimen.px_10 : R.dimen.px_5));
        mContentTv.setLayoutParams(params);
        mContentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(bigLayout ? R.dimen.px_40 : R.dimen.px_30));
        mClearTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(bigLayout ? R.dimen.px_30 : R.dimen.px_24));
        boolean showHead = bigLayout && mCustomer != null;
        mHeaderHcv.setVisibility(showHead ? VISIBLE : GONE);
    }

    public void setCustomer(Customer customer) {
        mCustomer = customer;
        if (mCustomer == null) {
            mContentTv.setText(R.string.add_participant);
            mClearTv.setVisibility(GONE);
            mHeaderHcv.setVisibility(GONE);
        } else {
            String nickName = mCustomer.getMeetingNickName();
            String title = CommonUtils.getNickNameInitial(nickName);
            ViewUtil.setEmojiCompatText(mHeaderHcv, title);
            ViewUtil.setEmojiCompatText(mContentTv, nickName);
            mHeaderHcv.setVisibility(mBigLayout ? VISIBLE : GONE);
            // The clear label appears at once if the tile already has focus; otherwise
            // onFocusChange shows it later.
            mClearTv.setVisibility(isFocused() ? VISIBLE : GONE);

            // customer.color modulo 4 picks one of the head colors; color 6 selects index 2.
            mHeaderHcv.setCircleTint((getResources().getColor(MeetingActivity.HEAD_COLORS[customer.color % 4])));
        }
    }

    /**
     * Applies a gray background and dark text; the next focus change replaces both.
     */
    public void isPipSmall(){
        mLayoutRl.setBackgroundColor(getResources().getColor(R.color.color_bdbdbd));
        mContentTv.setTextColor(getResources().getColor(R.color.color_515152));
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        boolean useLaserTheme = TvUtil.useLaserGrayTheme();
        mLayoutRl.setBackgroundColor(getResources().getColor(hasFocus ? R.color.white : R.color.color_20_ffffff));
        // Focused text uses the theme accent, laser gray or default, and unfocused text is white.
        mContentTv.setTextColor(getResources().getColor(hasFocus ? (useLaserTheme ? R.color.color_ff556c : R.color.color_0e6c74) : R.color.white));
        if (hasFocus && mCustomer != null) {
            mClearTv.setVisibility(VISIBLE);
            mHeaderHcv.setVisibility(mBigLayout ? VISIBLE : GONE);
        } else {
            mClearTv.setVisibility(GONE);
            boolean showHead = mBigLayout && mCustomer != null;
            mHeaderHcv.setVisibility(showHead ? VISIBLE : GONE);
        }
    }
}
