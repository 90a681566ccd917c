package com.zalmevik.zalnovia.android.kit.effect;

/**
 * The result of each attempt to load the effect engine.
 */
public interface EffectCallback {
    void onStatus(boolean effectReady);
}
