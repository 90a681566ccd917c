/*
 * Defines numeric audio device ids and parallel name/value tables for channel layout, sample rate
 * and sample precision.
 */
package com.zalmezo.base.contant;

public class AudioConstant {
	/**
	 * device id enumeration as follows
	 */
	public static final int AUDIO_DEVICE_BUILTIN_MIC=0;
	public static final int AUDIO_DEVICE_IN_WIRED_HEADSET=1;
	public static final int AUDIO_DEVICE_IN_USB_DEVICE=2;
	public static final int AUDIO_DEVICE_OUT_HDMI = 3;
	public static final int AUDIO_DEVICE_OUT_WIRED_HEADSET = 4;
	public static final int AUDIO_DEVICE_OUT_USB_DEVICE = 5;
	
	/**
	 * Each Name array labels the entry at the same index of its Value array, so both must keep the
	 * same length and order; for example, index 2 pairs STEREO with 12.
	 */
	public final static String[] ListChannelName = new String[]{ "Default", "MONO", "STEREO",  "LEFT", "RIGHT"};
	public final static int[] ListChannelValue = new int[] { 1, 16, 12, 4, 8};
	
	public final static String[] ListSampleRateName = new String[]{ "48000", "44100", "32000", "16000", "8000"};
	public final static int[] ListSampleRateValue = new int[] { 48000, 44100, 32000, 16000, 8000 };
	
	public final static String[] ListSamplePrecisionName = new String[]{ "16Bit", "8Bit", "32Bit"};
	public final static int[] ListSamplePrecisionValue = new int[] { 2, 3, 4 };
}
