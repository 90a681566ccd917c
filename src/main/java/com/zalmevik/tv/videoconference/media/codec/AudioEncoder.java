/*
 * Wraps an Android AAC-LC MediaCodec encoder that turns raw PCM byte arrays into ADTS-framed
 * packets for an EncodeListener. open configures and starts the codec, encode queues one chunk and
 * then drains all output ready at that moment, and close stops and releases the codec. encode
 * returns false unless open has succeeded. The static addADTStoPacket, also used by
 * MediaAudioEncoder, writes the 7-byte header in front of each packet.
 */
package com.zalmevik.tv.videoconference.media.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.zalmevik.conference.engine.utils.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioEncoder {
    private final static String TAG = AudioEncoder.class.getSimpleName();

    private boolean mIsOpened = false;

    private MediaCodec mMediaCodec;
    MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    private EncodeListener mEncodeListener;
    public AudioEncoder(EncodeListener encodeListener) {
        this.mEncodeListener = encodeListener;
    }

    public boolean open() {
        if (mIsOpened) return true;
        // Defaults are 16 kHz mono at 128 * 1024 = 131072 bit/s.
        return open(16000, 1, 128 * 1024);
    }
    public boolean open(int sampleRate, int channels, int bitRate) {
        LogUtil.i(TAG, "prepare audio encoder: " + sampleRate + ", " + channels);
        if (mIsOpened) return true;
        try {
            mMediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            LogUtil.i(TAG, "prepare encoder:" + mediaFormat);
            mMediaCodec.start();
            // This is set only after start succeeds, so encode and close ignore a codec that
            // failed during setup.
            mIsOpened = true;
        } catch (IOException e) {
            LogUtil.e(TAG, "prepare encoder error:", e);
            return false;
        } catch (RuntimeException e) {
            // A runtime failure in configure or start releases the partly built codec before
            // rethrowing, so a later open can retry.
            if (mMediaCodec != null) {
                mMediaCodec.release();
                mMediaCodec = null;
            }
            throw e;
        }
        LogUtil.i(TAG, "prepare audio encoder success");
        return true;
    }

    public void close() {
        LogUtil.i(TAG, "close audio encoder >");
        if (!mIsOpened) return;
        // The flag drops first, so encode calls made after this return false.
        mIsOpened = false;
        if (mMediaCodec != null) {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        }
        LogUtil.i(TAG, "close audio encoder <");
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    public synchronized boolean encode(byte[] data) {
        if (!mIsOpened) return false;
        try {
            // This waits up to 10000 µs for a free input buffer. If none frees up, this chunk is
            // not queued, but ready output is still drained below.
            int index = mMediaCodec.dequeueInputBuffer(1000 * 10);
            if (index >= 0) {
                ByteBuffer buffer = mMediaCodec.getInputBuffers()[index]; //获取待填充数据的空的输入缓冲区
                int length = data.length;
                buffer.clear();
                // Data longer than the buffer's capacity makes put throw, and the catch below then
                // returns false.
                buffer.put(data);
                buffer.limit(length);
                mMediaCodec.queueInputBuffer(index, 0, length, 0, 0);
                LogUtil.d(TAG, "encode input >> ", length);
            }

            // Any negative result, including the format-change and try-again codes, ends the loop.
            while ((index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 1000 * 10)) >= 0) {
                int outBitsSize = mBufferInfo.size;
                // For example, a 360-byte payload plus the 7 header bytes gives a 367-byte packet.
                int outPacketSize = outBitsSize + 7;
                ByteBuffer outBuf = mMediaCodec.getOutputBuffers()[index];
                outBuf.position(mBufferInfo.offset);
                outBuf.limit(mBufferInfo.offset + outBitsSize);

                byte[] packet = new byte[outPacketSize];
                addADTStoPacket(packet, outPacketSize);

                outBuf.get(packet, 7, outBitsSize);
                outBuf.clear();
                LogUtil.d(TAG, "encode output << ", outPacketSize);
                if (mEncodeListener != null) {
                    mEncodeListener.onFrameEncoded(packet);
                }
                mMediaCodec.releaseOutputBuffer(index, false);
            }
            return true;
        } catch (Throwable th) {
            LogUtil.e(TAG, "encode error:", th);
            return false;
        }
    }

    /**
     * The rate index and channel count are constants here and are not read from the codec format.
     * The 13-bit length spans bytes 3 to 5. For 367, byte 3 gets 367 >> 11 = 0, byte 4 gets (367 &
     * 0x7FF) >> 3 = 45, and the top of byte 5 gets (367 & 7) << 5 = 224. Lengths up to 8191 fit.
     */
    public static void addADTStoPacket(byte[] packet, int packetLen) {
        //profile = 2
        int freqIdx = 8;   //16000HZ
        int chanCfg = 1;   //channel
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        // Profile 2 is stored as 2 - 1 in the top two bits. With index 8 and one channel, this
        // byte is 64 + 32 + 0 = 96.
        packet[2] = (byte) (((2 - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    public interface EncodeListener {
        void onFrameEncoded(byte[] data);
    }
}
