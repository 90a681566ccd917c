/*
 * Base holder for a settings row with a title, an optional description and a SwitchView. The
 * constructor finds the views and uses btn_text colours when isXZTW() holds and a MeetingActivity
 * exists. onBind fills the texts, sizes or collapses the row as show() decides, and then calls
 * onBind(SettingModel), where subclasses handle the switch itself.
 */
package com.zalmevik.tv.videoconference.setting;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.entity.SettingModel;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.widget.SwitchView;

public abstract class AbsSettingSwitchHolder extends AbsSettingHolder {
    protected TextView mTitleTv;
    protected TextView mDescribeTv;
    protected SwitchView mSwitchSv;
    protected ConstraintLayout mParentCl;

    public AbsSettingSwitchHolder(@NonNull View itemView) {
        super(itemView);
        this.mTitleTv = itemView.findViewById(R.id.tv_title);
        this.mDescribeTv = itemView.findViewById(R.id.tv_describe);
        this.mSwitchSv = itemView.findViewById(R.id.sv_select);
        this.mParentCl = itemView.findViewById(R.id.cl_switch_parent);
        // Checked once while the holder is built, so the holder keeps the colours chosen at that
        // moment.
        Activity meetingActivity = AppExitManager.getInstance().find(MeetingActivity.class);
        if (TvUtil.isXZTW() && meetingActivity != null) {
            Resources res = itemView.getContext().getResources();
            this.mTitleTv.setTextColor(res.getColorStateList(R.color.btn_text));
            this.mDescribeTv.setTextColor(res.getColorStateList(R.color.btn_text));
        }
    }

    @Override
    public void onBind(int offsetP) {
        SettingModel model = this.getSettingModel(offsetP);
        this.mTitleTv.setText(this.mContext.getString(model.title));
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.mParentCl.getLayoutParams();
        // A describe of 0 means there is no description. The row then takes the px_80 height
        // instead of px_100.
        boolean integralFlag = 0 != model.describe;
        this.mDescribeTv.setText(integralFlag ? this.mContext.getString(model.describe) : "");
        this.mDescribeTv.setVisibility(integralFlag ? View.VISIBLE : View.GONE);
        // Hidden rows get zero height and zero margins. Visible rows get their height and the
        // px_24 top margin set again, because a recycled holder may still carry a hidden row's
        // values.
        if (!this.show(model)) {
            this.mParentCl.setVisibility(View.GONE);
            params.height = 0;
            params.setMargins(0, 0, 0, 0);
        } else {
            this.mParentCl.setVisibility(View.VISIBLE);
            params.height = this.mContext.getResources().getDimensionPixelOffset(integralFlag ? R.dimen.px_100 : R.dimen.px_80);
            params.setMargins(0, this.mContext.getResources().getDimensionPixelOffset(R.dimen.px_24), 0, 0);
        }

        this.mParentCl.setLayoutParams(params);
        this.onBind(model);
    }

    /**
     * Override to hide the row for a given model; the default shows every row.
     */
    protected boolean show(SettingModel item) {
        return true;
    }
}
