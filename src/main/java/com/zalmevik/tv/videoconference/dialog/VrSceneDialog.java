/*
 * Shows a three-column grid of virtual scenes in a dialog and, on confirm, asks the conference to
 * switch to the chosen one. show() takes the scene list with the current scene id and mode, picks
 * the first selection, rebinds the grid and focuses that cell after layout. The selected adapter
 * position lives in mSelectPos, which the dialog and every SceneHolder share. Clicking a cell
 * moves it through selectAt() and redraws the old and new check marks. Confirm passes mSelectPos
 * to switchScene(), which sends a request only when the scene differs from the active one and no
 * share is running.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.img.ImgUtil;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.business.VirtualSceneManager;
import com.zalmevik.tv.videoconference.entity.VrSceneData;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 虚拟场景选择弹窗
 */
public class VrSceneDialog extends BaseMeetingDialog implements View.OnClickListener {
    private static final String TAG = "VrSceneDialog";
    private MeetingActivity mMeetingActivity;
    private List<VrSceneData> vrScenes;
    private FocusButton mConfirmBtn, mCancelBtn;
    private RecyclerView mGridRv;
    /**
     * Holder that last drew the selected check mark; selectAt() refreshes it so the old mark
     * clears when the selection moves.
     */
    private SceneHolder lastSelectHolder;
    /**
     * Adapter position of the selected scene, not a scene id; switchScene() maps it to an id.
     */
    private int mSelectPos;
    private SceneAdapter sceneAdapter;

    public VrSceneDialog(@NonNull MeetingActivity meetingActivity, List<VrSceneData> vrScenes) {
        super(meetingActivity, R.style.commonDialog);
        this.mMeetingActivity = meetingActivity;
        this.vrScenes = vrScenes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vr_scene);
        initView();
    }

    private void initView() {
        mConfirmBtn = findViewById(R.id.fb_confirm);
        mCancelBtn = findViewById(R.id.fb_cancel);
        mConfirmBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mGridRv = findViewById(R.id.rv_vr_scene);
        mGridRv.setLayoutManager(new GridLayoutManager(mMeetingActivity, 3));
        sceneAdapter = new SceneAdapter();
        mGridRv.setAdapter(sceneAdapter);
    }

    public void show(List<VrSceneData> vrScenes, int sceneId, int sceneMode) {
        // A null or empty list means the dialog is not shown at all.
        if (vrScenes == null || vrScenes.isEmpty()) return;
        this.vrScenes = vrScenes;
        super.show();
        // Views only exist after onCreate, which the first super.show() call triggers, so this
        // check has to follow the show call.
        if (mGridRv == null || sceneAdapter == null) return;
        // The first entry whose id equals sceneId wins and ends the search. Failing that, the last
        // entry whose mode equals sceneMode wins, and failing both, position 0. Example: ids
        // [0,5,7] with modes [2,1,1] and sceneId 9, sceneMode 1 give 2; sceneId 5 gives 1.
        mSelectPos = 0;
        for (int i = 0; i < vrScenes.size(); i++) {
            VrSceneData vrScene = vrScenes.get(i);
            LogUtil.d(TAG, "show index:", i, " id:", vrScene.id, " mod:", vrScene.mode);
            if (vrScene.id == sceneId) {
                mSelectPos = i;
                break;
            } else if (vrScene.mode == sceneMode) {
                mSelectPos = i;
            }
        }
        LogUtil.d(TAG, "show id:", sceneId, " mod:", sceneMode, " selectPos:", mSelectPos);
        // Rebinding every cell redraws the check marks for the new mSelectPos.
        sceneAdapter.notifyDataSetChanged();
        // Posted so the scroll and holder lookup run after the rebind is laid out; if the holder
        // is still not laid out it is null and focus stays where binding left it.
        mGridRv.post(()->{
            mGridRv.scrollToPosition(mSelectPos);
            SceneHolder holder = (SceneHolder) mGridRv.findViewHolderForAdapterPosition(mSelectPos);
            if (holder != null) {
                holder.clRoot.requestFocus();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss the dialog; only confirm applies the selection first.
        if (v.getId() == R.id.fb_confirm) {
            switchScene(mSelectPos);
        }
        dismiss();
    }

    public void switchScene(int selectIndex) {
        // Out-of-range indices are ignored. Index 0 always maps to scene id 0, whatever that entry
        // holds, which matches the empty entry VrSceneData.trans puts first.
        if (selectIndex < 0 || selectIndex >= vrScenes.size()) return;
        int sceneId;
        int oldSceneId = VirtualSceneManager.get().vrSceneId();
        if (selectIndex == 0) {
            sceneId = 0;
        } else {
            sceneId = vrScenes.get(selectIndex).id;
        }
        // No request is sent when the target equals the scene VirtualSceneManager reports as
        // active.
        boolean switchScene = oldSceneId != sceneId;
        LogUtil.i(TAG, "switchScene change:", switchScene, " index:", selectIndex);
        if (!switchScene) return;
        // Switching is allowed only while neither kind of share is running; otherwise a toast is
        // shown and nothing is sent.
        if (mMeetingActivity.notShare() && !mMeetingActivity.isSecondShare()) {
            ConferenceManager conferenceManager = mMeetingActivity.getConferenceManager();
            // Scene 0 goes out as one command with an empty payload. Any other scene goes out as a
            // different command carrying JSON such as {"scene_id":5,"scene_mode":1}.
            if (sceneId == 0) {
                conferenceManager.manageMeetingRight("011620", "");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("scene_id", sceneId);
                    jsonObject.put("scene_mode", vrScenes.get(selectIndex).mode);
                    conferenceManager.manageMeetingRight("011621", jsonObject.toString());
                } catch (JSONException e) {
                    LogUtil.e(TAG, "change scene error:", e);
                }
            }
        } else {
            ToastUtil.showTV(R.string.not_switch_in_share_mode);
        }
    }

    private void selectAt(int position) {
        // Clicks on the already selected cell do nothing. Otherwise the index changes first, so
        // the old holder's refreshCheck() no longer matches and shows the off image; the click
        // handler then refreshes the new holder.
        if (mSelectPos == position) return;
        mSelectPos = position;
        if (lastSelectHolder != null) {
            lastSelectHolder.refreshCheck();
        }
    }

    private class SceneAdapter extends RecyclerView.Adapter<SceneHolder> {

        public SceneAdapter() {
            // Stable ids come from scene ids, so every id in the list must be distinct for
            // RecyclerView to tell items apart.
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public SceneHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vr_scene, parent, false);
            return new SceneHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SceneHolder holder, int position) {
            holder.bindData(getItem(position));
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return vrScenes == null ? 0 : vrScenes.size();
        }

        private VrSceneData getItem(int position) {
            return vrScenes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).id;
        }
    }

    private class SceneHolder extends RecyclerView.ViewHolder {
        public View clRoot;
        private View flRoot;
        private ImageView ivScene, ivDesk, ivCheck;
        private TextView tvScene;

        public SceneHolder(@NonNull View itemView) {
            super(itemView);
            // Keeps this holder out of RecyclerView's recycle pool, so it is not rebound to
            // another position.
            setIsRecyclable(false);
            clRoot = itemView.findViewById(R.id.cl_root);
            flRoot = itemView.findViewById(R.id.rl_scene);
            ivScene = itemView.findViewById(R.id.iv_scene);
            ivDesk = itemView.findViewById(R.id.iv_desk);
            ivCheck = itemView.findViewById(R.id.iv_select);
            tvScene = itemView.findViewById(R.id.tv_scene_name);
            // On focus gain or loss, resizes the cell through ViewUtil.setViewSize and scrolls the
            // grid so the focused cell stays in view.
            flRoot.setOnFocusChangeListener((view, hasFocus)->{
                LogUtil.d(TAG, "item focus change:", hasFocus, " index:", getAdapterPosition());
                ViewUtil.setViewSize(clRoot, hasFocus, false);
                // 选中项使用更高透明度
                tvScene.setAlpha(hasFocus ? 0.9F : 0.8F);
                mGridRv.scrollToPosition(getAdapterPosition());
            });
            flRoot.setOnClickListener(view->{
                // selectAt() clears the old mark; refreshCheck() then sets this one and records
                // this holder as lastSelectHolder.
                selectAt(getAdapterPosition());
                refreshCheck();
            });
        }

        public void bindData(VrSceneData scene) {
            int position = getAdapterPosition();
            // A negative position (NO_POSITION) means the holder is not attached to adapter data,
            // so binding is skipped.
            if (scene == null || position < 0) return;
            // Every bind requests focus, so the last bound cell keeps focus until the task posted
            // by show() moves it to the selected cell.
            flRoot.requestFocus();
            String commonTitle = tvScene.getResources().getString(R.string.common_meeting);
            String urlBg = scene.urlBg;
            String deskBg = scene.urlDesk;
            // A scene without param shows the shared common meeting title instead of its own
            // title.
            String title = !TextUtils.isEmpty(scene.param) ? scene.title : commonTitle;
            tvScene.setText(title);
            // A missing background falls back to the bundled image, and a missing desk image hides
            // the desk layer.
            if (TextUtils.isEmpty(urlBg)) {
                ivScene.setImageResource(R.drawable.ic_common_meeting);
            } else {
                ImgUtil.load(ivScene, urlBg);
            }
            if (TextUtils.isEmpty(deskBg)) {
                ivDesk.setVisibility(View.GONE);
            } else {
                ivDesk.setVisibility(View.VISIBLE);
                ImgUtil.load(ivDesk, deskBg);
            }
            refreshCheck();
        }

        public void refreshCheck() {
            // Compares the live adapter position with mSelectPos, so the result follows any change
            // selectAt() makes.
            boolean isSelect = getAdapterPosition() == mSelectPos;
            ivCheck.setImageResource(isSelect ? R.drawable.ic_scene_select : R.drawable.check_vr_scene_off);
            if (isSelect) {
                lastSelectHolder = this;
            }
        }
    }
}
