/*
 * Connects a board UI to a drawing presenter and a page presenter, and forwards UI actions to
 * them: pen colour and width, eraser modes, undo and redo, clearing, and page turns. It also
 * starts and stops a message client. Starting builds the client, starts its publish thread and a
 * HandlerThread, and posts message 0 to a handler on that thread; stopping undoes these steps in
 * reverse. The new client is then shared with both child presenters. Raw touch events go through
 * gestureDetect, which writes straight into a gesture manager's fields and arms long-press
 * messages on its handler. onInited creates that manager, so gestureDetect, stopGesture and
 * onUiAttached need it to have run first.
 */
package com.zalmevik.boardapi.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zalmevik.boardapi.gesture.GestureDetectManager;
import com.zalmevik.boardapi.util.ContextProvider;
import com.zalmevik.boardapi.util.Logger;
import com.zalmevik.boardapi.util.ProviderManager;
import com.zalmevik.whiteboardsdk.HSMessageClient;

public class MainPresenter extends BaseUiPresenter<MainPresenter.MainPresenterUi, MainPresenter.MainPresenterUiCallBack> {
    /**
     * Replaced on every start and handed to both child presenters. onStopHSMessageClient reads it
     * without a null check, so a start must have run before any stop.
     */
    private HSMessageClient mHSMessageClient;
    /**
     * Stays null until onInited creates it.
     */
    private GestureDetectManager mgeDetectManager;
    /**
     * Holds the attached UI only when it is a MainUi; onUiDetached clears it.
     */
    private MainUi mMainUi = null;
    /**
     * Installed on the gesture manager when a UI attaches and removed on detach; it only logs the
     * reported coordinates, type and pointer count.
     */
    private GestureDetectManager.GestureListener mGestureListener = new GestureDetectManager.GestureListener() {
        @Override
        public void onGesture(float x, float y, int type, int num) {
            Logger.log("gesturetest", "...........type..........." + type + "x=" + x + ",y=" + y);
            Logger.log("gesturetest", "...........point...........".concat(String.valueOf(num)));
        }
    };
    /**
     * Both child presenters are private and never reassigned in this class, so the null checks on
     * them below always pass here.
     */
    private DrawViewPresenter mDrawViewPresenter = new DrawViewPresenter();
    private PagePresenter mPagePresenter = new PagePresenter();

    @Override
    protected MainPresenterUiCallBack createUiCallback(MainPresenterUi ui) {
        return  new MainPresenterUiCallBack() {

            @Override
            public void setProvider(Context context) {
                ProviderManager manager = ProviderManager.getInstance();
                // The first ContextProvider is kept; later calls with another context change
                // nothing while a provider is set.
                if (manager.provider == null) {
                    manager.provider = new ContextProvider(context);
                }
            }

            @Override
            public void setWhiteboardEnable(boolean enable) {
                if (mDrawViewPresenter != null) {
                    mDrawViewPresenter.setWhiteboardEnable(enable);
                }
            }

            @Override
            public void onPenColorChange(int color) {
                if (mDrawViewPresenter != null) {
                    mDrawViewPresenter.setPenColor(color);
                }
            }

            @Override
            public void onPenWidthChange(int width) {
                if (mDrawViewPresenter != null){
                    mDrawViewPresenter.setPenWidth(width);
                }
            }

            @Override
            public void resetParams() {
                if (mDrawViewPresenter != null) {
                    mDrawViewPresenter.resetParams();
                }
            }

            @Override
            public void onStartHSMessageClient(String messageServerUri, String publicQRCodeID, String userID, String fileNameID) {
                // A previous client that is still running is stopped first; a new client is then
                // built and replaces the previous reference. Setup below runs only when its state is 0.
                if (mHSMessageClient != null && mHSMessageClient.mState.get() != 0) {
                    onStopHSMessageClient();
                }
                mHSMessageClient = new HSMessageClient(messageServerUri, publicQRCodeID, userID, fileNameID);
                HSMessageClient client = mHSMessageClient;
                Logger.log("HSMessageClient", "start");
                // The client was just constructed, so this check depends only on the state its
                // constructor sets.
                if (client.mState.get() != 0) {
                    Logger.log("HSMessageClient", "HsMessage has start,return");
                } else {
                    // Emptying the message map and both lists first keeps stale entries out of the
                    // new session.
                    client.mMessageMap.clear();
                    client.mPendingList.clear();
                    client.mSentList.clear();

                    Logger.log("HSMessageClient", "startPublishThread: mPublishThread == " + client.mPublishThread);
                    // Threads are created only when missing and started only when not alive,
                    // because calling start twice on a Thread throws IllegalThreadStateException.
                    if (client.mPublishThread == null) {
                        client.mPublishThread = client.new PublishThread();
                        client.mPublishThread.setName("PublishThread");
                    }
                    if (!client.mPublishThread.isAlive()) {
                        client.mPublishThread.start();
                    }

                    Logger.log("HSMessageClient", "startMQTTThread: mMQTTThread == " + client.mMQTTThread);
                    if (client.mMQTTThread == null) {
                        client.mMQTTThread = new HandlerThread("MQTTThread");
                    }
                    if (!client.mMQTTThread.isAlive()) {
                        client.mMQTTThread.start();
                    }

                    // The state becomes 1 before message 0 is posted, so a later start sees a
                    // running client and stops it first.
                    client.mState.set(1);
                    if (client.mMQTTHandler == null) {
                        // The handler is bound to the HandlerThread's looper; getLooper waits for
                        // a started thread's looper, which is why the thread is started above.
                        client.mMQTTHandler = new HSMessageClient.MQTTHandler(client, client.mMQTTThread.getLooper());
                    }
                    // Removing any queued message 0 before sending leaves at most one of them
                    // pending.
                    client.mMQTTHandler.removeMessages(0);
                    client.mMQTTHandler.sendEmptyMessage(0);
                }
                // Both children receive the new client on either branch, so they never keep the
                // replaced one.
                mDrawViewPresenter.setHSMessageClient(mHSMessageClient);
                mPagePresenter.setHSMessageClient(mHSMessageClient);
            }

            @Override
            public void onStopHSMessageClient() {
                // Teardown runs in this order: clear state, drop handler messages, quit the MQTT
                // thread, release the client, signal the publish thread, then empty the queues.
                HSMessageClient client = mHSMessageClient;
                Logger.log("HSMessageClient", "stop");
                // Setting state 0 first lets a later start treat this client as stopped.
                client.mState.set(0);
                if (client.mMQTTHandler != null) {
                    client.mMQTTHandler.removeMessages(0);
                    // Passing null removes every callback and message on the handler, not only
                    // what 0 covers.
                    client.mMQTTHandler.removeCallbacksAndMessages(null);
                }
                client.mMQTTHandler = null;

                Logger.log("HSMessageClient", "stopMQTTThread: mMQTTThread == " + client.mMQTTThread);
                if (client.mMQTTThread != null && client.mMQTTThread.isAlive()) {
                    try {
                        // quit ends the looper and drops any messages still queued; an exception
                        // here is ignored because the reference is cleared next anyway.
                        client.mMQTTThread.quit();
                    } catch (Exception e) {
                        // ignored, the thread is dropped anyway
                    }
                }
                client.mMQTTThread = null;
                client.release();

                Logger.log("HSMessageClient", "stopPublishThread: mPublishThread == " + client.mPublishThread);
                if (client.mPublishThread != null && client.mPublishThread.isAlive()) {
                    HSMessageClient.PublishThread publishThread = client.mPublishThread;
                    // The publish thread stops cooperatively: its running flag is cleared and its
                    // runningThread is interrupted. Nothing waits for it to finish, so it can
                    // still be running when this method returns.
                    publishThread.running = false;
                    if (publishThread.runningThread != null) {
                        publishThread.runningThread.interrupt();
                    }
                }
                client.mPublishThread = null;

                client.mMessageMap.clear();
                client.mPendingList.clear();
                client.mSentList.clear();
            }

            @Override
            public void onRedo() {
                // Undo and redo forward with no null check; the draw presenter field is set at
                // construction.
                mDrawViewPresenter.reDo();
            }

            @Override
            public void onUndo() {
                mDrawViewPresenter.unDo();
            }

            @Override
            public void onEraserBtnClick() {
                if (mDrawViewPresenter != null) {
                    mDrawViewPresenter.setPaintMode(2);
                }
            }

            @Override
            public void onPenBtnClick() {
                if (mDrawViewPresenter != null) {
                    mDrawViewPresenter.changeToPenModeImmediate();
                }
            }

            @Override
            public void onLocalEraserBtnClick() {
                // Works as a toggle: the first press sets paint mode 20 and calls changeToPenMode,
                // and a press while already in LOCERASER returns to pen mode at once.
                if(mDrawViewPresenter.getCurrentOperate() != DrawViewPresenter.PenSate.LOCERASER){
                    mDrawViewPresenter.setPaintMode(20);
                    mDrawViewPresenter.changeToPenMode();
                }else{
                    mDrawViewPresenter.changeToPenModeImmediate();
                }
            }

            @Override
            public void onClearScreen() {
                if (mDrawViewPresenter != null) {
                    mDrawViewPresenter.clearScreen();
                }
            }

            @Override
            public void onNextPage() {
                // Page navigation is handled entirely by the page presenter.
                mPagePresenter.nextPage();
            }

            @Override
            public void onPageChangeCallBack(PagePresenter.PageChangeCallBack callBack) {
                mPagePresenter.setPageChangeCallBack(callBack);
            }

            @Override
            public void onPrePage() {
                mPagePresenter.prePage();
            }
        };
    }

    /**
     * Feeds each touch event into the gesture manager. DOWN starts a pass, POINTER_DOWN and
     * POINTER_UP update the tracking and re-arm the long-press timer, and UP or CANCEL analyses
     * the pass and reports it to the listener.
     */
    public void gestureDetect(MotionEvent event){
        GestureDetectManager manager = mgeDetectManager;
        // The mask strips the pointer index bits. For example, a second finger going down gives
        // 0x0105, which masks to 5, ACTION_POINTER_DOWN, whichever finger it was.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // Only a first-finger DOWN starts a pass, clearing the start and end points of the
        // previous one.
        if (action == MotionEvent.ACTION_DOWN) {
            manager.mDetecting = true;
            manager.mStartPoints.clear();
            manager.mEndPoints.clear();
        }
        // After stopGesture, events are ignored until the next DOWN.
        if (!manager.mDetecting) {
            return;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                manager.mPointerCount = event.getPointerCount();
                manager.mPointerIds.clear();
                for (int i = 0; i < manager.mPointerCount; i++) {
                    int pointerId = event.getPointerId(i);
                    manager.mPointerIds.add(pointerId);
                }
                manager.recordStartPoints(event);
                // The bounding box starts as a single point at the first finger.
                manager.mMinX = manager.mMaxX = event.getX();
                manager.mMinY = manager.mMaxY = event.getY();
                // long press timeout message
                Message message = new Message();
                message.what = 0;
                message.obj = event;
                // Message 0 fires after the system long-press timeout unless a finger goes up or
                // down before then. MOVE events do not cancel it.
                manager.mHandler.sendMessageDelayed(message, ViewConfiguration.getLongPressTimeout());
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The pending long-press message is cancelled before analysis, so it cannot fire
                // after the gesture ends.
                manager.mHandler.removeMessages(0);
                manager.recordEndPoints(event);
                manager.analyzeGesture();
                if (manager.mGestureListener != null) {
                    // Reports type 1 with the analysed gesture point and the pointer count from
                    // the last DOWN or POINTER_DOWN.
                    manager.mGestureListener.onGesture(manager.mGestureX, manager.mGestureY, 1, manager.mPointerCount);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A new finger resets tracking, and start points are recorded again for every
                // pointer now down.
                manager.resetTracking();
                manager.recordStartPoints(event);
                manager.mHandler.removeMessages(0);
                manager.mPointerCount = event.getPointerCount();
                manager.mPointerIds.clear();
                for (int i = 0; i < manager.mPointerCount; i++) {
                    int pointerId = event.getPointerId(i);
                    manager.mPointerIds.add(pointerId);
                }
                Message message = new Message();
                message.what = 0;
                message.obj = event;
                manager.mHandler.sendMessageDelayed(message, ViewConfiguration.getLongPressTimeout());
                // widen the bounds of the touched area
                float x = event.getX(event.getActionIndex());
                if (x < manager.mMinX) {
                    manager.mMinX = x;
                } else if (x > manager.mMaxX) {
                    manager.mMaxX = x;
                }
                float y = event.getY(event.getActionIndex());
                if (y < manager.mMinY) {
                    manager.mMinY = y;
                } else if (y > manager.mMaxY) {
                    manager.mMaxY = y;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting one finger of several re-arms the timer and records end points; analysis
                // waits for the final UP.
                manager.mHandler.removeMessages(0);
                Message message = new Message();
                message.what = 0;
                message.obj = event;
                manager.mHandler.sendMessageDelayed(message, ViewConfiguration.getLongPressTimeout());
                manager.recordEndPoints(event);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Cancels any pending long-press message and turns detection off until the next DOWN.
     */
    public void stopGesture(){
        GestureDetectManager manager = mgeDetectManager;
        manager.mHandler.removeMessages(0);
        manager.mDetecting = false;
    }

    public DrawViewPresenter getDrawViewPresenter() {
        return mDrawViewPresenter;
    }

    public PagePresenter getPagePresenter(){
        return mPagePresenter;
    }

    /**
     * Forwards the drawing bitmap and the page-cover bitmap to the draw presenter.
     */
    public void initBitmap(Bitmap bitmap,Bitmap pageCoverBitmap){
        if(mDrawViewPresenter != null){
            mDrawViewPresenter.initBitmap(bitmap,pageCoverBitmap);
        }
    }

    public void initScreenSize(int w,int h){
        mDrawViewPresenter.initScreenSize(w,h);
    }

    @Override
    protected void onInited() {
        super.onInited();

        mDrawViewPresenter.init();

        mPagePresenter.init();
        mPagePresenter.setDrawPresenter(mDrawViewPresenter);
        mgeDetectManager = new GestureDetectManager();
    }

    @Override
    protected void onUiAttached(MainPresenterUi ui) {
        super.onUiAttached(ui);
        Logger.log("co_work","......mainpresenter..onUiattached............");
        mPagePresenter.setDrawPresenter(mDrawViewPresenter);
        if (ui instanceof MainUi) {
            mMainUi = (MainUi) ui;
            mDrawViewPresenter.setMainUi(mMainUi);
            mPagePresenter.setMainUi(mMainUi);
        }

        mPagePresenter.tryCreateMeetingFileName();
        mPagePresenter.pageInit();

        mgeDetectManager.mGestureListener = mGestureListener;
    }

    @Override
    protected void onUiDetached(MainPresenterUi ui) {
        super.onUiDetached(ui);
        Logger.log("co_work","......mainpresenter..onUiDetached............");
        if (ui instanceof MainUi) {
            mMainUi = null;
            mPagePresenter.setMainUi(null);
            mPagePresenter.onUiDetached();
        }
        mgeDetectManager.mGestureListener = null;
    }

    /**
     * Base UI type this presenter is parameterised on; it adds no methods.
     */
    public interface MainPresenterUi extends Ui<MainPresenterUiCallBack> {
    }

    /**
     * Marker subtype; only UIs of this type are linked to the child presenters on attach.
     */
    public interface MainUi extends MainPresenterUi {
    }


    /**
     * Reports whether undo and redo are available and whether the eraser has drawn anything.
     */
    public interface DrawPresenterCallback {
        void onUndoChanged(boolean canUndo);
        void onRedoChanged(boolean canRedo);
        void onEarseareaChanged(boolean eraserDrawed);
    }

    /**
     * Actions the UI can invoke on this presenter, implemented by createUiCallback.
     */
    public interface MainPresenterUiCallBack {
        void setProvider(Context context);

        void setWhiteboardEnable(boolean enable);

        void onPenColorChange(int color);

        void onPenWidthChange(int width);

        void resetParams();

        /**
         * The four strings are passed unchanged to the HSMessageClient constructor.
         */
        void onStartHSMessageClient(String messageServerUri, String publicQRCodeID, String userID, String fileNameID);

        void onStopHSMessageClient();

        void onRedo();

        void onUndo();

        void onEraserBtnClick();

        void onPenBtnClick();

        void onLocalEraserBtnClick();

        void onClearScreen();

        void onNextPage();
        void onPrePage();
        void onPageChangeCallBack(PagePresenter.PageChangeCallBack mBGChangeCallBack);
    }
}
