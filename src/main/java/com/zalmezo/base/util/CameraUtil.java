/*
 * Queries camera capabilities through android.hardware.Camera. Each query opens a camera with
 * openCamera and reads its Parameters. It then either returns the values or appends labels and
 * values to the caller's lists. It releases the camera with closeCamera before returning, so no
 * camera stays open between calls. When no camera can be opened, the list-returning methods give
 * null and the list-filling methods leave the lists untouched.
 */
package com.zalmezo.base.util;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public class CameraUtil {
	final static protected String TAG = "CameraUtil";
	
	static public int getCameraNumber()
	{
		return Camera.getNumberOfCameras();
	}

	/**
	 * Appends a widthxheight label such as 1280x720 and the matching size to the two caller lists
	 * in the same order, so index i names one size in both; the camera's own list is also
	 * returned.
	 */
	static public List<Camera.Size> getSupportedPreviewSize(int nCameraIndex, List<String> listLable, List<Camera.Size> listSizeSupported)
	{
		Camera camera = openCamera(nCameraIndex);
		if( camera == null )
			return null;
		
		Camera.Parameters p = camera.getParameters();
		List<Camera.Size> listSize = p.getSupportedPreviewSizes();
	    if (listSize != null)
	    {
	        for (int i = 0; i < listSize.size(); ++i)
	        {
	            Camera.Size size = listSize.get(i);
	            String str = String.valueOf(size.width) + "x" + String.valueOf(size.height);
	            listLable.add(str);
	            listSizeSupported.add(size);
	        }
	    }
	    
	    closeCamera( camera );
	    
	    return listSize;
	}

	static private boolean isHDPreviewSize(Camera.Size size)
	{
		return ((1280 == size.width) && (720 == size.height)) || ((1920 == size.width) && (1080 == size.height));
	}
	
	
	/**
	 * Each format constant gets its label from MediaUtil.getPreviewImageFormatName, and labels and
	 * formats are appended in step.
	 */
	static public void getSupportedPreviewFormat(int nCameraIndex, List<String> listLable, List<Integer> listFormateSupported)
	{
		Camera camera = openCamera(nCameraIndex);
		if( camera == null )
			return;

    		Camera.Parameters p = camera.getParameters();
    		List<Integer> listPreviewFormats = p.getSupportedPreviewFormats();
    		for (int i = 0; i < listPreviewFormats.size(); ++i)	        
    		{
    			listLable.add(MediaUtil.getPreviewImageFormatName(listPreviewFormats.get(i)));
    			listFormateSupported.add(listPreviewFormats.get(i));
    		}        
    		
    		closeCamera( camera );
	}

	
	
	
	static public List<String> getSupportedPreviewFocusMode(int nCameraIndex)
	{
		Camera camera = openCamera(nCameraIndex);
		if( camera == null )
			return null;
		
		Camera.Parameters p = camera.getParameters();
		List<String> listFocusMode = p.getSupportedFocusModes();
	    closeCamera( camera );
		return listFocusMode;
	}
	

	
	static public List<String> getSupportedPreviewZoomRatios(int nCameraIndex)
	{
		Camera camera = openCamera(nCameraIndex);
		if (camera == null)
			return null;

		Camera.Parameters p = camera.getParameters();
		// Returns null, after releasing the camera, when neither smooth nor plain zoom is
		// supported.
		if (!p.isSmoothZoomSupported() && !p.isZoomSupported())
		{
			closeCamera(camera);
			return null;
		}

		List<Integer> listZoom = p.getZoomRatios();

		List<String> listRatios = new ArrayList<String>();
		for (Integer f: listZoom) {
			listRatios.add(String.valueOf(f));
		}

		closeCamera(camera);

		return listRatios; 
	}
	
	
	static public void getSupportedPreviewFramerate(int nCameraIndex, List<String> listLable, List<Integer> listFramerateSupported)
	{
		Camera camera = openCamera(nCameraIndex);
		if( camera == null )
			return;
		
		Camera.Parameters p = camera.getParameters();
		List<Integer> listFramerates = p.getSupportedPreviewFrameRates();
		if (null == listFramerates)
		{
		        closeCamera( camera );
		        return;
		}
		for( int i = 0; i<listFramerates.size(); i++ )
		{
			int nRate = listFramerates.get(i);
			String strRate = String.valueOf(nRate);
			// Duplicates are dropped by checking the label list, which also skips rates the
			// caller's list already held.
			if( !listLable.contains(strRate) )
			{
				listLable.add(strRate);
				listFramerateSupported.add(nRate);
			}
		}
		
		closeCamera( camera );
	}
	
	
    /**
     * cameraIndex is compared with each camera's facing value, not its position, and the first
     * camera facing that way is opened. If none matches or opening fails, Camera.open() is tried
     * whenever any camera exists.
     */
    static public Camera openCamera(int cameraIndex)
    {
    	Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera camera = null;
		int numCamera = Camera.getNumberOfCameras();
		
		for (int i = 0; i < numCamera; ++i) {
			try {
				Camera.getCameraInfo(i, cameraInfo);
				// LogUtil.w takes the message first, so TAG becomes the message text and this
				// string its argument, logged under LogUtil's own tag.
				LogUtil.w(TAG, "openCamera numCamera="+numCamera+" i="+i + " cameraIndex="+cameraIndex+" cameraInfo.facing="+cameraInfo.facing);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed info query returns null at once and skips the fallback.
				return null;	// Failed to get camera info
			}
			if (cameraInfo.facing != cameraIndex) {
				continue;
			}
			LogUtil.w(TAG, "Camera.open("+i+") cameraIndex="+cameraIndex+" cameraInfo.facing="+cameraInfo.facing);
			try {
				camera = Camera.open(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stops at the first matching camera even when opening it threw, which leaves camera
			// null for the fallback below.
			break;
        }

        // fall back to the default camera
        if( camera == null && numCamera > 0 )
        {
			LogUtil.w(TAG, "Camera is null, Camera.open()");
			try {
				camera = Camera.open();
			} catch (Exception e) {
				e.printStackTrace();
			} 
        }

        return camera;
    }

    private static void closeCamera(Camera camera)
    {
        if (camera != null)
        {
        	// Releasing lets the next query open the camera again.
        	camera.release();
        }
    }
}
