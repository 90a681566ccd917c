package com.zalmezo.media.util;

import android.graphics.Bitmap;

/**
 * The four frame formats are 4:2:0. One chroma sample covers a 2x2 block of luma, and output
 * pixels are opaque 32-bit colour ints.
 */
public class YUVUtil {
    public static final int YV12 = 0;
    public static final int I420 = 1;
    public static final int NV21 = 2;
    public static final int NV12 = 3;

    public static final int COLOR_MATRIX_BT601_LIMITED = 0;
    public static final int COLOR_MATRIX_BT601_FULL = 1;
    public static final int COLOR_MATRIX_BT709_LIMITED = 2;
    public static final int COLOR_MATRIX_BT709_FULL = 3;

    private static class RGB {
        public int r;
        public int g;
        public int b;
    }

    /**
     * A 4:2:0 frame is w*h luma bytes plus w*h/2 chroma bytes. For example, 640x480 gives 460800.
     * Unknown types give -1.
     */
    public static int getLength(int width, int height, int type) {
        int ySize = width * height;
        if (type == YUVUtil.YV12 || type == YUVUtil.I420 || type == YUVUtil.NV21 || type == YUVUtil.NV12){
            return ySize * 3 / 2;
        }else {
            return -1;
        }
    }


    /**
     * 色彩格式转换
     *
     * @param data 帧数据
     * @param w    帧宽
     * @param h    帧高
     * @return 返回YUYV格式数据
     */
    public static byte[] YV12ToYUYV(byte[] data, int w, int h) {
        int ySize = w * h;
        // YV12数据结构是 YYYY VV UU，U平面在V平面之后
        int uStartPos = ySize / 4 + ySize;
        int lineSize = w * 2;

        // YUYV uses 2 bytes per pixel, so a 4x4 frame needs 32 bytes.
        byte[] yuv422 = new byte[lineSize * h];

        int yindex, uindex, vindex, uvindex;
        int index11, index12, index21, index31;
        int outIndex, nextLineIndex;
        int iLine;

        for (iLine = 0; iLine < h / 2; iLine++) {
            yindex = iLine * 2 * w;
            uvindex = iLine * (w / 2);
            uindex = uStartPos + uvindex;
            // vindex is measured from ySize, the chroma plane that follows luma directly.
            vindex = uvindex + ySize;

            for (int iCol = 0; iCol < w / 2; iCol++) {
                //%%%%%%%%%%%%%%%%YUV数据转换成YUV422%%%%%%%%%%%%%%%%
                //在YUV中取 参加运算的YUV数据的位置索引
                outIndex = iLine * 2 * lineSize + iCol * 4;

                //Y的位置
                index11 = yindex + iCol * 2;
                index12 = index11 + 1;

                //U的位置
                index21 = uindex + iCol;

                //V的位置
                index31 = vindex + iCol;

                // Y1 U1 Y2 V1
                yuv422[outIndex] = data[index11];
                yuv422[outIndex + 1] = data[index21];
                yuv422[outIndex + 2] = data[index12];
                yuv422[outIndex + 3] = data[index31];

                // Y3 U2 Y4 V2
                nextLineIndex = outIndex + lineSize;
                yuv422[nextLineIndex] = data[index11 + w];
                yuv422[nextLineIndex + 1] = data[index21];
                yuv422[nextLineIndex + 2] = data[index12 + w];
                yuv422[nextLineIndex + 3] = data[index31];
            }
        }
        return yuv422;
    }

    /**
     * YUYV格式转换为BitMap
     *
     * @param data YUYV格式数据
     * @param w    帧宽
     * @param h    帧高
     * @return 返回BitMap
     */
    public static Bitmap YUYVToBitmap(byte[] data, int w, int h) {
        Bitmap image;
        RGB rgb;
        int rgbInt;
        int[] rgbInts = new int[w * h];

        int yindex;
        int index0, index1, index2, index3;

        for (int iY = 0; iY < h; iY++) {

            yindex = iY * w * 2;

            // iX steps through one Y U Y V group of 4 bytes, which holds two pixels that share the
            // same U and V.
            for (int iX = 0; iX < w * 2; iX += 4) {
                //%%%%%%%%%%%%%%%%YUV数据转换成RGB%%%%%%%%%%%%%%%%
                //在YUYV422中取 参加运算的YUV数据的位置索引
                //index0 index1 index2 index3

                //Y的位置
                index0 = yindex + iX;
                index2 = index0 + 2;// index0 + 1 is U

                //U的位置
                index1 = index0 + 1;

                //V的位置
                index3 = index0 + 3;

                //转换为RGB
                rgb = yuvToRGB(data[index0], data[index1], data[index3], COLOR_MATRIX_BT601_FULL);

                //bitmap的drawPoint要用 int颜色值　RGB值转为int值需 0xFF << 24整个数值变成负数
                rgbInt = 0xFF << 24 | rgb.r << 16 | rgb.g << 8 | rgb.b;

                // Each 4-byte group yields two pixels, so byte offset iX maps to pixel iX/2. Red
                // goes in bits 16-23 and blue in bits 0-7.
                rgbInts[iY * w + iX / 2] = rgbInt;

                //转换为RGB
                rgb = yuvToRGB(data[index2], data[index1], data[index3], COLOR_MATRIX_BT601_FULL);

                //bitmap的drawPoint要用 int颜色值　RGB值转为int值需 0xFF << 24整个数值变成负数
                rgbInt = 0xFF << 24 | rgb.r << 16 | rgb.g << 8 | rgb.b;

                rgbInts[iY * w + iX / 2 + 1] = rgbInt;
            }
        }

        image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        image.setPixels(rgbInts, 0, w, 0, 0, w, h);
        return image;
    }

    /**
     * YV12格式转换为BitMap
     *
     * @param data YV12格式数据
     * @param w    帧宽
     * @param h    帧高
     * @return 返回BitMap
     */
    public static Bitmap YV12ToBitmap(byte[] data, int w, int h, int yuvType) {
        Bitmap image;
        RGB rgb;
        int rgbInt;
        int[] rgbInts = new int[w * h];

        int yindex, uindex, vindex;
        int index0, index1, index2;

        //YV12数据结构是 YYYY VVUU 等
        int ySize = w * h;
        // Each chroma plane is ySize/4 bytes, so the second one starts at ySize*5/4.
        int uStartPos = ySize + ySize / 4;

        for (int iY = 0; iY < h; iY++) {
            yindex = iY * w;                //Y的开始位置
            // One chroma row of w/2 samples serves two luma rows. For example, with w=8, rows 2
            // and 3 both read chroma offset 4.
            uindex = iY / 2 * (w / 2);
            vindex = uindex + ySize;
            uindex += uStartPos;

            for (int iX = 0; iX < w; iX++) {
                //%%%%%%%%%%%%%%%%YUV数据转换成RGB%%%%%%%%%%%%%%%%
                //在YUV中取 参加运算的YUV数据的位置索引
                //Y的位置
                index0 = yindex + iX;
                //V的位置
                index1 = vindex + iX / 2;
                //U的位置
                index2 = uindex + iX / 2;

                //转换为RGB
                rgb = yuvToRGB(data[index0], data[index2], data[index1], yuvType);

                //bitmap的drawPoint要用 int颜色值　RGB值转为int值需 0xFF << 24整个数值变成负数
                rgbInt = 0xFF << 24 | rgb.r << 16 | rgb.g << 8 | rgb.b;

                // rgbInts has the same row layout as the luma plane, so the luma index doubles as
                // the pixel index.
                rgbInts[index0] = rgbInt;
            }
        }

        image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        image.setPixels(rgbInts, 0, w, 0, 0, w, h);
        return image;
    }

    /**
     * I420格式转换为BitMap
     *
     * @param data I420格式数据
     * @param w    帧宽
     * @param h    帧高
     * @return 返回BitMap
     */
    public static Bitmap I420ToBitmap(byte[] data, int w, int h, int yuvType) {
        Bitmap image;
        RGB rgb;
        int rgbInt;
        int[] rgbInts = new int[w * h];

        int yindex, uindex, vindex;
        int index0, index1, index2;

        //I420数据结构是 YYYY UUVV 等
        int ySize = w * h;
        // The second chroma plane starts at ySize*5/4, and the first starts right after luma.
        int vStartPos = ySize + ySize / 4;

        for (int iY = 0; iY < h; iY++) {
            yindex = iY * w;                //Y的开始位置
            vindex = iY / 2 * (w / 2);
            uindex = vindex + ySize;
            vindex += vStartPos;

            for (int iX = 0; iX < w; iX++) {
                //%%%%%%%%%%%%%%%%YUV数据转换成RGB%%%%%%%%%%%%%%%%
                //在YUV中取 参加运算的YUV数据的位置索引
                //Y的位置
                index0 = yindex + iX;
                //V的位置
                index1 = vindex + iX / 2;
                //U的位置
                index2 = uindex + iX / 2;

                //转换为RGB
                rgb = yuvToRGB(data[index0], data[index2], data[index1], yuvType);

                //bitmap的drawPoint要用 int颜色值　RGB值转为int值需 0xFF << 24整个数值变成负数
                rgbInt = 0xFF << 24 | rgb.r << 16 | rgb.g << 8 | rgb.b;

                rgbInts[index0] = rgbInt;
            }
        }

        image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        image.setPixels(rgbInts, 0, w, 0, 0, w, h);
        return image;
    }

    /**
     * NV21格式转换为BitMap
     *
     * @param data NV21格式数据
     * @param w    帧宽
     * @param h    帧高
     * @return 返回BitMap
     */
    public static Bitmap NV21ToBitmap(byte[] data, int w, int h, int yuvType) {
        Bitmap image;
        RGB rgb;
        int rgbInt;
        // Only the first w*h entries are written here and passed to setPixels.
        int[] rgbInts = new int[w * h * 3];

        int yindex, uindex;
        int index0, index1, index2;

        int uStartPos = w * h;

        for (int iY = 0; iY < h; iY++) {
            yindex = iY * w;                //Y的开始位置
            // An interleaved chroma row is w bytes long (w/2 byte pairs) and is shared by two luma
            // rows.
            uindex = iY / 2 * w;
            uindex += uStartPos;

            for (int iX = 0; iX < w; iX++) {
                //%%%%%%%%%%%%%%%%YUV数据转换成RGB%%%%%%%%%%%%%%%%
                //在YUV中取 参加运算的YUV数据的位置索引
                //Y的位置
                index0 = yindex + iX;

                //U的位置
                index1 = uindex + iX / 2 * 2 + 1;

                //V的位置
                index2 = uindex + iX / 2 * 2;

                //转换为RGB
                rgb = yuvToRGB(data[index0], data[index1], data[index2], yuvType);

                //bitmap的drawPoint要用 int颜色值　RGB值转为int值需 0xFF << 24整个数值变成负数
                rgbInt = 0xFF << 24 | rgb.r << 16 | rgb.g << 8 | rgb.b;

                rgbInts[index0] = rgbInt;
            }
        }

        image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        image.setPixels(rgbInts, 0, w, 0, 0, w, h);
        return image;
    }

    public static Bitmap NV12ToBitmap(byte[] data, int w, int h, int yuvType) {
        Bitmap image;
        RGB rgb;
        int rgbInt;
        int[] rgbInts = new int[w * h * 3];

        int yindex, uindex;
        int index0, index1, index2;

        int uStartPos = w * h;

        for (int iY = 0; iY < h; iY++) {
            yindex = iY * w;                //Y的开始位置
            uindex = iY / 2 * w;
            uindex += uStartPos;

            for (int iX = 0; iX < w; iX++) {
                //%%%%%%%%%%%%%%%%YUV数据转换成RGB%%%%%%%%%%%%%%%%
                //在YUV中取 参加运算的YUV数据的位置索引
                //Y的位置
                index0 = yindex + iX;

                //U的位置
                index1 = uindex + iX / 2 * 2;

                //V的位置
                index2 = index1 + 1;

                //转换为RGB
                rgb = yuvToRGB(data[index0], data[index1], data[index2], yuvType);

                //bitmap的drawPoint要用 int颜色值　RGB值转为int值需 0xFF << 24整个数值变成负数
                rgbInt = 0xFF << 24 | rgb.r << 16 | rgb.g << 8 | rgb.b;

                rgbInts[index0] = rgbInt;
            }
        }

        image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        image.setPixels(rgbInts, 0, w, 0, 0, w, h);
        return image;
    }

    /**
     * YV12转为I420的操作，原地交换两个色度平面
     *
     * @param data    帧数据
     * @param w 帧宽
     * @param h 帧高
     */
    public static void swapYV12ToI420(byte[] data, int w, int h) {
        // Each chroma plane is w*h/4 bytes. The temporary buffer keeps the first plane intact
        // while the second is copied over it.
        int uvSize = w * h / 4;
        int uPos = w * h;
        int vPos = uPos + uvSize;

        byte[] uBuf = new byte[uvSize];
        System.arraycopy(data, uPos, uBuf, 0, uvSize);//save first chroma plane
        System.arraycopy(data, vPos, data, uPos, uvSize);//move second plane forward
        System.arraycopy(uBuf, 0, data, vPos, uvSize);//put saved plane behind
    }

    /**
     * NV21转为NV12，原地交换每对VU字节
     *
     * @param data    帧数据
     * @param w 帧宽
     * @param h 帧高
     */
    public static void swapNV21ToNV12(byte[] data, int w, int h) {
        int uvSize = w * h;
        // This swaps adjacent byte pairs starting at offset w*h. The i + 1 bound keeps both bytes
        // of each swap inside the first uvSize/2 bytes after luma.
        for (int i = 0; i + 1 < uvSize / 2; i += 2) {
            byte tmp = data[uvSize + i];
            data[uvSize + i] = data[uvSize + i + 1];
            data[uvSize + i + 1] = tmp;
        }
    }

    //==========================色彩空间转换==========================

    private static RGB yuvToRGB(byte Y, byte U, byte V, int type) {
        // The COLOR_MATRIX_* constants choose the formula. Any other value yields black, and
        // callers still add the opaque alpha.
        if (type == COLOR_MATRIX_BT601_LIMITED) {
            return yuvToRGB_BT601Limited(Y, U, V);
        } else if (type == COLOR_MATRIX_BT601_FULL) {
            return yuvToRGB_BT601Full(Y, U, V);
        } else if (type == COLOR_MATRIX_BT709_LIMITED) {
            return yuvToRGB_BT709Limited(Y, U, V);
        } else if (type == COLOR_MATRIX_BT709_FULL) {
            return yuvToRGB_BT709Full(Y, U, V);
        } else {
            RGB rgb = new RGB();
            rgb.r = 0;
            rgb.g = 0;
            rgb.b = 0;
            return rgb;
        }
    }

    /**
     * ITU-R BT.601 Limited Colorimetry
     */
    private static RGB yuvToRGB_BT601Limited(byte Y, byte U, byte V) {
        RGB rgb = new RGB();
        // The & 0xff mask reads Java's signed bytes as 0..255, so byte -128 becomes 128. U and V
        // are centred on 128. Luma is offset by 16 and scaled by 1.164. For example, Y=16 with
        // U=V=128 gives 0, and Y=235 gives 254.9, truncated to 254.
        rgb.r = (int) (((Y & 0xff) - 16) * 1.164 + 1.371 * ((V & 0xff) - 128));
        rgb.g = (int) (((Y & 0xff) - 16) * 1.164 - 0.336 * ((U & 0xff) - 128) - (0.698 * ((V & 0xff) - 128)));
        rgb.b = (int) (((Y & 0xff) - 16) * 1.164 + 1.732 * ((U & 0xff) - 128));

        // The int cast truncates toward zero before clamping to 0..255. For example, -3.7 becomes
        // -3 and then 0, and 260.2 becomes 255.
        rgb.r = rgb.r < 0 ? 0 : rgb.r > 255 ? 255 : rgb.r;
        rgb.g = rgb.g < 0 ? 0 : rgb.g > 255 ? 255 : rgb.g;
        rgb.b = rgb.b < 0 ? 0 : rgb.b > 255 ? 255 : rgb.b;
        return rgb;
    }

    /**
     * ITU-R BT.601 Full Colorimetry
     */
    private static RGB yuvToRGB_BT601Full(byte Y, byte U, byte V) {
        RGB rgb = new RGB();
        // Luma is used without the 16 offset and 1.164 scale.
        rgb.r = (int) ((Y & 0xff) + 1.371 * ((V & 0xff) - 128));
        rgb.g = (int) ((Y & 0xff) - 0.336 * ((U & 0xff) - 128) - (0.698 * ((V & 0xff) - 128)));
        rgb.b = (int) ((Y & 0xff) + 1.732 * ((U & 0xff) - 128));

        rgb.r = rgb.r < 0 ? 0 : rgb.r > 255 ? 255 : rgb.r;
        rgb.g = rgb.g < 0 ? 0 : rgb.g > 255 ? 255 : rgb.g;
        rgb.b = rgb.b < 0 ? 0 : rgb.b > 255 ? 255 : rgb.b;
        return rgb;
    }

    /**
     * ITU-R BT.709 Limited Colorimetry
     */
    private static RGB yuvToRGB_BT709Limited(byte Y, byte U, byte V) {
        RGB rgb = new RGB();
        rgb.r = (int) (((Y & 0xff) - 16) * 1.164 + 1.54 * ((V & 0xff) - 128));
        rgb.g = (int) (((Y & 0xff) - 16) * 1.164 - 0.183 * ((U & 0xff) - 128) - (0.459 * ((V & 0xff) - 128)));
        rgb.b = (int) (((Y & 0xff) - 16) * 1.164 + 1.816 * ((U & 0xff) - 128));

        rgb.r = rgb.r < 0 ? 0 : rgb.r > 255 ? 255 : rgb.r;
        rgb.g = rgb.g < 0 ? 0 : rgb.g > 255 ? 255 : rgb.g;
        rgb.b = rgb.b < 0 ? 0 : rgb.b > 255 ? 255 : rgb.b;
        return rgb;
    }

    /**
     * ITU-R BT.709 Full Colorimetry
     */
    private static RGB yuvToRGB_BT709Full(byte Y, byte U, byte V) {
        RGB rgb = new RGB();
        // This uses luma without the 16 offset and 1.164 scale, with the
        // 709 chroma weights.
        rgb.r = (int) ((Y & 0xff) + 1.54 * ((V & 0xff) - 128));
        rgb.g = (int) ((Y & 0xff) - 0.183 * ((U & 0xff) - 128) - (0.459 * ((V & 0xff) - 128)));
        rgb.b = (int) ((Y & 0xff) + 1.816 * ((U & 0xff) - 128));

        rgb.r = rgb.r < 0 ? 0 : rgb.r > 255 ? 255 : rgb.r;
        rgb.g = rgb.g < 0 ? 0 : rgb.g > 255 ? 255 : rgb.g;
        rgb.b = rgb.b < 0 ? 0 : rgb.b > 255 ? 255 : rgb.b;
        return rgb;
    }
}
