/*
 * Meeting-screen helper that keeps the activity from onCreate and the fragment from setFragment,
 * and removes that fragment on finish or destroy. It forwards board-share stop requests to the
 * IMeetView given to the constructor. onCreate must run before onPause, which reads the activity
 * unconditionally.
 */
package com.zalmevik.tv.videoconference.business;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalmevik.tv.videoconference.dialog.BoardConfirmDialog;

public class MeetingBusiness implements IMeetingActivityBusiness, ProhibitKeyCallBack,
        BoardConfirmDialog.OnButtonClickListener {

    private static final String TAG = "MeetingBusiness";
    private FragmentActivity mActivity;
    private Fragment mFragment;
    private IMeetView mMeetView;

    public MeetingBusiness(IMeetView meetView) {
        mMeetView = meetView;
    }

    @Override
    public void onCreate(FragmentActivity activity) {
        mActivity = activity;
    }

    @Override
    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onPause() {
        // A finishing activity drops the fragment already in onPause.
        if (mActivity.isFinishing()) {
            releaseBoardIfNeed();
        }
    }

    @Override
    public void onDestroy() {
        releaseBoardIfNeed();
    }

    private void releaseBoardIfNeed(){
        // The isAdded check makes the later onDestroy call a no-op. Removal runs synchronously and
        // allows state loss, since it can happen after state is saved.
        if (mFragment != null && mFragment.isAdded()) {
            mActivity.getSupportFragmentManager().beginTransaction().remove(mFragment).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onStopBoardShare() {
        // A null view makes this call do nothing.
        if (mMeetView != null) {
            mMeetView.onStopBoardShare();
        }
    }

    @Override
    public void onProhibitKey(int key) {

    }

    @Override
    public void onPickUpBoard() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }
}
