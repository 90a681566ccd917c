/*
 * Runs the TV settings screen: a vertical list of tabs on one side, and a content area that shows
 * the fragment for whichever tab has focus. The tab list is built from login state and device
 * checks, and refreshLogin rebuilds it only when login state changes. Moving focus onto a row runs
 * the row's focus listener, which records preIndex and calls showFragment; showFragment creates
 * each fragment on first use and then only hides or shows it. EventBus events for customer and
 * update changes refresh the tabs, the fragments and the About row's upgrade dot. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.zalmevik.tv.videoconference.activity;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;
import com.zalmevik.tv.videoconference.api.strategy.StrategyFactory;
import com.zalmevik.tv.videoconference.business.TvReceiver;
import com.zalmevik.tv.videoconference.dialog.DebugSettingDialog;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.entity.UpdateEvent;
import com.zalmevik.tv.videoconference.fragment.AboutFragment;
import com.zalmevik.tv.videoconference.fragment.AudioFragment;
import com.zalmevik.tv.videoconference.fragment.BaseSettingFragment;
import com.zalmevik.tv.videoconference.fragment.FeedBackFragment;
import com.zalmevik.tv.videoconference.fragment.GeneralFragment;
import com.zalmevik.tv.videoconference.fragment.MeetingRightsFragment;
import com.zalmevik.tv.videoconference.fragment.MeetingRoomFragment;
import com.zalmevik.tv.videoconference.fragment.NetSettingFragment;
import com.zalmevik.tv.videoconference.fragment.UserMessageFragment;
import com.zalmevik.tv.videoconference.fragment.VideoFragment;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.util.CheckUpdateUtil;
import com.zalmevik.tv.videoconference.util.KeyEventHelper;
import com.zalmevik.tv.videoconference.util.TimeUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.recycler.FocusKeepRecyclerView;
import com.zalmevik.tv.videoconference.widget.recycler.FocusLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the avatar. Each click opens the login page.
 */
public class SettingTvActivity extends BaseTvActivity implements View.OnClickListener {

    private static final String TAG = SettingTvActivity.class.getSimpleName();

    /**
     * Ordered tab keys from Tab. An index here is the adapter position of the row that shows that
     * tab.
     */
    private ArrayList<String> mTabs = new ArrayList<>();
    /**
     * Boxed so that null can mean the tabs were never built, which makes the first refreshLogin
     * call always run refreshTab.
     */
    private Boolean lastLoginState;
    private boolean isLogin = false;
    /**
     * Set in onResume; dispatchKeyEvent drops keys that arrive within 100 ms of it.
     */
    private long mResumeTime;
    /**
     * Adapter position of the last focused tab, or -1 when there is none. It decides which row is
     * drawn selected, and which row is deselected when another row gains focus.
     */
    private int preIndex = -1;
    FocusKeepRecyclerView mTabRv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mTabRv = findViewById(R.id.rv_tab);
        // The user info is fetched asynchronously, so the callback goes through runOnUiThread
        // before it touches fragments. A null result skips the refresh.
        if (LoginModule.getInstance().getInfo().isLogin()) {
            LoginModule.getInstance().getMeetingUserInfo(userIdAndPhoneEntity -> {
                if (userIdAndPhoneEntity != null) {
                    runOnUiThread(() -> refreshFragment());
                }
            });
        }

        // initTab has to run before refreshLogin, because refreshTab calls mTabRv.getAdapter() and
        // would fail if no adapter were set.
        initTab();
        refreshLogin();
        // A "network" extra sends focus to the network tab. Otherwise focus is posted so it is
        // requested after the first layout, once rows exist.
        if (getIntent().hasExtra("network")) {
            showNetwork();
        } else {
            mTabRv.post(() -> mTabRv.requestFocus());
        }
        EventBus.getDefault().register(this);
        // Starts an update check; the About row's upgrade dot is refreshed later through
        // onUpdateFresh.
        StrategyFactory.getStrategy().checkUpdate();
    }

    /**
     * Moves focus to the network row; the row's focus listener then shows NetSettingFragment.
     * Nothing happens if that fragment is already visible.
     */
    public void showNetwork() {
        Fragment fragment = getShowFragment();
        if (!(fragment instanceof NetSettingFragment)) {
            mTabRv.postDelayed(() -> {
                // pos is -1 when refreshTab did not add the network tab, which happens only on
                // devices where BaseUtil.isMeetingBox() is false.
                int pos = mTabs.indexOf(Tab.NETWORK);
                RecyclerView.ViewHolder viewHolder = mTabRv.findViewHolderForAdapterPosition(pos);
                if (viewHolder != null) {
                    viewHolder.itemView.requestFocus();
                }
            }, 200);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On C8C9 devices, returning to this screen kills that package.
        if (BaseUtil.isC8C9()) {
            TvUtil.killPackage("com.zalmezo.camerasetting");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumeTime = TimeUtil.getCurrentTime();
    }

    @Override
    protected void onDestroy() {
        // Dialogs owned by the general fragment are dismissed before super.onDestroy, while the
        // fragment can still be found by its tag.
        finishDialog();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Every added AudioFragment is released so its audio resources do not outlive the
        // activity.
        for (Fragment fragment: fragments) {
            if (fragment instanceof AudioFragment) {
                ((AudioFragment)fragment).release();
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomerChange(CustomerInfo info) {
        LogUtil.i(TAG, "****** method exe:onCustomerChange");
        // refreshLogin rebuilds the tabs only if the login state flipped; refreshFragment runs
        // every time so fragments that already exist reload their data.
        refreshLogin();
        refreshFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateFresh(UpdateEvent info) {
        LogUtil.i(TAG, "****** method exe:onUpdateFresh");
        // refreshTab always adds ABOUT last, so the last position is the About row. Rebinding it
        // makes onBind recompute the upgrade dot.
        mTabRv.getAdapter().notifyItemChanged(mTabs.size() - 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGlobalUiFinish(TvReceiver.GlobalUiFinish globalUiFinish) {
        LogUtil.i(TAG, "****** method exe:GlobalUiFinish");
    }

    /**
     * Rebuilds mTabs and keeps the selection by tag rather than by position. For example, if a
     * logged-in user had GENERAL focused at position 1 and then logs out, MEETING is removed and
     * preIndex becomes 0. If the focused tab was RIGHTS, it disappears and preIndex becomes -1.
     */
    private void refreshTab() {
        String preTag = preIndex >= 0 && preIndex < mTabs.size() ? mTabs.get(preIndex) : null;
        mTabs.clear();
        if (isLogin) {
            mTabs.add(Tab.MEETING);
        }
        mTabs.add(Tab.GENERAL);
        mTabs.add(Tab.AUDIO);
        mTabs.add(Tab.VIDEO);
        // The rights tab needs a login and is left out on XZTW devices.
        if (isLogin && !TvUtil.isXZTW()) {
            mTabs.add(Tab.RIGHTS);
        }
        if (BaseUtil.isMeetingBox()) {
            mTabs.add(Tab.NETWORK);
        }
        mTabs.add(Tab.FEEDBACK);
        mTabs.add(Tab.ABOUT);
        preIndex = preTag == null ? -1 : mTabs.indexOf(preTag);
        mTabRv.getAdapter().notifyDataSetChanged();
    }

    private void refreshLogin() {
        isLogin = LoginModule.getInstance().getInfo().isLogin();
        // The comparison auto-unboxes lastLoginState, so the null check must come first.
        if (lastLoginState == null || isLogin != lastLoginState) {
            lastLoginState = isLogin;
            refreshTab();
        }
    }

    /**
     * Only fragments already added under these tags are refreshed. A fragment that has not been
     * created yet gets fresh data when showFragment builds it.
     */
    private void refreshFragment() {
        MeetingRoomFragment fragment = (MeetingRoomFragment) getSupportFragmentManager().findFragmentByTag(Tab.MEETING);
        if (fragment != null) {
            fragment.refreshData();
        }
        UserMessageFragment messageFragment = (UserMessageFragment) getSupportFragmentManager().findFragmentByTag(Tab.MESSAGE);
        if (messageFragment != null) {
            messageFragment.refreshLogin(LoginModule.getInstance().getInfo());
        }
    }


    public void initTab() {
        // Vertical scrolling is turned off, so the tab list stays fixed and moving focus never
        // scrolls it.
        FocusLinearLayoutManager linearLayoutManager = new FocusLinearLayoutManager(this, FocusLinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mTabRv.setLayoutManager(linearLayoutManager);
        int dimen8 = getResources().getDimensionPixelOffset(R.dimen.px_8);
        mTabRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each row gets the px_8 offset above and below, so two adjacent rows are
                // separated by twice that offset.
                outRect.top = outRect.bottom = dimen8;
            }
        });
        mTabRv.setAdapter(new TabAdapter());
    }

    @Override
    protected boolean showBack() {
        return true;
    }

    @Override
    public void onClick(View v) {
        LogUtil.i(TAG, "onClick avatar");
        LoginModule.getInstance().showLoginPage(SettingTvActivity.this, "");
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        long currentTime = TimeUtil.getCurrentTime();
        // Key events in the first 100 ms after onResume are consumed by returning true, so they
        // reach neither the views nor the fragments.
        if (currentTime - mResumeTime < 100) {
            LogUtil.i(TAG, "dispatchKeyEvent  untimely");
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // These key codes are handled per device model, and only on key down. In both cases
            // the event is then still passed to super, so normal focus handling continues.
            if (BaseUtil.isC8C9() && event.getKeyCode() == 278) {
                VideoFragment fragment = (VideoFragment) getSupportFragmentManager().findFragmentByTag(Tab.VIDEO);
                if (fragment != null) {
                    fragment.refresh();
                }
            }
            if (BaseUtil.isVhdT() && event.getKeyCode() == 288) {
                VideoFragment fragment = (VideoFragment) getSupportFragmentManager().findFragmentByTag(Tab.VIDEO);
                if (fragment != null) {
                    fragment.switchCamera();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Re-lists settings only when the visible fragment is the general, meeting or audio one; only
     * those are cast to BaseSettingFragment.
     */
    public void refreshShowFragment() {
        Fragment fragment = getShowFragment();
        if (fragment != null) {
            // getTag() is non-null here because showFragment always adds fragments with a tag.
            switch (fragment.getTag()) {
                case Tab.GENERAL:
                case Tab.MEETING:
                case Tab.AUDIO:
                    ((BaseSettingFragment) fragment).notifySettingList();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void finish() {
        // The video preview is hidden and dialogs are dismissed before super.finish, so both are
        // gone before the activity starts closing.
        VideoFragment fragment = (VideoFragment) getSupportFragmentManager().findFragmentByTag(Tab.VIDEO);
        if (fragment != null) {
            fragment.hideVideo();
        }
        finishDialog();
        super.finish();
    }

    private void finishDialog() {
        GeneralFragment fragment = (GeneralFragment) getSupportFragmentManager().findFragmentByTag(Tab.GENERAL);
        if (fragment != null) {
            fragment.dismissAllDialog();
        }
    }

    /**
     * Each row is one entry of mTabs.
     */
    class TabAdapter extends RecyclerView.Adapter<TabHolder> {

        public TabAdapter() {
            // Stable ids let RecyclerView match rows across the notifyDataSetChanged calls in
            // refreshTab.
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SettingTvActivity.this).inflate(R.layout.item_setting_tab, parent, false);
            return new TabHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TabHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return mTabs.size();
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the tab key's hashCode, so the same tab keeps its id when its
            // position shifts.
            return mTabs.get(position).hashCode();
        }
    }

    class TabHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mTabIv;
        TextView mTabTv;
        RelativeLayout mRootView;
        View mUpgradeView;
        String mType;
        /**
         * Receives the About row's key events; whenever onKeyEvent returns true, the debug
         * settings dialog opens.
         */
        KeyEventHelper mKeyHelper = new KeyEventHelper(false);


        public TabHolder(View view) {
            super(view);
            mTabIv = view.findViewById(R.id.iv_tab_icon);
            mTabTv = view.findViewById(R.id.tv_tab);
            mRootView = view.findViewById(R.id.rl_setting_tab);
            mUpgradeView = view.findViewById(R.id.view_unread);
            mRootView.setOnClickListener(this);
            // The handling depends on mType, which onBind sets, so the behaviour follows whichever
            // tab the row is currently bound to.
            mRootView.setOnKeyListener((v, keyCode, event) -> {
                if (Tab.ABOUT.equals(mType)) {
                    if (mKeyHelper.onKeyEvent(event)) {
                        new DebugSettingDialog(SettingTvActivity.this).show();
                    }
                } else if (Tab.FEEDBACK.equals(mType)) {
                    // Pressing right on the feedback row moves focus into FeedBackFragment.
                    // Returning true consumes the key so the default focus search does not also
                    // run.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        FeedBackFragment fragment = (FeedBackFragment) getSupportFragmentManager().findFragmentByTag(Tab.FEEDBACK);
                        if (fragment != null) {
                            fragment.requestFocus();
                        } else {
                            LogUtil.i(TAG, "findFragmentByTag FEEDBACK error:", BaseUtil.getCallStack());
                        }
                        return true;
                    }
                }
                // Every other key is left unhandled so standard focus navigation applies.
                return false;
            });
        }

        public void onBind(int i) {
            String type = mTabs.get(i);
            this.mType = type;

            // Each tab's icon comes from a theme attribute, so the theme decides the drawable. The
            // resolved resourceId is applied after the switch.
            TypedValue typedValue = new TypedValue();
            switch (type) {
                case Tab.GENERAL:
                    getTheme().resolveAttribute(R.attr.ic_tab_general, typedValue, true);
                    mTabTv.setText(R.string.tab_general); //名称
                    break;
                case Tab.AUDIO:
                    getTheme().resolveAttribute(R.attr.ic_tab_audio, typedValue, true);
                    mTabTv.setText(R.string.tab_audio);
                    break;
                case Tab.VIDEO:
                    getTheme().resolveAttribute(R.attr.ic_tab_video, typedValue, true);
                    mTabTv.setText(R.string.tab_video);
                    break;
                case Tab.MEETING:
                    getTheme().resolveAttribute(R.attr.ic_tab_meeting, typedValue, true);
                    mTabTv.setText(R.string.tab_meeting); //名称
                    break;
                case Tab.RIGHTS:
                    getTheme().resolveAttribute(R.attr.ic_tab_right, typedValue, true);
                    mTabTv.setText(R.string.tab_meeting_rights); //名称
                    break;
                case Tab.NETWORK:
                    getTheme().resolveAttribute(R.attr.ic_tab_network, typedValue, true);
                    mTabTv.setText(R.string.network); //名称
                    break;
                case Tab.FEEDBACK:
                    getTheme().resolveAttribute(R.attr.ic_tab_feedback, typedValue, true);
                    mTabTv.setText(R.string.feedback); //名称
                    break;
                case Tab.ABOUT:
                    getTheme().resolveAttribute(R.attr.ic_tab_about, typedValue, true);
                    mTabTv.setText(R.string.tab_about); //名称
                    break;
            }
            mTabIv.setImageResource(typedValue.resourceId); //图标
            // The dot appears only on About, and only when a newer version is known. A stored
            // newest version of 0 means none is known. For example, a current version of 120 with
            // a newest of 125 shows the dot; 120 against 120 hides it.
            long currentVersion = Long.valueOf(BaseUtil.getVersionCode());
            long version = CheckUpdateUtil.getNewVersionCode();
            LogUtil.i(TAG, "check version, current:", currentVersion, ", newest:", version);
            boolean isNewVersion;
            if (version == 0) {
                isNewVersion = false;
            } else {
                isNewVersion = version > currentVersion;
            }
            if (type.equals(Tab.ABOUT) && isNewVersion) {
                mUpgradeView.setVisibility(View.VISIBLE);
            } else {
                mUpgradeView.setVisibility(View.GONE);
            }
            // Restores the selected look on rows that are re-bound, such as after refreshTab.
            boolean isSelected = i == preIndex;
            mRootView.setSelected(isSelected);

            // The listener captures the bound position i and is replaced on each bind, so it
            // always refers to the row's current position.
            mRootView.setOnFocusChangeListener((view, isFocus) -> {
                // Focus can change while the activity is being torn down, and fragment
                // transactions must not start then.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                boolean isSelectedNow = i == preIndex;
                LogUtil.i(TAG, "onFocusChange, pos:", i, ", preIndex : ", preIndex, ", isFocus:", isFocus, ", isSelected:", isSelectedNow);
                mTabIv.setSelected(isFocus);
                // On XZTW devices the focused icon is tinted with a fixed colour, and the tint is
                // cleared when focus leaves.
                if (TvUtil.isXZTW()) {
                    if (isFocus) {
                        int   color         = getResources().getColor(R.color.color_850000);
                        mTabIv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    } else {
                        mTabIv.clearColorFilter();
                    }
                }

                ViewUtil.setViewSize(view);
                if (isFocus) {
                    // A preIndex of -1 means no tab has been focused yet, or refreshTab dropped
                    // the focused one, so there is no earlier row to deselect. That row may be
                    // scrolled off or unbound, which gives a null holder.
                    if (i != preIndex && preIndex != -1) {
                        TabHolder holder = (TabHolder) mTabRv.findViewHolderForAdapterPosition(preIndex);
                        if (holder != null) {
                            // The earlier row loses its selected look here because it will not get
                            // a focus event of its own.
                            holder.mRootView.setSelected(false);
                        }
                    }
                    // preIndex is updated before showFragment so that any rebind triggered
                    // meanwhile marks the correct row.
                    preIndex = i;
                    showFragment(mTabs.get(i));
                } else {
                    // When focus moves into the content area, the row for the tab that was just
                    // shown stays selected, so the current tab remains highlighted.
                    view.setSelected(isSelectedNow);
                    mTabIv.setSelected(false);
                }
            });
        }

        @Override
        public void onClick(View v) {
            v.requestFocus();
        }
    }


    /**
     * Reports whether the network fragment has a dialog open. It returns false when a different
     * fragment, or none, is visible.
     */
    public boolean netDialogIsShowing() {
        Fragment fragment = getShowFragment();
        if (fragment instanceof NetSettingFragment) {
            return ((NetSettingFragment) fragment).netDialogIsShowing();
        }
        return false;
    }

    /**
     * Returns the first visible fragment in the manager's order, or null when none is visible.
     */
    public Fragment getShowFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Hides every other visible fragment, then shows the requested one. The fragment is created
     * and added under its tag on first use, and only shown again after that. If the requested
     * fragment is already visible, the method returns without changes.
     */
    private void showFragment(String showTag) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        Fragment showFragment = getSupportFragmentManager().findFragmentByTag(showTag);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment.isVisible()) {
                // Visibility is read before any of the hides have been committed, so fragments
                // that came earlier in the list are still hidden before this return.
                if (TextUtils.equals(fragment.getTag(), showTag)) {
                    return;
                }
                getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
            }
        }
        if (showFragment == null) {
            // A tag with no case leaves showFragment null, and nothing is added.
            switch (showTag) {
                case Tab.GENERAL:
                    showFragment = GeneralFragment.newInstance(true);
                    break;
                case Tab.AUDIO:
                    showFragment = new AudioFragment();
                    break;
                case Tab.VIDEO:
                    showFragment = new VideoFragment();
                    break;
                case Tab.MEETING:
                    showFragment = MeetingRoomFragment.newInstance(true);
                    break;
                case Tab.RIGHTS:
                    showFragment = MeetingRightsFragment.newInstance(true);
                    break;
                case Tab.ABOUT:
                    showFragment = new AboutFragment();
                    break;
                case Tab.NETWORK:
                    showFragment = new NetSettingFragment();
                    break;
                case Tab.FEEDBACK:
                    showFragment = new FeedBackFragment();
                    break;
                case Tab.MESSAGE:
                    showFragment = UserMessageFragment.newInstance(LoginModule.getInstance().getInfo().isLogin());
                    break;
                default:
                    break;
            }
            if (showFragment != null) {
                LogUtil.i(TAG, "showFragment:", showFragment);
                // Adding under showTag is what lets later findFragmentByTag lookups, used across
                // the activity, find this fragment.
                getSupportFragmentManager().beginTransaction().add(R.id.rl_fragment_content, showFragment, showTag).commitAllowingStateLoss();
            }
        } else {
            getSupportFragmentManager().beginTransaction().show(showFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Tab keys serve three purposes: entries in mTabs, fragment tags, and switch cases. MESSAGE is
     * handled by showFragment and refreshFragment but is never added to mTabs by refreshTab.
     */
    public @interface Tab {
        String MEETING = "meeting";
        String GENERAL = "general";
        String AUDIO = "audio";
        String VIDEO = "video";
        String NETWORK = "network";
        String RIGHTS = "rights";
        String FEEDBACK = "feedback";
        String MESSAGE = "message";
        String ABOUT = "about";
    }
}
