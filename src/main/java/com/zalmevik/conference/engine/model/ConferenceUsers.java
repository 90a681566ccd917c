/*
 * Finds conference participants in the inherited model list by focus, selection, mode, host role,
 * local flag, sign-in starter, RTC id or open id. Every lookup holds this object's monitor while
 * it walks getModels() in list order and returns the first match, or null. Two volatile caches sit
 * beside the list: the local user, filled by the first successful local lookup or by setLocalUser,
 * and the share user, filled only by findUser with isRemoteShareUser true. Adding and removing go
 * through the base class's on-thread methods, and removal also clears the share cache and the
 * user's pending applies.
 */
package com.zalmevik.conference.engine.model;

import android.os.Looper;
import android.text.TextUtils;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.utils.UserUtil;

import java.util.List;

public class ConferenceUsers extends ConferenceListBase {

    public ConferenceUsers(Looper thread) {
        super(thread);
    }

    /**
     * Returns the first user in list order whose focus flag is set, or null when none is set or
     * the list is empty.
     */
    public ConferenceUser getFocusedUser() {
        synchronized (this) {
            List<ConferenceModelBase> users = getModels();
            for (ConferenceModelBase user : users) {
                if (((ConferenceUser)user).getFocusStatus()) {
                    return (ConferenceUser)user;
                }
            }
            return null;
        }
    }

    public ConferenceUser getSelectUser() {
        synchronized (this) {
            List<ConferenceModelBase> users = getModels();
            for (ConferenceModelBase user : users) {
                if (((ConferenceUser)user).getSelectStatus()) {
                    return (ConferenceUser)user;
                }
            }
            return null;
        }
    }

    /**
     * Matches getUserMode() == 1 exactly, and the first such user in list order wins.
     */
    public ConferenceUser getModeOneUser() {
        synchronized (this) {
            List<ConferenceModelBase> users = getModels();
            for (ConferenceModelBase user : users) {
                if (((ConferenceUser)user).getUserMode() == 1) {
                    return (ConferenceUser)user;
                }
            }
            return null;
        }
    }

    /**
     * Matches on getRole() == Role.HOST. If several users share that role, the first in list order
     * wins.
     */
    public ConferenceUser getHostUser() {
        synchronized (this) {
            List<ConferenceModelBase> users = getModels();
            for (ConferenceModelBase user : users) {
                if (((ConferenceUser)user).getRole() == ConferenceUser.Role.HOST) {
                    return (ConferenceUser)user;
                }
            }
            return null;
        }
    }

    /**
     * Cache read without the lock, so it is volatile to make a value set on another thread
     * visible.
     */
    private volatile ConferenceUser mLocalUser;
    public ConferenceUser getLocalUser() {
        // Fast path once cached. A null result is never cached, so every call repeats the scan
        // until a local user appears in the list or setLocalUser supplies one.
        if (mLocalUser != null) {
            return mLocalUser;
        }
        synchronized (this) {
            List<ConferenceModelBase> users = getModels();
            for (ConferenceModelBase user : users) {
                if (((ConferenceUser) user).isLocal()) {
                    mLocalUser = (ConferenceUser) user;
                    return mLocalUser;
                }
            }
            return mLocalUser;
        }
    }

    public ConferenceUser getSignInStarter() {
        synchronized (this) {
            List<ConferenceModelBase> users = getModels();
            for (ConferenceModelBase user : users) {
                if (((ConferenceUser)user).isSignInStarter()) {
                    return (ConferenceUser)user;
                }
            }
            return null;
        }
    }

    /**
     * Matches the stored RTC id against the customer info through UserUtil.equals and stops at the
     * first match without scanning further.
     */
    public ConferenceUser removeUser(Parameter.ComCustomerInfo comCustomerInfo) {
        synchronized (this) {
            List<ConferenceModelBase> users = getModels();
            for (ConferenceModelBase user : users) {
                if (UserUtil.equals(((ConferenceUser)user).getRtcUserId(), comCustomerInfo)) {
                    // Returns the user only if removeUser(ConferenceUser) reports success,
                    // otherwise null. That nested call runs under the same reentrant monitor.
                    return removeUser((ConferenceUser)user) ? ((ConferenceUser)user) : null;
                }
            }
            return null;
        }
    }

    public ConferenceUser findUser(Parameter.ComCustomerInfo comCustomerInfo) {
        synchronized (this) {
            List<ConferenceModelBase> users = getModels();
            for (ConferenceModelBase user : users) {
                if (UserUtil.equals(((ConferenceUser)user).getRtcUserId(), comCustomerInfo)) {
                    return ((ConferenceUser)user);
                }
            }
            return null;
        }
    }

    public ConferenceUser findUser(String rtcUserId) {
        return findUser(rtcUserId, false);
    }

    /**
     * The share-user cache is checked before taking the lock. After findUser("u1", true), a later
     * findUser("u1") returns the cached object without scanning. TextUtils.equals treats two nulls
     * as equal, so a null id also hits a cached share user whose id is null.
     */
    public ConferenceUser findUser(String rtcUserId, boolean isRemoteShareUser) {
        if (mShareUser != null && TextUtils.equals(rtcUserId, mShareUser.getRtcUserId())) {
            return mShareUser;
        }
        synchronized (this) {
            List<ConferenceModelBase> users = getModels();
            for (ConferenceModelBase user : users) {
                if (UserUtil.equals(((ConferenceUser)user).getRtcUserId(), rtcUserId)) {
                    // The match is remembered as the share user only when the caller flags it as a
                    // remote share.
                    if (isRemoteShareUser) {
                        mShareUser = (ConferenceUser) user;
                    }
                    return (ConferenceUser)user;
                }
            }
            return null;
        }
    }

    /**
     * Users whose isInMeeting() is true are skipped, so a matching open id is returned only for
     * someone not in the meeting.
     */
    public ConferenceUser findUserByOpenId(String openId) {
        synchronized (this) {
            List<ConferenceModelBase> users = getModels();
            for (ConferenceModelBase user : users) {
                if (UserUtil.equals(((ConferenceUser) user).hichatOpenId, openId) && !((ConferenceUser) user).isInMeeting()) {
                    return (ConferenceUser) user;
                }
            }
            return null;
        }
    }

    public boolean addUser(ConferenceUser user) {
        return addMemberOnThread(user);
    }

    /**
     * Pending applies are dropped from the conference info first, then the share cache, and only
     * then is the user removed from the list.
     */
    public boolean removeUser(ConferenceUser user) {
        ConferenceManager.get().getConferenceInfo().removeApply(user);

        // The user's RTC id is compared with the cached share user through UserUtil.equals, so
        // removing the sharer clears the cache and later findUser calls scan again.
        if (user != null && UserUtil.equals(user.getRtcUserId(), mShareUser)) {
            resetShareUser();
        }
        return removeMemberOnThread(user);
    }

    @Override
    public void clear() {
        // The base list is emptied first and the share cache after it. The local-user cache is
        // left as it is.
        super.clear();
        resetShareUser();
    }

    /**
     * Overrides the cache directly. With null, the next getLocalUser falls back to scanning the
     * list.
     */
    public void setLocalUser(ConferenceUser user) {
        mLocalUser = user;
    }

    private volatile ConferenceUser mShareUser;

    public ConferenceUser getShareUser() {
        return mShareUser;
    }

    public void resetShareUser() {
        mShareUser = null;
    }
}
