/*
 * Shows the general settings list, backed by a static list of SettingModel entries that is built
 * once in the class initializer from device checks and shared by every instance. showDigitalRoom
 * appends or removes two digital-room entries at the end of that list before the base class builds
 * the list, and notifies an existing adapter. The fragment is registered with EventBus while its
 * view exists, so pair events refresh the list. Clicking the "pairInfo" entry opens a PairDialog
 * that is reused.
 */
package com.zalmevik.tv.videoconference.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.SettingTvActivity;
import com.zalmevik.tv.videoconference.dialog.PairDialog;
import com.zalmevik.tv.videoconference.entity.SettingModel;
import com.zalmevik.tv.videoconference.util.TvUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GeneralFragment extends BaseSettingFragment {
    private static final String LOGIN_TAG = "login_tag";
    /**
     * Static, so changes made by showDigitalRoom persist across instances and across recreation of
     * the fragment.
     */
    private static final List<SettingModel> sModelList = new ArrayList<>();
    private PairDialog mPairDialog;

    static {
        // Voice activation is always listed. HD video and ask-for-feedback are added only when
        // TvUtil.isXZTW() is false, and auto receive only when TvUtil.isZigongPolice() is also
        // true. Auto update and pairing are added when BaseUtil.isMeetingBox() is true.
        sModelList.add(new SettingModel(R.string.voice_incentive, true, 0, "voice_activate", R.string.voice_incentive_describe));
        if (!TvUtil.isXZTW()) {
            sModelList.add(new SettingModel(R.string.enable_hd_video, false, 0, "heigh_resolution", R.string.hd_video_decribe));
            sModelList.add(new SettingModel(R.string.ask_for_feedback_when_conference_finished, false, 0, "ask_for_feedback"));
            if (TvUtil.isZigongPolice()) {
                sModelList.add(new SettingModel(R.string.receive_automatically, true, 0, "zg_auto_receive_call"));
            }
        }
        if (BaseUtil.isMeetingBox()) {
            sModelList.add(new SettingModel(R.string.auto_update, true, 0, "auto_update"));
            sModelList.add(new SettingModel(R.string.meetting_control_pair, 1, "pairInfo"));
        }
    }

    public static GeneralFragment newInstance(boolean isLogin) {
        GeneralFragment fragment = new GeneralFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(LOGIN_TAG, isLogin);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        // adds or removes the digital room entries before the list is built
        showDigitalRoom(SPUtil.getInstance().getDigitalRoom());
        super.initView();
        // Pushes the list down by the px_120 dimension.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mCommonRv.getLayoutParams();
        layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.px_120);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void initBundle(Bundle bundle) {
        super.initBundle(bundle);
        // The login flag decides whether the settings list or the login button is visible.
        boolean isLogin = bundle.getBoolean(LOGIN_TAG);
        if (isLogin) {
            mCommonRv.setVisibility(View.VISIBLE);
            mLoginFb.setVisibility(View.GONE);
        } else {
            mCommonRv.setVisibility(View.GONE);
            mLoginFb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTextClick(SettingModel model) {
        // Only the entry with the "pairInfo" key reacts to a text click.
        if (TextUtils.equals(model.key, "pairInfo")) {
            showPairDialog();
        }
    }

    private void showPairDialog() {
        // The dialog is created once and reused on later clicks.
        if (mPairDialog == null) {
            mPairDialog = new PairDialog((SettingTvActivity) getActivity());
        }
        mPairDialog.show();
    }

    /**
     * Detects the entries by checking only whether the last item has the "digital_room_device"
     * key, so the list must not be empty. For example, with 5 entries, showing adds 2 and notifies
     * an insert at 5 with count 2. Hiding a 7-entry list removes both entries, counts oldSize down
     * to 5, and notifies a removal at 5 with count 2.
     */
    public void showDigitalRoom(boolean show) {
        int oldSize = sModelList.size();
        boolean has = sModelList.get(sModelList.size() - 1).key.equals("digital_room_device");
        LogUtil.i(TAG, "showDigitalRoom:", show, ", has:", has);
        if (show) {
            if (!has) {
                sModelList.add(new SettingModel(R.string.digital_room_mid, 7, "digital_room_id"));
                sModelList.add(new SettingModel(R.string.digital_room_device, 3, "digital_room_device"));
                // appended at the end, refresh the UI
                if (mCommonRv.getAdapter()!=null) {
                    mCommonRv.getAdapter().notifyItemRangeInserted(oldSize, 2);
                }
            }
        } else {
            if (has) {
                int removeCount = 0;
                Iterator<SettingModel> iterator = sModelList.iterator();
                while (iterator.hasNext()) {
                    SettingModel next = iterator.next();
                    if ("digital_room_id".equals(next.key) ||
                            "digital_room_device".equals(next.key)) {
                        iterator.remove();
                        removeCount++;
                        oldSize--;
                    }
                }
                if (mCommonRv.getAdapter()!=null) {
                    mCommonRv.getAdapter().notifyItemRangeRemoved(oldSize, removeCount);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPairUpdate(PairManager.PairEvent event) {
        // Rebinds every row on the main thread so the pairing entry reflects the new pair state.
        mCommonRv.getAdapter().notifyDataSetChanged();
    }

    @Override
    public List<SettingModel> getSettingModels() {
        // Returns the shared static list itself, so the base class sees the changes made by
        // showDigitalRoom.
        return sModelList;
    }

    /**
     * Closes the pair dialog only when it exists and is showing.
     */
    public void dismissAllDialog() {
        if (mPairDialog != null && mPairDialog.isShowing()) {
            mPairDialog.dismiss();
        }
    }
}
