/*
 * Shows a focusable single-choice list inside a meeting-style dialog and reports the picked row to
 * a TypeSelectListener. Callers must pass the option array, the SettingModel and the current index
 * through setOptions before the first show. onCreate builds the adapter, whose item count reads
 * mOptions, and show writes mModel.title into the heading. Each row is bound by MenuHolder, which
 * marks and focuses the current index. On click, MenuHolder passes the row position and the model
 * to the listener and dismisses the dialog.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.rtc.RtcUtil;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.entity.SettingModel;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;

public class OptionSelectDialog extends BaseMeetingDialog {

    private RecyclerView mMenuRv;
    private RelativeLayout mMenuRl;
    private TextView mTitleTv;
    /**
     * Holds either string resource ids shown as row text, or, when the model key is
     * "audioAlgSelect", algorithm values that RtcUtil.getAlgDesc turns into text.
     */
    private int[] mOptions;
    private SettingModel mModel;
    /**
     * Row index drawn with the check icon and given focus when bound; nothing here updates it on
     * click.
     */
    private int mNowPos;
    /**
     * Set once in onCreate, so it reflects whether AppExitManager tracked a MeetingActivity when
     * the dialog was first created.
     */
    private boolean mInMeeting;
    private TypeSelectListener mListener;

    public OptionSelectDialog(@NonNull Context context) {
        super(context, R.style.commonDialog);
    }


    /**
     * Without a listener, clicking a row neither reports nor dismisses.
     */
    public void setLinListener(TypeSelectListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mic_meun);

        final AppExitManager manager = AppExitManager.getInstance();
        mInMeeting = manager.find(MeetingActivity.class) != null;

        initView();
    }

    @Override
    public void show() {
        super.show();
        // mTitleTv is null until onCreate has run; super.show() triggers onCreate on the first
        // show, so the title is filled from then on.
        if (mTitleTv != null) {
            mTitleTv.setText(mModel.title);
        }
    }

    private void initView() {
        mMenuRv = findViewById(R.id.rv_menu);
        mMenuRl = findViewById(R.id.layout_menu);
        mTitleTv = findViewById(R.id.tv_title);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mMenuRv.setLayoutManager(linearLayoutManager);
        OptionSelectDialog.MenuAdapter adapter = new OptionSelectDialog.MenuAdapter();
        mMenuRv.setAdapter(adapter);
    }

    public void setOptions(int[] options, SettingModel model, int now) {
        // A null array is ignored, and the previous options, model and index stay in place.
        if (options == null) {
            return;
        }
        this.mOptions = options;
        this.mModel = model;
        this.mNowPos = now;
    }

    @Override
    protected boolean showBack() {
        return true;
    }

    class MenuAdapter extends RecyclerView.Adapter<OptionSelectDialog.MenuHolder> {

        MenuAdapter() {
            // Ids equal positions, so row identity follows the index alone.
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public OptionSelectDialog.MenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_flipper_menu, parent, false);
            return new OptionSelectDialog.MenuHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull OptionSelectDialog.MenuHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return mOptions.length;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class MenuHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout mParentRl;
        private final TextView mIssuesTv;
        private final ImageView mSelectedIv;


        public MenuHolder(@NonNull View itemView) {
            super(itemView);
            mParentRl = (RelativeLayout) itemView;
            mIssuesTv = itemView.findViewById(R.id.tv_issues);
            mSelectedIv = itemView.findViewById(R.id.img_selected);
            // The text color swap is decided once per holder at creation, using mInMeeting as read
            // in onCreate.
            if (TvUtil.isXZTW() && mInMeeting) {
                mIssuesTv.setTextColor(getContext().getResources().getColorStateList(R.color.btn_text));
            }
        }

        void onBind(int pos) {
            int option = mOptions[pos];
            // Example: option 3 under the audio algorithm key shows RtcUtil.getAlgDesc(3); under
            // any other key, TextView.setText(int) takes the int as a string resource id.
            if ("audioAlgSelect".equals(mModel.key)) {
                mIssuesTv.setText(RtcUtil.getAlgDesc(option));
            } else {
                mIssuesTv.setText(option);
            }
            mSelectedIv.setVisibility(mNowPos == pos ? View.VISIBLE : View.GONE);
            // On focus change the check icon switches between focus and normal drawables unless
            // the laser gray theme is used, and ViewUtil.setViewSize resizes the row.
            mParentRl.setOnFocusChangeListener((view, hasFocus) -> {
                if (!TvUtil.useLaserGrayTheme()) {
                    mSelectedIv.setImageResource(hasFocus ? R.drawable.icon_select_focus : R.drawable.icon_select_normal);
                }
                ViewUtil.setViewSize(view, hasFocus);
            });
            // Focusing the current row as it binds puts the remote-control cursor on the saved
            // choice when the list appears.
            if (mNowPos == pos) {
                mParentRl.requestFocus();
            }
            mParentRl.setOnClickListener(view -> {
                if (mListener != null) {
                    // The reported value is the row position, not the option value stored at that
                    // position.
                    mListener.onTypeSelected(pos, mModel);
                    dismiss();
                }
            });
        }
    }

    public interface TypeSelectListener {
        void onTypeSelected(int type, SettingModel model);
    }

}
