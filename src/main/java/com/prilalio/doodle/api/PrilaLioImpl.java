/*
 * Runs one shared whiteboard session on Android. The session logs in when the stored token is
 * invalid or more than a day old, joins a room over the web socket, then joins the IM group and
 * starts or listens to the board through BoardManager. Each page is a PrilaLioPage cached under a
 * "wbId_page" key and shown one at a time inside a RelativeLayout added to the caller's parent. H5
 * slide decks get a web view layered beneath that page layer. Remote vectors and board state
 * arrive through listener callbacks, are routed by type to the current page, and are reported back
 * through IPrilaLioUI. getCurBoard returns null until a page switch sets mCurWbId, so the tool
 * methods do nothing before then; close tears down through stopBoard, a leave request and quit.
 */
package com.prilalio.doodle.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.JsonObject;
import com.zalmevik.meetingboard.JniLib;
import com.prilalio.doodle.NetStateChangeObserver;
import com.prilalio.doodle.NetStateChangeReceiver;
import com.prilalio.doodle.R;
import com.prilalio.doodle.bean.http.LoginReply;
import com.prilalio.doodle.bean.vector.BoardClear;
import com.prilalio.doodle.bean.vector.BoardCursor;
import com.prilalio.doodle.bean.vector.BoardDrawVector;
import com.prilalio.doodle.bean.vector.BoardImage;
import com.prilalio.doodle.bean.vector.BoardLine;
import com.prilalio.doodle.bean.vector.BoardMagnifier;
import com.prilalio.doodle.bean.vector.BoardPptMove;
import com.prilalio.doodle.bean.vector.BoardRecover;
import com.prilalio.doodle.bean.vector.BoardRemove;
import com.prilalio.doodle.bean.vector.BoardSelect;
import com.prilalio.doodle.bean.vector.BoardSwitchPage;
import com.prilalio.doodle.bean.vector.BoardVector;
import com.prilalio.doodle.bean.ws.WsBoard;
import com.prilalio.doodle.bean.ws.WsJoinReply;
import com.prilalio.doodle.content.Constant;
import com.prilalio.doodle.content.Param;
import com.prilalio.doodle.content.Preference;
import com.prilalio.doodle.manager.BoardManager;
import com.prilalio.doodle.manager.im.IMInterface;
import com.prilalio.doodle.manager.websocket.WebSocketManager;
import com.prilalio.doodle.net.PrilaLioHttpApi;
import com.prilalio.doodle.net.JsonUtil;
import com.prilalio.doodle.utils.BoardLog;
import com.prilalio.doodle.utils.ColorUtil;
import com.prilalio.doodle.utils.EditType;
import com.prilalio.doodle.utils.OssUtils;
import com.prilalio.doodle.utils.TaskHelper;
import com.prilalio.doodle.view.DoodleItemBase;
import com.prilalio.doodle.view.DoodleOnTouchGestureListener;
import com.prilalio.doodle.view.DoodleParams;
import com.prilalio.doodle.view.DoodlePath;
import com.prilalio.doodle.view.DoodlePen;
import com.prilalio.doodle.view.DoodleSelectableItemBase;
import com.prilalio.doodle.view.DoodleShape;
import com.prilalio.doodle.view.DoodleText;
import com.prilalio.doodle.view.DoodleView;
import com.prilalio.doodle.view.PaintParams;
import com.prilalio.doodle.view.core.IDoodleItem;
import com.prilalio.doodle.webview.IH5Listener;
import com.prilalio.doodle.webview.PPTH5Controller;
import com.prilalio.doodle.webview.WBWebView;

import java.util.List;

/**
 * All session state lives in instance fields, except DEF_PAINT and
 * DoodleSelectableItemBase.EDIT_TYPE, which are static. Calling open for a different room while
 * still in one closes the current room and sets mReopen, so quit reopens on the same parent with
 * the room code open already stored.
 */
class PrilaLioImpl implements IPrilaLioDelegate {

    private static final String TAG = "PrilaLioImpl";

    private final Context mCtx;
    /**
     * Receives every UI-facing event; some are called directly from network and IM callbacks and
     * others are posted to the main thread through TaskHelper.
     */
    private final IPrilaLioUI mView;

    private boolean mCurWbFile;

    //paint
    private static PaintParams DEF_PAINT;
    /**
     * Stored so that showPage can apply it to each page it puts on screen, not only to the page
     * current when setCanDraw ran.
     */
    private boolean mCanDraw = true;
    /**
     * Built by initPaint on each open; when DEF_PAINT is set this is the same object, so
     * setBrushTool and setShapeTool write into the static default too. Its pen is reapplied to the
     * doodle view after remote vectors and page changes.
     */
    private PaintParams mPaintParams;
    /**
     * Together with mCanEditOther, selects the static EDIT_TYPE in setCanEdit; checkBoard later
     * overwrites mCanEditOther from the meeting's owner flag, and clearPage forces clear type 1
     * when it is false.
     */
    private boolean mCanEditMe = true;
    private boolean mCanEditOther = false;
    private DoodleParams mDoodleParams;

    /**
     * Set by leaveRoom and cleared by the first quit that runs, so the teardown happens once
     * although both the leave reply and the delayed quitRunnable call quit.
     */
    private boolean mNeedQuit;
    /**
     * True from the IM group join until leaveRoom or an IM error; tryReconnect uses it to choose
     * between re-initialising IM and rejoining the room.
     */
    private boolean mOpening = false;
    /**
     * Board and doodle colours are passed to initDoodle only for non-H5 boards, and only pages
     * initialised after setBoardColor see new values.
     */
    private int mBgColor = 0;
    private int mDoodleColor = 0;

    //root view
    private ViewGroup mWbParent;
    /**
     * Holds at most one page view at child index 0 during normal display; saveAllBoard temporarily
     * stacks extra pages behind it.
     */
    private RelativeLayout mPageParent;

    //auth
    private boolean mReopen;
    /**
     * Kept for rejoining after a reconnect and for image uploads in addPicture.
     */
    private long mCustomerId;

    /**
     * Copied into BoardManager.nickName once the IM group has been joined.
     */
    private String mName = "delegate";

    //board
    private long mCurWbId = -1;
    /**
     * -1 means no board is current: getBoard returns null while this is negative. Otherwise it
     * forms the first half of every page key.
     */
    private int mCurPage = 1;
    /**
     * Updated from page switches and from the H5 deck's page count; saveAllBoard iterates pages 1
     * through this value.
     */
    private int mTotalPage = 1;

    //meeting
    private WsJoinReply mMeeting;
    /**
     * Set to null when a join gives up after its retries; the code is kept in mRoomReconnectId so
     * tryReconnect can restore it.
     */
    private String mRoomId = "100000";
    private String mRoomReconnectId;
    /**
     * The starter creates the board when it is not yet started, drives the shared page from H5
     * deck changes and broadcasts slide moves.
     */
    private boolean mStarter = true;
    /**
     * Passed to every IMInterface.joinGroup call.
     */
    private final boolean mPublic;

    //h5
    private RelativeLayout mH5Parent;

    //cache
    private final ArrayMap<String, PrilaLioPage> mBoardMap = new ArrayMap<>();
    /**
     * One slide controller per board id, created by initH5 and destroyed in releaseH5.
     */
    private final ArrayMap<Long, PPTH5Controller> mH5Map = new ArrayMap<>();

    //count
    private boolean mSwitchingPage;
    /**
     * Counts consecutive "ws onClose" events and feeds getReconnectDelay; reset to 0 when a page
     * switch arrives.
     */
    private int mReconnectTime = 0;
    private int mTotalPageDefault = 1;
    /**
     * Seeded from preferences and refreshed from them in imInit and login, which replaces any
     * maximum given earlier through setPageCount.
     */
    private int mTotalPageMax = Preference.getInstance().getWbPageMax();

    /**
     * Only stores its arguments; no connection or view is created until open.
     */
    PrilaLioImpl(@NonNull Context ctx, @NonNull IPrilaLioUI view, boolean publicVec) {
        this.mCtx = ctx;
        this.mView = view;
        this.mPublic = publicVec;
    }

    /**
     * Read in refreshWb, so new colours reach only pages initialised afterwards, and never H5
     * boards.
     */
    @Override
    public void setBoardColor(int bgColor, int doodleColor) {
        this.mBgColor = bgColor;
        this.mDoodleColor = doodleColor;
    }

    /**
     * Static, so it applies to every instance the next time its open runs initPaint.
     */
    @Override
    public void setDefaultPaint(PaintParams params) {
        PrilaLioImpl.DEF_PAINT = params;
    }

    /**
     * Only the page current at call time gets the listener; pages created later do not, and before
     * the first page switch nothing happens.
     */
    @Override
    public void setTapInterceptListener(DoodleOnTouchGestureListener.TapInterceptListener listener) {
        PrilaLioPage board = getCurBoard();
        if (board != null) {
            board.setTapInterceptListener(listener);
        }
    }

    /**
     * Adds a fresh page container to the parent, shows loading, then chooses between a direct
     * join, reusing the current meeting, leaving the current room first, or logging in. Paint and
     * edit rights are set right after the join request, before any reply arrives.
     */
    @Override
    public void open(ViewGroup parent, String roomId, String name,
                     long customerId, boolean isStarter) {

        this.mWbParent = parent;
        this.mName = name;
        this.mRoomId = roomId;
        this.mCustomerId = customerId;
        this.mStarter = isStarter;

        mPageParent = new RelativeLayout(parent.getContext());
        parent.addView(mPageParent, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // The stored "due" value is the time of the last successful login, so the check below
        // measures the token's age: logged in at T and opened at T plus 25 hours gives 90,000,000
        // ms, above 86,400,000, so the login path runs.
        long due = Preference.getInstance().getTokenDue();
        long current = System.currentTimeMillis();
        mView.onLoading(true);
        BoardLog.i(TAG, "joinRoom, due:" + due + ", current:" + current);
        if (Preference.getInstance().isTokenValid()
                && current - due <= 24 * 60 * 60 * 1000) {
            // With no meeting and no room, the room is joined directly. If a meeting exists for
            // the same room code, only IM is re-initialised; otherwise the old room is closed and
            // mReopen makes quit call open again.
            if (mMeeting == null && !WebSocketManager.isInRoom()) {
                //直接join
                buildJoinData(customerId, 0);
            } else {
                BoardLog.i(TAG, "joinRoom, already in, meeting:" + mMeeting);
                if (mMeeting != null && TextUtils.equals(mMeeting.roomCode, this.mRoomId)) {
                    imInit(false);
                } else {
                    //结束上个房间
                    close(true);
                    mReopen = true;
                }
            }
        } else {
            BoardLog.i(TAG, "joinRoom, login");
            login(customerId);
        }
        // The starter flag is passed as the "other edit" permission until checkBoard replaces
        // mCanEditOther with the meeting's owner flag.
        setCanEdit(mCanEditMe, this.mStarter);
        initPaint();

        //net
        NetStateChangeReceiver.registerObserver(netObserver);
    }

    /**
     * Login runs on a background task; preferences and mTotalPageMax are written on the main
     * thread. After success it joins the room again if a room code is still set. A null reply
     * turns loading off and reports a failed join.
     */
    private void login(long customerId) {
        TaskHelper.get().doBackTask(() -> {
            //登录获取token
            LoginReply reply = PrilaLioHttpApi.login(Build.DEVICE);
            if (reply != null) {
                //拿到token，存入preference
                TaskHelper.get().postTaskInMain(() -> {
                    BoardLog.i(TAG, "login onSuccess:" + reply);

                    Preference.getInstance().setUserId(String.valueOf(reply.userId));
                    Preference.getInstance().setToken(reply.token);
                    // Stores the login time, not an expiry; open compares it with the current time
                    // to enforce the one-day limit.
                    Preference.getInstance().setTokenDue(System.currentTimeMillis());
                    Preference.getInstance().setImInterval(reply.imMsgSendInterval);
                    Preference.getInstance().setImCount(reply.imMsgSendByCount);
                    Preference.getInstance().setWbMax(reply.wbMaxSize);
                    Preference.getInstance().setWbPageMax(reply.wbPageMaxSize);
                    //更新页数
                    mTotalPageMax = reply.wbPageMaxSize;

                    TaskHelper.get().postTaskInMain(mView::onLogin);
                    //再次join
                    if (mRoomId != null) {
                        buildJoinData(customerId, 0);
                    }
                });

            } else {
                BoardLog.e(TAG, "login onError");
                TaskHelper.get().postTaskInMain(() -> {
                    mView.onLoading(false);
                    mView.onJoinRoom(false);
                });
            }

        });
    }

    /**
     * Reconnects the socket, points it at the room code and sends room.join. A reply is parsed
     * into the meeting and leads to imInit. When Param.canRetry accepts the error code, a failed
     * join is retried: retry 0 fails, then 1, then 2, so at most three sends. After that the room
     * code is parked in mRoomReconnectId.
     */
    private void buildJoinData(long customerId, int retry) {
        // An empty or null room code sends nothing and tells the UI nothing, so loading is left as
        // it was.
        if (TextUtils.isEmpty(mRoomId)) {
            BoardLog.e(TAG, "buildJoinData, invalid roomId");
            return;
        }
        //直接join
        WebSocketManager.getInstance().reconnect();
        WebSocketManager.getInstance().updateRoomCode(mRoomId);
        ArrayMap<String, Object> joinMap = new ArrayMap<>();
        joinMap.put("room_code", mRoomId);
        if (IMInterface.HIIM) {
            joinMap.put("im_version", "meeting");
        }
        joinMap.put("device_id", Constant.DEVICEID);
        joinMap.put("customer_id", customerId);
        joinMap.put("device_type", Constant.DEVICE_TYPE);
        BoardLog.i(TAG, "buildJoinData, join:" + JsonUtil.toJson(joinMap));
        WebSocketManager.getInstance().send("room.join", joinMap, 0,
                new WebSocketManager.OnWebRequestListener() {
                    @Override
                    public void onWebRequest(String action, JsonObject data) {
                        BoardLog.i(TAG, "buildJoinData success, data:" + data.toString());
                        WsJoinReply bean = JsonUtil.fromJson(data.toString(), WsJoinReply.class);
                        // The reply is stamped with the local room code so a later open can tell
                        // whether it targets the same room.
                        bean.roomCode = mRoomId;
                        mMeeting = bean;
                        TaskHelper.get().postTaskInMain(() -> mView.onJoinRoom(true));
                        imInit(false);
                    }

                    @Override
                    public void onWebRequestErr(int action, String msg, String wrrMsg) {
                        BoardLog.i(TAG, "buildJoinData err, code:" + action + ", err:" + msg
                                + ", wrr:" + wrrMsg + ", retry:" + retry + ",roomId:" + mRoomId);

                        //callback not arrival, we can retry join
                        if (Param.canRetry(action)
                                && retry < 2) {
                            buildJoinData(customerId, retry + 1);
                            return;
                        }
                        mRoomReconnectId = mRoomId;
                        mRoomId = null;
                        // The socket is reconnected with mRoomId now null; the parked code is used
                        // only when tryReconnect runs.
                        WebSocketManager.getInstance().reconnect();
                    }
                });
    }

    /**
     * Needs a meeting; without one it only logs. In reconnect mode IM is quit before logging in
     * again. A group join marks the session open, sets the nickname and starts listening to the
     * board through initBoard.
     */
    private void imInit(boolean reconnect) {
        if (mMeeting == null) {
            BoardLog.e(TAG, "imInit, no meeting");
            return;
        }
        mTotalPageMax = Preference.getInstance().getWbPageMax();
        if (reconnect) {
            IMInterface.quit();
        }
        BoardLog.i(TAG, "imInit, timLoginInfo:" + mMeeting.timLoginInfo + ", imInfo:" + mMeeting.imLoginInfo);
        IMInterface.setLoginInfo(mMeeting);
        IMInterface.setListener(new IMInterface.IMJoinListener() {
            @Override
            protected void onJoinGroup(boolean succ, int code) {
                mOpening = true;
                TaskHelper.get().postTaskInMain(() -> {
                    mView.onJoinTim(true);
                });
                BoardLog.i(TAG, "imInit, startBoard");
                BoardManager.getInstance().nickName = mName;
                initBoard(reconnect);
            }

            @Override
            protected void onError(String err) {
                // An IM error leaves mOpening false, so a later tryReconnect takes the rejoin
                // branch only if mMeeting is also null.
                mOpening = false;
                mView.onLoading(false);
                TaskHelper.get().postTaskInMain(() -> mView.onJoinTim(false));
            }
        });
        IMInterface.joinGroup(mPublic);
    }

    /**
     * The network observer is unregistered before the opened check, so it is removed even when
     * open never ran. With stop set, the whiteboard is stopped first and the room is left whether
     * that succeeds or fails.
     */
    @Override
    public void close(boolean stop) {
        NetStateChangeReceiver.unRegisterObserver(netObserver);
        if (mWbParent == null) {
            BoardLog.e(TAG, "close, not opened");
            return;
        }
        stopBoard();
        BoardLog.i(TAG, "close, stopBoard:" + stop);
        if (stop) {
            BoardManager.getInstance().stopWhiteBoard(new BoardManager.ShareControlHandler() {
                @Override
                public void onSuccess() {
                    BoardLog.i(TAG, "close, success");
                    leaveRoom();
                }

                @Override
                public void onFailed(int code, String msg) {
                    BoardLog.i(TAG, "close, error:" + code + ", msg:" + msg);
                    leaveRoom();
                }
            });
        } else {
            leaveRoom();
        }
    }

    @Override
    public boolean opening() {
        // Reflects the IM group state, not the socket: true only between an IM join and leave or
        // error.
        return mOpening;
    }

    /**
     * 发送退房，等待回执
     */
    private void leaveRoom() {
        // quit runs once, from whichever comes first: the leave reply, the leave error, or
        // quitRunnable one second later. Both handlers also cancel the pending quitRunnable.
        mOpening = false;
        mNeedQuit = true;
        BoardLog.i(TAG, "leaveRoom");
        ArrayMap<String, Object> leaveMap = new ArrayMap<>();
        // mRoomId may already be null if the last join gave up.
        leaveMap.put("room_code", mRoomId);

        WebSocketManager.getInstance().send("room.leave", leaveMap, 1000, new WebSocketManager.OnWebRequestListener() {
            @Override
            public void onWebRequest(String action, JsonObject data) {
                BoardLog.i(TAG, "leaveRoom success, data:" + data.toString());
                quit();
                TaskHelper.get().removeTaskInMain(quitRunnable);
            }

            @Override
            public void onWebRequestErr(int action, String msg, String wrrMsg) {
                BoardLog.i(TAG, "leaveRoom err, code:" + action + ", err:" + msg + ", wrr:" + wrrMsg);
                quit();
                TaskHelper.get().removeTaskInMain(quitRunnable);
            }
        });
        // The UI is told at once, without waiting for the server's reply.
        mView.onLeaveRoom();
        TaskHelper.get().postTaskInMain(quitRunnable, 1000);
    }

    /**
     * Cancels any pending quit, then does the teardown inside a post on the parent. It releases
     * the native bitmap, drops the meeting, detaches and releases every cached page, destroys H5
     * views and resets the board, page and total.
     */
    private void stopBoard() {
        BoardLog.i(TAG, "stopBoard:" + mBoardMap);
        if (mWbParent == null) {
            BoardLog.e(TAG, "stopBoard error, mWbParent is null");
            return;
        }
        TaskHelper.get().removeTaskInMain(quitRunnable);
        mWbParent.post(() -> {
            JniLib.releaseBitmap();
            // With the meeting null, the vector and page-switch listeners return early and imInit
            // and checkBoard do nothing, so late callbacks cannot redraw the cleared views.
            mMeeting = null;
            //清空
            for (int i = 0; i < mBoardMap.size(); i++) {
                PrilaLioPage page = mBoardMap.valueAt(i);
                if (page != null) {
                    if (page.getParent() instanceof ViewGroup) {
                        ((ViewGroup) page.getParent()).removeView(page);
                    }
                    page.release();
                }
            }
            if (mPageParent != null) {
                mPageParent.removeAllViews();
            }
            releaseH5();
            mBoardMap.clear();
            mCurWbId = -1;
            // Page and total go to 0 here, unlike their initial value of 1; changePage rejects
            // page 0 until a switch sets them again.
            mCurPage = 0;
            mTotalPage = 0;
        });
    }

    /**
     * A single instance so leaveRoom's delayed post can be cancelled with removeTaskInMain.
     */
    private final Runnable quitRunnable = PrilaLioImpl.this::quit;

    /**
     * Returns at once unless leaveRoom armed mNeedQuit. It stops reconnects, IM, the meeting, this
     * vector listener and the socket, then clears views on the main thread.
     */
    private void quit() {
        BoardLog.i(TAG, "quit:" + mBoardMap.size());

        if (!mNeedQuit) {
            return;
        }
        mNeedQuit = false;

        if (mWbParent == null) {
            return;
        }
        TaskHelper.get().postTaskInMain(mView::onRelease);
        TaskHelper.get().removeTaskInMain(mReconnectRunnable);

        IMInterface.setListener(null);
        IMInterface.quit();
        BoardManager.getInstance().stopMeeting();
        BoardManager.getInstance().removeVectorListener(this);
        WebSocketManager.getInstance().closeConnect();
        TaskHelper.get().postTaskInMain(() -> {
            if (!mReopen) {
                // removeAllViews removes every child of the parent passed to open, not only the
                // containers this class added.
                if (mWbParent != null) {
                    mWbParent.removeAllViews();
                }
                mWbParent = null;
            }
            mPageParent = null;
            mH5Parent = null;
            mH5Map.clear();
            if (mReopen) {
                // open is called with the parent, room code and flags stored in the fields, so a
                // room change reuses the same parent view.
                open(mWbParent, mRoomId, mName, mCustomerId, mStarter);
                mReopen = false;
            }
        });
    }

    /**
     * Maps the pair to the static EDIT_TYPE used by all selectable items: (true, true) gives 0,
     * (true, false) gives 1, (false, true) gives 2 and (false, false) gives 3.
     */
    @Override
    public void setCanEdit(boolean meEdit, boolean otherEdit) {
        BoardLog.i(TAG, "setCanEdit:" + meEdit + " " + otherEdit);
        this.mCanEditMe = meEdit;
        this.mCanEditOther = otherEdit;

        if (meEdit) {
            DoodleSelectableItemBase.EDIT_TYPE = otherEdit ? 0 : 1;
        } else {
            DoodleSelectableItemBase.EDIT_TYPE = otherEdit ? 2 : 3;
        }
    }

    @Override
    public void setCanDraw(boolean canDraw) {
        BoardLog.i(TAG, "setCanDraw:" + canDraw);
        // Kept even when there is no page yet, so showPage applies it to the first page shown.
        mCanDraw = canDraw;
        PrilaLioPage board = getCurBoard();
        if (board != null) {
            board.setEditMode(mCanDraw);
        }
    }

    /**
     * Values of zero or below leave the current setting. The default count is used when the
     * starter creates the board; the maximum bounds changePage.
     */
    @Override
    public void setPageCount(int defaultCount, int maxCount) {
        if (defaultCount > 0) {
            mTotalPageDefault = defaultCount;
        }
        if (maxCount > 0) {
            mTotalPageMax = maxCount;
        }
    }

    /**
     * Accepts pages 1 through mTotalPageMax; with a maximum of 10, both 0 and 11 return false.
     * mSwitchingPage asks setPage to recentre a zoomed page once the switch arrives.
     */
    @Override
    public boolean changePage(int page) {
        if (page > 0 && page <= mTotalPageMax) {
            BoardLog.i(TAG, "changePage:" + page);
            mSwitchingPage = true;
            BoardManager.getInstance().switchPage(true, 0, page, true);
            return true;
        }
        BoardLog.i(TAG, "changePage, invalid:" + page);
        return false;
    }

    @Override
    public void setSelectTool() {
        PrilaLioPage board = getCurBoard();
        if (board != null) {
            board.setSelectMode();
        }
    }

    /**
     * The shape is written before the page check, so it needs initPaint to have run in open even
     * when no page exists yet.
     */
    @Override
    public void setBrushTool(boolean typeChange) {
        mPaintParams.shape = DoodleShape.HAND_WRITE;
        PrilaLioPage board = getCurBoard();
        if (board != null) {
            board.setBrushType(typeChange);
        }
    }

    @Override
    public void setShapeTool(DoodleShape shape) {
        // Stored in the paint params too, so pages initialised later through refreshWb start with
        // this shape.
        mPaintParams.shape = shape;
        PrilaLioPage board = getCurBoard();
        if (board != null) {
            board.setShapeType(shape);
        }
    }

    @Override
    public void setEraserTool() {
        PrilaLioPage board = getCurBoard();
        if (board != null) {
            board.setPen(DoodlePen.ERASER);
        }
    }

    @Override
    public void setLaserTool() {
        PrilaLioPage board = getCurBoard();
        if (board != null) {
            board.setPen(DoodlePen.CURSOR);
        }
    }

    @Override
    public boolean undo() {
        // Undo and redo are handled entirely by BoardManager; the result says whether a step was
        // taken.
        return BoardManager.getInstance().undo();
    }

    @Override
    public boolean redo() {
        return BoardManager.getInstance().redo();
    }

    @Override
    public void setPaintSize(int size) {
        PrilaLioPage board = getCurBoard();
        if (board != null) {
            board.setPaintSize(size);
        }
    }

    @Override
    public void setPaintColor(int color) {
        PrilaLioPage board = getCurBoard();
        if (board != null) {
            board.setPaintColor(color);
        }
    }

    @Override
    public void setPaintColor(String color) {
        // Converts the hex string with ColorUtil.hex2Int and then follows the integer overload.
        setPaintColor(ColorUtil.hex2Int(color));
    }

    /**
     * Without rights over others' items, the clear type is forced to 1 whatever the caller asked.
     * A clear vector is sent and then applied locally, but only when a page and a current switch
     * page both exist.
     */
    @Override
    public void clearPage(@EditType int type) {
        if (!mCanEditOther) {
            type = 1;
        }
        BoardManager bm = BoardManager.getInstance();
        PrilaLioPage board = getCurBoard();
        if (board != null && bm.getCurrentSwitchPage() != null) {
            BoardClear clear = bm.sendClearVector(type, true);
            board.getDoodleView().vectorClear(clear, false);
        }
    }

    /**
     * Can create and cache the page view as a side effect, since getBoard builds pages on demand.
     */
    private PrilaLioPage getCurBoard() {
        return getBoard(mCurPage);
    }

    /**
     * Falls back to size 3 and PrilaLioPage.DEFAULT_COLOR when no default paint was set; the
     * doodle params copy size and colour from the paint.
     */
    private void initPaint() {
        mPaintParams = DEF_PAINT == null
                ? new PaintParams(false, 3, ColorUtil.hex2Int(PrilaLioPage.DEFAULT_COLOR))
                : DEF_PAINT;

        mDoodleParams = new DoodleParams();
        mDoodleParams.mPaintUnitSize = mPaintParams.paintSize;
        mDoodleParams.mPaintColor = mPaintParams.color;
        mDoodleParams.mIsFullScreen = true;
        mDoodleParams.mSupportScaleItem = true;
    }

    /**
     * 初始化board数据
     *
     * @param reconnect 是否是重连
     */
    private void initBoard(boolean reconnect) {
        // Registered under this instance as key, so quit can remove it with
        // removeVectorListener(this).
        BoardManager.getInstance().addVectorListener(this, new BoardManager.OnVectorListener() {
            @Override
            public void onTimReceiveVector(int page, BoardVector vector) {
                BoardLog.i(TAG, "onTimReceiveVector:" + page + ", cur:" + mCurPage);
                // Vectors for pages other than the current one are not drawn here; a page gets
                // them when refreshPageVectors rebuilds it from BoardManager's list.
                if (mCurPage == page && mMeeting != null) {
                    //接收页面数据
                    handleRemoteVector(getCurBoard(), vector, true);
                }
            }

            @Override
            public void onSwitchPage(boolean changed, BoardSwitchPage bean) {
                if (mMeeting == null) {
                    //已经stop了
                    return;
                }

                if (bean == null) {
                    BoardLog.e(TAG, "onSwitchPage error, BoardSwitchPage is null");
                    return;
                }

                // Refresh state is read before posting, so a page already being refreshed is not
                // refreshed a second time by this switch.
                PrilaLioPage board = mBoardMap.get(getPageIndex(bean.curPage));
                boolean refreshing = board != null && board.refreshing();
                BoardLog.i(TAG, "onSwitchPage:" + bean.getIndex() + ", load:" + changed + ", refreshing:" + refreshing);

                TaskHelper.get().postTaskInMain(() -> {
                    // The full page switch runs only when the key differs from the current one;
                    // the vector refresh and board id sync run either way.
                    if (!TextUtils.equals(getCurPageIndex(), bean.getIndex())) {
                        PrilaLioImpl.this.onSwitchPage(bean);
                    }
                    if (!refreshing) {
                        refreshPageVectors(bean.curPage);
                    }
                    BoardManager.getInstance().mCurrentWbId = mCurWbId;
                    if (!changed) {
                        return;
                    }
                    if (getCurBoard() != null) {
                        getCurBoard().getDoodleView().setPen(mPaintParams.pen);
                    } else {
                        return;
                    }
                });

                //切页成功表示有画
                TaskHelper.get().removeTaskInMain(mReconnectRunnable);
                // A page switch counts as a working connection: the pending reconnect is dropped
                // and the backoff starts again at zero.
                mReconnectTime = 0;
            }

            @Override
            public void onTimSendError() {
                BoardLog.i(TAG, "onTimSendError");
                BoardManager bm = BoardManager.getInstance();
                if (bm.getCurrentSwitchPage() != null) {
                    //发送失败，清空页
                    BoardClear clear = bm.sendClearVector(0, false);
                    PrilaLioPage page = getCurBoard();
                    if (page != null) {
                        page.getDoodleView().vectorClear(clear, false);
                    } else {
                        BoardLog.e(TAG, "onTimSendError error, cuBoard is null");
                    }
                }
            }
        });
        BoardManager.getInstance().setStateListener(new BoardManager.OnStateListener() {
            @Override
            public void onPageChange(long wbId, int page) {
                // Ignored outside the IM group; the UI gets the locally tracked page and total,
                // not the wbId and page passed in.
                if (!IMInterface.isInGroup()) {
                    //还在会议中吗
                    return;
                }
                BoardLog.i(TAG, "onPageSwitch:" + wbId + "-" + page);
                TaskHelper.get().postTaskInMain(() -> mView.onPageChanged(mCurPage, mTotalPage));
            }

            @Override
            public void onBoardStarted(WsJoinReply meeting) {
                BoardLog.i(TAG, "onBoardStarted:" + meeting);
                // The meeting is replaced with the started one, and the IM group is rejoined if
                // the session dropped out of it.
                mMeeting = meeting;
                //补发IM
                if (!IMInterface.isInGroup()) {
                    IMInterface.joinGroup(mPublic);
                }
            }

            @Override
            public void onBoardStopped() {
                TaskHelper.get().postTaskInMain(PrilaLioImpl.this::stopBoard);
            }

            @Override
            public void onVectorLoading(boolean isLoading) {
                TaskHelper.get().postTaskInMain(() -> mView.onLoading(isLoading));
            }

            @Override
            public void onFileLoaded(WsBoard bean) {
                BoardLog.i(TAG, "onFileLoaded:" + bean);

                // For picture files the current page uses entry mCurPage minus 1, so page 3 takes
                // fileList index 2; out-of-range pages or pages with no view yet are skipped. For
                // H5 files the first entry's URL is the whole deck.
                TaskHelper.get().postTaskInMain(() -> {
                    WsBoard.WsFile wsFile = bean.wbFile;
                    if (wsFile.isPic()) {
                        int index = mCurPage - 1;
                        if (index < 0 || index >= wsFile.fileList.size()) {
                            return;
                        }
                        if (mBoardMap.get(getCurPageIndex()) == null) {
                            return;
                        }
                        BoardSwitchPage pageInfo = mPageInfos.get(getCurPageIndex());
                        PrilaLioPage board = getBoard(mCurPage);
                        board.initStaticBg(wsFile.fileList.get(index).url, pageInfo.getW(), pageInfo.getH());
                        // The background is requested only while the page is on screen; otherwise
                        // initStaticBg just records it.
                        if (board.isAttachedToWindow()) {
                            board.requestStaticBg();
                        }
                    } else if (wsFile.isH5()) {
                        BoardSwitchPage pageInfo = mPageInfos.get(getCurPageIndex());
                        if (pageInfo != null) {
                            initH5(bean.wbId, wsFile.fileList.get(0).url, pageInfo.getW(), pageInfo.getH());
                        }
                    }
                });
            }
        });
        // Listening starts before checkBoard, so a board started by checkBoard reports through the
        // listeners registered above.
        BoardManager.getInstance().startListenBoard(mMeeting, reconnect);
        checkBoard();
    }

    /**
     * Applies one vector to a page by type. good is true only for live IM vectors; replays from
     * refreshes and stamps pass false, so clear notices and selection takeovers are not shown for
     * them.
     */
    private void handleRemoteVector(PrilaLioPage page, BoardVector vector, boolean good) {
        if (vector instanceof BoardRemove) {
            BoardRemove rm = (BoardRemove) vector;
            BoardLog.i(TAG, "handleRemoteRemove:" + rm.doId);
            DoodleView dv = page.getDoodleView();
            dv.flagRemoveItem(rm.doId, true);
            mView.onRemoveVector(rm.doId);
            dv.refresh();
        } else if (vector instanceof BoardClear) {

            //cancel selection
            String nick = BoardManager.getInstance().nickForVectorID(vector.getId());
            BoardClear clear = (BoardClear) vector;
            BoardLog.i(TAG, "handleRemoteClear:" + nick);
            DoodleView dv = page.getDoodleView();
            dv.vectorClear(clear, true);
            dv.setCancelMove(true);

            if (good) {
                mView.onClearBoard(nick, clear.clearType);
            }
        } else if (vector instanceof BoardRecover) {
            BoardRecover recover = (BoardRecover) vector;
            BoardLog.i(TAG, "handleRemoteRecover:" + recover.target);
            // A recover undoes an earlier action: a recovered clear brings its items back, while a
            // recovered drawing clears its removed, undone and cleared flags.
            if (recover.target instanceof BoardClear) {
                DoodleView dv = page.getDoodleView();
                dv.flagClearItem((BoardClear) recover.target, recover.doId, false, true);
                dv.refresh();
            } else if (recover.target instanceof BoardDrawVector) {
                String id = recover.target.getId();
                DoodleView dv = page.getDoodleView();
                dv.flagRemoveItem(id, false);
                dv.flagUndoItem(id, false);
                dv.flagClearClear(id);
                dv.refresh();
            }
        } else if (vector instanceof BoardSelect) {
            //selection
            if (good) {
                DoodleView dv = page.getDoodleView();
                DoodleItemBase item = dv.findItem(vector.getId());
                if (item instanceof DoodleSelectableItemBase) {
                    DoodleSelectableItemBase base = (DoodleSelectableItemBase) item;
                    boolean select = base.isSelected();
                    BoardLog.i(TAG, "handleRemoteSelect, select:" + base.getDesc() + " -> " + select);
                    mView.onRemoteSelect(base);
                    if (select) {
                        base.setSelected(false);
                        dv.setCancelMove(true);
                        mView.onSelectionTaken((BoardSelect) vector);
                    }
                }
            }
        } else if (vector instanceof BoardPptMove) {

            // Slide moves go to the current board's H5 controller when there is one; the UI is
            // told either way.
            BoardPptMove move = (BoardPptMove) vector;
            PPTH5Controller h5 = mH5Map.get(mCurWbId);
            if (h5 != null) {
                h5.remoteSyncMove(move.page, move.moveCount);
            }
            mView.onReceiveMove(move.page, move.moveCount);


        } else {
            // Any other vector is drawn by the page, after which the pen is set back to the local
            // paint pen.
            page.onRemoteVector(vector, good);
            page.getDoodleView().setPen(mPaintParams.pen);
        }
    }

    /**
     * Reads the owner flag into mCanEditOther. A started board makes the UI refresh its files and
     * rejoins IM if needed. An unstarted board is created only by the starter with
     * mTotalPageDefault pages. On success the check runs again against mMeeting; failure is only
     * logged.
     */
    private void checkBoard() {
        if (mMeeting == null) return;

        BoardLog.i(TAG, "checkBoard, started:" + mMeeting.isBoardStarted);
        mCanEditOther = mMeeting.isWbOwner();
        if (mMeeting.isBoardStarted) {
            mView.updateFiles();
            //补发IM
            if (!IMInterface.isInGroup()) {
                IMInterface.joinGroup(mPublic);
            }
        } else {
            if (mStarter) {
                BoardLog.i(TAG, "checkBoard, start");
                BoardManager.getInstance().startWhiteboard(new BoardManager.ShareControlHandler() {
                    @Override
                    public void onSuccess() {
                        //try again
                        checkBoard();
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        BoardLog.i(TAG, "startWhiteboard onFailed, code:" + code + ", message:" + msg);
                    }
                }, mTotalPageDefault);
            }
        }
    }

    /**
     * switchWbFile runs before mCurWbId is updated because it reads mCurWbId as the board being
     * left. The page info is stored before setPage, which needs it to create and size the page.
     */
    private void onSwitchPage(BoardSwitchPage bean) {
        if (bean == null) {
            BoardLog.e(TAG, "onSwitchPage bean == null");
            return;
        }

        if (mCurWbId != bean.wbId) {
            switchWbFile(bean.wbId);
        }
        mCurWbId = bean.wbId;
        WsBoard wsBoard = BoardManager.getInstance().getWsBoard(mCurWbId);
        if (wsBoard == null) {
            BoardLog.e(TAG, "onSwitchPage wsBoard == null");
            return;
        }
        mCurWbFile = BoardManager.getInstance().isFileBoard();

        mPageInfos.put(bean.getIndex(), bean);

        int page = bean.curPage;
        //ua给到可能会错
        mTotalPage = wsBoard.checkTotal(bean.totalPage);
        //如果当前页大于总页数，校正总页数
        mTotalPage = wsBoard.checkTotal(page);
        BoardLog.i(TAG, "onSwitchPage:" + mCurWbId + " -> " + page
                + ", total:" + mTotalPage);
        // setPage updates mCurPage, so getCurBoard on the next line returns the page just shown;
        // the lookup assumes setPage found or built that page.
        setPage(page);
        DoodleView dv = getCurBoard().getDoodleView();
        BoardManager.getInstance().setDoodleView(dv);
        // 进来时的签章画面
        BoardLog.i(TAG, "onSwitchPage: getAllItem" + dv.getAllItem().size());

        // On a sign pad the prompt shows only while the board's signing has not succeeded.
        if (PrilaLioKit.get().isSignPad) {
            dv.setShowPrompt(!wsBoard.isSignSuccess());
        }
        // A success stamp is added only after signing succeeded, for party A, and only while the
        // page holds fewer than two items.
        if (wsBoard.isSignSuccess() && dv.getAllItem().size() < 2 && PrilaLioKit.get().isPartyA) {
            //添加成功标志
            addSuccessPageStamp();
        }
    }

    /**
     * Takes the board selected by parameter "1" and reads the sign vectors of its last page, the
     * key built from its totalPage. One second later, on a background task, images and lines are
     * re-added to BoardManager and every vector is drawn onto the page that was current at the
     * call.
     */
    private void addSuccessPageStamp() {
        WsBoard newBoard = BoardManager.getInstance().getBoardByParam("1");
        BoardLog.i(TAG, "addSuccessPageStamp" + newBoard);
        PrilaLioPage curBoard = getCurBoard();
        if (newBoard != null) {
            List<BoardVector> pageSignVectors = BoardManager.getInstance().getPageSignVectors(getPageIndex(newBoard.totalPage, newBoard.wbId));
            TaskHelper.get().doBackTaskDelay(() -> {
                for (BoardVector vector : pageSignVectors) {
                    BoardLog.i(TAG, "addSuccessPageStamp vector " + vector.toString());
                    if (vector instanceof BoardImage) {
                        BoardImage image = (BoardImage) vector;
                        BoardManager.getInstance().addNewVector(image);
                    } else if (vector instanceof BoardLine) {
                        BoardLine line = (BoardLine) vector;
                        BoardManager.getInstance().addNewVector(line);
                    }
                    handleRemoteVector(curBoard, vector, false);
                }

            }, 1000);
        }
    }

    /**
     * Uses the current board id, so the answer is about that board's pages only.
     */
    @Override
    public boolean pageCreated(int page) {
        return mBoardMap.get(getPageIndex(page)) != null;
    }

    /**
     * Page keys are "boardId_page": board 42, page 3 gives "42_3"; before any board is current the
     * key starts with -1.
     */
    private String getPageIndex(int page) {
        return mCurWbId + "_" + page;
    }

    private String getPageIndex(int page, long wbId) {
        return wbId + "_" + page;
    }

    private String getCurPageIndex() {
        return mCurWbId + "_" + mCurPage;
    }

    /**
     * Polls every 20 ms until the page reports ready, then rebuilds it; nothing happens if the
     * page cannot be created.
     */
    @Override
    public void refreshPageVectors(int page) {
        PrilaLioPage target = getBoard(page);
        if (target == null) {
            return;
        }
        if (!target.isReady()) {
            target.postDelayed(() -> refreshPageVectors(page), 20);
            BoardLog.i(TAG, "refreshPageVectors wait");
            return;
        }
        BoardLog.i(TAG, "refreshPageVectors:" + target.getPageIndex());
        onRefreshPageVectors(target);
    }

    /**
     * Rebuilds a page from BoardManager's stored list. It binds the page's doodle view to
     * BoardManager, clears it, and replays every vector as a non-live one. Only the last magnifier
     * and the last cursor are kept and applied after all others. For [line, cursor A, image,
     * cursor B] the order is line, image, cursor B.
     */
    private void onRefreshPageVectors(PrilaLioPage target) {
        if (target.refreshing()) {
            BoardLog.w(TAG, "onRefreshPageVectors refreshing ignore:" + target.getPageIndex());
            return;
        }
        target.setRefreshing(true);

        BoardManager.getInstance().setDoodleView(target.getDoodleView());
        String pageId = target.getPageIndex();
        List<BoardVector> vectors = BoardManager.getInstance().getCurrentPageVectors(pageId);
        BoardLog.i(TAG, "onRefreshPageVectors:" + pageId + ", list:"
                + (vectors == null ? "null" : vectors.size()));
        target.getDoodleView().clear();
        if (vectors != null && vectors.size() > 0) {

            //聚光灯和鼠标处理
            BoardMagnifier magnifier = null;
            BoardCursor carrow = null;
            for (BoardVector vector : vectors) {
                if (vector instanceof BoardMagnifier) {
                    magnifier = (BoardMagnifier) vector;
                } else if (vector instanceof BoardCursor) {
                    carrow = (BoardCursor) vector;
                } else {
                    handleRemoteVector(target, vector, false);
                }
            }
            if (magnifier != null) {
                BoardLog.i(TAG, "onRefreshPageVectors last magnifier");
                handleRemoteVector(target, magnifier, false);
            }
            if (carrow != null) {
                BoardLog.i(TAG, "onRefreshPageVectors last cursor");
                handleRemoteVector(target, carrow, false);
            }
        }
        target.setRefreshing(false);

        target.getDoodleView().refresh();
    }

    /**
     * Size and board id of each page key seen in a switch; getBoard falls back to the first entry
     * for the size of pages not yet switched to.
     */
    private final ArrayMap<String, BoardSwitchPage> mPageInfos = new ArrayMap<>();

    /**
     * mCurPage changes first. An existing view is shown if it is not already shown, and resized
     * only in that case. An unknown page is created and sized only when switch info exists; with
     * neither, nothing is shown.
     */
    private void setPage(int page) {
        String index = getPageIndex(page);
        BoardSwitchPage bean = mPageInfos.get(index);
        BoardLog.i(TAG, "setPage, page:" + index + ", info:" + JsonUtil.toJson(bean));
        mCurPage = page;
        PrilaLioPage target = mBoardMap.get(index);
        if (target != null) {
            if (showPage(page, target, false)) {
                BoardLog.i(TAG, "setPage, change show");
                mView.onShowPage(page, target, false);
                if (bean != null) {
                    refreshWb(index, bean.getW(), bean.getH(), target);
                }
            }
        } else if (bean != null) {
            target = getBoard(index, bean);
            refreshWb(index, bean.getW(), bean.getH(), target);
            if (showPage(page, target, true)) {
                mView.onShowPage(page, target, true);
                BoardLog.i(TAG, "setPage, add show");
            }
        }

        // On an H5 board the deck replaces the static background and is moved to the same page.
        PPTH5Controller subH5 = mH5Map.get(mCurWbId);
        if (subH5 != null && target != null) {
            target.showStaticBg(false);
            subH5.gotoPage(mCurPage);
        }
        float scale = target != null && target.getDoodleView() != null ? target.getDoodleView().getDoodleScale() : 0;
        BoardLog.i(TAG, "setPage switching:" + mSwitchingPage + ",scale:" + scale);
        // Recentring happens only for switches requested through changePage or changeSignPage and
        // only when the page is zoomed; at scale 1 the flag stays set for the next switch.
        if (mSwitchingPage && target.getDoodleView().getDoodleScale() != 1) {
            target.center(true);
            mSwitchingPage = false;
        }

        mView.onPageChanged(mCurPage, mTotalPage);
    }

    /**
     * Swaps the single child of the page container and reapplies the draw mode; returns false when
     * the page is already shown or the container is gone.
     */
    protected boolean showPage(int page, PrilaLioPage target, boolean isNew) {
        BoardLog.i(TAG, "showPage:" + page);
        if (mPageParent != null && target != mPageParent.getChildAt(0)) {
            mPageParent.removeAllViews();
            mPageParent.addView(target);
            target.setEditMode(mCanDraw);
            return true;
        }
        return false;
    }

    @Override
    public PrilaLioPage getBoard(int page) {
        // Returns null until a page switch has set a board id.
        if (mCurWbId < 0) return null;
        return getBoard(getPageIndex(page), null);
    }

    /**
     * Returns the cached page or builds one, sized from the given info, else the first stored page
     * info; with neither it returns null. Picture files take the page number after "_": "42_3"
     * gives file index 2. Every call sets the page visible again.
     */
    public PrilaLioPage getBoard(String pageIndex, BoardSwitchPage bean) {

        PrilaLioPage board = mBoardMap.get(pageIndex);
        if (board == null) {
            BoardLog.i(TAG, "createBoard:" + pageIndex + ",pageInfo:" + bean);
            if (bean == null) {
                if (mPageInfos.size() > 0) {
                    bean = mPageInfos.valueAt(0);
                }
                if (bean == null) {
                    return null;
                }
            }
            float w = bean.getW();
            float h = bean.getH();
            board = new PrilaLioPage(mCtx);
            refreshWb(pageIndex, w, h, board);

            //check h5
            WsBoard wsBoard = BoardManager.getInstance().getWsBoard(bean.wbId);
            if (wsBoard != null && wsBoard.wbFile != null && wsBoard.wbFile.fileList != null
                    && !wsBoard.wbFile.fileList.isEmpty()) {
                WsBoard.WsFile wsFile = wsBoard.wbFile;
                BoardLog.i(TAG, "createBoard, init file, ish5:" + wsFile.isH5());

                if (wsFile.isH5()) {
                    initH5(wsBoard.wbId, wsFile.fileList.get(0).url, w, h);
                } else if (wsFile.isPic()) {
                    int index = Integer.parseInt(pageIndex.split("_")[1]) - 1;
                    if (index >= 0 && index < wsFile.fileList.size()) {
                        WsBoard.WsFilePage filePage = wsFile.fileList.get(index);
                        if (filePage != null) {
                            board.initStaticBg(filePage.url, w, h);
                        }
                    }
                }
            }
            board.setTouchDownListener(() -> {
                mView.onTouchDownBoard();
            });
            board.setEventListener(new PrilaLioPage.OnEventListener() {
                @Override
                public void onEditText(DoodleText text) {
                    mView.onEditText(text);
                }

                @Override
                public void onInForbidArea() {
                    mView.onInForbidArea();
                }
            });
            mBoardMap.put(pageIndex, board);
        }
        board.setVisibility(View.VISIBLE);
        return board;
    }

    /**
     * H5 boards are initialised without the board colours. Scaling follows PrilaLioKit's setting
     * when it is non-null; otherwise only the starter may scale, and never on H5. The H5 check
     * uses BoardManager's current board, not the board in pageIndex.
     */
    private void refreshWb(String pageIndex, float w, float h, PrilaLioPage target) {
        BoardLog.i(TAG, "refreshWb:" + pageIndex + ", page:" + w + "x" + h + ", wb:" + target + ", mIsEdit:" + mCanEditOther);
        WsBoard wsBoard = BoardManager.getInstance().getWsBoard();
        boolean h5 = wsBoard != null
                && wsBoard.wbFile != null
                && wsBoard.wbFile.isH5();
        if (h5) {
            target.initDoodle(mPaintParams, mDoodleParams, w, h);
        } else {
            target.initDoodle(mPaintParams, mDoodleParams, w, h, mBgColor, mDoodleColor);
        }

        Boolean scale = PrilaLioKit.get().isAllowScale();
        target.getDoodleView().setAllowScale(scale == null ? !h5 && mStarter : scale);
        target.setPageNum(pageIndex);
    }

    /**
     * Creates one deck per board id; an empty URL or an existing deck for that board does nothing.
     * The deck opens at the current page and is attached through switchWbFile.
     */
    private void initH5(long wbId, String url, float w, float h) {
        if (!TextUtils.isEmpty(url) && mH5Map.get(wbId) == null) {
            BoardLog.e(TAG, "initH5:" + wbId + " -> " + url);
            WBWebView webView = new WBWebView(mWbParent.getContext());
            PPTH5Controller h5 = webView.loadPPTUrl(url);
            webView.setListener(new IH5Listener() {
                @Override
                public void onPageCount(int total) {
                    // The deck's own page count replaces the total taken from page switches.
                    mTotalPage = total;
                    mWbParent.post(() -> mView.onPageChanged(mCurPage, total));
                }

                @Override
                public void onPageChange(int cur, int total) {
                    BoardLog.e(TAG, "initH5, onPageChange:" + cur + "/" + total);
                    mTotalPage = total;
                    mWbParent.post(() -> {
                        // Only the starter turns deck page changes into shared page switches;
                        // others just update the UI.
                        if (mStarter) {
                            changePage(cur);
                        }
                        mView.onPageChanged(cur, total);
                    });
                }

                @Override
                public void onMove(int from, int to) {
                    BoardLog.e(TAG, "onMove:" + from + " -> " + to);

                    // The starter broadcasts slide moves through BoardManager; other devices only
                    // report them to the UI.
                    if (mStarter) {
                        BoardManager.getInstance().sendPptMove(from, to);
                    } else {
                        mView.onActMove(from, to);
                    }

                }
            });
            h5.gotoPage(mCurPage);
            mH5Map.put(wbId, h5);
            PrilaLioPage cur = getCurBoard();
            if (cur != null) {
                cur.showStaticBg(false);
            }
            switchWbFile(wbId);
        }
    }

    /**
     * Compares with mCurWbId as the previous board, so callers must call it before updating that
     * field. Leaving an H5 board empties the H5 layer. Entering one creates the layer lazily at
     * child index 0 of the parent, beneath the page container. The deck is attached only if not
     * already there.
     */
    private void switchWbFile(long wbId) {
        BoardLog.i(TAG, "switchWbFile:" + mCurWbId + " -> " + wbId);
        WsBoard pre = BoardManager.getInstance().getWsBoard(mCurWbId);
        WsBoard cur = BoardManager.getInstance().getWsBoard(wbId);
        if (wbId != mCurWbId && pre != null && pre.isFile() && pre.wbFile.isH5()) {
            //remove h5
            mH5Parent.removeAllViews();
            BoardLog.i(TAG, "switchWbFile, remove h5");

        }

        if (cur != null && cur.isFile() && cur.wbFile != null && cur.wbFile.isH5()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
            );
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            if (mH5Parent == null) {
                mH5Parent = new RelativeLayout(mWbParent.getContext());

                mWbParent.addView(mH5Parent, 0, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                ));
            }

            //add h5
            PPTH5Controller h5 = mH5Map.get(wbId);
            BoardLog.i(TAG, "switchWbFile, add h5:" + h5);
            if (h5 != null) {
                ViewParent parent = h5.getWebView().getParent();
                if (parent != mH5Parent) {
                    mH5Parent.addView(h5.getWebView(), params);
                    mView.onDynamicPptShow(true);
                }
            }

        }
    }

    /**
     * Tells the UI once per deck that the slide view is gone, detaches and destroys each web view,
     * and empties the map; the H5 layer itself stays until quit.
     */
    private void releaseH5() {
        for (PPTH5Controller ppth5Controller : mH5Map.values()) {
            if (ppth5Controller != null) {
                WBWebView webView = ppth5Controller.getWebView();
                mView.onDynamicPptShow(false);
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
            }
        }
        mH5Map.clear();
    }

    /**
     * Does nothing unless the current board has a deck; types other than the previous and next
     * moves are ignored.
     */
    @Override
    public void pptMove(@PrilaLioKit.PptMove int type) {
        PPTH5Controller h5 = mH5Map.get(mCurWbId);
        if (h5 == null) {
            return;
        }
        BoardLog.i(TAG, "pptMove:" + type);
        if (type == PrilaLioKit.PptMove.PRE_MOVE) {
            h5.preMove();
        } else if (type == PrilaLioKit.PptMove.NEXT_MOVE) h5.nextMove();
    }

    @Override
    public void addPicture(Uri uri, String path, UploadListener listener) {
        // From Android Q onward the image loads from the Uri, below that from the file path.
        boolean hasQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        Glide.with(PrilaLioKit.getApp()).asBitmap().load(hasQ ? (Object) uri : (Object) path)
                .addListener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        BoardLog.e(TAG, "addPicture loadImage fail:", e);
                        if (listener != null) {
                            listener.onResult(-1, e.getMessage());
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        Bitmap sent = null;
                        // Only images with both sides above 2160 shrink. The scale is the larger
                        // ratio, so the shorter side lands on 2160: 4320x3240 gives max(0.5,
                        // 0.667), so 2880x2160. A 4000x2000 image is left as it is.
                        int maxSize = 2160;
                        if (resource.getWidth() > maxSize && resource.getHeight() > maxSize) {
                            Matrix matrix = new Matrix();
                            float scale = Math.max(maxSize / (float) resource.getWidth(), maxSize / (float) resource.getHeight());
                            matrix.postScale(scale, scale);
                            Bitmap scaled = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), resource.getHeight(), matrix, true);
                            // Once the scaled copy exists, from here on only the scaled bitmap is
                            // used for upload and for the image vector.
                            sent = scaled;
                            resource = scaled;
                            BoardLog.w(TAG, "addPicture loadImage, rescale:"
                                    + scaled.getWidth() + "x" + scaled.getHeight());
                        }
                        final Bitmap finalResource = resource;
                        // sent stays null unless the image was rescaled, so uploadImageV2 then
                        // receives only the path. The listener always gets the result; the image
                        // vector is added only for result 0 with a non-empty URL.
                        BoardManager.getInstance().uploadImageV2(path, sent, mCustomerId, mRoomId, (result, url) -> {
                            if (listener != null) {
                                listener.onResult(result, url);
                            }
                            if (result == 0 && !TextUtils.isEmpty(url)) {
                                BoardLog.i(TAG, "addPicture sendImage success");
                                BoardImage img = BoardManager.getInstance().sendImageVector(url, finalResource);
                                PrilaLioPage board = getCurBoard();
                                if (board != null) {
                                    board.onRemoteImageVec(img, false);
                                    board.setSelectMode();
                                }
                            }
                        });
                        return false;
                    }
                }).submit();
    }

    /**
     * Uploads the file at path without resizing; the loaded bitmap is used only to build the image
     * vector, and failures are only logged.
     */
    @Override
    public void addPicture(Uri uri, String path) {
        boolean hasQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        Glide.with(PrilaLioKit.getApp()).asBitmap().load(hasQ ? (Object) uri : (Object) path).addListener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                BoardLog.e(TAG, "loadImage fail:", e);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                BoardLog.e(TAG, "loadImage success:" + resource);
                BoardManager.getInstance().sendImage(path, new OssUtils.OssUpCallback() {
                    @Override
                    public void onSuccess(String path, String url) {
                        BoardLog.e(TAG, "sendImage success");
                        BoardImage img = BoardManager.getInstance().sendImageVector(url, resource);
                        PrilaLioPage board = getCurBoard();
                        if (board != null) {
                            board.onRemoteImageVec(img, false);
                            board.setSelectMode();
                        }
                    }

                    @Override
                    public void onProgress(long currentSize, long totalSize) {
                        BoardLog.v(TAG, "sendImage onProgress:" + currentSize + "/" + totalSize);
                    }

                    @Override
                    public void onFailure(String path) {
                        BoardLog.e(TAG, "sendImage fail:" + path);
                    }
                });
                return false;
            }
        }).submit();
    }


    /**
     * Places the stamp at the centre of this user's own items, found by matching each item's guid
     * with the stored user id. A path counts only through its points in the lower half of the
     * centre area, while other items count by pivot. With no own items the stamp is centred on the
     * view.
     */
    @Override
    public void addStamp(String assetPath) {
        PrilaLioPage curBoard = getCurBoard();
        if (curBoard == null) {
            BoardLog.e(TAG, "addStamp curBoard is empty");
            return;
        }
        DoodleView dv = curBoard.getDoodleView();
        List<IDoodleItem> allItem = dv.getAllItem();
        String nickName = Preference.getInstance().optUserId();
        BoardLog.i(TAG, "addStamp allItem size:" + allItem.size() + " guid:" + nickName);
        int height = (int) dv.getCenterHeight();
        int width = (int) dv.getCenterWidth();

        int top = 0;
        int left = 0;
        int count = 0;
        for (int j = 0; j < allItem.size(); j++) {
            IDoodleItem item = allItem.get(j);
            String guid = BoardManager.getGuid(item.getId());
            if (TextUtils.equals(nickName, guid)) {
                if (item instanceof DoodlePath) {
                    //如果是画线就统计线里点稍微少一点
                    List<PointF> pointLists = ((DoodlePath) item).getPoint();
                    Rect topRect = new Rect(0, height / 2, width, height);
                    int topLeft = 0;
                    int topTop = 0;
                    int topCount = 0;
                    // A path with no points in the lower half adds nothing and is not counted.
                    for (int i = 0; i < pointLists.size(); i++) {
                        PointF pointF = pointLists.get(i);
                        if (topRect.contains((int) pointF.x, (int) pointF.y)) {
                            topCount++;
                            topLeft += (int) pointF.x;
                            topTop += (int) pointF.y;
                        }
                    }
                    if (topCount != 0) {
                        left += topLeft / topCount;
                        top += topTop / topCount;
                        count++;
                    }
                } else {
                    //如果是这写阔图片的话就算绘制的中点
                    left += item.getPivotX();
                    top += item.getPivotY();
                    count++;
                }
            }
        }
        // The stamp size is the STAMP constants times the view's default board width and height;
        // half of it is taken off so the computed point becomes the stamp's centre.
        float stampWidth = Constant.STAMP_W * dv.mDefaultWBWidth;
        float stampHeight = Constant.STAMP_H * dv.mDefaultWBHeight;
        // Integer arithmetic: two own items centred at (300,600) and (500,700), with a 100x50
        // stamp, give left 400-50=350 and top 650-25=625.
        if (count == 0) {
            left = width / 2 - (int) stampWidth / 2;
            top = height / 2 - (int) stampHeight / 2;
        } else {
            left = left / count - (int) stampWidth / 2;
            top = top / count - (int) stampHeight / 2;
        }
        BoardImage img = BoardManager.getInstance().sendStampImageVector(assetPath, left, top);
        PrilaLioPage board = getCurBoard();
        if (board != null) {
            board.onRemoteImageVec(img, false);
            board.setSelectMode();
        }
    }

    /**
     * Switches the current page to the text pen before drawing, so the text tool stays active
     * afterwards.
     */
    @Override
    public void addText(String text, int x, int y) {
        PrilaLioPage board = getCurBoard();
        if (board != null) {
            board.setPen(DoodlePen.TEXT);
            board.drawText(text, x, y, false);
        }
    }

    /**
     * After the edit starts, the page returns to the select tool.
     */
    @Override
    public void editText(DoodleText item) {
        PrilaLioPage board = getCurBoard();
        if (board != null) {
            board.setPen(DoodlePen.TEXT);
            board.editText(item);
            setSelectTool();
        }
    }

    /**
     * True from saveAllBoard's start until mWaitGetRunnable finishes; a second call meanwhile is
     * ignored.
     */
    public boolean mSaving;

    /**
     * Marks each page 1 through mTotalPage as created or new in its R.id.created tag. Detached
     * pages are stacked invisibly behind the shown one, and new pages ask BoardManager for their
     * vectors. The capture starts 500 ms later in mWaitGetRunnable.
     */
    @Override
    public void saveAllBoard() {
        if (mSaving) {
            BoardLog.e(TAG, "saveAllBoard, saving!");
            return;
        }
        mSaving = true;
        BoardLog.i(TAG, "saveAllBoard, all:" + mTotalPage);
        for (int i = 1; i <= mTotalPage; i++) {
            boolean created = pageCreated(i);
            PrilaLioPage board = getBoard(i);
            board.setTag(R.id.created, created);
            if (board.getParent() == null) {
                board.setVisibility(View.INVISIBLE);
                mPageParent.addView(board, 0);
                if (!created) {
                    BoardManager.getInstance().loadPageVectors(i);
                }
            }
        }
        mPageParent.postDelayed(mWaitGetRunnable, 500L);
    }

    private final Runnable mWaitGetRunnable = new Runnable() {

        private int retryCount = 0;

        @Override
        public void run() {
            if (mPageParent == null) {
                return;
            }
            int count = BoardManager.getInstance().getPageGetCount();
            // While page fetches are pending, the runnable checks again every second. retryCount
            // is kept by the runnable and reset when a save finishes, so the 20-attempt limit
            // counts within one save.
            if (count > 0 && retryCount++ < 20) {
                BoardLog.i(TAG, "saveAllBoard wait page get:" + count + ", retry:" + retryCount);
                mPageParent.postDelayed(mWaitGetRunnable, 1000L);
                return;
            }
            BoardLog.i(TAG, "saveAllBoard total:" + mTotalPage + ", child:" + mPageParent.getChildCount());
            // Each getBoard call here sets the page visible again before its capture.
            PrilaLioPage cur = null;
            for (int i = 1; i <= mTotalPage; i++) {
                PrilaLioPage board = getBoard(i);
                if (!(boolean) board.getTag(R.id.created)) {
                    refreshPageVectors(i);
                    board.setTag(R.id.created, false);
                    // A new page whose background image is not loaded yet postpones the whole
                    // capture by a second. These attempts share retryCount and its 20-attempt
                    // limit with the page fetch wait; past it the page is saved without its image.
                    if (!board.isImageLoaded() && retryCount++ < 20) {
                        mPageParent.postDelayed(mWaitGetRunnable, 1000L);
                        return;
                    }
                }
                // Only the current page and edited pages are saved; prompt and cursor are hidden
                // for the current page's capture and shown again afterwards.
                boolean isCur = i == mCurPage;
                if (isCur || board.isEdited()) {
                    if (isCur) {
                        board.getDoodleView().setShowPrompt(false);
                        board.getDoodleView().setShowCursor(false);
                        cur = board;
                    }
                    board.setWillNotCacheDrawing(false);
                    board.setDrawingCacheEnabled(true);

                    // The drawing cache is destroyed right after onSaveImage returns, so the UI
                    // has to finish with the bitmap inside that call.
                    if (mView.onSaveImage(i, board.getDrawingCache())) {
                        BoardLog.i(TAG, "saveAllBoard saved:" + i);
                    }

                    if (i == mCurPage) {
                        board.getDoodleView().setShowPrompt(true);
                        board.getDoodleView().setShowCursor(true);
                    }
                    board.destroyDrawingCache();
                    board.setDrawingCacheEnabled(false);
                }
            }
            //remove
            BoardLog.i(TAG, "saveAllBoard restore:" + (cur == null ? "null" : cur.getPageIndex())
                    + " " + mPageParent.getChildCount());
            // Every page the save attached is detached again except the current one, which is then
            // rebound to BoardManager because the refreshes rebound other pages.
            for (int i = 1; i <= mTotalPage; i++) {
                PrilaLioPage board = getBoard(i);
                if (board != null && board.getParent() == mPageParent && board != cur) {
                    mPageParent.removeView(board);
                }
            }
            if (cur != null) {
                BoardManager.getInstance().setDoodleView(cur.getDoodleView());
            }
            mView.onLoading(false);
            mView.onSaveImageFinished();
            // Cancels any posts still queued and clears the retry count and saving flag, so the
            // next save starts fresh.
            mPageParent.removeCallbacks(mWaitGetRunnable);
            retryCount = 0;
            mSaving = false;
        }
    };

    @Override
    public void addBoardFiles(List<String> files, String target) {
        BoardLog.i(TAG, "addBoardFiles");
        // The files are added through BoardManager; success and failure are only logged.
        BoardManager.getInstance().wsBoardAdd(new BoardManager.ShareControlHandler() {
            @Override
            public void onSuccess() {
                BoardLog.i(TAG, "addBoardFiles success");
            }

            @Override
            public void onFailed(int code, String msg) {
                BoardLog.i(TAG, "addBoardFiles:" + code + ",message:" + msg);
            }
        }, target, 0, files);
    }

    @Override
    public void updateFbOffset() {
        PrilaLioPage board = getCurBoard();
        if (board != null && board.getDoodleView() != null) {
            board.getDoodleView().updateFbOffset();
        }
    }

    @Override
    public int getBoardListSize() {
        // Zero when there is no meeting or it lists no boards.
        return mMeeting != null && mMeeting.boards != null ? mMeeting.boards.size() : 0;
    }

    @Override
    public void onSignSuccess() {
        BoardLog.i(TAG, "onSignSuccess:");
        changeSignPage(true);
    }

    /**
     * Success selects the board with parameter "2", otherwise "1", and switches to its first page
     * with recentring; if no such board exists it only logs.
     */
    @Override
    public void changeSignPage(boolean isSuccess) {
        WsBoard newBoard = BoardManager.getInstance().getBoardByParam(isSuccess ? "2" : "1");
        if (newBoard != null) {
            mSwitchingPage = true;
            BoardManager.getInstance().switchPage(true, newBoard.wbId, 1, true);
        } else {
            BoardLog.i(TAG, "onSignSuccess: board is empty");
        }
    }

    /**
     * One instance so onWebDisconnected can cancel a pending reconnect before posting a new one,
     * and quit can cancel it too.
     */
    private final Runnable mReconnectRunnable = this::tryReconnect;

    /**
     * If the IM group has been joined, IM is re-initialised in reconnect mode. If there is no
     * meeting, the room is joined again, with the code saved after the last failed join if any. If there
     * is a meeting but IM is not opening, nothing happens.
     */
    private void tryReconnect() {
        //reconnect
        if (mOpening) {
            imInit(true);
        } else if (mMeeting == null) {
            BoardLog.w(TAG, "tryReconnect, join:" + mRoomReconnectId);
            if (mRoomReconnectId != null) {
                // Restores the room code parked when the last join gave up; with none parked, the
                // current mRoomId is used.
                mRoomId = mRoomReconnectId;
            }
            buildJoinData(mCustomerId, 0);
        }
    }

    /**
     * Backoff by consecutive socket closes: 0 gives no delay, 1 gives 1000 ms, 2 gives 2000 ms, 3
     * gives 4000 ms, and anything above 3 is capped at 8000 ms.
     */
    private int getReconnectDelay() {
        if (mReconnectTime > 3) {
            return 8000;
        } else if (mReconnectTime > 0) {
            return 1000 *  (int)Math.pow(2, mReconnectTime - 1);
        }
        return 0;
    }


    /**
     * Registered in open and unregistered in close; it reports connection state to the UI and
     * drives reconnects.
     */
    NetStateChangeObserver netObserver = new NetStateChangeObserver() {
        @Override
        public void onNetDisconnected() {
            BoardLog.i(TAG, "netob, onNetDisconnected");
            TaskHelper.get().postTaskInMain(() -> {
                mView.onNetDisconnect(true);
            });
        }

        @Override
        public void onNetConnected() {
            BoardLog.i(TAG, "netob, onNetConnected, opening:" + mOpening);
            TaskHelper.get().postTaskInMain(() -> {
                mView.onNetDisconnect(false);
            });
            // UI updates are posted, but the reconnect runs at once on the observer's thread.
            tryReconnect();
        }

        @Override
        public void onWebDisconnected(String reason) {
            BoardLog.i(TAG, "netob, onWebDisconnected" + reason);
            // Only a socket close schedules a reconnect. Each close raises the backoff count and
            // replaces any pending attempt, so one at most is queued.
            if ("ws onClose".equals(reason)) {
                mReconnectTime++;
                TaskHelper.get().removeTaskInMain(mReconnectRunnable);
                TaskHelper.get().postTaskInMain(mReconnectRunnable, getReconnectDelay());
            }
        }

        @Override
        public void onWebSocketError(boolean passive, String reason) {
            BoardLog.i(TAG, "netob, onWebSocketError:" + reason);

            // Only these two reasons reach the UI; any other socket error is only logged.
            if ("ws noJoinCallback".equals(reason)) {
                if (mView != null) {
                    mView.onJoinRoom(false);
                }
            } else if ("ws no network".equals(reason)) {
                if (mView != null) {
                    mView.onWsError(reason);
                }
            }
        }

    };
}
