/*
 * Plain holder pairing a timestamp with a byte buffer and a length, initially zero or null.
 */
package com.zalmezo.base.audio;

public class AudioData {
	public long mTimestamp = 0;
	public byte[] mData = null;
	public int mLength = 0;
}
