/*
 * Holds one process-wide flag recording whether the app is active, reached through a lazily
 * created singleton whose creation is locked on the class.
 */
package com.zalmevik.tv.videoconference.util;

public class AppState {
    private static AppState sAppState = null;
    /**
     * Starts false until a caller sets it.
     */
    private boolean isAppActive = false;
    private AppState(){}
    public static AppState getInstance(){
        synchronized (AppState.class){
            if(sAppState == null){
                sAppState = new AppState();
            }
        }
        return sAppState;
    }

    public boolean isAppActive() {
        return isAppActive;
    }

    public void setAppActive(boolean appActive) {
        isAppActive = appActive;
    }


}
