/*
 * A RecyclerView that decides during each gesture whether its parent may intercept touches. On
 * press it records the raw start point and blocks the parent. On each move it compares the total
 * displacement since the press on both axes and keeps blocking only if it can scroll along the
 * dominant axis in that direction. On release it lets the parent intercept again.
 */
package com.zalmevik.conference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 解决recyclerView嵌套滑动冲突
 */
public class ResolveScrollRV extends RecyclerView {

    /**
     * Raw screen coordinates of the press; every move is measured against this point, not against
     * the previous move.
     */
    private int startX, startY;

    public ResolveScrollRV(@NonNull Context context) {
        super(context);
    }

    public ResolveScrollRV(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ResolveScrollRV(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 按下时禁止父容器拦截，松开时恢复；
     * 滑动时按主要方向判断自身能否滚动，能滚动则继续禁止父容器拦截
     **/
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) ev.getRawX();
                startY = (int) ev.getRawY();
                //禁止父容器拦截
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                //恢复父容器拦截
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                int endX = (int) ev.getRawX();
                int endY = (int) ev.getRawY();
                //水平滑动时，自身能水平滚动则不让父容器拦截
                if (Math.abs(endX - startX) > Math.abs(endY - startY)) {
                    // startX - endX is positive when the finger moves left. E.g. from 300 to 200
                    // this asks canScrollHorizontally(100), and a false answer lets the parent
                    // take the gesture.
                    getParent().requestDisallowInterceptTouchEvent(canScrollHorizontally(startX - endX));
                } else {
                    //垂直滑动时，自身不能垂直滚动则交给父容器
                    getParent().requestDisallowInterceptTouchEvent(canScrollVertically(startY - endY));
                }
                break;
            default:
                break;
        }
        // The event is always passed on to RecyclerView; this method only changes the parent's
        // permission to intercept.
        return super.dispatchTouchEvent(ev);
    }
}
