/*
 * Constants and a few mutable static settings for the whiteboard client, grouped into nested
 * annotation interfaces that serve as namespaces: storage paths, sign states, vector and board
 * operation names, socket error texts, message types, request methods and broadcast names. Fields
 * of these interfaces are implicitly public static final and are read directly, as
 * WsRequest.initRequest reads Constant.WsType.REQUEST.
 */
package com.prilalio.doodle.content;

import android.os.Environment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Constant {

    //以公网模式连服务器
    public static boolean PUBLIC = true;
    //是否禁止文字录入
    public static boolean FORBID_TEXT_EDIT;
    /**
     * Screen proportion of 16 by 9 (a ratio of about 1.78); these are non-final, so other code may
     * reassign them.
     */
    public static float SCREEN_W = 16f, SCREEN_H = 9f;
    /**
     * STAMP_H evaluates to 60/256 = 0.234375; both stamp values are non-final floats.
     */
    public static float STAMP_W = 0.17569546f, STAMP_H = 60f / 256f;//电子签名的框占比

    /**
     * These device values start as 0 and null and are not assigned in this class.
     */
    public static int DEVICE_TYPE;
    public static String DEVICEID;
    public static String PRIVATE_IP;

    /**
     * ROOT is not a compile-time constant, so it is read from Environment once, when Dir is first
     * initialized. Every path below is ROOT plus a suffix; IMAGE_DOWNLOAD, for example, is ROOT +
     * "/image/download/".
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Dir {
        //常用路径
        String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
        //必须有"/"
        String RECORD = ROOT + "/record/";
        String RECORD_DOWNLOAD = ROOT + "/record/download/";
        String VIDEO_DOWNLOAD = ROOT + "/video/download/";
        String IMAGE = ROOT + "/image/";
        String IMAGE_DOWNLOAD = IMAGE + "download/";
    }

    //电子签名状态
    public @interface SignTag {
        /**
         * These states are compared with the wb_param string, so they are text digits;
         * WsBoard.isSignSuccess tests for SIGN_SUCCESS.
         */
        String SIGN_CONTENT = "1";
        String SIGN_SUCCESS = "2";
    }

    /**
     * VECTOR_LINE and DIAGRAM_LINE share the value "line", so a comparison against either constant
     * matches both.
     */
    public @interface Vector {
        String BOARD_SEL = "sel";

        String VECTOR_LINE = "line";
        String VECTOR_TEXT = "text";
        String VECTOR_IMAGE = "image";
        String VECTOR_MEDIA = "media";
        String VECTOR_CURSOR = "cursor";
        String VECTOR_DIAGRAM = "diagram";
        String VECTOR_MARKER_PEN = "markerPen";
        //字体
        String VECTOR_FONT_ARIAL = "Arial";

        //消息：基础数据
        String VECTOR = "vector";
        //消息：矢量数据
        String VECTOR_LIST = "vector_list";

        //1.消息：基础数据+操作 vector
        //(sel:选择，line:画线，text:文字，image:图片，cursor:指针，diagram:图形)
        String BOARD_REMOVE = "remove";
        String BOARD_UNDO = "undo";
        String BOARD_REDO = "redo";
        String BOARD_CLEAR = "clear";
        String BOARD_SWITCH_PAGE = "switchPage";
        //放大镜
        String BOARD_MAGNIFIER = "magnifier";
        //切换ppt动画类型
        String BOARD_PPT_MOVE = "pptMove";
        //当前选定的cdn文件列表
        String BOARD_CDN_LIST = "vector_cdn_list";
        //当前页面的静态缓存图片
        String BOARD_CACHE_LIST = "vector_cache_list";
        //当前页面的未恢复的缓存
        String BOARD_RECOVER = "recover";
        //当前页面的时间戳
        String BOARD_TIMESTAMP = "timestamp";
        //当前页面的页数信息
        String BOARD_CUR_PAGE = "cur_page_info";

        /*******
         * 基本形状：rectangle:矩形，triangle：三角形，ellipse：椭圆形，rhombus：菱形，circle:圆形，line:线，arrowLine:箭头线
         * 1.基本形状：属性
         */
        String DIAGRAM_RECTANGLE = "rectangle";
        String DIAGRAM_TRIANGLE = "triangle";
        String DIAGRAM_ELLIPSE = "ellipse";
        String DIAGRAM_RHOMBUS = "rhombus";
        String DIAGRAM_CIRCLE = "circle";
        String DIAGRAM_LINE = "line";
        String DIAGRAM_ARROW_LINE = "arrowLine";

    }

    /**
     * Text reasons for socket failures, kept as plain strings rather than the numeric codes in
     * Param.Err.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WsErr {
        //无网络
        String NO_NETWORK = "ws no network";
        //服务异常
        String ERROR = "ws onErr";
        //连接中断
        String CLOSE = "ws onClose";
        //顺序不对
        String UNEXPECTED_SEQ = "ws unexpectedSeq";
        //无登录回调(返回了响应，但没有返回join回调)
        String NO_JOIN_CALLBACK = "ws noJoinCallback";
    }

    /**
     * Values for WsBaseParam.type; initRequest sets REQUEST.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WsType {
        String REQUEST = "request";
        String RESPONSE = "response";
    }

    /**
     * Values for WsBaseParam.method, written as dotted names such as "room.board.add".
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WsRequest {
        String CONNECT = "connect";
        String DISCONNECT = "disconnect";
        String RECONNECT = "reconnect";
        //    心跳
        String PING = "ping";
        //        加入房间
        String ROOM_JOIN = "room.join";
        //        离开房间
        String ROOM_LEAVE = "room.leave";

        //        分享
        //申请共享白板
        String BOARD_START = "room.board.start";
        //        其他人加入共享白板时，调用该接口同步当前页面
        String BOARD_STATUS = "room.board.status";
        //        停止共享
        String BOARD_STOP = "room.board.stop";
        //         矢量图操作
        String BOARD_OPT = "room.board.operation";
        //        矢量图请求
        String BOARD_VECTOR_GET = "room.board.vector.get";
        //        获取文档列表
        String BOARD_FILE_GET = "room.board.file.get";
        //        获取页面列表
        String BOARD_PAGE_GET = "room.board.page.get";

        //        文件或图片白板上传模式 - 添加文件白板
        String BOARD_ADD = "room.board.add";
        //        文件或图片白板上传模式 - 删除文件白板
        String BOARD_DELETE = "room.board.delete";
    }

    /**
     * Broadcast names repeat the request names in past tense, so BOARD_ADD "room.board.add" sits
     * beside BOARD_ADDED "room.board.added".
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WsCast {
        //wb已添加
        String BOARD_ADDED = "room.board.added";
        //wb已删除
        String BOARD_DELETED = "room.board.deleted";
        //wb开始共享
        String BOARD_STARTED = "room.board.started";
        //wb已停止
        String BOARD_STOPPED = "room.board.stopped";
    }

}
