package com.fenmevik.tv;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.fenmevik.tv.internal.BaseManager;
import com.fenmevik.tv.pvr.IPvrListener;
import com.fenmevik.tv.pvr.PvrAudioLang;
import com.fenmevik.tv.pvr.PvrBookingInfo;
import com.fenmevik.tv.pvr.PvrRecordInfo;
import com.fenmevik.tv.service.IPvrRemoteService;
import com.fenmevik.tv.service.IPvrServiceObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client-side wrapper around the remote PVR service. Binding starts in the constructor, and every
 * call below returns -1 (or null for object results) instead of throwing when the service is not
 * bound or the remote call fails.
 */
public class PvrManager extends BaseManager {

    private static final String TAG = "PvrManager";
    private static boolean DEBUG = true;

    /**
     * Listeners are only called from the service observer callbacks. They are never called
     * directly by the API methods.
     */
    private List<IPvrListener> mListeners;
    private IPvrRemoteService mPvrRemoteService;
    /**
     * This is created anew on each connect. It is kept after a disconnect so that disconnect() can
     * still pass it to unregisterObserver.
     */
    private IPvrServiceObserver mPvrServiceObserver = null;

    PvrManager(Context context) {
        super(context);
        mListeners = new CopyOnWriteArrayList<IPvrListener>();

        // If binding fails, only a log entry is written. The manager still exists, and every call
        // falls back to its -1/null result.
        boolean success = createServiceBinding(new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                mPvrRemoteService = IPvrRemoteService.Stub.asInterface(service);

                if (DEBUG)
                    Log.d(TAG, "onServiceConnected... remote service: " + mPvrRemoteService);

                // The observer is registered before onServiceBound() runs, so status events can
                // reach listeners as soon as the bound state is reported.
                mPvrServiceObserver = new PvrServiceObserver();
                try {
                    mPvrRemoteService.registerObserver(mPvrServiceObserver);
                } catch (RemoteException e) {
                    // A failed registration is logged but not fatal. The manager still reports
                    // itself bound, yet no status events will arrive.
                    Log.e(TAG, "Failed to register Rc observer:", e);
                }
                onServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // onServiceUnbound() runs while mPvrRemoteService is still set. The field is
                // cleared only afterwards, and from then on checkAllServicesBound() returns false.
                onServiceUnbound();
                mPvrRemoteService = null;

                // The logged reference is always null at this point, because it was cleared just
                // above.
                if (DEBUG)
                    Log.d(TAG, "onServiceDisconnected... remote service: " + mPvrRemoteService);
            }
        }, "com.fenmevik.tv.service", "com.fenmevik.tv.service.PvrService");

        if (!success) {
            Log.e(TAG, "Service binding (PvrService) FAILED.");
        }
    }

    /**
     * The remote PVR service is the only binding this manager depends on.
     */
    @Override
    protected boolean checkAllServicesBound() {
        return mPvrRemoteService != null;
    }

    @Override
    public void disconnect() {
        // Unregister the Pvr observer
        IPvrRemoteService remoteService = mPvrRemoteService;
        if(remoteService != null) {
            try {
                // The observer is unregistered before the base class disconnect runs.
                remoteService.unregisterObserver(mPvrServiceObserver);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to unregister pvr observer:", e);
            }
        }
        super.disconnect();
    }

    /**
     * Null and duplicate listeners are ignored, so each listener receives every event exactly
     * once.
     */
    public void addListener(IPvrListener listener) {
        if (listener != null && !mListeners.contains(listener))
            mListeners.add(listener);
    }

    /**
     * Removing a listener that was never added has no effect.
     */
    public void removeListener(IPvrListener listener) {
        if (listener != null)
            mListeners.remove(listener);
    }

    /**
     * Start to record TV program
     *
     * @param info booking information of the program to record
     * @return record id, or -1 if the service is not bound or the call failed
     */
    public long startRecord(PvrBookingInfo info) {
        // Every remote call below follows the same pattern. It checks the binding, forwards the
        // call unchanged, and maps a RemoteException to the fallback value.
        try {
            IPvrRemoteService service = mPvrRemoteService;
            if (checkServiceBound(service)) {
                return service.startRecord(info);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in startRecord():", e);
        }
        // The fallback -1 is widened to a long here, and likewise for getCurrentPlayFilePosition
        // and getCurrentPlayFileTotalLength.
        return -1;
    }

    /**
     * Stop recording program
     *
     * @param userId record file id
     * @return result of the service, or -1 if the service is not bound or the call failed
     */
    public int stopRecord(long userId) {
        try {
            IPvrRemoteService service = mPvrRemoteService;
            if (checkServiceBound(service)) {
                return service.stopRecord(userId);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in stopRecord():", e);
        }
        return -1;
    }

    /**
     * Get information of current recording program
     *
     * @return PvrRecordInfo information
     */
    public PvrRecordInfo getCurrentRecordInfo() {
        try {
            IPvrRemoteService service = mPvrRemoteService;
            if (checkServiceBound(service)) {
                return service.getCurrentRecordInfo();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getCurrentRecordInfo():", e);
        }
        return null;
    }

    /**
     * Create player of PVR
     *
     * @return int player id, -1 if the service is not bound or the call failed
     */
    public int createPvrPlayer() {
        try {
            IPvrRemoteService service = mPvrRemoteService;
            if (checkServiceBound(service)) {
                return service.createPvrPlayer();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in createPvrPlayer():", e);
        }
        return -1;
    }

    /**
     * Start to play PVR program
     *
     * @param playerId return type of the api named createPvrPlayer
     * @param number   the number of pvr program
     * @param urlOfPlayback url of the program for playback
     * @return int error code
     */
    public int startPvrPlayer(int playerId, int number, String urlOfPlayback) {
        try {
            IPvrRemoteService service = mPvrRemoteService;
            if (checkServiceBound(service)) {
                return service.startPvrPlayer(playerId, number, urlOfPlayback);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in startPvrPlayer():", e);
        }
        return -1;
    }

    /**
     * Pause PVR playing
     *
     * @param playerId return type of the api named createPvrPlayer
     * @return int error code
     */
    public int pausePvrPlayer(int playerId) {
        try {
            IPvrRemoteService service = mPvrRemoteService;
            if (checkServiceBound(service)) {
                return service.pausePvrPlayer(playerId);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in pausePvrPlayer():", e);
        }
        return -1;
    }

    /** Seek to PVR play position
     * @param playerId return type of the api named createPvrPlayer
     * @param msec play position
     * @param relative whether the position is relative
     * @return int error code
     */
    public int seektoPvrPlayer(int playerId, int msec, boolean relative) {
        try {
            IPvrRemoteService service = mPvrRemoteService;
            if (checkServiceBound(service)) {
                return service.seektoPvrPlayer(playerId, msec, relative);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in seektoPvrPlayer():", e);
        }
        return -1;
    }

    /**
     * Stop PVR playing
     *
     * @param playerId return type of the api named createPvrPlayer
     * @return int error code
     */
    public int stopPvrPlayer(int playerId) {
        try {
            IPvrRemoteService service = mPvrRemoteService;
            if (checkServiceBound(service)) {
                return service.stopPvrPlayer(playerId);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in stopPvrPlayer():", e);
        }
        return -1;
    }

    /**
     * Get PVR player status
     *
     * @param playerId return type of the api named createPvrPlayer
     * @return int player status, -1 if the service is not bound or the call failed
     */
    public int getPvrPlayerStatus(int playerId) {
        try {
            IPvrRemoteService service = mPvrRemoteService;
            if (checkServiceBound(service)) {
                return service.getPvrPlayerStatus(playerId);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getPvrPlayerStatus():", e);
        }
        return -1;
    }

    /**
     * Set different speed on player
     *
     * @param playerId return type of the api named createPvrPlayer
     * @param speed numerator
     * @param denominator denominator
     * @return int error code
     */
    public int setPvrPlayerRate(int playerId, int speed, int denominator) {
        // The playback rate is speed divided by denominator. For example, speed 3 with denominator
        // 2 asks for 1.5x. Both values are passed through without any checks.
        try {
            IPvrRemoteService service = mPvrRemoteService;
            if (checkServiceBound(service)) {
                return service.setPvrPlayerRate(playerId, speed, denominator);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in setPvrPlayerRate():", e);
        }
        return -1;
    }

    /**
     * Get total time of the file currently played
     *
     * @return int total time, -1 if the service is not bound or the call failed
     */
    public int getCurrentPlayFileTotalTime() {
        try {
            IPvrRemoteService service = mPvrRemoteService;
            if (checkServiceBound(service)) {
                return service.getCurrentPlayFileTotalTime();
            }
        } catch (RemoteException e) {
            // Unlike the other methods, this one appends the exception as text, so no stack trace
            // is logged.
            Log.e(TAG, "Remote Exception caught in getCurrentPlayFileTotalTime(): " + e);
        }
        return -1;
    }

    /**
     * Open subtitle on player
     *
     * @return int error code
     */
    public int openPvrPlayerSubtitle() {
        try {
            IPvrRemoteService service = mPvrRemoteService;
            if (checkServiceBound(service)) {
                return service.openPvrPlayerSubtitle();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in openPvrPlayerSubtitle():", e);
        }
        return -1;
    }

    /**
     * Close subtitle on player
     *
     * @return int error code
     */
    public int closePvrPlayerSubtitle() {
        try {
            IPvrRemoteService service = mPvrRemoteService;
            if (checkServiceBound(service)) {
                return service.closePvrPlayerSubtitle();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in closePvrPlayerSubtitle():", e);
        }
        return -1;
    }

    /**
     * Select subtitle on player
     *
     * @param option subtitle to select
     * @return int error code
     */
    public int selectPvrPlayerSubtitle(int option) {
        try {
            IPvrRemoteService service = mPvrRemoteService;
            if (checkServiceBound(service)) {
                return service.selectPvrPlayerSubtitle(option);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in selectPvrPlayerSubtitle():", e);
        }
        return -1;
    }

    /**
     * Get audio on player
     *
     * @return PvrAudioLang audio information
     */
    public PvrAudioLang getPvrPlayerAudio() {
        try {
            IPvrRemoteService service = mPvrRemoteService;
            if (checkServiceBound(service)) {
                return service.getPvrPlayerAudio();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getPvrPlayerAudio():", e);
        }
        return null;
    }

    /**
     * Select audio on player
     *
     * @param index audio index which calls the method named getPvrPlayerAudio
     * @return int error code
     */
    public int selectPvrPlayerAudio(int index) {
        try {
            IPvrRemoteService service = mPvrRemoteService;
            if (checkServiceBound(service)) {
                return service.selectPvrPlayerAudio(index);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in selectPvrPlayerAudio():", e);
        }
        return -1;
    }

    /**
     * Get current audio index on player
     *
     * @return index Index of audio
     */
    public int getPvrPlayerCurAudioIndex() {
        try {
            IPvrRemoteService service = mPvrRemoteService;
            if (checkServiceBound(service)) {
                return service.getPvrPlayerCurAudioIndex();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getPvrPlayerCurAudioIndex():", e);
        }
        return -1;
    }

    /**
     * Get the path of PVR audio
     *
     * @return int audio path, -1 if the service is not bound or the call failed
     */
    public int getPvrCurrentAudioPath() {
        try {
            IPvrRemoteService service = mPvrRemoteService;
            if (checkServiceBound(service)) {
                return service.getPvrCurrentAudioPath();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getPvrCurrentAudioPath():", e);
        }
        return -1;
    }

    /**
     * Set the path of PVR audio
     *
     * @param icPath audio out path
     * @return int error code
     */
    public int setPvrCurrentAudioPath(int icPath) {
        try {
            IPvrRemoteService service = mPvrRemoteService;
            if (checkServiceBound(service)) {
                return service.setPvrCurrentAudioPath(icPath);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in setPvrCurrentAudioPath():", e);
        }
        return -1;
    }

    /**
     * Get player position
     *
     * @return long player position
     */
    public long getCurrentPlayFilePosition() {
        try {
            IPvrRemoteService service = mPvrRemoteService;
            if (checkServiceBound(service)) {
                return service.getCurrentPlayFilePosition();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getCurrentPlayFilePosition():", e);
        }
        // A result of -1 cannot be told apart from a position of -1 returned by the service.
        return -1;
    }

    /**
     * Get total length of the file currently played
     *
     * @return long total length
     */
    public long getCurrentPlayFileTotalLength() {
        try {
            IPvrRemoteService service = mPvrRemoteService;
            if (checkServiceBound(service)) {
                return service.getCurrentPlayFileTotalLength();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getCurrentPlayFileTotalLength():", e);
        }
        return -1;
    }

    /**
     * Get all subtitles
     *
     * @return int array of subtitles
     */
    public int[] getCurrentAllSubtitle() {
        try {
            IPvrRemoteService service = mPvrRemoteService;
            if (checkServiceBound(service)) {
                return service.getCurrentAllSubtitle();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getCurrentAllSubtitle():", e);
        }
        // A null result means either that the service is unbound or that the call failed. It does
        // not mean an empty subtitle list.
        return null;
    }

    /**
     * Returns the subtitle currently being played
     *
     * @return info of the subtitle
     */
    public int getCurrentSubtitle() {
        try {
            IPvrRemoteService service = mPvrRemoteService;
            if (checkServiceBound(service)) {
                return service.getCurrentSubtitle();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception caught in getCurrentSubtitle():", e);
        }
        return -1;
    }

    /**
     * The class notify pvr listener.
     * This class is the listener of pvr and notify the method in interface
     * when record or player status are  received.
     */
    private class PvrServiceObserver extends IPvrServiceObserver.Stub {

        /**
         * These callbacks arrive from the remote service. The same info object is passed to every
         * listener in the order they were added.
         */
        @Override
        public void notifyRecordStatus(PvrRecordInfo info) throws RemoteException {
            Log.d(TAG, "notifyRecordStatus");
            // If one listener throws a RemoteException, the loop stops. The remaining listeners
            // miss that event, and the exception propagates back to the service.
            for (IPvrListener listener : mListeners) {
                listener.notifyRecordStatus(info);
            }
        }

        @Override
        public void notifyPlayerStatus(int playerId, int length, int position, int status, long aout, long rate) throws RemoteException {
            Log.d(TAG, "notifyPlayerStatus");
            // All six values are forwarded unchanged. Only the remote service defines their
            // meaning.
            for (IPvrListener listener : mListeners) {
                listener.notifyPlayerStatus(playerId, length, position, status, aout, rate);
            }
        }

    }

}
