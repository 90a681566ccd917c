/*
 * Burns a bitmap watermark into video frames as a pipeline stage. setWaterMark stores the bitmap
 * with its size and offset as fractions of the frame under the object lock, and processFrame reads
 * them back through the synchronized getters. With no bitmap the frame passes through untouched.
 * Otherwise the frame is converted to I420 and copied into a new buffer. The bitmap is then scaled
 * to its fractional size and alpha-blended into the copy's Y, U and V planes, and a new frame
 * keeping the original rotation and timestamp is returned.
 */
package com.zalmevik.zalnovia.android.kit;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.nio.ByteBuffer;

import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;
import org.webrtc.YuvHelper;

public class HiCloudWaterMarker extends PipedVideoProcessor {
    private final String TAG = "HiCloudWaterMarker";
    private Bitmap waterMark = null;
    /**
     * Width and height are fractions of the frame size, so 0.25 of a 1280-pixel-wide frame is 320
     * pixels; the offsets place the top-left corner as fractions in the same way.
     */
    private float waterMarkWidth = 0f;
    private float waterMarkHeight = 0f;
    private float waterMarkXOffset = 0f;
    private float waterMarkYOffset = 0f;

    public HiCloudWaterMarker() {
        super(false);
    }

    public synchronized void setWaterMark(Bitmap waterMark, float waterMarkWidth, float waterMarkHeight, float waterMarkXOffset, float waterMarkYOffset){
        this.waterMark = waterMark;
        this.waterMarkWidth = waterMarkWidth;
        this.waterMarkHeight = waterMarkHeight;
        this.waterMarkXOffset = waterMarkXOffset;
        this.waterMarkYOffset = waterMarkYOffset;
    }

    public synchronized float[] getWaterMarkPosition(){
        // Returned as a fresh array in the order x offset, y offset, width, height, which is the
        // order processFrame unpacks.
        return new float[]{waterMarkXOffset, waterMarkYOffset, waterMarkWidth, waterMarkHeight};
    }

    public synchronized Bitmap getWaterMark(){
        return this.waterMark;
    }

    @Override
    public VideoFrame processFrame(VideoFrame videoFrame) {
        Bitmap waterMark = getWaterMark();
        HiCloudLog.d(TAG, "processFrame:" + waterMark);
        if(waterMark != null) {
            VideoFrame.I420Buffer i420Buffer = videoFrame.getBuffer().toI420();
            ByteBuffer srcY = i420Buffer.getDataY();
            ByteBuffer srcU = i420Buffer.getDataU();
            ByteBuffer srcV = i420Buffer.getDataV();
            int width = i420Buffer.getWidth();
            int height = i420Buffer.getHeight();
            JavaI420Buffer newBuffer = JavaI420Buffer.allocate(width, height);
            ByteBuffer dstY = newBuffer.getDataY();
            ByteBuffer dstU = newBuffer.getDataU();
            ByteBuffer dstV = newBuffer.getDataV();
            // The pixels go into a newly allocated buffer so the blend writes into memory this
            // method owns; the converted source buffer is released right after the copy.
            YuvHelper.I420Copy(srcY, i420Buffer.getStrideY(), srcU, i420Buffer.getStrideU(), srcV, i420Buffer.getStrideV(),
                    dstY, newBuffer.getStrideY(), dstU, newBuffer.getStrideU(), dstV, newBuffer.getStrideV(),
                    width, height);
            i420Buffer.release();
            float[] position = getWaterMarkPosition();
            float xOffset = position[0];
            float yOffset = position[1];
            float percentWidth = position[2];
            float percentHeight = position[3];
            int watermarkWidth = (int)(percentWidth * width);
            int watermarkHeight = (int)(percentHeight * height);
            int intrinsicHeight = waterMark.getHeight();
            int intrinsicWidth = waterMark.getWidth();

            Matrix matrix = new Matrix();
            // Maps the bitmap's own size to the target pixel size, e.g. a 640x160 bitmap targeted
            // at 320x80 scales by 0.5 on both axes.
            float widthScale = (float)watermarkWidth/ (float)intrinsicWidth;
            float heightScale = (float)watermarkHeight/ (float)intrinsicHeight;
            Bitmap bitmap = null;
            matrix.postScale(widthScale, heightScale);

            bitmap = Bitmap.createBitmap(waterMark, 0, 0, intrinsicWidth, intrinsicHeight, matrix, false);
            int[] buf = new int[watermarkWidth*watermarkHeight];
            // buf is row-major with a row length of watermarkWidth, which the index y *
            // watermarkWidth + x in the loop relies on.
            bitmap.getPixels(buf, 0, watermarkWidth, 0, 0, watermarkWidth, watermarkHeight);
            // The scaled watermark is blended into the copy by its alpha, its corner at the
            // offsets (fractions of the frame); chroma takes the even pixels.
            int left = (int) (xOffset * width);
            int top = (int) (yOffset * height);
            // Both loops stop at the frame's bottom and right edges, so a watermark placed near an
            // edge is clipped rather than written past the planes.
            for (int y = 0; y < watermarkHeight && top + y < height; y++) {
                for (int x = 0; x < watermarkWidth && left + x < width; x++) {
                    int argb = buf[y * watermarkWidth + x];
                    int a = argb >>> 24;
                    int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
                    int iy = (top + y) * newBuffer.getStrideY() + left + x;
                    // BT.601 limited-range conversion: pure white (255,255,255) gives (220*255 +
                    // 128) >> 8 = 219, plus 16 = 235.
                    dstY.put(iy, blend(dstY.get(iy), ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16, a));
                    if (((top + y) & 1) == 0 && ((left + x) & 1) == 0) {
                        // Each chroma sample covers a 2x2 luma block, so luma pixel x=10, y=6
                        // lands on chroma row 3, column 5, offset by the chroma stride.
                        int iu = (top + y) / 2 * newBuffer.getStrideU() + (left + x) / 2;
                        int iv = (top + y) / 2 * newBuffer.getStrideV() + (left + x) / 2;
                        dstU.put(iu, blend(dstU.get(iu), ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128, a));
                        dstV.put(iv, blend(dstV.get(iv), ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128, a));
                    }
                }
            }

            // The blended copy is wrapped in a new frame; only the no-watermark path below returns
            // the incoming frame itself.
            return new VideoFrame(newBuffer, videoFrame.getRotation(), videoFrame.getTimestampNs());

        }

        return videoFrame;
    }

    private static byte blend(byte under, int over, int alpha) {
        // Linear mix by alpha in 0..255: alpha 0 keeps the underlying byte and 255 replaces it,
        // while under 100, over 200, alpha 128 gives (100*127 + 200*128)/255 = 150; the & 0xff
        // reads the signed byte as 0..255.
        return (byte) (((under & 0xff) * (255 - alpha) + over * alpha) / 255);
    }

    @Override
    public void processStart() {

    }

    @Override
    public void processStop() {

    }

    @Override
    public int getSequence() {
        return 2;
    }
}
