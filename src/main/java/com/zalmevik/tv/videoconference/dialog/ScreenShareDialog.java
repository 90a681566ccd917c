/*
 * Offers the meeting's share sources and routes each button to a listener callback or to the
 * projection sub-dialog. Every click first asks the conference model whether sharing is allowed;
 * if not, only onNeedApplyShare is called and the dialog stays open. TvUtil decides whether the
 * HDMI/USB and screen buttons are revealed. customService hides the computer and board buttons.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.util.TvUtil;

/**
 * 共享屏幕界面
 */
public class ScreenShareDialog extends BaseMeetingDialog implements View.OnClickListener {
    private static final String TAG = "ScreenShareDialog";
    private ProjectionScreenShareDialog mProjectionScreenDialog;
    private HDMIShareDialog mHdmiShareDialog;
    private OnButtonClickListener mListener;
    FocusButton mShareBoard;

    private boolean mCustomService;

    public interface OnButtonClickListener {

        void onNeedApplyShare();

        void onScreenShareClick();

        void onHdmiShareClick();

        void onBoardShareClick();
    }

    /**
     * The layout is set and the listeners are wired in the constructor, so all buttons exist
     * before the first show.
     */
    public ScreenShareDialog(@NonNull Context context, OnButtonClickListener listener, boolean customService) {
        super(context);
        mListener = listener;
        mCustomService = customService;
        setContentView(R.layout.dialog_share_screen);
        mShareBoard = findViewById(R.id.fb_board_share);
        findViewById(R.id.fb_computer_share).setOnClickListener(this);
        findViewById(R.id.fb_board_share).setOnClickListener(this);
        findViewById(R.id.view_empty).setOnClickListener(this);
        FocusButton screenBtn = findViewById(R.id.fb_screen_share);
        screenBtn.setOnClickListener(this);
        View shareUSBHdmiButton = findViewById(R.id.fb_hdmi_usb_share);
        shareUSBHdmiButton.setOnClickListener(this);
        if (TvUtil.getHdmiCapType() != -1) {
            shareUSBHdmiButton.setVisibility(View.VISIBLE);
        }

        if (TvUtil.isCommercial()) {
            screenBtn.setVisibility(View.VISIBLE);
        }
        if (mCustomService) {
            findViewById(R.id.fb_computer_share).setVisibility(View.GONE);
            findViewById(R.id.fb_board_share).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        // This check runs before the button is identified, so even a tap on the empty area only
        // calls onNeedApplyShare while sharing is not allowed.
        if (!getConferenceModel().allowShare()) {
            mListener.onNeedApplyShare();
            return;
        }

        // Computer share opens the projection sub-dialog on top and keeps this menu open. The
        // other buttons notify the listener and then dismiss.
        if (vId == R.id.fb_computer_share) {
            showProjectionScreenShareDialog();
        } else if (vId == R.id.fb_hdmi_usb_share) {
            if (mListener != null) {
                mListener.onHdmiShareClick();
            }
            dismiss();
        } else if (vId == R.id.fb_board_share) {
            if (mListener != null) {
                mListener.onBoardShareClick();
            }
            dismiss();
        } else if (vId == R.id.fb_screen_share) {
            if (mListener != null) {
                mListener.onScreenShareClick();
            }
            dismiss();
        } else if (vId == R.id.view_empty) {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // Set on every show: the board share button appears only in touch mode. It stays hidden
        // for customService, as in the constructor.
        mShareBoard.setVisibility(!mCustomService && mShareBoard.isInTouchMode() ? View.VISIBLE : View.GONE);
    }

    public void setBoardText(String text){
        mShareBoard.setText(text);
    }

    private void showHDMIShareDialog() {
        if (mHdmiShareDialog == null) {
            mHdmiShareDialog = new HDMIShareDialog(getContext());
        }
        mHdmiShareDialog.show();
    }

    /**
     * The projection dialog is created on first use and reused afterwards.
     */
    private void showProjectionScreenShareDialog() {
        if (mProjectionScreenDialog == null) {
            mProjectionScreenDialog = new ProjectionScreenShareDialog(getContext());
        }
        mProjectionScreenDialog.show();
    }

    @Override
    protected int getBoundRight() {
        // Supplies the px_560 dimension as the right bound used by BaseMeetingDialog.
        return getContext().getResources().getDimensionPixelOffset(R.dimen.px_560);
    }

    /**
     * Closes the projection sub-dialog if it is showing, then this dialog. Each is dismissed only
     * when visible.
     */
    public void closeWindows() {
        if (mProjectionScreenDialog != null && mProjectionScreenDialog.isShowing()) {
            mProjectionScreenDialog.dismiss();
        }
        if(isShowing()) {
            dismiss();
        }
    }
}
