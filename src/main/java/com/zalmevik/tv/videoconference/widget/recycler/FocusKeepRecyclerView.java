/*
 * A RecyclerView tuned for D-pad navigation. It drops key-down events that arrive within 150 ms of
 * the last one it accepted. It also keeps focus inside the list in directions the flags block and
 * notifies a listener when focus is about to leave. When focus comes back, it returns to the last
 * focused adapter position. requestChildFocus writes mCurrentFocusPosition and addFocusables reads
 * it. The focused child is always drawn last, and an optional maxHeight attribute caps the
 * measured height.
 */
package com.zalmevik.tv.videoconference.widget.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.tv.videoconference.R;

import java.util.ArrayList;

public class FocusKeepRecyclerView extends RecyclerView {

    private static final String TAG = "FocusKeepRecyclerView";

    /**
     * Minimum gap in milliseconds between accepted ACTION_DOWN events.
     */
    private static final long TIME_DELAY = 150;

    private FocusLostListener mFocusLostListener;
    private FocusGainListener mFocusGainListener;
    /**
     * When false, only FOCUS_DOWN is kept inside the list; it is checked only if the general
     * vertical flag is still true.
     */
    private boolean mCanFocusOutVerticalBottom = true;
    /**
     * When false, both FOCUS_UP and FOCUS_DOWN out of the list return the current view instead.
     */
    private boolean mCanFocusOutVertical = true;

    /**
     * When false, FOCUS_LEFT and FOCUS_RIGHT out of the list are blocked.
     */
    private boolean mCanFocusOutHorizontal = true;

    /**
     * 获焦的位置
     */
    private int mCurrentFocusPosition = 0;

    /**
     * Height cap in pixels from the maxHeight attribute; the default 0 means no cap.
     */
    private int mMaxHeight;
    /**
     * Time of the last accepted ACTION_DOWN; it starts at 0, so the first key press always passes.
     */
    private long mOldTime;

    /**
     * Called from requestChildFocus when focus enters the list from outside.
     */
    public interface FocusGainListener {
        void onFocusGain(View v, View target);
    }

    /**
     * Called from focusSearch just before focus moves to a view outside the list in an unblocked
     * direction.
     */
    public interface FocusLostListener {
        void onFocusLost(View v, int direction);
    }

    public FocusKeepRecyclerView(Context context) {
        this(context, null);
    }

    public FocusKeepRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusKeepRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FocusKeepRecyclerView);
        mMaxHeight = typedArray.getDimensionPixelSize(R.styleable.FocusKeepRecyclerView_maxHeight, 0);
        // The TypedArray must be recycled once the attribute has been read.
        typedArray.recycle();
        // Without this, getChildDrawingOrder is never consulted.
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The parent's height spec is replaced by AT_MOST maxHeight. For example, with maxHeight
        // 400 and a parent offering 800, the list is at most 400 tall, and shorter content can
        // measure smaller.
        heightSpec = mMaxHeight > 0 ? MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST) : heightSpec;
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-downs are throttled; key-ups always pass. With downs at 0, 100 and 200 ms, the
        // one at 100 is consumed (100 ≤ 150) and the one at 200 is accepted, because mOldTime
        // still holds 0.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            long now = System.currentTimeMillis();
            if (now - mOldTime <= TIME_DELAY) return true;
            mOldTime = now;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Sets the position that addFocusables offers when focus re-enters; the next requestChildFocus
     * overwrites it.
     */
    public void setCurrentFocusPosition(int currentFocusPos) {
        mCurrentFocusPosition = currentFocusPos;
    }


    public boolean isCanFocusOutVertical() {
        return mCanFocusOutVertical;
    }

    public void setCanFocusOutVertical(boolean canFocusOutVertical) {
        mCanFocusOutVertical = canFocusOutVertical;
    }

    public boolean ismCanFocusOutVerticalBottom() {
        return mCanFocusOutVerticalBottom;
    }

    public void setmCanFocusOutVerticalBottom(boolean canFocusOutVerticalBottom) {
        mCanFocusOutVerticalBottom = canFocusOutVerticalBottom;
    }

    public boolean isCanFocusOutHorizontal() {
        return mCanFocusOutHorizontal;
    }

    public void setCanFocusOutHorizontal(boolean canFocusOutHorizontal) {
        mCanFocusOutHorizontal = canFocusOutHorizontal;
    }

    @Override
    public View focusSearch(int direction) {
        return super.focusSearch(direction);
    }

    /**
     * If the base search throws, focus stays on the current view. The result is returned untouched
     * when there is no focused view, no result, or a result inside one of this list's items. A
     * result outside the list is checked against the flags in order, so a blocked direction
     * returns focused and the listener is not called.
     */
    @Override
    public View focusSearch(View focused, int direction) {
        View result;
        try {
            result = super.focusSearch(focused, direction);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            result = focused;
        }

        if (focused == null) {
            return result;
        }

        // A non-null containing item means the target is still within this list.
        if (result == null || findContainingItemView(result) != null) {
            return result;
        }
        if (!mCanFocusOutVertical) {
            if (direction == View.FOCUS_DOWN || direction == View.FOCUS_UP) {
                return focused;
            }
        }
        if (!mCanFocusOutVerticalBottom) {
            if (direction == View.FOCUS_DOWN) {
                return focused;
            }
        }
        if (!mCanFocusOutHorizontal) {
            if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
                return focused;
            }
        }
        // 焦点将移出列表时通知监听器
        if (mFocusLostListener != null) {
            mFocusLostListener.onFocusLost(focused, direction);
        }
        return result;
    }

    public void setFocusLostListener(FocusLostListener focusLostListener) {
        this.mFocusLostListener = focusLostListener;
    }

    public void setGainFocusListener(FocusGainListener focusGainListener) {
        this.mFocusGainListener = focusGainListener;
    }

    /**
     * 如果不调用requestChildFocus会因为CurrentFocusPosition没更新
     * 导致addFocus方法中返回的是之前的焦点info
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        // hasFocus must be checked before calling super; afterwards it would be true, so focus
        // arriving from outside could not be told apart from moves between items.
        if (!hasFocus() && mFocusGainListener != null) {
            mFocusGainListener.onFocusGain(child, focused);
        }
        super.requestChildFocus(child, focused);
        // May record NO_POSITION (-1) when the holder has no current adapter position;
        // addFocusables then ignores it because it checks for values of zero or more.
        mCurrentFocusPosition = getChildViewHolder(child).getAdapterPosition();
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // When focus enters from outside, only the remembered item is offered, so it regains focus
        // instead of the nearest item. For example, if position 5 was last focused and the user
        // returns from a view above, item 5 is focused. If that view is not laid out or not
        // focusable, the default search is used.
        if (getLayoutManager() == null) {
            super.addFocusables(views, direction, focusableMode);
        } else {
            if (!hasFocus() && (mCurrentFocusPosition >= 0)) {
                final View position = getLayoutManager().findViewByPosition(mCurrentFocusPosition);
                if (position != null) {
                    if (position.isFocusable()) {
                        views.add(position);
                    } else {
                        super.addFocusables(views, direction, focusableMode);
                    }
                } else {
                    super.addFocusables(views, direction, focusableMode);
                }
            } else {
                super.addFocusables(views, direction, focusableMode);
            }
        }
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction) {
        super.addFocusables(views, direction);
    }

    /**
     * 修改绘制的子控件顺序
     * 使得获得焦点的条目View始终排在最后一个，最终被绘制在所有其它view的上层
     * 防止获焦放大的时候被其他View覆盖
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // Maps drawing slots so the focused child fills the last slot. With childCount 5 and the
        // focused child at index 1, slots 0 to 4 draw children 0, 2, 3, 4, 1.
        View focusedChild = getFocusedChild();
        if (focusedChild == null) {
            return super.getChildDrawingOrder(childCount, drawingPosition);
        }
        int indexOfChild = indexOfChild(focusedChild);
        // 获得焦点的view在index childCount - 1处，是固定的永远不会变化
        if (drawingPosition == childCount - 1) {
            return indexOfChild;
        }
        // drawingPosition < 获得焦点的view在index时，返回原来的drawPosition
        if (drawingPosition < indexOfChild) {
            return drawingPosition;
        }
        // 其余位置跳过获得焦点的view，顺延一位
        return drawingPosition + 1;
    }

    @Override
    public void getDecoratedBoundsWithMargins(@NonNull View view, @NonNull Rect outBounds) {
        // A throw here is printed and swallowed, so outBounds keeps whatever values it held when
        // the throw happened.
        try {
            super.getDecoratedBoundsWithMargins(view, outBounds);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
