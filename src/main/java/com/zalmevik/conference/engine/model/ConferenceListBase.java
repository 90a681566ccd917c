/*
 * Keeps an ordered list of conference models, with MemberChangeCallback listeners. addAllOnThread,
 * addMemberOnThread, removeMemberOnThread and clear take effect only on the looper given to the
 * constructor. They then notify the registered callbacks inside the same instance lock that guards
 * every read. Subclasses change the list through the protected methods. Other code reads it
 * through getSize, getIndex, getModelAt and the Visitor-based getters.
 */
package com.zalmevik.conference.engine.model;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.entity.SignInMember;

import java.util.ArrayList;
import java.util.List;

public class ConferenceListBase {
    protected final String TAG = getClass().getSimpleName();

    /**
     * Only calls on this looper's thread may add, remove or clear members; reads work from any
     * thread under the lock.
     */
    @NonNull
    private final Looper changeLooper;

    @Nullable
    private final List<MemberChangeCallback> changeCallbacks = new ArrayList<>();
    @Nullable
    private final List<ConferenceModelBase> models = new ArrayList<>();

    public ConferenceListBase(Looper looper) {
        changeLooper = looper;
    }

    public void registerMonitor(MemberChangeCallback listener) {
        synchronized (this) {
            changeCallbacks.add(listener);
        }
    }

    public void unregisterMonitor(MemberChangeCallback callback) {
        synchronized (this) {
            changeCallbacks.remove(callback);
        }
    }

    public void unregisterAllMonitors() {
        synchronized (this) {
            changeCallbacks.clear();
        }
    }

    public int getSize() {
        synchronized (this) {
            return models.size();
        }
    }

    /**
     * The visitor runs while the lock is held, so other threads wait until every model has been
     * visited.
     */
    public void getModels(Visitor visitor) {
        if (visitor != null) {
            synchronized (this) {
                for (ConferenceModelBase model : models) {
                    visitor.onVisit(model);
                }
            }
        }
    }

    /**
     * Matches by equals and returns -1 when the model is absent.
     */
    public int getIndex(ConferenceModelBase model){
        synchronized (this) {
            return models.indexOf(model);
        }
    }

    public void getModelAt(Visitor visitor, int position) {
        if (visitor != null) {
            synchronized (this) {
                if (position < 0 || position >= models.size()) {
                    return;
                }

                visitor.onVisit(models.get(position));
            }
        }
    }
    public ConferenceModelBase getModelAt(int position) {
        synchronized (this) {
            if (position < 0 || position >= models.size()) {
                return null;
            }
            return models.get(position);
        }
    }

    /**
     * Returns the internal list itself, not a copy; the lock covers only the return, not the
     * caller's later use.
     */
    public List<ConferenceModelBase> getModels() {
        synchronized (this) {
            return models;
        }
    }

    /**
     * Replaces the whole content and reports it once through onMemberAllChange with the live list.
     * A null list or a call off the looper does nothing.
     */
    protected void addAllOnThread(List<? extends ConferenceModelBase> newModels) {
        if (newModels == null) {
            return;
        }

        boolean allow = changeLooper == Looper.myLooper();

        if (allow) {
            synchronized (this) {
                models.clear();
                models.addAll(newModels);
                for (MemberChangeCallback cb : changeCallbacks) {
                    cb.onMemberAllChange(models);
                }
            }
        }
    }

    protected boolean addMemberOnThread(ConferenceModelBase model) {
        if (model == null) {
            return false;
        }

        boolean allow = changeLooper == Looper.myLooper();

        if (allow) {
            synchronized (this) {
                // Duplicates are found by equals. A ConferenceUser's old entry goes through
                // removeMemberOnThread, so callbacks see a removal and then an addition. A
                // SignInMember's old entry is dropped silently. Other types are not checked and
                // may appear twice.
                if (model instanceof ConferenceUser){ //去重
                    if (models.contains(model)) {
                        removeMemberOnThread(model);
                    }
                }else if (model instanceof SignInMember){
                    if (models.contains(model)) {
                        models.remove(model);
                    }
                }

                // The model always goes to the end, so a re-added member moves to the last
                // position.
                models.add(model);
                for (MemberChangeCallback cb : changeCallbacks) {
                    cb.onChanged(this, model, true);
                }
            }
            return true;
        } else {
            LogUtil.d(TAG, "'addMemberOnThread it's rejected");
            return false;
        }
    }

    protected boolean removeMemberOnThread(ConferenceModelBase model) {
        if (model == null) {
            return false;
        }

        boolean allow = changeLooper == Looper.myLooper();
        if (allow) {
            boolean removed = false;
            synchronized (this) {
                removed = models.remove(model);
                // Callbacks fire only when a model was actually removed; an absent model or an
                // off-looper call returns false quietly.
                if (removed) {
                    for (MemberChangeCallback cb : changeCallbacks) {
                        cb.onChanged(this, model, false);
                    }
                }
            }
            return removed;
        } else {
            return false;
        }
    }

    public void clear() {
        boolean allow = changeLooper == Looper.myLooper();

        if (allow) {
            synchronized (this) {
                // Callbacks receive a null model with false, and only when the list had entries
                // before clearing.
                boolean hasChanged = models.size() > 0;
                models.clear();

                if (hasChanged) {
                    for (MemberChangeCallback cb : changeCallbacks) {
                        cb.onChanged(this, null, false);
                    }
                }
            }
        }
    }


    /**
     * 重置数据结构
     */
    public void reset() {
        // 清空回调
        unregisterAllMonitors();
        // 清空数据
        synchronized (this) {
            // Unlike clear, reset has no looper check and notifies nobody, since all callbacks
            // were dropped first.
            models.clear();
        }
    }

}
