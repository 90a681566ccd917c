/*
 * Strategy hooks whose defaults do nothing and allow quitting without a hint.
 */
package com.zalmevik.tv.videoconference.api.strategy;

import android.app.Activity;

public interface IStrategy {
    default void checkUpdate() { }

    default boolean quitTip() { return true; }

    default void quit(Activity activity) { }
}
