/*
 * Turns one system broadcast into an EventBus event. register(true) builds the single receiver,
 * listens for ACTION_GLOBAL_UI_FINISH on the application context and keeps it in RECEIVER.
 * onReceive posts a GlobalUiFinish to the default bus. register(false) unregisters that stored
 * instance and clears it, so it must follow a register(true).
 */
package com.zalmevik.tv.videoconference.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.BaseUtil;

import org.greenrobot.eventbus.EventBus;

public class TvReceiver extends BroadcastReceiver {


    public static final String TAG = "TvReceiver";

    public static void register(boolean rReg) {
        if (rReg) {
            RECEIVER = new TvReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_GLOBAL_UI_FINISH);
            BaseUtil.sApp.registerReceiver(RECEIVER, intentFilter);
        } else {
            BaseUtil.sApp.unregisterReceiver(RECEIVER);
            RECEIVER = null;
        }
    }

    public static final String ACTION_GLOBAL_UI_FINISH = "hisense.intent.action.GLOBAL_FINISH";
    /**
     * Empty marker event; subscribers match it by its type alone.
     */
    public static class GlobalUiFinish{}

    private static TvReceiver RECEIVER;

    /**
     * Private, so the only instance is the one that register creates and stores.
     */
    private TvReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            String action = intent.getAction();
            LogUtil.i(TAG, "onReceive:", action, ", b:", intent.getExtras());
            if (ACTION_GLOBAL_UI_FINISH.equals(action)) {
                EventBus.getDefault().post(new GlobalUiFinish());
            }
        }
    }
}
