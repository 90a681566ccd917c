/*
 * A draggable floating panel with a header bar and a collapsible participant list. Clicking the
 * header toggles the list, swaps the arrow icon and stores the open state through SPUtil.
 * Programmatic opening and closing go through show, which simulates that click, so the icon, the
 * visibility and the stored flag stay in step. Callers pass the participant list with setList and
 * then call refresh, which updates the count text and creates or notifies the RecyclerView
 * adapter. The adapter and holders read the shared mCustomers field directly, so a list swapped in
 * by setList appears only after refresh.
 */
package com.zalmevik.tv.videoconference.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.dialog.ParticipantDialog;
import com.zalmevik.tv.videoconference.layout.DragRelativeLayout;
import com.zalmevik.tv.videoconference.util.TvUtil;

import java.util.List;

public class FloatParticipantLayout extends DragRelativeLayout {
    private static final String TAG = "FloatParticipantLayout";

    ImageView mFoldIv;
    TextView mNumTv;
    ViewGroup mRvParent;
    RecyclerView mRv;
    RelativeLayout mBarRl;
    /**
     * Shared by the header count, the adapter and the holders. It is null until setList is called.
     */
    List<Customer> mCustomers;

    public FloatParticipantLayout(Context context) {
        this(context, null);
    }

    public FloatParticipantLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatParticipantLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.merge_float_participant, this, true);

        mNumTv = findViewById(R.id.tv_sub_participant);
        mFoldIv = findViewById(R.id.iv_sub_fold);
        mRv = findViewById(R.id.rv_sub_participant);
        mRvParent = findViewById(R.id.cv_sub_participant);
        mBarRl = findViewById(R.id.rl_sub_bar);
        mBarRl.setOnClickListener(v -> {
            if (mRvParent.getVisibility() == View.VISIBLE) {
                mFoldIv.setImageResource(R.drawable.ic_arrow_down);
                mRvParent.setVisibility(View.GONE);
                SPUtil.getInstance().setIsOpenParticipant(false);
                // When the list collapses, the forbid area passed to DragRelativeLayout is
                // cleared.
                setForbidArea(null);
            } else {
                mFoldIv.setImageResource(R.drawable.ic_arrow_up);
                mRvParent.setVisibility(View.VISIBLE);
                SPUtil.getInstance().setIsOpenParticipant(true);
                // Posted so it runs after the next layout pass. The list was only just made
                // visible, so its left, top, right and bottom are not current until it has been
                // laid out. Those bounds are then passed to setForbidArea, followed by drag(0, 0).
                mRvParent.post(() -> {
                    setForbidArea(new Rect(mRvParent.getLeft(), mRvParent.getTop(), mRvParent.getRight(), mRvParent.getBottom()));
                    drag(0, 0);
                });
            }
        });
        mBarRl.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // While the header has focus, the arrow is tinted with color_f1f1f1 under the
                // laser gray theme and with color_047e8d otherwise.
                mFoldIv.setColorFilter(new PorterDuffColorFilter(getResources().getColor(TvUtil.useLaserGrayTheme() ? R.color.color_f1f1f1 : R.color.color_047e8d), PorterDuff.Mode.SRC_IN));
            } else {
                mFoldIv.clearColorFilter();
            }
        });
        // Reopens the list if it was left open, using the same click path a user would.
        if (SPUtil.getInstance().getIsOpenParticipant()) {
            show(true);
        }
    }

    public void show(boolean show) {
        // XOR is true only when the requested state differs from the current one. So show(true) on
        // an open list does nothing, and show(true) on a hidden list clicks once.
        if (show ^ showing()) {
            mBarRl.performClick();
        }
    }

    public boolean showing() {
        return mRvParent.getVisibility() == View.VISIBLE;
    }

    public void setList(List<Customer> customers) {
        mCustomers = customers;
    }

    public List<Customer> getList() {
        return mCustomers;
    }

    public void refresh() {
        if (mCustomers == null) {
            return;
        }
        mNumTv.setText(getResources().getString(R.string.participant_num_dn, mCustomers.size()));
        // The first refresh attaches the layout manager and adapter. Later calls only report a
        // full data change.
        if (mRv.getAdapter() == null) {
            mRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRv.setAdapter(new FloatParticipantAdapter());
        } else {
            mRv.getAdapter().notifyDataSetChanged();
        }
    }

    class FloatParticipantHolder extends RecyclerView.ViewHolder {
        RelativeLayout mParent;
        TextView mNickTv;
        ImageView mMicIv;
        ImageView mCameraIv;

        FloatParticipantHolder(View child) {
            super(child);
            mParent = (RelativeLayout) child;
            mNickTv = child.findViewById(R.id.tv_nick);
            mCameraIv = child.findViewById(R.id.iv_camera);
            mMicIv = child.findViewById(R.id.iv_mic);
            child.setOnFocusChangeListener((v, hasFocus) -> {
                Resources resources = child.getResources();
                boolean laserGray = TvUtil.useLaserGrayTheme();
                // Available icons are tinted white, or color_047e8d while focused, except under
                // the laser gray theme, where they stay white.
                int color = resources.getColor((hasFocus && !laserGray) ? R.color.color_047e8d : R.color.white);
                // The position can be -1 or past the end of the list. The lookup then throws, and
                // the catch logs the position and list size and leaves the icons unchanged.
                int pos = getAdapterPosition();
                Customer customer;
                try {
                    customer = mCustomers.get(pos);
                } catch (Exception e) {
                    LogUtil.e(TAG,"focus index oob:",pos," -> ",mCustomers.size());
                    return;
                }
                // A camera or mic counts as available when it is on or can be turned on. An
                // unavailable one loses any tint and switches to the unconnect icon, or its select
                // variant while focused.
                boolean cameraAvailable = customer.cameraOn() || customer.canOpenCamera();
                boolean micAvailable = customer.micOn() || customer.canOpenMic();
                if (!cameraAvailable) {
                    mCameraIv.clearColorFilter();
                    mCameraIv.setImageResource(hasFocus ? R.drawable.icon_camera_unconnect_select : R.drawable.icon_camera_unconnect);
                } else {
                    mCameraIv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
                if (!micAvailable) {
                    mMicIv.clearColorFilter();
                    mMicIv.setImageResource(hasFocus ? R.drawable.icon_mic_unconnect_select : R.drawable.icon_mic_unconnect);
                } else {
                    mMicIv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            });
        }

        void onBind(int pos) {
            Customer customer = mCustomers.get(pos);
            mNickTv.setText(customer.getName());
            ParticipantDialog.setParticipantItemUi(customer, mMicIv, mCameraIv, false);
        }
    }

    class FloatParticipantAdapter extends RecyclerView.Adapter<FloatParticipantHolder> {
        FloatParticipantAdapter() {
            // Set in the constructor, so it takes effect before refresh attaches the adapter,
            // which stable ids require. The ids come from getItemId.
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public FloatParticipantHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new FloatParticipantHolder(LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.item_float_participant, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FloatParticipantHolder floatParticipantHolder, int i) {
            floatParticipantHolder.onBind(i);
        }

        @Override
        public int getItemCount() {
            return mCustomers.size();
        }

        @Override
        public long getItemId(int pos) {
            // The id is the hash of the participant's RTC user id, so an item keeps the same id
            // when the list is reordered and refreshed.
            return mCustomers.get(pos).getRtcUserId().hashCode();
        }
    }
}
