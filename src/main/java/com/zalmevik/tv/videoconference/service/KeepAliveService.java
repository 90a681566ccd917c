/*
 * A started service that only keeps the app in the foreground. start launches it. onCreate creates
 * a default-importance channel named by TAG and calls startForeground with notification id 3,
 * which opens EnterActivity. onDestroy stops the foreground state and deletes that channel.
 * Binding is not supported, and all of this only happens on API 26 and above.
 */
package com.zalmevik.tv.videoconference.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.EnterActivity;

public class KeepAliveService extends Service {
	private static final String TAG = "KeepAliveService";
	/**
	 * Foreground notification id, distinct from FrontService's 1.
	 */
	private static final int FRONT_SERVICE_ID = 3;

	// 启动保活服务
	public static void start(Context context) {
		Intent intent = new Intent(context, KeepAliveService.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// This obliges the service to call startForeground soon, which onCreate does.
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.i(TAG, "onCreate");
		startForegroundNotification();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i(TAG, "onDestroy");
		stopForegroundNotification();
	}

	private static NotificationManager getManager() {
		// Uses the application object held in BaseUtil.sApp rather than a service instance, so it
		// needs no Context argument.
		return (NotificationManager) BaseUtil.sApp.getSystemService(NOTIFICATION_SERVICE);
	}

	private void startForegroundNotification() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String meetingName = getString(R.string.ju_meet);
			// TAG is the channel id used here, in getNotification and in the delete call, so all
			// three must agree.
			NotificationChannel notificationChannel = new NotificationChannel(TAG,
				meetingName, NotificationManager.IMPORTANCE_DEFAULT);
			getManager().createNotificationChannel(notificationChannel);
			startForeground(FRONT_SERVICE_ID, getNotification(true));
		}
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@RequiresApi(26)
	private Notification getNotification(boolean action) {
		Intent intent = new Intent(getApplicationContext(), EnterActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
		return new NotificationCompat.Builder(getApplicationContext(), TAG)
			.setContentText("")
			.setSmallIcon(R.drawable.tv_icon)
			.setAutoCancel(true)
			.setOnlyAlertOnce(true)
			.setChannelId(TAG)
			.setContentIntent(pendingIntent)
			.build();
	}

	// 移除通知栏
	private void stopForegroundNotification() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The foreground state and notification are removed before the channel they belong to
			// is deleted.
			stopForeground(true);
			getManager().deleteNotificationChannel(TAG);
		}
	}
}
