/*
 * Watches layout passes to detect the soft keyboard showing or hiding. The listener is added on
 * attach and removed on detach. checkKeyboard measures how far the window's visible frame stops
 * above the root view's bottom, and mShown keeps the last state so the callback fires only on a
 * change.
 */
package com.zalmevik.miaboard.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 监听软键盘的弹出与收起: 比较窗口可见区域与根视图高度
 */
public class KeyBoardLayout extends ConstraintLayout {

    @FunctionalInterface
    public interface KeyboardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    private KeyboardListener mListener;
    private Window mWindow;
    private boolean mShown;
    /**
     * Kept in a field because removal needs the same object that was added; a new method reference
     * each time would not match.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = this::checkKeyboard;

    public KeyBoardLayout(Context context) {
        this(context, null);
    }

    public KeyBoardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyBoardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        mListener = listener;
    }

    public void setWindow(Window window) {
        mWindow = window;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        super.onDetachedFromWindow();
    }

    private void checkKeyboard() {
        // Uses the window's decor view when setWindow was called, else this view's root.
        View root = mWindow != null ? mWindow.getDecorView() : getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // Pixels hidden below the visible frame; this is 0 when nothing covers the window.
        int height = root.getHeight() - visible.bottom;
        // With a root of 1920 and a visible bottom of 1100, 820 is more than 384, so the keyboard
        // counts as shown. Smaller gaps, such as a navigation bar, stay under the fifth.
        boolean shown = height > root.getHeight() / 5;
        if (shown != mShown) {
            mShown = shown;
            if (mListener != null) {
                // The height is reported only when shown; hiding always reports 0.
                mListener.onKeyboardChange(shown, shown ? height : 0);
            }
        }
    }
}
