/*
 * Dialog listing meeting sign-ins seven per page, with previous and next buttons and a button that
 * ends sign-in after the user confirms. refreshList does all the updating: it reads the full list
 * from the conference manager, clamps the current page, copies that page into mSignList, and
 * updates the title count, empty view, paging buttons and adapter. Row names prefer the customer's
 * meeting nickname from the activity over the nickname stored with the sign-in.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.rtc.model.SignInModel;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.widget.recycler.FocusKeepRecyclerView;
import com.zalmevik.tv.videoconference.widget.recycler.FocusLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class SignInDetialDialog extends BaseMeetingDialog implements View.OnClickListener {

    /**
     * Holds only the current page's entries, not the full sign-in list.
     */
    private List<SignInModel> mSignList = new ArrayList<>();

    private MeetingActivity mActivity;

    LinearLayout mEmptyLayout;

    FocusKeepRecyclerView mSignRv;

    private TextView mTitleTv;
    private FocusButton mPrePageFb;
    private FocusButton mNextPageFb;
    private FocusButton mFinishFb;

    /**
     * Zero-based page index; refreshList clamps it to the last page.
     */
    private int mPage;

    private final int ITEM_NUM = 7;

    public SignInDetialDialog(@NonNull MeetingActivity activity) {
        super(activity);
        create(false);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign_in);

        initView();
    }

    private void initView() {
        mSignRv = findViewById(R.id.rv_sign_in);
        mTitleTv = findViewById(R.id.tv_sign_in);
        mPrePageFb = findViewById(R.id.fb_previous_page);
        mNextPageFb = findViewById(R.id.fb_next_page);
        mFinishFb = findViewById(R.id.fb_finish_sign);
        mEmptyLayout = findViewById(R.id.ll_empty);

        // Vertical scrolling is turned off, so the list itself never scrolls; moving between pages
        // is done only with the paging buttons.
        FocusLinearLayoutManager manager = new FocusLinearLayoutManager(getContext(), FocusLinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mSignRv.setLayoutManager(manager);

        mPrePageFb.setOnClickListener(this);
        mNextPageFb.setOnClickListener(this);
        mFinishFb.setOnClickListener(this);

        refreshList();
        setCanceledOnTouchOutside(true);
    }

    private void checkEmptyLayout() {
        boolean isEmpty = mSignList == null || mSignList.size() == 0;
        mEmptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Each call rereads the full list, so calling it again after the sign-ins change brings the
     * page, title and buttons up to date.
     */
    public void refreshList() {

        List<SignInModel> list = getConferenceManager().getSignList();
        int len = list.size();

        mTitleTv.setText(getContext().getString(R.string.sign_in_number, len));


        // Integer division gives the last page index. With 15 entries, (15 - 1) / 7 = 2, so pages
        // run 0..2. With 0 entries, (0 - 1) / 7 is 0 because Java division truncates toward zero.
        int maxPage = (len - 1) / ITEM_NUM;
        if (maxPage < mPage) {
            mPage = maxPage;
        }

        // The end is capped at the list size: page 2 of 15 gives min(21, 15) = 15, so that page
        // holds entry 14 only.
        int end = (mPage + 1) * ITEM_NUM;
        end = end > len ? len : end;

        mSignList.clear();
        // With an empty list, mPage is 0 and end is 0, so subList is skipped and the empty layout
        // is shown.
        if (len > 0) {
            mSignList.addAll(list.subList(mPage * ITEM_NUM, end));
        }

        checkEmptyLayout();

        refreshPagingBtn(maxPage);

        // The adapter is created on the first call only; later calls just notify it, since it
        // reads mSignList directly.
        if (mSignRv.getAdapter() == null) {
            mSignRv.setAdapter(new SignAdapter());
            mSignRv.setFocusable(false);
        } else {
            mSignRv.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The buttons at either end are disabled and made unfocusable, so the D-pad cannot land on one
     * with no page to go to; with a single page both are off.
     */
    private void refreshPagingBtn(int maxPage) {
        // 上一页按钮
        mPrePageFb.setEnabled(mPage != 0);
        mPrePageFb.setFocusable(mPage != 0);

        // 下一页按钮
        mNextPageFb.setEnabled(mPage != maxPage);
        mNextPageFb.setFocusable(mPage != maxPage);
    }

    class SignHolder extends RecyclerView.ViewHolder {

        TextView mTimeTv;
        TextView mNameTv;
        TextView mPhoneTv;
        ImageView mSignTypeIv;

        public SignHolder(@NonNull View itemView) {
            super(itemView);
            mTimeTv = itemView.findViewById(R.id.tv_sign_time);
            mNameTv = itemView.findViewById(R.id.tv_sign_name);
            mPhoneTv = itemView.findViewById(R.id.tv_phone);
            mSignTypeIv = itemView.findViewById(R.id.img_sign_type);
        }

        void onBind(int pos) {
            SignInModel info = mSignList.get(pos);
            mTimeTv.setText(TimeUtil.stampToTime(info.time));
            String name;
            Customer customer = mActivity.findCustomer(info.uuid);
            // Falls back to the sign-in's own nickname when the customer has no meeting nickname.
            if (TextUtils.isEmpty(customer.getMeetingNickName())) {
                name = info.nick;
            } else {
                name = customer.getMeetingNickName();
            }
            mNameTv.setText(name);
            // The contact row is hidden when the sign-in has no contact, and shown with its text
            // otherwise.
            boolean check = (!TextUtils.isEmpty(info.contact));
            mPhoneTv.setVisibility(check ? View.VISIBLE : View.GONE);
            if (check) {
                mPhoneTv.setText(info.contact);
            }

            // The icon is chosen by image level, computed by getSignType.
            mSignTypeIv.setImageLevel(getSignType(info.device_type, info.type));
        }
    }

    class SignAdapter extends RecyclerView.Adapter<SignHolder> {

        @NonNull
        @Override
        public SignHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_sign_in, parent, false);
            return new SignHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SignHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return mSignList == null ? 0 : mSignList.size();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fb_previous_page) {
            if (mPage != 0) {
                mPage--;
                refreshList();
            }
        } else if (id == R.id.fb_next_page) {
            // There is no bound check here: the next button is disabled on the last page, and
            // refreshList clamps mPage in any case.
            mPage++;
            refreshList();
        } else if (id == R.id.fb_finish_sign) {
            // Sign-in ends only after the user confirms in the remind dialog.
            mActivity.showRemindDialog(getContext().getString(R.string.end_sign_in_ask), true, ok -> {
                if (ok) {
                    getConferenceManager().manageMeetingRight("011900", null);
                }
            });
        }
    }


    @Override
    protected int getBoundRight() {
        return getContext().getResources().getDimensionPixelOffset(R.dimen.px_640);
    }

    /**
     * Maps a sign-in to an icon level. Type 1 gives 4 whatever the device type. Otherwise, device
     * types 1, 8 and 12 give 1, types 3 and 5 give 2, type 10 gives 3, and anything else gives 0.
     * For example, type 0 with device type 5 yields 2.
     */
    private int getSignType(int device_type, int type) {
        int ret = 0;
        if (type == 1) {
            ret = 4;
        } else {
            switch (device_type) {
                case 1:
                case 8:
                case 12:
                    ret = 1;
                    break;
                case 3:
                case 5:
                    ret = 2;
                    break;
                case 10:
                    ret = 3;
                    break;
            }
        }
        return ret;
    }
}
