/*
 * Runs a camera preview for subclasses that supply a preview view and parameter settings. start
 * opens the camera by mCameraId, reads its parameters, passes them to initParams, writes them
 * back, binds the preview to the view from getPreviewHolder, registers this object as the buffered
 * frame callback and starts the preview. updateParams changes one key on the stored parameters and
 * pushes them to the camera while it is open. stop ends the preview and releases the camera, so
 * start and stop are meant to alternate.
 */
package com.zalmezo.media.video;

import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.zalmezo.base.util.CameraUtil;

import java.io.IOException;

public abstract class AbsPreview implements IPreview, Camera.PreviewCallback {

	protected String TAG = getClass().getSimpleName();
	protected Camera mCamera = null;
	protected Camera.Parameters mParams;
	protected int mWidth  = 1920;
	protected int mHeight = 1080;
	protected int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
	
	
	public AbsPreview(int width, int height){
		mWidth = width;
		mHeight = height;
	}
	
	abstract protected void initParams(Camera.Parameters params);
	
	abstract protected View getPreviewHolder();
	
	
	@Override
	public void updateParams(String key, int value) {
		// Before the first start mParams is null, so the change is ignored; after stop it is kept
		// but not applied.
		if( mParams != null){
			mParams.set(key, value);
			if( mCamera != null){
				mCamera.setParameters(mParams);
			}
		}
	}


	@Override
	public void updateParams(String key, String value) {
		if( mParams != null){
			mParams.set(key, value);
			if( mCamera != null){
				mCamera.setParameters(mParams);
			}
		}
	}
	
	@Override
	public void enabelDumpYuvFile(boolean enable){
		
	}

	@Override
	public void start() {
		mCamera = CameraUtil.openCamera(mCameraId);
		// If the camera cannot be opened, nothing else is set up and no preview runs.
		if( mCamera == null){
			return;
		}
		mParams = mCamera.getParameters();
		initParams(mParams);
		mCamera.setParameters(mParams);
		View previewHolder = getPreviewHolder();
		if(previewHolder != null){
			if( previewHolder instanceof SurfaceView){
				try {
					mCamera.setPreviewDisplay(((SurfaceView) previewHolder).getHolder());
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else 
			if( previewHolder instanceof TextureView){
				try {
					mCamera.setPreviewTexture( ((TextureView) previewHolder).getSurfaceTexture());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				// A view that is neither type is rejected; a null view skips binding and the
				// preview still starts.
				throw new RuntimeException("previewHolder is not SurfaceView or TextureView ?");
			}
		}
		// In the buffered callback mode, frames are delivered only into buffers added with
		// addCallbackBuffer.
		mCamera.setPreviewCallbackWithBuffer(AbsPreview.this);
		
		mCamera.startPreview();
	}

	@Override
	public void stop() {
		if(mCamera != null){
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	

}
