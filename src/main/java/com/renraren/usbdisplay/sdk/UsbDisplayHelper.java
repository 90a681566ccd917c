/*
 * Bridges two native libraries to the application. Java calls such as start, stop and kickOut go
 * down through native methods, while private fire* methods log an event and forward it to the
 * single registered ISdkCallback. A shared started flag makes start and stop take effect only on a
 * state change, and kickOut acts only while started; the other native calls are not gated. Audio
 * format updates go to AudioManager instead of the callback. The Application set through init is
 * held statically for later lookup.
 */
package com.renraren.usbdisplay.sdk;

import android.app.Application;
import android.util.Log;
import android.view.MotionEvent;

import java.util.concurrent.atomic.AtomicBoolean;

public class UsbDisplayHelper {
	private static final String TAG = "UsbDisplayHelper";
	/**
	 * Lazily created singleton; the constructor is private, so getInstance is the only way to
	 * obtain an instance.
	 */
	private static volatile UsbDisplayHelper sInstance;
	private static volatile Application sApp;
	/**
	 * Holds at most one listener; setSdkCallback replaces it, and with null every event is
	 * dropped.
	 */
	private ISdkCallback mSdkCallback;
	/**
	 * True between a successful start and the next stop; compareAndSet lets only one caller win
	 * each transition.
	 */
	private AtomicBoolean mStarted = new AtomicBoolean(false);

	/**
	 * Receives connection, display-request, USB state and media frame events, each tagged with the
	 * client address where one applies.
	 */
	public interface ISdkCallback {
		void onClientConnected(String address);
		void onClientDisconnected(String address);
		void onClientNameUpdated(String address, String newName);
		void onClientTypeChanged(String address, int type);
		void onClientResolutionChanged(String address, int width, int height);
		void onClientRequestShow(String address);
		void onClientRequestHide(String address);
		boolean isPermitToShow(String address);
		void onUsbAttached();
		void onUsbDetached();
		void onUsbReady();
		void onUsbDeviceConfigured();
		void onVideoFrame(String address, byte[] frame, int frameLen, int frameIndex);
		void onAudioFrame(String address, byte[] frame, int frameLen, int frameIndex);
	}

	static {
		// Both libraries load when the class initializes, so a missing library makes the first use
		// of the class fail.
		System.loadLibrary("UsbDisplay-sdk");
		System.loadLibrary("UsbDisplay-lib");
	}

	private UsbDisplayHelper() {
	}

	public static UsbDisplayHelper getInstance() {
		if (sInstance == null) {
			sInstance = new UsbDisplayHelper();
		}
		return sInstance;
	}

	public static void init(Application app) {
		sApp = app;
	}

	public static Application getApp() {
		return sApp;
	}

	public void setSdkCallback(ISdkCallback callback) {
		mSdkCallback = callback;
	}

	private void fireOnClientConnected(String address) {
		Log.i(TAG, "fireOnClientConnected:" + address);
		if (mSdkCallback != null) {
			mSdkCallback.onClientConnected(address);
		}
	}

	private void fireOnClientDisconnected(String address) {
		Log.i(TAG, "fireOnClientDisconnected:" + address);
		if (mSdkCallback != null) {
			mSdkCallback.onClientDisconnected(address);
		}
	}

	private void fireOnClientNameUpdated(String address, String newName) {
		if (mSdkCallback != null) {
			mSdkCallback.onClientNameUpdated(address, newName);
		}
	}

	private void fireOnClientTypeUpdated(String address, int type) {
		if (mSdkCallback != null) {
			mSdkCallback.onClientTypeChanged(address, type);
		}
	}

	private void fireOnClientResolutionChanged(String address, int width, int height) {
		Log.i(TAG, "fireOnClientRequestHide:" + width + "x" + height);
		if (mSdkCallback != null) {
			mSdkCallback.onClientResolutionChanged(address, width, height);
		}
	}

	private void fireOnClientRequestShow(String address) {
		Log.i(TAG, "fireOnClientRequestShow:" + address);
		if (mSdkCallback != null) {
			mSdkCallback.onClientRequestShow(address);
		}
	}

	private void fireOnClientRequestHide(String address) {
		Log.i(TAG, "fireOnClientRequestHide:" + address);
		if (mSdkCallback != null) {
			mSdkCallback.onClientRequestHide(address);
		}
	}

	/**
	 * With no callback registered, every client is allowed to show.
	 */
	private boolean isPermitToShow(String address) {
		if (mSdkCallback != null) {
			return mSdkCallback.isPermitToShow(address);
		}
		return true;
	}

	private void fireOnUsbDeviceAttached() {
		Log.i(TAG, "onUsbDeviceAttached");
		if (mSdkCallback != null) {
			mSdkCallback.onUsbAttached();
		}
	}

	private void fireOnUsbDeviceDetached() {
		Log.i(TAG, "onUsbDeviceDetached");
		if (mSdkCallback != null) {
			mSdkCallback.onUsbDetached();
		}
	}

	private void fireOnUsbDeviceReady() {
		Log.i(TAG, "onUsbDeviceReady");
		if (mSdkCallback != null) {
			mSdkCallback.onUsbReady();
		}
	}
	
	private void fireOnUsbDeviceConfigureSuccess() {
		Log.i(TAG, "onUsbDeviceConfigureSuccess");
		if (mSdkCallback != null) {
			mSdkCallback.onUsbDeviceConfigured();
		}
	}

	private void fireOnVideoFrame(String address, byte[] frame, int frameLen, int frameIndex) {
		// frame must not be null, since its length is read for the log line before the callback
		// check.
		Log.i(TAG, "fireOnVideoFrame:" + address + ", format=" + frame.length + ", len=" + frameLen + ", ts=" + frameIndex);
		if (mSdkCallback != null) {
			mSdkCallback.onVideoFrame(address, frame, frameLen, frameIndex);
		}
	}

	private void fireOnAudioFrame(String address, byte[] frame, int frameLen, int frameIndex) {
		Log.i(TAG, "fireOnAudioFrame:" + address + ", format=" + frame.length + ", len=" + frameLen + ", ts=" + frameIndex);
		if (mSdkCallback != null) {
			mSdkCallback.onAudioFrame(address, frame, frameLen, frameIndex);
		}
	}

	/**
	 * Not routed to the callback: the three values are packed into an AudioInfo and handed to
	 * AudioManager under the source address.
	 */
	private void fireOnAudioInfoUpdated(String sourceAddr, int format, int rate, int count) {
		Log.i(TAG, "fireOnAudioInfoUpdated:" + sourceAddr + ", format=" + format + ", rate=" + rate + ", count=" + count);
		AudioManager.getInstance().onAudioInfoUpdated(sourceAddr, new AudioInfo(format, rate, count));
	}

	private native void nativeStart(String localName, String hostName);
	public void start(String localName, String hostName) {
		// Only the first start after construction or after a stop reaches native code; later
		// calls, including ones with different names, are ignored.
		if (mStarted.compareAndSet(false, true)) {
			nativeStart(localName, hostName);
		}
	}
	private native void nativeKickOut(String address);
	public void kickOut(String address) {
		// Ignored while not started.
		if(mStarted.get()) {
			nativeKickOut(address);
		}
	}
	private native void nativeStop();
	public void stop() {
		// Only a started helper reaches nativeStop, so a second stop in a row does nothing.
		if (mStarted.compareAndSet(true, false)) {
			nativeStop();
		}
	}
	private native void nativeTouchClient(String address, int type, int pointId, int value1, int value2, MotionEvent event);
	public void touchClient(String address, int type, int pointId, int value1, int value2, MotionEvent event) {
		// Passes straight through without checking the started flag.
		nativeTouchClient(address, type, pointId, value1, value2, event);
	}
	private native void nativeUpdate(String version, String filePath);
	public void update(String version, String filePath){
		nativeUpdate(version, filePath);
	}
	private native void nativeRequestVersion();
	public void requestVersion(){
		nativeRequestVersion();
	}
	private native void nativeRequestConfig(String ip, String gw, String nm);
	public void requestConfig(String ip, String gw, String nm){
		nativeRequestConfig(ip, gw, nm);
	}
	private native boolean isUsbDeviceReady();
	/**
	 * Asks the native side directly rather than tracking the ready event in Java.
	 */
	public boolean isUsbReady() {
		return isUsbDeviceReady();
	}
	private native void nativeRequestUpgrade(String version);
	public void requestUpgrade(String version){
		nativeRequestUpgrade(version);
	}
	private native void nativeRestart();
	public void restart() {
		nativeRestart();
	}
}
