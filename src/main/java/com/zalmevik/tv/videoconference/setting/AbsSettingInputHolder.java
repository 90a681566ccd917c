/*
 * Base holder for a settings row with a text field and a save button. onBind sets the title and
 * preloads the field from SPUtil under the model's key, using an empty default. The save button
 * passes the current text to the subclass's onSave, and onBind(SettingModel) then runs as a hook.
 */
package com.zalmevik.tv.videoconference.setting;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.entity.SettingModel;

public abstract class AbsSettingInputHolder extends AbsSettingHolder {
    protected EditText mEditV;
    protected TextView mTitleTv;
    protected TextView mSaveTv;
    protected RelativeLayout mRootView;

    public AbsSettingInputHolder(@NonNull View itemView) {
        super(itemView);
        this.mEditV = itemView.findViewById(R.id.et_input);
        this.mTitleTv = itemView.findViewById(R.id.tv_title);
        this.mSaveTv = itemView.findViewById(R.id.tv_save);
        this.mRootView = itemView.findViewById(R.id.rl_input_parent);
    }

    @Override
    public void onBind(int offsetP) {
        SettingModel model = this.getSettingModel(offsetP);
        this.mTitleTv.setText(this.mContext.getString(model.title));
        // The cast requires that the value stored under model.key is a String.
        this.mEditV.setText((String) SPUtil.getInstance().get(model.key, ""));
        this.mSaveTv.setOnClickListener((v) -> {
            String content = this.mEditV.getText().toString();
            this.onSave(offsetP, content);
        });
        this.onBind(model);
    }

    /**
     * Receives the bind position and the field text exactly as typed, without trimming. Storing
     * the value is left to the subclass.
     */
    protected abstract void onSave(int offsetP, String content);
}
