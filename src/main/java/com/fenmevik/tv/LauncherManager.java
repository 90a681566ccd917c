package com.fenmevik.tv;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fenmevik.data.SiloDataContract;

import java.lang.ref.WeakReference;

/**
 * The LauncherManager provides methods to access the launcher data provider.
 *
 * Most "write" methods accepts parameters. So, it's recommended to check the
 * return value to determine if the method call succeeds.
 *
 */
public class LauncherManager {
    private static final String TAG = "LauncherManager";
    /**
     * The application context is held, not the caller's context, and only weakly.
     */
    private WeakReference<Context> mContextRef;

    /**
     * The holder class is initialised on first use, so the JVM creates the instance lazily and
     * only once.
     */
    private static class SingletonHolder {
        public static LauncherManager instance = new LauncherManager();
    }

    public static LauncherManager getInstance(Context context) {
        // Only the first non-null context is kept; later ones are ignored. If no context was ever
        // given, getContext() returns null and each provider call below fails inside its try
        // block, returning false.
        if (context != null && SingletonHolder.instance.mContextRef == null) {
            SingletonHolder.instance.mContextRef =
                    new WeakReference<Context>(context.getApplicationContext());
        }
        return SingletonHolder.instance;
    }

    /**
     * Add a tile to launcher.
     *
     * @param tileName the package name of the application to be added.
     * @return true if the method succeeds.
     */
    public boolean addTile(String tileName) {
        // -1 means "no position"; the tile is inserted and not moved.
        return addTile(tileName, false, -1);
    }

    /**
     * Add a tile to launcher with tile position.
     *
     * @param tileName the package name of the application to be added.
     * @param position the target launcher tile position.
     * @return true if the method succeeds.
     */
    public boolean addTile(String tileName, int position) {
        return addTile(tileName, false, position);
    }

    /**
     * Add a tile to launcher with tile hidden mode.
     *
     * @param tileName the package name of the application to be added.
     * @param isHiddenMode the hidden mode for launcher tile.
     * @return true if the method succeeds.
     */
    public boolean addTile(String tileName, boolean isHiddenMode) {
        return addTile(tileName, isHiddenMode, -1);
    }

    /**
     * Add a tile to launcher with tile hidden mode and position.
     *
     * @param tileName the package name of the application to be added.
     * @param isHiddenMode the hidden mode for launcher tile.
     * @param position the target launcher tile position.
     * @return true if the method succeeds.
     */
    public boolean addTile(String tileName, boolean isHiddenMode, int position) {
        // Null and empty names are rejected before the provider is touched.
        if (TextUtils.isEmpty(tileName)) {
            Log.e(TAG, "addTile invalid parameter, tileName:" + tileName);
            return false;
        }

        try {
            ContentResolver cr = getContext().getContentResolver();
            ContentValues values = new ContentValues();
            values.put("name", tileName);
            values.put("hidden", isHiddenMode);

            Uri uri = cr.insert(SiloDataContract.Silos.CONTENT_URI, values);
            // The move runs only after a successful insert. Its result is ignored, so true means
            // the insert worked even if the move failed.
            if (uri != null && position != -1) {
                // move tile to a new position for insertion operation.
                moveTilePosition(tileName, position);
            }

            return uri != null;
        } catch (Exception e) {
            Log.e(TAG, "addTile exception:", e);
        }

        return false;
    }

    /**
     * Remove a tile from launcher by tile name.
     *
     * @param tileName the package name of the application to be removed.
     * @return true if the method succeeds.
     */
    public boolean removeTile(String tileName) {
        return removeTile(tileName, false);
    }

    /**
     * Remove a tile from launcher by tile name and hidden mode.
     *
     * @param tileName the package name of the application to be removed.
     * @param isHiddenMode the hidden mode for launcher tile.
     * @return true if the method succeeds.
     */
    public boolean removeTile(String tileName, boolean isHiddenMode) {
        if (TextUtils.isEmpty(tileName)) {
            Log.e(TAG, "removeTile invalid parameter, tileName:" + tileName);
            return false;
        }

        try {
            ContentResolver cr = getContext().getContentResolver();
            String selection = null;
            String[] selectionArgs = null;
            // The name becomes a path segment and the mode a query flag, e.g.
            // CONTENT_URI/com.example.app?hidden=false.
            Uri deleteUri = Uri.withAppendedPath(SiloDataContract.Silos.CONTENT_URI, tileName);
            deleteUri = deleteUri.buildUpon().
                    appendQueryParameter("hidden",
                            String.valueOf(isHiddenMode)).
                    build();
            int rows = cr.delete(deleteUri, selection, selectionArgs);
            // Deleting a tile that is not present returns false.
            return rows > 0;
        } catch (Exception e) {
            Log.e(TAG, "removeTile exception:", e);
        }

        return false;
    }

    /**
     * Move a launcher tile to a new position.
     *
     * @param tileName the package name of the application to be moved.
     * @param position the tile's new position.
     * @return true if the method succeeds.
     */
    public boolean moveTilePosition(String tileName, int position) {
        if (TextUtils.isEmpty(tileName)) {
            Log.e(TAG, "moveTilePosition invalid parameter, tileName:" + tileName);
            return false;
        }

        try {
            ContentResolver cr = getContext().getContentResolver();
            ContentValues values = new ContentValues();
            values.put("name", tileName);
            values.put("tile_position", position);

            String selection = null;
            String[] selectionArgs = null;
            // The "move_position" path segment selects the operation; the tile and target position
            // travel in the values.
            int rows = cr.update(Uri.withAppendedPath(SiloDataContract.Silos.CONTENT_URI,
                            "move_position"),
                            values, selection, selectionArgs);
            return rows > 0;
        } catch (Exception e) {
            Log.e(TAG, "moveTilePosition exception:", e);
        }

        return false;
    }

    /**
     * Reset launcher tiles to factory default.
     *
     * @return true if the method succeeds.
     */
    public boolean resetTiles() {
        try {
            ContentResolver cr = getContext().getContentResolver();
            ContentValues values = new ContentValues();
            String selection = null;
            String[] selectionArgs = null;
            // No values are sent; the "reset_to_default" path segment alone selects the operation.
            int rows = cr.update(Uri.withAppendedPath(SiloDataContract.Silos.CONTENT_URI,
                    "reset_to_default"), values, selection, selectionArgs);
            // True only if the provider reports at least one changed row.
            return rows > 0;
        } catch (Exception e) {
            Log.e(TAG, "resetTiles exception:", e);
        }

        return false;
    }

    /**
     * Set a custom label for a specific launcher tile.
     *
     * @param tileName the package name of the application whose tile is labelled.
     * @param customizedLabel the name for the customized label.
     * @return true if the method succeeds.
     */
    public boolean setCustomLabel(String tileName, String customizedLabel) {
        if (TextUtils.isEmpty(tileName)) {
            Log.e(TAG, "setCustomLabel invalid parameter, tileName:" + tileName);
            return false;
        }

        try {
            ContentResolver cr = getContext().getContentResolver();
            ContentValues values = new ContentValues();
            values.put("name", tileName);
            // The label is not checked and may be null or empty.
            values.put("custom_label", customizedLabel);

            String selection = null;
            String[] selectionArgs = null;
            int rows = cr.update(SiloDataContract.CustomLabels.CONTENT_URI,
                                    values, selection, selectionArgs);
            return rows > 0;
        } catch (Exception e) {
            Log.e(TAG, "setCustomLabel exception:", e);
        }

        return false;
    }

    /**
     * Set the most recent used input.
     *
     * @param tileName the package name of the applications.
     * @return true if the method succeeds.
     */
    public boolean setMostRecentInput(String tileName) {
        if (TextUtils.isEmpty(tileName)) {
            Log.e(TAG, "setMostRecentInput invalid parameter, tileName:" + tileName);
            return false;
        }

        try {
            ContentResolver cr = getContext().getContentResolver();
            ContentValues values = new ContentValues();
            values.put("name", tileName);

            // Recorded as an insert; success means the provider returned a row URI.
            Uri uri = cr.insert(SiloDataContract.MostRecentInputs.CONTENT_URI, values);
            return uri != null;
        } catch (Exception e) {
            Log.e(TAG, "setMostRecentInput exception:", e);
        }

        return false;
    }

    private Context getContext() {
        if (mContextRef != null) {
            // Returns null once the context has been collected.
            return mContextRef.get();
        }

        return null;
    }
}
