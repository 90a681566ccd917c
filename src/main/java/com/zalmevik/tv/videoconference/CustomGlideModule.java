/*
 * Configures Glide through an AppGlideModule found by the @GlideModule annotation. It sizes the
 * memory cache, bitmap pool and disk cache, and makes URL image loads use the app's shared OkHttp
 * client.
 */
package com.zalmevik.tv.videoconference;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.ju.lib.datacommunication.network.http.HttpManager;

import java.io.InputStream;

@GlideModule
public class CustomGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // 5 * 1024 * 1024 = 5,242,880 bytes for the memory cache and the same size for the bitmap
        // pool. The disk cache is 50 * 1024 * 1024 = 52,428,800 bytes in the app's internal cache
        // directory.
        builder.setMemoryCache(new LruResourceCache(5 * 1024 * 1024));
        builder.setBitmapPool(new LruBitmapPool(5 * 1024 * 1024));
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 50 * 1024 * 1024));
        LogUtil.i("CustomGlideModule", "applyOptions");
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // replace swaps out Glide's default GlideUrl-to-InputStream loader, so image downloads go
        // through HttpManager's OkHttpClient and share its settings.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(HttpManager.getHttpApi().getOkHttpClient()));
        LogUtil.i("CustomGlideModule", "registerComponents");
    }
}
