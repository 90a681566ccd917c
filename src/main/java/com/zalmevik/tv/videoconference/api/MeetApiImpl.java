/*
 * Implements the meeting API by delegating startup and teardown to an InitProcess instance and
 * remembering the Application passed to init. Account info is handed to the login module on a
 * background task, and only when TvUtil.useAccountApp() is true.
 */
package com.zalmevik.tv.videoconference.api;

import android.app.Application;

import com.zalmevik.conference.task.TaskService;
import com.zalmevik.tv.videoconference.api.init.IInit;
import com.zalmevik.tv.videoconference.api.init.InitProcess;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.util.TvUtil;

class MeetApiImpl implements IMeetApi {

    private Application mApplication;
    /**
     * Created with the object, so dispose can call onTerminate even if init never ran.
     */
    private IInit mInitProcess = new InitProcess();

    MeetApiImpl() {

    }

    @Override
    public void init(Application app) {
        mApplication = app;
        mInitProcess.init(app);
    }

    @Override
    public void setAccountInfo(CustomerInfo customerInfo, String mAccountAppInfo) {
        if (TvUtil.useAccountApp()) {
            // Runs through TaskService's background task, so the caller returns before the login
            // module receives the info; the second argument is not forwarded.
            TaskService.getInstance().doBackTask(() -> LoginModule.getInstance().setAccountInfo(customerInfo));
        }
    }

    @Override
    public void dispose() {
        mInitProcess.onTerminate();
    }

    @Override
    public Application getApp() {
        return mApplication;
    }
}
