/*
 * Shows a QR code for a URL, with a loading animation and a failure text. Network availability is
 * read once at construction. If it was unavailable, the no-network text stays, and loadQr and
 * setFail return at once from then on. loadQr treats an empty URL as a failure. Otherwise it
 * starts the loading animation, builds a square bitmap on a background task, then shows it and
 * stops loading. UI changes go through post, so they run later on the view's thread.
 */
package com.zalmevik.tv.videoconference.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.BackForeTask;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.tv.videoconference.R;

public class QrImageLayout extends RelativeLayout {

    public static final String TAG = "QrImageLayout";

    private ImageView mQrIv;
    private TextView mFailTv;
    private ImageView mLoadingV;

    /**
     * Holds the last non-empty URL; the background task reads it when it runs.
     */
    private String mQrUrl = "";
    private boolean mNetValid = true;

    public QrImageLayout(Context context) {
        this(context, null);
    }

    public QrImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QrImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_qr_common, this, true);
        mFailTv = (TextView) findViewById(R.id.tv_qr_fail);
        mQrIv = (ImageView) findViewById(R.id.iv_real_qr);
        mLoadingV = (ImageView) findViewById(R.id.v_loading);
        setBackgroundResource(R.drawable.social_qr_bg);
        // Checked only here; later network changes do not update it.
        mNetValid = NetworkUtil.isNetWorkAvailable();
        if (mNetValid) {
            setLoading(true);
        } else {
            setFailUI(false);
        }
    }

    /**
     * Switches to the light theme: a white background, darker failure text and a gray tint on the
     * loading image.
     */
    public void setWhite() {
        setBackgroundResource(R.drawable.social_qr_bg_white);
        mQrIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mFailTv.setTextColor(getResources().getColor(R.color.color_505050));
        mLoadingV.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#a0a0a0"), PorterDuff.Mode.SRC_IN));
    }

    public void loadQr(String url) {
        LogUtil.i(TAG, "loadQr, url:", url, ", mNetValid:", mNetValid);
        if (!mNetValid) {
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            mQrUrl = url;
            setLoading(true);
            new BackForeTask<Bitmap>() {
                @Override
                protected Bitmap doInBackGround() {
                    // The size comes from the layout params width, so the view needs an explicit
                    // pixel width; MATCH_PARENT and WRAP_CONTENT are negative constants.
                    int size = getLayoutParams().width;
                    LogUtil.i(QrImageLayout.TAG, "loadQr, size:", size);
                    return BaseUtil.createQRCode(mQrUrl, size, size);
                }

                @Override
                protected void onPostExecute(Bitmap response) {
                    mQrIv.setImageBitmap(response);
                    mQrIv.setVisibility(VISIBLE);
                    setLoading(false);
                }
            }.execute();
        } else {
            setFail();
        }
    }

    /**
     * Hides the image only; the loading and failure views keep their state.
     */
    public void clear() {
        mQrIv.setImageDrawable(null);
        mQrIv.setVisibility(GONE);
    }

    /**
     * Posted so it can be called from any thread. The v_loading drawable must be an
     * AnimationDrawable for the cast to work.
     */
    public void setLoading(final boolean loading) {
        LogUtil.i(TAG, "setLoading, loading:", loading);
        post(new Runnable() {
            @Override
            public void run() {
                mLoadingV.setVisibility(loading ? VISIBLE : GONE);
                AnimationDrawable anim = (AnimationDrawable) mLoadingV.getDrawable();
                if (loading) {
                    if (!anim.isRunning()) {
                        anim.start();
                    }
                } else {
                    anim.stop();
                }
            }
        });
    }

    public void setFail() {
        LogUtil.i(TAG, "setFail, netValid:", mNetValid);
        if (!mNetValid) {
            LogUtil.i(TAG, "setFail, net invalid return");
            return;
        }
        setFailUI(true);
    }

    /**
     * netValid picks the text: tip1 when the network was available but the load failed, tip2 when
     * there was no network. The inner setLoading posts again, so the animation stops one message
     * later.
     */
    private void setFailUI(final boolean netValid) {
        post(new Runnable() {
            @Override
            public void run() {
                setLoading(false);
                mQrIv.setVisibility(GONE);
                mFailTv.setText(netValid ? R.string.social_qr_tip1 : R.string.social_qr_tip2);
                mFailTv.setVisibility(VISIBLE);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animation when the view leaves the window, whether or not a load is still
        // pending.
        AnimationDrawable anim = (AnimationDrawable) mLoadingV.getDrawable();
        if (anim.isRunning()) {
            anim.stop();
        }
    }
}
