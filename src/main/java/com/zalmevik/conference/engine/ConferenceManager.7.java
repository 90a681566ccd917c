package com.zalmevik.conference.engine;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.zalnovia.himtgsig.IMtgSignalCallback;
import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.event.CommentStateEvent;
import com.zalmevik.conference.engine.event.ShareStateEvent;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.ConferenceUsers;
import com.zalmevik.conference.engine.model.MeetingInformation;
import com.zalmevik.conference.engine.model.MeetingRightInfo;
import com.zalmevik.conference.engine.model.SignInMembers;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.RtcUserUtil;
import com.zalmevik.conference.engine.utils.SpeechManager;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.entity.SignInMember;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conferencebase.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Signalling callbacks hand their work to the handler, so the meeting state below is read and
 * changed on the handler's thread. Any other writer of these fields must post to the same handler
 * to keep that order.
 */
public class ConferenceManager extends IMtgSignalCallback {

    private final Handler handler;
    private final Application context;
    private final ConferenceUsers conferenceUsers;
    private MeetingInformation meetingStatusInfo;
    //当前会议信息
    private MeetingRightInfo mMeetingInfo;
    //信令状态
    private SignalStatus signalingStatus;
    private volatile int mSwitchShare;
    //签到列表
    private SignInMembers mSignInMembers;

    /**
     * The requested annotator list. It is overwritten before the server confirms, and
     * getBoardUserInfos hands it out as the live list.
     */
    private List<ConferenceUser> mBoardUserInfos = new ArrayList<>();
    /**
     * The last annotator list confirmed by the server. A rejected 030703 request restores the
     * requested list from this one.
     */
    private List<ConferenceUser> mBoardUserInfosServer = new ArrayList<>();

    private String mRtcId;//当前用户rtc id

    @Override
    public void onCustomerInfoUpdateResponse(com.zalnovia.himtgsig.Parameter.CustomerInfoUpdateResponse infoResponse) {
        // Responses that arrive outside the Meeting state are dropped, so a late reply cannot
        // change a meeting that has already ended or not yet started.
        handler.post(() -> {
            LogUtil.d("ConferenceManager", "OnCustomerInfoUpdateResponse:", "eventCode:", infoResponse.eventCode, ",resultCode:", infoResponse.resultCode, ",eventParam:", infoResponse.eventParam, ",resultDetail:", infoResponse.resultDetail, ",shareCode:", infoResponse.shareCode);

            if (signalingStatus != SignalStatus.Meeting) {
                LogUtil.w("ConferenceManager", "onCustomerInfoUpdateResponse signalingStatus:", signalingStatus);
                return;
            }
            ConferenceUser localUser = conferenceUsers.getLocalUser();

            if (infoResponse.resultCode == 0) {
                switch (infoResponse.eventCode) {
                    //会议内改名
                    case "030100":
                        String meetingNick = JsonUtil.parseSignalParamStr(infoResponse.eventParam, "meeting_nick_name");
                        if (!TextUtils.isEmpty(meetingNick)) {
                            localUser.setMeetingNickName(meetingNick);
                        }
                        break;
                    //取消电脑共享
                    case "030500":
                        meetingStatusInfo.setScreenSharedRtcId(null);
                        break;
                    //取消多窗口共享
                    case "030600":
                        meetingStatusInfo.setWindowSharedRtcId(null);
                        break;
                    //取消画板共享
                    case "030700":
                        meetingStatusInfo.setBoardSharedRtcId(null);
                        break;

                    //开始共享电脑桌面
                    case "030501":
                        meetingStatusInfo.setScreenSharedRtcId(localUser.getRtcUserId());
                        break;

                    //允许批注
                    case "030704":
                        // With everyone allowed to annotate (2) or no one allowed (0), the named
                        // annotator list has no meaning, so it is emptied.
                        meetingStatusInfo.commentPermit = 2;
                        clearBoardUserInfos();
                        break;

                    //指定用户批注别人不可批注
                    case "030703":
                        meetingStatusInfo.commentPermit = 1;
                        // On success the requested list becomes the confirmed server list.
                        syncBoardList(mBoardUserInfos, mBoardUserInfosServer);
                        LogUtil.d("ConferenceManager", "mBoardUserInfos:", mBoardUserInfos);
                        break;

                    //不允许批注
                    case "030702":
                        meetingStatusInfo.commentPermit = 0;
                        clearBoardUserInfos();
                        break;
                    //签到完成
                    case "032000":
                        // This is the only case here that checks whether a local user exists.
                        if (localUser != null) {
                            localUser.setCompleteSignIn(true);
                        }
                        break;
                    case "030721":
                        // The comment state event is posted only while a comment room code is
                        // known.
                        if (!TextUtils.isEmpty(meetingStatusInfo.commentRoomCode)) {
                            EventBus.getDefault().post(new CommentStateEvent(3));
                        }
                        break;
                    case "030601":
                    case "030400":
                    case "030401":
                    case "030800":
                    case "030901":
                    case "030900":
                    default:
                        break;
                }
                return;
            }

            //resultCode!= 0的情况
            if (infoResponse.resultCode == 100026) {
                showToast(R.string.share_all_close);

            } else if (infoResponse.resultCode == 100025) {
                showToast(R.string.block_share);

            } else if (infoResponse.resultCode == 100039) {
                Intent conflictIntent = new Intent();
                conflictIntent.setAction("modifyNameFailInMeeting");
                LocalBroadcastManager.getInstance(context).sendBroadcast(conflictIntent);

            } else if (BaseUtil.useRtc() && infoResponse.resultCode == 100037) {
                Intent conflictIntent = new Intent();
                conflictIntent.setAction("recognitionNoRights");
                LocalBroadcastManager.getInstance(context).sendBroadcast(conflictIntent);
                SpeechManager.get().stopSpeechRecognize();

            } else if (infoResponse.resultCode == 100043) {
                showToast(context.getString(R.string.current_version_not_support));
            } else if (infoResponse.resultCode == 100061) {
                showToast(context.getString(R.string.scene_error_tip));
            } else {

                //指定批注用户失败，用服务端的批注名单恢复本地名单
                if ("030703".equals(infoResponse.eventCode)) {
                    syncBoardList(mBoardUserInfosServer, mBoardUserInfos);
                }

                LogUtil.d("ConferenceManager", "onCustomerInfoUpdateResponse fail");
            }

        });
    }

    /**
     * 生成批注的用户列表
     *
     * @param boardEditList 有批注权限的用户
     */
    public void updateBoardUserInfos(List<ConferenceUser> boardEditList) {
        // This writes only the requested list. The confirmed list changes only when a success
        // response or a broadcast arrives.
        syncBoardList(boardEditList, mBoardUserInfos);
    }

    /**
     * 批注列表的同步
     *
     * @param src  源列表
     * @param dest 目标列表
     */
    private void syncBoardList(List<ConferenceUser> src, List<ConferenceUser> dest) {
        // The dest list keeps its identity, so holders of getBoardUserInfos see the change. src
        // and dest must be different lists, or the clear empties the data before it is copied.
        dest.clear();
        dest.addAll(src);
    }

    /**
     * 清除批注列表
     */
    private void clearBoardUserInfos() {

        // Only the requested list is cleared. The confirmed list keeps its entries.
        if (mBoardUserInfos != null && mBoardUserInfos.size() > 0) {
            mBoardUserInfos.clear();
        }
    }


    @Override
    public void onCustomerInfoUpdateBroadcast(com.zalnovia.himtgsig.Parameter.CustomerInfoUpdateBroadcast commandBroadcast, com.zalnovia.himtgsig.Parameter.ComCustomerInfo all) {
        handler.post(() -> {
            final String eventParam = commandBroadcast.eventParam;
            final Parameter.BoardUserInfo[] boardEditList = commandBroadcast.boardEditList;
            LogUtil.d("ConferenceManager", "onCustomerInfoUpdateBroadcast:", "eventCode:", commandBroadcast.eventCode, ",eventParam:", eventParam, ", boardEditList:", Arrays.toString(boardEditList));
            // The same Meeting-only gate applies as for responses. Broadcasts outside a meeting
            // are logged and ignored.
            if (signalingStatus != SignalStatus.Meeting) {
                LogUtil.w("ConferenceManager", "onCustomerInfoUpdateBroadcast signalingStatus:", signalingStatus);
                return;
            }

            //找到用户
            ConferenceUser executeCustomer = conferenceUsers.findUser(commandBroadcast.applyCustomerInfo);
            LogUtil.d("ConferenceManager", "executeCustomer:", executeCustomer);
            String toastTip = null;
            switch (commandBroadcast.eventCode) {
                //用户会议内改名
                case "030100":
                    String meetingNick = JsonUtil.parseSignalParamStr(eventParam, "meeting_nick_name");
                    if (!TextUtils.isEmpty(meetingNick)) {
                        executeCustomer.setMeetingNickName(meetingNick);
                        if (BaseUtil.useRtc() && executeCustomer.isLocal()) {
                            //更新
                            RtcManager.get().updateQosReportInfo(mMeetingInfo, mRtcId, meetingNick);
                        }
                    }
                    break;

                //关闭窗口共享
                case "030600":
                    if (BaseUtil.useRtc()) {
                        // The remote sub-stream is stopped, and the closer is compared with the
                        // sharer, before the shared id is cleared. Both steps read that id, so the
                        // clear must stay last.
                        RtcManager.get().execStopRemoteSubStream(meetingStatusInfo.getWindowSharedRtcId());
                    }
                    // A not_remind value of 0 means the toast is shown. If the sharer closed it,
                    // their nickname is used; otherwise the role-or-nick helper names the closer.
                    if (JsonUtil.parseSignalParamInt(eventParam, "not_remind") == 0) {
                        String who = TextUtils.equals(meetingStatusInfo.getWindowSharedRtcId(), executeCustomer.getRtcUserId()) ? executeCustomer.getMeetingNickName() : getRoleOrNick(executeCustomer);
                        toastTip = StringUtils.jointString(who, context.getString(R.string.close_share_screen));
                    }
                    meetingStatusInfo.setWindowSharedRtcId(null);
                    // Closing any share resets the switch mode, so a later share starts as a fresh
                    // share.
                    mSwitchShare = 0;
                    break;
                //关闭电脑共享
                case "030500":
                    if (BaseUtil.useRtc()) {
                        RtcManager.get().execStopRemoteSubStream(meetingStatusInfo.getScreenSharedRtcId());
                    }
                    if (JsonUtil.parseSignalParamInt(eventParam, "not_remind") == 0) {
                        String who = TextUtils.equals(meetingStatusInfo.getScreenSharedRtcId(), executeCustomer.getRtcUserId()) ? executeCustomer.getMeetingNickName() : getRoleOrNick(executeCustomer);
                        toastTip = StringUtils.jointString(who, context.getString(R.string.close_share_screen));
                    }
                    meetingStatusInfo.setScreenSharedRtcId(null);
                    // Closing the desktop share also ends annotation on it: editing is turned off
                    // and the control is reset to -1.
                    meetingStatusInfo.enableBoardEdit = false;
                    meetingStatusInfo.boardEditControl = -1;
                    mSwitchShare = 0;
                    break;
                //开始窗口共享
                case "030601":
                    meetingStatusInfo.enableBoardEdit = false;
                    meetingStatusInfo.boardEditControl = -1;
                    meetingStatusInfo.windowShareState = 0;
                    meetingStatusInfo.setWindowSharedRtcId(executeCustomer.getRtcUserId());
                    mSwitchShare = JsonUtil.parseSignalParamInt(eventParam, "switch_share");
                    // This reduces to isNotPad() || !isLocal(). On a pad the local sharer gets no
                    // toast, and doShareRequest also ignores local users.
                    if ((BaseUtil.isNotPad() || (!BaseUtil.isNotPad() && !executeCustomer.isLocal())) && mSwitchShare == 0) {
                        toastTip = StringUtils.jointString(executeCustomer.getMeetingNickName(), context.getString(R.string.open_share_screen));
                    } else {
                        doShareRequest(executeCustomer, mSwitchShare);
                    }
                    break;
                //关闭画板共享
                case "030700":
                    if (JsonUtil.parseSignalParamInt(eventParam, "not_remind") == 0) {
                        String who = TextUtils.equals(meetingStatusInfo.getBoardSharedRtcId(), executeCustomer.getRtcUserId()) ? executeCustomer.getMeetingNickName() : getRoleOrNick(executeCustomer);
                        toastTip = StringUtils.jointString(who, context.getString(R.string.close_share_board));
                    }
                    meetingStatusInfo.setBoardSharedRtcId(null);
                    // Signing builds suppress the generic toast at the end, so here they show
                    // their own message, and only when a remote user closed the board.
                    if (BaseUtil.isSign() && !TextUtils.equals(getLocalRtcId(), executeCustomer.getRtcUserId())) {
                        showToast(R.string.end_contract);
                    }
                    mSwitchShare = 0;
                    break;
                //开始电脑共享
                case "030501":
                    meetingStatusInfo.windowShareState = 0;
                    // Only a parameter string longer than 10 characters is parsed for master and
                    // annotation fields. Shorter ones keep the previous values.
                    if (eventParam.length() > 10) {
                        int masterShareUserId = JsonUtil.parseSignalParamInt(eventParam, "master_customer_id");
                        int masterDeviceType = JsonUtil.parseSignalParamInt(eventParam, "master_device_type");
                        String masterDeviceId = JsonUtil.parseSignalParamStr(eventParam, "master_device_id");
                        int boardEditControl = JsonUtil.parseSignalParamInt(eventParam, "current_edit_control");
                        int enableBoardEdit = JsonUtil.parseSignalParamInt(eventParam, "en_board_edit");
                        int showBoardEditName = JsonUtil.parseSignalParamInt(eventParam, "editor_name");
                        // A master customer id of 0 leaves the previous master share user
                        // unchanged.
                        if (masterShareUserId != 0) {
                            meetingStatusInfo.masterShareUserId = RtcUserUtil.getRtcUserId(masterDeviceId, masterDeviceType, masterShareUserId);
                        }
                        meetingStatusInfo.boardEditControl = boardEditControl;
                        // Example: control 2 gives true whatever the flag is; control 1 with
                        // en_board_edit 1 gives true; control 1 with 0 gives false; control 0
                        // gives false.
                        meetingStatusInfo.enableBoardEdit = boardEditControl == 2 || ((boardEditControl == 1)
                                && enableBoardEdit == 1);
                        meetingStatusInfo.showBoardEditName = (showBoardEditName == 1);
                    }
                    meetingStatusInfo.setScreenSharedRtcId(executeCustomer.getRtcUserId());
                    mSwitchShare = JsonUtil.parseSignalParamInt(eventParam, "switch_share");
                    if ((BaseUtil.isNotPad() || (!BaseUtil.isNotPad() && !executeCustomer.isLocal())) && mSwitchShare == 0) {
                        toastTip = StringUtils.jointString(executeCustomer.getMeetingNickName(), context.getString(R.string.open_share_screen));
                    } else {
                        doShareRequest(executeCustomer, mSwitchShare);
                    }
                    break;
                //开始画板共享
                case "030701":
                    meetingStatusInfo.windowShareState = 0;
                    //打开画板共享添加画板共享权限
                    int enableBoardEdit = JsonUtil.parseSignalParamInt(eventParam, "en_board_edit");
                    meetingStatusInfo.enableBoardEdit = enableBoardEdit == 1;

                    int commentPermit = JsonUtil.parseSignalParamInt(eventParam, "current_edit_control");
                    // The annotator list is rebuilt before the permit is stored, so that observers
                    // of the permit see the new list.
                    if (commentPermit == 1) {
                        updateUserWbPermit(boardEditList);
                    }

                    meetingStatusInfo.editControlLimit = JsonUtil.parseSignalParamInt
                            (eventParam, "edit_control_limit");
                    meetingStatusInfo.setCommentPermit(commentPermit);


                    String boardSdk = JsonUtil.parseSignalParamStr(eventParam, "board_sdk");
                    // Only an exact "jhk" marks this board as a mia share, and only an exact "v2"
                    // selects the v2 board.
                    meetingStatusInfo.miaBoardShare = TextUtils.equals("jhk", boardSdk);
                    String boardRoomCode = JsonUtil.parseSignalParamStr(eventParam, "board_room_code");
                    meetingStatusInfo.miaBoardRoomCode = boardRoomCode;
                    String boardVersion = JsonUtil.parseSignalParamStr(eventParam, "ver");
                    meetingStatusInfo.useV2Board = TextUtils.equals("v2", boardVersion);

                    LogUtil.d("ConferenceManager", "mBoardUserInfos:", mBoardUserInfos);
                    meetingStatusInfo.setBoardSharedRtcId(executeCustomer.getRtcUserId());
                    mSwitchShare = JsonUtil.parseSignalParamInt(eventParam, "switch_share");
                    // On a pad the local sharer gets neither a toast nor a switch message.
                    if (BaseUtil.isNotPad() || (!BaseUtil.isNotPad() && !executeCustomer.isLocal())) {
                        if (mSwitchShare == 0) {
                            toastTip = StringUtils.jointString(executeCustomer.getMeetingNickName(), context.getString(R.string.open_share_board));
                        } else {
                            doShareRequest(executeCustomer, mSwitchShare);
                        }
                    }
                    break;

                //允许批注
                case "030704":
                    meetingStatusInfo.setEnableBoardEdit(true);
                    meetingStatusInfo.setCommentPermit(2);
                    break;

                //指定用户批注别人不可批注
                case "030703":
                    meetingStatusInfo.setCommentPermit(1);
                    updateUserWbPermit(boardEditList);
                    LogUtil.d("ConferenceManager", "mBoardUserInfos:", mBoardUserInfos);
                    break;

                //不允许批注
                case "030702":
                    meetingStatusInfo.setCommentPermit(0);
                    meetingStatusInfo.setEnableBoardEdit(false);
                    break;

                //打开画板编辑
                case "030706":
                    meetingStatusInfo.setEnableBoardEdit(true);
                    break;

                //关闭画板编辑
                case "030705":
                    meetingStatusInfo.setEnableBoardEdit(false);
                    break;

                //打开摄像头插拔广播
                case "031401":
                    if (executeCustomer != null) {
                        executeCustomer.setVideoInsert(true);
                    }
                    break;
                //打开语音插拔广播
                case "031301":
                    if (executeCustomer != null) {
                        executeCustomer.setAudioInsert(true);
                    }
                    break;

                //收回摄像头插拔
                case "031400":
                    // Unplug broadcasts clear the flag only for remote users. The local user's
                    // insert state is left as it is.
                    if (executeCustomer != null && !executeCustomer.isLocal()) {
                        executeCustomer.setVideoInsert(false);
                    }
                    break;
                //关闭语音插拔广播
                case "031300":
                    if (executeCustomer != null && !executeCustomer.isLocal()) {
                        executeCustomer.setAudioInsert(false);
                    }
                    break;

                //签到完成
                case "032000":
                    // Only the local user's sign-in flag is set, but every signer is added to the
                    // sign-in list with type 0. Expiry (032001) adds the signer with type 1.
                    if (executeCustomer != null && executeCustomer.isLocal()) {
                        executeCustomer.setCompleteSignIn(true);
                    }
                    //签到用户列表
                    addSignInMember(eventParam, 0);
                    break;
                //签到过期
                case "032001":
                    //签到用户列表
                    addSignInMember(eventParam, 1);
                    break;

                case "032100":
                    executeCustomer.setInPhoneCall(false);
                    break;

                case "032101":
                    executeCustomer.setInPhoneCall(true);
                    break;
                case "031900":
                    String data = commandBroadcast.eventParam;
                    meetingStatusInfo.setSignContractEvent(data);
                    break;
                case "030730":
                    int currentEditControl = JsonUtil.parseSignalParamInt(eventParam, "current_edit_control");
                    int enableBoardEdit2 = JsonUtil.parseSignalParamInt(eventParam, "en_board_edit");
                    int showBoardEditName2 = JsonUtil.parseSignalParamInt(eventParam, "editor_name");
                    meetingStatusInfo.boardEditControl = currentEditControl;
                    // This uses the same rule as the 030501 case: 2 allows comments, and 1 allows
                    // them only when en_board_edit is 1.
                    boolean allowComment = currentEditControl == 2 || ((currentEditControl == 1) && enableBoardEdit2 == 1);
                    meetingStatusInfo.showBoardEditName = (showBoardEditName2 == 1);
                    meetingStatusInfo.refreshCommentEdit(allowComment);
                    // Control value 3 updates the state silently. Other values announce the
                    // change, naming the system when the operator is unknown.
                    if (currentEditControl != 3) {
                        String content;
                        if (executeCustomer != null) {
                            content = executeCustomer.getMeetingNickName();
                        } else {
                            content = context.getString(R.string.system);
                        }
                        content = allowComment ? context.getString(R.string.tips_open_comment_permission, content) :
                                context.getString(R.string.tips_close_comment_permission, content);
                        showToast(content);
                    }
                    break;
                case "030610":
                case "030611":
                    boolean share = "030610".equals(commandBroadcast.eventCode);
                    int windowShareState = share ? 1 : 0;
                    LogUtil.i("ConferenceManager", "windowShareState:", meetingStatusInfo.windowShareState, ",state:", windowShareState);
                    // The event is posted only on a real change, so repeated 030610 or 030611
                    // broadcasts do not post it twice.
                    if (windowShareState != meetingStatusInfo.windowShareState) {
                        meetingStatusInfo.windowShareState = windowShareState;
                        ShareStateEvent shareStateEvent = new ShareStateEvent(meetingStatusInfo.windowShareState);
                        EventBus.getDefault().post(shareStateEvent);
                    }
                    break;

                default:
                    break;
            }

            // Signing builds never show the generic share toasts collected above.
            if (toastTip != null && !BaseUtil.isSign()) {
                showToast(toastTip);
            }
        });
    }


    private void addSignInMember(String eventParam, int type) {
        // Sign-in members are tracked only on non-pad devices. Empty parameters and JSON that
        // fails to parse are skipped.
        if (!TextUtils.isEmpty(eventParam) && BaseUtil.isNotPad()) {
            com.zalmevik.conference.entity.SignInMember member = JsonUtil.fromJson(eventParam, SignInMember.class);
            if (member != null) {
                member.type = type;
                LogUtil.d("ConferenceManager", "addSignInMember member:", member);
                mSignInMembers.addSignMember(member);
            }
        }
    }

    /**
     * 上台共享切换
     *
     * @param executeCustomer 操作者
     * @param switch_share    切换方式
     */
    private void doShareRequest(ConferenceUser executeCustomer, int switch_share) {
        // Switch messages are meant for other participants only. Null and local operators are
        // ignored.
        if (executeCustomer == null || executeCustomer.isLocal()) {
            return;
        }
        // Mode 1 reports a new share and mode 2 reports that a new share ended yours. Any other
        // mode shows nothing. A missing nickname is shown as an empty name.
        if (switch_share == 1) {
            String name = "";
            if (!TextUtils.isEmpty(executeCustomer.getMeetingNickName())) {
                name = executeCustomer.getMeetingNickName();
            }
            showToast(context.getString(R.string.someone_start_new_share, name));
        } else if (switch_share == 2) {
            String name = "";
            if (!TextUtils.isEmpty(executeCustomer.getMeetingNickName())) {
                name = executeCustomer.getMeetingNickName();
            }
            showToast(context.getString(R.string.someone_start_new_to_finish_yours_share, name));
        }
    }


    /**
     * 更新有批注权限的用户
     *
     * @param boardUserInfos 有批注权限的用户信息
     */
    private void updateUserWbPermit(Parameter.BoardUserInfo[] boardUserInfos) {
        // A null list leaves both annotator lists unchanged.
        if (boardUserInfos == null) {
            return;
        }
        clearBoardUserInfos();

        for (Parameter.BoardUserInfo userInfo : boardUserInfos) {
            LogUtil.d("ConferenceManager", "boardUserId：", userInfo.userId);
            ConferenceUser member = getUsersAll().findUser(userInfo.userId);
            // A listed local user gains edit rights here, but being left out of the list never
            // takes edit rights away.
            if (member != null && member.isLocal()) {
                meetingStatusInfo.enableBoardEdit = true;
            }
            // User ids not found among all users are skipped without notice.
            if (member != null) {
                mBoardUserInfos.add(member);
                mBoardUserInfosServer.add(member);
            }
        }
    }

    /**
     * 批注角色用户获取
     *
     * @return 有批注权限的用户列表
     */
    public List<ConferenceUser> getBoardUserInfos() {
        return mBoardUserInfos;
    }

    /**
     * Only Meeting lets signalling callbacks change state. Every other status makes them return
     * early.
     */
    private enum SignalStatus {
        Idle,
        Joining,
        Ready,
        Meeting,
        Leaving,
        Reconnecting,
        Error
    }

}
