/*
 * Holds a poll setting read through Gson: context, mode, duration, member list and dual-screen
 * count. transData() normalizes it after loading. It drops members that have neither a uuid nor a
 * cid, notes whether a speaker slot remains and repairs a missing duration. It also turns the
 * context string into a numeric flag. genVideoWallSetting() builds a setting in code and runs the
 * same step.
 */
package com.zalmevik.tv.videoconference.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.tv.videoconference.util.PollCtrlHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 轮询设置参数
 */
public class PollSetting {
    public static final String TAG = "PollSetting";

    public int dualScreen;
    @SerializedName(value = "ctx")
    public String context;
    @SerializedName(value = "poll")
    public int mode;
    public int duration;
    public int filter;
    @PollCtrlHelper.Flag
    public int flag;
    // 列表
    public List<Member> list;
    // 是否有发言人
    public boolean hasSpeaker;

    /**
     * Example: execNum 30 gives context screen-auto, mode 1, duration 30 and flag 8 after
     * transData(); execNum 0 gives duration 20, because mode is positive.
     */
    public static PollSetting genVideoWallSetting(int execNum) {
        PollSetting setting = new PollSetting();
        setting.context = "screen-auto";
        setting.mode = 1;
        setting.duration = execNum;
        setting.list = new ArrayList<>();
        setting.transData();
        return setting;
    }

    /**
     * 转换数据格式
     */
    public void transData() {
        // list must be non-null, since iteration starts on it directly. hasSpeaker is only ever
        // set to true here.
        Iterator<Member> iterator = list.iterator();
        while (iterator.hasNext()){
            Member member = iterator.next();
            // 移除配置内容为空成员
            if (TextUtils.isEmpty(member.uuid) && member.cid == 0){
                iterator.remove();
            } else if (MemberType.SPEAKER.equals(member.uuid)){
                //判断是否包含发言人
                this.hasSpeaker = true;
            }
        }
        // A running poll (mode above 0) with no positive duration falls back to 20.
        if (this.mode > 0 && this.duration <= 0){
            LogUtil.e(TAG,"not valid duration:", this.duration);
            this.duration = 20;
        }
        // Maps each known context string to a flag value, e.g. screen-4 to 2. An unknown or null
        // context leaves flag unchanged.
        if ("screen-double".equals(this.context)) {
            this.flag = 48;
        } else if ("screen-speaker".equals(this.context)) {
            this.flag = 16;
        } else if ("screen-pip".equals(context)) {
            this.flag = 32;
        } else if ("screen-1".equals(this.context)) {
            this.flag = 1;
        } else if ("screen-4".equals(this.context)) {
            this.flag = 2;
        } else if ("screen-6".equals(this.context)) {
            this.flag = 3;
        } else if ("screen-8".equals(this.context)) {
            this.flag = 4;
        } else if ("screen-9".equals(this.context)) {
            this.flag = 5;
        } else if ("screen-16".equals(this.context)) {
            this.flag = 6;
        } else if ("screen-25".equals(this.context)) {
            this.flag = 7;
        } else if ("screen-auto".equals(this.context)) {
            this.flag = 8;
        }
    }

    public boolean isDualScreen() {
        return dualScreen > 0;
    }

    @Override
    public String toString() {
        return "{" +
                "\"dualScreen\":" + dualScreen +
                ",\"context\":\"" + context +
                "\",\"mode\":" + mode +
                ",\"duration\":" + duration +
                ",\"filter\":" + filter +
                ",\"list\":" + list +
                '}';
    }

    /**
     * Pairs the on and off settings with a lock value.
     */
    public static class Data {
        // 开
        public PollSetting on;
        // 关
        public PollSetting off;
        // 上锁
        public int lock;
    }

    /**
     * One entry in the poll list: a position, a uuid that may be a MemberType string, and a cid.
     */
    public static class Member {
        public int pos;
        /**
         * 远程成员的id或者<p>
         * 或者是{@link MemberType}
         */
        public String uuid;
        public int cid;

        @Override
        public String toString() {
            return "{" +
                    "\"pos\":" + pos +
                    ",\"uuid\":\"" + uuid +
                    "\",\"cid\":\"" + cid +
                    "\"}";
        }
    }

    /**
     * String values that a Member uuid can hold instead of a member id.
     */
    public @interface MemberType {
        String EMPTY = "empty";
        String SPEAKER = "speaker";
        String SHARE = "share";
    }
}
