/*
 * A settings dialog with a vertical tab column (basic, audio, video) whose focused tab chooses one
 * of three content views: the inherited option list, an audio panel or a video panel. Focusing a
 * tab calls showTabOption, which restores or resets the microphone, closes the camera preview and
 * toggles which view is visible. Microphone tests pause the meeting's mic through mMeetAct, and
 * resumeMeetingMic gives it back afterwards. While shown, the dialog listens for device-change
 * callbacks and EventBus auto-switch events; dismiss removes these and returns the camera to the
 * meeting. The direct* methods let a paired pad drive the panels, and each posts its work to the
 * main thread.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;
import com.zalmevik.tv.videoconference.business.PadController;
import com.zalmevik.tv.videoconference.entity.SettingModel;
import com.zalmevik.tv.videoconference.layout.AudioSettingPanel;
import com.zalmevik.tv.videoconference.layout.VideoSettingPanel;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.recycler.FocusKeepRecyclerView;
import com.zalmevik.tv.videoconference.widget.recycler.FocusLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InnerSettingDialog2 extends InnerSettingBaseDialog implements View.OnClickListener, ConferenceManager.DeviceChangeCallback {
    private static final String TAG="InnerSettingDialog2";

    FocusKeepRecyclerView mTabRv;
    /**
     * Filled only by refreshTab, so it stays empty until hasAuthorized has run. A tab's list index
     * is its adapter position, and its string is its row tag and the source of its item id.
     */
    private final List<String> mTabList  = new ArrayList<>();
    /**
     * The tab whose content is on show, or empty when none is. show() empties it on purpose so
     * that the same-tab guard in showTabOption lets the tab be applied again.
     */
    private String mPreTab               = "";
    AudioSettingPanel mAudioPanel;
    VideoSettingPanel mVideoPanel;

    /**
     * Set in beforeRecord and cleared when resumeMeetingMic runs.
     */
    public boolean mTestingMic = false;
    public InnerSettingDialog2(@NonNull Context context) {
        super(context);
        create(true);
    }

    @Override
    public void onDeviceChange(String deviceId, HiCloudRTCBase.DeviceType type, HiCloudRTCBase.DeviceState state) {
        //摄像头断开连接
        if(isShowing() && mVideoPanel.getVisibility()== View.VISIBLE){
            if(state== HiCloudRTCBase.DeviceState.Close){
                    mMeetAct.runOnUiThread(()-> {
                        mVideoPanel.init();
                        mVideoPanel.initCamera(0L);
                    });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_inner_setting2);
        initView();
    }

    @Override
    public boolean onActivityStart() {
        if (TextUtils.equals(mPreTab, Tab.VIDEO)) {
            mVideoPanel.initCamera(1000);
            return true;
        }
        return false;
    }

    @Override
    protected void initView() {
        super.initView();
        mTabRv          = findViewById(R.id.rv_tab);
        mAudioPanel     = findViewById(R.id.sp_audio);
        mVideoPanel     = findViewById(R.id.sp_video);
        initTab();
        // Focus is requested in a post so that it runs after the tab list has been laid out.
        mTabRv.post(()-> {
            mTabRv.requestFocus();
        });
        mAudioPanel.getController().init();
        mAudioPanel.setActionListener(new AudioSettingPanel.ActionListener() {
            // Before the panel records or changes the microphone, the meeting's microphone is
            // stopped so the two don't compete. beforeChangeMic also sets the inherited
            // mMicChanged, which resumeMeetingMic later reports to the activity.
            @Override public void beforeRecord() {
                mTestingMic = true;
                mMeetAct.onStopMicAvoidConflict();
            }
            @Override public void beforeChangeMic() {
                mMicChanged = true;
                mMeetAct.onStopMicAvoidConflict();
            }
            @Override public void afterDetectMic() {
                // After a mic test, giving the mic back to the meeting is posted to the main
                // thread.
                TaskService.getInstance().postTaskInMain(InnerSettingDialog2.this::resumeMeetingMic);
            }
        });

        RecyclerView audioRv = mAudioPanel.getAudioRv();
        audioRv.setLayoutManager(new FocusLinearLayoutManager(getContext(),FocusLinearLayoutManager.VERTICAL,false));
        SettingAdapter settingAdapter = new SettingAdapter();
        audioRv.setAdapter(settingAdapter);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        if (mAudioPanel.getVisibility() == View.VISIBLE) {
            RecyclerView.Adapter adapter = mAudioPanel.getAudioRv().getAdapter();
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        } else if (mVideoPanel.getVisibility() == View.VISIBLE) {
            mVideoPanel.refreshCameraAdapter();
            mVideoPanel.getController().setPreviewMirror();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // On isC8C9 devices, raw key code 278 refreshes the video panel after a 1000 ms delay,
            // if it is shown, and then sends the pad's built-in camera type to the paired device.
            // On isVhdT devices, 288 refreshes it at once. Either way the event still goes on to
            // super.
            if (BaseUtil.isC8C9() && event.getKeyCode() == 278) {
                mTabRv.postDelayed(() -> {
                    if (mVideoPanel.isShown()) {
                        refreshData();
                    }
                    PairManager.get().sendSet("meeting.av", "builtCameraType", VideoSettingPanel.getPadBuiltCameraType());
                }, 1000);
            }
            if (BaseUtil.isVhdT() && event.getKeyCode() == 288) {
                if (mVideoPanel.isShown()) {
                    refreshData();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected List<SettingModel> getSettingModels() {
        // While the audio panel is visible, the option models come from sAudioModelList instead of
        // the base list.
        if (mAudioPanel.getVisibility() == View.VISIBLE) {
            return sAudioModelList;
        }
        return super.getSettingModels();
    }

    public void initTab(){
        // Turning off vertical scrolling keeps the tab column still, so each row's child index
        // matches its adapter position, which the focus handler relies on.
        FocusLinearLayoutManager layoutManager = new FocusLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false) {
            @Override public boolean canScrollVertically() {
                return false;
            }
        };
        mTabRv.setLayoutManager(layoutManager);
        // 计算tab item间距
        Resources resources = getContext().getResources();
        int dimen8 = resources.getDimensionPixelOffset(R.dimen.px_8);
        RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each row gets px_8 above and below, so two neighbouring tabs are two px_8 apart
                // (8 + 8).
                outRect.top = outRect.bottom = dimen8;
            }
        };
        mTabRv.addItemDecoration(decoration);
        TabAdapter adapter = new TabAdapter();
        mTabRv.setAdapter(adapter);
    }

    public void hasAuthorized(boolean flag){
        // The rebuild runs after layout. refreshTab adds the same three tabs whatever flag is, so
        // flag only affects focus. By Java precedence the condition reads isEmpty || (!flag &&
        // mShowAdvance): focus goes to the tab list when no tab has been shown yet, or when access
        // is refused while advanced options are on show.
        mTabRv.post(()-> {
            refreshTab();
            mTabRv.getAdapter().notifyDataSetChanged();
            if (TextUtils.isEmpty(mPreTab) || !flag && mShowAdvance) {
                mTabRv.requestFocus();
            }
        });
    }

    private void refreshTab() {
        // Clearing first means repeated calls never duplicate tabs. ADVANCE and DIAGNOSE are never
        // added here.
        mTabList.clear();
        mTabList.add(Tab.BASIC);
        mTabList.add(Tab.AUDIO);
        mTabList.add(Tab.VIDEO);
    }

    /**
     * Becomes true the first time the video tab is opened without camera permission, so later
     * visits call checkPermission instead of init again.
     */
    private boolean mHaveInitVideo         = false;

    private void resumeMeetingMic(){
        mTestingMic = false;

        // Read before reset(). A recording in progress delays the restore by 500 ms; otherwise it
        // runs with 0 ms delay.
        boolean actionFire = mAudioPanel.isRecording();

        mAudioPanel.reset();

        // 录音中时延迟处理
        TaskService.getInstance().postTaskInMain(() -> {
            boolean hasMic = DeviceStatusManager.hasMic();

            LogUtil.i(TAG, "resumeMeetingMic, hasMic:", hasMic);
            // The activity learns whether the mic changed and whether one is present, and reopens
            // it only if one exists. mMicChanged is cleared last, so one change is reported only
            // once.
            mMeetAct.onMicChange(mMicChanged, hasMic);

            // 恢复视频会议对于麦克风的使用
            if (hasMic) {
                mMeetAct.reOpenMic();
            }

            mMicChanged =false;
        }, actionFire ? 500 : 0);
    }

    private void resumeMeetingCamera(){
        // Closes the preview, then tells the activity on its UI thread that the settings no longer
        // hold the camera (onCameraChange(false)).
        mVideoPanel.closeCamera(result->mMeetAct.runOnUiThread(()-> mMeetAct.onCameraChange(false)));
    }

    public void showTabOption(int index){
        LogUtil.i(TAG, "showTabOption:", index, ", pre:", mPreTab);
        // Choosing the tab that is already on show does nothing, so focusing it again doesn't
        // reset the panels. index must be a valid position in mTabList, or get throws.
        if (TextUtils.equals(mPreTab, mTabList.get(index))) {
            return;
        }
        mPreTab = mTabList.get(index);

        String tab = mTabList.get(index);
        //切换tab时重置mic
        if(mMicChanged){
            resumeMeetingMic();
        } else {
            //恢复录音按钮
            mAudioPanel.reset();
        }
        mVideoPanel.closeCamera(null);
        switch (tab) {
            case Tab.BASIC:
            case Tab.ADVANCE:
                // The inherited mShowAdvance is set from the tab, so the refreshData below loads
                // either the basic or the advanced options.
                mShowAdvance = tab.equals(Tab.ADVANCE);
                mAudioPanel.setVisibility(View.GONE);
                mVideoPanel.setVisibility(View.GONE);
                mOptionRv.setVisibility(View.VISIBLE);
                refreshData();
                break;
            case Tab.AUDIO:
                mOptionRv.setVisibility(View.GONE);
                mVideoPanel.setVisibility(View.GONE);
                mAudioPanel.setVisibility(View.VISIBLE);
                mAudioPanel.refreshSelectOption();
                break;
            case Tab.VIDEO:
                mOptionRv.setVisibility(View.GONE);
                mAudioPanel.setVisibility(View.GONE);
                mVideoPanel.setVisibility(View.VISIBLE);
                // The activity is told that the settings are using the camera. If RTC already
                // holds the camera, no preview is opened. If checkLackPermission(1) returns a
                // non-empty list, the panel is initialized the first time and asked to check
                // permission on later visits, with no preview. Otherwise the preview opens through
                // initCamera(0).
                boolean rtcUseCamera = getConferenceManager().rtcUseCamera();
                LogUtil.i(TAG, "showTabOption camera using:", rtcUseCamera);
                mMeetAct.onCameraChange(true);
                if (rtcUseCamera) {
                    break;
                }
                if (BaseTvActivity.checkLackPermission(1).size() > 0) {
                    if (mHaveInitVideo) {
                        mVideoPanel.checkPermission();
                    } else {
                        mVideoPanel.init();
                        mHaveInitVideo = true;
                    }
                    break;
                }
                mVideoPanel.init();
                mVideoPanel.initCamera(0);
                break;
        }
    }

    /**
     * One row of the tab column. Its focus listener switches tabs, and its selected state marks
     * the tab on show while focus is elsewhere.
     */
    class TabHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView mTabIv;
        TextView  mTabTv;
        RelativeLayout mRootView;
        String mType;
        View mUpgradeView;
        public TabHolder(View itemView) {
            super(itemView);
            mTabIv     = itemView.findViewById(R.id.iv_tab_icon);
            mTabTv     = itemView.findViewById(R.id.tv_tab);
            mRootView  = itemView.findViewById(R.id.rl_setting_tab);
            mUpgradeView = itemView.findViewById(R.id.view_unread);
            mRootView.setOnClickListener(this);
            mRootView.setSelected(false);

            if (TvUtil.isXZTW()) {
                // On isXZTW devices, the tab text uses a color state list, so its color follows
                // the row's state.
                ColorStateList colorStateList = InnerSettingDialog2.this.getContext().getResources().getColorStateList(R.color.item_tab_text);
                mTabTv.setTextColor(colorStateList);
            }
        }

        public void onBind(int pos) {
            String type = mTabList.get(pos);
            mType = type;
            // Each tab type is turned into an icon resource id through a theme attribute, so the
            // icon can differ by theme.
            TypedValue typedValue = new TypedValue();
            switch (type) {
                case Tab.BASIC:
                    InnerSettingDialog2.this.getContext().getTheme().resolveAttribute(R.attr.ic_tab_basic, typedValue, true);
                    mTabTv.setText(R.string.basic_setup);
                    break;
                case Tab.ADVANCE:
                    InnerSettingDialog2.this.getContext().getTheme().resolveAttribute(R.attr.ic_tab_advance, typedValue, true);
                    mTabTv.setText(R.string.advanced_setup);
                    break;
                case Tab.AUDIO:
                    InnerSettingDialog2.this.getContext().getTheme().resolveAttribute(R.attr.ic_tab_audio, typedValue, true);
                    mTabTv.setText(R.string.tab_audio);
                    break;
                case Tab.VIDEO:
                    InnerSettingDialog2.this.getContext().getTheme().resolveAttribute(R.attr.ic_tab_video, typedValue, true);
                    mTabTv.setText(R.string.tab_video);
                    break;
            }
            mTabIv.setImageResource(typedValue.resourceId);
            // The tag is the tab string, which selectTab uses to find this row.
            mRootView.setTag(type);
            mRootView.setOnFocusChangeListener((v, hasFocus)->{
                // pos is fixed when the row is bound, so it is checked against the current list
                // size before indexing.
                if(pos >= mTabList.size()) {
                    LogUtil.i(TAG, "onFocusChange indexOutOfBounds, pos:", pos);
                    return;
                }
                boolean isSelected = TextUtils.equals(mTabList.get(pos), mPreTab);
                LogUtil.i(TAG, "onFocusChange, pos:", pos, ", preIndex : ", mPreTab, ", isFocus:", hasFocus, ", isSelected:", isSelected);
                ViewUtil.setViewSize(v);

                mTabIv.setSelected(hasFocus);
                if (hasFocus) {
                    //上一个focus
                    if (!TextUtils.isEmpty(mPreTab) && !isSelected) {
                        int preIndex = mTabList.indexOf(mPreTab);
                        if (preIndex != -1) {
                            View child = mTabRv.getChildAt(preIndex);
                            RelativeLayout item = child.findViewById(R.id.rl_setting_tab);
                            item.setSelected(false);
                        }
                    }
                    showTabOption(pos);
                } else {
                    // On focus loss, the row stays selected only if its tab is the one still on
                    // show, so the current tab stays marked while focus is in the content.
                    v.setSelected(isSelected);
                    mTabIv.setSelected(false);
                }
            });
            mRootView.setOnKeyListener((v, keyCode, event) -> {
                // Pressing right on a basic or advanced tab moves focus into the option list.
                // Other tabs return false and leave the key to the default focus search.
                if (Tab.BASIC.equals(mType) || Tab.ADVANCE.equals(mType)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            mOptionRv.requestFocus();
                            return true;
                        }
                    }
                }
                return false;
            });
        }

        @Override
        public void onClick(View v) {
            v.requestFocus();
        }
    }

    class TabAdapter extends RecyclerView.Adapter<TabHolder>{
        public TabAdapter() {
            // Stable ids come from the tab string's hashCode in getItemId.
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_setting_tab, parent, false);
            return new TabHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TabHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return mTabList.size();
        }

        @Override
        public long getItemId(int position) {
            return mTabList.get(position).hashCode();
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull TabHolder holder) {
            // Clearing the selected state on detach keeps a reused row from showing an old
            // selection.
            holder.mRootView.setSelected(false);
            super.onViewDetachedFromWindow(holder);
        }
    }

    // 自动切换音频设备
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutoChangeMic(DeviceStatusManager.AutoChangeMicEvent event) {
        mAudioPanel.onSelectMic(event.type, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutoChangeSpeaker(DeviceStatusManager.AutoChangeSpeakerEvent event) {
        mAudioPanel.onSelectSpeaker(event.type, false);
    }

    @Override
    public void onClick(View v) {
        v.requestFocus();
    }

    // PAD下透传指令
    public void directSetMic(@ConferenceManager.MicType int type) {
        TaskService.getInstance().postTaskInMain(() -> {
            mAudioPanel.onSelectMic(type, false);
        });
    }

    public void directSetSpeaker(@ConferenceManager.SpeakerType int type) {
        TaskService.getInstance().postTaskInMain(() -> {
            mAudioPanel.onSelectSpeaker(type);
        });
    }

    public void directSetCamera(int id) {
        // A camera switch from the pad is applied only while the dialog is showing with the video
        // panel visible; the pad's id is first mapped through PadController.pairId2CameraId.
        if (isShowing() && mVideoPanel.getVisibility() == View.VISIBLE) {
            TaskService.getInstance().postTaskInMain(() -> {
                int cameraId = PadController.pairId2CameraId(id);
                mVideoPanel.switchCamera(cameraId);
            });
        }
    }

    /**
     * Starts the panel's speaker test on the main thread at the pad's request.
     */
    public void directTestSpeaker() {
        TaskService.getInstance().postTaskInMain(() -> mAudioPanel.testSpeaker());
    }

    /**
     * Starts the panel's mic test on the main thread at the pad's request.
     */
    public void directTestMic() {
        TaskService.getInstance().postTaskInMain(() -> mAudioPanel.testMic());
    }

    @Override
    public void show() {
        super.show();
        LogUtil.i(TAG, "show");
        // Emptying mPreTab before showTabOption gets past its same-tab guard, so the last tab's
        // content is applied again, for example reopening the camera preview.
        int index = mTabList.indexOf(mPreTab);
        mPreTab = "";
        if (index != -1) {
            showTabOption(index);
        }
        // The isRegistered check stops a second register call, which EventBus would reject with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        getConferenceManager().setDeviceChangeCallback(this);
    }

    @Override
    public void dismiss() {
        LogUtil.i(TAG, "dismiss");
        super.dismiss();
        // After the dialog closes, the camera goes back to the meeting, the audio panel is reset,
        // and the device callback and EventBus subscription are removed, which undoes show().
        resumeMeetingCamera();
        mAudioPanel.reset();
        ConferenceManager manager = getConferenceManager();
        manager.removeDeviceChangeCallback(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void pause(){
        mAudioPanel.onPause();
    }

    @Override
    public void release(){
        // Releases the audio controller and the video panel; the inherited release is not called.
        mAudioPanel.getController().release();
        mVideoPanel.release();
    }

    /**
     * String constants used as tab ids and as row tags; the annotation type also marks parameters
     * such as selectTab's.
     */
    public @interface Tab {
        String BASIC    = "basic";
        String ADVANCE  = "advance";
        String DIAGNOSE = "diagnose";
        String AUDIO    = "audio";
        String VIDEO    = "video";
    }

    public void selectTab(@Tab String type) {
        // The 50 ms delay lets rows be attached before lookup. If no row carries the tag, as with
        // ADVANCE, which refreshTab never adds, nothing happens.
        mTabRv.postDelayed(() -> {
            View item = mTabRv.findViewWithTag(type);
            if (null != item) {
                item.requestFocus();
            }
        }, 50);
    }
}
