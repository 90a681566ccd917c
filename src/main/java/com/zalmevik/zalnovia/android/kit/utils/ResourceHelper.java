/*
 * Copies the app's bundled effect assets into the effect library's resource root on a new
 * background thread, then reports through ResourceCallback whether that folder holds any entry.
 * The effect library's ResourceHelper is initialized before its resource root is read. copyAssets
 * walks the asset tree recursively, making folders and copying each file not already on disk.
 */
package com.zalmevik.zalnovia.android.kit.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prepares the effect engine's resources (models, licence, beauty and filter files): the app's
 * assets under "effect" are copied once into the effect resource folder. The callback hears
 * whether the folder holds resources.
 */
public class ResourceHelper {
    private static final String TAG = "ResourceHelper";
    private static final String ASSET_DIR = "effect";

    public interface ResourceCallback {
        void onResourceReady(boolean ready);
    }

    private final ResourceCallback callback;

    public ResourceHelper(Context context, ResourceCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs on its own thread; the callback comes from there.
     */
    public void checkResourcePrepared(Context context) {
        new Thread(() -> {
            com.zalmevik.effect.ResourceHelper.init(context);
            File target = new File(com.zalmevik.effect.ResourceHelper.getResourceRoot());
            boolean ready;
            try {
                copyAssets(context.getAssets(), ASSET_DIR, target);
                String[] files = target.list();
                // A null listing, such as from a missing root, counts as not ready. Files left
                // from an earlier run count as ready.
                ready = files != null && files.length > 0;
            } catch (IOException e) {
                HiCloudLog.e(TAG, "copy effect resources failed:" + e);
                ready = false;
            }
            HiCloudLog.d(TAG, "effect resources ready:" + ready);
            if (callback != null) {
                callback.onResourceReady(ready);
            }
        }, "ResourceHelper").start();
    }

    private static void copyAssets(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        // A path with no children is taken as a file. If it also cannot be opened, as with an
        // empty folder, it is skipped.
        if (children == null || children.length == 0) {
            InputStream in;
            try {
                in = assets.open(path);
            } catch (IOException notAFile) {
                return;
            }
            // An existing file is kept as is, so repeat calls copy only what is missing.
            if (target.exists()) {
                in.close();
                return;
            }
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            return;
        }
        target.mkdirs();
        for (String child : children) {
            copyAssets(assets, path + "/" + child, new File(target, child));
        }
    }
}
