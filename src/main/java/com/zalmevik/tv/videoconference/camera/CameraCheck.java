/*
 * Checks, through two system properties, whether the video-chat package holds the camera, and can
 * broadcast that app's hang-up action.
 */
package com.zalmevik.tv.videoconference.camera;

import android.content.Context;
import android.content.Intent;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.hitv.hicloud.util.DeviceConfig;

public class CameraCheck {

	private final static String TAG = "CameraCheck";

	private final static String HIJIAN_PKG = "com.zalmevik.tv.videochat.social";

	private final static String CINEMA_CHAT_OUT = "com.zalmevik.tv.videochat.activity.chat.BaseChatTvActivity.HangUpReceiver";

	private final static String CAMERA_OFF = "-1";

	public static boolean checkCameraIsUsing() {
		String aml_used = DeviceConfig.getProp("sys.camera.aml_used");
		String aml_used_pkg = DeviceConfig.getProp("sys.camera.aml_used_pkg");
		LogUtil.i(TAG, "cameraIsUsing:[usedFlag:",aml_used,",usedPkg:",aml_used_pkg,"]");

		// True only when the used flag is not -1 and the owner is that package; a missing flag
		// still counts as in use if the package matches.
		if (!CAMERA_OFF.equals(aml_used) && HIJIAN_PKG.equals(aml_used_pkg)) {
			return true;
		}
		return false;
	}

	public static void hangupHiChat(Context context){
		Intent intent= new Intent(CINEMA_CHAT_OUT);
		context.sendBroadcast(intent);
	}

}
