/*
 * Provides an H.264 subclass of MediaEncoder that is fed either through a codec input surface or
 * through YUV byte arrays. genCodec builds the format from mWidth, mHeight and orientation, so
 * these must be set before prepare. Any input surface it creates is handed to the callback.
 */
package com.zalmevik.tv.videoconference.media.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;

import com.zalmevik.conference.engine.utils.LogUtil;

import java.io.IOException;

public class MediaVideoEncoder extends MediaEncoder {
    private static final String TAG = MediaVideoEncoder.class.getSimpleName();

    public Surface mSurface;
    public int mWidth, mHeight;
    private final boolean mUseSurface;
    public int orientation;

    public MediaVideoEncoder(IEncodeCallback callback, boolean useSurface, int width, int height) {
        // The base bit rate is unused here, because genCodec derives one from the frame size.
        super(callback, 0);
        mWidth = width;
        mHeight = height;
        mUseSurface = useSurface;
    }

    @Override
    protected void genCodec() throws IOException {
        mMediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mWidth, mHeight);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mUseSurface ?
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface :
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        if (Build.VERSION.SDK_INT >= 21) {
            // The two literals never match, so on API 21 and above buffer input always switches to
            // the flexible YUV 420 format.
            if (!mUseSurface && !TextUtils.equals("launcher", "vhd")) {
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            }
            mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
            // 1000000 / 30 = 33333 µs, one frame time at 30 fps.
            mediaFormat.setInteger(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, 1000000 / 30);
            mediaFormat.setInteger(MediaFormat.KEY_CAPTURE_RATE, 30);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            mediaFormat.setInteger(MediaFormat.KEY_ROTATION, orientation);
        }
        // The rate is 4 bits per pixel, so 1280x720 gives 3686400 bit/s.
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mWidth * mHeight * 4);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        LogUtil.i(TAG, "prepare encoder:", mediaFormat);
        mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        if (mUseSurface) {
            // This must happen between configure and start, and prepare calls start right after
            // genCodec.
            mSurface = mMediaCodec.createInputSurface();
        }
        LogUtil.i(TAG, "prepare encoder surface:", mSurface);
        if (mEncodeCallback != null && mSurface != null) {
            mEncodeCallback.onGenCodec(mSurface);
        }
    }

    @Override
    protected synchronized boolean encodeBuffer(byte[] data) {
        if (!mOpen) return false;
        // Surface frames reach the codec directly, so byte input is skipped and reported as
        // handled.
        if (mSurface != null) {
            return true;
        }
        return super.encodeBuffer(data);
    }

    @Override
    public synchronized void stopEncode() {
        super.stopEncode();
        //使用surface输入时，直接释放编码器
        if (mUseSurface) {
            // In surface mode encodeBuffer never queues the end-of-stream buffer, so drain would
            // never reach release by itself.
            release();
        }
    }
}
