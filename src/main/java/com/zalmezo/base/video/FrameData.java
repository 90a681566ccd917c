/*
 * Mutable holder for one video frame's bytes and metadata; mLen starts at -1 and mData at null.
 */
package com.zalmezo.base.video;

import android.graphics.ImageFormat;

public class FrameData {
    public long mTimestamp = 0;
    public int mSeqId= 0;
    public int mImageFormat = ImageFormat.YV12;
    public boolean mIsKeyFrame = false;
    public int mWidth = 0;
    public int mHeight = 0;
    public int mLen = -1;
    public byte[] mData = null;
}
