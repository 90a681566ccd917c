/*
 * Keeps the whiteboard state of one meeting in a process-wide singleton: the boards the server
 * reports, the current board and page, the vectors of each page, and per-page undo/redo stacks.
 * Local drawing goes through the send* builders, which convert view pixels into board coordinates
 * and call addNewVector; _addNewVector folds the vector into the IM outbox, and saveNewVector
 * stores it in the page and records it for undo. A 100 ms timer task sends outbox batches over IM,
 * and each batch IM accepts moves into a WebSocket cache that a 1 s timer task posts to the server
 * as room.board.operation. Vectors handed in through onFromTimData and vectors from
 * room.board.page.get replies both end in parseRemoteVector and saveNewVector, keyed by
 * "wbId_pageNo"; page switches go over the WebSocket first and then over IM. startListenBoard has
 * to run first, since the request builders take the room code from the meeting it stores.
 */
package com.prilalio.doodle.manager;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilalio.doodle.R;
import com.prilalio.doodle.api.IPrilaLioDelegate;
import com.prilalio.doodle.api.PrilaLioKit;
import com.prilalio.doodle.bean.http.RamUploadReply;
import com.prilalio.doodle.bean.tim.TimDataOut;
import com.prilalio.doodle.bean.tim.TimMsg;
import com.prilalio.doodle.bean.vector.BoardClear;
import com.prilalio.doodle.bean.vector.BoardCursor;
import com.prilalio.doodle.bean.vector.BoardDiagram;
import com.prilalio.doodle.bean.vector.BoardDrawVector;
import com.prilalio.doodle.bean.vector.BoardImage;
import com.prilalio.doodle.bean.vector.BoardLine;
import com.prilalio.doodle.bean.vector.BoardMagnifier;
import com.prilalio.doodle.bean.vector.BoardPptMove;
import com.prilalio.doodle.bean.vector.BoardRecover;
import com.prilalio.doodle.bean.vector.BoardRedo;
import com.prilalio.doodle.bean.vector.BoardRemove;
import com.prilalio.doodle.bean.vector.BoardSelect;
import com.prilalio.doodle.bean.vector.BoardSwitchPage;
import com.prilalio.doodle.bean.vector.BoardText;
import com.prilalio.doodle.bean.vector.BoardUndo;
import com.prilalio.doodle.bean.vector.BoardVector;
import com.prilalio.doodle.bean.ws.WsAddBoard;
import com.prilalio.doodle.bean.ws.WsBoard;
import com.prilalio.doodle.bean.ws.WsBoardStartReply;
import com.prilalio.doodle.bean.ws.WsBoardStartedCallback;
import com.prilalio.doodle.bean.ws.WsJoinReply;
import com.prilalio.doodle.content.Constant;
import com.prilalio.doodle.content.MimeType;
import com.prilalio.doodle.content.Param;
import com.prilalio.doodle.content.Preference;
import com.prilalio.doodle.manager.im.IMInterface;
import com.prilalio.doodle.manager.websocket.WebSocketManager;
import com.prilalio.doodle.net.PrilaLioHttpApi;
import com.prilalio.doodle.net.JsonUtil;
import com.prilalio.doodle.utils.BoardLog;
import com.prilalio.doodle.utils.ColorUtil;
import com.prilalio.doodle.utils.OssUtils;
import com.prilalio.doodle.utils.TaskHelper;
import com.prilalio.doodle.utils.Util;
import com.prilalio.doodle.utils.ViewUtils;
import com.prilalio.doodle.view.DoodleBitmap;
import com.prilalio.doodle.view.DoodleText;
import com.prilalio.doodle.view.DoodleView;
import com.prilalio.doodle.view.core.IDoodleShape;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电子白板数据管理类
 */
public class BoardManager {
    public static final String TAG = "BoardManager";

    /**
     * Singleton instance; volatile so the double-checked locking in getInstance hands other
     * threads a fully built object.
     */
    private static volatile BoardManager sInstance;
    /**
     * Join reply set by startListenBoard and cleared by stopMeeting; the request builders here
     * take the room code from it, and several callbacks also update its started flag, board list
     * and operator.
     */
    private WsJoinReply meeting;

    /**
     * Board whose id goes into page keys (getPageIndex) and onto outgoing vectors; 0 means no
     * board, and loadPageVectors then refuses to load.
     */
    public long mCurrentWbId = 0; //当前正在使用的白板ID
    /**
     * Board id from the start or status reply; in sign mode parsePageGet compares it with
     * mCurrentWbId to decide whether the server page info overrides the local page.
     */
    public long mStartWbId = 0; //开始电子白板的ID
    /**
     * Page number stamped on outgoing IM and WebSocket batches and used in page keys; changed by
     * setSwitchPage, saveBoards, sendImSwitchPage and onReceiveTimVectors.
     */
    private int mPageNo = 0; //当前激活的白板页
    /**
     * Page count from startWhiteboard; switchPage passes max(mPageMax, pageNo) to the board's
     * checkTotal.
     */
    private int mPageMax = 0; //最大白板页数
    private BoardSwitchPage mCurrentPage;//当前激活的白板页对象
    /**
     * Last switch this client queued with send=true; when IM confirms a switch and this differs
     * from the page now current, the page load is delayed by one second.
     */
    private BoardSwitchPage mSendingPage;//需要发送出去的白板页
    /**
     * True while a room.board.operation batch is in flight, so WsScheduler starts no second one;
     * cleared by the reply, by the final error, or after more than ten 1 s ticks counted in
     * mSendingWsVectorRetry.
     */
    private boolean mSendingWsVector = false;
    private int mSendingWsVectorRetry = 0;

    /**
     * Keyed by wbId; filled by saveBoards, getFile and the room.board.added event, emptied by
     * resetBoard, a successful stop request, and room.board.deleted for single boards.
     */
    private final ConcurrentHashMap<Long, WsBoard> mBoardMap = new ConcurrentHashMap<>(); //服务器返回所有白板

    /**
     * Per page key, locally undone actions that redo can bring back; saveNewVector empties it
     * whenever a new local action is recorded.
     */
    private final Map<String, Stack<BoardVector>> mUndoStackMap = new ArrayMap<>();
    /**
     * Per page key, local actions that undo can reverse, oldest at the bottom: finished draw
     * vectors (not cursors) plus newly stored remove and clear operations.
     */
    private final Map<String, Stack<BoardVector>> mRawStackMap = new ArrayMap<>();
    /**
     * Vector id to its state before the first local edit of a vector that came from a page load;
     * undo falls back to it when the raw stack holds no earlier state of that id.
     */
    private final Map<String, BoardDrawVector> mFirstSnapMap = new ArrayMap<>();

    /**
     * Per page key, every stored vector in arrival order. A key holding an empty list marks a page
     * whose load has started, which stops duplicate page.get requests and lets saveNewVector store
     * into it.
     */
    private final Map<String, List<BoardVector>> mPageVectors = new ArrayMap<>();
    /**
     * Per page key, stored vectors by id, used to merge updates into one object; selections use
     * the key id plus "sel" so they never replace the vector they select.
     */
    private final Map<String, Map<String, BoardVector>> mPageVectorMaps = new ArrayMap<>();
    /**
     * Outgoing IM queue; sendTimVector takes batches from the head and a failed batch goes back to
     * the head, so order is kept.
     */
    private final List<BoardVector> mTimCacheVectors = new ArrayList<>();
    /**
     * Vectors IM has already delivered, waiting for WsScheduler to persist them on the server;
     * cursors are never added.
     */
    private final List<BoardVector> mWsCacheVectors = new ArrayList<>();
    /**
     * Listeners keyed by their owner object, so each owner holds one listener; every access
     * synchronizes on this map.
     */
    private final Map<Object, OnVectorListener> mVectorListeners = new HashMap<>();
    private DoodleView mDoodleView;
    private OnStateListener mStateListener;
    private UndoRedoListener mUndoRedoListener;
    /**
     * Created by startTimer and cancelled by stopTimer; null means neither scheduler is running.
     */
    private volatile Timer mTimer;
    /**
     * Clock pair from setTs: a server time and the elapsedRealtime reading taken at that moment,
     * from which getServerTs extrapolates.
     */
    private long mLocalTs;
    private long mServerTs;
    /**
     * Base that genSendId subtracts, so ids count time since activation.
     */
    private long activateTs;
    /**
     * Static busy flag; while it is true sendTimVector sends nothing. It is set while an IM send
     * is pending and stays set after repeated IM failures until setBusy(false), startTimer,
     * stopTimer or stopMeeting clears it.
     */
    private static boolean sIsBusy = false;
    /**
     * Author guid (the id text before "_") to nickname, filled from incoming IM vectors and
     * cleared on reset and after each remote page switch.
     */
    private final Map<String, String> vectorOwner = new HashMap<>();
    /**
     * Stroke width and pixel size stamped on every new line and shape.
     */
    public int currentLineWidth = 2;
    public int currentPixelSize = 960;
    public String nickName = "";
    /**
     * Pending delayed afterSendSwitchPage run, kept so the next IM confirmation can cancel it
     * before posting its own.
     */
    private Runnable mSwitchPageRun = null;

    public void setStateListener(OnStateListener listener) {
        mStateListener = listener;
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        mUndoRedoListener = listener;
    }

    public WsJoinReply getMeeting() {
        return meeting;
    }

    /**
     * Joins the user id, "_" and the milliseconds since activateTs times 100; e.g. user "u7" 1234
     * ms after activation gives "u7_123400", and getGuid turns that back into "u7".
     */
    public String genSendId() {
        return Preference.getInstance().optUserId() + "_" + (System.currentTimeMillis() - activateTs)*100;
    }

    public void setActivateTs(long activateTs) {
        this.activateTs = activateTs;
    }

    /**
     * Returns the nickname last recorded for the author of this vector id, or null when none was
     * recorded.
     */
    public String nickForVectorID(String vectorID) {
        String owner = getGuid(vectorID);
        synchronized (vectorOwner) {
            return vectorOwner.get(owner);
        }
    }

    /**
     * Takes the text before the first "_", e.g. "u7_123400" gives "u7"; null or an id without "_"
     * gives an empty string.
     */
    public static String getGuid(String vectorId) {
        if (vectorId != null && vectorId.contains("_")) {
            return vectorId.split("_")[0];
        }
        return "";
    }

    //====================== 实例 ======================
    public static BoardManager getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (null == sInstance) {
            synchronized (BoardManager.class) {
                if (null == sInstance) {
                    sInstance = new BoardManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Only drops the singleton reference, so the next getInstance builds a manager with empty
     * state.
     */
    public static void deInit() {
        BoardLog.i(TAG, "BoardManagerControl deInit");
        if (sInstance != null) {
            BoardLog.i(TAG, "BoardManagerControl deInit " + sInstance.meeting);
            synchronized (BoardManager.class) {
                sInstance = null;
            }
        }
    }

    /**
     * Creates an empty id map for a page key on first use so later get(pageIndex) calls on
     * mPageVectorMaps return a map; it does not create the page list in mPageVectors.
     */
    private void checkNullAllBoardVector(String pageIndex){
        if(mPageVectorMaps.get(pageIndex) == null){
            Map <String,BoardVector> map;
            map = new ArrayMap<>();
            mPageVectorMaps.put(pageIndex,map);
        }
    }

    //====================== 管理 ======================
    public void setDoodleView(DoodleView view) {
        mDoodleView = view;
    }

    /**
     * Uploads on a background task and reports through listener.onResult from that task: HTTP 413
     * becomes 1018, an empty body or unparsable JSON becomes -1, JSON code 0 returns file_url, and
     * any other code is passed on with an empty url. An empty path fails with -1 at once on the
     * caller's thread.
     */
    public void uploadImageV2(String fileNew, Bitmap bitmap, long fileOldSize, String fileNewMd5, IPrilaLioDelegate.UploadListener listener) {
        if (TextUtils.isEmpty(fileNew)) {
            listener.onResult(-1, "");
            return;
        }
        TaskHelper.get().doBackTask(() -> {
            // Constant.PUBLIC picks which of the two upload endpoints is used.
            String url = Constant.PUBLIC ? "https://upload.board-public.example/v1/account/upload" : "https://upload.board-private.example/v1/account/upload";
            PrilaLioHttpApi.HttpResponse resp = PrilaLioHttpApi.uploadImageFile(url, new File(fileNew), bitmap,
                    "2", fileOldSize, fileNewMd5, String.valueOf(System.currentTimeMillis()));
            if (resp.code == 413) {
                listener.onResult(1018, "");
                return;
            }
            if (TextUtils.isEmpty(resp.result)) {
                listener.onResult(-1, "");
                return;
            }
            try {
                JSONObject object = new JSONObject(resp.result);
                int code = object.optInt("code", -1);
                if (code == 0) {
                    listener.onResult(code, object.optString("file_url"));
                } else {
                    listener.onResult(code, "");
                }
            } catch (Throwable e) {
                e.printStackTrace();
                listener.onResult(-1, "");
            }
        });
    }

    /**
     * Two-stage upload: a background request fetches upload credentials and target paths for the
     * file's MIME type, then a second background task uploads through OssUtils with them. A null
     * reply fails the callback with "sendImage fail"; an empty path fails at once.
     */
    public void sendImage(String path, OssUtils.OssUpCallback callback) {
        if (TextUtils.isEmpty(path)) {
            callback.onFailure("invalid image path");
            return;
        }
        TaskHelper.get().doBackTask(() -> {
            //oss、get请求，
            final RamUploadReply reply = PrilaLioHttpApi.getMaterialUpload(path, MimeType.getFileType(path));
            if (reply != null) {
                // The access key, secret, token and expiry all come from the same temporary
                // credentials object in the reply.
                final OssUtils.OssConfig config = new OssUtils.OssConfig();
                config.bucket = reply.bucket;
                config.endpoint = reply.endPoint;
                config.accessKeyId = reply.assumeRoleResponse.credentials.accessKeyId;
                config.accessKeySecret = reply.assumeRoleResponse.credentials.accessKeySecret;
                config.accessToken = reply.assumeRoleResponse.credentials.token;
                config.accessExpiration = reply.assumeRoleResponse.credentials.expiration;
                TaskHelper.get().doBackTask(() -> {
                    BoardLog.i(TAG, "sendImage upload:" + path);
                    OssUtils.updateFile(config, callback, path, reply.fileUrl, reply.path);
                });
            } else {
                BoardLog.i(TAG, "sendImage fail");
                callback.onFailure("sendImage fail");
            }
        });
    }

    /**
     * Adding again with the same owner replaces that owner's listener.
     */
    public void addVectorListener(Object owner, OnVectorListener listener) {
        synchronized (mVectorListeners) {
            mVectorListeners.put(owner, listener);
        }
    }

    public void removeVectorListener(Object owner) {
        synchronized (mVectorListeners) {
            mVectorListeners.remove(owner);
        }
    }

    /**
     * localTs has to be a SystemClock.elapsedRealtime() reading, because getServerTs subtracts it
     * from that clock.
     */
    public void setTs(long localTs, long serverTs) {
        BoardLog.i(TAG, "setTs:" + localTs + " " + serverTs);
        mLocalTs = localTs;
        mServerTs = serverTs;
    }

    /**
     * E.g. serverTs 1,000,000 set when elapsedRealtime was 5,000, asked at elapsedRealtime 8,000,
     * gives 1,003,000. Before any setTs both values are 0 and the result is the plain elapsed
     * realtime.
     */
    public long getServerTs() {
        return mServerTs + SystemClock.elapsedRealtime() - mLocalTs;
    }

    /**
     * Starts the IM task every 100 ms and the WebSocket task every 1000 ms, both at once, only
     * when no timer exists. Busy is cleared first so a flag left from earlier failures cannot
     * stall the new timer.
     */
    private void startTimer() {
        if (mTimer == null) {
            BoardLog.i(TAG, "startTimer");
            setBusy(false);
            mTimer = new Timer();
            mTimer.schedule(new TimScheduler(), 0, 100);
            mTimer.schedule(new WsScheduler(), 0, 1000);
        }
    }

    /**
     * Cancels both tasks and clears busy; switchPage calls this and then startTimer to restart
     * them.
     */
    private void stopTimer() {
        if (mTimer != null) {
            BoardLog.i(TAG, "stopTimer");
            mTimer.cancel();
            mTimer = null;
            setBusy(false);
        }
    }

    /**
     * Runs on the timer thread every 100 ms; sendTimVector itself decides whether anything goes
     * out.
     */
    class TimScheduler extends TimerTask {
        @Override
        public void run() {
            sendTimVector();
        }
    }

    /**
     * Runs every second on the timer thread and sends the whole WebSocket cache as one request.
     */
    class WsScheduler extends TimerTask {
        @Override
        public void run() {
            // With vectors waiting and nothing in flight a batch starts; while one is in flight
            // each tick counts up, and after more than ten ticks the flag is forced off so a lost
            // reply cannot block sending for good.
            if (mWsCacheVectors.size() > 0 && !mSendingWsVector) {
                BoardLog.i(TAG, "sendWsVector, page:" + mPageNo + " -> " + mWsCacheVectors.size());
                mSendingWsVector = true;
                mSendingWsVectorRetry = 0;
                final List<BoardVector> vectors;
                // Copy and clear under the cache lock, so vectors added while the request is out
                // go into the next batch.
                synchronized (mWsCacheVectors) {
                    vectors = new ArrayList<>(mWsCacheVectors);
                    mWsCacheVectors.clear();
                    for (final BoardVector vector : vectors) {
                        BoardLog.i(TAG, "sendWsVector vector type:" + vector.getType());
                    }
                }
                wsSendVector(vectors, 0);
            } else if (mSendingWsVector) {
                BoardLog.i(TAG, "sendWsVector, sending:" + mSendingWsVectorRetry);
                mSendingWsVectorRetry++;
                if (mSendingWsVectorRetry > 10) {
                    mSendingWsVectorRetry = 0;
                    mSendingWsVector = false;
                }
            }
        }
    }

    /**
     * Resets all board state, stores the meeting, then either asks the server for the current
     * status (refreshSwitchPage) or uses the boards in the join reply. Handlers for the four board
     * events are registered with this instance as owner, which is what stopMeeting removes. A null
     * meeting does nothing.
     */
    public void startListenBoard(final WsJoinReply meeting, boolean refreshSwitchPage) {
        if (meeting == null) {
            return;
        }
        BoardLog.i(TAG, "startListenBoard:" + meeting);
        resetBoard();
        this.meeting = meeting;
        mCurrentWbId = meeting.useWbId;
        if (refreshSwitchPage) {
            loadPageStatus();
        } else {
            saveBoards(meeting.boards, false);
        }
        WebSocketManager ws = WebSocketManager.getInstance();
        //电子白板关闭
        ws.addServerRequestListener(this, "room.board.stopped", (event, data) -> {
            // The listener is told of the stop before resetBoard wipes the state and stops the
            // timer.
            BoardLog.e(TAG, "boardStopped:" + event + ", data:" + data);
            if (mStateListener != null) {
                mStateListener.onBoardStopped();
            }
            resetBoard();
        });
        //电子白板开启
        ws.addServerRequestListener(this, "room.board.started", (event, data) -> {
            BoardLog.e(TAG, "boardStarted:" + event + ", data:" + data + ", meeting:" + meeting.hashCode());
            // The started event also names the operator; onBoardStart accepts this object as a
            // start reply and makes its useWbId current.
            WsBoardStartedCallback board = JsonUtil.fromJson(data.toString(), WsBoardStartedCallback.class);
            meeting.boardOperatorId = board.userId;
            onBoardStart(board);
            if (mStateListener != null) {
                mStateListener.onBoardStarted(meeting);
            }
        });
        //电子白板增加
        ws.addServerRequestListener(this, "room.board.added", (event, data) -> {
            BoardLog.e(TAG, "boardAdded:" + event + ", data:" + data + ", meeting:" + meeting.hashCode());
            // The added board goes through getFile, which stores it and fetches its file list when
            // needed.
            WsBoard board = JsonUtil.fromJson(data.toString(), WsBoard.class);
            //获取白板对象
            getFile(board);
        });
        //电子白板删除
        ws.addServerRequestListener(this, "room.board.deleted", (event, data) -> {
            BoardLog.e(TAG, "boardDeleted:" + event + ", data:" + data + ", meeting:" + meeting.hashCode());
            WsBoard board = JsonUtil.fromJson(data.toString(), WsBoard.class);
            // Only the board entry goes; page vectors and undo stacks of that board remain until
            // the next reset.
            mBoardMap.remove(board.wbId);
        });
        ws.unlockNotify();
    }

    /**
     * Stores or replaces the board by wbId and, for a file board whose file list is not yet known,
     * requests it with wsFileGet.
     */
    public void getFile(WsBoard board) {
        BoardLog.i(TAG, "boardAdded  getFile:" + board.toString());
        //保存白板，文件白板需要获取文件
        mBoardMap.put(board.wbId, board);
        if (board.isFile() && board.wbFile == null) {
            wsFileGet(board.wbId,0);
        }
    }

    /**
     * Unregisters this owner's server listeners, resets board state and timer, then drops the
     * state listener, meeting and view and clears busy.
     */
    public void stopMeeting() {
        BoardLog.i(TAG, "stopMeeting:" + meeting);
        WebSocketManager.getInstance().removeServerRequestListener(this, null);
        resetBoard();
        mStateListener = null;
        meeting = null;
        mDoodleView = null;
        setBusy(false);
    }

    /**
     * Clears boards, current page, page number, page stores, both send queues, undo/redo stacks
     * and owner nicknames, then stops the timer. The meeting, listeners, mSendingPage and
     * mFirstSnapMap are kept.
     */
    public void resetBoard() {
        BoardLog.i(TAG, "resetBoard");
        mBoardMap.clear();
        mCurrentPage = null;
        mCurrentWbId = 0;
        mPageNo = 0;
        mTimCacheVectors.clear();
        mPageVectorMaps.clear();
        mWsCacheVectors.clear();
        mUndoStackMap.clear();
        mRawStackMap.clear();
        vectorOwner.clear();
        //清理所有页图元
        mPageVectors.clear();
        stopTimer();
    }

    /**
     * @param board WsBoardStartReply
     */
    public void onBoardStart(final WsBoardStartReply board) {
        // Marks the board started and makes useWbId the current, meeting and start board in one
        // chained assignment before saveBoards, so saveBoards matches the current board against
        // the new id. meeting must already be set.
        meeting.isBoardStarted = true;
        meeting.boards = board.boards;
        mCurrentWbId = meeting.useWbId = mStartWbId = board.useWbId;
        saveBoards(board.boards, false);
    }

    /**
     * For each board: store it, fetch its file list if it is a file board without one, and for the
     * current board either broadcast a switch to its curPage (first load by the board owner) or
     * only adopt its curPage and load its vectors (refresh, or not the owner). A null or empty
     * list does nothing.
     */
    private void saveBoards(final List<WsBoard> boards, boolean refresh) {
        if (boards == null || boards.isEmpty()) return;
        BoardLog.i(TAG, "saveBoards:" + mCurrentWbId + " boards:" + boards + ", reconnect:" + refresh);
        for (WsBoard board : boards) {
            mBoardMap.put(board.wbId, board);
            if (board.isFile() && board.wbFile == null) {
                wsFileGet(board.wbId,0);
            }
            //当前白板
            if (board.wbId == mCurrentWbId) {
                //非断线重连主动跳转
                if (!refresh && meeting.isWbOwner()) {
                    // The owner queues a switch so other clients follow, then tells the UI.
                    switchPage(true, mCurrentWbId, board.curPage, false);
                    if (mStateListener != null) {
                        mStateListener.onPageChange(board.wbId, board.curPage);
                    }
                } else {
                    mPageNo = board.curPage;
                    loadPageVectors();
                }
            }
        }
    }

    /**
     * True only when the current board is known and is a file board.
     */
    public boolean isFileBoard() {
        WsBoard board = mBoardMap.get(mCurrentWbId);
        return board != null && board.isFile();
    }

    public WsBoard getWsBoard() {
        return getWsBoard(mCurrentWbId);
    }

    /**
     * @param wbId 白板id
     */
    public WsBoard getWsBoard(final long wbId) {
        BoardLog.i(TAG, "getWsBoard:" + wbId);
        return mBoardMap.get(wbId);
    }

    //====================== 白板控制 ======================

    public interface ShareControlHandler {
        /**
         * Result callbacks for the start, stop and add requests; onFailed receives the server
         * error or a local code.
         */
        void onSuccess();

        void onFailed(int code, String msg);
    }

    /**
     * Allowed when the board has not started yet or this user owns it; otherwise, and also with no
     * meeting, the handler gets LOCAL_BC_NO_PERMIT. maxPage is kept in mPageMax even when denied.
     */
    public void startWhiteboard(final ShareControlHandler handler, int maxPage) {
        BoardLog.i(TAG, "startWhiteboard:" + maxPage);
        mPageMax = maxPage;
        if (meeting != null && (!meeting.isBoardStarted || meeting.isWbOwner())) {
            wsStartBoard(handler, 0);
        } else if (handler != null) {
            handler.onFailed(Param.Err.LOCAL_BC_NO_PERMIT, "startWhiteboard denied");
        }
    }

    /**
     * Sends room.board.start with an empty wb_param. On success this user becomes the operator and
     * onBoardStart applies the reply. Retryable errors are retried while retry < 2, giving at most
     * three attempts (retry 0, 1 and 2); otherwise the handler gets the error.
     */
    private void wsStartBoard(final ShareControlHandler handler, final int retry) {
        if (meeting == null) {
            BoardLog.i(TAG, "wsStartBoard meeting == null");
            return;
        }
        BoardLog.i(TAG, "wsStartBoard");
        Map<String, Object> data = new ArrayMap<>();
        data.put("room_code", meeting.roomCode);
        data.put("wb_param", "");
        WebSocketManager.getInstance().send("room.board.start", data, 0, new WebSocketManager.OnWebRequestListener() {
            @Override
            public void onWebRequest(String event, JsonObject data) {
                BoardLog.i(TAG, "wsStartBoard data:" + data + ", meeting:" + meeting.hashCode());
                WsBoardStartReply board = JsonUtil.fromJson(data.toString(), WsBoardStartReply.class);
                meeting.boardOperatorId = Preference.getInstance().getUserId();
                onBoardStart(board);
                if (handler != null) {
                    handler.onSuccess();
                }
            }

            @Override
            public void onWebRequestErr(int err, String content, String errStr) {
                BoardLog.e(TAG, "wsStartBoard, fail:" + err + ", err:" + errStr);
                if (Param.canRetry(err) && retry < 2) {
                    wsStartBoard(handler, retry + 1);
                } else {
                    if (handler != null) {
                        handler.onFailed(err, content);
                    }
                }
            }
        });
    }

    /**
     * Needs a meeting with a started board and canStopWb(); otherwise the handler gets
     * LOCAL_BC_NO_PERMIT and WebSocketManager.outRoom() is called.
     */
    public void stopWhiteBoard(final ShareControlHandler handler) {
        BoardLog.i(TAG, "stopWhiteBoard:" + meeting);
        if (meeting != null && meeting.isBoardStarted && meeting.canStopWb()) {
            wsStopBoard(handler, 0);
        } else {
            if (handler != null) {
                handler.onFailed(Param.Err.LOCAL_BC_NO_PERMIT, "stopWhiteBoard denied");
            }
            WebSocketManager.outRoom();
        }
    }
    /**
     * 获取签字成功的电子白板
     */
    public WsBoard getSignSuccessBoard() {
        // Returns the first board whose wbParam is "Success", or null.
        return getBoardByParam("Success");
    }


    /**
     * 按参数获取电子白板
     */
    public WsBoard getBoardByParam(String boardParam) {
        // Linear scan of the known boards; with several matches the one returned depends on the
        // map's iteration order.
        for (WsBoard board : mBoardMap.values()) {
            if (TextUtils.equals(board.wbParam, boardParam)) {
                return board;
            }
        }
        return null;
    }

    /**
     * On success only the board map is cleared; page stores and the timer remain until resetBoard
     * runs, e.g. from the room.board.stopped event. Retries follow the same three-attempt rule as
     * wsStartBoard.
     */
    private void wsStopBoard(final ShareControlHandler handler, final int retry) {
        if (meeting == null) {
            BoardLog.e(TAG, "wsStopBoard error, meeting is null");
            return;
        }
        Map<String, Object> data = new ArrayMap<>();
        data.put("room_code", meeting.roomCode);
        WebSocketManager.getInstance().send("room.board.stop", data, 0, new WebSocketManager.OnWebRequestListener() {
            @Override
            public void onWebRequest(String event, JsonObject data) {
                BoardLog.i(TAG, "wsStopBoard:" + event + ", data:" + data.toString());
                mBoardMap.clear();
                if (handler != null) {
                    handler.onSuccess();
                }
            }

            @Override
            public void onWebRequestErr(int err, String content, String errStr) {
                BoardLog.e(TAG, "wsStopBoard, err:" + err + ", err:" + errStr);
                if (Param.canRetry(err) && retry < 2) {
                    wsStopBoard(handler, retry + 1);
                } else {
                    if (handler != null) {
                        handler.onFailed(err, content);
                    }
                }
            }
        });
    }

    /**
     * Announces a new board whose pages are the given file URLs, numbered from 0 in list order,
     * with fixed file_type 0 and file_id 1. Retries follow the three-attempt rule. The reply
     * becomes a local WsBoard starting at page 1 with totalPage equal to the URL count, stored
     * through getFile.
     */
    public void wsBoardAdd(final ShareControlHandler handler, final String boardParam, final int retry, final List<String> files) {
        if (meeting == null) {
            BoardLog.e(TAG, "wsBoardAdd meeting is empty");
            return;
        }
        final List<WsBoard.WsFilePage> objects = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            WsBoard.WsFilePage page = new WsBoard.WsFilePage();
            page.fileNo = i;
            page.url = files.get(i);
            objects.add(page);
        }
        Map<String, Object> data = new ArrayMap<>();
        data.put("room_code", meeting.roomCode);
        data.put("wb_param", boardParam);
        data.put("file_type", 0);
        data.put("file_id", 1);
        data.put("wb_file_list", objects);
        WebSocketManager.getInstance().send("room.board.add", data, 0, new WebSocketManager.OnWebRequestListener() {
            @Override
            public void onWebRequest(String event, JsonObject data) {
                BoardLog.i(TAG, "wsBoardAdd:" + ", data:" + data + ", meeting:" + meeting.hashCode());
                WsAddBoard board = JsonUtil.fromJson(data.toString(), WsAddBoard.class);
                WsBoard addBoard = new WsBoard();
                addBoard.curPage = 1;
                addBoard.totalPage = objects.size();
                addBoard.wbId = board.wbId;
                addBoard.wbType = board.wbType;
                addBoard.wbParam = board.wbParam;
                //保存白板，文件白板需要获取文件
                getFile(addBoard);
                //自己添加时跳转
                if (meeting.isWbOwner() && TextUtils.equals(board.wbParam, "1")) {
                    TaskHelper.get().doBackTaskDelay(() -> {
                        mCurrentWbId = board.wbId;
                        switchPage(true, mCurrentWbId, addBoard.curPage, false);
                        if (mStateListener != null) {
                            mStateListener.onPageChange(mCurrentWbId, addBoard.curPage);
                        }
                    }, 200);
                }
            }

            @Override
            public void onWebRequestErr(int err, String content, String errStr) {
                BoardLog.e(TAG, "wsStartBoard, fail:" + err + ", err:" + errStr);
                if (Param.canRetry(err) && retry < 2) {
                    wsBoardAdd(handler, boardParam, retry + 1, files);
                } else {
                    if (handler != null) {
                        handler.onFailed(err, content);
                    }
                }
            }
        });
    }

    //====================== 发送 ======================

    /**
     * @param vectors 电子白板图元
     * @param retry   重试次数
     */
    private synchronized void wsSendVector(final List<BoardVector> vectors, final int retry) {
        // Posts one batch as a "vector" operation stamped with the current board, page and server
        // time. The method is synchronized and retries call it again, up to three attempts;
        // success and final failure both clear mSendingWsVector so WsScheduler can go on. A batch
        // that finally fails is not put back in the cache.
        Map<String, Object> data = new ArrayMap<>();
        if (meeting != null) {
            data.put("room_code", meeting.roomCode);
            data.put("wb_id", mCurrentWbId);
            data.put("type", "vector");
            data.put("timestamp", getServerTs());
            data.put("page_no", mPageNo);
            data.put("content", vectors);
        }
        WebSocketManager.getInstance().send("room.board.operation", data, 0, new WebSocketManager.OnWebRequestListener() {
            @Override
            public void onWebRequest(String event, JsonObject data) {
                BoardLog.i(TAG, "wsSendVector:" + vectors.size());
                mSendingWsVector = false;
            }

            @Override
            public void onWebRequestErr(int err, String content, String errStr) {
                BoardLog.e(TAG, "wsSendVector, err:" + err + ", err:" + errStr);
                if (Param.canRetry(err) && retry < 2) {
                    wsSendVector(vectors, retry + 1);
                } else {
                    mSendingWsVector = false;
                }
            }
        });
    }

    /**
     * Sends the switch over the WebSocket first and over IM only after success. If retries end in
     * a no-permission error while in sign mode it still goes over IM; on any other final failure
     * busy stays set and the switch stays at the head of the IM queue.
     */
    private void wsSendSwitchPage(final BoardSwitchPage bean, final int retry) {
        BoardLog.i(TAG, "wsSendSwitchPage bean:" + bean);
        Map<String, Object> data = new ArrayMap<>();
        if (meeting != null) {
            data.put("room_code", meeting.roomCode);
            data.put("wb_id", bean.wbId);
            data.put("type", "switchpage");
            data.put("timestamp", getServerTs());
            data.put("page_no", bean.curPage);
            data.put("content", bean);
        }
        WebSocketManager.getInstance().send("room.board.operation", data, 0, new WebSocketManager.OnWebRequestListener() {
            @Override
            public void onWebRequest(String event, JsonObject data) {
                BoardLog.i(TAG, "wsSendSwitchPage:" + event + " success");
                sendImSwitchPage(bean);
            }

            @Override
            public void onWebRequestErr(int err, String content, String errStr) {
                BoardLog.e(TAG, "wsSendSwitchPage:" + err + " err:" + content + " werr:" + errStr);
                if (Param.canRetry(err) && retry < 2) {
                    wsSendSwitchPage(bean, retry + 1);
                } else {
                    //签字模式下没有权限也要发送
                    if (Param.noPermit(err) && PrilaLioKit.get().inSignMod) {
                        sendImSwitchPage(bean);
                    }
                }
            }
        });
    }

    /**
     * Sets the page number before sending and drops unsent WebSocket vectors of the old page. On
     * IM success the switch leaves the IM queue, becomes the current page and busy is cleared; the
     * page load then runs at once, or a second later when mSendingPage differs from the page now
     * current. When sendVectors returns false busy is cleared here.
     */
    private void sendImSwitchPage(final BoardSwitchPage bean) {
        BoardLog.i(TAG, "sendImSwitchPage:" + bean);
        mWsCacheVectors.clear();
        mPageNo = bean.curPage;
        if (!IMInterface.sendVectors(JsonUtil.toJson(new TimMsg("switchPage", bean)), new IMInterface.IMCallBack() {
            @Override
            public void onSuccess() {
                BoardLog.i(TAG, "sendImSwitchPage busy:" + BoardManager.sIsBusy + ", caches:" + mTimCacheVectors.size());
                mTimCacheVectors.remove(bean);
                setSwitchPage(bean);
                setBusy(false);
                if (mSwitchPageRun != null) {
                    TaskHelper.get().getHandler().removeCallbacks(mSwitchPageRun);
                }
                mSwitchPageRun = null;
                BoardLog.i(TAG, "sendImSwitchPage, loadPageVectors:" + mCurrentPage.curPage);
                // A newer switch is still in flight, so the load of this page waits a second and
                // can be cancelled by that switch's confirmation.
                if (null != mSendingPage && !mSendingPage.same(mCurrentPage)) {
                    mSwitchPageRun = () -> afterSendSwitchPage();
                    TaskHelper.get().getHandler().postDelayed(mSwitchPageRun, 1000);
                } else {
                    afterSendSwitchPage();
                }
            }

            @Override
            public void onError(int err, String content) {
                // Counter shared with sendTimVector: once it reaches 3, the fourth consecutive
                // failure keeps busy set, tells every listener onTimSendError and restarts the
                // count.
                setBusy(false);
                if (mSendCount >= 3) {
                    setBusy(true);
                    synchronized (mVectorListeners) {
                        for (Object owner : mVectorListeners.keySet()) {
                            mVectorListeners.get(owner).onTimSendError();
                        }
                    }
                    mSendCount = 0;
                }
                mSendCount++;
            }
        })) {
            setBusy(false);
        }
    }

    /**
     * Loads or re-announces the current page's vectors, then notifies listeners of the switch as a
     * local one.
     */
    private void afterSendSwitchPage() {
        BoardLog.i(TAG, "sendTimSwitchPage, afterSendSwitchPage");
        loadPageVectors();
        onSwitchPage(false);
    }

    /**
     * Consecutive IM send failures; a delivered vector batch resets it to 0.
     */
    int mSendCount = 0;

    /**
     * Takes a batch from the head of the IM queue and sends it as one "vector" message. The batch
     * stops before a switch page, at a vector whose JSON is over 7680 characters, or where the
     * running total would pass 7680. Busy is held for the whole send so the 100 ms task never
     * overlaps two sends.
     */
    private synchronized void sendTimVector() {
        if (mTimCacheVectors.size() <= 0 || sIsBusy) return;
        setBusy(true);
        final List<BoardVector> vectors = new ArrayList<>();
        synchronized (mTimCacheVectors) {
            int cacheSize = mTimCacheVectors.size();
            int vecLenTotal = 0;
            BoardLog.i(TAG, "sendTimVector, caches:" + cacheSize);
            for (int i = 0; i < cacheSize; i++) {
                BoardVector vectorNew = mTimCacheVectors.get(i);
                //翻页封顶
                if (Util.strEquals(vectorNew.getType(), "switchPage")) {
                    if (vectors.size() <= 0) {
                        BoardLog.i(TAG, "sendTimVector, switch page:" + vectorNew);
                        wsSendSwitchPage((BoardSwitchPage) vectorNew, 0);
                        return;
                    }
                    break;
                }
                String json = JsonUtil.toJson(vectorNew);
                // An oversized vector is never sent whole: a line is split into smaller lines, any
                // other type is dropped from the queue.
                if (json.length() > 7680.0) {
                    BoardLog.i(TAG, "sendTimVector, too many drop vectors");
                    if (vectorNew instanceof BoardLine) {
                        List<BoardLine> newLines = new ArrayList<>();
                        //Line拆分
                        int step = 30;
                        BoardLine vectorLine = (BoardLine) vectorNew;
                        List<JsonArray> paths = vectorLine.getPath();
                        long ts = vectorLine.getTs();
                        while (paths.size() > 0) {
                            int size = paths.size() < step ? paths.size() : step;
                            List<JsonArray> newPath = new ArrayList<>(paths.subList(0, size));
                            paths.removeAll(newPath);
                            BoardLine dropLine = BoardLine.newLine(vectorLine);
                            JsonArray nick = newPath.get(0);
                            if (nick.size() >= 3) {
                                ts = nick.get(2).getAsLong();
                            }
                            dropLine.setTs(ts);
                            dropLine.setPath(newPath);
                            newLines.add(dropLine);
                        }
                        //保留偏移信息
                        if (vectorLine.getOffset() != null) {
                            vectorLine.setPath(null);
                            if (ts > vectorLine.getTs()) {
                                vectorLine.setTs(ts + 1);
                            }
                            newLines.add(vectorLine);
                        }
                        // The chunks take the original's place at index i and only the first joins
                        // this batch, so removing vectors.size() entries from the head still
                        // removes exactly what is sent.
                        mTimCacheVectors.remove(i);
                        mTimCacheVectors.addAll(i, newLines);
                        vectors.add(newLines.get(0));
                    } else {
                        mTimCacheVectors.remove(i);
                    }
                    break;
                } else if (json.length() + vecLenTotal > 7680.0) {
                    break;
                } else {
                    vecLenTotal += json.length();
                    BoardLog.i(TAG, "sendTimVector, add ws:" + vectorNew.getType() + "-" + vectorNew.getId());
                    vectors.add(vectorNew);
                }
            }
            // Nothing fitted, e.g. the head was oversized and dropped: release busy and let the
            // next tick try.
            if (vectors.size() <= 0) {
                setBusy(false);
                return;
            }
            // Batched vectors were taken in order from index 0, so removing that many head entries
            // removes exactly them.
            for (int i = 0; i < vectors.size(); i++) {
                if (mTimCacheVectors.size() > 0) {
                    mTimCacheVectors.remove(0);
                }
            }
        }
        final TimDataOut out = new TimDataOut();
        out.page = mPageNo;
        out.wbid = mCurrentWbId;
        out.senderNick = nickName;
        out.vectors = vectors;
        final String timJson = JsonUtil.toJson(new TimMsg("vector", out));
        IMInterface.sendVectors(timJson, new IMInterface.IMCallBack() {

            // The batch goes back to the queue head in order. Here the check is > 3, so the fifth
            // consecutive failure keeps busy set and calls onTimSendError; nothing more is sent
            // until busy is cleared elsewhere.
            @Override
            public void onError(int err, String content) {
                setBusy(false);
                synchronized (mTimCacheVectors) {
                    mTimCacheVectors.addAll(0, vectors);
                }
                if (mSendCount > 3) {
                    setBusy(true);
                    synchronized (mVectorListeners) {
                        for (Object owner : mVectorListeners.keySet()) {
                            mVectorListeners.get(owner).onTimSendError();
                        }
                    }
                    mSendCount = 0;
                }
                mSendCount++;
            }

            // Delivered vectors move on to the WebSocket cache and the failure count restarts.
            @Override
            public void onSuccess() {
                setBusy(false);
                BoardLog.i(TAG, "sendTimVector, send tim success:" + timJson + ", size:" + vectors.size());
                addVectorToWsCache(vectors);
                mSendCount = 0;
            }
        });
    }

    //====================== 解析接收 ======================

    public void remoteSwitchPage(final BoardSwitchPage bean) {
        // Applies a switch made by another client: unsent local IM vectors are discarded and the
        // board and page are adopted. Only when there was no current page or the "wbId_pageNo"
        // index changed does it tell the UI, load the page, notify listeners and start the timer.
        String index = getCurPageIndex();
        BoardLog.i(TAG, "remoteSwitchPage:" + index + " -> " + bean.getIndex());
        mTimCacheVectors.clear();
        boolean renew = mCurrentPage == null;
        long last = mCurrentWbId;
        mCurrentWbId = bean.wbId;
        setSwitchPage(bean);
        String indexNew = getCurPageIndex();
        if (renew || !TextUtils.equals(index, bean.getIndex())) {
            if (mCurrentPage != null) {
                // The board id is taken from the known board entry when there is one; otherwise
                // the id from the switch stays.
                WsBoard board = mBoardMap.get(mCurrentPage.wbId);
                if (board != null) {
                    mCurrentWbId = board.wbId;
                }
                if (mStateListener != null) {
                    mStateListener.onPageChange(mCurrentWbId, mPageNo);
                }
                loadPageVectors();
                onSwitchPage(false);
                startTimer();
            }
        }
    }

    /**
     * Builds a switch to pageNo on wbId (0 or less means the current board); pageNo 0 or less is
     * ignored. With no current page it takes effect locally at once. With send it records the
     * previous board and page and queues the switch through addNewVector, so sendTimVector sends
     * it. The timer is restarted at the end, which also clears busy.
     */
    public void switchPage(final boolean send, final long wbId, final int pageNo, boolean force) {
        BoardLog.i(TAG, "switchPage:" + wbId + "_" + pageNo + ", send:" + send);
        if (pageNo <= 0) {
            return;
        }
        final BoardSwitchPage bean = new BoardSwitchPage();
        bean.curPage = pageNo;
        bean.wbId = wbId > 0 ? wbId : mCurrentWbId;
        bean.setId(String.valueOf(genSendId()));
        bean.setTs(getServerTs());

        bean.setW(Constant.SCREEN_W);
        bean.setH(Constant.SCREEN_H);
        //校正总页数
        WsBoard board = getWsBoard(bean.wbId);
        if (board != null) {
            // E.g. mPageMax 5 and pageNo 8 hand 8 to checkTotal, so a jump past the known total
            // can raise it.
            bean.totalPage = board.checkTotal(Math.max(mPageMax, pageNo));
        }
        if (mCurrentPage == null) {
            setSwitchPage(bean);
            onSwitchPage(false);
            getCurPageIndex();
        }
        if (send) {
            mSendingPage = bean;
            // undo uses lastWbId and lastPage to switch back.
            bean.lastPage = mPageNo;
            bean.lastWbId = mCurrentWbId;
            //涂鸦跳转
            addNewVector(bean);
        }
        stopTimer();
        startTimer();
    }

    /**
     * A page equal to the current one only fills in a 0x0 size. Otherwise checkSize normalizes it
     * and it becomes current, setting mPageNo; the bean must not be null on that path.
     */
    private void setSwitchPage(BoardSwitchPage bean) {
        if(bean != null && bean.equals(mCurrentPage)){
            //当前页面size为0x0时使用新页面尺寸
            if(isInvalidSwitchPageSize(mCurrentPage)){
                BoardLog.e(TAG, "setSwitchPage, mCurrentPage is 0x0! use new:" + bean);
                mCurrentPage.setW(bean.getW());
                mCurrentPage.setH(bean.getH());
            }
            return;
        }
        BoardLog.e(TAG, "setSwitchPage:" + bean);
        if (bean != null) {
            bean.checkSize();
        }
        mCurrentPage = bean;
        mPageNo = bean.curPage;
    }

    /**
     * True when width or height is exactly zero; Float.compare treats -0.0 as different from 0.0,
     * so only positive zero matches.
     */
    public static boolean isInvalidSwitchPageSize(BoardSwitchPage switchPage){
        return Float.compare(switchPage.getW(), 0) == 0 || Float.compare(switchPage.getH(), 0) == 0;
    }

    /**
     * Notifies every vector listener with the current page, then refreshes the undo/redo buttons
     * for that page.
     */
    private void onSwitchPage(boolean remote) {
        BoardLog.e(TAG, "onSwitchPage:" + mCurrentPage + ", load:" + remote);
        synchronized (mVectorListeners) {
            for (Object owner : mVectorListeners.keySet()) {
                mVectorListeners.get(owner).onSwitchPage(remote, mCurrentPage);
            }
        }
        checkUndoRedoAvailability();
    }

    public BoardSwitchPage getCurrentSwitchPage() {
        return mCurrentPage;
    }

    private String getCurPageIndex() {
        return getPageIndex(mPageNo);
    }

    /**
     * Page key built from mCurrentWbId, e.g. board 42 page 3 gives "42_3"; it keys the page stores
     * and the undo/redo stacks.
     */
    private String getPageIndex(int pageNo) {
        return mCurrentWbId + "_" + pageNo;
    }

    //====================== Undo/Redo====================
    private void checkUndoRedoAvailability() {
        // Undo is enabled while the page's raw stack has entries, redo while its undo stack has
        // entries.
        if (mUndoRedoListener != null) {
            Stack<BoardVector> rawStack = mRawStackMap.get(getCurPageIndex());
            Stack<BoardVector> undoStack = mUndoStackMap.get(getCurPageIndex());
            mUndoRedoListener.undo(rawStack != null && rawStack.size() > 0);
            mUndoRedoListener.redo(undoStack != null && undoStack.size() > 0);
        }
    }

    /**
     * Returns a copy, so callers can iterate while vectors keep arriving; an unknown page gives an
     * empty list.
     */
    public List<BoardVector> getCurrentPageVectors(String curentPageIndex) {
        BoardLog.i(TAG, "getCurrentPageVectors:" + curentPageIndex);
        List<BoardVector> vectors = mPageVectors.get(curentPageIndex);
        if (vectors != null) {
            return new ArrayList<>(vectors);
        }
        return new ArrayList<>();
    }

    /**
     * Walks the page newest first, keeping a line only when its deep copy has a positive sign path
     * and keeping every other vector as is; the result is in reverse arrival order. The page list
     * has to exist.
     */
    public List<BoardVector> getPageSignVectors(String curentPageIndex) {
        ArrayList<BoardVector> vectors = new ArrayList<>();
        List<BoardVector> boardVectors = mPageVectors.get(curentPageIndex);
        for(int i = boardVectors.size()-1; i >= 0; i--){
            BoardVector boardVector = boardVectors.get(i);
            if(boardVector instanceof BoardLine){
                //需要深拷贝
                BoardLine boardLine = (BoardLine)boardVector;
                boardLine = boardLine.clone();
                int signPath = boardLine.getSignPath();
                if(signPath > 0){
                    vectors.add(boardLine);
                }
            } else {
                vectors.add(boardVector);
            }
        }
        BoardLog.i(TAG, "getPageSignVectors:" + curentPageIndex + "list:" + vectors.size());
        return vectors;
    }
    /**
     * undo/redo
     */
    private void ensureUndoVectors() {
        // Creates empty raw and undo stacks for the current page key on first use.
        String indexNew = getCurPageIndex();
        if (mRawStackMap.get(indexNew) == null) {
            mRawStackMap.put(indexNew, new Stack<>());
        }
        if (mUndoStackMap.get(indexNew) == null) {
            mUndoStackMap.put(indexNew, new Stack<>());
        }
    }

    /**
     * Moves the newest action from the raw stack to the undo stack and reverses it by type,
     * sending the reversing operation with rec=false so it is not recorded as a new action.
     * Returns false when there is nothing to undo or an edit has no earlier state.
     */
    public boolean undo() {
        ensureUndoVectors();
        Stack<BoardVector> rawStack = mRawStackMap.get(getCurPageIndex());
        Stack<BoardVector> undoStack = mUndoStackMap.get(getCurPageIndex());
        BoardLog.i(TAG, "undo, raw:" + rawStack.size());
        if (rawStack.size() > 0) {
            BoardVector vectorLast = rawStack.lastElement();
            BoardLog.i(TAG, "undo found undo:" + vectorLast.getDesc());
            undoStack.push(vectorLast);
            rawStack.pop();
            // Undoing a remove: send a recover for the target, drop the remove record from the
            // page list, clear the target's removed flag and show it again in the view.
            if (vectorLast instanceof BoardRemove) {
                BoardRemove bean = (BoardRemove) vectorLast;
                String vid = bean.doId;
                String vectorType = mPageVectorMaps.get(getCurPageIndex()).get(vid).getType();
                sendRecoverVector(vid, vectorType,false);
                removeListVector(vectorLast);
                updateRemoveInVecs(vid, false);
                mDoodleView.flagRemoveItem(bean.doId, false);
            } else if (vectorLast instanceof BoardClear) {
                sendRecoverVector(vectorLast.getId(), vectorLast.getType(),false);
                removeListVector(vectorLast);
                List<BoardVector> vectors = mPageVectors.get(getCurPageIndex());
                BoardClear bean = (BoardClear) vectorLast;
                updateClearInVecs(vectors, bean, false);
                mDoodleView.flagClearItem(vectorLast.getId(), bean.clearType, vectorLast.getTs(), false, false);
            } else if (vectorLast instanceof BoardSwitchPage) {
                BoardSwitchPage bean = (BoardSwitchPage) vectorLast;
                // Switching back queues a new switch of its own, through switchPage with
                // send=true.
                switchPage(true, bean.lastWbId, bean.lastPage, false);
            } else if (vectorLast instanceof BoardDrawVector) {
                BoardDrawVector bean = (BoardDrawVector) vectorLast;
                BoardDrawVector before = null;
                boolean edit = bean.edit;
                BoardLog.i(TAG, "undo edit:" + edit);
                // For an edit, the state to restore is the newest earlier raw entry with the same
                // id that is not itself undone; the pop above has already removed the current one.
                // Failing that, the snapshot taken before the first edit of a loaded vector is
                // used.
                if (edit) {
                    for (int i = rawStack.size() - 1; i >= 0; i--) {
                        BoardVector vecJ = rawStack.get(i);
                        if (vecJ instanceof BoardDrawVector && TextUtils.equals(vecJ.getId(), vectorLast.getId())) {
                            if (!((BoardDrawVector) vecJ).undoEdit) {
                                before = (BoardDrawVector) rawStack.get(i);
                                BoardLog.i(TAG, "undo found before edit:" + i + " -> " + before);
                                break;
                            }
                        }
                    }
                    if (before == null) {
                        BoardDrawVector snap = mFirstSnapMap.get(vectorLast.getId());
                        if (snap != null) {
                            BoardLog.i(TAG, "undo found raw:" + snap);
                            before = snap;
                        }
                    }
                }
                if (edit) {
                    //只要找不到编辑的点
                    if (before == null) {
                        BoardLog.e(TAG, "undo before edit not found");
                        if (mUndoRedoListener != null) {
                            mUndoRedoListener.undo(false);
                        }
                        return false;
                    }
                    bean.undoEdit = true;
                    if (before instanceof BoardLine) {
                        BoardLine beforeT = (BoardLine) before;
                        // A restored line without an offset gets [0, 0], so saveNewVector on each
                        // side replaces the moved offset with zero instead of merging points.
                        if (beforeT.getOffset() == null) {
                            List<Float> rawOffset = new ArrayList<>();
                            rawOffset.add(0f);
                            rawOffset.add(0f);
                            beforeT.setOffset(rawOffset);
                        }
                    }
                    // The earlier state is merged into the stored vector, redrawn, and queued with
                    // ctrl=false so other clients get it without a new undo record.
                    BoardVector vectorRaw1 = findListVector(before.getId());
                    if (vectorRaw1 instanceof BoardDrawVector) {
                        ((BoardDrawVector) vectorRaw1).mergeFrom(before);
                    }
                    mDoodleView.editFrom(before);
                    _addNewVector(before, false);
                } else {
                    // Undoing a creation: flag the stored vector as undone, hide it in the view
                    // and send a remove for it.
                    BoardVector vectorRaw = findListVector(vectorLast.getId());
                    if (vectorRaw instanceof BoardDrawVector) {
                        ((BoardDrawVector) vectorRaw).undoCreate = true;
                    }
                    mDoodleView.flagUndoItem(vectorLast.getId(), true);
                    sendRemoveVector(vectorLast.getId(),false);
                }
            }
            mDoodleView.refresh();

            // Buttons only change one way here: undo turns off when the raw stack empties, redo
            // turns on.
            if (mUndoRedoListener != null) {
                if (rawStack.size() <= 0) {
                    mUndoRedoListener.undo(false);
                }
                if (undoStack.size() > 0) {
                    mUndoRedoListener.redo(true);
                }
            }
            return true;
        } else {
            if (mUndoRedoListener != null) {
                mUndoRedoListener.undo(false);
            }
            return false;
        }
    }

    /**
     * Mirror of undo: moves the newest undone action back onto the raw stack and applies it again,
     * sending with rec=false. Returns false when there is nothing to redo.
     */
    public boolean redo() {
        ensureUndoVectors();
        Stack<BoardVector> rawStack = mRawStackMap.get(getCurPageIndex());
        Stack<BoardVector> undoStack = mUndoStackMap.get(getCurPageIndex());
        BoardLog.i(TAG, "redo, stack:" + undoStack.size());
        if (undoStack.size() > 0) {
            BoardVector vectorLast = undoStack.lastElement();
            BoardLog.i(TAG, "redo found redo:" + vectorLast.getDesc());
            rawStack.push(vectorLast);
            undoStack.pop();
            if (vectorLast instanceof BoardRemove) {
                BoardRemove bean = (BoardRemove) vectorLast;
                String vectorId = bean.doId;
                mDoodleView.flagRemoveItem(vectorId, true);
                // Redoing a remove hides the vector again and sends the remove again.
                sendRemoveVector(vectorId,false);
            } else if (vectorLast instanceof BoardClear) {
                BoardClear bean = (BoardClear) vectorLast;
                // The clear is sent again as a new BoardClear for the current page and the same
                // clear type; it replaces the old one on the raw stack so a later undo recovers
                // the clear that was actually sent.
                BoardClear redoVector = sendClearVector(bean.clearType, false);
                rawStack.pop();
                rawStack.push(redoVector);
                List<BoardVector> vectors = mPageVectors.get(getCurPageIndex());
                updateClearInVecs(vectors, redoVector, true);
                mDoodleView.flagClearItem(redoVector, redoVector.getId(), true, false);
            } else if (vectorLast instanceof BoardSwitchPage) {
                BoardSwitchPage bean = (BoardSwitchPage) vectorLast;
                switchPage(true, bean.wbId, bean.curPage, false);
            } else if (vectorLast instanceof BoardDrawVector) {
                BoardDrawVector bean = (BoardDrawVector) vectorLast;
                // A redone edit applies the edited state again and clears undoEdit, so undo's
                // search for earlier states counts it again.
                if (bean.edit) {
                    BoardLog.i(TAG, "redo found edit:" + vectorLast);
                    bean.undoEdit = false;
                    BoardVector vectorRaw = findListVector(vectorLast.getId());
                    if (vectorRaw instanceof BoardDrawVector) {
                        ((BoardDrawVector) vectorRaw).mergeFrom(bean);
                    }
                    mDoodleView.editFrom(bean);
                    _addNewVector(vectorLast, false);
                } else {
                    // A redone creation clears the undone flag and any clear marks, shows the
                    // vector again and sends a recover.
                    BoardVector vectorRaw = findListVector(vectorLast.getId());
                    if (vectorRaw instanceof BoardDrawVector) {
                        ((BoardDrawVector) vectorRaw).undoCreate = false;
                        ((BoardDrawVector) vectorRaw).clear.clear();
                    }
                    mDoodleView.flagUndoItem(vectorLast.getId(), false);
                    mDoodleView.flagClearClear(vectorLast.getId());
                    sendRecoverVector(vectorLast.getId(), vectorLast.getType(),false);
                }
            }
            mDoodleView.refresh();

            if (mUndoRedoListener != null) {
                if (undoStack.size() <= 0) {
                    mUndoRedoListener.redo(false);
                }
                if (rawStack.size() > 0) {
                    mUndoRedoListener.undo(true);
                }
            }
            return true;
        } else {
            if (mUndoRedoListener != null) {
                mUndoRedoListener.redo(false);
            }
            return false;
        }
    }

    /**
     * Called when a remote recover arrives: if the top of this page's undo stack is that vector it
     * goes back to the raw stack, so redo is not offered for something already restored. Any other
     * top is left alone.
     */
    private void cancelUndo(String vectorId) {
        ensureUndoVectors();
        Stack<BoardVector> rawStack = mRawStackMap.get(getCurPageIndex());
        Stack<BoardVector> undoStack = mUndoStackMap.get(getCurPageIndex());
        BoardLog.i(TAG, "cancelUndo, stack:" + undoStack.size());
        if (undoStack.size() > 0) {
            BoardVector vectorLast = undoStack.lastElement();
            if (!TextUtils.equals(vectorId, vectorLast.getId())) {
                return;
            }
            BoardLog.i(TAG, "cancelUndo found redo:" + vectorLast.getDesc());
            rawStack.push(vectorLast);
            undoStack.pop();
        }
    }

    /**
     * Linear search of the current page list by id; null when the page list is missing or the id
     * is absent.
     */
    private BoardVector findListVector(String vectorId) {
        List<BoardVector> vectors = mPageVectors.get(getCurPageIndex());
        if (vectors == null) {
            return null;
        }
        for (BoardVector vectorRaw : vectors) {
            if (vectorRaw.getId().equals(vectorId)) {
                return vectorRaw;
            }
        }
        return null;
    }

    /**
     * Removes the object from the current page list when that list exists.
     */
    private void removeListVector(BoardVector vector) {
        List<BoardVector> vectors = mPageVectors.get(getCurPageIndex());
        if (vectors != null) {
            vectors.remove(vector);
        }
    }

    /**
     * Drops the first vector with this id from the current page list and from the IM queue, and
     * removes the selection entry (id plus "sel") from the id map; the id map's entry under id
     * itself stays. The current page list has to exist.
     */
    public void clearOneVector(String id) {
        List<BoardVector> vectors = mPageVectors.get(getCurPageIndex());
        BoardVector vectorT = null;
        for (BoardVector vectorI : vectors) {
            if (TextUtils.equals(id, vectorI.getId())) {
                vectorT = vectorI;
                break;
            }
        }
        BoardLog.i(TAG, "clearOneVector:" + vectorT);
        if (vectorT != null) {
            boolean pageRemove = vectors.remove(vectorT);
            boolean timRemove = mTimCacheVectors.remove(vectorT);
            BoardLog.i(TAG, "clearOneVector pageRemove:" + pageRemove + ", timRemove:" + timRemove);
        }
        Map<String, BoardVector> vectorMap = mPageVectorMaps.get(getCurPageIndex());
        if (vectorMap != null) {
            vectorMap.remove(id + "sel");
        }
    }

    /**
     * Requests a board's file list. The reply sets the board's file, its totalPage to the file
     * count (0 when the list is null) and sorts it; the UI is told only when the board is current.
     * Retryable errors are retried up to three attempts; other errors are only logged.
     */
    public void wsFileGet(final long wbId, final int retry) {
        BoardLog.i(TAG, "wsFileGet:" + wbId);
        Map<String, Object> data = new ArrayMap<>();
        if (meeting != null) {
            data.put("room_code", meeting.roomCode);
            data.put("wb_id", wbId);
        }
        WebSocketManager.getInstance().send("room.board.file.get", data, 0, new WebSocketManager.OnWebRequestListener() {
            @Override
            public void onWebRequest(String event, JsonObject data) {
                final WsBoard.WsFile file = JsonUtil.fromJson(data.toString(), WsBoard.WsFile.class);
                WsBoard board = mBoardMap.get(wbId);
                if (board != null) {
                    board.wbFile = file;
                    board.totalPage = file.fileList != null ? file.fileList.size() : 0;
                    board.sortFile();
                }
                BoardLog.e(TAG, "wsFileGet:" + wbId + " -> " + file);
                if (mStateListener != null && wbId == mCurrentWbId) {
                    mStateListener.onFileLoaded(board);
                }
            }

            @Override
            public void onWebRequestErr(int err, String content, String errStr) {
                BoardLog.e(TAG, "wsFileGet, err:" + err + ", err:" + errStr);
                if (Param.canRetry(err) && retry < 2) {
                    wsFileGet(wbId, retry + 1);
                }
            }
        });
    }

    /**
     * @param key  key
     * @param data data
     */
    public void onFromTimData(@NonNull String key, JSONObject data) {
        // Dispatches IM data by key: "switchPage" applies a remote switch and "vector" stores
        // remote vectors; other keys are ignored. loadPageVectors runs after every switchPage
        // message, even while a delayed switch is still waiting for its board.
        BoardLog.i(TAG, "onFromTimData:" + key + " -> " + data);
        //翻页
        if (Util.strEquals(key, "switchPage")) {
            try {
                final BoardSwitchPage page = JsonUtil.fromJson(data.toString(), BoardSwitchPage.class);
                if (getWsBoard(page.wbId) == null) {
                    // The switch can arrive before its board is known: a background task polls up
                    // to 20 times 500 ms apart, about 10 s, then applies it, and
                    // onFromTimDataSwitchPage drops it if the board is still unknown.
                    TaskHelper.get().doBackTask(() -> {
                        for (int i = 0; i < 20; i++) {
                            if (getWsBoard(page.wbId) != null) {
                                break;
                            }
                            BoardLog.e(TAG, "onFromTimData, switch page before board start");
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        onFromTimDataSwitchPage(page);
                    });
                } else {
                    onFromTimDataSwitchPage(page);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadPageVectors();
        } else if (Util.strEquals(key, "vector")) {
            onReceiveTimVectors(data);
        }
    }

    /**
     * Drops switches to unknown boards and, in sign mode, to boards of type 0; a 0x0 incoming size
     * borrows the current page's size. After the switch the owner nickname map is cleared.
     */
    public void onFromTimDataSwitchPage(BoardSwitchPage page) {
        WsBoard board = getWsBoard(page.wbId);
        if (board == null) {
            BoardLog.e(TAG, "onFromTimData, invalid switch page!!!");
            return;
        }
        if (PrilaLioKit.get().inSignMod && board.wbType == 0) {
            BoardLog.e(TAG, "onFromTimData, invalid switch page in SignMod!!!");
            return;
        }
        //页面尺寸为0x0时沿用当前页尺寸
        if(isInvalidSwitchPageSize(page)){
            BoardLog.e(TAG, "onFromTimData, switch page is 0x0! use last:" + mCurrentPage);
            if (mCurrentPage != null) {
                page.setW(mCurrentPage.getW());
                page.setH(mCurrentPage.getH());
            }
        }
        remoteSwitchPage(page);
        synchronized (vectorOwner) {
            vectorOwner.clear();
        }
    }

    /**
     * 保存矢量队列图元
     */
    public void onReceiveTimVectors(JSONObject data) {
        // Handles one IM vector message, only for the current board. With no current page and
        // mPageNo 0 the message only sets mPageNo and starts a load; a message for a page other
        // than the current one triggers a load and is dropped. Otherwise each vector is stored
        // into mPageNo and its sender's nickname is recorded under its guid; a parse error stops
        // the rest of the message.
        try {
            String senderNick = data.optString("senderNick");
            long wbId = data.optLong("wbid");
            if (wbId != mCurrentWbId) return;
            int pageNo = data.optInt("page");
            if (mCurrentPage == null) {
                BoardLog.e(TAG, "onReceiveTimVectors no pageInfo:" + mPageNo);
                if (mPageNo == 0) {
                    mPageNo = pageNo;
                    loadPageVectors();
                    return;
                }
            } else if (pageNo != mCurrentPage.curPage) {
                loadPageVectors();
                return;
            }
            JSONArray vectors = data.getJSONArray("vectors");
            for (int i = 0; i < vectors.length(); i++) {
                JSONObject vObj = vectors.getJSONObject(i);
                String vectorType = vObj.getString("type");
                if(!TextUtils.isEmpty(senderNick) && vObj.has("ID")){
                    synchronized (vectorOwner) {
                        String guid = getGuid(vObj.getString("ID"));
                        vectorOwner.put(guid, senderNick);
                    }
                }
                parseRemoteVector(mPageNo, vectorType, vObj.toString(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts loading the current page when its list does not exist, else only notifies listeners.
     * An empty list is put in place before the request so repeat calls skip the request and
     * saveNewVector can store arriving vectors; on error it is removed so a later call retries.
     * Needs a meeting and a non-zero board.
     */
    public void loadPageVectors() {
        String pageIndex = getCurPageIndex();
        BoardLog.i(TAG, "loadPageVectors:" + pageIndex + Util.getStack());
        if (meeting == null) return;
        if (mCurrentWbId == 0) {
            BoardLog.e(TAG, "loadPageVectors, error no wbId");
            return;
        }
        if (mPageVectors.get(pageIndex) == null) {
            BoardLog.w(TAG, "loadPageVectors, page.get:" + pageIndex);
            Map<String, Object> pageGetData = new ArrayMap<>();
            if (meeting == null) {
                BoardLog.e(TAG, "loadPageVectors, error no meeting");
                return;
            }
            pageGetData.put("room_code", meeting.roomCode);
            pageGetData.put("wb_id", mCurrentWbId);
            pageGetData.put("page_no", mPageNo);
            if (mStateListener != null) {
                mStateListener.onVectorLoading(true);
            }
            mPageVectors.put(pageIndex, new ArrayList<>());
            WebSocketManager.getInstance().send("room.board.page.get", pageGetData, 0, new WebSocketManager.OnWebRequestListener() {
                @Override
                public void onWebRequest(String event, JsonObject data) {
                    BoardLog.i(TAG, "loadPageVectors, success:" + mPageNo);
                    // The reply is parsed against mPageNo as it is when the reply arrives.
                    parsePageGet(data, mPageNo);
                }

                @Override
                public void onWebRequestErr(int err, String content, String errStr) {
                    BoardLog.e(TAG, "loadPageVectors, err:" + err + ", err:" + errStr);
                    synchronized (mPageVectors) {
                        mPageVectors.remove(pageIndex);
                    }
                }
            });
        } else {
            onSwitchPage(false);
        }
    }

    /**
     * Asks the server for the room's board status. The reply refreshes the started flag, boards,
     * current and start board and operator, then saveBoards runs with refresh=true so no switch is
     * broadcast; on error the boards already in the meeting are used instead.
     */
    public void loadPageStatus() {
        String pageIndex = getCurPageIndex();
        BoardLog.i(TAG, "loadPageStatus:" + pageIndex + " " + Util.getStack());
        Map<String, Object> pageGetData = new ArrayMap<>();
        if (meeting != null) {
            pageGetData.put("room_code", meeting.roomCode);
            if (mStateListener != null) {
                mStateListener.onVectorLoading(true);
            }
            // Marks the current page key as loading before the status arrives.
            mPageVectors.put(pageIndex, new ArrayList<>());
            WebSocketManager.getInstance().send("room.board.status", pageGetData, 0, new WebSocketManager.OnWebRequestListener() {
                @Override
                public void onWebRequest(String event, JsonObject data) {
                    BoardLog.i(TAG, "loadPageStatus, success:" + data);
                    if(meeting == null){
                        BoardLog.i(TAG, "loadPageStatus, meeting is empty");
                        return;
                    }
                    WsJoinReply reply = JsonUtil.fromJson(data.toString(), WsJoinReply.class);
                    meeting.isBoardStarted = reply.isBoardStarted;
                    meeting.boards = reply.boards;
                    mCurrentWbId = meeting.useWbId = mStartWbId = reply.useWbId;
                    meeting.boardOperatorId = reply.boardOperatorId;
                    saveBoards(reply.boards, true);
                }

                @Override
                public void onWebRequestErr(int err, String content, String errStr) {
                    BoardLog.e(TAG, "loadPageStatus, err:" + err + ", err:" + errStr);
                    if(meeting == null){
                        BoardLog.i(TAG, "loadPageStatus, meeting is empty");
                        return;
                    }
                    saveBoards(meeting.boards, true);
                }
            });
        } else {
            BoardLog.e(TAG, "loadPageStatus, error no meeting");
        }
    }

    /**
     * Number of loadPageVectors(int) requests still waiting; raised per request and lowered on
     * either reply.
     */
    private int pageGetCount = 0;

    public int getPageGetCount() {
        return pageGetCount;
    }

    /**
     * @param pageNo pageNo
     */
    public void loadPageVectors(final int pageNo) {
        // Loads one page of the current board and always sends the request, first replacing any
        // stored list of that page with an empty one (its id map stays). Unlike the no-argument
        // form it does not check mCurrentWbId.
        BoardLog.i(TAG, "loadPageVectors, page:" + pageNo);
        Map<String, Object> pageGetData = new ArrayMap<>();
        if (meeting != null) {
            pageGetData.put("room_code", meeting.roomCode);
            pageGetData.put("wb_id", mCurrentWbId);
            pageGetData.put("page_no", pageNo);
            if (mStateListener != null) {
                mStateListener.onVectorLoading(true);
            }
            pageGetCount++;
            mPageVectors.put(getPageIndex(pageNo), new ArrayList<>());
            WebSocketManager.getInstance().send("room.board.page.get", pageGetData, 0, new WebSocketManager.OnWebRequestListener() {
                @Override
                public void onWebRequest(String event, JsonObject data) {
                    BoardLog.i(TAG, "loadPageVectors, success:" + pageNo);
                    parsePageGet(data, pageNo);
                    pageGetCount--;
                }

                @Override
                public void onWebRequestErr(int err, String content, String errStr) {
                    BoardLog.e(TAG, "loadLocalVectors, " + pageNo + " err:" + err + ", err:" + errStr);
                    synchronized (mPageVectors) {
                        mPageVectors.remove(getPageIndex(pageNo));
                    }
                    pageGetCount--;
                }
            });
        } else {
            BoardLog.e(TAG, "loadPageVectors, error no meeting");
        }
    }

    /**
     * Applies a page.get or vector.get reply for pageNo: optional page info first, then CDN-hosted
     * and inline vector lists, then either a follow-up request from the returned timestamp or the
     * final load notification. It is synchronized and can block up to 10 s inside loadCdnList.
     */
    public synchronized void parsePageGet(JsonObject data, int pageNo) {
        // Whether the reply is for the page current at arrival; only then may page info change
        // mCurrentPage and listeners get the final notification.
        boolean currentPage = pageNo == mPageNo;
        BoardLog.i(TAG, "parsePageGet:" + pageNo + ", pageNo:" + mPageNo);
        try {
            if (data.has("cur_page_info")) {
                JsonElement page = data.get("cur_page_info");
                JsonObject jsonObject = page.getAsJsonObject();
                BoardLog.i(TAG, "parsePageGet, jsonObject:" + jsonObject);
                BoardSwitchPage bean = JsonUtil.fromJson(jsonObject.toString(), BoardSwitchPage.class);
                //签字端使用本机屏幕尺寸
                if (PrilaLioKit.get().isSignPad) {
                    bean.setW(Constant.SCREEN_W);
                    bean.setH(Constant.SCREEN_H);
                }
                // The server has no page (board or page 0): stop the loading indicator and ignore
                // the rest of the reply.
                if (bean.wbId == 0 || bean.curPage == 0) {
                    BoardLog.e(TAG, "parsePageGet, host no switch page return");
                    if (mStateListener != null) {
                        mStateListener.onVectorLoading(false);
                    }
                    return;
                }
                if (currentPage) {
                    // An id map for this page means vectors were already stored for it, so the
                    // reply is ignored.
                    if (mCurrentPage != null && mCurrentPage.same(bean)) {
                        Map<String, BoardVector> stringBoardVectorMap = mPageVectorMaps.get(mCurrentPage.getIndex());
                        BoardLog.e(TAG, "parsePageGet, page vectors:" + (stringBoardVectorMap == null ? "null" : stringBoardVectorMap.size()));
                        if (stringBoardVectorMap != null) {
                            if (mStateListener != null) {
                                mStateListener.onVectorLoading(false);
                            }
                            return;
                        }
                    }
                    // With no current page, or in sign mode on the start board, the server's page
                    // is adopted as if switched remotely and vectors go to the resulting mPageNo;
                    // otherwise a differing page object only replaces mCurrentPage.
                    if (mCurrentPage == null || (PrilaLioKit.get().inSignMod && mStartWbId == mCurrentWbId)) {
                        remoteSwitchPage(bean);
                        pageNo = mPageNo;
                    } else if (!mCurrentPage.equals(bean)) {
                        BoardLog.e(TAG, "parsePageGet, update switchPage:" + bean);
                        mCurrentPage = bean;
                    }
                }
            }
            long ts = 0;
            if (data.has("timestamp")) {
                JsonElement sts = data.get("timestamp");
                ts = sts.getAsLong();
            }
            // mPageGetVecCount is reset before each list so it ends as that list's vector count
            // for the log line.
            int vectorCdn = 0;
            if (data.has("vector_cdn_list") && data.get("vector_cdn_list").isJsonArray()) {
                JsonArray array = data.getAsJsonArray("vector_cdn_list");
                if (array.size() > 0) {
                    mPageGetVecCount = 0;
                    loadCdnList(pageNo, array);
                    vectorCdn = mPageGetVecCount;
                }
            }
            int vectorCache = 0;
            if (data.has("vector_cache_list") && data.get("vector_cache_list").isJsonArray()) {
                JsonArray array = data.getAsJsonArray("vector_cache_list");
                mPageGetVecCount = 0;
                saveWsVecList(pageNo, array);
                vectorCache = mPageGetVecCount;
            }
            BoardLog.i(TAG, "parsePageGet cache:" + vectorCache + ", vectors:" + vectorCdn + ", ts:" + ts);
            // A positive timestamp means more vectors remain and they are requested from that
            // time; the chain ends with a reply without timestamp, which sends onSwitchPage(true)
            // and ends loading for the current page.
            if (ts > 0) {
                checkVectorMore(pageNo, ts);
            } else {
                //当前页图元加载完成
                if (currentPage && mCurrentPage != null) {
                    onSwitchPage(true);
                    if (mStateListener != null) {
                        mStateListener.onVectorLoading(false);
                    }
                }
            }
        } catch (Exception e) {
            BoardLog.e(TAG, "parsePageGet err:", e);
        }
    }

    /**
     * Downloads every URL on its own background task into an index-keyed map, waits on the map up
     * to 10 s for the countdown to reach zero, then parses results in URL order so vectors keep
     * server order. Missing, empty or late bodies are skipped; each line of a body must be a JSON
     * array.
     */
    private void loadCdnList(final int pageNo, final JsonArray vectorsCdn) {
        BoardLog.i(TAG, "loadCdnList:" + vectorsCdn);
        final AtomicInteger loaded = new AtomicInteger(vectorsCdn.size());
        final Map<Integer, String> vectorsMap = Collections.synchronizedMap(new ArrayMap<>());
        for (int i = 0; i < vectorsCdn.size(); i++) {
            final int j = i;
            TaskHelper.get().doBackTask(() -> {
                String url = vectorsCdn.get(j).getAsString();
                String vectorJson = PrilaLioHttpApi.httpGet(url, null);
                BoardLog.d(TAG, "loadCdnList, loaded:" + j);
                vectorsMap.put(j, vectorJson);
                loaded.decrementAndGet();
                BoardLog.d(TAG, "loadCdnList, loaded count:" + loaded);
                // The last download wakes the waiting thread. The loaded.get() > 0 check below
                // runs under the same lock, and wait releases that lock atomically, so a notify
                // can never slip in between check and wait.
                if (loaded.get() == 0) {
                    synchronized (vectorsMap) {
                        vectorsMap.notify();
                    }
                }
            });
        }
        synchronized (vectorsMap) {
            try {
                if (loaded.get() > 0) {
                    vectorsMap.wait(10000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < vectorsCdn.size(); i++) {
            String json = vectorsMap.get(i);
            if (TextUtils.isEmpty(json)) {
                continue;
            }
            // Each body holds one JSON array per line.
            String[] vectors = json.split("\n");
            BoardLog.d(TAG, "loadCdnList, url:" + i + " -> " + vectors.length);
            for (String vector : vectors) {
                saveWsVecList(pageNo, new JsonParser().parse(vector).getAsJsonArray());
            }
        }
    }

    /**
     * @param pageNo 白板页
     * @param ts     时间戳
     */
    private void checkVectorMore(int pageNo, long ts) {
        // Requests vectors of pageNo newer than ts; the reply goes through parsePageGet again,
        // which may chain another request. Errors are only logged and leave the page partly
        // loaded.
        BoardLog.i(TAG, "checkVectorMore:" + pageNo + ", " + ts);
        Map<String, Object> pageGetData = new ArrayMap<>();
        if (meeting != null) {
            pageGetData.put("room_code", meeting.roomCode);
            pageGetData.put("wb_id", mCurrentWbId);
            pageGetData.put("page_no", pageNo);
            pageGetData.put("start", ts);
        }
        WebSocketManager.getInstance().send("room.board.vector.get", pageGetData, 0, new WebSocketManager.OnWebRequestListener() {
            @Override
            public void onWebRequest(String event, JsonObject data) {
                BoardLog.i(TAG, "checkVectorMore, success:" + pageNo);
                parsePageGet(data, pageNo);
            }

            @Override
            public void onWebRequestErr(int err, String content, String errStr) {
                BoardLog.e(TAG, "checkVectorMore, " + pageNo + " err:" + err + ", err:" + errStr);
            }
        });
    }

    /**
     * Vectors stored by the current saveWsVecList pass, read only for logging.
     */
    int mPageGetVecCount = 0;

    /**
     * @param vectors json
     */
    private void saveWsVecList(int page, JsonElement vectors) {
        // Walks nested arrays recursively and stores every JSON object as a server-loaded vector;
        // each object needs a "type" string.
        if (vectors == null) {
            return;
        }
        if (vectors.isJsonArray()) {
            JsonArray array = vectors.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                saveWsVecList(page, array.get(i));
            }
        } else if (vectors.isJsonObject()) {
            JsonObject vectorObj = vectors.getAsJsonObject();
            String vectorType = vectorObj.get("type").getAsString();
            parseRemoteVector(page, vectorType, vectorObj.toString(), false);
            mPageGetVecCount++;
        }
    }

    /**
     * Maps a view x into board space, where the centered drawing area spans -0.5 to 0.5 of
     * mDefaultWBWidth. E.g. width 1000 and center width 800 give off 100, so x 0 maps to -0.4 and
     * x 400 to 0. Without a view the result is 0.
     */
    public static float translateToWBX(DoodleView view, double x) {
        if (view == null) {
            return 0;
        }
        float width = view.mDefaultWBWidth;
        float off = (width - view.getCenterWidth()) / 2;
        return (float) (x + off) / width - 0.5f;
    }

    /**
     * Same as the x mapping but flipped so board y grows upward: height 1000 and center height 600
     * give off 200, so y 0 maps to 0.3 and y 300 to 0.
     */
    public static float translateToWBY(DoodleView view, double y) {
        if (view == null) {
            return 0;
        }
        float width = view.mDefaultWBHeight;
        float off = (width - view.getCenterHeight()) / 2;
        return -(float) (y + off) / width + 0.5f;
    }

    /**
     * Width as a fraction of the default board width, e.g. 250 of 1000 gives 0.25; without a view
     * the input comes back unchanged.
     */
    public static float translateToWBWidth(DoodleView view, float width) {
        if (view == null) {
            return width;
        }
        return width / view.mDefaultWBWidth;
    }

    public static float translateToWBHeight(DoodleView view, float height) {
        if (view == null) {
            return height;
        }
        return height / view.mDefaultWBHeight;
    }

    /**
     * Parses one remote vector by type and stores it through the two-argument saveNewVector, which
     * never touches the undo stacks, then picks the stored object from the id map where one
     * exists. Text and control operations use the parsed object, cursors are forwarded without
     * being stored, and unknown types are ignored.
     */
    public void parseRemoteVector(int page, String type, String json, boolean fromTim) {
        try {
            String pageIndex = getPageIndex(page);
            checkNullAllBoardVector(pageIndex);
            Map<String,BoardVector> vectorMap = mPageVectorMaps.get(pageIndex);
            BoardLog.v(TAG, "parseRemoteVector:" + pageIndex + ", vectorMap:" + vectorMap.size());
            BoardVector vectorNew = null;
            if (Util.strEquals(type, "line") || Util.strEquals(type, "markerPen")) {
                BoardLine vectorT = JsonUtil.fromJson(json, BoardLine.class);
                saveNewVector(page, vectorT);
                vectorNew = vectorMap.get(vectorT.getId());
            } else if (Util.strEquals(type, "cursor")) {
                vectorNew = JsonUtil.fromJson(json, BoardCursor.class);
            } else if (Util.strEquals(type, "text")) {
                vectorNew = JsonUtil.fromJson(json, BoardText.class);
                saveNewVector(page, vectorNew);
            } else if (Util.strEquals(type, "image")) {
                BoardImage vectorT = JsonUtil.fromJson(json, BoardImage.class);
                saveNewVector(page, vectorT);
                vectorNew = vectorMap.get(vectorT.getId());
            } else if (Util.strEquals(type, "magnifier")) {
                BoardMagnifier vectorT = JsonUtil.fromJson(json, BoardMagnifier.class);
                saveNewVector(page, vectorT);
                vectorNew = vectorMap.get(vectorT.getId());
            } else if (Util.strEquals(type, "diagram")) {
                BoardDiagram vectorT = JsonUtil.fromJson(json, BoardDiagram.class);
                saveNewVector(page, vectorT);
                vectorNew = vectorMap.get(vectorT.getId());
            } else if (Util.strEquals(type, "sel")) {
                BoardSelect vectorT = JsonUtil.fromJson(json, BoardSelect.class);
                saveNewVector(page, vectorT);
                // Selections are looked up under id plus "sel", the key saveNewVector stores them
                // under.
                vectorNew = vectorMap.get(vectorT.getId() + "sel");
            } else if (type.equals("undo")) {
                vectorNew = JsonUtil.fromJson(json, BoardUndo.class);
                saveNewVector(page, vectorNew);
            } else if (type.equals("redo")) {
                vectorNew = JsonUtil.fromJson(json, BoardRedo.class);
                saveNewVector(page, vectorNew);
            } else if (type.equals("remove")) {
                vectorNew = JsonUtil.fromJson(json, BoardRemove.class);
                saveNewVector(page, vectorNew);
            } else if (type.equals("clear")) {
                vectorNew = JsonUtil.fromJson(json, BoardClear.class);
                saveNewVector(page, vectorNew);
            } else if (type.equals("recover")) {
                vectorNew = JsonUtil.fromJson(json, BoardRecover.class);
                saveNewVector(page, vectorNew);
            } else if (type.equals("pptMove")) {
                vectorNew = JsonUtil.fromJson(json, BoardPptMove.class);
                saveNewVector(page, vectorNew);
            }
            if (vectorNew != null) {
                // load is true for vectors from page loads; saveFirstSnap relies on it. Only
                // vectors from IM reach the listeners.
                vectorNew.load = !fromTim;
                if (fromTim) {
                    synchronized (mVectorListeners) {
                        for (Object owner : mVectorListeners.keySet()) {
                            mVectorListeners.get(owner).onTimReceiveVector(page, vectorNew);
                        }
                    }
                }
            }
        } catch (Exception e) {
            BoardLog.e(TAG, "parseRemoteVector err:", e);
        }
    }

    /**
     * @param busy busy
     */
    public void setBusy(boolean busy) {
        // The flag is static, so it is shared across instances; callers include the timer, IM and
        // WebSocket callbacks.
        BoardLog.i(TAG, "setBusy:" + busy + Util.getStack());
        sIsBusy = busy;
    }

    //====================== send vector ======================

    /**
     * @param bean BoardVector
     */
    public void addNewVector(final BoardVector bean) {
        // Entry for local actions: runs _addNewVector with ctrl=true on a background task, so
        // queueing and recording happen after this returns.
        TaskHelper.get().doBackTask(() -> _addNewVector(bean, true));
    }

    /**
     * Queues a vector for IM, folding it into the queue's last entry when both have the same type
     * and id, so a stroke in progress goes out as one growing vector. With ctrl (local action, not
     * a switch page) it is also stored in the page with undo recording, and the buttons update
     * once a draw vector ends or a remove or clear is made.
     */
    private void _addNewVector(final BoardVector bean, boolean ctrl) {
        boolean vectorAdd = false;
        BoardVector vectorRaw = null;
        synchronized (mTimCacheVectors) {
            if (mTimCacheVectors.size() > 0) {
                //同一个Id图元更新是否需要分开
                vectorRaw = mTimCacheVectors.get(mTimCacheVectors.size() - 1);
                String type = vectorRaw.getType();
                //对于line.markerpen和cursor合并路径
                if (type.equals(bean.getType()) && vectorRaw.getId().equals(bean.getId())) {
                    if ("line".equals(type) || "markerPen".equals(type)) {
                        if (vectorRaw instanceof BoardLine && bean instanceof BoardLine) {
                            BoardLine vectorT1 = (BoardLine) vectorRaw;
                            BoardLine vectorT2 = (BoardLine) bean;
                            if (vectorT1.getPath() != null) {
                                //路径点太多不合并
                                if (vectorT1.getPath().size() >= 30) {
                                    BoardLog.d(TAG, "addNewVector add line:" + bean.getId());
                                    mTimCacheVectors.add(bean);
                                    vectorAdd = true;
                                } else {
                                    vectorT1.getPath().addAll(vectorT2.getPath());
                                }
                            }
                            // Position, offset, ts and end flag always follow the newest piece, so
                            // a finished stroke's end flag lands on the merged entry.
                            vectorT1.setX(vectorT2.getX());
                            vectorT1.setY(vectorT2.getY());
                            vectorT1.setOffset(vectorT2.getOffset());
                            vectorT1.setTs(vectorT2.getTs());
                            vectorT1.setEnd(((BoardLine) bean).isEnd());
                        } else {
                            vectorRaw = null;
                        }
                    } else if ("cursor".equals(type)) {
                        if (vectorRaw instanceof BoardCursor && bean instanceof BoardCursor) {
                            BoardCursor vectorT1 = (BoardCursor) vectorRaw;
                            BoardCursor vectorT2 = (BoardCursor) bean;
                            // Cursors use the same 30-point limit as lines.
                            if (vectorT1.getPath().size() >= 30) {
                                BoardLog.d(TAG, "addNewVector add cursor:" + bean.getId());
                                mTimCacheVectors.add(bean);
                                vectorAdd = true;
                            } else {
                                vectorT1.getPath().addAll(vectorT2.getPath());
                            }
                            vectorT1.setX(vectorT2.getX());
                            vectorT1.setY(vectorT2.getY());
                            vectorT1.setTs(vectorT2.getTs());
                            vectorT1.setEnd(vectorT2.isEnd());
                        } else {
                            vectorRaw = null;
                        }
                    } else if ("diagram".equals(type)) {
                        if (vectorRaw instanceof BoardDiagram && bean instanceof BoardDiagram) {
                            ((BoardDiagram) vectorRaw).mergeFrom((BoardDiagram) bean);
                        } else {
                            vectorRaw = null;
                        }
                    } else if ("text".equals(type)) {
                        if (vectorRaw instanceof BoardText && bean instanceof BoardText) {
                            ((BoardText) vectorRaw).mergeFrom((BoardText) bean);
                        } else {
                            vectorRaw = null;
                        }
                    } else if ("image".equals(type)) {
                        if (vectorRaw instanceof BoardImage && bean instanceof BoardImage) {
                            ((BoardImage) vectorRaw).mergeFrom((BoardImage) bean);
                        } else {
                            vectorRaw = null;
                        }
                    } else {
                        vectorRaw = null;
                    }
                } else {
                    vectorRaw = null;
                }
            }
            // No merge target means append; otherwise the merged entry takes the newest timestamp.
            if (vectorRaw == null) {
                mTimCacheVectors.add(bean);
                vectorAdd = true;
            } else {
                vectorRaw.setTs(bean.getTs());
            }
        }
        BoardLog.i(TAG, "addNewVector :" + bean.getDesc() + (vectorAdd ? " cached" : " update"));
        if (ctrl && !(bean instanceof BoardSwitchPage)) {
            saveNewVector(mPageNo, bean, false);
            boolean drawVector = bean instanceof BoardDrawVector && !(bean instanceof BoardCursor);
            // Unfinished strokes and shapes stop here, so the buttons change once per finished
            // action.
            if (drawVector && !((BoardDrawVector) bean).isEnd()) {
                return;
            }
            boolean needUndo = bean instanceof BoardRemove || bean instanceof BoardClear || drawVector;
            if (needUndo && mUndoRedoListener != null) {
                Stack<BoardVector> vectorStack = mRawStackMap.get(getCurPageIndex());
                // Undo turns on when the page has recorded actions; redo then turns off because
                // saveNewVector just emptied the undo stack.
                boolean canUndo = vectorStack != null && vectorStack.size() > 0;
                mUndoRedoListener.undo(canUndo);
                if (canUndo) {
                    mUndoRedoListener.redo(false);
                }
            }
        }
    }

    /**
     * Form used for remote vectors, which never records undo.
     */
    private void saveNewVector(int page, BoardVector bean) {
        saveNewVector(page, bean, true);
    }

    /**
     * Stores a vector on a page: an entry with the same key is updated in place, otherwise a copy
     * or the bean itself is added to the id map and the ordered list. If the page list does not
     * exist the vector is dropped and the current page is loaded instead. Local vectors (fromTim
     * false) are also recorded on the current page's raw stack.
     */
    private void saveNewVector(int page, BoardVector bean, boolean fromTim) {
        if (bean == null) {
            return;
        }
        String pageIndex = getPageIndex(page);
        synchronized (mPageVectors) {
            checkNullAllBoardVector(pageIndex);
            if (mPageVectors.get(pageIndex) == null) {
                BoardLog.e(TAG, "saveNewVector, save before page.get:" + bean.getDesc() + Util.getStack());
                //用于异常的未加载数据的补充加载
                loadPageVectors();
                return;
            }
            Map<String, BoardVector> vectorMap = mPageVectorMaps.get(pageIndex);
            //查找是否存在
            BoardVector vector = null;
            if (bean instanceof BoardSelect) {
                vector = vectorMap.get(bean.getId() + "sel");
            } else {
                vector = vectorMap.get(bean.getId());
            }
            if (vector != null) {
                String type = vector.getType();
                if (Util.strEquals(type, "line") || Util.strEquals(type, "markerPen")) {
                    if (vector instanceof BoardLine && bean instanceof BoardLine) {
                        BoardLine vectorT1 = (BoardLine) vector;
                        BoardLine vectorT2 = (BoardLine) bean;
                        // A move carries only an offset, which replaces the stored one and leaves
                        // the points alone.
                        if (vectorT2.getOffset() != null) {
                            vectorT1.setOffset(vectorT2.getOffset());
                        } else {
                            // New points, or one [x, y, ts] point when none are given, are
                            // appended and the whole path is re-sorted by each point's third
                            // element, so points arriving out of order end in time order; every
                            // point therefore needs that third element.
                            List<JsonArray> paths1 = vectorT1.getPath();
                            List<JsonArray> newPaths = new ArrayList<>();
                            if (vectorT2.getPath() != null) {
                                newPaths = vectorT2.getPath();
                            } else {
                                newPaths.add(addPath(vectorT2.getX(), vectorT2.getY(), vectorT2.getTs()));
                            }
                            long ts1 = vectorT1.getTs();
                            long ts2 = vectorT2.getTs();
                            if (paths1 == null) {
                                paths1 = new ArrayList<>();
                            } else {
                                if (paths1.size() > 0) {
                                    JsonArray lastPoint = paths1.get(paths1.size() - 1);
                                    if (lastPoint.size() > 2) {
                                        ts1 = lastPoint.get(2).getAsLong();
                                    }
                                }
                            }
                            paths1.addAll(newPaths);
                            Collections.sort(paths1, (o1, o2) -> {
                                long ts10 = o1.get(2).getAsLong();
                                long ts20 = o2.get(2).getAsLong();
                                return (int) (ts10 - ts20);
                            });
                            vectorT1.setPath(paths1);
                        }
                        vectorT1.setTs(bean.getTs());
                    } else {
                        vector = null;
                    }
                } else if (Util.strEquals(type, "text")) {
                    if (vector instanceof BoardText && bean instanceof BoardText) {
                        ((BoardText) vector).mergeFrom((BoardText) bean);
                    } else {
                        vector = null;
                    }
                } else if (Util.strEquals(type, "image")) {
                    if (vector instanceof BoardImage && bean instanceof BoardImage) {
                        ((BoardImage) vector).mergeFrom((BoardImage) bean);
                    } else {
                        vector = null;
                    }
                } else if (Util.strEquals(type, "diagram")) {
                    if (vector instanceof BoardDiagram && bean instanceof BoardDiagram) {
                        ((BoardDiagram) vector).mergeFrom((BoardDiagram) bean);
                    } else {
                        vector = null;
                    }
                } else if (Util.strEquals(type, "sel")) {
                    if (vector instanceof BoardSelect && bean instanceof BoardSelect) {
                        ((BoardSelect) vector).mergeFrom((BoardSelect) bean);
                    } else {
                        vector = null;
                    }
                } else {
                    vector = null;
                }
            }

            // isNew decides both whether an entry is created and, for remove and clear, whether
            // the action is recorded, so a repeated remove or clear with a known id is neither
            // duplicated nor recorded again.
            boolean isNew = vector == null;
            //统一在这里实现undo/raw
            if (!fromTim) {
                ensureUndoVectors();
                Stack<BoardVector> vectorStack = mRawStackMap.get(getCurPageIndex());
                Stack<BoardVector> undoStack = mUndoStackMap.get(getCurPageIndex());
                // Finished draw vectors other than cursors are recorded, new or edit, and any redo
                // history is dropped.
                if (bean instanceof BoardDrawVector) {
                    if (!(bean instanceof BoardCursor)) {
                        if (((BoardDrawVector) bean).isEnd()) {
                            if (((BoardDrawVector) bean).edit) {
                                BoardLog.i(TAG, "saveNewVector, edit rawVector:" + bean);
                            } else {
                                BoardLog.i(TAG, "saveNewVector, add  rawVector:" + bean);
                            }
                            vectorStack.push(bean);
                            undoStack.clear();
                        }
                    }
                } else if (isNew && (bean instanceof BoardRemove || bean instanceof BoardClear)) {
                    BoardLog.i(TAG, "saveNewVector, ctrl rawVector:" + bean);
                    vectorStack.push(bean);
                    undoStack.clear();
                }
            }
            if (isNew) {
                List<BoardVector> vectorList = mPageVectors.get(pageIndex);
                if (bean instanceof BoardLine) {
                    // Lines are stored as copies from newLine; a line without points gets its x, y
                    // and ts as its first point.
                    BoardLine vectorT = BoardLine.newLine((BoardLine) bean);
                    if (vectorT != null) {
                        if (vectorT.getPath() == null) {
                            JsonArray point = addPath(vectorT.getX(), vectorT.getY(), vectorT.getTs());
                            List<JsonArray> paths = new ArrayList<>();
                            paths.add(point);
                            vectorT.setPath(paths);
                        }
                        vectorMap.put(vectorT.getId(), vectorT);
                        vectorList.add(vectorT);
                    }
                } else if (bean instanceof BoardText) {
                    BoardText vectorT = BoardText.newText((BoardText) bean);
                    if (vectorT != null) {
                        vectorMap.put(vectorT.getId(), vectorT);
                        vectorList.add(vectorT);
                    }
                } else if (bean instanceof BoardImage) {
                    BoardImage vectorT = BoardImage.newImage((BoardImage) bean);
                    if (vectorT != null) {
                        vectorMap.put(vectorT.getId(), vectorT);
                        vectorList.add(vectorT);
                    }
                } else if (bean instanceof BoardMagnifier) {
                    BoardMagnifier vectorT = BoardMagnifier.newMagnifier((BoardMagnifier) bean);
                    if (vectorT != null) {
                        vectorMap.put(vectorT.getId(), vectorT);
                        vectorList.add(vectorT);
                    }
                } else if (bean instanceof BoardDiagram) {
                    BoardDiagram vectorT = BoardDiagram.newDiagram((BoardDiagram) bean);
                    if (vectorT != null) {
                        vectorMap.put(vectorT.getId(), vectorT);
                        vectorList.add(vectorT);
                    }
                } else if (bean instanceof BoardRecover) {
                    // A recover is stored even when its target is unknown; the target is then null
                    // and nothing is restored.
                    BoardVector target = vectorMap.get(((BoardRecover) bean).doId);
                    BoardLog.i(TAG, "saveNewVector, found recover:" + target);
                    ((BoardRecover) bean).target = target;
                    if (target instanceof BoardClear) {
                        updateClearInVecs(vectorList, (BoardClear) target, false);
                    } else if (target instanceof BoardDrawVector) {
                        ((BoardDrawVector) target).remove = false;
                        // For a remote recover the local undo state is reconciled: an undone
                        // creation leaves the undo stack and its clear marks are dropped.
                        if (fromTim) {//IM
                            if (((BoardDrawVector) target).undoCreate) {
                                cancelUndo(target.getId());
                                ((BoardDrawVector) target).undoCreate = false;
                            }
                            if (((BoardDrawVector) target).clear.size() > 0) {
                                ((BoardDrawVector) target).clear.clear();
                            }
                        }
                    }
                    vectorMap.put(bean.getId(), bean);
                    vectorList.add(bean);
                } else if (bean instanceof BoardRemove) {
                    BoardRemove vectorT = (BoardRemove) bean;
                    // A remove is stored only when its target is already in the page list, and
                    // only once even if the id occurs more than once.
                    for (int i = 0; i < vectorList.size(); i++) {
                        BoardVector vectorJ = vectorList.get(i);
                        if (vectorJ.getId().equals(vectorT.doId)) {
                            if (vectorJ instanceof BoardDrawVector) {
                                ((BoardDrawVector) vectorJ).remove = true;
                            }
                            vectorMap.put(bean.getId(), bean);
                            vectorList.add(bean);
                            break;
                        }
                    }
                } else if (bean instanceof BoardPptMove) {
                    vectorMap.put(bean.getId(), bean);
                    vectorList.add(bean);
                } else if (bean instanceof BoardUndo) {
                    vectorMap.put(bean.getId(), bean);
                    vectorList.add(bean);
                } else if (bean instanceof BoardRedo) {
                    vectorMap.put(bean.getId(), bean);
                    vectorList.add(bean);
                } else if (bean instanceof BoardClear) {
                    // A clear first marks the draw vectors it affects, then is stored.
                    updateClearInVecs(vectorList, (BoardClear) bean, true);
                    vectorMap.put(bean.getId(), bean);
                    vectorList.add(bean);
                } else if (bean instanceof BoardSelect) {
                    BoardSelect vectorT = BoardSelect.newSel((BoardSelect) bean);
                    if (vectorT != null) {
                        vectorMap.put(vectorT.getId() + "sel", vectorT);
                        vectorList.add(vectorT);
                    }
                }
            }
            BoardLog.i(TAG, "saveNewVector " + (fromTim ? "<< " : ">> ") + bean.getDesc() + (isNew ? " add" : " append") + " -> " + pageIndex);
        }
    }

    /**
     * @param vectorId        图元id
     * @param removeOrRecover true:删除 false:恢复
     */
    private void updateRemoveInVecs(String vectorId, boolean removeOrRecover) {
        // Sets the removed flag of a draw vector on the current page; the current page's id map
        // must exist.
        BoardVector remove = mPageVectorMaps.get(getCurPageIndex()).get(vectorId);
        if (remove instanceof BoardDrawVector) {
            ((BoardDrawVector) remove).remove = removeOrRecover;
        }
    }

    /**
     * @param vectors ClearVectors
     * @param clear   BoardClear
     * @param add     Add ClearOperation
     */
    private void updateClearInVecs(List<BoardVector> vectors, BoardClear clear, boolean add) {
        // Adds or removes the clear's id in the clear set of every draw vector that
        // BoardClear.affect matches for the clear type, the clear author's guid and the vector's
        // id; null list or clear does nothing.
        if (vectors == null || clear == null) return;
        String vid = clear.getId();
        String owner = getGuid(vid);
        for (BoardVector vectorI : vectors) {
            //涂鸦图元被清除
            if (vectorI instanceof BoardDrawVector) {
                // Vectors after the clear's ts are not cleared; undo removes the mark from all
                boolean affect = (!add || vectorI.getTs() <= clear.getTs()) && BoardClear.affect(clear.clearType, owner, vectorI.getId());
                if (affect) {
                    Set<String> set = ((BoardDrawVector) vectorI).clear;
                    if (add) {
                        set.add(vid);
                    } else {
                        set.remove(vid);
                    }
                }
            }
        }
    }

    /**
     * Moves IM-delivered vectors into the WebSocket cache. Cursors are skipped; a line with the
     * same type and id as the cache's last entry is merged into it (up to 30 points, then queued
     * separately), and a text with the same id replaces the last entry. Everything else is
     * appended.
     */
    private void addVectorToWsCache(List<BoardVector> vectors) {
        try{
            // Logging is wrapped so a failing description cannot stop the caching below.
            StringBuffer logSb = new StringBuffer();
            logSb.append('[');
            for (BoardVector logV : mWsCacheVectors) {
                logSb.append(logV.getDesc());
                logSb.append('|');
            }
            logSb.append(']');
            String logAfter = logSb.toString();

            StringBuffer logSb1 = new StringBuffer();
            logSb1.append('[');
            for (BoardVector logV : vectors) {
                logSb1.append(logV.getDesc());
                logSb1.append('|');
            }
            logSb1.append(']');
            String logbefor = logSb1.toString();

            BoardLog.i(TAG, "addVectorToWsCache start:" + getCurPageIndex() + ", " + logbefor + " -> " + logAfter);

        }catch (Throwable t){
            //日志拼接失败时忽略
        }

        synchronized (mWsCacheVectors) {
            for (final BoardVector vectorI : vectors) {
                if (vectorI instanceof BoardCursor) {
                    continue;
                }
                boolean vectorExists = false;
                if (mWsCacheVectors.size() > 0) {
                    BoardVector vectorRaw = mWsCacheVectors.get(mWsCacheVectors.size() - 1);
                    if(vectorRaw == null){
                        BoardLog.i(TAG, "addVectorToWsCache, no last:" + mWsCacheVectors.size());
                    } else if(TextUtils.isEmpty(vectorRaw.getType()) || TextUtils.isEmpty(vectorRaw.getId())){
                        BoardLog.i(TAG, "addVectorToWsCache, invalid last:" + JsonUtil.toJson(vectorRaw));
                    } else if (vectorRaw.getType().equals(vectorI.getType()) && vectorRaw.getId().equals(vectorI.getId())) {
                        String vt = vectorRaw.getType();
                        if (Util.strEquals(vt, "line") || Util.strEquals(vt, "markerPen")) {
                            if (vectorRaw instanceof BoardLine && vectorI instanceof BoardLine) {
                                BoardLine vectorRawT1 = (BoardLine) vectorRaw;
                                BoardLine vectorT2 = (BoardLine) vectorI;
                                if (vectorRawT1.getPath() != null) {
                                    if (vectorRawT1.getPath().size() >= 30) {
                                        mWsCacheVectors.add(vectorI);
                                    } else {
                                        vectorRawT1.getPath().addAll(vectorT2.getPath());
                                    }
                                }
                                vectorRawT1.setX(vectorT2.getX());
                                vectorRawT1.setY(vectorT2.getY());
                                vectorRawT1.setTs(vectorT2.getTs());
                                vectorRawT1.setEnd(vectorT2.isEnd());
                                vectorExists = true;
                            }
                        } else if (Util.strEquals(vt, "text")) {
                            // Text updates carry the whole text, so only the newest one needs to
                            // be sent.
                            if (vectorRaw instanceof BoardText && vectorI instanceof BoardText) {
                                mWsCacheVectors.remove(vectorRaw);
                                mWsCacheVectors.add(vectorI);
                                vectorExists = true;
                            }
                        }
                    }
                }
                if (!vectorExists) {
                    mWsCacheVectors.add(vectorI);
                }
            }
        }
        try {
            {
                StringBuffer logSb = new StringBuffer();

                for (BoardVector logV : mWsCacheVectors) {
                    logSb.append(logV.getDesc());
                    logSb.append('|');
                }
                BoardLog.i(TAG, "addVectorToWsCache end:" + getCurPageIndex() + " -> " + logSb.toString());
            }
        }catch (Throwable t){
            //日志拼接失败时忽略
        }
    }

    /**
     * Returns the current page's text with this id, or null when the page has no id map or the
     * entry is not text.
     */
    public BoardText textVectorByID(String vectorId) {
        String pageIndex = getCurPageIndex();
        if(null != mPageVectorMaps.get(pageIndex)){
            BoardVector vectorRaw = mPageVectorMaps.get(pageIndex).get(vectorId);
            if (vectorRaw instanceof BoardText) {
                return (BoardText) vectorRaw;
            }
        }
        return null;
    }


    /**
     * Button callbacks as checkUndoRedoAvailability uses them: undo(...) enables or disables undo,
     * redo(...) does the same for redo.
     */
    public static interface UndoRedoListener {
        void undo(boolean redo);

        void redo(boolean redo);
    }

    /**
     * UI callbacks; onPageChange can run on a background task (see wsBoardAdd) and the others from
     * WebSocket callbacks.
     */
    public static interface OnStateListener {
        void onVectorLoading(boolean loading);

        void onFileLoaded(WsBoard board);

        void onBoardStarted(WsJoinReply meeting);

        void onBoardStopped();

        void onPageChange(long wbId, int curPage);
    }

    /**
     * Per-owner callbacks: onSwitchPage gets remote=true only when a page load completes,
     * onTimReceiveVector gets each IM vector, onTimSendError repeated IM failures.
     */
    public interface OnVectorListener {
        void onSwitchPage(boolean remote, BoardSwitchPage switchPage);

        void onTimReceiveVector(int page, BoardVector boardVector);

        void onTimSendError();
    }

    /**
     * Default board width in pixels from the view, or 512 when no view is attached.
     */
    public float getWbWidth() {
        if (mDoodleView != null) {
            BoardLog.i("getWbWidth", "width:" + mDoodleView.mDefaultWBWidth);
            return mDoodleView.mDefaultWBWidth;
        } else {
            return 512.0f;
        }
    }

    public float getScale() {
        if (mDoodleView != null) {
            BoardLog.i("getWBWidth", "scale: " + mDoodleView.getDoodleScale());
            return mDoodleView.getDoodleScale();
        } else {
            return 1.0f;
        }
    }

    /**
     * E.g. 1024 px at density 2 gives 512.
     */
    public float getWbWidthDp() {
        return getWbWidth() / ViewUtils.getDensity(Util.getApp());
    }

    /**
     * @param clearType 清除类型
     */
    public BoardClear sendClearVector(int clearType, boolean rec) {
        // Builds a clear for the current switch page's number and queues it on the calling thread;
        // rec=true records it for undo, redo passes false. A current switch page is required.
        BoardClear vector = new BoardClear(getCurrentSwitchPage().curPage, clearType);
        _addNewVector(vector, rec);
        return vector;
    }

    /**
     * @param vectorId 图元id
     */
    public void sendRemoveVector(String vectorId, boolean rec) {
        // Queues a remove on the calling thread; rec works as in sendClearVector.
        BoardRemove vector = new BoardRemove(vectorId);
        _addNewVector(vector, rec);
    }

    /**
     * @param vectorId 图元id
     * @param type     图元类型
     */
    public void sendRecoverVector(String vectorId, String type, boolean rec) {
        // Queues a recover of a vector or a clear; undo and redo pass rec=false.
        BoardRecover vector = new BoardRecover(vectorId, type);
        _addNewVector(vector, rec);
    }

    /**
     * @param vectorId:  id
     * @param text:      文本
     * @param color:     颜色
     * @param fontName:  字体名称
     * @param fontSize:  字体大小
     * @param ps:        尺寸
     * @param left:      x
     * @param top:       y
     * @param width:     宽
     * @param height:    高
     * @param bgColor:   背景颜色
     * @param edit:      结束标记
     * @param shouldEdit: true:编辑
     */
    public BoardText sendTextVector(String vectorId, String text, String color, String fontName, double fontSize, int ps, float left, float top, int width, int height, String bgColor, boolean edit, boolean shouldEdit) {
        // Builds a text vector in board coordinates from view pixels; negative sizes are made
        // positive, so a box dragged up or left still has a positive size. It is queued through
        // addNewVector and returned at once.
        BoardLog.i(TAG, "saveTextVector, fontSize:" + fontSize);
        if (width < 0) width = -width;
        if (height < 0) height = -height;
        BoardText vector = new BoardText();
        vector.setFontName("Arial");
        vector.setFontName(fontName);
        vector.setFontSize(fontSize);
        vector.setText(text);
        vector.setH(translateToWBHeight(mDoodleView, height));
        vector.setW(translateToWBWidth(mDoodleView, width));
        vector.setColor(color);
        vector.setEnd(edit);
        vector.setId(vectorId);
        vector.setTs(getServerTs());
        vector.setPs(ps);
        vector.setX(translateToWBX(mDoodleView, left));
        vector.setY(translateToWBY(mDoodleView, top));
        // A missing background color is sent as an empty string.
        vector.setBgColor(TextUtils.isEmpty(bgColor) ? "" : bgColor);
        vector.edit = shouldEdit;
        addNewVector(vector);
        return vector;
    }

    /**
     * Re-sends an edited text box: a loaded text keeps a snapshot before its first edit, the y
     * passed is the box's bottom edge (location y plus bounds height), and background 0 goes out
     * as no color.
     */
    public void sendTextVectorChange(DoodleText vectorText, BoardText textInfo, boolean edit) {
        int bgColor = vectorText.getBackgroundColor();

        saveFirstSnap(textInfo);
        sendTextVector(textInfo.getId(), textInfo.getText(), ColorUtil.int2Hex(vectorText.getColor().getColor()),
                textInfo.getFontName(), textInfo.getFontSize(), textInfo.getPs(),
                vectorText.getLocation().x, vectorText.getLocation().y + vectorText.getBounds().height(), vectorText.getBounds().width(), vectorText.getBounds().height(),
                bgColor != 0 ? ColorUtil.int2HexFF(bgColor) : null,
                edit, true);
    }

    //====================== send preset spec ==================================
    /**
     * @param url       图片地址
     * @param newBitmap 图片
     */
    public BoardImage sendImageVector(String url, Bitmap newBitmap) {
        // Fits the bitmap into half the centered area, keeping its aspect ratio, centers it and
        // queues it as a finished image. E.g. 400x200 in an 800x600 area: ratio 2 > 1.33, so width
        // 400, height 200, left 200, top 200. Returns null without a view.
        if (mDoodleView != null) {
            float height = newBitmap.getHeight();
            float width = newBitmap.getWidth();
            float holderWidth = mDoodleView.getCenterWidth();
            float holderHeight = mDoodleView.getCenterHeight();
            //等比重绘
            if (width / height > mDoodleView.getCenterWidth() / mDoodleView.getCenterHeight()) {
                height = holderWidth * (height / width) / 2;
                width = holderWidth / 2;
            } else {
                width = holderHeight * (width / height) / 2;
                height = holderHeight / 2;
            }
            //居中
            float left = (holderWidth - width) / 2;
            float top = (holderHeight - height) / 2;

            BoardImage vector = new BoardImage();
            vector.init();
            vector.setH(translateToWBHeight(mDoodleView, height));
            vector.setW(translateToWBWidth(mDoodleView, width));
            vector.setX(translateToWBX(mDoodleView, left));
            vector.setY(translateToWBY(mDoodleView, top));
            vector.setUrl(url);
            vector.setEnd(true);
            addNewVector(vector);
            return vector;
        }
        return null;
    }

    /**
     * left and top are stored as given, while width and height are converted into board fractions.
     */
    public void sendMagnifierVector(float left, float top, float height, float width) {
        BoardMagnifier vector = new BoardMagnifier();
        vector.init();
        vector.setH(translateToWBHeight(mDoodleView, height));
        vector.setW(translateToWBWidth(mDoodleView, width));
        vector.setX(left);
        vector.setY(top);
        addNewVector(vector);
    }

    /**
     * Places a stamp of the fixed stamp size at the converted point; null without a view.
     */
    public BoardImage sendStampImageVector(String url, int x, int y) {
        if (mDoodleView != null) {
            BoardImage vector = new BoardImage();
            vector.init();
            vector.setH(Constant.STAMP_H);
            vector.setW(Constant.STAMP_W);
            vector.setX(translateToWBX(mDoodleView, x));
            vector.setY(translateToWBY(mDoodleView, y));
            vector.setUrl(url);
            vector.setEnd(true);
            addNewVector(vector);
            return vector;
        }
        return null;
    }

    /**
     * Sends new bounds of a stored image as an edit: a copy of the stored vector gets the
     * converted size and position and the current server time, and a loaded image keeps a snapshot
     * before its first edit. Unknown ids or non-image entries do nothing.
     */
    public void sendImageVectorChange(String vectorId, DoodleBitmap vectorImage, boolean end) {
        String pageIndex = getCurPageIndex();
        checkNullAllBoardVector(pageIndex);
        BoardVector vectorRaw = mPageVectorMaps.get(pageIndex).get(vectorId);
        if (vectorRaw instanceof BoardImage) {
            BoardImage boardImage = (BoardImage) vectorRaw;
            BoardImage vectorT = BoardImage.newImage(boardImage);
            if (vectorT != null) {
                saveFirstSnap(boardImage);
                vectorT.setW(translateToWBWidth(mDoodleView, vectorImage.getBounds().width()));
                vectorT.setH(translateToWBHeight(mDoodleView, vectorImage.getBounds().height()));
                vectorT.setTs(getServerTs());
                vectorT.setX(translateToWBX(mDoodleView, vectorImage.getLocation().x));
                vectorT.setY(translateToWBY(mDoodleView, vectorImage.getLocation().y));
                vectorT.setEnd(end);
                vectorT.edit = true;
                addNewVector(vectorT);
            }
        }
    }

    /**
     * Moves a stored line by sending a new line with the same id and style, an offset from
     * diffX/diffY and no points, which saveNewVector applies as an offset-only update. Unknown ids
     * do nothing.
     */
    public void sendLineVectorChange(String vectorId, float diffX, float diffY, boolean end) {
        String pageIndex = getCurPageIndex();
        checkNullAllBoardVector(pageIndex);
        BoardVector vectorRaw = mPageVectorMaps.get(pageIndex).get(vectorId);
        if (vectorRaw instanceof BoardLine) {
            BoardLine boardLine = (BoardLine) vectorRaw;
            saveFirstSnap(BoardLine.newLine(boardLine));
            BoardLine vectorNew = new BoardLine();
            vectorNew.setEnd(end);
            vectorNew.setPixel(boardLine.getPixel());
            vectorNew.setPs(boardLine.getPs());
            vectorNew.setColor(boardLine.getColor());
            vectorNew.setId(String.valueOf(vectorId));
            vectorNew.setTs(getServerTs());
            vectorNew.setType(boardLine.getType());
            vectorNew.offset(mDoodleView, diffX, diffY);
            vectorNew.edit = true;
            addNewVector(vectorNew);
        }
    }

    /**
     * @param vectorId:      id
     * @param width:         x坐标
     * @param height:        y坐标
     * @param returnPoints:  图形坐标参数
     * @param staticScaling: 缩放比
     * @param end            结束标记
     */
    public void sendShapeVectorChange(String vectorId, float width, float height, List<PointF> returnPoints, float staticScaling, boolean end) {
        // Sends a reshaped diagram as an edit: points are converted to board space, width and
        // height are converted as the new x and y, and the size is the stored size times
        // staticScaling, made positive. A loaded diagram keeps a snapshot before its first edit.
        String pageIndex = getCurPageIndex();
        checkNullAllBoardVector(pageIndex);
        BoardVector vectorRaw = mPageVectorMaps.get(pageIndex).get(vectorId);
        if (vectorRaw instanceof BoardDiagram) {
            List<JsonArray> points = new ArrayList<>();
            for (PointF point : returnPoints) {
                points.add(addPath(translateToWBX(mDoodleView, point.x), translateToWBY(mDoodleView, point.y)));
            }

            BoardDiagram boardDiagram = (BoardDiagram) vectorRaw;
            saveFirstSnap(BoardDiagram.newDiagram(boardDiagram));

            BoardDiagram vectorNew = new BoardDiagram();
            vectorNew.mergeFrom(boardDiagram);
            vectorNew.setTs(getServerTs());
            vectorNew.setX(translateToWBX(mDoodleView, width));
            vectorNew.setY(translateToWBY(mDoodleView, height));
            vectorNew.setH(Math.abs(boardDiagram.getH() * staticScaling));
            vectorNew.setW(Math.abs(boardDiagram.getW() * staticScaling));
            vectorNew.setPoints(points);
            vectorNew.setEnd(end);
            vectorNew.edit = true;
            addNewVector(vectorNew);
        }
    }

    /**
     * @param end 结束标记
     */
    public void sendLineVector(String vectorId, String color, boolean markerPen, float left, float top, boolean end) {
        // Queues one point of a stroke as a single [x, y, ts] point; _addNewVector and
        // saveNewVector join calls with the same id into one path, and end marks the last point,
        // when the stroke becomes undoable.
        float x = translateToWBX(mDoodleView, left);
        float y = translateToWBY(mDoodleView, top);
        long ts = getServerTs();
        List<JsonArray> points = new ArrayList<>();
        points.add(addPath(x, y, ts));
        BoardLine vector = new BoardLine();
        vector.setEnd(end);
        vector.setPixel(currentLineWidth);
        vector.setPs(currentPixelSize);
        vector.setColor(color);
        vector.setId(String.valueOf(vectorId));
        vector.setTs(ts);
        vector.setType(markerPen ? "markerPen" : "line");
        vector.setX(x);
        vector.setY(y);
        vector.setPath(points);
        addNewVector(vector);
    }

    /**
     * @param vectorId:     id
     * @param shape:        形状
     * @param color:        颜色
     * @param left:         x
     * @param top:          y
     * @param right:        右
     * @param bottom:       底
     * @param returnPoints: 数组点
     * @param end           结束标记
     */
    public void sendShapeVector(String vectorId, IDoodleShape shape, String color, float left, float top, float right, float bottom, List<PointF> returnPoints, boolean end) {
        // Builds a shape from its view bounding box and points. A circle shrinks to a square of
        // the smaller side centered on the box: e.g. a 100x60 box becomes 60x60, left moved right
        // by 20 and top unchanged.
        List<JsonArray> points = new ArrayList<>();
        for (PointF point : returnPoints) {
            points.add(addPath(translateToWBX(mDoodleView, point.x), translateToWBY(mDoodleView, point.y)));
        }
        float width = right - left;
        float height = bottom - top;
        if (TextUtils.equals(shape.getKind(), "circle")) {
            //收敛为圆
            float min = Math.abs(width);
            float minH = Math.abs(height);
            min = Math.min(min, minH);
            width = min;
            height = min;
            left = ((right + left) / 2) - width / 2;
            top = ((bottom + top) / 2) - width / 2;
        }
        BoardDiagram vector = new BoardDiagram();
        vector.setKind(shape.getKind());
        vector.setPixel(currentLineWidth);
        vector.setPs(currentPixelSize);
        vector.setColor(color);
        vector.setId(String.valueOf(vectorId));
        vector.setTs(getServerTs());
        vector.setX(translateToWBX(mDoodleView, left));
        vector.setY(translateToWBY(mDoodleView, top));
        vector.setH(translateToWBHeight(mDoodleView, height));
        vector.setW(translateToWBWidth(mDoodleView, width));
        vector.setPoints(points);
        vector.setEnd(end);
        addNewVector(vector);
    }

    /**
     * Queues a selection marker carrying only the id; it is stored under id plus "sel".
     */
    public void sendSelectVector(String vectorId) {
        BoardSelect vector = new BoardSelect();
        vector.setId(vectorId);
        addNewVector(vector);
    }

    /**
     * @param end 结束标记
     */
    public void sendCursorVector(String vectorId, float left, float top, boolean end) {
        // Queues one pointer point; cursors merge in the IM queue like lines but never enter the
        // WebSocket cache and never start an undo record.
        float x = translateToWBX(mDoodleView, left);
        float y = translateToWBY(mDoodleView, top);
        long ts = getServerTs();
        List<JsonArray> points = new ArrayList<>();
        points.add(addPath(x, y, ts));
        BoardCursor vector = new BoardCursor();
        vector.setRotation(0);
        vector.setH(0);
        vector.setUrl("");
        vector.setW(0);
        vector.setColor("");
        vector.setId(String.valueOf(vectorId));
        vector.setTs(ts);
        vector.setEnd(end);
        vector.setX(x);
        vector.setY(y);
        vector.setPath(points);
        addNewVector(vector);
    }

    public void sendPptMove(int pptNo, int fileNo) {
        BoardPptMove vector = new BoardPptMove(pptNo, fileNo);
        addNewVector(vector);
    }

    /**
     * 保存加载图元首次编辑前的快照
     */
    private void saveFirstSnap(BoardDrawVector vector) {
        // Keeps the pre-edit state only for vectors that came from a page load, and only the first
        // time per id, so undo can go back to the server state.
        if (vector.load && !mFirstSnapMap.containsKey(vector.getId())) {
            BoardLog.i(TAG, "saveFirstSnap:" + vector);
            mFirstSnapMap.put(vector.getId(), vector);
        }
    }

    /**
     * [x, y] rounded to four decimals, used for diagram points.
     */
    private JsonArray addPath(float x, float y) {
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(round(x));
        jsonArray.add(round(y));
        return jsonArray;
    }

    /**
     * [x, y, ts] point; saveNewVector sorts line paths by the ts element.
     */
    private JsonArray addPath(float x, float y, long ts) {
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(round(x));
        jsonArray.add(round(y));
        jsonArray.add(ts);
        return jsonArray;
    }

    /**
     * E.g. 0.123456 becomes 1234.56, rounds to 1235, and returns 0.1235.
     */
    public static float round(float x) {
        return Math.round(x * 10000f) / 10000f;
    }

    /**
     * Static, so one decoded copy of each bubble serves every instance.
     */
    private static Bitmap editMarkBM, deleteMarkBM;

    /**
     * Decodes the edit or delete bubble at half scale on first request and returns the cached
     * bitmap after that.
     */
    public static Bitmap getEditMark(boolean editMark) {
        if (editMark) {
            if (editMarkBM == null) {
                editMarkBM = Util.getFromDrawable(R.drawable.wb_edit_bubble_full, 0.5f);
            }
            return editMarkBM;
        }
        if (deleteMarkBM == null) {
            deleteMarkBM = Util.getFromDrawable(R.drawable.wb_edit_bubble_delete, 0.5f);
        }
        return deleteMarkBM;
    }
}
