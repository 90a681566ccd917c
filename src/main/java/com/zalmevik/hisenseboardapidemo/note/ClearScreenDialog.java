/*
 * Shows a small centred confirmation dialog with OK and Cancel buttons. OK runs the
 * ClearScreenClickCallback and then closes the dialog; Cancel only closes it. Each button acts
 * through two paths: a touch listener that fires on the first touch event and consumes it, and a
 * click listener that handles activation by key. A dismissal triggered by touch is posted to a
 * Handler, so it runs after the current event has finished dispatching.
 */
package com.zalmevik.hisenseboardapidemo.note;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.zalmevik.hisenseboardapidemo.R;

/**
 * dialog of clear screen
 */
public class ClearScreenDialog extends Dialog {
    Context mContext = null;
    private Button bt_ok, bt_cancel;
    //执行清屏动作
    ClearScreenClickCallback mClickCallback;

    /**
     * Called when OK is touched or activated by key, before the dialog is dismissed.
     */
    public interface ClearScreenClickCallback {
        void onClick();
    }


    /**
     * Both constructors behave the same way. A null callback is allowed, and OK then only
     * dismisses the dialog.
     */
    public ClearScreenDialog(Activity context, ClearScreenClickCallback myClickListener) {
        super(context, R.style.DialogTheme);
        mContext = context;
        mClickCallback = myClickListener;
    }

    public ClearScreenDialog(Context context, ClearScreenClickCallback myClickListener) {
        super(context, R.style.DialogTheme);
        this.mContext = context;
        mClickCallback = myClickListener;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setAttributes(getParams());
        setContentView(R.layout.clearcreen_dialog);

        bt_ok = (Button) findViewById(R.id.clsc_bt_ok);
        bt_cancel = (Button) findViewById(R.id.clsc_bt_cancel);

        //设置默认取消键次焦点
        bt_cancel.setFocusable(true);
        bt_cancel.setFocusableInTouchMode(true);
        bt_ok.setFocusable(true);
        bt_ok.setFocusableInTouchMode(true);
        // Cancel takes focus first, so a confirming key press that arrives straight away cancels
        // the dialog instead of clearing the board.
        bt_cancel.requestFocus();
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearScreenDialog.this.dismiss();
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickCallback != null) {
                    mClickCallback.onClick();
                }
                ClearScreenDialog.this.dismiss();
            }
        });
        // Returning true consumes every touch event, so touches never reach the click listeners
        // above; those listeners serve key activation only.
        bt_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ClearScreenDialog.this.dismiss();
                    }
                });
                return true;
            }
        });
        bt_ok.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The callback runs on the first touch event, normally ACTION_DOWN, without
                // waiting for the finger to lift.
                if (mClickCallback != null) {
                    mClickCallback.onClick();
                }
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ClearScreenDialog.this.dismiss();
                    }
                });
                return true;
            }
        });
    }

    /**
     * FLAG_DIM_BEHIND paired with a dimAmount of 0 leaves the content behind the dialog undimmed.
     * FLAG_KEEP_SCREEN_ON keeps the display awake while the dialog is showing.
     */
    private WindowManager.LayoutParams getParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.0f;
        params.gravity = Gravity.CENTER;
        return params;
    }
}
