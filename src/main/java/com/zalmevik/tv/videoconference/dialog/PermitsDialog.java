/*
 * Lets the host choose who may comment: nobody (0), selected participants (1) or everyone (2),
 * matching the three rows' check icons. refreshData loads the current mode, the edit-control limit
 * and the board user list from the conference model into local state. Row clicks and the
 * participant grid change only that local state, and nothing reaches ConferenceManager until the
 * confirm button applies it. Participants are picked in a separate CustomerCheckDialog whose
 * callback replaces the local list.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class PermitsDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = "PermitsDialog";

    private FocusButton cancelButton,confirmButton;

    private RelativeLayout mPermitAllRl, mPermitSomeRl, mPermitNoneRl;

    private ImageView mSelectAllIv, mSelectSomeIv, mSelectNoneIv;

    private RecyclerView mCustomerRv;

    private CustomerCheckDialog mCheckDialog;

    private ConferenceManager mConferenceManager;

    /**
     * Mode chosen on screen (0, 1 or 2, as in selectPermit); it can differ from the model's
     * commentPermit until confirm sends it.
     */
    private int mSelect;

    public PermitsDialog(@NonNull Context context) {
        super(context);
        create(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permits);
        mConferenceManager = RtcWrapper.rtcEngine();
        initview();
    }

    private void initview() {
        mPermitAllRl =  findViewById(R.id.rl_all_comment);
        mPermitSomeRl = findViewById(R.id.rl_some_comment);
        mPermitNoneRl = findViewById(R.id.rl_none_comment);
        mSelectAllIv =  findViewById(R.id.img_select_all);
        mSelectSomeIv = findViewById(R.id.img_select_some);
        mSelectNoneIv = findViewById(R.id.img_select_none);

        mCustomerRv =  findViewById(R.id.rv_permits_customer);
        // Two columns with vertical scrolling turned off, so the grid cannot be scrolled to tiles
        // past its laid-out height.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        mCustomerRv.setLayoutManager(layoutManager);
        mCustomerRv.setAdapter(new CustomerAdapter());
        cancelButton = findViewById(R.id.fb_cancle);
        confirmButton = findViewById(R.id.fb_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        mPermitAllRl.setOnClickListener(this);
        mPermitSomeRl.setOnClickListener(this);
        mPermitNoneRl.setOnClickListener(this);
    }

    /**
     * Must run after onCreate, since it touches the views bound in initview. It reloads everything
     * from the model, so any unconfirmed choice from an earlier showing is discarded.
     */
    public void refreshData() {
        int editControlLimit = mConferenceManager.getModel().editControlLimit;
        // -1 is the only limit that enables the allow-all row; any other value disables it and
        // dims it to 60% opacity, though a commentPermit of 2 from the model still shows its check
        // icon.
        boolean isAllowAll = editControlLimit == -1;
        LogUtil.d(TAG, "isAllowAll:", isAllowAll, ",editControlLimit:", editControlLimit);
        mPermitAllRl.setEnabled(isAllowAll);
        mPermitAllRl.setAlpha(isAllowAll ? 1 : 0.6f);
        int commentPermit = mConferenceManager.getModel().commentPermit;
        selectPermit(commentPermit);

        // The model's entries are copied into the local list, so deleting tiles before confirm
        // leaves the model's list untouched.
        mSelectedCustomers.clear();
        mSelectedCustomers.addAll(mConferenceManager.getModel().mBoardUserInfos);
        mCustomerRv.getAdapter().notifyDataSetChanged();
        LogUtil.i(TAG, "refreshData commentPermit", commentPermit, "mSelectedCustomers:", mSelectedCustomers.size());
    }

    /**
     * Records the mode and shows only the check icon that matches it; the participant grid is
     * visible only in mode 1. A value outside 0 to 2 hides all three icons and the grid.
     */
    private void selectPermit(int commentPermit) {
        mSelect = commentPermit;
        mSelectNoneIv.setVisibility(commentPermit == 0 ? View.VISIBLE : View.GONE);
        mSelectSomeIv.setVisibility(commentPermit == 1 ? View.VISIBLE : View.GONE);
        mSelectAllIv.setVisibility(commentPermit == 2 ? View.VISIBLE : View.GONE);
        mCustomerRv.setVisibility(commentPermit == 1 ? View.VISIBLE : View.GONE);
    }

    private List<Customer> mSelectedCustomers = new ArrayList<>();

    /**
     * A new picker is built on each call and is handed the current local list after show(). Its
     * callback replaces the local list wholesale rather than merging, then redraws the grid.
     */
    private void selectCustomers() {
        mCheckDialog = new CustomerCheckDialog(getContext());
        mCheckDialog.setSelectedCallback(customers -> {
            LogUtil.i(TAG , "setSelectedCallback customers.size", customers.size());
            mSelectedCustomers.clear();
            mSelectedCustomers.addAll(customers);
            mCustomerRv.getAdapter().notifyDataSetChanged();
        });
        mCheckDialog.show();
        mCheckDialog.setHasSelectList(mSelectedCustomers);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.fb_confirm) {
            // applyCommentPermit mSelectedCustomers
            LogUtil.i(TAG, "onClick,fb_confirm, mSelect:", mSelect);
            // Mode 1 needs at least one participant; with an empty list a toast is shown and the
            // dialog stays open with nothing applied. Otherwise the board user list is updated
            // first and the same list is sent with the permit, while modes 0 and 2 send null.
            if (mSelect == 1) {
                if (mSelectedCustomers != null && mSelectedCustomers.size() > 0) {
                    mConferenceManager.updateBoardUserInfos(mSelectedCustomers);
                } else {
                    ToastUtil.showTV(R.string.least_one_comment_participant);
                    return;
                }
                mConferenceManager.applyCommentPermit(mSelect, mSelectedCustomers);
            } else {
                mConferenceManager.applyCommentPermit(mSelect, null);
            }
            dismiss();
        } else if (view.getId() == R.id.fb_cancle) {
            dismiss();
        } else if (view.getId() == R.id.rl_all_comment) {
            // The three rows change only the local selection; nothing is sent until confirm.
            selectPermit(2);
        } else if (view.getId() == R.id.rl_some_comment) {
            selectPermit(1);
        } else if (view.getId() == R.id.rl_none_comment) {
            selectPermit(0);
        }
    }

    class CustomerAdapter extends RecyclerView.Adapter<CustomerHolder> {

        @NonNull
        @Override
        public CustomerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_customer_permit, parent, false);
            return new CustomerHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CustomerHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            // One extra item for the trailing add tile: with 3 participants there are 4 items and
            // position 3 is the add tile. An empty list still shows the add tile on its own.
            return mSelectedCustomers.size() + 1;
        }
    }

    class CustomerHolder extends RecyclerView.ViewHolder {
        private TextView mNameTv;
        private ImageView mDeleteIv, mAddIv;
        ConstraintLayout parent ;

        CustomerHolder(View itemView) {
            super(itemView);
            parent = (ConstraintLayout)itemView;
            mNameTv = itemView.findViewById(R.id.tv_name);
            mDeleteIv = itemView.findViewById(R.id.img_delete);
            mAddIv = itemView.findViewById(R.id.img_add);
        }

        void onBind(int position) {
            // Only the position equal to the list size is the add tile; it shows the add icon with
            // no name and no delete icon.
            boolean isCustomer = position != mSelectedCustomers.size();
            mNameTv.setVisibility(isCustomer ? View.VISIBLE : View.GONE);
            mDeleteIv.setVisibility(isCustomer ? View.VISIBLE : View.GONE);
            mAddIv.setVisibility(isCustomer ? View.GONE : View.VISIBLE);
            ViewUtil.setEmojiCompatText(mNameTv,isCustomer ? mSelectedCustomers.get(position).getMeetingNickName() : "");
            // Listeners are set again on every bind because holders are reused for other
            // positions; the item click opens the picker only on the add tile.
            parent.setOnClickListener(v -> {
                if (!isCustomer) {
                    selectCustomers();
                }
            });
            mDeleteIv.setOnClickListener(v -> {
                // Removes by the position captured at bind time, then redraws every item so the
                // positions and the add tile are worked out again.
                mSelectedCustomers.remove(position);
                mCustomerRv.getAdapter().notifyDataSetChanged();
            });
        }
    }
}
