/*
 * A bound service that records the screen and the device's audio output to an MP4 on the USB
 * drive. A client first asks for consent with requestRecord, then passes the result to
 * startRecord, which binds the service. onBind raises a foreground notification, obtains the
 * MediaProjection and calls startEncode. There, one muxer is shared by two encoders: a video
 * encoder whose input surface backs a virtual display of the screen, and an audio encoder fed by
 * an AudioRecorder. Unbinding through stopRecord lets the system destroy the service, and
 * onDestroy then releases the display, projection, encoders and recorder.
 */
package com.zalmevik.tv.videoconference.media;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.media.codec.MediaAudioEncoder;
import com.zalmevik.tv.videoconference.media.codec.MediaEncoder;
import com.zalmevik.tv.videoconference.media.codec.MediaMuxerWrapper;
import com.zalmevik.tv.videoconference.media.codec.MediaVideoEncoder;
import com.ju.lib.utils.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局录制服务
 */
public class ScreenRecorder extends Service {
    private static final String TAG = ScreenRecorder.class.getSimpleName();
    private static final String KEY_RESULT_CODE = "resultCode";
    private static final String KEY_MP_INTENT = "mpIntent";
    private static final String KEY_FILE_NAME = "fileName";
    public final static String DATE_FORMAT = "yyyy-MM-dd_HH-mm-ss";
    private ServiceBinder mBinder;
    private VirtualDisplay mVirtualDisplay;
    private MediaProjection mProjection;
    private MediaVideoEncoder mVideoEncoder;
    private MediaAudioEncoder mAudioEncoder;
    private AudioRecorder mAudioRecorder;
    private boolean mRecording;

    /**
     * @desc 获取MediaProjectionManager
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static MediaProjectionManager getManager() {
        return (MediaProjectionManager)
                BaseUtil.sApp.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * @desc 申请录屏权限
     */
    public static void requestRecord(Activity activity, int requestCode) {
        // The activity gets the user's answer in onActivityResult under requestCode; that
        // resultCode and data Intent are what startRecord expects.
        activity.startActivityForResult(getManager().createScreenCaptureIntent(), requestCode);
    }

    /**
     * @desc 开始录制
     */
    public static void startRecord(Activity activity, RecorderConnection connection,
                                   int resultCode, Intent intent, String fileName) {
        LogUtil.i(TAG, "startRecord:", activity);
        Intent serRecord = new Intent(activity, ScreenRecorder.class);
        serRecord.putExtra(KEY_RESULT_CODE, resultCode);
        serRecord.putExtra(KEY_MP_INTENT, intent);
        serRecord.putExtra(KEY_FILE_NAME, fileName);
        // The service is bound, not started, so it lives only while a client is bound;
        // BIND_AUTO_CREATE creates it on the first bind, and onBind reads these three extras.
        activity.bindService(serRecord, connection, BIND_AUTO_CREATE);
    }

    /**
     * @desc 结束录制
     */
    public static void stopRecord(Activity activity, RecorderConnection connection) {
        LogUtil.i(TAG, "stopRecord:", activity);
        // Once the last client unbinds, onUnbind drops the notification and the system destroys
        // the service, whose onDestroy stops recording.
        activity.unbindService(connection);
    }

    /**
     * @desc 设置前台服务
     */
    private void startForegroundNotification() {
        // Below API 26 no channel or foreground state is set up. The channel id is TAG, which is
        // the id stopForegroundNotification deletes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = getApplicationContext();
            Intent rtmIntent = new Intent(context, MeetingActivity.class);
            String id = TAG;
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, rtmIntent,
                    PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new NotificationCompat.Builder(context, id)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.tv_icon))
                    .setSmallIcon(R.drawable.tv_icon)
                    .setContentTitle(getString(R.string.ju_meet))
                    .setContentText(getString(R.string.screen_capturing))
                    .setContentIntent(pendingIntent)
                    .build();
            NotificationChannel channel = new NotificationChannel(id,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            // 1 << 4 is notification id 16; the binder's startNotification calls this again after
            // connecting and reposts under the same id.
            startForeground(1 << 4, notification);
        }
    }

    /**
     * @desc 停止前台服务
     */
    private void stopForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // true also removes the notification before its channel is deleted.
            stopForeground(true);
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.deleteNotificationChannel(TAG);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new ServiceBinder();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The notification is up before the projection is requested and before encoding starts.
        startForegroundNotification();

        // 获取参数
        int resultCode = intent.getIntExtra(KEY_RESULT_CODE, 0);
        Intent data = intent.getParcelableExtra(KEY_MP_INTENT);
        String fileName = intent.getStringExtra(KEY_FILE_NAME);

        LogUtil.i(TAG, "onStartCommand:", resultCode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With no file name nothing is recorded here; the open meeting screen, if any, is
            // asked to start local sharing instead, and the binder is still returned.
            if (TextUtils.isEmpty(fileName)) {
                MeetingActivity meetingActivity = AppExitManager.getInstance()
                        .find(MeetingActivity.class);
                if (meetingActivity != null) {
                    meetingActivity.openLocalShare(4, true);
                }
            } else {
                // 获取投影
                mProjection = getManager().getMediaProjection(resultCode, data);
                mProjection.registerCallback(new MediaProjection.Callback() {
                    @Override
                    public void onStop() {
                        LogUtil.i(TAG, "MediaProjection onStop");
                    }
                }, null);
                startEncode(fileName);

            }
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mBinder.stopNotification();
        // false means later binds are not delivered to onRebind.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRecord();
    }

    private void stopRecord() {
        LogUtil.i(TAG, "stopRecord");
        mRecording = false;
        // The virtual display is released first, so the screen stops feeding the encoder surface
        // before the projection and encoders stop. Each field may be null if startEncode returned
        // early or never ran.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mProjection != null) {
                mProjection.stop();
            }
        }
        if (mVideoEncoder != null) {
            mVideoEncoder.stopEncode();
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.stopEncode();
        }
        if (mAudioRecorder != null) {
            mAudioRecorder.stopRecord();
        }
    }

    private VirtualDisplay createVirtualDisplay(Surface surface) {
        // Returns null on API 21 and below, so the screen is mirrored only from API 22.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        DisplayMetrics metrics = getMetrics();
        LogUtil.i(TAG, "createVirtualDisplay:", metrics.widthPixels, "x", metrics.heightPixels);
        // The display takes the full physical size and density from getMetrics and renders into
        // the encoder's input surface.
        return mProjection.createVirtualDisplay("JuScreenRecorder", metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface,
                null, null);
    }

    private DisplayMetrics getMetrics() {
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics measures the whole display, system decoration areas included.
        manager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * @desc 开始录制
     */
    public void startEncode(String outputRootDir) {
        DisplayMetrics metrics = getMetrics();
        mVideoEncoder = new MediaVideoEncoder(new MediaEncoder.IEncodeCallback() {
            @Override
            public void onGenCodec(Surface surface) {
                // The encoder hands over its input surface through this callback, and the virtual
                // display is created only then.
                mVirtualDisplay = createVirtualDisplay(surface);
            }
        }, true, metrics.widthPixels, metrics.heightPixels);

        // The audio encoder needs no callback; its input comes from the AudioRecorder.
        mAudioEncoder = new MediaAudioEncoder(null, MediaConst.AUDIO_BITRATE);

        if (TextUtils.isEmpty(outputRootDir)) {
            // A generated name has the form Julinker_yyyy-MM-dd_HH-mm-ss.
            outputRootDir = getRecordName("Julinker");
        }
        // 文件夹路径，根据名称生成
        String outputDir = String.format("%s/%s/", UsbDriveReceiver.getUsbDrivePath(), outputRootDir);
        // 文件名称
        String fileName = getRecordName(outputRootDir.substring(0, outputRootDir.lastIndexOf('_')));
        String path = String.format("%s/%s.mp4", outputDir, fileName);
        File file = new File(path);
        // An existing file at the path is moved to the same name with 1 before .mp4, so the new
        // recording takes the original path.
        if (file.exists()) {
            // 目标文件存在，重命名
            File newFile = new File(String.format("%s/%s1.mp4", outputDir, fileName));
            file.renameTo(newFile);
        }
        MediaMuxerWrapper muxerWrapper;
        try {
            muxerWrapper = new MediaMuxerWrapper(path);
        } catch (IOException e) {
            // No file to write to: nothing is captured or encoded.
            return;
        }
        // Both encoders are registered with the muxer before prepare.
        muxerWrapper.addEncoder(mAudioEncoder);
        muxerWrapper.addEncoder(mVideoEncoder);
        muxerWrapper.prepare();

        mAudioRecorder = new AudioRecorder() {
            @Override
            public void onCaptured(byte[] data) {
                mAudioEncoder.encode(data);
            }
        };

        // The audio encoder is started with the recorder as its raw provider before capture
        // begins.
        mAudioEncoder.startEncode(mAudioRecorder);
        // REMOTE_SUBMIX captures what the device is playing, here as 44.1 kHz 16-bit stereo. That
        // is 4 bytes a frame, so each 2048-byte read holds 512 frames, about 11.6 ms.
        mAudioRecorder.startRecord(MediaRecorder.AudioSource.REMOTE_SUBMIX,
                44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);

        // The video encoder gets no raw provider; its input arrives through the surface given to
        // onGenCodec.
        mVideoEncoder.startEncode(null);
        // Drains video output until the encoder reports closed; that ends the thread. Each pass
        // holds the encoder's lock for its 10 ms wait, so the thread rests between passes and
        // stopEncode, which waits for that lock on the main thread, gets it at once.
        new Thread(() -> {
            while (mVideoEncoder.isOpen()) {
                mVideoEncoder.drain();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupt also ends the drain thread.
                    return;
                }
            }
        }).start();
        mRecording = true;
    }

    /**
     * @desc 获取文件名称
     */
    public static String getRecordName(String baseName) {
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat dataFormat = new SimpleDateFormat(DATE_FORMAT);
        return baseName + "_" + dataFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * @desc ServiceBinder
     */
    public class ServiceBinder extends Binder {
        /**
         * Lets a bound client in the same process raise or drop the foreground notification.
         */
        public void startNotification() {
            startForegroundNotification();
        }

        public void stopNotification() {
            stopForegroundNotification();
        }
    }

    /**
     * @desc RecorderConnection
     */
    public static class RecorderConnection implements ServiceConnection {
        ServiceBinder binder;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.i(TAG, "onServiceConnected:", name);
            // The cast holds only when the client runs in the service's process, where the IBinder
            // is the ServiceBinder itself.
            binder = (ServiceBinder) service;
            binder.startNotification();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system calls this when the connection is lost, for example when the service's
            // process dies, not on unbindService.
            LogUtil.i(TAG, "onServiceDisconnected:", name);
            if (binder != null) {
                binder.stopNotification();
                binder = null;
            }
        }
    }
}
