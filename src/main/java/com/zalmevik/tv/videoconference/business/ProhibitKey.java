/*
 * Blocks a fixed list of system key codes through the platform KeysProhibitorManager and reports
 * each blocked key press to the ProhibitKeyCallBack from the constructor. prohibitKeys must run
 * before restoreKey, which uses the manager that prohibitKeys stores; called first, restoreKey
 * fails inside its try and only logs.
 */
package com.zalmevik.tv.videoconference.business;

import android.os.IKeysProhibitorEventListener;
import android.os.KeysProhibitorManager;

import com.zalmevik.conference.engine.utils.LogUtil;

public class ProhibitKey {
    private static final String TAG = "ProhibitKey";
    private KeysProhibitorManager mKeysProhibitManager;
    private ProhibitKeyCallBack mCallback;

    public ProhibitKey(ProhibitKeyCallBack callback) {
        this.mCallback = callback;
    }

    //各个系统版本需要禁止的系统底层按键
    private int[] IGNORE_KEY_LIST = new int[]{3, 142, 170, 209, 131, 132, 178, 4316, 4386, 301, 3004, 4381, 300,
            4379, 4390, 4355, 229};

    public void prohibitKeys() {
        try {
            mKeysProhibitManager = KeysProhibitorManager.getInstance();

            // The listener is registered before the codes are blocked. With a null callback,
            // events are only logged.
            mKeysProhibitManager.registerListener(new IKeysProhibitorEventListener.Stub() {
                @Override
                public void onKeyEvent(int keyCode) {
                    LogUtil.i(TAG, "****** onKeyEvent Param_Print————>", keyCode);
                    if (mCallback != null) {
                        mCallback.onProhibitKey(keyCode);
                    }
                }
            });
            mKeysProhibitManager.prohibitKeys(IGNORE_KEY_LIST);
        } catch (Throwable e) {
            LogUtil.e(TAG, "****** onCreate Param_Print————>", e);
        }
    }

    public void restoreKey() {
        try {
            mKeysProhibitManager.restoreKeys();
            mKeysProhibitManager.unregisterListener();
        } catch (Throwable e) {
            LogUtil.e(TAG, "****** restoreKey Param_Print————>", e);
        }
    }

    private boolean checkServiceValid() {
        // TODO 如果需要在运行时判断系统api是否存在，可用此来判断
        return true;
    }
}
