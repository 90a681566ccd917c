/*
 * Shows a dialog that lists meeting service actions as buttons in a vertical RecyclerView. Each
 * show rebuilds mServides, a list of string ids, from the activity's state (sign-in permission,
 * cloud recording, VR switching) and always ends it with "chat". MenuAdapter and MenuHolder turn
 * each id into a label through getMenuText. A click hands the id to the registered
 * ChatButtonLayout.ClickListener and then dismisses the dialog. refreshRecordTime stores the
 * elapsed recording time and redraws only the pause row with a payload, so its label can tick
 * without a full rebind.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.layout.FocusButton;

import java.util.ArrayList;
import java.util.List;

public class ServiceMenuDialog extends BaseMeetingDialog {

    private static final String TAG = "ServiceMenuDialog";
    /**
     * Ordered ids of the rows on screen. A row's index here is both its adapter position and its
     * item id.
     */
    private final List<String> mServides = new ArrayList<>();
    private RecyclerView mMenuRv;
    private MenuAdapter mMenuAdapter;
    private ChatButtonLayout.ClickListener mClickListener;
    private TextView mTitleTv;
    private View mRootView;
    /**
     * Elapsed cloud-recording time that the pause row formats into its label. It stays 0 until
     * refreshRecordTime is first called.
     */
    private long mRecordTime = 0L;

    private RelativeLayout mMenuRl;

    private MeetingActivity mActivity;

    public ServiceMenuDialog(@NonNull MeetingActivity activity) {
        super(activity, R.style.commonDialog);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mic_meun);
        initView();
    }

    /**
     * The order of the checks fixes the row order. For example, with sign-in permission, an
     * authorized customer recording and the other two checks false, the list is sign_in,
     * pause_cloud_record, chat.
     */
    public void refreshData() {
        mServides.clear();
        if (mActivity.hasPermissionSignIn()) {
            mServides.add("sign_in");
        }
        if (mActivity.mRecordingCloud && mActivity.mLocal.mCustomer.isAuthorized()) {
            mServides.add("pause_cloud_record");
        }
        int cloudType = getConferenceManager().getCloudType();
        if (SPUtil.getInstance().getUseCloudRecord(cloudType)) {
            mServides.add("cloud_record");
        }
        if (mActivity.canSwitchVr()) {
            mServides.add("switchVr");
        }
        mServides.add("chat");
        // mMenuRv is null until initView runs from onCreate, so a refresh before the first
        // creation only fills the list.
        if (mMenuRv != null) {
            if (mMenuRv.getAdapter() != null) {
                mMenuRv.getAdapter().notifyDataSetChanged();
            }
        }

    }

    public void show() {
        super.show();
        // Dialog.show runs onCreate on its first call, so the views exist by this point and the
        // adapter gets notified.
        refreshData();
    }

    private void initView() {
        mRootView = findViewById(R.id.root_view);
        mTitleTv = findViewById(R.id.tv_title);
        mTitleTv.setText(R.string.service);
        mMenuRv = findViewById(R.id.rv_menu);
        mMenuRl = findViewById(R.id.layout_menu);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mMenuRv.setLayoutManager(layoutManager);
        mMenuAdapter = new MenuAdapter();
        mMenuRv.setAdapter(mMenuAdapter);
        mRootView.setBackgroundResource(R.drawable.bg_default_blur);
    }

    public void setClickListener(ChatButtonLayout.ClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void refreshRecordTime(long runningTime) {
        mRecordTime = runningTime;
        if (mMenuAdapter != null) {
            // Payload 1 sends onBind down its partial branch, which only resets the text. If the
            // pause row is absent, nothing is redrawn, but the time is kept for the next full
            // bind.
            if (mServides.contains("pause_cloud_record")) {
                mMenuAdapter.notifyItemChanged(mServides.indexOf("pause_cloud_record"), 1);
            }
        }
    }

    /**
     * Ids not matched below fall through to an empty label.
     */
    private String getMenuText(@ChatButtonLayout.Type String id) {
        switch (id) {
            case "chat"://聊天
                return getContext().getString(R.string.btn_chat);
            case "switchVr":
                return getContext().getString(R.string.btn_switch_vr);
            case "sign_in":
                return getContext().getString(mActivity.mIsSigned ? R.string.check_sign_in : R.string.start_sign_in);
            case "cloud_record":
                // Uses the same condition that adds the pause row, so while that row exists this
                // one reads as "finish".
                return getContext().getString(mActivity.mRecordingCloud && mActivity.mLocal.mCustomer.isAuthorized()
                        ? R.string.finish_cloud_record : R.string.cloud_record);
            case "pause_cloud_record":
                // The formatted time fills the format argument of whichever resume or pause string
                // is chosen.
                String timeText = TimeUtil.stampToTime(mRecordTime, true);
                return getContext().getString(mActivity.mPauseCloudRecord ? R.string.resume_cloud_record : R.string.pause_cloud_record
                        , timeText);
        }
        return "";
    }

    @Override
    protected boolean showBack() {
        return true;
    }


    class MenuAdapter extends RecyclerView.Adapter<MenuHolder> {

        public MenuAdapter() {
            // Item ids are plain positions, so the same id can name a different service after
            // refreshData; refreshData handles this with notifyDataSetChanged.
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public MenuHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_participant_menu, viewGroup, false);
            return new MenuHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MenuHolder menuHolder, int i) {
            // A null payload list means a full bind.
            menuHolder.onBind(i, null);
        }

        @Override
        public void onBindViewHolder(@NonNull MenuHolder holder, int position, @NonNull List<Object> payloads) {
            holder.onBind(position, payloads);
        }

        @Override
        public int getItemCount() {
            return mServides.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class MenuHolder extends RecyclerView.ViewHolder {

        FocusButton mButton;

        public MenuHolder(@NonNull View itemView) {
            super(itemView);
            mButton = itemView.findViewById(R.id.fb_mute_title);
        }

        void onBind(int position, List<Object> payloads) {
            String id = mServides.get(position);
            // A full bind sets both the label and the click listener. A payload bind only updates
            // the label and keeps the listener from the earlier full bind. The listener captures
            // the id as it was at bind time.
            if (payloads == null || payloads.size() == 0) {
                mButton.setText(getMenuText(id));
                mButton.setOnClickListener(v -> {
                    if (mClickListener != null) {
                        mClickListener.onClick(id);
                    }
                    // The dialog closes on every click, even when no listener is set.
                    ServiceMenuDialog.this.dismiss();
                });
            } else {
                mButton.setText(getMenuText(id));
            }
        }
    }
}
