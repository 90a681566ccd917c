/*
 * Captures PCM audio from an AudioRecord source on a background thread and passes each chunk read,
 * with a timestamp, to a queue the caller supplies, optionally also writing it to a raw .pcm file.
 * startThread creates that thread, which sets its priority and opens and starts the recorder, then
 * reports 0 or -1 back through an Exchanger, so startThread blocks until capture has started or
 * failed. The loop runs while a volatile flag is set. stopThread clears the flag and waits up to
 * 500 ms while the thread closes the dump file and stops and releases the recorder.
 */
package com.zalmezo.media.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Build;
import android.os.Process;

import com.zalmezo.base.audio.AudioData;
import com.zalmezo.base.util.FileWriter;
import com.zalmezo.base.util.LogUtil;
import com.zalmezo.base.util.ThreadUtil;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Exchanger;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioRecorder {

    private static final String TAG = LogUtil.TAG;

    /**
     * The constructor always overwrites these defaults; mChannel goes to AudioRecord in its
     * channel-configuration argument.
     */
    private int mChannel = 1;
    private int mSampleRate = 48000;
    private int mSamplePrecision = AudioFormat.ENCODING_PCM_16BIT;
    private int mAudioSource = AudioSource.VOICE_COMMUNICATION;

    private LinkedBlockingQueue<AudioData> mAudioDataQueueOut = null;
    /**
     * Volatile because the caller's thread writes it and the record thread reads it on every loop
     * pass.
     */
    private volatile boolean mIsRecordRuning = false;
    private Thread mAudioRecodeThread = null;
    private int mThreadPriority = Process.THREAD_PRIORITY_DEFAULT;
    private boolean mDumpFile = false;
    private OutputStream mDumpOutputStream = null;
    public static final String DUMP_FILE_DIR = "/sdcard/vhd/audio/";
    /**
     * Holds at most three chunks; the dump thread polls it and writes each chunk to the dump file.
     */
    private LinkedBlockingQueue<byte[]> mBufQueueToDumpFile = new LinkedBlockingQueue<byte[]>(3);
    private volatile boolean mIsDumpRuning = false;
    private Thread mDumpFileThread = null;
    private AudioRecord mAudioRecord = null;

    public AudioRecorder(int channel, int sampleRate, int precision, int audioSource,
                         LinkedBlockingQueue<AudioData> audioDataQueueOut,
                         int threadPriority, boolean dumpFile) {
        mChannel = channel;
        mSampleRate = sampleRate;
        mSamplePrecision = precision;
        mAudioSource = audioSource;
        mAudioDataQueueOut = audioDataQueueOut;
        mThreadPriority = threadPriority;
        mDumpFile = dumpFile;
        // The rate is divided by 1000 with truncation, so channel 2, rate 44100, precision 2 and
        // source 1 give the suffix -2ch-44k-2bit-1src.pcm; the millisecond timestamp keeps names
        // from instances made in different milliseconds apart.
        if (mDumpFile) {
            // the dumped raw pcm can be played with e.g.: ffplay -f s16le -ac 2 -ar 48000 file.pcm
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS");
            String strBaseFileName = DUMP_FILE_DIR + "audio_rec_" + dateFormat.format(date)
                    + "-" + Build.MODEL ;
            String fileName = strBaseFileName + "-" + String.valueOf(mChannel) + "ch-"
                    + String.valueOf(mSampleRate / 1000) + "k-"
                    + String.valueOf(mSamplePrecision) + "bit-"
                    + String.valueOf(mAudioSource) + "src"
                    + ".pcm";
            // Every write and close below checks this stream for null, so if no stream is opened,
            // dumping is skipped.
            mDumpOutputStream = FileWriter.openFile(fileName);
        }
    }

    public int startThread() {
        LogUtil.i(TAG, "startThread ====> ");
        LogUtil.i(TAG, "channel:", mChannel
                , " sample rate:", mSampleRate
                , " sample precision:", mSamplePrecision
                , " audio source:", mAudioSource);
        mIsRecordRuning = true;
        // Both threads must call exchange: the record thread offers its status, and the caller
        // offers -1 and receives that status.
        final Exchanger<Integer> exchanger = new Exchanger<Integer>();
        mAudioRecodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, "start loop ====>");
                int readSize = 0;
                int bufSize = 0;
                LogUtil.i(TAG, "setThreadPriority:", mThreadPriority);
                Process.setThreadPriority(mThreadPriority);//Process类是android.os包下的
                {
                    int publicBufSize =
                            AudioRecord.getMinBufferSize(mSampleRate, mChannel, mSamplePrecision);
                    // Twice the platform minimum; this is also the read size, so each queued chunk
                    // holds at most bufSize bytes.
                    bufSize = publicBufSize * 2;
                    try {
                        mAudioRecord =
                                new AudioRecord(mAudioSource, mSampleRate, mChannel,
                                        mSamplePrecision, bufSize);
                        mAudioRecord.startRecording();
                    }catch (Exception e) {
                        // Releases a recorder that was built but failed to start, and closes the
                        // dump file, since the loop that would close it never runs.
                        if (mAudioRecord != null) {
                            mAudioRecord.release();
                            mAudioRecord = null;
                        }
                        if (mDumpOutputStream != null) {
                            FileWriter.closeFile(mDumpOutputStream);
                            mDumpOutputStream = null;
                        }
                        // Reports failure before returning so the caller blocked in startThread's
                        // exchange is released.
                        ThreadUtil.exchange(exchanger, -1);
                        return;
                    }
                    ThreadUtil.exchange(exchanger, 0);
                    // One read buffer is reused for every read, so each chunk is copied into its
                    // own array before it is queued.
                    byte[] audioBufRange = new byte[bufSize];
                    while (mIsRecordRuning) {
                        readSize = mAudioRecord.read(audioBufRange, 0, bufSize);
                        if (readSize > 0) {
                            // copy the raw pcm out of audioBufRange and queue it
                            AudioData audioData = new AudioData();
                            audioData.mTimestamp = System.currentTimeMillis();
                            audioData.mData = new byte[readSize];
                            System.arraycopy(audioBufRange, 0, audioData.mData, 0, readSize);
                            // offer does not block: when the queue is full the chunk is dropped
                            // with a warning, so a slow consumer loses audio instead of stalling
                            // capture.
                            if (!mAudioDataQueueOut.offer(audioData)) {
                                LogUtil.w(TAG, "mAudioDataQueueOut offer fail, size:", mAudioDataQueueOut.size());
                            }else {
                                LogUtil.v(TAG, "mAudioDataQueueOut offer size:", mAudioDataQueueOut.size());
                            }
                            if (mDumpOutputStream != null)
                                FileWriter.writeBytes(mDumpOutputStream, audioData.mData);
                        } else {
                            // A zero or negative read result is only logged and the loop keeps
                            // reading.
                            LogUtil.w(TAG, "read size:", readSize);
                        }
                        try {
                            // A 1 ms pause on each pass; an interrupt is printed and does not end
                            // the loop.
                            Thread.sleep(1);
                        }catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } // while (mIsRecordRuning) {
                    // Cleanup happens on this thread after the flag is cleared, so it runs only
                    // when stopThread has been called.
                    if (mDumpOutputStream != null) {
                        FileWriter.closeFile(mDumpOutputStream);
                        mDumpOutputStream = null;
                    }
                    mAudioRecord.stop();
                    mAudioRecord.release();
                    LogUtil.i(TAG, "end loop ====>");
                }
            }
        });
        // toString gives "class com.zalmezo.media.audio.AudioRecorder", and the substring keeps
        // ".AudioRecorder", dot included.
        String threadName = getClass().toString();
        int stridx = threadName.lastIndexOf('.');
        if (stridx > 0)
            threadName = threadName.substring(stridx);
        mAudioRecodeThread.setName(threadName);
        mAudioRecodeThread.start();
        // Blocks until the record thread reaches one of its exchange calls.
        int ret = (int)ThreadUtil.exchange(exchanger, -1);
        if (ret < 0) {
            // Clears the flag after a failed start, so later checks of it see the recorder as not
            // running.
            mIsRecordRuning = false;
            LogUtil.i(TAG, "startThread failed ====>");
        }else
            LogUtil.i(TAG, "startThread end ====>");
        return ret;
    }

    public void stopThread() {
        // If the thread has not ended within 500 ms, the reference is dropped anyway while the
        // thread finishes on its own.
        mIsRecordRuning = false;
        try {
            if (mAudioRecodeThread != null)
                mAudioRecodeThread.join(500);
        } catch (InterruptedException e) { e.printStackTrace(); }
        mAudioRecodeThread = null;
    }

    /**
     * Does nothing unless dumping was enabled; its thread polls the dump queue, writes each chunk,
     * pauses 1 ms, and closes the stream once the flag is cleared or the stream is null.
     */
    private void startDumpFile() {
        if (!mDumpFile)
            return;
        mIsDumpRuning = true;
        mDumpFileThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] pack;
                while (mIsDumpRuning && (mDumpOutputStream != null)) {
                    pack = mBufQueueToDumpFile.poll();
                    if (pack != null)
                        FileWriter.writeBytes(mDumpOutputStream, pack);
                    try {
                        Thread.sleep(1);
                    }catch (InterruptedException e) { e.printStackTrace(); }
                } // while (mIsDumpRuning)
                if (mDumpOutputStream != null) {
                    FileWriter.closeFile(mDumpOutputStream);
                    mDumpOutputStream = null;
                }
            }
        });
        String threadName = getClass().toString();
        int stridx = threadName.lastIndexOf('.');
        if (stridx > 0)
            threadName = threadName.substring(stridx);
        mDumpFileThread.setName(threadName);
        mDumpFileThread.start();
    }

    /**
     * Same pattern as stopThread: clear the flag, then wait up to 500 ms for the dump thread.
     */
    private void stopDumpFile() {
        if (!mDumpFile)
            return;
        mIsDumpRuning = false;
        try {
            if (mDumpFileThread != null)
                mDumpFileThread.join(500);
        } catch (InterruptedException e) { e.printStackTrace(); }
        mDumpFileThread = null;
    }
}
