/*
 * A ViewPager whose swiping can be turned off. While paging is disabled, touch and intercept calls
 * return false without reaching ViewPager. An IllegalArgumentException thrown by ViewPager's
 * handling is printed and treated as not consumed.
 */
package com.solnevia.doodleview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.solnevia.doodleview.utils.BoardLog;

public class NoScrollViewPager extends ViewPager {
    private boolean isPagingEnabled = true;
    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent( MotionEvent ev) {
        try {
            // When disabled, the short-circuit skips super entirely, so the pager neither scrolls
            // nor takes touches from its children.
            return this.isPagingEnabled && super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent( MotionEvent ev) {
        try {
            return this.isPagingEnabled && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return false;
        }

    }

    public void setPagerEnabled(boolean enabled) {
        // Checks the previous state, before the new value is stored.
        if (isPagingEnabled == false) {
            BoardLog.i("TAG", "不让滑动");
        }
        isPagingEnabled = enabled;
    }
}
