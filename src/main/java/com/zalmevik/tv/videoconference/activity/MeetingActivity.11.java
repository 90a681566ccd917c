package com.zalmevik.tv.videoconference.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.miaboard.ui.WbBaseFragment;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.business.VirtualSceneManager;
import com.zalmevik.tv.videoconference.dialog.MeetingSecondDisplay;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.layout.DragRelativeLayout;
import com.zalmevik.tv.videoconference.util.ChatLayoutHelper;
import com.zalmevik.tv.videoconference.util.CustomerDiffCallback;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.recycler.FocusKeepRecyclerView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class MeetingActivity extends RtcBaseActivity implements ConferenceManager.ConferenceCallback,
        ConferenceManager.UserChangeEvent, ChatButtonLayout.ClickListener, ConferenceManager.ConferenceChatCallback,
        ConferenceManager.DeviceChangeCallback, DialogInterface.OnDismissListener, IMeetView,
        ScreenShareDialog.OnButtonClickListener, View.OnClickListener {
    private ConstraintLayout mRootCl;
    private DragRelativeLayout mPipSmallRl;
    private RelativeLayout mFullScreenRl;
    private RelativeLayout mWhiteBoardRl;
    private RelativeLayout mPresenterLargeRl, mPresenterLarge2Rl;
    private FocusKeepRecyclerView mWindowRv;
    private LinearLayout mShareNameLl;
    private WindowAdapter mWindowAdapter;
    private MeetingSecondDisplay mMeetingSecondDisplay;

    public final TreeMap<String, ChatWindowLayout> mWindows = new TreeMap<>();
    private ChatWindowLayout mPip, mEnlarge, mEnlarge2, mShareWindow;
    public ChatWindowLayout mLocal;
    private Fragment mWBFragment;

    private int mEnlargePos;
    private int mEnlarge2Pos;

    @ChatLayoutHelper.Flag
    public int mLayoutFlag = ChatLayoutHelper.getGridDefault();
    private String mMasterShareRtcId;
    private String mRtcUserId;

    private boolean mCustomPos;

    private boolean mActivateEnabled = SPUtil.getInstance().isVoiceActivate();
    private String mShareUser = "";
    private String mCurActivated = "";
    /**
     * True when the enlarged window and the pip swap slots.
     */
    private boolean mFlipPip = false;
    private boolean mIsVr = false;

    private void refreshPresenter(int total) {
        LogUtil.i("MeetingActivity", "refreshPresenter, enlarge:", mEnlarge);

        List<Customer> list = getCustomerList();
        for (Customer customer : list) {
            ChatWindowLayout window = getWindow(customer.getRtcUserId(), false);
            if (window.mCustomer == null) {
                window.mCustomer = customer;
            }
            window.layoutRefreshUser();
        }

        // Share windows are not in the customer list, so only a real user who has left clears the
        // enlarged slot.
        if (mEnlarge != null && !mEnlarge.mIsShare && !list.contains(mEnlarge.mCustomer)) {
            setEnlarge(null);
        }

        if (isLookHimMode() || isFocusMode()) {
            boolean focusMode = isFocusMode();
            ChatWindowLayout w = getWindow(focusMode ? getFocusRtcId() : getLookHimRtcId());
            if (isDualMode()) {
                showIdentification(w, false);
            } else {
                w.setIdentification(getString(focusMode ? R.string.rights_focus_video : R.string.rights_select_video));
                showIdentification(w, true);
            }
        }

        // With voice activation off, the user shown on the second display takes the enlarged slot.
        if (secondDisplayShowing() && !mActivateEnabled) {
            String shareUserId = mMeetingSecondDisplay.getShareUser();
            if (!TextUtils.isEmpty(shareUserId)) {
                setEnlarge(getWindow(shareUserId));
            }
        }

        if (mEnlarge == null) {
            if (mActivateEnabled) {
                if (!mCustomPos && !TextUtils.isEmpty(mCurActivated)) {
                    setEnlarge(getWindow(mCurActivated));
                    LogUtil.i("MeetingActivity", "refreshPresenter, fallback first activate:", mEnlarge);
                } else if (secondDisplayShowing() && isSharing()) {
                    String defaultId = findDefaultExtendActId(null);
                    LogUtil.i("MeetingActivity", "refreshPresenter, activate sort default:", defaultId);
                    if (!TextUtils.isEmpty(defaultId)) {
                        setEnlarge(getWindow(defaultId));
                    }
                }
            }
            if (mEnlarge == null) {
                // With more than one user, and unless a custom position, focus or look-him mode
                // applies, position 0 is skipped when the first customer is the local user, so
                // another user is enlarged.
                if (total > 1 && !mCustomPos && list.get(0).isLocalUser() && !isFocusMode() && !isLookHimMode()) {
                    setEnlarge(getWindow(getIdFromPos(1)));
                } else {
                    setEnlarge(getWindow(getIdFromPos(0)));
                }
            }
        }
        mEnlargePos = getWindowPos(mEnlarge);
        LogUtil.i("MeetingActivity", "refreshPresenter, enlarge1:", mEnlarge, ", at:", mEnlargePos);

        boolean hasEnlarge2 = false;
        // MAX_VALUE stands for "no second enlarged window" when no position is found below.
        mEnlarge2Pos = Integer.MAX_VALUE;
        if (mEnlarge2 != null && (!list.contains(mEnlarge2.mCustomer) || !isDualMode())) {
            mEnlarge2 = null;
        }

        if ((total > 1 || !this.notShare()) && isDualMode()) {
            hasEnlarge2 = true;
        }
        if (hasEnlarge2) {
            LogUtil.i("MeetingActivity", "refreshPresenter, current enlarge2:", mEnlarge2);
            // A second window is picked again when it duplicates the first or has no user id. It
            // becomes the first customer whose id differs from the enlarged one, so
            // mEnlarge.mCustomer must be non-null here.
            if (mEnlarge2 == mEnlarge || mEnlarge2 == null
                    || mEnlarge2.mCustomer == null || TextUtils.isEmpty(mEnlarge2.mCustomer.getRtcUserId())) {
                for (Customer c : list) {
                    if (!c.getRtcUserId().equals(mEnlarge.mCustomer.getRtcUserId())) {
                        mEnlarge2 = getWindow(c.getRtcUserId());
                        break;
                    }
                }
            }

            if (mEnlarge2 != null) {
                // Already shown in the second slot: clearing hasEnlarge2 skips the detach and
                // re-add below, while its position is still recorded.
                if (mPresenterLarge2Rl.getChildAt(0) == mEnlarge2) {
                    LogUtil.i("MeetingActivity", "refreshPresenter, same enlarge2");
                    hasEnlarge2 = false;
                }
                mEnlarge2Pos = getWindowPos(mEnlarge2);
                LogUtil.i("MeetingActivity", "refreshPresenter, enlarge2:", mEnlarge2, ", at:", mEnlarge2Pos);
            } else {
                hasEnlarge2 = false;
                LogUtil.e("MeetingActivity", "refreshPresenter, no enlarge2");
            }
        }

        if (hasEnlarge2) {
            mPresenterLarge2Rl.removeAllViews();
        }

        // Also re-attached when the window is already the child but was detached elsewhere.
        if (mEnlarge != mPresenterLargeRl.getChildAt(0) || mEnlarge.getParent() == null) {
            mPresenterLargeRl.removeAllViews();
            ViewUtil.removeParent(mEnlarge);
            mPresenterLargeRl.addView(mEnlarge, getMatchParentLp());
        }

        if (hasEnlarge2) {
            ViewUtil.removeParent(mEnlarge2);
            mPresenterLarge2Rl.addView(mEnlarge2, getMatchParentLp());
            if (mEnlarge2.mCustomer.cameraOn()) {
                muteRemoteVideo(mEnlarge2, false);
            }
        }

        Customer change2 = null;
        if (isDualMode() && mEnlarge2 != null) {
            changeVideoStream(mEnlarge2.mCustomer, true);
            change2 = mEnlarge2.mCustomer;
        }

        ChatLayoutHelper.layoutSpeaker(mLayoutFlag, (RelativeLayout) mWindowRv.getParent());

        notifyWindow();

        mPresenterLargeRl.requestLayout();

        // By this point mEnlarge is always set by the fallbacks above, and its customer must be
        // non-null.
        if (mEnlarge.mCustomer.cameraOn()) {
            muteRemoteVideo(mEnlarge, false);
        }

        Customer change1 = null;
        if (!mEnlarge.mIsShare) {
            changeVideoStream(mEnlarge.mCustomer, true);
            change1 = mEnlarge.mCustomer;
        }

        // change1 and change2 are compared by identity, so every customer except the one or two
        // enlarged ones is switched to the non-large stream without undoing the streams set just
        // above.
        for (Customer c : list) {
            if (c != change1 && c != change2) {
                changeVideoStream(c, false);
            }
        }
    }

    private void notifyWindow() {
        List<Customer> newList = new ArrayList<>(getCustomerList());
        if (this.isShareMode()) {
            if (isShareInRecycler()) {
                newList.remove(mEnlarge.mCustomer);
                LogUtil.d("MeetingActivity", "notifyWindow, remove:", mEnlarge);
                // In share mode the share window takes the enlarged customer's place at the same
                // position, so the strip keeps its order; this needs mEnlarge to be non-null.
                newList.add(getWindowPos(mEnlarge), mShareWindow.mCustomer);
                LogUtil.d("MeetingActivity", "notifyWindow, add:", mShareWindow);
            }
            if (this.isDualMode() && mEnlarge2 != null) {
                newList.remove(mEnlarge2.mCustomer);
            }
        } else if (this.isSpeakMode()) {
            newList.remove(mEnlarge.mCustomer);
            if (isDualMode() && mEnlarge2 != null) {
                newList.remove(mEnlarge2.mCustomer);
            }
        }

        LogUtil.d("MeetingActivity", "notifyWindow, old:", mWindowAdapter.mCustomerList);
        LogUtil.d("MeetingActivity", "notifyWindow, new:", newList);
        if (mWindowAdapter.mCustomerList == null) {
            mWindowAdapter.notifyDataSetChanged();
            mWindowAdapter.mCustomerList = newList;
        } else {
            CustomerDiffCallback diffCallback = new CustomerDiffCallback(mWindowAdapter.mCustomerList, newList);
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(diffCallback);
            boolean posNotChange = true;
            // Scroll back to the start only when the first item differs. With an empty old or new
            // list the position counts as unchanged.
            if (mWindowAdapter.mCustomerList.size() > 0 && newList.size() > 0) {
                posNotChange = diffCallback.areItemsTheSame(0, 0);
            }
            // The adapter must hold the new list before dispatchUpdatesTo, because the dispatched
            // insert and change events bind rows from mCustomerList.
            mWindowAdapter.mCustomerList = newList;
            result.dispatchUpdatesTo(mWindowAdapter);
            if (!posNotChange) {
                mWindowRv.scrollToPosition(0);
            }
        }

        // An empty strip is hidden, except in dual mode.
        boolean empty = newList.size() == 0 && !this.isDualMode();
        mWindowRv.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void refreshPip() {
        LogUtil.i("MeetingActivity", "refreshPip, enlarge before:", mEnlarge, ", pip:", mPip);

        List<Customer> customers = getCustomerList();
        for (Customer customer : customers) {
            ChatWindowLayout chatWindowLayout = getWindow(customer.getRtcUserId());
            chatWindowLayout.mCustomer = customer;
            chatWindowLayout.layoutRefreshUser();
            // Reset to below-media here; only the window placed in the small slot is raised again,
            // so it draws above the full-screen surface.
            chatWindowLayout.mRender.setZOrderMediaOverlay(false);
            // Pip layout shows only the pip and large slots, so windows still held by the recycler
            // are detached first.
            if (mWindowRv.indexOfChild((ViewGroup) chatWindowLayout.getParent()) >= 0) {
                ViewUtil.removeParent(chatWindowLayout);
            }
        }

        if (mEnlarge != null && !mEnlarge.mIsShare && !customers.contains(mEnlarge.mCustomer)) {
            setEnlarge(null);
        }

        // While a whiteboard is shared nothing is enlarged. The pip follows the board sharer
        // unless voice activation has an activated user.
        if (isWBShareMode() && !TextUtils.isEmpty(getConferenceModel().getBoardShareUserId())) {
            setEnlarge(null);
            if (!mActivateEnabled || TextUtils.isEmpty(mCurActivated)) {
                mPip = getWindow(getConferenceModel().getBoardShareUserId());
            }
        } else if (isShareMode()) {
            setEnlarge(mShareWindow);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mPipSmallRl.getLayoutParams();
            if (mIsVr) {
                mPip = getWindow(getVirtualShareRtcId());
                mPip.setIsVr(true);
                mPip.setTransparent(true);
                lp.width = getResources().getDimensionPixelSize(R.dimen.px_853);
                lp.height = getResources().getDimensionPixelSize(R.dimen.px_480);
                lp.bottomMargin = 0;
            } else {
                lp.width = getResources().getDimensionPixelSize(R.dimen.px_320);
                lp.height = getResources().getDimensionPixelSize(R.dimen.px_180);
                lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.px_100);
            }
        } else if (isFocusMode()) {
            setEnlarge(getWindow(getFocusRtcId()));
            mEnlarge.setIdentification(getString(R.string.rights_focus_video));
            showIdentification(mEnlarge, true);
        } else if (isLookHimMode()) {
            setEnlarge(getWindow(getLookHimRtcId()));
            mEnlarge.setIdentification(getString(R.string.rights_select_video));
            showIdentification(mEnlarge, true);
        } else if (mEnlarge == null) {
            String idFromPos = getIdFromPos(0);
            if (customers.size() > 1 && customers.get(0).isLocalUser()) {
                idFromPos = getIdFromPos(1);
            }
            setEnlarge(getWindow(idFromPos));
        }

        mEnlargePos = getWindowPos(mEnlarge);
        LogUtil.i("MeetingActivity", "refreshPip, enlarge:", mEnlarge, ", at:", mEnlargePos);

        // A pip without a render cannot show video, so it is dropped and chosen again below.
        if (mPip != null && mPip.mRender == null) {
            mPip = null;
        }

        // Pip priority: the master share user first. With voice activation on, while sharing
        // without the second display the host sees the most active other user and others see the
        // host; otherwise the local window. Without voice activation it is the share user, or the
        // local window.
        if (mPip == null) {
            if (TextUtils.isEmpty(mMasterShareRtcId)) {
                if (mActivateEnabled) {
                    if (!secondDisplayShowing() && isSharing()) {
                        mPip = getWindow(mLocal.mCustomer.isHost() ? getPipRtcId() : getHostRtcUserId());
                    } else {
                        mPip = mLocal;
                    }
                } else {
                    mPip = TextUtils.isEmpty(mShareUser) ? mLocal : getWindow(mShareUser);
                }
            } else {
                mPip = getWindow(mMasterShareRtcId);
            }
        }

        // Pip and enlarge must differ; the pip becomes the first other customer, or null when the
        // enlarged user is alone.
        if (mPip == mEnlarge) {
            mPip = null;
            for (Customer customer : customers) {
                if (mEnlarge.getRtcId().equals(customer.getRtcUserId())) {
                    continue;
                }
                mPip = getWindow(customer.getRtcUserId());
                LogUtil.i("MeetingActivity", "refreshPip, conflict");
                break;
            }
        }

        LogUtil.i("MeetingActivity", "refreshPip, flip:", mFlipPip, ", pip:", mPip);
        notifyPipWindow();

        // Remote non-attendees that are in neither the pip nor the enlarged slot get video muted
        // and the non-large stream. The local user and windows with no user id are skipped.
        for (ChatWindowLayout window : mWindows.values()) {
            Customer customer = window.mCustomer;
            if (customer == null || customer.isLocalUser() || TextUtils.isEmpty(customer.getRtcUserId())) {
                continue;
            }
            if (mPip != null && !mPip.mIsShare && customer == mPip.mCustomer) {
                continue;
            }
            if (mEnlarge != null && !mEnlarge.mIsShare && customer == mEnlarge.mCustomer) {
                continue;
            }
            if (!customer.isAttendee()) {
                muteRemoteVideo(window, true);
                changeVideoStream(customer, false);
            }
        }
    }

    private void notifyPipWindow() {
        // When flipped, the enlarged window goes to the small slot and the pip window fills the
        // screen.
        ChatWindowLayout pipWindow = mFlipPip ? mEnlarge : mPip;
        ChatWindowLayout largeWindow = mFlipPip ? mPip : mEnlarge;

        boolean board = isMiaWBSharing() && !secondDisplayShowing();

        boolean isSign = isVr() && VirtualSceneManager.get().inSignMode();
        // Captured before the board is moved below, so the XOR at the fragment update compares the
        // old slot with the new one and notifies the fragment only when the board actually changes
        // between the small and large slot.
        boolean isBoardSmall = !isSign && mWhiteBoardRl != null && mWhiteBoardRl.getParent() == mPipSmallRl;
        LogUtil.i("MeetingActivity", "notifyPipWindow, board:", board, ", isBoardSmall:", isBoardSmall);

        // The board takes whichever slot the flip selects, and the window it displaces is set to
        // null so the attach steps below leave that slot to the board.
        if (!isSign && board) {
            if (mFlipPip) {
                if (mWhiteBoardRl.getParent() != mPipSmallRl) {
                    mPipSmallRl.removeAllViews();
                    ViewUtil.removeParent(mWhiteBoardRl);
                    mPipSmallRl.addView(mWhiteBoardRl, getMatchParentLp());
                    mShareNameLl.setVisibility(View.VISIBLE);
                    mShareNameLl.bringToFront();
                }
                pipWindow = null;
            } else {
                if (mWhiteBoardRl.getParent() != mFullScreenRl) {
                    mFullScreenRl.removeAllViews();
                    ViewUtil.removeParent(mWhiteBoardRl);
                    mFullScreenRl.addView(mWhiteBoardRl, getMatchParentLp());
                    mShareNameLl.setVisibility(View.GONE);
                }
                largeWindow = null;
            }
        }

        boolean changeLarge = false;
        // Re-attached when it is not the current child or has been detached, and only then are its
        // video and stream refreshed below.
        if (largeWindow != null && (largeWindow != mFullScreenRl.getChildAt(0) || largeWindow.getParent() == null)) {
            changeLarge = true;
            mFullScreenRl.removeAllViews();
            ViewUtil.removeParent(largeWindow);
            largeWindow.mRender.setZOrderMediaOverlay(false);
            mFullScreenRl.addView(largeWindow, getMatchParentLp());
        }

        if (board) {
            if (isBoardSmall ^ mFlipPip) {
                ((WbBaseFragment) mWBFragment).updateToSmallWindow(mFlipPip);
            }
        }
        boolean changePip = false;
        if (pipWindow != null && pipWindow != mPipSmallRl.getChildAt(0)) {
            changePip = true;
            mPipSmallRl.removeAllViews();
            ViewUtil.removeParent(pipWindow);
            pipWindow.mRender.setZOrderMediaOverlay(true);
            if (pipWindow.mIsShare) {
                pipWindow.showSurfaceOnly();
            } else {
                pipWindow.refreshUser();
            }
            mPipSmallRl.addView(pipWindow, getMatchParentLp());
        }

        ChatLayoutHelper.layoutPip(mLayoutFlag, mRootCl);

        mPresenterLargeRl.requestLayout();
        mPipSmallRl.requestLayout();

        // Only a newly attached non-share window is unmuted and switched to the large stream, to
        // avoid repeated stream changes.
        if (largeWindow != null && changeLarge && !largeWindow.mIsShare) {
            muteRemoteVideo(largeWindow, false);
            changeVideoStream(largeWindow.mCustomer, true);
            LogUtil.i("MeetingActivity", "notifyPipWindow, changeLarge:", largeWindow);
        }

        // The local window and share windows have no remote stream to start. A newly attached
        // remote pip has its video started on its own render at the non-large layer.
        if (changePip && pipWindow != null && pipWindow != mLocal && !pipWindow.mIsShare) {
            String presenterRtcId = pipWindow.getRtcId();
            muteRemoteVideo(pipWindow, false);
            getConferenceManager().startRemoteVideo(presenterRtcId, pipWindow.mRender,
                    getLayers(presenterRtcId, false));
            changeVideoStream(pipWindow.mCustomer, false);
            LogUtil.i("MeetingActivity", "notifyPipWindow, changePip:", pipWindow);
        }
    }

    /**
     * Sorts added users by getNoLocalActiveSortFlag, highest first, and returns the first
     * non-empty id that is not our own. If there is none, our own id is returned.
     */
    private String getPipRtcId() {
        List<Customer> customers = new ArrayList<>(getAdderList());
        Comparator<Customer> c = (lhs, rhs) -> rhs.getNoLocalActiveSortFlag() - lhs.getNoLocalActiveSortFlag();
        try {
            // If the sort throws, the list is used in its unsorted order.
            Collections.sort(customers, c);
        } catch (Exception e) {
            LogUtil.e("MeetingActivity", "changeSingleLayout sort error:", e);
        }

        String rtcUserId = "";
        for (int i = 0; i < customers.size(); i++) {
            rtcUserId = customers.get(i).getRtcUserId();
            if (!TextUtils.isEmpty(rtcUserId) && !TextUtils.equals(rtcUserId, mRtcUserId)) {
                break;
            }
            rtcUserId = "";
        }
        if (TextUtils.isEmpty(rtcUserId)) {
            rtcUserId = mRtcUserId;
        }

        return rtcUserId;
    }

    public ChatWindowLayout getWindow(String rtcUserId) {
        return getWindow(rtcUserId, true);
    }
}
