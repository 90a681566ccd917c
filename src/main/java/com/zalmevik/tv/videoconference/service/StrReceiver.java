/*
 * A broadcast receiver that resets TimeUtil's timing whenever it receives any broadcast and logs
 * the current timestamp.
 */
package com.zalmevik.tv.videoconference.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.tv.videoconference.util.TimeUtil;

public class StrReceiver extends BroadcastReceiver {
	private static final String TAG = "StrReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs for every delivered intent without checking its action, even though the log text
		// names one.
		TimeUtil.resetTime();
		LogUtil.i(TAG, "onReceive, action:ACTION_PANEL_ON, current time stamp:", TimeUtil.getCurrentTime());
	}
}
