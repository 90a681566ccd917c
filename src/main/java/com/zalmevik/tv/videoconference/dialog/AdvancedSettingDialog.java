/*
 * Shows the advanced options for the create-conference screen and saves them through SPUtil only
 * when the confirm button is pressed. The constructor fills mModels, leaving out some rows on
 * certain devices. The adapter builds a flipper holder for type 3 rows and a switch holder for any
 * other type. On bind, each holder reads the stored value, shows it, and copies it into
 * mAllowRange, mMuteCamera or mOpenWaterMark. User input then changes those fields, and confirm
 * writes all three back. Cancel only dismisses, so nothing is saved.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.CreateConferenceActivity;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.entity.SettingModel;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.setting.AbsSettingFlipperHolder;
import com.zalmevik.tv.videoconference.setting.AbsSettingHolder;
import com.zalmevik.tv.videoconference.setting.AbsSettingSwitchHolder;
import com.zalmevik.tv.videoconference.util.MeetingUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;

import java.util.ArrayList;
import java.util.List;

public class AdvancedSettingDialog extends BaseMeetingDialog implements View.OnClickListener {
    private static final String TAG = "AdvancedSettingDialog";

    // 取消、确认按钮、选项列表
    private FocusButton mCancelBtn, mConfirmBtn;
    private RecyclerView mOptionRv;
    private SettingAdvancedAdapter mAdapter;


    /**
     * Rows in display order. Each row's type picks its holder and its key picks which stored value
     * the row shows and edits.
     */
    private final List<SettingModel> mModels = new ArrayList<>();

    private CreateConferenceActivity mActivity;

    public AdvancedSettingDialog(@NonNull CreateConferenceActivity context) {
        super(context, R.style.commonDialog);
        mActivity = context;
        mModels.clear();
        // view type 3: flipper item, 0: switch item
        int optionType = 3;
        // The range row is added only when both device checks are false, and the watermark row
        // only when isXZTW is false. On an isXZTW device, the camera row is therefore the only
        // row.
        if (!TvUtil.isXZTW() && !TvUtil.isZigongPolice()) {
            mModels.add(new SettingModel(R.string.join_meeting_allow_range, true, optionType, "joinAllowRange"));
        }
        // The camera row is added on every device.
        mModels.add(new SettingModel(R.string.turn_off_camera_enter_meeting, false, 0,
                "muteCameraEnteringMeeting"));
        if (!TvUtil.isXZTW()) {
            mModels.add(new SettingModel(R.string.watermark_on_in_share, false, 0,
                    "openWaterMark"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_advanced_set);
        initView();
    }


    private void initView() {
        mCancelBtn = findViewById(R.id.fb_cancle);
        mConfirmBtn = findViewById(R.id.fb_confirm);
        mOptionRv = findViewById(R.id.rv_option);
        mOptionRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new SettingAdvancedAdapter();
        mOptionRv.setAdapter(mAdapter);
        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);

    }

    /**
     * Rebinds every row so each one reloads its stored value, then gives focus to the list. The
     * null checks cover calls made before onCreate has built the views.
     */
    public void refreshData() {
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if(mOptionRv != null) {
            mOptionRv.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb_cancle:
                dismiss();
                break;
            case R.id.fb_confirm:
                // Saves the values last set by row binding or clicks. A field whose row was never
                // bound keeps its initial value (the stored range, or false), and that is stored.
                dismiss();
                LogUtil.i(TAG, "onClick confirm  mAllowRange:", mAllowRange, " mMuteCamera:", mMuteCamera);
                SPUtil.getInstance().setAllowRange(mAllowRange);
                SPUtil.getInstance().setCameraMuteEnter(mMuteCamera ? 1 : 0);
                // The watermark setting is stored per account, keyed by the logged-in customer's
                // id.
                CustomerInfo user = LoginModule.getInstance().getInfo();
                SPUtil.getInstance().setOpenWaterMark(mOpenWaterMark,String.valueOf(user.customerId));
                break;
        }
    }

    /**
     * Starts from the stored range, so confirm saves that stored value even if the range row is
     * never bound. The lookup depends on the engine's private flag.
     */
    private int mAllowRange = SPUtil.getInstance().getAllowRange(RtcWrapper.rtcEngine().isPrivate());
    /**
     * Stays false until a switch row bound to the camera key copies in the stored value.
     */
    private boolean mMuteCamera;
    private boolean mOpenWaterMark;

    class SettingAdvancedAdapter extends RecyclerView.Adapter<AbsSettingHolder> {

        public SettingAdvancedAdapter() {
            // Stable ids come from getItemId below, which uses each model's hashCode.
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public AbsSettingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LogUtil.i(TAG, "onCreateViewHolder viewType :", viewType);
            // Only type 3 inflates the flipper layout. Every other type, including 0, falls
            // through to the switch layout.
            if (viewType == 3) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_setting_flipper, parent, false);
                return new SettingFlipperHolder(view);
            }
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_setting_switch, parent, false);
            return new SettingSwitchHolder(view);

        }

        @Override
        public void onBindViewHolder(@NonNull AbsSettingHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemViewType(int position) {
            return mModels.get(position).type;
        }

        @Override
        public int getItemCount() {
            return mModels.size();
        }

        @Override
        public long getItemId(int position) {
            return mModels.get(position).hashCode();
        }
    }

    class SettingFlipperHolder extends AbsSettingFlipperHolder {
        public SettingFlipperHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        protected boolean show(SettingModel model) {
            // The range row is shown only when a company name is stored. Any other flipper row is
            // always shown.
            if (TextUtils.equals(model.key, "joinAllowRange")) {
                return !TextUtils.isEmpty(SPUtil.getInstance().getCompanyName());
            }
            return true;
        }

        @Override
        protected SettingModel getSettingModel(int position) {
            return mModels.get(position);
        }

        @Override
        public void onBind(SettingModel model) {
            LogUtil.i(TAG, "SettingFlipperHolder onBind");
            // Re-reads the stored range on every bind and mirrors it into mAllowRange, so confirm
            // saves what the row displays. A stored 1, for example, shows showItem[1].
            if ("joinAllowRange".equals(model.key)) {
                showItem = OPTION_ENTER_RANGE;
                mNowPos = SPUtil.getInstance().getAllowRange(RtcWrapper.rtcEngine().isPrivate());
                mAllowRange = mNowPos;
                mContentTv.setText(showItem[mNowPos]);
            }
        }

        @Override
        protected void selectOption(int newPosition, SettingModel model) {
            if ("joinAllowRange".equals(model.key)) {
                // Choosing position 0 while the stored limit is 1 is refused: a reminder is shown,
                // and both mAllowRange and the text stay as they were. Every other combination is
                // accepted.
                int restriction = SPUtil.getInstance().getMeetingRangeLimit();
                if(newPosition == 0 && restriction == 1){
                    LogUtil.i(TAG, "showRoomRangeErrRemind");
                    MeetingUtil.onRoomRangeRemind(mActivity);
                } else {
                    mAllowRange = newPosition;
                    mContentTv.setText(showItem[newPosition]);
                }
            }
        }

    }

    class SettingSwitchHolder extends AbsSettingSwitchHolder {

        public SettingSwitchHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Loads the stored value for this row's key, mirrors it into the matching field and sets
         * the switch to it. A key that matches neither branch leaves the switch unselected and
         * changes no field.
         */
        void setSwitch(SettingModel model) {
            boolean selected = false;
            if (model.key == "muteCameraEnteringMeeting") {
                selected = SPUtil.getInstance().getCameraMuteEnter() == 1;
                mMuteCamera = selected;
            } else if (model.key == "openWaterMark") {
                CustomerInfo user = LoginModule.getInstance().getInfo();
                selected = SPUtil.getInstance().openWaterMark(String.valueOf(user.customerId));
                mOpenWaterMark = selected;
            }
            mSwitchSv.select(selected);
        }

        @Override
        protected SettingModel getSettingModel(int position) {
            return mModels.get(position);
        }

        @Override
        public void onBind(SettingModel model) {
            LogUtil.i(TAG, "SettingSwitchHolder onBind");
            setSwitch(model);
            // A click anywhere on the row goes through onClick below.
            mParentCl.setOnClickListener(view -> onClick(model));
        }

        /**
         * The field takes the opposite of the switch state read before select(null) is called, so
         * the saved value follows the tap even though the view is updated afterwards.
         */
        private void onClick(SettingModel model) {
            boolean isSelect = mSwitchSv.ismSelected();
            switch (model.key) {
                case "muteCameraEnteringMeeting":
                    mMuteCamera = !isSelect;
                    break;
                case "openWaterMark":
                    mOpenWaterMark = !isSelect;
                    break;
            }
            mSwitchSv.select(null);
        }

    }

    @Override
    protected boolean showBack() {
        return true;
    }
}
