/*
 * Static helpers used across the app: regex checks for login names, nicknames, phone numbers,
 * digits, passwords and characters needing escape; shortening nicknames to a maximum length or to
 * one or two display characters while keeping emoji whole; formatting a storage size as MB or GB;
 * reading call state and real screen size from system services through BaseUtil.sApp; and
 * hex-encoding an MD5 digest. The class keeps no mutable state, so calls need no order.
 */
package com.zalmevik.conference.util;

import android.app.Service;
import android.graphics.Point;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zalmevik.conference.engine.utils.StoreUtil;
import com.vdurmont.emoji.EmojiParser;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    private static final String TAG = "CommonUtils";

    // 登录名是否合法，长度为5-40个字符，且不含特殊字符
    public static boolean isLoginnameValid(String str) {
        int iMaxLoginNameLength = 40;
        int iMinLoginNameLength = 5;
        return isStrValid(str, iMinLoginNameLength, iMaxLoginNameLength);//用户名称合法性校验
    }

    // 登录名是否合法，长度范围由参数指定，且不含特殊字符
    public static boolean isLoginnameValid(String str, int iMinLoginNameLength, int iMaxLoginNameLength) {
        return isStrValid(str, iMinLoginNameLength, iMaxLoginNameLength);//用户名称合法性校验
    }


    // 名称基本校验
    public static boolean isStrValid(String str, int iMinLoginNameLength, int iMaxLoginNameLength) {
        // Lengths count UTF-16 chars, so two letters plus one emoji outside the Basic Multilingual
        // Plane measure 4 and fail the default minimum of 5. A name must pass all four checks: no
        // forbidden character, non-empty, and within both inclusive bounds.
        return !hasSpecialInvalidStr(str)
                && !TextUtils.isEmpty(str)
                && str.length() >= iMinLoginNameLength
                && str.length() <= iMaxLoginNameLength;
    }

    /**
     * 判断是否有以下特殊字符
     * \<>/"'”“’ 空白字符
     */
    private static boolean hasSpecialInvalidStr(String string) {
        // Matches a backslash, angle bracket, slash, straight or curly quote, or any whitespace;
        // find() is true at the first such character anywhere, so one inner space is enough. The
        // pattern is compiled on every call.
        String regEx = "[\\\\<>/”“’\\s\"']{1,}";
        Pattern pattern = Pattern.compile(regEx);
        Matcher m = pattern.matcher(string);
        return m.find();
    }

    // 公众号名称是否不含特殊字符
    public static boolean isPublicAccountNickValid(String nickName) {
        return !hasSpecialInvalidStr(nickName);
    }

    // 会议昵称是否超长，JL类上限为30，否则为16
    public static boolean isMeetingNickLong(String nick) {
        // Compares UTF-16 length, so with the limit 16 a 17-char nick is long and a 16-char one is
        // not.
        int maxLen = BaseUtil.isJlClass() ? 30 : 16;
        return nick.length() > maxLen;
    }

    // 名称是否不只含空白字符
    public static boolean isStringValid(String str) {
        // matches() needs the whole string to be whitespace: "  " gives false, while "" and " a "
        // give true.
        return !str.matches("\\s+");
    }

    // 字符串是否过长 从0位置开始截断
    public static String getSubstringWithMaxLength(String str, int maxLength) {
        // Null or empty input returns "" with no ellipsis; otherwise outer whitespace is trimmed
        // and text that fits is returned as is.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String copy = str.trim();
        if (copy.length() <= maxLength) {
            return copy;
        }
        int end = maxLength;
        // 截取位置向前推算，避免整表情被截断乱码
        List<String> emojiList = EmojiParser.extractEmojis(copy);
        if (!emojiList.isEmpty()) {
            for (String emoji : emojiList) {
                int index = copy.indexOf(emoji);
                if ((maxLength <= index || maxLength <= (index + emoji.length() - 1))) {
                    end = index;
                    break;
                }
            }
        }

        end = Math.min(maxLength, end);
        // One char is dropped before the ellipsis: "abcdefgh" with maxLength 5 gives "abcd...".
        // Math.max keeps the end at 0 when end is 0 or 1, so an emoji at index 0 yields just
        // "...".
        return copy.substring(0, Math.max(end - 1, 0)) + "...";
    }

    //获取smsG或者weChat头像小图标
    public static String getNicknameFirst(String nickName) {
        String nick = getCommonNickChar(nickName);
        // Returns the first char for ordinary text; when the result begins with a high surrogate
        // it returns the whole emoji or surrogate pair from getCommonNickChar instead of splitting
        // it.
        return !TextUtils.equals(nick, "") && !Character.isHighSurrogate(nick.charAt(0)) ?
                nick.substring(0, 1) : nick;
    }

    //nick的公有处理
    private static String getCommonNickChar(String nickName) {
        String nick;
        if (TextUtils.isEmpty(nickName)) {
            return "";
        }
        // Whitespace is removed everywhere, not only at the ends, so " J  o hn" becomes "John"; an
        // all-whitespace name returns "".
        nick = nickName.replaceAll("\\s+", "");//先去除名字中所有空白字符
        if (TextUtils.isEmpty(nick)) {
            return "";
        }
        // A leading high surrogate means the first code point spans two chars, so two are kept to
        // avoid a broken pair. If the first extracted emoji starts at index 0 of the stripped
        // name, the full emoji string replaces them, which can be longer than two chars.
        if (Character.isHighSurrogate(nick.charAt(0))) {
            List<String> emojiList = EmojiParser.extractEmojis(nick);
            nick = nick.substring(0, 2); //非表情先取前两个，后面会逐个判断
            if (!emojiList.isEmpty()) {
                String emoji = emojiList.get(0);
                if (nickName.replaceAll("\\s+", "").indexOf(emoji) == 0) {
                    nick = emoji;
                }
            }
        }
        return nick;
    }

    //获取智能讲话人指示以及用户昵称首字符进行展示（ 1.仅汉字或数字时取最后2个字符 2.仅英文时取前两个字母,默认是第一个字 ）
    public static String getNickNameInitial(String nickName) {
        String nickCommon = getCommonNickChar(nickName);
        if (TextUtils.equals(nickCommon, "")
                || Character.isHighSurrogate(nickCommon.charAt(0))) {
            return nickCommon;
        }
        String nick;
        // The pattern checks use the original nickName with its spaces, while slicing uses the
        // stripped text. Examples: "张 三丰" gives "三丰"; "john smith" gives "jo"; "Li3" matches
        // neither and gives "L"; a one-letter English name also takes the default branch.
        if (isChineseAndSpace(nickName) || isNumberAndSpace(nickName)) { //仅含汉字或数字及空格，则取最后两个数字或汉字
            nick = nickCommon.length() > 1 ? nickCommon.substring(nickCommon.length() - 2) : nickCommon;
        } else if (isEnglishAndSpace(nickName) && nickCommon.length() > 1) { //仅含英文及空格，则取前两个字母
            nick = nickCommon.substring(0, 2);
        } else { //默认取首字
            nick = nickCommon.substring(0, 1);
        }
        return nick;
    }

    // 是否为有效的电话号码
    public static boolean isPhoneValid(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // matches() anchors the whole string: a 1 followed by exactly ten digits, eleven digits in
        // all.
        String regex = "[1]\\d{10}";
        return phone.matches(regex);
    }

    // 是否全是数字
    public static boolean isAllNumber(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Empty input has already returned false, so the * quantifier only sees non-empty text and
        // at least one digit is needed.
        String regex = "^[0-9]*$";
        return str.matches(regex);
    }

    // 是否只含单字节字符
    public static boolean isAlphaNumber(String str) {
        // Accepts chars from U+0000 to U+00FF only, at least one; an empty string gives false.
        String regex = "^[\\x00-\\xFF]+";
        Matcher matcher = Pattern.compile(regex).matcher(str);
        return matcher.matches();
    }

    // 是否含有需要转义的字符
    private static final Pattern PATTERN_NEED_ESCAPE = Pattern.compile("[\\s\"\\\\`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");

    /**
     * Uses the pattern compiled once above; true if any whitespace, ASCII punctuation or
     * full-width Chinese punctuation appears anywhere.
     */
    public static boolean needEscape(String string) {
        return PATTERN_NEED_ESCAPE.matcher(string).find();
    }

    // 是否接打电话、电话是否占线
    public static boolean isTelephonyCalling() {
        TelephonyManager tm = (TelephonyManager) BaseUtil.sApp.getSystemService(Service.TELEPHONY_SERVICE);
        // Off-hook or ringing counts as busy; idle returns false.
        return TelephonyManager.CALL_STATE_OFFHOOK == tm.getCallState() || TelephonyManager.CALL_STATE_RINGING == tm.getCallState();
    }

    public static boolean isChinese(String name) {
        return Pattern.compile("[\\u4e00-\\u9fa5]{1,}").matcher(name).matches();
    }

    public static boolean isChineseAndSpace(String name) {
        return Pattern.compile("[\\u4e00-\\u9fa5\\s+]{1,}").matcher(name).matches();
    }

    public static boolean isEnglish(String name) {
        return Pattern.compile("[A-Za-z]{1,}").matcher(name).matches();
    }

    public static boolean isEnglishAndSpace(String name) {
        return Pattern.compile("[A-Za-z\\s+]{1,}").matcher(name).matches();
    }

    public static boolean isNumber(String name) {
        return Pattern.compile("[0-9]{1,}").matcher(name).matches();
    }

    public static boolean isNumberAndSpace(String name) {
        return Pattern.compile("[0-9\\s+]{1,}").matcher(name).matches();
    }

    // 密码校验(6-15位，大小写字母、数字和特殊字符的可以组合输入)
    public static boolean isPassword(String password) {
        // The lookaheads reject passwords made only of digits, only of letters, or only of other
        // symbols; [!-~] allows printable ASCII without space, 6 to 15 chars. "abc123" passes,
        // "123456" and "abc 123" fail.
        String regex = "(?!^[0-9]+$)(?!^[A-Za-z]+$)(?!^[^A-Za-z0-9]+$)^[!-~]{6,15}$";
        return Pattern.compile(regex).matcher(password).matches();
    }

    public static int getRandom(int i) {
        // A new Random is made on each call; the result lies in 0 to i-1, and i must be positive
        // or nextInt throws IllegalArgumentException.
        return new Random().nextInt(i);
    }

    public static String getSpaceShow(long size, boolean isInteger) {
        // size divided by 100 is taken as MB and switches to GB from 1024 up. Example: 153600
        // gives 1536 MB, then 1.5 GB, shown as "1.50GB", or "1GB" when isInteger is set; 102400
        // gives exactly 1.0 GB, shown as "1GB".
        float fSize = (float) size / 100;
        boolean isMb = true;
        if (fSize >= 1024) {
            fSize = fSize / 1024;
            isMb = false;
        }
        boolean isZero = fSize % 1 == 0;
        return (isInteger || isZero ? String.format("%d", (int) fSize) : String.format("%.2f", fSize)) + (isMb ? "MB" : "GB");
    }

    public static Point getScreenSize() {
        WindowManager wm = (WindowManager) BaseUtil.sApp.getSystemService(Service.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();

        // getRealMetrics reports the full display size, including areas taken by system
        // decorations.
        wm.getDefaultDisplay().getRealMetrics(dm);

        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static boolean hasLicenseAgreed() {
        return StoreUtil.getInstance().getLicenceAgreed();
    }

    public static String md5Encrypt(String srcStr) {
        try {
            MessageDigest md5Instance = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset. If MD5 is unavailable, the input is
            // returned unchanged instead of a digest.
            md5Instance.update(srcStr.getBytes());
            byte[] bresult = md5Instance.digest();
            return bytes2HexString(bresult);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return srcStr;
    }

    private static String bytes2HexString(byte[] b) {
        StringBuilder ret = new StringBuilder();
        for (byte value : b) {
            // value & 255 turns the signed byte into 0 to 255, so -1 becomes "ff"; single digits
            // get a leading 0, so a 16-byte digest gives 32 hex chars.
            String tempStr = Integer.toHexString(value & 255);
            if (tempStr.length() == 1) {
                tempStr = "0" + tempStr;
            }
            ret.append(tempStr);
        }
        return ret.toString().toLowerCase();
    }

}
