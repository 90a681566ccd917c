/*
 * Compares two customer lists for RecyclerView DiffUtil, matching entries by RTC user id. An old
 * entry that is null or has no id never matches, so it is removed and the new entry inserted.
 */
package com.zalmevik.tv.videoconference.util;

import androidx.recyclerview.widget.DiffUtil;

import com.zalmevik.conference.rtc.model.Customer;

import java.util.List;

public class CustomerDiffCallback extends DiffUtil.Callback {

    private List<Customer> mCurrent;
    private List<Customer> mNext;

    public CustomerDiffCallback(List<Customer> old, List<Customer> supple) {
        this.mCurrent = old;
        this.mNext = supple;
    }

    @Override
    public int getOldListSize() {
        return mCurrent.size();
    }

    @Override
    public int getNewListSize() {
        return mNext.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Customer oldCustomer = mCurrent.get(oldItemPosition);
        Customer newCustomer = mNext.get(newItemPosition);

        if(oldCustomer == null || oldCustomer.getRtcUserId() == null) return false;

        return oldCustomer.getRtcUserId().equals(newCustomer.getRtcUserId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Always true, so matched customers never cause a change notification. Only insertions,
        // removals and moves are dispatched.
        return true;
    }
}
