/*
 * Runs a shared whiteboard or annotation screen as a fragment. It reads the room, the user's role
 * and mode flags from its arguments, then waits until any earlier board fragment has closed. After
 * that it creates the board delegate mWb and opens it inside rl_wb. Clicks on the two
 * WbControlLayout bars go through one listener that sets tools on mWb, opens the stroke, color and
 * shape pickers or the text dialog, or posts EventBus events for the host to handle. The delegate
 * calls back through IPrilaLioUI with page changes, remote edits, saved images and network state,
 * and those calls are turned into view updates and more events. The fold state, edit permission,
 * small-window state and sign mode together decide which controls are visible and whether drawing
 * is allowed.
 */
package com.zalmevik.miaboard.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import com.zalmevik.meetingboard.JniLib;
import com.zalmevik.miaboard.BoardMain;
import com.zalmevik.miaboard.R;
import com.zalmevik.miaboard.WbUtil;
import com.zalmevik.miaboard.event.MBBtnEvent;
import com.zalmevik.miaboard.event.MBFoldEvent;
import com.zalmevik.miaboard.event.MBFoldTapEvent;
import com.zalmevik.miaboard.event.MBLoadingEvent;
import com.zalmevik.miaboard.event.MBNicknameEvent;
import com.zalmevik.miaboard.event.MBNoticeEvent;
import com.zalmevik.miaboard.event.MBPageLoadFinishEvent;
import com.zalmevik.miaboard.event.MBSaveBoardEvent;
import com.zalmevik.miaboard.event.MBStartEvent;
import com.zalmevik.miaboard.event.MBToastEvent;
import com.zalmevik.miaboard.event.MBTranslationEvent;
import com.zalmevik.miaboard.util.ErrorCodeUtil;
import com.zalmevik.miaboard.util.UIUtil;
import com.prilalio.doodle.api.IPrilaLioDelegate;
import com.prilalio.doodle.api.IPrilaLioUI;
import com.prilalio.doodle.api.PrilaLioKit;
import com.prilalio.doodle.api.PrilaLioPage;
import com.prilalio.doodle.bean.vector.BoardSelect;
import com.prilalio.doodle.bean.ws.WsBoard;
import com.prilalio.doodle.content.Preference;
import com.prilalio.doodle.manager.BoardManager;
import com.prilalio.doodle.utils.BoardLog;
import com.prilalio.doodle.utils.ScreenUtil;
import com.prilalio.doodle.utils.Util;
import com.prilalio.doodle.utils.ViewUtils;
import com.prilalio.doodle.view.DoodleColor;
import com.prilalio.doodle.view.DoodleSelectableItemBase;
import com.prilalio.doodle.view.DoodleShape;
import com.prilalio.doodle.view.DoodleText;
import com.prilalio.doodle.view.DoodleView;
import com.solnevia.doodleview.utils.TaskHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the UI callback for the board delegate and also as the upload listener that is passed
 * to addPicture, whose result arrives in onResult.
 */
public class JhkWbFragment extends WbBaseFragment implements IPrilaLioUI, IPrilaLioDelegate.UploadListener {

    private final static String TAG = JhkWbFragment.class.getSimpleName();

    /**
     * Milliseconds that mPopStatus keeps the type of a dismissed picker before it is reset to
     * CLOSE. The reset only happens if no picker is showing once the delay has passed.
     */
    private static final int DELAY_TIME = 500;
    /**
     * The share banner countdown runs for 5000 ms and ticks every 1000 ms. Because onTick does
     * nothing, only the finish at 5 seconds has any effect.
     */
    private static final int S_COUNT_TIME = 5000;
    private static final int S_COUNT_TIME_INTERNAL = 1000;

    /**
     * 申请相关权限Code
     */
    private static final int REQ_PHOTO = 0x101;
    /**
     * These permission request codes are passed to requestPermissions, but
     * onRequestPermissionsResult picks its action by permission name rather than by code.
     */
    private static final int REQ_PERMISSION_READ_STORAGE = 0x201;
    private static final int REQ_PERMISSION_WRITE_STORAGE = 0x202;
    /**
     * Static, so the no-argument constructor, which the system uses when it re-creates the
     * fragment, can reuse the bundle from the most recently built instance. Every instance shares
     * this one value.
     */
    protected static Bundle sBundle;

    /**
     * Depends on mContext, which is only set in onCreate, so it must not be called before onCreate
     * has run.
     */
    public Resources getRes() {
        return mContext.getResources();
    }

    @Override
    public void close(boolean leave) {
        BoardLog.i(TAG, "close, leave:" + leave + Util.getStack());
        if (mFoldRl != null) {
            int x = (int) mFoldRl.getTranslationX();
            int y = (int) mFoldRl.getTranslationY();
            EventBus.getDefault().post(new MBTranslationEvent(x, y));
        }
        if (mWb != null) {
            mWb.close(leave);
        }
        mClosing = true;
    }

    public String getRoomId() {
        return mRoomId;
    }

    /**
     * The status strings match the toolbar button names "paint", "marker" and "shape", so a button
     * status can be compared directly with mPopStatus. CLOSE means no picker is open.
     */
    public @interface PenPopStatus {
        String PEN = "paint";
        String CLOSE = "close";
        String MARKER = "marker";
        String SHAPE = "shape";
    }

    private boolean mCanDraw = true;
    /**
     * Computed once in the constructor from the application package name. It chooses the layout
     * and many of the branches that differ between the TV build and the phone build.
     */
    private final boolean isTv;
    private boolean mIsWb = true;
    protected boolean mStarter = false; // 发起者
    protected boolean mCanEdit = true; // 是否有编辑权限
    private boolean mIsVr = false; // 是否Vr共享
    /**
     * Field initializers run after the super constructor, so the instanceof test already sees the
     * real subclass. This field is declared before the Preference reads below because they use it
     * to choose between comment and board settings.
     */
    private boolean mIsComment = (this instanceof JhkCommentFragment || this instanceof JhkCommentPhoneFragment);
    private boolean mIsPartyA = false;
    private String mName = "user";
    private String mRoomId = "roomId";
    private long mCustomerId = 0;
    private boolean mFirstInPage = true;

    /**
     * In sign mode the pen starts at fixed stroke level 3 and color index 5 rather than the stored
     * values. Both numbers are indices into the WhiteBoard tables that changeStrokeLevel and
     * changeColorIndex read.
     */
    private int mStrokeLevel = PrilaLioKit.get().inSignMod ? 3 : Preference.getInstance().getPenStroke(mIsComment);
    private int mColorIndex = PrilaLioKit.get().inSignMod ? 5 : Preference.getInstance().getPenColor(mIsComment);
    /**
     * The order of this array must match the order of ShapePicker items and the stored
     * mShapeIndex. An index of 7 or more throws in initShape, setPaint and the shape picker.
     */
    public static DoodleShape[] sShapes2 = {DoodleShape.HOLLOW_RECT, DoodleShape.HOLLOW_CIRCLE, DoodleShape.ELLIPSE, DoodleShape.TRIANGLE, DoodleShape.LINE, DoodleShape.ARROW, DoodleShape.RHOMBUS};
    /**
     * Each tool keeps its own stroke level and color index, read from Preference separately for
     * comment mode and board mode. The picker callbacks write them back.
     */
    private int mTextColorIndex = Preference.getInstance().getTextColor(mIsComment);
    private int mStrokeMarkerLevel = Preference.getInstance().getMarkerStroke(mIsComment);
    private int mColorMarkerIndex = Preference.getInstance().getMarkerColor(mIsComment);
    private int mStrokeShapeLevel = Preference.getInstance().getShapeStroke(mIsComment);
    private int mColorShapeIndex = Preference.getInstance().getShapeColor(mIsComment);
    private int mShapeIndex = Preference.getInstance().getShapeIndex(mIsComment);
    /**
     * Starts as null, which counts as neither CLOSE nor a tool type. showPickerPop sets it to the
     * open type, and it returns to CLOSE after a dismissal or in clearDialog.
     */
    private String mPopStatus;

    /**
     * Both values are overwritten by onPageChanged. The arrow listeners read them to decide
     * whether to move and how to dim the arrows; the starting 10 matches setPageCount(10, 10) for
     * a board.
     */
    private int mCurPage = 1;
    private int mTotalPage = 10; // 默认先初始化为10
    private Dialog mTextDialog;
    protected IPrilaLioDelegate mWb;

    protected WbControlLayout mController;
    protected WbControlLayout mMoreController;
    protected LinearLayout mFlipRl;
    protected ImageView mFoldIv;
    protected TouchBlockConstraintLayout mClRoot;
    protected DragRelativeLayout mControllerRl;
    // 是否折叠
    private boolean mFold = false;
    private boolean mHasRemoveText = false; // 标志编辑中的文字是否被删除或者替换
    private TextView mPageTv;
    private RelativeLayout mWbRl;
    private ImageView mArrowLeftIv, mArrowRightIv;
    private TextView mCloseTv;
    private TouchInterceptLayout mTouchBlockRl;
    private DragRelativeLayout mFoldRl;
    private boolean mIsSmall; // 是否小窗口
    private TextView mTvReviewShare;
    private View mReviewShareView;
    /**
     * Set when the banner countdown finishes, so that leaving small-window mode does not show the
     * share banner again.
     */
    private boolean mHasHideReviewView = false;
    /**
     * The text item the dialog is editing, or null when the dialog adds new text. onRemoveVector
     * and onRemoteSelect compare incoming ids with it.
     */
    private DoodleText mDoodleText;
    private Activity mActivity;
    private PopupWindow mPickerPop;
    private PopupWindow mClearPop;
    private Context mContext;
    private CountDownTimer mTimer;
    private int dp5;
    private int dp80;
    private int screenH;
    private String mStarterName;
    /**
     * True while the network is disconnected, and cleared on a successful onJoinTim. While it is
     * set, the toolbar listener rejects every button.
     */
    private boolean mForbidTool;
    private WbSignControlLayout mSignController;
    /**
     * These flags enforce the signing order: stamp can only be enabled after sign_complete.
     * onPageChanged uses them to re-enable the sign buttons on the last page.
     */
    private boolean mHasSign;
    private boolean mHasStamp;
    private boolean mClosing;
    /**
     * Kept so that onPageChanged can apply the editor-name prompt again to the DoodleView of each
     * newly shown page.
     */
    private boolean mShowEditName;

    /**
     * Stores the bundle both statically and as the fragment arguments. onCreate then reads the
     * arguments.
     */
    public JhkWbFragment(Bundle bundle) {
        sBundle = bundle;
        setArguments(sBundle);

        isTv = PrilaLioKit.getApp().getPackageName().contains(".tv.");
    }

    /**
     * If no bundle was ever stored, sBundle is null, the arguments stay null and onCreate keeps
     * the field defaults.
     */
    public JhkWbFragment() {
        this(sBundle);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WhiteBoard.resetEditMark();
        mContext = getContext();
        Bundle bundle = getArguments();
        if (bundle != null) {
            BoardLog.i(TAG, "onCreate, get bundle:" + bundle + ",this:" + this);
            mRoomId = bundle.getString("roomId", mRoomId);
            mName = bundle.getString("shareName", mName);
            mCustomerId = bundle.getLong("customerId", mCustomerId);
            mCanDraw = bundle.getBoolean("canDraw", mCanDraw);
            mStarter = bundle.getBoolean("isStarter", mStarter);
            mIsVr = bundle.getBoolean("isVr", mIsVr);
            mIsWb = bundle.getBoolean("isWb", mIsWb);
            mIsPartyA = bundle.getBoolean("isPartyA", mIsPartyA);
        }

        BoardLog.i(TAG, "onCreate, wb version:20230228, f:" + hashCode());

        if (isTv) {
            mContext.sendBroadcast(new Intent("com.zalmevik.hide.fivefingermenu").putExtra("FROM", mContext.getPackageName()).putExtra("alwaysHide", mContext.getClass().getName()).addFlags(285212672));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Paired with adjustTouchSlop(false, 1) in onDestroyView. Both calls must stay in place,
        // or the touch slop change would remain after the fragment goes away.
        ViewUtils.adjustTouchSlop(true, 1);

        int layout = isTv ? R.layout.fragment_mia_tv : R.layout.fragment_mia;
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        BoardLog.i(TAG, "onAttach context:" + (context instanceof Activity));
        if (context instanceof Activity) {
            mActivity = (Activity) context;
            dp5 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_5);
            dp80 = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_80);
            screenH = ViewUtils.getScreenHeight(context);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        WhiteBoard.setCommentColor();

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
        llPicLoading = view.findViewById(R.id.ll_pic_loading);
        ivPicLoading = view.findViewById(R.id.iv_pic_loading);

        if (!mIsWb) {
            // Resource 0 removes the background, so the annotation lies over whatever is behind
            // the fragment.
            mClRoot.setBackgroundResource(0); // 批注默认不要背景
        }

        // 刷新是否是批注
        mController.refreshList(true, mIsWb);
        mMoreController.refreshList(true, mIsWb);

        BoardLog.i(TAG, "onCreate, isTv:" + isTv);
        if (!isTv) {
            mFlipRl = view.findViewById(R.id.rl_flip);

            if (PrilaLioKit.get().inSignMod) {
                mSignController = view.findViewById(R.id.rl_sign_control);
                mSignController.setVisibility(View.VISIBLE);
                mSignController.setSignStatus(mStarter, false, false);
                mController.refreshSignBtn();
                // In sign mode the page-flip bar is moved from the top to the bottom. topToTop =
                // -1 is ConstraintLayout's unset value, which drops the top constraint before
                // bottomToBottom pins the bar to the parent.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mFlipRl.getLayoutParams();
                layoutParams.topToTop = -1;
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                mFlipRl.setLayoutParams(layoutParams);
            }
            // When the more bar rebuilds a shape button, its icon is drawn again from the shape
            // index that is currently stored.
            mMoreController.setRefreshListener((str, view1) -> {

                // 刷新三角
                if (TextUtils.equals(str, "shape")) {
                    initShape(view1);
                }

            });
        } else {
            mControllerRl = view.findViewById(R.id.drl_control);
            // The TV toolbar can be dragged, so its new bounds are registered again as a forbid
            // area after each move.
            mControllerRl.setOnMovedListener(() -> JniLib.addForbidArea(mController));
        }

        if (isTv || mIsWb) {
            EventBus.getDefault().post(new MBFoldEvent(false));
        }
        EventBus.getDefault().post(new MBStartEvent());
        EventBus.getDefault().post(new MBLoadingEvent(true));

        // The permit button sits in the main bar on TV and in the more bar on the phone.
        WbControlLayout controlLayout = isTv ? mController : mMoreController;
        controlLayout.refreshPermit(mStarter);

        start();

        BoardManager.getInstance().setUndoRedoListener(new BoardManager.UndoRedoListener() {
            @Override
            public void undo(boolean canUndo) {
                if (mController != null) {
                    mController.post(() -> mController.refreshUndoRedo(true, canUndo));
                }
            }

            @Override
            public void redo(boolean canRedo) {
                if (mController != null) {
                    mController.post(() -> mController.refreshUndoRedo(false, canRedo));
                }
            }
        });
    }

    private int waitCloseRetry;

    /**
     * While BoardMain still holds a different fragment, this polls every 100 ms and asks that
     * fragment to close once, guarded by its mClosing flag. After 50 retries, about 5 seconds, it
     * goes ahead anyway. The counter passes for values 0 to 49, and the 51st call sees 50 and
     * falls through.
     */
    private void start() {

        WbBaseFragment lastFragment = BoardMain.getFragment();
        if (lastFragment != null && lastFragment != this) {
            if (waitCloseRetry++ < 50) {

                if (lastFragment instanceof JhkWbFragment) {
                    if (!((JhkWbFragment) lastFragment).mClosing) {
                        lastFragment.close(true);
                    }
                }

                BoardLog.i(TAG, "start, wait close:" + waitCloseRetry);
                mClRoot.postDelayed(this::start, 100);
                return;
            }
        }

        // Registers this fragment as the current board before the delegate exists, so a newer
        // fragment's start() waits for this one.
        BoardMain.setCurrentBoardFragment(this);
        initBtn();

        // Scaling is turned off only for annotation on TV; phones and TV boards allow it.
        PrilaLioKit.get().setAllowScale(!isTv || mIsWb);
        mWb = PrilaLioKit.create(getContext(), this);
        if (isTv) {
            // tv版彩板
            mWb.setBoardColor(Color.parseColor("#d8d8d8"), Color.parseColor("#eff0f5"));
        } else {
            if (!mIsWb) { // 批注背景透明
                mFoldIv.setVisibility(View.GONE);
                mWb.setBoardColor(0, 0);
            } else {
                // 手机版彩板
                mWb.setBoardColor(Color.parseColor(PrilaLioKit.get().isSignPad ? "#ffffff" : "#f2f2f2"), Color.parseColor("#ffffff"));
            }
        }
        // Comment fragments use a single page, while boards start with ten.
        if (mIsComment) {
            mWb.setPageCount(1, 1);
        } else {
            mWb.setPageCount(10, 10);
        }
        mWb.open(mWbRl, mRoomId, mName, mCustomerId, mStarter);
        // For VR on TV, a board is drawn all white and folded with the fold button hidden, and an
        // annotation becomes transparent. The page arrows are hidden in both cases.
        if (mIsVr && isTv) {
            if (mIsWb) {
                mClRoot.setBackgroundResource(R.color.white);
                mWb.setBoardColor(Color.WHITE, Color.WHITE);

                mFoldIv.setVisibility(View.GONE);
                fold(true);
            } else {
                mClRoot.setBackgroundResource(R.color.transparent);
                mWb.setBoardColor(0, 0);
            }

            mArrowLeftIv.setVisibility(View.GONE);
            mArrowRightIv.setVisibility(View.GONE);
        } else {
            // Sign mode always starts with the toolbar unfolded.
            if (PrilaLioKit.get().inSignMod) {
                fold(false);
            }
        }
    }

    /**
     * Draws the icon for the stored mShapeIndex; a null view is skipped.
     */
    public void initShape(ImageView imageView) {
        DoodleShape shape = sShapes2[mShapeIndex];

        BoardLog.i(TAG, "initShape:" + mShapeIndex);
        if (imageView != null) {
            setShapeDrawable2(shape, imageView);
        }
    }

    private void initBtn() {
        // Does nothing on page 1. Otherwise it asks for the previous page and dims the left arrow
        // when that page will be page 1. mCurPage itself only changes when onPageChanged reports
        // back. Example: mCurPage 2 gives changePage(1) and a left alpha of 0.6.
        mArrowLeftIv.setOnClickListener(v -> {
            BoardLog.i(TAG, "click left");
            int lastPage = mCurPage;
            if (lastPage == 1) {
                return;
            }
            lastPage--;
            if (lastPage == 1) {
                mArrowLeftIv.setAlpha(0.6f);
            }
            mArrowRightIv.setAlpha(1f);

            mWb.changePage(lastPage);
        });

        mArrowRightIv.setOnClickListener(v -> {
            BoardLog.i(TAG, "click right");

            int lastPage = mCurPage;
            if (PrilaLioKit.get().inSignMod) {
                mTotalPage = 1;
            }

            // Example with mTotalPage 10: from page 9 it requests page 10 and dims the right
            // arrow, and from page 10 it only dims the arrow and returns.
            if (lastPage == mTotalPage) {
                // 已经是最后一页了
                mArrowRightIv.setAlpha(0.6f);
                return;
            }

            // 加1
            lastPage++;
            if (lastPage == mTotalPage) {
                mArrowRightIv.setAlpha(0.6f);
            }
            mArrowLeftIv.setAlpha(1f);

            mWb.changePage(lastPage);
        });

        mCloseTv.setOnClickListener(v -> EventBus.getDefault().post(new MBBtnEvent(0)));

        // Both bars share this listener. It returns false, meaning not handled, for an empty
        // status, while tools are forbidden during a disconnect, or before the board exists. Every
        // handled click hides the touch blocker first.
        WbControlLayout.BtnListener btnListener = status -> {
            if (TextUtils.isEmpty(status)) {
                return false;
            }
            if (mForbidTool) {
                BoardLog.i(TAG, "onclick, forbid");
                return false;
            }

            if (mWb == null) {
                BoardLog.i(TAG, "onclick, no wb");
                return false;
            }

            BoardLog.i(TAG, "onclick:" + status);
            mTouchBlockRl.setVisibility(View.GONE);
            switch (status) {
                case "hide":
                    fold(true);
                    break;
                case "permit":
                    EventBus.getDefault().post(new MBBtnEvent(1));
                    break;

                case "laser":
                    mWb.setLaserTool();
                    break;
                case "select":
                    mWb.setSelectTool();
                    break;
                // On the phone the host handles clearing through button event 3. On TV a popup
                // lets the user choose between clearing their own strokes and clearing everything.
                case "clear":
                    if (!isTv) {
                        EventBus.getDefault().post(new MBBtnEvent(3));
                    } else {
                        showClearPop();
                    }
                    break;
                // Outside sign mode these tools open the stroke, color and shape picker. The tool
                // itself is applied when the picker is dismissed or an item is picked.
                case "paint":
                case "shape":
                case "marker":

                    if (PrilaLioKit.get().inSignMod) {
                        // 签署模式下直接设置画笔，不弹框
                        setPaint(status);
                    } else {
                        showPickerPop(status);
                    }

                    break;

                case "text":
                    showTextDialog(null);
                    break;

                case "eraser":
                    mWb.setEraserTool();
                    break;
                case "picture":
                    // When the read permission is missing it is requested first. After it is
                    // granted, onRequestPermissionsResult clicks "picture" again so this branch
                    // runs a second time.
                    if (PermissionChecker.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQ_PERMISSION_READ_STORAGE);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, REQ_PHOTO);
                    }
                    break;
                case "save":
                    saveAllBoard();
                    break;
                case "undo":
                    mWb.undo();
                    break;
                case "redo":
                    mWb.redo();
                    break;
                case "exit":
                    EventBus.getDefault().post(new MBBtnEvent(0));
                    break;
                // On the phone the more bar is placed against the more button. If the button is
                // within dp80 of the top, the bubble opens below it with a negative bottom margin.
                // Otherwise it opens above. Example with a toolbar height of 100 and dp5 of 10:
                // the margin is -130 below or 110 above. The translation is copied so the bar
                // follows a dragged toolbar.
                case "more":
                    if (!isTv) {
                        View view = mController.findButton(status);
                        if (view == null) {
                            return false;
                        }
                        Rect location = new Rect();
                        view.getGlobalVisibleRect(location);
                        BoardLog.i(TAG, "more clicked x:" + location.left + " y:" + location.top);

                        Drawable drawable;
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mMoreController.getLayoutParams();
                        if (location.top < dp80) {
                            // 底部的布局
                            drawable = UIUtil.getDrawableByAttrId(mActivity, R.attr.mia_bubble_more_down_bg);
                            params.bottomMargin = -mController.getMeasuredHeight() - dp5 * 3;
                        } else {
                            // 正常的布局
                            drawable = UIUtil.getDrawableByAttrId(mActivity, R.attr.mia_bubble_more_bg);
                            params.bottomMargin = mController.getMeasuredHeight() + dp5;
                        }
                        params.rightMargin = 0;
                        if (!mIsWb) {
                            params.rightMargin = 4 * dp5; // 批注向内缩点
                        }

                        mMoreController.setLayoutParams(params);
                        mMoreController.setTranslationX(mController.getTranslationX());
                        mMoreController.setTranslationY(mController.getTranslationY());
                        if (drawable != null) {
                            mMoreController.setBackground(drawable);
                        }

                    }
                    // Toggles the bar: it is shown if hidden and hidden if shown.
                    mMoreController.setVisibility(mMoreController.isShown() ? View.GONE : View.VISIBLE);
                    break;
                default:
                    break;
            }

            // Selecting a tool in one bar clears the highlight in the other bar. On the phone,
            // marker and shape live in the more bar, so choosing them clears the main bar.
            if (status.equals("paint") || status.equals("laser") ||
                    status.equals("eraser") || status.equals("select")) {
                mMoreController.clearSelect();
            } else if (!isTv && (status.equals("marker") || status.equals("shape"))) {
                mController.clearSelect();
            }

            return true;
        };
        mController.setClickListener(btnListener);
        mMoreController.setClickListener(btnListener);

        // Without edit permission, tapping the fold button only shows a toast.
        // refreshCommentEdit's performClick calls go through this same check.
        mFoldIv.setOnClickListener(v -> {
            if (!mCanEdit) {
                EventBus.getDefault().post(new MBToastEvent(mContext.getString(R.string.edit_no_permit)));
                return;
            }
            fold(false);
        });

        mTouchBlockRl.setOnClickListener(view -> {
            EventBus.getDefault().post(new MBFoldTapEvent());
        });

        if (!isTv && mSignController != null) {
            // The signing steps are: sign_complete stops drawing and enables stamp; stamp adds the
            // seal once and posts event 7; check_contract switches between the contract and the
            // success page; the remaining cases post button events for the host.
            mSignController.setClickListener(status -> {
                switch (status) {
                    case "sign_complete": // 签署
                        mHasSign = true;
                        mSignController.setButtonEnable("sign_complete", false);
                        mSignController.setButtonEnable("stamp", true);
                        mController.setButtonEnable("paint", false);
                        mController.setButtonEnable("eraser", false);
                        if (mWb != null) {
                            mWb.setCanDraw(false);
                        }
                        break;
                    case "stamp": // 盖章
                        // 添加印章
                        mHasStamp = true;
                        String stampUrl = WbUtil.encodeUrl("https://cdn.example/contacts/图片2021-12-17T03-08-23.png");
                        mWb.addStamp(stampUrl);
                        mSignController.setButtonEnable("stamp", false);
                        EventBus.getDefault().post(new MBBtnEvent(7));
                        break;
                    case "check_contract": // 检视合同
                        mWb.changeSignPage(!mSignController.inSuccessPage());
                        mSignController.setSignStatus(mStarter, true, !mSignController.inSuccessPage());
                        break;
                    case "group_photo": // 拍合影
                        EventBus.getDefault().post(new MBBtnEvent(8));
                        break;
                    case "sign_finish": // 签署完成
                        EventBus.getDefault().post(new MBBtnEvent(0));
                        break;
                }
            });
        }

        // Paint is applied as the starting tool.
        setPaint("paint");
    }

    /**
     * Picker callbacks only take effect while the picker's type is still the highlighted button in
     * one of the bars. This stops a leftover popup from overwriting a tool the user has since
     * switched away from.
     */
    private boolean checkAllowSetPaint(String status) {
        if (!TextUtils.equals(status, mController.getCurrentSelectStr()) && !TextUtils.equals(status, mMoreController.getCurrentSelectStr())) {
            BoardLog.i(TAG, "checkAllowSetPaint btn not match");
            return false;
        }

        return true;
    }

    /**
     * Anchored to the clear button, and does nothing if that button is missing. Only the starter
     * gets "clear all". Clear type 1 means the user's own strokes and 0 means everything, the same
     * codes clearScreen passes.
     */
    public void showClearPop() {
        View view = mController.findButton("clear");
        if (view == null) {
            return;
        }

        BoardLog.i(TAG, "showClearPop:" + (mClearPop != null));
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pop_clear_data, null, false);
        final TextView tvClearLocal = (TextView) contentView.findViewById(R.id.tv_clear_local);
        final TextView tvClearAll = (TextView) contentView.findViewById(R.id.tv_clear_all);
        if (!mStarter) {
            tvClearAll.setVisibility(View.GONE);
        }

        if (mClearPop != null && mClearPop.isShowing()) {
            mClearPop.dismiss();
        }

        PopupWindow popupWindow = showPop(contentView, getRes().getDimensionPixelOffset(R.dimen.px_232), WindowManager.LayoutParams.WRAP_CONTENT, view);
        mClearPop = popupWindow;

        tvClearLocal.setOnClickListener(v -> {
            MBBtnEvent event = new MBBtnEvent(3);
            event.clearType = 1;
            EventBus.getDefault().post(event);
            popupWindow.dismiss();
        });

        tvClearAll.setOnClickListener(v -> {
            MBBtnEvent event = new MBBtnEvent(3);
            event.clearType = 0;
            EventBus.getDefault().post(event);
            popupWindow.dismiss();
        });
    }

    @Override
    public void clearScreen(boolean clearOther) {
        // Maps clearOther to clear type 0 (everything) and otherwise to 1 (own strokes), then
        // calls selectBtn to set the current tool again.
        int clearType = clearOther ? 0 : 1;
        mWb.clearPage(clearType);
        selectBtn();
    }


    @Override
    public void refreshMediaButtonStatus(boolean isCameraOpen, boolean isMicOpen) {
        if (getContext() == null) {

        }
    }

    /**
     * Sets the tool first and then its size and color. Shapes use their own level and color but
     * the pencil size table, because isMarker is passed as false. Pen and marker each take their
     * own stored level and color.
     */
    private void setPaint(@WbControlLayout.Btn String status) {
        if (mWb == null) {
            return;
        }

        boolean isMarker = TextUtils.equals(status, "marker");
        boolean isShape = TextUtils.equals(status, "shape");

        if (isShape) {
            mWb.setShapeTool(sShapes2[mShapeIndex]);
            changeStrokeLevel(false, mStrokeShapeLevel);
            changeColorIndex(mColorShapeIndex);
        } else {
            mWb.setBrushTool(isMarker);
            changeStrokeLevel(isMarker, isMarker ? mStrokeMarkerLevel : mStrokeLevel);
            changeColorIndex(isMarker ? mColorMarkerIndex : mColorIndex);
        }
    }

    @Override
    public void forbidTouch(boolean forbid) {
        BoardLog.i(TAG, "forbidTouch:" + forbid);
        if (mTouchBlockRl != null) {
            mTouchBlockRl.post(() -> {
                if (mTouchBlockRl != null) {
                    mTouchBlockRl.setVisibility(forbid ? View.VISIBLE : View.GONE);
                }

            });
        }
    }

    /**
     * Makes a real fold, which stores the state and posts a fold event.
     */
    public void fold(boolean fold) {
        fold(fold, true);
    }

    @Override
    public void fold(boolean fold, boolean real) {
        BoardLog.i(TAG, "fold:" + fold + ", real:" + real);
        if (real) {
            mFold = fold;
        }
        boolean needForbidFb = isTv || mIsWb;
        boolean needSetTapInterceptListener = !needForbidFb;
        if (fold) {
            if (mCanEdit) {
                // The fold button is shown only when the window is not small, not VR, and the
                // fragment is a board or runs on TV.
                mFoldIv.setVisibility((!mIsSmall && !mIsVr && (mIsWb || isTv)) ? View.VISIBLE : View.GONE);
            }
            mController.setVisibility(View.GONE);
            mMoreController.setVisibility(View.GONE);
            mTouchBlockRl.setVisibility(View.VISIBLE); // 为了收起到任何点击收起上下状态
            if (needSetTapInterceptListener) {
                mTouchBlockRl.setTarget(mWbRl);
                mWb.setTapInterceptListener(() -> true);
            }
            if (real) {
                if (mWb != null) {
                    mWb.setCanDraw(false);
                }
                EventBus.getDefault().post(new MBFoldEvent(true));
            }
        } else {
            mFoldIv.setVisibility(View.GONE);
            mController.setVisibility(View.VISIBLE);

            if (needSetTapInterceptListener) {
                mTouchBlockRl.setTarget(null);
                mWb.setTapInterceptListener(null);
            }
            mTouchBlockRl.setVisibility(View.GONE);

            if (real) { // 真实展开
                selectBtn();
                EventBus.getDefault().post(new MBFoldEvent(false));
            }

            // Posted so the toolbar has been laid out before its bounds are registered as a forbid
            // area.
            mController.post(this::setForbidFb);
            updateFbOffset();
        }
    }

    /**
     * Decides which tool is active. A more-bar selection wins if it is laser, or on the phone if
     * it is shape or marker. Otherwise the main bar's selection is used, defaulting to paint when
     * it is empty. Example: main "eraser" and more "laser" gives laser, highlighted in the more
     * bar, with the main bar cleared. Statuses without a case in the switch only change the
     * highlight.
     */
    private void selectBtn() {
        String status = mController.getCurrentSelectStr();
        String moreStatus = mMoreController.getCurrentSelectStr();

        boolean isMoreTool = !TextUtils.isEmpty(moreStatus) && (moreStatus.equalsIgnoreCase("laser") || !isTv && (moreStatus.equalsIgnoreCase("shape") || moreStatus.equalsIgnoreCase("marker")));
        status = isMoreTool ? moreStatus : TextUtils.isEmpty(status) ? "paint" : status;
        BoardLog.i(TAG, "selectBtn currentSelectStr:" + status);
        switch (status) {
            case "paint":
            case "marker":
            case "shape":
                setPaint(status);
                break;
            case "select":
                mWb.setSelectTool();
                break;
            case "eraser":
                mWb.setEraserTool();
                break;
            case "laser":
                mWb.setLaserTool();
                break;
        }
        if (isMoreTool) {
            mMoreController.selectBtn(status, true);
            mController.clearSelect();
        } else if (!TextUtils.isEmpty(status)) {
            mController.selectBtn(status, true);
            mMoreController.clearSelect();
        }
    }

    /**
     * A picker for a different type closes any picker that is open. The anchor is searched for in
     * the main bar and then in the more bar, and a missing anchor shows nothing. The pickers start
     * from the stored level and color of the tool, plus the shape index for shapes.
     */
    private void showPickerPop(@WbControlLayout.Btn String type) {
        BoardLog.i(TAG, "showPickerPop:" + type + ", popStatus:" + mPopStatus + ",type:" + type);

        boolean isShape = PenPopStatus.SHAPE.equals(type);
        boolean isMarker = PenPopStatus.MARKER.equals(type);

        if (!TextUtils.equals(type, mPopStatus) && !TextUtils.equals(PenPopStatus.CLOSE, mPopStatus)) {
            mPopStatus = PenPopStatus.CLOSE;
            if (mPickerPop != null) {
                mPickerPop.dismiss();
                BoardLog.i(TAG, "showPickerPop, dismiss last");
            }
        }

        View view = mController.findButton(type);
        if (view == null) {
            view = mMoreController.findButton(type);
        }

        if (view == null) {
            return;
        }

        int layoutResID = isTv ? R.layout.pop_thickness_color_tv : R.layout.pop_thickness_color;
        View contentView = LayoutInflater.from(getContext()).inflate(layoutResID, null, false);
        final ShapePicker shapePicker = (ShapePicker) contentView.findViewById(R.id.custom_rv_shape);
        final StrokePicker strokePicker = (StrokePicker) contentView.findViewById(R.id.custom_rv_thickness);
        final ColorPicker colorPicker = (ColorPicker) contentView.findViewById(R.id.custom_rv_color);

        if (isShape) {
            shapePicker.setVisibility(View.VISIBLE);
            View v_line1 = contentView.findViewById(R.id.v_line1);
            v_line1.setVisibility(View.VISIBLE);
            shapePicker.initIndex(mShapeIndex);
            strokePicker.initIndex(mStrokeShapeLevel);
            colorPicker.initIndex(mColorShapeIndex);
        } else if (isMarker) {
            strokePicker.initIndex(mStrokeMarkerLevel);
            colorPicker.initIndex(mColorMarkerIndex);
        } else {
            strokePicker.initIndex(mStrokeLevel);
            colorPicker.initIndex(mColorIndex);
        }
        if (!isTv) {
            if (isShape || isMarker) {
                // 点击形状或批注 选择该
                mController.clearSelect();
            } else if (mMoreController != null) {
                // 点击铅笔 清除所有选择
                mMoreController.clearSelect();
                mMoreController.setVisibility(View.GONE);
            }
        }

        if (mPickerPop != null && mPickerPop.isShowing()) {
            mPickerPop.dismiss();
        }

        // Width is px_480 on TV and dp_285 on the phone. The height wraps the content, which
        // showPop measures.
        PopupWindow popupWindow = mPickerPop = showPop(contentView, getRes().getDimensionPixelOffset(isTv ? R.dimen.px_480 : R.dimen.dp_285), WindowManager.LayoutParams.WRAP_CONTENT, view);
        mPopStatus = type;

        // Closing the picker without picking still applies the tool, as long as its button is
        // still selected. The status is reset later, after DELAY_TIME.
        popupWindow.setOnDismissListener(() -> {
            mClRoot.postDelayed(() -> {
                if (mPickerPop != null && !mPickerPop.isShowing()) {
                    mPopStatus = PenPopStatus.CLOSE;
                }
            }, DELAY_TIME);

            if (!checkAllowSetPaint(type)) {
                return;
            }

            setPaint(type);
        });

        // Returning false rejects the pick when the tool is no longer selected. Otherwise the
        // index is saved, the shape icon is refreshed on the bar that holds it (main on TV, more
        // on the phone) and the shape tool is set.
        shapePicker.setOnItemClickListener(shapeIndex -> {

            DoodleShape shape = sShapes2[shapeIndex];
            BoardLog.i(TAG, "rvShape:" + shapeIndex + " -> " + shape);
            if (!checkAllowSetPaint(type)) {
                return false;
            }

            mShapeIndex = shapeIndex;
            Preference.getInstance().setShapeIndex(mShapeIndex, mIsComment);


            // 刷新三角
            View shapeView = isTv ? mController.findButton("shape") : mMoreController.findButton("shape");
            if (shapeView != null) {
                setShapeDrawable2(shape, shapeView.findViewById(R.id.iv_icon));
                if (isTv) {
                    mController.selectBtn("shape", true);
                } else {
                    mMoreController.selectBtn("shape", true);
                }
            }

            mWb.setShapeTool(shape);
            return true;
        });

        // The level is stored in the field for the popup's type and saved to Preference, then
        // setPaint applies the tool, size and color together.
        strokePicker.setOnItemClickListener(strokeLevel -> {
            BoardLog.i(TAG, "rvThickness:" + type + " -> " + strokeLevel);

            if (!checkAllowSetPaint(type)) {
                return false;
            }

            if (isShape) {
                mStrokeShapeLevel = strokeLevel;
                Preference.getInstance().setShapeStroke(strokeLevel, mIsComment);
            } else if (isMarker) {
                mStrokeMarkerLevel = strokeLevel;
                Preference.getInstance().setMarkerStroke(strokeLevel, mIsComment);
            } else {
                mStrokeLevel = strokeLevel;
                Preference.getInstance().setPenStroke(strokeLevel, mIsComment);
            }

            setPaint(type);

            return true;
        });

        // Works like the stroke picker: it saves the color for the popup's tool, then applies
        // everything again through setPaint.
        colorPicker.setOnItemClickListener(colorIndex -> {
            BoardLog.i(TAG, "rvColor:" + type + " -> " + colorIndex);

            if (!checkAllowSetPaint(type)) {
                return false;
            }

            if (isShape) {
                mColorShapeIndex = colorIndex;
                Preference.getInstance().setShapeColor(colorIndex, mIsComment);
            } else if (isMarker) {
                mColorMarkerIndex = colorIndex;
                Preference.getInstance().setMarkerColor(colorIndex, mIsComment);
            } else {
                mColorIndex = colorIndex;
                Preference.getInstance().setPenColor(colorIndex, mIsComment);
            }

            setPaint(type);

            return true;
        });


    }

    /**
     * Rejects text that is empty or made only of whitespace.
     */
    private boolean isStringValid(String content) {
        if (TextUtils.isEmpty(content) || content.matches("\\s+")) {
            return false;
        }
        return true;
    }

    /**
     * A null item means new text, and any other item is edited in place. SOFT_INPUT_ADJUST_NOTHING
     * stops the keyboard from resizing the activity. KeyBoardLayout reports the keyboard height
     * instead, and the color row is moved above it.
     */
    private void showTextDialog(DoodleText item) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        mDoodleText = item;

        @SuppressLint("InflateParams")
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pop_text_edit, null, false);
        final ColorPicker colorPicker = (ColorPicker) contentView.findViewById(R.id.custom_rv_color);
        final KeyBoardLayout keyBoardLayout = (KeyBoardLayout) contentView.findViewById(R.id.kbl_layout);
        final TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        final TextView tvDone = (TextView) contentView.findViewById(R.id.tv_done);
        final MaxLengthEditText etText = (MaxLengthEditText) contentView.findViewById(R.id.et_text);

        // edit留白
        int dp16 = getResources().getDimensionPixelSize(R.dimen.dp_16);
        if (!isTv) {
            etText.setBackgroundResource(R.drawable.et_border_phone);
            ViewGroup.MarginLayoutParams etParams = (ViewGroup.MarginLayoutParams) etText.getLayoutParams();
            etParams.topMargin = dp16;
            etParams.leftMargin = dp16;
            etParams.rightMargin = dp16;
            etText.setLayoutParams(etParams);
        }

        // The existing text is only filled in when its color matches one of WhiteBoard's colors.
        // If no index matches, both the text field and the picker stay at their defaults. A color
        // that is not a DoodleColor is treated as the current text color.
        if (item != null) {
            // 编辑文字回显颜色
            int color;
            if (item.getColor() instanceof DoodleColor) {
                color = ((DoodleColor) item.getColor()).getColor();
            } else {
                color = Color.parseColor(WhiteBoard.getColorIndex(mTextColorIndex));
            }
            for (int i = 0; i < WhiteBoard.colorStrings.size(); i++) {
                if (Color.parseColor(WhiteBoard.getColorIndex(i)) == color) {
                    colorPicker.initIndex(i);
                    // 编辑文字回显内容
                    String text = item.getText();
                    BoardLog.i(TAG, "showTextPop item text:" + text);
                    if (!TextUtils.isEmpty(text)) {
                        etText.setText(text);
                        etText.setTextColor(color);
                    }

                    break;
                }
            }
        } else {
            colorPicker.initIndex(mTextColorIndex);
            etText.setTextColor(Color.parseColor(WhiteBoard.getColorIndex(mTextColorIndex)));
        }

        mTextDialog = showFullScreenDialog(contentView);
        keyBoardLayout.setWindow(mTextDialog.getWindow());
        etText.requestFocus();
        etText.requestFocusFromTouch();

        // Picking a color enables Done even when the field is empty. In that case the whitespace
        // check on Done still rejects the empty text.
        colorPicker.setOnItemClickListener(colorIndex -> {
            mTextColorIndex = colorIndex;
            Preference.getInstance().setTextColor(mTextColorIndex, mIsComment);

            tvDone.setEnabled(true);
            etText.setTextColor(Color.parseColor(WhiteBoard.colorStrings.get(mTextColorIndex)));
            return true;
        });

        tvCancel.setOnClickListener(view -> clearDialog());

        // Text that is empty or only whitespace shows a toast and keeps the dialog open. Otherwise
        // every dialog and popup is closed and the text is committed.
        tvDone.setOnClickListener(view -> {
            String content = etText.getText().toString();
            BoardLog.i(TAG, "content length:" + content.length() + ", mHasRemoveText:" + mHasRemoveText);
            if (!isStringValid(content)) {
                EventBus.getDefault().post(new MBToastEvent(mContext.getString(R.string.forbid_content_null)));
                return;
            }
            clearDialog();

            // New text is added with the current text color. An item that was removed remotely
            // while being edited is added again with the picker's color. Any other item is edited
            // in place with the new text and color.
            if (item == null || item != null && mHasRemoveText) { // 添加文字
                if (item != null && mHasRemoveText) { // 编辑中的文字已被删除，重新添加
                    int selectColor = Color.parseColor(WhiteBoard.getColorIndex(colorPicker.getCurIndex()));
                    drawText(etText.getText().toString(), selectColor);
                } else {
                    drawText(etText.getText().toString());
                }

                mHasRemoveText = false;
            } else { // 编辑文字
                item.setText(content);
                item.setColor(new DoodleColor(Color.parseColor(WhiteBoard.getColorIndex(colorPicker.getCurIndex()))));
                mWb.editText(item);
            }

            if (!isTv) {
                mMoreController.clearSelect();
            }
        });

        etText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Done stays enabled exactly while the field has at least one character; spaces
                // count here and are rejected later.
                if (s.toString().length() > 0 && tvDone.isEnabled() == false) {
                    tvDone.setEnabled(true);
                } else if (TextUtils.isEmpty(s.toString()) && tvDone.isEnabled()) {
                    tvDone.setEnabled(false);
                }
            }
        });

        // With a keyboard height above 0, the color row is pinned to the bottom with a margin
        // equal to that height, so it sits on top of the keyboard. When the keyboard hides, the
        // margin goes back to 0 and a top constraint is added.
        keyBoardLayout.setKeyboardListener((isShow, keyboardHeight) -> {
            if (isShow) {
                if (keyboardHeight > 0) {
                    ConstraintLayout.LayoutParams colorPickerParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getRes().getDimensionPixelOffset(R.dimen.dp_57));
                    colorPickerParams.rightToRight = R.id.kbl_layout;
                    colorPickerParams.leftToLeft = R.id.kbl_layout;
                    colorPickerParams.bottomToBottom = R.id.kbl_layout;
                    colorPickerParams.bottomMargin = keyboardHeight;
                    colorPicker.setLayoutParams(colorPickerParams);
                }
            } else {
                ConstraintLayout.LayoutParams colorPickerParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getRes().getDimensionPixelOffset(R.dimen.dp_57));
                colorPickerParams.rightToRight = R.id.kbl_layout;
                colorPickerParams.leftToLeft = R.id.kbl_layout;
                colorPickerParams.bottomToBottom = R.id.kbl_layout;
                colorPickerParams.topToTop = R.id.kbl_layout; // 适配
                colorPickerParams.bottomMargin = 0;
                colorPicker.setLayoutParams(colorPickerParams);
            }
        });
        // Clears the reference, so onRemoteSelect and clearDialog do not act on a dialog that is
        // already closed.
        mTextDialog.setOnDismissListener(dialog -> mTextDialog = null);

        etText.setMaxLengthNotifier(() -> EventBus.getDefault().post(new MBToastEvent(getString(R.string.over_max_length))));
    }

    /**
     * Closes the text dialog, the picker and the clear popup, and drops all three references.
     * Closing the picker here sets CLOSE right away instead of waiting for DELAY_TIME.
     */
    private void clearDialog() {
        if (mTextDialog != null && mTextDialog.isShowing()) {
            mTextDialog.dismiss();
        }
        mTextDialog = null;
        if (mPickerPop != null && mPickerPop.isShowing()) {
            mPickerPop.dismiss();
            mPopStatus = PenPopStatus.CLOSE;
        }
        mPickerPop = null;
        if (mClearPop != null && mClearPop.isShowing()) {
            mClearPop.dismiss();
        }
        mClearPop = null;
    }

    private void drawText(String string) {
        int color = Color.parseColor(WhiteBoard.getColorIndex(mTextColorIndex));
        drawText(string, color);
    }

    /**
     * Adds the text at size 14, then highlights select in the main bar.
     */
    private void drawText(String string, int color) {
        mWb.addText(string, color, 14);
        mController.selectBtn("select", true);
    }

    /**
     * Measures the content with the fixed width, or unbounded if the width is 0 or less, to find
     * its height. The popup is then centered horizontally on the anchor. Example: a 300 px popup
     * on a 100 px anchor at left 500 is placed at x = 400. Anchors lower than px_500 get the
     * bubble above them, and higher ones get it below. The gap is dp5, doubled on TV.
     */
    protected PopupWindow showPop(View view, int width, int height, View anchor) {
        PopupWindow newPopupWindow = new PopupWindow(view, width, height);

        newPopupWindow.setOutsideTouchable(true);

        view.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measuredWidth = width <= 0 ? view.getMeasuredWidth() : width;
        int measuredHeight = view.getMeasuredHeight();
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();


        BoardLog.i(TAG, "showPop measuredWidth:" + ", popupWidth:" + measuredWidth + ", popupHeight:" + measuredHeight);
        Rect rect = new Rect();
        anchor.getGlobalVisibleRect(rect);

        boolean isInTop = rect.top > getRes().getDimensionPixelSize(R.dimen.px_500);
        view.setBackground(getRes().getDrawable(isInTop ? R.drawable.bg_center_bubble : R.drawable.bg_center_bubble_down));

        int gap = dp5; // 间距
        if (isTv) { // 大屏加大间距
            gap *= 2;
        }
        newPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                rect.left - Math.abs(measuredWidth - anchorWidth) / 2,
                isInTop ? rect.top - measuredHeight - gap : rect.top + anchorHeight + gap);

        return newPopupWindow;
    }

    private Dialog showFullScreenDialog(View contentView) {
        SystemUIDialog dialog = new SystemUIDialog(getActivity(), contentView);
        dialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
        return dialog;
    }


    /**
     * Only runs when JniLib reports valid. It registers the toolbar, the page switcher and, for
     * boards, the share banner as forbid areas.
     */
    private void setForbidFb() {
        if (JniLib.isValid()) {
            if (mIsWb) {
                JniLib.addForbidArea(mReviewShareView); // 过滤当前分享信息
            }
            JniLib.addForbidArea(mController); // 过滤工具栏
            JniLib.addForbidArea(mClRoot.findViewById(R.id.rl_page)); // 过滤页码切换
        }
    }

    @Override
    public void updateFiles() {
        if (!isTv && PrilaLioKit.get().inSignMod) {
            BoardLog.i(TAG, "updateFiles :" + (mStarter ? mWb.getBoardListSize() : -1));
            if (mStarter && mWb.getBoardListSize() <= 1) {
                List<String> list1 = new ArrayList<>();
                list1.add("https://cdn.example/contacts/图片2022-01-14T07-32-49.jpg");
                list1.add("https://cdn.example/contacts/图片2021-12-21T02-08-51.jpg");
                list1.add("https://cdn.example/contacts/图片2021-12-21T02-09-00.jpg");
                mWb.addBoardFiles(list1, "1");

                List<String> list2 = new ArrayList<>();
                list2.add("https://cdn.example/contacts/图片2022-01-17T02-15-42.jpg");
                mWb.addBoardFiles(list2, "2");
            }
        }
    }

    /**
     * Marks signing as done, folds the toolbar and constrains both sides of the sign bar to the
     * parent (0 is PARENT_ID) so it stretches across.
     */
    public void signSuccess() {
        mWb.onSignSuccess();
        mSignController.setSignStatus(mStarter, true, true);
        fold(true);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mSignController.getLayoutParams();
        layoutParams.leftToLeft = 0;
        layoutParams.rightToRight = 0;
        mSignController.setLayoutParams(layoutParams);
    }

    @Override
    public void onJoinTim(boolean success) {
        BoardLog.i(TAG, "onJoinTim:" + success);
        if (!success) {
            // 加入会议失败了
            if (mStarter) {
                EventBus.getDefault().post(new MBToastEvent(getString(R.string.start_board_fail)));
                EventBus.getDefault().post(new MBBtnEvent(0, true));
            }
        } else {
            mForbidTool = false;
        }
    }

    @Override
    public void onRemoveVector(String id) {
        if (mDoodleText != null) {
            BoardLog.i(TAG, "onRemoveVector text id:" + mDoodleText.getId());
        }
        if (mDoodleText != null && id.equalsIgnoreCase(mDoodleText.getId())) {
            mHasRemoveText = true;
        }
    }

    @Override
    public void onRemoteSelect(DoodleSelectableItemBase vector) {
        if (mDoodleText != null && vector != null && mDoodleText.getId().equalsIgnoreCase(vector.getId())) {
            if (mTextDialog != null && mTextDialog.isShowing()) {
                mTextDialog.dismiss();
                mTextDialog = null;
                EventBus.getDefault().post(new MBToastEvent(getContext().getString(R.string.others_editing)));
            }
        }
    }

    @Override
    public void onSelectionTaken(BoardSelect select) {
        EventBus.getDefault().post(new MBToastEvent(getContext().getString(R.string.others_editing)));
    }

    @Override
    public void onClearBoard(String user, int type) {
        BoardLog.i(TAG, "onClearBoard sender:" + user + ",clearType:" + type + ",mIsWb:" + mIsWb + ",this:" + this);
        String content;
        if (mIsWb) {
            // 清空画板
            content = mContext.getString(R.string.toast_clear_board, user);
        } else {
            // 全部清空
            if (type == 0) {
                content = mContext.getString(R.string.toast_clear_all_comment, user);
            } else { // 清除自己的
                content = mContext.getString(R.string.toast_clear_self_comment, user);
            }

        }
        EventBus.getDefault().post(new MBToastEvent(content));
    }

    @Override
    public void onRelease() {
        BoardLog.i(TAG, "onRelease:" + mRoomId);
        BoardMain.checkBoardRelease(this);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onDestroy() {
        super.onDestroy();
        JniLib.checkRelease();
        // 隐藏加载框
        EventBus.getDefault().post(new MBLoadingEvent(false));
        if (isTv) {
            mContext.sendBroadcast(new Intent("com.zalmevik.show.fivefingermenu").putExtra("FROM", mContext.getPackageName()).putExtra("alwaysShow", mContext.getClass().getName()).addFlags(285212672));
        }
    }

    @Override
    public void onShowPage(int count, PrilaLioPage prilaLioPage, boolean needRefresh) {
        BoardLog.i(TAG, "onShowPage:" + needRefresh);
        if (needRefresh) {
            TaskHelper.get().postTaskInMain(() -> {
                BoardLog.i(TAG, "onShowPage attached:" + prilaLioPage.isAttachedToWindow());
                if (prilaLioPage.isAttachedToWindow()) {
                    BoardLog.i(TAG, "onShowPage, wb attached to window");
                    // 切页返回那一刻，view已经挂载上才算数
                    mNewWbRunnable.run();
                } else {
                    BoardLog.i(TAG, "onShowPage, wb not attached to window");
                    // 视图未加载完成，稍后再执行
                    TaskHelper.get().postTaskInMain(mNewWbRunnable, 1000 / 60);
                }

            }, 1000 / 60);
        }
    }

    /**
     * Runs only once, guarded by mFirstInPage. The starter gets the close button, an active right
     * arrow and no share banner. Viewers get disabled arrows outside sign mode, the starter's name
     * and a banner that the timer hides. Both then apply permissions and the pen, and clear the
     * loading indicator.
     */
    private final Runnable mNewWbRunnable = new Runnable() {
        @Override
        public void run() {
            BoardLog.i(TAG, "mNewWbRunnable run mFirstInPage:" + mFirstInPage);
            if (mFirstInPage) {
                mFirstInPage = false;
                mArrowLeftIv.setAlpha(0.6f);
                if (mStarter) {
                    refreshCloseTv(true);
                    mArrowRightIv.setAlpha(1f);

                    mReviewShareView.setVisibility(View.GONE);
                } else {
                    if (!PrilaLioKit.get().inSignMod) {
                        mArrowRightIv.setAlpha(0.6f);
                        mArrowLeftIv.setEnabled(false);
                        mArrowRightIv.setEnabled(false);
                    }
                    if (mIsWb || isTv) {
                        mReviewShareView.setVisibility(mIsSmall || mIsVr ? View.GONE : View.VISIBLE);
                    }

                    updateName(false, mStarterName);
                    initTimer();
                }
                JniLib.addForbidArea(mReviewShareView);
                refreshCommentEdit(mCanEdit, true);

                setPaint("paint");
                EventBus.getDefault().post(new MBLoadingEvent(false));

                if (!(isTv || mIsWb)) {
                    // 手机批注当前页加载完成
                    EventBus.getDefault().post(new MBPageLoadFinishEvent());
                }
            }

        }
    };

    /**
     * When it finishes, the banner is hidden, its forbid area is registered again with null and
     * mHasHideReviewView is set so the banner stays hidden. onDestroyView cancels it.
     */
    private void initTimer() {
        mTimer = new CountDownTimer(S_COUNT_TIME, S_COUNT_TIME_INTERNAL) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mReviewShareView.setVisibility(View.GONE);
                JniLib.addForbidArea(mReviewShareView, null);
                mHasHideReviewView = true;
            }
        };
        mTimer.start();
    }

    @Override
    public void onEditText(DoodleText item) {
        if (!isTv) {
            showTextDialog(item);
        }
    }

    @Override
    public boolean onTouchDownBoard() {
        mMoreController.setVisibility(View.GONE);
        EventBus.getDefault().post(new MBFoldEvent(mFold));
        if (mPickerPop != null && mPickerPop.isShowing()) {
            mPickerPop.dismiss();
        }
        return mController.getVisibility() != View.VISIBLE;
    }

    /**
     * The delegate sends each page to onSaveImage and then calls onSaveImageFinished.
     */
    protected void saveAllBoard() {
        BoardLog.i(TAG, "saveAllBoard");
        mWb.saveAllBoard();
    }

    /**
     * Covers the bottom half of the screen on the other party's side: party A gets the right half,
     * and others get the left half. Example on 1920x1080: party A gives (960, 540, 1920, 1080),
     * and others give (0, 540, 960, 1080).
     */
    private Rect getForbidHandWriteArea() {

        Point realSize = ScreenUtil.getScreenRealSize();

        int left = mIsPartyA ? realSize.x / 2 : 0;
        int right = mIsPartyA ? realSize.x : realSize.x / 2;

        return new Rect(left, realSize.y / 2, right, realSize.y);
    }

    @Override
    public void onPageChanged(int curPage, int totalPage) {
        mPageTv.post(() -> {


            mCurPage = curPage;
            mTotalPage = totalPage;

            mPageTv.setText(curPage + "/" + totalPage);

            if (PrilaLioKit.get().inSignMod && !isTv) {
                PrilaLioPage boardPage = mWb.getBoard(curPage);
                if (boardPage != null) {
                    // Handwriting is limited to one side only on the last page, and every other
                    // page gets no forbid area.
                    boardPage.setForbidHandWriteArea(curPage != totalPage ? null : getForbidHandWriteArea());
                } else {
                    BoardLog.i(TAG, "setForbidArea fill  board is empty");
                }

                // 签署按钮重新设置
                if (!mSignController.isSignSuccess()) {
                    // Sign stays enabled only on the last page until it is done. Stamp is enabled
                    // only on the last page, after signing and before any stamp.
                    mSignController.setButtonEnable("sign_complete", curPage == totalPage && !mHasSign);
                    mSignController.setButtonEnable("stamp", curPage == totalPage && !mHasStamp && mHasSign);
                } else {
                    WsBoard wsBoard = BoardManager.getInstance().getWsBoard();
                    mSignController.setSignStatus(
                            wsBoard.isSignSuccess());
                }

                boolean canGoNext = curPage != totalPage;
                mArrowRightIv.setEnabled(canGoNext);
                mArrowRightIv.setAlpha(canGoNext ? 1f : 0.6f);

                boolean canGoPre = curPage != 1;
                mArrowLeftIv.setEnabled(canGoPre);
                mArrowLeftIv.setAlpha(canGoPre ? 1f : 0.6f);
            }
            if (!mIsWb) {
                // 批注刷新编辑者名字显示
                setEditName(mShowEditName);
            }
            // Each new page needs the current tool applied again. On TV, laser is set again
            // explicitly when it is the main bar's selection.
            selectBtn();


            // 激光笔需重新设置
            if (isTv && TextUtils.equals("laser", mController.getCurrentSelectStr())) {
                mWb.setLaserTool();
            }

            BoardLog.i(TAG, "onPageChanged");
        });
    }

    @Override
    public void onInForbidArea() {
        // The toast names the side where signing is allowed, which is the opposite of
        // getForbidHandWriteArea: left for party A, right for others.
        EventBus.getDefault().post(new MBToastEvent(getString(R.string.sign_in_area_remind, getString(mIsPartyA ? R.string.left : R.string.right))));
    }

    @Override
    public void onLoading(boolean showLoading) {
        BoardLog.i(TAG, "onLoading MBLoading:" + showLoading);

        if (!mIsVr) {
            EventBus.getDefault().post(new MBLoadingEvent(showLoading));
        }
    }

    @Override
    public void onNetDisconnect(boolean disconnect) {
        onLoading(disconnect);
        if (disconnect) {
            if (mWb != null) {
                mWb.setCanDraw(false);
            }
        } else {
            selectBtn();
        }

        mForbidTool = disconnect;
    }

    // 改变画笔大小
    private void changeStrokeLevel(boolean isMarker, int strokeLevel) {
        BoardLog.i(TAG, "changeStrokeLevel:" + strokeLevel);
        int[] penSize = isMarker ? WhiteBoard.markerPenSize : WhiteBoard.pencilSize;
        int newStrokeWidth = strokeLevel >= 0 && strokeLevel < penSize.length ? penSize[strokeLevel] : penSize[1];
        mWb.setPaintSize(newStrokeWidth);
    }

    // 改变画笔颜色
    private void changeColorIndex(int colorIndex) {
        BoardLog.i(TAG, "changeColorIndex:" + colorIndex);
        int newPaintColor = Color.parseColor(WhiteBoard.getColorIndex(colorIndex));
        mWb.setPaintColor(newPaintColor);
    }

    /**
     * Created the first time it is shown and reused after that; hidePicLoading only cancels it.
     */
    private ObjectAnimator picLoadingAnim;
    private View llPicLoading;
    private ImageView ivPicLoading;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BoardLog.e(TAG, "onActivityResult:" + requestCode);
        if (data == null) {
            return;
        }

        // 选择图片
        if (requestCode == REQ_PHOTO) {
            Uri uri = data.getData();
            String realPath = WbUtil.getFilePathByUri(mContext, uri);
            if (!TextUtils.isEmpty(realPath)) {
                mWb.addPicture(uri, realPath, this);
                showPicLoading();
            }
        }
    }

    /**
     * Spins the icon from 0 to 359 degrees every 1200 ms, repeating forever at a steady speed.
     */
    private void showPicLoading() {

        if (llPicLoading != null) {
            llPicLoading.setVisibility(View.VISIBLE);
            if (picLoadingAnim == null) {
                picLoadingAnim = ObjectAnimator.ofFloat(ivPicLoading, "rotation", 0f, 359f).setDuration(1200);
                picLoadingAnim.setRepeatCount(ObjectAnimator.INFINITE);
                picLoadingAnim.setInterpolator(new LinearInterpolator());
            }
            picLoadingAnim.start();
        }
    }

    private void hidePicLoading() {
        if (llPicLoading != null) {
            llPicLoading.setVisibility(View.GONE);
            if (picLoadingAnim != null) {
                if (picLoadingAnim.isRunning()) {
                    picLoadingAnim.cancel();
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        BoardLog.i(TAG, "onRequestPermission:" + Arrays.toString(permissions) + " -> " + Arrays.toString(grantResults));


        if (permissions.length <= 0) {
            return;
        }

        String permission = permissions[0];
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            EventBus.getDefault().post(new MBToastEvent(mContext.getString(R.string.toast_lack_permission)));
        } else {
            if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                mMoreController.clickBtn("picture");
            } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                mController.clickBtn("save");
            }
        }
    }


    /**
     * Collects page captures for TV and annotation saves. It is null between saves and is created
     * again by the first onSaveImage.
     */
    List<MBSaveBoardEvent.BitmapBean> bitmaps;


    @Override
    public boolean onSaveImage(int index, Bitmap bitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(bitmap);

        // 手机端批注 需要和TV端一样的导出方式
        if (isTv || !mIsWb) {
            if (bitmaps == null) {
                bitmaps = new ArrayList<>();
            }
            // A save that waits for a page is retried, and each pass captures the pages before it
            // again; the newest capture of a page replaces the earlier one.
            bitmaps.removeIf(bean -> bean.sort == index);
            bitmaps.add(new MBSaveBoardEvent.BitmapBean(index, newBitmap));
        } else {
            if (WbUtil.saveImage(mActivity, newBitmap, mRoomId, index)) {
                BoardLog.i(TAG, "saveAllBoard saved:" + index);
            }
        }
        return true;
    }

    @Override
    public void onSaveImageFinished() {
        if (isTv || !mIsWb) {

            mWbRl.post(() -> {
                BoardLog.i(TAG, "saveAllBoard post send list");
                Collections.sort(bitmaps);

                EventBus.getDefault().post(new MBSaveBoardEvent(bitmaps));
                bitmaps = null;
            });
        } else {
            EventBus.getDefault().post(new MBToastEvent(mContext.getString(R.string.toast_saved)));
            selectBtn();
        }
    }

    @Override
    public void refreshCurrentPage() {
        selectBtn();
    }

    @Override
    public void setStarterName(String nickName) {
        mStarterName = nickName;
    }

    @Override
    public void refreshCommentEdit(boolean canEdit, boolean isFirst) {
        // 如果是智慧屏端，且是会议共享，那么无批注权限，否则如果为批注，无论如何都有权限
        mCanEdit = canEdit && (mIsComment || !mIsVr || !isTv);
        BoardLog.i(TAG, "refreshCommentEdit, enable:" + mCanEdit + ", starter:" + mStarter + ", first:" + isFirst);

        if (PrilaLioKit.get().inSignMod) {
            mFoldIv.performClick();
            // 签署点开数据带来,不受权限影响
        } else if (isFirst) {
            // 第一次初始化数据，那么根据是否发起，是否有编辑权限来初始化状态
            if (mStarter) {
                // 发起，显示上下统一按钮
                if (!isTv || mIsWb) {
                    mFoldIv.performClick(); // 展开
                }
            } else {
                // 如果不是发起，而且没有编辑权限，那么就禁止收起或上下点击
                if (!isTv || mIsWb) {
                    fold(true);
                }


                if (!mCanEdit) {
                    mFoldIv.setVisibility(View.GONE);
                }
                // 判断是否为纯触屏设备，是则上下切换
                if (!mIsVr && mIsWb && isTv) { // 纯触屏 无发起者权限，会议共享，非vr，在进入前台第一次进来收起批注状态规则改变为一直显示上下切换按钮
                    if (mClRoot.isInTouchMode()) {
                        mFoldIv.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            if (mStarter || mCanEdit) {
                // 发起，显示上下统一按钮
                if (mIsWb && !mController.isShown()) {
                    mFoldIv.setVisibility(View.VISIBLE);
                }

                if (!mIsWb && !isTv) {
                    mFoldIv.performClick();// 手机端批注打开
                }
            } else {
                // 如果不是发起，而且没有编辑权限，那么就禁止收起或上下点击
                if (mIsWb) {
                    fold(true);
                }

                // 非发起，强制隐藏上下统一按钮
                mFoldIv.setVisibility(View.GONE);

                if (isTv && mIsWb) {
                    if (mClRoot.isInTouchMode()) {
                        mFoldIv.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        mClRoot.post(this::setForbidFb);
        clearDialog();
    }

    @Override
    public void refreshCloseTv(boolean canClose) {
        BoardLog.i(TAG, "refreshCloseTv mCloseTv:" + mCloseTv + " canClose:" + canClose);

        if (isTv) {
            BoardLog.i(TAG, "refreshCloseTv isTv:");
            mController.refreshTvCloseBtn(canClose && mIsWb);
        } else {
            if (mCloseTv != null) {
                mCloseTv.setVisibility(canClose ? View.VISIBLE : View.GONE);
                mCloseTv.setTag(canClose);
            }
        }
    }

    @Override
    public void setFoldTranslation(MBTranslationEvent translation) {
        if (mFoldRl != null) {
            if (translation == null) {
                mFoldRl.setTranslation(0, 0);
            } else {
                mFoldRl.setTranslation(translation.x, translation.y);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BoardLog.i(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        BoardLog.i(TAG, "onPause");
    }

    @Override
    public void setParentLayoutSize(int width, int height) {
        if (mControllerRl != null) {
            mControllerRl.setParentSize(width, height);
        }
    }

    public void updateFbOffset() {
        if (mWb != null) {
            mWb.updateFbOffset();
        }
    }

    // 更新小窗口状态
    @Override
    public void updateToSmallWindow(boolean smallWindow) {
        BoardLog.i(TAG, "updateToSmallWindow:" + smallWindow);
        mIsSmall = smallWindow;
        boolean hideArrow = mIsSmall || mIsVr;
        if (mArrowRightIv == null) {
            return;
        }
        mArrowLeftIv.setVisibility(hideArrow ? View.GONE : View.VISIBLE);
        mArrowRightIv.setVisibility(hideArrow ? View.GONE : View.VISIBLE);
        mPageTv.setVisibility(!mIsSmall && mIsWb ? View.VISIBLE : View.GONE);

        if (mIsSmall) {
            mReviewShareView.setVisibility(View.GONE);
            mCloseTv.setVisibility(View.GONE);
            fold(true, false);
            mFoldIv.setVisibility(View.GONE);

            clearDialog(); // 小窗时关闭对话框
        } else {
            // 大窗口状态，需要显示关闭按钮
            if (mCloseTv.getTag() == Boolean.TRUE && !isTv) {
                mCloseTv.setVisibility(View.VISIBLE);
            }
            if (mIsWb || isTv) {
                mReviewShareView.setVisibility(mStarter || mHasHideReviewView ? View.GONE : View.VISIBLE);
            }
            refreshCommentEdit(mCanEdit, false);

            fold(mFold, isTv);
        }
        JniLib.addForbidArea(mReviewShareView);

        mClRoot.handleTouchEvent(!mIsSmall);
    }

    @Override
    public void setEditName(boolean isShowWaterMark) {
        mShowEditName = isShowWaterMark;
        BoardLog.i(TAG, "setEditName:" + isShowWaterMark);
        if (mWb != null && mWb.getBoard(mCurPage) != null) {
            DoodleView doodleView = mWb.getBoard(mCurPage).getDoodleView();
            if (doodleView != null) {
                doodleView.setShowPrompt(isShowWaterMark);
            }
        }
    }

    @Override
    public void updateName(boolean updateLocal, String pName) {
        BoardLog.i(TAG, "updateName updateLocal:" + updateLocal + ",pName:" + pName);
        if (updateLocal) {// 自己的昵称
            mName = pName;
            BoardManager.getInstance().nickName = mName;
        } else {
            mStarterName = pName;// 分享者的昵称
            if (mTvReviewShare != null) {
                mTvReviewShare.setText(TextUtils.isEmpty(mStarterName) ? "" : mStarterName);
                UIUtil.adjustStr(mTvReviewShare, mStarterName); // 适配显示宽度

                EventBus.getDefault().post(new MBNicknameEvent(mTvReviewShare, mStarterName));
            }
        }
    }

    @Override
    public boolean isFold() {
        BoardLog.i(TAG, "isFold:" + mFold);
        return mFold;
    }

    @Override
    public void onDestroyView() {
        BoardLog.i(TAG, "onDestroyView this:" + this);
        clearDialog();
        // 恢复Touch的minDistance
        ViewUtils.adjustTouchSlop(false, 1);

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        hidePicLoading();
        mHasHideReviewView = false;
        if (mWb != null && mWb.opening()) {
            mWb.close(mStarter);
        }
        super.onDestroyView();
    }

    @Override
    public void onResult(int errorCode, String path) {
        BoardLog.i(TAG, "onResult:" + errorCode + " url:" + path);
        TaskHelper.get().postTaskInMain(() -> {
            hidePicLoading();
            if (!isTv && errorCode == 0 && !TextUtils.isEmpty(path)) {
                // 手机发送成功，切回拖动状态
                // 使图片选择中并重回select模式
                mController.selectBtn("select", true);
                mMoreController.clearSelect();
            }
        });
        if (errorCode != 0 && mActivity != null) {
            String errorMsg = ErrorCodeUtil.getUploadPicErrorMsg(mActivity, errorCode);
            EventBus.getDefault().post(new MBNoticeEvent(errorMsg));
        }
    }

    /**
     * Maps each of the seven shapes in sShapes2 to its button icon. A null shape or view is
     * skipped, and any other shape leaves the image unchanged.
     */
    public static void setShapeDrawable2(DoodleShape shape, ImageView imageView) {
        if (shape == null || imageView == null) {
            return;
        }

        switch (shape) {
            case HOLLOW_RECT:
                imageView.setImageResource(R.drawable.btn_shape_rect);
                break;
            case HOLLOW_CIRCLE:
                imageView.setImageResource(R.drawable.btn_shape_circle);
                break;
            case ELLIPSE:
                imageView.setImageResource(R.drawable.btn_shape_ellipse);
                break;
            case TRIANGLE:
                imageView.setImageResource(R.drawable.btn_shape_triangle);
                break;
            case LINE:
                imageView.setImageResource(R.drawable.btn_shape_line);
                break;
            case ARROW:
                imageView.setImageResource(R.drawable.btn_shape_arrow);
                break;
            case RHOMBUS:
                imageView.setImageResource(R.drawable.btn_shape_rhombus);
                break;
        }
    }

}
