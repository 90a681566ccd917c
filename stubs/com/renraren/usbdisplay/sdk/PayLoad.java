// Stand-in for the USB display SDK's Java layer (vendor AAR, not available): one media packet from
// a screen-sharing client.
package com.renraren.usbdisplay.sdk;

public class PayLoad {
    public final String mSourceAddr;
    public byte[] mData;
    public int mLength;
    public int mTimestamp;

    public PayLoad(String sourceAddr, byte[] data, int length, int timestamp) {
        mSourceAddr = sourceAddr;
        mData = data;
        mLength = length;
        mTimestamp = timestamp;
    }

    public void release() {
        mData = null;
        mLength = 0;
    }
}
