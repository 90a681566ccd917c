/*
 * A settings dialog with two header labels, basic and advanced, that choose which set of options
 * the inherited option list shows. Focus on a label restyles both labels, sets the inherited
 * mShowAdvance flag and, when the section really changes, posts the inherited refreshData on
 * mOptionRv to reload the list. hasAuthorized hides the advanced label when access is refused.
 * show() and focusUp() both send focus back to a label, so D-pad users always land on the section
 * that is active.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.util.TvUtil;

public class InnerSettingDialog extends InnerSettingBaseDialog implements View.OnFocusChangeListener, View.OnClickListener {

    private static final String TAG="InnerSettingDialog";
    private TextView mAdvanceTv;
    private TextView mBaseTv;
    /**
     * Set to whichever label last gained focus, so show() can put focus back on that label when
     * the dialog reopens.
     */
    private boolean mFocusAdvance;

    public InnerSettingDialog(@NonNull Context context) {
        super(context);
        create(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_inner_setting);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        mBaseTv      = findViewById(R.id.tv_basic_setup);
        mAdvanceTv   = findViewById(R.id.tv_advance_setup);
        mBaseTv.setOnFocusChangeListener(this);
        mAdvanceTv.setOnFocusChangeListener(this);
        mBaseTv.setOnClickListener(this);
        mAdvanceTv.setOnClickListener(this);
        // The basic label takes the first focus, so the dialog opens on the basic section.
        mBaseTv.requestFocus();
    }

    public void hasAuthorized(boolean flag){
        // When flag is false, the advanced label is hidden and taken out of the focus order, so
        // D-pad moves can no longer reach it.
        mAdvanceTv.setVisibility( flag? View.VISIBLE:View.GONE);
        mAdvanceTv.setFocusable(flag);
        mAdvanceTv.setFocusableInTouchMode(flag);
        mAdvanceTv.setAlpha(flag? 1f : .5f);
        // If the advanced list was showing when access is refused, focusing the basic label makes
        // onFocusChange switch mShowAdvance back to false and reload the basic options.
        if (!flag && mShowAdvance) {
            mBaseTv.requestFocus();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        LogUtil.d(TAG, "onFocusChange ", v, ", f:", hasFocus);
        // The look of the focused label depends on the theme: the laser gray theme uses its own
        // background shape and white text, and the default uses the other shape and color_00697e
        // text.
        int advanceSelectStyle = TvUtil.useLaserGrayTheme() ? R.drawable.shape_rect_setup_focused_lg : R.drawable.shape_rect_setup_focused;
        int baseColor = TvUtil.useLaserGrayTheme() ? R.color.white : R.color.color_00697e;
        if (hasFocus) {
            // The focused label gets the focused style and the other gets the normal shape with
            // white text. For example, focusing tv_advance_setup gives the base label
            // shape_rect_setup_nomal with white text, and gives the advanced label the focused
            // style.
            boolean isAdvance  = v.getId() == R.id.tv_advance_setup;
            mFocusAdvance = isAdvance;
            mBaseTv.setBackgroundResource(isAdvance ? R.drawable.shape_rect_setup_nomal : advanceSelectStyle);
            mBaseTv.setTextColor(getColor(isAdvance ? R.color.white : baseColor));

            mAdvanceTv.setBackgroundResource(!isAdvance ? R.drawable.shape_rect_setup_nomal : advanceSelectStyle);
            mAdvanceTv.setTextColor(getColor(!isAdvance ? R.color.white : baseColor));

            // XOR is true only when the section on show differs from the focused label, so the
            // list reloads only on a real switch. Posting the reload defers it until this focus
            // callback has finished.
            if (mShowAdvance ^ isAdvance) {
                mShowAdvance = isAdvance;
                mOptionRv.post(this::refreshData);
            }
        } else {
            // On focus loss, for example when focus moves into the option list, the label of the
            // section still on show keeps shape_rect_setup_selected, so it stays marked.
            mBaseTv.setBackgroundResource(mShowAdvance ? R.drawable.shape_rect_setup_nomal : R.drawable.shape_rect_setup_selected);
            mBaseTv.setTextColor(getColor(R.color.white));
            mAdvanceTv.setBackgroundResource(mShowAdvance ? R.drawable.shape_rect_setup_selected : R.drawable.shape_rect_setup_nomal);
            mAdvanceTv.setTextColor(getColor(R.color.white));
        }
    }

    @Override
    public void onClick(View v) {
        // A click only moves focus; the section switch itself happens in onFocusChange.
        v.requestFocus();
    }

    @Override
    protected boolean focusUp() {
        // Moving up from the options goes back to the label of the section on show, not to the
        // default focus-search target; returning true reports the move as handled.
        View target = mShowAdvance ? mAdvanceTv : mBaseTv;
        target.requestFocus();
        return true;
    }

    @Override
    public void show() {
        super.show();
        View target;
        if (mFocusAdvance) {
            target = mAdvanceTv;
        } else {
            target = mBaseTv;
        }
        // The label views stay null until initView has run, so the check keeps requestFocus from
        // being called on a null view.
        if (null != target) {
            target.requestFocus();
        }
    }
}
