/*
 * Shows the color palette as a RecyclerView of swatches, one per entry in WhiteBoard.colorStrings,
 * and outlines the entry at mCurIndex. init attaches the adapter and a spacing decoration to the
 * inherited list. ColorAdapter inflates a TV or phone item layout according to mIsTv, and
 * ColorHolder paints each swatch. A tap consults mOnItemClickListener first. Only if it returns
 * true does the picker move mCurIndex and rebind every row, so the old and new outlines both
 * update.
 */
package com.zalmevik.miaboard.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.miaboard.R;
import com.zalmevik.miaboard.util.UIUtil;
import com.solnevia.doodleview.utils.BoardLog;
import com.solnevia.doodleview.utils.ViewUtils;

/**
 * 颜色选择器
 */
public class ColorPicker extends Picker {
    private static final String TAG = "ColorPicker";


    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mRv.setAdapter(new ColorAdapter());
        // Half the gap, stored in color, goes on each side of every item, so neighbours end up one
        // full gap apart. For example, a 20 px space gives 10 px left and 10 px right.
        int space = getResources().getDimensionPixelSize(mIsTv ? R.dimen.px_20 : R.dimen.dp_13);
        int color = space / 2;
        mRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = color;
                outRect.right = color;
            }
        });
    }

    class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {

        @NonNull
        @Override
        public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(mIsTv ? R.layout.item_color_tv : R.layout.item_color, parent, false);
            return new ColorHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            // The item count follows the shared color list, so every string in it must be
            // parseable by Color.parseColor in onBind.
            return WhiteBoard.colorStrings.size();
        }
    }

    class ColorHolder extends RecyclerView.ViewHolder {
        ImageView mView;
        View mRlColor;

        public ColorHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.view_color);
            mRlColor = itemView.findViewById(R.id.rl_color);
            itemView.setOnClickListener(view -> {
                if (mOnItemClickListener != null) {
                    // The tag set in onBind holds the bound position. A listener returning false
                    // vetoes the tap, leaving mCurIndex and all outlines unchanged.
                    int index = (int) view.getTag();
                    if (mOnItemClickListener != null && !mOnItemClickListener.onItemClick(index)) {
                        return;
                    }
                    ColorPicker.this.mCurIndex = getAdapterPosition();
                    // A full refresh is needed because both the previously selected row and the
                    // tapped row must rebuild their backgrounds.
                    mRv.getAdapter().notifyDataSetChanged();
                    BoardLog.i(TAG, "updateThicknessClick mCurIndex:" + mCurIndex);
                }
            });
        }

        public void onBind(int index) {
            itemView.setTag(index);
            int color = Color.parseColor(WhiteBoard.colorStrings.get(index));

            // A fresh drawable is built on every bind. Rows other than mCurIndex get it with no
            // color or stroke, which clears any outline a recycled holder still carried.
            GradientDrawable gdBackground = new GradientDrawable();
            if (index == mCurIndex) {
                gdBackground.setColor(Color.TRANSPARENT);
                gdBackground.setCornerRadius(getResources().getDimension(mIsTv ? R.dimen.px_10 : R.dimen.dp_6));
                gdBackground.setStroke(mIsTv ? getResources().getDimensionPixelOffset(R.dimen.dp_2) : ViewUtils.dip2px(getContext(), 1.5f), getResources().getColor(mIsTv ? R.color.color_419da8 : UIUtil.resolveAttr(R.attr.mia_brand_color, getContext())));
            }
            mRlColor.setBackground(gdBackground);

            //设置颜色
            GradientDrawable gdColor = new GradientDrawable();
            gdColor.setCornerRadius(getResources().getDimension(mIsTv ? R.dimen.px_7 : R.dimen.dp_4));
            gdColor.setColor(color);
            if (mIsTv) {
                gdColor.setStroke(1, getResources().getColor(R.color.color_e0e0e0));
            }
            mView.setBackground(gdColor);
            // On phone, a 1 px edge in the dividing-line color is drawn as a separate image over
            // the swatch. On TV, the swatch drawable's own stroke supplies the edge instead.
            if (!mIsTv) {
                GradientDrawable gdBorder = new GradientDrawable();
                gdBorder.setColor(Color.TRANSPARENT);
                gdBorder.setCornerRadius(getResources().getDimension(mIsTv ? R.dimen.px_7 : R.dimen.dp_4));
                gdBorder.setStroke(1, getResources().getColor(UIUtil.resolveAttr(R.attr.mia_dividing_line_color, getContext())));
                mView.setImageDrawable(gdBorder);
            }
        }
    }
}
