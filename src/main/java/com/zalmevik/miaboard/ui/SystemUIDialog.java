/*
 * A dialog without a title bar that shows a given view and can have its window resized after
 * creation.
 */
package com.zalmevik.miaboard.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 承载内容视图的无标题对话框
 */
public class SystemUIDialog extends Dialog {

    public SystemUIDialog(Activity activity, View contentView) {
        super(activity);
        // Android throws if a window feature is requested after content is added, so this has to
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
    }

    /**
     * Sets both window dimensions from the arguments; does nothing while the dialog has no window.
     */
    public void setWidth(int width, int height) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = width;
            lp.height = height;
            window.setAttributes(lp);
        }
    }
}
