package com.zalmevik.conference.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.zalmevik.tv.videoconference.util.AppState;

import java.util.List;
import java.util.Stack;

/**
 * The app's activity stack: every activity is added on create and removed on destroy (through
 * TvActivityLifecycleCallback), so the rest of the app can find a running screen or close them all.
 */
public class AppExitManager {
    private static final AppExitManager INSTANCE = new AppExitManager();
    private final Stack<Activity> mActivities = new Stack<>();

    private AppExitManager() {
    }

    public static AppExitManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        mActivities.remove(activity);
        mActivities.push(activity);
    }

    /**
     * Removes the activity from the stack. Its callers finish it themselves (BaseTvActivity.finish
     * drops it before finishing) or call this once it is destroyed.
     */
    public synchronized void finishActivity(Activity activity) {
        if (activity == null) return;
        mActivities.remove(activity);
    }

    /**
     * The newest activity of that class, or null.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T find(Class<T> cls) {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i);
            if (cls.isInstance(activity)) {
                return (T) activity;
            }
        }
        return null;
    }

    public Activity findActivity(Class<?> cls) {
        Object activity = find(cls);
        return activity instanceof Activity ? (Activity) activity : null;
    }

    public boolean contains(Class<?> cls) {
        return find(cls) != null;
    }

    /**
     * The last activity added, or null when none runs.
     */
    public synchronized Activity currentActivity() {
        return mActivities.isEmpty() ? null : mActivities.peek();
    }

    /**
     * The newest activity that is neither finishing nor destroyed, or null.
     */
    public synchronized Activity currentActiveActivity() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * True when the top activity on screen belongs to pkg. The platform reports the task's top
     * activity; without a task list, this app counts as on top while one of its screens is resumed.
     */
    public boolean isTopActivity(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) return false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                return pkg.equals(tasks.get(0).topActivity.getPackageName());
            }
        } catch (Exception ignored) {
        }
        return pkg.equals(context.getPackageName()) && AppState.getInstance().isAppActive();
    }

    /**
     * Finishes every activity, newest first.
     */
    public void appExit() {
        Activity[] activities;
        synchronized (this) {
            activities = mActivities.toArray(new Activity[0]);
            mActivities.clear();
        }
        for (int i = activities.length - 1; i >= 0; i--) {
            if (!activities[i].isFinishing()) {
                activities[i].finish();
            }
        }
    }
}
