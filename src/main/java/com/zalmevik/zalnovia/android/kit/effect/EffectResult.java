package com.zalmevik.zalnovia.android.kit.effect;

/**
 * A processed frame: its texture and whether portrait matting made it.
 */
public class EffectResult {
    public final int outputTexture;
    public final boolean isMatting;

    public EffectResult(int outputTexture, boolean isMatting) {
        this.outputTexture = outputTexture;
        this.isMatting = isMatting;
    }
}
