/*
 * Lets the user pick a recording layout from a three-column grid of fixed entries and reports the
 * choice when the dialog closes. refreshDataList fills mModeList, ModeAdapter and ModeHolder draw
 * it, and the shared field mSelectedMode drives both the check mark and which row takes focus.
 * Clicking a row only changes mSelectedMode and rebinds the grid; the confirm button sets
 * mSelected, and the dismiss listener hands both values to ModeSelectedCallback. show resets both
 * fields, so each opening starts from mode 16, unconfirmed.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.entity.ModeSelection;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordModeSelectionDialog extends BaseMeetingDialog implements View.OnClickListener {
    /**
     * Called once per dismissal with the last chosen mode value; confirm is true only if the
     * dialog closed through the confirm button.
     */
    public interface ModeSelectedCallback {
        void onModeSelected(int mode, boolean confirm);
    }

    private RecyclerView mGridRv;
    private FocusButton mConfirmBtn, mCancelBtn;
    private boolean mSelected;
    /**
     * Mode value of the highlighted entry; 16 matches the third entry built in refreshDataList,
     * which is the default.
     */
    private int mSelectedMode;

    private List<ModeSelection> mModeList = new ArrayList<>();
    private ModeSelectedCallback mModeSelectedCallback;

    public RecordModeSelectionDialog(@NonNull MeetingActivity activity) {
        super(activity, R.style.commonDialog);
        mSelectedMode = 16;
        create(false);
    }

    public void setModeSelectedCallback(ModeSelectedCallback modeSelectedCallback) {
        mModeSelectedCallback = modeSelectedCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_record_mode_selection);
        refreshDataList();
        initView();
    }

    @Override
    public void show() {
        // The reset comes after super.show(), so the views built in onCreate exist; rebinding
        // moves the check mark and focus back to the mode-16 entry even if another was picked last
        // time.
        super.show();
        mSelected = false;
        mSelectedMode = 16;
        RecyclerView.Adapter adapter = mGridRv.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        mCancelBtn = findViewById(R.id.fb_cancle);
        mConfirmBtn = findViewById(R.id.fb_confirm);
        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        mGridRv = findViewById(R.id.rv_mode_grid);
        // Three columns with three entries puts every mode in a single row.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mGridRv.setLayoutManager(layoutManager);
        mGridRv.setAdapter(new ModeAdapter());
        // Any dismissal, including cancel or back, reports here; mSelected tells whether it was a
        // confirmation, and the mode is whatever was last clicked.
        setOnDismissListener(dialog -> {
            mModeSelectedCallback.onModeSelected(mSelectedMode, mSelected);
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb_cancle:
                dismiss();
                break;
            case R.id.fb_confirm:
                mSelected = true;
                dismiss();
                break;
            default:
                break;
        }
    }

    public void refreshDataList() {
        // Clearing first keeps repeated calls from duplicating the three entries, each holding a
        // mode value, name and description strings, and focused and normal icons.
        mModeList.clear();
        mModeList.add(new ModeSelection(
                1,
                R.string.name_grid_base,
                R.string.record_mode_base_dec,
                R.drawable.icon_grid_2x2_f,
                R.drawable.icon_grid_2x2_n));
        mModeList.add(new ModeSelection(
                2,
                R.string.name_grid_six,
                R.string.record_mode_six_dec,
                R.drawable.icon_grid_six_f,
                R.drawable.icon_grid_six_n));
        mModeList.add(new ModeSelection(
                16,
                R.string.name_speaker_right,
                R.string.record_mode_six_dec,
                R.drawable.icon_speaker_right_f,
                R.drawable.icon_speaker_right_n));
    }

    class ModeAdapter extends RecyclerView.Adapter<ModeHolder> {
        public ModeAdapter() {
            // Ids are positions, which stay stable because the list content and order are fixed.
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public ModeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_record_mode_selection, parent, false);
            return new ModeHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ModeHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return mModeList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class ModeHolder extends RecyclerView.ViewHolder {
        private ImageView mHeaderImg;
        private ImageView mSelectedImg;
        private final TextView mModeNameTv;
        private final RelativeLayout mModeLayoutRl;

        public ModeHolder(@NonNull View itemView) {
            super(itemView);
            mHeaderImg = itemView.findViewById(R.id.img_mode);
            mSelectedImg = itemView.findViewById(R.id.img_selected);
            mModeNameTv = itemView.findViewById(R.id.tv_name);
            mModeLayoutRl = itemView.findViewById(R.id.rl_mode);
            mModeLayoutRl.setOnClickListener(v -> {
                // Clicks are ignored unless the row's alpha is exactly 1.0, so a dimmed row can't
                // be chosen.
                if (v.getAlpha() != 1.0f) {
                    return;
                }
                // The tag is set in onBind, so it refers to the entry currently shown in this row;
                // rebinding every row redraws the check mark on the new choice.
                ModeSelection modeSelection = (ModeSelection) v.getTag();
                mSelectedMode = modeSelection.mode;
                mGridRv.getAdapter().notifyDataSetChanged();
            });
            mModeLayoutRl.setOnFocusChangeListener((v, hasFocus) -> {
                // Swaps this row's icon between its focused and normal drawable as D-pad focus
                // moves.
                ModeSelection modeSelection = (ModeSelection) v.getTag();
                mHeaderImg.setImageResource(hasFocus ? modeSelection.modeImgSelected : modeSelection.modeImgNormal);
                ViewUtil.setViewSize(v);
            });
        }

        void onBind(int position) {
            ModeSelection modeSelection = mModeList.get(position);
            boolean selected = modeSelection.mode == mSelectedMode;
            mSelectedImg.setVisibility(selected ? View.VISIBLE : View.GONE);
            // The icon also follows focus at bind time, since a rebind can happen while the row
            // already holds focus.
            mHeaderImg.setImageResource(mModeLayoutRl.hasFocus() ? modeSelection.modeImgSelected : modeSelection.modeImgNormal);
            mModeNameTv.setText(modeSelection.modeName);
            mModeLayoutRl.setTag(modeSelection);
            // Requesting focus on the selected row makes focus follow the selection after each
            // rebind, e.g. after show() it lands on the mode-16 entry.
            if (selected) {
                mModeLayoutRl.requestFocus();
            }
        }
    }
}
