/*
 * Shows the audio settings page, whose root view is an AudioSettingPanel, and lists setting rows
 * in the panel's RecyclerView through SettingAdapter. The rows are the four shared general models,
 * with an audio algorithm row placed first when BaseUtil.isVhd() is true and RtcUtil offers more
 * than one algorithm. EventBus events for automatic mic or speaker changes and HDMI changes are
 * passed to the panel on the main thread. Registration happens in onCreateView and onStart and
 * removal in onStop and onDestroyView, with isRegistered guards so no path registers twice. The
 * panel controller is initialised in onCreateView and released in onDestroy.
 */
package com.zalmevik.tv.videoconference.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.RtcUtil;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.entity.SettingModel;
import com.zalmevik.tv.videoconference.layout.AudioSettingPanel;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;
import com.zalmevik.tv.videoconference.util.HdmiChangeEvent;
import com.zalmevik.tv.videoconference.widget.recycler.FocusLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioFragment extends BaseSettingFragment {
    private static final String TAG = AudioFragment.class.getSimpleName();
    private AudioSettingPanel mPanel;
    private final List<SettingModel> mModelsList;

    /**
     * Static, so every AudioFragment instance lists the same SettingModel objects and any state
     * changed on them is shared.
     */
    private static SettingModel[] sGeneralModels = new SettingModel[] {
            new SettingModel(R.string.noise_cancellation, true, 0,
                "noise_cancellation"),
            new SettingModel(R.string.echo_cancellation, true, 0,
                "echo_cancellation"),
            new SettingModel(R.string.voice_gain, true, 0, "voice_gain"),
            new SettingModel(R.string.music_mode, false, 0,
                "music_mode", R.string.music_mode_desc)
    };

    {
        // Filled at construction so getSettingModels returns a list even before a view exists.
        mModelsList = new ArrayList<>(Arrays.asList(sGeneralModels));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View populate = inflater.inflate(R.layout.fragment_audio, container, false);
        mPanel = (AudioSettingPanel) populate;
        mPanel.getController().init();

            // Rebuilt on each view creation so a recreated view does not add the algorithm row
            // twice; it stays at five rows, not six.
            mModelsList.clear();
            mModelsList.addAll(Arrays.asList(sGeneralModels));
            if (BaseUtil.isVhd() && RtcUtil.getAlgoList().size() > 1) {
                // Index 0 puts the algorithm row above the general rows.
                mModelsList.add(0, new SettingModel(R.string.audio_optimized_algorithm,
                    true, 3, "audioAlgSelect"));
            }

        // Runs after the list is built because it reads getSettingModels.
        initAudioView();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return populate;
    }

    private void initAudioView() {
        // This stores the same list object, so later changes to mModelsList appear here and need
        // notifySettingList to redraw.
        mSettingModels = getSettingModels();
        RecyclerView audioRv = mPanel.getAudioRv();
        audioRv.setLayoutManager(new FocusLinearLayoutManager(getContext(),
                FocusLinearLayoutManager.VERTICAL, false));
        audioRv.setAdapter(new SettingAdapter());
    }

    @Override
    public List<SettingModel> getSettingModels() {
        return mModelsList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Counterpart of the init call in onCreateView.
        mPanel.getController().release();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutoChangeMic(DeviceStatusManager.AutoChangeMicEvent event) {
        mPanel.onSelectMic(event.type, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutoChangeSpeaker(DeviceStatusManager.AutoChangeSpeakerEvent event) {
        mPanel.onSelectSpeaker(event.type, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.i(TAG, "onHiddenChanged:", hidden);
        mPanel.onHiddenChanged(hidden);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPanel.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here as well as in onDestroyView keeps events from reaching the panel
        // while the fragment is stopped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mPanel.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHdmiChange(HdmiChangeEvent event) {
        LogUtil.i(TAG, "onHdmiChange");
        // The speaker label is refreshed from the stored speaker type, not from the event.
        mPanel.refreshSpeakerTv(SPUtil.getInstance().getSpeakerType());
    }

    public void release(){
        // mPanel is set only in onCreateView, so this needs the view to have been created first.
        mPanel.onDestroy();
    }
    @Override
    public void notifySettingList() {
        RecyclerView recyclerView = mPanel.getAudioRv();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // The adapter is null until initAudioView has run.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }
}
