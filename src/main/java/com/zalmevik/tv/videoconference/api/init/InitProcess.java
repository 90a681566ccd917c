/*
 * Runs the app-wide startup sequence. A static block first probes for the optional VHD camera and
 * bundled emoji classes. init then sets up HTTP, logging, preferences and the RTC wrapper, plus
 * lifecycle callbacks, device-specific hardware hooks, crash handling, reporting and a USB
 * broadcast receiver, with device checks choosing which steps run. init stores the Application in
 * mApp, which onTerminate and the receiver helpers use, so init must come first. onTerminate
 * undoes the RTC wrapper, the lifecycle callback, VHD detection and the receiver registration.
 */
package com.zalmevik.tv.videoconference.api.init;

import android.app.Application;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;

import com.zalnovia.account.ITorvoDexAccount;
import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.utils.FileUtil;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.entity.ZipModel;
import com.zalmevik.conference.im.IMManager;
import com.zalmevik.conference.report.ReportExecutor;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conference.util.RuntimeUtil;
import com.zalmevik.conference.util.SpTool;
import com.zalmevik.miaboard.BoardMain;
import com.zalmevik.tv.videoconference.business.ActionDynamicReceiver;
import com.zalmevik.tv.videoconference.business.UsbReceiver;
import com.zalmevik.tv.videoconference.capture.EStreamCapture;
import com.zalmevik.tv.videoconference.capture.RenraRenCapture;
import com.zalmevik.tv.videoconference.dialog.DebugSettingDialog;
import com.zalmevik.tv.videoconference.media.UsbDriveReceiver;
import com.zalmevik.tv.videoconference.service.KeepAliveService;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.system.CpuScaling;
import com.zalmevik.tv.videoconference.system.SystemEventMonitor;
import com.zalmevik.tv.videoconference.util.CheckUpdateUtil;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;
import com.zalmevik.tv.videoconference.util.MinrrayUtil;
import com.zalmevik.tv.videoconference.util.TvActivityLifecycleCallback;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.VhdUtil;
import com.zalmevik.tv.videoconference.util.XCrashHandler;
import com.renraren.usbdisplay.sdk.UsbDisplayHelper;
import com.zalmezo.camera.VHDCamera;

import java.io.File;
import java.util.List;

public class InitProcess implements IInit {
    private Application mApp;
    private TvActivityLifecycleCallback mLifecycleCallback;
    private UsbReceiver mUsbReceiver;

    /**
     * Set once in the static block; true only when the VHDCamera class loads.
     */
    public static boolean isVhd;

    public static boolean hasEmoji;

    public static String TAG = "InitProcess";

    /**
     * System property key that receives the meeting-box platform name in the static block.
     */
    public static String PROP_PREFIX = "ro.product.hitdeviceprefix";

    public InitProcess() {

    }

    static {
        try {
            // The platform property write shares this try, so it is skipped when the VHD class is
            // absent.
            isVhd = Class.forName("com.zalmezo.camera.VHDCamera") != null;
            String platform = BaseUtil.getMeetingBoxFc();
            if (!TextUtils.isEmpty(platform)) BaseUtil.setProp(PROP_PREFIX, platform);
        } catch (ClassNotFoundException e) {
            LogUtil.e(TAG, "init, vhd e:", e.getMessage());
        }
        try {
            hasEmoji = Class.forName("androidx.emoji.bundled.BundledEmojiCompatConfig") != null;
        } catch (ClassNotFoundException e) {
            LogUtil.e(TAG, "init, emoji e:", e.getMessage());
        }
        LogUtil.e(TAG, "init, isVhd:", isVhd, ", hasEmoji:", hasEmoji);
    }

    @Override
    public void init(Application app) {
        mApp = app;
        // Stored before any other BaseUtil call below that may need the Application.
        BaseUtil.sApp = app;
        LogUtil.i(TAG, "init");
        BaseUtil.initHttp();
        FileUtil.initLogPath(app);
        // SPUtil must be initialized before the preference reads later in init, such as the trace
        // log and mic type.
        SPUtil.getInstance().init(app);
        // A value saved from the debug settings dialog overrides the current HTTP DNS tag, which
        // serves as the default.
        BaseUtil.setHttpDnsTag(SpTool.getString(DebugSettingDialog.SP_HTTPDNS, BaseUtil.getHttpDnsTag()));
        // TODO: 如果是私有化，要不要使用会控V2
        BoardMain.sUseV2 = true;
        RtcWrapper.getInstance().init(app);


        mLifecycleCallback = new TvActivityLifecycleCallback();
        // Kept in a field because onTerminate must unregister this same instance.
        app.registerActivityLifecycleCallbacks(mLifecycleCallback);

        SystemEventMonitor.getInstance().init(mApp);
        ActionDynamicReceiver.register(app);
        if (BaseUtil.isUT600()) {
            MinrrayUtil.addHdmiChangeCallback();
            MinrrayUtil.addHdmiStatusCallback();
            MinrrayUtil.callPreset(0);
        }

        LogUtil.i(TAG, "init, isVhd:", isVhd);
        // The camera is initialized only when its class exists and the device is not a VhdT;
        // detection is also skipped on C8 series devices.
        if (isVhd && !BaseUtil.isVhdT()) {
            VHDCamera.getInstance().init(app);
            if (!BaseUtil.isC8Series()) {
                VHDCamera.getInstance().startDetect(1000);
            }
        }
        if (hasEmoji) {
            EmojiCompat.init(new BundledEmojiCompatConfig(app).setReplaceAll(true));
        }

        CheckUpdateUtil.initHandler();

        // Receives isVhd from the static probe, so the check sees whether the camera class exists.
        BaseUtil.checkDeviceLegal(isVhd);
        UsbDisplayHelper.init(app);
        RenraRenCapture.config();

        if (TvUtil.isCommercial()) {
            EStreamCapture.startDetect();
        }
        DeviceStatusManager.get().init();

        // Uses mApp, so it must follow the assignment at the top of init.
        registerPrivateReceiver();
        ReportExecutor.getInstance().init(BaseUtil.getDeviceId());
        ReportExecutor.getInstance().reportStartLog();
        TvUtil.vhdScheduleReboot();

        XCrashHandler.get().init(app);



        // The stored trace is cleared before upload is requested, so each stored value is handed
        // to the upload once.
        String traceLog = SPUtil.getInstance().getTraceLog();
        if (!TextUtils.isEmpty(traceLog)) {
            SPUtil.getInstance().setTraceLog("");
            ZipModel.uploadTraceLog(traceLog);
        }

        try {
            // File.delete returns false without throwing when the file is absent; the catch covers
            // errors such as a SecurityException.
            new File("/sdcard/multiStreams.264").delete();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Posted to the main thread with a delay of 1000; only the LINE mic type on VHD devices is
        // applied.
        TaskService.getInstance().postTaskInMain(() -> {
            int micType = SPUtil.getInstance().getMicType();
            if (isVhd && micType == ConferenceManager.MicType.LINE) {
                VhdUtil.setMic(micType);
            }
        }, 1000);
        // The first matching branch wins: matching commercial devices get 40000, matching link TVs
        // get 60000, and other devices keep their property.
        if (TvUtil.isCommercial() && TvUtil.matchDevice("hi.+v811")) {
            BaseUtil.setProp("ro.audio.usb.period_us", "40000");
        } else if (BaseUtil.isLinkTv() && (BaseUtil.matchDevice("mtk?965[23]") || BaseUtil.matchDevice("mtk9638"))) {
            BaseUtil.setProp("ro.audio.usb.period_us", "60000");
        }
        if (BaseUtil.isRk3588()) {
            // Forces a 1920x1080 window size through a shell command on RK3588 boards.
            RuntimeUtil.runSh("wm size 1920x1080");
        }
        if (BaseUtil.isMeetingBox()) {
            // Meeting boxes calibrate time, then register the USB drive receiver before refreshing
            // it, so the refresh follows registration.
            TvUtil.calibrateSystemTime();
            //usb存储设备监听
            UsbDriveReceiver.register();
            UsbDriveReceiver.refreshUsb();
        }
        if (TvUtil.isZigongPolice()) {
            // Starts the keep-alive service, then applies the bundled private domain list.
            KeepAliveService.start(app);
            setPurePrivate();
        }
        if (BaseUtil.isVhd()) {
            CpuScaling.applyGovernorAll("performance");
        }
    }

    /**
     * Loads domain.json from assets, switches the login module to an external signature, and
     * pushes the whole domain list to the signal layer. It then routes four known hosts to the
     * account, download, BRS and IM clients.
     */
    private void setPurePrivate() {
        final String domainText = FileUtil.getAsset("domain.json");
        // A missing or empty asset returns before anything changes, including the signature
        // switch.
        if (TextUtils.isEmpty(domainText)) return;
        LoginModule.getInstance().setUseExtSignature();
        List<Parameter.DomainConf> domainConfList = JsonUtil.fromJsonArray(domainText, Parameter.DomainConf[].class);
        // The full list is set synchronously before the scan, so the signal layer has every entry,
        // including hosts the loop ignores.
        BaseUtil.getSignal().setDomainConfSync(domainConfList.toArray(new Parameter.DomainConf[domainConfList.size()]));

        Parameter.DomainConf dAccount = null;
        Parameter.DomainConf dDownload = null;
        // With duplicate account or download hosts the last entry is kept; each address is formed
        // as ip + ":" + port.
        for (Parameter.DomainConf domainConf : domainConfList) {
            if ("acc-hicloud-julinker.zalmevik.com".equals(domainConf.domain)) {
                dAccount = domainConf;
            } else if ("download-upgrade-julinker.zalmevik.com".equals(domainConf.domain)) {
                dDownload = domainConf;
            } else if ("brs-zalnovia-julinker.zalmevik.com".equals(domainConf.domain)) {
                String privateIP = domainConf.ip + ":" + domainConf.port;
                LogUtil.i(TAG, "rtc setPrivateIP:", privateIP);
                ConferenceManager.setPrivateBrs(privateIP);
            } else if ("nmss-julinker.zalmevik.com".equals(domainConf.domain)) {
                IMManager.get().setPrivateIp(domainConf.ip + ":" + domainConf.port);
            }
        }
        // The account client is configured only when an account entry exists; a missing download
        // entry is passed as an empty string.
        if (dAccount != null) {
            final String accountIpPort = dAccount.ip + ":" + dAccount.port;
            final String downloadIpPort = dDownload != null ? (dDownload.ip + ":" + dDownload.port) : "";
            LogUtil.i(TAG, "acc setPrivateIP dAccount:", accountIpPort, ", dDownload:", downloadIpPort);
            ITorvoDexAccount.getMtgAccountInstance().setPrivateIP(accountIpPort, downloadIpPort);
        }
    }

    @Override
    public void onTerminate() {
        // Teardown needs mApp, so init must already have run.
        RtcWrapper.getInstance().dispose();
        mApp.unregisterActivityLifecycleCallbacks(mLifecycleCallback);
        // Stops detection whenever the VHD class exists, without checking the device tests init
        // used.
        if (isVhd) VHDCamera.getInstance().stopDetect();

        // Runs last; exceptions from it are only printed.
        unRegisterPrivateReceiver();
    }

    private void registerPrivateReceiver() {
        // Each call creates a new receiver and replaces the field that unRegisterPrivateReceiver
        // uses.
        mUsbReceiver = new UsbReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        filter.addAction("android.hardware.usb.action.USB_ACCESSORY_ATTACHED");
        filter.addAction("android.hardware.usb.action.USB_ACCESSORY_DETACHED");
        // VHD devices also listen for the close-system-dialogs broadcast.
        if (isVhd) filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        mApp.registerReceiver(mUsbReceiver, filter);
    }

    private void unRegisterPrivateReceiver() {
        try {
            // Any exception, such as an unregistered receiver, is printed so teardown still
            // completes.
            mApp.unregisterReceiver(mUsbReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
