/*
 * Base for observable conference models whose fields are written only on one looper thread. The
 * constructor collects the runtime class's @ChangeId fields. A subclass setter then calls
 * setDataOnThread with an id, which finds the matching field by reflection and stores the value.
 * If the value differs from the old one, it calls each registered ChangeCallback with the model
 * and the id. Callbacks may be registered from any thread under mLock.
 */
package com.zalmevik.conference.engine.model;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.utils.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ConferenceModelBase {

    @NonNull
    private final Looper changeLooper;
    /**
     * When true, every notified change is undone right after the callbacks run, so the field holds
     * the new value only while they run.
     */
    private final boolean autoReset;

    private final List<ChangeCallback> changeCallbacks = new ArrayList<>();

    private final List<Field> properties = new ArrayList<>();
    private final String TAG;
    private final Object mLock;


    @SuppressWarnings("all")
    public ConferenceModelBase(Looper looper) {
        this(looper, false);
    }

    public ConferenceModelBase(Looper looper, boolean autoReset) {
        changeLooper = looper;
        this.autoReset = autoReset;
        TAG = getClass().getSimpleName();
        try {
            registerPropertyChangeId();
        } catch (Throwable e) {
            LogUtil.e(TAG, "registerPropertyChangeId err:", e);
        }

        // MeetingInformation instances share ConferenceManager.sInfoLock for their callback list;
        // every other model locks on itself.
        mLock = this instanceof MeetingInformation ? ConferenceManager.sInfoLock : this;
    }

    /**
     * 注册属性监听，将@ChangeId绑定到对应属性
     */
    @SuppressWarnings("all")
    private void registerPropertyChangeId() {
        Class clazz = this.getClass();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            ChangeId annotation = field.getAnnotation(ChangeId.class);
            if (annotation != null) {
                properties.add(field);
            }
        }
    }

    public void registerMonitor(ChangeCallback listener) {
        synchronized (mLock) {
            // Inserted at the front, so the most recently registered callback is notified first;
            // the same callback can be added twice.
            changeCallbacks.add(0, listener);
            LogUtil.d(TAG, "registerMonitor size:", changeCallbacks.size(), ", callback:", listener != null ? listener.getClass().getSimpleName() : "", ", address:", super.hashCode());
        }
    }


    public void unregisterMonitor(ChangeCallback callback) {
        synchronized (mLock) {
            changeCallbacks.remove(callback);
            LogUtil.d(TAG, "unregisterMonitor size:", changeCallbacks.size(), ", callback:", callback != null ? callback.getClass().getSimpleName() : "", ", address:", super.hashCode());
        }
    }

    public void unregisterAllMonitors() {
        synchronized (mLock) {
            changeCallbacks.clear();
        }
    }

    protected boolean changeAllowed() {
        return changeLooper == Looper.myLooper();
    }

    protected void setDataOnThread(int changeId, Object data) {
        setDataOnThread(changeId, data, false, true, false);
    }

    /**
     * 根据changeId在对应{@link ChangeId}属性列表找到属性ID
     * 向数据结构通知该属性的更改以及当前最新的值
     */
    protected void setDataOnThread(int changeId, Object data, boolean isAllowedLog) {
        setDataOnThread(changeId, data, false, isAllowedLog, false);
    }

    protected void setDataOnThread(int changeId, Object data, boolean isAutoReset, boolean isAllowedLog, boolean isNotifyWhenever
    ) {
        // A call from any other thread returns without writing the field.
        if (!changeAllowed()) {
            return;
        }

        //寻找对应属性
        for (Field field : properties) {
            ChangeId annotation = field.getAnnotation(ChangeId.class);
            // Only the first listed field whose annotation value equals changeId is written.
            if (annotation != null && changeId == annotation.value()) {
                try {
                    field.setAccessible(true);
                    Object oldData = field.get(this);
                    field.set(this, data);

                    // Null to null and equal values count as unchanged; null to a value, or a
                    // value to null, counts as changed. Example: old "a", new "a" gives false; old
                    // null, new "a" gives true.
                    boolean hasChanged = data != null && !data.equals(oldData) || (oldData != null && !oldData.equals(data));

                    if (isAllowedLog) {
                        LogUtil.d(TAG, "autoData changeId:", changeId, ", ", oldData, " -> ", data, ", cbSize:", changeCallbacks.size(), ", changed:", hasChanged, ", address:", super.hashCode());
                    }

                    // isNotifyWhenever forces notification even for an unchanged value. Callbacks
                    // run on the looper thread while mLock is held.
                    if (isNotifyWhenever || hasChanged) {
                        boolean isCallbacksEmpty = false;
                        synchronized (mLock) {
                            for (ChangeCallback callback : changeCallbacks) {
                                callback.onChanged(this, changeId);
                            }
                            isCallbacksEmpty = changeCallbacks.isEmpty();
                        }

                        if (isAllowedLog) {
                            LogUtil.d(TAG, "autoData changed:", changeId);
                        }
                        // The per-call isAutoReset restores the old value only when no callback
                        // was registered. The constructor flag restores it every time. The restore
                        // sets the field directly and notifies nobody.
                        if (autoReset || ((isCallbacksEmpty) && isAutoReset)) {
                            field.set(this, oldData);
                            LogUtil.d(TAG, "auto reset");
                        }
                    }
                } catch (IllegalAccessException e) {
                    LogUtil.d(TAG, "IllegalAccessException:" + e);
                }
                //只对属性一致处理
                break;
            }
        }
    }
}
