package com.fenmevik.tv;

import android.content.Context;

/**
 * The TV resources of the application (one for the process), as TvManager hands it out.
 */
public class ResourceManager {
    private static ResourceManager sInstance;

    private final Context mContext;

    private ResourceManager(Context context) {
        mContext = context;
    }

    public static synchronized ResourceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ResourceManager(context.getApplicationContext());
        }
        return sInstance;
    }
}
