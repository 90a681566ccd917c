/*
 * Opens an InputStream for a plugin-local url, choosing between a file on storage, a raw drawable
 * resource and an asset based on the url's third '@'-separated part. A malformed url or a failed
 * open is logged and turns into a null stream instead of an exception. The opened stream is kept
 * in mData so that cleanup can close it after Glide has read it.
 */
package com.ju.lib.utils.glide.loader;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.ju.lib.utils.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PluginLocalUrlFetcher  implements DataFetcher<InputStream> {

    private static final String TAG = "PluginLocalUrlFetcher";
    private final Context mContext;
    private final PluginLocalUrl mPluginLocalUrl;
    private InputStream mData;

    public PluginLocalUrlFetcher(Context context, PluginLocalUrl pluginLocalUrl) {
        mContext = context;
        mPluginLocalUrl = pluginLocalUrl;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        LogUtil.i(TAG, "PluginLocalUrlFetcher loadData, pluginLocalUrlFetcher:", this);
        mData = loadResource(mPluginLocalUrl);
        LogUtil.i(TAG, "PluginLocalUrlFetcher loadData, mData:", mData, ", pluginLocalUrlFetcher:", this);
        return mData;
    }

    private InputStream loadResource(PluginLocalUrl pluginLocalUrl) {
        // The url must be non-empty and Resources must be present; if either is missing, the
        // method returns null without touching mData.
        if (pluginLocalUrl == null || TextUtils.isEmpty(pluginLocalUrl.url)
                || pluginLocalUrl.resources == null) {
            LogUtil.i(TAG, "pluginLocalUrl == null || TextUtils.isEmpty(pluginLocalUrl.url) || "
                    + "pluginLocalUrl.resources == null");
            return null;
        }
        try {
            // The url needs at least three '@'-separated parts, because fewer makes split[2]
            // throw, which the catch below turns into null. That same part both selects the type
            // and carries the path.
            String[] split = pluginLocalUrl.url.split("@");
            int localUrlType = PluginLocalUrlHelper.getLocalUrlType(split[2]);
            LogUtil.i(TAG, "localUrlType:", localUrlType, ", pluginLocalUrl.url:", pluginLocalUrl.url);
            // 0: storage file, 1: drawable resource, 2: assets file
            switch (localUrlType) {
                case 2:
                    mData = dealWithComponentAssetsImage(pluginLocalUrl.resources, split[2]);
                    break;
                case 1:
                    mData = dealWithComponentDrawableImage(pluginLocalUrl.resources, split[2]);
                    break;
                case 0:
                    mData = dealWithComponentStorageImage(pluginLocalUrl.resources, split[2]);
                    break;
            }

            return mData;
        } catch (Exception e) {
            LogUtil.e(TAG, "e:" + e);
            return null;
        }
    }

    private InputStream dealWithComponentDrawableImage(Resources resources, String pathUrl) {
        try {
            // The text after the first 16 characters must be a decimal resource id, and a
            // non-numeric or too-short path returns null.
            String resIdString = pathUrl.substring(16);
            return resources.openRawResource(Integer.parseInt(resIdString));
        } catch (Exception e) {
            LogUtil.e(TAG, "e:" + e);
            return null;
        }
    }

    private InputStream dealWithComponentAssetsImage(Resources resources, String pathUrl) {
        try {
            String assetName = pathUrl.substring(22);
            return resources.getAssets().open(assetName);
        } catch (IOException e) {
            LogUtil.e(TAG, "IOException:", e, ", pathUrl:", pathUrl);
            return null;
        }
    }

    private InputStream dealWithComponentStorageImage(Resources resources, String pathUrl) {
        try {
            String filenameUrl = pathUrl.substring(15);
            File pictureFile = new File(filenameUrl);
            return new FileInputStream(pictureFile);
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, "FileNotFoundException, pathUrl:", pathUrl);
            return null;
        }
    }

    @Override
    public void cleanup() {
        // Only a stream that was actually opened is closed, and a failure to close is just logged.
        if (mData != null) {
            try {
                mData.close();
            } catch (IOException e) {
                LogUtil.d(TAG, "failed to close data", e);
            }
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public String getId() {
        // The key pairs the url with the Resources object's hash, so identical urls under
        // Resources with different hashes are cached apart.
        return mPluginLocalUrl.url + mPluginLocalUrl.resources.hashCode();
    }
}
