/*
 * Horizontal whiteboard toolbar that shows a list of tool buttons in a RecyclerView and tracks
 * which tool is highlighted. Two XML flags, isTv and isMore, are read before anything is built;
 * they pick the inflated layout and which button list refreshList builds. Each button's type
 * string is kept as its item view's tag. Clicks are first offered to the BtnListener, which can
 * veto them, and then the highlight changes. findButton looks buttons up by that tag, and
 * refreshUndoRedo, clickBtn and isBtnSelected use it. On phone, the vLeft/vRight handles drag the
 * bar by translation within bounds. The bounds and position are kept in static fields of
 * JhkCommentPhoneFragment, so every instance shares them.
 */
package com.zalmevik.miaboard.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.miaboard.R;
import com.zalmevik.miaboard.event.MBBtnEvent;
import com.zalmevik.miaboard.util.UIUtil;
import com.solnevia.doodleview.utils.BoardLog;
import com.solnevia.doodleview.utils.ViewUtils;

import java.util.ArrayList;

/**
 * description: 互动白板 side toolbar
 */
public class WbControlLayout extends FrameLayout {
    private static final String TAG = "WbControlLayout";
    /**
     * Type string of the highlighted button, or "" for none. highlight recomputes it on every
     * bind, and refreshSignBtn uses it to keep the selection after the list is replaced.
     */
    private String mCurrentSelectStr;
    /**
     * Ordered button types the adapter shows; every list change must be followed by an adapter
     * notify.
     */
    private ArrayList<String> mBtns = new ArrayList<>();
    private RecyclerView mBtnRv;
    private BtnListener mBtnListener;
    private RefreshListener mRefreshListener;
    /**
     * True until the first REDO bind, so undo and redo both start disabled at 0.7 alpha.
     */
    private boolean mFirstRefreshUndoRedo = true;

    // 是否为更多工具栏
    private boolean mIsMore;
    // 是否为tv端使用
    private boolean mIsTv;

    /**
     * Adapter position of the highlighted button, or -1 for none. It is an index, so it can point
     * at a different button after the list changes.
     */
    private int mCurrentSelect = -1;
    private View vLeft;
    private View vRight;
    private int mTouchSlop;
    /**
     * Both points hold raw screen coordinates, so moving the bar does not shift them.
     */
    private final Point mDownPoint = new Point();
    private final Point mLastMovePoint = new Point();

    // 也用于判断当前按钮是否选中
    public @interface Btn {
        /**
         * Each value is also stored as the item view tag, which is how findButton locates a
         * button.
         */
        String HIDE = "hide";
        String SELECT = "select";
        String PAINT = "paint";
        String MARKER = "marker";
        String TEXT = "text";
        String SHAPE = "shape";
        String PICTURE = "picture";
        String ERASER = "eraser";
        String UNDO = "undo";
        String REDO = "redo";
        String SAVE = "save";
        String MORE = "more";
        String LASER = "laser";
        String CLEAR = "clear";
        String PERMIT = "permit";
        String EXIT = "exit";
    }

    public WbControlLayout(Context context) {
        this(context, null);
    }

    public WbControlLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The flags must be read before init, because init picks the layout and builds the button list
     * from them.
     */
    public WbControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WbControlLayout);
        mIsMore = typedArray.getBoolean(R.styleable.WbControlLayout_isMore, false);
        mIsTv = typedArray.getBoolean(R.styleable.WbControlLayout_isTv, false);
        typedArray.recycle();
        init();
    }

    public void refreshList(boolean hasUndoRedo) {
        refreshList(hasUndoRedo, true);
    }

    /**
     * Lists: TV has 11 buttons, plus UNDO/REDO and PERMIT/EXIT as flagged (up to 15). More has a
     * fixed 5. Phone has 8, or 10 with undo/redo; hasPermitView only affects TV. The first call
     * creates the adapter; later calls only notify it.
     */
    public void refreshList(boolean hasUndoRedo, boolean hasPermitView) {
        mBtns.clear();
        if (mIsTv) {
            mBtns.add(Btn.HIDE);
            mBtns.add(Btn.SELECT);
            mBtns.add(Btn.PAINT);
            mBtns.add(Btn.MARKER);
            mBtns.add(Btn.SHAPE);
            mBtns.add(Btn.LASER);
            mBtns.add(Btn.ERASER);
            if (hasUndoRedo) {
                mBtns.add(Btn.UNDO);
                mBtns.add(Btn.REDO);
            }
            mBtns.add(Btn.CLEAR);
            mBtns.add(Btn.SAVE);
            if (hasPermitView) {
                mBtns.add(Btn.PERMIT);
                mBtns.add(Btn.EXIT);
            }
        } else if (mIsMore) {
            mBtns.add(Btn.MARKER);
            mBtns.add(Btn.TEXT);
            mBtns.add(Btn.SHAPE);
            mBtns.add(Btn.PICTURE);
            mBtns.add(Btn.PERMIT);
        } else {
            mBtns.add(Btn.HIDE);
            mBtns.add(Btn.SELECT);
            mBtns.add(Btn.PAINT);
            mBtns.add(Btn.LASER);
            mBtns.add(Btn.ERASER);
            if (hasUndoRedo) {
                mBtns.add(Btn.UNDO);
                mBtns.add(Btn.REDO);
            }
            mBtns.add(Btn.CLEAR);
            mBtns.add(Btn.SAVE);
            mBtns.add(Btn.MORE);
        }
        if (mBtnRv.getAdapter() == null) {
            mBtnRv.setLayoutManager(new LinearLayoutManager(getContext(),
                    RecyclerView.HORIZONTAL, false));
            mBtnRv.setAdapter(new ControlAdapter());
        } else {
            mBtnRv.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Builds the first list without undo/redo; callers rebuild it with refreshList once they know.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(
                mIsTv ? R.layout.control_layout_tv : R.layout.control_layout_p, this);
        mBtnRv = findViewById(R.id.rv_control);
        vLeft = findViewById(R.id.v_left);
        vRight = findViewById(R.id.v_right);
        refreshList(false);
    }

    /**
     * Bounds can only be computed after measuring, so each layout pass retries until they are set.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        getDragBound();
    }

    /**
     * Only a phone bar whose drag handles are showing posts the change. Showing it restores the
     * saved translation from the shared statics, so a dragged position survives hiding and new
     * instances.
     */
    @Override
    public void setVisibility(int visibility) {
        if (!mIsTv && vRight.getVisibility() == View.VISIBLE) {
            post(() -> {
                if (visibility == View.VISIBLE) {
                    setTranslationX(JhkCommentPhoneFragment.TOOLBAR_TRANS_X);
                    setTranslationY(JhkCommentPhoneFragment.TOOLBAR_TRANS_Y);
                    getDragBound();
                }
                super.setVisibility(visibility);
                requestFocus();
            });

        } else {
            super.setVisibility(visibility);
        }
    }

    /**
     * Runs only while TOOLBAR_TRANS_Y_MIN is still 0 and the view has a height, so the bounds are
     * computed once. Example: height 120 on a 2340 px screen gives Y min -2220; width 680 on a
     * 1080 px screen gives an X range of -200 to 200.
     */
    private void getDragBound() {
        if (JhkCommentPhoneFragment.TOOLBAR_TRANS_Y_MIN == 0 && getMeasuredHeight() > 0) {
            JhkCommentPhoneFragment.TOOLBAR_TRANS_Y_MIN = getMeasuredHeight() - ViewUtils.getScreenHeight(getContext());
            int halfRest = (ViewUtils.getScreenWidth(getContext()) - getMeasuredWidth()) / 2;
            JhkCommentPhoneFragment.TOOLBAR_TRANS_X_MAX = halfRest;
            JhkCommentPhoneFragment.TOOLBAR_TRANS_X_MIN = -halfRest;
        }
    }

    /**
     * Drag-enabled bars hide this bar at the start of each drag.
     */
    private WbControlLayout moreController;

    /**
     * Ignored for the more bar, for missing handles, or when the right handle is already shown, so
     * the listeners are attached once.
     */
    public void enableDrag(final WbControlLayout more) {
        if (mIsMore || vRight == null || vLeft == null || vRight.isShown()) {
            return;
        }
        BoardLog.i(TAG, "enableDrag");
        moreController = more;
        vLeft.setVisibility(View.VISIBLE);
        vRight.setVisibility(View.VISIBLE);
        vLeft.setOnTouchListener(dragTouchListener);
        vRight.setOnTouchListener(dragTouchListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    private final OnTouchListener dragTouchListener = (v, event) -> {
        // Raw coordinates are used because the handles move with the bar, so view-relative
        // coordinates would shift while dragging.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The move starts only once the finger has left the DOWN point by the slop; after
                // that each step applies the delta since the last event.
                if ((Math.abs(x - mDownPoint.x) >= mTouchSlop
                        || Math.abs(y - mDownPoint.y) >= mTouchSlop)) {
                    float cx = getTranslationX() + (x - mLastMovePoint.x);
                    float cy = getTranslationY() + (y - mLastMovePoint.y);
                    // Each axis is checked on its own, and an out-of-range step is dropped, not
                    // clamped. Example: X 190 plus 20 gives 210, which is over a 200 max, so X
                    // stays at 190.
                    if (cx >= JhkCommentPhoneFragment.TOOLBAR_TRANS_X_MIN
                            && cx <= JhkCommentPhoneFragment.TOOLBAR_TRANS_X_MAX) {
                        setTranslationX(cx);
                    }
                    // Y may only go from 0 upward (negative) to the computed minimum.
                    if (cy <= 0 && cy >= JhkCommentPhoneFragment.TOOLBAR_TRANS_Y_MIN) {
                        setTranslationY(cy);
                    }
                    // Saved to the shared statics so setVisibility can restore the position.
                    JhkCommentPhoneFragment.TOOLBAR_TRANS_X = getTranslationX();
                    JhkCommentPhoneFragment.TOOLBAR_TRANS_Y = getTranslationY();
                }
                // Updated even before the slop is passed, so the first real step uses only the
                // latest delta.
                mLastMovePoint.set(x, y);
                break;
            case MotionEvent.ACTION_DOWN:
                mDownPoint.set(x, y);
                mLastMovePoint.set(x, y);
                // Starting a drag hides the linked more bar.
                if (moreController != null) {
                    moreController.setVisibility(GONE);
                }
                break;
            default:
                break;
        }
        // The handle consumes the whole gesture.
        return true;
    };

    /**
     * Sets the list to PAINT and ERASER only. The previous selection stays only if it was one of
     * them; otherwise indexOf gives -1. The parent must use ConstraintLayout params, or the cast
     * throws.
     */
    public void refreshSignBtn() {
        mBtns.clear();
        mBtns.add(Btn.PAINT);
        mBtns.add(Btn.ERASER);
        mCurrentSelect = mBtns.indexOf(mCurrentSelectStr);
        RecyclerView.Adapter adapter = mBtnRv.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
        layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dp_12);
        setLayoutParams(layoutParams);
        setBackgroundResource(R.drawable.bg_fold_btn);
    }

    class ControlHolder extends RecyclerView.ViewHolder {
        ImageView mIconIv;
        TextView mDescTv;

        public ControlHolder(@NonNull View itemView) {
            super(itemView);
            mIconIv = itemView.findViewById(R.id.iv_icon);
            mDescTv = itemView.findViewById(R.id.tv_desc);
            // The tag is read at click time, so a recycled holder reports the type it is currently
            // bound to.
            itemView.setOnClickListener(v -> {
                // The listener returning false stops the click before any highlight change.
                if (mBtnListener != null && !mBtnListener.onClick((String) v.getTag())) {
                    return;
                }
                String type = (String) v.getTag();
                if (TextUtils.isEmpty(type)) {
                    return;
                }
                // Tool buttons stay highlighted. MORE leaves the selection alone. Every other
                // action, such as undo, clear or save, clears it.
                if (type.equals(Btn.PAINT) || type.equals(Btn.MARKER) || type.equals(Btn.ERASER)
                        || type.equals(Btn.SHAPE) || type.equals(Btn.LASER) || type.equals(Btn.SELECT)) {
                    mCurrentSelect = getAdapterPosition();
                    mBtnRv.getAdapter().notifyDataSetChanged();
                } else if (!type.equals(Btn.MORE)) {
                    mCurrentSelect = -1;
                    mCurrentSelectStr = "";
                    mBtnRv.getAdapter().notifyDataSetChanged();
                }
            });
        }

        /**
         * Holders are recycled, so every bind must reset the icon, text, enabled state and
         * highlight.
         */
        public void onBind(int position) {
            String type = mBtns.get(position);
            // When a holder is rebound to the same UNDO or REDO, the enabled state set by
            // refreshUndoRedo is kept; any other bind re-enables the view.
            boolean keepUndoRedoState = type.equals(itemView.getTag())
                    && (type.equals(Btn.UNDO) || type.equals(Btn.REDO));
            // 将 type 保存在 tag 中
            itemView.setTag(type);
            if (!keepUndoRedoState) {
                itemView.setEnabled(true);
            }
            switch (type) {
                case Btn.HIDE:
                    mIconIv.setImageResource(R.drawable.btn_hide);
                    mDescTv.setText(R.string.btn_hide);
                    break;
                case Btn.SELECT:
                    mIconIv.setImageResource(R.drawable.btn_select);
                    mDescTv.setText(R.string.btn_select);
                    break;
                case Btn.PAINT:
                    mIconIv.setImageResource(R.drawable.btn_paint);
                    mDescTv.setText(R.string.btn_paint);
                    break;
                case Btn.MARKER:
                    mIconIv.setImageResource(R.drawable.btn_marker);
                    mDescTv.setText(R.string.btn_marker);
                    break;
                case Btn.TEXT:
                    mIconIv.setImageResource(R.drawable.btn_text);
                    mDescTv.setText(R.string.btn_text);
                    break;
                case Btn.SHAPE:
                    // SHAPE keeps whatever icon the view already has, using the rectangle only
                    // when it has none. On phone the RefreshListener may then replace it.
                    Drawable drawable = mIconIv.getDrawable();
                    if (drawable == null) {
                        mIconIv.setImageResource(R.drawable.btn_shape_rect);
                    }
                    if (!mIsTv && mRefreshListener != null) {
                        mRefreshListener.onRefresh(type, mIconIv);
                    }
                    mDescTv.setText(R.string.btn_shape);
                    break;
                case Btn.PICTURE:
                    mIconIv.setImageResource(R.drawable.btn_picture);
                    mDescTv.setText(R.string.btn_picture);
                    break;
                case Btn.ERASER:
                    mIconIv.setImageResource(R.drawable.btn_eraser);
                    mDescTv.setText(R.string.btn_eraser);
                    break;
                case Btn.UNDO:
                    mIconIv.setImageResource(R.drawable.btn_undo);
                    mDescTv.setText(R.string.btn_undo);
                    if (mFirstRefreshUndoRedo) {
                        itemView.setEnabled(false);
                        itemView.setAlpha(0.7f);
                    }
                    break;
                case Btn.REDO:
                    mIconIv.setImageResource(R.drawable.btn_redo);
                    mDescTv.setText(R.string.btn_redo);
                    // The flag is cleared here and not under UNDO, because REDO is always added
                    // right after UNDO, so both get disabled on the first pass.
                    if (mFirstRefreshUndoRedo) {
                        mFirstRefreshUndoRedo = false;
                        itemView.setAlpha(0.7f);
                        itemView.setEnabled(false);
                    }
                    break;
                case Btn.SAVE:
                    mIconIv.setImageResource(R.drawable.btn_save);
                    mDescTv.setText(R.string.btn_save);
                    break;
                case Btn.MORE:
                    mIconIv.setImageResource(R.drawable.btn_more);
                    mDescTv.setText(R.string.btn_more);
                    break;
                case Btn.LASER:
                    mIconIv.setImageResource(R.drawable.btn_laser);
                    mDescTv.setText(R.string.btn_laser);
                    break;
                case Btn.CLEAR:
                    mIconIv.setImageResource(R.drawable.btn_clear);
                    mDescTv.setText(R.string.btn_clear);
                    break;
                case Btn.PERMIT:
                    mIconIv.setImageResource(R.drawable.btn_permit);
                    mDescTv.setText(R.string.btn_permit);
                    break;
                case Btn.EXIT:
                    mIconIv.setImageResource(R.drawable.btn_exit);
                    mDescTv.setText(R.string.btn_exit_board);
                    break;
                default:
                    break;
            }

            highlight(mCurrentSelect == position);
        }

        /**
         * Sets mCurrentSelectStr from mCurrentSelect, tints the icon drawable with a SRC_IN color
         * filter and sets the text color. The result is stored under the R.id.selected tag, which
         * isBtnSelected reads.
         */
        private void highlight(boolean highlight) {
            if (mCurrentSelect == -1) {
                mCurrentSelectStr = "";
            } else {
                mCurrentSelectStr = mBtns.get(mCurrentSelect);
            }
            if (!highlight) {
                mIconIv.getDrawable().clearColorFilter();
            } else {
                if (!mIsTv) {
                    // resolveAttr's result is passed to getColor as a color resource id.
                    int accentColor = UIUtil.resolveAttr(R.attr.mia_brand_color, getContext());
                    mIconIv.getDrawable().setColorFilter(
                            new PorterDuffColorFilter(getResources().getColor(accentColor),
                                    PorterDuff.Mode.SRC_IN));
                } else {
                    mIconIv.getDrawable().setColorFilter(
                            new PorterDuffColorFilter(getResources().getColor(R.color.color_419da8),
                                    PorterDuff.Mode.SRC_IN));
                }
            }
            if (mIsTv) {
                mDescTv.setTextColor(getResources().getColor(
                        highlight ? R.color.color_419da8 : R.color.text));
            } else {
                mDescTv.setTextColor(getResources().getColor(
                        highlight
                                ? UIUtil.resolveAttr(R.attr.mia_brand_color, getContext()) :
                                R.color.text));
            }
            itemView.setTag(R.id.selected, highlight);
        }
    }

    /**
     * Stable ids are simply positions, so an id follows the slot, not the button type.
     */
    class ControlAdapter extends RecyclerView.Adapter<ControlHolder> {

        public ControlAdapter() {
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public ControlHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(
                    mIsTv ? R.layout.item_control_btn_tv : R.layout.item_control_btn,
                    parent, false);
            return new ControlHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ControlHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return mBtns.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    public void setClickListener(BtnListener btnListener) {
        mBtnListener = btnListener;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    @FunctionalInterface
    public interface BtnListener {
        /**
         * Btn 被点击
         *
         * @param type the btn type, such as {@link Btn#LASER}
         * @return false if user intercept the click event
         */
        boolean onClick(String type);
    }

    /**
     * Lets the host set the icon of buttons whose look depends on outside state; only SHAPE calls
     * it, and only on phone.
     */
    public interface RefreshListener {
        void onRefresh(String type, ImageView iconIv);
    }

    /**
     * findViewWithTag only finds item views currently attached, so a button scrolled off or not
     * yet laid out gives null.
     */
    public View findButton(@MBBtnEvent.Type String type) {
        return mBtnRv.findViewWithTag(type);
    }

    /**
     * 设置undo redo状态
     *
     * @param isUndo
     * @param isAvailable
     */
    public void refreshUndoRedo(boolean isUndo, boolean isAvailable) {
        // The single view is the undo or redo button, as isUndo selects.
        View undo = findButton(isUndo ? Btn.UNDO : Btn.REDO);
        BoardLog.i(TAG, "refresh" + (isUndo ? "Undo" : "Redo") + ", available:" + isAvailable);
        // If the button is not attached, nothing is recorded, and its next bind in a new holder
        // enables it again.
        if (undo != null) {
            undo.setAlpha(isAvailable ? 1 : 0.7f);
            undo.setEnabled(isAvailable);
        } else {
            BoardLog.i(TAG, "refresh" + (isUndo ? "Undo" : "Redo") + ", not find btn");
        }
    }

    /**
     * 点击指定按钮
     *
     * @param btn
     */
    public void clickBtn(@Btn String btn) {
        BoardLog.i(TAG, "clickBtn:" + btn);
        View button = findButton(btn);
        if (button != null) {
            // performClick runs the holder's click listener, so the veto and highlight rules apply
            // as for a real tap.
            button.performClick();
        }
    }

    /**
     * 选中btn，会修改 mCurrentSelect 进行高亮处理
     *
     * @param btn
     * @param isCloseActivity
     */
    public void selectBtn(@Btn String btn, boolean isCloseActivity) {
        // Posted, so it runs after pending list changes. A type not in the list gives -1 and
        // clears the highlight; isCloseActivity is only logged.
        post(() -> {
            BoardLog.i(TAG, "selectBtn:" + btn + ", select:" + isCloseActivity);
            mCurrentSelect = mBtns.indexOf(btn);
            mBtnRv.getAdapter().notifyDataSetChanged();
        });
    }

    /**
     * Reads the flag highlight stored; false when the button is not attached.
     */
    public boolean isBtnSelected(@Btn String btn) {
        BoardLog.i(TAG, "isBtnSelected:" + btn);
        View view = findButton(btn);
        if (view != null) {
            Object o = view.getTag(R.id.selected);
            return (o instanceof Boolean && (Boolean) o);
        }
        return false;
    }

    /**
     * 清空选中效果
     */
    public void clearSelect() {
        mCurrentSelect = -1;
        mCurrentSelectStr = "";
        mBtnRv.getAdapter().notifyDataSetChanged();
    }

    /**
     * EXIT is appended at the end only when missing; remove takes out its first occurrence.
     */
    public void refreshTvCloseBtn(boolean starter) {
        if (starter) {
            if (!mBtns.contains(Btn.EXIT)) {
                mBtns.add(Btn.EXIT);
            }
        } else {
            mBtns.remove(Btn.EXIT);
        }
        mBtnRv.getAdapter().notifyDataSetChanged();
    }

    /**
     * Only removes PERMIT, and only on the more or TV bar; calling refreshList is the way to get
     * it back.
     */
    public void refreshPermit(boolean starter) {
        if (!starter && (mIsMore || mIsTv)) {
            mBtns.remove(Btn.PERMIT);
            mBtnRv.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Disabled buttons use 0.6 alpha here, against 0.7 in the undo/redo paths.
     */
    public void setButtonEnable(@WbSignControlLayout.Btn String btn, boolean enable) {
        View view = findButton(btn);
        if (view != null) {
            view.setEnabled(enable);
            view.setAlpha(enable ? 1.0f : 0.6f);
        }
    }

    /**
     * Never returns null; "" means nothing is selected.
     */
    public String getCurrentSelectStr() {
        if (mCurrentSelectStr == null) {
            mCurrentSelectStr = "";
        }
        return mCurrentSelectStr;
    }
}
