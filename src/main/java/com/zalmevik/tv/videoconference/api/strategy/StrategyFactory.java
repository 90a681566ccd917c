/*
 * Lazily builds one shared AppStrategy under the class lock and returns it on every call.
 */
package com.zalmevik.tv.videoconference.api.strategy;

public class StrategyFactory {
    private static IStrategy mAppStrategy;

    public static IStrategy getStrategy() {
        synchronized (StrategyFactory.class) {
            if (mAppStrategy == null) {
                mAppStrategy = new AppStrategy();
            }
            return mAppStrategy;
        }
    }
}
