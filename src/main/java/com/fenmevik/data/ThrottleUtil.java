package com.fenmevik.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.fenmevik.system_server.library.GlobalInputEventMonitorRequest;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ThrottleUtil implements throttling delays, e.g., in key event loops.
 * 
 * <p>Use {@code ThrottleUtil.start()} to start CPU load monitoring, which will insert
 * a delay of {@code ThrottleUtil.throttle(n)} milliseconds proportional to the servicing CPU load.
 * {@link #stop()} terminates the monitor.
 *
 * <p>Construct a {@code ThrottleUtil} instance to monitor user inactivity.
 * The  {@code startActivityMonitor()} and {@code stopActivityMonitor()} methods manage and monitor system-wide inputs,
 * and receive broadcasts for specific intents, related to the inactivity interval.</p>
 *
 * <p>Call {@code ThrottleUtil.check()} in a user interaction loop to give the user an opportunity to cancel
 * the pending inactivity action intent.
 *
 * <p>When using the activity monitor facilities, the owner of a {@code ThrottleUtil} instance must release
 * the instance using {@code stopActivityMonitor()} to ensure release of monitoring resources.
 *
 */

public class ThrottleUtil {

    // Sample interval, in milliseconds (ms).
    private static final int CPU_STATS_PERIOD = 20 * 1000;
    private static HandlerThread sHandlerThread;
    private static Handler sHandler;
    private static final String TAG = "ThrottleUtil";
    /**
     * This value applies until the first sample, taken CPU_STATS_PERIOD after startCpuMonitor. It
     * is volatile because the handler thread writes it while other threads read it.
     */
    private static volatile int sThrottleDelay = 5 * 1000;
    private static Runnable sCPUStatsTask = new Runnable() {
        public void run() {
            ThrottleUtil.calculateThrottleDelay();
            // The task re-posts itself, so one post keeps sampling every 20 s until the handler
            // thread quits.
            sHandler.postDelayed(sCPUStatsTask, CPU_STATS_PERIOD);
        }
    };
    private static long sCpuBusy;
    private static long sCpuIdle;

    private final static String MONITOR_INACTIVITY_TOKEN = "com.fenmevik.ThrottleUtil.Inactivity";
    private static final String INACTIVITY_INTENT = "com.fenmevik.intent.THROTTLE_INACTIVITY_INTENT";
    private static final String INACTIVITY_WARNING_INTENT = "com.fenmevik.intent.THROTTLE_INACTIVITY_WARNING_INTENT";
    private static final String INACTIVITY_CANCELLED_INTENT = "com.fenmevik.intent.THROTTLE_INACTIVITY_CANCELLED_INTENT";
    private static final String GIEM_SERVICE_NAME = "GlobalInputEventMonitor";
    private static final String GIEM_DESCRIPTOR = "GlobalInputEventMonitor";
    /**
     * These codes must match the ones the service dispatches on for start and cancel.
     */
    private static final int TRANSACTION_START_MONITOR = IBinder.FIRST_CALL_TRANSACTION + 0;
    private static final int TRANSACTION_CANCEL_MONITOR = IBinder.FIRST_CALL_TRANSACTION + 1;
    private static final int RESTART_MONITOR_PERIOD = 60 * 60 * 1000;
    private static final int DELAY_WHEN_ACTIVE = 5 * 1000;
    private static final boolean DEBUG = false;
    private static final AtomicInteger sInstanceCount = new AtomicInteger();

    private volatile boolean mWait;
    private Object mWaitMonitor = new Object();
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (INACTIVITY_INTENT.equals(action)) {
                // Cancelling and re-registering starts a fresh timeout window after each
                // inactivity timeout.
                stopMonitoringInactivityTimeout();
                startMonitoringInactivityTimeout();
                mWait = false;
            } else if (INACTIVITY_WARNING_INTENT.equals(action)) {
                mWait = false;
            } else if (INACTIVITY_CANCELLED_INTENT.equals(action)) {
                mWait = true;
            }
            // Only a warning or a timeout wakes threads blocked in check(). A cancelled warning
            // leaves them waiting.
            if (!mWait)
                synchronized (mWaitMonitor) {
                    mWaitMonitor.notifyAll();
                }
        }
    };
    private final Context mContext;
    private final String mToken;
    private boolean mStarted;

    /**
     * Construct a ThrottleUtil object used to monitor user inactivity.
     *
     */
    public ThrottleUtil(Context context) {
        this.mContext = context;
        // The token identifies this registration with the input monitor service. Each instance
        // gets its own.
        mToken = MONITOR_INACTIVITY_TOKEN + "." + android.os.Process.myTid() + "."
                + sInstanceCount.incrementAndGet();
    }

    /**
     * Starts CPU load monitor. The monitor may be terminated with {@code ThrottleUtil.stop()} or {@code ThrottleUtil.stopCpuMonitor()}.
     *
     * @see #stop()
     * @see #stopCpuMonitor()
     */
    public static void start() {
        startCpuMonitor();
    }
    
    /**
     * Terminates the CPU monitor.
     *
     * @see #start()
     * @see #startCpuMonitor()
     */
    public static void stop() {
        stopCpuMonitor();
    }

    /**
     * Start a background thread that continuously determines the CPU load.
     * 
     * @see #start()
     * @see #stopCpuMonitor()
     * @see #stop()
     * 
     */
    public static synchronized void startCpuMonitor() {
        // stopCpuMonitor clears the thread, so starting after it creates a fresh thread and
        // handler.
        if (sHandlerThread == null || !sHandlerThread.isAlive()) {
            sHandlerThread = new HandlerThread("Throttle Util");
            sHandlerThread.start();
            sHandler = new Handler(sHandlerThread.getLooper());
        }
        sHandler.postDelayed(sCPUStatsTask, CPU_STATS_PERIOD);
    }
    
    /**
     * Stops the CPU load monitor thread.
     * 
     * @see #start()
     * @see #startCpuMonitor()
     * @see #stop()
     */
    public static synchronized void stopCpuMonitor() {
        if (sHandlerThread != null) {
            sHandlerThread.quit();
            sHandlerThread = null;
        }
        // With the delay at zero, throttle() stops sleeping until monitoring resumes and a new
        // sample is taken.
        sThrottleDelay = 0;
    }

    /**
     * Stops monitoring the inactivity timeout, then finalizes this object.
     * @see #stopActivityMonitor
     */
    @Override
    protected void finalize() throws Throwable {
        // This cancels only the service-side monitor. The receiver stays registered unless
        // stopActivityMonitor is called.
        stopMonitoringInactivityTimeout();
    }

    /**
     * Starts monitoring the time between user actions.
     * 
     * Upon expiration of the timeout or warning intervals, clients will be notified via the appropriate
     * brodcast interfaces.
     * 
     */
    public synchronized void startActivityMonitor() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(INACTIVITY_INTENT);
        filter.addAction(INACTIVITY_WARNING_INTENT);
        filter.addAction(INACTIVITY_CANCELLED_INTENT);
        mContext.registerReceiver(mIntentReceiver, filter);
        startMonitoringInactivityTimeout();
        mStarted = true;
    }

    /**
     * Stops monitoring the time between user actions.
     * 
     * Resources used to monitor user activity are released.
     */
    public synchronized void stopActivityMonitor() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so a stop without a start returns here.
        if (!mStarted)
            return;
        mContext.unregisterReceiver(mIntentReceiver);
        stopMonitoringInactivityTimeout();
        mStarted = false;
    }

    private static void calculateThrottleDelay() {
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();
            // The first line of /proc/stat starts with "cpu" and two spaces, so splitting on a
            // single space puts an empty token at index 1. Indexes 2 to 8 are then user, nice,
            // system, idle, iowait, irq and softirq.
            String[] toks = load.split(" ");
            long currIdle = Long.parseLong(toks[5]);
            // Busy time counts every listed field except idle, including iowait.
            long currBusy = Long.parseLong(toks[2]) + Long.parseLong(toks[3])
                    + Long.parseLong(toks[4]) + Long.parseLong(toks[6])
                    + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
            reader.close();
            long denom = currBusy + currIdle - (sCpuBusy + sCpuIdle);
            // When no ticks have elapsed, both the delay and the previous sample are kept.
            if (denom != 0) {
                // This is the load over the last period as a percentage of elapsed ticks. The
                // previous sample is zero before the first run, so the first figure covers the
                // time since boot.
                int usage = (int) (100L * (currBusy - sCpuBusy) / denom);
                // Values over 100 leave the previous delay unchanged, and below 25 percent no
                // delay is applied. Otherwise the integer half is squared: 50 percent gives 100 +
                // 25 x 25 = 725 ms, and 100 percent gives 2600 ms.
                if (usage <= 100) {
                    if (usage < 25)
                        sThrottleDelay = 0;
                    else
                        sThrottleDelay = 100 + (usage / 2) * (usage / 2);
                }
                sCpuIdle = currIdle;
                sCpuBusy = currBusy;
            }
        } catch (IOException ex) {
            Log.d(TAG, "Unable to calculate CPU load: " + ex.getMessage());
        }
    }

    /**
     * Inserts a delay calculated based on CPU load and a weight of 1
     * 
     * Calls {@code throttle(1)}.
     * 
     * @see #throttle(int)
     */
    public static void throttle() {
        throttle(1);
    }

    /**
     * Inserts a delay calculated based on CPU load and the provided weight.
     * 
     * @see #throttle()
     */
    public static void throttle(int weight) {
        // Weights below 1 never sleep. Otherwise the sleep is the delay times the weight, e.g. 725
        // x 3 = 2175 ms. An interrupt ends the sleep silently.
        if (sThrottleDelay != 0 && weight >= 1)
            try {
                Thread.sleep(sThrottleDelay * weight);
            } catch (Exception e) {
            }
    }
    
    /**
     * Delays for the specified period of time. Negative values are treated as zero.
     * 
     * @see #throttle()
     * @see #throttle(int)
     */   
    public static void throttle_ms(int delay_ms) {
        try {
            Thread.sleep(delay_ms < 0 ? 0 : delay_ms);
        } catch (Exception e) {
        }
    }

    /**
     * Waits while the pending inactivity warning has been cancelled, re-checking every
     * {@code DELAY_WHEN_ACTIVE} milliseconds. Returns as soon as a warning or inactivity
     * broadcast has been received, or immediately if no wait is pending.
     * 
     * <p>Call {@code ThrottleUtil.check()} in a user interaction loop to give the user an opportunity to cancel
     * the pending inactivity action intent.
     * 
     * @see #startActivityMonitor()
     */
    public void check() {
        while (mWait) {
            synchronized (mWaitMonitor) {
                try {
                    // The timeout lets the loop re-read mWait even if the notify happened before
                    // this thread started waiting.
                    mWaitMonitor.wait(DELAY_WHEN_ACTIVE);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private void startMonitoringInputEvent(String token,
            GlobalInputEventMonitorRequest request) {
        if (token == null || request == null) {
            Log.e(TAG, "startMonitoringInputEvent: invalid parameters");
            return;
        }

        IBinder service = ServiceManager.getService(GIEM_SERVICE_NAME);
        if (service == null) {
            Log.e(TAG,
                    "startMonitoringInputEvent: global input event monitoring service is not available!!");
            return;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The payload order is interface token, monitor token, then the request, and the service
        // must read it in that order. The cancel transaction sends only the first two.
        data.writeInterfaceToken(GIEM_DESCRIPTOR);
        data.writeString(token);
        request.writeToParcel(data, 0);

        try {
            if (!service.transact(TRANSACTION_START_MONITOR, data, reply, 0)) {
                Log.e(TAG,
                        "startMonitoringInputEvent: Binder transaction on global input event monitoring service failed for: " + TRANSACTION_START_MONITOR);
            }
        } catch (RemoteException e) {
            Log.e(TAG,
                    "startMonitoringInputEvent: Exception occured on start monitoring input event.",
                    e);
        } finally {
            // Both parcels go back to the pool on every path once obtained.
            data.recycle();
            reply.recycle();
        }
    }

    private void stopMonitoringInputEvent(String token) {
        if (token == null) {
            Log.e(TAG, "stopMonitoringInputEvent: invalid token");
            return;
        }

        IBinder service = ServiceManager.getService(GIEM_SERVICE_NAME);
        if (service == null) {
            Log.e(TAG,
                    "stopMonitoringInputEvent: global input event monitoring service is not available!!");
            return;
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(GIEM_DESCRIPTOR);
        data.writeString(token);

        try {
            if (!service.transact(TRANSACTION_CANCEL_MONITOR, data, reply, 0)) {
                Log.e(TAG,
                        "stopMonitoringInputEvent: Binder transaction on global input event monitoring service failed for: " + TRANSACTION_CANCEL_MONITOR);
            }
        } catch (RemoteException e) {
            Log.e(TAG,
                    "stopMonitoringInputEvent: Exception occured on stop monitoring input event.",
                    e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    private void startMonitoringInactivityTimeout() {
        GlobalInputEventMonitorRequest request = new GlobalInputEventMonitorRequest(
                GlobalInputEventMonitorRequest.RequestType.MONITOR_TIMEOUT);
        request.setTimeoutIntent(new Intent(INACTIVITY_INTENT));
        request.setWarningIntent(new Intent(INACTIVITY_WARNING_INTENT));
        request.setWarningCancelIntent(new Intent(INACTIVITY_CANCELLED_INTENT));

        // The warning fires 5 s before the one-hour timeout: 3,600,000 - 5,000 = 3,595,000 ms.
        request.setWarningOffset((long) RESTART_MONITOR_PERIOD - 5000);
        request.setTimeout((long) RESTART_MONITOR_PERIOD);

        startMonitoringInputEvent(mToken, request);
    }

    private void stopMonitoringInactivityTimeout() {
        stopMonitoringInputEvent(mToken);
    }
}
