/*
 * Keeps the members who have signed in, on top of ConferenceListBase. Additions go through the
 * base class's on-thread add methods. Both lookups scan getModels() while holding the lock on this
 * list and compare uuids with TextUtils.equals, so a null uuid matches a member whose uuid is
 * null. Each model is cast to SignInMember.
 */
package com.zalmevik.conference.engine.model;

import android.os.Looper;
import android.text.TextUtils;

import com.zalmevik.conference.entity.SignInMember;

import java.util.List;

public class SignInMembers extends ConferenceListBase {
    public SignInMembers(Looper looper) {
        super(looper);
    }

    public boolean addSignMember(SignInMember member) {
        return addMemberOnThread(member);
    }

    public void addAll(List<SignInMember> list) {
        addAllOnThread(list);
    }

    public boolean hasSignInMember(String uuid) {
        boolean has;
        synchronized (this) {
            List<ConferenceModelBase> list = getModels();
            has = false;
            for (ConferenceModelBase base : list) {
                SignInMember m = (SignInMember) base;
                if (TextUtils.equals(uuid, m.uuid)) {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }

    public SignInMember findSignInMember(String uuid) {
        synchronized (this) {
            List<ConferenceModelBase> list = getModels();
            for (ConferenceModelBase base : list) {
                SignInMember m = (SignInMember) base;
                if (TextUtils.equals(uuid, m.uuid)) {
                    // Returns the first match, so later members with the same uuid are never
                    // reached.
                    return m;
                }
            }
        }
        return null;
    }
}
