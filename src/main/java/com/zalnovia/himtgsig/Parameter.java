/*
 * Defines the data holders and code constants of a meeting client: identity parameters, join,
 * share and privilege requests, replies and broadcasts, meeting state, cloud recordings, pairing,
 * appointments, history, contacts and classroom answers. Each holder is a static nested class with
 * public fields set directly by callers and a toString that renders them as JSON-style text;
 * nested holders and arrays print through their own toString, so a whole response becomes one
 * string. Annotation types such as ErrCode act only as namespaces for constants. Five static
 * helpers classify codes, four by a two-character prefix and one by splitting method ids at 50.
 */
package com.zalnovia.himtgsig;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Arrays;

/**
 * Serves only as an outer namespace: every nested class is declared static and annotation members
 * are implicitly static, so callers build Parameter.MeetingInfo and the like without any Parameter
 * instance, and the helpers below are static too.
 */
public class Parameter {
    /**
     * Marks which service environment a parameter set targets; the values run 0 to 3 with
     * OnlinePrivate at 0. Because MeetingPublicParameter.env is initialised to Online, a holder
     * created without touching env reports 1 rather than the zero default. Being a plain
     * annotation type and not an IntDef, it documents the allowed set without the compiler
     * restricting fields to it.
     */
    public @interface Env {
        int OnlinePrivate = 0, Online = 1, SIT = 2, UT = 3;
    }

    /**
     * The levels start at 1, so an int left at its zero default matches none of them.
     */
    public @interface LogLevel {
        int Debug = 1, Warning = 2, Error = 3;
    }

    public @interface Product {
        String Meeting = "meeting", ClassRoom = "classroom", HiChat = "hichat";
    }

    /**
     * Tests only the first two characters. TextUtils.isEmpty treats null and zero-length strings
     * alike, so either returns false before startsWith runs and no NullPointerException can occur.
     * Dissolution "010300" passes while NameHost "020100" fails. The annotation on the parameter
     * only documents the expected set: any string starting with 01, listed or not, returns true.
     */
    public static boolean isMeetingPrivValid(@MeetingPrivilege String privilege) {
        return !TextUtils.isEmpty(privilege) && privilege.startsWith("01");
    }

    /**
     * Same prefix test with "02", which every CustomerPrivilege constant carries; RemoveAdmin
     * "020102" returns true, while the CustomerInfoUpdate code OpenMic "031101" returns false.
     * Null or empty input returns false.
     */
    public static boolean isCustomerPrivValid(@CustomerPrivilege String privilege) {
        return !TextUtils.isEmpty(privilege) && privilege.startsWith("02");
    }

    /**
     * Same test with "03", the prefix shared by all CustomerInfoUpdate constants, although the
     * parameter is named privilege; HandUp "030901" returns true and a meeting code such as
     * OpenMute "010401" returns false.
     */
    public static boolean isCustomerInfoValid(@CustomerInfoUpdate String privilege) {
        return !TextUtils.isEmpty(privilege) && privilege.startsWith("03");
    }

    /**
     * Same test with "04", the prefix of every CustomerPrivilegeApply constant; Speak "040400"
     * returns true. Since the four helpers test different two-character prefixes, a given code can
     * pass at most one of them.
     */
    public static boolean isCustomerApplyValid(@CustomerPrivilegeApply String privilege) {
        return !TextUtils.isEmpty(privilege) && privilege.startsWith("04");
    }

    public static boolean isMeetingApi(@NativeMethodId int methodId) {
        return methodId >= NativeMethodId.GetSysConfigID;
    }

    /**
     * Holds the identity of the calling app, device and account plus the chosen environment and
     * product. Only env and productCode have initial values; the remaining ints start at 0 and the
     * Strings at null until the caller assigns them.
     */
    public static class MeetingPublicParameter {
        @Override
        public String toString() {
            // Built in one concatenation: ints appear bare and Strings between quotes, so an
            // unassigned deviceId is written as the letters null inside quotes rather than as a
            // JSON null.
            return "{\"priv\":" + privatization +
                    "\"env\":" + env +
                    ",\"productCode\":\"" + productCode + "\"" +
                    ",\"customerId\":" + customerId +
                    ",\"subscriberId\":" + subscriberId +
                    ",\"deviceId\":\"" + deviceId + "\"" +
                    ",\"deviceType\":" + deviceType +
                    ",\"languageId\":" + languageId +
                    ",\"appPackageName\":\"" + appPackageName + "\"" +
                    ",\"appVersionName\":\"" + appVersionName + "\"" +
                    ",\"appVersionCode\":\"" + appVersionCode + "\"" +
                    ",\"appVersion\":\"" + appVersion + "\"" +
                    ",\"license\":\"" + license + "\"" +
                    ",\"deviceExt\":\"" + deviceExt + "\"" +
                    ",\"token\":\"" + token + "\"" +
                    "}";
        }

        /**
         * Written under the key priv, not under its field name, so a reader of the text looks for
         * priv.
         */
        public int privatization;
        @Env
        public int env = Env.Online;
        /**
         * Starts as Meeting; this holder has no method that changes it, so the caller assigns it
         * when another product is meant.
         */
        @Product
        public String productCode = Product.Meeting;
        public int customerId;
        public int subscriberId;
        public String deviceId;
        public int deviceType;
        public int languageId;
        public String appPackageName;
        public String appVersionName;
        public String appVersionCode;
        public String appVersion;
        public String license;
        public String deviceExt;
        public String token;
    }

    /**
     * Describes one server endpoint as domain, ip, port and https flag. Until assigned, port
     * prints as 0 and https as false, and the two Strings print as null inside quotes.
     */
    public static class DomainConf {
        public String domain;
        public String ip;
        public int port;
        public boolean https;

        @Override
        public String toString() {
            return "{\"domain\":\"" + domain + "\",\"ip\":\"" + ip + "\",\"port\":" + port + ",\"https\":" + https + "}";
        }
    }

    /**
     * Pairs a numeric result with its detail text. The only constructor takes both, so every
     * instance starts with the values passed in, though the public fields can be overwritten
     * later.
     */
    public static class ResponseParameter {
        public ResponseParameter(int resultCode, String resultDetail) {
            this.resultCode = resultCode;
            this.resultDetail = resultDetail;
        }

        @Override
        public String toString() {
            // resultCode is written bare and resultDetail in quotes; a null detail becomes the
            // letters null inside quotes.
            return "{\"resultCode\":" + resultCode + ",\"resultDetail\":\"" + resultDetail + "\"}";
        }

        public int resultCode;
        public String resultDetail;
    }

    /**
     * Has only the implicit no-argument constructor, so an instance starts with 0 and null values
     * and is filled by direct assignment from code in the same package. toString writes customerId
     * and firstLogin as bare numbers and the token and time values as quoted strings.
     */
    public static class SsoToken {
        @Override
        public String toString() {
            return "{\"customerId\":" + customerId + ",\"token\":\"" + token + "\"" +
                    ",\"createTime\":\"" + createTime + "\"" +
                    ",\"expireTime\":\"" + expireTime + "\"" +
                    ",\"refreshToken\":\"" + refreshToken + "\"" +
                    ",\"refreshTokenExpired\":\"" + refreshTokenExpired + "\"" +
                    ",\"firstLogin\":" + firstLogin + "}";
        }

        /**
         * These fields have package access only. Code outside com.zalnovia.himtgsig cannot read or
         * set them directly.
         */
        int customerId;
        String token;
        /**
         * createTime, expireTime and refreshTokenExpired are Strings, not numbers, so they are
         * quoted in toString and nothing in this class compares or parses them.
         */
        String createTime;
        String expireTime;
        String refreshToken;
        String refreshTokenExpired;
        /**
         * An int rather than a boolean, printed bare as a number.
         */
        int firstLogin;
    }

    /**
     * Request for one page of cloud recordings; page and queryType are plain ints with no range
     * check here, and meetingId may be left null.
     */
    public static class CloudRecordQueryParam {
        public int page;
        public int queryType;
        @Nullable
        public String meetingId;

        @Override
        public String toString() {
            return "{\"page\":" + page +
                    ",\"queryType\":" + queryType +
                    ",\"meetingId\":\"" + meetingId + "\"}";
        }
    }

    /**
     * Reply to a cloud record query: a return code, space figures, the query type and the folders
     * found.
     */
    public static class CloudRecordResult {
        public int ret;
        public int rightSpace;
        public int usedSize;
        public int queryType;
        public CloudRecordFolder[] folders;

        @Override
        public String toString() {
            // Folders are summarised by count alone: three folders print as 3 and a null array as
            // 0, so folder details never reach this text; queryType is held but not written.
            return "{\"ret\":" + ret +
                    "\"rightSpace\":" + rightSpace +
                    ",\"usedSize\":" + usedSize +
                    ",\"folders\":" + (folders == null ? 0 : folders.length) +
                    "}";
        }
    }

    /**
     * One folder of recordings for a meeting; count, totalDuration and totalSize are stored as
     * given, and nothing here relates them to any CloudRecordFile list.
     */
    public static class CloudRecordFolder {
        public String meetingId;
        public String globalMeetingId;
        public String name;
        public int count;
        public int totalDuration;
        public int totalSize;
        /**
         * A long printed bare, while the other numeric fields of this holder are ints.
         */
        public long startTime;

        @Override
        public String toString() {
            return "{\"meetingId\":\"" + meetingId + "\"" +
                    ",\"globalMeetingId\":\"" + globalMeetingId + "\"" +
                    ",\"name\":\"" + name + "\"" +
                    ",\"count\":" + count +
                    ",\"totalDuration\":" + totalDuration +
                    ",\"totalSize\":" + totalSize +
                    ",\"startTime\":" + startTime + "}";
        }
    }

    /**
     * One recorded file. toString writes id, name, size, duration, url and shortcut but leaves
     * status out, so the status does not show in the text.
     */
    public static class CloudRecordFile {
        public int id;
        public String name;
        public int size;
        public int duration;
        public String url;
        public int status;
        public String shortcut;

        @Override
        public String toString() {
            return "{\"id\":" + id +
                    ",\"name\":\"" + name + "\"" +
                    ",\"size\":" + size +
                    ",\"duration\":" + duration +
                    ",\"url\":\"" + url + "\"" +
                    ",\"shortcut\":\"" + shortcut + "\"}";
        }
    }

    /**
     * Outcome of deleting cloud folders: the return code plus total and deleted counts, stored as
     * reported; nothing here checks that deleted does not exceed total.
     */
    public static class DeleteCloudFolderResult {
        public int ret;
        public int total;
        public int deleted;

        @Override
        public String toString() {
            return "{\"ret\":" + ret +
                    ",\"total\":" + total +
                    ",\"deleted\":" + deleted + "}";
        }
    }

    /**
     * Reply carrying a list of EduItem entries; item is written with Arrays.toString, which yields
     * null for a null array and otherwise brackets around each element's own toString separated by
     * a comma and a space, so two items print as [{"id":1,...}, {"id":2,...}].
     */
    public static class EduItemReply {
        public int resultCode;
        public EduItem[] item;

        @Override
        public String toString() {
            return "{\"resultCode\":" + resultCode +
                    ",\"item\":" + Arrays.toString(item) + "}";
        }
    }

    /**
     * Data tied to a pair code: business, group and user identifiers, a token with its create and
     * expire times, and a result code. tokenExpire and tokenCreate are longs written bare, while
     * all identifiers are quoted Strings.
     */
    public static class PairCodeInfo {
        public String pairCode;
        public String business;
        public String groupId;
        public String userId;
        public String guid;
        public String token;
        public long tokenExpire;
        public long tokenCreate;
        public int result;

        @Override
        public String toString() {
            return "{\"pairCode\":\"" + pairCode + "\"" +
                    ",\"business\":\"" + business + "\"" +
                    ",\"groupId\":\"" + groupId + "\"" +
                    ",\"userId\":\"" + userId + "\"" +
                    ",\"guid\":\"" + guid + "\"" +
                    ",\"token\":\"" + token + "\"" +
                    ",\"tokenExpire\":" + tokenExpire +
                    ",\"tokenCreate\":" + tokenCreate +
                    ",\"result\":" + result + "}";
        }
    }

    /**
     * Pairing status with the pair time and the paired devices; devices go through
     * Arrays.toString, so each PairDevice prints itself and a null array prints null.
     */
    public static class PairRelationInfo {
        public int result;
        public long pairTime;
        public PairDevice[] devices;

        @Override
        public String toString() {
            return "{\"result\":" + result +
                    ",\"pairTime\":" + pairTime +
                    ",\"devices\":" + Arrays.toString(devices) + "}";
        }
    }

    /**
     * Values 1 to 13 run without gaps; the HC_ entries then jump to 20, 30, 40 and 50 and are
     * declared in the order 20, 40, 30, 50. Declaration order has no effect since each is a
     * separate constant, and any other value, including 0, matches none of them.
     */
    public @interface DeviceType {
        /**
         * Android TV
         */
        int AndroidTV = 1;
        /**
         * Android手机
         */
        int AndroidPhone = 2;
        /**
         * Windows
         */
        int WindowPC = 3;
        /**
         * iPhone
         */
        int IPhone = 4;
        /**
         * MacPC
         */
        int Mac = 5;
        /**
         * iPad
         */
        int IPAD = 6;
        /**
         * Android平板
         */
        int AndroidPAD = 7;
        /**
         * Window一体机
         */
        int WindowTV = 8;
        /**
         * 小程序
         */
        int TinyApp = 9;
        /**
         * 网页
         */
        int Web = 10;
        /**
         * 网页管控端
         */
        int WebAdmin = 11;
        /**
         * Android一体机
         */
        int AndroidIntegrated = 12;
        /**
         * SIP
         */
        int SIP = 13;
        int HC_ANDROID = 20;
        int HC_IOS = 40;
        int HC_WINDOWS = 30;
        int HC_MAC = 50;
    }

    public static class PairDevice {
        public String userId;
        public String deviceId;
        public String deviceName;
        @DeviceType
        public int deviceType;

        @Override
        public String toString() {
            return "{\"userId\":\"" + userId + "\"" +
                    ",\"deviceId\":\"" + deviceId + "\"" +
                    ",\"deviceName\":\"" + deviceName + "\"" +
                    ",\"deviceType\":" + deviceType + "}";
        }
    }

    /**
     * A minimal id and name entry used by EduItemReply.
     */
    public static class EduItem {
        public int id;
        public String name;

        @Override
        public String toString() {
            return "{\"id\":" + id +
                    ",\"name\":\"" + name + "\"}";
        }
    }

    /**
     * Summary of one answer round: status, time used, how many answered out of totalNum, the
     * correct answer and a count per option. answerNum and totalNum are stored as given; nothing
     * here derives one from options.
     */
    public static class EduAnswerBasicReply {
        public int resultCode;
        public int status;
        public int consumeTime;
        public int answerNum;
        public int totalNum;
        public String correctAnswer;
        public EduAnswerOption[] options;

        @Override
        public String toString() {
            return "{\"resultCode\":" + resultCode +
                    ",\"status\":" + status +
                    ",\"consumeTime\":" + consumeTime +
                    ",\"answerNum\":" + answerNum +
                    ",\"totalNum\":" + totalNum +
                    ",\"correctAnswer\":\"" + correctAnswer + "\"" +
                    ",\"options\":" + Arrays.toString(options) + "}";
        }
    }

    /**
     * Package-private base holding the school, grade and class ids shared by the student and class
     * records. Both subclasses override toString and write these three keys themselves instead of
     * calling super.toString, so a field added here must also be added to each subclass's toString
     * to be printed.
     */
    static class EduAnswerInfo {
        public int schoolId;
        public int gradeId;
        public int classId;

        @Override
        public String toString() {
            return "{\"schoolId\":" + schoolId + ",\"gradeId\":" + gradeId + ",\"classId\":" + classId + "}";
        }
    }

    /**
     * A student answer record: the inherited ids plus the student's name, printed in the order
     * schoolId, gradeId, classId, name.
     */
    public static class EduAnswerStuInfo extends EduAnswerInfo {
        public String name;

        @Override
        public String toString() {
            return "{\"schoolId\":" + schoolId +
                    ",\"gradeId\":" + gradeId +
                    ",\"classId\":" + classId +
                    ",\"name\":\"" + name + "\"}";
        }
    }

    /**
     * A class answer record: the inherited ids plus the school, grade and class names, written
     * after the ids.
     */
    public static class EduAnswerClassInfo extends EduAnswerInfo {
        public String schoolName;
        public String gradeName;
        public String className;

        @Override
        public String toString() {
            return "{\"schoolId\":" + schoolId +
                    ",\"gradeId\":" + gradeId +
                    ",\"classId\":" + classId +
                    ",\"schoolName\":\"" + schoolName + "\"" +
                    ",\"gradeName\":\"" + gradeName + "\"" +
                    ",\"className\":\"" + className + "\"}";
        }
    }

    /**
     * Detailed answer reply with a total and two arrays; total is stored independently of either
     * array's length, and each array prints through Arrays.toString.
     */
    public static class EduAnswerDetailReply {
        public int resultCode;
        public int total;
        public EduAnswerStuInfo[] stuInfos;
        public EduAnswerClassInfo[] classInfos;

        @Override
        public String toString() {
            return "{\"resultCode\":" + resultCode +
                    ",\"total\":" + total +
                    ",\"stuInfos\":" + Arrays.toString(stuInfos) +
                    ",\"classInfos\":" + Arrays.toString(classInfos) + "}";
        }
    }

    /**
     * One option with how many chose it; EduAnswerBasicReply and EduAnswerClassDetail both hold
     * arrays of it.
     */
    public static class EduAnswerOption {
        public int count;
        public String name;

        @Override
        public String toString() {
            return "{\"count\":" + count +
                    ",\"name\":\"" + name + "\"}";
        }
    }

    /**
     * Per-class breakdown of an answer round: the class names, answer and total counts, and option
     * counts.
     */
    public static class EduAnswerClassDetail {
        public String schoolName;
        public String gradeName;
        public String className;
        public int answerNum;
        public int totalNum;
        public EduAnswerOption[] options;

        @Override
        public String toString() {
            return "{\"schoolName\":\"" + schoolName + "\"" +
                    ",\"gradeName\":\"" + gradeName + "\"" +
                    ",\"className\":\"" + className + "\"" +
                    ",\"answerNum\":" + answerNum +
                    ",\"totalNum\":" + totalNum +
                    ",\"options\":" + Arrays.toString(options) + "}";
        }
    }

    /**
     * Wraps the per-class details with a result code; a null details array prints as null.
     */
    public static class EduAnswerClassDetailReply {
        public int resultCode;
        public EduAnswerClassDetail[] details;

        @Override
        public String toString() {
            return "{\"resultCode\":" + resultCode +
                    ",\"details\":" + Arrays.toString(details) + "}";
        }
    }

    /**
     * Query for appointments. eduClassType, eduClassId and eduUserType are carried with the
     * request but left out of toString, so the text shows only startTime, page, meetingId and
     * thirdToken.
     */
    public static class GetAppointmentParam {
        public int eduClassType;
        public int eduClassId;
        public long startTime;
        public int page;
        public int eduUserType;
        public String meetingId;
        public String thirdToken;

        @Override
        public String toString() {
            return "{" +
                    ",\"startTime\":" + startTime +
                    ",\"page\":" + page +
                    ",\"meetingId\":\"" + meetingId + "\"" +
                    ",\"thirdToken\":\"" + thirdToken + "\"}";
        }
    }

    /**
     * Combines the customer identity, app and device details, token and message identity with the
     * meeting ids, hichat ids and the product; productCode starts as Meeting.
     */
    public static class DenyCallParam {
        public ComCustomerInfo customerInfo;
        public int subscriberId;
        public String appVersionCode;
        public String appVersionName;
        public String deviceMsg;
        public String token;
        public String meetingId;
        public String messageId;
        @Product
        public String productCode = Product.Meeting;
        public String globalMeetingId;
        public String openId;
        public String groupUserId;
        @Override
        public String toString() {
            // customerInfo is inserted through its own toString without quotes, so a null
            // reference prints as a bare null while the String fields print as quoted values.
            return "{\"customerInfo\":" + customerInfo +
                    ",\"subscriberId\":" + subscriberId +
                    ",\"appVersionCode\":\"" + appVersionCode + "\"" +
                    ",\"appVersionName\":\"" + appVersionName + "\"" +
                    ",\"deviceMsg\":\"" + deviceMsg + "\"" +
                    ",\"token\":\"" + token + "\"" +
                    ",\"meetingId\":\"" + meetingId + "\"" +
                    ",\"messageId\":\"" + messageId + "\"" +
                    ",\"productCode\":\"" + productCode + "\"" +
                    ",\"globalMeetingId\":\"" + globalMeetingId + "\"" +
                    ",\"openId\":\"" + openId + "\"" +
                    ",\"groupUserId\":\"" + groupUserId + "\"}";
        }
    }

    /**
     * One VR scene: id, mode, title and a param string, each written by toString.
     */
    public static class VRScene {
        public int id;
        public int mode;
        public String title;
        public String param;

        @Override
        public String toString() {
            return "{\"id\":" + id +
                    ",\"mode\":" + mode +
                    ",\"title\":\"" + title + "\"" +
                    ",\"param\":\"" + param + "\"}";
        }
    }

    /**
     * Scene list with a separate count; num is not derived from scenes, so the two hold whatever
     * the filler assigned and can differ.
     */
    public static class VRScenes {
        public int num;
        public VRScene[] scenes;

        @Override
        public String toString() {
            return "{\"num\":" + num +
                    ",\"scenes\":" + Arrays.toString(scenes) + "}";
        }
    }

    /**
     * Sign-in details for a meeting; toString writes signCode before meetingId.
     */
    public static class SignInInfo {
        public String meetingId;
        public String signCode;

        @Override
        public String toString() {
            return "{\"signCode\":\"" + signCode + "\"" +
                    ",\"meetingId\":\"" + meetingId + "\"}";
        }
    }

    /**
     * Data submitted to sign in: the code plus the nickname and contact of the person signing,
     * with the privatization flag as an int.
     */
    public static class SignInParam {
        public int privatization;
        public String signCode;
        public String nickName;
        public String contact;

        @Override
        public String toString() {
            return "{\"privatization\":\"" + privatization + "\"\"signCode\":\"" + signCode + "\"" +
                    ",\"nickName\":\"" + nickName + "\"" +
                    ",\"contact\":\"" + contact + "\"}";
        }

    }

    /**
     * Request built around a share code; it carries the customer identity, the nickname to use,
     * app and device details, the token and a language id.
     */
    public static class ShareMeetingInfoReqParams {
        public ComCustomerInfo customerInfo;
        public String shareCode;
        public String meetingNickName;
        public int subscriberId;
        public String appVersionCode;
        public String appVersionName;
        public String deviceMsg;
        public String token;
        public int localLanguage;

        /**
         * Leaves every field at its default, null for references and 0 for ints, for callers that
         * assign fields one by one.
         */
        public ShareMeetingInfoReqParams() {

        }

        /**
         * Sets all nine fields in one call, taking the arguments in the same order as the fields
         * are declared.
         */
        public ShareMeetingInfoReqParams(ComCustomerInfo customerInfo, String shareCode, String meetingNickName,
                                         int subscriberId, String appVersionCode, String appVersionName, String deviceMsg, String token, int localLanguage) {
            this.customerInfo = customerInfo;
            this.shareCode = shareCode;
            this.meetingNickName = meetingNickName;
            this.subscriberId = subscriberId;
            this.appVersionCode = appVersionCode;
            this.appVersionName = appVersionName;
            this.deviceMsg = deviceMsg;
            this.token = token;
            this.localLanguage = localLanguage;
        }

        @Override
        public String toString() {
            return "{\"customerInfo\":" + customerInfo +
                    ",\"shareCode\":\"" + shareCode + "\"" +
                    ",\"meetingNickName\":\"" + meetingNickName + "\"" +
                    ",\"subscriberId\":" + subscriberId +
                    ",\"appVersionCode\":\"" + appVersionCode + "\"" +
                    ",\"appVersionName\":\"" + appVersionName + "\"" +
                    ",\"deviceMsg\":\"" + deviceMsg + "\"" +
                    ",\"token\":\"" + token + "\"" +
                    ",\"localLanguage\":" + localLanguage + "}";
        }
    }

    /**
     * Identity triple that the other holders use to refer to a participant: requests, broadcasts,
     * meeting state and board lists all nest it. The only constructor takes all three values, so
     * no instance is created without them.
     */
    public static class ComCustomerInfo {
        public int customerId;
        public String deviceId;
        public int deviceType;

        public ComCustomerInfo(int customerId, String deviceId, int deviceType) {
            this.customerId = customerId;
            this.deviceId = deviceId;
            this.deviceType = deviceType;
        }

        @Override
        public String toString() {
            // deviceType and customerId are written bare and deviceId in quotes; every parent
            // shown here embeds this text without surrounding quotes.
            return "{\"customerId\":" + customerId +
                    ",\"deviceId\":\"" + deviceId + "\"" +
                    ",\"deviceType\":" + deviceType + "}";
        }
    }

    /**
     * User details for the hichat product; MeetingInfoReqParams stores one through setHiChatInfo.
     */
    public static class HiChatInfo {
        public String openId;
        public String name;
        public String avatar;
        public String groupUserId;

        @Override
        public String toString() {
            return "{\"openId\":\"" + openId + "\"" +
                    ",\"name\":\"" + name + "\"" +
                    ",\"avatar\":\"" + avatar + "\"" +
                    ",\"groupUserId\":\"" + groupUserId + "\"}";
        }
    }

    /**
     * Minimal user entry holding openId and email.
     */
    public static class HiChatUser {
        public String openId;
        public String email;

        @Override
        public String toString() {
            return "{\"openId\":\"" + openId + "\"" +
                    ",\"email\":\"" + email + "\"}";
        }
    }

    /**
     * Snapshot of meeting-wide settings and of the participants in the creator, focus, screen,
     * window, board and master positions, each a ComCustomerInfo reference that prints as null
     * while unassigned. Mute and remind settings are ints while allCanShare and the forced-open
     * flags are booleans, so toString writes the former as numbers and the latter as true or
     * false.
     */
    public static class CurMeetingInfo {
        public int joinAudioMute;
        public boolean allCanShare;
        public int joinVideoMute;
        /**
         * 入会离会提醒
         */
        public int joinAndLeaveRemind;
        /**
         * 强制开麦
         */
        public boolean removeAudioMute;
        /**
         * 强制开视频
         */
        public boolean removeVideoMute;

        public int meetingType;
        public boolean enableBoardEdit;

        /**
         * 实时字幕开关
         */
        public boolean useSpeechRecognition;
        public ComCustomerInfo createCustomerInfo;
        public ComCustomerInfo focusScreenInfo;
        public ComCustomerInfo screenShareInfo;
        public ComCustomerInfo windowShareInfo;
        public ComCustomerInfo boardShareInfo;
        public ComCustomerInfo masterCustomerInfo;
        public long meetingCreateTime;
        public int shareCodeRefreshInterval;
        /**
         * Printed with Arrays.toString, so two languages 0 and 1 show as [0, 1] and a null array
         * as null.
         */
        public int[] meetingLanguageArray;
        public String boardSdk;
        public String boardRoomCode;
        public int shareAddWatermark;
        public int windowShareStatus;
        public int onlineSign;
        public int setRemindReceiver;

        public String boardVer;
        public int rightVrSwitch;
        public int noMeetingRemind;
        public int maxGuest;
        public int liveStatus;
        public String meetingTheme;
        public String meetingPassword;
        public String creatorCompanyName;
        public int useMeetingMinutes;
        public int appointmentId;

        public int cloudRecordDuration;
        public int cloudRecordLayout;
        public int cloudRecordStatus;

        /**
         * Writes all of its fields, in an order different from the declarations; nested
         * ComCustomerInfo values print through their own toString and the int array through
         * Arrays.toString.
         */
        @Override
        public String toString() {
            return "{\"joinAudioMute\":" + joinAudioMute +
                    ",\"joinVideoMute\":" + joinVideoMute +
                    ",\"joinAndLeaveRemind\":" + joinAndLeaveRemind +
                    ",\"meetingCreateTime\":" + meetingCreateTime +
                    ",\"allCanShare\":" + allCanShare +
                    ",\"removeAudioMute\":" + removeAudioMute +
                    ",\"removeVideoMute\":" + removeVideoMute +
                    ",\"meetingType\":" + meetingType +
                    ",\"useMeetingMinutes\":" + useMeetingMinutes +
                    ",\"createCustomerInfo\":" + createCustomerInfo +
                    ",\"focusScreenInfo\":" + focusScreenInfo +
                    ",\"screenShareInfo\":" + screenShareInfo +
                    ",\"windowShareInfo\":" + windowShareInfo +
                    ",\"boardShareInfo\":" + boardShareInfo +
                    ",\"masterCustomerInfo\":" + masterCustomerInfo +
                    ",\"shareCodeRefreshInterval\":" + shareCodeRefreshInterval +
                    ",\"useSpeechRecognition\":" + useSpeechRecognition +
                    ",\"meetingLanguageArray\":" + Arrays.toString(meetingLanguageArray) +
                    ",\"meetingTheme\":\"" + meetingTheme + "\"" +
                    ",\"meetingPassword\":\"" + meetingPassword + "\"" +
                    ",\"creatorCompanyName\":\"" + creatorCompanyName + "\"" +
                    ",\"setRemindReceiver\":" + setRemindReceiver +
                    ",\"rightVrSwitch\":" + rightVrSwitch +
                    ",\"shareAddWatermark\":" + shareAddWatermark +
                    ",\"appointmentId\":" + appointmentId +
                    ",\"boardSdk\":\"" + boardSdk + "\"" +
                    ",\"boardRoomCode\":\"" + boardRoomCode + "\"" +
                    ",\"enableBoardEdit\":" + enableBoardEdit +
                    ",\"boardVer\":" + boardVer +
                    ",\"windowShareStatus\":" + windowShareStatus +
                    ",\"onlineSign\":" + onlineSign +
                    ",\"noMeetingRemind\":" + noMeetingRemind +
                    ",\"maxGuest\":" + maxGuest +
                    ",\"liveStatus\":" + liveStatus +
                    ",\"cloudRecordLayout\":" + cloudRecordLayout +
                    ",\"cloudRecordStatus\":" + cloudRecordStatus +
                    ",\"cloudRecordDuration\":" + cloudRecordDuration + "}";
        }
    }

    /**
     * Request to create or join a meeting. It carries the joining identity, meeting id and
     * password, company and right ids, the nickname, extra options in expand, and optionally
     * terminal, theme and hichat details; productCode starts as Meeting.
     */
    public static class MeetingInfoReqParams {
        public ComCustomerInfo customerInfo;
        public String meetingId;
        public String meetingPswd;
        public int companyId;
        public int joinType;
        public int customerRightId;
        public int customerRightType;
        public String meetingNickName;
        public MInfoReqParamsExpand expand;
        /**
         * Assigned only by setHiChatInfo in this class, so storing it goes together with the
         * productCode change made there.
         */
        private HiChatInfo hiChatInfo;
        public ComCustomerInfo terminalInfo;
        public String theme;
        @Product
        public String productCode = Product.Meeting;

        /**
         * Creates expand up front so a caller can fill its fields straight away without a null
         * check; the productCode initializer has already run, so productCode is Meeting.
         */
        public MeetingInfoReqParams() {
            expand = new MInfoReqParamsExpand();
        }

        /**
         * Assigns the nine given values; expand is stored as passed, so a null argument leaves it
         * null and toString prints null there. terminalInfo, theme and hiChatInfo stay null, and
         * productCode keeps its Meeting initializer.
         */
        public MeetingInfoReqParams(ComCustomerInfo customerInfo, String meetingId, String meetingPswd,
                                    int companyId, int joinType, int customerRightId, int customerRightType, String meetingNickName, MInfoReqParamsExpand expand) {
            this.customerInfo = customerInfo;
            this.meetingId = meetingId;
            this.meetingPswd = meetingPswd;
            this.companyId = companyId;
            this.joinType = joinType;
            this.customerRightId = customerRightId;
            this.customerRightType = customerRightType;
            this.meetingNickName = meetingNickName;
            this.expand = expand;
        }

        /**
         * Switches productCode to HiChat whatever the argument, even null; nothing in this class
         * sets it back to Meeting, so one call marks the request as HiChat.
         */
        public void setHiChatInfo(HiChatInfo hiChatInfo) {
            this.hiChatInfo = hiChatInfo;
            productCode = Product.HiChat;
        }

        @Override
        public String toString() {
            // Writes customerInfo through expand; productCode, theme, terminalInfo and hiChatInfo
            // travel with the object but are not part of this text.
            return "{\"customerInfo\":" + customerInfo +
                    ",\"meetingId\":\"" + meetingId + "\"" +
                    ",\"meetingPswd\":\"" + meetingPswd + "\"" +
                    ",\"companyId\":" + companyId +
                    ",\"joinType\":" + joinType +
                    ",\"customerRightId\":" + customerRightId +
                    ",\"customerRightType\":" + customerRightType +
                    ",\"meetingNickName\":\"" + meetingNickName + "\"" +
                    ",\"expand\":" + expand + "}";
        }
    }

    /**
     * Extra options for a create or join request: meeting and launch types, audio, video and share
     * defaults, app and device details, the token, abilities and pairing data.
     */
    public static class MInfoReqParamsExpand {
        public int meetingType;
        public int launchType;
        public int callType;
        public int appointId;
        public boolean useMeetingMinutes;
        public int subscriberId;
        public int meetingScope;
        public String appVersionCode;
        public String appVersionName;
        public String deviceMsg;
        public String token;
        public int joinAudioMute;
        public int joinVideoMute;
        public int joinAndLeaveRemind;
        public boolean allCanShare;
        /**
         * 强制开麦
         */
        public boolean removeAudioMute;
        public int localLanguage;
        public int videoStatus;
        public int audioStatus;
        public int setRemindReceiver;
        public int prilaLioAbility;
        public int shareAddWatermark;
        /**
         * Held with the other options but not written by toString.
         */
        public String extra;
        public int vrAbility;
        public int noMeetingRemind;
        /**
         * 配对码
         */
        public String pairCode = "";
        public String pairRole = "";
        public int maxWindow;
        public int spDevice;

        @Override
        public String toString() {
            // A builder is used because the last key is conditional: every fixed key before
            // maxWindow ends with a comma, maxWindow is appended without one, and the optional
            // spDevice adds its own leading comma, so the separators line up whether or not it is
            // present.
            StringBuilder builder = new StringBuilder("{");
            builder.append("\"meetingType\":").append(meetingType).append(',');
            builder.append("\"launchType\":").append(launchType).append(',');
            builder.append("\"callType\":").append(callType).append(',');
            builder.append("\"appointId\":").append(appointId).append(',');
            builder.append("\"useMeetingMinutes\":").append(useMeetingMinutes).append(',');
            builder.append("\"subscriberId\":").append(subscriberId).append(',');
            builder.append("\"meetingScope\":").append(meetingScope).append(',');
            builder.append("\"appVersionCode\":\"").append(appVersionCode).append('"').append(',');
            builder.append("\"appVersionName\":\"").append(appVersionName).append('"').append(',');
            builder.append("\"deviceMsg\":\"").append(deviceMsg).append('"').append(',');
            builder.append("\"token\":\"").append(token).append('"').append(',');
            builder.append("\"joinAudioMute\":").append(joinAudioMute).append(',');
            builder.append("\"joinVideoMute\":").append(joinVideoMute).append(',');
            builder.append("\"joinAndLeaveRemind\":").append(joinAndLeaveRemind).append(',');
            builder.append("\"allCanShare\":").append(allCanShare).append(',');
            builder.append("\"removeAudioMute\":").append(removeAudioMute).append(',');
            builder.append("\"localLanguage\":").append(localLanguage).append(',');
            builder.append("\"videoStatus\":").append(videoStatus).append(',');
            builder.append("\"audioStatus\":").append(audioStatus).append(',');
            builder.append("\"setRemindReceiver\":").append(setRemindReceiver).append(',');
            // prilaLioAbility is written under the key jhkBoardAbility, so a reader of this text
            // must look for that key, not the field name.
            builder.append("\"jhkBoardAbility\":").append(prilaLioAbility).append(',');
            builder.append("\"shareAddWatermark\":").append(shareAddWatermark).append(',');
            builder.append("\"vrAbility\":").append(vrAbility).append(',');
            builder.append("\"noMeetingRemind\":").append(noMeetingRemind).append(',');
            builder.append("\"pairCode\":\"").append(pairCode).append('"').append(',');
            builder.append("\"pairRole\":\"").append(pairRole).append('"').append(',');
            builder.append("\"maxWindow\":").append(maxWindow);
            // spDevice appears only when positive; the default 0 or a negative value leaves the
            // key out. With maxWindow 4 and spDevice 2 the text ends "maxWindow":4,"spDevice":2}.
            if (spDevice > 0) {
                builder.append(',').append("\"spDevice\":").append(spDevice);
            }
            builder.append('}');
            return builder.toString();
        }
    }

    /**
     * Identity and keys of a meeting: global and local ids, meeting and service keys, room and
     * company names, any ongoing meeting, board service credentials, the entry type and optional
     * rtc server details.
     */
    public static class MeetingInfo {
        public String globalMeetingId;
        public String meetingId;
        public String meetingKey;
        public String serviceId;
        public String serviceKey;
        public String roomName;
        public String companyName;
        public String ongoingMeetingId;
        public String ongoingTheme;
        public String boardServiceId;
        public String boardServiceKey;
        public int enterType;

        public String rtcRoomServer;
        public boolean rtcRoomHttps;
        public String rtcAreaCode;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("{");
            builder.append("\"globalMeetingId\":\"").append(globalMeetingId).append('"');
            builder.append(",\"meetingId\":\"").append(meetingId).append('"');
            builder.append(",\"meetingKey\":\"").append(meetingKey).append('"');
            builder.append(",\"serviceId\":\"").append(serviceId).append('"');
            builder.append(",\"serviceKey\":\"").append(serviceKey).append('"');
            builder.append(",\"roomName\":\"").append(roomName).append('"');
            builder.append(",\"companyName\":\"").append(companyName).append('"');
            builder.append(",\"ongoingMeetingId\":\"").append(ongoingMeetingId).append('"');
            builder.append(",\"ongoingTheme\":\"").append(ongoingTheme).append('"');
            builder.append(",\"boardServiceId\":\"").append(boardServiceId).append('"');
            builder.append(",\"boardServiceKey\":\"").append(boardServiceKey).append('"');
            builder.append(",\"enterType\":").append(enterType);
            // The three rtc keys are written together and gated only by rtcAreaCode: if it is null
            // or empty, rtcRoomServer and rtcRoomHttps are omitted even when set; if it is
            // present, a null rtcRoomServer still prints as null in quotes.
            if (!TextUtils.isEmpty(rtcAreaCode)) {
                builder.append(",\"rtcAreaCode\":\"").append(rtcAreaCode).append('"');
                builder.append(",\"rtcRoomServer\":\"").append(rtcRoomServer).append('"');
                builder.append(",\"rtcRoomHttps\":").append(rtcRoomHttps);
            }
            builder.append('}');
            return builder.toString();
        }
    }

    /**
     * Broadcast that a participant left: who, as a ComCustomerInfo, and a leaveType int.
     */
    public static class LeftMeetingBroadcast {
        public ComCustomerInfo customerInfo;
        public int leaveType;

        @Override
        public String toString() {
            return "{\"customerInfo\":" + customerInfo +
                    ",\"leaveType\":" + leaveType + "}";
        }
    }

    /**
     * Broadcast that a participant joined, carrying their full record, which prints through
     * FullCustomerInfo.toString.
     */
    public static class JoinedMeetingBroadcast {
        public FullCustomerInfo addCustomerInfo;

        @Override
        public String toString() {
            return "{\"addCustomerInfo\":" + addCustomerInfo + "}";
        }
    }

    /**
     * Reply to a join: result, whether audio opens, the meeting snapshot, the master participant
     * and all current participants. imGroupInfo is held but not written by toString.
     */
    public static class JoinedMeetingResponse {
        public int resultCode;
        public String resultDetail;
        public boolean isOpenAudio;
        public CurMeetingInfo curMeetingInfo;
        public ComCustomerInfo masterCustomerInfo;
        public FullCustomerInfo[] customerInfoArray;
        public IMGroupInfo imGroupInfo;

        @Override
        public String toString() {
            return "{\"resultCode\":" + resultCode +
                    ",\"resultDetail\":\"" + resultDetail + "\"" +
                    ",\"isOpenAudio\":" + isOpenAudio +
                    ",\"curMeetingInfo\":" + curMeetingInfo +
                    ",\"masterCustomerInfo\":" + masterCustomerInfo +
                    ",\"customerInfoArray\":" + Arrays.toString(customerInfoArray) + "}";
        }
    }

    /**
     * Full state of one participant: identity, device and hand state, role, join time, call type,
     * company, nickname, audio and video insert and status, polling, VR ability, dialling, and
     * optional hichat identity and spDevice.
     */
    public static class FullCustomerInfo {
        public ComCustomerInfo customerInfo;
        public int deviceStatus;
        public boolean isHandsUp;
        /**
         * Plain int; an unset value of 0 matches none of the Role constants, which start at 1.
         */
        public int role;
        public long joinMeetingTime;
        public int callType;
        public int companyId;
        public String meetingNickName;
        public int audioInsert;
        public int videoInsert;
        public int audioStatus;
        public int videoStatus;
        public String extra;
        public int polling;
        public int pollingDuration;
        public int vrAbility;
        public int dialling;
        /**
         * hichat user info
         */
        public String hichatOpenId;
        public String hichatName;
        public String hichatAvatar;
        public int spDevice;

        @Override
        public String toString() {
            // Builds with a StringBuilder because two groups of keys are optional; every key after
            // the first carries its own leading comma, so the optional groups can be appended in
            // any combination.
            StringBuilder builder = new StringBuilder("{");
            builder.append("\"customerInfo\":").append(customerInfo);
            builder.append(",\"deviceStatus\":").append(deviceStatus);
            builder.append(",\"isHandsUp\":").append(isHandsUp);
            builder.append(",\"role\":").append(role);
            builder.append(",\"joinMeetingTime\":").append(joinMeetingTime);
            builder.append(",\"callType\":").append(callType);
            builder.append(",\"companyId\":").append(companyId);
            builder.append(",\"meetingNickName\":\"").append(meetingNickName).append('"');
            builder.append(",\"audioInsert\":").append(audioInsert);
            builder.append(",\"videoInsert\":").append(videoInsert);
            builder.append(",\"audioStatus\":").append(audioStatus);
            builder.append(",\"videoStatus\":").append(videoStatus);
            builder.append(",\"extra\":\"").append(extra).append('"');
            builder.append(",\"polling\":").append(polling);
            builder.append(",\"pollingDuration\":").append(pollingDuration);
            builder.append(",\"vrAbility\":").append(vrAbility);
            builder.append(",\"dialling\":").append(dialling);
            // Same rule as in MInfoReqParamsExpand: spDevice is written only when greater than 0.
            if (spDevice > 0) {
                builder.append(",\"spDevice\":").append(spDevice);
            }
            // The three hichat values are written only when hichatOpenId is non-empty, under the
            // shorter keys hiOpenId, hiName and hiAvatar; a name or avatar set without an open id
            // is dropped, and with an open id a null name prints as null in quotes.
            if (!TextUtils.isEmpty(hichatOpenId)) {
                builder.append(",\"hiOpenId\":\"").append(hichatOpenId).append('"');
                builder.append(",\"hiName\":\"").append(hichatName).append('"');
                builder.append(",\"hiAvatar\":\"").append(hichatAvatar).append('"');
            }
            builder.append('}');
            return builder.toString();
        }
    }

    /**
     * A generic event code and parameter pair; the only constructor sets both.
     */
    public static class RequestParameter {
        public RequestParameter(String eventCode, String eventParam) {
            this.eventCode = eventCode;
            this.eventParam = eventParam;
        }

        @Override
        public String toString() {
            return "{\"eventCode\":" + eventCode +
                    ",\"eventParam\":\"" + eventParam + "\"}";
        }

        public String eventCode;
        public String eventParam;
    }

    /**
     * Like RequestParameter with a requestId added; CustomerPrivilegeResponse and
     * CustomerPrivilegeBroadcast also carry a requestId field.
     */
    public static class CustomerPrivilegeRequest {
        public CustomerPrivilegeRequest(String requestId, String eventCode, String eventParam) {
            this.requestId = requestId;
            this.eventCode = eventCode;
            this.eventParam = eventParam;
        }

        @Override
        public String toString() {
            return "{\"requestId\":\"" + requestId + "\"" +
                    ",\"eventCode\":" + eventCode +
                    ",\"eventParam\":\"" + eventParam + "\"}";
        }

        public String requestId;
        public String eventCode;
        public String eventParam;
    }

    public static class CustomerInfoUpdateRequest {
        /**
         * Three-argument form for updates without board data; boardEditorNum stays 0 and
         * boardEditList null, which toString prints as null.
         */
        public CustomerInfoUpdateRequest(String requestId, String eventCode, String eventParam) {
            this.requestId = requestId;
            this.eventCode = eventCode;
            this.eventParam = eventParam;
        }

        /**
         * Five-argument form adds the board editor count and list; the count is stored as given
         * and not compared with the list's length.
         */
        public CustomerInfoUpdateRequest(String requestId, String eventCode, String eventParam, int boardEditorNum, BoardUserInfo[] boardEditList) {
            this.requestId = requestId;
            this.eventCode = eventCode;
            this.eventParam = eventParam;
            this.boardEditorNum = boardEditorNum;
            this.boardEditList = boardEditList;
        }

        @Override
        public String toString() {
            return "{\"requestId\":\"" + requestId + "\"" +
                    ",\"eventCode\":" + eventCode +
                    ",\"eventParam\":\"" + eventParam + "\"" +
                    ",\"boardEditorNum\":" + boardEditorNum +
                    ",\"boardEditList\":" + Arrays.toString(boardEditList) + "}";
        }

        public String requestId;
        public String eventCode;
        public String eventParam;
        public int boardEditorNum;
        public BoardUserInfo[] boardEditList;
    }

    /**
     * Reply to a privilege request: result code and detail together with an event code and
     * parameter.
     */
    public static class PrivilegeResponse {
        public int resultCode;
        public String resultDetail;
        public String eventCode;
        public String eventParam;

        @Override
        public String toString() {
            return "{\"resultCode\":" + resultCode +
                    ",\"resultDetail\":\"" + resultDetail + "\"" +
                    ",\"eventCode\":" + eventCode +
                    ",\"eventParam\":\"" + eventParam + "\"}";
        }
    }

    /**
     * Reply that adds requestId to the fields of PrivilegeResponse.
     */
    public static class CustomerPrivilegeResponse {
        public String requestId;
        public int resultCode;
        public String resultDetail;
        public String eventCode;
        public String eventParam;

        @Override
        public String toString() {
            return "{\"requestId\":\"" + requestId + "\"" +
                    ",\"resultCode\":" + resultCode +
                    ",\"resultDetail\":\"" + resultDetail + "\"" +
                    ",\"eventCode\":" + eventCode +
                    ",\"eventParam\":\"" + eventParam + "\"}";
        }
    }

    /**
     * Reply to an info update; shareCode is an extra String written in quotes.
     */
    public static class CustomerInfoUpdateResponse {
        public int resultCode;
        public String resultDetail;
        public String eventCode;
        public String eventParam;
        public String shareCode;

        @Override
        public String toString() {
            return "{\"resultCode\":" + resultCode +
                    ",\"resultDetail\":\"" + resultDetail + "\"" +
                    ",\"eventCode\":" + eventCode +
                    ",\"eventParam\":\"" + eventParam + "\"" +
                    ",\"shareCode\":\"" + shareCode + "\"}";
        }
    }

    /**
     * A chat message with an id, timestamp, count and the per-language bodies; the constructor
     * stores messageNum as given without checking it against messageInfoArray.length.
     */
    public static class CustomerMessage {
        public CustomerMessage(String messageId, long messageTimestamp,
                               int messageNum, MessageInfo[] messageInfoArray) {
            this.messageId = messageId;
            this.messageTimestamp = messageTimestamp;
            this.messageNum = messageNum;
            this.messageInfoArray = messageInfoArray;
        }

        @Override
        public String toString() {
            return "{\"messageId\":\"" + messageId + "\"" +
                    ",\"messageTimestamp\":" + messageTimestamp +
                    ",\"messageNum\":" + messageNum +
                    ",\"messageInfoArray\":" + Arrays.toString(messageInfoArray) + "}";
        }

        public String messageId;
        public long messageTimestamp;
        public int messageNum;
        public MessageInfo[] messageInfoArray;
    }

    /**
     * One language version of a message body, with the spoken and written language ids.
     */
    public static class MessageInfo {
        public MessageInfo(int speechLanguage, int messageLanguage, String messageBody) {
            this.speechLanguage = speechLanguage;
            this.messageLanguage = messageLanguage;
            this.messageBody = messageBody;
        }

        @Override
        public String toString() {
            return "{\"speechLanguage\":" + speechLanguage +
                    ",\"messageLanguage\":" + messageLanguage +
                    ",\"messageBody\":\"" + messageBody + "\"}";
        }

        public int speechLanguage;
        public int messageLanguage;
        public String messageBody;
    }

    /**
     * Broadcast of a message sent by the participant in sendCustomer, with its id, timestamp and
     * language versions.
     */
    public static class CustomerMessageBroadcast {
        public ComCustomerInfo sendCustomer;
        public String messageId;
        public long messageTimestamp;
        public MessageInfo[] messageInfoArray;

        @Override
        public String toString() {
            return "{\"sendCustomer\":" + sendCustomer +
                    ",\"messageId\":\"" + messageId + "\"" +
                    ",\"messageTimestamp\":" + messageTimestamp +
                    ",\"messageInfoArray\":" + Arrays.toString(messageInfoArray) + "}";
        }
    }

    /**
     * Reply to sending a message: result code, detail and messageId.
     */
    public static class CustomerMessageResponse {
        public int resultCode;
        public String resultDetail;
        /**
         * 消息ID
         */
        public String messageId;

        @Override
        public String toString() {
            return "{\"resultCode\":" + resultCode +
                    ",\"resultDetail\":\"" + resultDetail + "\"" +
                    ",\"messageId\":\"" + messageId + "\"}";
        }
    }

    /**
     * Account profile and rights for a user: status, nickname, room, company, right type, id,
     * expiry, capacity, subtitle flag, user count, per-meeting duration, range limit, SMS
     * settings, fixed meeting link and optional IM group and token data.
     */
    public static class MeetingUserInfo {
        public int status;
        public String nickName;
        public String roomId;
        public int companyId;
        public String companyName;
        public int rightType;
        public int rightId;
        public long rightExpired;
        public int rightCapacity;
        public boolean hasRightSubtitle;
        public int rightUser;
        public int singleDuration;
        public int meetRangeLimit;
        public int smsSwitch;
        /**
         * 短信剩余条数
         */
        public int smsRemain;
        public String fixedMeetingUrl;
        public IMGroupInfo imGroupInfo;
        public IMTokenInfo imTokenInfo;

        @Override
        public String toString() {
            // Uses a builder so the IM keys can be skipped; every other field is always written.
            StringBuilder builder = new StringBuilder("{");
            builder.append("\"status\":").append(status);
            builder.append(",\"nickName\":\"").append(nickName).append('"');
            builder.append(",\"roomId\":\"").append(roomId).append('"');
            builder.append(",\"companyId\":").append(companyId);
            builder.append(",\"companyName\":\"").append(companyName).append('"');
            builder.append(",\"rightType\":").append(rightType);
            builder.append(",\"rightId\":").append(rightId);
            builder.append(",\"rightExpired\":").append(rightExpired);
            builder.append(",\"rightCapacity\":").append(rightCapacity);
            builder.append(",\"hasRightSubtitle\":").append(hasRightSubtitle);
            builder.append(",\"rightUser\":").append(rightUser);
            builder.append(",\"singleDuration\":").append(singleDuration);
            builder.append(",\"meetRangeLimit\":").append(meetRangeLimit);
            builder.append(",\"smsSwitch\":").append(smsSwitch);
            builder.append(",\"smsRemain\":").append(smsRemain);
            builder.append(",\"fixedMeetingUrl\":\"").append(fixedMeetingUrl).append('"');
            // imGroupInfo and imTokenInfo are appended only when non-null, so an absent object
            // drops its key instead of printing null.
            if (imGroupInfo != null) {
                builder.append(",\"imGroupInfo\":\"").append(imGroupInfo).append('"');
            }
            if (imTokenInfo != null) {
                builder.append(",\"imTokenInfo\":\"").append(imTokenInfo).append('"');
            }
            builder.append('}');
            return builder.toString();
        }
    }

    /**
     * IM group identifiers: group id, business tag, guid and group uid, all Strings.
     */
    public static class IMGroupInfo {
        public String groupId;
        public String businessTag;
        public String guid;
        public String groupUid;

        @Override
        public String toString() {
            return "{\"groupId\":\"" + groupId + "\"" +
                    ",\"businessTag\":\"" + businessTag + "\"" +
                    ",\"guid\":\"" + guid + "\"" +
                    ",\"groupUid\":\"" + groupUid + "\"}";
        }
    }

    /**
     * IM token with creation and expiry timestamps as longs plus an error code and text.
     */
    public static class IMTokenInfo {
        public String token;
        public long tokenCreateTs;
        public long tokenExpiredTs;
        public int errorCode;
        public String errorInfo;

        @Override
        public String toString() {
            return "{\"token\":\"" + token + "\"" +
                    ",\"tokenCreateTs\":" + tokenCreateTs +
                    ",\"tokenExpiredTs\":" + tokenExpiredTs +
                    ",\"errorCode\":" + errorCode +
                    ",\"errorInfo\":\"" + errorInfo + "\"}";
        }
    }

    /**
     * Settings bundle: version, timing intervals, member limit, links, ranges, limits, speech and
     * translation settings, feature switches and tip texts. Most switches are Strings rather than
     * booleans, so they print quoted. toString writes every field except microSoftSpeechKey,
     * microSoftSTranslatorKey, tipsAskCloudRecord and useCloudRecord.
     */
    public static class MeetingSysConfig {
        public long lastVersion;
        public int heartbeatInterval;
        public int IMHeartbeatInterval;
        public int reconnectTimeout;
        public int serviceReportInterval;
        public int maxMembers;
        public String invitationUrl;
        public String feedbackIssues;
        public String autoLogReport;
        public String privateRoomRange;
        public String privateShareCodeRange;
        public String privateIpDomain;
        public String pwdLimit;
        public String microSoftSpeechKey;
        public String microSoftSpeechRegion;
        public String microSoftSTranslatorKey;
        public String microSoftTranslatorUrl;
        public String microSoftTranslatorRegion;
        public String audioAlg;
        public String selectRoomRangeTips;
        public String tipsUserRight;
        public String tipsAskService;
        public String useRandomMeetingId;
        public String hichatAppId;
        public String hichatAppUrl;
        public String enableBeauty;
        public String tipsAskCloudRecord;
        public String useCloudRecord;
        public String enableVirtualBg;

        @Override
        public String toString() {
            return "{\"lastVersion\":" + lastVersion +
                    ",\"heartbeatInterval\":" + heartbeatInterval +
                    ",\"IMHeartbeatInterval\":" + IMHeartbeatInterval +
                    ",\"reconnectTimeout\":" + reconnectTimeout +
                    ",\"serviceReportInterval\":" + serviceReportInterval +
                    ",\"maxMembers\":" + maxMembers +
                    ",\"invitationUrl\":\"" + invitationUrl + "\"" +
                    ",\"tipsAskService\":\"" + tipsAskService + "\"" +
                    ",\"tipsUserRight\":\"" + tipsUserRight + "\"" +
                    ",\"feedbackIssues\":\"" + feedbackIssues + "\"" +
                    ",\"autoLogReport\":\"" + autoLogReport + "\"" +
                    ",\"privateRoomRange\":\"" + privateRoomRange + "\"" +
                    ",\"privateShareCodeRange\":\"" + privateShareCodeRange + "\"" +
                    ",\"privateIpDomain\":\"" + privateIpDomain + "\"" +
                    ",\"pwdLimit\":\"" + pwdLimit + "\"" +
                    ",\"microSoftSpeechRegion\":\"" + microSoftSpeechRegion + "\"" +
                    ",\"microSoftTranslatorUrl\":\"" + microSoftTranslatorUrl + "\"" +
                    ",\"microSoftTranslatorRegion\":\"" + microSoftTranslatorRegion + "\"" +
                    ",\"audioAlg\":\"" + audioAlg + "\"" +
                    ",\"selectRoomRangeTips\":\"" + selectRoomRangeTips + "\"" +
                    ",\"useRandomMeetingId\":\"" + useRandomMeetingId + "\"" +
                    ",\"hichatAppId\":\"" + hichatAppId + "\"" +
                    ",\"hichatAppUrl\":\"" + hichatAppUrl + "\"" +
                    ",\"enableBeauty\":\"" + enableBeauty + "\"" +
                    ",\"enableVirtualBg\":\"" + enableVirtualBg + "\"}";
        }
    }

    /**
     * A department's contacts: version, ids, name, a stated member count and the contact list;
     * numMembers is stored separately from contacts.length.
     */
    public static class ContactsInfo {
        public long lastVersion;
        public int departmentId;
        public int sId;
        public String name;
        public int numMembers;
        public Contact[] contacts;

        @Override
        public String toString() {
            return "{\"lastVersion\":" + lastVersion +
                    ",\"departmentId\":" + departmentId +
                    ",\"sId\":" + sId +
                    ",\"name\":\"" + name + "\"" +
                    ",\"numMembers\":" + numMembers +
                    ",\"contacts\":" + Arrays.toString(contacts) + "}";
        }
    }

    /**
     * One contact: sId, customerId, nickname and phone number.
     */
    public static class Contact {
        public int sId;
        public int customerId;
        public String nickName;
        public String phoneNumber;

        @Override
        public String toString() {
            return "{\"sId\":" + sId +
                    ",\"customerId\":" + customerId +
                    ",\"nickName\":\"" + nickName + "\"" +
                    ",\"phoneNumber\":\"" + phoneNumber + "\"}";
        }
    }

    /**
     * One past meeting: ids, starter nickname, theme, notes link, start and end times, type,
     * cloud-record flag and attendees.
     */
    public static class MeetingHistoryItem {
        public int historyId;
        public int customerId;
        public String meetingId;
        public String starterNickName;
        public String theme;
        public String noteUrl;
        public long startTime;
        public long endTime;
        public int meetingType;
        public String globalMeetingId;
        public boolean existCloudRecord;
        public Attendee[] members;

        @Override
        public String toString() {
            // Writes its own selection of keys: globalMeetingId and existCloudRecord are held but
            // not written.
            StringBuilder builder = new StringBuilder("{");
            builder.append("\"historyId\":").append(historyId);
            builder.append(",\"customerId\":").append(customerId);
            builder.append(",\"meetingId\":\"").append(meetingId).append('"');
            // starterNickName goes out under the key launchNickName.
            builder.append(",\"launchNickName\":\"").append(starterNickName).append('"');
            builder.append(",\"theme\":\"").append(theme).append('"');
            builder.append(",\"startTime\":").append(startTime);
            builder.append(",\"endTime\":").append(endTime);
            builder.append(",\"meetingType\":").append(meetingType);
            // numMember is computed here rather than stored: four members print 4 and a null array
            // prints 0, while the members key further on prints null for that array.
            builder.append(",\"numMember\":").append(members == null ? 0 : members.length);
            builder.append(",\"noteUrl\":\"").append(noteUrl).append('"');
            builder.append(",\"members\":").append(Arrays.toString(members));
            builder.append('}');
            return builder.toString();
        }
    }

    /**
     * One page of history: a startRow string and the items.
     */
    public static class MeetingHistoryInfo {
        public String startRow;
        public MeetingHistoryItem[] historys;

        @Override
        public String toString() {
            // num is derived from historys.length the same way, 0 for a null array.
            StringBuilder builder = new StringBuilder("{")
                    .append("\"startRow\":\"").append(startRow).append('"')
                    .append(",\"num\":").append(historys == null ? 0 : historys.length);
            builder.append(",\"historys\":").append(Arrays.toString(historys));
            builder.append('}');
            return builder.toString();
        }
    }

    /**
     * A shortened meeting link with an expired value stored as a long and printed bare.
     */
    public static class MeetingShortUrl {
        public String shortUrl;
        public long expired;
        @Override
        public String toString() {
            return "{\"shortUrl\":\"" + shortUrl +
                    "\",\"expired\":" + expired + "}";
        }
    }

    /**
     * Department search result with a stated count and the departments; the count is kept apart
     * from the array length.
     */
    public static class MeetingDepartments {
        public int departmentNum;
        public DepartmentInfo[] departments;

        @Override
        public String toString() {
            return "{\"departmentNum\":" + departmentNum +
                    ",\"departments\":" + Arrays.toString(departments) + "}";
        }
    }

    /**
     * departmentId here is a String, while ContactsInfo.departmentId is an int, so the two need a
     * conversion before they can be compared.
     */
    public static class DepartmentInfo {
        public String departmentName;
        public String departmentId;

        @Override
        public String toString() {
            return "{\"departmentName\":\"" + departmentName + "\"" +
                    ",\"departmentId\":\"" + departmentId + "\"}";
        }
    }

    /**
     * One user entry from a contact search, with nickname, login name, phone, email and IM status
     * as an int.
     */
    public static class MeetingContactUser {
        public int customerId;
        public String nickName;
        public String loginName;
        public String phone;
        public String email;
        public int imStatus;

        @Override
        public String toString() {
            return "{\"customerId\":" + customerId +
                    ",\"nickName\":\"" + nickName + "\"" +
                    ",\"loginName\":\"" + loginName + "\"" +
                    ",\"phone\":\"" + phone + "\"" +
                    ",\"email\":\"" + email + "\"" +
                    ",\"imStatus\":" + imStatus + "}";
        }
    }

    /**
     * A page of users with the page size and a stated user count beside the array.
     */
    public static class MeetingUsers {
        public int pageSize;
        public int numUsers;
        public MeetingContactUser[] users;

        @Override
        public String toString() {
            return "{\"pageSize\":" + pageSize +
                    ",\"numUsers\":" + numUsers +
                    ",\"users\":" + Arrays.toString(users) + "}";
        }
    }

    /**
     * Meeting participant as held in appointment and history records.
     */
    public static class Attendee {
        /**
         * Leaves every field at its default for callers filling fields one by one.
         */
        public Attendee() {

        }

        /**
         * Sets six fields; classInfo is not a parameter and stays null.
         */
        public Attendee(int customerId, String nickName, String phoneNumber, String mail, int type, int identity) {
            this.customerId = customerId;
            this.nickName = nickName;
            this.phoneNumber = phoneNumber;
            this.mail = mail;
            this.type = type;
            this.identity = identity;
        }

        @Override
        public String toString() {
            return "{\"customerId\":" + customerId +
                    ",\"nickName\":\"" + nickName + "\"" +
                    ",\"phoneNumber\":\"" + phoneNumber + "\"" +
                    ",\"mail\":\"" + mail + "\"" +
                    ",\"type\":" + type +
                    ",\"identity\":" + identity + "}";
        }

        public int customerId;
        public String nickName;
        public String phoneNumber;
        public String mail;
        /**
         * Held but not written by toString, and not set by either constructor.
         */
        public String classInfo;
        public int type;
        public int identity;
    }

    /**
     * Live stream settings: switch as an int, theme, description, password and playback link.
     */
    public static class LiveInfo {
        public int liveSwitch;
        public String theme;
        public String desc;
        public String pwd;
        public String playUrl;

        @Override
        public String toString() {
            return "{\"liveSwitch\":" + liveSwitch +
                    ",\"theme\":\"" + theme + "\"" +
                    ",\"desc\":\"" + desc + "\"" +
                    ",\"pwd\":\"" + pwd + "\"" +
                    ",\"playUrl\":\"" + playUrl + "\"}";
        }
    }

    /**
     * Data to create or update an appointment, with flags mostly as ints; members and liveInfo
     * nest their own holders.
     */
    public static class MeetingAppointmentParam {
        public int appointmentId;
        public int customerId;
        public String theme;
        public long startTime;
        public long endTime;
        public int companyId;
        public String meetingId;
        public int meetingType;
        public String meetingPassword;
        public boolean isSendSMS;
        public int joinAudioMute;
        public int meetingScope;
        public int joinVideoMute;
        public int shareWatermark;
        public int emailSwitch;
        public int meetingIdType;
        public int allCanShare;
        public int useMeetingMinutes;
        public int aheadSwitch;
        public String thirdToken;
        public int classId;
        public int classSource;
        public Attendee[] members;
        public LiveInfo liveInfo;

        /**
         * Empty constructor for callers assigning fields directly.
         */
        public MeetingAppointmentParam() {

        }

        /**
         * Assigns the listed settings and members; thirdToken, classSource and liveInfo are not
         * parameters and must be assigned afterwards if needed.
         */
        public MeetingAppointmentParam(int appointmentId, int customerId, String theme, long startTime,
                                       long endTime, int companyId, String meetingId, int meetingType, String meetingPassword,
                                       boolean isSendSMS, int joinAudioMute, int meetingScope, int joinVideoMute,
                                       int shareWatermark, int emailSwitch, int meetingIdType, int allCanShare,
                                       int useMeetingMinutes, int aheadSwitch, int classId, Attendee[] members) {
            this.appointmentId = appointmentId;
            this.customerId = customerId;
            this.theme = theme;
            this.startTime = startTime;
            this.endTime = endTime;
            this.companyId = companyId;
            this.meetingId = meetingId;
            this.meetingType = meetingType;
            this.meetingPassword = meetingPassword;
            this.isSendSMS = isSendSMS;
            this.joinAudioMute = joinAudioMute;
            this.meetingScope = meetingScope;
            this.joinVideoMute = joinVideoMute;
            this.shareWatermark = shareWatermark;
            this.emailSwitch = emailSwitch;
            this.meetingIdType = meetingIdType;
            this.allCanShare = allCanShare;
            this.useMeetingMinutes = useMeetingMinutes;
            this.aheadSwitch = aheadSwitch;
            this.members = members;
        }

        @Override
        public String toString() {
            // liveInfo is inserted unquoted through its own toString, so an unset one prints a
            // bare null; members go through Arrays.toString. classSource is not written.
            return "{\"appointmentId\":" + appointmentId +
                    ",\"customerId\":" + customerId +
                    ",\"theme\":\"" + theme + "\"" +
                    ",\"startTime\":" + startTime +
                    ",\"endTime\":" + endTime +
                    ",\"companyId\":" + companyId +
                    ",\"meetingId\":\"" + meetingId + "\"" +
                    ",\"meetingType\":" + meetingType +
                    ",\"meetingPassword\":\"" + meetingPassword + "\"" +
                    ",\"isSendSMS\":" + isSendSMS +
                    ",\"joinAudioMute\":" + joinAudioMute +
                    ",\"meetingScope\":" + meetingScope +
                    ",\"joinVideoMute\":" + joinVideoMute +
                    ",\"shareWatermark\":" + shareWatermark +
                    ",\"emailSwitch\":" + emailSwitch +
                    ",\"meetingIdType\":" + meetingIdType +
                    ",\"allCanShare\":" + allCanShare +
                    ",\"useMeetingMinutes\":" + useMeetingMinutes +
                    ",\"aheadSwitch\":" + aheadSwitch +
                    ",\"thirdToken\":\"" + thirdToken + "\"" +
                    ",\"classId\":" + classId +
                    ",\"members\":" + Arrays.toString(members) +
                    ",\"liveInfo\":" + liveInfo + "}";
        }
    }

    /**
     * A page of appointments with nextPage and a classType; classType is held but not written by
     * toString.
     */
    public static class AppointmentsInfo {
        public AppointmentAttend[] attends;
        public int nextPage;
        public int classType;

        @Override
        public String toString() {
            return "{\"nextPage\":" + nextPage +
                    ",\"attends\":" + Arrays.toString(attends) + "}";
        }
    }

    /**
     * Live status update for an appointment: ids, the status int, global meeting id, room name and
     * token.
     */
    public static class LiveStatusParam {
        public int liveId;
        public int appointmentId;
        public int status;
        public String globalMeetingId;
        public String roomName;
        public String thirdToken;

        @Override
        public String toString() {
            return "{\"liveId\":" + liveId +
                    ",\"appointmentId\":" + appointmentId +
                    ",\"status\":" + status +
                    ",\"globalMeetingId\":\"" + globalMeetingId + "\"" +
                    ",\"roomName\":\"" + roomName + "\"" +
                    ",\"thirdToken\":\"" + thirdToken + "\"}";
        }
    }

    /**
     * An appointment with the same settings as MeetingAppointmentParam plus the starter nickname,
     * link, lesson type, status and numMember. Unlike MeetingHistoryItem, numMember here is a
     * stored field, so it may differ from members.length; meetingStatus is not written by
     * toString.
     */
    public static class AppointmentAttend {
        public int appointmentId;
        public int customerId;
        public String launchNickName;
        public String theme;
        public long startTime;
        public long endTime;
        public String meetingId;
        public int meetingType;
        public String meetingPassword;
        public int joinAudioMute;
        public int joinVideoMute;
        public boolean isSendSMS;
        public int meetingScope;
        public int shareWatermark;
        public int emailSwitch;
        public int companyId;
        public int meetingIdType;
        /**
         * 共享权限
         */
        public int allCanShare;
        public int useMeetingMinutes;
        public int aheadSwitch;
        public int numMember;
        public String meetingLink;
        public Attendee[] members;
        public String lessonType;
        public int meetingStatus;
        public LiveInfo liveInfo;

        @Override
        public String toString() {
            return "{\"appointmentId\":" + appointmentId +
                    ",\"customerId\":" + customerId +
                    ",\"launchNickName\":\"" + launchNickName + "\"" +
                    ",\"theme\":\"" + theme + "\"" +
                    ",\"startTime\":" + startTime +
                    ",\"endTime\":" + endTime +
                    ",\"meetingId\":\"" + meetingId + "\"" +
                    ",\"meetingType\":" + meetingType +
                    ",\"meetingPassword\":\"" + meetingPassword + "\"" +
                    ",\"joinAudioMute\":" + joinAudioMute +
                    ",\"isSendSMS\":" + isSendSMS +
                    ",\"meetingScope\":" + meetingScope +
                    ",\"joinVideoMute\":" + joinVideoMute +
                    ",\"shareWatermark\":" + shareWatermark +
                    ",\"emailSwitch\":" + emailSwitch +
                    ",\"meetingIdType\":" + meetingIdType +
                    ",\"allCanShare\":" + allCanShare +
                    ",\"useMeetingMinutes\":" + useMeetingMinutes +
                    ",\"aheadSwitch\":" + aheadSwitch +
                    ",\"companyId\":" + companyId +
                    ",\"meetingLink\":\"" + meetingLink + "\"" +
                    ",\"lessonType\":\"" + lessonType + "\"" +
                    ",\"liveInfo\":" + liveInfo +
                    ",\"numMember\":" + numMember +
                    ",\"members\":" + Arrays.toString(members) + "}";
        }

    }

    /**
     * A board participant: a userId string paired with a ComCustomerInfo;
     * CustomerInfoUpdateRequest and CustomerInfoUpdateBroadcast hold arrays of it.
     */
    public static class BoardUserInfo {
        public String userId;
        public ComCustomerInfo customerInfo;

        @Override
        public String toString() {
            return "{\"userId\":\"" + userId + "\"" +
                    ",\"customerInfo\":" + customerInfo + "}";
        }
    }

    /**
     * Broadcast of a privilege result with the applicant's identity.
     */
    public static class PrivilegeBroadcast {
        public ComCustomerInfo applyCustomerInfo;
        public String eventCode;
        public String eventParam;
        public int resultCode;
        public String resultDetail;

        @Override
        public String toString() {
            return "{\"applyCustomerInfo\":" + applyCustomerInfo +
                    ",\"eventCode\":" + eventCode +
                    ",\"eventParam\":\"" + eventParam + "\"" +
                    ",\"resultCode\":" + resultCode +
                    ",\"resultDetail\":\"" + resultDetail + "\"}";
        }
    }

    /**
     * Broadcast of an info update with the board editor list, printed through Arrays.toString.
     */
    public static class CustomerInfoUpdateBroadcast {
        public ComCustomerInfo applyCustomerInfo;
        public String eventCode;
        public String eventParam;
        public BoardUserInfo[] boardEditList;

        @Override
        public String toString() {
            return "{\"applyCustomerInfo\":" + applyCustomerInfo +
                    ",\"eventCode\":" + eventCode +
                    ",\"eventParam\":\"" + eventParam + "\"" +
                    ",\"boardEditList\":" + Arrays.toString(boardEditList) + "}";
        }
    }

    /**
     * Broadcast of a meeting privilege change; eventParamExp is a second parameter string written
     * after eventParam.
     */
    public static class MeetingPrivilegeBroadcast {
        public ComCustomerInfo applyCustomerInfo;
        public String eventCode;
        public String eventParam;
        public String eventParamExp;

        @Override
        public String toString() {
            return "{\"applyCustomerInfo\":" + applyCustomerInfo +
                    ",\"eventCode\":" + eventCode +
                    ",\"eventParam\":\"" + eventParam + "\"" +
                    ",\"eventParamExp\":\"" + eventParamExp + "\"}";
        }
    }

    /**
     * Broadcast of a customer privilege event keyed by requestId.
     */
    public static class CustomerPrivilegeBroadcast {
        public ComCustomerInfo applyCustomerInfo;
        public String requestId;
        public String eventCode;
        public String eventParam;

        @Override
        public String toString() {
            return "{\"requestId\":\"" + requestId + "\"" +
                    ",\"applyCustomerInfo\":" + applyCustomerInfo +
                    ",\"eventCode\":" + eventCode +
                    ",\"eventParam\":\"" + eventParam + "\"}";
        }
    }

    /**
     * An application from a participant, with the event held under the names applyEvent and
     * applyEventParam rather than eventCode and eventParam.
     */
    public static class CustPrivilegeApply {
        public ComCustomerInfo applyCustomerInfo;
        public String requestId;
        public String applyEvent;
        public String applyEventParam;

        @Override
        public String toString() {
            return "{\"applyCustomerInfo\":" + applyCustomerInfo +
                    ",\"requestId\":\"" + requestId + "\"" +
                    ",\"applyEvent\":" + applyEvent +
                    ",\"applyEventParam\":\"" + applyEventParam + "\"}";
        }
    }

    /**
     * Codes for participant info updates. Each is a six-character String beginning with 03, the
     * prefix isCustomerInfoValid checks. Declaration order is not numeric, so HandUp 030901
     * follows the 0324 codes; search by value before adding a code so none is reused.
     */
    public @interface CustomerInfoUpdate {
        /**
         * 名称变更
         */
        String ModifyNick = "030100";
        String OpenSubtitle = "030401";
        String CloseSubtitle = "030400";
        String OpenShareScreen = "030501";
        String CloseShareScrren = "030500";
        String OpenShareWindow = "030601";
        String CloseShareWindow = "030600";
        String OpenShareBoard = "030701";
        String CloseShareBoard = "030700";
        String ForbidAllComments = "030702";
        String AllowAllComments = "030704";
        String ForbidComments = "030705";
        String AllowComments = "030706";
        String SetPartComments = "030703";
        String ModifyCommentPrivilege = "030730";
        String PauseShareWindow = "030610";
        String ResumeShareWindow = "030611";
        String RefuseOthersRequest = "031000";
        String AgreeOthersRequest = "031001";
        String CloseMic = "031100";
        String OpenMic = "031101";
        String CloseCamera = "031200";
        String OpenCamera = "031201";
        String InsertMic = "031301";
        String PullOutMic = "031300";
        String InsertCamera = "031401";
        String PullOutCamera = "031400";
        String UpdateSpeaking = "031500";
        String UpdateCloseRecord = "031600";
        String UpdateOpenRecord = "031601";
        String UpdateCloseDualScreen = "031700";
        String UpdateOpenDualScreen = "031701";
        String UpdateOpenDualScreenEx = "031702";
        String UpdateStopPolling = "031800";
        /**
         * 自定义
         */
        String UpdateCustom = "031900";
        String UpdateSignIn = "032000";
        /**
         * 发送签到事件
         */
        String UpdateSignInEvent = "032001";
        //ongoing
        String CallOngoing = "032101";
        //end
        String CallEnd = "032100";
        String JcQuestionAnswoer = "032200";
        String JcRaceAnswoer = "032300";
        String JcReportSchoolInfo = "032400";
        String HandUp = "030901";
        String HandDown = "030900";
        String ApplyShareCode = "030800";
        String StartComment = "030721";

    }

    /**
     * Privilege codes starting with 02, the prefix checked by isCustomerPrivValid; declaration
     * order is not numeric here either.
     */
    public @interface CustomerPrivilege {
        String NameHost = "020100";
        String NameAdmin = "020101";
        //移除管理员
        String RemoveAdmin = "020102";
        //关闭某人的语音
        String CloseOtherAudio = "020200";
        //允许开麦
        String OpenOtherAudio = "020201";
        //强制开麦
        String ForceOpenOtherAudio = "020202";
        //关闭视頻
        String CloseOtherVideo = "020300";
        //打开视頻
        String OpenOtherVideo = "020301";
        //强制打开视頻
        String ForceOpenOtherVideo = "020302";
        String CloseOtherShareScreen = "020401";
        String CloseOtherShareWindow = "020402";
        String CloseOtherShareBoard = "020403";
        //移出会议
        String MoveOutRoom = "020500";
        //修改昵称
        String ModifyOtherNickName = "020600";
        //全部人关注他
        String SetAllLookAtHim = "020701";
        //取消全部人关注他
        String CloseAllLookAtHim = "020700";
        String SetHimHandsDown = "020800";
        String InviteSpeak = "020900";
        //移除嘉宾
        String RemoveGuest = "021000";
        //命名嘉宾
        String NameGuest = "021001";
        String RemovePolling = "021100";
        String NamePolling = "021101";
        String ModifyPolling = "021102";
        String SetPublisher = "021200";
        String PollCtrlCancel = "021300";
        String PollCtrlSave = "021301";
        String PollCtrlApply = "021302";
        String PollCtrlGet = "021310";
        String SetSignParty = "021400";
        //加入电视墙
        String VideoWallAddList = "021321";
        //全部电视墙
        String VideoWallAllList = "021320";

    }

    /**
     * Application codes starting with 04, checked by isCustomerApplyValid; CloudRecord 040600 is
     * declared first though it is the largest value.
     */
    public @interface CustomerPrivilegeApply {
        String CloudRecord = "040600";
        /**
         * 开启录像
         */
        String Record = "040200";
        /**
         * 开启共享
         */
        String Share = "040300";
        String Speak = "040400";
        String Camera = "040500";

    }

    /**
     * Meeting-wide codes starting with 01, the prefix isMeetingPrivValid checks. Several groups
     * share four-character stems, for example CloudRecordStart, LiveStart and LivePause all begin
     * 0122, so compare all six characters when matching a code.
     */
    public @interface MeetingPrivilege {
        /**
         * 删除密码
         */
        String DeletePassword = "010101";
        /**
         * 修改密码
         */
        String ModifyPassword = "010100";
        /**
         * 更新主题
         */
        String UpdateTheme = "010102";
        /**
         * 本人强制结束
         */
        String OwnForceClosure = "010301";
        /**
         * 结束
         */
        String Dissolution = "010300";
        /**
         * 会议时长提醒
         */
        String DurationReminder = "010302";
        /**
         * 关闭贴士
         */
        String CloseTips = "010500";
        String CloseMute = "010400";
        String OpenMute = "010401";
        /**
         * 超过6个打开静音开关
         */
        String OverSixParticipantsAutoMute = "010402";
        /**
         * 打开屏幕共享
         */
        String OpenScreenShare = "010601";
        /**
         * 关闭屏幕共享
         */
        String CloseScreenShare = "010600";
        /**
         * 关闭声音静音
         */
        String CloseAudioMute = "010700";
        String OpenAudioMute = "010701";
        String CloseAllMute = "010900";
        String OpenAllMute = "010901";
        /**
         * 关闭所有人摄像头
         */
        String CloseAllCamera = "010910";
        /**
         * 打开所有人摄像头
         */
        String OpenAllCamera = "010911";
        /**
         * 关闭视频静音
         */
        String CloseVideoMute = "010710";
        /**
         * 打开视频静音
         */
        String OpenVideoMute = "010711";
        /**
         * 打开会议纪要
         */
        String OpenMinutes = "011301";
        /**
         * 关闭会议纪要
         */
        String CloseMinutes = "011300";
        /**
         * 添加语言
         */
        String AddLanguage = "011101";
        /**
         * 删除翻译语言
         */
        String RemoveLanguage = "011100";
        String PutAllHandsDown = "011200";
        /**
         * 同意所有请求
         */
        String AgreeAllRequest = "011500";
        String CloseSpeechRecognition = "011000";
        /**
         * 打开实时字幕
         */
        String OpenSpeechRecognition = "011001";
        String HiChatInvite = "012100";
        String HiChatList = "012101";
        String HiChatCallTimeout = "012111";
        String HiChatCallCancel = "012112";
        String HiChatCallReject = "012113";
        String HiChatDelUnjoined = "012114";
        String HiChatJoined = "012110";

        /**
         * 关闭虚拟会议
         */
        String CloseVirtualMeeting = "011600";
        /**
         * 打开虚拟会议
         */
        String OpenVirtualMeeting = "011601";
        String SetSipLayout = "011700";
        /**
         * 关闭共享水印
         */
        String CloseShareWatermark = "011800";
        /**
         * 打开共享水印
         */
        String OpenShareWatermark = "011801";
        /**
         * 开始直播
         */
        String LiveStart = "012212";
        /**
         * 暂停直播
         */
        String LivePause = "012211";

        String SelectGroup = "011610";

        //视频端 VR
        String TerminalOpenVR = "011621";

        //视频端 VR
        String TerminalCloseVR = "011620";

        //结束签到
        String FinishSignIn = "011900";
        //启动签到
        String LaunchSignIn = "011901";
        //签到列表
        String SignInList = "011902";
        //结束留言
        String CommentBoardEnd = "012800";
        //开始留言
        String CommentBoardCreate = "012801";

        String LayoutControlClose = "012700";
        String LayoutControlOpen = "012701";
        //开始计时
        String StartTiming = "012002";
        //结束计时
        String StopTiming = "012000";
        String CloudRecordStart = "012202";
        String CloudRecordPause = "012201";
        String CloudRecordStop = "012200";
        String CloudRecordSpaceTip = "012203";
        String CloudRecordTimeTip = "012204";
        String JcUseAnswerMachine = "012301";
        String JcNotUseAnswerMachine = "012300";
        String JcStartAnswer = "012401";
        String JcStopAnswer = "012400";
        String JcPublishAnswer = "012420";
        String JcSyncAnswerStatus = "012410";
        String JcSyncAnswerInfo = "012430";
        String JcStartRaceAnswer = "012502";
        String JcStopRaceAnswer = "012500";
        String JcPublishRaceAnswer = "012501";
        String JcTimeoutRaceAnswer = "012510";
        String JcSyncRaceAnswer = "012520";

    }

    /**
     * Normal is 0, so an unset joinType int in MeetingInfoReqParams holds the Normal value.
     */
    public @interface JoinType {
        /**
         * 普通与会者
         */
        int Normal = 0;
        /**
         * 第一次创建
         */
        int Create = 1;
        /**
         * 重新创建
         */
        int OwnerReCreate = 2;
        /**
         * 重新加入(主持人)
         */
        int OwnerRejoin = 3;
    }

    /**
     * Video is 0, so an unset meetingType int holds the Video value.
     */
    public @interface MeetingType {
        /**
         * 视频会议
         */
        int Video = 0;
        /**
         * 音频会议
         */
        int Audio = 1;
    }

    /**
     * SetAdmin is declared last but its value 1 fills the gap after SetHost, so the constants
     * cover each integer from 0 to 22 exactly once.
     */
    public @interface CheckPrivilege {
        int SetHost = 0;
        ///申请焦点视频
        int SetFocus = 2;
        ///区域选看
        int SelectWindow = 3;
        int SetOthersAudio = 4;
        int SetOthersVideo = 5;
        int ShareScreen = 6;
        int ShareScreenAuthorize = 7;
        //结束其他共享
        int StopOthersScreen = 8;
        //修改与会者昵称
        int ModifyOthersName = 9;
        //踢与会者
        int KichOthers = 10;
        int OverMeeting = 11;
        ///启动录像
        int Record = 12;
        ///允许其他人录像
        int RecordAuthorize = 13;
        int SetRoomAudioMute = 14;
        ///入退
        int SetRoomInoutTips = 15;
        ///设置会议密码
        int SetRoomPswd = 16;
        ///允许成员开启共享
        int SetAllCanShare = 17;
        ///移除静音
        int RemoveAudioMute = 18;
        int SetAllAudioMute = 19;
        ///举手
        int HandsUpDown = 20;
        ///全部放下
        int HandsDownOthers = 21;
        ///指定嘉宾
        int SetGuest = 22;
        ///指定管理员
        int SetAdmin = 1;
    }

    /**
     * NA is 0 and the others run 100 to 105; this set, ReconnectStatus with 150 and 151, and
     * DisconnectedType with 500 and 501 never share a value.
     */
    public @interface Status {
        /**
         * 空闲
         */
        int NA = 0;
        /**
         * 正在离开会议
         */
        int Leaving = 100;
        /**
         * 错误,无线模块未开启或连接被拒绝
         */
        int Error = 101;
        /**
         * 准备连接服务器
         */
        int Connecting = 102;

        /**
         * 正在重连服务器
         */
        int Reconnecting = 103;
        /**
         * 断开会议，资源未被释放
         */
        int Disconnected = 104;
        /**
         * 已经连接服务器
         */
        int InMeeting = 105;
    }

    public @interface DisconnectedType {
        /**
         * 断开刷新所有数据
         */
        int DoDisconnected = 500;
        /**
         * 会议主动断开（被踢等），需要显示信息
         */
        int BeDisconnected = 501;
    }

    /**
     * Two key kinds numbered 1 and 2; an unset 0 matches neither.
     */
    public @interface EncryptKeyType {
        int TranslotorKey = 1;
        int SpeechKey = 2;
    }

    public @interface ReconnectStatus {
        int ReconnectStart = 150;
        int ReconnectEnd = 151;
    }

    /**
     * Agree is 1 and Refuse 2; an unset 0 matches neither.
     */
    public @interface ReplyResultCode {
        int Agree = 1;
        int Refuse = 2;
    }

    /**
     * Meeting ids cover every value from 50 to 72 and signaling ids 1 to 9; isMeetingApi relies on
     * that split by number. Declaration order does not follow value order, so check all entries
     * before picking a new id.
     */
    public @interface NativeMethodId {


        @MeetingApi
        int GetSysConfigID = 50;
        @MeetingApi
        int GetUserInfoID = 52;
        @MeetingApi
        int AddMeetingAppointmentID = 54;
        @MeetingApi
        int GetMeetingAppointmentsID = 55;
        @MeetingApi
        int GetMeetingHistoryInfoID = 56;
        @MeetingApi
        int GetContactsInfoID = 53;
        /**
         * 下载会议纪要
         */
        @MeetingApi
        int DownLoadMeetingNotesID = 57;
        /**
         * 修改会议预约安排
         */
        @MeetingApi
        int UpdateMeetingAppointmentID = 58;
        @MeetingApi
        int DeleteMeetingAppointmentID = 59;
        /**
         * 删除会议记录
         */
        @MeetingApi
        int DeleteMeetingHistoryInfoID = 60;
        /**
         * 短链
         */
        @MeetingApi
        int GetShortUrlID = 61;
        /**
         * 搜索部门
         */
        @MeetingApi
        int GetDepartmentInfoID = 62;
        @MeetingApi
        int GetDepartmentUsersID = 63;
        // 获取常用联系人
        @MeetingApi
        int GetFrequentUsersID = 64;
        @MeetingApi
        int ModifyNicknameID = 51;
        @MeetingApi
        int SignInID = 71;

        /*
         *根据关键字查询联系人 */
        @MeetingApi
        int QueryUsersID = 65;
        /*
         * 解码数据
         */
        @MeetingApi
        int DecodeEncryptKeyID = 66;
        /**
         * 获取登录UUID
         */
        @MeetingApi
        int GetSsoUUDID = 67;
        /**
         * 获取登录Token
         */
        @MeetingApi
        int GetSsoTokenID = 68;
        @MeetingApi
        int QueryVRScenesID = 69;
        @MeetingApi
        int GetSignInInfoID = 70;
        /**
         * 更新LiveStatus
         */
        @MeetingApi
        int UpdateLiveStatusID = 72;

        @SignalingApi
        int RequestMeetingID = 1;
        @SignalingApi
        int JoinMeetingWithPasswordID = 2;
        @SignalingApi
        int OnJoinMeetingResponseID = 3;
        @SignalingApi
        int MeetingPrivilegeManageID = 4;
        @SignalingApi
        int CustomerPrivilegeManageID = 5;
        @SignalingApi
        int CustomerInfoUpdateID = 6;
        @SignalingApi
        int CustomerPrivilegeApplyID = 7;
        @SignalingApi
        int CustomerPrivilegeReplyID = 8;
        @SignalingApi
        int RequestShareMeetingID = 9;


    }

    public @interface SignalingApi {

    }

    /**
     * Same kind of marker as SignalingApi, applied to the ids from 50 up.
     */
    public @interface MeetingApi {

    }

    /**
     * Chinese is 0, the default value of an unset int.
     */
    public @interface LanguageType {
        int Chinese = 0;
        int English = 1;
    }

    /**
     * History filters 0 to 2, with all history at 0.
     */
    public @interface HistoryType {
        /**
         * 所有历史
         */
        int AllHistoryInfo = 0;
        /**
         * 自己组织的会议
         */
        int OwnerHistoryInfo = 1;
        /**
         * 参与的会议
         */
        int AttendHistoryInfo = 2;
    }

    /**
     * Values 0 to 3; Both equals Private | Public numerically (1 | 2 = 3), though nothing in this
     * file combines them with bitwise operators.
     */
    public @interface DetectNet {
        int None = 0;
        int Private = 1;
        int Public = 2;
        int Both = 3;
    }

    /**
     * Seven-digit codes from 1000401 up, so they cannot collide with any ErrCode value, the
     * largest of which is 100061.
     */
    public @interface EduError {
        int Unauthorized = 1000401;
        int UnknownException = 1000500;
        int UserNotFound = 1010001;
        int PasswordError = 1010002;
        int MissingOrgInfo = 1010005;
        int ProjectInfoError = 1010007;
        int PhoneFormatError = 1020002;
        int CAPTHAExpired = 1020003;
        int CAPTHAError = 1020004;
        int PasswordInconsistent = 1020005;
        int HasAppliedRegister = 1020008;
        int CourseEnd = 1020011;
        int ClassInfoMissing = 1020013;
        int ClassNoTeacher = 1020026;
        int CannotBeInInvitedClass = 1020029;
        int CourseNotExist = 1020030;
        int OnlyAllowModifyTempClass = 1020031;
        int CannotModifyStartedClass = 1020032;
        int CannotDeleteStartedClass = 1020033;
        int OnlyAllowDeleteTempClass = 1020034;
        int OldPasswordWrong = 1020035;
        int NicknameExceed = 1020036;
        int NicknameInvalidChar = 1020037;
        int PasswordInvalidLength = 1020038;
    }

    /**
     * Numeric bands: 0, 1000 to 1013, 3001 and 3002, 10000 to 10232, 20000 and 20001, 30001, and
     * 100001 to 100061. Declaration order is not numeric, so search by value before adding a code.
     */
    public @interface ErrCode {
        int Sucess = 0;
        int ErrHttpParameter = 1000;
        /**
         * 请求错误 1001
         */
        int ErrHttpRequest = 1001;
        /**
         * 数据错误 1002
         */
        int ErrHttpData = 1002;
        /**
         * 没有修改 1003
         */
        int ErrNotModified = 1003;
        /**
         * 请求错误 1004
         */
        int ErrHttpClient = 1004;
        int ErrHttpServer = 1005;
        /**
         * 网络连接错误 1006
         */
        int ErrHttpConnect = 1006;
        /**
         * 验证失败 1010
         */
        int ErrVerifySign = 1010;
        int ErrOpenFile = 1011;
        /**
         * 内存不足 1012
         */
        int ErrOutOfMemory = 1012;
        /**
         * 解码失败 1013
         */
        int ErrDecodeKey = 1013;
        /**
         * These two sit at 20000 and 20001, apart from the band that holds ErrTokenNotFound 10210.
         */
        int ErrInvalidToken = 20000;
        int ErrTempInvalidToken = 20001;
        int ErrOthers = 30001;
        /**
         * 消息错误
         */
        int ErrMsgGetOverLimit = 3001;
        int ErrMsgRecallFailed = 3002;
        /**
         * 系统错误 10000
         */
        int ErrSystem = 10000;
        /**
         * 无权限  10001
         */
        int ErrAuth = 10001;
        /**
         * 匿名验证  10002
         */
        int ErrAnonymous = 10002;
        /**
         * 验证失败，Url过期 10003
         */
        int ErrUrlExpired = 10003;
        /**
         * 参数无效   10004
         */
        int ErrInvalidArgs = 10004;
        /**
         * 会议无效  10006
         */
        int ErrInvalidMeeting = 10006;
        int ErrUpdateLiveReq = 10007;
        int ErrUserNotExist = 10200;
        int ErrNoOrganize = 10201;
        int ErrNotLaunchUser = 10202;
        int ErrEmptyNickName = 10203;
        /**
         * 预约时间非法  10204
         */
        int ErrAppointTime = 10204;
        /**
         * 预约权限非法   10205
         */
        int ErrRightId = 10205;
        /**
         * 缺少预约ID  10207
         */
        int ErrApponitmentId = 10207;
        int ErrMeetingId = 10206;
        int ErrGetHistory = 10208;
        /**
         * 敏感词  10209
         */
        int ErrSensitiveWords = 10209;
        /**
         * 没取得token  10210
         */
        int ErrTokenNotFound = 10210;
        /**
         * 预约字幕权限错误   10219
         */
        int ErrAppointmentSubtitleRight = 10219;
        int ErrAppointmentGetMeetingId = 10218;
        /**
         * 单次预约人数超过设置上线   10220
         */
        int ErrAppointmentExceedNumber = 10220;
        /**
         * 预约权限短信关闭    短信配置不生效  10221
         */
        int ErrRightSmsOff = 10221;
        int ErrRightSmsFin = 10222;
        /**
         * 已签到   10223
         */
        int ErrSignInRepeat = 10223;
        /**
         * 签到过期   10224
         */
        int ErrSignInExpired = 10224;
        int ErrMeetingScope = 10217;
        /**
         * 配对码无效   10225
         */
        int ErrPairCodeInvalid = 10225;
        /**
         * 配对码被使用  10226
         */
        int ErrPairCodeUsed = 10226;
        int ErrAppointSpanTime = 10232;
        /**
         * 无录制权限  10230
         */
        int ErrCloudRecordNoPermit = 10230;

        /**
         * 请求参数无效 100001
         */
        int ErrRequestParams = 100001;
        /**
         * 会议已经存在 100002
         */
        int ErrMeetingAlreadyExitst = 100002;
        /**
         * 会议系统错误 100004
         */
        int ErrMeetingSystem = 100004;
        /**
         * 您要加入的会议不存在 100005
         */
        int ErrMeetingNotExist = 100005;
        /**
         * 会议状态无效 100006
         */
        int ErrStateInvalid = 100006;
        /**
         * 您要加入的会议还未准备好 100007
         */
        int ErrMeetingNotReady = 100007;
        /**
         * 会议密码错误 100008
         */
        int ErrMeetingPassword = 100008;
        int ErrSessionUsedUp = 100009;
        int ErrMeetingKey = 100010;
        /**
         * 用户错误 100011
         */
        int ErrCustomerInvalid = 100011;
        /**
         * 用户错误已经存在 100012
         */
        int ErrCustomerAlreadyExist = 100012;
        /**
         * 用户状态无效 100013
         */
        int ErrCustomerStateInvalid = 100013;
        /**
         * 权限不足 100014
         */
        int ErrCustomerNoPermission = 100014;
        int ErrTargetCustomerInvalid = 100015;
        /**
         * 会议权限管理失败 100016
         */
        int ErrMeetingPrivilegeManage = 100016;
        /**
         * 用户权限管理失败 100017
         */
        int ErrCustomerPrivilegeManage = 100017;
        /**
         * 用户信息更新失败 100018
         */
        int ErrCustomerInfoUpdate = 100018;
        /**
         * 申请失败 100019
         */
        int ErrCustomerPrivilegeApply = 100019;
        /**
         * 回复请求错误 100020
         */
        int ErrCustomerPrivilegeReply = 100020;
        /**
         * 请求已过期 100021
         */
        int ErrCustomerPrivilegeExpired = 100021;
        /**
         * 会议权限不足 100023
         */
        int ErrMeetingRightInsufficient = 100023;
        /**
         * 超出最大会议成员数 100022
         */
        int ErrOverMaxMeetingMember = 100022;
        /**
         * 会议需要密码 100024
         */
        int ErrMeetingNeedPassword = 100024;
        /**
         * 共享已存在 100025
         */
        int ErrMeetingShareExist = 100025;
        /**
         * 共享不允许 100026
         */
        int ErrMeetingShareNotAllowed = 100026;
        /**
         * 发的消息不允许为空 100027
         */
        int ErrSendCustomerMessage = 100027;
        /**
         * 语音识别功能未启用 100028
         */
        int ErrSpeechRecognitionNotOpen = 100028;
        /**
         * 机器翻译功能未启用 100029
         */
        int ErrTranslateNotOpen = 100029;
        /**
         * 需翻译的消息文本不可以为空 100030
         */
        int ErrMessageNeedTranslate = 100030;
        /**
         * 分享码已经过期 100031
         */
        int ErrShareCodeExpired = 100031;
        /**
         * 不能重复执行 100032
         */
        int ErrCustomerRepeatOperation = 100032;
        /**
         * 请求超时 100034
         */
        int ErrRequestTimeout = 100034;
        /**
         * 分享码不存在 100033
         */
        int ErrShareCodeNotExist = 100033;
        /**
         * 会中操作被禁用 100035
         */
        int ErrCustomerDisabled = 100035;
        /**
         * 用户无权使用会议纪要 100038
         */
        int ErrCustomerNoMinutesRight = 100038;
        /**
         * 用户无权使用字幕 100037
         */
        int ErrCustomerNoSubtitleRight = 100037;
        /**
         * 用户无权创建会议 100036
         */
        int ErrCustomerNoCreateRight = 100036;
        /**
         * 会议禁止修改 100042
         */
        int ErrMeetingNotAllowedModify = 100042;
        /**
         * 版本不支持 100043
         */
        int ErrAppVersionNotSupported = 100043;
        /**
         * 您已被踢出会议 100044
         */
        int ErrCustomerKicked = 100044;
        /**
         * 所属公司已变更 100046
         */
        int ErrAffiliatedCompanyChanged = 100046;
        /**
         * 只允许内部成员参与 100045
         */
        int ErrOnlyInternalMmemberAllowed = 100045;
        /**
         * 非法的会议 ID 100047
         */
        int ErrIllegalMeetingID = 100047;
        /**
         * 设置主持人错误 100048
         */
        int ErrSetCustomerToHost = 100048;
        /**
         * 设置管理员错误 100049
         */
        int ErrSetCustomerToAdmin = 100049;
        /**
         * 无权设置所有人 100051
         */
        int ErrNoRightToSetAll = 100051;
        /**
         * 无法变更该状态 100050
         */
        int ErrStatusNotChange = 100050;
        /**
         * 会议进行中 100054
         */
        int ErrMeetingInProgress = 100054;
        /**
         * 未到会议开始时间 100055
         */
        int ErrStartTimeNotReached = 100055;
        /**
         * 预约不存在 100052
         */
        int ErrAppointmentNotExist = 100052;
        /**
         * 预约无效 100053
         */
        int ErrAppointmentInvalid = 100053;
        /**
         * ⼈员重复签到 100056
         */
        int ErrRepeatSignIn = 100056;
        /**
         * 签到码不正确或签到已结束 100057
         */
        int ErrExpireSignIn = 100057;
        /**
         * 邀请数量超过限制 100058
         */
        int InviteOverMax = 100058;
        /**
         * 签到盘数量超过限制 100060
         */
        int SignPadOverMax = 100060;
        /**
         * 请求过于频繁 100059
         */
        int RequestFrequent = 100059;
        /**
         * 当前场景无法签到 100061
         */
        int SceneCannotSign = 100061;
        int ErrRefusedHostOrAdmin = 100040;
        /**
         * 嘉宾添加数量超过限制 100041
         */
        int ErrGuestOverMaxNumber = 100041;

        /**
         * 留言包含敏感词
         */
        int ErrContainsSensitiveWords = 100039;

    }

    /**
     * Values 1 to 4; 0, the default of an unset int such as FullCustomerInfo.role, matches none.
     */
    public @interface Role {
        int Host = 1;
        int Admin = 2;
        int Presenter = 3;
        int Audience = 4;
    }

}
