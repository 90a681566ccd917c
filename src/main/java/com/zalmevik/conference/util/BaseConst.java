package com.zalmevik.conference.util;

/**
 * 公共常量. The nested annotation types only mark int values; the values themselves travel as
 * plain ints.
 */
public class BaseConst {
    /**
     * 崩溃日志目录, set by FileUtil.initLogPath.
     */
    public static String LOG_PATH = "";

    /**
     * 语言: 0 中文, 1 英语, 2 不翻译.
     */
    public @interface Language {
    }

    /**
     * 课堂账号的用户类型.
     */
    public @interface JlClassUserType {
    }

    /**
     * 会议密码类型: 2 为6位数字, 其余为4位.
     */
    public @interface PasswordType {
    }

    /**
     * 白板标注/评论权限.
     */
    public @interface CommentPermitType {
    }

    /**
     * 入会时视频是否关闭.
     */
    public @interface VideoMute {
    }

    /**
     * 待恢复的状态位, 如 1 << 1 为待重新上报的反馈.
     */
    public @interface RecoverState {
    }

    /**
     * 入会时的静音方式.
     */
    public @interface MuteMode {
    }
}
