/*
 * Implements GlideDelegate on Glide 4: it loads URLs, resources or any model into image views or
 * callbacks, or into the cache ahead of time. get() lazily creates one shared instance. The
 * view-bound loads drop requests with a null context or view, or from a finishing Activity, and
 * catch any Throwable, so a failed load doesn't reach the caller. The callback loads skip these
 * guards. Each call builds fresh options for disk caching, circle cropping, placeholder and error
 * images.
 */
package com.zalmevik.videoconference.libdelegate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class Glide4Delegate implements GlideDelegate {
    /**
     * volatile, together with the second null check inside the lock, makes concurrent first calls
     * create one instance and see it fully built.
     */
    private static volatile Glide4Delegate sInstance;

    public static Glide4Delegate get() {
        if (sInstance == null) {
            synchronized (Glide4Delegate.class) {
                if (sInstance == null) {
                    sInstance = new Glide4Delegate();
                }
            }
        }
        return sInstance;
    }

    private Glide4Delegate() {

    }

    @Override
    public void load(Context context, String url, ImageView view, int placeholderResId, int errorResId, boolean skipDiskCacheStrategy, boolean circlecrop) {
        // The literal string "null" is treated like a missing URL.
        if(context == null || url == null || "null".equals(url) || view == null) {
            return;
        }
        // Requests from an Activity that is finishing are dropped.
        if(context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            RequestOptions options = new RequestOptions();
            RequestBuilder<?> requestBuilder;
            // The suffix check ignores case, so photo.GIF also loads as an animated GIF; both
            // paths parse the URL into a Uri first.
            if(url.toLowerCase().endsWith(".gif")) {
                requestBuilder = Glide.with(context).asGif().load(Uri.parse(url));
            } else {
                requestBuilder = Glide.with(context).load(Uri.parse(url));
            }
            // NONE bypasses the disk cache for this load only.
            if(skipDiskCacheStrategy) {
                options = options.diskCacheStrategy(DiskCacheStrategy.NONE);
            }
            if(circlecrop) {
                options = options.transform(new CircleTransform());
            }
            // Placeholder and error resources are applied last, on top of the cache and crop
            // settings.
            requestBuilder.apply(options
                    .placeholder(placeholderResId)
                    .error(errorResId)).into(view);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Resource variant; placeholderId also serves as the error image.
     */
    @Override
    public void load(Context context, int resourceId, ImageView view, int placeholderId, boolean skipDiskCacheStrategy, boolean circlecrop) {
        if(context == null || view == null) {
            return;
        }
        if(context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(resourceId);
            RequestOptions options = new RequestOptions();
            if(skipDiskCacheStrategy) {
                options = options.diskCacheStrategy(DiskCacheStrategy.NONE);
            }
            if(circlecrop) {
                options = options.transform(new CircleTransform());
            }
            requestBuilder.apply(options
                    .placeholder(placeholderId)
                    .error(placeholderId)).into(view);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Unlike the first String overload, the URL goes to Glide unparsed, only null or empty URLs
     * are rejected, and placeholderId doubles as the error image.
     */
    @Override
    public void load(Context context, String url, ImageView view, int placeholderId, boolean skipDiskCacheStrategy, boolean circlecrop) {
        if (context == null || view == null || TextUtils.isEmpty(url)) {
            return;
        }

        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        try {
            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(url);
            RequestOptions options = new RequestOptions();
            if (skipDiskCacheStrategy) {
                options = options.diskCacheStrategy(DiskCacheStrategy.NONE);
            }
            if (circlecrop) {
                options = options.transform(new CircleTransform());
            }
            requestBuilder.apply(options
                    .placeholder(placeholderId)
                    .error(placeholderId)).into(view);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void preload(Context context, String url, int width, int height) {
        if(context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // ALL stores the fetched image at the given size in both disk caches without a view,
            // so a later load of that URL and size can come from the cache.
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).preload(width, height);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void load(Context context, String url, Drawable placeholder, boolean isCircle, final Handler handler) {
        // No null, Activity or exception guards here, so a failure inside Glide reaches the
        // caller.
        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                .load(url);

        if (isCircle) {
            requestBuilder = requestBuilder.transform(new CircleTransform());
        }

        // A null placeholder leaves the request with neither a placeholder nor an error image.
        if (placeholder != null) {
            requestBuilder = requestBuilder
                    .placeholder(placeholder)
                    .error(placeholder);
        }

        // The finished Drawable goes to onLoadSuccess(Drawable), and a failure goes to
        // onLoadFailed; a null handler discards the outcome.
        requestBuilder.into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                if (handler != null) {
                    handler.onLoadSuccess(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (handler != null) {
                    handler.onLoadFailed();
                }
            }
        });
    }

    @Override
    public void loadBitmap(Context context, Object model, final Handler handler) {
        // Decodes any model Glide accepts, such as a URL, Uri, file or resource ID, as a Bitmap,
        // and delivers it to the onLoadSuccess(Bitmap) overload.
        Glide
            .with(context)
            .asBitmap()
            .load(model)
            .into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    if (handler != null) {
                        handler.onLoadFailed();
                    }
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    if (handler != null) {
                        handler.onLoadSuccess(resource);
                    }
                }
            });
    }
}
