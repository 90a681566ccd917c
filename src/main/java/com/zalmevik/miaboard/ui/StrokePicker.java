/*
 * Horizontal picker of stroke thicknesses, one item per entry in WhiteBoard.pencilSize, so
 * position i maps to pencilSize[i]. Each item inflates a mode-specific layout, and the
 * view_thickness bar inside it grows in height with the position. The selected bar is drawn in the
 * accent color and the others in grey. A click passes the bound position to Picker.onItemClicked.
 */
package com.zalmevik.miaboard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.miaboard.R;

/**
 * 笔画粗细选择条: 与 WhiteBoard.pencilSize 一一对应的五档
 */
public class StrokePicker extends Picker {

    public StrokePicker(Context context) {
        this(context, null);
    }

    public StrokePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mRv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The TV and phone layouts must both contain a view with id view_thickness.
                View view = LayoutInflater.from(getContext()).inflate(mIsTv ? R.layout.item_thickness_tv : R.layout.item_thickness, parent, false);
                view.setOnClickListener(v -> onItemClicked((int) v.getTag()));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                holder.itemView.setTag(position);
                View line = holder.itemView.findViewById(R.id.view_thickness);
                ViewGroup.LayoutParams lp = line.getLayoutParams();
                // Height is (position + 1) times the unit. With a unit of 6 px, the five items are
                // 6, 12, 18, 24 and 30 px; the max keeps at least 1 px when the unit resolves to
                // 0.
                lp.height = Math.max(1, (position + 1) * getResources().getDimensionPixelSize(mIsTv ? R.dimen.px_6 : R.dimen.dp_2));
                line.setLayoutParams(lp);
                int selected = mIsTv ? R.color.color_419da8 : R.color.color_3994ff;
                // Only the bar is colored, so the selected one stands out in the mode's accent
                // color.
                line.setBackgroundColor(getResources().getColor(position == mCurIndex ? selected : R.color.color_54565a));
            }

            @Override
            public int getItemCount() {
                // The count follows the pencilSize array, so adding an entry there adds a thicker
                // bar here.
                return WhiteBoard.pencilSize.length;
            }
        });
    }
}
