/*
 * Singleton controller for the whiteboard of a meeting. It holds the list of boards, which are
 * blank pages or converted documents, plus the board and page on display and the vectors of every
 * page it has loaded or drawn. Remote changes come in two ways: websocket notices registered in
 * startMeeting, and TIM messages passed to onFromDataTim. Both are merged by saveNewVec into
 * mListMap and mAllCurrentBoardVector, and then OnVectorListener instances are told. Local drawing
 * calls build vectors in board units and pass them to addNewVector, which stores them and queues
 * them for TIM. A Timer sends that queue every 100 ms, moves what TIM accepted to a websocket
 * queue sent every second, and uploads a page snapshot after enough traffic. startMeeting should
 * come before network calls, since requests take room_code from the meeting it stores.
 */
package com.solnevia.doodleview.manager;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnevia.doodleview.bean.BoardClearBean;
import com.solnevia.doodleview.bean.BoardCursorBean;
import com.solnevia.doodleview.bean.BoardDiagramBean;
import com.solnevia.doodleview.bean.BoardImageBean;
import com.solnevia.doodleview.bean.BoardLineBean;
import com.solnevia.doodleview.bean.BoardMagnifierBean;
import com.solnevia.doodleview.bean.BoardRemoveBean;
import com.solnevia.doodleview.bean.BoardSelBean;
import com.solnevia.doodleview.bean.BoardSendTimBaseBean;
import com.solnevia.doodleview.bean.BoardServiceAppend;
import com.solnevia.doodleview.bean.BoardSwitchPageBean;
import com.solnevia.doodleview.bean.BoardTextBean;
import com.solnevia.doodleview.bean.BoardTimBaseBean;
import com.solnevia.doodleview.bean.BoardVectorBean;
import com.solnevia.doodleview.bean.BoardVideoBean;
import com.solnevia.doodleview.bean.WhiteboardListBean;
import com.solnevia.doodleview.bean.WsBoardCallback;
import com.solnevia.doodleview.bean.WsBoardStartParam;
import com.solnevia.doodleview.bean.WsBoardStartReply;
import com.solnevia.doodleview.bean.WsJoinReply;
import com.solnevia.doodleview.contents.MimeTypeS;
import com.solnevia.doodleview.net.JsonUtil;
import com.solnevia.doodleview.net.MiaHttpApi;
import com.solnevia.doodleview.net.data.DetailRequestBean;
import com.solnevia.doodleview.net.data.RamUploadReply;
import com.solnevia.doodleview.utils.BoardLog;
import com.solnevia.doodleview.utils.OssUtilConfig;
import com.solnevia.doodleview.utils.OssUtils;
import com.solnevia.doodleview.utils.Param;
import com.solnevia.doodleview.utils.SettingUtils;
import com.solnevia.doodleview.utils.TaskHelper;
import com.solnevia.doodleview.utils.Util;
import com.solnevia.doodleview.view.DoodleView;
import com.solnevia.doodleview.view.core.IDoodleShape;
import com.solnevia.tim.TimMsg;
import com.solnevia.tim.TimSwitchPageDataBaseBean;
import com.solnevia.tim.TimVectorDataBaseBean;
import com.solnevia.websocket.WebSocketUtils;
import com.tencent.imsdk.TIMCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 白板管理的核心类
 * 1. 白板资源列表的加载与切换，远端白板通知的处理
 * 2. 白板矢量数据本地暂存，涂鸦时相邻点合并
 * 3. 通过TIM与websocket发送和接收白板矢量数据，并定期上传当前页快照
 */
public class BoardManagerControl {
    /**
     * Id of the board on display, 0 when there is none. With mPageIndex it forms the "wbid_page"
     * key of mListMap, mAllCurrentBoardVector and mVectorOperateCountPerPage, so changing either
     * one moves every later read and write to another page.
     */
    private long mCurrentWbid = 0;
    /**
     * Page on display, counted from 1 as onSwitchPage requires. 0 means no page has been chosen
     * yet; loadFirstPage and onReceiveRemoteVectors test for that.
     */
    private int mPageIndex = 0;
    /**
     * When true, pages of the current board start with an empty local list instead of being
     * fetched (see loadLocalVectors and switchToPage). switchToPage clears it when the board id
     * changes.
     */
    private boolean mIsNewBoard = false;
    /**
     * Static gate for sendTimVector: while it is true, the 100 ms task sends nothing. It is set
     * before a TIM send and cleared by the result. Being static, it keeps its value across deInit
     * and a new instance.
     */
    private static boolean isBusy;

    /**
     * True while a websocket vector batch is open. MyTimer2 starts no new batch meanwhile, and
     * frees the flag itself after more than 10 of its one-second ticks.
     */
    private boolean isSendingVectorToMia = false;
    /**
     * Counts MyTimer2 ticks spent waiting while isSendingVectorToMia is set.
     */
    private int sendingVectorToMiaCounter = 0;


    /**
     * Queue head whose details obtainDetails is requesting; null when no request is open.
     */
    private DetailRequestBean currentObtainDetail;


    /**
     * Page count given to blank boards. It is also the highest page onSwitchPage accepts for a
     * board without page images.
     */
    private static final int PAGE_SIZE = 10;


    private static final String TAG = "BoardManagerControl";
    /**
     * Reference time subtracted in genSendId so that generated ids stay small; set through
     * setActivateTs.
     */
    private long activateTs;
    public Application mApp;


    private ShareStateListener mStateListener;
    private WsJoinReply meeting;
    /**
     * User id of whoever shares the board; empty or null when nobody does. Changing it through
     * setCurrentOwner wipes the share state.
     */
    private String currentOwner;
    /**
     * Makes loadDefaultResource fetch the list even when mResourcesList is not empty.
     * checkShareStatus sets it, and a successful fetch clears it.
     */
    private boolean forceRefreshWbList = false;

    /**
     * Boards of the share in display order; mResourceMap indexes the same beans by wb id. Code
     * that edits them locks on mResourcesList and updates both together.
     */
    private ArrayList<DetailRequestBean> mResourcesList = new ArrayList<>();
    private Map<Long, DetailRequestBean> mResourceMap = new HashMap<>();
    /**
     * Resources still waiting for their details (pages and images). obtainDetails works through
     * this queue from the head.
     */
    private ArrayList<DetailRequestBean> mDetailList = new ArrayList<>();
    /**
     * Number used in the title of the next blank board. loadDefaultResource sets it one above the
     * highest number already in use.
     */
    private int spaceWbIndex = 0;

    /**
     * Resource whose pages are on display. pageInfoChanged realigns it with the wb id of
     * mCurrentPage.
     */
    private DetailRequestBean mCurrentResourceBean = null;
    /**
     * Page on display, as last accepted from local or remote switches. setSwitchPage fills in a
     * missing width or height.
     */
    private BoardSwitchPageBean mCurrentPage;
    /**
     * Material started by this client while its conversion was unfinished. receiveAppendResource
     * checks it before mCurrentResourceBean when new pages arrive.
     */
    private DetailRequestBean mAppendResource = null;


    /**
     * Last page this client asked to switch to. sendTimSwitchPage compares it with the page TIM
     * just confirmed, to tell whether another switch came meanwhile.
     */
    private BoardSwitchPageBean mSendingPage;

    public WsJoinReply getMeeting() {
        return meeting;
    }

    /**
     * Runs MyTimer1 and MyTimer2 on one background thread; null while stopped.
     */
    private Timer mTimer;

    /**
     * Media vector of the current page. It is cleared on page or board changes, on clear
     * operations, and when its id is removed.
     */
    private BoardVideoBean boardVideoBean;

    private Object uplaodFiles = null;
    private int uploadConvertCount = 0;
    /**
     * Time of the previous append notice handled by receiveAppendResource.
     */
    private Date lastDetailUpdateDate = new Date();

    public BoardVideoBean getBoardVideoBean() {
        return boardVideoBean;
    }

    public ShareStateListener getStateListener() {
        return mStateListener;
    }

    public void setStateListener(ShareStateListener mListener) {
        this.mStateListener = mListener;
    }

    /**
     * Builds an id as "<user id>_<elapsed ms × 100>", using "0" when no user id is stored. With
     * activateTs = 1000 and a clock of 1500 the suffix is 50000, so user u1 gets "u1_50000".
     * nickForVectorID and onReceiveRemoteVectors split on the first underscore to find the sender
     * part.
     */
    public String genSendId() {
        if (SettingUtils.getInstance().getKeyUserId() != null) {
            return SettingUtils.getInstance().getKeyUserId() + "_" + (System.currentTimeMillis() - activateTs) * 100;
        } else {
            return "0_" + (System.currentTimeMillis() - activateTs) * 100;
        }
    }

    // 激活时间戳
    public void setActivateTs(long ts) {
        this.activateTs = ts;
    }

    /**
     * Resets the whole share state only when the owner really changes, so repeated notices for the
     * same user keep loaded data. null and "" count as different owners here.
     */
    private void setCurrentOwner(String owner) {
        if (!TextUtils.equals(currentOwner, owner)) {
            currentOwner = owner;
            resetShare();
        }
    }
    /**
     * A page with zero or negative width or height takes the screen size from Param before it
     * becomes current.
     */
    private void setSwitchPage(BoardSwitchPageBean bean) {
        if (bean != null && (bean.getW() <= 0 || bean.getH() <= 0)) {
            bean.setW(Param.SCREEN_W);
            bean.setH(Param.SCREEN_H);
        }
        mCurrentPage = bean;
    }

    //------------------------------------------------------------------------------------
    // * 单例模式创建白板管理
    // ------------------------------------------------------------------------------------
    private static volatile BoardManagerControl sInstance;

    /**
     * Double-checked locking. The volatile field lets callers skip the lock once the instance
     * exists, and the second null test inside the lock stops two threads from each creating one.
     */
    public static BoardManagerControl getInstance() {

        if (sInstance == null) {
            synchronized (BoardManagerControl.class) {
                if (sInstance == null) {
                    sInstance = new BoardManagerControl();
                }
            }
        }

        return sInstance;
    }

    /**
     * Only drops the shared reference; it calls neither stopMeeting nor resetShare, so the old
     * instance's listeners and Timer stay as they are. The next getInstance builds a fresh
     * instance, but the static isBusy keeps its value.
     */
    public static void deInit() {
        BoardLog.i(TAG, "BoardManagerControl deInit");
        if (sInstance != null) {
            BoardLog.i(TAG, "BoardManagerControl deInit " + sInstance.meeting);
            synchronized (BoardManagerControl.class){
                sInstance = null;
            }
        }
    }

    private DoodleView mDoodleView;

    public DoodleView getDoodleView() {
        return mDoodleView;
    }

    public void setDoodleView(DoodleView mDoodleView) {
        this.mDoodleView = mDoodleView;
    }


    /**
     * Works in two background tasks. The first asks MiaHttpApi for an upload slot with temporary
     * credentials. The second passes them in an OssUtilConfig to OssUtils, which uploads the file
     * with its length and reports through uploadCallback. An empty path fails at once on the
     * calling thread; a null reply fails on the background thread.
     */
    public void sendImage(Context context, String path, OssUtils.OssUpCallback uploadCallback) {
        if (TextUtils.isEmpty(path)) {
            uploadCallback.onFailure("invalid image path", null);
            return;
        }
        TaskHelper.get().doBackTask(() -> {
            RamUploadReply reply =  MiaHttpApi.getMaterialUpload(path, MimeTypeS.getFileType(path));
            if (reply == null) {
                BoardLog.i(TAG, "sendImage fail");
                uploadCallback.onFailure("sendImage fail", null);
                return;
            }
            //开始文件上传
            OssUtilConfig config = new OssUtilConfig();
            config.BUCKET_NAME = reply.bucket;
            config.OSS_ENDPOINT = reply.endPoint;
            config.OSS_ACCESS_KEY_ID = reply.assumeRoleResponse.credentials.accessKeyId;
            config.OSS_ACCESS_KEY_SECRET = reply.assumeRoleResponse.credentials.accessKeySecret;
            config.OSS_ACCESS_KEY_TOKEN = reply.assumeRoleResponse.credentials.token;
            config.OSS_ACCESS_KEY_EXPIRATION = reply.assumeRoleResponse.credentials.expiration;
            // The upload runs in its own task, so the first task ends as soon as the configuration
            // is built.
            TaskHelper.get().doBackTask(() -> {
                BoardLog.i(TAG, "upload：" + path);
                OssUtils ossUtils = new OssUtils();
                ossUtils.setOssUpCallback(uploadCallback);
                ossUtils.updateImage(context,config, reply.fileUrl, reply.path, path, new File(path).length());
            });

        });
    }

    //------------------------------------------------------------------------------------
    // * 白板监听处理
    // ------------------------------------------------------------------------------------

    // 设置UI白板更新刷新监听
    public void setVectorListener(Object tag, OnVectorListener listener) {
        // Listeners are keyed by tag, so registering again with the same tag replaces the earlier
        // listener. Every loop that calls listeners locks this same map.
        synchronized (mVectorListeners) {
            mVectorListeners.put(tag, listener);
        }
    }

    public void removeBoardListener(Object tag) {
        synchronized (mVectorListeners) {
            mVectorListeners.remove(tag);
        }
    }


    /**
     * Server time, and the local clock reading taken when that server time was received;
     * serverTimeStamp combines the two.
     */
    private long ServerTimeStamp;
    private long LocalTimeStamp;

    public void setLocalTs(long ts) {
        BoardLog.i(TAG, "setLocalTs:" + ts);
        LocalTimeStamp = ts;
    }

    public void setServerTs(long ts) {
        BoardLog.i(TAG, "setServerTs:" + ts);
        ServerTimeStamp = ts;

    }

    /**
     * Current server time = server time at sync + local time elapsed since then. For this to hold,
     * the local value must come from SystemClock.elapsedRealtime. Example: server 1,000,000, local
     * 5,000 and elapsed now 7,000 give 1,002,000.
     */
    public long serverTimeStamp() {
        return ServerTimeStamp + SystemClock.elapsedRealtime() - LocalTimeStamp;

    }

    /**
     * Returns the same value as serverTimeStamp and logs both inputs.
     */
    public long doubleServerTimeStamp() {

        long t = serverTimeStamp();
        BoardLog.i(TAG, "doubleServerTs 1:" + LocalTimeStamp + ", 2:" + ServerTimeStamp + ", 3:" + t);
        return  t;
    }

    /**
     * MyTimer1 (TIM queue) runs every 100 ms and MyTimer2 (websocket queue and snapshots) every
     * second, both starting at once. They share one Timer thread, so they never run at the same
     * time. A second call while the Timer exists does nothing.
     */
    public void startTimer() {

        if(mTimer == null) {
            BoardLog.i(TAG, "startTimer");
            mTimer = new Timer();
            mTimer.schedule(new MyTimer1(), 0, 100);
            mTimer.schedule(new MyTimer2(), 0, 1000);
        }
    }


    /**
     * Cancelling and recreating the Timer runs both tasks at once, so a queued page switch is sent
     * without waiting for the next tick.
     */
    public void restartTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        startTimer();
    }

    /**
     * 加入会议后进行白板通知注册
     * @param meeting
     */
    public void startMeeting(WsJoinReply meeting) {
        // Without a meeting, no listener is registered.
        if (meeting == null) {
            return;
        }
        BoardLog.i(TAG, "BoardManagerControl startMeeting " + meeting);
        // Earlier share data is dropped before the new meeting is stored, so nothing from a
        // previous room carries over.
        resetShare();
        this.meeting = meeting;

        WebSocketUtils wsu = WebSocketUtils.getInstance();
        // A wbId of 0 in this notice ends the whole share. A non-zero id removes that board, and
        // the share is reset only when no board remains. setCurrentOwner("") resets only if an
        // owner was set, so resetShare is also called directly.
        wsu.addServerRequestListener(this, "room.board.stoped", (method, data) -> {

            BoardLog.i(TAG, "ROOM_BOARD_STOPED, "+ method + ", data:" + data);
            WsBoardCallback wsbc = JsonUtil.fromJson(data.toString(), WsBoardCallback.class);
            if (wsbc.wbId != 0) {
                synchronized (mResourcesList) {
                    for (DetailRequestBean b : mResourcesList) {
                        if (b.getWb_id() == wsbc.wbId) {
                            mResourcesList.remove(b);
                            mResourceMap.remove(b.getWb_id());
                            break;
                        }
                    }
                }
                // The size is read after the lock is released; the reset follows removal of the
                // last board.
                if (mResourcesList.size() == 0) {
                    setCurrentOwner("");
                    resetShare();
                }

            } else {
                setCurrentOwner("");
                resetShare();
            }
            // 刷新上层数据
            if (mStateListener != null) {
                mStateListener.onShareStateChange(BoardManagerControl.this);
            }
        });

        // A board started remotely. Its user becomes the owner, which resets local state if the
        // owner changed, and the board becomes current. Material with an id above 0 is queued for
        // details; an id of 0 is a blank board and is switched to at once.
        wsu.addServerRequestListener(this, "room.board.started", (method, data) -> {
            BoardLog.i(TAG, "ROOM_BOARD_STARTED, "+ method + ", data:" + data + ", meeting:" + meeting.hashCode());
            WsBoardCallback wsbc = JsonUtil.fromJson(data.toString(), WsBoardCallback.class);
            // 更新数据
            setCurrentOwner(wsbc.userId);
            // meeting here is the parameter of startMeeting, not the field, so the notice updates
            // the object given at registration even after stopMeeting clears the field.
            if (meeting != null) {
                meeting.boardOperatorId = wsbc.userId;
                meeting.isBoardStarted = true;
            }
            DetailRequestBean bean = new DetailRequestBean();
            bean.setId(wsbc.material_id);
            bean.setTitle(wsbc.title);
            bean.setWb_id(wsbc.wbId);
            long previousWbid = mCurrentWbid;
            mCurrentWbid = wsbc.wbId;
            if (previousWbid != mCurrentWbid){
                boardVideoBean = null;
            }
            // Flag 2 marks material whose details still have to be fetched. obtainDetails loads
            // them and then calls pageInfoChanged.
            if (bean.getId() > 0) {
                synchronized (mDetailList) {
                    mDetailList.add(bean);
                }
                synchronized (mResourcesList) {
                    if (mResourceMap.get(bean.getWb_id()) == null) {
                        mResourcesList.add(bean);
                        mResourceMap.put(bean.getWb_id(), bean);
                    }
                }
                bean.setConvert_flag(2);
                // 拉取资源详情
                obtainDetails();

            } else {
                // 空白板
                if (bean.getTitle() == null || bean.getTitle().isEmpty()) {
                    bean.setTitle("白板");
                }
                bean.setTotalPage(PAGE_SIZE);
                // Flag 3 is the value used for blank boards and for conversions reported finished.
                bean.setConvert_flag(3);
                switchWhiteboard(bean, false);
            }
        });

        // Page images of a material still being converted arrive in parts; see
        // receiveAppendResource.
        wsu.addServerRequestListener(this, "room.board.resource.append", (method, data) -> {
            BoardLog.i(TAG, "ROOM_BOARD_APPEND, "+ method + ", data:" + data);
            BoardServiceAppend bsa = JsonUtil.fromJson(data.toString(), BoardServiceAppend.class);

            receiveAppendResource(bsa);
        });

        // Clears the owner, which resets state if someone owned the share, and tells the listener.
        wsu.addServerRequestListener(this, "room.share.stop", (method, data) -> {
            BoardLog.i(TAG, "ROOM_SHARE_STOP, "+ method + ", data:" + data);
            WsBoardCallback wsbc = JsonUtil.fromJson(data.toString(), WsBoardCallback.class);
            setCurrentOwner("");
            if (mStateListener != null) {
                mStateListener.onShareStateChange(BoardManagerControl.this);
            }
        });

        // Runs only after all four listeners are in place.
        wsu.unlockNotify();

    }

    /**
     * Asks WebSocketUtils to drop this instance's listeners, using a null method, and then resets
     * state. isBusy is cleared so that a later meeting can send TIM data again.
     */
    public void stopMeeting() {
        BoardLog.i(TAG, "BoardManagerControl stopMeeting " + meeting);
        WebSocketUtils wsu = WebSocketUtils.getInstance();
        wsu.removeServerRequestListener(this, null);
        setCurrentOwner("");
        resetShare();
        currentOwner = "";
        meeting = null;
        setBusy(false);
    }

    /**
     * Returns to the no-share state: lists, page, queues, caches and the owner map are emptied,
     * and the Timer is stopped. mVectorOperateCountPerPage, the listeners and currentOwner are
     * kept. meeting.isBoardStarted is cleared only when no owner remains.
     */
    public void resetShare() {
        BoardLog.i(TAG, "resetShare");
        synchronized (mResourcesList) {
            mResourceMap.clear();
            mResourcesList.clear();
        }
        synchronized (mDetailList) {
            mDetailList.clear();
            currentObtainDetail = null;
        }

        mCurrentPage = null;
        mCurrentResourceBean = null;
        spaceWbIndex = 0;
        if (meeting != null && TextUtils.isEmpty(currentOwner)) {
            meeting.isBoardStarted = false;
        }

        mAppendResource = null;
        mCurrentPage = null;
        mCurrentResourceBean = null;
        mPreTimCacheBoardVector.clear();
        mPreServerCacheBoard1.clear();
        mAllCurrentBoardVector.clear();
        mCurrentWbid = 0;
        mPageIndex = 0;
        mIsNewBoard = false;
        isLoadingDefault = false;
        uplaodFiles = null;
        boardVideoBean = null;
        mPreMiaBoardVector.clear();
        vectorOwner.clear();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mListMap.clear();
    }

    /**
     * Applies a notice that carries new page images of a converting material. The notice must
     * match both the material id and the wb id of mAppendResource, or of the current resource when
     * this client started none.
     */
    private void receiveAppendResource(BoardServiceAppend bsa) {

        BoardLog.i(TAG, "receiveAppendResource");
        DetailRequestBean bean = mAppendResource;
        if (bean == null) {
            bean = mCurrentResourceBean == null ? null : mCurrentResourceBean;
        }
        if (bean != null && bean.getId() == bsa.getMaterial_id() && bean.getWb_id() == bsa.getWb_id()){
            ArrayList<DetailRequestBean.ImagesBean> imageBeans = bean.getImages();
            // New pages are added only when the part starts at most one page past what is held and
            // its image list has exactly end - start + 1 entries.
            if (imageBeans != null && bsa.getStart_page() <= imageBeans.size() + 1
                    && bsa.getImage_list() != null && bsa.getImage_list().size() > 0
                    && bsa.getImage_list().size() == (bsa.getEnd_page() - bsa.getStart_page() + 1)) {
                ArrayList<DetailRequestBean.ImagesBean> imgList = bsa.getImage_list();
                // Skips entries for pages already held. Example: with 3 images held and a part
                // covering pages 3 to 5, startIndex = 0 and the loop takes list indexes 1 and 2,
                // which are pages 4 and 5. A part starting at page 4 gives startIndex = -1, and
                // all its entries are added.
                int startIndex = imageBeans.size() - bsa.getStart_page();
                for (int i = startIndex + 1; i < bsa.getEnd_page() - bsa.getStart_page() + 1; i++) {
                    imageBeans.add(imgList.get(i));
                }
                Date curDate = new Date();
                if (bsa.isIs_finish()) {
                    bean.setConvert_flag(3);
                    if (mStateListener != null) {
                        mStateListener.onShareStateChange(BoardManagerControl.this);
                        mStateListener.onResourceChange(BoardManagerControl.this);
                    }
                } else {
                    // The 10 s gap is measured from the previous append notice, because
                    // lastDetailUpdateDate is set on every one. A steady flow of notices less than
                    // 10 s apart notifies only on finish.
                    if (curDate.getTime() - lastDetailUpdateDate.getTime() > 10000) {
                        if (mStateListener != null) {
                            mStateListener.onResourceChange(BoardManagerControl.this);
                        }
                    }
                }
                lastDetailUpdateDate = curDate;
                return;
            }
            // A finish notice whose pages could not be appended. If the page count already equals
            // end_page, the material is marked done; otherwise its details are fetched again.
            if (bsa.isIs_finish()) {
                if (imageBeans != null && imageBeans.size() == bsa.getEnd_page()) {
                    bean.setConvert_flag(3);
                    if (mStateListener != null) {
                        mStateListener.onResourceChange(BoardManagerControl.this);
                    }
                } else {
                    loadResource(bean, bean2 -> {
                        if (mStateListener != null) {
                            mStateListener.onResourceChange(BoardManagerControl.this);
                        }
                    });
                }
            }
        }

    }

    /**
     * Callback of loadResource. It receives the updated bean, or null when the request failed.
     */
    private interface LoadResourceHandler {
        void onFinishLoad(DetailRequestBean bean);
    }

    /**
     * Fetches one board's details over websocket and writes the title, page count, convert flag
     * and images into the given bean itself. The same object in mResourcesList and mResourceMap
     * therefore sees the update. With a null bean or a wb id of 0 or less, no request is made and
     * handler is not called.
     */
    private void loadResource(DetailRequestBean bean, LoadResourceHandler handler) {
        if (bean != null && bean.getWb_id() > 0) {

            WsBoardCallback wsbs = new WsBoardCallback();
            wsbs.wbId = bean.getWb_id();
            WebSocketUtils.getInstance().send("room.board.resource.get", wsbs, 0, new WebSocketUtils.OnWebRequestListener() {

                @Override
                public void onWebRequest(String method, JsonObject body) {
                    BoardLog.i(TAG, "loadResource success");
                    DetailRequestBean fullBean = JsonUtil.fromJson(body.toString(), DetailRequestBean.class);
                    // Without images, the board gets PAGE_SIZE pages like a blank board.
                    if (fullBean.getImages() != null) {
                        bean.setTotalPage(fullBean.getImages().size());
                    } else {
                        bean.setTotalPage(PAGE_SIZE);
                    }
                    if (fullBean.getTitle() != null) {
                        bean.setTitle(fullBean.getTitle());
                    } else {
                        bean.setTitle("白板");
                    }
                    bean.setConvert_flag(fullBean.getConvert_flag());
                    bean.setImages(fullBean.getImages());
                    if (handler != null) {
                        handler.onFinishLoad(bean);
                    }
                }

                @Override
                public void onWebRequestErr(int errNum, String method, String errStr) {
                    BoardLog.e(TAG, "loadResource, err:" + errNum + ", err:" +errStr);

                    if (handler != null) {
                        handler.onFinishLoad(null);
                    }
                }
            });

        }
    }

    /**
     * Loads queued boards one at a time: each completion removes its entry and calls this method
     * again for the next one. A failed entry stays at the head and is requested again on the next
     * call of this method. With an
     * empty queue, only listeners are notified.
     */
    private void obtainDetails() {

        BoardLog.i(TAG, "obtainDetails");
        // In the idle case the listener is told, so the UI can show the list once every detail has
        // loaded.
        if (mDetailList.size() == 0 && currentObtainDetail == null) {
            // 信息加载更新推送
            if (mStateListener != null) {
                mStateListener.onShareStateChange(BoardManagerControl.this);
            }

        } else {
            // Takes the head without removing it. Removal happens only after success; on failure
            // the head stays queued and no retry is scheduled here.
            currentObtainDetail = mDetailList.get(0);
            // 拉取详细数据
            if (currentObtainDetail != null) {
                loadResource(currentObtainDetail, bean -> {
                    if (bean != null) {
                        synchronized (mDetailList) {
                            for (DetailRequestBean b : mDetailList) {
                                // Matched by wb id, since the queue may hold a different object
                                // for the same board.
                                if (b.getWb_id() == bean.getWb_id()) {
                                    mDetailList.remove(b);
                                    break;
                                }
                            }
                            currentObtainDetail = null;
                        }
                        // The current resource may be the one just completed, so the page info is
                        // rechecked before the next entry is loaded.
                        pageInfoChanged();
                        // 下一个
                        obtainDetails();
                    } else {
                        currentObtainDetail = null;
                    }
                });
            }
        }

    }



    /**
     * Rebuilds mResourcesList from the server's board list, reusing known beans by wb id so that
     * their loaded details survive. Runs only when the list is empty or forceRefreshWbList is set.
     * retryTime counts earlier failures; called with 0, it makes up to three attempts.
     */
    private void loadDefaultResource(int retryTime) {

        if (mResourcesList.size() == 0 || forceRefreshWbList) {
            WebSocketUtils.getInstance().send("room.board.whiteboard.list.get", null, 0, new WebSocketUtils.OnWebRequestListener() {

                @Override
                public void onWebRequest(String method, JsonObject body) {
                    BoardLog.i(TAG, "loadDefaultResource success");
                    WhiteboardListBean wbb = JsonUtil.fromJson(body.toString(), WhiteboardListBean.class);
                    if (wbb.getWhiteboard_list() != null) {
                        ArrayList<WhiteboardListBean.WhiteboardInfoBean> beans = wbb.getWhiteboard_list();
                        int index = 0;
                        ArrayList<DetailRequestBean> detailList = new ArrayList<>();

                        for (WhiteboardListBean.WhiteboardInfoBean b : beans) {
                            // Unknown boards get fresh beans. Blank boards get PAGE_SIZE pages and
                            // flag 3; materials get flag 2 until their details are loaded.
                            if (mResourceMap.get(b.getId()) == null) {
                                DetailRequestBean detailBean = new DetailRequestBean();
                                detailBean.setTitle(b.getTitle());
                                detailBean.setWb_id(b.getId());
                                detailBean.setId(b.getMaterial_id());
                                if (detailBean.isPureWhiteboard()) {
                                    detailBean.setTotalPage(PAGE_SIZE);
                                    detailBean.setConvert_flag(3);
                                    if (detailBean.getTitle() == null || detailBean.getTitle().isEmpty()) {
                                        detailBean.setTitle("白板 ");
                                    }
                                } else {
                                    detailBean.setConvert_flag(2);
                                }
                                detailList.add(detailBean);
                            } else {
                                detailList.add(mResourceMap.get(b.getId()));
                            }
                        }
                        ArrayList<DetailRequestBean> apiList = new ArrayList<>();
                        synchronized (mResourcesList) {
                            mResourcesList.clear();
                            mResourcesList.addAll(detailList);
                            mResourceMap.clear();
                            for (DetailRequestBean b : mResourcesList) {
                                // Blank-board titles of the form "白板N" give their number. With
                                // "白板1" and "白板3", index ends at 3 and spaceWbIndex becomes 4. A
                                // title whose rest is not a number, including the default "白板 "
                                // whose rest is a space, throws in Integer.valueOf and is only
                                // logged.
                                if (b.isPureWhiteboard()) {
                                    String title =b.getTitle();
                                    if (title != null) {
                                        title =title.replace("白板", "");
                                        try {
                                            int num = Integer.valueOf(title);
                                            if (num > index) {
                                                index = num;
                                            }
                                        } catch (Exception e) {
                                            BoardLog.e(TAG, "" + e);
                                        }
                                    }
                                } else {
                                    // Materials not yet converted, or without images, are queued
                                    // for details. The queue below is replaced, not extended.
                                    if (!b.isSuccess() || b.getImages() == null || b.getImages().size() == 0) {
                                        apiList.add(b);
                                    }
                                }
                                mResourceMap.put(b.getWb_id(), b);
                            }
                        }
                        synchronized (mDetailList) {
                            mDetailList.clear();
                            mDetailList.addAll(apiList);
                        }
                        spaceWbIndex = index + 1;
                        forceRefreshWbList = false;
                        obtainDetails();
                    }
                }

                @Override
                public void onWebRequestErr(int errNum, String method, String errStr) {
                    BoardLog.e(TAG, "loadDefaultResource, err:" + errNum + ", err:" +errStr);
                    if (retryTime < 2) {
                        loadDefaultResource(retryTime + 1);
                    }
                }
            });
        }
    }

    /**
     * 检索是否有白板在远端
     */
    public void checkShareStatus() {

        // Aligns currentOwner with the meeting's operator; a change resets state. When a board is
        // running, it also forces the next list fetch and loads the current page snapshot. The
        // listener is told in every case.
        BoardLog.i(TAG, "checkShareStatus");
        String operator = "";
        if (meeting != null && meeting.isBoardStarted && !TextUtils.isEmpty(meeting.boardOperatorId)) {
            operator = meeting.boardOperatorId;
        }
        if (!operator.equals(currentOwner)) {
            setCurrentOwner(operator);
        }
        if (meeting != null && meeting.isBoardStarted) {
            forceRefreshWbList = true;
            // 拉取快照信息
            loadDefaultSnap();
        }

        if (mStateListener != null) {
            mStateListener.onShareStateChange(BoardManagerControl.this);
        }


    }

    public interface ShareControlHandler {
        void onFailed(int errNum, String errStr);
        void onSuccess();
    }

    /**
     * 停止所有白板的共享显示
     */
    public void stopShare(int timer, ShareControlHandler handler) {

        // If no board is started or canStopShare is false, nothing is sent and neither handler
        // method runs.
        if (meeting != null && meeting.isBoardStarted) {
            if (meeting.canStopShare()) {
                WebSocketUtils.getInstance().send("room.share.stop", null, 0, new WebSocketUtils.OnWebRequestListener() {

                    @Override
                    public void onWebRequest(String method, JsonObject body) {
                        boardVideoBean=null;
                        BoardLog.i(TAG, "stopShare");
                        setCurrentOwner("");
                        if (handler != null) {
                            handler.onSuccess();
                        }
                    }

                    @Override
                    public void onWebRequestErr(int errNum, String method, String errStr) {
                        BoardLog.e(TAG, "stopShare, err:" + errNum + ", err:" + errStr);
                        // Started with timer 0, this makes up to three requests in all; after the
                        // last failure the handler is told.
                        if (timer < 2) {
                            stopShare(timer + 1, handler);
                        } else if (handler != null) {
                            handler.onFailed(errNum, method);
                        }
                    }
                });
            }
        }

    }

    /**
     * Acts only when no resource is current or the current one belongs to a different board than
     * mCurrentPage. The resource is then looked up by the page's wb id. Listeners are told and
     * local vectors loaded only when a state listener is set.
     */
    public void pageInfoChanged() {
        BoardLog.i(TAG, "pageInfoChanged:" + mCurrentResourceBean);
        boolean isNew = mCurrentResourceBean == null || mCurrentPage == null || mCurrentResourceBean.getWb_id() != mCurrentPage.getWBID();
        if (!isNew) {
            // 无需进行数据刷新
            return;
        }
        if (mCurrentPage != null) {
            DetailRequestBean bean = mResourceMap.get(mCurrentPage.getWBID());
            if (bean != null) {
                mCurrentResourceBean = bean;
                mCurrentWbid = bean.getWb_id();
            }
            if (mStateListener != null) {
                mStateListener.onShareStateChange(BoardManagerControl.this);
                mStateListener.onResourceChange(BoardManagerControl.this);
                loadLocalVectors();
            }

        }

    }

    /**
     * 切换白板
     *
     * @param bean 白板资源列表
     */
    public void switchWhiteboard(DetailRequestBean bean, boolean isNew) {

        // Makes bean the current board when its pages are known: blank boards and materials with
        // images switch at once. Other materials are only queued for details, and this call does
        // not make them current. A null bean, a wb id of 0 or less, or the board already current
        // leaves everything as it is.
        BoardLog.i(TAG, "switchWhiteboard:" + JsonUtil.toJson(bean) + ", new:" + isNew);
        DetailRequestBean tmpCurrentResourceBean = mCurrentResourceBean;
        if (bean == null || bean.getWb_id() <= 0 || (tmpCurrentResourceBean != null && tmpCurrentResourceBean.getWb_id() == bean.getWb_id())) {
            BoardLog.i(TAG, "switchWhiteboard, todo resource upload");
        } else {

            if (bean.isPureWhiteboard() || (bean.getImages() != null && bean.getImages().size() > 0)) {
                synchronized (mResourcesList) {
                    if (mResourceMap.get(bean.getWb_id()) == null) {
                        mResourcesList.add(bean);
                        mResourceMap.put(bean.getWb_id(), bean);
                    }
                }
                mCurrentResourceBean = bean;
                mIsNewBoard = isNew;
                mCurrentWbid = bean.getWb_id();
                boardVideoBean = null;

                if (meeting != null && meeting.isShareOwner()){
                    // Only the share owner sends the page-1 switch.
                    onSwitchPage(1);
                }

                if (mStateListener != null) {
                    mStateListener.onShareStateChange(BoardManagerControl.this);
                    mStateListener.onResourceChange(BoardManagerControl.this);
                }

            } else {
                BoardLog.i(TAG, "switchWhiteboard, obtainDetails for resources");
                // 添加到待获取详情队列尾部
                synchronized (mDetailList) {
                    boolean hasSet = false;
                    // A wb id already in the queue is not queued twice.
                    for (DetailRequestBean b : mDetailList) {
                        if (b.getWb_id() == bean.getWb_id()) {
                            hasSet = true;
                            break;
                        }
                    }
                    if (!hasSet) {
                        mDetailList.add(bean);
                    }
                }
                // 更新信息
                obtainDetails();
            }

        }
    }


    /**
     * Deletes the board on display.
     */
    public void stopWhiteBoard(ShareControlHandler handler) {
        BoardLog.i(TAG, "stopWhiteBoard:" + mCurrentWbid);
        deleteResource(mCurrentWbid, 0 , handler);
    }

    /**
     * When only one board is left, deleting it stops the whole share instead.
     */
    public void deleteWhiteboard(DetailRequestBean bean, int timer, ShareControlHandler handler) {

        if (mResourcesList.size() > 1) {
            deleteResource(bean.getWb_id(), timer, handler);
        } else {
            stopShare(timer, handler);
        }

    }


    private void deleteResource(long wbId, int timer, ShareControlHandler handler) {

        // Without a started board the call returns without calling handler.
        if (meeting == null || !meeting.isBoardStarted) {
            return;
        }
        WsBoardStartReply wbs = new WsBoardStartReply();
        wbs.wbId = wbId;
        if (meeting != null) {
            wbs.roomCode = meeting.roomCode;
        }
        // The local list changes only after the server confirms. Started with timer 0, failures
        // retry until three requests have been made.
        WebSocketUtils.getInstance().send("room.board.stop", wbs, 0, new WebSocketUtils.OnWebRequestListener() {

            @Override
            public void onWebRequest(String method, JsonObject body) {
                BoardLog.i(TAG, "ROOM_BOARD_STOP, "+ method + ", data:" + body.toString());
                synchronized (mResourcesList) {
                    for (DetailRequestBean bean : mResourcesList) {
                        if (bean.getWb_id() == wbId) {
                            mResourcesList.remove(bean);
                            mResourceMap.remove(bean.getWb_id());
                            break;
                        }
                    }
                }
                // 刷新上层数据
                if (mStateListener != null) {
                    mStateListener.onShareStateChange(BoardManagerControl.this);
                }
                if (handler != null) {
                    handler.onSuccess();
                }
            }

            @Override
            public void onWebRequestErr(int errNum, String method, String errStr) {
                BoardLog.e(TAG, "ROOM_BOARD_STOP, err:" + errNum + ", err:" +errStr);
                if (timer < 2) {
                    deleteResource(wbId, timer + 1, handler);
                } else if (handler != null) {
                    handler.onFailed(errNum, method);
                }
            }
        });

    }



    /**
     * 新建空白白板
     */
    public void appendPureWhiteboard(ShareControlHandler handler, int totalPages) {

        // Allowed when no board runs yet or this user owns the share. The check fails when more
        // than four boards exist, so at most five exist after adding. spaceWbIndex rises before
        // the request, so a failed request still uses up its number. Error codes: 800 denied, 801
        // too many.
        BoardLog.i(TAG, "appendPureWhiteboard, total:" + totalPages);
        if (meeting != null && (!meeting.isBoardStarted || meeting.isShareOwner())) {
            if (mResourcesList.size() > 4) {
                if (handler != null) handler.onFailed(801, "appendPureWhiteboard exceed");
                return;
            }
            DetailRequestBean bean = new DetailRequestBean();
            spaceWbIndex = spaceWbIndex + 1;
            bean.setWb_id(0);
            bean.setTitle("白板" + spaceWbIndex);
            bean.setTotalPage(totalPages);
            bean.setConvert_flag(3);
            startNewWhiteboard(bean, 0, handler);
        } else {
            if (handler != null) handler.onFailed(800, "appendPureWhiteboard denied");
        }


    }

    /**
     * 添加普通白板
     */
    public void appendWhiteboard(DetailRequestBean bean, ShareControlHandler handler) {

        // Same permission rule as appendPureWhiteboard, but the limit is reached at four boards,
        // so at most four exist after adding.
        if (meeting != null && (!meeting.isBoardStarted || meeting.isShareOwner())) {
            if (mResourcesList.size() >= 4) {
                if (handler != null) handler.onFailed(801, "appendWhiteboard exceed");
                return;
            }
            startNewWhiteboard(bean, 0, handler);
        } else {
            if (handler != null) handler.onFailed(800, "appendWhiteboard denied");
        }
    }



    /**
     *开启一个新的白板
     */
    private void startNewWhiteboard(DetailRequestBean bean, int timer, ShareControlHandler handler) {
        // Asks the server to start the board. On success this user becomes the owner and the board
        // becomes current.
        BoardLog.i(TAG, "startNewWhiteboard");
        WsBoardStartParam bs = new WsBoardStartParam();
        bs.title = bean.getTitle();
        bs.material_id = bean.getId();
        // 真实白板的文件转换情况需要标识出来
        bs.is_material_converting = !bean.isSuccess();
        if (meeting != null) {
            bs.roomCode = meeting.roomCode;
        }
        WebSocketUtils.getInstance().send("room.board.start", bs, 0, new WebSocketUtils.OnWebRequestListener() {

            @Override
            public void onWebRequest(String method, JsonObject body) {
                BoardLog.i(TAG, "ROOM_BOARD_START, "+ method + ", data:" + body + ", meeting:" + meeting.hashCode());
                WsBoardStartReply wsb = JsonUtil.fromJson(body.toString(), WsBoardStartReply.class);
                // The owner is set before the bean is added, because an owner change runs
                // resetShare, which would otherwise wipe the new entry.
                setCurrentOwner(SettingUtils.getInstance().ownUid());

                bean.setWb_id(wsb.wbId);
                synchronized (mResourcesList) {
                    mResourcesList.add(bean);
                    mResourceMap.put(bean.getWb_id(), bean);
                }
                // Unconverted material is remembered, so later append notices find it even after
                // another board becomes current.
                if (!bean.isSuccess()) {
                    mAppendResource = bean;
                }
                if (meeting != null) {
                    meeting.isBoardStarted = true;
                    meeting.boardOperatorId = SettingUtils.getInstance().ownUid();
                }
                switchWhiteboard(bean, false);
                if (mStateListener != null) {
                    mStateListener.onShareStateChange(BoardManagerControl.this);
                }
                if (handler != null) {
                    handler.onSuccess();
                }
                // Loads a snapshot for the new board, now that isBoardStarted is set.
                checkShareStatus();
            }

            @Override
            public void onWebRequestErr(int errNum, String method, String errStr) {
                BoardLog.e(TAG, "ROOM_BOARD_START, fail:" + errNum + ", err:" + errStr);
                // Error 2003 is not retried; other errors retry until three requests have failed.
                if (errNum != 2003 ) {
                    if (timer < 2) {
                        startNewWhiteboard(bean, timer + 1, handler);
                        return;
                    }
                }
                if (handler != null) {
                    handler.onFailed(errNum, method);
                }
            }
        });
    }

    /**
     * Public entry to loadLocalVectors.
     */
    public void loadVectors() {
        loadLocalVectors();
    }

    /**
     * 每页的矢量数据，途经TIM与websocket发送
     */
    private final Map<String, List<BoardVectorBean>> mListMap = new HashMap<>();
    /**
     * mListMap holds each page's vectors in order, keyed "wbid_page". This map holds the same
     * page's vectors by id, for lookup and merging; selection entries use the key id + "sel".
     */
    private final Map<String, Map<String, BoardVectorBean>> mAllCurrentBoardVector = new HashMap<>();
    private final List<TimMsg> mPreServerCacheBoard1 = new ArrayList<>();

    /**
     * 待经TIM通道发送的矢量数据
     */
    private List<BoardVectorBean> mPreTimCacheBoardVector = new ArrayList<>();
    /**
     * Vectors TIM has accepted that still have to reach the server as websocket "vector"
     * operations; MyTimer2 sends them in batches.
     */
    private final List<BoardVectorBean> mPreMiaBoardVector = new ArrayList<>();

    /**
     * Vectors sent to the server per page key since the last snapshot. Above 50, MyTimer2 sends a
     * snapshot.
     */
    private final Map<String, Integer> mVectorOperateCountPerPage = new HashMap<>();

    private final Map<Object, OnVectorListener> mVectorListeners = new HashMap<>();

    /**
     * Maps the sender prefix of vector ids to the sender's nick. Filled from TIM messages and
     * cleared on remote page switches.
     */
    private Map<String, String> vectorOwner = new HashMap<>();

    /**
     * Handler of the thread that creates this instance; it runs the delayed page load of
     * sendTimSwitchPage.
     */
    private Handler handler = new Handler();
    private Runnable switchPageRun = null;
    public float defaultFontSize = 20;
    public int currentLineWidth = 2;
    public int currentPixelSize = 960;
    public String nickName = "";

    /**
     * Finds the nick of whoever sent a vector from the id part before the first underscore, so
     * "u1_50000" becomes "u1". Returns null when that sender is not known.
     */
    public String nickForVectorID(String VectorID){
        if (VectorID!=null&&VectorID.contains("_")){
            VectorID = VectorID.split("_")[0];
        }
        synchronized (vectorOwner) {
            String nick = vectorOwner.get(VectorID);
            if (nick != null) {
                return nick;
            }
        }
        return null;
    }

    /**
     * Only the first call after a reset does anything: page 1 is chosen and its snapshot fetched.
     */
    public void loadFirstPage() {
        if (mPageIndex == 0) {
            BoardLog.i(TAG, "loadFirstPage, page:" + mPageIndex);
            mPageIndex = 1;
            loadDefaultSnap();
        }
    }

    private boolean isLoadingDefault = false;

    /**
     * Fetches the page given by mPageIndex at send time. isLoadingDefault drops further calls
     * while one request is open, and is cleared on either result.
     */
    private void loadDefaultSnap() {
        BoardLog.i(TAG, "loadDefaultSnap, page:" + mPageIndex);
        if (isLoadingDefault) {
            BoardLog.i(TAG, "loadDefaultSnap triggered ignore");
            return;
        }
        isLoadingDefault = true;
        Map<String, Object> bss = new ArrayMap<>();
        if (meeting != null) {
            bss.put("room_code", meeting.roomCode);
            bss.put("wb_id", mCurrentWbid);
            bss.put("page_no", mPageIndex);
        }
        WebSocketUtils.getInstance().send("room.board.page.get", bss, 0, new WebSocketUtils.OnWebRequestListener() {

            @Override
            public void onWebRequest(String method, JsonObject body) {
                // mPageIndex is read again at reply time, so the reply counts as the current page
                // even if the page changed meanwhile.
                analysisPageInfo(body, mPageIndex);
                isLoadingDefault = false;
            }

            @Override
            public void onWebRequestErr(int errNum, String method, String errStr) {

                BoardLog.e(TAG, "loadDefaultSnap, err:" + errNum + ", err:" +errStr);
                isLoadingDefault = false;
            }
        });
    }

    /**
     * Shows the current page. A page already in mListMap, or any page of a new board, goes to
     * listeners at once after the media bean is recomputed. Any other page is fetched from the
     * server first.
     */
    private void loadLocalVectors() {
        String pageID = getCurPageID();
        BoardLog.i(TAG, "loadLocalVectors:" + pageID + ", newBoard:" + mIsNewBoard + ", cs:" + TimUtils.getStack());
        if (meeting == null){
            return;
        }
        if (mIsNewBoard || mListMap.get(pageID) != null){
            if (mCurrentPage != null) {
                synchronized (mVectorListeners) {
                    tryLoadMediaBean();
                    for (Object tag : mVectorListeners.keySet()) {
                        mVectorListeners.get(tag).onSwitchPage(mCurrentPage);
                    }
                }
            }
        } else {
            Map<String, Object> bss = new ArrayMap<>();
            if (meeting != null) {
                bss.put("room_code", meeting.roomCode);
                bss.put("wb_id", mCurrentWbid);
                bss.put("page_no", mPageIndex);
            }
            // An empty list marks the page as requested, so repeated calls do not fetch it again.
            // It is removed on error so that a later call can try again.
            mListMap.put(pageID, new ArrayList<>());
            WebSocketUtils.getInstance().send("room.board.page.get", bss, 0, new WebSocketUtils.OnWebRequestListener() {

                @Override
                public void onWebRequest(String method, JsonObject body) {
                    BoardLog.i(TAG, "loadLocalVectors, success:" + mPageIndex);
                    analysisPageInfo(body, mPageIndex);
                }

                @Override
                public void onWebRequestErr(int errNum, String method, String errStr) {
                    BoardLog.e(TAG, "loadLocalVectors, err:" + errNum + ", err:" +errStr);
                    synchronized (mListMap) {
                        mListMap.remove(pageID);
                    }
                }
            });
        }
    }

    /**
     * Number of loadPageVectors requests still open.
     */
    private int pageGetCount = 0;
    public int getPageGetCount() {
        return pageGetCount;
    }

    public void loadPageVectors(int page) {
        BoardLog.i(TAG, "loadPageVectors, page:" + page);
        Map<String, Object> bss = new ArrayMap<>();
        if (meeting != null) {
            bss.put("room_code", meeting.roomCode);
            bss.put("wb_id", mCurrentWbid);
            bss.put("page_no", page);
        }
        pageGetCount = pageGetCount + 1;
        WebSocketUtils.getInstance().send("room.board.page.get", bss, 0, new WebSocketUtils.OnWebRequestListener() {

            @Override
            public void onWebRequest(String method, JsonObject body) {
                BoardLog.i(TAG, "loadPageVectors, success:" + page);
                analysisPageInfo(body, page);
                pageGetCount = pageGetCount - 1;
            }

            @Override
            public void onWebRequestErr(int errNum, String method, String errStr) {
                BoardLog.e(TAG, "loadLocalVectors, " + page + " err:" + errNum + ", err:" +errStr);
                pageGetCount = pageGetCount - 1;
            }
        });
    }

    /**
     * Fetches a page's vectors newer than start. Each reply that still holds vectors and a
     * timestamp triggers the next call from analysisPageInfo, so fetching continues until a reply
     * is empty.
     */
    private void checkVectorMore(int page, long start) {
        BoardLog.i(TAG, "checkVectorMore:" + start);
        Map<String, Object> bss = new ArrayMap<>();
        if (meeting != null) {
            bss.put("room_code", meeting.roomCode);
            bss.put("wb_id", mCurrentWbid);
            bss.put("page_no", page);
            bss.put("start", start);
        }
        WebSocketUtils.getInstance().send("room.board.vector.get", bss, 0, new WebSocketUtils.OnWebRequestListener() {

            @Override
            public void onWebRequest(String method, JsonObject body) {
                BoardLog.i(TAG, "checkVectorMore, success:" + page);
                analysisPageInfo(body, page);
            }

            @Override
            public void onWebRequestErr(int errNum, String method, String errStr) {
                BoardLog.e(TAG, "checkVectorMore, " + page + " err:" + errNum + ", err:" +errStr);
            }
        });
    }

    /**
     * Applies a page reply from the server. Snapshot entries and then vector_list groups are
     * replayed in order into storage without per-vector listener calls. For the current page,
     * listeners get onSwitchPage at the end. An exception is logged and the rest of the reply is
     * skipped.
     */
    public synchronized void analysisPageInfo(JsonObject body, int page) {

        boolean isSwitchInfo = page == mPageIndex;
        BoardLog.i(TAG, "analysisPageInfo:" + page + ", switch:" + isSwitchInfo);
        try {
            long ts = 0;
            if (body.has("timestamp")) {
                ts = body.get("timestamp").getAsLong();
            }
            if (body.has("currpage")) {
                BoardSwitchPageBean bean = JsonUtil.fromJson(body.get("currpage").getAsJsonObject().toString(), BoardSwitchPageBean.class);
                if (isSwitchInfo){
                    // A reply for a different board or page than the one shown is discarded
                    // entirely; nothing from it is stored.
                    if (mCurrentPage != null && (mCurrentPage.getWBID() != bean.getWBID() || mCurrentPage.getCurPage() != bean.getCurPage())){

                        return;
                    }
                    // Without a current page, the reply's page is adopted, and storage below uses
                    // the new mPageIndex.
                    if (mCurrentPage == null ) {
                        switchToPage(bean);
                        page = mPageIndex;
                    }
                }
            }
            int snapLength = 0;
            int vectorLength = 0;
            if (body.has("snapshot") && !body.get("snapshot").isJsonNull()) {
                JsonArray jsonArrayList = body.getAsJsonArray("snapshot");
                snapLength = jsonArrayList.size();
                for (int i = 0; i < jsonArrayList.size(); i++) {
                    JsonObject tmp = jsonArrayList.get(i).getAsJsonObject();

                    String type = tmp.get("type").getAsString();
                    if (type.equals("remove")) {
                        BoardRemoveBean rm = JsonUtil.fromJson(tmp.toString(), BoardRemoveBean.class);
                        saveNewVec(page, rm);
                        continue;
                    }
                    if (type.equals("clear")) {
                        BoardClearBean bcb = JsonUtil.fromJson(tmp.toString(), BoardClearBean.class);
                        saveNewVec(page, bcb);
                        continue;
                    }
                    parseReceiveVector(page, type, tmp, false);
                }
            }
            if (body.has("vector_list")) {
                if (!body.get("vector_list").isJsonNull() ) {
                    JsonArray vectors = body.getAsJsonArray("vector_list");
                    vectorLength = vectors.size();
                    for (int i = 0; i < vectors.size(); i++) {
                        // vector_list holds groups of vectors, each group an array of its own.
                        JsonArray t2 = vectors.get(i).getAsJsonArray();
                        for (int j = 0; j < t2.size(); j++) {
                            JsonObject t = t2.get(j).getAsJsonObject();

                            String type = t.get("type").getAsString();
                            if (type.equals("remove")) {
                                BoardRemoveBean rm = JsonUtil.fromJson(t.toString(), BoardRemoveBean.class);
                                if (boardVideoBean != null && rm.getRmID().equalsIgnoreCase(boardVideoBean.getID())) {
                                    boardVideoBean = null;
                                }
                                saveNewVec(page, rm);
                                continue;
                            }
                            if (type.equals("clear")) {
                                BoardClearBean bcb = JsonUtil.fromJson(t.toString(), BoardClearBean.class);
                                boardVideoBean = null;
                                saveNewVec(page, bcb);
                                continue;
                            }

                            parseReceiveVector(page, type, t, false);
                        }
                    }
                }

                // Asks for vectors newer than this reply's timestamp; see checkVectorMore.
                if (vectorLength > 0 && ts > 0) {
                    checkVectorMore(page, ts);
                }

            }
            BoardLog.i(TAG, "analysisPageInfo:" + ts + ", snaps:" + snapLength + ", vectors:" + vectorLength);

            if (isSwitchInfo) {
                if (mCurrentPage != null) {
                    synchronized (mVectorListeners) {
                        for (Object tag : mVectorListeners.keySet()) {
                            mVectorListeners.get(tag).onSwitchPage(mCurrentPage);
                        }
                    }
                }
            }
        } catch (Exception e) {
            BoardLog.e(TAG, "analysisPageInfo err:", e);
        }
    }

    /**
     * Queues a clear for TIM, and saveNewVec empties the local page.
     */
    public void sendClearVector(int page, int resource) {
        BoardClearBean rm = new BoardClearBean();
        rm.setClearPage(page);
        rm.setResource(resource);
        rm.setID(genSendId());
        rm.setTs(serverTimeStamp());
        rm.setType("clear");
        addNewVector(rm);
    }

    /**
     * Drops vecId from the current page list and, when found there, from the unsent TIM queue.
     * From the id map only the "sel" entry for vecId is removed.
     */
    public void clearOneVector(String vecId) {

        String wb = String.valueOf(mCurrentWbid);
        String pid = String.valueOf(mPageIndex);
        List<BoardVectorBean> list = mListMap.get(wb + "_" + pid);
        Map<String, BoardVectorBean> map = mAllCurrentBoardVector.get(getCurPageID());
        BoardVectorBean clearBean = null;
        if (list != null) {
            for (BoardVectorBean b : list) {
                if (TextUtils.equals(vecId, b.getID())) {
                    clearBean = b;
                    break;
                }
            }
        }
        BoardLog.i(TAG, "clearOneVector:" + clearBean);
        if (clearBean != null) {
            if (list != null) {
                boolean bools = list.remove(clearBean);
                BoardLog.i(TAG, "clearOneVector b0" + bools);
            }
            if (mPreTimCacheBoardVector != null) {
                boolean bools = mPreTimCacheBoardVector.remove(clearBean);
                BoardLog.i(TAG, "clearOneVector b" + bools);
            }
        }
        if (map != null) {
            map.remove(vecId + "sel");
        }
    }

    /**
     * id is this operation's own id; rmId names the vector to remove.
     */
    public void onRemoveVectorById(String id, String rmId) {
        BoardRemoveBean rmb = new BoardRemoveBean();
        rmb.setRmID(rmId);
        rmb.setID(id);
        rmb.setTs(doubleServerTimeStamp());
        rmb.setType("remove");
        addNewVector(rmb);
    }

    /**
     * Sends an operation of the given type with a fresh send id, naming id in RmID. Locally it
     * goes through saveNewVec's BoardRemoveBean branch, because the object is of that class.
     */
    public void onAddVectorById(String type, String id) {
        BoardRemoveBean rmb = new BoardRemoveBean();
        rmb.setRmID(id);
        rmb.setID(genSendId());
        rmb.setTs(doubleServerTimeStamp());
        rmb.setType(type);
        addNewVector(rmb);
    }


    /**
     * Entry point for TIM messages. Page switches are applied, and the page is loaded even if
     * parsing failed; vector messages go to onReceiveRemoteVectors. Empty data is ignored.
     */
    public void onFromDataTim(String type, String vectors) {
        BoardLog.i(TAG, "onFromDataTim:type:" + type + ",data:" + vectors);
        if (!TextUtils.isEmpty(vectors)) {
            if (type.equalsIgnoreCase(TimMsg.TYPE_SWITCH_PAGE)){
                try {
                    BoardSwitchPageBean bean = JsonUtil.fromJson(vectors, BoardSwitchPageBean.class);
                    switchToPage(bean);
                    synchronized (vectorOwner) {
                        vectorOwner.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadLocalVectors();
            }else if (type.equalsIgnoreCase(TimMsg.TYPE_VECTOR)){
                onReceiveRemoteVectors( vectors);
            }
        }
    }

    public Application getApplication() {
        return mApp;
    }

    public void initApplication(Application mApp) {
        this.mApp = mApp;
    }


    /**
     * Turns a view x into a board x in -0.5..0.5, with 0 in the middle. The board width W can
     * differ from the view's centre width, so half the difference is added first. Example: W =
     * 1000, centre width 800 and x = 400 give (400 + 100) / 1000 - 0.5 = 0. Without a view the
     * result is 0.
     */
    public float translateToWBX(DoodleView doodleView,double x) {
        if (doodleView == null){
            return 0;
        }

        float whfloat = doodleView.mDefaultWBWidth;
        // For a width below 1, this block only records the time in lastTriggleWbUpdateDate; the
        // same width is still used below.
        if (whfloat < 1 && Util.getApp() != null) {
            if (mCurrentPage != null) {
                Long mNewDate = new Date().getTime();
                if (mNewDate - lastTriggleWbUpdateDate > 5) {
                    lastTriggleWbUpdateDate = mNewDate;
                }
            }
        }
        float result = (float) x + (whfloat - doodleView.getCenterWidth()) / 2;
        return  result / whfloat - 0.5f;
    }

    /**
     * Works like translateToWBX with the axis flipped, so the top of the board is +0.5. Example: H
     * = 600, centre height 600 and y = 0 give 0.5 - 0 = 0.5.
     */
    public float translateToWBY(DoodleView doodleView,double y) {
        if (doodleView == null){
            return 0;
        }

        float whfloat = doodleView.mDefaultWBHeight;
        if (whfloat < 1 && Util.getApp() != null) {
            if (mCurrentPage != null) {
                Long mNewDate = new Date().getTime();
                if (mNewDate - lastTriggleWbUpdateDate > 5) {
                    lastTriggleWbUpdateDate = mNewDate;
                }
            }
        }
        float result = (float) y + (whfloat - doodleView.getCenterHeight()) / 2;
        return 0.5f - result / whfloat;
    }

    private Long lastTriggleWbUpdateDate = 0L;

    /**
     * Converts a length, not a position, so no offset is added: 250 on a board 1000 wide gives
     * 0.25. Without a view the length comes back unchanged.
     */
    public float translateToWBWidth(DoodleView doodleView,float w) {
        if (doodleView ==null){
            return w;
        }

        float whfloat = doodleView.mDefaultWBWidth;
        if (whfloat < 1 && Util.getApp() != null) {
            if (mCurrentPage != null) {
                Long mNewDate = new Date().getTime();
                if (mNewDate - lastTriggleWbUpdateDate > 5) {
                    lastTriggleWbUpdateDate = mNewDate;
                }
            }
        }
        return w / whfloat;
    }

    /**
     * Same length conversion as translateToWBWidth, using the board height.
     */
    public float translateToWBHeight(DoodleView doodleView,float h) {
        if (doodleView ==null){
            return h;
        }
        float whfloat = doodleView.mDefaultWBHeight;
        if (whfloat < 1 && Util.getApp() != null) {
            if (mCurrentPage != null) {
                Long mNewDate = new Date().getTime();
                if (mNewDate - lastTriggleWbUpdateDate > 5) {
                    lastTriggleWbUpdateDate = mNewDate;
                }
            }
        }
        return h / whfloat;
    }

    /**
     * Maps a board x back to view units, scaled by the view's right edge and passed through toX.
     * The string round trip narrows the double to a float.
     */
    public float translateTextX(DoodleView doodleView,double x) {
        return doodleView.toX(Float.valueOf(""+((x + 0.5f) * doodleView.getRight())));
    }

    /**
     * Inverse of translateToWBY: (0.5 - y) times the centre height, plus half the gap between the
     * view bottom and that height. Example: bottom 700, centre height 600 and y = 0.5 give 0 + 50
     * = 50.
     */
    public float translateTextY(DoodleView doodleView,double y) {
        double h;
        h = doodleView.getCenterHeight();
        return Float.valueOf(""+((0.5f - y) * h  + ((doodleView.getBottom() - doodleView.getCenterHeight() ) / 2.0f)));
    }




    /**
     * Replays the current page list in order, so boardVideoBean ends as the last media item that
     * was not later cleared or removed.
     */
    private void tryLoadMediaBean() {
        boardVideoBean = null;
        if (mCurrentPage == null) {
            return;
        }
        List<BoardVectorBean> list = getCurrentPageBoard(mCurrentPage.getCurPage());
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                BoardVectorBean bean = list.get(i);
                if (bean.getType().equalsIgnoreCase("clear")) {
                    boardVideoBean = null;
                    continue;
                }
                if (bean.getType().equalsIgnoreCase("remove")) {

                    BoardRemoveBean rm = ((BoardRemoveBean) bean);
                    if (boardVideoBean != null && boardVideoBean.getID().equalsIgnoreCase(rm.getRmID())){
                        boardVideoBean = null;
                    }
                    continue;
                }
                if (bean.getType().equalsIgnoreCase("media")) {
                    boardVideoBean = (BoardVideoBean) bean;
                    continue;

                }
            }
        }

    }


    /**
     * Decodes one vector by type and merges it into storage for mCurrentWbid and the given page.
     * When onReceive is true, the merged entry from the id map goes to every listener. Cursors are
     * never stored, only passed on, and unknown types are ignored. Exceptions are logged.
     */
    public void parseReceiveVector(int page, String type, JsonObject t, boolean onReceive) {

        try {
            String wb = String.valueOf(mCurrentWbid);
            String pid = String.valueOf(page);
            if (mAllCurrentBoardVector.get(wb + "_" + pid) == null) {
                Map<String, BoardVectorBean> newMap = new HashMap<>();
                mAllCurrentBoardVector.put(wb + "_" + pid, newMap);
            }
            Map<String, BoardVectorBean> map = mAllCurrentBoardVector.get(wb + "_" + pid);
            BoardLog.v(TAG, "parseReceiveVector:" + (wb + "_" + pid) + ", vectorMap:" + map.size());

            if (type.equalsIgnoreCase("line") || type.equalsIgnoreCase("markerPen")) {
                BoardLineBean vb = JsonUtil.fromJson(t.toString(), BoardLineBean.class);
                saveNewVec(page, vb);
                // Listeners get the stored entry, which holds every point merged so far, not just
                // this message's part.
                BoardLineBean vectorBean = (BoardLineBean) map.get(vb.getID());
                if (onReceive && vectorBean != null) {
                    synchronized (mVectorListeners) {
                        for (Object tag : mVectorListeners.keySet()) {
                            mVectorListeners.get(tag).onReceiveVector(page, vectorBean);
                        }
                    }
                }
            } else if (type.equalsIgnoreCase("cursor")) {
                BoardCursorBean vb = JsonUtil.fromJson(t.toString(), BoardCursorBean.class);

                if (onReceive) {
                    synchronized (mVectorListeners) {
                        for (Object tag : mVectorListeners.keySet()) {
                            mVectorListeners.get(tag).onReceiveVector(page, vb);
                        }
                    }
                }
            } else if (type.equalsIgnoreCase("text")) {
                BoardTextBean vb = JsonUtil.fromJson(t.toString(), BoardTextBean.class);
                saveNewVec(page, vb);
                BoardTextBean vectorBean = (BoardTextBean) map.get(vb.getID());
                if (onReceive && vectorBean != null) {
                    synchronized (mVectorListeners) {
                        for (Object tag : mVectorListeners.keySet()) {

                            mVectorListeners.get(tag).onReceiveVector(page, vectorBean);
                        }
                    }
                }
            } else if (type.equalsIgnoreCase("image")) {
                BoardImageBean vb = JsonUtil.fromJson(t.toString(), BoardImageBean.class);
                saveNewVec(page, vb);
                BoardImageBean vectorBean = (BoardImageBean) map.get(vb.getID());
                if (onReceive && vectorBean != null) {
                    synchronized (mVectorListeners) {
                        for (Object tag : mVectorListeners.keySet()) {
                            mVectorListeners.get(tag).onReceiveVector(page, vectorBean);
                        }
                    }
                }
            } else if (type.equalsIgnoreCase("magnifier")) {
                BoardMagnifierBean vb = JsonUtil.fromJson(t.toString(), BoardMagnifierBean.class);
                saveNewVec(page, vb);
                BoardMagnifierBean vectorBean = (BoardMagnifierBean) map.get(vb.getID());
                if (onReceive && vectorBean != null) {
                    synchronized (mVectorListeners) {
                        for (Object tag : mVectorListeners.keySet()) {
                            mVectorListeners.get(tag).onReceiveVector(page, vectorBean);
                        }
                    }
                }
            } else if (type.equalsIgnoreCase("media")) {
                BoardVideoBean vb = JsonUtil.fromJson(t.toString(), BoardVideoBean.class);
                saveNewVec(page, vb);
                // The stored media entry becomes the page's current media item.
                boardVideoBean = (BoardVideoBean) map.get(vb.getID());
                if (onReceive && boardVideoBean != null) {
                    synchronized (mVectorListeners) {
                        for (Object tag : mVectorListeners.keySet()) {
                            mVectorListeners.get(tag).onReceiveVector(page, boardVideoBean);
                        }
                    }
                }
            } else if (type.equalsIgnoreCase("diagram")) {
                BoardDiagramBean vb = JsonUtil.fromJson(t.toString(), BoardDiagramBean.class);
                saveNewVec(page, vb);
                BoardDiagramBean vectorBean = (BoardDiagramBean) map.get(vb.getID());
                if (onReceive && vectorBean != null) {
                    synchronized (mVectorListeners) {
                        for (Object tag : mVectorListeners.keySet()) {
                            mVectorListeners.get(tag).onReceiveVector(page, vectorBean);
                        }
                    }
                }
            } else if (type.equalsIgnoreCase("sel")) {
                BoardSelBean bean = JsonUtil.fromJson(t.toString(), BoardSelBean.class);
                saveNewVec(page, bean);
                // Selections are stored under id + "sel", so they do not replace the vector they
                // select.
                BoardSelBean selBean = (BoardSelBean) map.get(bean.getID() + "sel");
                if (onReceive && selBean != null) {
                    synchronized (mVectorListeners) {
                        for (Object tag : mVectorListeners.keySet()) {
                            mVectorListeners.get(tag).onReceiveVector(page, selBean);
                        }
                    }
                }
            }
        } catch (Exception e) {
            BoardLog.e(TAG, "parseReceiveVector err:", e);
        }
    }

    /**
     * 接收用户从TIM发过来的信号操作
     */
    public void onReceiveRemoteVectors(String tim) {

        try {
            BoardTimBaseBean bean = JsonUtil.fromJson(tim, BoardTimBaseBean.class);
            String nick = bean.senderNick;
            BoardLog.i(TAG, "onReceiveRemoteVectors mCurrentWbid:" + mCurrentWbid + ",bean.getWbid:" + (bean != null ? bean.getWbid() : ""));
            if (bean.getWbid() != mCurrentWbid){
                return;
            }
            if (mCurrentPage == null) {
                BoardLog.e(TAG, "onReceiveRemoteVectors no pageInfo:" + mPageIndex);
                // With nothing shown yet, the sender's page is adopted and loaded as a whole. With
                // a page number already set but no page info, the batch is applied.
                if (mPageIndex == 0) {
                    mPageIndex = bean.getPage();
                    loadDefaultSnap();
                    return;
                }

            } else {
                // loadDefaultSnap requests mPageIndex, this client's own page, not the sender's.
                if (bean.getPage() != mCurrentPage.getCurPage()) {
                    loadDefaultSnap();
                    return;
                }
            }


            for (JsonElement ele : bean.getVectors()) {
                JsonObject t = JsonParser.parseString(ele.toString()).getAsJsonObject();

                String type = t.get("type").getAsString();
                // A clear empties the local page and tells listeners who cleared it.
                if (type.equalsIgnoreCase("clear")) {
                    BoardClearBean rmb = JsonUtil.fromJson(t.toString(), BoardClearBean.class);
                    saveNewVec(rmb);
                    boardVideoBean = null;
                    synchronized (mVectorListeners) {
                        for (Object tag : mVectorListeners.keySet()) {
                            mVectorListeners.get(tag).onClearBoard(nick);
                        }
                    }
                    continue;
                }


                if (type.equalsIgnoreCase("remove")) {
                    BoardRemoveBean rmbx = JsonUtil.fromJson(t.toString(), BoardRemoveBean.class);
                    saveNewVec(rmbx);
                    if (boardVideoBean != null && boardVideoBean.getID().equalsIgnoreCase(rmbx.getRmID())) {
                        boardVideoBean = null;
                    }

                    synchronized (vectorOwner) {
                        // The sender is noted under the removed vector's id.
                        vectorOwner.put(rmbx.getRmID(), nick);
                    }

                    synchronized (mVectorListeners) {
                        for (Object tag : mVectorListeners.keySet()) {
                            mVectorListeners.get(tag).onReceiveRemove(rmbx);
                        }
                    }
                    continue;
                }

                try {
                    BoardVectorBean vec = JsonUtil.fromJson(t.toString(), BoardVectorBean.class);
                    synchronized (vectorOwner) {
                        // Uses the sender prefix of the id, as nickForVectorID does; a failed
                        // parse only skips this note.
                        vectorOwner.put(vec.getID().split("_")[0], nick);
                    }
                } catch (Exception e) {
                }

                // Stored under mPageIndex, this client's page number, with listener calls.
                parseReceiveVector(mPageIndex, type, t, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public interface ShareStateListener {

        void onShareStateChange(BoardManagerControl control);

        void onResourceChange(BoardManagerControl control);

        void onShareError(BoardManagerControl control);

        /**
         * 显示进度条
         */
        void onUploadingProgress(int result);
    }

    /**
     * Called while the loops iterate mVectorListeners, so a callback that adds or removes a
     * listener changes the map during that iteration.
     */
    public interface OnVectorListener {

        void onSendError();

        void onReceiveVector(int page, BoardVectorBean bean);

        void onReceiveRemove(BoardRemoveBean bean);

        void onClearBoard(String nick);

        void onSwitchPage(BoardSwitchPageBean bean);
    }


    /**
     * isBusy gates sendTimVector; the call stack is logged to show who changed it.
     */
    public void setBusy(boolean busy) {
        BoardLog.i(TAG, "setBusy:" + busy + " cs:" + TimUtils.getStack());
        isBusy = busy;
    }

    /**
     * Merging and storing run on a background task, so the caller does not wait on the queue lock.
     */
    private void addNewVector(BoardVectorBean vector) {
        TaskHelper.get().doBackTask(() -> _addNewVector(vector));

    }
    /**
     * Appends a local vector to the TIM queue, merging it into the last entry when type and id
     * match, so a stroke sent point by point travels as few messages. A line or cursor entry gains
     * points until it holds 30: one with 12 points becomes 13, while one with 30 leaves the new
     * point as its own entry. Diagrams, texts and images merge through mergeFrom; other types are
     * always appended.
     */
    private void _addNewVector(BoardVectorBean vector) {

        BoardLog.d(TAG, "addNewVector:" + vector.toString());
        synchronized (mPreTimCacheBoardVector) {
            BoardVectorBean mLast = null;
            if (mPreTimCacheBoardVector.size() > 0) {
                mLast = mPreTimCacheBoardVector.get(mPreTimCacheBoardVector.size() - 1);
                String type = mLast.getType();
                if (type.equals(vector.getType())
                        && mLast.getID().equals(vector.getID())) {
                    if ("line".equals(type)
                            || "markerPen".equals(type)) {
                        if (mLast instanceof BoardLineBean && vector instanceof BoardLineBean) {
                            if (((BoardLineBean) mLast).getPath() != null) {
                                // Even when a new entry is started, the older entry takes the
                                // latest position, offset and time.
                                if (((BoardLineBean) mLast).getPath().size() >= 30) {
                                    BoardLog.d(TAG, "addNewVector add line:" + vector.getID());
                                    mPreTimCacheBoardVector.add(vector);
                                } else {
                                    BoardLog.d(TAG, "addNewVector append line:" + ((BoardLineBean) vector).getPath().size());
                                    ((BoardLineBean) mLast).getPath().addAll(((BoardLineBean) vector).getPath());
                                }
                            }
                            ((BoardLineBean) mLast).setX(vector.getX());
                            ((BoardLineBean) mLast).setY(vector.getY());
                            ((BoardLineBean) mLast).setOffset(((BoardLineBean) vector).getOffset());
                            ((BoardLineBean) mLast).setTs(vector.getTs());
                        } else {
                            mLast = null;
                        }
                    } else if ("cursor".equals(type)) {

                        if (mLast instanceof BoardCursorBean && vector instanceof BoardCursorBean) {
                            if (((BoardCursorBean) mLast).getPath().size() >= 30) {
                                BoardLog.d(TAG, "addNewVector add cursor:" + vector.getID());
                                mPreTimCacheBoardVector.add(vector);
                            } else {
                                BoardLog.d(TAG, "addNewVector append cursor");
                                ((BoardCursorBean) mLast).getPath().addAll(((BoardCursorBean) vector).getPath());
                            }
                            ((BoardCursorBean) mLast).setX(vector.getX());
                            ((BoardCursorBean) mLast).setY(vector.getY());
                            ((BoardCursorBean) mLast).setTs(vector.getTs());
                            ((BoardCursorBean) mLast).setEnd(vector.isEnd());
                        } else {
                            mLast = null;
                        }
                    } else if ("diagram".equals(type)) {

                        if (mLast instanceof BoardDiagramBean && vector instanceof BoardDiagramBean) {
                            ((BoardDiagramBean) mLast).mergeFrom(((BoardDiagramBean) vector));
                        } else {
                            mLast = null;
                        }
                    } else if ("text".equals(type)) {
                        if (mLast instanceof BoardTextBean && vector instanceof BoardTextBean) {
                            ((BoardTextBean) mLast).mergeFrom(((BoardTextBean) vector));
                        } else {
                            mLast = null;
                        }
                    } else if ("image".equals(type)) {
                        if (mLast instanceof BoardImageBean && vector instanceof BoardImageBean) {
                            ((BoardImageBean) mLast).mergeFrom(((BoardImageBean) vector));
                        } else {
                            mLast = null;
                        }
                    } else {
                        mLast = null;
                    }
                } else {
                    mLast = null;
                }
            }
            if (mLast == null) {
                BoardLog.i(TAG, "addNewVector add:" + vector.getID());
                mPreTimCacheBoardVector.add(vector);
            } else {
                // A merged entry carries the time of its newest part.
                mLast.setTs(vector.getTs());
            }
        }

        // Page switches are not page content and are kept out of the page store.
        if (!(vector instanceof BoardSwitchPageBean)) {
            saveNewVec(vector);
        }
    }

    /**
     * Stores under the page on display.
     */
    private void saveNewVec(BoardVectorBean vector) {
        saveNewVec(mPageIndex, vector);
    }

    /**
     * Merges a vector into page "mCurrentWbid_page". An id already stored is updated in place;
     * otherwise a new entry from the bean's factory is added to both mListMap and the id map.
     * Remove and clear are applied here too. Classes without a branch, such as cursors, switches
     * and plain BoardVectorBean objects, are not stored.
     */
    private void saveNewVec(int page, BoardVectorBean vector) {


        if (vector == null) {
            return;
        }

        String boardKey = mCurrentWbid + "_" + page;
        BoardLog.i(TAG, "saveNewVec:"+vector.getID()+" -> "+boardKey);
        synchronized (mListMap) {
            if (mAllCurrentBoardVector.get(boardKey) == null) {
                Map<String, BoardVectorBean> newMap = new HashMap<>();
                mAllCurrentBoardVector.put(boardKey, newMap);
            }
            if (mListMap.get(boardKey) == null) {
                mListMap.put(boardKey, new ArrayList<>());
            }

            BoardVectorBean mLast = null;
            BoardVectorBean lastOne;
            if (vector instanceof  BoardSelBean){
                lastOne = mAllCurrentBoardVector.get(boardKey).get(vector.getID()+"sel");
            }else{
               lastOne = mAllCurrentBoardVector.get(boardKey).get(vector.getID());
            }
            // Types without a branch below, such as magnifier, and entries of a different class
            // fall through to the insert step.
            if (lastOne != null) {
                if (lastOne.getType().equals("line")
                        || lastOne.getType().equalsIgnoreCase("markerPen")) {
                    if (lastOne instanceof BoardLineBean && vector instanceof BoardLineBean) {
                        // An offset moves the whole line, so it replaces the stored offset and
                        // leaves the points as they are.
                        if (((BoardLineBean) vector).getOffset() != null) {
                            ((BoardLineBean) lastOne).setOffset(((BoardLineBean) vector).getOffset());
                        } else {
                            List<JsonArray> pathList = ((BoardLineBean) lastOne).getPath();
                            List<JsonArray> mnewList = new ArrayList<>();
                            if (((BoardLineBean) vector).getPath() != null) {
                                mnewList = ((BoardLineBean) vector).getPath();
                            } else {
                                // A part without a path adds its own x, y and time as one point.
                                mnewList.add(addPath(((BoardLineBean) vector).getX(), ((BoardLineBean) vector).getY(), ((BoardLineBean) vector).getTs()));
                            }
                            long oldts = ((BoardLineBean) lastOne).getTs();
                            long newts = ((BoardLineBean) vector).getTs();
                            boolean invalidTs = false;
                            if (pathList == null) {
                                pathList = new ArrayList<>();
                            } else if (pathList.size() > 0) {
                                // Time of the newest stored point, taken from its third element
                                // when present.
                                if (pathList.get(pathList.size() - 1).size() > 2) {
                                    oldts = pathList.get(pathList.size() - 1).get(2).getAsLong();
                                }
                            }
                            if (newts <= oldts) {
                                invalidTs = true;
                            }
                            // After appending, the points are sorted by their third element, so a
                            // point that arrives late still ends up in its place.
                            pathList.addAll(mnewList);
                            if (invalidTs) {
                                BoardLog.i(TAG, "saveNewVec, invalid ts:" + newts + " -> " + oldts);
                            }
                            // 按点的时间戳排序
                            Collections.sort(pathList, (object1, object2) -> (int) (object1.get(2).getAsLong()- object2.get(2).getAsLong()));
                            ((BoardLineBean) lastOne).setPath(pathList);
                        }
                        mLast = lastOne;
                        mLast.setTs(vector.getTs());
                    }
                } else if (lastOne.getType().equals("text")) {
                    if (lastOne instanceof BoardTextBean && vector instanceof BoardTextBean) {
                        mLast = lastOne;
                        ((BoardTextBean) mLast).mergeFrom(((BoardTextBean) vector));
                    }
                }
                else if (lastOne.getType().equals("image")) {
                    if (lastOne instanceof BoardImageBean && vector instanceof BoardImageBean) {
                        mLast = lastOne;
                        ((BoardImageBean) mLast).mergeFrom(((BoardImageBean) vector));
                    }
                }
                else if (lastOne.getType().equals("media")) {
                    if (lastOne instanceof BoardVideoBean && vector instanceof BoardVideoBean) {
                        // Moving the media entry to the end keeps it last in page order, which is
                        // how tryLoadMediaBean finds the latest one.
                        mListMap.get(boardKey).remove(lastOne);
                        ((BoardVideoBean) lastOne).mergeFrom((BoardVideoBean) vector);
                        mListMap.get(boardKey).add((BoardVideoBean) lastOne);
                        mLast = lastOne;
                    }
                }
                else if (lastOne.getType().equals("diagram")){
                    if (lastOne instanceof BoardDiagramBean && vector instanceof BoardDiagramBean){
                        mLast = lastOne;
                        ((BoardDiagramBean) mLast).mergeFrom(((BoardDiagramBean) vector));
                    }
                }
                else if (lastOne.getType().equals("sel")){
                    if (lastOne instanceof BoardSelBean && vector instanceof BoardSelBean) {
                        mLast = lastOne;
                        if (mLast instanceof BoardSelBean){
                            ((BoardSelBean) mLast).mergeFrom(((BoardSelBean) vector));
                        }
                    }

                }

            }
            if (mLast == null) {
                Map<String, BoardVectorBean> map = mAllCurrentBoardVector.get(boardKey);
                List<BoardVectorBean> vectorList = this.mListMap.get(boardKey);
                if (vector instanceof BoardLineBean) {
                    BoardLineBean copyVector = BoardLineBean.newLine((BoardLineBean) vector);
                    if (copyVector != null) {

                        // A new line without a path gets one point from its x, y and time, so
                        // later merges always have a list to add to.
                        if (copyVector.getPath() == null) {
                            JsonArray point = addPath(copyVector.getX(), copyVector.getY(), copyVector.getTs());
                            List<JsonArray> mlist = new ArrayList<>();
                            mlist.add(point);
                            copyVector.setPath(mlist);
                        }
                        map.put(copyVector.getID(), copyVector);
                        vectorList.add(copyVector);
                    }

                } else if (vector instanceof BoardTextBean) {
                    BoardTextBean copyVector = BoardTextBean.newText((BoardTextBean) vector);
                    if (copyVector != null) {
                        map.put(copyVector.getID(), copyVector);
                        vectorList.add(copyVector);
                    }
                } else if (vector instanceof BoardImageBean) {
                    BoardImageBean copyVector = BoardImageBean.newImage((BoardImageBean) vector);
                    if (copyVector != null) {
                        map.put(copyVector.getID(), copyVector);
                        vectorList.add(copyVector);
                    }
                } else if (vector instanceof BoardVideoBean) {
                    BoardVideoBean copyVector = BoardVideoBean.newVideo((BoardVideoBean) vector);
                    if (copyVector != null) {
                        map.put(copyVector.getID(), copyVector);
                        vectorList.add(copyVector);
                    }
                } else if (vector instanceof BoardMagnifierBean) {
                    BoardMagnifierBean magnifierBean = BoardMagnifierBean.newMagnifier((BoardMagnifierBean) vector);
                    if (magnifierBean != null) {
                        map.put(magnifierBean.getID(), magnifierBean);
                        vectorList.add(magnifierBean);
                    }
                } else if (vector instanceof BoardDiagramBean) {
                    BoardDiagramBean copyVector = BoardDiagramBean.newDiagram((BoardDiagramBean) vector);
                    if (copyVector != null) {
                        map.put(copyVector.getID(), copyVector);
                        vectorList.add(copyVector);
                    }
                } else if (vector instanceof BoardRemoveBean) {
                    BoardRemoveBean rm = (BoardRemoveBean) vector;
                    // Only the first list entry with the id is removed.
                    map.remove(rm.getRmID());
                    for (int i = 0; i < vectorList.size(); i++) {
                        if (vectorList.get(i).getID().equals(rm.getRmID())) {
                            vectorList.remove(i);
                            break;
                        }
                    }
                    this.mListMap.put(boardKey, vectorList);
                }else if (vector instanceof BoardClearBean) {
                    // A clear empties the page in both stores.
                    map.clear();
                    vectorList.clear();
                }else if (vector instanceof BoardSelBean) {
                    BoardSelBean copyVector = BoardSelBean.newSel((BoardSelBean) vector);
                    if (copyVector != null) {
                        map.put(copyVector.getID()+"sel", copyVector);
                        vectorList.add(copyVector);
                    }
                }
            }

        }


    }

    /**
     * Moves a batch that TIM accepted into the websocket queue, again merging consecutive parts of
     * one line until the last entry holds 30 points. A text with the same id as the last entry
     * replaces it and goes to the end. A last entry without type or id is never merged into.
     */
    private void addVectorToMiaCache(List<BoardVectorBean> vector) {
        BoardLog.i(TAG, "addVectorToMiaCache start:"+mPageIndex+" -> "+(JsonUtil.toJson(mPreMiaBoardVector)+", vects:" + JsonUtil.toJson(vector)));
        synchronized (mPreMiaBoardVector) {
            for (BoardVectorBean bean : vector) {
                BoardVectorBean mLast = null;
                if (mPreMiaBoardVector.size() > 0) {

                    mLast = mPreMiaBoardVector.get(mPreMiaBoardVector.size() - 1);
                    if (mLast == null){
                        BoardLog.i(TAG, "addVectorToMiaCache, mLast null:" + mPreMiaBoardVector.size());
                    } else if (TextUtils.isEmpty(mLast.getType()) || TextUtils.isEmpty(mLast.getID())) {
                        BoardLog.i(TAG, "addVectorToMiaCache, mLast invalid:" + JsonUtil.toJson(mLast));
                        mLast = null;
                    } else if (mLast.getType().equals(bean.getType()) && mLast.getID().equals(bean.getID())) {

                        if (mLast.getType().equals("line") || mLast.getType().equals("markerPen")) {
                            if (mLast instanceof BoardLineBean && bean instanceof BoardLineBean) {

                                if (((BoardLineBean) mLast).getPath() != null) {
                                    if (((BoardLineBean) mLast).getPath().size() >= 30) {
                                        mPreMiaBoardVector.add(bean);
                                    } else {
                                        ((BoardLineBean) mLast).getPath().addAll(((BoardLineBean) bean).getPath());
                                    }
                                }
                                ((BoardLineBean) mLast).setX(bean.getX());
                                ((BoardLineBean) mLast).setY(bean.getY());
                                ((BoardLineBean) mLast).setTs(bean.getTs());
                            } else {
                                mLast = null;
                            }
                        } else if (mLast.getType().equals("text")) {
                            if (mLast instanceof BoardTextBean && bean instanceof BoardTextBean) {
                                mPreMiaBoardVector.remove(mLast);
                                mPreMiaBoardVector.add(bean);
                                continue;
                            }
                            mLast = null;
                        } else {
                            mLast = null;
                        }
                    } else {
                        mLast = null;
                    }
                }
                if (mLast == null) {
                    mPreMiaBoardVector.add(bean);
                }
            }
        }
        BoardLog.i(TAG, "addVectorToMiaCache end:"+mPageIndex+" -> "+(JsonUtil.toJson(mPreMiaBoardVector)));
    }



    /**
     * Negative sizes from dragging up or left are made positive. The font name in effect is
     * fontName. A null or empty bgColor is sent as "".
     */
    public BoardTextBean saveTextVector(String vecId, String text, String strColor, String fontName, double fontSize,int ps, float x, float y, int h, int w, String bgColor) {
        BoardLog.i(TAG, "saveTextVector, fontSize:"+fontSize);
        w = w < 0 ? -w : w;
        h = h < 0 ? -h : h;
        BoardTextBean tb = new BoardTextBean();
        tb.setFontName("Arial");
        tb.setFontSize(fontSize);
        tb.setText(text);
        // Size goes through the length conversions and position through the position conversions.
        tb.setH(translateToWBHeight(mDoodleView,h));
        tb.setW(translateToWBWidth(mDoodleView,w));
        tb.setColor(strColor);
        tb.setEnd(false);
        tb.setID(vecId);
        tb.setTs(serverTimeStamp());
        tb.setPs(ps);
        tb.setFontName(fontName);
        tb.setType("text");
        tb.setX(translateToWBX(mDoodleView,x));
        tb.setY(translateToWBY(mDoodleView,y));
        if (bgColor != null && bgColor.length() > 0) {
            tb.setBgColor(bgColor);
        }else {
            tb.setBgColor("");
        }
        addNewVector(tb);

        return tb;
    }

    /**
     * Looks up a text by id on the current page; returns null when the id is absent or the vector
     * is not a text.
     */
    public BoardTextBean textVectorByID(String vecId) {
        String pageID = getCurPageID();
        if (mAllCurrentBoardVector == null || mAllCurrentBoardVector.get(pageID) == null) {
            return null;
        }
        BoardVectorBean bean = mAllCurrentBoardVector.get(pageID).get(vecId);
        if (bean instanceof BoardTextBean) {
            return (BoardTextBean) bean;
        }

        return null;
    }

    /**
     * Board width from the view, or 512 when there is no view.
     */
    public float getWBWidth(){
        float w = 512;
        if (mDoodleView !=null) {
            BoardLog.i("getWBWidth",mDoodleView.mDefaultWBWidth+"");
            w = mDoodleView.mDefaultWBWidth;
        }
        return w;
    }

    /**
     * View scale, or 1 when there is no view.
     */
    public float getScale(){
        float s = 1;
        if (mDoodleView !=null) {
            BoardLog.i("getWBWidth","getDoodleScale "+mDoodleView.getDoodleScale());
            s = mDoodleView.getDoodleScale();
        }
        return s;
    }

    /**
     * Places a new image at half the canvas size, centred, with its aspect ratio kept. Example:
     * for an 800 x 600 canvas and a 400 x 100 image, the ratio 4 exceeds 800/600, so the image is
     * 400 wide and 100 * 800 / 400 / 2 = 100 high, at left 200 and top 250. Returns null without a
     * view.
     */
    public BoardImageBean addVectorImage(String url, Bitmap mResized) {

        if (mDoodleView != null) {
            float imageH = mResized.getHeight();
            float imageW = mResized.getWidth();
            float scale = (imageW) / (imageH);
            float centerWidth = mDoodleView.getCenterWidth();
            float centerHeight = mDoodleView.getCenterHeight();
            float finishWidth = centerWidth;
            float finishHeight = centerHeight;
            // 按比例缩放到画布一半大小
            if (scale > mDoodleView.getCenterWidth() / mDoodleView.getCenterHeight()) {
                finishHeight = imageH * centerWidth / imageW / 2;
                finishWidth = centerWidth / 2;
            } else {
                finishWidth = imageW * centerHeight / imageH / 2;
                finishHeight = centerHeight / 2;

            }

            float left = (centerWidth - finishWidth) / 2;
            float top = (centerHeight - finishHeight) / 2;
            // Makes sure the page has an id map before the image is stored.
            if (mAllCurrentBoardVector.get(getCurPageID()) == null) {
                Map<String, BoardVectorBean> newMap = new HashMap<>();
                mAllCurrentBoardVector.put(getCurPageID(), newMap);
            }
            BoardImageBean vector = new BoardImageBean();
            vector.setID(genSendId());
            vector.setType("image");
            vector.setTs(serverTimeStamp());
            vector.setH(translateToWBHeight(mDoodleView,finishHeight));
            vector.setW(translateToWBWidth(mDoodleView,finishWidth));
            vector.setX(translateToWBX(mDoodleView,left));
            vector.setY(translateToWBY(mDoodleView,top));

            vector.setUrl(url);
            vector.setEnd(true);
            addNewVector(vector);
            return vector;

        }

        return null;

    }

    /**
     * Resends an image with new geometry given in view units. Nothing happens when vecId is
     * unknown on the current page. The stored entry must be an image, since it is cast to one.
     */
    public void saveVectorImage(String vecId, float x, float y, float h, float w) {
        String pageID = getCurPageID();
        if (mAllCurrentBoardVector.get(pageID) == null) {
            Map<String, BoardVectorBean> newMap = new HashMap<>();
            mAllCurrentBoardVector.put(pageID, newMap);
        }
        BoardVectorBean vector = mAllCurrentBoardVector.get(pageID).get(vecId);

        if (vector != null) {
            BoardVectorBean copyVector = BoardImageBean.newImage((BoardImageBean) vector);
            if (copyVector != null) {
                ((BoardImageBean) copyVector).setH(translateToWBHeight(mDoodleView,h));
                ((BoardImageBean) copyVector).setW(translateToWBWidth(mDoodleView,w));
                copyVector.setTs(serverTimeStamp());
                ((BoardImageBean) copyVector).setX(translateToWBX(mDoodleView,x));
                ((BoardImageBean) copyVector).setY(translateToWBY(mDoodleView,y));
                addNewVector(((BoardImageBean) copyVector));
            }
        }

    }


    /**
     * Only height and width are converted to board units; x and y are stored as given.
     */
    public void saveVectorMagnifier(String vecId, float x, float y, float h, float w) {
        BoardMagnifierBean vector = new BoardMagnifierBean();
        vector.setH(translateToWBHeight(mDoodleView,h));
        vector.setW(translateToWBWidth(mDoodleView,w));
        vector.setTs(serverTimeStamp());
        vector.setX(x);
        vector.setY(y);
        vector.setID(vecId);
        addNewVector(vector);
    }

    // 保存线条移动后的偏移
    public void saveVectorMoveLine(String vecId, float x, float y) {
        // The current page must already have an id map. x and y are a displacement, so they are
        // converted as lengths. The resulting offset replaces the stored one in saveNewVec.
        BoardVectorBean vector = mAllCurrentBoardVector.get(getCurPageID()).get(vecId);
        if (vector instanceof BoardLineBean) {
            float left = translateToWBWidth(mDoodleView,x);
            float top = translateToWBHeight(mDoodleView,y);
            List<Float> offset = new ArrayList<>();
            offset.add(left);
            offset.add(top);
            BoardLineBean move = new BoardLineBean();
            move.setEnd(true);
            move.setPixel(((BoardLineBean) vector).getPixel());
            move.setPs(((BoardLineBean) vector).getPs());
            move.setColor(((BoardLineBean) vector).getColor());
            move.setID(String.valueOf(vecId));
            move.setTs(serverTimeStamp());
            move.setType(((BoardLineBean) vector).getType());
            move.setOffset(offset);
            addNewVector(move);
        }
    }

    // 保存移动后的图形
    public void saveVectorMoveShape(String vecId, float x, float y, List<PointF> pointFList,float scale) {
        // Rebuilds the stored diagram with moved points and a new position. Its stored width and
        // height are already in board units and are only multiplied by scale. The current page
        // must already have an id map.
        BoardVectorBean vector = mAllCurrentBoardVector.get(getCurPageID()).get(vecId);
        if (vector instanceof BoardDiagramBean) {
            List<JsonArray> path = new ArrayList<>();
            for (PointF point : pointFList) {
                path.add(addPath(translateToWBX(mDoodleView,point.x), translateToWBY(mDoodleView, point.y)));
            }
            BoardDiagramBean bean = new BoardDiagramBean();
            bean.mergeFrom(((BoardDiagramBean) vector));
            bean.setTs(serverTimeStamp());
            bean.setX(translateToWBX(mDoodleView,x));
            bean.setY(translateToWBY(mDoodleView,y));
            bean.setH(Math.abs(((BoardDiagramBean) vector).getH()*scale));
            bean.setW(Math.abs(((BoardDiagramBean) vector).getW()*scale));
            bean.setPoints(path);
            addNewVector(bean);

        }
    }



    /**
     * Adds one point per call, time-stamped with server time; _addNewVector and saveNewVec join
     * calls with the same vecId into one stroke. paintSmooth selects the type markerPen.
     */
    public void saveVectorLine(String vecId, String strColor, boolean paintSmooth, float x, float y, boolean isEnd) {
        float left = translateToWBX(mDoodleView,x);
        float top = translateToWBY(mDoodleView,y);
        long ts = serverTimeStamp();
        List<JsonArray> path = new ArrayList<>();
        path.add(addPath(left, top, ts));
        BoardLineBean line = new BoardLineBean();

        line.setEnd(isEnd);
        line.setPixel(currentLineWidth);
        line.setPs(currentPixelSize);
        line.setColor(strColor);
        line.setID(String.valueOf(vecId));
        line.setTs(ts);
        line.setType(paintSmooth ? "markerPen" : "line");
        line.setX(left);
        line.setY(top);
        line.setPath(path);
        addNewVector(line);
    }

    // 保存图形
    public void saveVectorShape(String vecId, IDoodleShape shape , String strColor, float x1, float y1, float x2, float y2, List<PointF> points) {

        // Shape points carry no time, unlike line points.
        long ts = serverTimeStamp();
        List<JsonArray> path = new ArrayList<>();
        for (PointF point : points) {
            path.add(addPath(translateToWBX(mDoodleView,point.x), translateToWBY(mDoodleView,point.y)));
        }
        float w = x2 - x1;
        float h = y2 - y1;
        // A circle is forced into a square of side min(|w|, |h|), centred on the drawn box.
        // Example: (0,0) to (100,60) gives side 60, left 20 and top 0. Other kinds keep w and h,
        // which are negative when the drag went up or left.
        if (TextUtils.equals(shape.getKind(), "circle")) {
            h = Math.min(Math.abs(w), Math.abs(h));
            float left = (x2 + x1) / 2 - h / 2;
            float top  = (y2 + y1) / 2 - h / 2;
            x1 = left;
            y1 = top;
            w = h;
        }
        BoardDiagramBean diagram = new BoardDiagramBean();
        diagram.setKind(shape.getKind());
        diagram.setPixel(currentLineWidth);
        diagram.setPs(currentPixelSize);
        diagram.setColor(strColor);
        diagram.setID(String.valueOf(vecId));
        diagram.setTs(ts);
        diagram.setX(translateToWBX(mDoodleView,x1));
        diagram.setY(translateToWBY(mDoodleView,y1));
        diagram.setH(translateToWBHeight(mDoodleView,h));
        diagram.setW(translateToWBWidth(mDoodleView,w));
        diagram.setPoints(path);
        addNewVector(diagram);
    }

    /**
     * Sends a bare type and id without a time. saveNewVec stores nothing for it, since it is a
     * plain BoardVectorBean.
     */
    public void saveVectorSel(String type,String id){
        BoardVectorBean rm = new BoardVectorBean();
        rm.setType(type);
        rm.setID(id);
        addNewVector(rm);
    }


    /**
     * Cursor points go out over TIM only and are not stored locally.
     */
    public void saveVectorCursor(String vecId, float x, float y, boolean isEnd) {

        float left = translateToWBX(mDoodleView,x);
        float top = translateToWBY(mDoodleView,y);
        long ts = serverTimeStamp();
        List<JsonArray> path = new ArrayList<>();
        path.add(addPath(left, top, ts));
        BoardCursorBean cursor = new BoardCursorBean();

        cursor.setRotation(0);
        cursor.setH(0f);
        cursor.setUrl("");
        cursor.setW(0f);
        cursor.setColor("");
        cursor.setID(String.valueOf(vecId));
        cursor.setTs(ts);
        cursor.setEnd(isEnd);
        cursor.setType("cursor");
        cursor.setX(left);
        cursor.setY(top);
        cursor.setPath(path);
        addNewVector(cursor);
    }


    /**
     * Announces a switch to pageIndex of the current board, first sending the page being left as a
     * snapshot. Valid pages run from 1 to the image count, or to PAGE_SIZE for boards without
     * images; any other value returns after the snapshot. The switch waits in the TIM queue, and
     * mCurrentPage changes only when TIM confirms, unless no page was set yet.
     */
    public void onSwitchPage(int pageIndex) {
        DetailRequestBean resource = mCurrentResourceBean;
        BoardLog.i(TAG, "onSwitchPage:" + pageIndex + " res:" + resource);
        sendMiaSnapsHotVector(getCurPageID());

        BoardSwitchPageBean bean = new BoardSwitchPageBean();
        bean.setCurPage(pageIndex);
        if (resource != null) {
            bean.setResource(resource.getId());
        }
        bean.setWBID(mCurrentWbid);
        bean.setID(String.valueOf(genSendId()));
        bean.setTs(serverTimeStamp());
        bean.setType("switchPage");
        if (resource != null && resource.getImages() != null && resource.getImages().size() > 0) {
            if (pageIndex <= 0 || pageIndex > resource.getImages().size()) {
                return;
            }
            bean.setTotalPage(resource.getImages().size());

            // Image pages take the size and URL of image pageIndex - 1, because pages count from
            // 1.
            bean.setW(resource.getImages().get(pageIndex - 1).getWidth());
            bean.setH(resource.getImages().get(pageIndex - 1).getHeight());
            bean.setUrl(resource.getImages().get(pageIndex - 1).getFile_url());
            bean.setImageMode(true);
        } else {
            if (pageIndex <= 0 || pageIndex > PAGE_SIZE) {
                return;
            }
            bean.setTotalPage(PAGE_SIZE);
            bean.setW(Param.SCREEN_W);
            bean.setH(Param.SCREEN_H);
            bean.setUrl("");

            bean.setImageMode(false);
        }
        // With no page yet, the page is set at once so that the view has something to show.
        if (mCurrentPage == null) {
            setSwitchPage(bean);
            String pageID = getCurPageID();
            if (mIsNewBoard && mListMap.get(pageID) == null) {
                mListMap.put(pageID, new ArrayList<>());
            }
        }
        // Latest requested page; sendTimSwitchPage compares it with the confirmed one.
        mSendingPage = bean;
        addNewVector(bean);
        // 更新远端
        restartTimer();
    }

    /**
     * 切换页面处理
     *
     * @param bean
     */
    public void switchToPage(BoardSwitchPageBean bean) {
        // Shows a page received from elsewhere. Unsent local vectors are dropped; the page, board
        // and page size are updated; and the media item is reset when the board or page changes.
        // pageInfoChanged then aligns the resource, and the Timer is started if it is not running.
        BoardLog.i(TAG, "switchToPage:" + bean.getCurPage() + " from " + mCurrentWbid);
        clearView();
        long previousWbid = mCurrentWbid;
        int previousPageIndex = mPageIndex;
        mPageIndex = bean.getCurPage();
        setSwitchPage(bean);
        mCurrentWbid = bean.getWBID();

        if (previousWbid != mCurrentWbid){
            mIsNewBoard = false;
        }

        if (previousWbid != mCurrentWbid || previousPageIndex != mPageIndex){
            boardVideoBean = null;
        }
        String pageID = getCurPageID();

        // A new board starts its pages empty instead of fetching them.
        if (mIsNewBoard) {
            if (mListMap.get(pageID) == null) {
                mListMap.put(pageID, new ArrayList<>());
            }
        }
        if (mVectorOperateCountPerPage.get(pageID) == null) {
            mVectorOperateCountPerPage.put(pageID,0);
        }
        pageInfoChanged();
        startTimer();
    }

    /**
     * Blank boards report their set page count and materials their image count. Otherwise the
     * page's own count is used, or 1.
     */
    public int currentResourceTotalPage() {
        if (mCurrentResourceBean != null) {
            if (mCurrentResourceBean.isPureWhiteboard()) {
                return mCurrentResourceBean.getTotalPage();
            } else if (mCurrentResourceBean.getImages() != null) {
                return mCurrentResourceBean.getImages().size();
            }
        }
        if (mCurrentPage != null) {
            return mCurrentPage.getTotalPage();
        }
        return 1;
    }

    public BoardSwitchPageBean getCurrentSwitchPage() {
        return mCurrentPage;
    }

    private String getCurPageID() {
        return mCurrentWbid + "_" + mPageIndex;
    }

    public List<BoardVectorBean> getCurrentPageBoard(int pageIndex) {
        List<BoardVectorBean> list = mListMap.get(mCurrentWbid + "_" + pageIndex);
        if (list != null) {
            return list;
        }
        return null;
    }

    /**
     * A new list replaces the TIM queue, dropping every unsent vector.
     */
    public void clearView() {
        BoardLog.i(TAG, "clearView");
        if (mPreTimCacheBoardVector != null)
            mPreTimCacheBoardVector = new ArrayList<>();
        if (mPreServerCacheBoard1 != null && !mPreServerCacheBoard1.isEmpty()) {
            mPreServerCacheBoard1.clear();
        }
    }

    /**
     * Retry counters, one for websocket page switches and one shared by both TIM send paths.
     */
    int mMiaCount = 0;
    int mSendCount = 0;


    /**
     * Posts the switch to the server first, and sends it over TIM only after the server accepts.
     * On failure it resends; counting from 0, four sends are made in all before it gives up.
     */
    private void sendMiaSwitchPage(BoardSwitchPageBean bean) {
        BoardLog.i(TAG, "sendMiaSwitchPage bean:" + bean);
        Map<String, Object> bss = new ArrayMap<>();
        if (meeting != null) {
            bss.put("room_code", meeting.roomCode);
            bss.put("wb_id", mCurrentWbid);
            bss.put("type", "switchpage");
            bss.put("timestamp", serverTimeStamp());
            bss.put("page_no", bean.getCurPage());
            bss.put("content", bean);
        }
        WebSocketUtils.getInstance().send("room.board.operation", bss, 0, new WebSocketUtils.OnWebRequestListener() {

            @Override
            public void onWebRequest(String method, JsonObject body) {
                BoardLog.i(TAG, "sendMiaSwitchPage method = " + method+ " success");
                // TIM通道
                sendTimSwitchPage(bean);
                mMiaCount = 0;
            }

            @Override
            public void onWebRequestErr(int errNum, String method, String errStr) {
                BoardLog.e(TAG, "sendMiaSwitchPage code:" + errNum + " err:" +method+" werr:" +  errStr);
                if (mMiaCount < 3) {
                    sendMiaSwitchPage(bean);
                }else {
                    mMiaCount = 0;
                }
                mMiaCount++;
            }
        });
    }

    /**
     * Every 100 ms: sends the next TIM batch.
     */
    class MyTimer1 extends TimerTask {
        @Override
        public void run() {
            sendTimVector();
        }
    }

    /**
     * Every second, this task does three things. It sends queued websocket vectors unless a batch
     * is still open. It frees the open flag after more than 10 ticks without a reply. It sends a
     * snapshot once more than 50 vectors have been sent for the current page.
     */
    class MyTimer2 extends TimerTask {
        @Override
        public void run() {
            if (mPreMiaBoardVector.size() > 0 && !isSendingVectorToMia) {
                BoardLog.i(TAG, "sendMiaVector, page:" + mPageIndex + " -> " + mPreMiaBoardVector.size());
                isSendingVectorToMia = true;
                sendingVectorToMiaCounter = 0;
                // The queue is copied and emptied under its lock, so drawing can continue while
                // the batch is sent.
                List<BoardVectorBean> mValue = new ArrayList<>();
                synchronized (mPreMiaBoardVector) {
                    mValue.addAll(mPreMiaBoardVector);
                    mPreMiaBoardVector.clear();
                    for (BoardVectorBean bar:mValue) {
                        BoardLog.i(TAG, "sendMiaVector vector type:" + bar.getType());
                    }
                }
                sendMiaServerVector(mValue, 0);
            }else if (isSendingVectorToMia) {
                BoardLog.i(TAG, "sendMiaVector, sending:" + sendingVectorToMiaCounter);
                sendingVectorToMiaCounter++;
                if (sendingVectorToMiaCounter > 10) {
                    sendingVectorToMiaCounter = 0;
                    isSendingVectorToMia = false;
                }
            }
            String pageID = getCurPageID();
            Integer count = mVectorOperateCountPerPage.get(pageID);
            if (count != null && count.intValue() > 50) {
                BoardLog.i(TAG, "send vector count:" + mVectorOperateCountPerPage);
                sendMiaSnapsHotVector(pageID);
            }
        }
    }
    // 将当前页的矢量数据作为快照发送到服务端
    private synchronized void sendMiaSnapsHotVector(String pageID) {
        List<BoardVectorBean> list = new ArrayList<>();
        synchronized (mListMap) {
            List<BoardVectorBean> pageVectors = mListMap.get(pageID);
            BoardLog.e(TAG, "sendMiaSnapsHotVector:"+pageID+" -> "+(pageVectors==null?"null":pageVectors.size()));
            if (pageVectors == null) {
                return;
            }
            for (BoardVectorBean bean : pageVectors) {
                BoardVectorBean copyVector;
                if (bean instanceof BoardLineBean) {
                    copyVector = BoardLineBean.newLine((BoardLineBean) bean);
                    if (copyVector != null){
                        list.add(copyVector);
                    }
                } else if (bean instanceof BoardTextBean) {
                    copyVector = BoardTextBean.newText((BoardTextBean) bean);
                    if (copyVector != null) {
                        list.add(copyVector);
                    }
                } else if (bean instanceof BoardImageBean) {
                    copyVector = BoardImageBean.newImage((BoardImageBean) bean);
                    if (copyVector != null) {
                        list.add(copyVector);
                    }
                }
            }
        }
        Map<String, Object> bss = new ArrayMap<>();
        if (meeting != null) {
            bss.put("room_code", meeting.roomCode);
            bss.put("wb_id", mCurrentWbid);
            bss.put("type", "snapshot");
            bss.put("timestamp", serverTimeStamp());
            bss.put("page_no", mPageIndex);
            bss.put("content", list);
        }
        WebSocketUtils.getInstance().send("room.board.operation", bss, 0, new WebSocketUtils.OnWebRequestListener() {

            @Override
            public void onWebRequest(String method, JsonObject body) {
                mVectorOperateCountPerPage.put(pageID, 0);
            }

            @Override
            public void onWebRequestErr(int errNum, String method, String errStr) {
            }
        });
    }

    /**
     * Sends with the board and page current at send time. Up to three attempts are made
     * (attempt = 0, 1, 2); after the last failure the batch is dropped and a new one may start.
     */
    private synchronized void sendMiaServerVector(List<BoardVectorBean> list, int attempt) {
        Map<String, Object> bss = new ArrayMap<>();
        if (meeting != null) {
            bss.put("room_code", meeting.roomCode);
            bss.put("wb_id", mCurrentWbid);
            bss.put("type", "vector");
            bss.put("timestamp", serverTimeStamp());
            bss.put("page_no", mPageIndex);
            bss.put("content", list);
        }
        WebSocketUtils.getInstance().send("room.board.operation", bss, 0, new WebSocketUtils.OnWebRequestListener() {

            @Override
            public void onWebRequest(String method, JsonObject body) {
                BoardLog.i(TAG, "sendMiaServerVector:" + list.size());
                // Counts the batch toward the snapshot threshold of the page shown at reply time.
                updateOperatorCount(list.size());
                isSendingVectorToMia = false;
            }

            @Override
            public void onWebRequestErr(int errNum, String method, String errStr) {
                BoardLog.e(TAG, "sendMiaServerVector, err:" + errNum + ", err:" +errStr);

                if (attempt < 2){
                    sendMiaServerVector(list,attempt + 1);
                } else {
                    isSendingVectorToMia = false;
                }

            }
        });
    }

    /**
     * Adds to the counter of the page current now; a missing counter starts at 0.
     */
    private void updateOperatorCount(int added) {
        String pageID = getCurPageID();
        Integer count = mVectorOperateCountPerPage.get(pageID);
        if (count == null) {
            count = 0;
        }
        BoardLog.i(TAG, "updateOperatorCount:"+ pageID + ", " + count+" -> "+(count+added));
        count = count + added;
        mVectorOperateCountPerPage.put(getCurPageID(), count);
    }

    /**
     * Sends a switch over TIM after the server has it. Pending websocket vectors are dropped and
     * mPageIndex changes before the send, so later vectors belong to the new page. The switch bean
     * stays at the head of the TIM queue, with isBusy set, until TIM confirms.
     */
    private void sendTimSwitchPage(BoardSwitchPageBean bean) {
        BoardLog.i(TAG, "sendTimSwitchPage bean:" + bean);
        TimSwitchPageDataBaseBean kick = new TimSwitchPageDataBaseBean();
        kick.setType(TimMsg.TYPE_SWITCH_PAGE);
        kick.setData(bean);
        mPreMiaBoardVector.clear();
        mPageIndex = bean.getCurPage();
        boolean isSend = TimUtils.getInstance().sendVectors( JsonUtil.toJson(kick), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                setBusy(false);
                // On the fourth failure in a row, the sender is held busy and listeners get
                // onSendError. The queue then stops until setBusy(false) is called, for example by
                // stopMeeting.
                if (mSendCount >= 3) {
                    setBusy(true);
                    synchronized (mVectorListeners) {
                        for (Object tag : mVectorListeners.keySet()) {
                            mVectorListeners.get(tag).onSendError();
                        }
                    }
                    mSendCount = 0;
                }
                mSendCount = mSendCount+ 1;
            }

            @Override
            public void onSuccess() {

                BoardLog.i(TAG, "sendTimSwitchPage busy:" + isBusy + ", caches:" + mPreTimCacheBoardVector.size());
                // The switch leaves the queue only now, which unblocks the vectors behind it.
                mPreTimCacheBoardVector.remove(bean);
                setSwitchPage(bean);
                setBusy(false);
                if (mAllCurrentBoardVector.get(getCurPageID()) == null) {
                    Map<String, BoardVectorBean> newMap = new HashMap<>();
                    mAllCurrentBoardVector.put(getCurPageID(), newMap);
                }

                if (switchPageRun != null) {
                    handler.removeCallbacks(switchPageRun);
                }
                switchPageRun = null;

                // If another switch was requested meanwhile, the page load waits one second for
                // it; any earlier delayed load was cancelled above.
                if (mSendingPage != null && (mSendingPage.getCurPage() != mCurrentPage.getCurPage() || mSendingPage.getWBID() != mCurrentPage.getWBID())) {
                    BoardLog.i(TAG, "sendTimSwitchPage later SwitchPage" + mCurrentPage.getCurPage());
                    switchPageRun = () -> {
                        BoardLog.i(TAG, "sendTimSwitchPage load SwitchPage" + mCurrentPage.getCurPage());
                        loadLocalVectors();
                    };
                    handler.postDelayed(switchPageRun, 1000);
                } else {
                    loadLocalVectors();
                }

                BoardLog.i(TAG, "isBusy "+isBusy+"， caches:"+mPreTimCacheBoardVector.size());
            }
        });
        // When the message could not be handed to TIM at all, the gate is opened again.
        if (!isSend) {
            setBusy(false);

        }

    }

    /**
     * Sends the head of the TIM queue as one message of at most 7680 JSON characters. A switch at
     * the head goes to sendMiaSwitchPage instead and stays queued; a switch further back ends the
     * batch. isBusy stays set until TIM answers.
     */
    private synchronized void sendTimVector() {

        if (mPreTimCacheBoardVector.size() <= 0 || isBusy){
            return;
        }
        setBusy(true);
        BoardLog.i(TAG, "sendTimVector, caches:" + mPreTimCacheBoardVector.size());
        List<BoardVectorBean> mSendJsonArray = new ArrayList<>();
        synchronized (mPreTimCacheBoardVector) {
            int length = mPreTimCacheBoardVector.size();
            int limit = 0;
            for (int i = 0; i < length; i++) {
                BoardVectorBean vb = mPreTimCacheBoardVector.get(i);
                if (vb.getType().equals("switchPage")) {
                    if (mSendJsonArray.size() <= 0) {

                        BoardLog.i(TAG, "sendTimVector, switch page:" + vb);
                        sendMiaSwitchPage(((BoardSwitchPageBean) vb));
                        return;
                    } else {
                        break;
                    }
                } else {

                    String vec_json = JsonUtil.toJson(vb);
                    // An oversized line is cut into 30-point pieces that replace it in the queue,
                    // and the first piece joins the batch; 75 points give pieces of 30, 30 and 15.
                    // Any other oversized vector is dropped.
                    if (vec_json.length() > 7680) {
                        BoardLog.i(TAG, "sendTimVector, too many drop vectors");
                        if (vb instanceof BoardLineBean) {
                            List<BoardVectorBean> mList = new ArrayList<>();
                            BoardLineBean bean = ((BoardLineBean) vb);
                            List<JsonArray> paths = bean.getPath();
                            // 过长的线条按每30个点拆分发送
                            int paste = 30;
                            long ts = bean.getTs();
                            while (paths.size() > 0) {
                                if (paths.size() < paste) {
                                    paste = paths.size();
                                }

                                List<JsonArray> sub = new ArrayList<>(paths.subList(0, paste));
                                paths.subList(0, paste).clear();
                                BoardLineBean piece = BoardLineBean.newLine(bean);
                                JsonArray firstPoint = sub.get(0);
                                if (firstPoint.size() >= 3) {
                                    // Each piece takes the time of its first point. A point
                                    // without a time keeps the previous piece's time.
                                    ts = sub.get(0).get(2).getAsLong();
                                }
                                piece.setTs(ts);
                                piece.setPath(sub);
                                mList.add(piece);
                            }
                            // A moved line keeps its offset as a final entry with no points, timed
                            // after its newest piece.
                            if (bean.getOffset() != null) {
                                bean.setPath(null);
                                if (ts > bean.getTs()){
                                    bean.setTs(ts + 1);
                                }
                                mList.add(bean);

                            }
                            mPreTimCacheBoardVector.remove(i);
                            mPreTimCacheBoardVector.addAll(i, mList);
                            mSendJsonArray.add(mList.get(0));

                        } else {
                            mPreTimCacheBoardVector.remove(i);

                        }
                        break;

                    } else if (limit + vec_json.length() <= 7680){
                        limit = limit + vec_json.length();
                        BoardLog.i(TAG, "sendTimVector, add mia:" + vb.getType()+"-"+vb.getID());

                        mSendJsonArray.add(vb);

                    } else {
                        break;
                    }
                }
            }
            if (mSendJsonArray.size() <= 0) {
                setBusy(false);
                return;
            }

            // The batch is always the first entries of the queue, so removing that many from the
            // head removes exactly them.
            for (int i = 0; i < mSendJsonArray.size(); i++) {
                if (mPreTimCacheBoardVector.size() > 0) {
                    mPreTimCacheBoardVector.remove(0);
                }
            }
        }
        BoardSendTimBaseBean bean = new BoardSendTimBaseBean();
        bean.setPage(mPageIndex);
        bean.setWbid(mCurrentWbid);
        bean.senderNick = nickName;
        bean.setVectors(mSendJsonArray);

        TimVectorDataBaseBean kick = new TimVectorDataBaseBean();
        kick.setData(bean);
        kick.setType(TimMsg.TYPE_VECTOR);

        String jsonStr = JsonUtil.toJson(kick);

        TimUtils.getInstance().sendVectors(  jsonStr, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                // A failed batch goes back to the head in its original order. On the fifth failure
                // in a row the gate is held closed and listeners are told.
                setBusy(false);
                synchronized (mPreTimCacheBoardVector) {
                    mPreTimCacheBoardVector.addAll(0, mSendJsonArray);
                }
                if (mSendCount > 3) {
                    setBusy(true);
                    synchronized (mVectorListeners) {
                        for (Object tag : mVectorListeners.keySet()) {
                            mVectorListeners.get(tag).onSendError();
                        }
                    }
                    mSendCount = 0;
                }
                mSendCount = mSendCount + 1;
            }

            @Override
            public void onSuccess() {
                setBusy(false);
                BoardLog.i(TAG, "sendTimVector, send tim success:" + jsonStr +", size:"+ mSendJsonArray.size());

                // Only what TIM accepted moves on to the websocket queue.
                addVectorToMiaCache(mSendJsonArray);
                mSendCount = 0;

            }
        });

    }

    /**
     * Rounds to four decimals: 0.123456 becomes 0.1235.
     */
    public static float round(float value) {
        return Math.round(value * 10000.0F) / 10000.0F;
    }

    /**
     * A point as [x, y], used for diagram points.
     */
    private JsonArray addPath(float x, float y) {
        JsonArray vp = new JsonArray();
        vp.add(round(x));
        vp.add(round(y));
        return vp;
    }
    /**
     * A point as [x, y, time]; saveNewVec sorts line points by this time.
     */
    private JsonArray addPath(float x, float y, long ts) {
        JsonArray vp = new JsonArray();
        vp.add(round(x));
        vp.add(round(y));
        vp.add((ts));
        return vp;
    }

    private void convertTimerChange(DetailRequestBean b) {}

}
