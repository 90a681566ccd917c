/*
 * Protocol version numbers, error codes with retry and permission helpers, operation type names
 * and request key names for the socket protocol.
 */
package com.prilalio.doodle.content;

public class Param {
    /**
     * Copied into each WsBaseParam by initParam, so changing it changes the ver sent on every
     * message built that way.
     */
    public static int VER = 3;
    public static String VERSION_NAME = "2.1";
    public static int VERSION_CODE = 20230228;

    /**
     * Plain int codes; the helpers below treat only three of them as retryable and one as a
     * permission denial.
     */
    public @interface Err {
        int INTERNAL = 1000;
        int INVALID_METHOD = 1001;
        int PARAM_ERROR = 1002;
        int UNAUTHORIZED = 1003;
        int DUPLICATE_LOGIN = 1004;
        int DISCONNECT = 1005;
        int INVALID_SIGN = 1006;
        int TIMEOUT = 1007;
        int API_UNSUPPORTED = 1008;
        int LOCAL_BC_NO_PERMIT = 800;
        int LOCAL_BC_EXCEED = 801;
        int LOCAL_TIMEOUT = 900;//请求超时，应当重试
        int LOCAL_WS_UNINIT = 901;
        int LOCAL_WS_PENDING_CLOSED = 902;
        int BOARD_SHARING = 2003;
        int BOARD_UNINIT = 2004;
        int BOARD_NOT_PERMIT = 2005;
        int BOARD_NO_MEMBER = 2010;
        int BOARD_LIMIT = 2020;
        int BOARD_NOT_EXIST = 2021;
    }

    /**
     * True for 1000, 1007 and 900 only, so canRetry(1007) is true and canRetry(1003) is false.
     */
    public static boolean canRetry(@Err int err) {
        return err == Err.INTERNAL || err == Err.TIMEOUT || err == Err.LOCAL_TIMEOUT;
    }

    /**
     * True only for 2005; other board codes such as 2004 return false.
     */
    public static boolean noPermit(@Err int err) {
        return err == Err.BOARD_NOT_PERMIT;
    }

    public @interface OperType {
        String SNAPSHOT = "snapshot";
        String VECTOR = "vector";
        String SWITCH_PAGE = "switchpage";
    }

    public @interface Req {
        String PAGE_NO = "page_no";

        String IM_VERSION = "im_version";
        String CUSTOMER_ID = "customer_id";
        String DEVICE_ID = "device_id";
        String DEVICE_TYPE = "device_type";
        String ONLINE_SIGN = "online_sign";

        String USER_ID = "user_id";
        String ROOM_CODE = "room_code";
        String START = "start";//开始时间

        String WB_TYPE = "wb_type";//电子白板类型：1-文件白板 2-图片白板

        String WB_PARAM = "wb_param";//文件白板：0-初始状态 1-已追加签名内容 2-已发起签字功能
        String WB_ID = "wb_id";
        String FILE_TYPE = "file_type";//0图片1h5
        String FILE_ID = "file_id";
        String WB_FILE_LIST = "wb_file_list";
        String TYPE = "type";//rectangle:矩形，triangle：三角形，ellipse：椭圆形，rhombus：菱形，circle:圆形，line:线，arrowLine:箭头线
        String CONTENT = "content";//图形内容
        String TIMESTAMP = "timestamp";
    }
}
