/*
 * Holds the MediaProjection granted by a screen-capture consent result, so that screen capture can
 * be built from it. initProjection must run before getMediaProjection returns non-null, and
 * release stops the projection and resets it. Below API 21, both the system manager and the
 * projection stay null.
 */
package com.zalmevik.zalnovia.android.kit.engine.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

public class HiCloudMediaProjectionManager {

  private final MediaProjectionManager MPM;
  private MediaProjection mMp;

  public HiCloudMediaProjectionManager(Context context) {
    if (Build.VERSION.SDK_INT >= 21) {
      MPM = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    } else {
      MPM = null;
    }
  }

  public void initProjection(Intent data) {
    if (Build.VERSION.SDK_INT >= 21) {
      // The result code is fixed to RESULT_OK, so only the data Intent from an accepted consent
      // request should be passed.
      mMp = MPM.getMediaProjection(Activity.RESULT_OK, data);
    } else {
      mMp = null;
    }
  }

  public MediaProjection getMediaProjection() {
    return mMp;
  }

  /**
   * True between a successful initProjection and the next release.
   */
  public boolean enabled() {
    return mMp != null;
  }

  public void release() {
    // Stops the projection, if any, and drops the reference.
    if (mMp != null) {
      mMp.stop();
    }
    mMp = null;
  }
}
