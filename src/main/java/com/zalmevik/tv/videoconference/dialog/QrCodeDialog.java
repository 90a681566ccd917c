/*
 * Shows a QR code for a given URL over a root view that closes the dialog when tapped. The isVR
 * flag, fixed at construction, picks between two layouts. The VR layout gets a transparent
 * background, shows no title and can show an extra bitmap.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.layout.QrImageLayout;

public class QrCodeDialog extends BaseDialog {
    private static final String TAG = "QrCodeDialog";
    private QrImageLayout mQrLayout;
    private RelativeLayout mRootView;
    private TextView mTitleTv;
    private boolean isVR;
    private ImageView ivPic;

    public QrCodeDialog(@NonNull Context context) {
        this(context, false);
    }

    public QrCodeDialog(@NonNull Context context, boolean isVR) {
        super(context);
        this.isVR = isVR;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(isVR ? R.layout.dialog_vr_qrcode : R.layout.dialog_qrcode);
        initview();

    }

    private void initview() {
        mQrLayout = findViewById(R.id.ql_take);
        mRootView = findViewById(R.id.rl_rootview);
        mTitleTv = findViewById(R.id.tv_title);
        ivPic = findViewById(R.id.iv_pic);
        if (isVR) {
            mRootView.setBackgroundResource(R.color.transparent);
        }

        mRootView.setOnClickListener(v -> {
            dismiss();
        });
    }

    public void setUrl(String title, String url) {
        setUrl(title,url,null);
    }
    public void setUrl(String title, String url, Bitmap bitmap) {
        LogUtil.i(TAG, "setUrl :", url);
        // Views are bound only in onCreate, which runs when the dialog is first shown. Calls made
        // before show() are logged and dropped, so callers must show the dialog first.
        if (!isShowing()) {
            LogUtil.i(TAG, "setUrl dialog not show");
            return;
        }

        // The title is set only in the non-VR layout. A null bitmap leaves whatever image the VR
        // layout already holds.
        if (!isVR) {
            mTitleTv.setText(title);
        }
        mQrLayout.loadQr(url);
        if (isVR&&bitmap!=null) {
            ivPic.setImageBitmap(bitmap);
        }
    }


}
