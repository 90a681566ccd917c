/*
 * Holds video settings as parallel name/value tables, where index i of a Name array labels index i
 * of the matching Value array. It also defines a dump folder and a bitrate unit.
 */
package com.zalmezo.base.contant;

public class VideoConstant {

	/**
	 * Ends with a slash so a file name can be appended directly.
	 */
	public static final String DUMP_FILE_DIR = "/sdcard/vhd/media/";
	/**
	 * I frame
	 */
	public static final int ONE_I_FRAME = 0;
	public static final int BITRATE_1K = 1000;
	
	public final static String[] ListResolutionName = new String[] { "1920x1080", "1920x1088", "3840x2160", "1280x720", "1280x736", "720x576", "640x480", "640x360", "480x320", "320x180" };
	/**
	 * Each entry is width then height; index 3 gives 1280 by 720.
	 */
	public final static int[][] ListResolutionValue = new int[][] { { 1920, 1080 }, { 1920, 1088 }, { 3840, 2160 }, { 1280, 720 }, { 1280, 736 }, { 720, 576 }, { 640, 480 }, { 640, 360 }, { 480, 320 }, { 320, 180 } };
	
	public final static String[] ListFramerateName = new String[] { "30", "60", "20", "15" };
	public final static int[] ListFramerateValue = new int[] { 30, 60, 20, 15 };

	public final static String[] ListEncoderH264ProfileName = new String[] { "Baseline", "Main", "High"};
	public final static int[] ListEncoderH264ProfileValue = new int[] { 0x1, 0x2, 0x8};
	
	public final static String[] ListEncoderH264LevelName = new String[] { "30", "31", "32", "40", "41", "42", "5", "51", "52"};
	/**
	 * Each value is a single distinct bit, doubling from 0x100 to 0x10000 across the nine levels.
	 */
	public final static int[] ListEncoderH264LevelValue = new int[] { 0x100, 0x200, 0x400, 0x800, 0x1000, 0x2000, 0x4000, 0x8000, 0x10000};
	
	public final static String[] ListEncoderH265ProfileName = new String[] { "Main", "Main10", "Main10HDR10"};
	public final static int[] ListEncoderH265ProfileValue = new int[] { 0x1, 0x2, 0x1000};
	
	public final static String[] ListEncoderH265LevelName = new String[] { "Main1", "Main2", "Main21", "Main3", "Main31", "Main4", "Main41", "Main5", "Main51", "Main52", "Main6", "Main61", "Main62"};
	/**
	 * Thirteen levels, each value four times the previous, from 0x1 to 0x1000000.
	 */
	public final static int[] ListEncoderH265LevelValue = new int[] { 0x1, 0x4, 0x10, 0x40, 0x100, 0x400, 0x1000, 0x4000, 0x10000, 0x40000, 0x100000, 0x400000, 0x1000000};
	
	public final static String[] ListEncoderBitrateModeName = new String[] { "CBR", "VBR", "CQ" };
	public final static int[] ListEncoderBitrateModeValue = new int[] { 0x2, 0x1, 0x0 };
	
	public final static String[] ListEncoderBitrateName = new String[] { "1920k", "256k", "384k", "512k", "768k", "1024k", "1536k", "3840k" };
	/**
	 * Values are in steps of BITRATE_1K: 1920k means 1920 times 1000, giving 1920000.
	 */
	public final static int[] ListEncoderBitrateValue = new int[] { 1920000, 256000, 384000, 512000, 768000, 1024000, 1536000, 3840000 };
	
	public final static String[] ListEncoderIFramePeriodName = new String[] { "2 seconds", "5 seconds", "10 seconds", "15 seconds", "20 seconds", "30 seconds", "60 seconds", "120 seconds", "360 seconds"};
	/**
	 * Unlike the force-request table below, these values are in seconds: 2 seconds is 2.
	 */
	public final static int[] ListEncoderIFramePeriodValue = new int[] { 2, 5, 10, 15, 20, 30, 60, 120, 360 };

	public final static String[] ListForceIFrameRequestPeriodName = new String[] { "10 seconds", "20 seconds", "30 seconds", "60 seconds" };
	/**
	 * Milliseconds: 10 seconds is 10000.
	 */
	public final static int[] ListForceIFrameRequestPeriodValue = new int[] { 10000, 20000, 30000, 60000 };
	
	public final static String[] ListEncoderDumpDurationName = new String[] { "1 minutes", "2 minutes", "3 minutes", "4 minutes", "5 minutes", "10 minutes", "30 minutes", "60 minutes", "1 i-frame"};
	/**
	 * Milliseconds, so 5 minutes is 1000*60*5 = 300000; the final 0 is the entry labelled 1
	 * i-frame.
	 */
	public final static int[] ListEncoderDumpDurationValue = new int[] { 1000 * 60, 1000 * 60 * 2, 1000 * 60 * 3, 1000 * 60 * 4, 1000 * 60 * 5, 1000 * 60 * 10, 1000 * 60 * 30, 1000 * 60 * 60, 0};
	
	public final static String[] ListFocusModeName = new String[] { };
	/**
	 * These strings are the values themselves; the matching name array is empty.
	 */
	public final static String[] ListFocusModeValue = new String[] { "auto", "infinity", "macro", "fixed", "edof", "continuous-video", "continuous-picture" };
}
