/*
 * Holds app-wide constants: ids for the meeting's more-options dialog types, connection and
 * control event strings, keys, folder paths under external storage, request codes, and dotted
 * method names grouped into nested classes by topic (room operations, whiteboard and screen
 * sharing, hand-up and invite actions, and whiteboard vector and shape kinds). The nested classes
 * are inner rather than static, but they hold only compile-time constants, so they are read by
 * type name with no instance, as in Contents.MiaBoardMethod.ROOM_BOARD_START. Besides the
 * constants, some static fields are plain mutable globals that any class can reassign: the Boolean
 * flags, Net_Work and the folder paths.
 */
package com.solnevia.doodleview.contents;

import android.os.Environment;

public class Contents {

    //会议弹窗类型
    public static final int more_dialog_mute = 0;//全员禁言
    public static final int more_dialog_lock = 1;//锁定房间

    /**
     * The more_dialog ids run from 0 to 6 with no repeats, so one switch can branch on them; a new
     * dialog type needs the next free number.
     */
    public static final int more_dialog_beauty = 2;
    public static final int more_dialog_image = 3;
    public static final int more_dialog_change_name = 4;
    public static final int more_dialog_theme = 5;
    public static final int more_dialog_blacklist = 6;

    /**
     * Equals more_dialog_beauty (2) even though it belongs to a different set, so it must not be
     * tested in the same switch as the more_dialog ids, where it would hit the beauty case.
     */
    public static final int DOODLEDIALOGTYPE = 2;

    /**
     * Boxed, non-final Boolean flags shared as global state; they start false, and assigning null
     * to one would make an if on it throw NullPointerException when it is unboxed.
     */
    public static Boolean IS_IN_ROOM_MEETING = false;
    public static Boolean forceRefreshMeeting = false;

    public static Boolean forceRefreshRecord = false;

    //web连接状态
    public static final String WEB_PULL_MSG = "pull.msg";               //拉取消息
    public static final String WEB_RECONNECT = "reconnect";             //重新拉取消息
    public static final String ISLOCK = "isLock";                       //房间锁定
    public static final String ISFASTSTART = "isFastStart";             //房间快捷
    public static final String WEB_CONNECT = "connect";
    public static final String WEB_DISCONNECT = "disconnect";
    public static final String WEB_PING = "ping";
    public static final String CONTROL_OPEN_VIDEO = "openvideo";        //允许摄像头
    public static final String CONTROL_CLOSE_VIDEO = "closevideo";      //禁止摄像头
    public static final String CONTROL_MUTE = "mute";                   //禁止说话
    public static final String CONTROL_UNMUTE = "unmute";               //允许说话
    //网络类型
    public static String Net_Work = "";

    /**
     * Key strings whose values spell their own names; keeping every key distinct stops two of them
     * from reading or overwriting the same entry wherever they share one lookup.
     */
    public static final String ROOM_CODE = "ROOM_CODE";

    public static final String ROOM_DETAIL_DATA = "ROOM_DETAIL_DATA";
    public static final String ROOM_HOST_DATA = "ROOM_HOST_DATA";

    public static final String ROOM_JOIN_MUTE = "ROOM_JOIN_MUTE";

    //文件夹路径
    public static String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * These paths are computed once, when the class is first loaded, from the APP_DIR value at
     * that moment; reassigning APP_DIR afterwards leaves them unchanged. Each ends in a slash so a
     * file name can be appended directly: RECORD_DOWNLOAD_DIR + "a.mp4" gives APP_DIR +
     * "/record/download/a.mp4".
     */
    public static String RECORD_DIR = APP_DIR + "/record/";
    public static String RECORD_DOWNLOAD_DIR = RECORD_DIR + "download/";
    public static String VIDEO_DOWNLOAD_DIR = APP_DIR + "/video/download/";

    public static String IMAGE_BASE_DIR = APP_DIR + "/image/";
    public static String IMAGE_DOWNLOAD_DIR = IMAGE_BASE_DIR + "download/";


    //通讯录
    public static final int REQUEST_LIST_CODE = 0;

    //拍摄
    public static final int REQUEST_CAMERA_CODE = 1;

    //文件
    public static final int REQUEST_FILE_CODE = 2;

    //通讯录
    public static final int REQUEST_LIST_CODE_D = 3;

    /**
     * Request codes 0 to 3 and 5 are all distinct, so a result callback can switch on them; a new
     * code must not reuse any of them.
     */
    public static final int REQUEST_IMG = 5;



    /**
     * 会议房间接口
     */
    public class MiaRequestMethod{
        //房间本身操作
        //点赞
        public static final String ROOM_LIKE = "room.like";
        //开启房间录制
        public static final String ROOM_RECORDING = "room.recording";
        //关闭房间
        public static final String ROOM_CLOSE = "room.close";
        /**
         * Differs from ROOM_CLOSE only by a trailing d in both name and value, so mixing up the
         * two swaps which message is sent or matched.
         */
        public static final String ROOM_CLOSED = "room.closed";
        //房间到期提醒
        public static final String ROOM_EXPIRE_ALERT = "room.expire.alert";
        //开启聊天区域
        public static final String ROOM_WALL_OPEN = "room.wall.open";
        //关闭聊天区域
        public static final String ROOM_WALL_CLOSE = "room.wall.close";
        //聊天区域列表
        public static final String ROOM_WALL_LIST = "room.wall.list";
        //聊天区域
        public static final String ROOM_WALL_ADD = "room.wall.add";


        //房间状态
        public static final String ROOM_STATUS_GET = "room.status.get";
        //房间锁定
        public static final String ROOM_LOCK = "room.lock";
        //房间解锁
        public static final String ROOM_UNLOCK = "room.unlock";
        //房间禁言
        public static final String ROOM_MUTE = "room.mute";
        //房间解除禁言
        public static final String ROOM_UNMUTE = "room.unmute";


        //真正进入房间，留言改变状态
        public static final String ROOM_JOIN = "room.join";
        //真正退出房间,进入提问墙
        public static final String ROOM_LEAVE = "room.leave";


        //成员列表
        public static final String ROOM_MEMBER_LIST = "room.memberlist.get";

        //成员数量
        public static final String ROOM_ONLINE_NUM = "room.online.num";
        //成员其他状态变更
        public static final String ROOM_MEMBER_STATUS = "room.member.status";
        //成员入场
        public static final String ROOM_MEMBER_JOIN = "room.member.join";
        //成员离场
        public static final String ROOM_MEMBER_LEAVE = "room.member.leave";
        //成员更新名称
        public static final String ROOM_UPDATE_NICK = "room.member.nick.update";
        public static final String ROOM_UPDATE_TIITLE = "room.title.update";


        //管理成员状态
        public static final String MEMBER_MEDIA_STATUS = "member.media.status";

        //踢出用户
        public static final String ROOM_KICK_ROOM = "room.kickout";


        //举手列表
        public static final String ROOM_HANDUPLIST = "room.handuplist.get";
        //开启第三块elgin显示
        public static final String ROOM_MAIN_SPEAKER = "room.main.speaker";


        //通知变更
        public static final String NOTICE_NEW = "push.notice.new";

        //成员媒体管理
        public static final String MEMBER_MEDIA_CONTROL_STATUS = "room.member.media.control";

        //点对点否是禁言
        public static final String ROOM_MEM_IM_CONTROL = "room.member.im.control";

        //获取否是禁言点对点成员列表
        public static final String ROOM_GET_IM_BLACKLIST = "room.im.blacklist.get";

        //请求第三块白板
        public static final String ROOM_BOARD_PAGE_GET = "room.board.page.get";

        //举手
        public static final String ROOM_HAND_UP = "room.handup";

        public static final String ROOM_HAND_UP_RESULT  = "room.handup.result";

        //主持人离开房间
        public static final String ROOM_HOST_LEAVE = "host_leave";

        //主持人掉线状态
        public static final String ROOM_ONLINE_STATUS = "user.online.status";

        //回撤离开
        public static final String ROOM_CHAIRMAN_INVITE_RESULT  = "room.chairman.invite.result";
        public static final String ROOM_CHAIRMAN_STATUS  = "room.chairman.status";
        //发起列表
        public static final String ROOM_CHAIRMAN_GET_LIST = "room.chairman.list.get";
        //发起邀请
        public static final String ROOM_CHAIRMAN_INVITE = "room.chairman.invite";
        //回执列表
        public static final String ROOM_CHAIRMAN_CHANGE = "room.chairman.change";




        /**
         * Same text as the outer WEB_PULL_MSG and WEB_RECONNECT; editing one pair and not the
         * other would leave the code that uses each with different names.
         */
        public static final String pullMsg = "pull.msg";
        public static final String reconnect = "reconnect";


        /**
         * These are status values rather than method names: none has the dotted room. prefix, and
         * disable is not past tense like opened and closed, so comparisons need the exact text.
         */
        public static final String STATUS_OPENED = "opened";
        public static final String STATUS_CLOSED = "closed";
        public static final String STATUS_DISABLE = "disable";

    }

    /**
     * 第一次会议房间 白板更新
     */
    public class MiaBoardMethod{

        //房间开启了
        public static final String ROOM_OPENED = "room.opened";

        //房间白板开始
        public static final String ROOM_BOARD_START = "room.board.start";
        /**
         * Pairs with ROOM_BOARD_START by its ending alone; likewise, ROOM_BOARD_STOPED below
         * carries the stoped spelling in both its name and its value.
         */
        public static final String ROOM_BOARD_STARTED = "room.board.started";
        //房间结束白板操作
        public static final String ROOM_BOARD_STOP = "room.board.stop";
        public static final String ROOM_BOARD_STOPED = "room.board.stoped";

        //房间白板接口操作
        public static final String ROOM_BOARD_OPERATION = "room.board.operation";

        //房间白板对应手机画图
        public static final String ROOM_BOARD_WHITEBOARD_LIST_GET = "room.board.whiteboard.list.get";

        //房间锁定全体画图操作
        public static final String ROOM_BOARD_LOCK = "room.board.lock";
        public static final String ROOM_BOARD_UNLOCK = "room.board.unlock";

        //房间锁定白板编辑是否同步
        public static final String ROOM_BOARD_EDIT_CHANGE = "room.board.edit.change";
        public static final String ROOM_BOARD_PREVIEW_CHANGE = "room.board.preview.change";

        //房间文档上传
        public static final String ROOM_BOARD_APPEND = "room.board.resource.append";

        //房间服务器获取文档列表
        public static final String ROOM_BOARD_RESOURCE_GET = "room.board.resource.get";

        //房间服务器获取白板信息
        public static final String ROOM_BOARD_VECTOR_GET = "room.board.vector.get";


        //房间屏幕共享开始
        public static final String ROOM_SCREEN_STARTED = "room.screen.started";
        //房间屏幕共享结束
        public static final String ROOM_SCREEN_STOP = "room.screen.stop";
        /**
         * A screen-specific stop under room.screen., distinct from ROOM_SHARE_STOP below, which
         * uses room.share.; the stop/stoped pair follows the same ending pattern as the board
         * pair.
         */
        public static final String ROOM_SCREEN_STOPED = "room.screen.stoped";
        //房间共享主动结束
        public static final String ROOM_SHARE_STOP = "room.share.stop";

        //第三块开启
        public static final String ROOM_WAIT = "room.wait";

        //第三块结束
        public static final String ROOM_UNWAIT = "room.unwait";


        //房间远程提醒
        public static final String ROOM_REMIND = "room.remind.host";

    }

    /**
     * Hand-up replies use the past tense (accepted, refused) while InviteParams uses base verbs
     * (accept, refuse), so the answer strings of the two sets are not interchangeable.
     */
    public class HandupParams{
        //发送申请
        public static final String APPLY = "apply";
        //取消申请
        public static final String CANCEL = "cancel";
        //同意
        public static final String ACCEPTED = "accepted";
        //拒绝
        public static final String REFUSED = "refused";
    }

    /**
     * CANCEL has the same value as HandupParams.CANCEL, so that string alone does not show whether
     * a hand-up or an invite was cancelled.
     */
    public class InviteParams{
        //发送邀请
        public static final String INVITE = "invite";
        //取消邀请
        public static final String CANCEL = "cancel";
        //同意
        public static final String ACCEPT = "accept";
        //拒绝
        public static final String REFUSE = "refuse";
    }

    /**
     * 会议房间消息类型
     */
    public class MiaVectors{
        //画图大类
        public static final String ROOM_BOARD_VECTOR_LIST = "vector_list";
        /**
         * Same value as DIAGRAM_LINE below: one marks a main vector kind and the other a diagram
         * shape, so the field the line string was read from decides its meaning.
         */
        public static final String ROOM_BOARD_VECTOR_LINE = "line";

        public static final String ROOM_BOARD_VECTOR_DIAGRAM = "diagram";
        public static final String ROOM_BOARD_VECTOR_TEXT = "text";
        public static final String ROOM_BOARD_VECTOR_IMAGE = "image";

        public static final String ROOM_BOARD_VECTOR_MAGNIFIER = "magnifier";
        /**
         * markerPen uses camel case while most kinds are lowercase; String equality is
         * case-sensitive, so each value must be matched in its exact form.
         */
        public static final String ROOM_BOARD_VECTOR_MARKER_PEN = "markerPen";
        public static final String ROOM_BOARD_VECTOR_CURSOR = "cursor";
        public static final String ROOM_BOARD_VECTOR_MEDIA = "media";
        public static final String ROOM_BOARD_VECTOR_SNAPSHOT = "snapshot";


        //画图小类
        //字体
        public static final String ROOM_BOARD_VECTOR_FONT_NAME = "Arial";

        //画矩形
        public static final String DIAGRAM_RECTANGLE = "rectangle";
        //画圆
        public static final String DIAGRAM_CIRCLE = "circle";
        //画三角
        public static final String DIAGRAM_TRIANGLE = "triangle";
        //画线段
        public static final String DIAGRAM_LINE = "line";
        //画箭头线段
        public static final String DIAGRAM_ARROW_LINE = "arrowLine";

        //画椭圆
        public static final String DIAGRAM_ELLIPSE = "ellipse";

        //画菱形
        public static final String DIAGRAM_RHOMBUS = "rhombus";

        //切换页面
        public static final String ROOM_BOARD_SWITCH_PAGE = "switchPage";
        //删除
        public static final String ROOM_BOARD_REMOVE = "remove";

        //时间戳
        public static final String ROOM_BOARD_TIMESTAMP = "timestamp";

        //所有的
        public static final String ROOM_BOARD_CLEAR = "clear";

        public static final String ROOM_BOARD_SEL = "sel";
        public static final String ROOM_BOARD_CURRPAGE = "currpage";
    }


}
