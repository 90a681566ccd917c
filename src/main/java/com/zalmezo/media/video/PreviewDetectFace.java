/*
 * Adds face detection to Preview. After the base start leaves an opened camera in mCamera, it
 * registers itself as the listener, starts detection and passes the camera index to mFaceView.
 * Each detection result is forwarded to mFaceView, and stop ends detection while mCamera is still
 * set, before the base stop.
 */
package com.zalmezo.media.video;

import android.hardware.Camera;
import android.view.SurfaceView;

import com.zalmezo.base.video.FrameData;
import com.zalmezo.media.view.IFaceView;

import java.util.concurrent.LinkedBlockingQueue;

public class PreviewDetectFace extends Preview implements Camera.FaceDetectionListener {
    IFaceView mFaceView;

    public PreviewDetectFace(SurfaceView preview, int cameraId, int width, int height, int frameRate, int colorFormat, LinkedBlockingQueue<FrameData> frameQueueFromCamera, LinkedBlockingQueue<byte[]> frameQueueToCamera, int queueSize, boolean isDump,IFaceView faceView) {
        super(preview, cameraId, width, height, frameRate, colorFormat, frameQueueFromCamera, frameQueueToCamera, queueSize, isDump);
        mFaceView=faceView;
    }

    public IFaceView getmFaceView() {
        return mFaceView;
    }

    public void setmFaceView(IFaceView mFaceView) {
        this.mFaceView = mFaceView;
    }
    @Override
    public void start(){
        super.start();
        if(mCamera!=null){
            mCamera.setFaceDetectionListener(this);
            mCamera.startFaceDetection();
            mFaceView.setCameraId(mCameraId);
       }
    }
    @Override
    public void stop(){
        if(mCamera!=null)
            mCamera.stopFaceDetection();
        super.stop();
    }
    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        // mFaceView can be replaced or cleared through setmFaceView, and a null view just drops
        // the faces.
        if(mFaceView!=null)
            mFaceView.setFace(faces);

    }
}
