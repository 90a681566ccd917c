/*
 * Encodes raw video frames with a MediaCodec on a dedicated thread. startThread configures and
 * starts the codec from the constructor settings, then a loop takes frames from the input queue,
 * copies each into a codec input buffer with a timestamp derived from frame count and frame rate,
 * hands the byte array back to the camera queue, and drains at most one encoded buffer per pass
 * into the output queue. Encoded output can also be dumped to a file, either for a fixed time or
 * as just the first SPS, PPS and IDR units. stopThread clears the running flag, waits briefly for
 * the loop, then stops and releases the codec.
 */
package com.zalmezo.media.video;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;

import com.zalmezo.base.util.BitrateStat;
import com.zalmezo.base.util.FileWriter;
import com.zalmezo.base.util.FrameElapsedTimeStat;
import com.zalmezo.base.util.FrameRateStat;
import com.zalmezo.base.util.LogUtil;
import com.zalmezo.base.util.MediaUtil;
import com.zalmezo.base.util.SystemUtils;
import com.zalmezo.base.video.FrameData;
import com.zalmezo.media.util.H264Util;
import com.zalmezo.media.util.YUVUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

public class Encoder {
	
	
	private final String TAG = getClass().getSimpleName();
	public static final String DUMP_FILE_DIR = "/sdcard/vhd/media/";
	public String LOG_MODULE_TAG = "";
	private MediaCodec mMediaCodec = null;
	/**
	 * Written by the caller thread and read by the encoder loop, hence volatile.
	 */
	private volatile boolean mIsRuning = false;
	private Thread mEncoderThread = null;
	/**
	 * In microseconds, so each dequeue waits at most 10 ms.
	 */
	private static final int TIMEOUT_USEC = 10000;
	private FrameRateStat mFrameRateStat = new FrameRateStat();
	private FrameElapsedTimeStat mFrameElapsedTimeStat = new FrameElapsedTimeStat();
	private BitrateStat  mBitrateStat  = new BitrateStat();
	
	private String  mMimeType;
	private String  mCodecName;
	private int 	mWidth;
	private int		mHeight;
	private int		mColorFormat;
	private int 	mFrameRate;
	private int     mProfile;
	private int     mLevel;
	private int 	mBitrateMode;
	private int		mBitrate;
	private int     mIFrameInterval;
	private LinkedBlockingQueue<FrameData> mFrameQueueIn;
	/**
	 * Raw frame arrays go back here after their bytes are copied, so the camera can reuse them.
	 */
	private LinkedBlockingQueue<byte[]> mBufQueueToCamera;
	private LinkedBlockingQueue<FrameData> mFrameQueueOut;
	private OutputStream mDumpOutputStream = null;
	/**
	 * Working dump mode: above 0 is a time window in ms, 0 means write only the first SPS, PPS and
	 * IDR, and -1 means that write is done; startThread restores it from mDumpDurationMsSetting.
	 */
	private int mDumpDurationMs = 0;
	private int mDumpDurationMsSetting = 0;
	private boolean mDumpFile = false;
	private boolean mDumpStart      = false;
	private long    mDumpStartTime  = 0l;
	/**
	 * Cached NAL units for the 0 dump mode; the first of each kind found wins.
	 */
	private byte[] mSPS =null;
	private byte[] mPPS =null;
	private byte[] mOneIFrame = null;
	
	public Encoder(
			String mimeType, 
			String codecName,
			int width,
			int height,
			int colorFormat,
			int frameRate,
			int profile,
			int level,
			int bitrateMode,
			int bitrate,
			int iFrameInterval,
			LinkedBlockingQueue<FrameData> inFrameQueue,
			LinkedBlockingQueue<byte[]> outBufQueue,
			LinkedBlockingQueue<FrameData> outFrameQueue,
			boolean dumpFile,
			int  dumpDurationMs
		){
		LOG_MODULE_TAG = this.getClass().toString();
		mMimeType = mimeType;
		mCodecName = codecName;
		mWidth = width;
		mHeight = height;
		mColorFormat = colorFormat;
		mFrameRate   = frameRate;
		mProfile     = profile;
		mLevel       = level;
		mBitrateMode = bitrateMode;
		mBitrate = bitrate;
		mIFrameInterval = iFrameInterval;
		mFrameQueueIn = inFrameQueue;
		mBufQueueToCamera = outBufQueue;
		mFrameQueueOut = outFrameQueue;
		mDumpFile = dumpFile;
		mDumpDurationMs = dumpDurationMs;
		mDumpDurationMsSetting = dumpDurationMs;
	}
	
	public void startThread() {
		LogUtil.i(TAG, "startThread ====> ");
		LogUtil.i(TAG, 
				"mimeType:", mMimeType, 
				" codeName:", mCodecName, 
				" width:",    mWidth, 
				" height:",   mHeight, 
				" framerate:",mFrameRate, 
				" colorFormat:", MediaUtil.getMediaCodecColorFormatName(mColorFormat), 
				" profile:",  mProfile, 
				" level:",  mLevel, 
				" bitrateMode:",  mBitrateMode, 
				" bitrate:",  mBitrate, 
				" iframeInterval:",  mIFrameInterval);
		 
		// Reset so each start begins a fresh dump with its own window and cached units.
		mDumpStart = false;
		mDumpStartTime = 0;
		mDumpDurationMs = mDumpDurationMsSetting;
		mSPS = null;
		mPPS = null;
		mOneIFrame = null;

		// On codec failure no thread is created and mIsRuning stays false.
		if (!startMediaCodec()) {
			 return;
		}
        mIsRuning = true;
        mEncoderThread = new Thread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				long numInputFrames = 0;
				long numOutputFrames = 0;
				// Buffer arrays are fetched once; the output array is refreshed on
				// INFO_OUTPUT_BUFFERS_CHANGED.
				ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
	    	    ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
	    	    LogUtil.i(TAG, "start loop ====>");
				while ( mIsRuning ) {
					LogUtil.v(TAG, "mFrameQueueIn poll size:",  mFrameQueueIn.size()); 
					FrameData tmpData = mFrameQueueIn.poll();
					if( tmpData != null && tmpData.mData != null){
						long current = System.currentTimeMillis();
						LogUtil.v(TAG, "encode elapsed time from capture,", 
								" capture timestamp: ", tmpData.mTimestamp,
								" current timestamp: ", current,
								" delay: ", current - tmpData.mTimestamp);
						mFrameElapsedTimeStat.startTime();
						int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
						// With no free input buffer within 10 ms the frame is dropped and
						// numInputFrames is not advanced, so timestamps stay evenly spaced.
						if(inputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER){
							LogUtil.v(TAG, "dequeueInputBuffer inputBufferIndex:", inputBufferIndex);
				    	    ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
				    	    inputBuffer.clear();  
					    	// The swap happens in place in the frame array and uses mWidth and
					    	// mHeight, which a format change can update.
					    	if(1 == SystemUtils.getDeviceType() 
							|| 2 == SystemUtils.getDeviceType()){	
				    	    	// These device types need the chroma planes swapped before encoding.
								if( tmpData.mImageFormat == ImageFormat.YV12){
					    	    	YUVUtil.swapYV12ToI420(tmpData.mData, mWidth, mHeight);
								} else if(tmpData.mImageFormat == ImageFormat.NV21){
									YUVUtil.swapNV21ToNV12(tmpData.mData, mWidth, mHeight);
								}
					    	}
				    	    inputBuffer.put(tmpData.mData, 0, tmpData.mData.length);
				    	    // Presentation time in microseconds: frame 30 at 30 fps gives 30 *
				    	    // 1000000 / 30 = 1000000, one second; numInputFrames is a long, so the
				    	    // product does not overflow int.
				    	    long pts = numInputFrames++ * 1000000 / mFrameRate;
				    	    mMediaCodec.queueInputBuffer(inputBufferIndex, 0, tmpData.mData.length, pts, 0);
						}
				    	    // The bytes are already in the codec buffer or the frame is dropped,
				    	    // so the array can go back to the camera for reuse.
				    	    if( mBufQueueToCamera != null ){
				    	    	// A full bounded queue refuses the array; it is then dropped and
				    	    	// only a warning is logged.
				    	    	if( !mBufQueueToCamera.offer(tmpData.mData) ){
				    	    		LogUtil.w(TAG, "mBufQueueToCamera offer fail, size:", mBufQueueToCamera.size());
				    	    	} else {			    	    		
				    	    		LogUtil.v(TAG, "mBufQueueToCamera offer size:", mBufQueueToCamera.size());
				    	    	}
				    	    }
				        // Only one output buffer is taken per pass, so output can trail input; the
				        // gap is logged as diff.
				        MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
					    int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
					    if( outputBufferIndex >= 0 ){
						    LogUtil.v(TAG, "dequeueOutputBuffer outputBufferIndex:", outputBufferIndex);
					    	mFrameElapsedTimeStat.endTime();
					    	mFrameRateStat.calFrameRate();
							LogUtil.v(TAG, 
									"frame count:",				    				mFrameRateStat.mFrameCount,
									" interval:", 				mFrameRateStat.mIntervalSecond,
									" fps:",					mFrameRateStat.getFrameRate());
							LogUtil.v(TAG, 
									" encode start time:", 		mFrameElapsedTimeStat.mStartTime + 
									" end time:", 				mFrameElapsedTimeStat.mEndTime +	
									" current elapsed time:",	(mFrameElapsedTimeStat.mEndTime - mFrameElapsedTimeStat.mStartTime) +
									" average elapsed time:",	mFrameElapsedTimeStat.mElapsedTimeAverage +
									" max elapsed time:",		mFrameElapsedTimeStat.mElapsedTimeMax +
									" min elapsed time:",		mFrameElapsedTimeStat.mElapsedTimeMin
								);
						    
						    // Position and limit restrict the read to the valid encoded bytes
						    // before they are copied to a new array.
						    outputBuffers[outputBufferIndex].position(mBufferInfo.offset);
						    outputBuffers[outputBufferIndex].limit(mBufferInfo.offset + mBufferInfo.size);
						    byte[] data = new byte[mBufferInfo.size];
						    outputBuffers[outputBufferIndex].get(data, 0, mBufferInfo.size);
						    // The bitrate statistic is fed with each output buffer size.
						    mBitrateStat.calBitrate(mBufferInfo.size);
						    dumpFile(data);
						    
						    if( mFrameQueueOut != null ){
						    	FrameData outFrameData = new FrameData();
						    	outFrameData.mTimestamp = System.currentTimeMillis();
						    	outFrameData.mData = data;
						    	// Any flags with the key-frame bit set mark a key frame.
						    	outFrameData.mIsKeyFrame = ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0);
						    	if( !mFrameQueueOut.offer(outFrameData) ){
						    		LogUtil.w(TAG, "mFrameQueueOut offer fail, size:", mFrameQueueOut.size());
						    	}else{
				    	    		LogUtil.v(TAG, "mFrameQueueOut offer size:", mFrameQueueOut.size());
						    	}
						    }
						    // The buffer is released only after its bytes are copied; unreleased
						    // buffers would leave the codec without output space.
						    mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
						    numOutputFrames++;
						    LogUtil.v(TAG, "numInputFrames:", numInputFrames, " numOutputFrames:", numOutputFrames, " diff:", (numInputFrames - numOutputFrames));
					    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					    	outputBuffers = mMediaCodec.getOutputBuffers();
					    	LogUtil.w(TAG, "encode output buffers changed");
					    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					    	MediaFormat newFormat = mMediaCodec.getOutputFormat();
					    	// Later dump file names and YUV swaps use these updated dimensions.
					    	mWidth = newFormat.getInteger(MediaFormat.KEY_WIDTH);
					    	mHeight = newFormat.getInteger(MediaFormat.KEY_HEIGHT);
					    	LogUtil.i(TAG, "encode output format changed: ", newFormat," width:", mWidth," height:", mHeight);
					    } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
					    	LogUtil.v(TAG, "no output from encode available");
					    }
					}else{
						// Empty input queue: sleep 10 ms rather than spin.
						LogUtil.d(TAG, "mQueueBufFromCamera poll fail");
						try {
	    					Thread.sleep(10);
	    				} catch (InterruptedException e) {
	    					e.printStackTrace();
	    				}
					}
				}
				LogUtil.i(TAG, "end loop ====>");
				
				// The dump stream is closed by the encoder thread itself once the loop ends.
				if(mDumpOutputStream != null){
					FileWriter.closeFile(mDumpOutputStream);
					mDumpOutputStream = null;
				}
			}

		});
        // Example: "class com.zalmezo.media.video.Encoder" yields ".Encoder", with the leading dot
        // kept.
        String fullClassName = getClass().toString();
        int lastIndexOf = fullClassName.lastIndexOf(".");
        String threadName = null;
        // With no dot the whole string is used as the name.
        if(lastIndexOf > 0){
            threadName = fullClassName.substring(lastIndexOf);
        }else{
            threadName = fullClassName;
        }
        mEncoderThread.setName(threadName);
        mEncoderThread.start();
        
        LogUtil.i(TAG, "startThread end ====>");
    }

	
	public void stopThread() {
		// The loop sees the cleared flag on its next pass; the join waits at most 500 ms before
		// the codec is stopped.
		mIsRuning = false;
		try {
			if(mEncoderThread != null)
				mEncoderThread.join(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mEncoderThread = null;
		stopMediaCodec();

		LogUtil.i(TAG, "stopThread end ====>");
	}
	

	private boolean startMediaCodec() {
	    // An unsupported mime and colour combination is only logged; creation is still attempted.
	    if (MediaUtil.isEncoderSupported(mMimeType, mColorFormat) == null) {
	    	LogUtil.w(TAG, "cannot support mime type:", mMimeType, " colorformat:", MediaUtil.getMediaCodecColorFormatName(mColorFormat));
	    }
	    MediaFormat mediaFormat = null;
	    mediaFormat = MediaFormat.createVideoFormat(mMimeType, mWidth, mHeight);
	    mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
	    mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
	    mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
	    mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);
	    mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, mBitrateMode);
	    mediaFormat.setString("ts-schema","android.generic.3");
	    LogUtil.e(TAG,"set ts-schema");
		
		// Device type 0 adds an input buffer count of 1 for codec names containing OMX.MTK; type 2
		// forces baseline profile, which also changes mProfile in the dump name; other types set
		// no profile or level.
		if(SystemUtils.getDeviceType() == 0){
			if(mCodecName != null && mCodecName.contains("OMX.MTK")){
				mediaFormat.setInteger("inputbuffercnt",1);
			}
			mediaFormat.setInteger(MediaFormat.KEY_PROFILE, mProfile);
			mediaFormat.setInteger(MediaFormat.KEY_LEVEL, mLevel);
		} else if (2 == SystemUtils.getDeviceType()) {
			mProfile = CodecProfileLevel.AVCProfileBaseline;
			mediaFormat.setInteger(MediaFormat.KEY_PROFILE, mProfile);
			mediaFormat.setInteger(MediaFormat.KEY_LEVEL, mLevel);
		}else if (1 == SystemUtils.getDeviceType()) {
			mediaFormat.setInteger(MediaFormat.KEY_PROFILE, mProfile);
			mediaFormat.setInteger(MediaFormat.KEY_LEVEL, mLevel);
		}
	    
	    // A non-empty codec name selects that codec, otherwise the platform picks an encoder for
	    // the mime type. A failed create, configure or start returns false and releases the codec.
	    try {
	    	if( mCodecName != null && !mCodecName.isEmpty() )
	    		mMediaCodec = MediaCodec.createByCodecName(mCodecName);
	    	else		
	    		mMediaCodec = MediaCodec.createEncoderByType(mMimeType);
			mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mMediaCodec.start();
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.e(TAG, "create MediaCodec fail");
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "configure MediaCodec fail");
			// Configure or start failed after creation, so the created codec is released.
			if( mMediaCodec != null ){
				mMediaCodec.release();
				mMediaCodec = null;
			}
			return false;
		}
	    return true;
	}
	
	

	/**
	 * Errors from stop or release are only printed; the field is cleared either way, so a later
	 * start creates a new codec.
	 */
	private void stopMediaCodec() {
		try{
			if( mMediaCodec != null ){
				mMediaCodec.stop();
				mMediaCodec.release();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		mMediaCodec = null;
	}
	
	@SuppressLint("NewApi")
	public void forceIFrameRequest() {
		// Does nothing unless the encoder is running.
		if( mIsRuning && mMediaCodec != null ){
			Bundle param = new Bundle();
			param.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
			mMediaCodec.setParameters(param);
		}
	}

	public long getRealBitrate() {
		// Both getters report 0 while the encoder is stopped.
		if( mIsRuning && mBitrateStat != null){
			return mBitrateStat.getBitrate();
		}
		return 0;
	}
	
	public long getMaxBitrate() {
		if( mIsRuning && mBitrateStat != null){
			return mBitrateStat.getMaxBitrate();
		}
		return 0;
	} 
	
	/**
	 * Opens the dump file lazily on the first output buffer, naming it after the settings; for
	 * example 1280x720 at 30 fps and 2000000 bps gives a name containing 1280x720 and -30fps- and
	 * -2000k-.
	 */
	private void dumpFile(byte[] data){
		if( !mDumpFile )
			return;
		if( mDumpOutputStream == null  ){
			Date mDate = new Date();
			SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS");
			String baseFileName = DUMP_FILE_DIR + "video_enc-" + 
					String.valueOf(mWidth) + "x" + String.valueOf(mHeight) + "-" + 
					mDateFormat.format(mDate) + "-" +
					android.os.Build.MODEL + "-encoder" ;
			String fileName = baseFileName + "-" 
							+ String.valueOf(mFrameRate) 	+ "fps-"
							+ String.valueOf(mProfile) 		+ "-"
							+ String.valueOf(mLevel) 		+ "-"
							+ String.valueOf(mBitrateMode) 	+ "-"
							+ String.valueOf(mBitrate/1000) + "k-"
							+ String.valueOf(mIFrameInterval) + "s";
			if(mColorFormat == CodecCapabilities.COLOR_FormatYUV420Flexible){
				fileName += "-420Flex";
			}else if(mColorFormat == CodecCapabilities.COLOR_FormatYUV420Planar){
				fileName += "-420P";
			}else if(mColorFormat == CodecCapabilities.COLOR_FormatYUV420SemiPlanar){
				fileName += "-420SP";
			} else if (mColorFormat == 0x7f000200) {
				fileName += "-MTKYV12";
			}
			
			// Other mime types get no extension.
			if( mMimeType.equals("video/avc"))
				fileName += ".h264";
			else if( mMimeType.equals("video/hevc") )
				fileName += ".h265";
			
			
			// If opening fails the stream stays null, nothing is written and opening is retried on
			// the next buffer.
			mDumpOutputStream = FileWriter.openFile( fileName);
		}
		if( mDumpOutputStream != null ){
			// The dump window starts at the first buffer after the file is open.
			if(mDumpStart == false){
				mDumpStart = true;
				mDumpStartTime = System.currentTimeMillis();
			}
			if(mDumpStart == true){
				// With a 5000 ms setting, buffers in the first 5 seconds are written and later
				// ones skipped.
				if( mDumpDurationMs > 0 && (System.currentTimeMillis() - mDumpStartTime) < mDumpDurationMs ){
					FileWriter.writeBytes(mDumpOutputStream, data);
				}else if( mDumpDurationMs == 0 ){
					// Parameter sets and the key frame may arrive in different buffers, so they
					// are gathered across calls.
					if( mSPS == null || mPPS == null || mOneIFrame == null){
						updateSPSPPSIFrame(data);
					}
					if( mSPS !=null && mPPS != null && mOneIFrame != null){
						// Setting -1 blocks both branches, so the three units are written exactly
						// once.
						mDumpDurationMs = -1;
						FileWriter.writeBytes(mDumpOutputStream, mSPS);
						FileWriter.writeBytes(mDumpOutputStream, mPPS);
						FileWriter.writeBytes(mDumpOutputStream, mOneIFrame);
					}
				}
			}
		}
	}

	// Splits the encoded buffer at start codes and keeps the first SPS, PPS and IDR NAL units.
	private void updateSPSPPSIFrame(byte[] data) {
		// Each NAL unit is taken from its start code up to the next one, start code included.
		byte[] marker1 = H264Util.marker0;
		int total = data.length;
		int remaining = total;
		int startIndex = 0;
		int nalLen = 0;
		int nextFrameStart = 0;
		int sendIndex = 0;
		while (true) {
		    // Searching from startIndex + 2 skips the start code at startIndex so the next one is
		    // found.
		    nextFrameStart = H264Util.KMPMatch(marker1, data, startIndex+2);
		    if (nextFrameStart == -1) {
		        break;
		    }

		    // The byte just after the start code is the NAL header that the type checks read.
		    sendIndex = startIndex+marker1.length;
		    // For start codes at 0 and 20, the first unit is bytes 0 to 19, a length of 20.
		    nalLen = nextFrameStart - startIndex;
		    
		    LogUtil.v(TAG, "total:", data.length, " startIndex:", startIndex, " nextFrameStart:", nextFrameStart, " sendIndex:", sendIndex);
		    // Any mime other than video/avc passes false to the type checks.
		    boolean isAvc = mMimeType.equals("video/avc");
		    if (H264Util.isSPS(isAvc,data[sendIndex])) {
		    	if( mSPS == null ){
		    		mSPS= new byte[nalLen];
			    	System.arraycopy(data, startIndex, mSPS, 0, nalLen);
		    		
		    	}
		    } else if(H264Util.isPPS(isAvc,data[sendIndex])) {
		    	if( mPPS == null ){
		    		mPPS= new byte[nalLen];
			    	System.arraycopy(data, startIndex, mPPS, 0, nalLen);
		    	}
		    } else if(H264Util.isIDR(isAvc,data[sendIndex])){
		    	if(mOneIFrame == null){
		    		mOneIFrame= new byte[nalLen];
			    	System.arraycopy(data, startIndex, mOneIFrame, 0, nalLen);
		    	}
		    } 
		    
		    startIndex = nextFrameStart;
		    remaining = total - nextFrameStart;
		}
		
		// Handles the unit after the last start code; with no second start code the whole buffer
		// from index 0 is one unit, and an empty buffer skips this.
		if (remaining > 0) {
		    sendIndex = startIndex+marker1.length;
		    nalLen = total - startIndex;
            LogUtil.v(TAG, "total:", data.length, " startIndex:", startIndex, " nextFrameStart:", nextFrameStart, " remaining:", remaining, " sendIndex:", sendIndex);
		    boolean isAvc = mMimeType.equals("video/avc");
		    if (H264Util.isSPS(isAvc,data[sendIndex])) {
		    	if( mSPS == null ){
		    		mSPS= new byte[nalLen];
			    	System.arraycopy(data, startIndex, mSPS, 0, nalLen);
		    	}
		    } else if(H264Util.isPPS(isAvc,data[sendIndex])) {
		    	if( mPPS == null ){
		    		mPPS= new byte[nalLen];
			    	System.arraycopy(data, startIndex, mPPS, 0, nalLen);
		    	}
		    } else if(H264Util.isIDR(isAvc,data[sendIndex])){
		    	if(mOneIFrame == null){
		    		mOneIFrame= new byte[nalLen];
			    	System.arraycopy(data, startIndex, mOneIFrame, 0, nalLen);
		    	}
		    } 
		}
		
	}
}
