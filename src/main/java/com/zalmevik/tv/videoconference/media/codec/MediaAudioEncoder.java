/*
 * Provides an AAC-LC subclass of MediaEncoder whose genCodec builds a 16 kHz mono codec. It adds a
 * second drain that puts the ADTS header from AudioEncoder in front of each output frame. The
 * framed packet goes to the encode callback. The attached muxer, once started, receives the
 * codec's own buffer without the header, carrying the rewritten timestamp.
 */
package com.zalmevik.tv.videoconference.media.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.tv.videoconference.media.MediaConst;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaAudioEncoder extends MediaEncoder {

    public MediaAudioEncoder(IEncodeCallback callback, int bitRate) {
        super(callback, bitRate);
    }

    @Override
    protected void genCodec() throws IOException {
        mMediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        // Fixed at 16 kHz mono so the output matches the ADTS header written in
        // drainWithAdtsHeader.
        MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 16000, 1);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // Input chunks may be up to twice MediaConst.AUDIO_MIN_BUF bytes.
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, MediaConst.AUDIO_MIN_BUF * 2);
        LogUtil.i(TAG, "prepare encoder:", mediaFormat);
        mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    public synchronized boolean drainWithAdtsHeader(){
        // This counts try-again timeouts over the whole call and is not reset when output arrives,
        // so the fourth 10 ms timeout returns true.
        int underCount = 0;
        try {
            int outputBufferIndex;
            while (mOpen) {
                outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mOutputBufferInfo, 1000 * 10);
                LogUtil.lv(TAG, "drain output buffer from ", outputBufferIndex);

                if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (++underCount > 3) {
                        return true;
                    }
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = mMediaCodec.getOutputFormat();
                    LogUtil.i(TAG, "drain new format > ", format);
                    // This returns false while the muxer still waits for another encoder's track.
                    // If addTrack gives -1, the loop simply continues.
                    if (mMuxer != null && (mTrackIndex = mMuxer.addTrack(format)) >= 0 && !mMuxer.start()) {
                        return false;
                    }
                }
                // Format-change and other negative codes loop again without touching a buffer.
                if (outputBufferIndex < 0) continue;

                int outBitsSize = mOutputBufferInfo.size;
                int outPacketSize = outBitsSize + 7;
                ByteBuffer outBuf = mMediaCodec.getOutputBuffers()[outputBufferIndex];
                outBuf.position(mOutputBufferInfo.offset);
                outBuf.limit(mOutputBufferInfo.offset + outBitsSize);
                LogUtil.lv(TAG, "drain output buffer << ", outBitsSize);

                byte[] packet = new byte[outPacketSize];
                AudioEncoder.addADTStoPacket(packet, outPacketSize);

                outBuf.get(packet, 7, outBitsSize);
                outBuf.clear();
                // The codec timestamp is replaced by wall-clock microseconds that never fall below
                // the previous output's time.
                mOutputBufferInfo.presentationTimeUs = getPTSUs();
                mPrevPTSU = mOutputBufferInfo.presentationTimeUs;
                if (mEncodeCallback != null) {
                    mEncodeCallback.onEncoded(packet);
                }
                if (mMuxer != null && mMuxer.started()) {
                    // outBuf was cleared above. The muxer reads the sample at mOutputBufferInfo's
                    // offset and size, so the file gets no ADTS header.
                    mMuxer.writeSampleData(mTrackIndex, outBuf, mOutputBufferInfo);
                }
                mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                if ((mOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.i(TAG, "drain output end <<");
                    // At end of stream, close clears mOpen, which ends the loop. A false result
                    // from stop means the muxer was not stopped by this call.
                    close();
                    if (mMuxer != null && !mMuxer.stop()) {
                        return false;
                    }
                    break;
                }
            }
            return true;
        } catch (Throwable th) {
            LogUtil.e(TAG, "drain error:", th);
            return false;
        }
    }
}
