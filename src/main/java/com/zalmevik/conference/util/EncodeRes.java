/*
 * Defines video encode presets as width, height, frame rate and minimum and maximum bitrate, and
 * flattens chosen presets into one int array, five values per preset, in the order they are added.
 */
package com.zalmevik.conference.util;

import java.nio.IntBuffer;

public enum  EncodeRes {
    R2160(3840, 2160, 15, 400000, 2000000),
    R1080(1920, 1080, 15, 400000, 1300000),
    R1080SHARE(1920, 1080, 15, 400000, 1800000),
    R1080H(1920, 1080, 15, 400000, 1500000),
    R720(1280, 720, 15, 400000, 1300000),
    R720H(1280, 720, 15, 400000, 1500000),
    R720P(1280, 720, 15, 450000, 1000000),
    R720SHARE(1280, 720, 15, 300000, 1700000),
    R540(960, 540, 15, 150000, 800000),
    R360(640, 360, 15, 150000, 600000),
    R180(320, 180, 15, 60000, 150000);

    private static final int LEN_PARAM = 5;

    int w;
    int h;
    int fps;
    int minBps;
    int maxBps;

    EncodeRes(int w, int h, int fps, int minBps, int maxBps) {
        this.w = w;
        this.h = h;
        this.fps = fps;
        this.minBps = minBps;
        this.maxBps = maxBps;
    }

    // 在数组末尾追加一组分辨率参数（宽、高、帧率、最小码率、最大码率）
    public static int[] addRes(int[] encodeArr, EncodeRes encodeRes) {
        // A new array five longer is built and the old values are copied to its front, so the
        // input array is left unchanged; null starts fresh. Example: addRes(null, R720) gives
        // [1280, 720, 15, 400000, 1300000], and adding R180 next puts its values at indexes 5 to
        // 9.
        int[] resArr;
        if (encodeArr == null) {
            resArr = new int[LEN_PARAM];
        } else {
            resArr = new int[encodeArr.length + LEN_PARAM];//原数组长度+5个属性值
            IntBuffer intBuffer = IntBuffer.wrap(resArr);
            intBuffer.put(encodeArr);
        }
        int offset = resArr.length - LEN_PARAM;
        resArr[offset++] = encodeRes.w;
        resArr[offset++] = encodeRes.h;
        resArr[offset++] = encodeRes.fps;
        resArr[offset++] = encodeRes.minBps;
        resArr[offset] = encodeRes.maxBps;

        return resArr;
    }
}
