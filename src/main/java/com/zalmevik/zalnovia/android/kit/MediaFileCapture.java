/*
 * Feeds a video file into WebRTC as if it were a camera. A MediaExtractor reads samples of the
 * file's first video track, HiCloudDecoder pulls them through onInputData and renders onto a
 * Surface built from the SurfaceTextureHelper's texture, and the helper's frames go straight to
 * the CapturerObserver. initialize must come before startCapture, since starting uses both the
 * helper and the observer. The extractor, loopTimes and totalDuration are shared by the start path
 * and the decoder callbacks, and stopFileCapture resets all three. At each end of file the
 * FileListener decides whether to loop the same file or switch, and changeCaptureFormat reopens
 * with a newly requested file.
 */
package com.zalmevik.zalnovia.android.kit;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.zalmevik.zalnovia.android.kit.engine.vdec.SimulcastVideoEncoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;

public class MediaFileCapture implements VideoCapturer, HiCloudDecoder.DecoderCallback {
    private static final String TAG = "MediaFileCapture";
    private final FileListener fileListener;
    private MediaExtractor extractor = null;
    /**
     * Cleared for good once the listener reports the file repeated, so later starts stop setting a
     * dump file.
     */
    private boolean testDump;
    /**
     * Count of completed passes over the current file; it scales the timestamp offset in
     * onInputData.
     */
    private long loopTimes = 0L;
    /**
     * Duration of the selected video track in microseconds, or 0 when the format lacks it, in
     * which case looping adds no offset.
     */
    private long totalDuration = 0L;
    private CapturerObserver capturerObserver;
    private SurfaceTextureHelper surfaceTextureHelper;//for output
    private final HiCloudDecoder decoder = new HiCloudDecoder(true);

    public MediaFileCapture(@NonNull FileListener fileListener, boolean dump) {
        this.fileListener = fileListener;
        this.testDump = dump;
        HiCloudLog.d(TAG, "MediaFileCapture:" + fileListener + ",dump:" + dump);
    }

    @Override
    public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {
        this.capturerObserver = observer;
        this.surfaceTextureHelper = helper;
        HiCloudLog.d(TAG, "initialize:" + observer + ",surfaceTextureHelper:" + helper);
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        startCapture(true);
    }

    private void startCapture(boolean fireChannelOpen) {
        // Guards against a second start: while the decoder runs, nothing is reopened and the
        // observer is not notified again.
        if (!decoder.isStarted()) {//start if not started yet
            boolean started = startFileCapture();
            // onCapturerStarted is posted to the helper's handler only after a successful start
            // with fireChannelOpen set; changeCaptureFormat passes false.
            if (fireChannelOpen && started) {
                surfaceTextureHelper.getHandler().post(() -> {
                    capturerObserver.onCapturerStarted(true);//FIXME: here, always true?
                });
            }
        } else {
            HiCloudLog.w(TAG, "startCapture already started");
        }
    }

    @Override
    public void stopCapture() {
        HiCloudLog.d(TAG, "stopCapture");
        stopFileCapture();

        // Posted to the helper's handler, so the observer hears of the stop on that thread after
        // the decoder and extractor are already released.
        this.surfaceTextureHelper.getHandler().post(() -> {
            this.capturerObserver.onCapturerStopped();
        });
        HiCloudLog.d(TAG, "stopCapture done");
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        HiCloudLog.d(TAG, "ignore changeCaptureFormat:" + width + "x" + height + "@" + framerate);
        // The requested size and rate are not applied: the file is closed and reopened from the
        // start with the loop count reset, and no new onCapturerStarted is sent.
        stopFileCapture();
        startCapture(false);
    }

    @Override
    public void dispose() {
        this.surfaceTextureHelper.getHandler().post(() -> {
            this.capturerObserver = null;
        });
        this.surfaceTextureHelper = null;

    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    private boolean startFileCapture() {
        List<MediaFormat> trackInfos = splitFile();
        //find valid video format
        if (trackInfos != null && trackInfos.size() > 0) {
            MediaFormat format = null;
            // Takes the first track whose MIME type contains "video"; tracks with no MIME are
            // skipped, so an audio-only file leaves format null.
            for (MediaFormat t : trackInfos) {
                String mime = t.getString(android.media.MediaFormat.KEY_MIME);
                HiCloudLog.i(TAG, "mime:" + mime);
                if (TextUtils.isEmpty(mime) || !mime.contains("video")) {
                    continue;
                }
                format = t;
                break;
            }

            if (format != null) {
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    totalDuration = format.getLong(MediaFormat.KEY_DURATION);
                }
                HiCloudLog.i(TAG, "resolution:" + format.getInteger(MediaFormat.KEY_WIDTH) + "x" + format.getInteger(MediaFormat.KEY_HEIGHT) + ",totalDuration:" + totalDuration);
                // The track index is the format's position in the list built by splitFile.
                extractor.selectTrack(trackInfos.indexOf(format));

                surfaceTextureHelper.startListening(videoFrame -> capturerObserver.onFrameCaptured(videoFrame));
                decoder.startDecoder(format, new Surface(surfaceTextureHelper.getSurfaceTexture()), this);
                return true;
            }
        }
        // Releasing here lets a later start open a file again, since splitFile refuses while an
        // extractor exists.
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        return false;
    }

    private List<MediaFormat> splitFile() {
        List<MediaFormat> formats = new ArrayList<>();
        String fileName = fileListener.onFileRequest();
        // A null or empty name, or an extractor left open by an earlier start, yields an empty
        // list.
        if (TextUtils.isEmpty(fileName) || extractor != null) {
            HiCloudLog.w(TAG, "no available file or wrong state");
        } else {
            HiCloudLog.d(TAG, "startCapture:" + fileName);
            try {
                //create MediaExtractor by testfile name
                extractor = new MediaExtractor();
                extractor.setDataSource(fileName);

                //get file format
                int trackCount = extractor.getTrackCount();
                HiCloudLog.i(TAG, "track count:" + trackCount);
                for (int i = 0; i < trackCount; ++i) {
                    MediaFormat trackFormat = extractor.getTrackFormat(i);
                    if (trackFormat != null) formats.add(trackFormat);
                }

                if (testDump) {//for record H.264 file
                    // The dump name swaps the last extension for .264, e.g. /sdcard/clip.mp4 gives
                    // /sdcard/clip.264; a name with no dot, or only a leading dot, is not dumped.
                    int pos = fileName.lastIndexOf(".");
                    if (pos > 0) {
                        String dumpName = fileName.substring(0, pos) + ".264";
                        HiCloudLog.d(TAG, "start dump:" + dumpName);
                        SimulcastVideoEncoder.nativeSetDumpFile(dumpName);
                    }
                }
            } catch (IOException e) {
                // Only setDataSource throws here, before any format is added, so a failed open
                // returns an empty list and leaves the extractor null.
                HiCloudLog.e(TAG, "can not open file:" + fileName + ",exception:" + e);
                extractor.release();
                extractor = null;
            }
        }
        return formats;
    }

    private void stopFileCapture() {
        // Resetting the loop state means a later start restarts timestamps from the file's own
        // sample times.
        decoder.stopDecoder();
        loopTimes = 0L;
        totalDuration = 0L;

        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        surfaceTextureHelper.stopListening();
    }

    @Override
    public void onInputData(ByteBuffer inputBuffer, MediaCodec.BufferInfo info) {
        // Timestamps keep rising across loops: each sample time is offset by loopTimes ×
        // totalDuration, e.g. in a 10000000 µs file a sample at 2000000 µs in the second pass
        // (loopTimes 1) gets 12000000 µs. The extractor is advanced after each read so the next
        // call gets the next sample.
        if (inputBuffer != null && info != null) {
            //according to loop times, increase timestamp
            info.presentationTimeUs = extractor.getSampleTime() + loopTimes * totalDuration;
            //read sample data
            info.size = extractor.readSampleData(inputBuffer, 0);

            //advance extractor to next sample
            extractor.advance();
        } else {
            HiCloudLog.e(TAG, "onInputData bad parameters, inputBuffer:" + inputBuffer + ",info:" + info);
        }
    }

    @Override
    public void onFormatChanged(int width, int height) {
        // dispose clears the helper, so a format change arriving after dispose is ignored.
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.setTextureSize(width, height);
        }
    }

    @Override
    public boolean onDecodeDone() {
        // Returns true to keep decoding the same file, which happens only when the listener does
        // not ask for a switch.
        boolean continueFile = false;
        if (fileListener != null) {
            continueFile = !fileListener.onFileSwitch();//if switch file, not continue this file
            // Once the listener reports the file repeated, dumping is turned off for this and any
            // later start.
            if (fileListener.onFileRepeated()) {//not record H.264 any more
                testDump = false;
                SimulcastVideoEncoder.nativeSetDumpFile("");
                HiCloudLog.d(TAG, "need not dump any more");
            }
        }
        // loopTimes rises before seeking back, so the next sample's timestamp follows on from the
        // last pass; SEEK_TO_PREVIOUS_SYNC lands on the sync sample at or before the start.
        if (continueFile) {//still continue this file
            this.loopTimes++;
            HiCloudLog.d(TAG, "onDecodeDone to loop:" + this.loopTimes);
            //set extractor position to file begin
            this.extractor.seekTo(0L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }
        return continueFile;
    }

    /**
     * Supplies the path to open (null or empty means none) and answers, at each end of file,
     * whether to switch files and whether the file has now been repeated.
     */
    public interface FileListener {
        String onFileRequest();

        boolean onFileRepeated();

        boolean onFileSwitch();
    }
}
