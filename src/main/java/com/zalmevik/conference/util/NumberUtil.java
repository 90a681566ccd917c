/*
 * Lenient conversions from strings or objects to numbers that return zero instead of throwing,
 * plus a random digit-code generator and a bit-clearing helper.
 */
package com.zalmevik.conference.util;

import android.text.TextUtils;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StringUtils;

import java.security.SecureRandom;

public class NumberUtil {

    private static String TAG = "NumberUtil";

    public static long str2Long(String str) {
        long temp = 0;
        // Null, empty or unparsable input yields 0, and failures are only logged, so a real 0 and
        // a bad value look the same to the caller.
        if (TextUtils.isEmpty(str)) {
            return temp;
        }

        try {
            temp = Long.parseLong(str);
        } catch (Exception e) {
            LogUtil.e(TAG, "str2Long error:",str,e);
        }

        return temp;
    }

    public static int object2Int(Object obj) {
        int temp = 0;
        if (obj == null) {
            return temp;
        }

        // An Integer is unboxed directly; anything else goes through toString and str2Int, so Long
        // 5 gives 5, but Double 5.0 becomes "5.0", which fails to parse and yields 0.
        if (obj instanceof Integer) {
            temp = ((Integer) obj).intValue();
        } else {
            temp = str2Int(obj.toString());
        }
        return temp;
    }

    public static int str2Int(String str) {
        int temp = 0;
        if (TextUtils.isEmpty(str)) {
            return temp;
        }

        try {
            temp = Integer.parseInt(str);
        } catch (Exception e) {
            LogUtil.e(TAG, "str2Int error:",str,e);
        }

        return temp;
    }

    public static float str2Float(String str) {
        float temp = 0.0f;
        if (TextUtils.isEmpty(str)) {
            return temp;
        }

        try {
            temp = Float.parseFloat(str);
        } catch (Exception e) {
            LogUtil.e(TAG, "str2Float error:",str,e);
        }
        return temp;
    }

    /**
     * 生成随机数字串
     */
    public static String getRandomNumberStr(@BaseConst.PasswordType int passwordType) {
        SecureRandom random = new SecureRandom();
        String password = "";
        // Type 2 gives six digits and any other type gives four; each digit is 0..9 from
        // SecureRandom and is kept as text, so leading zeros survive, as in 0471.
        int length = passwordType == 2
                ? 6 : 4;
        for (int i = 0; i < length; i++) {
            password = StringUtils.jointString(password, String.valueOf(random.nextInt(10)));
        }
        return password;
    }

    public static int resetRecoverState(int recoverState,int state) {
        // Clears from state every bit that is set in recoverState: state 7 (0111) with
        // recoverState 2 (0010) gives 5 (0101).
        return state&(~recoverState);
    }
}
