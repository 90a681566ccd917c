/*
 * Reports input that goes over the length limit, with the limit kept as before. The constructor
 * swaps each length filter that is already set, such as the one from android:maxLength, for a
 * subclass with the same max. That subclass calls the notifier whenever it cuts the input.
 */
package com.zalmevik.miaboard.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 超过 android:maxLength 时通知
 */
public class MaxLengthEditText extends AppCompatEditText {

    public interface MaxLengthNotifier {
        void overMaxLengthNotify();
    }

    private MaxLengthNotifier mNotifier;

    public MaxLengthEditText(Context context) {
        this(context, null);
    }

    public MaxLengthEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MaxLengthEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Replaces entries in place, so other filters keep their position. A later setFilters call
        // drops these replacements.
        InputFilter[] filters = getFilters();
        for (int i = 0; i < filters.length; i++) {
            if (filters[i] instanceof InputFilter.LengthFilter) {
                filters[i] = new NotifyLengthFilter(((InputFilter.LengthFilter) filters[i]).getMax());
            }
        }
        setFilters(filters);
    }

    public void setMaxLengthNotifier(MaxLengthNotifier notifier) {
        mNotifier = notifier;
    }

    private class NotifyLengthFilter extends InputFilter.LengthFilter {
        NotifyLengthFilter(int max) {
            super(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // LengthFilter returns null when the input fits unchanged, else a cut or empty text.
            // With max 5 and 4 characters present, typing "ab" gives "a" and a notification.
            CharSequence result = super.filter(source, start, end, dest, dstart, dend);
            // mNotifier may still be null during construction or before setMaxLengthNotifier,
            // hence the check.
            if (result != null && mNotifier != null) {
                mNotifier.overMaxLengthNotify();
            }
            return result;
        }
    }
}
