/*
 * Shows a fixed list of five meeting-rights entries, and depending on the login state either the
 * list or a login button. On every resume, if cloud recording is enabled for the current login
 * type, a background task queries the cloud record list. It formats a free-out-of-total space
 * string, stores it for getCloudRecordSpaceContent and refreshes the adapter on the UI thread.
 * refreshLogin switches between the list and the login button when the login state changes.
 */
package com.zalmevik.tv.videoconference.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.entity.SettingModel;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.util.ToastUtil;

import java.util.Arrays;
import java.util.List;

public class MeetingRightsFragment extends BaseSettingFragment implements View.OnClickListener {
    /**
     * Static and shared by every instance; getSettingModels wraps it with Arrays.asList, a
     * fixed-size view backed by this array.
     */
    private static final SettingModel[] SettingModels = new SettingModel[]{
            new SettingModel(R.string.meeting_capacity, 5, "meeting_capacity_hint"),
            new SettingModel(R.string.organization, 1, "meetingCompanyName"),
            new SettingModel(R.string.meeting_capacity, 2, "meetingRightCapacity"),
            new SettingModel(R.string.validity, 1, "meetingRightExpireDate"),
            new SettingModel(R.string.cloud_record_free_space, 1, "cloudRecordSpace")
    };
    private static final String TAG = "MeetingEquitiesFragment";
    private static final String LOGIN_TAG = "login_tag";

    /**
     * Empty until the first cloud record query finishes.
     */
    private String mCloudRecordSpace = "";

    public static MeetingRightsFragment newInstance(boolean isLogin) {
        MeetingRightsFragment fragment = new MeetingRightsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(LOGIN_TAG, isLogin);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login type 2 is used for a private login and 1 otherwise; it selects which cloud record
        // setting is read.
        int loginType = LoginModule.getInstance().isPrivateLogin() ? 2 : 1;
        if (SPUtil.getInstance().getUseCloudRecord(loginType)) {
            getCloudRecordSpace();
        }
    }

    @Override
    public void initBundle(Bundle bundle) {
        super.initBundle(bundle);
        boolean isLogin = bundle.getBoolean(LOGIN_TAG);
        if (isLogin) {
            mCommonRv.setVisibility(View.VISIBLE);
            mLoginFb.setVisibility(View.GONE);
        } else {
            mCommonRv.setVisibility(View.GONE);
            mLoginFb.setVisibility(View.VISIBLE);
            // Focusing the login button lets the D-pad start there when the list is hidden.
            mLoginFb.requestFocus();
        }
        // The listener is attached in both states, so the button works after refreshLogin shows
        // it.
        mLoginFb.setOnClickListener(this);
    }

    @Override
    public List<SettingModel> getSettingModels() {
        return Arrays.asList(SettingModels);
    }

    @Override
    public void onClick(View v) {
        // This listener is registered only on the login button, and it opens the login page with
        // an empty argument.
        LoginModule.getInstance().showLoginPage(getContext(), "");
    }

    @Override
    public void onTextClick(SettingModel key) {
        // Only the organization entry reacts, and only by showing a toast when no company name is
        // stored.
        if (key.title == R.string.organization) {
            String companyName = SPUtil.getInstance().getCompanyName();
            if (TextUtils.isEmpty(companyName)) {
                ToastUtil.showTV(R.string.not_join_organization);
            }
        }
    }

    public void refreshLogin(CustomerInfo info) {
        // Does nothing if called before the views exist.
        if (mCommonRv != null) {
            if (info.isLogin()) {
                mCommonRv.setVisibility(View.VISIBLE);
                mLoginFb.setVisibility(View.GONE);
                if (mCommonRv.getAdapter() != null) {
                    mCommonRv.getAdapter().notifyDataSetChanged();
                }
            } else {
                mCommonRv.setVisibility(View.GONE);
                mLoginFb.setVisibility(View.VISIBLE);
                mLoginFb.requestFocus();
            }
        }
    }

    private void getCloudRecordSpace() {
        // Resources are captured on the calling thread before the background task starts and then
        // used inside it.
        final Resources resources = getResources();
        TaskService.getInstance().doBackTask(() -> {
            Parameter.CloudRecordQueryParam cloudRecordQueryParam = new Parameter.CloudRecordQueryParam();
            cloudRecordQueryParam.page = 0;
            // Asks for page 0, with query type 0 when the stored company id is 0 and type 1
            // otherwise.
            cloudRecordQueryParam.queryType = SPUtil.getInstance().getCompanyId() == 0 ? 0 : 1;
            Parameter.CloudRecordResult cloudRecordResult = BaseUtil.getSignal().getCloudRecordList(cloudRecordQueryParam);
            // Free space is the right space minus the used size. For example, 10 GB of right space
            // with 3 GB used gives 7 GB, shown before the 10 GB total.
            long temp = cloudRecordResult.rightSpace - cloudRecordResult.usedSize;
            mCloudRecordSpace = resources.getString(R.string.cloud_record_space, CommonUtils.getSpaceShow(temp, false), CommonUtils.getSpaceShow(cloudRecordResult.rightSpace, false));
            LogUtil.i(TAG, "getCloudRecordSpace:", mCloudRecordSpace);
            // The string is stored on the background thread, and only the adapter refresh is
            // posted to the UI thread.
            TaskService.getInstance().runOnUiThread(() -> {
                if (mCommonRv.getAdapter() != null) {
                    mCommonRv.getAdapter().notifyDataSetChanged();
                }
            });
        });
    }

    @Override
    protected String getCloudRecordSpaceContent() {
        return mCloudRecordSpace;
    }


}
