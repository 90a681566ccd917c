/*
 * Classifies NAL units and finds start codes in Annex B byte streams: getNalType takes the type
 * field from a NAL header byte for H.264 or H.265, isSPS, isPPS and isIDR compare it with the
 * per-codec constants, and KMPMatch finds a pattern such as marker0 or marker1 from a given
 * offset.
 */
package com.zalmezo.media.util;

public class H264Util {

    /**
     * Four-byte and three-byte start codes that come before NAL units.
     */
    public final static byte[] marker0 = new byte[]{0, 0, 0, 1};
    public final static byte[] marker1 = new byte[]{0, 0, 1};

    public static final int H264_NAL_SPS = 7;
    public static final int H264_NAL_PPS = 8;
    public static final int H264_NAL_IDR = 5;

    public static final int H265_NAL_SPS = 33;
    public static final int H265_NAL_PPS = 34;
    public static final int H265_NAL_IDR = 19;

    public static boolean isSPS(boolean codec_h264, byte head) {
        int header = getNalType(codec_h264, head);
        if (codec_h264) {
            return header == H264_NAL_SPS;
        } else {
            return header == H265_NAL_SPS;
        }
    }

    public static boolean isPPS(boolean codec_h264, byte head) {
        int header = getNalType(codec_h264, head);
        if (codec_h264) {
            return header == H264_NAL_PPS;
        } else {
            return header == H265_NAL_PPS;
        }
    }

    public static boolean isIDR(boolean codec_h264, byte head) {
        int header = getNalType(codec_h264, head);
        if (codec_h264) {
            return header == H264_NAL_IDR;
        } else {
            return header == H265_NAL_IDR;
        }
    }

    //KMP算法 字章匹配函数
    public static int KMPMatch(byte[] pattern, byte[] bytes, int start) {
        // Returns where the first complete match at or after start begins, or -1 if there is none.
        // On a mismatch, j falls back through the prefix table, so i never moves backwards. An
        // empty pattern throws inside computeLspTable.
        int j = 0;
        int[] next = computeLspTable(pattern);
        for (int i = start; i < bytes.length; i++) {
            while (j > 0 && bytes[i] != pattern[j]) {
                j = next[j - 1];
            }
            if (bytes[i] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) { // 成功匹配到字串
                return i - pattern.length + 1;
            }
        }
        return -1;
    }

    /**
     * lsp[i] is the length of the longest proper prefix of pattern[0..i] that is also its suffix;
     * marker0 gives [0,1,2,0].
     */
    private static int[] computeLspTable(byte[] pattern) {
        int[] lsp = new int[pattern.length];
        lsp[0] = 0;
        for (int i = 1; i < pattern.length; i++) {
            int j = lsp[i - 1]; // 此位置上字符串的最大前后缀长度
            while (j > 0 && pattern[i] != pattern[j]) {
                j = lsp[j - 1];
            }
            if (pattern[i] == pattern[j]) {
                j++;
            }
            lsp[i] = j;
        }
        return lsp;
    }

    public static int getNalType(boolean codec_h264, byte head) {
        // 5-bit NAL type for H.264, 6-bit NAL type for H.265
        if (codec_h264) {
            // For example, 0x67 gives 0x67 & 0x1f = 7, which is H264_NAL_SPS.
            return (head & 0xff) & 0x1f;
        } else {
            // For example, 0x42 gives (0x42 & 0x7e) >> 1 = 33, which is H265_NAL_SPS.
            return ((head & 0xff) & 0x7e) >> 1;
        }
    }
}
