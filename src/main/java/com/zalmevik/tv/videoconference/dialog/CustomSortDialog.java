/*
 * Lets the user assign meeting participants to the video window slots of a chosen layout and saves
 * that order for the meeting screen. setLayoutFlag builds one SelectCustomerLayout per slot,
 * seeding slots from the activity's saved positions, and moves them into the grid, speaker or
 * picture-in-picture containers found in initView. Clicking an empty slot opens a
 * CustomerSelectDialog that fills it, and clicking a focused filled slot empties it, with
 * mSelectedList tracking who is placed. RefreshEvent posts received over EventBus between show and
 * dismiss add or drop slots. Confirm writes each filled slot's index to the activity's position
 * helper and fires the callback.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.util.ChatLayoutHelper;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.SelectCustomerLayout;
import com.zalmevik.tv.videoconference.widget.recycler.TryLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 大窗排序
 */
public class CustomSortDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = "CustomSortDialog";

    /**
     * 取消
     */
    private FocusButton mCancleBtn;

    /**
     * 确定
     */
    private FocusButton mConfirmBtn;

    /**
     * RTE SDK
     */
    private ConferenceManager mConferenceManager;

    /**
     * 回掉
     */
    private CustomSortCallback mCallback;

    /**
     * 网格布局类型
     */
    private int mLayoutFlag;

    /**
     * 最大大窗数量
     */
    private int mMaxWindow;

    /**
     * 会议页
     */
    private MeetingActivity mMeetingActivity;

    /**
     * 布局count
     */
    private List<SelectCustomerLayout> mLayoutList = new ArrayList<>();

    /**
     * 已添加人员
     */
    private List<Customer> mSelectedList = new ArrayList<>();

    /**
     * Created lazily on the first empty-slot click and reused after that, so its select callback
     * is replaced each time it is opened again.
     */
    private CustomerSelectDialog mCustomerSelectDialog;

    /**
     * 网格布局
     */
    private RelativeLayout mGridRl;

    /**
     * 画中画布局
     */
    private ConstraintLayout mPipBigCl;

    /**
     * 画中画小窗
     */
    private RelativeLayout mPipSmallRl;

    /**
     * 通话布局
     */
    private RelativeLayout mLargeFirst;

    /**
     * 通话布局
     */
    private RelativeLayout mLargeSecond;

    /**
     * 通话小窗recycler
     */
    private RecyclerView mLayoutRv;

    public CustomSortDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_sort);
        // Used in picture-in-picture mode to look up the local user's Customer.
        mConferenceManager = RtcWrapper.rtcEngine();
        initView();
    }

    public void setCustomSortCallback(CustomSortCallback callback) {
        mCallback = callback;
    }

    /**
     * item点击监听
     */
    View.OnClickListener mLayoutClickListener = (view -> {
        clickView(view);
    });

    /**
     * item触摸抬起监听
     */
    View.OnTouchListener mLayoutTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acting on ACTION_UP and returning true consumes the touch, so View's own click
            // handling does not also run for it; key-driven clicks still arrive through
            // mLayoutClickListener.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                clickView(v);
                return true;
            }
            return false;
        }
    };

    private void clickView(View view) {
        // The tag is the slot index set in createLayout; here it only feeds the log line.
        int index = (int) view.getTag();
        SelectCustomerLayout layout = (SelectCustomerLayout) view;
        LogUtil.i(TAG, "mLayoutClickListener", index);
        if (layout.mCustomer == null) {
            //空位置
            if (mCustomerSelectDialog == null) {
                mCustomerSelectDialog = new CustomerSelectDialog(getContext());
            }
            if (!mCustomerSelectDialog.isShowing()) {
                // The lambda captures this slot, so the chosen customer lands in the slot that was
                // clicked and is added to mSelectedList.
                mCustomerSelectDialog.setSelectedCallback(customer -> {
                    mSelectedList.add(customer);
                    layout.setCustomer(customer);
                });
                mCustomerSelectDialog.show();
                // Passed after show(), so the picker gets the current list of already placed
                // customers.
                mCustomerSelectDialog.setHasSelectList(mSelectedList);
            }
            if (!view.hasFocus()) {
                view.requestFocus();
            }
        } else {
            //选择人员
            if (view.hasFocus()) {
                mSelectedList.remove(layout.mCustomer);
                layout.setCustomer(null);
            } else {
                view.requestFocus();
            }
        }
    };

    /**
     * 设置网格布局类型
     *
     * @param layoutFlag 网格布局类型
     */
    public void setLayoutFlag(int layoutFlag, boolean isFirst) {
        // Needs onCreate to have run, since the containers come from initView, and
        // setMeetingActivity to have been called. The slot count starts at getMaxCount: grid-base
        // layouts cap it to the guest count (max 9 with 4 guests gives 4), while speaker layouts
        // add six (3 becomes 9). Only isFirst rebuilds the slots from saved positions; later calls
        // just re-place the existing slots.
        mLayoutFlag = layoutFlag;
        mMaxWindow = ChatLayoutHelper.getMaxCount(layoutFlag);
        // A copy of the activity's guest list, used only for its size.
        List<Customer> guestList = new ArrayList<>(mMeetingActivity.mGuestList);

        if (isGridBase()) {
            mMaxWindow = Math.min(guestList.size(), mMaxWindow);
        } else if((mLayoutFlag & 0xf0) != 0) {
            mMaxWindow += 6;
        }
        if (isFirst) {
            mSelectedList.clear();
            mLayoutList.clear();
            for (int i = 0; i < mMaxWindow; i++) {
                createLayout(i, true);
            }
        }
        // Every container is emptied before the slots are re-added, and ViewUtil.removeParent
        // detaches each slot first, because a View can have only one parent.
        mGridRl.removeAllViews();
        mLargeFirst.removeAllViews();
        mLargeSecond.removeAllViews();
        mLayoutRv.removeAllViews();
        mPipSmallRl.removeAllViews();
        mPipBigCl.removeAllViews();
        Resources resources = getContext().getResources();
        // The layout helpers get px_1280 by px_720 as the area to fill.
        int width = resources.getDimensionPixelOffset(R.dimen.px_1280);
        int height = resources.getDimensionPixelOffset(R.dimen.px_720);
        List<RelativeLayout.LayoutParams> paramsList;
        // Bit groups are tested in order: low four bits select grid, the next four the speaker
        // layout, the next four picture-in-picture; the first nonzero group wins.
        if ((layoutFlag & 0xf) != 0) {
            //网格布局
            mLayoutRv.setVisibility(View.GONE);
            // The returned list is read by slot index, so it must hold at least one entry per slot
            // in mLayoutList.
            paramsList = ChatLayoutHelper.layoutGrid(layoutFlag, mLayoutList, true, width, height);
            mLayoutList.get(0).setBigWindow(true);
            for (int i = 0; i < mLayoutList.size(); i++) {
                SelectCustomerLayout layout = mLayoutList.get(i);
                // For grid-base layouts this overrides the slot-0 setting above: every slot is big
                // when there are at most nine slots, none otherwise.
                if (isGridBase()) {
                    layout.setBigWindow(mMaxWindow <= 9);
                }
                ViewUtil.removeParent(layout);
                mGridRl.addView(layout, paramsList.get(i));
            }
        } else if ((layoutFlag & 0xf0) != 0) {
            //通话布局
            mLayoutRv.setVisibility(View.VISIBLE);
            mLayoutList.get(0).setBigWindow(true);
            View first = mLayoutList.get(0);
            ViewUtil.removeParent(first);
            mLargeFirst.addView(first);
            // With flag value 64, slot 1 also goes into a large container; the remaining slots are
            // shown by LayoutAdapter, which skips one or two leading slots to match.
            if (layoutFlag == 64) {
                mLayoutList.get(1).setBigWindow(true);
                View second = mLayoutList.get(1);
                ViewUtil.removeParent(second);
                mLargeSecond.addView(second);
            }
            // The RecyclerView's parent is cast, so the dialog layout must give it a
            // RelativeLayout parent.
            ChatLayoutHelper.layoutSpeaker(layoutFlag, (RelativeLayout) mLayoutRv.getParent(), width, height);
        } else if ((layoutFlag & 0xf00) != 0) {
            //画中画
            mLayoutRv.setVisibility(View.GONE);
            SelectCustomerLayout bigWindow = mLayoutList.get(0);
            SelectCustomerLayout smallWindow = mLayoutList.get(1);
            // Slot 1 always shows the local user, who is moved to the front of mSelectedList so
            // they appear once and first; createLayout leaves slot 1 unseeded in this mode.
            Customer customer = mConferenceManager.findCustomer(mConferenceManager.getLocalRtcUserId());
            smallWindow.setCustomer(customer);
            smallWindow.isPipSmall();
            mSelectedList.remove(customer);
            mSelectedList.add(0,customer);
            // The small window cannot take focus.
            smallWindow.setFocusable(false);
            //小窗布局
            ViewUtil.removeParent(smallWindow);
            mPipSmallRl.addView(smallWindow);
            //大窗布局
            bigWindow.setBigWindow(true);
            // The local user already occupies the small window, so if they were seeded into the
            // big one it is cleared.
            if(bigWindow.mCustomer != null && bigWindow.mCustomer.isLocalUser()){
                bigWindow.setCustomer(null);
            }
            ViewUtil.removeParent(bigWindow);
            mPipBigCl.addView(bigWindow);

            // The small container is added to the picture-in-picture layout after the big window,
            // so it is drawn above it.
            ViewUtil.removeParent(mPipSmallRl);
            mPipBigCl.addView(mPipSmallRl);
            ChatLayoutHelper.layoutPip(layoutFlag, (ConstraintLayout) mPipSmallRl.getParent());
        }

        // Focus starts on slot 0 after every rebuild.
        mLayoutList.get(0).requestFocus();
    }

    /**
     * 创建布局
     */
    private void createLayout(int index, boolean isInit) {
        // Each slot gets its hashCode as view id and its index as tag, and both listeners are
        // attached, so touch and key input reach clickView.
        SelectCustomerLayout layout = new SelectCustomerLayout(getContext());
        layout.setId(layout.hashCode());
        layout.setTag(index);
        layout.setOnTouchListener(mLayoutTouchListener);
        layout.setOnClickListener(mLayoutClickListener);
        // Only the initial build seeds from saved positions; added slots (isInit false) and the
        // picture-in-picture small slot at index 1 stay empty.
        if (!isInit || (index == 1 && (mLayoutFlag & 0xf00) != 0)) {
            mLayoutList.add(layout);
            return;
        }
        String rtcUserId = mMeetingActivity.mLayoutPosHelper.getPosId(index);
        if(!TextUtils.isEmpty(rtcUserId)){
            Customer customer = mMeetingActivity.findCustomer(rtcUserId);
            // A customer is placed unless their rtc id is empty or they are an attendee other than
            // the local user.
            if (!TextUtils.isEmpty(customer.getRtcUserId()) &&
                    !(customer.isAttendee() && !customer.isLocalUser())) {
                layout.setCustomer(customer);
                mSelectedList.add(customer);
            }
        }
        mLayoutList.add(layout);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        mCancleBtn = findViewById(R.id.fb_cancle);
        mConfirmBtn = findViewById(R.id.fb_confirm);
        mGridRl = findViewById(R.id.rl_sort_grid);
        mPipSmallRl = findViewById(R.id.rl_pip_small);
        mPipBigCl = findViewById(R.id.cl_pip_layout);
        mLargeFirst = findViewById(R.id.fl_presenter_large);
        mLargeSecond = findViewById(R.id.fl_presenter_large2);
        mLayoutRv = findViewById(R.id.rv_presenter_window);
        mLayoutRv.setLayoutManager(new TryLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The adapter reads mLayoutList directly, so its items are whatever slots setLayoutFlag
        // built.
        mLayoutRv.setAdapter(new LayoutAdapter());

        mCancleBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb_cancle:
                dismiss();
                break;
            case R.id.fb_confirm:
                // Saved positions are cleared first, then each filled slot's index is stored under
                // its rtc user id; empty slots leave gaps, so filled slots 0 and 2 store positions
                // 0 and 2.
                mMeetingActivity.mLayoutPosHelper.clear();
                for(int i = 0; i < mLayoutList.size(); i++){
                    SelectCustomerLayout layout = mLayoutList.get(i);
                    if(layout.mCustomer != null){
                        String rtcUserId = layout.mCustomer.getRtcUserId();
                        LogUtil.i(TAG, " setPos, getRtcUserId", rtcUserId," pos:" ,i);
                        mMeetingActivity.mLayoutPosHelper.setPos(rtcUserId, i);
                    }
                }
                mCallback.onCustomSortSuccess();
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // Registering here and unregistering in dismiss limits refreshList to the time the dialog
        // is open.
        EventBus.getDefault().register(this);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);

    }

    private boolean isGridBase() {
        return ChatLayoutHelper.isGridBase(mLayoutFlag);
    }

    @Subscribe
    public void refreshList(CustomerSelectDialog.RefreshEvent event) {
        final boolean isGrid = isGridBase();
        // In grid-base layouts an add event appends an empty slot and relays out. Any other event
        // clears that customer from every slot, and in grid-base mode also drops one empty slot
        // before relaying out. Other layouts keep a fixed slot count.
        if (event.add && isGrid) {
            createLayout(mLayoutList.size(), false);
            setLayoutFlag(mLayoutFlag, false);
        } else {
            mSelectedList.remove(event.customer);
            //移除已选人员
            for (SelectCustomerLayout layout : mLayoutList) {
                if (event.customer.equals(layout.mCustomer)) {
                    layout.setCustomer(null);
                    LogUtil.i(TAG, "refreshList remove selected at:", mLayoutList.indexOf(layout));
                }
            }
            if (isGrid) {
                //移除网格空白位置方块
                for (int i = mLayoutList.size() - 1; i >= 0; i--) {
                    SelectCustomerLayout layout = mLayoutList.get(i);
                    if (layout.mCustomer == null) {
                        mLayoutList.remove(layout);
                        LogUtil.i(TAG, "refreshList remove grid empty at:", i);
                        break;
                    }
                }
                setLayoutFlag(mLayoutFlag, false);
            }
        }
    }

    /**
     * 通话布局 小窗布局adapter
     */
    class LayoutAdapter extends RecyclerView.Adapter<LayoutHolder> {

        public LayoutAdapter() {
            // Ids equal positions, as getItemId returns.
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public LayoutHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = getContext();
            RelativeLayout item = new RelativeLayout(context);
            return new LayoutHolder(item);
        }

        @Override
        public void onBindViewHolder(@NonNull LayoutHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            // Slots shown in the large containers are left out, one normally and two for flag 64,
            // so 9 slots give 8 or 7 items.
            return mLayoutList.size() - (mLayoutFlag == 64 ? 2 : 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * 通话布局 小窗布局holder
     */
    class LayoutHolder extends RecyclerView.ViewHolder {
        RelativeLayout parent;

        LayoutHolder(@NonNull View itemView) {
            super(itemView);
            parent = (RelativeLayout) itemView;
        }

        void onBind(int pos) {
            // The same slot views move between holders, so the container is emptied and the slot
            // detached before it is added.
            parent.removeAllViews();
            parent.setClipChildren(false);
            // Applies the same offset as getItemCount, so item 0 maps to slot 1, or to slot 2 for
            // flag 64.
            pos = mLayoutFlag == 64 ? pos + 2 : pos + 1;

            SelectCustomerLayout layout = mLayoutList.get(pos);
            ViewUtil.removeParent(layout);
            parent.addView(layout, new RelativeLayout.LayoutParams(
                    getContext().getResources().getDimensionPixelSize(R.dimen.px_213),
                    getContext().getResources().getDimensionPixelSize(R.dimen.px_120)));
        }
    }

    /**
     * Called after confirm has written the new positions and just before the dialog dismisses.
     */
    public interface CustomSortCallback {
        /**
         * 自定义布局成功
         */
        void onCustomSortSuccess();
    }

    /**
     * Must be set before setLayoutFlag, which reads the activity's guest list and position helper.
     */
    public void setMeetingActivity(MeetingActivity meetingActivity) {
        mMeetingActivity = meetingActivity;
    }
}
