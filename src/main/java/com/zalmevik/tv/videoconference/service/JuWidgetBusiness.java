/*
 * A widget-business service that supplies a host widget app with meeting-appointment data. notify
 * starts this service with command 1101 aimed at the remembered host package. Every start first
 * promotes the service to the foreground through the static startForeground. When the base class
 * calls updateWidgetData, the host package is stored, the version is checked, and checkLoginHandle
 * runs. checkLoginHandle retries every second until the login module is initialised, then either
 * reports an empty state or fetches appointments; update posts JSON to the host on the main
 * thread. Static state shared across calls: PKG, which is mirrored in SPUtil; sWaitingWidget; and
 * EnterActivity.APPOINTMENT. Each lifecycle step appends to CrashHandler.sFgServiceInfo.
 */
package com.zalmevik.tv.videoconference.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.CrashHandler;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.tv.videoconference.activity.EnterActivity;
import com.zalmevik.tv.videoconference.entity.WidgetData;
import com.ju.widget.sdk.R;
import com.ju.widget.sdk.connector.AbsBusiness;
import com.ju.widget.sdk.util.Log;

/**
 * widget 业务服务
 */
public class JuWidgetBusiness extends AbsBusiness {
	private static final String TAG = "JuWidgetVF";
	private static final String TAG2 = "JuWidgetVF2";
	/**
	 * Version sent to the host; updateWidgetData drops requests whose compat value is above it.
	 */
	private static final int VERSION = 1;
	private static final String PRODUCT_ID = "52";
	private static final String WIDGET_ID_1 = "52_Meeting_1";
	/**
	 * Host package cache, also saved in SPUtil under TAG2 so a later process can read it back.
	 */
	private static String PKG;
	/**
	 * Holds only one pending product/widget pair; a second failed request overwrites the first.
	 */
	private static Pair<String, String> sWaitingWidget;

	public JuWidgetBusiness() {
		super(TAG, PRODUCT_ID, VERSION);
	}

	// 发通知给widget app
	public static void notify(Context context) {
		// build intent
		Intent intent = new Intent(context, JuWidgetBusiness.class)
			.putExtra("package", getRemotePkg())
			.putExtra("command", 1101)
			.putExtra("version", VERSION)
			.putExtra("product_id", PRODUCT_ID)
			.putExtra("widget_id", WIDGET_ID_1);
		LogUtil.i(TAG, "notify:", intent.getExtras());
		// start service
		try {
			// On O and above startForegroundService obliges the service to call startForeground
			// soon, which onStartCommand and onStart do first. Any exception from starting is
			// printed and swallowed, so callers never see a failure.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				context.startService(intent);
			} else {
				context.startForegroundService(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Builds a trace such as "onCreate|T1>onStartCommand|T2>>", where T is a millisecond
		// timestamp, to show in crash reports how far the lifecycle got.
		CrashHandler.sFgServiceInfo += "onStartCommand|";
		// Runs before super so the foreground requirement is met even if the base handling is slow
		// or throws.
		startForeground(this);
		int n = super.onStartCommand(intent, flags, startId);
		CrashHandler.sFgServiceInfo += System.currentTimeMillis() + ">>";
		return n;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Legacy start entry point; it gets the same foreground promotion and tracing as
		// onStartCommand.
		CrashHandler.sFgServiceInfo += "onStart|";
		startForeground(this);
		super.onStart(intent, startId);
		CrashHandler.sFgServiceInfo += System.currentTimeMillis() + ">";
	}

	@Override
	public void onCreate() {
		// Plain assignment, not +=, so each new service instance starts a fresh trace.
		CrashHandler.sFgServiceInfo = "onCreate|";
		super.onCreate();
		LogUtil.w(TAG, "onCreate: ================: ", this);

		CrashHandler.sFgServiceInfo += System.currentTimeMillis() + ">";
	}

	@Override
	public void onDestroy() {
		CrashHandler.sFgServiceInfo += "onDestroy|";
		super.onDestroy();

		LogUtil.w(TAG, "onDestroy: ================: ", this);
		CrashHandler.sFgServiceInfo += System.currentTimeMillis() + ">";
	}

	@Override
	protected void queryAllWidget(String pkg, int version,
								  String product_id, String widget_id, String params) {
		LogUtil.i(TAG, "queryAllWidget:", pkg, ", ", version, ", ", product_id, ", ", widget_id, ", ", params);
		// Remembers which app asked, so later notifications go back to it.
		setRemotePkg(pkg);
	}

	@Override
	protected void updateWidgetData(String pkg, int version,
									String product_id, String widget_id, String params) {
		setRemotePkg(pkg);

		// If compat comes out above VERSION (1), the request is ignored and no data is sent.
		int compat = compatBusinessVersion(version, mVersion);
		LogUtil.e(TAG, "updateWidgetData:", pkg, ", ", version, ", ", product_id, ", ", widget_id, ", ", params, ", compat:", compat);
		if (compat > VERSION) return;

		// 登录后再刷新
		checkLoginHandle(product_id, widget_id);
	}

	private void setRemotePkg(String pkg) {
		// This app's own package is never stored, so only an outside host replaces the saved
		// target.
		if (!TextUtils.equals(pkg, getPackageName())) {
			PKG = pkg;
			SPUtil.getInstance().put(TAG2, pkg);
		}
	}

	private static String getRemotePkg() {
		// When nothing is cached, reads the saved value, defaulting by whether the launcher
		// package is installed; the result is not written back to PKG.
		if (TextUtils.isEmpty(PKG))
			return (String) SPUtil.getInstance()
				.get(TAG2, BaseUtil.isInstalled("com.zalmevik.widget.launcher") ? "com.zalmevik.widget.launcher" : "com.fenmevik.tv.vod");
		return PKG;
	}

	private void checkLoginHandle(String product_id, String widget_id) {
		String remotePkg = getRemotePkg();
		// While the login module isn't initialised, the check re-runs in the background every 1000
		// ms with no limit.
		boolean checkLogin = LoginModule.getInstance().isInited();
		// Read here only for logging; the branch below reads the login state again.
		boolean login = LoginModule.getInstance().getInfo().isLogin();

		LogUtil.e(TAG, "checkLogin, checkLogin:", checkLogin, ", login:", login, ", remotePackage:", remotePkg, ", wid:", widget_id);

		if (!checkLogin) {
			TaskService.getInstance().doBackTask(() -> checkLoginHandle(product_id, widget_id), 1000L);
		} else {
			WidgetData data = new WidgetData();
			// status is 1 when the "opened" preference is true, otherwise 0.
			data.status = ((boolean) SPUtil.getInstance().get("opened", false)) ? 1 : 0;

			if (!LoginModule.getInstance().getInfo().isLogin()) {
				// A logged-out user gets status with num 0 and no appointment fetch.
				TaskService.getInstance().postTaskInMain(() -> {
					data.num = 0;
					try {
						notifyWidgetDataUpdated(remotePkg, VERSION, product_id, widget_id, JsonUtil.toJson(data));
					} catch (Throwable e) {
						LogUtil.e(TAG, "notifyWidgetDataUpdated, err:", e);
					}
				});
				return;
			}

			// 获取数据
			Parameter.GetAppointmentParam param = new Parameter.GetAppointmentParam();
			// A false result means the request wasn't sent, so the widget is parked in
			// sWaitingWidget and refreshed by the next successful callback.
			boolean result = RtcWrapper.rtcEngine().
				getMeetingAppointments(param, m -> {
					Parameter.AppointmentsInfo appointments = m;
					// Stored globally so update can read it on the main thread.
					EnterActivity.APPOINTMENT = appointments;
					update(remotePkg, product_id, widget_id, data);
					// 同时刷新之前未能请求的 widget
					if (sWaitingWidget != null) {
						// The parked widget is sent to the current remotePkg with the same data
						// object, not the package in effect when it first failed.
						update(remotePkg, sWaitingWidget.first, sWaitingWidget.second, data);
						sWaitingWidget = null;
					}
				});
			LogUtil.i(TAG, "getWidgetData:", widget_id, " ", result);
			if (!result) {
				sWaitingWidget = new Pair<>(product_id, widget_id);
			}
		}
	}

	private void update(String pkg, String product_id, String widget_id, WidgetData data) {
		LogUtil.i(TAG, "notifyWidgetUpdate:", widget_id);
		TaskService.getInstance().postTaskInMain(() -> {
			if (EnterActivity.APPOINTMENT != null) {
				// num counts all attendances, including ones that have already ended.
				data.num = EnterActivity.APPOINTMENT.attends.length;
				for (Parameter.AppointmentAttend a : EnterActivity.APPOINTMENT.attends) {
					// Picks the first entry, in array order, whose endTime is later than now.
					// Example: if the ends are [past, now+1h, now+2h], the second entry is chosen.
					// If none qualifies, current is left unchanged.
					if (System.currentTimeMillis() < a.endTime) {
						data.current = a;
						break;
					}
				}
			}

			try {
				notifyWidgetDataUpdated(pkg, VERSION, product_id, widget_id, JsonUtil.toJson(data));
				LogUtil.i(TAG, "notifyWidgetUpdate:", widget_id, ", data:", data);
			} catch (Throwable e) {
				LogUtil.e(TAG, "notifyWidgetUpdate, err:", e);
			}
		});
	}

	public static void startForeground(Service service) {
		Log.w(TAG, "startForeground: ", Build.VERSION.SDK_INT, service);
		// Before O no channel is needed, so the SDK level is noted in the trace and nothing is
		// posted.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			CrashHandler.sFgServiceInfo += "SDK:" + Build.VERSION.SDK_INT;
			return;
		}
		NotificationManager notificationManager =
			(NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager == null) {
			Log.e(TAG, "NotificationManager is null.");
			CrashHandler.sFgServiceInfo += "null NM";
			return;
		}

		// The class name serves as the channel id, and its hashCode as the notification id, so
		// each Service class calling this gets its own pair and repeated calls reuse them.
		String channelId = service.getClass().getName();
		Notification.Builder notificationBuilder =
			new Notification.Builder(service.getApplicationContext())
				.setContentTitle("通知")
				.setSmallIcon(R.mipmap.widget_base_icon_notification);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel =
				new NotificationChannel(channelId, channelId,
					NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.enableLights(false);
			notificationChannel.setShowBadge(false);
			// Hidden on the lock screen and shown without a badge.
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			notificationManager.createNotificationChannel(notificationChannel);
			notificationBuilder.setChannelId(channelId);
		}

		try {
			Notification notification = notificationBuilder.build();
			// A failure here is logged, and an exception summary is appended to the crash trace.
			service.startForeground(channelId.hashCode(), notification);
		} catch (Exception e) {
			Log.e(TAG, "startForeground failed:", e);
			CrashHandler.sFgServiceInfo += CrashHandler.getInstance().getExceptionInfo(e, 100);
		}
	}
}
