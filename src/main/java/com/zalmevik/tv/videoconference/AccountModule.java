/*
 * Connects account loading to system events and token timers. AccountGetter and AccountRefresh are
 * created only when one of the two account-app modes is on at construction. initAccountInfo runs
 * on a background task: full mode loads customer info, schedules the next refresh and passes the
 * info and license to the meeting API, while update mode only refreshes the app token.
 * AccountRefresh calls back into initAccountInfo when its timers fire.
 */
package com.zalmevik.tv.videoconference;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.tv.videoconference.api.MeetFactory;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.system.SystemEvent;
import com.zalmevik.tv.videoconference.system.SystemEventListener;
import com.zalmevik.tv.videoconference.system.SystemEventMonitor;
import com.zalmevik.tv.videoconference.util.TvUtil;

public class AccountModule implements AccountRefresh.TokenValidListener, SystemEventListener {
    private static final String TAG = "AccountModule";
    private AccountGetter mAccount;
    private AccountRefresh mAccountRefresh;

    public AccountModule() {
        SystemEventMonitor.getInstance().registerSystemEvent(this);
        if (TvUtil.useAccountApp() || TvUtil.useAccountAppUpdate()) {
            mAccount = new AccountGetter();
            mAccountRefresh = new AccountRefresh(this);
        }
    }

    /**
     * Both timer callbacks arrive on AccountRefresh's handler thread and just repeat the load,
     * which then schedules the next timer.
     */
    @Override
    public void onTokenTimeOut() {
        initAccountInfo();
    }

    @Override
    public void onTokenRetry() {
        initAccountInfo();
    }

    public void initAccountInfo() {
        LogUtil.i(TAG, "****** method exe:initAccountInfo:", mAccount);
        TaskService.getInstance().doBackTask(() -> {
            // The mode flags are checked again when the task runs. If full mode is on but the
            // helpers were not created, it falls back to SDK auto-login.
            if (TvUtil.useAccountApp()) {
                if (mAccount != null && mAccountRefresh != null) {
                    CustomerInfo info = mAccount.getCustomerInfo();
                    // Scheduling the next refresh or retry before pushing the info keeps the timer
                    // running even when setAccountInfo on the API throws.
                    mAccountRefresh.setAccountInfo(info);
                    MeetFactory.api().setAccountInfo(info, mAccount.getLicense());
                    LogUtil.i(TAG, "****** method exe:getCustomerInfo finish");
                } else {
                    LoginModule.getInstance().sdkAutoLogin(false, null, null);
                }
            } else if (TvUtil.useAccountAppUpdate()) {
                if (mAccount != null) {
                    mAccount.getAccountAppToken();
                    LogUtil.i(TAG, "****** method exe:getAccountAppToken finish");
                }
            }
        });
    }

    @Override
    public void onSystemEvent(int event) {
        LogUtil.i(TAG, "****** onSystemEvent Param_Print————>", SystemEvent.event2String(event));
        boolean invalid;
        // NETWORK_CONNECT reloads only when the current user is not valid, CUSTOMER_CHANGE always
        // reloads, and other events never do.
        if (event == SystemEvent.NETWORK_CONNECT) {
            invalid = !LoginModule.getInstance().getInfo().isUserValid();
        } else  if (event == SystemEvent.CUSTOMER_CHANGE) {
            invalid = true;
        } else {
            invalid = false;
        }

        // An event that calls for a reload still does nothing unless one of the account-app modes
        // is on.
        if (invalid && (TvUtil.useAccountApp() || TvUtil.useAccountAppUpdate())) {
            initAccountInfo();
        }
    }
}
