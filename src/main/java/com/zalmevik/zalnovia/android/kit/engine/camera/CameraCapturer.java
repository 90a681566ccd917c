/*
 * Runs one camera session at a time for a WebRTC capturer. Public calls record the format and post
 * work onto the handler of the SurfaceTextureHelper given to initialize, and the session is
 * opened, closed and reopened only inside those posted tasks. Subclasses supply openSession and
 * closeSession and push frames through deliverFrame, which forwards them to the CapturerObserver
 * only while a session is open. Calls made before initialize are dropped with a warning because
 * there is no handler to post to.
 */
package com.zalmevik.zalnovia.android.kit.engine.camera;

import android.content.Context;
import android.os.Handler;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoFrame;

/**
 * A camera capture: one open camera session at a time, run on the capture thread of its
 * SurfaceTextureHelper. Subclasses open and close the session of their camera API and hand each
 * frame to {@link #deliverFrame}.
 */
public abstract class CameraCapturer implements CameraVideoCapturer {
    private static final String TAG = "CameraCapturer";

    protected final CameraEnumerator enumerator;
    protected final CameraEventsHandler eventsHandler;
    /**
     * Volatile because it is read on the caller's thread, as in the logs, while switchCamera
     * writes it on the camera thread.
     */
    protected volatile String cameraName;
    protected SurfaceTextureHelper surfaceTextureHelper;
    protected Context applicationContext;
    protected Handler cameraThreadHandler;
    private CapturerObserver capturerObserver;
    /**
     * Zero until initCamera or startCapture sets them; switchCamera takes a positive width as the
     * sign that a format is known.
     */
    protected int width;
    protected int height;
    protected int framerate;
    /**
     * Set from openSession's result and cleared on every close; deliverFrame drops frames while it
     * is false.
     */
    private boolean sessionOpen;
    /**
     * Reset on each open, so onFirstFrameAvailable fires once per session.
     */
    private boolean firstFrameObserved;

    protected CameraCapturer(CameraEnumerator enumerator, String cameraName, CameraEventsHandler eventsHandler) {
        this.enumerator = enumerator;
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
            CapturerObserver capturerObserver) {
        this.surfaceTextureHelper = surfaceTextureHelper;
        this.applicationContext = applicationContext;
        this.capturerObserver = capturerObserver;
        this.cameraThreadHandler = surfaceTextureHelper.getHandler();
    }

    /**
     * The capture format used when the camera is switched to before any capture was started.
     */
    public void initCamera(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        HiCloudLog.d(TAG, "startCapture: " + width + "x" + height + "@" + framerate + " " + cameraName);
        initCamera(width, height, framerate);
        // An open session is closed first, so a second startCapture restarts with the new format
        // and reports onCapturerStarted again.
        post(() -> {
            if (sessionOpen) {
                closeSessionInternal();
            }
            openSessionInternal(true);
        });
    }

    @Override
    public void stopCapture() {
        HiCloudLog.d(TAG, "stopCapture " + cameraName);
        post(() -> {
            if (sessionOpen) {
                closeSessionInternal();
                // onCapturerStopped is sent only when a session was open, so repeated stops report
                // it once.
                if (capturerObserver != null) {
                    capturerObserver.onCapturerStopped();
                }
            }
        });
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        initCamera(width, height, framerate);
        post(() -> {
            if (sessionOpen) {
                closeSessionInternal();
                // False because a format change is not a new start, so no onCapturerStarted is
                // sent.
                openSessionInternal(false);
            }
        });
    }

    /**
     * Opens the camera at the index of the enumerator's list. The same camera is reopened only
     * when reopen is set. The handler, when given, hears the result.
     */
    public void switchCamera(int index, boolean reopen, CameraSwitchHandler handler) {
        // The names and the index check are read on the calling thread; the switch itself runs
        // later on the camera thread, where the session state is current.
        String[] names = enumerator.getDeviceNames();
        if (names == null || index < 0 || index >= names.length) {
            if (handler != null) {
                handler.onCameraSwitchError("No camera at index " + index);
            }
            return;
        }
        String newName = names[index];
        post(() -> {
            // Switching to the camera that is already open, without reopen, only reports the
            // result.
            if (newName.equals(cameraName) && !reopen && sessionOpen) {
                if (handler != null) {
                    handler.onCameraSwitchDone(enumerator.isFrontFacing(newName));
                }
                return;
            }
            boolean wasOpen = sessionOpen;
            if (wasOpen) {
                closeSessionInternal();
            }
            cameraName = newName;
            // The new camera opens when one was open or a format is known. With width still 0 and
            // nothing open, only the name changes, ready for a later startCapture.
            // onCapturerStarted is reported only when nothing was open before.
            if (wasOpen || width > 0) {
                openSessionInternal(!wasOpen);
            }
            // Done is reported even if the open failed; the failure itself reaches the events
            // handler.
            if (handler != null) {
                handler.onCameraSwitchDone(enumerator.isFrontFacing(newName));
            }
        });
    }

    @Override
    public void dispose() {
        // Disposal is the same posted close as a stop; nothing else is released here.
        stopCapture();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    private void post(Runnable task) {
        if (cameraThreadHandler == null) {
            HiCloudLog.w(TAG, "capturer is not initialized");
            return;
        }
        cameraThreadHandler.post(task);
    }

    private void openSessionInternal(boolean reportStart) {
        firstFrameObserved = false;
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(cameraName);
        }
        String error = openSession();
        // A null error only says the subclass accepted the open; with asynchronous APIs, later
        // failures arrive through reportCameraError.
        sessionOpen = error == null;
        if (error != null) {
            HiCloudLog.e(TAG, "open camera failed: " + error);
            if (eventsHandler != null) {
                eventsHandler.onCameraError(error);
            }
        }
        if (reportStart && capturerObserver != null) {
            // Passes false when the open failed, so the observer learns that the start failed.
            capturerObserver.onCapturerStarted(sessionOpen);
        }
    }

    private void closeSessionInternal() {
        closeSession();
        sessionOpen = false;
        if (eventsHandler != null) {
            eventsHandler.onCameraClosed();
        }
    }

    /** Opens the session for cameraName at width x height @ framerate; an error text on failure. */
    protected abstract String openSession();

    protected abstract void closeSession();

    /** A camera frame, on the camera thread. */
    protected void deliverFrame(VideoFrame frame) {
        // Frames that arrive after a close or from a failed open are dropped without any event.
        if (!sessionOpen) {
            return;
        }
        if (!firstFrameObserved) {
            firstFrameObserved = true;
            if (eventsHandler != null) {
                eventsHandler.onFirstFrameAvailable();
            }
        }
        if (eventsHandler != null) {
            eventsHandler.onFrame();
        }
        if (capturerObserver != null) {
            capturerObserver.onFrameCaptured(frame);
        }
    }

    /** The camera failed while open. */
    protected void reportCameraError(String error, boolean disconnected) {
        // Posted so it can be called from any thread; the session is closed first, so
        // onCameraClosed comes before the disconnect or error event.
        post(() -> {
            if (sessionOpen) {
                closeSessionInternal();
            }
            if (eventsHandler != null) {
                if (disconnected) {
                    eventsHandler.onCameraDisconnected();
                } else {
                    eventsHandler.onCameraError(error);
                }
            }
        });
    }
}
