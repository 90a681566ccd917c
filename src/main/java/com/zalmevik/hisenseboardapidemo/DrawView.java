/*
 * Bridges an image view to a DrawViewPresenter: once a callback is set through setCallback, touch
 * events and drawing are handed to it, and the presenter asks for redraws through upateDraw or
 * postUpateDraw.
 */
package com.zalmevik.hisenseboardapidemo;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalmevik.boardapi.presenter.DrawViewPresenter;

public class DrawView extends AppCompatImageView implements DrawViewPresenter.DrawViewPresenterUi {
    private DrawViewPresenter.DrawViewPresenterUiCallBack mCallBack = null;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("HisenseBoardApiDemo", ".....drawview...onTouchEvent............");
        if (mCallBack != null) {
            return mCallBack.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so an image set on this view is not drawn; all content comes
        // from the callback.
        if (mCallBack != null) mCallBack.onDrawCallBack(canvas);
    }

    @Override
    public void setCallback(DrawViewPresenter.DrawViewPresenterUiCallBack callback) {
        mCallBack = callback;
    }

    @Override
    public void upateDraw() {
        invalidate();
    }

    @Override
    public void postUpateDraw() {
        // postInvalidate may be called off the UI thread, unlike the invalidate in upateDraw.
        postInvalidate();
    }

    @Override
    public int getID() {
        return 1;
    }
}
