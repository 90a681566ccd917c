/*
 * A FrameLayout that shows a horizontal RecyclerView strip of either pen-thickness bars or color
 * swatches, chosen by the tcType attribute or by setType, with separate item layouts and spacings
 * when isTvMode is set. Thickness entries come from a fixed list of width/height pairs, and color
 * entries come from WhiteBoard.colorStrings. The adapter, both holders and the item decoration
 * share mType, mIsTv and mCurIndex, reading them each time they run. A tap first asks the
 * registered listener, and only a true answer moves the highlight to the tapped position and
 * rebinds every item.
 */
package com.zalmevik.miaboard.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.miaboard.R;
import com.solnevia.doodleview.utils.BoardLog;
import com.solnevia.doodleview.utils.ViewUtils;

import java.util.ArrayList;

public class TypeRecyclerViewLayout extends FrameLayout {
    private static final String TAG = "TypeRecyclerViewLayout";

    /**
     * Only these two values are valid modes; THICHNESS (0) is the default kept when the tcType
     * attribute is absent.
     */
    @IntDef({Type.THICHNESS, Type.COLOR})
    public @interface Type {
        int THICHNESS = 0, COLOR = 1;
    }

    private int mType = Type.THICHNESS;
    /**
     * Each Point holds x = bar width and y = bar height in pixels; the list stays empty in color
     * mode until setType switches to thickness.
     */
    private ArrayList<Point> mPenThicknessList = new ArrayList<>();
    RecyclerView mRv;
    LinearLayoutManager mLayoutManager;
    /**
     * Highlighted position shared by both holders; starting at 0 means the first item is
     * highlighted until initIndex or a tap changes it.
     */
    private int mCurIndex = 0;
    private boolean mIsTv;

    public TypeRecyclerViewLayout(@NonNull Context context) {
        this(context, null);
    }

    public TypeRecyclerViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypeRecyclerViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attributes must be read before init(), because init picks its layouts, data and
        // spacings from mType and mIsTv.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypeRecyclerViewLayout);
        mType = typedArray.getInteger(R.styleable.TypeRecyclerViewLayout_tcType, mType);
        mIsTv = typedArray.getBoolean(R.styleable.TypeRecyclerViewLayout_isTvMode, false);
        typedArray.recycle();
        init();
    }

    private void init() {
        // The thickness list must be filled before the adapter is set, so getItemCount returns
        // five on the first layout.
        if (mType==Type.THICHNESS){
            initThicknessData();
        }

        // Inflated with a null parent, so the root's own layout params are dropped; the params
        // built below size it instead.
        View view = LayoutInflater.from(getContext()).inflate(mIsTv ? R.layout.type_recyclerview_tv_layout : R.layout.type_recyclerview_layout, null);

        mRv = view.findViewById(R.id.rv_type);
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRv.setLayoutManager(mLayoutManager);
        mRv.setAdapter(new TypeAdapter());

        int space2 = getResources().getDimensionPixelSize(R.dimen.px_10);
        int space3 = getResources().getDimensionPixelSize(R.dimen.px_18);

        final int thickness = mIsTv ? space3 : getResources().getDimensionPixelSize(R.dimen.dp_14);
        final int colorFirst = mIsTv ? space3 : getResources().getDimensionPixelSize(R.dimen.dp_9);
        final int color = mIsTv ? space2 : ViewUtils.dip2px(getContext(), 6.5f);
        // The decoration reads mType on every layout pass, so offsets follow a later setType
        // without being replaced.
        mRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (mType==Type.THICHNESS){
                    // Both sides get the same inset, so two neighbouring bars are 2 × thickness
                    // apart.
                    outRect.left =  outRect.right = thickness;
                }else if ((mType==Type.COLOR)){
                    // Only the first color item gets the wider colorFirst left inset; a view whose
                    // position is NO_POSITION (-1) gets the normal inset. Neighbouring swatches
                    // are right + left = 2 × color apart.
                    outRect.left = mRv.getChildAdapterPosition(view)==0 ? colorFirst : color;
                    outRect.right = color;
                }
            }
        });
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(view,layoutParams);

    }

    /**
     * Appends five pairs on each call, so callers run it only while the list is empty; list order
     * is the index later passed to the listener and stored in mCurIndex. getDimensionPixelOffset
     * truncates each size to whole pixels.
     */
    private void initThicknessData() {
        Resources resources = getResources();
        if (mIsTv) {
            mPenThicknessList.add(new Point(resources.getDimensionPixelOffset(R.dimen.px_6), resources.getDimensionPixelOffset(R.dimen.px_33)));
            mPenThicknessList.add(new Point(resources.getDimensionPixelOffset(R.dimen.px_9), resources.getDimensionPixelOffset(R.dimen.px_36)));
            mPenThicknessList.add(new Point(resources.getDimensionPixelOffset(R.dimen.px_12), resources.getDimensionPixelOffset(R.dimen.px_39)));
            mPenThicknessList.add(new Point(resources.getDimensionPixelOffset(R.dimen.px_15), resources.getDimensionPixelOffset(R.dimen.px_41)));
            mPenThicknessList.add(new Point(resources.getDimensionPixelOffset(R.dimen.px_18), resources.getDimensionPixelOffset(R.dimen.px_44)));
        } else {
            mPenThicknessList.add(new Point(resources.getDimensionPixelOffset(R.dimen.dp_4), resources.getDimensionPixelOffset(R.dimen.dp_21)));
            mPenThicknessList.add(new Point(resources.getDimensionPixelOffset(R.dimen.dp_6), resources.getDimensionPixelOffset(R.dimen.dp_23)));
            mPenThicknessList.add(new Point(resources.getDimensionPixelOffset(R.dimen.dp_8), resources.getDimensionPixelOffset(R.dimen.dp_25)));
            mPenThicknessList.add(new Point(resources.getDimensionPixelOffset(R.dimen.dp_10), resources.getDimensionPixelOffset(R.dimen.dp_27)));
            mPenThicknessList.add(new Point(resources.getDimensionPixelOffset(R.dimen.dp_12), resources.getDimensionPixelOffset(R.dimen.dp_29)));
        }
    }

    class TypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The holder kind is fixed when it is created, which is why setType installs a new
            // adapter instead of reusing old holders.
            if (mType == Type.THICHNESS) {
                int layoutId = mIsTv ? R.layout.item_thickness_tv : R.layout.item_thickness;
                View view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
                return new ThicknessHolder(view);
            } else if (mType == Type.COLOR) {
                int layoutId = mIsTv ? R.layout.item_color_tv : R.layout.item_color;
                View view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
                return new ColorHolder(view);
            }
            // Not reached in practice: for any other mType getItemCount returns 0, so no holder is
            // requested.
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ThicknessHolder) {
                ((ThicknessHolder) holder).onBind(position);
            } else if (holder instanceof ColorHolder) {
                ((ColorHolder) holder).onBind(position);
            }
        }

        @Override
        public int getItemCount() {
            return mType==Type.THICHNESS?mPenThicknessList.size() : mType==Type.COLOR ? WhiteBoard.colorStrings.size() : 0;
        }
    }


    class ThicknessHolder extends RecyclerView.ViewHolder {
        View mView;

        public ThicknessHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.view_thickness);
            itemView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    // The tag is the bound position set in onBind; the cast unboxes it as an
                    // Integer.
                    int index = (int) v.getTag();
                    // A false answer vetoes the selection and leaves the highlight where it was.
                    if (mOnItemClickListener != null && !mOnItemClickListener.onItemClick(mType, index)) {
                        return;
                    }

                    // If the item is being removed, getAdapterPosition is NO_POSITION (-1), and
                    // afterwards no item matches mCurIndex, so none is highlighted.
                    mCurIndex = getAdapterPosition();

                    // A full rebind is needed because both the old and the new highlighted item
                    // must redraw.
                    mRv.getAdapter().notifyDataSetChanged();
                    BoardLog.i(TAG, "updateThicknessClick mCurIndex:" + mCurIndex);
                }
            });
        }

        public void onBind(int position) {

            itemView.setTag(position);
            // The cast requires view_thickness to sit inside a LinearLayout in the item layout;
            // any other parent throws ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mView.getLayoutParams();
            layoutParams.width = mPenThicknessList.get(position).x;
            layoutParams.height = mPenThicknessList.get(position).y;
            mView.setLayoutParams(layoutParams);
            // Pivoting on the centre makes the -45° rotation turn the bar in place into a diagonal
            // stroke instead of swinging it off the item.
            mView.setPivotX(layoutParams.width / 2f);
            mView.setPivotY(layoutParams.height / 2f);
            mView.setRotation(-45f);
            final int backgroundId = mIsTv ? R.color.color_419da8 : R.color.color_3994ff;
            // Every item is recoloured on each bind, so a recycled view cannot keep an old
            // highlight.
            mView.setBackgroundColor(getResources().getColor(mCurIndex != position ? R.color.color_54565a : backgroundId));
        }
    }

    class ColorHolder extends RecyclerView.ViewHolder {
        ImageView mView;
        View mRlColor;

        public ColorHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.view_color);
            mRlColor = itemView.findViewById(R.id.rl_color);
            itemView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    int index = (int) v.getTag();
                    if (mOnItemClickListener != null && !mOnItemClickListener.onItemClick(mType, index)) {
                        return;
                    }

                    mCurIndex = getAdapterPosition();
                    mRv.getAdapter().notifyDataSetChanged();
                    BoardLog.i(TAG, "updateThicknessClick mCurIndex:" + mCurIndex);
                }
            });
        }

        public void onBind(int position) {
            itemView.setTag(position);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            int color = Color.parseColor(WhiteBoard.colorStrings.get(position));
            GradientDrawable gd = new GradientDrawable();
            // Only the selected swatch gets an accent frame with a transparent fill. The others
            // get an empty drawable, which clears any frame left on a recycled view.
            if (position == mCurIndex) {
                gd.setColor(Color.TRANSPARENT);
                gd.setCornerRadius(getResources().getDimension(mIsTv ? R.dimen.px_10 : R.dimen.dp_6));
                final int storkeWidth = mIsTv ? getResources().getDimensionPixelOffset(R.dimen.dp_2) : ViewUtils.dip2px(getContext(), 1.5f);
                final int colorId = mIsTv ? R.color.color_419da8 : R.color.color_3994ff;
                gd.setStroke(storkeWidth, getResources().getColor(colorId));
            }
            mRlColor.setBackground(gd);

            // The inner swatch is a rounded rectangle filled with the parsed color.
            gd = new GradientDrawable();
            gd.setCornerRadius(getResources().getDimension(mIsTv ? R.dimen.px_7 : R.dimen.dp_4));
            gd.setColor(color);
            if (mIsTv) {
                // On TV the thin light border is part of the swatch background.
                gd.setStroke(1, getResources().getColor(R.color.color_e0e0e0));
            }
            mView.setBackground(gd);


            // Off TV the same 1-pixel border is drawn as the ImageView's image instead, layered
            // over the color background.
            if (!mIsTv) {
                gd = new GradientDrawable();
                gd.setColor(Color.TRANSPARENT);
                gd.setCornerRadius(getResources().getDimension(mIsTv ? R.dimen.px_7 : R.dimen.dp_4));
                //View 背景使用ImageView 和 View都能用
                gd.setStroke(1, getResources().getColor(R.color.color_e0e0e0));
                mView.setImageDrawable(gd);
            }
        }
    }

    /**
     * While this is null, taps change nothing, because both click handlers return early.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * Return true to accept the tapped index as the new selection, or false to keep the
         * current one.
         */
        boolean onItemClick(@Type int type, int index);
    }

    /**
     * No range check and no rebind: the new index shows only at the next bind, so call this before
     * the strip lays out or rebind afterwards.
     */
    public void initIndex(int curIndex) {
        BoardLog.i(TAG, "curIndex:" + curIndex);
        mCurIndex = curIndex;
    }

    public int getCurIndex() {
        return mCurIndex;
    }


    /**
     * Stores the value, fills the thickness list if it is still empty and rebinds the strip. The
     * decoration, the holders and the item count read mType whenever they run.
     */
    public void setType(@Type int type){
        mType = type;
        if (mType==Type.THICHNESS && mPenThicknessList.isEmpty()){
            initThicknessData();
        }
        // Installing a fresh adapter discards holders made for the previous mode; mCurIndex keeps
        // its value across the switch.
        mRv.setAdapter(new TypeAdapter());
    }
}
