/*
 * Adds a clickable back view to a given root layout and keeps it visible only while the user is
 * touching the screen, hiding it once key input arrives. init must run first: it stores the
 * callback and root, inflates the view, sets its starting visibility from the root's touch mode,
 * attaches it with layout params matched to the root's type and registers the click handler.
 * Afterwards dispatchKey and dispatchTouch flip visibility, and a click forwards to the OnBack
 * callback.
 */
package com.zalmevik.tv.videoconference.touch;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalmevik.tv.videoconference.R;

public class BackViewHelper implements View.OnClickListener {
    private Context mContext;
    private ViewGroup mRootView;
    private View mBackView;
    private OnBack mBackCall;

    public BackViewHelper(Context mContext) {
        this.mContext = mContext;
    }

    public void init(ViewGroup viewGroup, OnBack back){
        mBackCall = back;
        mRootView = viewGroup;
        // Inflated with a null parent, so the layout's own root params are not applied;
        // getLayoutParams supplies size and position when the view is added.
        mBackView = LayoutInflater.from(mContext).inflate(R.layout.back_view, null);
        // Set before the view is attached, so it starts hidden when the root is not in touch mode.
        setVisible(mRootView.isInTouchMode());
        mRootView.addView(mBackView, getLayoutParams());
        mBackView.setOnClickListener(this);
    }

    public void dispatchKey(){
        setVisible(false);
    }

    public void dispatchTouch(){
        setVisible(true);
    }

    private void setVisible(boolean visible){
        // Guards calls to dispatchKey or dispatchTouch made before init, which would otherwise hit
        // a null view.
        if(mBackView == null){
            return;
        }
        // GONE rather than INVISIBLE, so the hidden view takes no room in the layout.
        mBackView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private ViewGroup.LayoutParams getLayoutParams(){
        int width = mContext.getResources().getDimensionPixelOffset(R.dimen.px_168);
        int height = mContext.getResources().getDimensionPixelOffset(R.dimen.px_60);
        // Each known parent type gets bottom-left placement with the same size and margins,
        // expressed in that parent's own params class.
        if(mRootView instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
            params.leftMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.px_88);
            params.bottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.px_48);
            return params;
        }else if(mRootView instanceof RelativeLayout){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            // RelativeLayout places children at the left by default, so only the bottom rule is
            // needed.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.leftMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.px_88);
            params.bottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.px_48);
            return params;
        }else if(mRootView instanceof ConstraintLayout){
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(width, height);
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            params.leftMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.px_88);
            params.bottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.px_48);
            return params;
        }else{
            // Any other parent gets only the size, with no gravity, rules or margins.
            return new ViewGroup.LayoutParams(width, height);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks before a callback is set, or with a null callback, are ignored.
        if(mBackCall != null){
            mBackCall.onBack();
        }
    }

    public interface OnBack{
        void onBack();
    }
}
