/*
 * Translates numeric error codes into string resource ids for messages, and validates meeting
 * nicknames in the same way. Both methods return 0 when no message applies, so callers must treat
 * 0 as nothing to show rather than as a resource id.
 */
package com.zalmevik.conference.rtc;

import android.text.TextUtils;

import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.conferencebase.R;

public class RtcErrorHandler {

    public static int error2String(int code) {
        // Stays 0 for any code without a case, such as 100003 or 100024, because the switch has no
        // default.
        int code2String = 0;

        switch (code) {
            case 30001:
                code2String = R.string.error_31;
                break;
            // Several labels share one resource: 10223 and 100056 both give duplicate_check_in,
            // and 100013 reuses the resource of 10000, 1002, 1006 and 501.
            case 10223:
            case 100056:
                code2String = R.string.duplicate_check_in;
                break;
            case 10224:
            case 100057:
                code2String = R.string.signed_in_expired;
                break;
            case 10001:
                code2String = R.string.error_26;
                break;
            case 10000:
            case 1002:
            case 1006:
            case 501:
                code2String = R.string.error_25;
                break;
            case 1001:
                code2String = R.string.error_23;
                break;
            case 20001:
            case 100001:
                code2String = R.string.error_1;
                break;
            // From 100002 to 100021 the resource is mostly error_N, with N the code minus 100000.
            // The exceptions are 100005 to 100007, which all give error_5, 100009, which gives
            // error_10, and 100013, which gives error_25.
            case 100002:
                code2String = R.string.error_2;
                break;
            case 100004:
                code2String = R.string.error_4;
                break;
            case 100005:
            case 100006:
            case 100007:
                code2String = R.string.error_5;
                break;
            case 100008:
                code2String = R.string.error_8;
                break;
            case 100009:
            case 100010:
                code2String = R.string.error_10;
                break;
            case 100011:
                code2String = R.string.error_11;
                break;
            case 100012:
                code2String = R.string.error_12;
                break;
            case 100013:
                code2String = R.string.error_25;
                break;
            case 100014:
                code2String = R.string.error_14;
                break;
            case 100015:
                code2String = R.string.error_15;
                break;
            case 100016:
                code2String = R.string.error_16;
                break;
            case 100017:
                code2String = R.string.error_17;
                break;
            case 100018:
                code2String = R.string.error_18;
                break;
            case 100019:
                code2String = R.string.error_19;
                break;
            case 100020:
                code2String = R.string.error_20;
                break;
            case 100021:
                code2String = R.string.error_21;
                break;
            case 100022:
            case 100023:
                code2String = R.string.error_32;
                break;
            case 100035:
                code2String = R.string.error_36;
                break;
            case 100036:
                code2String = R.string.error_37;
                break;
            case 100037:
                code2String = R.string.error_38;
                break;
            case 100038:
                code2String = R.string.error_39;
                break;
            case 100046:
                code2String = R.string.error_erraffiliatedcompanychanged;
                break;
            case 100047:
                code2String = R.string.error_6;
                break;
            case 100052:
                code2String = R.string.appointment_not_exist;
                break;
            case 100053:
                code2String = R.string.company_changed;
                break;
            case 100055:
                code2String = R.string.meeting_no_start;
                break;
            case 100060:
                code2String = R.string.sign_device_over_max;
                break;
            case 100061:
                code2String = R.string.scene_error_tip;
                break;
            // The ConferenceErrorCode values start at 0x10000 (65536), below the 100000 range, and
            // must stay distinct from every other label for the switch to compile.
            case ConferenceErrorCode.StateWrong:
                code2String = R.string.error_signaling_state;
                break;
            case ConferenceErrorCode.ExecuteFailed:
                code2String = R.string.error_execute_failed;
                break;
            case ConferenceErrorCode.Disconnected:
                code2String = R.string.error_signaling_disconnected;
                break;
        }

        return code2String;
    }

    /**
     * Checks in order and reports only the first failure: empty, then CommonUtils.isStringValid,
     * then CommonUtils.isMeetingNickLong. A name that passes all three gives 0.
     */
    public static int checkNameValid(String name) {
        int res = 0;
        // TextUtils.isEmpty does not trim, so a name made only of spaces passes this check and is
        // left to isStringValid.
        if (TextUtils.isEmpty(name)) {
            res = R.string.meeting_nickname_null;
        } else {
            if (!CommonUtils.isStringValid(name)) {
                res = R.string.meeting_nickname_invalid;
            } else if (CommonUtils.isMeetingNickLong(name)) {
                res = R.string.meeting_nickname_long;
            }
        }
        return res;
    }
}
