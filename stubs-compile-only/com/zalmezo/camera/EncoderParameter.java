// Stand-in (compile only) for the VHD box's encoder settings; absent at run time.
package com.zalmezo.camera;

public class EncoderParameter {
    public int mBitrate;
    public int mFrameRate;
    public int mWidth;
    public int mHeight;
    public int mIFramePeroid;
    public String mMimeType;
    public int mProfile;
    public int mRateControlMode;
}
