/*
 * Runs one render thread that owns an EGL context and routes every change to its renders and
 * output surfaces through a bounded event queue. Public calls such as addSurface, removeRender,
 * onSurfaceChange or requestRender only enqueue an Event. The thread started by startRender
 * creates the EGLHelper, then takes events one at a time and dispatches them to the matching
 * internal method, so the map of renders and the EGL calls in those handlers run on that thread.
 * mOutputRenders maps each render to the wrapper surfaces it draws into, and onDrawFrame walks it:
 * make each surface current, draw, swap. release queues a RELEASE event, after which the loop ends
 * and onDestroy tears everything down.
 */
package com.zalmezo.media.video.egl;

import android.opengl.EGL14;
import android.os.Build;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.zalmezo.base.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

public class EGLRenderThread implements IGLRenderThread, IGLRender {
    String TAG = this.getClass().getSimpleName();

    private Thread mThread;
    private EGLHelper mEGLHelper;
    /**
     * Created in onEGLInit on the render thread and used by clearSurface to blank a surface; it is
     * null until the thread has initialized.
     */
    protected ClearRender clearRender;
    /**
     * Both flags are written only by the loop while it handles events. isRelease ends the loop,
     * and isRendering decides whether a REQ_RENDER event draws.
     */
    private boolean isRelease;
    private boolean isRendering;
    private String mName = TAG;

    /**
     * Loops find keys by identity (==), while put relies on hashCode/equals. A render added
     * through addRender can sit here with an empty list. Each list keeps its surfaces in the order
     * they were added.
     */
    private final HashMap<IGLRender, List<GLSurfaceWrapper>> mOutputRenders;
    private ArrayBlockingQueue<Event> eventQueue;
    private int capacity = 8;
    /**
     * Notified with a null argument at the start of every onDrawFrame, on the render thread.
     */
    OnRenderStateChangeListener mRenderStateChangeListener;

    public EGLRenderThread (String name)
    {
        mName = name;
        mOutputRenders = new HashMap<>(capacity);
        // The queue holds 16 events (8 * 2). When it is full, offer fails and the request is
        // logged and dropped, never queued later. Only release waits for room while the thread runs.
        eventQueue = new ArrayBlockingQueue<>(capacity * 2);
    }

    /**
     * Called at the top of the thread's run, so the context EGLHelper makes current belongs to the
     * render thread; every later GL call in the loop relies on that.
     */
    protected void initEGL()
    {
        mEGLHelper = new EGLHelper();
        mEGLHelper.initEGL();
    }

    private void destroyGL() {
        mEGLHelper.eglDestroyContext();
    }

    /**
     * Only window-type wrappers get an EGL window surface; other types skip the switch and return
     * true without touching eglSurface. Returns false only for a window wrapper that is no longer
     * alive. The wrapper's lock covers both the liveness check and the creation, so code taking
     * the same lock cannot invalidate the surface in between.
     */
    private boolean makeOutputSurface(GLSurfaceWrapper glSurfaceWrapper) {
        switch (glSurfaceWrapper.type)
        {
            case window:
                synchronized (glSurfaceWrapper.getLock())
                {
                    if (!glSurfaceWrapper.isAlive())
                    {
                        LogUtil.w(TAG, "surface is invalid ! ");
                        return false;
                    }

                    glSurfaceWrapper.eglSurface = mEGLHelper.makeOutputSurface(glSurfaceWrapper.surface);
                }
                break;
        }
        return true;
    }

    @Override
    public boolean isInit() {
        return false;
    }

    @Override
    public void addSurface(@NonNull IGLRender render, @NonNull GLSurfaceWrapper surface) {
        // Nulls are logged and dropped despite the annotations. Otherwise the wrapper travels in
        // param and the render in param2.
        if (render == null || surface == null) {
            LogUtil.e(TAG, mName, " addSurface: ", "render -> ", render, ", surface -> ", surface);
            return;
        }
        // add surface
        Event event = new Event(Event.ADD_SURFACE);
        event.param = surface;
        event.param2 = render;
        if (!eventQueue.offer(event)) {
            LogUtil.w(TAG, "EGLRenderThread ", mName, " addSurface() called fail queue is full");
        }
    }

    /**
     * Runs on the render thread. The EGL surface is created first, then the wrapper is appended to
     * its render's list. A render seen for the first time gets a new entry and the onRenderAdded
     * callbacks. Example: two wrappers added for render R create the entry and call onCreated
     * once; the second is only appended. Adding the same wrapper twice lists it twice. The new
     * surface is cleared once, so it shows blank until the first frame.
     */
    protected void addSurfaceInternal(@NonNull IGLRender render, @NonNull GLSurfaceWrapper glSurfaceWrapper)
    {
        LogUtil.d(TAG, "addSurfaceInternal() called with: render = [", render, "], surface = [", glSurfaceWrapper, "]");
        makeOutputSurface(glSurfaceWrapper);
        boolean isNewOne = true;
        for (Map.Entry<IGLRender, List<GLSurfaceWrapper>> entry : mOutputRenders.entrySet())
        {
            if (render == entry.getKey())
            {
                entry.getValue().add(glSurfaceWrapper);
                isNewOne = false;
                break;
            }
        }

        if (isNewOne)
        {
            List<GLSurfaceWrapper> list = new ArrayList<>();
            list.add(glSurfaceWrapper);
            mOutputRenders.put(render, list);

            onRenderAdded(render);
        }

        clearSurface(glSurfaceWrapper);

        onSurfaceAdded(glSurfaceWrapper);
    }

    @Override
    public void removeSurface(@NonNull GLSurfaceWrapper surface) {
        if (surface == null) {
            LogUtil.w(TAG, "EGLRenderThread ", mName, " removeSurface() called fail surface is null");
            return;
        }
        // remove surface
        Event event = new Event(Event.REMOVE_SURFACE);
        event.param = surface;
        if (!eventQueue.offer(event)) {
            LogUtil.w(TAG, "EGLRenderThread ", mName, " removeSurface() called fail queue is full");
        }
    }

    /**
     * Removes the wrapper from the first render list that holds this exact object, clears it, and
     * destroys its EGL surface. The render stays registered even if its list becomes empty. An
     * unknown wrapper leaves everything unchanged.
     */
    protected void removeSurfaceInternal(@NonNull GLSurfaceWrapper glSurfaceWrapper)
    {
        LogUtil.d(TAG, "removeSurfaceInternal() called with: surface = [", glSurfaceWrapper, "]");
        boolean isExist = false;
        for (Map.Entry<IGLRender, List<GLSurfaceWrapper>> entry : mOutputRenders.entrySet())
        {
            for (GLSurfaceWrapper glSurfaceWrapper2: entry.getValue()) {
                if (glSurfaceWrapper2 == glSurfaceWrapper) {
                    entry.getValue().remove(glSurfaceWrapper);
                    isExist = true;
                    // Stops the for-each before its iterator advances over the list just modified,
                    // which would otherwise throw ConcurrentModificationException.
                    break;
                }
            }
            if (isExist)
            {
                // Clearing must come before destroying, because clearSurface draws through the EGL
                // surface that the next line releases.
                clearSurface(glSurfaceWrapper);
                mEGLHelper.eglDestroySurface(glSurfaceWrapper);
                return;
            }
        }
    }

    @Override
    public void addRender(@NonNull IGLRender render) {
        if (render == null) {
            LogUtil.w(TAG, "EGLRenderThread ", mName, " addRender() called fail render is null");
            return;
        }
        // add render
        Event event = new Event(Event.ADD_RENDER);
        event.param2 = render;
        if (!eventQueue.offer(event)) {
            LogUtil.w(TAG, "EGLRenderThread ", mName, " addRender() called fail fail queue is full");
        }
    }

    /**
     * Registers the render with an empty list, so it receives no draws until a surface is added
     * for it. A render already present is left as is, and its callbacks are not repeated.
     */
    protected void addRenderInternal(@NonNull IGLRender render)
    {
        boolean isNewOne = true;
        for (Map.Entry<IGLRender, List<GLSurfaceWrapper>> entry : mOutputRenders.entrySet())
        {
            if (render == entry.getKey())
            {
                isNewOne = false;
                break;
            }
        }

        if (isNewOne)
        {
            List<GLSurfaceWrapper> list = new ArrayList<>();
            mOutputRenders.put(render, list);

            onRenderAdded(render);
        }
    }

    @Override
    public void removeRender(@NonNull IGLRender render) {
        if (render == null) {
            LogUtil.w(TAG, "EGLRenderThread ", mName, " removeRender() called fail render is null");
            return;
        }
        // remove render
        Event event = new Event(Event.REMOVE_RENDER);
        event.param2 = render;
        if (!eventQueue.offer(event)) {
            LogUtil.w(TAG, "EGLRenderThread ", mName, " removeRender() called fail fail queue is full");
        }
    }

    /**
     * Destroys each of the render's EGL surfaces without clearing them, then drops the entry
     * through the iterator so the map can be changed during iteration. onDestroy is then called on
     * the render thread.
     */
    protected void removeRenderInternal(@NonNull IGLRender render) {
        Iterator<Map.Entry<IGLRender, List<GLSurfaceWrapper>>> iterator = mOutputRenders.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<IGLRender, List<GLSurfaceWrapper>> entry = iterator.next();
            if (entry.getKey() == render) {
                for (GLSurfaceWrapper glSurfaceWrapper : entry.getValue()) {
                    mEGLHelper.eglDestroySurface(glSurfaceWrapper);
                }
                entry.getValue().clear();
                iterator.remove();
                onRenderRemoved(render);
                break;
            }
        }
    }

    /**
     * onEGLInit runs only if the render reports it is not initialized, but onCreated runs every
     * time the render is registered. Example: a render removed and added again gets onCreated
     * again, and gets onEGLInit only if isInit returns false.
     */
    @Override
    public void onRenderAdded(@NonNull IGLRender render) {
        if (!render.isInit()) {
            render.onEGLInit();
        }
        render.onCreated();
    }

    @Override
    public void onRenderRemoved(@NonNull IGLRender render) {
        render.onDestroy();
    }

    @Override
    public void onSurfaceAdded(@NonNull GLSurfaceWrapper surface) {

    }

    @Override
    public void onSurfaceRemoved(@NonNull GLSurfaceWrapper surface) {

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onRenderSizeChange(@NonNull IGLRender render, int width, int height) {
        if (render == null) {
            LogUtil.w(TAG, "EGLRenderThread ", mName, " onRenderSizeChange() called fail render is null");
            return;
        }
        // render size change
        Event event = new Event(Event.RENDER_CHANGE);
        Size size = new Size(width, height);
        event.param = size;
        event.param2 = render;
        if (!eventQueue.offer(event)) {
            LogUtil.w(TAG, "EGLRenderThread ", mName, " onRenderSizeChange() called fail fail queue is full");
        }
    }

    @Override
    public void onFrameSizeChange(int width, int height) {

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onSurfaceChange(@NonNull GLSurfaceWrapper surfaceWrapper, int width, int height) {
        if (surfaceWrapper == null) {
            LogUtil.w(TAG, "EGLRenderThread ", mName, " onSurfaceChange() called fail surface is null");
            return;
        }
        // surface size change
        Event event = new Event(Event.SURFACE_CHANGE);
        Size size = new Size(width, height);
        event.param = size;
        event.param2 = surfaceWrapper;
        if (!eventQueue.offer(event)) {
            LogUtil.w(TAG, "EGLRenderThread ", mName, " onSurfaceChange() called fail fail queue is full");
        }
    }

    @Override
    public void setSubRender(@NonNull IAssemblyRender render, @NonNull IAssemblyRender subRender) {
        if (render == null) {
            LogUtil.w(TAG, "EGLRenderThread ", mName, " setSubRender() called fail render is null");
            return;
        }
        // set sub render
        Event event = new Event(Event.ADD_SUB_RENDER);
        event.param = render;
        event.param2 = subRender;
        if (!eventQueue.offer(event)) {
            LogUtil.w(TAG, "EGLRenderThread ", mName, " setSubRender() called fail fail queue is full");
        }
    }

    protected void addSubOverlayInternal(@NonNull IAssemblyRender render, @NonNull IAssemblyRender subRender)
    {
        render.setSubRender(subRender);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void changeRenderSize(@NonNull IGLRender render, Size size)
    {
        render.onFrameSizeChange(size.getWidth(), size.getHeight());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void changeSurfaceSize(@NonNull GLSurfaceWrapper glSurfaceWrapper, Size size)
    {
        LogUtil.d(TAG, "changeSurfaceSize() called with: glSurfaceWrapper = [", glSurfaceWrapper, "], size = [", size, "]");
        glSurfaceWrapper.surfaceChanged(size.getWidth(), size.getHeight());
        boolean isExist = false;

        // a surface created only for clearing is destroyed again afterwards
        if (glSurfaceWrapper.eglSurface == EGL14.EGL_NO_SURFACE) {
            makeOutputSurface(glSurfaceWrapper);
        } else {
            isExist = true;
        }

        clearSurface(glSurfaceWrapper);

        if (!isExist) {
            mEGLHelper.eglDestroySurface(glSurfaceWrapper);
        }
    }

    @Override
    public void startRender() {
        LogUtil.i(TAG, "EGLRenderThread start start");
        // The thread is created only once, and nothing here resets mThread to null. Calling this
        // again before release() only queues the start event, since the thread is started once.
        if (mThread == null) {
            mThread = new Thread(mName) {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void run() {
                    initEGL();
                    // Creates the clear render and runs onEGLInit for any renders already in the
                    // map, with the context current on this thread.
                    onEGLInit();

                    LogUtil.i(TAG, "EGLRenderThread loop start =====>");

                    Event event = null;
                    while (!isRelease) {
                        try {
                            // take blocks while the queue is empty, so the thread idles without
                            // polling.
                            event = eventQueue.take();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        LogUtil.d(TAG, "EGLRenderThread run() called -> " + mName + ", eventQueue.size() -> ", eventQueue.size());

                        if(event == null)
                        {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }

                        switch (event.event) {
                            case Event.REQ_RENDER: // request render
                                // A request that arrives while stopped is used up, not deferred.
                                // Example: stopRender then requestRender draws nothing, and after
                                // startRender a new request is needed.
                                if (isRendering) {
                                    onDrawFrame(null);
                                }
                                break;
                            case Event.ADD_SURFACE: // add surface
                                GLSurfaceWrapper surface = (GLSurfaceWrapper) event.param;
                                IGLRender render = (IGLRender) event.param2;
                                addSurfaceInternal(render, surface);
                                break;
                            case Event.REMOVE_SURFACE: // remove surface
                                surface = (GLSurfaceWrapper) event.param;
                                removeSurfaceInternal(surface);
                                break;
                            case Event.ADD_RENDER: // add render
                                render = (IGLRender) event.param2;
                                addRenderInternal(render);
                                break;
                            case Event.REMOVE_RENDER: // remove render
                                render = (IGLRender) event.param2;
                                removeRenderInternal(render);
                                break;
                            case Event.RENDER_CHANGE: // render size change
                                Size size = (Size) event.param;
                                render = (IGLRender) event.param2;
                                changeRenderSize(render, size);
                                break;
                            case Event.SURFACE_CHANGE: // surface size change
                                size = (Size) event.param;
                                surface = (GLSurfaceWrapper) event.param2;
                                changeSurfaceSize(surface, size);
                                break;
                            case Event.ADD_SUB_RENDER: // set sub render
                                IAssemblyRender renderMain = (IAssemblyRender) event.param;
                                IAssemblyRender subRender = (IAssemblyRender) event.param2;
                                addSubOverlayInternal(renderMain, subRender);
                                break;
                            case Event.RUNNABLE: // run task
                                ((Runnable)event.param).run();
                                break;
                            case Event.START_RENDER: // start render
                                isRendering = true;
                                break;
                            case Event.STOP_RENDER: // stop render
                                isRendering = false;
                                break;
                            case Event.RELEASE: // release
                                // The loop exits after this event. Any events queued behind it are
                                // discarded by the clear after onDestroy.
                                isRelease = true;
                                break;
                            default:
                                break;
                        }
                    }

                    LogUtil.i(TAG, "EGLRenderThread loop end =====>");
                    // Teardown runs on the render thread, where the context is current, before the
                    // leftover events are dropped.
                    onDestroy();
                    eventQueue.clear();
                }
            };
        }

        eventQueue.offer(new Event(Event.START_RENDER));
        if (mThread.getState() == Thread.State.NEW) {
            mThread.start();
        }
        LogUtil.i(TAG, "EGLRenderThread start end");
    }

    @Override
    public void stopRender() {
        if (!eventQueue.offer(new Event(Event.STOP_RENDER))) {
            LogUtil.w(TAG, "EGLRenderThread ", mName, " stopRender() called fail queue is full");
        }
    }

    @Override
    public void requestRender() {
        if (!eventQueue.offer(new Event(Event.REQ_RENDER))) {
            LogUtil.w(TAG, "EGLRenderThread ", mName, " requestRender() called fail queue is full");
        }
    }

    @Override
    public void release() {
        if (eventQueue.offer(new Event(Event.RELEASE)) || putReleaseEvent())
        {
            try {
                if (mThread != null) {
                    mThread.join(300);
                    mThread = null;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false without waiting when there is no thread or it has ended, because nothing would
     * ever take from the queue and put would block forever.
     */
    private boolean putReleaseEvent() {
        if (mThread == null || !mThread.isAlive()) {
            return false;
        }
        try {
            eventQueue.put(new Event(Event.RELEASE));
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int getFrameWidth() {
        return 0;
    }

    @Override
    public int getFrameHeight() {
        return 0;
    }

    @Override
    public int getFrameSize() {
        return 0;
    }

    @Override
    public void onEGLInit() {
        clearRender = new ClearRender();
        clearRender.onEGLInit();

        // 初始化所有的Render
        for (Map.Entry<IGLRender, List<GLSurfaceWrapper>> entry : mOutputRenders.entrySet())
        {
            entry.getKey().onEGLInit();
        }
    }

    @Override
    public void onCreated() {
        // Forwards onCreated to the clear render first, then to every registered render in map
        // order.
        clearRender.onCreated();
        for (Map.Entry<IGLRender, List<GLSurfaceWrapper>> entry : mOutputRenders.entrySet())
        {
            entry.getKey().onCreated();
        }
    }

    @Override
    public void onDrawFrame(IGLSurface glSurface) {
        if (mRenderStateChangeListener != null)
        {
            mRenderStateChangeListener.onRenderFrame(null);
        }

        for (Map.Entry<IGLRender, List<GLSurfaceWrapper>> entry : mOutputRenders.entrySet())
        {
            if (entry.getKey() instanceof YUVRender)
            {
                ((YUVRender)entry.getKey()).preDrawFrame();
            }
            for (GLSurfaceWrapper glSurfaceWrapper : entry.getValue()) {
                // A wrapper without an EGL surface, never created or destroyed earlier, is rebuilt
                // lazily here. One whose window is no longer alive is skipped for this frame.
                if (glSurfaceWrapper.eglSurface == EGL14.EGL_NO_SURFACE) {
                    if (!makeOutputSurface(glSurfaceWrapper)) {
                        continue;
                    }
                }

                // The lock is held through make-current, draw and swap, so code synchronizing on
                // the same lock cannot invalidate the surface mid-frame.
                synchronized (glSurfaceWrapper.getLock())
                {
                    if (!glSurfaceWrapper.isAlive())
                    {
                        LogUtil.w(TAG, "surface is invalid ! ");
                        continue;
                    }

                    mEGLHelper.eglMakeCurrent(glSurfaceWrapper);

                    entry.getKey().onDrawFrame(glSurfaceWrapper);

                    mEGLHelper.eglSwapBuffers(glSurfaceWrapper);
                }
            }
            if (entry.getKey() instanceof YUVRender)
            {
                ((YUVRender)entry.getKey()).drawFrameComplete();
            }
        }
        // Leaves the context current with no surface bound, the same state clearSurface ends in.
        mEGLHelper.eglMakeCurrent((GLSurfaceWrapper)null);
    }

    /**
     * Needs clearRender, so onEGLInit must have run, and a wrapper whose EGL surface exists. Draws
     * the clear render into the surface, swaps to show it, then unbinds. A dead surface is
     * skipped.
     */
    protected void clearSurface(GLSurfaceWrapper glSurfaceWrapper)
    {
        synchronized (glSurfaceWrapper.getLock())
        {
            if (!glSurfaceWrapper.isAlive())
            {
                LogUtil.w(TAG, "surface is invalid ! ");
                return;
            }
            mEGLHelper.eglMakeCurrent(glSurfaceWrapper);

            clearRender.onDrawFrame(glSurfaceWrapper);

            mEGLHelper.eglSwapBuffers(glSurfaceWrapper);

            mEGLHelper.eglMakeCurrent((GLSurfaceWrapper)null);
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy() called");
        for (Map.Entry<IGLRender, List<GLSurfaceWrapper>> entry : mOutputRenders.entrySet())
        {
            for (GLSurfaceWrapper glSurfaceWrapper : entry.getValue()) {
                clearSurface(glSurfaceWrapper);
                mEGLHelper.eglDestroySurface(glSurfaceWrapper);
                glSurfaceWrapper.eglSurface =  EGL14.EGL_NO_SURFACE;
                onSurfaceRemoved(glSurfaceWrapper);
            }
            onRenderRemoved(entry.getKey());
            entry.getValue().clear();
        }
        mOutputRenders.clear();

        clearRender.onDestroy();
        destroyGL();
    }

    @Override
    public void setOnRenderStateChangeListener(OnRenderStateChangeListener listener) {
        mRenderStateChangeListener = listener;
    }
}
