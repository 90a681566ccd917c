/*
 * Places participant video windows onto the seats of a virtual meeting scene drawn inside a parent
 * ViewGroup, and falls back to a plain layout when the local user has no seat. init swaps in new
 * scene data and releases the old state, fully only on first use or when the parent changes.
 * refreshDynamic then rebuilds the background, desk, frame animations, logo, seat containers
 * (mSeatMap) and name cards (mNameCards), reusing whatever matches the previous data. showDynamic
 * moves windows into those seat containers. When the local window is not seated,
 * handleNormalWindow shows either the local window alone or, in scene mode 4, a grid of extra
 * windows whose adapter starts and stops remote video as cells attach and detach. init must run
 * before showDynamic, because showDynamic reads the containers and views that refreshDynamic looks
 * up; release clears all of this shared state.
 */
package com.zalmevik.tv.videoconference.business;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.img.ImgUtil;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.vr.BaseVirtualSceneManager;
import com.zalmevik.conference.vr.VirtualSceneData;
import com.zalmevik.conference.vr.widget.NameCardHolder;
import com.zalmevik.conference.widget.VirtualLayout;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.FrameAnimView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class VirtualSceneManager extends BaseVirtualSceneManager {
    private static final String TAG = "VirtualSceneManager";

    /**
     * Created eagerly at class load; the constructor is private, so get() is the only way to reach
     * it.
     */
    private static final VirtualSceneManager sInstance = new VirtualSceneManager();

    public static VirtualSceneManager get() {
        return sInstance;
    }

    /**
     * Engine reference taken once, when the singleton is built, and used for all mute, render and
     * video calls below.
     */
    private ConferenceManager cm = RtcWrapper.rtcEngine();

    /**
     * 动态布局时不一定显示本地窗口
     */
    private boolean mDynamicShowMe;
    /**
     * 本地窗口
     */
    private ChatWindowLayout mLocalWindow;
    /**
     * 键盘
     */
    private ImageView mIvKeypad;
    /**
     * 本地窗口的父布局
     */
    private RelativeLayout rlMe;
    /**
     * 额外显示的窗口列表
     */
    protected final List<ChatWindowLayout> mExtraWindows = new CopyOnWriteArrayList<>();

    /**
     * Screen size is read only once, when the single instance is created.
     */
    private VirtualSceneManager() {
        screen = ViewUtil.getScreenSize();
    }

    /**
     * Compares by identity: passing the same object again returns at once, even if its fields were
     * changed, so a caller must pass a new object to trigger a refresh.
     */
    public void init(ViewGroup contactParent, VirtualSceneData contactData) {
        // 此处应该用==对比，而不是额外实现equals
        if (mDynamicData == contactData) {
            return;
        }

        // Kept before release() because release always sets mDynamicData to null; refreshDynamic
        // diffs the new data against this copy.
        VirtualSceneData lastData = mDynamicData;
        // 首次进入或parent变化时，清理之前的画面
        // 仅data变化时不清理之前布局
        boolean clear = mParent != contactParent || mDynamicData == null;
        // With clear == false, seat containers and animation views survive so refreshDynamic can
        // reuse them; name cards, mic icons and extra windows are cleared either way.
        release(clear);

        LogUtil.i(TAG, "init:", contactData);

        mParent = contactParent;
        mDynamicData = contactData;

        // The new data is processed before checkVrParent and refreshDynamic read from it.
        mDynamicData.process();

        // refreshDynamic below takes mParent's first child as the scene root, so the scene views
        // must exist by then.
        checkVrParent();

        refreshDynamic(lastData);
    }

    /**
     * Moves the view into the rl_virtual_me layer and empties that layer first; does nothing
     * without a parent or when the view is already there.
     */
    @Deprecated
    public void showMe(View view) {
        if (mParent != null) {
            RelativeLayout peopleLayer = mParent.findViewById(R.id.rl_virtual_me);
            if (view.getParent() != peopleLayer) {
                ViewUtil.removeParent(view);
                peopleLayer.removeAllViews();
                peopleLayer.addView(view, createLayoutParams());
            }
        }
    }

    /**
     * 显示动态布局中的窗口
     *
     * @param me      本地窗口
     * @param windows 所有窗口
     * @return 是否未在座位中显示本地窗口
     */
    public boolean showDynamic(ChatWindowLayout me, List<ChatWindowLayout> windows) {
        // Copied so that matched windows can be dropped without changing the caller's list; each
        // window is placed in at most one seat.
        List<ChatWindowLayout> rest = new ArrayList<>(windows);
        if (mParent == null) {
            return false;
        }

        ChatWindowLayout localWindow = null;
        mLocalWindow = me;

        // A seat whose pos has no container yet (refreshDynamic builds them) is logged and
        // skipped, so its window stays where it is.
        List<VirtualSceneData.Seat> seats = mDynamicData.getDisplaySeats();
        if (seats != null && !seats.isEmpty()) {
            LogUtil.i(TAG, "showDynamic:", mSeatMap);
            for (VirtualSceneData.Seat seat : seats) {
                RelativeLayout parent = mSeatMap.get(seat.pos);
                if (parent == null) {
                    LogUtil.e(TAG, "showDynamic, no parent:", seat.pos);
                    continue;
                }

                // A seat with no uuid is emptied, which also detaches any window it held before.
                if (TextUtils.isEmpty(seat.uuid)) {
                    parent.removeAllViews();
                    continue;
                }

                // 每个座位进行一次窗口遍历查找
                for (ChatWindowLayout window : rest) {
                    // Matches on RTC user id; the first window that matches fills the seat.
                    if (TextUtils.equals(seat.uuid, window.mCustomer.getRtcUserId())) {
                        boolean virtualMe = window.mCustomer.isLocalUser();
                        // The window is re-parented only when it is not already in this seat,
                        // which avoids needless detach and attach.
                        if (window.getParent() != parent) {
                            ViewUtil.removeParent(window);
                            parent.removeAllViews();

                            window.setIsVr(true);
                            window.setTransparent(true);
                            parent.addView(window, createLayoutParams());
                        } else {
                            LogUtil.i(TAG, "showDynamic same parent:", seat.pos);
                        }
                        // Name, mic state and logo are refreshed on every call, even when the
                        // window did not move.
                        changeName(seat.uuid, window.mCustomer.getName());
                        changeMicState(seat.uuid, -1);
                        changeNameCardLogo(seat.uuid, seat.logo);

                        // Remote video is unmuted only for remote users; the local window is
                        // remembered so the normal layout can be skipped.
                        if (!virtualMe) {
                            // 收取远端
                            cm.muteRemoteVideo(window.mCustomer.getRtcUserId(), false);
                            LogUtil.i(TAG, "showDynamic virtual remote:", seat.pos, " -> ", seat.uuid);
                        } else {
                            localWindow = window;
                            LogUtil.i(TAG, "showDynamic virtualMe:", seat.pos, " -> ", seat.uuid);
                        }

                        // Removing from the ArrayList during the for-each is safe only because
                        // break follows at once, so the iterator never advances again.
                        rest.remove(window);

                        break;
                    }
                }
            }
        }

        // The local user is seated when one of the matched windows belongs to the local user.
        mDynamicShowMe = localWindow != null;
        LogUtil.i(TAG, "showDynamic mDynamicShowMe:", mDynamicShowMe);
        if (mDynamicShowMe) {
            // extraIds and the index map are cleared before removeUnusedExtraRender, so every
            // remote extra render counts as unused and is removed.
            extraIds = null;
            mExtraIndexMap.clear();
            removeUnusedExtraRender();
            mExtraWindows.clear();
            // rvAll and rlMe are used without null checks; both are set by refreshDynamic, so this
            // path requires a prior init.
            if (rvAll.getVisibility() != View.GONE) {
                rvAll.setVisibility(View.GONE);
            }
            if (rlMe.getVisibility() != View.GONE) rlMe.setVisibility(View.GONE);
            if (mWindowAdapter != null) mWindowAdapter.setData(mExtraWindows);
        } else {
            handleNormalWindow();
        }
        // true means the local window was not placed in any seat.
        return !mDynamicShowMe;
    }

    /**
     * 正常布局上视图显示处理
     */
    private void handleNormalWindow() {
        LogUtil.i(TAG, "handleNormalWindow:", mDynamicData.uuids, " local:", mLocalWindow);
        // Returns without change unless the local window and both containers exist and the context
        // is a MeetingActivity, which is needed to create windows.
        if (mLocalWindow == null || rlMe == null || rvAll == null
                || !(rlMe.getContext() instanceof MeetingActivity)) return;

        mLocalWindow.setIsVr(false);
        mLocalWindow.hideVrOutLine();

        String localId = RtcWrapper.rtcEngine().getLocalRtcUserId();
        MeetingActivity activity = (MeetingActivity) rlMe.getContext();
        ArrayMap<String, Integer> map = new ArrayMap<>();

        // Scene mode 4 with uuids shows a grid of extra windows; any other case shows the local
        // window alone in rlMe.
        if (mDynamicData.sceneMod == 4 && mDynamicData.hasUUIDs()) {
            // The joined uuid string works as a cache key: if it equals the last one, the grid is
            // left as is and even the final setData is skipped.
            String extra = StringUtils.jointString(mDynamicData.uuids);
            mLocalWindow.setTransparent(true);
            // uuid未变化时不处理
            if (TextUtils.equals(extra, extraIds)) {
                return;
            }
            extraIds = extra;

            List<ChatWindowLayout> newExtras = new ArrayList<>();
            // Builds the new list in uuid order while the old mExtraIndexMap is still in place, so
            // existing windows are reused. Example: uuids [A, local, B] with old map {A:0, C:1}
            // gives A from old index 0, the local window at 1, a new window for B, and C is
            // dropped.
            for (int i = 0; i < mDynamicData.uuids.size(); i++) {
                String uuid = mDynamicData.uuids.get(i);
                map.put(uuid, i);
                if (TextUtils.equals(uuid, localId)) {
                    newExtras.add(mLocalWindow);
                } else if (mExtraIndexMap.containsKey(uuid)) {
                    newExtras.add(mExtraWindows.get(mExtraIndexMap.get(uuid)));
                } else {
                    // New windows are created in the activity's share mode, bound to the customer
                    // found for the uuid, and start with the camera shown as off.
                    ChatWindowLayout wl = activity.createChatWindow(activity.isShareMode());
                    wl.mCustomer = activity.findCustomer(uuid);
                    wl.refreshUser();
                    wl.setIsVr(false);
                    wl.setTransparent(true);
                    wl.setCameraStatus(false);
                    newExtras.add(wl);
                }
            }

            // The new map is set before cleanup, so only windows whose uuid is gone (C in the
            // example) lose their remote render, while kept users keep theirs.
            mExtraIndexMap = map;

            // 先清理
            removeUnusedExtraRender();

            mExtraWindows.clear();
            // Replaced with clear and addAll, so readers of the copy-on-write list see either the
            // old or the new snapshot.
            mExtraWindows.addAll(newExtras);

            rvAll.setVisibility(View.VISIBLE);
            rlMe.setVisibility(View.GONE);
            // Two columns when there are exactly four windows (a 2x2 grid), otherwise three; the
            // RTL override fills each row from the right. A new layout manager is set on every
            // rebuild.
            rvAll.setLayoutManager(new GridLayoutManager(rvAll.getContext(), mExtraWindows.size() != 4 ? 3 : 2) {//每行分享伙伴个数为4时显示两个
                @Override
                protected boolean isLayoutRTL() {
                    return true;
                }
            });

            // The adapter is created once and kept until release drops it.
            if (mWindowAdapter == null) {
                mWindowAdapter = new WindowAdapter();
                rvAll.setAdapter(mWindowAdapter);
            }
        } else {
            // Normal layout: the extra grid is reset and hidden, and only the local window is
            // shown, as an opaque window.
            mLocalWindow.setTransparent(false);

            // 重置
            extraIds = null;
            mExtraIndexMap.clear();
            removeUnusedExtraRender();
            mExtraWindows.clear();

            rvAll.setVisibility(View.GONE);
            rlMe.setVisibility(View.VISIBLE);
            // The local window is moved into rlMe only when it is not already there.
            if (mLocalWindow.getParent() != rlMe) {
                ViewUtil.removeParent(mLocalWindow);
                rlMe.addView(mLocalWindow, createLayoutParams());
            }
        }

        // The adapter diffs a copy of the list, so both branches that reach here end with the grid
        // matching mExtraWindows.
        if (mWindowAdapter != null) mWindowAdapter.setData(mExtraWindows);
    }

    public void onUserLeave(String rtcId) {
        // Only seats of the remote group are checked; the window itself stays in place, and only
        // its mic icon is hidden and its name and logo are blanked.
        if (mDynamicData == null || mDynamicData.sortedSeats == null) {
            return;
        }

        LogUtil.i(TAG, "onUserLeave:", rtcId);
        List<VirtualSceneData.Seat> seats = mDynamicData.sortedSeats.get(mDynamicData.remoteGroup);
        if (seats == null || seats.isEmpty()) {
            return;
        }

        for (VirtualSceneData.Seat seat : seats) {
            RelativeLayout parent = mSeatMap.get(seat.pos);

            if (TextUtils.equals(seat.uuid, rtcId) && parent != null) {
                // Acts only when the seat still holds a ChatWindowLayout as its first child; the
                // loop stops after the first such seat.
                View view = parent.getChildAt(0);
                if (view instanceof ChatWindowLayout) {
                    LogUtil.i(TAG, "onUserLeave, remove seat");
                    ImageView ivMic = mMicIvs.get(rtcId);
                    if (ivMic != null) {
                        ivMic.setVisibility(View.GONE);
                    }

                    // 同时清理名字与logo
                    NameCardHolder holder = mNameCards.get(rtcId);
                    if (holder != null) {
                        holder.tvName.setText("");
                        holder.ivLogo.setImageDrawable(null);
                    }

                    break;
                }
            }
        }
    }

    /**
     * 同步额外窗口的摄像头开关状态
     */
    public void onVideoStatus(String rtcId, boolean open) {
        // The index is checked against the list size because the map and the list are replaced in
        // separate steps.
        if (mExtraIndexMap.containsKey(rtcId)) {
            int idx = mExtraIndexMap.get(rtcId);
            if (idx < mExtraWindows.size()) {
                mExtraWindows.get(idx).onSyncVideo(open);
            }
        }
    }

    public void changeName(String rtcId, String userName) {
        LogUtil.i(TAG, "changeName:", rtcId, ", name:", userName);
        // A non-empty String tag on the name view takes priority over userName; without one,
        // userName is shown.
        NameCardHolder holder = mNameCards.get(rtcId);
        if (holder != null && holder.tvName != null) {
            Object name = holder.tvName.getTag();
            if (name instanceof String && !"".equals(name)) {
                ViewUtil.setEmojiCompatText(holder.tvName, (String) name);
            } else {
                ViewUtil.setEmojiCompatText(holder.tvName, userName);
            }
        }
    }

    public void changeNameCardLogo(String rtcId, String logo) {
        LogUtil.i(TAG, "changeNameCardLogo:", rtcId, ", logo:", logo);
        NameCardHolder holder = mNameCards.get(rtcId);
        // The logo image is hidden for an empty url and loaded otherwise; the name width is then
        // adjusted to fill or give up the logo's space.
        boolean emptyLogo = TextUtils.isEmpty(logo);
        if (holder != null && holder.tvName != null && holder.ivLogo != null) {
            holder.ivLogo.setVisibility(emptyLogo ? View.GONE : View.VISIBLE);
            if (!emptyLogo) {
                ImgUtil.load(holder.ivLogo.getContext(), logo, holder.ivLogo, 0);
            }

            // The casts need both views to have margin-based layout params.
            ViewGroup.MarginLayoutParams nameLp = (ViewGroup.MarginLayoutParams) holder.tvName.getLayoutParams();
            ViewGroup.MarginLayoutParams logoLp = (ViewGroup.MarginLayoutParams) holder.ivLogo.getLayoutParams();

            int width = nameLp.width;
            // The design width from the tag, scaled by getX, is the base; without the tag the
            // current width is the base.
            int originName = width;

            // 设计名字宽度
            Object widthTag = holder.tvName.getTag(R.id.tag_vr_width);
            if (widthTag instanceof Float) {
                originName = getX((Float) widthTag);
            }

            // Example: name width 200 from the tag and a logo width of 40. With a logo the target
            // is 200, which equals the width, so the method returns. Without a logo the target is
            // 240, so the name shifts to the logo's left margin and widens to 240. A later call
            // with a logo shrinks it back to 200 at margin 0.
            if (emptyLogo) {
                originName += logoLp.width;
            }

            // Already at the target width, so the layout is not touched.
            if (width == originName) {
                return;
            }

            // 无logo时名字移到logo的位置
            nameLp.leftMargin = emptyLogo
                    ? logoLp.leftMargin
                    : 0;
            nameLp.width = originName;

            holder.tvName.setLayoutParams(nameLp);
        }
    }

    public boolean dynamicShowMe() {
        return mDynamicShowMe;
    }

    public RelativeLayout getBoardParent() {
        // mParent must be set. If the board is missing, checkVrParent is run and the lookup
        // repeated, but null can still be returned.
        RelativeLayout board = mParent.findViewById(R.id.rl_vr_layer_board);
        if (board == null) {
            LogUtil.e(TAG, "getBoardParent, cannot find!");
            checkVrParent();
            board = mParent.findViewById(R.id.rl_vr_layer_board);
        }

        return board;
    }


    private void refreshDynamic(VirtualSceneData lastData) {
        LogUtil.i(TAG, "refreshDynamic, last:", lastData);
        // Sign success is reset on every refresh.
        signSuccess = false;
        // With no previous data everything is drawn; otherwise scene, theme and logo are each
        // redrawn only when they differ from the last data.
        boolean render = lastData == null;
        boolean renderScene = render || !Objects.equals(lastData.scene, mDynamicData.scene);
        boolean renderTheme = render || !Objects.equals(lastData.theme, mDynamicData.theme);
        VirtualSceneData.Logo logo = mDynamicData.getDisplayLogo();
        VirtualSceneData.Logo lastLogo = render ? null : lastData.getDisplayLogo();
        // A missing previous logo always forces a logo redraw.
        boolean renderLogo = lastLogo == null || !lastLogo.same(logo);

        LogUtil.i(TAG, "refreshDynamic, scene:", renderScene
                , ", theme:", renderTheme
                , ", logo:", renderLogo);
        Context context = mParent.getContext();
        // The scene root is taken as the first child of mParent.
        ViewGroup rootView = (ViewGroup) mParent.getChildAt(0);

        // 窗口层
        RelativeLayout layerWindow = rootView.findViewById(R.id.rl_vr_layer_window);
        RelativeLayout layerAnim = rootView.findViewById(R.id.rl_vr_layer_anim);
        RelativeLayout layerMic = rootView.findViewById(R.id.rl_vr_layer_mic);
        // 浮于窗口之上
        layerName = rootView.findViewById(R.id.rl_vr_layer_name);

        RelativeLayout layerLogo = rootView.findViewById(R.id.rl_vr_layer_logo);
        VirtualLayout vlLogo = rootView.findViewById(R.id.vl_vr_layer_logo);

        // rvAll and rlMe are captured here, which is why showDynamic and handleNormalWindow depend
        // on a prior init.
        rvAll = rootView.findViewById(R.id.rv_all);
        rlMe = rootView.findViewById(R.id.rl_virtual_me);

        mIvKeypad = rootView.findViewById(R.id.iv_keypad);

        // The signing board and the logo layer swap visibility: the board shows only in sign mode,
        // and the logo layer only outside it.
        if (getBoardParent() != null) {
            getBoardParent().setVisibility(inSignMode() ? View.VISIBLE : View.GONE);
        }
        layerLogo.setVisibility(inSignMode() ? View.GONE : View.VISIBLE);

        faSuccess = rootView.findViewById(R.id.fa_success);


        // 设计稿的尺寸
        design.x = design.y = 0;
        // Without a theme, the design size stays 0 x 0.
        if (mDynamicData.theme != null) {
            design.x = mDynamicData.theme.designWidth;
            design.y = mDynamicData.theme.designHeight;
        }

        // 场景变化时处理
        if (renderScene) {
            VirtualSceneData.Scene scene = mDynamicData.scene;
            // 背景
            ImgUtil.load(context, scene.sceneBg, (ImageView) rootView.findViewById(R.id.iv_vr_dy_bg), 0);
            // 桌面
            deskIv = rootView.findViewById(R.id.iv_vr_dy_desk);
            ImgUtil.load(context, scene.desk, deskIv, 0);
            // 场景动画
            for (int i = layerAnim.getChildCount() - 1; i >= 0; i--) {
                View child = layerAnim.getChildAt(i);
                if (child instanceof FrameAnimView) {
                    ((FrameAnimView) child).release();
                    layerAnim.removeView(child);
                }
            }
            if (scene.anims != null && scene.anims.size() > 0) {
                // Animation views are added only on a scene change. The next scene change or
                // release(true) frees them.
                for (VirtualSceneData.Anim anim : scene.anims) {
                    FrameAnimView av = new FrameAnimView(context);
                    int frameWidth = getX(anim.w);
                    int frameHeight = getY(anim.h);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(frameWidth, frameHeight);
                    params.leftMargin = getX(anim.x);
                    params.topMargin = getY(anim.y);
                    layerAnim.addView(av, params);
                    // 按每像素4字节估算所有帧的内存，超出上限时按比例缩小
                    int pixels = frameWidth * frameHeight * anim.frame.size() * 4;
                    float maxArea = 40000000f;
                    // Example: a 500x400 frame with 100 frames is 80,000,000 bytes, twice the
                    // limit, so scale = sqrt(2) ≈ 1.41 and frames are decoded at about 353x282. At
                    // or under the limit the scale stays 1.
                    float scale = maxArea > pixels ? 1 : ((float) Math.sqrt(pixels / maxArea));
                    LogUtil.i(TAG, "change, load frame anim memory:", pixels, ", downScale:", scale);
                    av.setAnimSource(anim.frame, anim.interval, anim.shotInterval
                            , (int) (frameWidth / scale), (int) (frameHeight / scale));
                }
            }
        }

        // 桌面偏移重置
        if (deskIv != null) {
            deskIv.setTranslationY(0);
        }

        // 主题变化时重新按主题层级添加logo层
        if (renderTheme && mDynamicData.theme != null) {
            // On a theme change the logo VirtualLayout is put back into the root at theme.layer,
            // which sets its stacking order among the root's children.
            ViewUtil.removeParent(vlLogo);
            rootView.addView(vlLogo, mDynamicData.theme.layer);
        }

        ImageView ivLogo = layerLogo.findViewById(R.id.iv_vr_theme_logo);
        // With no logo, the image view is removed; a later logo then counts as changed, because
        // the previous display logo is null, and a new view is created.
        if (logo == null) {
            ViewUtil.removeParent(ivLogo);
        } else {
            // logo还需要处理图片，位置，以及旋转
            if (renderLogo) {
                // 旋转logo
                vlLogo.setRotate(logo.deg, 0, 0);

                // The old image view is replaced by a new one with the same id, so the
                // findViewById above finds it on the next refresh.
                ViewUtil.removeParent(ivLogo);
                ivLogo = new ImageView(context);
                ivLogo.setId(R.id.iv_vr_theme_logo);
                ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getX(logo.w), getY(logo.h));
                params.leftMargin = getX(logo.x);
                params.topMargin = getY(logo.y);
                layerLogo.addView(ivLogo, params);
                // 签名板与logo位置一致
                RelativeLayout.LayoutParams boardParams = (RelativeLayout.LayoutParams) getBoardParent().getLayoutParams();
                boardParams.width = getX(logo.w);
                boardParams.height = getY(logo.h);
                boardParams.leftMargin = getX(logo.x);
                boardParams.topMargin = getY(logo.y);
                getBoardParent().setLayoutParams(boardParams);
            }

            // The logo image is loaded on every refresh, even when its position did not change.
            ImgUtil.load(context, logo.url, ivLogo, 0);
        }

        // Name cards and mic icons are rebuilt on every refresh; the matching maps were cleared by
        // release.
        layerName.removeAllViews();
        layerMic.removeAllViews();

        // 动态场景情况
        List<VirtualSceneData.Seat> seats = mDynamicData.getDisplaySeats();
        List<VirtualSceneData.Seat> lastSeats = render ? null : lastData.getDisplaySeats();
        // Positions in the new seats. Example: last seats {1,2,3} and new seats {2,3,4} remove the
        // container for 1 here, and 4 is created in the loop below.
        Set<Integer> posIds = new HashSet<>();
        if (lastSeats != null) {
            // 清除无用位置
            if (seats != null) {
                for (VirtualSceneData.Seat seat : seats) {
                    posIds.add(seat.pos);
                }
            }

            for (VirtualSceneData.Seat seat : lastSeats) {
                if (!posIds.contains(seat.pos)) {
                    LogUtil.li(TAG, "refreshDynamic, remove old seat:", seat.pos);
                    layerWindow.removeView(mSeatMap.remove(seat.pos));
                }
            }
        }

        if (seats == null) {
            return;
        }

        LogUtil.i(TAG, "refreshDynamic, find seats:", mDynamicData.remoteGroup, " -> ", seats.size());

        for (int i = 0; i < seats.size(); i++) {
            VirtualSceneData.Seat seat = seats.get(i);
            if (seat == null) {
                continue;
            }

            VirtualSceneData.SeatInfo info = seat.seatInfo;
            // A seat with use 0 loses its container and gets no name card.
            if (seat.use == 0) {
                LogUtil.i(TAG, "refreshDynamic, unuse seat:", seat.pos);
                layerWindow.removeView(mSeatMap.remove(seat.pos));
                continue;
            }

            // 相同跳过刷新
            VirtualSceneData.Seat last = null;
            if (lastSeats != null) {
                for (VirtualSceneData.Seat ls : lastSeats) {
                    if (seat.pos == ls.pos) {
                        last = ls;
                        LogUtil.i(TAG, "refreshDynamic, old seat:", seat.pos);
                        break;
                    }
                }
            }

            // 宽高、位置
            RelativeLayout layout = mSeatMap.get(seat.pos);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getX(info.w), getY(info.h));
            params.leftMargin = getX(info.x);
            params.topMargin = getY(info.y);
            // 座位层
            if (layout == null) {
                layout = new RelativeLayout(context);
                layout.setId(seat.pos);
                // Blocks focus for the seat's descendants, so windows placed in it never take key
                // focus.
                layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                layout.setFocusable(false);
                layerWindow.addView(layout, params);
                LogUtil.i(TAG, "refreshDynamic, add seat:", seat.pos);
            } else if (!seat.same(last)) {
                layout.setLayoutParams(params);
                LogUtil.i(TAG, "refreshDynamic, change seat:", seat.pos);
            } else {
                LogUtil.i(TAG, "refreshDynamic, same seat:", seat.pos);
            }
            // Translations are reset on every refresh, whatever moved the seat before.
            layout.setTranslationX(0);
            layout.setTranslationY(0);
            mSeatMap.put(seat.pos, layout);

            // 名牌
            View view = LayoutInflater.from(context).inflate(R.layout.virtual_dynamic_name_card, layerName, false);
            NameCardHolder holder = new NameCardHolder(view, VirtualSceneManager.this);
            holder.initView(seat, mMicIvs);
            // Keyed by uuid, the same key changeName, changeNameCardLogo and onUserLeave use; two
            // seats with the same uuid keep only the last holder.
            mNameCards.put(seat.uuid, holder);

            ViewUtil.setEmojiCompatText(holder.tvName, seat.name);

            // 名牌位置，名字宽度在changeNameCardLogo中设置
            VirtualSceneData.NameCard card = seat.nameCard;

            RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);

            nameParams.leftMargin = getX(card.x);
            nameParams.topMargin = getY(card.y);

            layerName.addView(view, nameParams);
        }

    }

    public void release() {
        release(true);
    }

    /**
     * 清理动态场景
     *
     * @param full true：同时释放场景动画、移除父布局中的视图并清理座位
     */
    public void release(boolean full) {
        LogUtil.i(TAG, "release:", mParent, ", full:", full);

        // Frame animations are released before the parent's views are removed.
        if (full && mParent != null) {
            RelativeLayout animParent = mParent.findViewById(R.id.rl_vr_layer_anim);
            if (animParent != null) {
                // 清理内存
                for (int i = 0; i < animParent.getChildCount(); i++) {
                    View child = animParent.getChildAt(i);
                    if (child instanceof FrameAnimView) {
                        ((FrameAnimView) child).release();
                    }
                }
            }

            mParent.removeAllViews();
            // With mParent null, the next init counts as a first entry and does a full rebuild.
            mParent = null;
        }

        if (full) {
            // Seat containers are detached and forgotten even when no parent was set.
            for (RelativeLayout layout : mSeatMap.values()) {
                ViewUtil.removeParent(layout);
            }
            mSeatMap.clear();
            mDynamicShowMe = false;
        }

        mMicIvs.clear();
        mNameCards.clear();

        // The map is cleared first so removeUnusedExtraRender removes every remote extra render.
        mExtraIndexMap.clear();
        removeUnusedExtraRender();
        mExtraWindows.clear();

        // The adapter gets the empty list and is then dropped; the next grid build creates and
        // sets a new one.
        if (mWindowAdapter != null) {
            mWindowAdapter.setData(mExtraWindows);
            mWindowAdapter = null;
        }

        mLocalWindow = null;

        mDynamicData = null;

        // Pending mic-hide messages are canceled so none fire after the scene is gone.
        hideMicHandler.removeCallbacksAndMessages(null);

        extraIds = null;
    }

    /**
     * 移除不再使用的额外窗口的远端渲染
     */
    private void removeUnusedExtraRender() {
        // Uses the current mExtraIndexMap as the set of users still shown, so callers must update
        // or clear the map first; the local user's render is never removed here.
        for (ChatWindowLayout window : mExtraWindows) {
            if (window == null) continue;

            String uuid = window.getRtcId();
            if (!mExtraIndexMap.containsKey(uuid)
                    && !TextUtils.equals(uuid, cm.getLocalRtcUserId())
                    && window.mRender != null) {
                cm.removeRender(uuid, window.mRender.getRender());
            }
        }
    }

    @Override
    protected int getSceneRes() {
        return R.layout.virtual_scene_dynamic;
    }

    public void showKeypad(boolean show) {
        if (mIvKeypad != null) {
            // Posted to the view's message queue, so the visibility change runs on the UI thread
            // whatever thread calls this.
            mIvKeypad.post(() -> mIvKeypad.setVisibility(show ? View.VISIBLE : View.GONE));
        }
    }

    protected WindowAdapter mWindowAdapter;

    /**
     * Shows the extra windows in the grid; each cell is a bare RelativeLayout that the bound
     * window is moved into.
     */
    class WindowAdapter extends RecyclerView.Adapter<WindowHolder> {
        private final AsyncListDiffer<ChatWindowLayout> differ;

        /**
         * Identity and contents both compare RTC user ids; a window without a customer never
         * matches, so it is always treated as changed.
         */
        private final DiffUtil.ItemCallback<ChatWindowLayout> callback = new DiffUtil.ItemCallback<ChatWindowLayout>() {
            @Override
            public boolean areItemsTheSame(@NonNull ChatWindowLayout oldItem, @NonNull ChatWindowLayout newItem) {
                return areContentsTheSame(oldItem, newItem);
            }

            @Override
            public boolean areContentsTheSame(@NonNull ChatWindowLayout oldItem, @NonNull ChatWindowLayout newItem) {
                return oldItem.mCustomer != null && newItem.mCustomer != null
                        && TextUtils.equals(oldItem.mCustomer.getRtcUserId(), newItem.mCustomer.getRtcUserId());
            }
        };

        WindowAdapter() {
            // Stable ids come from getItemId, which hashes the same RTC user id that the diff
            // callback compares.
            setHasStableIds(true);
            differ = new AsyncListDiffer<>(this, callback);
        }

        public void setData(List<ChatWindowLayout> list) {
            // Submits a copy so later changes to mExtraWindows do not alter the differ's current
            // list.
            differ.submitList(list == null ? null : new ArrayList<>(list));
        }

        @NonNull
        @Override
        public WindowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new WindowHolder(new RelativeLayout(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(@NonNull WindowHolder holder, int position) {
            holder.onBind(differ.getCurrentList().get(position));
        }

        @Override
        public void onViewAttachedToWindow(@NonNull WindowHolder holder) {
            super.onViewAttachedToWindow(holder);

            String rtcId = holder.getRtcId();
            if (!TextUtils.isEmpty(rtcId) && !rtcId.equals(cm.getLocalRtcUserId())) {
                LogUtil.i(TAG, "refreshPresenter, addRemoteExtraVideo:", rtcId);
                try {
                    int maxBs = cm.getVideoLayers(true, rtcId, true);
                    cm.setRemoteViewMode(rtcId, true);
                    cm.startRemoteVideo(rtcId, holder.window.mRender, maxBs);
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull WindowHolder holder) {
            super.onViewDetachedFromWindow(holder);

            String rtcId = holder.getRtcId();
            if (!TextUtils.isEmpty(rtcId) && !rtcId.equals(cm.getLocalRtcUserId())) {
                LogUtil.i(TAG, "refreshPresenter, stopVideo:", rtcId);
                try {
                    if (VirtualSceneManager.this.vrSceneMod() != 4) {
                        cm.muteRemoteVideo(rtcId, true);
                        holder.window.resetRenderedInfo();
                    }
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public int getItemCount() {
            return differ.getCurrentList().size();
        }

        @Override
        public long getItemId(int position) {
            // Falls back to the position for a null entry.
            ChatWindowLayout data = differ.getCurrentList().get(position);
            if (data == null) {
                return position;
            }
            return data.mCustomer.getRtcUserId().hashCode();
        }
    }

    class WindowHolder extends RecyclerView.ViewHolder {
        RelativeLayout parent;
        ChatWindowLayout window;

        WindowHolder(View itemView) {
            super(itemView);

            parent = (RelativeLayout) itemView;
        }

        /**
         * The cell is emptied and the window detached from its previous parent first, since a view
         * can have only one parent.
         */
        void onBind(ChatWindowLayout chatWindowLayout) {
            parent.removeAllViews();

            window = chatWindowLayout;

            ViewUtil.removeParent(chatWindowLayout);
            // Each window gets a fixed square size from the px_160 dimension.
            parent.addView(window, new RelativeLayout.LayoutParams(itemView.getResources().getDimensionPixelSize(R.dimen.px_160), itemView.getResources().getDimensionPixelSize(R.dimen.px_160)));
        }

        String getRtcId() {
            // An empty string when nothing is bound, so the attach and detach checks skip the
            // holder.
            return window == null ? "" : window.getRtcId();
        }

    }
}
