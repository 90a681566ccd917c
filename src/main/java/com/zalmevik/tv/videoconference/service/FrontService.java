/*
 * A bound service that turns itself into a foreground service with a meeting notification when a
 * client asks for it. A client binds, gets the single NotificationBinder from onBind, and calls
 * startNotification. On API 26 and above that creates a high-importance channel and calls
 * startForeground with a notification that opens MeetingActivity. stopForegroundNotification later
 * drops the foreground state and removes the notification, and closeNotification deletes the
 * channel, which is why start has to come before the other two. Below API 26 nothing is shown.
 */
package com.zalmevik.tv.videoconference.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;

import java.util.Objects;

public class FrontService extends Service {

	private static final String TAG = "FrontService";
	/**
	 * Notification id passed to startForeground; KeepAliveService uses 3, so the two foreground
	 * notifications keep different ids.
	 */
	private static final int FRONT_SERVICE_ID = 1;
	/**
	 * Used both as the channel id here and by closeNotification to delete that same channel, so
	 * the two must stay equal.
	 */
	private static final String FRONT_SERVICE = "frontService";
	/**
	 * One binder per service instance, returned to every client, so all callers act on this same
	 * service.
	 */
	private NotificationBinder mBinder = new NotificationBinder();

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * 前台服务通知(创建前台服务)
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	private void startNotificationChannel() {
		// Locks on the service so two clients calling startNotification at once can't interleave
		// channel creation and startForeground.
		synchronized (this) {
			Intent intent = new Intent(getApplicationContext(), MeetingActivity.class);
			// Tapping the notification opens MeetingActivity.
			PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			String meetingName = getString(R.string.ju_meet);
			NotificationChannel notificationChannel = new NotificationChannel(FRONT_SERVICE, meetingName, NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.setDescription("start front service");
			notificationChannel.enableLights(false);
			notificationChannel.enableVibration(false);
			// Creating a channel whose id already exists does not add a second one, so repeated
			// startNotification calls reuse the same channel.
			Objects.requireNonNull(notificationManager).createNotificationChannel(notificationChannel);
			// 包裹通知对象
			Notification notification = new NotificationCompat.Builder(getApplicationContext(), notificationChannel.getId())
				.setContentText(getString(R.string.meeting_is_running))
				.setSmallIcon(R.drawable.tv_icon)
				.setAutoCancel(true)
				.setOnlyAlertOnce(true)
				.setChannelId(FRONT_SERVICE) // id 标记此通知
				.setContentIntent(pendingIntent)
				.build();
			// 设置前台任务
			startForeground(FRONT_SERVICE_ID, notification);
		}
	}

	public class NotificationBinder extends Binder {
		// 通知栏显示
		public void startNotification() {
			LogUtil.d(TAG, "startCameraNotification");
			// NotificationChannel and startNotificationChannel need API 26, so older systems only
			// log.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startNotificationChannel();
			} else {
				LogUtil.d(TAG, "startCameraNotification, no need notification for sdk ", Build.VERSION.SDK_INT);
			}
		}

		// 退出前台状态并移除通知
		@RequiresApi(api = Build.VERSION_CODES.O)
		public void stopForegroundNotification() {
			LogUtil.d(TAG, "stopCameraNotification");
			// true also removes the notification; the channel stays until closeNotification
			// deletes it.
			stopForeground(true);
		}

		// 移除通知渠道
		@RequiresApi(api = Build.VERSION_CODES.O)
		public void closeNotification() {
			LogUtil.d(TAG, "closeCameraNotification");
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Deletes the channel created in startNotificationChannel by its shared id.
			Objects.requireNonNull(notificationManager).deleteNotificationChannel(FRONT_SERVICE);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "onDestroy");
	}
}
