/*
 * Offers three choices for a shared board: stop sharing, pick up the board, or cancel. The first
 * two call the OnButtonClickListener, and every button then dismisses the dialog. The layout and
 * views are bound in the constructor, so showFinishBoard works before show is called.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.layout.FocusButton;

public class BoardConfirmDialog extends BaseDialog implements View.OnClickListener {

    FocusButton mPickUpBoard;
    FocusButton mFinishBoard;
    FocusButton mCancel;
    TextView mTitleTv;
    /**
     * Must be set through setButtonClickListener before the finish or pick-up button is clicked,
     * because onClick calls it directly.
     */
    private OnButtonClickListener mListener;

    public BoardConfirmDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.board_confirm);

        mFinishBoard = findViewById(R.id.finish_board);
        mPickUpBoard = findViewById(R.id.pick_up_board);
        mTitleTv = findViewById(R.id.tv_title);
        mCancel = findViewById(R.id.cancel);
        mFinishBoard.setOnClickListener(this);
        mPickUpBoard.setOnClickListener(this);
        mCancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.finish_board == id) {
            mListener.onStopBoardShare();
        } else if (R.id.pick_up_board == id) {
            mListener.onPickUpBoard();

        }
        // Reached for all three buttons, including cancel, after any listener call.
        dismiss();
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
     */
    public void showFinishBoard(boolean show) {
        this.mFinishBoard.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setButtonClickListener(OnButtonClickListener listener) {
        this.mListener = listener;
    }

    public interface OnButtonClickListener {
        void onStopBoardShare();

        void onPickUpBoard();
    }
}
