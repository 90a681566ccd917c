/*
 * Builds a settings page as a vertical, focus-keeping list whose rows come from a list of
 * SettingModel objects supplied by the subclass through getSettingModels. Each model's type picks
 * a row holder: switch, read-only status, text, capacity button, option flipper, hint or text
 * input. The holders read and write values through SPUtil and forward most changes to the paired
 * pad with PairManager.sendSet. Several digital-room settings also update the video-wall state in
 * CallIMManager. The single shared list mSettingModels is indexed by adapter position and is
 * refreshed by notifyUpdate.
 */
package com.zalmevik.tv.videoconference.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.RtcUtil;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.util.HdmiUtil;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.business.PadController;
import com.zalmevik.tv.videoconference.dialog.ImproveCapacityDialog;
import com.zalmevik.tv.videoconference.entity.SettingModel;
import com.zalmevik.tv.videoconference.im.CallIMManager;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.setting.AbsSettingFlipperHolder;
import com.zalmevik.tv.videoconference.setting.AbsSettingHolder;
import com.zalmevik.tv.videoconference.setting.AbsSettingInputHolder;
import com.zalmevik.tv.videoconference.setting.AbsSettingSwitchHolder;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.WifiAdmin;
import com.zalmevik.tv.videoconference.widget.recycler.FocusKeepRecyclerView;
import com.zalmevik.tv.videoconference.widget.recycler.FocusLinearLayoutManager;

import java.util.List;

public abstract class BaseSettingFragment extends BaseFragment {

    protected static final String TAG = "BaseSettingFragment";

    /**
     * Vertical list holding every setting row; it is bound in onCreateView and must exist before
     * initView, notifyUpdate or notifySettingList run.
     */
    FocusKeepRecyclerView mCommonRv;

    FocusButton mLoginFb;

    /**
     * Row data shared by the adapter and every holder, all of which index it by adapter position;
     * it is replaced as a whole, never edited in place here.
     */
    public List<SettingModel> mSettingModels;

    /**
     * Created on the first click of a capacity button row, then reused by later clicks and
     * dismissed in onStop.
     */
    private ImproveCapacityDialog mCapacityDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds the list and login button first, so the initBundle and initView overrides can use
        // them; arguments are handled before initView so subclasses can read them in
        // getSettingModels.
        View view = inflater.inflate(R.layout.fragment_general, container, false);
        mCommonRv = view.findViewById(R.id.rv_commonly_used);
        mLoginFb = view.findViewById(R.id.fb_login);

        Bundle bundle = getArguments();
        if (bundle != null) {
            initBundle(bundle);
        }
        initView();

        return view;
    }

    /**
     * Hook for subclasses to read fragment arguments; it runs only when arguments exist and the
     * default does nothing.
     */
    public void initBundle(Bundle bundle) {

    }

    protected void initView() {
        mSettingModels = getSettingModels();
        mCommonRv.setLayoutManager(new FocusLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Stops vertical focus movement from leaving the list at its top or bottom edge, so
        // remote-control navigation stays inside the settings rows.
        mCommonRv.setCanFocusOutVertical(false);
        SettingAdapter settingAdapter = new SettingAdapter();
        mCommonRv.setAdapter(settingAdapter);
    }

    /**
     * Fetches a fresh model list from the subclass and redraws every row; the null check lets it
     * run before the view is created.
     */
    protected void notifyUpdate() {
        mSettingModels = getSettingModels();
        if (mCommonRv != null) {
            RecyclerView.Adapter adapter = mCommonRv.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    public abstract List<SettingModel> getSettingModels();

    public void onTextClick(SettingModel model) {
    }

    /**
     * Redraws the rows from the current list without asking the subclass for new models, unlike
     * notifyUpdate.
     */
    public void notifySettingList() {
        RecyclerView.Adapter adapter = mCommonRv.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps each model's type to a row layout and holder, and hands binding over to the holder with
     * only the position.
     */
    class SettingAdapter extends RecyclerView.Adapter<AbsSettingHolder> {

        public SettingAdapter() {
            // Stable ids are set, but getItemId returns the position, so an id follows the list
            // slot rather than a particular model.
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public AbsSettingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each ViewType constant picks its own layout; types with no branch here, such as PWD,
            // reach the final return.
            if (viewType == ViewType.SWITCH) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_setting_switch, parent, false);
                return new SettingSwitchHolder(view);
            } else if (viewType == ViewType.SWITCH_STATUS) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_setting_switch_status,
                        parent, false);
                return new SettingSwitchStatusHolder(view);
            } else if (viewType == ViewType.TEXT) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_setting_text, parent, false);
                return new SettingTextHolder(view);
            } else if (viewType == ViewType.BUTTON) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_setting_button, parent, false);
                return new SettingButtonHolder(view);
            } else if (viewType == ViewType.FLIPPER) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_setting_flipper, parent, false);
                return new SettingFlipperHolder(view);
            } else if (viewType == ViewType.HINT) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_setting_hint, parent, false);
                return new SettingHintHolder(view);
            } else if (viewType == ViewType.INPUT) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_setting_input, parent, false);
                return new SettingInputHolder(view);
            }

            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull AbsSettingHolder holder, int position) {
            if (holder != null) {
                holder.onBind(position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Called only for positions below getItemCount, which is 0 while the list is null, so
            // the list is not null by the time this runs.
            return mSettingModels.get(position).type;
        }

        @Override
        public int getItemCount() {
            return mSettingModels == null ? 0 : mSettingModels.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Two-state switch row that stores the new value locally, forwards it to the pad, and applies
     * per-key checks before doing so.
     */
    class SettingSwitchHolder extends AbsSettingSwitchHolder {

        public SettingSwitchHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        protected SettingModel getSettingModel(int position) {
            return mSettingModels.get(position);
        }

        @Override
        public void onBind(SettingModel settingModel) {
            // 开关的默认状态
            mSwitchSv.select(settingModel.isStatus());

            // The new state is the opposite of what the switch shows now; each key-specific check
            // that fails returns before anything is stored or sent.
            mParentCl.setOnClickListener(v -> {
                // 设置开关
                boolean select = !mSwitchSv.ismSelected();

                // Dual screen can be changed only when more than one display is present; otherwise
                // a toast appears and the switch stays as it was.
                if (TextUtils.equals(settingModel.key, "dual_screen")) {
                    if (!HdmiUtil.hasMultiDisplay()) {
                        ToastUtil.showTV(R.string.dual_screen_detection_error);
                        return;
                    }
                } else if (TextUtils.equals(settingModel.key, "saveChatMeetingRecord")) {
                    // Without subtitle rights, turning the switch on is refused with a toast,
                    // while turning it off is still allowed.
                    if (!SPUtil.getInstance().getSubtitleRight()) {  //未开通权限且开关将要被开启，直接返回
                        if (!mSwitchSv.ismSelected()) {
                            ToastUtil.showTV(R.string.open_subtitle_need_right);
                            return;
                        }
                    }
                }
                else if(TextUtils.equals(settingModel.key, "digital_room")){
                    // Digital room handling applies only when the hosting fragment is a
                    // GeneralFragment; after turning off it resets the video-wall IM, and after
                    // turning on it sets the IM info only when the stored digital device maps to a
                    // positive wall device.
                    BaseSettingFragment currentFragment = BaseSettingFragment.this;
                    if(currentFragment instanceof GeneralFragment){
                        ((GeneralFragment)currentFragment).showDigitalRoom(select);
                        SPUtil.getInstance().put(settingModel.key, select);
                        if(!select){ //数字组网关闭
                            CallIMManager.get().resetVideoWallIM();
                        }else if(TvUtil.getWallSpecialDevice(SPUtil.getInstance().getDigitalDevice()) > 0){
                            CallIMManager.get().setVideoWallIMInfo();
                        }
                    }
                }

                LogUtil.i(TAG, "SettingSwitchHolder"+", select:", select, ", key:", settingModel.key);
                // Example: switching from off to on gives select true, so status 1 is sent;
                // switching back sends 0.
                int status = select ? 1 : 0;
                SPUtil.getInstance().put(settingModel.key, select);
                mSwitchSv.select(select);

                // Keys that PadController treats as AV go out as setting.av and all others as
                // setting.common, with the key translated to the pad's name.
                String subCmd = PadController.isAVSwitch(settingModel.key) ? "setting.av" : "setting.common";
                PairManager.get().sendSet(subCmd, PadController.sp2PadKey(settingModel.key), status);
            });
        }

        /**
         * saveChatMeetingRecord is shown only with subtitle rights and a non-private RTC engine;
         * && binds tighter than ||, so every other key is always shown.
         */
        @Override
        protected boolean show(SettingModel settingModel) {
            // 未拥有字幕权限，开关不显示
            return !TextUtils.equals("saveChatMeetingRecord", settingModel.key)
                || SPUtil.getInstance().getSubtitleRight() && !RtcWrapper.rtcEngine().isPrivate();
        }
    }

    /**
     * Read-only row that shows the model's status as open or closed text instead of a toggle.
     */
    class SettingSwitchStatusHolder extends AbsSettingSwitchHolder {

        protected TextView mSwitchTv;

        public SettingSwitchStatusHolder(@NonNull View itemView) {
            super(itemView);
            mSwitchTv = itemView.findViewById(R.id.tv_switch);
        }

        @Override
        protected SettingModel getSettingModel(int position) {
            return mSettingModels.get(position);
        }

        @Override
        public void onBind(SettingModel settingModel) {
            // 开关状态
            boolean status = settingModel.isStatus();
            mSwitchTv.setText(status ? R.string.open : R.string.close);

            // The empty listener keeps the row clickable and focusable while making a click change
            // nothing.
            mParentCl.setOnClickListener(v -> {
                // 状态开关不设置开关
            });
        }
    }

    /**
     * Title and value row; the value comes from a different source for each key, and a click calls
     * the fragment's onTextClick hook.
     */
    class SettingTextHolder extends AbsSettingHolder {

        TextView mTitleTv;

        TextView mContentTv;

        ConstraintLayout mParentCl;

        ImageView mRightIv;

        /**
         * When false, clicks are ignored; it is changed only through setAvailable.
         */
        boolean mAvailable = true;

        public SettingTextHolder(@NonNull View itemView) {
            super(itemView);
            mTitleTv = itemView.findViewById(R.id.tv_title);
            mContentTv = itemView.findViewById(R.id.tv_content);
            mParentCl = itemView.findViewById(R.id.cl_text_parent);
            mRightIv = itemView.findViewById(R.id.iv_right);
        }

        @Override
        public void onBind(int position) {
            SettingModel model = mSettingModels.get(position);
            mTitleTv.setText(mTitleTv.getContext().getString(model.title));
            // The content text is set only for rows with a key; a keyless row leaves the content
            // view as the layout or an earlier bind left it.
            if (!TextUtils.isEmpty(model.key)) {
                String text = "";
                if (model.key.equals("meetingRightExpireDate")) {
                    text =  TimeUtil.stampToChineaseDate(SPUtil.getInstance().getExpiredTime());
                } else if (model.key.equals("meetingCompanyName")) {
                    text = SPUtil.getInstance().getCompanyName();
                    if (TextUtils.isEmpty(text)) {
                        text = getString(R.string.nothing);
                    }
                } else if (model.key.equals("netWifi")) {
                    if (!NetworkUtil.isWifiConnected()) {
                        text = getString(R.string.net_disconnected);
                    } else {
                        text = WifiAdmin.get().getSSID();
                    }
                } else if (model.key.equals("netEth")) {
                    boolean connected = NetworkUtil.isEthConnected();
                    int hint = connected ? R.string.net_connected : R.string.net_disconnected;
                    text = getString(hint);
                } else if (model.key.equals("meetingUrl")) {
                    // 会议地址不显示内容
                } else if(model.key.equals("pairInfo")){
                    text = PairManager.get().isPairing() ? getString(R.string.assist_paired) : getString(R.string.assist_not_paired);
                } else if (model.key.equals("cloudRecordSpace")) {
                    text = getCloudRecordSpaceContent();
                } else {
                    // Keys without a special case show the raw stored preference turned into text,
                    // with an empty string as the default.
                    text = String.valueOf(SPUtil.getInstance().get(model.key, ""));
                }
                mContentTv.setText(text);
            }
            // 会议地址、配对信息显示右侧箭头
            boolean rightIv = TextUtils.equals(model.key, "meetingUrl")
                    || TextUtils.equals(model.key, "pairInfo");
            // Only the meetingUrl and pairInfo rows get the right arrow, matching the rows that
            // lead to another screen.
            mRightIv.setVisibility(rightIv ? View.VISIBLE : View.GONE);

            // 不可见的布局
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mParentCl.getLayoutParams();
            // A hidden row is collapsed to zero height with zero margins so it leaves no gap; a
            // shown row gets the standard height and a top margin.
            if (!show(model)) {
                mParentCl.setVisibility(View.GONE);
                layoutParams.height = 0;
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                mParentCl.setVisibility(View.VISIBLE);
                layoutParams.height = mContext.getResources().getDimensionPixelOffset(R.dimen.px_80);
                layoutParams.setMargins(0, mContext.getResources().getDimensionPixelOffset(R.dimen.px_24), 0, 0);
            }
            mParentCl.setLayoutParams(layoutParams);

            // 点击跳转
            mParentCl.setOnClickListener(v -> {
                // onTextClick is the subclass hook; the mAvailable check is what makes a disabled
                // row ignore clicks.
                if (mAvailable) {
                    onTextClick(model);
                }
            });
            mParentCl.setOnFocusChangeListener((v, f) -> {
                // The focused arrow is tinted with a theme color only for the XZTW build or when
                // the laser gray theme is off; its selected state follows focus in every case.
                if (TvUtil.isXZTW() || !TvUtil.useLaserGrayTheme()) {
                    //西藏电信版本箭头变红
                    if (f) {
                        int designId = TvUtil.isXZTW() ? R.color.color_850000 : R.color.color_00697e;
                        int color = mRightIv.getResources().getColor(designId);
                        mRightIv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    } else {
                        mRightIv.clearColorFilter();
                    }
                }
                mRightIv.setSelected(f);
            });
        }

        /**
         * The cloud record space row is shown only when cloud recording is enabled for the current
         * login type, 2 for private login and 1 otherwise; all other keys are shown.
         */
        protected boolean show(SettingModel settingModel) {
            return !settingModel.key.equals("cloudRecordSpace")
                    || SPUtil.getInstance().getUseCloudRecord(LoginModule.getInstance().isPrivateLogin()
                    ? 2 : 1);
        }

        /**
         * Disabling a row removes focus and click from it and fades it to 60% alpha; enabling it
         * restores all three.
         */
        public void setAvailable(boolean available) {
            mAvailable = available;
            mParentCl.setFocusable(available);
            mParentCl.setClickable(available);
            mParentCl.setAlpha(available ? 1f : 0.6f);
        }
    }

    /**
     * Hint row: a keyless model shows its title string, and the capacity hint collapses itself
     * when there is nothing to show.
     */
    class SettingHintHolder extends AbsSettingHolder {

        TextView mTitleTv;
        LinearLayout mParentLl;

        public SettingHintHolder(@NonNull View itemView) {
            super(itemView);
            mTitleTv = itemView.findViewById(R.id.tv_title);
            mParentLl = (LinearLayout) itemView;
        }

        @Override
        public void onBind(int position) {
            SettingModel model = mSettingModels.get(position);
            if (TextUtils.isEmpty(model.key)) {
                mTitleTv.setText(mTitleTv.getContext().getString(model.title));
            } else if (model.key.equals("meeting_capacity_hint")) {
                ViewGroup.LayoutParams layoutParams = mParentLl.getLayoutParams();
                int loginType = LoginModule.getInstance().isPrivateLogin() ? 2 : 1;
                String message = SPUtil.getInstance().getCapacityHint(loginType);
                String companyMessage = SPUtil.getInstance().getCompanyName();
                // The capacity hint appears only when a hint message is stored for this login type
                // and no company name is set; in every other case the row collapses to zero
                // height.
                if (!TextUtils.isEmpty(message) && TextUtils.isEmpty(companyMessage)) {
                    mParentLl.setVisibility(View.VISIBLE);
                    mTitleTv.setText(message);
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    mParentLl.setVisibility(View.GONE);
                    layoutParams.height = 0;
                }
                mParentLl.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Shows the stored meeting capacity, with a button that opens the capacity dialog.
     */
    class SettingButtonHolder extends AbsSettingHolder implements View.OnClickListener {

        TextView mTitleTv;

        TextView mContentTv;

        FocusButton mPromoteFb;

        public SettingButtonHolder(@NonNull View itemView) {
            super(itemView);
            mTitleTv = itemView.findViewById(R.id.tv_title);
            mContentTv = itemView.findViewById(R.id.tv_content);
            mPromoteFb = itemView.findViewById(R.id.fb_promote);
            mPromoteFb.setOnClickListener(this);
        }

        @Override
        public void onBind(int position) {
            SettingModel model = mSettingModels.get(position);
            mPromoteFb.setCanViewSize(false);

            mTitleTv.setText(BaseSettingFragment.this.getContext().getString(model.title));
            String capacity = String.valueOf(SPUtil.getInstance().getCapacity());
            mContentTv.setText(getString(R.string.capacity, capacity));

            // Commercial builds hide the promote button.
            if (TvUtil.isCommercial()) {
                mPromoteFb.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The dialog is created once per fragment and reused; it is shown before
            // refreshData(0) is called.
            if (mCapacityDialog == null) {
                mCapacityDialog = new ImproveCapacityDialog(BaseSettingFragment.this.getContext());
            }
            mCapacityDialog.show();
            mCapacityDialog.refreshData(0);
        }
    }

    /**
     * Cycles a row through a fixed list of options; showItem holds the option values and mNowPos
     * the index of the current one.
     */
    class SettingFlipperHolder extends AbsSettingFlipperHolder {

        public SettingFlipperHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        protected SettingModel getSettingModel(int position) {
            return mSettingModels.get(position);
        }

        @Override
        public void onBind(SettingModel settingModel) {
            // The base bind runs first, and each known key then picks its option array and current
            // index from stored preferences.
            super.onBind(settingModel);
            if ("muteEnteringMeeting".equals(settingModel.key)) {
                showItem = OPTION_MUTE_MODE;
                mNowPos = SPUtil.getInstance().forceMuteEnter();
            } else if ("allShareDeskTop".equals(settingModel.key)) {
                showItem = OPTION_SHARE;
                // The all-share desktop preference is a boolean mapped to index 1 for true and 0
                // for false.
                mNowPos = SPUtil.getInstance().isAllShareDesktop() ? 1 : 0;
            } else if ("hintEnterExitMeeting".equals(settingModel.key)) {
                showItem = OPTION_HINT_IO;
                mNowPos = SPUtil.getInstance().getMeetingRemind();
            } else if ("audioAlgSelect".equals(settingModel.key)) {
                // 音频算法
                getAudioAlgList();
                // Audio algorithm rows show a description of the algorithm id through RtcUtil and
                // return before the shared text update, because showItem here holds algorithm ids.
                mContentTv.setText(RtcUtil.getAlgDesc(showItem[mNowPos]));
                return;
            } else if( "digital_room_device".equals(settingModel.key)){
                    showItem = OPTION_WALL_CHAR;
                    mNowPos = TvUtil.getWallCharPos(SPUtil.getInstance().getDigitalDevice());
            } else {
                showItem = new int[]{};
            }
            LogUtil.i(TAG, "onBind " + " nowPosition:", mNowPos);
            mContentTv.setText(showItem[mNowPos]);
        }

        /**
         * Fills showItem with the available algorithm ids and points mNowPos at the stored one;
         * example: ids [a, b, c] with c stored give mNowPos 2, and a stored id that is not in the
         * list leaves it at 0.
         */
        private void getAudioAlgList() {
            // 获取当前算法
            int algo = SPUtil.getInstance().getAudioAlgSelect();
            LogUtil.i(TAG, "getAudioAlgList:", algo);
            mNowPos = 0;

            List<Integer> algoList = RtcUtil.getAlgoList();
            showItem = new int[algoList.size()];
            for(int i = 0; i < showItem.length; i ++) {
                showItem[i] = algoList.get(i);
                if (algo == showItem[i]) {
                    mNowPos = i;
                    LogUtil.i(TAG, "getAudioAlgList, mNowPos:", mNowPos);
                }
            }
        }

        /**
         * Reads mNowPos after the base call, stores the choice for its key, and sends one update
         * to the pad; the value sent is the option index unless a key replaces it.
         */
        @Override
        protected void selectOption(int position, SettingModel settingModel) {
            super.selectOption(position, settingModel);
            String subCmd = "setting.common";
            int value = mNowPos;
            String key = settingModel.key;
            if ("muteEnteringMeeting".equals(key)) {
                SPUtil.getInstance().setMuteEnter(mNowPos);

            } else if ("allShareDeskTop".equals(key)) {
                SPUtil.getInstance().setAllShareDesktop(mNowPos == 1);

            } else if ("hintEnterExitMeeting".equals(key)) {
                SPUtil.getInstance().setMeetingRemind(mNowPos);
                // Hint option index 3 is sent to the pad as -1, while the stored preference keeps
                // 3.
                if (mNowPos == 3) {
                    value = -1;
                }

            } else if ("audioAlgSelect".equals(key)) {
                // 更换音频算法
                value = showItem[mNowPos];
                // For audio the stored and sent value is the algorithm id rather than its index,
                // and it goes out as an AV command.
                SPUtil.getInstance().setAudioAlgSelect(value);
                subCmd = "setting.av";
            } else if ("digital_room_device".equals(key)){
                // Device position 0 leaves the video-wall IM, while any later position stores its
                // wall device and updates the IM info.
                SPUtil.getInstance().setDigitalDevice(TvUtil.getWallSpecialDevice(position));
                if(position > 0) {
                    CallIMManager.get().setVideoWallIMInfo();
                }else{
                    CallIMManager.get().leave();
                }
            }
            PairManager.get().sendSet(subCmd, PadController.sp2PadKey(settingModel.key), value);
        }
    }

    class SettingInputHolder extends AbsSettingInputHolder {

        public SettingInputHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        protected SettingModel getSettingModel(int position) {
            return mSettingModels.get(position);
        }

        /**
         * Only the digital room id key is handled, and only when the text is all digits; other
         * text and keys are dropped without feedback.
         */
        @Override
        protected void onSave(int position, String text) {
            SettingModel settingModel = getSettingModel(position);
            if (TextUtils.equals(settingModel.key, "digital_room_id")
            && TextUtils.isDigitsOnly(text)) {
                SPUtil.getInstance().setDigitalGroupId(text);
                CallIMManager.get().setVideoWallIMInfo();
            }
        }


    }

    /**
     * Supplies the cloud record space row's content; subclasses override it, and the default is
     * empty.
     */
    protected String getCloudRecordSpaceContent() {
        return "";
    }

    /**
     * Row type codes matched against SettingModel.type in the adapter; PWD has no matching holder
     * there.
     */
    public @interface ViewType {
        int SWITCH = 0;
        int TEXT = 1;
        int BUTTON = 2;
        int FLIPPER = 3;
        int PWD = 4;
        int HINT = 5;
        int SWITCH_STATUS = 6;
        int INPUT = 7;
    }

    /**
     * Dismisses the capacity dialog when the fragment stops, so it is not left open after the page
     * leaves the screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mCapacityDialog != null) mCapacityDialog.dismiss();
    }
}
