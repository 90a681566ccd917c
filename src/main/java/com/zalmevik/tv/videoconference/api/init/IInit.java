/*
 * Declares the two-step lifecycle of app startup and teardown.
 */
package com.zalmevik.tv.videoconference.api.init;

import android.app.Application;

public interface IInit {
    void init(Application app);

    void onTerminate();
}
