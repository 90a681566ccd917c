/*
 * Holds one setting entry: title, type, description, key and content. isStatus() reads the stored
 * value under key and falls back to the status given to the constructor. Constructors without
 * status leave it false.
 */
package com.zalmevik.tv.videoconference.entity;

import com.zalmevik.conference.rtc.SPUtil;

public class SettingModel {
    public int title;
    private boolean status;
    public int type;
    public int describe;
    public String key;
    public String content;

    public SettingModel(int title, boolean status, int type, String key) {
        this.title = title;
        this.status = status;
        this.type = type;
        this.key = key;
    }

    public SettingModel(int title, int type) {
        this.title = title;
        this.type = type;
    }

    public SettingModel(int title, int type, String key) {
        this.title = title;
        this.type = type;
        this.key = key;
    }

    public SettingModel(int title, boolean status, int type, String key, int describe) {
        this.title = title;
        this.status = status;
        this.type = type;
        this.describe = describe;
        this.key = key;
    }

    public boolean isStatus() {
        // The cast only succeeds when SPUtil returns a Boolean for this key.
        return (boolean) SPUtil.getInstance().get(key, status);
    }
}
