/*
 * Base for preview classes. It holds the camera index and orientation, and gives start, stop, the
 * dump switch, both updateParams, initParameters and setPreviewOrientation empty bodies for
 * subclasses to override.
 */
package com.zalmezo.media.video;

import android.hardware.Camera;

public abstract class PreviewObject implements IPreview {

    protected int mCameraId;
    protected int mOrientation;

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void enabelDumpYuvFile(boolean enable) {
    }

    @Override
    public  void updateParams(String tag,int value){

    }
    @Override
    public  void updateParams(String tag,String value){

    }

    protected  void initParameters(Camera.Parameters parameters){
    }

    public void setPreviewOrientation(int degree) {
    }
}
