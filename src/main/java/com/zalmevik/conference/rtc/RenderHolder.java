/*
 * Wraps one video render view, either a texture view or a surface view, and forwards calls to
 * whichever one it holds. create picks the type from TEX. Each constructor fills only one field,
 * so calls meant for the other type do nothing. The texture path can also snapshot its frame into
 * mSaveFrame, which stays until resetFrame recycles it.
 */
package com.zalmevik.conference.rtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudSurfaceView;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudTextureView;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudVideoView;

public class RenderHolder {
    /**
     * Computed once at class load from a BaseUtil check; it is public and non-final, so changing
     * it affects only later create calls.
     */
    public static boolean TEX = !BaseUtil.isUnicomBox();

    private HiCloudSurfaceView mSurfaceView;
    private HiCloudTextureView mTextureView;

    private Bitmap mSaveFrame;

    public static RenderHolder create(Context context) {
        return TEX ?
                new RenderHolder(new HiCloudTextureView(context)) :
                new RenderHolder(new HiCloudSurfaceView(context));
    }

    public RenderHolder(@NonNull HiCloudSurfaceView view) {
        mSurfaceView = view;
    }

    public RenderHolder(@NonNull HiCloudTextureView view) {
        mTextureView = view;
        // A new texture view starts filled with the same fixed RGBA colour that clearImage(false)
        // uses.
        mTextureView.clearImage(0.17254902f, 0.1882353f, 0.21568628f, 1.f);
    }

    public void setZOrderMediaOverlay(boolean enable) {
        if (mSurfaceView != null) {
            mSurfaceView.setZOrderMediaOverlay(enable);
        }
    }

    public void setBlend(boolean enable) {
        if (mTextureView != null) {
            mTextureView.enableBlend(enable);
        }
    }

    public void enableRetainFrame(boolean enable) {
    }

    public boolean hasRetainedFrame() {
        return mSaveFrame != null;
    }

    public void saveFrame() {
        if (mTextureView != null) {
            mSaveFrame = mTextureView.getBitmap();
        }
    }

    /**
     * Takes a new snapshot on each call and leaves mSaveFrame untouched; the surface path returns
     * null.
     */
    public Bitmap getBitmap() {
        if (mTextureView != null) {
            return mTextureView.getBitmap();
        }
        return null;
    }

    public Bitmap getFrame() {
        return mSaveFrame;
    }

    /**
     * Recycles the saved bitmap, so a Bitmap obtained earlier from getFrame must not be drawn
     * afterwards.
     */
    public void resetFrame() {
        if (mSaveFrame != null) {
            mSaveFrame.recycle();
            mSaveFrame = null;
        }
    }

    /**
     * Changes only alpha, not View visibility: VISIBLE gives 1 and any other value gives 0, and
     * the view keeps its layout space.
     */
    public void setVisibility(int visibility) {
        if (mSurfaceView != null) {
            mSurfaceView.setAlpha(visibility == View.VISIBLE ? 1.f : 0.f);
        }
        if (mTextureView != null) {
            mTextureView.setAlpha(visibility == View.VISIBLE ? 1.f : 0.f);
        }
    }

    public void clearImage(boolean black) {
        if (black) {
            if (mSurfaceView != null) {
                mSurfaceView.clearImage();
            }
            if (mTextureView != null) {
                mTextureView.clearImage();
            }
        } else {
            if (mSurfaceView != null) {
                mSurfaceView.clearImage(0.17254902f, 0.1882353f, 0.21568628f, 1.f);
            }
            if (mTextureView != null) {
                mTextureView.clearImage(0.17254902f, 0.1882353f, 0.21568628f, 1.f);
            }
        }
    }

    public HiCloudVideoView getRender() {
        return mSurfaceView == null ? mTextureView : mSurfaceView;
    }

    public View getView() {
        return mSurfaceView == null ? mTextureView : mSurfaceView;
    }
}
