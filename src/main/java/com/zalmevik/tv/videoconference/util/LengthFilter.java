package com.zalmevik.tv.videoconference.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Caps the text at max characters and tells the user, with the given message, when input was cut.
 */
public class LengthFilter extends InputFilter.LengthFilter {
    private final int mToastRes;

    public LengthFilter(int max, int toastRes) {
        super(max);
        mToastRes = toastRes;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
        if (result != null && result.length() < end - start) {
            ToastUtil.showTV(mToastRes);
        }
        return result;
    }
}
