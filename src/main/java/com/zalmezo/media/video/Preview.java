/*
 * Opens an Android camera with a requested preview size, image format and frame rate, and streams
 * preview frames into a shared queue using the camera's buffer-callback mode. start configures and
 * starts the camera, fills the to-camera queue with empty buffers and hands up to three of them to
 * the camera. Each onPreviewFrame wraps the filled buffer in a FrameData, offers it to the
 * from-camera queue, and gives the camera another buffer taken from the to-camera queue. The
 * measured frame rate is posted to a callback through a Handler, and frames can optionally be
 * written to files. Orientation must be set before start, and stop releases the camera.
 */
package com.zalmezo.media.video;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalmezo.base.util.FileWriter;
import com.zalmezo.base.util.FrameRateStat;
import com.zalmezo.base.util.LogUtil;
import com.zalmezo.base.util.MediaUtil;
import com.zalmezo.base.video.FrameData;
import com.zalmezo.media.VHDCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class Preview extends PreviewObject implements SurfaceHolder.Callback {
	private final String TAG = getClass().getSimpleName();
	public static final int CAMERA_CALLBACK_SIZE = 3;
	
	private VHDCallback<HashMap<String, Integer>> mapVHDCallback;
	private Handler mCallbackHandler;
	protected Camera mCamera;
	protected int mWidth;
	protected int mHeight;
	private int mFrameRate;
	private int mImageFormat;
	private SurfaceView mPreviewView;
	/**
	 * Filled frames leave through this queue; the buffers inside them are not given back to the
	 * camera here.
	 */
	private LinkedBlockingQueue<FrameData> mFrameQueueFromCamera;
    /**
     * Pool of empty frame buffers; the camera is only ever fed buffers polled from this queue.
     */
    private LinkedBlockingQueue<byte[]> mFrameQueueToCamera;
    /**
     * The constructor overwrites this default with cameraBufNum.
     */
    private int mQueueSize = 4;
    private FrameRateStat mFrameRateStat = new FrameRateStat();
    
    private boolean mDumpYUV = false;
	public static final String DUMP_FILE_DIR = "/sdcard/vhd/media/";
	public static final String DUMP_FILE = DUMP_FILE_DIR+"*.yuv";
	private static int DUMP_COUNT_MAX = 900; // about 30 seconds, 30FPS
	/**
	 * Static, so the dump count and the directory clearing it triggers are shared by every
	 * instance.
	 */
	private static int mDumpCount = 0;
    
    private static final String CAMERA_ANTIBANDING = "50hz";
    
    private static FileOutputStream mOutStreamTest0;
    private static File mFileTest0;
    
    private static FileOutputStream mOutStreamTest1;
    private static File mFileTest1;

	public Preview(SurfaceView surfaceview,
					int cameraId,
					int width,
					int height,
					int framerate,
					int imageFormat,
					LinkedBlockingQueue<FrameData> frameQueueFromCamera,
	                LinkedBlockingQueue<byte[]> frameQueueToCamera,
	                int cameraBufNum,
	                boolean dumpYuv) {
		mPreviewView = surfaceview;
		mCameraId = cameraId;
		mWidth = width;
		mHeight = height;
		mFrameRate = framerate;
		mImageFormat = imageFormat;
		// -1 marks the orientation as unset; start applies only 0, 90, 180 or 270, so any other
		// value leaves the camera's default display orientation.
		mOrientation = -1;
		mFrameQueueFromCamera = frameQueueFromCamera;
	    mFrameQueueToCamera = frameQueueToCamera;
	    mQueueSize = cameraBufNum;
	    mDumpYUV = dumpYuv;
		if(mPreviewView != null) {
			mPreviewView.getHolder().addCallback(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtil.i(TAG, "surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtil.i(TAG, "surfaceDestroyed");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}
	
	@Override
	public void setPreviewOrientation(int orientation) {
		// Read only by start, so a change takes effect on the next start.
		mOrientation = orientation;
	}

	@Override
	public void start() {
		LogUtil.i(TAG, "start ",
				" cameraId:", mCameraId,
				" width:", mWidth,
				" height:", mHeight,
				" framerate:", mFrameRate,
				" imageFormat:", MediaUtil.getPreviewImageFormatName(mImageFormat));
		
		mCamera = Camera.open(mCameraId);
		if(null == mCamera) {
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setPreviewSize(mWidth, mHeight);
		parameters.setPreviewFormat(mImageFormat);
		// The camera API expects frame rates scaled by 1000, so 30 fps becomes a fixed range of
		// 30000 to 30000.
		parameters.setPreviewFpsRange(mFrameRate*1000, mFrameRate*1000);
		
		// Runs after the size, format and fps are set, so it can adjust them before they are
		// applied in one setParameters call.
		initParameters(parameters);
		
		mCamera.setParameters(parameters);
		
		int fpsRange[] = new int[2];
		parameters.getPreviewFpsRange(fpsRange);
    	LogUtil.d(TAG, "real fps:",fpsRange[0],"~",fpsRange[1]);
		
		if(mPreviewView != null) {
			try {
				mCamera.setPreviewDisplay(mPreviewView.getHolder());
			} catch (IOException e) {
				LogUtil.e(TAG, "setPreviewDisplay fail");
				e.printStackTrace();
			}
		}
		
		if ((mOrientation == 0) ||
				 (mOrientation == 90) ||
				 (mOrientation == 180) ||
				 (mOrientation == 270)) {
			mCamera.setDisplayOrientation(mOrientation);
		}
		
		mCamera.startPreview(); 
		LogUtil.d(TAG, "start ====>");
		
		// Without buffers handed to the camera in buffer-callback mode, onPreviewFrame has nothing
		// to fill.
		initQueueBufToCamera();
		
		mCamera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				mFrameRateStat.calFrameRate();
				// With mFrameRate 30, frames 30, 60, 90 and so on trigger a report, which is about
				// one per second when the camera keeps up.
				if(mFrameRateStat.mFrameCount % mFrameRate == 0) {// report the frame rate about once per second
					HashMap<String,Integer> map = new HashMap<String,Integer>();
			    	map.put("fps", (int)mFrameRateStat.mRealFrameRate);
			    	callBack(VHDCallback.ACTION_VIDEO_FPS, map);
				}
				
				LogUtil.v(TAG, "frame count:",mFrameRateStat.mFrameCount, " interval:",mFrameRateStat.mIntervalSecond, " preview fps:",mFrameRateStat.getFrameRate(), " data:",data);

				if(data != null) {
					dumpYuvFile(data);
					
					FrameData frameData = new FrameData();
					frameData.mTimestamp = System.currentTimeMillis();
					frameData.mData = data;
					frameData.mImageFormat = mImageFormat;

					if (!mFrameQueueFromCamera.offer(frameData)) {
				        LogUtil.w(TAG, "mFrameQueueFromCamera offer fail, size:", mFrameQueueFromCamera.size());
				    }else {
				    	LogUtil.v(TAG, "mFrameQueueFromCamera offer size:", mFrameQueueFromCamera.size());
				    }
				}

				// If downstream holds every buffer, a new one is allocated so the camera is not
				// left without a buffer to fill; the pool grows by one each time.
				if (mFrameQueueToCamera.size() == 0) {
					LogUtil.w(TAG, "onPreviewFrame mFrameQueueToCamera size=0");
					int bufSize = mWidth * mHeight
							* ImageFormat.getBitsPerPixel(mImageFormat) / 8;
					if (!mFrameQueueToCamera.offer(new byte[bufSize])) {
				        LogUtil.e(TAG, "onPreviewFrame mFrameQueueToCamera offer fail");
				    }
				}
				
				byte[] frameBuf = mFrameQueueToCamera.poll();
				if (frameBuf != null) {
					// stop sets mCamera to null, so a frame delivered after stop does not hand a
					// buffer to a released camera.
					if(mCamera != null) {
						mCamera.addCallbackBuffer(frameBuf);
					}
				}else {
					LogUtil.w(TAG, "mFrameQueueToCamera poll fail, size:", mFrameQueueToCamera.size());
				}
			}
		});
	}

	@Override
	public void stop() {
		if (mCamera != null) {
			mCamera.stopPreview();
			// Clearing mCamera after release lets a repeated stop do nothing and makes the preview
			// callback skip addCallbackBuffer.
			mCamera.release();
			mCamera = null;
		}
	}
	
	private void initQueueBufToCamera() {
        // One frame's bytes at the format's bit depth; for 640x480 NV21 (12 bits per pixel) this
        // is 640*480*12/8 = 460800.
        int frameBufSize = mWidth * mHeight
                * ImageFormat.getBitsPerPixel(mImageFormat) / 8;

        // Adds mQueueSize buffers on top of whatever is already queued; a bounded queue that is
        // full rejects the extras, which are only logged.
        for (int i = 0; i < mQueueSize; i++) {
            if (!mFrameQueueToCamera.offer(new byte[frameBufSize])) {
                LogUtil.e(TAG, "initQueueBufToCamera mFrameQueueToCamera offer fail");
            }
        }
		LogUtil.i(TAG, "initQueueBufToCamera before mFrameQueueToCamera size:", mFrameQueueToCamera.size());
		// With cameraBufNum 4 on an empty queue, three buffers go to the camera and one stays in
		// the pool; with fewer than three queued, the camera gets only what poll returns.
		for (int i = 0; i < CAMERA_CALLBACK_SIZE; i++) {
			byte[] frameBuf = mFrameQueueToCamera.poll();
			if (frameBuf != null) {
				mCamera.addCallbackBuffer(frameBuf);
			}
		}
		LogUtil.i(TAG, "initQueueBufToCamera after mFrameQueueToCamera size:", mFrameQueueToCamera.size());
    }
	
	@Override
	public void enabelDumpYuvFile(boolean enable) {
		mDumpYUV = enable;
		// Resetting to 0 makes the next dumped frame clear the dump directory before writing.
		mDumpCount = 0;
	}
	
	private void dumpYuvFile(byte[] data) {
		if(mDumpYUV == true) {
			if(mDumpCount < DUMP_COUNT_MAX) {
				// The count therefore cycles from 0 to 898, so dumping continues while enabled and
				// the directory is emptied at the start of each cycle.
				if(mDumpCount == DUMP_COUNT_MAX-1) { // restart the count and clear old dumps
					mDumpCount = 0;
				}
				if(mDumpCount == 0) {
					File dir = new File(DUMP_FILE_DIR);
					if(dir.exists() == true) {
						File[] files = dir.listFiles();
						for(int i=0; i<files.length; i++) {
							files[i].delete();
						}
					}else {
						dir.mkdirs();
					}
				}
				
				// Each frame becomes its own file, named by device model, millisecond timestamp,
				// size and a format suffix.
				Date date = new Date();
				SimpleDateFormat datimeformatter = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS");
				String fileName = DUMP_FILE_DIR + Build.MODEL + "_cap_"
						+ datimeformatter.format(date)
						+ "_" + String.valueOf(mWidth) + "x" + String.valueOf(mHeight);
				if(mImageFormat == ImageFormat.NV21) {
					fileName += "-NV21.yuv";
				}else if(mImageFormat == ImageFormat.YV12) {
					fileName += "-YV12.yuv";
				}else {
					fileName += ".yuv";
				}
				OutputStream os = FileWriter.openFile(fileName);
				FileWriter.writeBytes(os, data);
				FileWriter.closeFile(os);
				
				mDumpCount++;
			}
		}
	}
	
	public void setCallbackHandler(Handler handler) {
		synchronized (this) {
			mCallbackHandler = handler;
		}
	}
	
	public void setCallback(VHDCallback<HashMap<String, Integer>> callback) {
		synchronized (this) {
			mapVHDCallback = callback;
		}
	}
	
	private void callBack(final int action, final HashMap<String, Integer> param) {
		// The callback is read before the lock is taken; the Handler choice and the post happen
		// under the lock that setCallbackHandler uses.
		final VHDCallback<HashMap<String, Integer>> callback = mapVHDCallback;
		if (callback != null) {
			synchronized (this) {
				if (mCallbackHandler != null) {
					mCallbackHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.call(action, param);
						}
					});
				} else {
					// Without a caller-supplied Handler, the callback runs on the main thread.
					Handler mHandler = new Handler(Looper.getMainLooper());
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.call(action, param);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Opens the stream lazily, deleting any existing file first, and appends each buffer; once the
	 * file exceeds 2048*1000000 bytes (2,048,000,000, which still fits in an int) the stream is
	 * closed, and the next call reopens it and starts the file over.
	 */
	private void save(byte[] data) {
		if(mOutStreamTest0 == null) {
			mFileTest0 = new File("/sdcard/h264_need_encode0.dav");
			if(mFileTest0.exists()) {
				mFileTest0.delete();
			}
			
			try {
				mOutStreamTest0 = new FileOutputStream(mFileTest0);
			} catch (FileNotFoundException e) {
				// If opening fails, the stream stays null and the length check below still runs on
				// mFileTest0.
				e.printStackTrace();
			}
		}
		
		if(mFileTest0.length() > 2048*1000000) {
			if(mOutStreamTest0 != null) {
				try {
					mOutStreamTest0.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mOutStreamTest0 = null;
			}
		}else {
			if(mOutStreamTest0 != null) {
				try {
					mOutStreamTest0.write(data,0,data.length);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Works like save, but with a second, separate static file and stream, so the two outputs grow
	 * and restart independently.
	 */
	private void save2(byte[] data) {
		if(mOutStreamTest1 == null) {
			mFileTest1 = new File("/sdcard/h264_need_encode1.dav");
			if(mFileTest1.exists()) {
				mFileTest1.delete();
			}
			
			try {
				mOutStreamTest1 = new FileOutputStream(mFileTest1);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		if(mFileTest1.length() > 2048*1000000) {
			if(mOutStreamTest1 != null) {
				try {
					mOutStreamTest1.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mOutStreamTest1 = null;
			}
		}else {
			if(mOutStreamTest1 != null) {
				try {
					mOutStreamTest1.write(data,0,data.length);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
