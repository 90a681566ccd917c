/*
 * Java bridge to a native signalling library. Constructing an instance creates a JniMtgSignal
 * helper and registers it with native code through createNativeObject. Most public methods then
 * pass their arguments unchanged to a matching method on that helper and return its result. The
 * helper's boolean methods report only whether the request was accepted, while the methods named
 * with Sync return result objects or int codes directly. Only a few methods do work in Java:
 * joining folder ids with commas, splitting user-id lists into batches of 100, and picking the
 * address for one fixed domain out of a domain table. destroy ends the native side through
 * destroyNative.
 */
package com.zalnovia.himtgsig;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Java middleware layer for handling signals
 *
 */

public class MtgSignalManage extends IMtgSignal {
    private final static String TAG = "MtgSignalManage";

    /**
     * Helper that holds the jni* entry points; it is assigned once in the constructor and used by
     * all of the forwarding methods below, so every call on one instance reaches the same
     * native-facing object.
     */
    private JniMtgSignal jniMtgSignal = null;

    /**
     * Host name that setDomainConfSync looks for in the domain table; it is static and not final,
     * so one value is shared by all instances.
     */
    private static String WS_PRI_DOMAIN = "signal.meeting.example";

    public MtgSignalManage() {
        // The helper must exist before createNativeObject runs, because it is the object handed to
        // the native side.
        jniMtgSignal = new JniMtgSignal();
        createNativeObject(jniMtgSignal);
    }

    static {
        // Runs once when the class is first loaded, before any constructor, so the native methods
        // can bind; if a library cannot be found, System.loadLibrary throws UnsatisfiedLinkError
        // and the class fails to initialise.
        System.loadLibrary("HiMeetingApi");
        System.loadLibrary("HiSignaling");
        System.loadLibrary("HiAssist");
        System.loadLibrary("TorvoDexSignalNative");
    }

    /**
     * Implemented in the libraries loaded above; createNativeObject receives the helper, and
     * destroyNative is reached only through destroy.
     */
    public native boolean createNativeObject(Object javaSigObj);
    public native boolean destroyNative();

    /**
     * Initialisation operation
     * @param domain Private domain name
     */
    @Override
    public boolean init(String domain) {

        // The domain string is passed through as given; its result is the helper's boolean, with
        // no check done in Java.
        return jniMtgSignal.jniInit(domain);
    }

    /**
     * Set callback interface
     */
    @Override
    public void setCallback(IMtgSignalCallback callback) {
          jniMtgSignal.jniSetCallback(callback);
          // The callback is registered first, and only then is the version printed.
          jniMtgSignal.printVersion();
    }

    /**
     * Set global parameters
     */
    @Override
    public boolean setPublicParameter(Parameter.MeetingPublicParameter publicParameters,
                                      boolean isForScreen) {
        // isForScreen is passed through unchanged, so the same public parameters can be sent for
        // either of the two cases the native side tells apart.
        return jniMtgSignal.jniSetPublicParameter(publicParameters,isForScreen);
    }

    /**
     * Meeting request
     */
    @Override
    public boolean requestMeeting(Parameter.MeetingInfoReqParams meetingInfoReqParams,
                                  int isSlave,
                                  int requestStyle) {
        // isSlave and requestStyle are ints passed straight through; Java does not check their
        // range.
        return jniMtgSignal.jniRequestMeeting(meetingInfoReqParams, isSlave,requestStyle);
    }


    /**
     * Password entry
     * @param pwd  Password value
     */
    @Override
    public boolean joinMeetingWithPassword(String pwd) {
        return jniMtgSignal.jniJoinMeetingWithPassword(pwd);
    }


    /**
     * Batch query parameters
     * @param version The system parameter version number
     */
    @Override
    public boolean getSysConfig(long version,boolean sysKeysAll) {
        // sysKeysAll and the version number both go to native code unchanged; how the version is
        // compared is decided there.
        return jniMtgSignal.jniGetSysConfig(version,sysKeysAll);
    }

    /***
     * 修改昵称
     * @param userId 用户id
     * @param nickname 新昵称
     */
    @Override
    public boolean modifyNickname(int userId,String nickname){
        return jniMtgSignal.jniModifyNickname(userId,nickname);
    }

    /**
     * 获取成员列表
     * @param version  Version number of user information requested this time
     */
    @Override
    public boolean getUserInfo(int version,boolean isCloud) {
        return jniMtgSignal.jniGetUserInfo(version,isCloud);
    }

    /**
     * Request to exit the meeting
     */
    @Override
    public boolean leaveMeetingReq() {
        return jniMtgSignal.jniLeaveMeetingReq();
    }


    /**
     * privilegeMask For meeting permission management
     */
    @Override
    public boolean checkPrivilege(int privilegeMask) {
        return jniMtgSignal.jniCheckPrivilege(privilegeMask);
    }


    /**
     * Conference permission management, mic banner, etc
     */
    @Override
    public boolean meetingPrivilegeManage
            (Parameter.RequestParameter requestParameter,
             Parameter.ComCustomerInfo comCustomerInfo) {
        // This two-argument overload passes false as the third flag; the overload below passes the
        // caller's flag. The same pattern is used for customerPrivilegeManage, customerInfoUpdate
        // and customerPrivilegeApply.
        return jniMtgSignal.jniMeetingPrivilegeManage(requestParameter,comCustomerInfo,false);
    }

    @Override
    public boolean meetingPrivilegeManage(Parameter.RequestParameter requestParameter, Parameter.ComCustomerInfo comCustomerInfo, boolean userId) {
        return jniMtgSignal.jniMeetingPrivilegeManage(requestParameter,comCustomerInfo,userId);
    }

    /**
     * Set up the main speaker, speak, etc
     */
    @Override
    public boolean customerPrivilegeManage
            (Parameter.CustomerPrivilegeRequest custPrivilegeRequest,
             Parameter.ComCustomerInfo[] tagCustInfo) {
        // The array of target customers is passed as a whole, so one request can name several
        // users.
        return jniMtgSignal.jniCustomerPrivilegeManage(
                custPrivilegeRequest,tagCustInfo,false);
    }

    @Override
    public boolean customerPrivilegeManage(
            Parameter.CustomerPrivilegeRequest custPrivilegeRequest,
            Parameter.ComCustomerInfo[] tagCustInfo,boolean userId) {
        return jniMtgSignal.jniCustomerPrivilegeManage(
                custPrivilegeRequest,tagCustInfo,userId);
    }

    /**
     * Change privileges and other attributes of users
     */
    @Override
    public boolean customerInfoUpdate
            (Parameter.CustomerInfoUpdateRequest userStatusSetRequest) {
        return jniMtgSignal.jniCustomerInfoUpdate(
                userStatusSetRequest,false);
    }

    @Override
    public boolean customerInfoUpdate
            (Parameter.CustomerInfoUpdateRequest userStatusSetRequest,boolean userId) {
        return jniMtgSignal.jniCustomerInfoUpdate(
                userStatusSetRequest,userId);
    }

    /**
     * Applicable to the application for microphone permissions and the active request to set the speaker
     */
    @Override
    public boolean customerPrivilegeApply
            (Parameter.RequestParameter requestParameter) {
        return jniMtgSignal.jniCustomerPrivilegeApply(requestParameter,false);
    }

    @Override
    public boolean customerPrivilegeApply
            (Parameter.RequestParameter requestParameter,boolean userId) {
        return jniMtgSignal.jniCustomerPrivilegeApply(requestParameter,userId);
    }

    /**
     * Responsive applications
     */
    @Override
    public boolean custPrivilegeReply(Parameter.ResponseParameter custPrivilegeReply,
                                      String userId) {
        // The caller's userId string goes in as the second argument, and false fills the
        // isGetApplyList slot of the three-argument form.
        return
                jniMtgSignal.jniCustPrivilegeReply(custPrivilegeReply,userId,false);
    }

    /**
     * 响应申请
     */
    @Override
    public boolean custPrivilegeReply(Parameter.ResponseParameter responseParameter,
                                      String appIndex,boolean isGetApplyList) {
        // The second argument is named appIndex here but takes the same slot as userId in the
        // overload above.
        return jniMtgSignal.jniCustPrivilegeReply(
                responseParameter,appIndex,isGetApplyList);
    }
    /**
     * join the association.
     */
    @Override
    public boolean requestSharedMeeting( Parameter.ShareMeetingInfoReqParams requestParam) {
        return jniMtgSignal.jniRequestSharedMeeting(requestParam);
    }


    /**
     * 发送离会、结束会议，原消息
     */
    @Override
    public boolean sendCustomerMessage(Parameter.CustomerMessage customerMessage) {
        return jniMtgSignal.jniSendCustomerMessage(customerMessage);
    }

    /**
     * 获取通讯录列表
     * @param page 页码
     * @param pageCount 每页条数
     */
    @Override
    public boolean getContactsInfo(int page, long pageCount) {
        // page is an int but pageCount is a long, matching the helper's signature.
        return jniMtgSignal.jniGetContactsInfo(
                page,pageCount);
    }

    /**
     * 预约会议/云会议室
     */
    @Override
    public boolean addMeetingAppointment(
            Parameter.MeetingAppointmentParam appointMeetingParam) {
        return jniMtgSignal.jniAddMeetingAppointment(appointMeetingParam);
    }


    /**
     * Get the details and list of appointment meetings
     */
    @Override
    public boolean getMeetingAppointments(Parameter.GetAppointmentParam getAppointmentParam) {
        return jniMtgSignal.jniGetMeetingAppointments(getAppointmentParam);
    }


    /**
     * 获取会议历史信息
     * @param latestId 起始页面
     * @param aliasId 别名Id
     * @param latestVersion 上次返回的版本号
     */
    @Override
    public boolean getMeetingHistoryInfo(int latestId, String aliasId, int latestVersion) {
        // latestVersion is the version returned last time, so a caller passes back the value from
        // the previous reply.
        return jniMtgSignal.jniGetMeetingHistoryInfo(latestId,aliasId,latestVersion);
    }

    @Override
    public boolean downloadMeetingNotes(String meetingId, String filePath) {
        return jniMtgSignal.jniDownloadMeetingNotes(meetingId,filePath);
    }


    /**
     * 更新预约/云会议
     */
    @Override
    public boolean updateMeetingAppointment(
            Parameter.MeetingAppointmentParam updateAppointMeetingParam) {
        return jniMtgSignal.jniUpdateMeetingAppointment(
                updateAppointMeetingParam);
    }

    /**
     * 删除预约/云会议
     * @param meetingID 会议唯一标识
     * @param userId 用户id
     */
    @Override
    public boolean deleteMeetingAppointment(int meetingID, String userId, String newMeetingId) {
        // newMeetingId is forwarded as the third argument alongside meetingID and userId.
        return jniMtgSignal.jniDeleteMeetingAppointment(
                meetingID,userId,newMeetingId);
    }

    @Override
    public boolean deleteMeetingAppointment(int meetingID) {
        // The short overload fills the two missing arguments with an empty userId and the fixed
        // string "meeting".
        return jniMtgSignal.jniDeleteMeetingAppointment(
                meetingID,"","meeting");
    }

    /**
     * 删除会议历史
     *
     * @param ids 会议id
     */
    @Override
    public boolean deleteMeetingHistory(int[] ids) {
        // All ids in the array go in one native call; an empty array is passed on without a check.
        return jniMtgSignal.jniDeleteMeetingHistory(ids);
    }

    /**
     * 获取短链接
     * @param longUrl 长链接
     */
    @Override
    public boolean getShortUrl(String longUrl, int seq) {
        // seq is passed through with the URL, so a caller can use it to match each reply to its
        // request.
        return jniMtgSignal.jniGetShortUrl(longUrl, seq);
    }

    @Override
    public boolean decodeEncryptKey(int keyType, String encryptKey) {
        return jniMtgSignal.jniDecodeEncryptKey(keyType, encryptKey);
    }

    @Override
    public boolean clearDns() {
        return jniMtgSignal.jniClearDns();
    }

    @Override
    public boolean getSsoUUID() {
        // getSsoUUID and getSsoToken only forward; the returned boolean is the native call's
        // result.
        return jniMtgSignal.jniGetSsoUUID();
    }

    @Override
    public boolean getSsoToken(String code) {
        return jniMtgSignal.jniGetSsoToken(code);
    }


    /**
     * 获取组织架构
     */
    @Override
    public boolean getDepartmentInfo(String departmentId) {
        return jniMtgSignal.jniGetDepartmentInfo(departmentId);
    }


    /**
     * 获取部门成员列表
     */
    @Override
    public boolean getDepartmentUsers(String departmentId, int offset) {
        // offset is forwarded as given, so paging through department users is left to the caller.
        return jniMtgSignal.jniGetDepartmentUsers(departmentId,offset);
    }


    /**
     * 获取常用联系人
     */
    @Override
    public boolean getFrequentUsers( int offset) {
        return jniMtgSignal.jniGetFrequentUsers(  offset);
    }


    /***
     * 查询用户信息
     */
    @Override
    public boolean queryUsers(String ids, int page) {
        return jniMtgSignal.jniQueryUsers(ids,page);
    }


    /**
     * 获取场景的信息
     */
    @Override
    public boolean queryVRScenes() {
        return jniMtgSignal.jniQueryVRScenes();
    }


    /**
     * 获取签到表信息
     */
    @Override
    public boolean getSignInInfo(String meetingID) {
        return jniMtgSignal.jniGetSignInInfo(meetingID);
    }


    /**
     * 签到
     */
    @Override
    public boolean signIn(Parameter.SignInParam signInParam) {
        return jniMtgSignal.jniSignIn(signInParam);
    }

    /**
     * 更新直播状态
     */
    @Override
    public boolean updateLiveStatus(Parameter.LiveStatusParam liveStatusParam) {
        return jniMtgSignal.jniUpdateLiveStatus(liveStatusParam);
    }

    /**
     * 测试底层断链接口
     */
    @Override
    public boolean testSignalDisconnect(boolean isForce) {
        return jniMtgSignal.jniTestSignalDisconnect(isForce);
    }


    /**
     * 云视讯配对确认同步接口
     */
    @Override
    public int pairConfirmSync(){
       // The pairing methods here are synchronous: each returns the native int code or info object
       // directly instead of a boolean.
       return  jniMtgSignal.jniPairConfirmSync();
    }

    /***
     * 申请配对码同步接口
     * @param initiativePairing 是否是申请码主动配对
     */
    @Override
    public Parameter.PairCodeInfo pairPairApplyCodeSync(boolean initiativePairing){
        return  jniMtgSignal.jniPairApplyCodeSync(initiativePairing);
    }

    /***
     * 配对码核验同步接口
     * @param code 配对码
     */
    @Override
    public Parameter.PairCodeInfo pairCheckCodeSync(String code){
        return  jniMtgSignal.jniPairCheckCodeSync(code);
    }

    @Override
    public int pairRemoveCodeSync(String code){
        return  jniMtgSignal.jniPairRemoveCodeSync(code);
    }

    @Override
    public Parameter.PairRelationInfo pairGetRelationSync(String type){
        return  jniMtgSignal.jniPairGetRelationSync(type);
    }

    /***
     * 获取云录制文件列表
     * @param param 云录制文件查询参数
     */
    @Override
    public Parameter.CloudRecordResult getCloudRecordList(Parameter.CloudRecordQueryParam param) {
        // The query parameters go to the native call that lists record folders, and its result
        // object is returned unchanged.
        return jniMtgSignal.jniGetCloudRecordFoldersSync(param);
    }

    /***
     * 获取云录制文件
     * @param folderId 文件夹ID
     */
    @Override
    public Parameter.CloudRecordFile[] getCloudRecordFile(String folderId) {
        return jniMtgSignal.jniGetCloudRecordFilesSync(folderId);
    }

    /***
     * 修改云录制文件夹名称
     * @param folderId 云录制文件夹id
     * @param folderName 云录制文件夹字符串
     */
    @Override
    public int modifyCloudRecordFolderName(String folderId, String folderName) {
        return jniMtgSignal.jniModifyRecordFolderNameSync(folderId,folderName);
    }

    /**
     * 修改云录制文件名称
     *
     * @param fileId   文件id
     * @param fileName 文件名称
     */
    @Override
    public int modifyCloudRecordFileName(int fileId, String fileName) {
        return jniMtgSignal.jniModifyRecordFileNameSync(fileId,fileName);
    }

    /***
     * 删除云录制文件夹(支持批量)
     * @param folderIds 云录制文件夹id
     */
    @Override
    public Parameter.DeleteCloudFolderResult deleteCloudRecordFolder(String... folderIds) {
        String idsStr;
        // With two or more ids, they are joined with commas; for ("a","b","c") the loop appends a,
        // then ",b", then ",c", giving "a,b,c" with no trailing comma.
        if (folderIds.length > 1){
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < folderIds.length; i++) {
                ids.append(folderIds[i]);
                if (i < (folderIds.length - 1)) { // 前n-1个id后加入逗号
                    ids.append(",");
                }
            }
            idsStr = ids.toString();
        }else {
            // A single id is sent as it is; calling with no ids makes folderIds[0] throw
            // ArrayIndexOutOfBoundsException.
            idsStr = folderIds[0];
        }

        // All folders are deleted in one native call that takes the joined id string.
        return jniMtgSignal.jniDeleteRecordFolderSync(idsStr);
    }

    /**
     * 通过Id获取教学相关信息
     */
    @Override
    public Parameter.EduItemReply getEduInfoSync(String id) {
        return jniMtgSignal.jniGetEduInfo(id);
    }

    /**
     * 通过Id获取学校信息
     */
    @Override
    public Parameter.EduItemReply getSchoolInfoSync(int schoolInfo, String id) {
        return jniMtgSignal.jniGetSchoolInfo(schoolInfo,id);
    }

    /**
     * 通过Id获取年级信息
     */
    @Override
    public Parameter.EduItemReply getGradeInfoSync(int id) {
        return jniMtgSignal.jniGetGradeInfo(id);
    }

    /**
     * 通过Id获取班级信息
     */
    @Override
    public Parameter.EduItemReply getClassInfoSync(int id) {
        return jniMtgSignal.jniGetClassInfo(id);
    }


    /**
     * 学生答题卡基本信息获取
     */
    @Override
    public Parameter.EduAnswerBasicReply getBasicAnswerInfo(String id, int page) {
        return jniMtgSignal.jniGetBasicAnswerInfo(id, page);
    }


    /**
     * 学生答题卡详细
     * @param className 班级名称
     */
    @Override
    public Parameter.EduAnswerDetailReply getAnswerDetailInfo(String className,String id, Parameter.EduAnswerInfo info,int currentPage,int pageSize) {
        // currentPage and pageSize go through with the class name and answer info, so paging is
        // decided by the caller.
        return jniMtgSignal.jniGetAnswerDetailInfo(className, id,info,
                currentPage,pageSize);
    }

    /**
     * IM获取班级答题信息
     */
    @Override
    public Parameter.EduAnswerClassDetailReply getAnswerDetailInfoByClassSync(String className, Parameter.EduAnswerInfo info) {
        return jniMtgSignal.jniGetAnswerDetailInfoByClass(className, info);
    }

    @Override
    public List<Parameter.HiChatUser> queryHiChatUserInfoSync(List<String> userIds) {
        List<Parameter.HiChatUser> hiChatUsers = new ArrayList<>();
        // A null or empty list returns an empty list at once, without any native call.
        if(userIds == null || userIds.size() == 0)
            return hiChatUsers;
        int total = userIds.size();
        // query in batches of at most 100 ids
        for (int timer = 0; timer < total; timer += 100) {
            // Each pass takes up to 100 ids; with 250 ids, the passes start at 0, 100 and 200, and
            // the last one copies 50 ids (250 - 200).
            int count = Math.min(total - timer, 100);
            String[] userIdsArr = new String[count];
            // Copies userIds[timer .. timer+count-1] into positions 0 .. count-1 of the batch
            // array.
            for (int i = timer; i < timer + count; ++i)
                userIdsArr[i - timer] = userIds.get(i);
            // The results of each batch are added in the order the batches run, so the returned
            // list follows the order of the batches.
            hiChatUsers.addAll(Arrays.asList(jniMtgSignal.jniQueryHiChatUsers(userIdsArr)));
        }
        return hiChatUsers;
    }

    @Override
    public int denyHiChatCallSync(Parameter.DenyCallParam param){
        return jniMtgSignal.jniDenyHiChatCallSync(param);
    }

    @Override
    public Parameter.IMTokenInfo getGroupMemberTokenSync(String roomId, String roomName, String groupName, String appKey, String userId) {
        // This call goes to a helper method without the jni prefix, and all five strings are
        // passed through unchanged.
        return jniMtgSignal.getGroupMemberTokenSync(roomId,roomName,groupName,appKey,userId);
    }

    @Override
    public int setDomainConfSync(@NonNull Parameter.DomainConf[] domainConfarr) {
        String nmssAddr = null;
        // Every entry is checked; if the domain appears more than once, the last matching entry's
        // address is the one kept.
        for (Parameter.DomainConf domainSvr : domainConfarr) {
            if(domainSvr.domain != null && TextUtils.equals(domainSvr.domain,WS_PRI_DOMAIN)){
                nmssAddr = domainSvr.ip +":"+domainSvr.port;
            }
        }
        // nmssAddr is still null when no entry matched, and that null is logged and passed to
        // native code as it is.
        Log.i("MtgSignalJava","setDomainConfSync, nmss:"+WS_PRI_DOMAIN+" -> "+nmssAddr);
        // The whole table is sent as well, so native code gets the other domains along with the
        // address picked out here.
        return jniMtgSignal.jniSetDomainConfSync(WS_PRI_DOMAIN,nmssAddr,domainConfarr);
    }

    @Override
    public int detectPrivateDomainEnv(String domain, String dns) {

        // Both strings are forwarded unchanged, and the int result comes straight from native
        // code.
        return jniMtgSignal.jniDetectPrivateDomainEnv( domain,  dns);
    }

    @Override
    public String[] dnsQuery(String domain) {

        // Returns the native string array as is; Java does no filtering or null check on it.
        return jniMtgSignal.jniDnsQuery( domain);
    }

    public boolean destroy() {
        // Releases the native object created in the constructor; the helper field is not cleared
        // here.
        return destroyNative();
    }


}
