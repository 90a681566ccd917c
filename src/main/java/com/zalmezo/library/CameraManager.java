/*
 * Forwards camera start, per-channel control and control-mode requests to the VhdControlManager
 * obtained from the "vhdservice" system service. One process-wide instance keeps that manager in a
 * static field, and every method silently does nothing when the lookup returned null.
 */
package com.zalmezo.library;

import android.app.VhdControlManager;
import android.content.Context;

public class CameraManager {

    private static final String TAG = "CameraManager";
    private static CameraManager instance;
    private static VhdControlManager mVhdControlManager;

    /**
     * Only the first call's context is used for the lookup; later contexts are ignored, so a null
     * result is never retried.
     */
    public static CameraManager getInstance(Context context){
        if(null == instance){
            instance = new CameraManager();
            mVhdControlManager =
                    (VhdControlManager) context.getSystemService("vhdservice");
        }
        return instance;
    }

    public void startCamera(){
        if(null != mVhdControlManager){
            mVhdControlManager.startCamera();
        }
    }

    public void setCameraControl(String id, String value, int channel){
        if(null != mVhdControlManager){
            mVhdControlManager.setCameraControl(id,value,channel);
        }
    }

    public void setCameraControlMode(String mode){
        if(null != mVhdControlManager){
            mVhdControlManager.setCameraControlMode(mode);
        }
    }
}
