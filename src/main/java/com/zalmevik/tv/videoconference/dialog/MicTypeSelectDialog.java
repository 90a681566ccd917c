/*
 * Shows a vertical list of microphone type ids and reports the one the user clicks through
 * TypeSelectListener, then closes. onCreate builds mMicTypes from device checks: 0 only when
 * TvUtil.noBuiltInMic() is false, 1 in every case, and 2 when BaseUtil.isVhd() or BaseUtil.isUT().
 * initView then sizes the menu container to fit that list and attaches MenuAdapter, whose holders
 * read mMicTypes by position. The listener has to be set before a click for the selection to be
 * delivered.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.util.AudioSettingController;
import com.zalmevik.tv.videoconference.util.TvUtil;

import java.util.ArrayList;
import java.util.List;

public class MicTypeSelectDialog extends BaseMeetingDialog {
    private RelativeLayout mMenuRl;
    private RecyclerView mMenuRv;

    private TypeSelectListener mListener;

    /**
     * Ordered mic type ids shown in the menu, read by adapter position; after onCreate it holds
     * one to three entries, because 1 is added unconditionally.
     */
    private final List<Integer> mMicTypes = new ArrayList<>();

    public void setLinListener(TypeSelectListener listener) {
        this.mListener = listener;
    }

    public MicTypeSelectDialog(@NonNull Context context) {
        super(context, R.style.commonDialog);

    }

    @Override
    protected boolean showBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mic_meun);
        if (!TvUtil.noBuiltInMic()) {
            mMicTypes.add(0);
        }
        mMicTypes.add(1);

        if(BaseUtil.isVhd() || BaseUtil.isUT()){
            mMicTypes.add(2);
        }

        initView();
    }

    private void initView() {
        mMenuRv = findViewById(R.id.rv_menu);
        mMenuRl = findViewById(R.id.layout_menu);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mMenuRv.setLayoutManager(linearLayoutManager);
        MenuAdapter adapter = new MenuAdapter();
        mMenuRv.setAdapter(adapter);
        // Height is one px_100 row per entry, so three mic types make the container three px_100
        // tall; the cast requires the container's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMenuRl.getLayoutParams();
        int pxHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.px_100);
        params.height = pxHeight * mMicTypes.size();
        mMenuRl.setLayoutParams(params);
    }

    class MenuHolder extends RecyclerView.ViewHolder {
        FocusButton mButton;

        public MenuHolder(@NonNull View itemView) {
            super(itemView);
            mButton = itemView.findViewById(R.id.fb_mute_title);
        }

        void onBind(int position) {
            int selectedMicId = mMicTypes.get(position);
            mButton.setText(AudioSettingController.getMicText(selectedMicId));
            // With no listener set, the click is ignored and the dialog stays open; otherwise the
            // id is reported first and the dialog is then dismissed.
            mButton.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onTypeSelected(selectedMicId);
                    MicTypeSelectDialog.this.dismiss();
                }
            });
        }
    }

    class MenuAdapter extends RecyclerView.Adapter<MenuHolder> {
        MenuAdapter() {
            // Stable ids are plain positions, which hold because mMicTypes is only added to while
            // onCreate builds the menu.
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public MenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.item_participant_menu, parent, false);
            return new MenuHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MenuHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return mMicTypes.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    public interface TypeSelectListener {
        void onTypeSelected(int typeId);
    }
}
