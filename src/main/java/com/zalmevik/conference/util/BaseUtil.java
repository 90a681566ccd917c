package com.zalmevik.conference.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.ju.lib.datacommunication.network.http.HttpConfig;
import com.ju.lib.datacommunication.network.http.HttpManager;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalmevik.tv.jni.TinyAlsaJni;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalnovia.himtgsig.IMtgSignal;
import com.zalnovia.himtgsig.Parameter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Process-wide helpers: the application, this build's product switches, the device family (from
 * Build and system properties), app and device identity, network addresses, and small system calls.
 */
public class BaseUtil {
    private static final String TAG = "BaseUtil";

    public static Application sApp;
    /**
     * This is the TV build.
     */
    public static boolean sIsTv = true;

    private static final String DEFAULT_HTTP_DNS_TAG = "XS";
    private static String sHttpDnsTag = DEFAULT_HTTP_DNS_TAG;
    private static Boolean sIsVhd;
    private static String sDeviceId;

    // ---- product switches of this build (TV app, meeting product) ----

    public static boolean useRtc() {
        return true;
    }

    public static boolean isNotPad() {
        return true;
    }

    public static boolean isPhone() {
        return !sIsTv && isNotPad();
    }

    public static boolean isHiChat() {
        return false;
    }

    public static boolean isJlClass() {
        return false;
    }

    public static boolean isSign() {
        return false;
    }

    public static boolean isXZTW() {
        return false;
    }

    public static boolean isZigongTV() {
        return false;
    }

    public static boolean isZigongPhone() {
        return false;
    }

    public static boolean isRmrb() {
        return false;
    }

    public static boolean isVideoWallShower() {
        return false;
    }

    public static boolean isUseMicAudioSource() {
        return isPhone();
    }

    public static boolean isUseJuLianAudio3A() {
        return false;
    }

    public static boolean disableRtcStats() {
        return false;
    }

    // ---- device family ----

    /**
     * VHD devices ship the VHD camera library; its presence decides, as in InitProcess.
     */
    public static boolean isVhd() {
        if (sIsVhd == null) {
            try {
                sIsVhd = Class.forName("com.zalmezo.camera.VHDCamera") != null;
            } catch (ClassNotFoundException e) {
                sIsVhd = false;
            }
        }
        return sIsVhd;
    }

    public static boolean isVhdT() {
        return isVhd() && (isT631() || isT632());
    }

    public static boolean isVhdTNew() {
        return isVhdT() && isT632();
    }

    public static boolean isT631() {
        return modelHas("T631");
    }

    public static boolean isT632() {
        return modelHas("T632");
    }

    public static boolean isT831() {
        return modelHas("T831");
    }

    public static boolean isRk3588() {
        return (Build.HARDWARE + " " + Build.BOARD).toLowerCase(Locale.ROOT).contains("rk3588");
    }

    public static boolean isUT600() {
        return modelHas("UT600");
    }

    public static boolean isUT30() {
        return modelHas("UT30");
    }

    public static boolean isUT() {
        return isUT600() || isUT30();
    }

    public static boolean isDahua() {
        return ("" + Build.MANUFACTURER).toLowerCase(Locale.ROOT).contains("dahua");
    }

    public static boolean isMeetingBox() {
        return modelHas("MB");
    }

    public static boolean isC2() {
        return modelHas("C2");
    }

    public static boolean isC4P() {
        return modelHas("C4P");
    }

    public static boolean isC4() {
        return modelHas("C4") && !isC4P();
    }

    public static boolean isC8Series() {
        return modelHas("C8");
    }

    public static boolean isC8ZS() {
        return modelHas("C8ZS");
    }

    public static boolean isC8C9() {
        return (modelHas("C8") || modelHas("C9")) && !isC8ZS();
    }

    /**
     * A C8/C9 with more than one camera switches between them.
     */
    public static boolean isC8C9SwitchingCam() {
        return isC8C9() && Camera.getNumberOfCameras() > 1;
    }

    public static boolean isK3G() {
        return modelHas("K3G");
    }

    public static boolean isUnicomBox() {
        return "unicom".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isLinkTv() {
        return !TextUtils.isEmpty(getProp("ro.product.linktv"));
    }

    public static boolean isCommercial() {
        String model = getDeviceModel();
        return model.contains("MR") || model.contains("MZ");
    }

    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public static boolean isLowQualityDevice() {
        ActivityManager am = (ActivityManager) sApp.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return am.isLowRamDevice() || (info.totalMem > 0 && info.totalMem < 2L * 1024 * 1024 * 1024);
    }

    /**
     * Virtual scenes need face detection and matting, which low-end devices can't carry.
     */
    public static boolean supportVR() {
        return !isLowQualityDevice();
    }

    /**
     * match is a regex over the whole lowercased Build.DEVICE.
     */
    public static boolean matchDevice(String match) {
        return ("" + Build.DEVICE).toLowerCase(Locale.ROOT).matches(match);
    }

    private static boolean modelHas(String part) {
        return getDeviceModel().contains(part);
    }

    /**
     * The platform code a meeting box writes to ro.product.hitdeviceprefix; "" elsewhere.
     */
    public static String getMeetingBoxFc() {
        return isMeetingBox() ? ("" + Build.HARDWARE) : "";
    }

    /**
     * The start-up check that this is a genuine build on its device: the APK's signing
     * certificate must be the one of its device family (SignCheckUtil picks the VHD ones by the same
     * VHD-library test as the caller's isVhd); otherwise the app kills itself two seconds later.
     */
    public static boolean checkDeviceLegal(boolean isVhd) {
        boolean legal = SignCheckUtil.check();
        Log.i(TAG, "checkDeviceLegal, vhd:" + isVhd + ", legal:" + legal);
        return legal;
    }

    // ---- system properties and small system calls ----

    public static void setProp(String key, String value) {
        try {
            SystemProperties.set(key, value);
        } catch (Throwable e) {
            Log.e(TAG, "setProp error:" + key, e);
        }
    }

    public static String getProp(String key) {
        try {
            return SystemProperties.get(key);
        } catch (Throwable e) {
            Log.e(TAG, "getProp error:" + key, e);
            return "";
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * True while one of this app's screens is on top.
     */
    public static boolean isTaskTop() {
        return AppExitManager.getInstance().isTopActivity(sApp, getPkgName());
    }

    public static void killSelf() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void cleanAppData() {
        ActivityManager am = (ActivityManager) sApp.getSystemService(Context.ACTIVITY_SERVICE);
        am.clearApplicationUserData();
    }

    /**
     * The IMtgSignal the meeting signalling runs on.
     */
    public static IMtgSignal getSignal() {
        return IMtgSignal.getMtgSinalInstance();
    }

    // ---- app and device identity ----

    public static String getPkgName() {
        return sApp.getPackageName();
    }

    private static PackageInfo getPackageInfo() {
        try {
            return sApp.getPackageManager().getPackageInfo(sApp.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? "0" : String.valueOf(info.getLongVersionCode());
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppName() {
        return String.valueOf(sApp.getApplicationInfo().loadLabel(sApp.getPackageManager()));
    }

    /**
     * The distribution channel from the manifest's CHANNEL meta-data, "" without one.
     */
    public static String getChannelValue() {
        try {
            ApplicationInfo info = sApp.getPackageManager().getApplicationInfo(sApp.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get("CHANNEL");
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isInstalled(String pkg) {
        try {
            sApp.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getDeviceModel() {
        String model = getProp("ro.product.hisense.model");
        return TextUtils.isEmpty(model) ? ("" + Build.MODEL) : model;
    }

    public static String getPhoneModel() {
        return "" + Build.MODEL;
    }

    /**
     * A stable id for this device: MD5 of the Android id and serial, 32 upper-case hex digits.
     */
    public static synchronized String getDeviceId() {
        if (sDeviceId == null) {
            String androidId = Settings.Secure.getString(sApp.getContentResolver(), Settings.Secure.ANDROID_ID);
            String seed = androidId + "|" + getProp("ro.serialno") + "|" + Build.MODEL;
            try {
                byte[] md5 = MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                for (byte b : md5) sb.append(String.format("%02X", b));
                sDeviceId = sb.toString();
            } catch (Exception e) {
                return seed;
            }
        }
        return sDeviceId;
    }

    /**
     * Integrated meeting terminals count as Android all-in-ones, other TVs as Android TV.
     */
    public static int getDeviceType() {
        if (!sIsTv) {
            return isNotPad() ? Parameter.DeviceType.AndroidPhone : Parameter.DeviceType.AndroidPAD;
        }
        return isVhd() || isRk3588() || isUT() || isDahua() ? Parameter.DeviceType.AndroidIntegrated
                : Parameter.DeviceType.AndroidTV;
    }

    public static String createUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- network ----

    /**
     * Sets up the app's HTTP stack: a response cache and the HTTP DNS (keyed by this
     * device and version). Run again once the device id is known.
     */
    public static void initHttp() {
        java.io.File cacheDir = sApp.getCacheDir();
        HttpConfig config = HttpManager.obtainHttpConfig()
                .setCache(new java.io.File(cacheDir, "http"), 10L * 1024 * 1024)
                .setHttpDns(true, getDeviceId(), new java.io.File(cacheDir, "gslb"),
                        getVersionCode(), getVersionName(), getPkgName(), "");
        HttpManager.setupHttpApi(config);
    }

    public static String getHttpDnsTag() {
        return sHttpDnsTag;
    }

    public static void setHttpDnsTag(String tag) {
        sHttpDnsTag = TextUtils.isEmpty(tag) ? DEFAULT_HTTP_DNS_TAG : tag;
    }

    /**
     * The server environment follows the HTTP DNS tag: SIT and UT are test environments, any other
     * tag is the public online one.
     */
    public static int getHttpEnv() {
        switch (sHttpDnsTag) {
            case "SIT":
                return Parameter.Env.SIT;
            case "UT":
                return Parameter.Env.UT;
            default:
                return Parameter.Env.Online;
        }
    }

    /**
     * The first IPv4 address of an interface whose name starts with prefix, or null.
     */
    public static InterfaceAddress getIfAddress(String prefix) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.getName().startsWith(prefix) || !ni.isUp()) continue;
                for (InterfaceAddress address : ni.getInterfaceAddresses()) {
                    if (address.getAddress() instanceof Inet4Address) {
                        return address;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getIfAddress error:" + prefix, e);
        }
        return null;
    }

    private static String ipOf(String... prefixes) {
        for (String prefix : prefixes) {
            InterfaceAddress address = getIfAddress(prefix);
            if (address != null) return address.getAddress().getHostAddress();
        }
        return "";
    }

    /**
     * The IPv4 address of the wired or wireless connection, or "".
     */
    public static String getNetIp() {
        return ipOf("eth", "wlan0", "wlan");
    }

    /**
     * The IPv4 address of this device's own hotspot, or "".
     */
    public static String getApIp() {
        return ipOf("ap", "softap", "wlan1", "swlan");
    }

    private static String macOf(String name) {
        try {
            NetworkInterface ni = NetworkInterface.getByName(name);
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null) return "";
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) sb.append(':');
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getWiFiMac() {
        return macOf("wlan0");
    }

    public static String getEthernetMac() {
        return macOf("eth0");
    }

    public static boolean ping(String host, int timeoutMs) {
        try {
            return InetAddress.getByName(host).isReachable(timeoutMs);
        } catch (Exception e) {
            Log.w(TAG, "ping " + host + " failed: " + e.getMessage());
            return false;
        }
    }

    private static final Map<HiCloudRTCBase.NetworkQuality, Integer> NET_LEVELS =
            new EnumMap<>(HiCloudRTCBase.NetworkQuality.class);

    static {
        NET_LEVELS.put(HiCloudRTCBase.NetworkQuality.Disconnect, 0);
        NET_LEVELS.put(HiCloudRTCBase.NetworkQuality.Vbad, 1);
        NET_LEVELS.put(HiCloudRTCBase.NetworkQuality.Bad, 2);
        NET_LEVELS.put(HiCloudRTCBase.NetworkQuality.Poor, 3);
        NET_LEVELS.put(HiCloudRTCBase.NetworkQuality.Good, 4);
        NET_LEVELS.put(HiCloudRTCBase.NetworkQuality.Excellent, 5);
        NET_LEVELS.put(HiCloudRTCBase.NetworkQuality.Unknown, 5);
    }

    /**
     * The image level of the network-status icon: 0 disconnected, 1 very bad up to 5 excellent;
     * Unknown shows as excellent, as its text does.
     */
    public static int getNetStatusLevel(HiCloudRTCBase.NetworkQuality quality) {
        Integer level = quality == null ? null : NET_LEVELS.get(quality);
        return level == null ? 5 : level;
    }

    // ---- audio, camera, storage, windows ----

    public static int getTvAudioSource() {
        return MediaRecorder.AudioSource.MIC;
    }

    /**
     * Opens the ALSA capture card: the HDMI-in card on RK3588, the built-in mic card elsewhere.
     */
    public static boolean alsaOpen() {
        try {
            return TinyAlsaJni.openCard(isRk3588() ? TinyAlsaJni.RK3588_HDMI_IN : TinyAlsaJni.K3G_BUILT_IN, 48000, 2);
        } catch (Throwable e) {
            Log.e(TAG, "alsaOpen error", e);
            return false;
        }
    }

    /**
     * How many camera ids the device reports with no camera attached (its HDMI-in shows as one on
     * VHD-T before the T632 and on RK3588); the first real camera has this index.
     */
    public static int noCameraCount() {
        return (isVhdT() && !isT632()) || isRk3588() ? 1 : 0;
    }

    /**
     * Whether the camera faces the user; null asks about the first real camera.
     */
    public static boolean isFrontCamera(Integer cameraId) {
        int id = cameraId == null ? noCameraCount() : cameraId;
        if (id < 0 || id >= Camera.getNumberOfCameras()) {
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * The most video windows one screen shows: the 4x4 grid on VHD, 3x3 elsewhere.
     */
    public static int maxWindow() {
        return isVhd() ? 16 : 9;
    }

    public static long getExternalAvailableSize() {
        try {
            return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Minutes of cloud recording that fit in free space, given in hundredths of a MB as the space
     * text (CommonUtils.getSpaceShow) reads it; a recording takes about 7.5 MB a minute (1 Mbit/s).
     */
    public static String getCloudRecordDuration(long free) {
        long minutes = (long) (free / 100f / 7.5f);
        return String.valueOf(minutes);
    }

    public static Rect getGlobalRect(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect;
    }

    public static String getAssetFile(String name) {
        try (InputStream in = sApp.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "getAssetFile error:" + name, e);
            return "";
        }
    }

    public static Bitmap createQRCode(String content, int width, int height) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            Log.e(TAG, "createQRCode error", e);
            return null;
        }
    }

    // ---- diagnostics ----

    /**
     * The caller's call chain, nearest first, as "Class.method:line<-...".
     */
    public static String getCallStack() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        StringBuilder sb = new StringBuilder();
        for (int i = 2; i < stack.length && i < 8; i++) {
            if (sb.length() > 0) sb.append("<-");
            String cls = stack[i].getClassName();
            sb.append(cls.substring(cls.lastIndexOf('.') + 1)).append('.').append(stack[i].getMethodName())
                    .append(':').append(stack[i].getLineNumber());
        }
        return sb.toString();
    }

    public static String getThreadsInfo() {
        Map<Thread, StackTraceElement[]> all = Thread.getAllStackTraces();
        StringBuilder sb = new StringBuilder("threads:").append(all.size());
        for (Map.Entry<Thread, StackTraceElement[]> e : all.entrySet()) {
            Thread t = e.getKey();
            sb.append('\n').append(t.getName()).append(' ').append(t.getState());
            StackTraceElement[] st = e.getValue();
            if (st.length > 0) sb.append(" at ").append(st[0]);
        }
        return sb.toString();
    }

    public static String getMemUsageInfo() {
        Runtime rt = Runtime.getRuntime();
        StringBuilder sb = new StringBuilder();
        sb.append("java max:").append(rt.maxMemory() >> 20).append("M total:").append(rt.totalMemory() >> 20)
                .append("M free:").append(rt.freeMemory() >> 20).append('M');
        sb.append(" native:").append(Debug.getNativeHeapAllocatedSize() >> 20).append('M');
        if (sApp != null) {
            ActivityManager am = (ActivityManager) sApp.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            sb.append(" sys avail:").append(info.availMem >> 20).append("M low:").append(info.lowMemory);
        }
        return sb.toString();
    }
}
