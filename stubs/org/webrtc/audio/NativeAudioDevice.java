// Stand-in for the native half of the app's audio device module (library hicloud_sdk_android):
// the engine's recording and playout calls into the module's Java input and output proxies, made
// here by reflection as JNI would (their @CalledByNative members), and the data the native side
// takes in (recorded buffers, their level, 16 kHz mono speech data) or gives out (playout buffers,
// silence: nothing is decoded on this host). Shadows of the module's native methods create and
// find these by handle.
package org.webrtc.audio;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class NativeAudioDevice {
    private static final Map<Long, NativeAudioDevice> DEVICES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(0x1000);

    /**
     * Handles are counter values, starting at 0x1000 and stepping by 0x10, used only as keys into
     * DEVICES, where a native library would hand back the address of its module object.
     */
    private final long handle = NEXT_HANDLE.getAndAdd(0x10);
    private final Object input;
    private final Object output;
    private final int inputSampleRate;
    private final int outputSampleRate;
    private final int inputChannels;
    private final int outputChannels;
    private final Map<Object, ByteBuffer> recordBuffers = new ConcurrentHashMap<>();
    private final Map<Object, ByteBuffer> playoutBuffers = new ConcurrentHashMap<>();
    private final Map<Object, Long> playoutDue = new ConcurrentHashMap<>();
    private Object recordingSource;
    private Object playoutTrack;
    private volatile double recordedLevel;
    private volatile long recordedBytes;

    private NativeAudioDevice(Object input, Object output, int inputSampleRate, int outputSampleRate,
            boolean stereoInput, boolean stereoOutput) {
        this.input = input;
        this.output = output;
        this.inputSampleRate = inputSampleRate;
        this.outputSampleRate = outputSampleRate;
        this.inputChannels = stereoInput ? 2 : 1;
        this.outputChannels = stereoOutput ? 2 : 1;
    }

    /** Creates the native module; the proxies and their sources learn its handle. */
    public static long create(Object input, Object output, int inputSampleRate, int outputSampleRate,
            boolean stereoInput, boolean stereoOutput) {
        NativeAudioDevice device = new NativeAudioDevice(input, output, inputSampleRate, outputSampleRate,
                stereoInput, stereoOutput);
        DEVICES.put(device.handle, device);
        call(input, "setNativeObject", device.handle);
        call(output, "setNativeObject", device.handle);
        call(call(input, "getDefaultSource"), "setNativeObject", device.handle);
        call(call(input, "getCustomedSource"), "setNativeObject", device.handle);
        call(call(output, "getDefaultTrack"), "setNativeAudioTrack", device.handle);
        call(call(output, "getCustomedTrack"), "setNativeAudioTrack", device.handle);
        return device.handle;
    }

    public static NativeAudioDevice of(long handle) {
        return DEVICES.get(handle);
    }

    public static void release(long handle) {
        NativeAudioDevice device = DEVICES.remove(handle);
        if (device != null) {
            device.stopRecording();
            device.stopPlayout();
        }
    }

    private static Object call(Object target, String name, Object... args) {
        if (target == null) {
            return null;
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(name + " failed", e);
                    }
                }
            }
        }
        throw new IllegalStateException("no method " + name + " on " + target.getClass());
    }

    public synchronized void startRecording() {
        if (recordingSource != null) {
            return;
        }
        boolean custom = Boolean.TRUE.equals(call(input, "isCustomedSource"));
        Object source = call(input, custom ? "getCustomedSource" : "getDefaultSource");
        int frames = (Integer) call(source, "initRecording", inputSampleRate, inputChannels);
        if (frames > 0 && Boolean.TRUE.equals(call(source, "startRecording"))) {
            recordingSource = source;
        }
    }

    public synchronized void stopRecording() {
        if (recordingSource != null) {
            call(recordingSource, "stopRecording");
            recordingSource = null;
            recordedLevel = 0;
        }
    }

    /** The input proxy switched between its default and custom source. */
    public synchronized void setCustomSource(boolean custom) {
        if (recordingSource != null) {
            stopRecording();
            startRecording();
        }
    }

    public synchronized void startPlayout() {
        if (playoutTrack != null) {
            return;
        }
        boolean custom = Boolean.TRUE.equals(call(output, "isCustomedTrack"));
        Object track = call(output, custom ? "getCustomedTrack" : "getDefaultTrack");
        if (Boolean.TRUE.equals(call(track, "initPlayout", outputSampleRate, outputChannels, 1.0))
                && Boolean.TRUE.equals(call(track, "startPlayout"))) {
            playoutTrack = track;
        }
    }

    public synchronized void stopPlayout() {
        if (playoutTrack != null) {
            call(playoutTrack, "stopPlayout");
            playoutTrack = null;
        }
    }

    public synchronized void setCustomTrack(boolean custom) {
        if (playoutTrack != null) {
            stopPlayout();
            startPlayout();
        }
    }

    public void cacheRecordBuffer(Object source, ByteBuffer buffer) {
        recordBuffers.put(source, buffer);
    }

    /** The source filled its cached buffer with bytes of 16-bit PCM. */
    public void dataRecorded(Object source, int bytes) {
        ByteBuffer buffer = recordBuffers.get(source);
        if (buffer == null) {
            return;
        }
        ByteBuffer pcm = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        // Recorded audio goes no further than this: only its peak is kept, scaled so that 32767
        // gives 1.0 and capped so that -32768 also gives 1.0, along with a running byte count,
        // where an engine would process and send the audio.
        int peak = 0;
        for (int i = 0; i + 1 < bytes; i += 2) {
            peak = Math.max(peak, Math.abs(pcm.getShort(i)));
        }
        recordedLevel = Math.min(1.0, peak / 32767.0);
        recordedBytes += bytes;
    }

    /** Down-mixes the last recorded buffer to mono and resamples it to 16 kHz; bytes written. */
    public int mono16k(Object source, ByteBuffer out) {
        ByteBuffer buffer = recordBuffers.get(source);
        if (buffer == null) {
            return 0;
        }
        ByteBuffer pcm = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer dst = out.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int inFrames = pcm.capacity() / 2 / inputChannels;
        // The whole buffer capacity is read, not just the last recorded bytes, and each output
        // sample is the nearest earlier frame with its channels averaged, without filtering; e.g.
        // 960 stereo frames at 48 kHz give 320 frames, taken from input frames 0, 3, 6 and so on.
        int outFrames = Math.min(dst.capacity() / 2, (int) ((long) inFrames * 16000 / inputSampleRate));
        for (int i = 0; i < outFrames; i++) {
            int src = (int) ((long) i * inputSampleRate / 16000);
            int sum = 0;
            for (int ch = 0; ch < inputChannels; ch++) {
                sum += pcm.getShort((src * inputChannels + ch) * 2);
            }
            dst.putShort(i * 2, (short) (sum / inputChannels));
        }
        return outFrames * 2;
    }

    public void cachePlayoutBuffer(Object track, ByteBuffer buffer) {
        playoutBuffers.put(track, buffer);
    }

    /**
     * Fills the track's playout buffer, at the pace of real time as the engine's jitter buffer
     * does; no remote audio is decoded on this host, so silence.
     */
    public void getPlayoutData(Object track, int bytes) {
        long now = System.nanoTime();
        Long due = playoutDue.get(track);
        if (due != null && due > now) {
            try {
                Thread.sleep((due - now) / 1000000, (int) ((due - now) % 1000000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A call for 1920 bytes of 48 kHz stereo (480 frames) sets a 10 ms period, so the next
        // call for that track sleeps until this period has passed.
        long period = 1000000000L * bytes / 2 / outputChannels / outputSampleRate;
        playoutDue.put(track, Math.max(now, due == null ? now : due) + period);
        ByteBuffer buffer = playoutBuffers.get(track);
        if (buffer != null) {
            for (int i = 0; i < Math.min(bytes, buffer.capacity()); i++) {
                buffer.put(i, (byte) 0);
            }
        }
    }

    public double recordedLevel() {
        return recordedLevel;
    }

    public long recordedBytes() {
        return recordedBytes;
    }
}
