/*
 * Floating whiteboard toolbox that can be dragged (through DragRelativeLayout) and folded between
 * 50 dp and 320 dp wide. Its buttons share one click handler: each view carries a Type string tag,
 * and onClick first updates local UI, such as the pen/eraser highlight, the brush-width panel and
 * the saved width, then passes the tag to the ClickListener. A color grid offers preset colors
 * from COLOR_TABLE plus custom slots edited in a ColorPickerView, each custom choice saved in
 * shared preferences. Chosen colors go to the PenColorChangeListener, which must be set before a
 * color is picked or initIndex is called.
 */
package com.zalmevik.hisenseboardapidemo;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalmevik.hisenseboardapidemo.note.ColorPickerDefaultData;
import com.zalmevik.hisenseboardapidemo.note.ColorPickerView;
import com.zalmevik.hisenseboardapidemo.note.NoteMenuAdapter;
import com.zalmevik.hisenseboardapidemo.note.NoteMenuItem;
import com.zalmevik.hisenseboardapidemo.note.SharedPreferencesUtil;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class WBToolBox extends DragRelativeLayout implements View.OnClickListener {
    private static final String TAG = "WBToolBox";

    public @interface Type {
        String UNDO = "undo";
        String REDO = "redo";
        String ERASER = "eraser";
        String CLEAR = "clear";
        String COLOR = "color";
        String PEN = "pen";
        String SAVE = "save";
        String CLOSE = "close";
        String CONTROL = "control";
        String LINONE = "mRelLinOne";
        String LINTWO = "mRelLinTwo";
        String LINTHREE = "mRelLinThree";
    }

    /**
     * Preference key for the brush width, stored as the string "1", "2" or "3".
     */
    public static final String SP_BRUSH_WIDTH = "paint";
    /**
     * Color resources for the preset grid slots; a preset grid position indexes this array
     * directly.
     */
    public static final int COLOR_TABLE[] = new int[]{R.color.pen_color_1, R.color.pen_color_2,
            R.color.pen_color_3, R.color.pen_color_4, R.color.pen_color_5,
            R.color.pen_color_6, R.color.pen_color_7, R.color.pen_color_8, R.color.pen_color_9};
    /**
     * Preference keys for the custom color slots, indexed by grid position minus
     * COLOR_TABLE.length; if the grid holds 9 presets followed by 3 custom slots, position 10 uses
     * color1.
     */
    private static final String CUSTOM_TABLE[] = new String[]{"color0", "color1", "color2"};

    private ClickListener mClickListener;
    private AppCompatImageButton mBtControl;
    private AppCompatImageButton mBtUndo;
    private AppCompatImageButton mBtRedo;
    private AppCompatImageButton mBtEraser;
    private AppCompatImageButton mBtClear;
    private AppCompatImageButton mBtColor;
    private AppCompatImageButton mBtPen;
    private AppCompatImageButton mBtSave;
    private AppCompatImageButton mBtClose;
    private ConstraintLayout mRootCl;
    private ConstraintLayout mBrushPicker;
    private View mLineOneV;
    private View mLineTwoV;
    private View mLineThreeV;
    private GridView mColorGv;
    private ColorPickerView mColorPicker;
    private ArrayList<NoteMenuItem> mPenColorList = new ArrayList<>();
    private NoteMenuAdapter mPenColorListAdapter;
    /**
     * Last grid position touched; its starting value 0 is also the position highlighted when the
     * adapter is built.
     */
    private int mColorIndex;
    private PenColorChangeListener mPenColorChangeListener;
    private ColorPickerDefaultData mDefaultColor;
    /**
     * Grid position of the custom slot being edited; the color picker callback writes into this
     * slot.
     */
    private int mCurrentPenColorIndex = 0;
    /**
     * Width in pixels (75 dp) at which the control button's selected state flips during a fold
     * animation; stays 0 until the first fold.
     */
    private int mChangeBtnWidth;

    /**
     * True while the toolbox is at its narrow width.
     */
    private boolean mFolding;

    public WBToolBox( Context context) {
        this(context, null);
    }

    public WBToolBox( Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WBToolBox( Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_button, this);
        mRootCl = findViewById(R.id.cl_wb_btn);
        mBtControl = findViewById(R.id.bt_control);
        mBtUndo = findViewById(R.id.bt_undo);
        mBtRedo = findViewById(R.id.bt_redo);
        mBtEraser = findViewById(R.id.bt_eraser);
        mBtClear = findViewById(R.id.bt_clear);
        mBtColor = findViewById(R.id.bt_color);
        mBtPen = findViewById(R.id.bt_pen);
        mBtSave = findViewById(R.id.bt_save);
        mBtClose = findViewById(R.id.bt_close);
        mBrushPicker = findViewById(R.id.cl_brush_picker);
        // Consuming every touch on the panel keeps the gesture aimed at this layout. Touches on
        // the panel's empty area therefore do not pass to views behind it, and
        // DragRelativeLayout's intercept still sees the moves that drag the toolbox.
        mBrushPicker.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mLineOneV = findViewById(R.id.line_one);
        mLineTwoV = findViewById(R.id.line_two);
        mLineThreeV = findViewById(R.id.line_three);
        mColorGv = findViewById(R.id.gv_color_list);
        mColorPicker = findViewById(R.id.color_picker);

        mBtControl.setTag("control");
        mBtUndo.setTag("undo");
        mBtRedo.setTag("redo");
        mBtEraser.setTag("eraser");
        mBtClear.setTag("clear");
        mBtColor.setTag("color");
        mBtPen.setTag("pen");
        mBtSave.setTag("save");
        mBtClose.setTag("close");
        mLineOneV.setTag("mRelLinOne");
        mLineTwoV.setTag("mRelLinTwo");
        mLineThreeV.setTag("mRelLinThree");
        mBtControl.setOnClickListener(this);
        mBtUndo.setOnClickListener(this);
        mBtRedo.setOnClickListener(this);
        mBtEraser.setOnClickListener(this);
        mBtClear.setOnClickListener(this);
        mBtColor.setOnClickListener(this);
        mBtPen.setOnClickListener(this);
        mBtSave.setOnClickListener(this);
        mBtClose.setOnClickListener(this);
        mLineOneV.setOnClickListener(this);
        mLineTwoV.setOnClickListener(this);
        mLineThreeV.setOnClickListener(this);

        mDefaultColor = new ColorPickerDefaultData();
        setGridViewListListener();
        mBrushPicker.setVisibility(View.GONE);
        // The color button starts tinted with the first preset, with pen mode highlighted.
        setPenColor(getResources().getColor(COLOR_TABLE[0]));
        setPenOrEraserUi(true);
        mColorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int mColor, ColorPickerDefaultData colorPickerDefaultData) {
                Log.i(TAG, "onColorChanged, color:" + mColor);
                // Writes the picked color into the slot being edited, highlights that slot and
                // reports the color. It then saves the picker state under the slot's key, so the
                // state is restored the next time the slot opens.
                NoteMenuItem bean = mPenColorList.get(mCurrentPenColorIndex);
                bean.setItemsIcon(-1);
                bean.setColor(mColor);
                mPenColorListAdapter.setPosition(mCurrentPenColorIndex);
                mPenColorListAdapter.notifyDataSetChanged();
                mPenColorChangeListener.onPenColorChangeListener(mColor);
                SharedPreferencesUtil.putData(CUSTOM_TABLE[mCurrentPenColorIndex - COLOR_TABLE.length], colorPickerDefaultData);
            }
        });
        // Starts folded. mChangeBtnWidth is still 0 here, so setToolBoxWidth only sets the width
        // and leaves the control button untouched.
        mFolding = true;
        setToolBoxWidth(ViewUtil.getPx(getResources(), 50));
    }

    /**
     * Selects a preset slot and reports its color. index must lie within COLOR_TABLE, and the pen
     * color listener must already be set.
     */
    public void initIndex(int index) {
        mPenColorChangeListener.onPenColorChangeListener(getResources().getColor(COLOR_TABLE[index]));
        mPenColorListAdapter.setPosition(index);
        mPenColorListAdapter.notifyDataSetChanged();
    }

    private void setGridViewListListener() {
        // Each grid item is built from one resource id of the typed array (0 if an entry has
        // none); the array is recycled once read.
        TypedArray array = getContext().getResources().obtainTypedArray(R.array.note_pen_color_costom);
        mPenColorList.clear();
        for (int i = 0; i < array.length(); i++) {
            NoteMenuItem bean = new NoteMenuItem(array.getResourceId(i, 0));
            mPenColorList.add(bean);
        }
        array.recycle();
        mPenColorListAdapter = new NoteMenuAdapter(getContext(), mPenColorList);
        mPenColorListAdapter.setPosition(mColorIndex);
        mColorGv.setAdapter(mPenColorListAdapter);
        mPenColorListAdapter.setItemOnTouchListener(new NoteMenuAdapter.ItemOnTouchListener() {

            @Override
            public void onItemTouchListener(int position, int action, View view) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    // Selection happens on lift, and a cancel counts the same as an up.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mColorIndex = position;
                        // The last three grid positions are custom slots: they open the color
                        // picker with the slot's saved state, falling back to the current
                        // mDefaultColor when nothing is saved.
                        if (position >= mPenColorList.size() - 3) {
                            mCurrentPenColorIndex = position;
                            mDefaultColor = (ColorPickerDefaultData) SharedPreferencesUtil.getData(CUSTOM_TABLE[mCurrentPenColorIndex - COLOR_TABLE.length], mDefaultColor);
                            showCustomColorView();
                        } else {
                            // Preset slots report their color at once and become the highlighted
                            // item.
                            mPenColorListAdapter.setClick(view, position);
                            int color = COLOR_TABLE[position];
                            mPenColorChangeListener.onPenColorChangeListener(getResources().getColor(color));
                            mPenColorListAdapter.setPosition(position);
                            mPenColorListAdapter.notifyDataSetChanged();

                        }
                        break;
                }
            }
        });
    }

    private void showCustomColorView() {
        mColorPicker.initDefaultColor(mDefaultColor);
        mColorPicker.setVisibility(View.VISIBLE);
        // Bounds are read in a posted task so they reflect the layout after the picker becomes
        // visible. The area then blocks drags that start on the picker, so moving a finger across
        // it does not move the toolbox.
        mColorPicker.post(new Runnable() {
            @Override
            public void run() {
                setForbidArea(new Rect(mColorPicker.getLeft(), mColorPicker.getTop(),
                        mColorPicker.getRight(), mColorPicker.getBottom()));
            }
        });
    }


    /**
     * Closes the brush panel when a touch, taken in raw screen coordinates, falls outside the
     * panel's on-screen rectangle. Unlike dispatchTouchEvent, it does not exempt the color button.
     */
    public void closeDialog(MotionEvent ev) {
        if (mBrushPicker != null && mBrushPicker.getVisibility() == View.VISIBLE) {
            Rect toolbarRect = new Rect();
            mBrushPicker.getGlobalVisibleRect(toolbarRect);
            if (!toolbarRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                showBrushPicker();
            }
        }
    }

    public void setPenOrEraserUi(boolean isPen) {
        setBtnSelected(mBtEraser, !isPen);
        setBtnSelected(mBtPen, isPen);
    }

    @Override
    public void onClick(View v) {
        // Click handling runs in two steps: the tag is mapped to a code, then the code picks the
        // local UI change. Tags with no case here (undo, redo, clear, save, close, control) keep
        // -1 and are only forwarded to the listener.
        int resId = -1;
        String tag = (String) v.getTag();
        Log.i(TAG, "onClick:" + tag);
        switch (tag) {
            case Type.COLOR:
                resId = 0;
                break;
            case Type.PEN:
                resId = 1;
                break;
            case Type.ERASER:
                resId = 2;
                break;
            case Type.LINONE:
                resId = 3;
                break;
            case Type.LINTWO:
                resId = 4;
                break;
            case Type.LINTHREE:
                resId = 5;
                break;
        }
        switch (resId) {
            case 0:
                showBrushPicker();
                setPenOrEraserUi(true);
                break;
            case 1:
                setPenOrEraserUi(true);
                break;
            case 2:
                setPenOrEraserUi(false);
                break;
            case 3:
                // The width choice is saved, and all three width lines are cleared so that exactly
                // one shows as selected.
                SharedPreferencesUtil.putData(SP_BRUSH_WIDTH, "1");
                resetBrushPicker();
                mLineOneV.setSelected(true);
                break;
            case 4:
                SharedPreferencesUtil.putData(SP_BRUSH_WIDTH, "2");
                resetBrushPicker();
                mLineTwoV.setSelected(true);
                break;
            case 5:
                SharedPreferencesUtil.putData(SP_BRUSH_WIDTH, "3");
                resetBrushPicker();
                mLineThreeV.setSelected(true);
                break;
        }
        // The listener also receives the color, pen, eraser and width clicks, after the local UI
        // has been updated.
        if (mClickListener != null) {
            mClickListener.onClick(tag);
        }
    }


    private void resetBrushPicker() {
        mLineOneV.setSelected(false);
        mLineTwoV.setSelected(false);
        mLineThreeV.setSelected(false);
    }

    private void showBrushPicker() {
        Log.e(TAG, "showBrushPicker:" + mBrushPicker.getVisibility());
        // Toggles the panel. On opening, the saved width (default "1") is marked as selected; a
        // stored value outside 1 to 3 marks none.
        if (mBrushPicker.getVisibility() == View.GONE) {
            mBrushPicker.setVisibility(View.VISIBLE);
            String data = (String) SharedPreferencesUtil.getData(SP_BRUSH_WIDTH, "1");
            if ("1".equals(data)) {
                mLineOneV.setSelected(true);
            } else if ("2".equals(data)) {
                mLineTwoV.setSelected(true);
            } else if ("3".equals(data)) {
                mLineThreeV.setSelected(true);
            }
            // DragRelativeLayout allows a negative top, so dragging may leave the toolbox partly
            // above the screen; opening the panel brings it back to the top edge.
            if (getY() < 0) {
                setY(0);
                requestLayout();
            }
        } else {
            mBrushPicker.setVisibility(View.GONE);
        }
    }

    /**
     * Selected buttons are tinted with R.color.select through SRC_IN, which keeps the icon's shape
     * and replaces its color; clearing the filter restores the original icon.
     */
    public static void setBtnSelected(AppCompatImageButton btn, boolean selected) {
        if (selected)
            btn.getDrawable().setColorFilter(btn.getResources().getColor(R.color.select), PorterDuff.Mode.SRC_IN);
        else
            btn.getDrawable().clearColorFilter();
    }

    public void setPenColor(int color) {
        mBtColor.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public interface ClickListener {
        void onClick(@Type String tag);
    }

    public void setClickListener(ClickListener listener) {
        this.mClickListener = listener;
    }

    public interface PenColorChangeListener {
        void onPenColorChangeListener(int color);
    }

    public void setPenColorChangeListener(PenColorChangeListener penColorChangeListener) {
        this.mPenColorChangeListener = penColorChangeListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A DOWN outside the open picker and the color button closes it. The event is still
        // dispatched as usual, so the touched view also gets it.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mBrushPicker != null && mBrushPicker.getVisibility() == View.VISIBLE) {
                    Rect rect = new Rect();
                    mBrushPicker.getGlobalVisibleRect(rect);
                    // The color button is excluded so that its own click toggles the panel;
                    // otherwise this DOWN would close the panel and the following click would open
                    // it again.
                    Rect colorRect = new Rect();
                    mBtColor.getGlobalVisibleRect(colorRect);
                    if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())
                            && !colorRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        showBrushPicker();
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean folding() {
        return mFolding;
    }

    public void fold() {
        // The flag is flipped first, so from here on true means the toolbox is folding to 50 dp
        // and false means it is opening to 320 dp.
        mFolding = !mFolding;
        final Resources resources = getResources();
        int oldWidth = ViewUtil.getPx(resources, mFolding ? 320 : 50);
        int newWidth = ViewUtil.getPx(resources, mFolding ? 50 : 320);
        // The drag limit switches to the target width at once, before the animation runs; -1 keeps
        // the height limit.
        updateBoundary(newWidth, -1);
        Log.i(TAG, "fold, value:" + oldWidth + " -> " + newWidth);
        if (mChangeBtnWidth == 0) {
            mChangeBtnWidth = ViewUtil.getPx(resources, 75);
        }

        AnimatorSet animatorSet = new AnimatorSet();

        // Animates the "toolBoxWidth" property, which ObjectAnimator resolves to
        // setToolBoxWidth(int) by name, so renaming that method stops the width from animating.
        ObjectAnimator anim1 = ObjectAnimator.ofInt(this, "toolBoxWidth", oldWidth, newWidth);
        animatorSet.play(anim1);
        if (!mFolding) {
            Rect rect = new Rect();
            getGlobalVisibleRect(rect);
            // When opening near the right edge, the toolbox also slides left by the width it
            // gains. Example at density 2: old width 100 px, new width 640 px and left at 1500 on
            // a 1920 px screen give 420 < 640, so translationX drops by 540.
            if (resources.getDisplayMetrics().widthPixels - rect.left < newWidth) {
                float translationX = getTranslationX();
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(this, "translationX", translationX, translationX - (newWidth - oldWidth));
                animatorSet.playTogether(anim1, anim2);
            }
        }
        animatorSet.setDuration(400);
        animatorSet.start();
    }

    public void setToolBoxWidth(int width) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRootCl.getLayoutParams();
        lp.width = width;
        // Once the width crosses mChangeBtnWidth, the control button's selected state is set to
        // match the fold direction: while opening it turns selected at 75 dp or more, and while
        // folding it turns unselected at 75 dp or less.
        if (mFolding && width <= mChangeBtnWidth ||
                !mFolding && width >= mChangeBtnWidth) {
            mBtControl.setSelected(!mFolding);
        }
        requestLayout();
    }
}
