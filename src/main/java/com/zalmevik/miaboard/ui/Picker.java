/*
 * Base for horizontal single-choice bars. The constructor reads isTvMode and then calls init,
 * which subclasses override to add their adapter. Because that runs inside the super constructor,
 * a subclass's own fields are not yet set, and its init may rely only on mIsTv. mCurIndex marks
 * the selected position, and any change redraws the whole list.
 */
package com.zalmevik.miaboard.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.miaboard.R;

/**
 * 横向选择条的基类: 一个 RecyclerView, 当前选中项 mCurIndex; isTvMode 属性选电视布局
 */
public abstract class Picker extends FrameLayout {

    @FunctionalInterface
    public interface OnItemClickListener {
        /**
         * @return false 时不选中该项
         */
        boolean onItemClick(int index);
    }

    protected RecyclerView mRv;
    protected boolean mIsTv;
    protected int mCurIndex;
    protected OnItemClickListener mOnItemClickListener;

    public Picker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TypeRecyclerViewLayout);
        mIsTv = ta.getBoolean(R.styleable.TypeRecyclerViewLayout_isTvMode, false);
        ta.recycle();
        // Runs after mIsTv is read, so an overriding init can choose sizes and layouts by mode.
        init();
    }

    protected void init() {
        mRv = new RecyclerView(getContext());
        mRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        addView(mRv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the selection without asking the listener, for example to restore a saved choice.
     */
    public void initIndex(int index) {
        mCurIndex = index;
        if (mRv.getAdapter() != null) {
            mRv.getAdapter().notifyDataSetChanged();
        }
    }

    public int getCurIndex() {
        return mCurIndex;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * 点击第 index 项: 监听返回 false 时不选中
     */
    protected void onItemClicked(int index) {
        if (mOnItemClickListener != null && !mOnItemClickListener.onItemClick(index)) {
            return;
        }
        mCurIndex = index;
        // Assumes a subclass's init has set an adapter.
        mRv.getAdapter().notifyDataSetChanged();
    }
}
