/*
 * Callbacks a doodle uses to report a saved bitmap along with a runnable, readiness, and
 * refreshes.
 */
package com.solnevia.doodleview.view;

import android.graphics.Bitmap;

import com.solnevia.doodleview.view.core.IDoodle;

public interface IDoodleListener {

    public void onSaved(IDoodle doodle, Bitmap bitmap, Runnable runnable);

    public void onReady(IDoodle doodle);

    public void onRefresh(IDoodle doodle);

}
