/*
 * Shows a searchable two-column grid of participants for picking a single one, which is reported
 * through CustomerSelectedCallback on the first click before the dialog closes. The candidates are
 * participants that are not attendees plus the local user, minus those passed to setHasSelectList.
 * Typing, an EventBus RefreshEvent or setHasSelectList each rebuild mCustomers from the model,
 * reapply the search and notify the adapter. EventBus delivery only happens between show and
 * dismiss. RefreshEvent is the event type that both this dialog and CustomerCheckDialog subscribe
 * to.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.util.LayoutPosHelper;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.HeadCircleView;
import com.zalmevik.tv.videoconference.widget.MarqueeTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CustomerSelectDialog extends BaseDialog {
    private static final String TAG = "CustomerSelectDialog";
    private EditText mSearchEt;
    private LinearLayout mEmptyLl;
    private RecyclerView mCustomerRv;
    private ConferenceManager mConferenceManager;
    private CustomerSelectedCallback mCallback;
    /**
     * Rows currently shown; rebuilt from the model on each change and narrowed in place by search.
     */
    private List<Customer> mCustomers = new ArrayList<>();
    /**
     * Participants to leave out of the grid; set only by setHasSelectList and never changed by
     * clicks here.
     */
    private List<Customer> mSelectedCustomers = new ArrayList<>();

    public CustomerSelectDialog(@NonNull Context context) {
        super(context);
    }

    public void setSelectedCallback(CustomerSelectedCallback callback) {
        this.mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_customer_select);
        mConferenceManager = RtcWrapper.rtcEngine();
        getAllCustomer();
        initview();
    }

    private synchronized void getAllCustomer() {
        mCustomers.clear();
        for (Customer customer : mConferenceManager.getModel().getAdderList()) {
            // Keeps anyone who is not an attendee, and the local user even when an attendee. With
            // model [A non-attendee, B attendee, C local attendee] and exclusions [A], the loop
            // yields [A, C] and removeAll leaves [C].
            if (!customer.isAttendee() || customer.isLocalUser()) {
                mCustomers.add(customer);
            }
        }
        mCustomers.removeAll(mSelectedCustomers);
        LayoutPosHelper.sortParticipant(mCustomers);
    }

    private void initview() {
        mEmptyLl = findViewById(R.id.layout_empty);
        mSearchEt = findViewById(R.id.et_search_input);
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.icon_search);
        int size = getContext().getResources().getDimensionPixelOffset(R.dimen.px_28);
        drawable.setBounds(0, 0, size, size);
        mSearchEt.setCompoundDrawables(drawable, null, null, null);

        mCustomerRv = findViewById(R.id.tv_customer);
        // Two cards per row, unlike the single-column list in CustomerCheckDialog.
        mCustomerRv.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mCustomerRv.setAdapter(new CustomerAdapter());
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
                // Rebuilding before filtering is needed because search removes entries in place;
                // without it, deleting characters could never bring rows back.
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
        // Paired with the unregister in dismiss, which also runs after a row click.
        EventBus.getDefault().register(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void refreshList(RefreshEvent event) {
        getAllCustomer();
        String content = mSearchEt.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            search(content, mCustomers);
        }
        mCustomerRv.getAdapter().notifyDataSetChanged();
        showEmptyLayout();
    }

    /**
     * Requires onCreate to have run, as it uses the search field and the adapter; it replaces the
     * exclusion list and clears the query, so the rebuilt grid is unfiltered.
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
     * Same in-place filter as in CustomerCheckDialog: unless the query is empty, rows without a
     * nickname are always dropped.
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

    public interface CustomerSelectedCallback {
        void onCustomerSelected(Customer customer);
    }

    class CustomerAdapter extends RecyclerView.Adapter<CustomerHolder> {
        CustomerAdapter() {
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public CustomerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_customer, parent, false);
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
            // Hash of the RTC user id, so each row's id stays tied to the participant instead of
            // its position.
            return mCustomers.get(position).getRtcUserId().hashCode();
        }
    }

    class CustomerHolder extends RecyclerView.ViewHolder {
        ConstraintLayout parent;
        private final HeadCircleView mHeadHcv;
        private final MarqueeTextView mNameTv;
        private final TextView mIdentityTv;

        CustomerHolder(View view) {
            super(view);
            parent = (ConstraintLayout) view;
            mHeadHcv = view.findViewById(R.id.hcv_head);
            mNameTv = view.findViewById(R.id.tv_name);
            mIdentityTv = view.findViewById(R.id.tv_identity);
        }

        void onBind(int position) {
            Customer customer = mCustomers.get(position);
            // Four head colours are cycled by the participant's colour number, e.g. color 5 uses
            // HEAD_COLORS[1].
            mHeadHcv.setCircleTint(getColor(MeetingActivity.HEAD_COLORS[customer.color % 4]));
            ViewUtil.setEmojiCompatText(mHeadHcv, CommonUtils.getNickNameInitial(customer.getMeetingNickName()));
            ViewUtil.setEmojiCompatText(mNameTv, customer.getMeetingNickName());
            String identity = getNickString(customer);
            mIdentityTv.setText(identity);
            mIdentityTv.setVisibility(TextUtils.isEmpty(identity) ? View.GONE : View.VISIBLE);
            parent.setTag(customer);

            // The name scrolls only while its card holds focus and stops when focus moves on.
            parent.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    mNameTv.startMarqueeIfNeed();
                } else {
                    mNameTv.stopMarquee();
                }
            });
            parent.setOnClickListener(mClickListener);
        }

        /**
         * A single click ends the dialog: the callback gets the tagged participant, then the
         * dialog closes, which also ends its EventBus subscription. The callback has to be set
         * before a card can be clicked.
         */
        View.OnClickListener mClickListener = v -> {
            Customer customer = (Customer) v.getTag();
            mCallback.onCustomerSelected(customer);
            dismiss();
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

    @Override
    protected boolean showBack() {
        return true;
    }

    /**
     * Posted to refresh both participant dialogs; the subscribers shown use it only as a trigger
     * and do not read its add flag or customer.
     */
    public static class RefreshEvent {
        public boolean add;
        public Customer customer;

        public RefreshEvent(boolean add, Customer customer) {
            this.add = add;
            this.customer = customer;
        }
    }
}
