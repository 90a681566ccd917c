/*
 * Static helpers that rewrite SDP text, scan raw PCM buffers for peak amplitude and read the
 * display rotation. Each SDP helper splits the text on CRLF, finds lines by prefix, edits entries
 * in that array and joins it back with a trailing CRLF. sdpCodec chains preferCodec, first for
 * audio and then for video, and resizeSsrc renumbers the simulcast and FID SSRCs. The two
 * maxAbsValue methods read little-endian samples of 16 and 32 bits.
 */
package com.zalmevik.zalnovia.android.kit;

import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * Returns null when neither step runs: audio is handled only for exactly "ISAC", and video
     * only when non-null. For example, audio "OPUS" with video null gives null, so callers must
     * handle that. When both steps run, the ISAC-rewritten SDP feeds the video step.
     */
    public static String sdpCodec(String sdp, String preferredAudioCodec, String preferredVideoCodec) {
        String sdpResult = null;
        if (preferredAudioCodec != null && preferredAudioCodec.equals("ISAC")) {
            sdpResult = preferCodec(sdp, "ISAC", true);
        }

        if (preferredVideoCodec != null) {
            String sdpValue = sdp;
            if (sdpResult != null) {
                sdpValue = sdpResult;
            }
            // Unknown or unmatched video names fall back to "VP8", and both H264 variants map to
            // "H264".
            sdpResult = preferCodec(sdpValue, getSdpVideoCodecName(preferredVideoCodec), false);
        }

        return sdpResult;
    }


    /**
     * Renumbers the simulcast, FID and ssrc lines so that every further layer uses
     * the first layer's ssrc plus a multiple of 1000.
     */
    public static String resizeSsrc(String sdp) {
        // Lines must be CRLF-separated, and the result always ends with a CRLF even if the input
        // did not.
        String[] lines = sdp.split("\r\n");

        String[] ssrcs = null;
        long[] simLineLong;

        // Only the first "a=ssrc-group:SIM " line is used. Without one, the SDP is returned
        // untouched.
        int mLineIndex = findSimulcastLine(lines);
        if (mLineIndex == -1) {
            HiCloudLog.d(TAG, "no simulcast line");
            return sdp;
        } else {
            ssrcs = lines[mLineIndex].split(" ");
            HiCloudLog.d(TAG, "ssrc size:" + ssrcs.length);

        }
        // split drops trailing empty tokens, so a SIM line with no SSRCs has length 1 and is left
        // alone.
        if (ssrcs.length > 1) {

            simLineLong = new long[ssrcs.length - 1];
            int i = 1;
            try {
                for (; i < ssrcs.length; i++) {
                    // A single non-numeric token aborts the whole rewrite, and the original sdp is
                    // returned.
                    simLineLong[i - 1] = Long.parseLong(ssrcs[i]);
                }
            } catch (NumberFormatException e) {
                HiCloudLog.e(TAG, "ssrc not numbers:" + ssrcs[i]);
                return sdp;
            }
        } else {
            HiCloudLog.w(TAG, "config simulcast line, but no ssrc:" + ssrcs.length);
            return sdp;
        }

        // Layer 0 keeps its SSRC and each later layer becomes base plus i*1000. For example,
        // "a=ssrc-group:SIM 111 222 333" becomes "a=ssrc-group:SIM 111 1111 2111".
        String newSsrc = ssrcs[0] + " " + ssrcs[1];
        for (int i = 1; i < simLineLong.length; i++) {
            simLineLong[i] = simLineLong[0] + i * 1000;
            newSsrc += (" " + simLineLong[i]);
        }

        HiCloudLog.d(TAG, "Change ssrc simulcast line from: " + lines[mLineIndex] + " to " + newSsrc);
        String line = newSsrc;
        lines[mLineIndex] = line;

        List<long[]> fidLongs = new ArrayList<>();
        // Every FID group line, in document order, is collected. The offset for each comes from
        // its position i among these lines, not from the SIM line.
        List<Integer> indices = findLinesWithMark("a=ssrc-group:FID ", lines);
        int fidSize = indices.size();
        HiCloudLog.d(TAG, "fid ssrc line size: " + fidSize);

        for (int i = 0; i < indices.size(); i++) {
            HiCloudLog.d(TAG, "fid ssrc line: " + i + " " + lines[indices.get(i)]);
            ssrcs = lines[indices.get(i)].split(" ");
            long[] longs = null;

            HiCloudLog.d(TAG, "fid ssrc line segment: " + ssrcs.length);
            if (ssrcs.length > 1) {
                longs = new long[ssrcs.length - 1];

                int j = 1;
                try {
                    for (; j < ssrcs.length; j++) {
                        longs[j - 1] = Long.parseLong(ssrcs[j]);
                    }
                } catch (NumberFormatException e) {
                    HiCloudLog.e(TAG, "fidLine ssrc not numbers:" + ssrcs[j]);
                    return sdp;
                }
            } else {
                // A FID line with no SSRC tokens is skipped and not added to fidLongs, but it
                // still takes up an index i.
                continue;
            }
            // The values parsed before rewriting are stored, because the ssrc-line pass below must
            // find lines by their old SSRCs.
            fidLongs.add(longs);

            // The first parsed FID group is the base, and later lines are rebuilt from it. With
            // base "FID 111 112", the second line "FID 222 223" becomes "FID 1111 1112".
            if (i > 0) {
                longs = fidLongs.get(0);
                String fidLine = "a=ssrc-group:FID";
                for (int j = 0; j < longs.length; j++) {
                    fidLine += (" " + (longs[j] + i * 1000));
                }
                HiCloudLog.d(TAG, "Change fid ssrc line from: " + lines[indices.get(i)] + " to " + fidLine);
                line = fidLine;
                lines[indices.get(i)] = line;
            }

        }

        // Renames the a=ssrc attribute lines of each later FID group to base plus i*1000. Groups
        // whose SSRC count differs from the base are left as they are.
        if (fidLongs.size() > 0) {
            long[] mSsrcLongs = fidLongs.get(0);
            if (mSsrcLongs != null) {

                for (int i = 1; i < fidLongs.size(); i++) {
                    long[] fidLongs1 = fidLongs.get(i);
                    if (fidLongs1 != null && fidLongs1.length == mSsrcLongs.length) {
                        for (int j = 0; j < mSsrcLongs.length; j++) {
                            // The trailing space keeps SSRC 222 from matching a line for 2223.
                            List<Integer> ssrcIndices = findLinesWithMark("a=ssrc:" + fidLongs1[j] + " ", lines);
                            for (Integer index : ssrcIndices) {
                                String[] ssrcLine = lines[index].split(" ");
                                // Only the SSRC token is replaced and the attributes after it are
                                // kept. For example, "a=ssrc:222 cname:x" becomes "a=ssrc:1111
                                // cname:x".
                                String newName = "a=ssrc:" + (mSsrcLongs[j] + i * 1000);
                                for (int k = 1; k < ssrcLine.length; k++) {
                                    newName += (" " + ssrcLine[k]);
                                }
                                HiCloudLog.d(TAG, "Change ssrc line from: " + lines[index] + " to " + newName);
                                line = newName;
                                lines[index] = line;
                            }

                        }
                    }
                }
            }
        }

        return joinString(Arrays.asList(lines), "\r\n", true);
    }

    /**
     * Returns a new SDP string with the given `codec` promoted to the preferred one in the m-line.
     */
    private static String preferCodec(String sdp, String codec, boolean isAudio) {
        String[] lines = sdp.split("\r\n");
        // Only the first m=audio or m=video line is reordered.
        int mLineIndex = findMediaDescriptionLine(isAudio, lines);
        if (mLineIndex == -1) {
            HiCloudLog.d(TAG, "No mediaDescription line, so can't prefer " + codec);
            return sdp;
        }

        //find the payload types of codec
        List<String> codecPayloadTypes = new ArrayList<>();
        // a=rtpmap:<payload> <encoding>/<clock rate> [/<encoding parameters>] like "a=rtpmap:111 opus/48000/2"
        Pattern pattern = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");
        Matcher matcher;
        for (String line : lines) {
            matcher = pattern.matcher(line);
            if (matcher.matches()) {
                codecPayloadTypes.add(matcher.group(1));
            }
        }

        if (codecPayloadTypes.isEmpty()) {
            HiCloudLog.d(TAG, "No payload types with name " + codec);
            return sdp;
        }

        String newLine = movePayloadTypesToFront(codecPayloadTypes, lines[mLineIndex]);
        // null means the m-line had no format tokens. The SDP is then returned unchanged.
        if (newLine == null) {
            return sdp;
        }
        HiCloudLog.d(TAG, "Change media description from: " + lines[mLineIndex] + " to " + newLine);
        lines[mLineIndex] = newLine;
        return joinString(Arrays.asList(lines), "\r\n", true);
    }

    /**
     * An empty input gives "". With ["a","b"], "\r\n" and true, the result is "a\r\nb\r\n".
     */
    private static String joinString(Iterable<? extends CharSequence> s, String delimiter, boolean delimiterAtEnd) {
        Iterator<? extends CharSequence> iter = s.iterator();
        if (!iter.hasNext()) {
            return "";
        }
        StringBuilder buffer = new StringBuilder(iter.next());
        while (iter.hasNext()) {
            buffer.append(delimiter).append(iter.next());
        }
        if (delimiterAtEnd) {
            buffer.append(delimiter);
        }
        return buffer.toString();
    }

    /**
     * Moves `payloadTypes` to the beginning of the media description `line`.
     * It returns null if the format of `line` is not right.
     * That is, if the `line` is not like: m=<media> <port> <proto> <fmt> ...
     */
    @Nullable
    private static String movePayloadTypesToFront(List<String> payloadTypes, String line) {
        // The format of media descriptions: m=<media type> <port> <proto> <fmt> ...
        final List<String> origLineParts = Arrays.asList(line.split(" "));
        // Three or fewer tokens means only media, port and protocol are present, with no payload
        // types.
        if (origLineParts.size() <= 3) {
            Log.e(TAG, "Wrong SDP media description format: " + line);
            return null;
        }
        final List<String> header = origLineParts.subList(0, 3);
        final List<String> unpreferredPayloadTypes = new ArrayList<>(origLineParts.subList(3, origLineParts.size()));
        // removeAll drops every occurrence, so no payload type ends up listed twice.
        unpreferredPayloadTypes.removeAll(payloadTypes);

        List<String> newLineParts = new ArrayList<>();
        newLineParts.addAll(header);
        // Payload types are inserted as given, even ones absent from the original m-line. For
        // example, "m=video 9 RTP/SAVPF 96 97 98" with ["98"] becomes "m=video 9 RTP/SAVPF 98 96
        // 97".
        newLineParts.addAll(payloadTypes);
        newLineParts.addAll(unpreferredPayloadTypes);

        return joinString(newLineParts, " ", false /* delimiterAtEnd */);
    }

    private static int findSimulcastLine(String[] sdpLines) {
        for (int i = 0; i < sdpLines.length; ++i) {
            if (sdpLines[i].startsWith("a=ssrc-group:SIM ")) {
                return i;
            }
        }
        return -1;
    }

    private static List<Integer> findLinesWithMark(String mark, String[] sdpLines) {
        List<Integer> indices = new ArrayList<>();
        // A null mark or null line array gives an empty list instead of throwing.
        if (mark == null || sdpLines == null) {
            return indices;
        }
        for (int i = 0; i < sdpLines.length; ++i) {
            if (sdpLines[i].startsWith(mark)) {
                indices.add(i);
            }
        }
        return indices;
    }

    // Finds the first line which begins with "m=audio", "m=video".
    private static int findMediaDescriptionLine(boolean isAudio, String[] sdpLines) {
        for (int i = 0; i < sdpLines.length; ++i) {
            if (isAudio) {
                if (sdpLines[i].startsWith("m=audio ")) {
                    return i;
                }
            } else {
                if (sdpLines[i].startsWith("m=video ")) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static String getSdpVideoCodecName(String videoCodec) {
        if (videoCodec == null) return "VP8";
        switch (videoCodec) {
            case "VP8":
                return "VP8";
            case "VP9":
                return "VP9";
            case "H264 High":
            case "H264 Baseline":
                return "H264";
        }
        return "VP8";
    }


    /**
     * length counts samples, not bytes, so bytes must hold at least 2*length entries or indexing
     * throws. A length of 0 returns 0.
     */
    public static short maxAbsValueW16(byte[] bytes, int length) {
        int vABS = 0;
        int vMAX = 0;
        int vSample = 0;

        for (int i = 0, j = 0; i < length; i++, j += 2) {
            // The low byte is taken unsigned, and the high byte is shifted and masked to 16 bits.
            // The cast to short then restores the sign. For example, bytes 0x00,0x80 give 0x8000,
            // which is -32768, with an absolute value of 32768.
            vSample = (bytes[j] & 0xff) | (bytes[j + 1] << 8 & 0xffff);
            vABS = Math.abs((short) vSample);
            if (vABS > vMAX) {
                vMAX = vABS;
            }
        }
        // Clamps the one out-of-range case, 32768, to 32767 so the short cast cannot wrap it to
        // -32768.
        vMAX = (vMAX <= Short.MAX_VALUE) ? vMAX : (Short.MAX_VALUE);

        return (short) vMAX;

    }

    /**
     * Reads length 32-bit little-endian samples, so bytes needs 4*length entries. The result is
     * the largest absolute value, and empty input gives 0.
     */
    public static int maxAbsValueW32(byte[] bytes, int length) {
        int vABS = 0;
        int vMAX = 0;
        int vLow = 0;
        int vSample = 0;

        for (int i = 0, j = 0; i < length; i++, j += 4) {
            vLow = (bytes[j] & 0xff)
                    | (bytes[j + 1] << 8 & 0xffff)
                    | (bytes[j + 2] << 16 & 0xffffff);
            // Masking with 0xffffffff keeps all 32 bits of an int, so the top byte is used as
            // shifted.
            vSample = vLow | (bytes[j + 3] << 24 & 0xffffffff);
            // Math.abs(Integer.MIN_VALUE) overflows back to a negative value, so that sample is
            // mapped to Integer.MAX_VALUE.
            vABS = (vSample == Integer.MIN_VALUE) ? Integer.MAX_VALUE : Math.abs(vSample);
            if (vABS > vMAX) {
                vMAX = vABS;
            }
        }
        vMAX = vMAX < Integer.MAX_VALUE ? vMAX : (Integer.MAX_VALUE);
        return vMAX;

    }

    /**
     * 画面旋转方向（Surface.ROTATION_*） 该值不是webrtc的角度 需要计算后才能使用
     *
     * @param context context
     * @return 画面旋转方向
     */
    public static int getDisplayRotation(@NonNull Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // If the window service or default display is unavailable, 0 is returned, which equals
        // Surface.ROTATION_0.
        if (wm == null) {
            return 0;
        }
        Display display = wm.getDefaultDisplay();
        if (display == null) {
            return 0;
        }
        return display.getRotation();
    }

}
