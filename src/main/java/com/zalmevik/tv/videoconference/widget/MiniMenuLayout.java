/*
 * Draggable mini toolbar with camera, mic and menu icons, where the menu icon opens a PopupWindow
 * holding a grid of meeting actions. refreshMenu rebuilds the string keys in mMenu from the
 * activity's state, MenuAdapter and MenuHolder draw those keys, and taps on the icons or grid
 * cells reach the ClickListener as string keys. The popup's width, column count, background and
 * position come from the item count and from this view's screen position, which is read into the
 * shared location array. setActivity must run before refreshMenu or before the menu icon is
 * pressed, since both read the activity. A mic tip bubble is placed in the parent ConstraintLayout
 * beside the mic icon.
 */
package com.zalmevik.tv.videoconference.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.layout.DragRelativeLayout;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MiniMenuLayout extends DragRelativeLayout implements View.OnClickListener {
    private static final String TAG = "MiniMenuLayout";

    private MeetingActivity mActivity;
    private View mMenuIv;
    private ImageView mCameraIv;
    private ImageView mMicIv;
    /**
     * Receives string keys from both the toolbar icons and the grid cells.
     */
    private ChatButtonLayout.ClickListener mClickListener;
    private PopupWindow mMenuPopup;
    private View mPopView;
    private RecyclerView mMenuRv;
    /**
     * Ordered keys of the popup's items; the adapter reads this list directly, so after any change
     * refreshPopList must run to redraw the grid.
     */
    private List<String> mMenu = new ArrayList<>();
    /**
     * Reused buffer for getLocationOnScreen; showMenuPop fills it before getPopX and getPopY read
     * it, and setTipLayoutParams overwrites it.
     */
    private int[] location = new int[2];
    private TextView mMicTip;
    /**
     * True while a non-empty tip is set; setVisibility then copies this view's visibility onto the
     * tip.
     */
    private boolean mShowMicTip;

    public MiniMenuLayout(Context context) {
        this(context, null);
    }

    public MiniMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiniMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.merge_mini_menu, this, true);

        initView();
        setDragDirection(1);
    }

    public void setActivity(MeetingActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Customer-service mode gets three keys, otherwise seven plus meeting_manage when the local
     * customer is authorized and dual_screen_mode when the activity allows it, so up to nine.
     * Requires mActivity to be set.
     */
    public void refreshMenu() {
        mMenu.clear();
        if (mActivity.isCustomerService()) {
            mMenu.add("invite");
            mMenu.add("shareScreen");
            mMenu.add("exit");
        } else {
            mMenu.add("invite");
            mMenu.add("member");
            mMenu.add("shareScreen");
            if (mActivity.mLocal.mCustomer.isAuthorized()) {
                mMenu.add("meeting_manage");
            }
            mMenu.add("switchLayout");
            if (mActivity.showDualScreen()) {
                mMenu.add("dual_screen_mode");
            }
            mMenu.add("service");
            mMenu.add("setting");
            mMenu.add("exit");
        }
        // The column count depends on the new size, so it is set before the grid is redrawn;
        // neither step touches a grid until the popup has been created.
        setMenuLayoutManager();

        refreshPopList();
    }

    /**
     * Redraws the grid and, if the required width changed while the popup is open, reopens it at
     * the new width. The recursion ends because setWidth runs first: the reopen path calls
     * refreshMenu and comes back here, where the widths now match.
     */
    public void refreshPopList() {
        if (mMenuPopup != null) {
            mMenuRv.getAdapter().notifyDataSetChanged();

            int width = getPopWidth();
            if (width != mMenuPopup.getWidth() && mMenuPopup.isShowing()) {
                LogUtil.i(TAG, "refreshPopList, refresh width:", width);
                mMenuPopup.setWidth(width);
                mMenuPopup.dismiss();
                showMenuPop(false);
            }
        }
    }

    /**
     * Width from the column count through TvUtil.getPx: 4 columns give getPx(144 * 4 + 48 + 32) =
     * getPx(656), 5 give getPx(800), 3 give getPx(512).
     */
    private int getPopWidth() {
        return TvUtil.getPx((144 * getSpan() + 48) + 32);
    }

    private void initView() {
        mMenuIv = findViewById(R.id.iv_menu);
        mCameraIv = findViewById(R.id.iv_camera);
        mMicIv = findViewById(R.id.iv_mic);

        mMenuIv.setOnClickListener(this);
        mCameraIv.setOnClickListener(this);
        mMicIv.setOnClickListener(this);
    }

    /**
     * More than eight keys switch to five columns, so all nine keys make a row of five and a row
     * of four. Seven keys fit four columns in two rows, and the three customer-service keys fill
     * one row of three.
     */
    private int getSpan() {
        int span;
        if (mMenu.size() > 8) {
            span = 5;
        } else {
            span = mActivity.isCustomerService() ? 3 : 4;
        }
        return span;
    }

    /**
     * Does nothing until showMenuPop has inflated the RecyclerView; later calls reuse the existing
     * GridLayoutManager and only change its span count.
     */
    private void setMenuLayoutManager() {
        if (mMenuRv == null) {
            return;
        }
        int span = getSpan();

        if (mMenuRv.getLayoutManager() == null) {
            mMenuRv.setLayoutManager(new GridLayoutManager(getContext(), span));
        } else {
            GridLayoutManager layoutManager = (GridLayoutManager) mMenuRv.getLayoutManager();
            layoutManager.setSpanCount(span);
        }
    }

    @Override
    public void onClick(View view) {
        LogUtil.i(TAG, "onClick");
        // The menu icon opens the popup with refresh set, so the grid is redrawn after it is
        // shown. Camera and mic taps go to the listener as the keys camera and mic and are dropped
        // if no listener is set.
        if (view.getId() == R.id.iv_menu) {
            showMenuPop(true);
        } else if (view.getId() == R.id.iv_camera) {
            if (mClickListener != null) {
                mClickListener.onClick("camera");
            }
        } else if (view.getId() == R.id.iv_mic) {
            if (mClickListener != null) {
                mClickListener.onClick("mic");
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void setClickListener(ChatButtonLayout.ClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    /**
     * Sizes the popup, builds it on first use, styles it and shows it next to this view, returning
     * early once the activity is finishing or destroyed.
     */
    private void showMenuPop(boolean refresh) {
        LogUtil.i(TAG, "showMenuPop");
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }

        Resources resources = getResources();
        boolean isCustomerService = mActivity.isCustomerService();
        int width = getPopWidth();
        int itemSize = 165;
        // The row count matches getSpan: one row for the three customer-service keys, two
        // otherwise. Height is getPx(165 + 2 * 28 + 40) = getPx(261) in customer-service mode and
        // getPx(2 * 165 + 2 * 36 + 40) = getPx(442) otherwise.
        int line = isCustomerService ? 1 : 2;
        int height = TvUtil.getPx(line * itemSize + 2 * (isCustomerService ? 28 : 36) + 16 + 24);

        // The first call inflates the popup and grid once; later calls rebuild the menu keys
        // instead, since the item set may have changed since the last show.
        if (mMenuPopup == null) {
            mPopView = LayoutInflater.from(getContext()).inflate(R.layout.popup_menu, this, false);
            mMenuPopup = new PopupWindow(mPopView, width, height);
            // Focusable so the popup receives key events while it is open.
            mMenuPopup.setFocusable(true);
            mMenuPopup.setOutsideTouchable(true);

            mMenuRv = mPopView.findViewById(R.id.rv_menu);
            setMenuLayoutManager();
            mMenuRv.setAdapter(new MenuAdapter());

            // This padding matches the 2 * 28 term in the customer-service height.
            if (isCustomerService) {
                int leftRight = TvUtil.getPx(24);
                int topBottom = TvUtil.getPx(28);
                mMenuRv.setPadding(leftRight, topBottom, leftRight, topBottom);
            }
        } else {
            refreshMenu();
        }

        // Set on every show because the width is recomputed from the current column count.
        mMenuPopup.setWidth(width);
        // This view's screen y chooses one of three placements, shared by the background here and
        // by getPopX and getPopY: y above px_640 opens the popup upward, y above px_440 opens it
        // to the left, and anything lower opens it downward.
        getLocationOnScreen(location);
        int bgResId = (location[1] > resources.getDimensionPixelSize(R.dimen.px_640) ? R.drawable.bg_more_up :
                 (location[1] > resources.getDimensionPixelSize(R.dimen.px_440) ? R.drawable.bg_more_left :
                        R.drawable.bg_more_down));
        mPopView.setBackground(resources.getDrawable(bgResId));
        mPopView.requestLayout();
        LogUtil.i(TAG, "showMenuPop size:", width, "x", height, ", menuSize:",
                getWidth(), "x", getHeight(), ", location:", Arrays.toString(location));
        // A failure to show is logged and swallowed, so the refresh below still runs.
        try {
            mMenuPopup.showAtLocation(this, Gravity.NO_GRAVITY, getPopX(width), getPopY(height));
        } catch (Throwable throwable) {
            LogUtil.e(TAG, "showMenuPop show error:", throwable);
        }
        if (refresh) {
            refreshPopList();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The tip lives in the parent and not inside this view, so without this step hiding this
        // view would leave the tip showing.
        super.setVisibility(visibility);
        if (mShowMicTip && mMicTip != null) {
            mMicTip.setVisibility(visibility);
        }
    }

    public void dismissMenuPop() {
        if (mMenuPopup != null && mMenuPopup.isShowing()) {
            mMenuPopup.dismiss();
        }
    }

    /**
     * The item count follows mMenu directly, and MenuHolder binds each position by its key.
     */
    class MenuAdapter extends RecyclerView.Adapter<MenuHolder> {
        @NonNull
        @Override
        public MenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_mini_menu, parent, false);
            return new MenuHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MenuHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return mMenu.size();
        }
    }

    class MenuHolder extends RecyclerView.ViewHolder {
        View mParentRl;
        TextView mTitleTv;
        ImageView mMenuIv;

        public MenuHolder(@NonNull View itemView) {
            super(itemView);
            mParentRl = itemView.findViewById(R.id.rl_root);
            mTitleTv = itemView.findViewById(R.id.tv_menu_title);
            mMenuIv = itemView.findViewById(R.id.iv_menu);
        }

        /**
         * Binds one key to its title and icon. The key is also stored as the root view's tag, and
         * the click handler reads it back from the tag, so it reports the key the row currently
         * shows. Unknown keys leave the title and icon unchanged.
         */
        void onBind(int position) {
            String menuItem = mMenu.get(position);
            mParentRl.setTag(menuItem);

            switch (menuItem) {
                case "invite": // invite participants
                    mTitleTv.setText(R.string.invite);
                    mMenuIv.setImageResource(R.drawable.icon_mini_invite);
                    break;
                case "member": // participants
                    mTitleTv.setText(R.string.member);
                    mMenuIv.setImageResource(R.drawable.icon_mini_member);
                    break;
                case "shareScreen":
                    // The share item switches to the finish label when any of three states holds:
                    // a stoppable active share, whiteboard mode with board control, or sharing the
                    // local screen.
                    boolean isSharing = (mActivity.canStopShare() && mActivity.isSharing()) ||
                            (mActivity.isWBShareMode() && mActivity.canControlBoard())
                            || mActivity.isShareOwnScreen();
                    mTitleTv.setText(isSharing ? R.string.finish_share_screen : R.string.btn_share_screen);
                    mMenuIv.setImageResource(isSharing ? R.drawable.icon_mini_share_off : R.drawable.icon_mini_share);
                    break;
                case "chat":
                    mTitleTv.setText(R.string.chat_title);
                    mMenuIv.setImageResource(R.drawable.icon_mini_chat);
                    break;
                case "switchLayout":
                    mTitleTv.setText(R.string.btn_switch_layout);
                    mMenuIv.setImageResource(R.drawable.icon_mini_layout);
                    break;
                case "dual_screen_mode":
                    mTitleTv.setText(R.string.btn_dual_screen);
                    mMenuIv.setImageResource(R.drawable.icon_mini_dual_screen);
                    break;
                case "cloud_record":
                    boolean isRecording = mActivity.mRecordingCloud && mActivity.mLocal.mCustomer.isAuthorized();
                    String str = getContext().getString(isRecording ? R.string.finish_cloud_record : R.string.cloud_record);
                    mTitleTv.setText(isRecording ? R.string.finish_cloud_record : R.string.cloud_record);
                    mMenuIv.setImageResource(R.drawable.icon_mini_record);
                    break;
                case "setting":
                    mTitleTv.setText(R.string.conference_room_setting);
                    mMenuIv.setImageResource(R.drawable.icon_mini_setting);
                    break;
                case "exit":
                    mTitleTv.setText(R.string.finish_meeting);
                    mMenuIv.setImageResource(R.drawable.icon_mini_exit);
                    break;
                case "meeting_manage":
                    mTitleTv.setText(R.string.btn_meeting_manage);
                    mMenuIv.setImageResource(R.drawable.icon_mini_manage);
                    break;
                case "service":
                    mTitleTv.setText(R.string.service);
                    mMenuIv.setImageResource(R.drawable.icon_mini_service);
                    break;
                default:
                    break;
            }

            mTitleTv.setTextColor(getResources().getColor(menuItem == "exit" ? R.color.color_ff5959 : R.color.color_54565a));
            // A tap first calls hideCommentBtnDelay on the activity, then forwards the tagged key
            // to the listener and closes the popup.
            mParentRl.setOnClickListener(view -> {
                mActivity.hideCommentBtnDelay();
                if (mClickListener != null) {
                    mClickListener.onClick((String) view.getTag());
                    dismissMenuPop();
                }
            });
        }
    }

    /**
     * The left placement puts the popup's right edge on this view's left edge, while the up and
     * down placements line its right edge up with this view's right edge plus px_8. Example: x
     * 1000, view width 100 and popup width 656 give 344 for left and 444 + px_8 otherwise.
     */
    private int getPopX(int width) {
        int x;
        Resources res = getResources();

        if (location[1] <= res.getDimensionPixelSize(R.dimen.px_640) && location[1] > res.getDimensionPixelSize(R.dimen.px_440)) {
            x = location[0] - width;
        } else {
            x = location[0] - width + getWidth() + res.getDimensionPixelSize(R.dimen.px_8);
        }
        return x;
    }

    /**
     * The up placement ends the popup px_5 below this view's top, the left placement centers it on
     * this view vertically, and the down placement starts it px_5 above this view's bottom.
     * Example for left: y 500, view height 80 and popup height 442 give 500 + 40 - 221 = 319.
     */
    private int getPopY(int height) {
        int y;
        Resources res = getResources();

        if (location[1] > res.getDimensionPixelSize(R.dimen.px_640)) {
            y = location[1] - height + res.getDimensionPixelOffset(R.dimen.px_5);
        } else if (location[1] > res.getDimensionPixelSize(R.dimen.px_440)) {
            y = location[1] + getHeight()/2 - height/2;
        } else {
            y = location[1] + getHeight() - res.getDimensionPixelOffset(R.dimen.px_5);
        }
        return y;
    }

    /**
     * A mic that is not allowed shows the blocked icon whatever micOn says.
     */
    public void refreshMicStatus(boolean micOn, boolean micAllowed) {
        if (micAllowed) {
            mMicIv.setImageResource(micOn ? R.drawable.icon_mini_mic : R.drawable.icon_mini_mic_off);
        } else {
            mMicIv.setImageResource(R.drawable.icon_mini_mic_no);
        }
    }

    public void refreshCameraStatus(boolean cameraOn) {
        mCameraIv.setImageResource(cameraOn ? R.drawable.icon_mini_camera : R.drawable.icon_mini_camera_off);
    }

    /**
     * Shows the tip text beside the mic icon, or hides it when the tip is null or empty. Requires
     * the parent to be a ConstraintLayout.
     */
    public void showMicTip(String tip) {
        LogUtil.i(TAG, "showTip, tip:", tip);
        ConstraintLayout parent = (ConstraintLayout) getParent();

        if (mMicTip == null) {
            mMicTip = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.meeting_btn_tip, parent, false);
        }
        mShowMicTip = !TextUtils.isEmpty(tip);
        if (!mShowMicTip) {
            mMicTip.setVisibility(GONE);
        } else {
            mMicTip.setText(tip);
            // A GONE view is not measured, so the tip is made INVISIBLE first; the delayed step
            // below can then read its measured size before revealing it.
            if (mMicTip.getVisibility() == GONE) {
                mMicTip.setVisibility(INVISIBLE);
            }
        }
        // The tip is added to the parent again on each call, which makes it the parent's last
        // child rather than a child of this view.
        removeView(mMicTip);
        ViewUtil.removeParent(mMicTip);
        parent.addView(mMicTip);

        // After 100 ms the tip is positioned from its measured size and revealed, but only if it
        // is still waiting to be shown and this view is visible.
        postDelayed(() -> {
            setTipLayoutParams(mMicTip);
            if (mMicTip.getVisibility() == INVISIBLE) {
                if (getVisibility() == VISIBLE) {
                    mMicTip.setVisibility(VISIBLE);
                }
            }
        }, 100);
    }

    /**
     * Centers the bubble horizontally on the mic icon: a mic rect from 100 to 160 and a bubble
     * width of 200 give a left margin of 130 - 100 = 30. A view y above px_540 puts the bubble
     * above this view with meet_btn_tip, otherwise below it with meet_btn_tip_down.
     */
    private void setTipLayoutParams(TextView bubbleTv) {
        int viewWidth = bubbleTv.getMeasuredWidth();
        Rect rect = new Rect();
        getLocationOnScreen(location);
        mMicIv.getGlobalVisibleRect(rect);
        int leftCenter = (rect.left + rect.right) / 2;

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bubbleTv.getLayoutParams();
        params.leftMargin = leftCenter - viewWidth / 2;
        if (location[1] > getResources().getDimensionPixelSize(R.dimen.px_540)) {
            params.topMargin = location[1] - bubbleTv.getMeasuredHeight();
            mMicTip.setBackgroundResource(R.drawable.meet_btn_tip);
        } else {
            params.topMargin = location[1] + getHeight();
            mMicTip.setBackgroundResource(R.drawable.meet_btn_tip_down);
        }
        // The margins count from the parent's top-left corner because the bubble is constrained
        // only to the parent's top and left.
        params.topToTop = ConstraintSet.PARENT_ID;
        params.leftToLeft = ConstraintSet.PARENT_ID;

        bubbleTv.setLayoutParams(params);

        LogUtil.i(TAG, "setTipLayoutParams measure bubble, width:", bubbleTv.getMeasuredWidth(), ", leftCenter:", leftCenter);
    }

    @Override
    public void onMove() {
        LogUtil.i(TAG, "onMove");
        showMicTip(null);
    }
}
