/*
 * Image-loading interface that callers reach through Delegate; it has separate methods for
 * view-bound loads, cache preloads and callback loads.
 */
package com.zalmevik.videoconference.libdelegate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface GlideDelegate {
    void load(Context context, String url, ImageView view, int placeholderId, int errorId, boolean skipDiskCacheStrategy, boolean circlecrop);
    void load(Context context, int resourceId, ImageView view, int placeholderId, boolean skipDiskCacheStrategy, boolean circlecrop);
    void load(Context context, String url, ImageView view, int placeholderId, boolean skipDiskCacheStrategy, boolean circlecrop);
    void preload(Context context, String url, int width, int height);
    void load(Context context, String url, Drawable placeholder, boolean isCircle, final Handler handler);
    void loadBitmap(Context context, Object model, final Handler handler);

    /**
     * onLoadFailed is the only abstract method, so a lambda can serve as a Handler. Both
     * onLoadSuccess forms do nothing by default, so override the one that matches the call:
     * Drawable for load, Bitmap for loadBitmap.
     */
    public interface Handler {
        void onLoadFailed();
        default void onLoadSuccess(Drawable drawable) {}
        default void onLoadSuccess(Bitmap bitmap) {}
    }
}
