/*
 * Client wrapper that binds to a remote stream service, registers a callback binder with it and
 * forwards the service's mirroring events to an EStreamCallback supplied by the app. init and
 * uninit only post messages, and binding, unbinding and bind retries all run on a main-looper
 * Handler. The connection callbacks and the death recipient keep mStreamService current and rebind
 * after a disconnect or binder death. Calls such as setMirrorMode and processTouchEvent go
 * straight to mStreamService when it is set, and a mirror mode requested before connecting is held
 * and applied on the next connect.
 */
package com.zalletia.estream_sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.belnenex.aidl.IStreamCallback;
import com.belnenex.aidl.IStreamService;

public class EStreamAPI {
	private final String TAG = "belnenex";
	/**
	 * volatile so that the double-checked creation in getInstance publishes a fully built object
	 * to other threads.
	 */
	private static volatile EStreamAPI mInstance = null;
	private Context mContext;

    private final int MSG_BIND_ENTERPRISE = 1;
    private final int MSG_UNBIND_ENTERPRISE = 2;
    /**mStreamService是从码流服务远程获得的对象，
     * 有了它就可以通过aidl接口调用码流服务的方法
     */
    private IStreamService mStreamService;
    /**接收码流事件的回调*/
    private EStreamCallback mEStreamCallback;
    /**
     * -1 means no pending mode; any other value is a mode requested while the service was not
     * connected.
     */
    private int mMirrorMode = -1;

    private EStreamAPI(Context context) {
    	this.mContext = context;
    }

    /**
     * Only the first call's context is stored; later calls return the existing instance and ignore
     * their argument.
     */
    public static EStreamAPI getInstance(Context context) {
        if (mInstance == null) {
            synchronized (EStreamAPI.class) {
                if (mInstance == null) {
                    mInstance = new EStreamAPI(context);
                }
            }
        }
        return mInstance;
    }    

    /**
     * The callback is stored before the bind is queued, so events arriving after registration
     * already have a target.
     */
    public void init(EStreamCallback cb) {
        this.mEStreamCallback = cb;
        connectBelneNexEnterprise();
    }
    
    /**
     * Clearing the callback first drops events that arrive before the queued unbind message runs.
     */
    public void uninit() {
        this.mEStreamCallback = null;
    	disconnectBelneNexEnterprise();
    }
    
    /**
     * Returns false both when bindService reports failure and when it throws, and the bind handler
     * treats both cases as a reason to retry.
     */
    private boolean BindEnterpriseService() {
        boolean bind_ok;
        try {
            Intent it = new Intent();
            it.setClassName("com.zalletia.eairplay", "com.belnenex.service.BelneNexStreamService");
            bind_ok = mContext.bindService(it, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.d(TAG, "Bind belnenex service failed.");
            return false;
        }
        return bind_ok;		
	}
    
    private void UnBindEnterpriseService() {
        if (null != connection) {
            mContext.unbindService(connection);
        }
    }      
	
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName pComponentName) {
            Log.d(TAG, "onServiceDisconnected.");
            // Unregistering with a service that has gone away may end in a RemoteException, which
            // is caught so that the reference is still cleared and a rebind is queued.
            try {
                if(null != mIStreamCallback) {
                    mStreamService.unregisterStreamCallback(mIStreamCallback);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } 
            mStreamService = null;
            mHandler.sendEmptyMessage(MSG_BIND_ENTERPRISE);			
        }

        @Override
        public void onServiceConnected(ComponentName pComponentName, IBinder pService) {
            // Runs on every connect, so the callback is registered again each time the service
            // comes back.
            mStreamService = IStreamService.Stub.asInterface(pService);
            Log.d(TAG, "onServiceConnected.");
            try {
            	if(null != mIStreamCallback) {
            		mStreamService.registerStreamCallback(mIStreamCallback);
            	}
                // apply a mirror mode that was requested before the service was connected
                if(mMirrorMode != -1) {
                    mStreamService.setMirrorMode(mMirrorMode);
                    // Reset to -1 so the pending mode is applied only once.
                    mMirrorMode = -1;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            try {
                // When this binder dies, mDeathRecipient fires and rebinds.
                pService.linkToDeath(mDeathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    };

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
	        	case MSG_BIND_ENTERPRISE:
	        		// Retries every 1000 ms until a bind attempt succeeds; on success, any retry
	        		// still queued is removed.
	        		if (!BindEnterpriseService()) {
	        			Log.d(TAG,"!!MSG_BIND_ENTERPISE bind success");
	        			mHandler.sendEmptyMessageDelayed(MSG_BIND_ENTERPRISE, 1000);
	        		}else{
	        			Log.d(TAG,"MSG_BIND_ENTERPISE bind success");
	        			mHandler.removeMessages(MSG_BIND_ENTERPRISE);
	        		}
	        		break;
	        	case MSG_UNBIND_ENTERPRISE:
	        		// Cancels queued bind retries, unregisters the callback and unbinds.
	        		mHandler.removeMessages(MSG_BIND_ENTERPRISE);
	        		try {
	        			if (null != mStreamService) {
	        				mStreamService.unregisterStreamCallback(mIStreamCallback);
	        			}
	        		} catch (RemoteException e) {
	        			e.printStackTrace();
	        		}
	        		mStreamService = null;
	        		try {
	        			UnBindEnterpriseService();
	        		} catch (IllegalArgumentException e) {
	        			Log.d(TAG, "Service was not bound.");
	        		}
	        		break;
        	}
        }
    }; 
    
    private void connectBelneNexEnterprise() {
    	mHandler.sendEmptyMessage(MSG_BIND_ENTERPRISE);
    }
    
    private void disconnectBelneNexEnterprise() {
    	mHandler.sendEmptyMessage(MSG_UNBIND_ENTERPRISE);
    }

    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            if (mStreamService != null) {
                // Stops further death notices for the old binder. The bind that follows is a
                // single attempt whose result is ignored, without the handler's retry loop.
                mStreamService.asBinder().unlinkToDeath(mDeathRecipient, 0);
            }

            BindEnterpriseService();
        }
    };
    
	public void processTouchEvent(byte data[]) {
        if(null != mStreamService) {
            try {
                mStreamService.processTouchEvent(data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Does not need the binding: it broadcasts a disconnect request carrying devIP in the
	 * device_ip extra, limited to the service's package.
	 */
	public void stopMirror(String devIP) {
		Intent intent = new Intent("com.zalletia.display.action.disconnect_device");
	    intent.setPackage("com.zalletia.eairplay");
	    intent.putExtra("device_ip", devIP);
	    mContext.sendBroadcast(intent);
	}
	
	/**
	 * Returns true only when the service is connected and the call succeeds. When the service is
	 * not connected, the mode is kept for onServiceConnected and false is returned even though the
	 * mode is applied later. A RemoteException also gives false, and the mode is not stored.
	 */
	public boolean setMirrorMode(int mode) {
	    if(null != mStreamService) {
	        try {
	            mStreamService.setMirrorMode(mode);
	            return true;
	        } catch (RemoteException e) {
	            e.printStackTrace();
	        }
	    }else{
	        mMirrorMode = mode;
	    }
	    return false;
	}
	
	/**
	 * Returns 0 when the service is not connected or the remote call fails, so these cases cannot
	 * be told apart from a real mode of 0.
	 */
	public int getMirrorMode() {
	    if(null != mStreamService) {
	        try {
	            return mStreamService.getMirrorMode();
	        } catch (RemoteException e) {
	            e.printStackTrace();
	        }
	    }
	    return 0;
	}	


	public static final int STREAM_SPS_PPS = 256;
	public static final int STREAM_H264 = 257;
	/**
	 * Binder handed to the service in registerStreamCallback. Each event is forwarded to
	 * mEStreamCallback only while one is set, and every method returns 0 to the service;
	 * MirrorPPTFullScreen events are accepted and dropped.
	 */
	public IStreamCallback mIStreamCallback = new IStreamCallback.Stub() {
	    @Override
	    public int MirrorStop(String ip) throws RemoteException {
	        if(null != mEStreamCallback) {
	            mEStreamCallback.onStreamStop(ip);
	        }
	        return 0;
	    }

	    @Override
	    public int MirrorStart(String ip) throws RemoteException {
	        if(null != mEStreamCallback) {
	            mEStreamCallback.onStreamStart(ip);
	        }
	        return 0;
	    }


		@Override
		public int MirrorProcessVideo(String ip, byte[] data, int type, int keyFrame) throws RemoteException {
			if(null != mEStreamCallback) {
	            mEStreamCallback.onVideoData(ip, data, type, keyFrame);
	        }
	        return 0;
		}


		@Override
		public int MirrorProcessAudio(String ip, byte[] data, int length) throws RemoteException {
			if(null != mEStreamCallback) {
	            mEStreamCallback.onAudioData(ip, data, length);
	        }
	        return 0;
		}


		@Override
		public int MirrorPPTFullScreen(String ip, int status)
				throws RemoteException {
			return 0;
		}
		
	    @Override
	    public int MirrorVideoSizeChanged(String ip, int width, int height) {
	        if(null != mEStreamCallback) {
	        	mEStreamCallback.onStreamSizeChanged(ip, width, height);
	        }
	        return 0;
	    }
		
	}; 
	

}
