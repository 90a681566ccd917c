/*
 * Lets the user pick a video layout mode from a grid, toggle the hide-window and auto-sort
 * switches, and reports the choice through ModeSelectedCallback. setData copies the current
 * selection and the meeting activity's display, sharing, focus and whiteboard state into fields.
 * show() rebuilds mModeList through refreshDataList, and ModeHolder.onBind then marks the selected
 * mode and dims the modes that checkAvailable rejects. Confirm either goes through a reused
 * CustomSortDialog, when auto-sort is on outside focus and share modes, or clears the activity's
 * layout positions and reports directly. Dismissing this dialog also dismisses the sort dialog.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.entity.ModeSelection;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.layout.ShadowConstraintLayout;
import com.zalmevik.tv.videoconference.util.ChatLayoutHelper;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class ModeSelectionDialog extends BaseMeetingDialog implements View.OnClickListener {
    private FocusButton mCancelBtn, mConfirmBtn;
    private ShadowConstraintLayout mHideWindowCl, mAutoSortCl;
    private SwitchView mHideWindowSv, mAutoSortSv;
    private TextView mHideWindowTv, mAutoSortTv;
    /**
     * Rebuilt on each show(); every entry carries a mode id, a name and focused/normal icons.
     */
    private List<ModeSelection> mModeList = new ArrayList<>();
    private RecyclerView mGridRv;
    /**
     * Mode id currently marked; set by setData and by clicking an available grid item, and sent on
     * confirm.
     */
    private int mSelectedMode;
    private ModeSelectedCallback mModeSelectedCallback;
    private int mMaxGuestNum;
    private CustomSortDialog mCustomSortDialog;
    private MeetingActivity mMeetingActivity;
    /**
     * Snapshots taken in setData and read by checkAvailable, so they stay stale until setData runs
     * again.
     */
    private boolean mSingleDisplay, mSharing, mFocusMode, mWbSharing;

    public void setModeSelectedCallback(ModeSelectedCallback modeSelectedCallback) {
        mModeSelectedCallback = modeSelectedCallback;
    }

    public ModeSelectionDialog(@NonNull MeetingActivity context) {
        super(context, R.style.commonDialog);
        mMeetingActivity = context;
        create(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mode_selection);
        // maxGuest is read once here; refreshDataList uses it to decide whether the 5x5 entry or
        // the pip-bottom entry appears.
        mMaxGuestNum = getConferenceModel().maxGuest;
        initView();
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() so that onCreate has already set mMaxGuestNum and mGridRv before
        // the list is built.
        refreshDataList();
    }

    public void setData(int modeId, boolean isHiden, boolean isAutoSort){
        mSelectedMode = modeId;
        mHideWindowSv.select(isHiden);
        mAutoSortSv.select(isAutoSort);
        mSingleDisplay = !mMeetingActivity.secondDisplayShowing();
        mSharing = mMeetingActivity.isSharing();
        mFocusMode = mMeetingActivity.isFocusMode();
        mWbSharing = mMeetingActivity.isWBShareMode();
        // Redraws the grid so each holder re-runs checkAvailable against the new flags and
        // refocuses the selected mode.
        mGridRv.getAdapter().notifyDataSetChanged();

        // Auto-sort is locked only on a single display during focus, sharing or whiteboard; for
        // example, with no second display and sharing on, the row fades to 0.4 and cannot be
        // focused or clicked.
        boolean isDisable = mSingleDisplay && (mFocusMode || mSharing || mWbSharing);
        mAutoSortCl.setAlpha(isDisable ? 0.4f : 1.0f);
        mAutoSortCl.setFocusable(!isDisable);
        mAutoSortCl.setClickable(!isDisable);
    }

    private void initView() {
        mCancelBtn = findViewById(R.id.fb_cancle);
        mConfirmBtn = findViewById(R.id.fb_confirm);
        mHideWindowCl = findViewById(R.id.cl_switch_hide);// 隐藏窗口
        mAutoSortCl = findViewById(R.id.cl_switch_sort);// 自动排序
        mHideWindowSv = findViewById(R.id.sv_select_hide);
        mAutoSortSv = findViewById(R.id.sv_sort_hide);
        mHideWindowTv = findViewById(R.id.tv_hide_title);
        mAutoSortTv = findViewById(R.id.tv_sort_title);
        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        mHideWindowCl.setOnClickListener(this);
        mAutoSortCl.setOnClickListener(this);
        mGridRv = findViewById(R.id.rv_mode_grid);
        // XZTW devices get four columns, others five.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(TvUtil.isXZTW() ? 4 : 5, StaggeredGridLayoutManager.VERTICAL);
        mGridRv.setLayoutManager(gridLayoutManager);
        ModeAdapter adapter = new ModeAdapter();
        mGridRv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fb_cancle) {
            dismiss();
        } else if (id == R.id.fb_confirm) {
            // The callback must already be set, because confirm calls it without a null check.
            // With auto-sort on outside focus and share modes, reporting waits until
            // CustomSortDialog's callback fires.
            if(mAutoSortSv.ismSelected() && !mMeetingActivity.isFocusMode() && !mMeetingActivity.isShareMode()) {
                // Created once and reused; its callback reads the switches at the moment it fires,
                // not when it was registered.
                if(mCustomSortDialog == null) {
                    mCustomSortDialog = new CustomSortDialog(getContext());
                    mCustomSortDialog.setCustomSortCallback(() -> {
                        mModeSelectedCallback.onModeSelected(mSelectedMode, mHideWindowSv.ismSelected(), mAutoSortSv.ismSelected());
                        dismiss();
                    });
                }
                mCustomSortDialog.setMeetingActivity(mMeetingActivity);
                mCustomSortDialog.show();
                // The current selection is passed on every confirm because the same instance
                // persists between confirms.
                mCustomSortDialog.setLayoutFlag(mSelectedMode, true);

            } else {
                // Saved layout positions are cleared only outside focus and share modes, the same
                // condition that would otherwise have opened the sort dialog.
                if(!mMeetingActivity.isFocusMode() && !mMeetingActivity.isShareMode())
                    mMeetingActivity.mLayoutPosHelper.clear();

                mModeSelectedCallback.onModeSelected(mSelectedMode, mHideWindowSv.ismSelected(), mAutoSortSv.ismSelected());
                dismiss();
            }

        } else if (id == R.id.cl_switch_hide) {
            // The whole row acts as the switch, so a click on it is forwarded to the SwitchView
            // with a null argument.
            mHideWindowSv.select(null);
        } else if (id == R.id.cl_switch_sort) {
            mAutoSortSv.select(null);
        }
    }

    /**
     * Guest threshold compared with mMaxGuestNum for the pip-bottom entry; the 5x5 check uses the
     * same value written as a literal.
     */
    private final int GUEST_NUM = 16;

    /**
     * Entry order is fixed: grid modes, then speaker modes, then pip modes. On XZTW the list is 2,
     * 3, 1, 16, 32, 48, 256, 512. On other devices 4 and 64 are added, and exactly one of 5 and
     * 512 appears: a meeting box with maxGuest 20 gets 5 and no 512, while a device that is not a
     * meeting box gets 512 and no 5.
     */
    public void refreshDataList() {
        mModeList.clear();
        mModeList.add(new ModeSelection(2, R.string.name_grid_six, R.drawable.icon_grid_six_f, R.drawable.icon_grid_six_n));
        mModeList.add(new ModeSelection(3, R.string.name_grid_eight, R.drawable.icon_grid_eight_f, R.drawable.icon_grid_eight_n));
       
        mModeList.add(new ModeSelection(1, TvUtil.isXZTW() ? R.string.name_grid_base : R.string.name_grid_nine
                , R.drawable.icon_grid_base_f, R.drawable.icon_grid_base_n));
        if (!TvUtil.isXZTW()) {
            mModeList.add(new ModeSelection(4, R.string.name_grid_sixteen, R.drawable.icon_grid_4x4_f, R.drawable.icon_grid_4x4_n));
            if (mMaxGuestNum > 16 && BaseUtil.isMeetingBox())
                mModeList.add(new ModeSelection(5, R.string.name_grid_twenty_five, R.drawable.icon_grid_5x5_f, R.drawable.icon_grid_5x5_n));
        }
        mModeList.add(new ModeSelection(16, R.string.name_speaker_right, R.drawable.icon_speaker_right_f, R.drawable.icon_speaker_right_n));
        
        mModeList.add(new ModeSelection(32, R.string.name_speaker_top, R.drawable.icon_speaker_top_f, R.drawable.icon_speaker_top_n));
        mModeList.add(new ModeSelection(48, R.string.name_speaker_bottom, R.drawable.icon_speaker_bottom_f, R.drawable.icon_speaker_bottom_n));
        
        
        if (!TvUtil.isXZTW())
            mModeList.add(new ModeSelection(64, R.string.name_speaker_dual, R.drawable.icon_speaker_double_f, R.drawable.icon_speaker_double_n));
        
        mModeList.add(new ModeSelection(256, R.string.name_pip_top, R.drawable.icon_pip_top_f, R.drawable.icon_pip_top_n));
        if (!BaseUtil.isMeetingBox() || TvUtil.isXZTW() || mMaxGuestNum <= GUEST_NUM)
            mModeList.add(new ModeSelection(512, R.string.name_pip_bottom, R.drawable.icon_pip_bottom_f, R.drawable.icon_pip_bottom_n));

        RecyclerView.Adapter adapter = mGridRv.getAdapter();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void dismiss() {
        // Closing this dialog also closes the sort dialog, including when the sort callback itself
        // calls dismiss().
        if (mCustomSortDialog != null)
            mCustomSortDialog.dismiss();
        super.dismiss();
    }

    class ModeAdapter extends RecyclerView.Adapter<ModeHolder> {
        public ModeAdapter() {
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public ModeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.item_mode_selection, parent, false);
            return new ModeHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ModeHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return mModeList.size();
        }

        /**
         * Ids are positions, so an id follows the slot rather than the mode when refreshDataList
         * changes which entries exist.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class ModeHolder extends RecyclerView.ViewHolder {
        private final TextView mModeNameTv;
        private final RelativeLayout mModeLayoutRl;
        private ImageView mSelectedImg, mHeaderImg;
        private View itemView;

        public ModeHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            mHeaderImg = itemView.findViewById(R.id.img_mode);
            mSelectedImg = itemView.findViewById(R.id.img_selected);
            mModeNameTv = itemView.findViewById(R.id.tv_name);
            mModeLayoutRl = itemView.findViewById(R.id.rl_mode);
            mModeLayoutRl.setOnClickListener(v -> {
                // Dimmed items have alpha 0.4 from checkAvailable, so this returns early for them
                // in addition to setClickable(false).
                if(v.getAlpha() != 1) return;
                // The tag is the ModeSelection set in onBind, so the click reads whichever entry
                // is currently bound to this row.
                ModeSelection modeSelection = (ModeSelection) v.getTag();
                mSelectedMode = modeSelection.mode;
                mGridRv.getAdapter().notifyDataSetChanged();
            });

            // Swaps between the bound entry's focused and normal icons as focus moves.
            mModeLayoutRl.setOnFocusChangeListener((v, hasFocus) -> {
                ModeSelection modeSelection = (ModeSelection) v.getTag();
                mHeaderImg.setImageResource(hasFocus ? modeSelection.modeImgSelected : modeSelection.modeImgNormal);
                ViewUtil.setViewSize(v);
            });
        }

        void onBind(int position) {
            ModeSelection modeItemData = mModeList.get(position);
            boolean selected = modeItemData.mode == mSelectedMode;
            mSelectedImg.setVisibility(selected ? View.VISIBLE : View.GONE);
            boolean focused = mModeLayoutRl.hasFocus();
            // The icon is picked from the current focus state because a recycled row can already
            // hold focus when it is rebound.
            mHeaderImg.setImageResource(focused ? modeItemData.modeImgSelected : modeItemData.modeImgNormal);
            mModeNameTv.setText(modeItemData.modeName);
            mModeLayoutRl.setTag(modeItemData);

            // Availability is applied before requestFocus, so a selected but unavailable row is
            // non-focusable and does not take focus.
            checkAvailable(modeItemData.mode);
            // Refocusing the selected row after each notifyDataSetChanged keeps D-pad focus on the
            // chosen mode.
            if (selected) {
                mModeLayoutRl.requestFocus();
            }
        }

        // On a single display, sharing, focus and whiteboard modes restrict which layouts can be chosen
        void checkAvailable(int mode) {
            // The first matching state wins: sharing, then focus, then whiteboard. Sharing allows
            // ids 16 and above, so grid ids 1 to 5 fade. Focus mode rejects 64 and any id
            // ChatLayoutHelper.isGridBase accepts. Whiteboard needs a bit set in 0xf00, which
            // among the listed ids only 256 and 512 have. With a second display showing, every
            // mode stays available.
            boolean available = true;
            if (mSingleDisplay) {
                if(mSharing) {
                    available = mode >= 16;
                }
                else if(mFocusMode) {
                    available = !(ChatLayoutHelper.isGridBase(mode) || mode == 64);
                }
                else if(mWbSharing) {
                    available = (mode & 0xf00) != 0;
                }
            }

            mModeLayoutRl.setAlpha(available ? 1.0f : 0.4f);
            mModeLayoutRl.setFocusable(available);
            mModeLayoutRl.setClickable(available);
        }
    }

    public interface ModeSelectedCallback {
        void onModeSelected(int mode, boolean hideSmall, boolean sort);
    }
}
