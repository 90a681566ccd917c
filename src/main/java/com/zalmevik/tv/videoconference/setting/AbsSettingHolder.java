/*
 * Common base for settings-list view holders. It keeps the item view's Context and defines the
 * bind flow, in which onBind(int) finds a SettingModel and may hand it to the onBind(SettingModel)
 * hook.
 */
package com.zalmevik.tv.videoconference.setting;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.tv.videoconference.entity.SettingModel;

public abstract class AbsSettingHolder extends RecyclerView.ViewHolder {
    protected Context mContext;

    public AbsSettingHolder(@NonNull View itemView) {
        super(itemView);
        this.mContext = itemView.getContext();
    }

    public abstract void onBind(int offsetP);

    public void onBind(SettingModel model) {
    }

    protected SettingModel getSettingModel(int offsetP) {
        return null;
    }
}
