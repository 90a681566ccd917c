/*
 * Shows how to join the current meeting: its id, its password and a QR code of an invitation link.
 * On each show, initView fills the texts and then either uses the cached invitation base URL or
 * requests it, with the reply arriving through a callback. showQRCode appends meeting details as
 * query parameters, asks for a shortened URL, and loads the short URL into the QR, or the long one
 * if shortening returns nothing, then reports the outcome. Callbacks post their UI work through
 * the QR layout so it runs on the main thread.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.report.ReportExecutor;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.layout.QrImageLayout;
import com.zalmevik.tv.videoconference.util.TvUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class MeetingInviteDialog extends BaseMeetingDialog {
    private static final String TAG = "MeetingInviteDialog";
    private QrImageLayout mQrLayout;
    private TextView mMeetingIdTv;
    private TextView mMeetingPwsTv;
    /**
     * Invitation base URL, taken from SPUtil or from the invitation callback; the query string is
     * appended to it.
     */
    private String url;
    /**
     * After initView this is never null: a missing password becomes an empty string.
     */
    private String mPwd;

    public MeetingInviteDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_meeting_invite);
        mQrLayout = findViewById(R.id.ql_invite);
        mMeetingIdTv = findViewById(R.id.tv_meeting_id);
        mMeetingPwsTv = findViewById(R.id.tv_meeting_pws);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        super.show();
        initView();
    }

    @Override
    public void dismiss() {
        getConferenceManager().getShortUrl(null, null);
        super.dismiss();
    }

    private void initView() {
        // The QR stays in its loading state until loadQr is called from the short-URL reply.
        mQrLayout.setLoading(true);
        mPwd = getConferenceModel().getConferencePassword();
        if (TextUtils.isEmpty(mPwd)) {
            mPwd = "";
        }
        // An empty password is shown as the nothing string rather than blank.
        mMeetingPwsTv.setText(getContext().getString(R.string.meeting_pws, TextUtils.isEmpty(mPwd) ? getContext().getString(R.string.nothing) : mPwd));
        mMeetingIdTv.setText(getContext().getString(R.string.meeting_code, getConferenceModel().getConferenceId()));
        // When TvUtil.isXZTW() is true the QR and its tip are hidden and no URL work is done.
        if (TvUtil.isXZTW()) {
            mQrLayout.setVisibility(View.GONE);
            findViewById(R.id.tv_invite_tip).setVisibility(View.GONE);
            return;
        }

        // The cached URL is looked up per cloud type; only an empty result triggers a fresh
        // request.
        url = SPUtil.getInstance().getInvitationUrl(getConferenceManager().getCloudType());
        if (!TextUtils.isEmpty(url)) {
            showQRCode();
        } else {
            getMeetingInvitation();
        }
    }

    private void getMeetingInvitation() {
        // The reply replaces url and redraws the QR on the main thread; errorCode and
        // tipsAskService are only logged.
        getConferenceManager().setConferenceInvitationCallBack((invitationUrl, tipsAskService, errorCode) -> {
            LogUtil.i(TAG, "getMeetingInvitation, invitationUrl:", invitationUrl, "tipsAskService", tipsAskService);
            url = invitationUrl;
            mQrLayout.post(this::showQRCode);
        });

        // The URL is expected back through the callback set just above, not from this call's
        // return.
        getConferenceManager().getSysConfig(0L);
    }

    private void showQRCode() {
        String meetingId = getConferenceModel().getConferenceId();
        String meetingTitle = getConferenceModel().getMeetingTheme();
        String customerName = getConferenceModel().getConferenceName();

        // ArrayMap orders entries by key hash, not insertion, so query parameters may appear in
        // any order; empty values become "".
        Map<String, String> params = new ArrayMap<>();
        params.put("meetingId", TextUtils.isEmpty(meetingId) ? "" : meetingId);
        params.put("nickname", TextUtils.isEmpty(customerName) ? "" : customerName);
        params.put("pwd", TextUtils.isEmpty(mPwd) ? "" : mPwd);

        // Without a theme, the title is built from the default theme string and the stored starter
        // name.
        params.put("title", TextUtils.isEmpty(meetingTitle) ? mContext.getString(R.string.defult_meeting_theme,
                                                                                SPUtil.getInstance().getConferenceStartorName())
                                                            : meetingTitle);
        // appointmentId is added only when non-zero, so ordinary meetings send four parameters.
        if (getConferenceModel().appointmentId != 0) {
            params.put("appointmentId", String.valueOf(getConferenceModel().appointmentId));
        }
        // For url "u" with meetingId 123 and nickname "A B", this builds
        // "u?meetingId=123&nickname=A+B&...&", since each value is UTF-8 URL-encoded.
        StringBuilder sb = new StringBuilder(url);
        sb.append('?');
        try {
            for (Map.Entry<String, String> item : params.entrySet()) {
                sb.append(item.getKey());
                sb.append('=');
                sb.append(URLEncoder.encode(item.getValue(),"utf-8"));
                sb.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Drops the trailing '&'; with at least four parameters always present, the last character
        // is always '&'.
        String longUrl = sb.substring(0, sb.length() - 1);
        // The long URL carries the meeting password, so it is not logged
        LogUtil.i(TAG, "initView longUrl created");
        getConferenceManager().getShortUrl(longUrl, (shortUrl, errorCode) -> {
            LogUtil.i(TAG, "initView shortUrl:", shortUrl);
            // An empty short URL falls back to the long URL, so the QR always ends up loaded.
            mQrLayout.post(() -> {
                boolean succ = !TextUtils.isEmpty(shortUrl);
                if (!succ) {
                    mQrLayout.loadQr(longUrl);
                } else {
                    mQrLayout.loadQr(shortUrl);
                }
                reportGetUrl(succ, shortUrl, errorCode);
            });
        });
    }

    /**
     * Sends an invite-report event: eventresult is "1" or "0", the error code is filled only on
     * failure and the short URL only on success.
     */
    private void reportGetUrl(boolean succ, String shortUrl, int errorCode) {
        LogUtil.d(TAG, "reportGetUrlFail");
        Map<String, String> param = new androidx.collection.ArrayMap<>();
        param.put("eventresult", succ ? "1" : "0");
        param.put("errorcode", succ ? "" : String.valueOf(errorCode));
        param.put("errormessage", "");
        param.put("globalmeetingid", getConferenceModel().getGlobalMeetingId());
        param.put("meetingid", getConferenceModel().getConferenceId());
        param.put("shorturl", succ ? shortUrl : "");
        param.put("invitetype", "1");
        ReportExecutor.getInstance().reportInvite(param);
    }

    @Override
    protected int getBoundRight() {
        // Gives the base dialog a right bound equal to the px_560 dimension in pixels.
        return getContext().getResources().getDimensionPixelOffset(R.dimen.px_560);
    }

    /**
     * Reruns all of initView, so besides the password text the QR link is rebuilt with the new
     * password.
     */
    public void refreshPassword() {
        initView();
    }
}
