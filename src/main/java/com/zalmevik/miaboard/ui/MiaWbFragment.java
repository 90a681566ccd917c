/*
 * Runs a shared, multi-page whiteboard session inside a fragment. start() logs in over HTTP when
 * the stored token is invalid or over a day old, buildJoinData joins the room over WebSocket,
 * timInit joins the message group, and a successful join calls startBoardListener to wire the
 * tools and page arrows. Page switches reported by the board manager go through
 * refreshWhiteboardView to setPage, which keeps one WhiteBoard per page in mBoardMap and shows the
 * current one as the last child of mWbRl. Tool settings live in mPaintParams and mDoodleParams and
 * are stored per tool in Preference. close() ends in quit, which releases the shared state.
 */
package com.zalmevik.miaboard.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.zalmevik.meetingboard.JniLib;
import com.zalmevik.miaboard.BoardMain;
import com.zalmevik.miaboard.R;
import com.zalmevik.miaboard.WbUtil;
import com.zalmevik.miaboard.event.MBBtnEvent;
import com.zalmevik.miaboard.event.MBFoldEvent;
import com.zalmevik.miaboard.event.MBFoldTapEvent;
import com.zalmevik.miaboard.event.MBLoadingEvent;
import com.zalmevik.miaboard.event.MBNicknameEvent;
import com.zalmevik.miaboard.event.MBSaveBoardEvent;
import com.zalmevik.miaboard.event.MBStartEvent;
import com.zalmevik.miaboard.event.MBToastEvent;
import com.zalmevik.miaboard.event.MBTranslationEvent;
import com.zalmevik.miaboard.util.UIUtil;
import com.zalmevik.videoconference.libdelegate.Delegate;
import com.zalmevik.videoconference.libdelegate.GlideDelegate;
import com.prilalio.doodle.content.Preference;
import com.solnevia.doodleview.bean.BoardImageBean;
import com.solnevia.doodleview.bean.BoardMagnifierBean;
import com.solnevia.doodleview.bean.BoardRemoveBean;
import com.solnevia.doodleview.bean.BoardSelBean;
import com.solnevia.doodleview.bean.BoardSwitchPageBean;
import com.solnevia.doodleview.bean.BoardVectorBean;
import com.solnevia.doodleview.bean.WsJoinReply;
import com.solnevia.doodleview.contents.Contents;
import com.solnevia.doodleview.manager.BoardManagerControl;
import com.solnevia.doodleview.manager.TimUtils;
import com.solnevia.doodleview.net.JsonUtil;
import com.solnevia.doodleview.net.MiaHttpApi;
import com.solnevia.doodleview.net.data.LoginReply;
import com.solnevia.doodleview.utils.BoardLog;
import com.solnevia.doodleview.utils.ColorUtil;
import com.solnevia.doodleview.utils.OssUtils;
import com.solnevia.doodleview.utils.SettingUtils;
import com.solnevia.doodleview.utils.TaskHelper;
import com.solnevia.doodleview.utils.ViewUtils;
import com.solnevia.doodleview.view.DoodleColor;
import com.solnevia.doodleview.view.DoodleConfigParams;
import com.solnevia.doodleview.view.DoodleParams;
import com.solnevia.doodleview.view.DoodlePen;
import com.solnevia.doodleview.view.DoodleShape;
import com.solnevia.doodleview.view.DoodleText;
import com.solnevia.doodleview.view.DoodleView;
import com.solnevia.doodleview.view.core.IDoodleSelectableItem;
import com.solnevia.websocket.WebSocketUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The overridden methods (close, clearScreen, fold, forbidTouch, refreshCommentEdit and the rest)
 * are the entry points the host calls on the board fragment registered in BoardMain. Every
 * lifecycle callback checks mFromSystem first and returns early when it is set.
 */
public class MiaWbFragment extends WbBaseFragment {

    private static final String TAG = MiaWbFragment.class.getSimpleName();

    /**
     * Preference key holding the time of the last successful login. start() subtracts it from the
     * current time to decide whether to log in again.
     */
    private static final String SP_TOKEN_DUE = "WbTokenDue";

    /**
     * Static, so it is shared by every instance. It holds the bundle last passed with fromSystem
     * false, and the no-arg constructor hands it on.
     */
    private static Bundle sBundle;

    private TouchBlockConstraintLayout mClRoot;

    private Activity mActivity;
    private RelativeLayout mWbRl;
    private RelativeLayout mTouchBlockRl;
    private DragRelativeLayout mFoldRl;
    private ImageView mFoldIv;
    private WbControlLayout mController;
    private WbControlLayout mMoreController;
    private ImageView mArrowLeftIv;
    private ImageView mArrowRightIv;
    private TextView mCloseTv;
    private TextView mTvReviewShare;
    private TextView mPageTv;
    private View mReviewShareView;
    private CountDownTimer mTimer;
    private WsJoinReply mMeeting;

    /**
     * isTv is copied from BoardMain.sTv in the constructor and picks the TV layouts, the TV
     * controller paths and the TV save flow.
     */
    private boolean isTv = false;
    private boolean canDraw = true;
    private boolean isWb = true;
    /**
     * starter marks the user who opened the board. It decides whether a plain board is created,
     * how the first page is set up and who gets the join-failure toast.
     */
    private boolean starter = false;
    /**
     * canEdit is rewritten by refreshCommentEdit. It gates unfolding the toolbar and the edit mode
     * set on each board in refreshWb.
     */
    private boolean canEdit = true;

    private String name = "Kurt1";
    private String roomId = "602147616-";

    /**
     * Maps a 1-based page number to its WhiteBoard. getBoard fills it lazily, saveAllBoard fills
     * every page, and quit clears it.
     */
    private final SparseArray<WhiteBoard> mBoardMap = new SparseArray<>();
    /**
     * Keeps the last BoardSwitchPageBean received for each page, so setPage and getBoard can size
     * a board without a new bean.
     */
    private final SparseArray<BoardSwitchPageBean> mPageInfos = new SparseArray<>();

    /**
     * Edit flag applied to the current board by refreshEditMode. checkViewState sets it from share
     * ownership and setPen sets it back to true.
     */
    private boolean mIsEdit = true;

    /**
     * Each tool keeps its own colour and stroke index, read from Preference when the fragment is
     * built and written back when a picker item is chosen. setPaint picks the pair that fits the
     * tool.
     */
    private int mColorIndex = Preference.getInstance().getPenColor(false);
    private int mStrokeLevel = Preference.getInstance().getPenStroke(false);

    private int mColorMarkerIndex = Preference.getInstance().getMarkerColor(false);
    private int mStrokeMarkerLevel = Preference.getInstance().getMarkerStroke(false);

    private int mTextColorIndex = Preference.getInstance().getTextColor(false);

    private int mColorShapeIndex = Preference.getInstance().getShapeColor(false);
    private int mStrokeShapeLevel = Preference.getInstance().getShapeStroke(false);
    private int mShapeIndex = Preference.getInstance().getShapeIndex(false);

    /**
     * REQ_PHOTO lets onActivityResult recognise the gallery pick. REQ_PERMISSION_READ_STORAGE tags
     * the storage request made by the picture button.
     */
    private static final int REQ_PHOTO = 257;
    private static final int REQ_PERMISSION_READ_STORAGE = 513;
    private static final int REQ_PERMISSION_WRITE_STORAGE = 514;

    /**
     * Delay in ms after a picker popup is dismissed before mPopStatus falls back to CLOSE.
     */
    private static final int DELAY_TIME = 500;
    /**
     * The review banner stays up for 5000 ms, ticking each 1000 ms, before initTimer hides it.
     */
    private static final int S_COUNT_TIME = 5000;
    private static final int S_COUNT_TIME_INTERNAL = 1000;

    private DoodleConfigParams mPaintParams;

    private DoodleParams mDoodleParams;

    /**
     * Both are 1-based. mTotalPage comes only from switch beans in initViewPage, and mCurPage is
     * set only in setPage.
     */
    private int mCurPage = 1;
    private int mTotalPage = 1;

    /**
     * mFold is the fold state last applied with apply true. updateToSmallWindow restores it when
     * the window grows again.
     */
    private boolean mFold = false;
    /**
     * False while a save pass is running. saveAllBoard returns at once in that state, so two
     * passes cannot overlap.
     */
    private boolean mBoardSaved = true;
    /**
     * Set by the arrow buttons. setPage then recentres the new page if it is zoomed.
     */
    private boolean mSwitchPage = false;
    /**
     * Set when a remote removal hits the text item open in the dialog, so Done draws a new item
     * instead of changing the removed one.
     */
    private boolean mHasRemoveText = false;
    /**
     * Set once the banner timer finishes, so updateToSmallWindow does not show the banner again.
     */
    private boolean mHasHideReviewView = false;

    private String mStarterName;

    private Dialog mTextDialog;
    private Context mContext;

    private DoodleText mDoodleText;

    private PopupWindow mPickerPop;

    /**
     * Holds the type of the open picker or PenPopStatus.CLOSE. It starts out null.
     */
    private String mPopStatus;

    private SharedPreferences mSp;
    /**
     * Retries of the group join after the retryable error codes, capped at 3. Only onViewCreated
     * resets it.
     */
    private int mRepetyTime;

    /**
     * Retries of room.join after error 1000. It is capped at 3 and reset to 0 on success.
     */
    private int mBuildJoinTimes = 0;
    /**
     * True for instances made by the one-arg and no-arg constructors. Every lifecycle method then
     * returns before any setup.
     */
    private boolean mFromSystem = false;

    private boolean mIsSmall;

    /**
     * The PEN, MARKER and SHAPE values match the button type strings passed to showPickerPop.
     * mPopStatus can therefore be compared directly with the type.
     */
    public @interface PenPopStatus {
        String CLOSE = "close";
        String PEN = "paint";
        String MARKER = "marker";
        String SHAPE = "shape";
    }

    /**
     * Reads mContext, which onCreate sets. A call before onCreate throws NullPointerException.
     */
    public Resources getRes() {
        return mContext.getResources();
    }

    /**
     * Makes mNewWbRunnable's first-page setup run once per fragment, even though setPage may
     * schedule it for every new board.
     */
    private boolean mFirstInPage = true;

    /**
     * start() reposts this every second while a previous meeting is still active. close() sets it
     * to null, which stops the loop.
     */
    private Runnable mStartRun = this::start;

    /**
     * Runs once the first board is attached and sets the starting UI. The starter gets the close
     * button and a bright right arrow. A viewer gets both arrows disabled, the banner with the
     * starter's name and a 5 s timer. refreshCommentEdit with isFirst true then sets the first
     * fold state and the loading indicator is cleared.
     */
    private Runnable mNewWbRunnable = new Runnable() {
        @Override
        public void run() {
            BoardLog.i(TAG, "mNewWbRunnable run mFirstInPage:" + mFirstInPage);
            if (mFirstInPage) {
                mFirstInPage = false;
                // Alpha 0.6 shows an arrow as dimmed. The left arrow is dimmed because the board
                // opens on page 1.
                mArrowLeftIv.setAlpha(0.6f);
                if (starter) {
                    refreshCloseTv(true);
                    mArrowRightIv.setAlpha(1f);
                    mReviewShareView.setVisibility(View.GONE);
                } else {
                    // Viewers cannot turn pages, so both arrows are disabled as well as dimmed.
                    // The banner stays hidden while in small-window mode.
                    mArrowRightIv.setAlpha(0.6f);
                    mArrowLeftIv.setEnabled(false);
                    mArrowRightIv.setEnabled(false);
                    mReviewShareView.setVisibility(mIsSmall ? View.GONE : View.VISIBLE);
                    updateName(false, mStarterName);
                    initTimer();
                }
                refreshCommentEdit(canEdit, true);
                EventBus.getDefault().post(new MBLoadingEvent(false));
            }
        }
    };

    /**
     * Builds one bitmap per page for saveAllBoard. The boards are already attached by
     * saveAllBoard, and the pass waits for pending page loads before reading any drawing cache.
     */
    private final Runnable mWaitGetRunnable = new Runnable() {
        int retryCount = 0;

        @Override
        public void run() {
            // Number of page loads the manager still reports as pending. Zero or less means every
            // page requested by saveAllBoard has arrived.
            int pageCount = BoardManagerControl.getInstance().getPageGetCount();
            // Saving waits until the manager reports no pending page loads, or until 20 polls have
            // passed (about 20 s at 1 s each). The image retries below count against the same 20
            // polls. retryCount is reset once a save finishes.
            if (pageCount <= 0 || (retryCount++) >= 20) {
                // On TV the page bitmaps are collected here and posted in one event. On a phone
                // doSave writes each page out directly.
                List<MBSaveBoardEvent.BitmapBean> bitmaps = new ArrayList<>();
                WhiteBoard currentWb = null;
                // Calling getBoard makes each board VISIBLE again, which undoes the INVISIBLE set
                // by saveAllBoard before its cache is read.
                for (int i = 1; i <= mTotalPage; i++) {
                    WhiteBoard wb = getBoard(i, null);
                    Object created = wb.getTag(R.id.created);
                    // The created tag is false for boards that saveAllBoard had to build. Their
                    // vectors are drawn here. If a board's images are not ready, the whole pass is
                    // retried 2 s later from page 1, until the 20 polls are used up; then the page
                    // is saved without them. The tag stays false, so each retry redraws that
                    // page's vectors.
                    if (!(created != null && ((boolean) created))) {
                        onRefreshVectors(wb, i);
                        wb.setTag(R.id.created, false);
                        if (!wb.hasImageBeanReady() && (retryCount++) < 20) {
                            mWbRl.postDelayed(this, 2 * 1000);
                            return;
                        }
                    }

                    // Pages without vectors are skipped, so they add no bitmap and no saved file.
                    List<BoardVectorBean> list = BoardManagerControl.getInstance().getCurrentPageBoard(i);
                    if (list == null || list.size() == 0) {
                        BoardLog.i(TAG, "saveAllBoard vectors == null || vectors.size = 0; page:" + i);
                        continue;
                    }
                    // The prompt is turned off before the cache is read so it is left out of the
                    // saved image, and turned back on afterwards.
                    if (i == mCurPage) {
                        wb.getDoodleView().setShowPrompt(false);
                        wb.setDrawingCacheEnabled(true);
                        Bitmap bitmap = wb.getDrawingCache();
                        doSave(bitmaps, bitmap, i, wb);

                        currentWb = wb;
                        BoardLog.i(TAG, "saveAllBoard post save current");
                        wb.getDoodleView().setShowPrompt(true);
                    } else {
                        // Other pages are captured the same way, with no prompt handling.
                        wb.setDrawingCacheEnabled(true);
                        Bitmap bitmap = wb.getDrawingCache();
                        doSave(bitmaps, bitmap, i, wb);
                    }
                }
                EventBus.getDefault().post(new MBLoadingEvent(false));

                // The sorted list is posted from the board's queue, after the pass has ended.
                // Sorting uses BitmapBean's own ordering.
                if (isTv) {
                    // currentWb stays null when the current page had no vectors, so getCurBoard is
                    // used instead.
                    WhiteBoard wb = currentWb == null ? getCurBoard() : currentWb;
                    wb.post(() -> {
                        BoardLog.i(TAG, "saveAllBoard post send list");
                        Collections.sort(bitmaps);
                        EventBus.getDefault().post(new MBSaveBoardEvent(bitmaps));
                    });
                } else {
                    // On a phone the images were already written by doSave, so only a toast is
                    // shown.
                    EventBus.getDefault().post(new MBToastEvent(mContext.getString(R.string.toast_saved)));
                    BoardLog.i(TAG, "mWbRl hasChild:" + mWbRl.getChildCount());
                    // Boards attached only for the save are detached again. The board kept is the
                    // current page's board.
                    for (int i = 1; i <= mTotalPage; i++) {
                        // The last child of mWbRl is the current page's board, and the others were
                        // added only for this save.
                        WhiteBoard wb = mBoardMap.get(i);
                        ViewParent parent = wb.getParent();
                        if (parent != null && i != mCurPage) {
                            UIUtil.removeParent(wb);
                        }
                    }
                    BoardLog.i(TAG, "mWbRl hasChild:" + mWbRl.getChildCount() + ",child:" + mWbRl.getChildAt(0) + ",currentWb:" + currentWb);
                    // Reapplies the selected tool to the current board after the save pass.
                    selectBtn();
                }
                // Resets the shared poll count for the next save and drops any queued run.
                // Clearing mBoardSaved's block lets saveAllBoard start again.
                retryCount = 0;
                mWbRl.removeCallbacks(mWaitGetRunnable);
                MiaWbFragment.this.mBoardSaved = true;
                return;
            }
            BoardLog.i(TAG, "saveAllBoard wait page get:" + pageCount + ", retry:" + retryCount);
            // Polls again in 1 s while pages are still loading.
            mWbRl.postDelayed(this, 1000);
        }
    };

    /**
     * With fromSystem true the constructor stops before storing the bundle. isTv then stays false
     * and the fragment is not registered with BoardMain.
     */
    public MiaWbFragment(Bundle bundle, Boolean fromSystem) {
        mFromSystem = fromSystem;
        BoardLog.d(TAG, "MiaWbFragment fromSystem:" + fromSystem);
        // Both of the other constructors pass true here, so only a direct call with false sets up
        // a working fragment.
        if (mFromSystem) {
            return;
        }

        // Keeps the bundle statically so a later no-arg construction can reach it, and also sets
        // it as the fragment arguments that onCreate reads.
        sBundle = bundle;
        setArguments(bundle);
        isTv = BoardMain.sTv;

        // Registers this instance as the board fragment BoardMain forwards calls to.
        BoardMain.setCurrentBoardFragment(this);
    }

    /**
     * Android uses the no-arg constructor when it recreates a fragment. This one goes through the
     * one-arg constructor with fromSystem true, so a recreated instance stays inactive.
     */
    public MiaWbFragment() {
        this(sBundle);
    }

    /**
     * Forwards fromSystem as true.
     */
    public MiaWbFragment(Bundle bundle) {
        this(bundle, true);
    }

    /**
     * Copies the session settings from the arguments. Each key falls back to the field's current
     * value when it is absent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mFromSystem) {
            BoardLog.i(TAG, "onCreate error start");
            return;
        }

        // Resets WhiteBoard's shared edit mark before any board of this session is created.
        WhiteBoard.resetEditMark();

        mContext = getContext();
        Bundle bundle = getArguments();
        if (bundle != null) {
            BoardLog.i(TAG, "onCreate, get bundle:" + bundle);
            roomId = bundle.getString("roomId", roomId);
            name = bundle.getString("shareName", name);
            canDraw = bundle.getBoolean("canDraw", canDraw);
            starter = bundle.getBoolean("isStarter", starter);
            isWb = bundle.getBoolean("isWb", isWb);
        }

        BoardLog.i(TAG, "onCreate, wb version:20221201, f:" + this.hashCode());

        // On TV a hide broadcast is sent here. onDestroy sends the matching show broadcast.
        if (isTv) {
            mContext.sendBroadcast(new Intent("com.zalmevik.hide.fivefingermenu")
                    .putExtra("FROM", mContext.getPackageName())
                    .putExtra("alwaysHide", mContext.getClass().getName())
                    .addFlags(285212672));
        }
    }

    /**
     * Inflates the TV or phone layout according to isTv.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Changes the touch slop for the board's lifetime. onDestroyView undoes it with false.
        ViewUtils.adjustTouchSlop(true, 1);

        return inflater.inflate(isTv ? R.layout.fragment_mia_tv : R.layout.fragment_mia, container, false);
    }

    /**
     * Keeps the host Activity for WbUtil.saveImage in doSave. It is set only when the context is
     * an Activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        BoardLog.i(TAG, "onAttach context:" + (context instanceof Activity));
        // A non-Activity context leaves mActivity null.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    /**
     * Binds the views, posts the opening events and calls start(). Every field used later by the
     * board code is bound here first.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mFromSystem) {
            BoardLog.i(TAG, "onViewCreated error start");
            return;
        }

        // Loads the board colours in WhiteBoard before any board is built.
        WhiteBoard.setBoardColor();

        mClRoot = view.findViewById(R.id.cl_root);
        mWbRl = view.findViewById(R.id.rl_wb);
        mTouchBlockRl = view.findViewById(R.id.rl_touch_blocker);
        mFoldIv = view.findViewById(R.id.iv_fold);
        mFoldRl = view.findViewById(R.id.rl_fold);
        mController = view.findViewById(R.id.rl_control);
        mMoreController = view.findViewById(R.id.rl_control_more);
        mArrowLeftIv = view.findViewById(R.id.iv_page_left);
        mArrowRightIv = view.findViewById(R.id.iv_page_right);
        mPageTv = view.findViewById(R.id.tv_page);
        mCloseTv = view.findViewById(R.id.tv_close_board);
        mReviewShareView = view.findViewById(R.id.layout_review_share);
        mTvReviewShare = view.findViewById(R.id.tv_review_nick);

        // In non-whiteboard mode the root loses its background, so what lies behind the fragment
        // shows through.
        if (!isWb) {
            mClRoot.setBackgroundResource(0);
        }

        // Resets the group-join retry count for this view.
        mRepetyTime = 0;

        BoardLog.i(TAG, "onCreate, bbbb2:" + isTv);
        // The loading indicator raised here is cleared by mNewWbRunnable, by a failed login or at
        // the end of a save.
        EventBus.getDefault().post(new MBFoldEvent(false));
        EventBus.getDefault().post(new MBStartEvent());
        EventBus.getDefault().post(new MBLoadingEvent(true));
        // Starts the login and join chain.
        start();
        // The permit button sits in the main controller on TV and in the secondary controller on a
        // phone.
        if (isTv) {
            mController.refreshPermit(starter);
        } else {
            mMoreController.refreshPermit(starter);
            // On a phone the secondary bar is pinned above rl_control. Its bottom-to-bottom
            // constraint is removed and replaced by bottom-to-top of the main bar.
            ViewGroup.LayoutParams params = mMoreController.getLayoutParams();
            if (params instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) params;
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                layoutParams.bottomToTop = R.id.rl_control;
                mMoreController.setLayoutParams(layoutParams);
            }

            // Redraws the shape button icon from mShapeIndex when the secondary bar refreshes it.
            mMoreController.setRefreshListener((type, view1) -> {
                if (TextUtils.equals(type, "shape")) {
                    initShape(view1);
                }
            });
        }

        // Phone layouts size the board here. TV sizing is not done in this class.
        if (!isTv) {
            BoardMain.initSize(false);
        }
    }

    /**
     * Chooses between login, waiting out an earlier session and joining the room. Each path ends
     * either in buildJoinData or in another start().
     */
    private void start() {
        if (mSp == null) {
            mSp = getContext().getSharedPreferences("VideoConference", Context.MODE_PRIVATE);
        }
        // With no stored time the default 0 makes the difference huge, so the first start always
        // logs in.
        long due = mSp.getLong(SP_TOKEN_DUE, 0);
        long current = System.currentTimeMillis();
        BoardLog.i(TAG, "start, due:" + due + ", current:" + current);
        // 86400000 ms is 24 h. Example: a login stored 25 h ago gives a difference of 90000000,
        // which triggers a new login.
        if (!SettingUtils.getInstance().isKeyTokenValid()
                || (current - due) > 86400000L) {
            BoardLog.i(TAG, "start, login");
            login();
        } else if (mMeeting != null || Contents.IS_IN_ROOM_MEETING) {
            BoardLog.i(TAG, "start, already in, leaving:" + Contents.IS_IN_ROOM_MEETING);
            // close() nulls mStartRun, so this loop stops for a closed fragment.
            if (mStartRun != null) {
                TaskHelper.get().postTaskInMain(mStartRun, 1000);
            } else {
                BoardLog.w(TAG, "start, already closed ignore");
            }
        } else {
            // Token valid and no meeting active, so the room can be joined now.
            buildJoinData();
        }
    }

    /**
     * Saves the fold button's position, cancels a pending start and leaves the room. The share is
     * stopped first only when it is allowed.
     */
    @Override
    public void close(boolean leave) {
        BoardLog.i(TAG, "close, leave:" + leave);
        // The current drag offset of the fold button is posted, so setFoldTranslation can restore
        // it on a later board.
        if (mFoldRl != null) {
            int x = (int) mFoldRl.getTranslationX();
            int y = (int) mFoldRl.getTranslationY();

            EventBus.getDefault().post(new MBTranslationEvent(x, y));
        }

        // Removing and nulling mStartRun stops the retry loop in start().
        if (mStartRun != null) {
            TaskHelper.get().removeTaskInMain(mStartRun);
        }
        mStartRun = null;

        // The share is stopped only when leaving, the board is started and the meeting allows it.
        // Both outcomes of the stop call then leave the room.
        if (leave && mMeeting != null
                && mMeeting.isBoardStarted
                && mMeeting.canStopShare()) {
            BoardManagerControl.getInstance().stopWhiteBoard(new BoardManagerControl.ShareControlHandler() {
                @Override
                public void onSuccess() {
                    BoardLog.i(TAG, "close, success");
                    leaveRoom();
                }

                @Override
                public void onFailed(int errNum, String errStr) {
                    BoardLog.i(TAG, "close, error:" + errNum + ", msg:" + errStr);
                    leaveRoom();
                }
            });
        } else {
            // In every other case the room is left without stopping the share.
            leaveRoom();
        }
    }

    /**
     * The HTTP login runs off the main thread, and its result is applied on the main thread. The
     * current time is stored as the token time for the 24 h check in start(). A null reply is
     * logged and ends the loading state; it is not retried.
     */
    private void login() {
        // Runs the network call in the background. Only the posted main-thread block touches
        // fields and views.
        TaskHelper.get().doBackTask(() -> {
            LoginReply reply = MiaHttpApi.login(Build.DEVICE);
            if (reply != null) {
                TaskHelper.get().postTaskInMain(() -> {
                    BoardLog.i(TAG, "login onSuccess:" + reply);
                    SettingUtils.getInstance().setKeyUserId(String.valueOf(reply.userId));
                    SettingUtils.getInstance().setKeyToken(reply.token);

                    // Records when the login happened for the 24 h check in start().
                    mSp.edit().putLong(SP_TOKEN_DUE, System.currentTimeMillis()).apply();
                    // A null roomId means an earlier join gave up, so no join is tried.
                    if (roomId != null) {
                        buildJoinData();
                    }
                });
            } else {
                BoardLog.e(TAG, "login onError");
                TaskHelper.get().postTaskInMain(() -> EventBus.getDefault().post(new MBLoadingEvent(false)));
            }
        });
    }

    /**
     * Sends room.join for roomId. A null roomId returns at once, so a join that gave up is not
     * tried again.
     */
    private void buildJoinData() {
        if (roomId == null) {
            return;
        }
        // Reconnects the socket and sets the room code before the join request, so the request
        // goes out on the connection for this room.
        WebSocketUtils.getInstance().reconnect();
        WebSocketUtils.getInstance().updateRoomCode(roomId);

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("room_code", roomId);

        BoardLog.i(TAG, "buildJoinData, join:" + JsonUtil.toJson(params));

        WebSocketUtils.getInstance().send("room.join", params, 0, new WebSocketUtils.OnWebRequestListener() {
            @Override
            public void onWebRequest(String method, JsonObject data) {
                BoardLog.i(TAG, "buildJoinData success, data:" + data.toString());
                mBuildJoinTimes = 0;
                // The reply is parsed into WsJoinReply and tagged with the room code. Setting the
                // global in-room flag makes a later start() wait for quit.
                WsJoinReply dto = JsonUtil.fromJson(data.toString(), WsJoinReply.class);
                dto.roomCode = roomId;
                mMeeting = dto;
                // timInit must follow the meeting assignment because it reads
                // mMeeting.timLoginInfo.
                Contents.IS_IN_ROOM_MEETING = true;
                timInit();
            }

            @Override
            public void onWebRequestErr(int errorCode, String errorMsg, String data) {
                BoardLog.i(TAG, "buildJoinData err, code:" + errorCode + ", err:" + errorMsg + ", wrr:" + data + ", mBuildJoinTimes:" + mBuildJoinTimes + ",roomId:" + roomId);
                // Error 1000 is retried up to 3 times, so one request plus 3 retries. Example: the
                // count goes 0, 1, 2, 3, and at 3 the else branch runs.
                if (errorCode == 1000 && mBuildJoinTimes < 3) {
                    mBuildJoinTimes++;
                    buildJoinData();
                } else {
                    // Nulling roomId stops later joins, including the one after a fresh login.
                    roomId = null;
                    WebSocketUtils.getInstance().reconnect();
                }
            }
        });
    }

    /**
     * Called when the group join succeeds. It builds the tool parameters, listeners and button
     * handlers for this board.
     */
    private void startBoardListener() {
        // initDoodle has to come first, because setPaint at the end and the board setup read
        // mPaintParams and mDoodleParams.
        initDoodle();
        initVectorListener();
        BoardManagerControl.getInstance().nickName = name;
        initWhiteboardManager();

        // The left arrow only asks the manager for the previous page. mCurPage is not changed
        // here; setPage sets it when the switch comes back through the vector listener.
        mArrowLeftIv.setOnClickListener(v -> {
            BoardLog.i(TAG, "click left");
            int prePage = mCurPage;
            if (prePage == 1) return;
            // Dims the left arrow when the target is page 1. Example: mCurPage 2 gives target 1.
            if (--prePage == 1) {
                mArrowLeftIv.setAlpha(0.6f);
            }
            mArrowRightIv.setAlpha(1.0f);
            // mSwitchPage makes setPage recentre the new page if it is zoomed.
            mSwitchPage = true;
            // Moves the current board to child index 0. Because getCurBoard reads the last child,
            // another attached board becomes current until setPage replaces the children.
            WhiteBoard currentBoard = getCurBoard();
            if (currentBoard != null) {
                UIUtil.removeParent(currentBoard);
                mWbRl.addView(currentBoard, 0);
            }
            // Sends the target page number to the manager.
            BoardManagerControl.getInstance().onSwitchPage(prePage);
        });

        // Mirrors the left arrow for the next page and does nothing on the last page.
        mArrowRightIv.setOnClickListener(v -> {
            BoardLog.i(TAG, "click right");
            if (mCurPage == mTotalPage) return;
            int nextPage = mCurPage + 1;
            // Example: mCurPage 3 of 4 gives 4 == mTotalPage, so the right arrow is dimmed.
            if (nextPage == mTotalPage) {
                mArrowRightIv.setAlpha(0.6f);
            }
            mArrowLeftIv.setAlpha(1.0f);
            mSwitchPage = true;
            WhiteBoard currentBoard = getCurBoard();
            if (currentBoard != null) {
                UIUtil.removeParent(currentBoard);
                mWbRl.addView(currentBoard, 0);
            }
            BoardManagerControl.getInstance().onSwitchPage(nextPage);
        });

        // The close text posts the same MBBtnEvent(0) as the exit button.
        mCloseTv.setOnClickListener(v -> EventBus.getDefault().post(new MBBtnEvent(0)));

        // Shared by both bars. It returns false for an empty type or when no board is shown, which
        // leaves the click unhandled, and true otherwise.
        WbControlLayout.BtnListener btnListener = type -> {
            if (TextUtils.isEmpty(type)) return false;

            BoardLog.i(TAG, "onclick:" + type);

            WhiteBoard currentBoard = getCurBoard();
            if (currentBoard == null) return false;

            // Any handled click hides the touch blocker that a fold shows.
            mTouchBlockRl.setVisibility(View.GONE);

            switch (type) {
                case "hide": {
                    fold(true);
                    break;
                }
                case "exit": {
                    EventBus.getDefault().post(new MBBtnEvent(0));
                    break;
                }
                case "permit": {
                    EventBus.getDefault().post(new MBBtnEvent(1));
                    break;
                }
                // Select sets the brush pen without the edit-mode refresh in setPen, then switches
                // the board into select mode.
                case "select": {
                    setPen(DoodlePen.BRUSH, false);
                    getCurBoard().setSelectMode(true);
                    break;
                }
                // These types only open the picker. The tool is applied when an item is picked or
                // the popup is dismissed, as long as the button is still selected.
                case "paint":
                case "marker":
                case "shape": {
                    showPickerPop(type);
                    break;
                }
                case "text": {
                    showTextDialog(null);
                    break;
                }
                case "eraser": {
                    setPen(DoodlePen.ERASER);
                    break;
                }
                case "laser": {
                    setPen(DoodlePen.CURSOR);
                    break;
                }
                case "undo": {
                    getCurBoard().getDoodleView().undo();
                    break;
                }
                case "redo": {
                    getCurBoard().getDoodleView().redo();
                    break;
                }
                case "clear": {
                    EventBus.getDefault().post(new MBBtnEvent(3));
                    break;
                }
                // With the storage permission the gallery is opened. Without it the permission is
                // requested, and onRequestPermissionsResult clicks picture again once it is
                // granted.
                case "picture": {
                    // 0 is PERMISSION_GRANTED.
                    if (PermissionChecker.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
                        Intent photo = new Intent(Intent.ACTION_PICK, null);
                        photo.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(photo, REQ_PHOTO);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQ_PERMISSION_READ_STORAGE);
                    }
                    break;
                }
                case "save": {
                    saveAllBoard();
                    break;
                }
                // Toggles the secondary bar.
                case "more": {
                    boolean isShow = mMoreController.getVisibility() == View.VISIBLE;
                    mMoreController.setVisibility(isShow ? View.GONE : View.VISIBLE);
                    break;
                }
            }

            // On a phone the secondary bar closes after any button except more, marker and shape,
            // which live in that bar or open from it.
            if (!isTv && !type.equals("more") && !type.equals("marker") && !type.equals("shape")) {
                mMoreController.setVisibility(View.GONE);
            }

            // Keeps the highlight in one bar. Pen, laser, eraser and select clear the secondary
            // bar, and marker on a phone clears the main bar.
            if (type.equals("paint") || type.equals("laser")
                    || type.equals("eraser") || type.equals("select")) {
                mMoreController.clearSelect();
            } else if (type.equals("marker") && !isTv) {
                mController.clearSelect();
            }

            return true;
        };
        mController.setClickListener(btnListener);
        mMoreController.setClickListener(btnListener);

        // Unfolding is allowed only while canEdit is true. Otherwise a no-permission toast is
        // shown.
        mFoldIv.setOnClickListener(v -> {
            if (!canEdit) {
                EventBus.getDefault().post(new MBToastEvent(mContext.getString(R.string.edit_no_permit)));
                return;
            }
            fold(false);
        });

        // Taps on the blocker shown by fold(true) are reported as MBFoldTapEvent.
        mTouchBlockRl.setOnClickListener(v -> {
            EventBus.getDefault().post(new MBFoldTapEvent());
        });
        // The pen is the default tool when the board starts.
        setPaint("paint");
    }

    /**
     * Draws the icon for the stored shape index. An index outside ShapePicker.sShapes would throw
     * ArrayIndexOutOfBoundsException.
     */
    public void initShape(ImageView ivIcon) {
        DoodleShape shape = ShapePicker.sShapes[mShapeIndex];
        BoardLog.i(TAG, "initShape:" + mShapeIndex);
        if (ivIcon != null) ShapePicker.setShapeDrawable(shape, ivIcon);
    }

    /**
     * Clears only when the manager has a current page. A clear for that page is sent and the local
     * view is emptied. selectBtn then reapplies the selected tool.
     */
    @Override
    public void clearScreen(boolean fromRemote) {
        BoardManagerControl manager = BoardManagerControl.getInstance();
        // With no current page there is nothing to clear and only the tool is reapplied.
        if (manager.getCurrentSwitchPage() != null) {
            manager.sendClearVector(manager.getCurrentSwitchPage().getCurPage(),0);
            getCurBoard().getDoodleView().clear();
        }
        selectBtn();
    }

    @Override
    public void refreshMediaButtonStatus(boolean isOpenAudio, boolean isOpenVideo) {
        if (getContext() == null) return;
    }

    /**
     * Applies one of the pen-like tools to the current board. Shape uses the shape stroke and
     * colour. Pen and marker use the brush with a hand-written shape and their own stroke and
     * colour. Example: marker sets alpha 92 and uses mStrokeMarkerLevel and mColorMarkerIndex.
     */
    private void setPaint(@WbControlLayout.Btn String type) {
        if (getCurBoard() == null) return;
        DoodleView doodleView = getCurBoard().getDoodleView();
        if (doodleView == null) return;

        BoardLog.i(TAG, "setPaint:" + type);
        boolean isMarker = TextUtils.equals(type, "marker");
        // Only the marker gets a non-zero alpha in the paint parameters.
        mPaintParams.mAlpha = isMarker ? 92 : 0;
        doodleView.setMarker(isMarker);

        // The shape tool keeps whatever shape the view already has. setShape sets the shape chosen
        // in the picker.
        if (TextUtils.equals(type, "shape")) {
            setPen(DoodlePen.SHAPE);

            changeStrokeLevel(mStrokeShapeLevel);
            changeColorIndex(mColorShapeIndex);
        } else {
            setPen(DoodlePen.BRUSH);
            doodleView.setShape(DoodleShape.HAND_WRITE);

            changeStrokeLevel(isMarker ? mStrokeMarkerLevel : mStrokeLevel);
            changeColorIndex(isMarker ? mColorMarkerIndex : mColorIndex);
        }

        // Stores the view's final shape, so refreshWhiteboardView can reapply it on the next page.
        mPaintParams.mShape = getCurBoard().getDoodleView().getShape();
    }

    /**
     * The shape is stored even when no board is shown, so the next board picks it up.
     */
    private void setShape(DoodleShape shape) {
        mPaintParams.mShape = shape;
        BoardLog.i(TAG, "setShape:" + shape);
        DoodleView doodleView = getCurBoard() == null ? null : getCurBoard().getDoodleView();
        if (doodleView != null) {
            doodleView.setShape(shape);
        }
    }

    private void setPen(DoodlePen pen) {
        setPen(pen, true);
    }

    /**
     * Both parameter objects get the pen even without a board. needRefresh true turns edit mode
     * on; select passes false because it sets select mode itself.
     */
    private void setPen(DoodlePen pen, boolean needRefresh) {
        mDoodleParams.mPen = pen;
        mPaintParams.mPen = pen;

        DoodleView doodleView = getCurBoard() == null ? null : getCurBoard().getDoodleView();
        if (doodleView != null) {
            doodleView.setPen(pen);
            // Tool changes put the board back into edit mode.
            if (needRefresh) {
                refreshEditMode(true);
            }
        }
    }

    /**
     * Shows or hides the touch blocker. The change runs on the UI thread through post.
     */
    @Override
    public void forbidTouch(boolean forbid) {
        BoardLog.i(TAG, "forbidTouch:" + forbid);
        // The field is checked again inside the posted block, so a later change to it between post
        // and run is not dereferenced.
        if (mTouchBlockRl != null) mTouchBlockRl.post(() -> {
            if (mTouchBlockRl != null) {
                mTouchBlockRl.setVisibility(forbid ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void fold(boolean hide) {
        fold(hide, true);
    }

    @Override
    public void fold(boolean hide, boolean apply) {
        BoardLog.i(TAG, "fold:" + hide + ", real:" + apply);
        // Only an applied fold is recorded, so isFold and updateToSmallWindow see the user's
        // choice.
        if (apply) mFold = hide;
        if (hide) {
            // The fold button is shown only to users who may edit, and never in small-window mode.
            if (canEdit) {
                mFoldIv.setVisibility(mIsSmall ? View.GONE : View.VISIBLE);
            }
            mController.setVisibility(View.GONE);
            mMoreController.setVisibility(View.GONE);
            mTouchBlockRl.setVisibility(View.VISIBLE);
            // Folding ends editing and drops any selection on the current board.
            if (apply) {
                WhiteBoard curBoard = getCurBoard();
                if (curBoard != null) {
                    curBoard.setEditMode(false);
                    curBoard.cancelSelect();
                }
                EventBus.getDefault().post(new MBFoldEvent(true));
            }
        } else {
            mFoldIv.setVisibility(View.GONE);
            mController.setVisibility(View.VISIBLE);
            mTouchBlockRl.setVisibility(View.GONE);
            if (apply) {
                selectBtn();
                EventBus.getDefault().post(new MBFoldEvent(false));
            }
            // Forbidden areas are registered after the bars become visible and have been laid out.
            mController.post(this::setForbidFb);
        }
    }

    /**
     * Reapplies the tool selected in the bars to the current board. Laser in the secondary bar
     * wins; otherwise the main bar's choice is used, defaulting to paint. Example: main bar eraser
     * and secondary bar laser gives laser. The chosen button is then highlighted again.
     */
    private void selectBtn() {
        String exSelect = mController.getCurrentSelectStr();
        String moreSelect = mMoreController.getCurrentSelectStr();
        // Only laser counts from the secondary bar. Marker and shape selections there are not
        // read.
        boolean isLaserExSelected = !TextUtils.isEmpty(moreSelect) && moreSelect.equalsIgnoreCase("laser");

        // An empty main-bar selection becomes paint.
        String currentSelectStr = isLaserExSelected ? moreSelect : (TextUtils.isEmpty(exSelect) ? "paint" : exSelect);
        BoardLog.i(TAG, "selectBtn currentSelectStr:" + currentSelectStr);

        switch (currentSelectStr) {
            case "select": {
                setPen(DoodlePen.BRUSH, false);
                WhiteBoard curBoard = getCurBoard();
                if (curBoard != null) curBoard.setSelectMode(true);
                break;
            }
            case "paint":
            case "marker":
            case "shape": {
                setPaint(currentSelectStr);
                break;
            }
            case "eraser": {
                setPen(DoodlePen.ERASER);
                break;
            }
            case "laser": {
                setPen(DoodlePen.CURSOR);
                break;
            }
        }

        // The highlight is restored in the bar the choice came from.
        if (isLaserExSelected) {
            mMoreController.selectBtn(currentSelectStr, true);
        } else if (!TextUtils.isEmpty(currentSelectStr)) {
            mController.selectBtn(currentSelectStr, true);
        }
    }

    /**
     * Opens the stroke, colour and shape picker above the button for this type. Picks are stored
     * per tool and applied through setPaint only while that tool's button is still selected.
     */
    private void showPickerPop(@WbControlLayout.Btn String type) {
        BoardLog.i(TAG, "showPickerPop:" + type + ", popStatus:" + mPopStatus + ",type:" + type);
        boolean isShape = "shape".equals(type);
        boolean isMarker = "marker".equals(type);
        // A picker for another type that is still open is dismissed before the new one is built.
        if (!TextUtils.equals(type, mPopStatus)
                && !TextUtils.equals(PenPopStatus.CLOSE, mPopStatus)) {
            mPopStatus = PenPopStatus.CLOSE;
            if (mPickerPop != null) {
                mPickerPop.dismiss();
                BoardLog.i(TAG, "showPickerPop, dismiss last");
            }
        }

        // The anchor is looked up in the main bar first, then in the secondary bar. Without an
        // anchor no popup is shown.
        View anchorView = mController.findButton(type);
        if (anchorView == null) {
            anchorView = mMoreController.findButton(type);
        }
        // anchor is a final copy so the lambdas below can capture it.
        if (anchorView == null) return;
        View anchor = anchorView;
        View contentView = LayoutInflater.from(getContext())
                .inflate(isTv ? R.layout.pop_thickness_color_tv : R.layout.pop_thickness_color, null, false);

        ShapePicker rv_shape = contentView.findViewById(R.id.custom_rv_shape);
        StrokePicker rv_thickness = contentView.findViewById(R.id.custom_rv_thickness);
        ColorPicker rv_color = contentView.findViewById(R.id.custom_rv_color);
        // Only the shape picker shows the shape row and its divider. Every picker starts at the
        // indices stored for its tool.
        if (isShape) {
            rv_shape.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.v_line1).setVisibility(View.VISIBLE);
            rv_shape.initIndex(this.mShapeIndex);
            rv_thickness.initIndex(this.mStrokeShapeLevel);
            rv_color.initIndex(this.mColorShapeIndex);
        } else if (isMarker) {
            rv_thickness.initIndex(this.mStrokeMarkerLevel);
            rv_color.initIndex(this.mColorMarkerIndex);
        } else {
            rv_thickness.initIndex(this.mStrokeLevel);
            rv_color.initIndex(this.mColorIndex);
        }

        // On a phone, opening marker or shape clears the main bar highlight. Opening the pen
        // clears and hides the secondary bar.
        if (!isTv) {
            if (isShape || isMarker) {
                mController.clearSelect();
            } else if (mMoreController != null) {
                mMoreController.clearSelect();
                mMoreController.setVisibility(View.GONE);
            }
        }

        // A BoardMain flag picks one of two dp widths on a phone. TV uses px_456.
        int width = BoardMain.sIsHiChat ? R.dimen.dp_290 : R.dimen.dp_285;
        mPickerPop = showPop(contentView, getRes().getDimensionPixelOffset(isTv ? R.dimen.px_456 : width), ViewGroup.LayoutParams.WRAP_CONTENT, anchor);
        mPopStatus = type;

        // On dismiss the tool is applied if its button is still selected. For shape the stored
        // shape is set first.
        mPickerPop.setOnDismissListener(() -> {
            // The status returns to CLOSE after DELAY_TIME only if the popup held in mPickerPop is
            // not showing by then.
            mClRoot.postDelayed(() -> {
                if (mPickerPop != null && !mPickerPop.isShowing()) {
                    mPopStatus = PenPopStatus.CLOSE;
                }
            }, DELAY_TIME);
            // Returns early when the user moved to another button while the picker was open.
            if (!checkAllowSetPaint(type)) return;
            if (isShape) {
                setShape(ShapePicker.sShapes[mShapeIndex]);
            }
            setPaint(type);
        });

        // Each item listener returns false, rejecting the pick, when its button is no longer
        // selected.
        rv_shape.setOnItemClickListener(position -> {
            DoodleShape shape = ShapePicker.sShapes[position];
            BoardLog.i(TAG, "rvShape:" + position + " -> " + shape);

            // Only an accepted pick is stored and written to Preference.
            if (!checkAllowSetPaint(type)) return false;

            mShapeIndex = position;
            Preference.getInstance().setShapeIndex(position, false);
            // The shape button sits in the main bar on TV and in the secondary bar on a phone. Its
            // icon is redrawn and the button highlighted.
            View shapeBtn = isTv ? mController.findButton("shape") : mMoreController.findButton("shape");
            if (shapeBtn != null) {
                ShapePicker.setShapeDrawable(shape, shapeBtn.findViewById(R.id.iv_icon));
                (isTv ? mController : mMoreController).selectBtn("shape", true);
            }

            setPaint(type);
            setShape(shape);
            return true;
        });
        // The stroke level goes to the field and Preference key of the tool, then setPaint
        // reapplies it.
        rv_thickness.setOnItemClickListener(position -> {
            BoardLog.i(TAG, "rvThickness:" + type + " -> " + position);

            if (!checkAllowSetPaint(type)) return false;

            if (isShape) {
                mStrokeShapeLevel = position;
                Preference.getInstance().setShapeStroke(position, false);
            } else if (isMarker) {
                mStrokeMarkerLevel = position;
                Preference.getInstance().setMarkerStroke(position, false);
            } else {
                mStrokeLevel = position;
                Preference.getInstance().setPenStroke(position, false);
            }
            setPaint(type);
            return true;
        });

        // Colour picks follow the same path as stroke picks.
        rv_color.setOnItemClickListener(position -> {
            BoardLog.i(TAG, "rvColor:" + type + " -> " + position);

            if (!checkAllowSetPaint(type)) return false;

            if (isShape) {
                mColorShapeIndex = position;
                Preference.getInstance().setShapeColor(position, false);
            } else if (isMarker) {
                mColorMarkerIndex = position;
                Preference.getInstance().setMarkerColor(position, false);
            } else {
                mColorIndex = position;
                Preference.getInstance().setPenColor(position, false);
            }
            setPaint(type);
            return true;
        });
    }

    /**
     * True when either bar's current selection equals type.
     */
    private boolean checkAllowSetPaint(String type) {
        if (!TextUtils.equals(type, mController.getCurrentSelectStr())
                && !TextUtils.equals(type, mMoreController.getCurrentSelectStr())) {
            BoardLog.i(TAG, "checkAllowSetPaint btn not match");
            return false;
        }
        return true;
    }

    /**
     * Rejects text that is empty or made only of whitespace.
     */
    private boolean isStringValid(String content) {
        return !TextUtils.isEmpty(content) && !content.matches("\\s+");
    }

    /**
     * Opens a full-screen text editor. A null item adds new text, and a non-null item edits that
     * text in place. The colour row moves above the soft keyboard through KeyBoardLayout.
     */
    private void showTextDialog(DoodleText item) {
        FragmentActivity activity = getActivity();
        // ADJUST_NOTHING stops the window from resizing for the keyboard. The keyboard listener
        // below moves the colour row instead.
        if (activity != null) activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        mDoodleText = item;
        View mPopView = LayoutInflater.from(getContext())
                .inflate(R.layout.pop_text_edit, null, false);

        ColorPicker rvColor = mPopView.findViewById(R.id.custom_rv_color);

        KeyBoardLayout root = mPopView.findViewById(R.id.kbl_layout);
        TextView tvCancel = mPopView.findViewById(R.id.tv_cancel);
        TextView tvDone = mPopView.findViewById(R.id.tv_done);

        if (!isTv) {
            tvCancel.setBackgroundResource(R.drawable.bg_arrow_btn_phone);
            tvDone.setBackgroundResource(R.drawable.bg_btn_done_phone);
        }

        MaxLengthEditText etText = mPopView.findViewById(R.id.et_text);
        int textPadding = getResources().getDimensionPixelSize(R.dimen.dp_16);
        if (!isTv) {
            etText.setBackgroundResource(R.drawable.et_border_phone);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) etText.getLayoutParams();
            marginLayoutParams.topMargin = textPadding;
            marginLayoutParams.leftMargin = textPadding;
            marginLayoutParams.rightMargin = textPadding;
            etText.setLayoutParams(marginLayoutParams);
        }

        // Looks for the palette entry whose parsed colour equals the item's colour. The text is
        // prefilled only when a match is found, so an item in a colour outside the palette opens
        // with an empty field.
        if (item != null) {
            int color;
            if (item.getColor() instanceof DoodleColor) {
                color = ((DoodleColor) item.getColor()).getColor();
            } else {
                // A colour that is not a DoodleColor falls back to the current text colour.
                color = Color.parseColor(WhiteBoard.getColorIndex(mTextColorIndex));
            }

            // Example: a colour equal to palette entry 3 selects index 3 in the picker.
            for (int i = 0; i < WhiteBoard.colorStrings.size(); i++) {
                if (Color.parseColor(WhiteBoard.getColorIndex(i)) == color) {
                    rvColor.initIndex(i);
                    String string = item.getText();
                    BoardLog.i(TAG, "showTextPop item text:" + string);

                    if (!TextUtils.isEmpty(string)) {
                        etText.setText(string);
                        etText.setTextColor(color);
                    }
                    break;
                }
            }
        } else {
            rvColor.initIndex(mTextColorIndex);
            etText.setTextColor(Color.parseColor(WhiteBoard.getColorIndex(mTextColorIndex)));
        }

        mTextDialog = showFullScreenDialog(mPopView);
        root.setWindow(mTextDialog.getWindow());

        etText.requestFocus();
        etText.requestFocusFromTouch();

        // A colour pick is stored as the text colour, enables Done and recolours the field.
        rvColor.setOnItemClickListener(position -> {
            mTextColorIndex = position;
            Preference.getInstance().setTextColor(position, false);
            tvDone.setEnabled(true);

            etText.setTextColor(Color.parseColor(WhiteBoard.colorStrings.get(mTextColorIndex)));
            return true;
        });

        tvCancel.setOnClickListener(v -> {
            clearDialog();
        });

        // Empty or whitespace-only content shows a toast and keeps the dialog open. Anything else
        // closes the dialog and draws the text.
        tvDone.setOnClickListener(v -> {
            String content = etText.getText().toString();
            BoardLog.i(TAG, "content length:" + content.length() + ", mHasRemoveText:" + mHasRemoveText);
            // Done can be enabled for whitespace-only text, so the content is checked again here.
            if (!isStringValid(content)) {
                EventBus.getDefault().post(new MBToastEvent(mContext.getString(R.string.forbid_content_null)));
                return;
            }
            clearDialog();
            // A new item, or an item removed remotely while open, is drawn as fresh text. The
            // removed item keeps the colour picked in the dialog, and new text uses
            // mTextColorIndex.
            if (item == null || mHasRemoveText) {
                if (item != null && mHasRemoveText) {
                    int color = Color.parseColor(WhiteBoard.getColorIndex(rvColor.getCurIndex()));
                    drawText(etText.getText().toString(), color);
                } else {
                    drawText(etText.getText().toString());
                }
                mHasRemoveText = false;
            } else {
                item.setText(content);
                item.setColor(new DoodleColor(Color.parseColor(WhiteBoard.getColorIndex(rvColor.getCurIndex()))));
                getCurBoard().drawText(item);
            }

            if (!isTv) {
                mMoreController.clearSelect();
            }
        });

        // Done is enabled exactly when the field is non-empty.
        etText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    if (!tvDone.isEnabled()) {
                        tvDone.setEnabled(true);
                    }
                } else if (TextUtils.isEmpty(s.toString())) {
                    if (tvDone.isEnabled()) {
                        tvDone.setEnabled(false);
                    }
                }
            }
        });

        // With the keyboard up the colour row, 57 dp tall, sits at the bottom with a margin equal
        // to the keyboard height. When the keyboard hides it is constrained top and bottom with no
        // margin.
        root.setKeyboardListener((shown, height) -> {
            if (shown) {
                if (height > 0) {
                    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, getRes().getDimensionPixelOffset(R.dimen.dp_57));
                    layoutParams.rightToRight = R.id.kbl_layout;
                    layoutParams.leftToLeft = R.id.kbl_layout;
                    layoutParams.bottomToBottom = R.id.kbl_layout;
                    layoutParams.bottomMargin = height;

                    rvColor.setLayoutParams(layoutParams);
                }
            } else {
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, getRes().getDimensionPixelOffset(R.dimen.dp_57));
                layoutParams.rightToRight = R.id.kbl_layout;
                layoutParams.leftToLeft = R.id.kbl_layout;
                layoutParams.bottomToBottom = R.id.kbl_layout;
                layoutParams.topToTop = R.id.kbl_layout;
                layoutParams.bottomMargin = 0;

                rvColor.setLayoutParams(layoutParams);
            }
        });
        // Keeps mTextDialog from pointing at a dialog that is already closed.
        mTextDialog.setOnDismissListener(dialog -> mTextDialog = null);

        etText.setMaxLengthNotifier(new MaxLengthEditText.MaxLengthNotifier() {
            @Override
            public void overMaxLengthNotify() {
                EventBus.getDefault().post(new MBToastEvent(getString(R.string.over_max_length)));
            }
        });
    }

    /**
     * Closes the text dialog and the picker. mPopStatus returns to CLOSE only if the picker was
     * still showing.
     */
    private void clearDialog() {
        if (mTextDialog != null) {
            if (mTextDialog.isShowing()) {
                mTextDialog.dismiss();
            }
            mTextDialog = null;
        }
        if (mPickerPop != null) {
            if (mPickerPop.isShowing()) {
                mPickerPop.dismiss();
                // Resets the status here because this dismissal comes from code rather than the
                // user.
                mPopStatus = PenPopStatus.CLOSE;
            }
            mPickerPop = null;
        }
    }

    /**
     * Uses getRealSize, which includes the system bar areas. It needs an attached Activity.
     */
    private Point getScreenSize() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point outPoint = new Point();
        display.getRealSize(outPoint);
        return outPoint;
    }

    private void drawText(String string) {
        drawText(string, Color.parseColor(WhiteBoard.getColorIndex(mTextColorIndex)));
    }

    /**
     * Sets the text pen in both parameter objects, draws on the current board and highlights
     * select in the main bar.
     */
    private void drawText(String string, int color) {
        mDoodleParams.mPen = DoodlePen.TEXT;
        mPaintParams.mPen = DoodlePen.TEXT;

        WhiteBoard whiteBoard = getCurBoard();
        if (whiteBoard != null) {
            whiteBoard.drawText(string, color, false);
        }
        // Select is highlighted after drawing, matching the select-mode switch used after an image
        // is added.
        mController.selectBtn("select", true);
    }

    /**
     * Shows a popup centred horizontally over the anchor and 5 dp above it. The height is measured
     * from the content, and a width above zero is used exactly.
     */
    private PopupWindow showPop(View view, int width, int height, View anchor) {
        PopupWindow popupWindow = new PopupWindow(view, width, height);
        popupWindow.setOutsideTouchable(true);

        int measuredWidth = 0, measuredHeight = 0;
        // The height is measured without limit, so measuredHeight is the content's natural height.
        view.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        measuredWidth = width > 0 ? width : view.getMeasuredWidth();
        measuredHeight = view.getMeasuredHeight();

        int w = anchor.getWidth();
        int h = anchor.getHeight();
        BoardLog.i(TAG, "showPop measuredWidth:" + ", popupWidth:" + measuredWidth
                + ", popupHeight:" + measuredHeight);

        Rect rect = new Rect();
        anchor.getGlobalVisibleRect(rect);
        // Example: anchor left 400, anchor width 80, popup 300 gives x = 400 - 110 = 290, so the
        // popup's centre lines up with the anchor's.
        int x = rect.left - (Math.abs(measuredWidth - w) / 2);
        int y = rect.top - measuredHeight - getRes().getDimensionPixelSize(R.dimen.dp_5);

        // 显示在锚点按钮的上方并水平居中
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        return popupWindow;
    }

    /**
     * The dialog fills the screen so the editor and its keyboard handling cover the board.
     */
    private Dialog showFullScreenDialog(View view) {
        SystemUIDialog systemUIDialog = new SystemUIDialog(getActivity(), view);
        systemUIDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        systemUIDialog.show();
        return systemUIDialog;
    }

    /**
     * Creates fresh parameter objects that every board and tool change share. The starting size
     * and colour come from the pen settings, and setPaint later adjusts them per tool.
     */
    private void initDoodle() {
        mPaintParams = new DoodleConfigParams();
        mDoodleParams = new DoodleParams();
        mDoodleParams.mIsFullScreen = true;
        // The same pen size is written to both objects so the board and its doodle view agree.
        mDoodleParams.mPaintUnitSize = WhiteBoard.getPenSize(mStrokeLevel);
        mPaintParams.mPaintSize = WhiteBoard.getPenSize(mStrokeLevel);

        mDoodleParams.mPaintColor = ColorUtil.hex2Int(WhiteBoard.getColorIndex(mColorIndex));
        mPaintParams.mColor = ColorUtil.hex2Int(WhiteBoard.getColorIndex(mColorIndex));
        mDoodleParams.mSupportScaleItem = true;
    }

    /**
     * Cancels a pending save poll and sends room.leave. quit runs on success and on error, so
     * local teardown happens either way.
     */
    private void leaveRoom() {
        BoardLog.i(TAG, "leaveRoom");
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("room_code", roomId);

        if (mWbRl != null) {
            // A queued save pass would otherwise run on boards that quit removes.
            mWbRl.removeCallbacks(mWaitGetRunnable);
        }
        // room.leave is sent with the same room_code used to join.
        WebSocketUtils.getInstance().send("room.leave", params, 1000, new WebSocketUtils.OnWebRequestListener() {
            @Override
            public void onWebRequest(String method, JsonObject data) {
                BoardLog.i(TAG, "leaveRoom success, data:" + data.toString());
                quit();
            }

            @Override
            public void onWebRequestErr(int errorCode, String errorMsg, String data) {
                BoardLog.i(TAG, "leaveRoom err, code:" + errorCode + ", err:" + errorMsg + ", wrr:" + data);
                quit();
            }
        });
    }

    /**
     * Tears down the session: clears the global in-room flag, leaves the group, stops the meeting,
     * detaches this listener and closes the socket, then drops the board views and native bitmaps.
     */
    private void quit() {
        BoardLog.i(TAG, "quit");
        // Clearing the flag first lets a waiting start() in another instance go on to join.
        Contents.IS_IN_ROOM_MEETING = false;
        TimUtils.getInstance().quitGroup();
        BoardManagerControl.getInstance().stopMeeting();
        BoardManagerControl.getInstance().removeBoardListener(this);
        WebSocketUtils.getInstance().closeConnect();
        if (mWbRl != null) {
            // With no children left, getCurBoard returns null.
            mWbRl.removeAllViews();
        }

        // Native bitmaps are released before the map drops its boards, and checkRelease runs last.
        JniLib.releaseBitmap();
        mMeeting = null;
        mBoardMap.clear();
        JniLib.checkRelease();
    }

    /**
     * Registers the banner, the main bar and the page area as forbidden areas with the native
     * library. Nothing is registered when it reports invalid.
     */
    private void setForbidFb() {
        if (JniLib.isValid()) {
            JniLib.addForbidArea(mReviewShareView);
            JniLib.addForbidArea(mController);
            JniLib.addForbidArea(mClRoot.findViewById(R.id.rl_page));
        }
    }

    /**
     * Installs the share-state listener before startMeeting, so the first state change is not
     * missed, then asks for the current share status.
     */
    private void initWhiteboardManager() {
        BoardManagerControl.getInstance().setStateListener(new BoardManagerControl.ShareStateListener() {
            @Override
            public void onShareStateChange(BoardManagerControl control) {
                BoardLog.i(TAG, "onShareStateChange");
                checkViewState();
            }

            @Override
            public void onResourceChange(BoardManagerControl control) {
                // Resource changes are ignored until the group is joined, and only the page label
                // is refreshed.
                if (!TimUtils.getInstance().isInGroup()) {
                    return;
                }
                BoardLog.i(TAG, "onResourceChange");
                refreshPageInfo();
            }

            @Override
            public void onShareError(BoardManagerControl control) {
                BoardLog.i(TAG, "onShareError");
            }

            @Override
            public void onUploadingProgress(int progress) {
                BoardLog.i(TAG, "onUploadingProgress:" + progress);
            }
        });
        // mMeeting comes from the join reply and is handed to the manager here.
        BoardManagerControl.getInstance().startMeeting(mMeeting);
        BoardManagerControl.getInstance().checkShareStatus();
    }

    /**
     * Re-reads the meeting state. It needs mMeeting, so it does nothing before the join or after
     * quit.
     */
    private void checkViewState() {
        if (mMeeting == null) return;
        // Only the share owner starts in edit mode.
        mIsEdit = mMeeting.isShareOwner();
        if (mMeeting.isBoardStarted && mMeeting.isShareOwner()) {
        }
        // A started board needs the group. A starter with no board yet creates a plain one.
        if (mMeeting.isBoardStarted) {
            if (!TimUtils.getInstance().isInGroup()) {
                TimUtils.getInstance().applyJoinGroup(mMeeting.timLoginInfo.roomId);
            }
        } else if (starter) {
            initPlainBoard();
        }
        refreshViewState();
    }

    /**
     * Removes every board view while no board is started. It assumes mMeeting is set, which
     * checkViewState guarantees.
     */
    private void refreshViewState() {
        if (!mMeeting.isBoardStarted) {
            mWbRl.removeAllViews();
        }
    }

    /**
     * Asks the manager for a plain whiteboard of 4 pages. Success re-runs checkViewState, and
     * failure is only logged.
     */
    private void initPlainBoard() {
        BoardLog.i(TAG, "initPlainBoard");
        BoardManagerControl.ShareControlHandler handler = new BoardManagerControl.ShareControlHandler() {
            @Override
            public void onSuccess() {
                checkViewState();
            }

            @Override
            public void onFailed(int errNum, String errStr) {
                BoardLog.i(TAG, "initPlainBoard onFailed, code:" + errNum + ", message:" + errStr);
            }
        };

        // Number of pages created for a plain board.
        int pageCount = 4;
        BoardManagerControl.getInstance().appendPureWhiteboard(handler, pageCount);
    }

    /**
     * Stores the login info and the listener before applyJoinGroup, so the join result reaches
     * this listener. A successful join starts the board listeners.
     */
    private void timInit() {
        BoardLog.i(TAG, "timInit mMeeting.timLoginInfo：" + mMeeting.timLoginInfo);
        // mMeeting must already be set by buildJoinData.
        TimUtils.getInstance().setLoginInfo(mMeeting.timLoginInfo);
        TimUtils.getInstance().setStateListener(new TimUtils.OnTimListener() {
            @Override
            public void onTimInitResult(boolean success) {
                if (!success) {
                    BoardLog.i(TAG, "onTimInitResult fail " + TimUtils.getStack());
                }
            }

            @Override
            public void onTimLoginResult(boolean success) {
                if (!success) {
                    BoardLog.i(TAG, "onTimJoinGroupResult fail " + TimUtils.getStack());
                }
            }

            @Override
            public void onTimJoinGroupResult(boolean success, int code) {
                if (!success) {
                    BoardLog.i(TAG, "onTimJoinGroupResult fail code:" + code + ";" + TimUtils.getStack());
                    // Only error codes 9518 to 9520 are retried, up to 3 times. After that a
                    // starter gets a failure toast and MBBtnEvent(0, true). Other failures are
                    // only logged.
                    if (code >= 9518 && code <= 9520) {
                        if (mRepetyTime < 3) {
                            mRepetyTime++;
                            if (mMeeting != null && mMeeting.timLoginInfo != null) {
                                TimUtils.getInstance().applyJoinGroup(mMeeting.timLoginInfo.roomId);
                            }
                        } else if (starter) {
                            EventBus.getDefault().post(new MBToastEvent(getString(R.string.start_board_fail)));
                            EventBus.getDefault().post(new MBBtnEvent(0, true));
                        }
                    }
                } else {
                    // Tools and listeners are wired only once the group join succeeds.
                    startBoardListener();
                }
            }
        });
        // A board that is already running also has its vectors loaded right away.
        TimUtils.getInstance().applyJoinGroup(mMeeting.timLoginInfo.roomId);
        BoardLog.i(TAG, "timInit mMeeting.isBoardStarted:" + mMeeting.isBoardStarted);
        if (mMeeting.isBoardStarted) {
            BoardManagerControl.getInstance().loadVectors();
        }
    }

    /**
     * Stores the flag and pushes it to the current board.
     */
    private void refreshEditMode(boolean isEdit) {
        mIsEdit = isEdit;
        refreshEditMode();
    }

    private void refreshEditMode() {
        getCurBoard().setEditMode(mIsEdit);
    }


    /**
     * Routes the manager's remote events to the boards: vectors for the current page, page
     * switches, removals, clears and send errors.
     */
    private void initVectorListener() {
        BoardManagerControl.getInstance().setVectorListener(this, new BoardManagerControl.OnVectorListener() {
            @Override
            public void onReceiveVector(int page, BoardVectorBean bean) {
                BoardLog.i(TAG, "onReceiveVector:" + page + ", cur:" + mCurPage);
                // Vectors for other pages are ignored here. They are drawn from the manager's page
                // list when that page is shown.
                if (mCurPage == page) {
                    getCurBoard().initData(bean, true);
                    // The local pen is set again after each remote vector.
                    getCurBoard().getDoodleView().setPen(mPaintParams.mPen);

                    // A remote select of the item open in the text dialog closes the dialog with
                    // an "others editing" toast, so two users do not edit the same text.
                    if (bean instanceof BoardSelBean) {
                        IDoodleSelectableItem item = getCurBoard().getSelectedItem(bean, false);
                        if (mDoodleText != null && item != null && mDoodleText.getId().equalsIgnoreCase(item.getId())
                                && mTextDialog != null && mTextDialog.isShowing()) {
                            mTextDialog.dismiss();
                            mTextDialog = null;
                            EventBus.getDefault().post(new MBToastEvent(getContext().getString(R.string.others_editing)));
                        }
                    }
                }
            }

            @Override
            public void onSwitchPage(BoardSwitchPageBean bean) {
                BoardLog.i(TAG, "onSwitchPage:" + bean.getWBID() + " page " + bean.getCurPage());
                // Exceptions from the view refresh are caught and logged, so they do not reach the
                // manager.
                try {
                    refreshWhiteboardView(bean);
                } catch (Exception e) {
                    BoardLog.i(TAG, "onSwitchPage e:" + e);
                }
            }

            @Override
            public void onReceiveRemove(BoardRemoveBean bean) {
                BoardLog.i(TAG, "onReceiveRemove:" + JsonUtil.toJson(bean));
                if (mDoodleText != null) {
                    BoardLog.i(TAG, "doodle text id::" + mDoodleText.getId());
                }
                // Marks the open text item as removed, so Done in showTextDialog draws a new item
                // instead.
                if (mDoodleText != null && bean.getRmID().equalsIgnoreCase(mDoodleText.getId())) {
                    mHasRemoveText = true;
                }
                getCurBoard().getDoodleView().removeItem(bean.getRmID());
            }

            // Clears the current board, cancels any move in progress and names the operator in a
            // toast.
            @Override
            public void onClearBoard(String operator) {
                BoardLog.i(TAG, "onClearBoard:" + operator);
                getCurBoard().getDoodleView().clear();
                getCurBoard().getDoodleView().setCancelMove(true);

                EventBus.getDefault().post(new MBToastEvent(mContext.getString(R.string.toast_clear_board, operator)));
            }

            // After a send error the current page is cleared on the server and locally, as in
            // clearScreen but without reapplying the tool.
            @Override
            public void onSendError() {
                BoardLog.i(TAG, "onSendError");
                BoardManagerControl manager = BoardManagerControl.getInstance();
                if (manager.getCurrentSwitchPage() != null) {
                    manager.sendClearVector(manager.getCurrentSwitchPage().getCurPage(),0);
                    getCurBoard().getDoodleView().clear();
                }
            }

        });
    }

    /**
     * Releases native state, clears the loading indicator and sends the TV show broadcast that
     * pairs with the one in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mFromSystem) {
            BoardLog.i(TAG, "onDestroy error start");
            return;
        }
        // Runs for an active instance only, after the fromSystem check.
        JniLib.checkRelease();

        EventBus.getDefault().post(new MBLoadingEvent(false));
        // Matches the hide broadcast sent in onCreate.
        if (isTv) {
            mContext.sendBroadcast(new Intent("com.zalmevik.show.fivefingermenu")
                    .putExtra("FROM", mContext.getPackageName())
                    .putExtra("alwaysShow", mContext.getClass().getName())
                    .addFlags(285212672));
        }
    }

    /**
     * Handles a page switch: stores the bean, shows the page through initViewPage and setPage,
     * redraws its vectors and reapplies the local pen and shape.
     */
    public void refreshWhiteboardView(BoardSwitchPageBean bean) {
        if (bean == null) {
            BoardLog.i(TAG, "BoardSwitchPage null");
            return;
        }

        // Stored before setPage, which looks the bean up by page number.
        mPageInfos.put(bean.getCurPage(), bean);
        initViewPage(bean);
        BoardLog.i(TAG, "BoardSwitchPage:" + JsonUtil.toJson(bean));
        // getCurBoard is the board setPage has just shown.
        onRefreshVectors(getCurBoard(), bean.getCurPage());
        DoodleView doodleView = getCurBoard().getDoodleView();
        // Puts the pen and shape from mPaintParams back on the new page's view.
        doodleView.setPen(mPaintParams.mPen);
        doodleView.setShape(mPaintParams.mShape);
    }

    /**
     * 初始化翻页和页码状态
     */
    private synchronized void initViewPage(BoardSwitchPageBean bean) {
        if (bean == null) {
            return;
        }

        BoardLog.i(TAG, "initViewPage:" + bean.getCurPage() + ", total:" + bean.getTotalPage());
        // The total page count comes only from switch beans.
        mTotalPage = bean.getTotalPage();

        setPage(bean.getCurPage());
    }

    /**
     * Shows the board for page. A cached board not yet first is re-added and refreshed. A cached
     * board already first is left alone. A missing board is built from the stored bean. With
     * neither board nor bean, only mCurPage and the label change.
     */
    private void setPage(int page) {
        BoardSwitchPageBean bean = mPageInfos.get(page);
        BoardLog.i(TAG, "setPage, page:" + page + ", info : " + JsonUtil.toJson(bean));
        mCurPage = page;
        WhiteBoard wb = mBoardMap.get(page);
        // A cached board still gets VISIBLE from getBoard, because saveAllBoard can leave boards
        // INVISIBLE.
        if (wb != null) {
            BoardLog.i(TAG, "setPage, wb != null");
            // Replacing all children makes this board the only and last child, so getCurBoard
            // returns it.
            if (wb != mWbRl.getChildAt(0)) {
                mWbRl.removeAllViews();
                mWbRl.addView(wb);

                if (bean != null) refreshWb(page, bean, wb);
                BoardLog.i(TAG, "setPage, wb != null child");
            }
        } else if (bean != null) {
            wb = getBoard(page, bean);
            wb.initDoodle(mPaintParams, mDoodleParams, bean.getW(), bean.getH(), !isWb);
            wb.showBg(isWb);
            mWbRl.removeAllViews();
            mWbRl.addView(wb);

            BoardLog.i(TAG, "setPage, before mWbRl post");
            WhiteBoard finalWb = wb;
            // The first-page setup needs an attached board. The check runs 16 ms later, and if the
            // board is not yet attached mNewWbRunnable is posted for another 16 ms.
            TaskHelper.get().postTaskInMain(() -> {
                BoardLog.i(TAG, "finalWb.isAttachedToWindow():" + finalWb.isAttachedToWindow());
                if (finalWb.isAttachedToWindow()) {
                    BoardLog.i(TAG, "setPage, wb has attach to window");
                    mNewWbRunnable.run();
                } else {
                    BoardLog.i(TAG, "setPage, wb has not attach to window");
                    TaskHelper.get().postTaskInMain(mNewWbRunnable, 16);
                }
            }, 16);
        }
        // Scale 0 only marks a missing board or view in the log.
        float scale = wb == null || wb.getDoodleView() == null ? 0 : wb.getDoodleView().getDoodleScale();
        BoardLog.i(TAG, "setPage mSwitchPage:" + mSwitchPage + ",scale:" + scale);
        // After an arrow click a zoomed page is recentred. mSwitchPage stays true while pages are
        // at scale 1, so the next zoomed page shown is recentred.
        if (mSwitchPage && wb != null) {
            DoodleView doodleView = wb.getDoodleView();
            if (doodleView != null && doodleView.getDoodleScale() != 1) {
                wb.mTouchGestureListener.center(true);
                mSwitchPage = false;
            }
        }
        // Updates the label after mCurPage changes.
        refreshPageInfo();
    }

    /**
     * Hides the review banner after 5 s. onTick does nothing. Finishing sets mHasHideReviewView,
     * so the banner is not shown again in this view.
     */
    private void initTimer() {
        mTimer = new CountDownTimer(S_COUNT_TIME, S_COUNT_TIME_INTERNAL) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mReviewShareView.setVisibility(View.GONE);
                mHasHideReviewView = true;
            }
        };
        mTimer.start();
    }

    /**
     * Returns the cached board for page or builds one. A missing bean falls back to the first
     * stored page bean; if that is null too, null is returned and nothing is cached.
     */
    private WhiteBoard getBoard(int page, BoardSwitchPageBean bean) {
        BoardLog.i(TAG, "getBoard:" + page + ",pageInfo:" + bean);
        WhiteBoard board = mBoardMap.get(page);
        if (board == null) {
            board = new WhiteBoard(mContext);
            // Without its own bean a page borrows the size from another stored page.
            if (bean == null) {
                bean = mPageInfos.valueAt(0);
            }

            if (bean == null) return null;

            refreshWb(page, bean, board);
            // Touching a board closes the secondary bar and posts MBFoldEvent(false). It returns
            // true while the main bar is hidden.
            board.setTouchDownListener(() -> {
                mMoreController.setVisibility(View.GONE);
                EventBus.getDefault().post(new MBFoldEvent(false));
                return mController.getVisibility() != View.VISIBLE;
            });
            // Editing an existing text item on the board opens showTextDialog with that item.
            board.setEditListener(this::showTextDialog);
            mBoardMap.put(page, board);
        }
        // Set on every call, which undoes the INVISIBLE set by saveAllBoard.
        board.setVisibility(View.VISIBLE);
        return board;
    }

    /**
     * Sizes the board's doodle to the bean, sets its page number and sets its mode. Editors get
     * select mode when select is highlighted in the main bar and edit mode otherwise. Users who
     * may not edit get edit mode off.
     */
    private void refreshWb(int page, BoardSwitchPageBean bean, WhiteBoard wb) {
        BoardLog.i(TAG, "refreshWb:" + page + ",pageInfo:" + bean + ",wb:" + wb + ", mIsEdit:" + mIsEdit + ",canEdit:" + canEdit);
        wb.initDoodle(mPaintParams, mDoodleParams, bean.getW(), bean.getH(), !isWb);
        wb.setPage(page);
        // canEdit is read here, so refreshCommentEdit must run before later boards are built for
        // it to take effect.
        if (canEdit) {
            if (mController.isBtnSelected("select")) {
                wb.setSelectMode(true);
            } else {
                wb.setEditMode(true);
            }
        } else {
            wb.setEditMode(false);
        }
    }

    /**
     * Builds and attaches a board for every page, then lets mWaitGetRunnable capture them.
     * Example: pages 1 to 3 with only page 2 cached build pages 1 and 3, tag them false and
     * request their vectors.
     */
    private void saveAllBoard() {
        // Returns while a save is running; mWaitGetRunnable sets the flag back.
        if (!mBoardSaved) return;

        if (!hasContent()) {
            EventBus.getDefault().post(new MBToastEvent(getString(R.string.board_content_null)));
            return;
        }

        BoardLog.i(TAG, "saveAllBoard mTotalPage:" + mTotalPage);
        EventBus.getDefault().post(new MBLoadingEvent(true));
        // Boards that are not attached are added at index 0 and INVISIBLE, so the current board
        // stays the last child and getCurBoard is unchanged.
        for (int i = 1; i <= mTotalPage; i++) {
            boolean hasInimage = mBoardMap.get(i) != null;
            WhiteBoard wb = getBoard(i, null);
            // The tag records whether the board existed before, so the poll knows which boards
            // still need their vectors drawn.
            wb.setTag(R.id.created, hasInimage);
            if (wb.getParent() == null) {
                wb.setVisibility(View.INVISIBLE);
                // Only new boards ask the manager for their page vectors. Cached boards already
                // hold theirs.
                mWbRl.addView(wb, 0);
                if (!hasInimage) {
                    BoardManagerControl.getInstance().loadPageVectors(i);
                }
            }
        }
        // Blocks another save until mWaitGetRunnable finishes.
        mBoardSaved = false;

        // The first poll runs after 500 ms, then every second.
        mWbRl.postDelayed(mWaitGetRunnable, 500);
    }

    /**
     * True if any page from 1 to mTotalPage has vectors. Empty pages are only logged.
     */
    private boolean hasContent() {
        boolean hasContent = false;
        for (int i = 1; i <= mTotalPage; i++) {
            List<BoardVectorBean> list = BoardManagerControl.getInstance().getCurrentPageBoard(i);
            if (list == null || list.size() == 0) {
                BoardLog.i(TAG, "saveAllBoard vectors == null || vectors.size = 0; page:" + i);
                continue;
            }
            hasContent = true;
        }
        return hasContent;
    }

    /**
     * On TV the bitmap is kept with its page number for the event. On a phone it is written to
     * storage under roomId and page, and only success is logged.
     */
    private void doSave(List<MBSaveBoardEvent.BitmapBean> bitmaps, Bitmap bitmap, int page, WhiteBoard wb) {
        if (isTv) {
            bitmaps.add(new MBSaveBoardEvent.BitmapBean(page, bitmap));
        } else if (WbUtil.saveImage(mActivity, bitmap, roomId, page)) {
            BoardLog.i(TAG, "saveAllBoard saved:" + page);
        }
    }

    /**
     * Removing every child makes setPage re-add and refresh the cached board, or build it, before
     * the tool is reapplied.
     */
    @Override
    public void refreshCurrentPage() {
        mWbRl.removeAllViews();
        setPage(mCurPage);
        selectBtn();
    }

    /**
     * Example: page 2 of 4 shows "2/4".
     */
    private void refreshPageInfo() {
        mPageTv.setText(mCurPage + "/" + mTotalPage);
    }

    /**
     * Redraws a page from the manager's vector list. The manager is pointed at this board's view
     * first.
     */
    private void onRefreshVectors(WhiteBoard whiteboard, int page) {
        // The manager works on whichever view was set last, so this must come before the vectors
        // are applied.
        BoardManagerControl.getInstance().setDoodleView(whiteboard.getDoodleView());
        List<BoardVectorBean> list = BoardManagerControl.getInstance().getCurrentPageBoard(page);
        BoardLog.i(TAG, "onRefreshVectors page:" + page + ", list:" + (list == null ? "null" : list.size()));
        // A share owner with fewer than 3 resource pages has the vectors added without clearing
        // first. Otherwise the view is cleared before the list is applied.
        if (BoardManagerControl.getInstance().getMeeting().isShareOwner()) {
            if (BoardManagerControl.getInstance().currentResourceTotalPage() < 3) {
                if (list != null) {
                    for (int index = 0; index < list.size(); index++) {
                        BoardLog.i(TAG, "onRefreshVectors data:" + list.get(index).toString());
                        whiteboard.initData(list.get(index), false);
                    }
                }
            } else {
                whiteboard.getDoodleView().clear();
                if (list != null) {
                    for (int index = 0; index < list.size(); index++) {
                        whiteboard.initData(list.get(index), false);
                    }
                }
            }
        } else {
            whiteboard.getDoodleView().clear();
            if (list != null) {
                BoardVectorBean mlBean = null;
                for (int index = 0; index < list.size(); index++) {
                    if (!(list.get(index) instanceof BoardMagnifierBean)) {
                        whiteboard.initData(list.get(index), false);

                    } else {
                        mlBean = list.get(index);
                    }
                }
                // When the list holds more than one magnifier bean, the earlier ones are skipped.
                if (mlBean != null) {
                    BoardLog.i(TAG, "onRefreshVectors init data");
                    whiteboard.initData(mlBean, false);
                }
            }
        }
        // One refresh after all vectors are applied.
        whiteboard.getDoodleView().refresh();
    }

    /**
     * Hands both parameter objects and the level to the current board, which sets the pen size.
     */
    private void changeStrokeLevel(int level) {
        BoardLog.i(TAG, "changeStrokeLevel:" + level);

        WhiteBoard currentBoard = getCurBoard();
        currentBoard.changePenSize(mPaintParams, mDoodleParams, level);
    }

    /**
     * Parses the palette entry for index and writes the colour into both parameter objects and the
     * current view.
     */
    private void changeColorIndex(int index) {
        BoardLog.i(TAG, "changeColorIndex:" + index);
        int color = Color.parseColor(WhiteBoard.getColorIndex(index));
        mPaintParams.mColor = color;
        mDoodleParams.mPaintColor = color;
        getCurBoard().getDoodleView().setColor(new DoodleColor(color));
    }

    /**
     * The current board is the last child of mWbRl. Save adds its extra boards at index 0 so this
     * stays true. With no children getChildAt(-1) returns null, so callers get null.
     */
    private WhiteBoard getCurBoard() {
        int childCount = mWbRl.getChildCount();
        return (WhiteBoard) mWbRl.getChildAt(childCount - 1);
    }

    /**
     * Handles the gallery pick. A null intent, for example after cancelling, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFromSystem) {
            BoardLog.i(TAG, "onActivityResult error start");
            return;
        }
        BoardLog.e(TAG, "onActivityResult:" + requestCode);
        // Only REQ_PHOTO results are handled.
        if (data == null) return;

        if (requestCode == REQ_PHOTO) {
            Uri uri = data.getData();

            // A path to an existing file is loaded from the path. Otherwise the content URI is
            // decoded to a bitmap.
            String photoPath = WbUtil.getFilePathByUri(mContext, uri);
            if (!TextUtils.isEmpty(photoPath) && new File(photoPath).exists()) {
                onSelectPicture(photoPath);
            } else {
                // try-with-resources closes the stream. Any failure, including a Throwable, shows
                // the load-error toast.
                try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    onSelectPicture(bitmap);
                } catch (Throwable t) {
                    t.printStackTrace();
                    EventBus.getDefault().post(new MBToastEvent(getString(R.string.load_pic_error)));
                }
            }
        }
    }

    /**
     * Only the first permission and result are read. A grant re-clicks the button that asked, so
     * the action goes on: read goes to picture in the secondary bar, write to save in the main
     * bar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        BoardLog.i(TAG, "onRequestPermission:" + Arrays.toString(permissions) + " -> " + Arrays.toString(grantResults));
        // An empty result, as from a cancelled request, is ignored.
        if (permissions.length <= 0) return;
        String permission = permissions[0];

        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            EventBus.getDefault().post(new MBToastEvent(mContext.getString(R.string.toast_lack_permission)));
            return;
        }

        // The button click repeats the original action now that the permission is held.
        if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            mMoreController.clickBtn("picture");
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            mController.clickBtn("save");
        }
    }

    /**
     * Loads the picked image, uploads it and adds it to the current page as an image vector.
     * target is either a file path or a decoded Bitmap.
     */
    private void onSelectPicture(Object target) {
        BoardLog.e(TAG, "onSelectPicture:" + target);
        EventBus.getDefault().post(new MBLoadingEvent(true));

        Delegate.getGlide().loadBitmap(BoardMain.sApp, target, new GlideDelegate.Handler() {
            @Override
            public void onLoadFailed() {
                BoardLog.e(TAG, "loadImage fail");
                EventBus.getDefault().post(new MBToastEvent(getString(R.string.load_pic_error)));
            }

            @Override
            public void onLoadSuccess(@NonNull Bitmap bitmap) {
                BoardLog.e(TAG, "loadImage success");

                // A bitmap source is written to a temporary file for the upload and deleted after
                // either upload outcome.
                boolean isBitmap = target instanceof Bitmap;
                String filePath;
                if (isBitmap) {
                    filePath = WbUtil.savePic(mContext, (Bitmap) target);
                } else {
                    filePath = target.toString();
                }

                // The upload runs against the path. Its success callback places the image.
                BoardManagerControl.getInstance().sendImage(getContext(), filePath, new OssUtils.OssUpCallback() {
                    @Override
                    public void onProgress(long currentSize, long totalSize) {
                    }

                    @Override
                    public void onSuccess(String objectKey, final String ossUrl, long fileSize) {
                        BoardLog.e(TAG, "sendImage success");
                        // The vector gets the uploaded URL and the loaded bitmap.
                        BoardImageBean imageBean = BoardManagerControl.getInstance().addVectorImage(ossUrl, bitmap);
                        getCurBoard().initData(imageBean, false);

                        // Select mode and the highlighted select button leave the new image ready
                        // to move.
                        getCurBoard().setSelectMode(true);
                        mController.selectBtn("select", true);

                        if (!isTv) mMoreController.clearSelect();

                        EventBus.getDefault().post(new MBLoadingEvent(false));
                        // A path given by the user is not deleted; only the temporary file is.
                        if (isBitmap) {
                            WbUtil.deletePic(filePath);
                        }
                    }

                    @Override
                    public void onFailure(String objectKey, Object error) {
                        BoardLog.e(TAG, "sendImage fail:" + objectKey);
                        EventBus.getDefault().post(new MBLoadingEvent(false));
                        if (isBitmap) {
                            WbUtil.deletePic(filePath);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stored for the banner, which mNewWbRunnable fills through updateName.
     */
    @Override
    public void setStarterName(String name) {
        mStarterName = name;
    }

    /**
     * Sets canEdit and the fold state. The first call unfolds for the starter and folds for a
     * viewer. Later calls show the fold button to editors whose bars are hidden, and fold and hide
     * it for others. Each call re-registers forbidden areas and closes dialogs.
     */
    @Override
    public void refreshCommentEdit(boolean enable, boolean isFirst) {
        canEdit = enable;

        BoardLog.i(TAG, "refreshCommentEdit, enable:" + canEdit + ", starter:" + starter + ", first:" + isFirst);

        // For the starter the fold button's own click handler runs, so unfolding passes its
        // canEdit check.
        if (isFirst) {
            if (starter) {
                mFoldIv.performClick();
            } else {
                fold(true);
                if (!canEdit) {
                    mFoldIv.setVisibility(View.GONE);
                }
                if(isTv && mClRoot.isInTouchMode()){// 只有触屏模式下才进行显示
                    mFoldIv.setVisibility(View.VISIBLE);
                }
            }
        } else if (starter || canEdit) {
            if (mController.getVisibility() != View.VISIBLE) {
                mFoldIv.setVisibility(View.VISIBLE);
            }
        } else {
            fold(true);
            mFoldIv.setVisibility(View.GONE);
            if(isTv && mClRoot.isInTouchMode()){// 只有触屏模式下才进行显示
                mFoldIv.setVisibility(View.VISIBLE);
            }
        }

        // Forbidden areas are registered after the layout changes above.
        mClRoot.post(this::setForbidFb);
        clearDialog();
    }

    /**
     * TV shows the close action in the controller. On a phone the close text is shown or hidden.
     */
    @Override
    public void refreshCloseTv(boolean show) {
        BoardLog.i(TAG, "refreshCloseTv mCloseTv:" + mCloseTv + " canClose:" + show);
        if (isTv) {
            BoardLog.i(TAG, "refreshCloseTv isTv:");
            mController.refreshTvCloseBtn(show);
            return;
        }

        if (mCloseTv != null) {
            mCloseTv.setVisibility(show ? View.VISIBLE : View.GONE);
            // The tag stores the requested state. updateToSmallWindow compares it with
            // Boolean.TRUE by reference, which works because boxing true yields Boolean.TRUE.
            mCloseTv.setTag(show);
        }
    }

    /**
     * A null event moves the fold button back to 0,0.
     */
    @Override
    public void setFoldTranslation(MBTranslationEvent event) {
        if (mFoldRl != null) {
            if (event == null) {
                mFoldRl.setTranslation(0, 0);
                return;
            }
            mFoldRl.setTranslation(event.x, event.y);
        }
    }

    /**
     * On a phone the window is fullscreen while the fragment is resumed. onPause clears the flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        BoardLog.i(TAG, "onResume");
        if (mFromSystem) {
            BoardLog.i(TAG, "onResume error start");
            return;
        }

        // TV does not set the flag.
        if (!isTv) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Removes the fullscreen flag set in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        BoardLog.i(TAG, "onPause");
        if (mFromSystem) {
            BoardLog.i(TAG, "onPause error start");
            return;
        }
        if (!isTv) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * A small window hides the page controls, banner and close text, folds without recording it,
     * hides the fold button and closes dialogs. Growing again restores them from the stored state.
     * Touch handling on the root follows the size.
     */
    @Override
    public void updateToSmallWindow(boolean isSmall) {
        BoardLog.i(TAG, "updateToSmallWindow:" + isSmall);
        mIsSmall = isSmall;
        mArrowLeftIv.setVisibility(isSmall ? View.GONE : View.VISIBLE);
        mArrowRightIv.setVisibility(isSmall ? View.GONE : View.VISIBLE);
        mPageTv.setVisibility(isSmall ? View.GONE : View.VISIBLE);
        // fold(true, false) keeps mFold, so the real fold state can be restored later.
        if (isSmall) {
            mReviewShareView.setVisibility(View.GONE);
            mCloseTv.setVisibility(View.GONE);
            fold(true, false);
            mFoldIv.setVisibility(View.GONE);
            clearDialog();
        } else {
            // The close text returns only if refreshCloseTv last asked for it, and only on a
            // phone.
            if (mCloseTv.getTag() == Boolean.TRUE) {
                if(!isTv) {
                    mCloseTv.setVisibility(View.VISIBLE);
                }
            }
            // The banner returns only for viewers whose 5 s timer has not finished.
            mReviewShareView.setVisibility(starter || mHasHideReviewView ? View.GONE : View.VISIBLE);
            refreshCommentEdit(canEdit, false);
            fold(mFold, false);
        }
        // The root handles touch only at full size.
        mClRoot.handleTouchEvent(!isSmall);
    }

    /**
     * When isSmall is true, pName replaces the local nickname used by the manager. Otherwise it is
     * the starter's name and fills the banner.
     */
    @Override
    public void updateName(boolean isSmall, String pName) {
        BoardLog.i(TAG, "updateName updateLocal:" + isSmall + ",pName:" + pName);
        // This branch changes the local nickname and leaves the banner alone.
        if (isSmall) {
            name = pName;
            BoardManagerControl.getInstance().nickName = name;
            return;
        }

        mStarterName = pName;
        if (mTvReviewShare != null) {
            mTvReviewShare.setText(TextUtils.isEmpty(mStarterName) ? "" : mStarterName);
            UIUtil.adjustStr(mTvReviewShare, mStarterName);
            EventBus.getDefault().post(new MBNicknameEvent(mTvReviewShare, mStarterName));
        }
    }

    /**
     * Reports the last fold applied with apply true.
     */
    @Override
    public boolean isFold() {
        return mFold;
    }

    /**
     * Detaches this fragment from the singletons before the views go away. A later callback then
     * cannot reach destroyed views.
     */
    @Override
    public void onDestroyView() {
        if (mFromSystem) {
            super.onDestroyView();
            BoardLog.i(TAG, "onDestroyView error start");
            return;
        }

        BoardLog.i(TAG, "onDestroyView");

        // Dialogs and popups hold views from this fragment, so they are closed first.
        clearDialog();

        ViewUtils.adjustTouchSlop(false, 1);

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // The banner may show again for a new view.
        mHasHideReviewView = false;

        // Clears the state listener, doodle view and group listener this fragment installed, and
        // removes it as a board listener.
        BoardManagerControl.getInstance().setStateListener(null);
        BoardManagerControl.getInstance().setDoodleView(null);
        TimUtils.getInstance().setStateListener(null);
        BoardManagerControl.getInstance().removeBoardListener(this);

        // super runs last, after the teardown.
        super.onDestroyView();
    }
}
