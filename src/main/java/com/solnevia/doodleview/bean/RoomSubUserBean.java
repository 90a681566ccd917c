/*
 * Holds one room member: a numeric user id and a nickname, read-only through getters.
 */
package com.solnevia.doodleview.bean;

/**
 * 房间成员
 */
public class RoomSubUserBean {
    private long user_id;
    private String nick_name;

    public long getUser_id() {
        return user_id;
    }

    public String getNick_name() {
        return nick_name;
    }
}
