/*
 * Horizontal picker of doodle shapes, each shown as an icon. The adapter's positions are indexes
 * into sShapes, so mCurIndex and click indexes map straight to a shape. Each item is a square
 * ImageView whose click passes its bound position to Picker.onItemClicked. The selected icon is
 * tinted in the mode's accent color, and the others have their tint cleared. setShapeDrawable is
 * static so other views can show the same icon for a DoodleShape.
 */
package com.zalmevik.miaboard.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.miaboard.R;
import com.solnevia.doodleview.view.DoodleShape;

/**
 * 图形选择条, 顺序与 JhkWbFragment.sShapes2 相同
 */
public class ShapePicker extends Picker {
    /**
     * Position i in the list is sShapes[i], so reordering this array changes which shape an index
     * means everywhere the index is used.
     */
    public static DoodleShape[] sShapes = {DoodleShape.HOLLOW_RECT, DoodleShape.HOLLOW_CIRCLE, DoodleShape.ELLIPSE,
            DoodleShape.TRIANGLE, DoodleShape.LINE, DoodleShape.ARROW, DoodleShape.RHOMBUS};

    public ShapePicker(Context context) {
        this(context, null);
    }

    public ShapePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        // mIsTv is already read because Picker sets it before calling init.
        int size = getResources().getDimensionPixelSize(mIsTv ? R.dimen.px_56 : R.dimen.dp_40);
        mRv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView iv = new ImageView(getContext());
                // A square cell of the mode's size, px_56 on TV and dp_40 otherwise.
                iv.setLayoutParams(new RecyclerView.LayoutParams(size, size));
                iv.setFocusable(true);
                // The tag holds the position set in onBindViewHolder, so a recycled view reports
                // its current position.
                iv.setOnClickListener(v -> onItemClicked((int) v.getTag()));
                return new RecyclerView.ViewHolder(iv) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ImageView iv = (ImageView) holder.itemView;
                iv.setTag(position);
                setShapeDrawable(sShapes[position], iv);
                if (position == mCurIndex) {
                    // SRC_IN keeps the icon's shape (its alpha) and paints it in the accent color.
                    iv.setColorFilter(getResources().getColor(mIsTv ? R.color.color_419da8 : R.color.color_3994ff), PorterDuff.Mode.SRC_IN);
                } else {
                    // Needed because a recycled view may still carry the tint from a previous
                    // selected position.
                    iv.clearColorFilter();
                }
            }

            @Override
            public int getItemCount() {
                return sShapes.length;
            }
        });
    }

    /**
     * Null arguments are ignored. A shape with no case here leaves the view's current image, which
     * for a recycled view is the previous shape's icon.
     */
    public static void setShapeDrawable(DoodleShape shape, ImageView imageView) {
        if (shape == null || imageView == null) {
            return;
        }
        switch (shape) {
            case HOLLOW_RECT:
                imageView.setImageResource(R.drawable.btn_shape_rect);
                break;
            case HOLLOW_CIRCLE:
                imageView.setImageResource(R.drawable.btn_shape_circle);
                break;
            case ELLIPSE:
                imageView.setImageResource(R.drawable.btn_shape_ellipse);
                break;
            case TRIANGLE:
                imageView.setImageResource(R.drawable.btn_shape_triangle);
                break;
            case LINE:
                imageView.setImageResource(R.drawable.btn_shape_line);
                break;
            case ARROW:
                imageView.setImageResource(R.drawable.btn_shape_arrow);
                break;
            case RHOMBUS:
                imageView.setImageResource(R.drawable.btn_shape_rhombus);
                break;
            default:
                break;
        }
    }
}
