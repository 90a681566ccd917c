/*
 * Shows a searchable, multi-select list of the conference's remote participants and hands the
 * chosen ones to a CustomerCheckedCallback on confirm. onCreate loads the participant list from
 * the RTC model and then builds the views. Typing in the search box, an EventBus refresh or
 * setHasSelectList each rebuild mCustomers from the model, filter it and notify the adapter.
 * mSelectedCustomers is shared by the row click listener and the confirm button. The row listener
 * toggles entries up to a limit taken from the model, and confirm requires at least one entry. The
 * dialog is subscribed to EventBus only between show and dismiss.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.util.LayoutPosHelper;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.HeadCircleView;
import com.zalmevik.tv.videoconference.widget.MarqueeTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CustomerCheckDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = "CustomerCheckDialog";
    private EditText mSearchEt;
    private LinearLayout mEmptyLl;
    private RecyclerView mCustomerRv;
    private ConferenceManager mConferenceManager;
    private CustomerCheckedCallback mCallback;
    /**
     * Rows currently shown; rebuilt from the model and filtered in place, so it only ever holds a
     * subset of the model's remote participants.
     */
    private List<Customer> mCustomers = new ArrayList<>();
    /**
     * Participants ticked by the user; kept across list rebuilds and searches, so a row hidden by
     * the query keeps its selection, and replaced wholesale by setHasSelectList.
     */
    private List<Customer> mSelectedCustomers = new ArrayList<>();
    private FocusButton cancelButton;
    private FocusButton confirmButton;


    public CustomerCheckDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Optional; if none is set, confirm still checks the selection and dismisses without reporting
     * it.
     */
    public void setSelectedCallback(CustomerCheckedCallback callback) {
        this.mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_customer_check);
        // The manager must be fetched before getAllCustomer, which reads the model through it, and
        // the list must be filled before initview attaches the adapter and evaluates the empty
        // view.
        mConferenceManager = RtcWrapper.rtcEngine();
        getAllCustomer();
        initview();
    }

    /**
     * Refills mCustomers with every participant from the model except the local user, then sorts
     * them; clearing first means callers always filter a fresh copy instead of an already narrowed
     * one.
     */
    private synchronized void getAllCustomer() {
        mCustomers.clear();
        for (Customer customer : mConferenceManager.getModel().getAdderList()) {
            if (!customer.isLocalUser()) {
                mCustomers.add(customer);
            }
        }
        LayoutPosHelper.sortParticipant(mCustomers);
    }

    private void initview() {
        mEmptyLl = findViewById(R.id.layout_empty);
        mSearchEt = findViewById(R.id.et_search_input);
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.icon_search);
        int size = getContext().getResources().getDimensionPixelOffset(R.dimen.px_28);
        // setCompoundDrawables draws the drawable with the bounds it already has, so they are set
        // to a square of the px_28 dimension first.
        drawable.setBounds(0, 0, size, size);
        mSearchEt.setCompoundDrawables(drawable, null, null, null);

        mCustomerRv = findViewById(R.id.rv_customer);
        mCustomerRv.setLayoutManager(new LinearLayoutManager(getContext()));
        mCustomerRv.setAdapter(new CustomerAdapter());
        cancelButton = findViewById(R.id.fb_cancle);
        confirmButton = findViewById(R.id.fb_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        showEmptyLayout();
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The list is rebuilt on every change because search removes entries in place:
                // after typing "ab" and deleting back to "a", rows dropped by "ab" must come back.
                // An empty query leaves the full list.
                String content = s.toString();
                getAllCustomer();
                search(content, mCustomers);
                mCustomerRv.getAdapter().notifyDataSetChanged();
                showEmptyLayout();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Registration is paired with the unregister in dismiss, so refresh events only arrive
        // while the dialog is shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void refreshList(CustomerSelectDialog.RefreshEvent event) {
        getAllCustomer();
        String content = mSearchEt.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            search(content, mCustomers);
        }
        mCustomerRv.getAdapter().notifyDataSetChanged();
        showEmptyLayout();
    }

    /**
     * Needs onCreate to have run, since it uses the search field and the adapter; the query is
     * cleared, so the rebuilt list is unfiltered.
     */
    public void setHasSelectList(List<Customer> customers) {
        LogUtil.i(TAG, "setHasSelectList", customers.size());
        mSelectedCustomers.clear();
        mSelectedCustomers.addAll(customers);
        mSearchEt.setText("");
        getAllCustomer();
        mCustomerRv.getAdapter().notifyDataSetChanged();
        showEmptyLayout();
    }

    public void showEmptyLayout() {
        mEmptyLl.setVisibility(mCustomers.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Filters the given list in place, keeping a participant only if it has a non-empty meeting
     * nickname and searchHit accepts the lowercased query; an empty query keeps everything. For
     * the query "Ann", searchHit is asked with "ann".
     */
    public void search(String content, List<Customer> customers) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Iterator<Customer> iterator = customers.iterator();
        final String clipContent = content.toLowerCase();
        while (iterator.hasNext()) {
            Customer customer = iterator.next();
            if (!TextUtils.isEmpty(customer.getMeetingNickName()) && customer.searchHit(clipContent)) {
                continue;
            }
            iterator.remove();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fb_confirm) {
            // With nothing selected the dialog shows a hint and stays open.
            if (mSelectedCustomers == null || mSelectedCustomers.size() == 0) {
                ToastUtil.showTV(R.string.select_at_least_one_participant);
                return;
            }
            if (mCallback != null) {
                LogUtil.i(TAG, "onClick onCustomerChecked", mSelectedCustomers.size());
                // The callback receives the dialog's own mSelectedCustomers list object rather
                // than a copy.
                mCallback.onCustomerChecked(mSelectedCustomers);
            }
            dismiss();
        } else if (v.getId() == R.id.fb_cancle) {
            dismiss();
        }
    }

    public interface CustomerCheckedCallback {
        void onCustomerChecked(List<Customer> customers);
    }

    class CustomerAdapter extends RecyclerView.Adapter<CustomerHolder> {
        CustomerAdapter() {
            // Stable ids keep each row tied to a participant across the frequent
            // notifyDataSetChanged calls.
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public CustomerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_customer_check, parent, false);
            return new CustomerHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CustomerHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return mCustomers.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is the hash of the participant's RTC user id, so it follows the participant
            // rather than its position after filtering or sorting.
            return mCustomers.get(position).getRtcUserId().hashCode();
        }
    }

    class CustomerHolder extends RecyclerView.ViewHolder {
        ConstraintLayout parent;
        private final HeadCircleView mHeadHcv;
        private final MarqueeTextView mNameTv;
        private final TextView mIdentityTv;
        private final CheckBox mCheckCb;

        CustomerHolder(View view) {
            super(view);
            parent = (ConstraintLayout) view;
            mHeadHcv = view.findViewById(R.id.hcv_head);
            mNameTv = view.findViewById(R.id.tv_name);
            mIdentityTv = view.findViewById(R.id.tv_identity);
            mCheckCb = view.findViewById(R.id.cb_select_status);
        }

        void onBind(int position) {
            Customer customer = mCustomers.get(position);
            // The participant's colour number wraps onto four head colours, e.g. color 6 gives
            // HEAD_COLORS[2].
            mHeadHcv.setCircleTint(getColor(MeetingActivity.HEAD_COLORS[customer.color % 4]));
            ViewUtil.setEmojiCompatText(mHeadHcv, CommonUtils.getNickNameInitial(customer.getMeetingNickName()));
            ViewUtil.setEmojiCompatText(mNameTv, customer.getMeetingNickName());
            String identity = getNickString(customer);
            mIdentityTv.setText(identity);
            mIdentityTv.setVisibility(TextUtils.isEmpty(identity) ? View.GONE : View.VISIBLE);
            parent.setTag(customer);

            // The click listener reads the participant from the row's tag, so the tag set above
            // must match this binding.
            parent.setOnClickListener(mClickListener);

            // The check state is derived from mSelectedCustomers on each bind rather than stored
            // in the row, so recycled rows show the right state; matching relies on Customer
            // equality.
            mCheckCb.setChecked(CustomerCheckDialog.this.mSelectedCustomers.contains(customer));
        }

        /**
         * Toggles the tagged participant: a selected one is removed, otherwise it is added unless
         * the limit is already reached.
         */
        View.OnClickListener mClickListener = v -> {
            Customer customer = (Customer) v.getTag();
            if (mSelectedCustomers.contains(customer)) {
                mSelectedCustomers.remove(customer);
            } else {
                // A limit of -1 means no limit; with a limit of 3 and three already selected, a
                // fourth click shows the over-limit toast and changes nothing.
                int selectLimit = mConferenceManager.getModel().editControlLimit;
                boolean unlimited = selectLimit == -1;

                if (!unlimited && mSelectedCustomers.size() >= selectLimit) {
                    ToastUtil.showTV(R.string.over_limits);
                    return;
                }
                mSelectedCustomers.add(customer);
            }
            // Rebinds all rows so the clicked row's check box reflects the new selection.
            mCustomerRv.getAdapter().notifyDataSetChanged();
        };
    }

    // role 1 is the host, role 2 a manager; anyone else is only labelled when it is the local user
    private String getNickString(Customer customer) {
        String identity = "";
        switch (customer.getRole()) {
            case Customer.Role.HOST:
                if (customer.isLocalUser()) {
                    identity = mContext.getString(R.string.host_me, "");
                } else {
                    identity = mContext.getString(R.string.host_other, "");
                }
                break;
            case Customer.Role.ADMIN:
                if (customer.isLocalUser()) {
                    identity = mContext.getString(R.string.manager_me, "");
                } else {
                    identity = mContext.getString(R.string.manager_other, "");
                }
                break;
            default:
                if (customer.isLocalUser()) {
                    identity = mContext.getString(R.string.my, "");
                }
                break;
        }
        return identity;
    }
}
