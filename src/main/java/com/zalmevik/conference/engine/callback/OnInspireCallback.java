package com.zalmevik.conference.engine.callback;

import androidx.annotation.Nullable;

/**
 * Receives the current maximum like count, which may be null.
 */
public interface OnInspireCallback {
    /**
     * 当前鼓舞最大点赞数回调
     */
    void inspireCallback(@Nullable String maxLikeCount);
}
