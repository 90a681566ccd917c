/*
 * Turns an upload-picture error code into a localized message read through the given Context; the
 * UploadErrorCode annotation lists the codes callers may pass.
 */
package com.zalmevik.miaboard.util;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.zalmevik.miaboard.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 错误码工具类
 */
public class ErrorCodeUtil {

    /**
     * The annotation check is lint-only because of source retention, so any int compiles and
     * unlisted values reach the default branch at run time.
     */
    public static String getUploadPicErrorMsg(@NonNull Context context, @UploadErrorCode int errorCode) {
        @StringRes
        int msgRes;
        // Four codes have their own string; ERROR_INVALID_PARAM, ERROR_NO_AUTH and any other value
        // fall to the generic upload_pic_error text, so 1003 yields the same message as an unknown
        // code.
        switch (errorCode) {
            case UploadErrorCode.ERROR_LOAD:
                msgRes = R.string.load_pic_error;
                break;
            case UploadErrorCode.ERROR_OVER_SIZE:
                msgRes = R.string.upload_error_over_size;
                break;
            case UploadErrorCode.ERROR_FILE_INVALID:
                msgRes = R.string.upload_error_file_invalid;
                break;
            case UploadErrorCode.ERROR_FILE_FORMAT:
                msgRes = R.string.upload_error_file_format;
                break;
            default:
                msgRes = R.string.upload_pic_error;
        }
        return context.getString(msgRes);
    }

    /**
     * upload pic error code
     */
    @IntDef(value = {UploadErrorCode.ERROR_LOAD, UploadErrorCode.ERROR_INVALID_PARAM, UploadErrorCode.ERROR_NO_AUTH,
                     UploadErrorCode.ERROR_OVER_SIZE, UploadErrorCode.ERROR_FILE_INVALID,
                     UploadErrorCode.ERROR_FILE_FORMAT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UploadErrorCode {
        int ERROR_LOAD = -1; // 无法读取图片，加载失败
        int ERROR_INVALID_PARAM = 1002; // 参数错误
        int ERROR_NO_AUTH = 1003; // 没权限
        int ERROR_OVER_SIZE = 1018; // 图片大小超过限制
        int ERROR_FILE_INVALID = 1019; // 文件无效，打不开
        int ERROR_FILE_FORMAT = 1020; // 文件格式不合法
    }
}
