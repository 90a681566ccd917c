/*
 * Shows the account page: an organization row and a modify-password row, or a login button when
 * the user is not logged in. The launch flag picks the first state, and refreshLogin switches it
 * later from a CustomerInfo. Both the login button and the password row open the login page
 * through LoginModule.
 */
package com.zalmevik.tv.videoconference.fragment;

import android.os.Bundle;
import android.view.View;

import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.entity.SettingModel;
import com.zalmevik.tv.videoconference.service.LoginModule;

import java.util.Arrays;
import java.util.List;

/**
 * 用户信息
 */
public class UserMessageFragment extends BaseSettingFragment implements View.OnClickListener {

    private static final String TAG = "UserMessageFragment";

    private static final String LOGIN_TAG = "login_tag";

    public static UserMessageFragment newInstance(boolean showLogin) {
        UserMessageFragment fragment = new UserMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(LOGIN_TAG, showLogin);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The password row has no key, so it is matched by title in onTextClick.
     */
    private static final SettingModel[] SettingModels = {
            new SettingModel(R.string.organization, 1, "meetingCompanyName"),
            new SettingModel(R.string.modify_password, 1),
    };

    @Override
    public void initBundle(Bundle data) {
        super.initBundle(data);
        // With the flag false, focus moves to the login button because it is the only visible
        // control.
        if (data.getBoolean(LOGIN_TAG)) {
            mCommonRv.setVisibility(View.VISIBLE);
            mLoginFb.setVisibility(View.GONE);
        } else {
            mCommonRv.setVisibility(View.GONE);
            mLoginFb.setVisibility(View.VISIBLE);
            mLoginFb.requestFocus();
        }
        // The listener is set in both branches, so the button works once refreshLogin reveals it
        // later.
        mLoginFb.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The view argument is ignored, which is why onTextClick can pass null.
        LoginModule.getInstance().showLoginPage(getContext(), "");
    }

    @Override
    public void onTextClick(SettingModel settingModel) {
        // The password row opens the same login page as the login button.
        if (settingModel.title == R.string.modify_password) {
            onClick(null);
        }
    }

    /**
     * Does nothing before the view exists (mCommonRv null); info must not be null. After login,
     * the adapter is notified so the rows re-read their values.
     */
    public void refreshLogin(CustomerInfo info) {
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

    @Override
    public List<SettingModel> getSettingModels() {
        // Returns a fixed-size list backed by the static array shared by all instances.
        return Arrays.asList(SettingModels);
    }
}
