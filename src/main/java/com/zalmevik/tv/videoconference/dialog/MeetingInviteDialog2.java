/*
 * Shows a dialog on a TV for inviting people to the current meeting, with two tabs: a contact
 * picker and a QR code panel. The company's users load page by page into one list, and the same
 * user objects are added to a selected list, which backs the invited list. Confirming turns the
 * selected users into a JSON call list for the engine. Each show() reads the meeting ID and
 * password, then fetches a base invitation URL if none is cached, builds a long link with the
 * meeting's query parameters, asks for a short URL and draws the QR code.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.report.ReportExecutor;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.im.CallPerson;
import com.zalmevik.tv.videoconference.layout.QrImageLayout;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.HeadCircleView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MeetingInviteDialog2 extends BaseMeetingDialog {
    private final static String TAG = "MeetingInviteDialog";

    private TextView mMeetingIdTv;
    private TextView mMeetingPwsTv;
    private RecyclerView mRecentRv;
    private RecyclerView mInvitedRv;
    private TextView mContactTitleTv;
    private TextView mInviteSizeTv;
    private QrImageLayout mQrLayout;
    private String url;
    private String mPwd;
    private View mLeftTab;
    private View mRightTab;
    private RelativeLayout mRightRl;
    private RelativeLayout mLeftRl;
    /**
     * Every loaded company user in load order; it backs the picker list and only grows while
     * paging runs.
     */
    private final List<Parameter.MeetingContactUser> mContacts = new ArrayList<>();
    /**
     * Index of the next page to request; it starts at 0 and goes up by one per request.
     */
    private int mPage;
    /**
     * Users chosen for invitation. Both adapters and the counter label read this list, so every
     * change must refresh all three.
     */
    private final List<Parameter.MeetingContactUser> mSelected = new ArrayList<>();

    public MeetingInviteDialog2(@NonNull Context context) {
        super(context, R.style.commonDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout container = new RelativeLayout(getContext());
        setContentView(container);
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_meeting_invite2, container);
        getWindow().setGravity(Gravity.CENTER);

        mQrLayout = findViewById(R.id.ql_invite);
        mMeetingIdTv = findViewById(R.id.tv_meeting_id);
        mMeetingPwsTv = findViewById(R.id.tv_meeting_pws);
        mRecentRv = findViewById(R.id.rv_contact);
        mInvitedRv = findViewById(R.id.rv_invited_contact);
        mContactTitleTv = findViewById(R.id.tv_contact);
        mInviteSizeTv = findViewById(R.id.tv_invited_contact);

        String name = SPUtil.getInstance().getCompanyName();
        mContactTitleTv.setText(name);

        // Runs before the adapters are set, so the label shows zero at first.
        refreshNumber();
        // Starts paging before the adapters exist; results are applied through a post on the list
        // view, so the adapter is in place when they are drawn.
        getDepartmentUsers();
        mRecentRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mInvitedRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        ContactAdapter recentAdapter = new ContactAdapter(mContacts, true);
        mRecentRv.setAdapter(recentAdapter);
        ContactAdapter invitedAdapter = new ContactAdapter(mSelected, false);
        mInvitedRv.setAdapter(invitedAdapter);

        findViewById(R.id.fb_cancel).setOnClickListener(v -> {
            dismiss();
        });
        findViewById(R.id.fb_confirm).setOnClickListener(v -> {
            sendInviteSignal();
            dismiss();
        });

        mLeftRl = findViewById(R.id.rl_invite_contact);
        mRightRl = findViewById(R.id.rl_invite_qr);
        mLeftTab = findViewById(R.id.fb_tab_invite_contact);
        mRightTab = findViewById(R.id.fb_tab_invite_qr);
        // On a remote, moving focus onto a tab is enough to switch panes; a click does the same in
        // touch mode.
        mLeftTab.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                onTab(true);
            }
        });
        mLeftTab.setOnClickListener(v -> onTab(true));
        mRightTab.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                onTab(false);
            }
        });
        mRightTab.setOnClickListener(v -> onTab(false));
    }

    /**
     * Fetches the company's users one page at a time and calls itself after each non-empty page.
     * Paging stops at the first empty page: pages 0, 1 and 2 with users, then an empty page 3,
     * makes four requests. The data-changed notice is posted to the list view's thread.
     */
    public void getDepartmentUsers() {
        RtcWrapper.rtcEngine().getDepartmentUsers(
                String.valueOf(SPUtil.getInstance().getCompanyId()), mPage++,
                users -> {
                    if (users.size() > 0) {
                        mContacts.addAll(users);
                        mRecentRv.post(() -> {
                            mRecentRv.getAdapter().notifyDataSetChanged();
                        });
                        getDepartmentUsers();
                    }
                });
    }

    /**
     * When TimeUtil.isShortClick reports a rapid repeat, nothing is sent, but the confirm button
     * still closes the dialog. An empty selection still sends a serialized empty list.
     */
    public void sendInviteSignal() {
        if (TimeUtil.isShortClick()) {
            return;
        }

        if (mSelected != null) {
            List<CallPerson> list = new ArrayList<>();
            for (int i = 0; i < mSelected.size(); i++) {
                Parameter.MeetingContactUser user = mSelected.get(i);
                CallPerson callPerson = new CallPerson();
                // The engine identifies people by customer ID as a string; the avatar is always
                // sent empty.
                callPerson.hiid = String.valueOf(user.customerId);
                callPerson.avatar = "";
                callPerson.name = user.nickName;
                list.add(callPerson);
            }
            String json = JsonUtil.toJson(list);
            LogUtil.d(TAG, "sendInviteSignal:", json);
            // The JSON list goes out through manageMeetingRight under the fixed command code
            // shown.
            RtcWrapper.rtcEngine().manageMeetingRight("012100", json);
        }
    }

    /**
     * Shows exactly one pane and marks the matching tab as selected, so the two tabs always show
     * opposite states.
     */
    private void onTab(boolean left) {
        mLeftRl.setVisibility(left ? View.VISIBLE : View.GONE);
        mRightRl.setVisibility(left ? View.GONE : View.VISIBLE);
        mLeftTab.setSelected(left);
        mRightTab.setSelected(!left);
    }

    class ContactAdapter extends RecyclerView.Adapter<ContactVH> {
        final List<Parameter.MeetingContactUser> contacts;
        /**
         * Decides the row layout that the holder inflates; both adapters otherwise bind rows the
         * same way.
         */
        final boolean mSelector; //true:选择 false:明细

        public ContactAdapter(List<Parameter.MeetingContactUser> contacts, boolean selector) {
            this.contacts = contacts;
            mSelector = selector;
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public ContactVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ContactVH(this, LayoutInflater.from(getContext()).inflate(
                    mSelector ? R.layout.item_meeting_invite_contact : R.layout.item_meeting_invite_contact_select,
                    parent, false), mSelector);
        }

        @Override
        public void onBindViewHolder(@NonNull ContactVH holder, int position) {
            holder.onBind(contacts.get(position), position);
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }

        @Override
        public long getItemId(int position) {
            // Stable ids come from the row position.
            return position;
        }
    }

    private void refreshNumber() {
        // The count comes from mSelected, so a toggle must call this or the label goes stale.
        mInviteSizeTv.setText(mContext.getString(R.string.invited_member, mSelected.size()));
    }

    class ContactVH extends RecyclerView.ViewHolder {
        private ImageView mSelectIv;
        private HeadCircleView mHcv;
        private TextView mNameTv;
        private TextView mContactTv;
        private ImageView mOnlineIv;
        /**
         * Set from the adapter's flag but not read by the holder's own code.
         */
        private boolean mSeletor;

        private ContactVH(ContactAdapter adapter, @NonNull View itemView, boolean selector) {
            super(itemView);
            mSeletor = selector;
            mSelectIv = itemView.findViewById(R.id.iv_select);
            mHcv =  itemView.findViewById(R.id.hc_header);
            mNameTv = itemView.findViewById(R.id.tv_name);
            mContactTv = itemView.findViewById(R.id.tv_contact);
            mOnlineIv = itemView.findViewById(R.id.iv_online);
            // Toggles the row's user in mSelected. Both lists are refreshed because the check mark
            // in each row comes from mSelected.contains. Membership uses List.contains and remove,
            // so it depends on how MeetingContactUser defines equality.
            mSelectIv.setOnClickListener(v -> {
                Parameter.MeetingContactUser user = adapter.contacts.get(getAdapterPosition());
                if (mSelected.contains(user)) {
                    mSelected.remove(user);
                } else {
                    mSelected.add(user);
                }
                mRecentRv.getAdapter().notifyDataSetChanged();
                mInvitedRv.getAdapter().notifyDataSetChanged();
                refreshNumber();
            });
            itemView.setOnClickListener(v -> {
                // With a remote there is no touch on the small icon, so a click on the whole row
                // is forwarded to it; in touch mode only the icon toggles.
                if (!v.isInTouchMode()) {
                    mSelectIv.performClick();
                }
            });
        }

        public void onBind(Parameter.MeetingContactUser user, int pos) {
            mSelectIv.setSelected(mSelected.contains(user));
            ViewUtil.setEmojiCompatText(mNameTv, user.nickName);
            // The avatar color cycles through four entries by position: row 5 gets index 5 % 4 =
            // 1.
            mHcv.setCircleTint(getColor(ParticipantDialog.HEAD_COLORS[pos % 4]));
            ViewUtil.setEmojiCompatText(mHcv, CommonUtils.getNickNameInitial(user.nickName));
            mContactTv.setText(user.email);
            // findViewById returns null when a row layout has no online icon, so the check covers
            // the layout that lacks one.
            if (mOnlineIv != null) {
                mOnlineIv.setSelected(user.imStatus == 1);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Dialog.onCreate runs during the first show, so the views exist before initView reads
        // them; each later show reloads the meeting data.
        initView();
    }

    @Override
    public void dismiss() {
        // Calls getShortUrl with null for both the URL and the callback before the dialog closes.
        getConferenceManager().getShortUrl(null, null);
        super.dismiss();
    }

    private void initView() {
        mQrLayout.setLoading(true);
        mPwd = getConferenceModel().getConferencePassword();
        // A null password becomes empty, so the label shows the "nothing" string and the QR link
        // gets an empty pwd value.
        if (TextUtils.isEmpty(mPwd)) {
            mPwd = "";
        }
        mMeetingPwsTv.setText(getContext().getString(R.string.meeting_pws,
                TextUtils.isEmpty(mPwd) ? getContext().getString(R.string.nothing) : mPwd));
        mMeetingIdTv.setText(getContext().getString(R.string.meeting_code,
                getConferenceModel().getConferenceId()));
        // On a device where TvUtil.isXZTW is true, the QR code and its tip are hidden and no
        // invitation URL is fetched.
        if (TvUtil.isXZTW()) {
            mQrLayout.setVisibility(View.GONE);
            findViewById(R.id.tv_invite_tip).setVisibility(View.GONE);
        } else {
            // The base invitation URL is cached per cloud type; it is fetched from the system
            // config only when that cache is empty.
            url = SPUtil.getInstance().getInvitationUrl(getConferenceManager().getCloudType());
            if (TextUtils.isEmpty(url)) {
                getMeetingInvitation();
            } else {
                showQRCode();
            }
        }
        // Always opens on the contact tab, whichever tab was open before.
        mLeftTab.performClick();
    }

    private void getMeetingInvitation() {
        // The callback must be registered before getSysConfig is called so that the reply is
        // caught. It may arrive off the UI thread, so drawing the QR code is posted to the layout.
        getConferenceManager().setConferenceInvitationCallBack((invitationUrl, tipsAskService, extra) -> {
            LogUtil.i(TAG, "getMeetingInvitation, invitationUrl:", invitationUrl,
                    "tipsAskService", tipsAskService);
            url = invitationUrl;
            mQrLayout.post(() -> {
                showQRCode();
            });
        });
        getConferenceManager().getSysConfig(0L);
    }

    private void showQRCode() {
        String conferenceId = getConferenceModel().getConferenceId();
        String meetingTheme = getConferenceModel().getMeetingTheme();
        String conferenceName = getConferenceModel().getConferenceName();
        // The query names are fixed; the values are URL-encoded in UTF-8 below. An empty title
        // falls back to a default theme built from the starter's name, and appointmentId is added
        // only when it is not 0.
        Map<String, String> params = new ArrayMap<>();
        params.put("meetingId", TextUtils.isEmpty(conferenceId) ? "" : conferenceId);
        params.put("nickname", TextUtils.isEmpty(conferenceName) ? "" : conferenceName);
        params.put("pwd", TextUtils.isEmpty(mPwd) ? "" : mPwd);
        params.put("title", TextUtils.isEmpty(meetingTheme) ?
                mContext.getString(R.string.defult_meeting_theme, SPUtil.getInstance().getConferenceStartorName()) :
                meetingTheme);
        int appointmentId = getConferenceModel().appointmentId;
        if (appointmentId != 0) {
            params.put("appointmentId", String.valueOf(appointmentId));
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append('?');
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "utf-8")).append('&');
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Every entry adds a trailing '&', and the map always holds at least four entries, so
        // dropping the last character removes only that final '&'. Example:
        // base?meetingId=123&pwd=& becomes base?meetingId=123&pwd=.
        String longUrl = sb.substring(0, sb.length() - 1);
        LogUtil.i(TAG, "initView longUrl:", longUrl);
        getConferenceManager().getShortUrl(longUrl, (shortUrl, errorCode) -> {
            LogUtil.i(TAG, "initView shortUrl:", shortUrl);
            mQrLayout.post(() -> {
                // An empty short URL counts as a failure, and the QR code then encodes the long
                // URL instead, so a code is still shown. Either way the result is reported.
                boolean shortUrlSuc = !TextUtils.isEmpty(shortUrl);
                if (shortUrlSuc) {
                    mQrLayout.loadQr(shortUrl);
                } else {
                    mQrLayout.loadQr(longUrl);
                }
                reportGetUrl(shortUrlSuc, shortUrl, errorCode);
            });
        });
    }

    /**
     * Sends one invite event per short-URL attempt; the error code and short URL are filled only
     * as the outcome allows, so each field is empty when it does not apply.
     */
    private void reportGetUrl(boolean success, String shortUrl, int errorCode) {
        LogUtil.d(TAG, "reportGetUrlFail");
        Map<String, String> data = new androidx.collection.ArrayMap<>();
        data.put("eventresult", success ? "1" : "0");
        data.put("errorcode", success ? "" : String.valueOf(errorCode));
        data.put("errormessage", "");
        data.put("globalmeetingid", getConferenceModel().getGlobalMeetingId());
        data.put("meetingid", getConferenceModel().getConferenceId());
        data.put("shorturl", success ? shortUrl : "");
        data.put("invitetype", "1");
        ReportExecutor.getInstance().reportInvite(data);
    }

    /**
     * Reloads the password label and rebuilds the QR link, so a new password reaches both.
     */
    public void refreshPassword() {
        initView();
    }
}
