/*
 * A modal loading dialog whose content is an animated frame image. The back key is swallowed, so
 * the user cannot cancel it. show() calls setLoading(true), which toggles the layout's visibility
 * and the frame animation on the layout's message queue.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.tv.videoconference.R;

public class LoadingDialog extends BaseDialog {
    private static final String TAG = "LoadingDialog";

    private ImageView mLoadingIv;
    private RelativeLayout mLoadingRl;

    public LoadingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);

        initview();
    }
    private void initview() {
        mLoadingIv = findViewById(R.id.img_loading);
        mLoadingRl = findViewById(R.id.layout_loading);
    }

    /**
     * Left empty so the back key cannot close the loading dialog.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void show() {
        super.show();
        setLoading(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setLoading(false);
    }

    public void setLoading(boolean show) {
        // Does nothing unless the dialog is showing. The change is posted so it runs after the
        // view is attached.
        if (!isShowing()) {
            return;
        }
        LogUtil.i(TAG, "setLoading, loading:", show);
        mLoadingRl.post(() -> {
            mLoadingRl.setVisibility(show ? View.VISIBLE : View.GONE);
            // The image's drawable must be an AnimationDrawable, or the cast throws
            // ClassCastException. It is started only when not already running, so repeated calls
            // don't restart it.
            AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingIv.getDrawable();
            if (show) {
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            } else {
                    animationDrawable.stop();
            }
        });
    }
}
