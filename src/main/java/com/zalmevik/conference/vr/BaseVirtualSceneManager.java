/*
 * Lays out a virtual meeting scene and animates a microphone indicator for each user. Subclasses
 * supply the scene layout through getSceneRes(), which checkVrParent() inflates into slot 0 of
 * mParent, and they fill the seat, mic and name-card maps. Audio reports go from
 * onUserAudioVolume() to changeMicState(), which shows a level icon at once and hides it through
 * hideMicHandler after a second of silence. signSuccess() acts only in scene 7: it silences all
 * mics, slides seats 1 and 2 and the desk, and 1.5 s later shows the success animation and sets
 * signSuccess, after which every volume report counts as silence.
 */
package com.zalmevik.conference.vr;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.LevelImageUtil;
import com.zalmevik.conference.vr.widget.NameCardHolder;
import com.zalmevik.conference.widget.SignSuccessAnimView;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;

import java.util.Arrays;
import java.util.List;

public abstract class BaseVirtualSceneManager {
    private static final String TAG = BaseVirtualSceneManager.class.getSimpleName();
    protected static final int MOVE_DURATION = 500;
    protected static final float MAX_FRAME_MEMORY = 40 * 1000 * 1000; // 40M

    protected VirtualSceneData mDynamicData;
    protected ViewGroup mParent;
    protected Point screen;
    public boolean signSuccess = false;
    protected String extraIds = null;

    protected final Point design = new Point();
    /**
     * runMoveAnim reads keys 1 and 2 as the left and right seat.
     */
    protected final ArrayMap<Integer, RelativeLayout> mSeatMap = new ArrayMap<>();
    /**
     * Keyed by user id; each ImageView's Integer tag, when present, is the message code of its
     * pending hide in hideMicHandler.
     */
    protected final ArrayMap<String, ImageView> mMicIvs = new ArrayMap<>();
    protected final ArrayMap<String, NameCardHolder> mNameCards = new ArrayMap<>();

    protected ArrayMap<String, Integer> mExtraIndexMap = new ArrayMap<>();

    protected ImageView deskIv;
    protected SignSuccessAnimView faSuccess;
    protected RelativeLayout layerName;
    protected RecyclerView rvAll;

    protected RelativeLayout.LayoutParams createLayoutParams() {
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    /**
     * A null or empty report, or any report once signSuccess is set, counts as silence for every
     * known mic, so each is scheduled to hide rather than hidden at once; otherwise only users in
     * the report change, and null entries are skipped.
     */
    public void onUserAudioVolume(final List<HiCloudRTCBase.AudioVolumeInfo> audioVolumes) {
        if (audioVolumes == null || audioVolumes.isEmpty() || signSuccess) {
            for (String userId : mMicIvs.keySet()) {
                changeMicState(userId, 0);
            }
        } else {
            for (HiCloudRTCBase.AudioVolumeInfo volume : audioVolumes) {
                if (volume == null) continue;
                changeMicState(volume.userId, volume.volume);

            }
        }
    }

    public void signSuccess() {
        // scene 7 is the sign-in scene
        if (mDynamicData == null || mDynamicData.sceneId != 7) {
            return;
        }

        if (layerName != null) layerName.removeAllViews();
        onUserAudioVolume(null);
        runMoveAnim();
        playSignSuccessAnim();
    }

    private void runMoveAnim() {
        // Values above 1 are design pixels: with a 1920x1080 design on a 1280x720 screen, dist =
        // 140*720/1080 = 93 and move = 560*1280/1920 = 373.
        int dist = getY(140f);
        int move = getX(560);

        final AnimatorSet set = new AnimatorSet();
        final View leftView = mSeatMap.get(1);
        final View rightView = mSeatMap.get(2);
        // If either seat is absent nothing moves, but signSuccess() still goes on to play the
        // success animation.
        if (leftView == null || rightView == null) {
            LogUtil.e(TAG, "runMoveAnim error " + null);
            return;
        }

        // The seats close in horizontally over 1.5 s while both seats and the desk drop in 0.5 s;
        // translation offsets the views from their layout positions.
        set.playTogether(Arrays.asList(
                ObjectAnimator.ofFloat(leftView, "translationX", move).setDuration(1500L),
                ObjectAnimator.ofFloat(leftView, "translationY", dist).setDuration(500L),
                ObjectAnimator.ofFloat(rightView, "translationX", -move).setDuration(1500L),
                ObjectAnimator.ofFloat(rightView, "translationY", dist).setDuration(500L),
                ObjectAnimator.ofFloat(deskIv, "translationY", dist).setDuration(500L)
        ));
        set.start();
    }

    private void playSignSuccessAnim() {
        // The 1.5 s delay equals the horizontal slide, so the flag that silences further volume
        // reports is set once the seats have arrived.
        TaskService.getInstance().postTaskInMain(() -> {
            if (faSuccess != null) {
                faSuccess.setVisibility(View.VISIBLE);
                faSuccess.startAnim();
            }
            signSuccess = true;
        }, 1500L);
    }

    protected final Handler hideMicHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Only non-negative codes carrying a user id are handled; a mic without an Integer tag
            // sends code -1 and so is never hidden by the delay.
            if (msg.what >= 0 && msg.obj instanceof String) {
                final String uuid = (String) msg.obj;
                changeMicState(uuid, -1);
            }
        }
    };

    public boolean isDynamic() {
        return mParent != null && mDynamicData != null;
    }

    public int vrSceneId() {
        return mDynamicData == null ? 0 : mDynamicData.sceneId;
    }

    public int vrSceneMod() {
        return mDynamicData == null ? 0 : mDynamicData.sceneMod;
    }

    public boolean inSignMode() {
        return mDynamicData != null && mDynamicData.sceneId == 7;
    }

    protected abstract @LayoutRes int getSceneRes();

    public int getX(final float x) {
        float result;
        // A value above 1 with a known design size is scaled from design pixels; otherwise it is a
        // fraction of the screen, e.g. 0.5 on a 1280-wide screen gives 640. Adding 0.5 before
        // truncating rounds positive results to nearest; screen must be set first.
        if (design.x > 0 && x > 1f) {
            result = x * 1.f * screen.x / design.x;
        } else {
            result = x * screen.x;
        }
        return (int) (result + 0.5f);
    }

    public int getY(final float y) {
        float result;
        if (design.y > 0 && y > 1f) {
            result = y * 1.f * screen.y / design.y;
        } else {
            result = y * screen.y;
        }
        return (int) (result + 0.5f);
    }

    protected void checkVrParent() {
        // Only a RelativeLayout at index 0 counts as the scene being present, so repeated calls
        // add nothing once it exists; mParent must be non-null.
        View vrView = mParent.getChildAt(0);
        if (!(vrView instanceof RelativeLayout)) {
            final Context ctx = mParent.getContext();
            @LayoutRes int resId = getSceneRes();
            vrView = LayoutInflater.from(ctx).inflate(resId, mParent, false);
            mParent.addView(vrView, 0);
            LogUtil.i(TAG, "checkVrParent, add vr parent:", vrView);
        }
    }

    protected void changeMicState(String uuid, int volume) {
        if (!TextUtils.isEmpty(uuid)) {
            // The lookup and view changes run on the UI thread, so callers on any thread can use
            // this.
            TaskService.getInstance().runOnUiThread(() -> {
                final ImageView iv = mMicIvs.get(uuid);
                if (iv != null) {
                    int what = -1;
                    if (iv.getTag() instanceof Integer) {
                        what = (int) iv.getTag();
                    }
                    // Positive volume cancels a pending hide and shows the level icon; zero queues
                    // a hide one second later; negative hides at once, which is what the delayed
                    // message triggers. Repeated zeros each queue another hide until a positive
                    // volume removes them all.
                    if (volume > 0) {
                        hideMicHandler.removeMessages(what);
                        iv.setVisibility(View.VISIBLE);
                        iv.setImageResource(LevelImageUtil.getVolumeIcon(volume));
                    } else if (volume == 0) {
                        Message msg = hideMicHandler.obtainMessage(what, uuid);
                        hideMicHandler.sendMessageDelayed(msg, 1000L);
                    } else {
                        iv.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
