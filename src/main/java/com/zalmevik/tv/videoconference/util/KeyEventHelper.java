package com.zalmevik.tv.videoconference.util;

import android.os.SystemClock;
import android.view.KeyEvent;

/**
 * Spots a hidden key sequence on a focused control (it opens debug tools). Each key must follow
 * the last within KEY_GAP_MS; a wrong key starts over.
 */
public class KeyEventHelper {
    /**
     * For a control on the bottom edge: down presses keep the focus there.
     */
    public static final int[] KEYS_BTM = {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN};
    /**
     * For a control on the left edge: left presses keep the focus there.
     */
    public static final int[] KEYS_LEFT = {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT,
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT};
    private static final long KEY_GAP_MS = 2000;

    private final int[] mKeys;
    private int mIndex;
    private long mLastTime;

    public KeyEventHelper(int[] keys) {
        mKeys = keys;
    }

    /**
     * bottom: the control sits on the bottom edge (KEYS_BTM), else on the left edge (KEYS_LEFT).
     */
    public KeyEventHelper(boolean bottom) {
        this(bottom ? KEYS_BTM : KEYS_LEFT);
    }

    /**
     * True on the key-down that completes the sequence.
     */
    public boolean onKeyEvent(KeyEvent event) {
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        if (now - mLastTime > KEY_GAP_MS) {
            mIndex = 0;
        }
        mLastTime = now;
        if (event.getKeyCode() != mKeys[mIndex]) {
            mIndex = event.getKeyCode() == mKeys[0] ? 1 : 0;
            return false;
        }
        mIndex++;
        if (mIndex == mKeys.length) {
            mIndex = 0;
            return true;
        }
        return false;
    }
}
