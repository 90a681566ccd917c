package com.zalmevik.conference.rtc.model;

import android.text.TextUtils;

/**
 * 签到成员, parsed from the sign-in broadcasts (032000 / 032001) and the sign_list of 011902. A
 * member is the same member when the uuid matches, so a repeated sign-in is listed once.
 */
public class SignInModel {
    public String uuid;
    public String nick;
    public String contact;
    public long time;
    public int device_type;
    public int type;

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SignInModel && TextUtils.equals(uuid, ((SignInModel) obj).uuid);
    }

    @Override
    public int hashCode() {
        return uuid == null ? 0 : uuid.hashCode();
    }
}
