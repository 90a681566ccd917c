// Stand-in for the system's screen-capture grant: the projection token that the consent dialog hands
// back in its result (EXTRA_MEDIA_PROJECTION). It projects video, not audio, keeps the callbacks the
// app registers and tells them when it stops. No compositor runs here, so a virtual display made with
// it is created at its size but shows nothing.
package android.media.projection;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class StandInMediaProjection extends IMediaProjection.Stub {
    private final List<IMediaProjectionCallback> callbacks = new ArrayList<>();
    private boolean valid = true;
    private ActivityOptions.LaunchCookie launchCookie;
    private int taskId = -1;

    /** The consent dialog's result data once the user allowed capture. */
    public static Intent grant() {
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new StandInMediaProjection());
        return new Intent().putExtras(extras);
    }

    @Override
    public synchronized void start(IMediaProjectionCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void stop() throws RemoteException {
        List<IMediaProjectionCallback> stopped;
        synchronized (this) {
            valid = false;
            stopped = new ArrayList<>(callbacks);
        }
        for (IMediaProjectionCallback callback : stopped) {
            callback.onStop();
        }
    }

    @Override
    public boolean canProjectAudio() {
        return false;
    }

    @Override
    public boolean canProjectVideo() {
        return true;
    }

    @Override
    public boolean canProjectSecureVideo() {
        return false;
    }

    @Override
    public int applyVirtualDisplayFlags(int flags) {
        return flags;
    }

    @Override
    public synchronized void registerCallback(IMediaProjectionCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public synchronized void unregisterCallback(IMediaProjectionCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public ActivityOptions.LaunchCookie getLaunchCookie() {
        return launchCookie;
    }

    @Override
    public int getTaskId() {
        return taskId;
    }

    @Override
    public void setLaunchCookie(ActivityOptions.LaunchCookie launchCookie) {
        this.launchCookie = launchCookie;
    }

    @Override
    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public synchronized boolean isValid() {
        return valid;
    }

    @Override
    public void notifyVirtualDisplayCreated(int displayId) {
    }
}
