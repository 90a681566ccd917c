/*
 * Shows the meeting's participants as a dialog with three pages, chosen by mCurrentTab: everyone
 * (0), the audio list (1) and pending control applications (2). Each page has a row menu of
 * actions built by refreshMenuData. The activity pushes changes through refreshCustomer and
 * refreshLocalRole, and while the dialog is showing, EventBus apply events reload the application
 * page. A tab becomes current when it gains focus, and mCurrentTab then selects the list, view and
 * adapter used by search, menu placement and focus return. Authorized viewers get the menu in a
 * ParticipantMenuDialog; others get the inline panel mMenuRl. Both read mMenu and mMenuCustomer
 * and send their clicks to mMenuClickListener, which issues commands through ConferenceManager.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.model.ControlApply;
import com.zalmevik.conference.engine.model.IParticipant;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.HeadCircleView;
import com.zalmevik.tv.videoconference.widget.recycler.FocusKeepRecyclerView;
import com.zalmevik.tv.videoconference.widget.recycler.FocusLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to its own buttons for clicks and to the three tab buttons for focus. A page switch
 * happens when a tab gains focus; clicking a tab does not switch it.
 */
public class ParticipantDialog extends BaseMeetingDialog implements View.OnClickListener, View.OnFocusChangeListener {
    private static final String TAG = ParticipantDialog.class.getSimpleName();
    private FocusButton mTabAllFb;
    private FocusButton mTabUnmuteFb;
    private FocusButton mTabApplyFb;
    private ImageView mRedIv;
    private FocusButton mRetrieveFb;
    private FocusButton mMicFb;
    private RelativeLayout mRootView;//popupWindow依赖的父布局
    private FocusButton mMuteAllFb;
    private FocusButton mUnMuteFb;
    private FocusButton mMoreFb;
    private EditText mSearchEt;
    /**
     * Lower-cased content of the search box. It is null until the first edit and is cleared on
     * every tab change; refreshUiWithSearch treats null and empty alike as no filter.
     */
    private String mSearchText;
    private RecyclerView mApplyRv;
    private ParticipantAdapter mApplyAdapter;
    private FocusKeepRecyclerView mAllRv;
    private ParticipantAdapter mAllAdapter;
    private RecyclerView mAudioRv;
    private ParticipantAdapter mAudioAdapter;
    private LinearLayout mButtonCl;
    private ConstraintLayout mLayoutAll;
    private RelativeLayout mLayoutAudio;
    private RelativeLayout mLayoutApply;

    private RelativeLayout mMenuRl;//右键菜单弹窗容器
    private RelativeLayout mApplyEmptyRl;//申请列表空状态布局
    private RelativeLayout mSearchEmptyRl;//搜索结果为空状态布局
    private RelativeLayout mAudioEmptyRl;

    /**
     * Whether the local user has management rights. It starts true and only refreshLocalRole
     * changes it. It decides between the menu dialog and the inline panel, hides the tabs and
     * management buttons when false, and widens what refreshMenuData offers when true.
     */
    private boolean mAuthorized = true;
    private ChangeNameDialog mChangeNameDialog;
    /**
     * The audio page's backing list, whose contents refreshCustomer replaces. Being copy-on-write,
     * the loops in refreshUiWithSearch walk a snapshot even if it is replaced meanwhile.
     */
    private final List<Customer> mAudioList = new CopyOnWriteArrayList<>();
    /**
     * This dialog's copy of the conference model's apply list, rebuilt by refreshApply. The apply
     * adapter holds this same instance whenever no search is active.
     */
    private final List<ControlApply> mApplyList = new ArrayList<>();

    /**
     * Menu ids for the participant whose menu is open. refreshMenuData rebuilds this list, and
     * both the inline panel adapter and the menu dialog read it.
     */
    private final List<Integer> mMenu = new ArrayList<>();
    /**
     * Entries of the popup opened by the more button, rebuilt by refreshMoreMenu.
     */
    private final List<Integer> mMoreMenu = new ArrayList<>();

    /**
     * Participant the row menu refers to. refreshMenuData sets it, and onFocus calls
     * refreshMenuData, so focusing another row retargets it. Menu binding, menu clicks and the
     * rename dialog read it.
     */
    private Customer mMenuCustomer;
    private FocusKeepRecyclerView mMenuRv;
    private ParticipantMenuDialog mMenudialog;
    private MoreMenuAdapter mMoreAdapter;
    private TextView mTitleTv;
    /**
     * Set once onCreate has bound the views. Before that, refreshCustomer stores its data and
     * returns without touching any view.
     */
    private boolean mCreated;
    private PopupWindow mMoreWindow;
    /**
     * Adapter position of the row whose menu is open, counted in the current page's unfiltered
     * list, or -1 when none. Closing a menu uses it to give focus back to that row and to clear
     * its selected state.
     */
    private int mPos = -1;
    /**
     * 0 means all participants, 1 the audio list and 2 applications. onFocusChange writes it, and
     * refreshLocalRole also writes it when it forces an unauthorized viewer back to 0.
     */
    private int mCurrentTab;
    private LinearLayout mTabLl;
    /**
     * Flag passed in by refreshCustomer. Together with mAuthorized it shows role text on every row
     * and allows the SET_ATTENDEE entry.
     */
    private boolean mHasAttendee;
    /**
     * True from the moment closeMenuWindow starts hiding the inline panel until the panel goes
     * invisible 100 ms later. Refresh paths treat the panel as closed while it is set, and a
     * second close is ignored.
     */
    private boolean mClosingMenu;

    /**
     * Re-anchors the inline panel to its row after a refresh may have moved the row. It recomputes
     * mPos from mMenuCustomer. It does nothing when the panel is hidden or closing, or when the
     * row has no laid-out view, for example after it scrolled off-screen. refreshCustomer posts it
     * with an 800 ms delay.
     */
    Runnable refreshRunnable = () -> {
        boolean menuVisible = mMenuRl.getVisibility() == View.VISIBLE;
        if (!menuVisible || mClosingMenu) {
            return;
        }
        mPos = getCustomerList().indexOf(mMenuCustomer);
        LogUtil.i(TAG, "refreshData mPos", mPos);
        View view = getCurrentRv().getLayoutManager().findViewByPosition(mPos);
        if (view == null) {
            return;
        }
        setMenuLocation(view);
    };
    private MeetingActivity mMeetingActivity;

    /**
     * Keeps the activity, which owns the full participant list and the local user and carries out
     * local mic, camera and view actions.
     */
    public ParticipantDialog(@NonNull MeetingActivity activity) {
        super(activity, R.style.commonDialog);
        mMeetingActivity = activity;
        create(false);
    }

    /**
     * Ids of menu entries. They are stored in mMenu and mMoreMenu, set as button tags by
     * ParticipantMenuHolder.onBind and read back by mMenuClickListener. They are plain int
     * constants grouped inside an annotation type.
     */
    public @interface Menu {
        int MIC = 1;
        int CAMERA = 2;
        int TRANSFER_HOST = 3;
        int SET_ADMIN = 4;//设置为管理员
        int CHANGE_NAME = 5;
        int ENLARGE = 6;//选Ta看
        int ALL_ENLARGE = 7;//开启大家看这个人
        int KICK_OUT = 8;
        int CLOSE_ALL_ENLARGE = 9;//关闭大家看这个人
        int CLOSE_ENLARGE = 10;//关闭选Ta看
        int SET_ATTENDEE = 11;//设置参会状态
        int CLOSE_ALL_CAMERA = 12;//关闭全员摄像头
        int OPEN_ALL_CAMERA = 13;//打开全员摄像头
        int TAKE_BACK_HOST = 14;//取回主持人
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the soft keyboard opens for the search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.dialog_participant);
        initView();
        mCreated = true;
    }

    /**
     * Registers for EventBus only while the dialog is shown, and dismiss unregisters, so apply
     * events reach this dialog only while it is visible. The isRegistered check avoids a second
     * registration on a repeated show. Errors are printed and ignored.
     */
    @Override
    public void show() {
        LogUtil.i(TAG, "show");
        super.show();
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        LogUtil.i(TAG, "dismiss");
        super.dismiss();
        // Scrolls the full list back to the top so the next show starts at the first row.
        mAllRv.scrollToPosition(0);
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Runs on the main thread for each ControlApply event. The list is reloaded from the model,
     * not taken from the event. If the apply page is not showing, the red dot is raised; if it is,
     * the event's apply is marked read instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleApply(ControlApply apply) {
        LogUtil.i(TAG, "handleApply, apply:", apply);
        refreshApply();
        if (mCurrentTab != 2) {
            showApplyUnread(true);
        } else {
            apply.unread = false;
        }
    }

    /**
     * Reloads the applies after a removal. The red dot is cleared only if no apply left in the
     * model is still unread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeApply(ControlApply.Remove remove) {
        LogUtil.i(TAG, "removeApply, remove:", remove.apply);
        refreshApply();
        checkRemoveApplyUnread();
    }

    /**
     * Binds the views and wires the three lists, the menu panel, the buttons and D-pad handling.
     * Each list gets a vertical FocusLinearLayoutManager and its own ParticipantAdapter. The full
     * list's adapter starts on the activity's list; the audio and apply adapters start on this
     * dialog's own lists.
     */
    private void initView() {
        mMenuRl = findViewById(R.id.rl_menu);
        mMenuRv = findViewById(R.id.rv_menu);
        mRootView = findViewById(R.id.root_view);
        mTitleTv = findViewById(R.id.tv_participant_num);
        mButtonCl = findViewById(R.id.layout_button);
        mTabLl = findViewById(R.id.ll_tab);
        mTabAllFb = findViewById(R.id.fb_tab_all);
        mTabUnmuteFb = findViewById(R.id.fb_tab_unmute);
        mTabApplyFb = findViewById(R.id.fb_tab_apply);
        mRetrieveFb = findViewById(R.id.fb_retrieve);
        mMicFb = findViewById(R.id.fb_mic);
        mTabAllFb.setCanViewSize(false);
        mTabUnmuteFb.setCanViewSize(false);
        mTabApplyFb.setCanViewSize(false);
        mRedIv = findViewById(R.id.img_red);
        mSearchEt = findViewById(R.id.et_search_input);
        mSearchEmptyRl = findViewById(R.id.rl_empty_search);
        TextView emptyTv = mSearchEmptyRl.findViewById(R.id.tv_empty_desc);
        emptyTv.setText(R.string.participant_empty_search);
        // setCompoundDrawables draws only within the bounds already set on the drawable, so the
        // icon is given a px_28 square first.
        Drawable searchDrawable = getContext().getResources().getDrawable(R.drawable.icon_search);
        int size = getContext().getResources().getDimensionPixelOffset(R.dimen.px_28);
        searchDrawable.setBounds(0, 0, size, size);
        mSearchEt.setCompoundDrawables(searchDrawable, null, null, null);
        //全员
        mLayoutAll = findViewById(R.id.layout_all);
        mAllRv = findViewById(R.id.rv_participant_all);
        mAllRv.setLayoutManager(new FocusLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mAllAdapter = new ParticipantAdapter(getAllList());
        mAllAdapter.setHasStableIds(true);
        mAllRv.setAdapter(mAllAdapter);
        // The list view itself takes no focus; focus goes to the rows, whose parent layouts
        // ParticipantHolder.onBind makes focusable for customers.
        mAllRv.setFocusable(false);
        // The inline panel sits at a fixed offset beside a row, so for unauthorized viewers any
        // change in scroll state closes it. The menu dialog of authorized viewers is left alone.
        mAllRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!mAuthorized) {
                    closeMenuWindow();
                }
            }
        });
        mMuteAllFb = findViewById(R.id.fb_all_mute);
        mUnMuteFb = findViewById(R.id.fb_relieve_mute);
        mMoreFb = findViewById(R.id.fb_more);

        //取消静音
        mLayoutAudio = findViewById(R.id.layout_audio);
        mAudioRv = findViewById(R.id.rv_participant_audio);
        mAudioRv.setLayoutManager(new FocusLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mAudioAdapter = new ParticipantAdapter(mAudioList);
        mAudioAdapter.setHasStableIds(true);
        mAudioRv.setAdapter(mAudioAdapter);
        mAudioRv.setFocusable(false);
        mAudioEmptyRl = findViewById(R.id.rl_empty_audio);
        TextView audioEmpty = mAudioEmptyRl.findViewById(R.id.tv_empty_desc);
        audioEmpty.setText(R.string.participant_empty_audio);

        //申请管理
        mLayoutApply = findViewById(R.id.layout_apply);
        mApplyRv = findViewById(R.id.rv_participant_apply);
        mApplyRv.setLayoutManager(new FocusLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mApplyAdapter = new ParticipantAdapter(mApplyList);
        mApplyAdapter.setHasStableIds(true);
        mApplyRv.setAdapter(mApplyAdapter);
        mApplyRv.setFocusable(false);
        mApplyEmptyRl = findViewById(R.id.rl_empty_apply);
        TextView apllyEmpty = mApplyEmptyRl.findViewById(R.id.tv_empty_desc);
        apllyEmpty.setText(R.string.participant_empty_apply);
        // List inside the inline panel. Up and down cannot move focus out of it, and its adapter
        // reads mMenu.
        mMenuRv.setLayoutManager(new FocusLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mMenuRv.setCanFocusOutVertical(false);
        mMenuRv.setAdapter(new ParticipantMenuAdapter());
        // A click on the dialog background reaches onClick, which closes the inline panel if it is
        // visible.
        mRootView.setOnClickListener(this);
        mMuteAllFb.setOnClickListener(this);
        mUnMuteFb.setOnClickListener(this);
        mMoreFb.setOnClickListener(this);
        mRetrieveFb.setOnClickListener(this);
        mMicFb.setOnClickListener(this);

        // The tabs are clickable but have no click listener; the page changes in onFocusChange as
        // soon as a tab gains focus.
        mTabAllFb.setClickable(true);
        mTabUnmuteFb.setClickable(true);
        mTabApplyFb.setClickable(true);
        mTabAllFb.setOnFocusChangeListener(this);
        mTabUnmuteFb.setOnFocusChangeListener(this);
        mTabApplyFb.setOnFocusChangeListener(this);

        // Up shakes the mute-all button instead of moving focus, and Left jumps back to the
        // current tab. Other keys keep default handling.
        mMuteAllFb.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    ViewUtil.shakeVertical(view);
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    tabRequestFocus();
                    return true;
                }
            }
            return false;
        });

        // Only Up is consumed here, with a shake; Left and other keys use default focus movement.
        mUnMuteFb.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    ViewUtil.shakeVertical(view);
                    return true;
                }
            }
            return false;
        });

        mSearchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence str, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The key is lower-cased once, and searchHit receives it in that form. The filter
                // is posted, so it runs on a later main-loop pass and reads mCurrentTab and
                // mSearchText as they are at that time.
                mSearchText = editable.toString().toLowerCase();
                LogUtil.i(TAG, "refreshUiWithSearch, afterTextChanged");
                mSearchEt.post(() -> refreshUiWithSearch());
            }
        });
        // On the apply page, Up shakes instead of leaving the box. Left always jumps to the
        // current tab, so the D-pad never moves the caret left. Right shakes only when the caret
        // is at the end: with text "ab", a caret at 2 shakes, while a caret at 1 moves normally to
        // 2.
        mSearchEt.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (mCurrentTab == 2) {
                        ViewUtil.shakeVertical(view);
                        return true;
                    }
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    tabRequestFocus();
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    int selection = mSearchEt.getSelectionEnd();
                    if (selection == mSearchEt.getText().length()) {
                        ViewUtil.shakeHorizontal(view);
                        return true;
                    }
                }
            }
            return false;
        });
    }

    /**
     * Customer list that menu positions index into: the audio list on page 1, otherwise the full
     * list, including on page 2.
     */
    private List<Customer> getCustomerList() {
        return mCurrentTab == 1 ? mAudioList : getAllList();
    }

    /**
     * The full list belongs to the activity. When no search is active, the full-list adapter is
     * given that list itself.
     */
    private List<Customer> getAllList() {
        return mMeetingActivity.getParticipantList();
    }

    /**
     * Mirrors getCustomerList: the audio view on page 1, otherwise the full-list view.
     */
    private RecyclerView getCurrentRv() {
        return mCurrentTab == 1 ? mAudioRv : mAllRv;
    }

    /**
     * Copies the model's applies into mApplyList, then notifies the adapter, updates the empty
     * view and rewrites the apply tab's count. If the apply page is showing and the list became
     * empty, focus goes back to the apply tab button, because no row is left to hold it.
     */
    public void refreshApply() {
        mApplyList.clear();
        mApplyList.addAll(getConferenceModel().getApplyList());
        LogUtil.i(TAG, "refreshApply:", mApplyList.size());
        if (mApplyList.size() == 0 && mCurrentTab == 2) {
            mTabApplyFb.requestFocus();
        }
        mApplyAdapter.notifyDataSetChanged();
        mApplyEmptyRl.setVisibility(mApplyList.size() > 0 ? View.GONE : View.VISIBLE);
        // With a search active, the adapter holds a filtered list built earlier, so the filter is
        // rebuilt from the new applies.
        if (mCurrentTab == 2 && !TextUtils.isEmpty(mSearchText)) {
            refreshUiWithSearch();
        }
        setPageTitle(2);
    }

    /**
     * This method only ever clears the red dot and never raises it. It scans the model's list, not
     * mApplyList, and stops at the first unread apply.
     */
    public void checkRemoveApplyUnread() {
        boolean unread = false;
        for (ControlApply c : getConferenceModel().getApplyList()) {
            if (c.unread) {
                unread = true;
                break;
            }
        }
        if (!unread) {
            showApplyUnread(false);
        }
    }


    /**
     * Main entry point for participant changes from the activity. A null list keeps the previous
     * audio list. Once the views exist it refreshes focus, the filter, the tab counts, the header,
     * the applies and the local mic label. It then keeps an open menu consistent: if the menu's
     * participant is still listed, the list scrolls to it and the menu is rebuilt; otherwise the
     * menu closes.
     */
    public void refreshCustomer(boolean hasAttendee, List<Customer> list) {
        mHasAttendee = hasAttendee;
        if (list!=null) {
            mAudioList.clear();
            mAudioList.addAll(list);
        }
        if (!mCreated) {
            return;
        }
        //某些情况列表置空需要补齐焦点
        if (mCurrentTab == 1 && mAudioList.size() == 0) {
            mTabUnmuteFb.requestFocus();
        } else if (mCurrentTab == 2 && mApplyList.size() == 0) {
            mTabApplyFb.requestFocus();
        }
        LogUtil.i(TAG, "refreshCustomer, all:", getAllList().size(), ", audio:", mAudioList.size(), ", tab:", mCurrentTab);
        refreshUiWithSearch();
        setPageTitle(0);
        setPageTitle(1);
        // Unauthorized viewers get the participant count in the header, because refreshLocalRole
        // hides their tab row, which is where counts are shown.
        mTitleTv.setText(mAuthorized ? getContext().getString(R.string.participant) :
                getContext().getString(R.string.participant_num_d, getAllList().size()));
        refreshApply();
        checkRemoveApplyUnread();
        refreshLocalMic(mMeetingActivity.mLocal.mCustomer);
        boolean visible = mMenuRl.getVisibility() == View.VISIBLE;
        // A menu counts as open if the dialog is showing, or if the inline panel is visible and
        // not closing. Page 0 selects the full list and view; any other page selects the audio
        // ones.
        if (mMenudialog != null && mMenudialog.isShowing() || visible && !mClosingMenu) {
            boolean all = mCurrentTab == 0;
            List<Customer> shownList = all ? getAllList() : mAudioList;
            RecyclerView rv = all ? mAllRv : mAudioRv;
            LogUtil.i(TAG, "refreshCustomer, showingAll:", all, ", mPos:", mPos, " ,mMenuCustomer:", mMenuCustomer);
            if (shownList.contains(mMenuCustomer)) {
                mPos = shownList.indexOf(mMenuCustomer);
                // The scroll is posted so it runs after the adapters have handled the
                // notifications above.
                rv.post(() -> rv.scrollToPosition(mPos));
                // If the participant now has no entries, the menu closes. Otherwise the inline
                // panel is re-anchored 800 ms later, and a pending earlier run is removed first so
                // only the latest one runs.
                if (!refreshMenuData(mMenuCustomer)){
                    closeMenuWindow();
                }else {
                    rv.removeCallbacks(refreshRunnable);
                    rv.postDelayed(refreshRunnable, 800L);
                }
            } else {
                closeMenuWindow();
            }
        }
    }

    /**
     * Sets the label of the local mic button. Mic on gives the close label. For the local user
     * with mic off, it gives the apply label when neither the user's rights nor the meeting allow
     * opening, else the open label. A non-local customer with mic off leaves the text as it was.
     */
    public void refreshLocalMic(Customer customer) {
        if (customer.micOn()) {
            mMicFb.setText(R.string.more_opt_close_mic);
        } else if (customer.isLocalUser()) {
            boolean needApply = !customer.isAuthorized() && !getConferenceModel().allowOpenMic();
            mMicFb.setText(needApply ? R.string.apply_type_audio : R.string.more_opt_open_mic_l);
        }
    }

    /**
     * Applies a change in the local user's rights; all view work is posted to the main thread.
     * Order matters: closeMenuWindow runs before mAuthorized changes, so it closes whichever kind
     * of menu the old rights had opened.
     */
    public void refreshLocalRole(Customer customer) {
        //UI操作
        mSearchEt.post(() -> {
            closeMenuWindow();
            mAuthorized = customer.isAuthorized();
            mTitleTv.setText(mAuthorized ? getContext().getString(R.string.participant) :
                    getContext().getString(R.string.participant_num_d, getAllList().size()));
            mMuteAllFb.setVisibility(mAuthorized ? View.VISIBLE : View.GONE);
            mUnMuteFb.setVisibility(mAuthorized ? View.VISIBLE : View.GONE);
            mMoreFb.setVisibility(mAuthorized ? View.VISIBLE : View.GONE);
            Customer local = mMeetingActivity.mLocal.mCustomer;
            // The retrieve-host button shows only for the meeting creator who is not host and has
            // no rights. The local mic button is shown exactly when the retrieve button is.
            boolean creator = local.customerId == getConferenceModel().mCreateCustomerId && !local.isHost();
            boolean retrieveVisibility = creator && !mAuthorized;
            mRetrieveFb.setVisibility(retrieveVisibility ? View.VISIBLE : View.GONE);
            mMicFb.setVisibility(!mAuthorized && mRetrieveFb.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            mTabLl.setVisibility(mAuthorized ? View.VISIBLE : View.GONE);
            // Unauthorized users have no tabs, so the page is forced back to the full list. The
            // views are switched here directly, because no tab gains focus to run onFocusChange.
            if (!mAuthorized && mCurrentTab != 0) {
                mCurrentTab = 0;
                mTabAllFb.setSelected(true);
                mTabApplyFb.setSelected(false);
                mTabUnmuteFb.setSelected(false);
                mLayoutAll.setVisibility(View.VISIBLE);
                mLayoutApply.setVisibility(View.GONE);
                mLayoutAudio.setVisibility(View.GONE);
            }
            mButtonCl.setVisibility(mCurrentTab == 2 ? View.GONE : View.VISIBLE);
            // Rebinding the full list updates row icon visibility, role text and the more icon,
            // all of which depend on mAuthorized.
            Objects.requireNonNull(mAllAdapter).notifyDataSetChanged();
            // An open more popup is dismissed when rights are lost. Otherwise its entries are
            // rebuilt, because the take-back-host entry depends on rights.
            if (mMoreWindow != null && mMoreWindow.isShowing() && mMoreAdapter != null) {
                if (!mAuthorized) {
                    mMoreWindow.dismiss();
                } else {
                    refreshMoreMenu();
                    mMoreAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Points the current page's adapter at its full list when there is no key, or otherwise at a
     * new list of entries whose searchHit matches. Only the current page is refreshed. The audio
     * and apply empty views show only when there is no key and the list is empty; the shared
     * search-empty view shows when a key matched nothing. Example: key "li" on page 1 with two
     * audio entries, one of which hits, gives a one-item result and both empty views hidden.
     */
    private void refreshUiWithSearch() {
        LogUtil.i(TAG, "refreshUiWithSearch, tab:", mCurrentTab, ", text:", mSearchText);
        boolean noKey = TextUtils.isEmpty(mSearchText);
        ArrayList<IParticipant> result = null;
        if (mCurrentTab == 0) {
            if (noKey) {
                mAllAdapter.changeData(getAllList());
            } else {
                result = new ArrayList<>();
                for (Customer customer : getAllList()) {
                    if (customer.searchHit(mSearchText)) {
                        result.add(customer);
                    }
                }
                mAllAdapter.changeData(result);
            }
            mAllAdapter.notifyDataSetChanged();
        } else if (mCurrentTab == 1) {
            if (noKey) {
                mAudioAdapter.changeData(mAudioList);
            } else {
                result = new ArrayList<>();
                for (Customer customer : mAudioList) {
                    if (customer.searchHit(mSearchText)) {
                        result.add(customer);
                    }
                }
                mAudioAdapter.changeData(result);
            }
            mAudioAdapter.notifyDataSetChanged();
            mAudioEmptyRl.setVisibility(noKey && mAudioList.size() <= 0 ? View.VISIBLE : View.GONE);
        } else if (mCurrentTab == 2) {
            if (noKey) {
                mApplyAdapter.changeData(mApplyList);
            } else {
                result = new ArrayList<>();
                for (ControlApply applier : mApplyList) {
                    if (applier.searchHit(mSearchText)) {
                        result.add(applier);
                    }
                }
                mApplyAdapter.changeData(result);
            }
            mApplyAdapter.notifyDataSetChanged();
            mApplyEmptyRl.setVisibility(noKey && mApplyList.size() <= 0 ? View.VISIBLE : View.GONE);
        }
        //list to be empty after searching
        boolean empty = !noKey && (result == null || result.size() == 0);
        mSearchEmptyRl.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    public void showApplyUnread(boolean unread) {
        LogUtil.d(TAG, "showApplyUnread, show:", unread);
        mRedIv.setVisibility(unread ? View.VISIBLE : View.GONE);
    }

    /**
     * Gaining focus on a tab sets mCurrentTab, scrolls that list to the top, marks only that tab
     * selected, clears the search box and shows only that page. Showing the apply page clears the
     * red dot. Losing focus does nothing, so the tab stays selected while focus moves into its
     * list.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (hasFocus) {
            if (id == R.id.fb_tab_all) {
                mCurrentTab = 0;
                mAllRv.scrollToPosition(0);
            } else if (id == R.id.fb_tab_unmute) {
                mCurrentTab = 1;
                mAudioRv.scrollToPosition(0);
            } else if (id == R.id.fb_tab_apply) {
                mCurrentTab = 2;
                mApplyRv.scrollToPosition(0);
                showApplyUnread(false);
            }
            mTabAllFb.setSelected(id == R.id.fb_tab_all);
            mTabApplyFb.setSelected(id == R.id.fb_tab_apply);
            mTabUnmuteFb.setSelected(id == R.id.fb_tab_unmute);
            mSearchEt.setText("");//切换分页时，清除搜索内容
            //第三页是参会申请显示区域扩大
            mButtonCl.setVisibility(mCurrentTab == 2 ? View.GONE : View.VISIBLE);
            mLayoutAll.setVisibility(mCurrentTab == 0 ? View.VISIBLE : View.GONE);
            mLayoutApply.setVisibility(mCurrentTab == 2 ? View.VISIBLE : View.GONE);
            mLayoutAudio.setVisibility(mCurrentTab == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Writes an entry count into a tab label: index 0 uses the full list, 1 the audio list, and
     * any other index the apply list.
     */
    public void setPageTitle(int index) {
        if (index == 0) {
            mTabAllFb.setText(mContext.getString(R.string.participant_tab_all_tv, getAllList().size()));
        } else if (index == 1) {
            mTabUnmuteFb.setText(mContext.getString(R.string.participant_tab_audio_tv, mAudioList.size()));
        } else {
            mTabApplyFb.setText(mContext.getString(R.string.participant_tab_apply_tv, mApplyList.size()));
        }
    }

    /**
     * Posted to the all tab's queue, so it runs after work already queued on that view. For
     * authorized viewers, focusing a tab switches the page through onFocusChange. For others,
     * focus goes to the search box, which is cleared. With all requested and page 0 current, the
     * list's remembered focus position is reset to the first row.
     */
    public void showFirstPager(boolean all) {
        mTabAllFb.post(() -> {
            if (mAuthorized) {
                if (all) {
                    mTabAllFb.requestFocus();
                } else {
                    mTabApplyFb.requestFocus();
                    mApplyRv.scrollToPosition(0);
                    showApplyUnread(false);
                }
            } else {
                mSearchEt.requestFocus();
                mSearchEt.setText("");
            }
            if (all && mCurrentTab == 0) {
                mAllRv.setCurrentFocusPosition(0);
            }
        });
    }

    /**
     * Avatar tints, indexed in ParticipantHolder.onBind by customer.color % 4, so the index only
     * ever reaches the first four entries.
     */
    public static final int[] HEAD_COLORS = new int[]{
            R.color.color_76aaff,
            R.color.color_5fcb92,
            R.color.color_76aaff,
            R.color.color_7d63ee
    };

    /**
     * Picks the icons in rising priority: unconnected by default, the off icon if the device can
     * be opened, the on icon if it is on. For example, a camera that is on but reports
     * canOpenCamera false still gets the on icon, because the later check wins. An attendee's mic
     * never shows the on icon. Authorized viewers get both icons hidden on attendee rows; other
     * viewers still see them.
     */
    public static void setParticipantItemUi(Customer customer, ImageView iv_mic, ImageView iv_camera, boolean authorized) {
        int res_camera = R.drawable.icon_camera_unconnect, res_mic = R.drawable.icon_mic_unconnect;
        if (customer.canOpenCamera()) {
            res_camera = R.drawable.ic_menu_camera_off;
        }
        if (customer.canOpenMic()) {
            res_mic = R.drawable.ic_menu_mic_off;
        }
        if (customer.cameraOn()) {
            res_camera = R.drawable.ic_menu_camera_on;
        }
        if (customer.micOn() && !customer.isAttendee()) {
            res_mic = R.drawable.ic_menu_mic_on;
        }
        iv_camera.setImageResource(res_camera);
        iv_mic.setImageResource(res_mic);
        boolean attendee = false;
        if (authorized && customer.isAttendee()) {
            attendee = true;
        }
        iv_camera.setVisibility(attendee ? View.GONE : View.VISIBLE);
        iv_mic.setVisibility(attendee ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.fb_all_mute || i == R.id.fb_relieve_mute) {
            boolean isMuteAll = v.getId() == R.id.fb_all_mute;
            // Mute-all and unmute-all share one confirm dialog. Its callback sends the
            // meeting-right code picked by its muteAll result, with "1" or "0" taken from its
            // exception flag.
            new MuteConfirmDialog(mMeetingActivity, isMuteAll, getConferenceModel().allowOpenMic()) {
                @Override
                public void onAction(boolean exception, boolean muteAll) {
                    ParticipantDialog.this.getConferenceManager().manageMeetingRight(muteAll ? "010901" : "010900", exception ? "1" : "0");
                    ToastUtil.showTV(muteAll ? R.string.local_all_mute : R.string.local_all_unmute);
                }
            }.show();
        } else if (i == R.id.fb_more) {
            showMoreWindow();
        } else if (i == R.id.root_view) {
            if (mMenuRl.getVisibility() == View.VISIBLE) {
                closeMenuWindow();
            }
        } else if (i == R.id.fb_retrieve) {//取回主持人
            // Acts for the local user's ids; nothing is sent if the activity has no local
            // customer.
            Customer customer = mMeetingActivity.mLocal.mCustomer;
            if (customer == null) {
                return;
            }
            int customerId = customer.getCustomerId();
            int deviceType = customer.getDeviceType();
            String deviceId = customer.getDeviceId();
            getConferenceManager().manageUserRight("020100", "1", customerId, deviceType, deviceId);
        } else if (i == R.id.fb_mic) {
            // The header mic button acts on the local user through clickMic, so it may send a
            // speak apply instead of toggling.
            clickMic(mMeetingActivity.mLocal.mCustomer);
        }
    }

    /**
     * Back first closes a visible inline panel; only when none is visible does it fall through to
     * the base behavior.
     */
    @Override
    public void onBackPressed() {
        if (mMenuRl.getVisibility() == View.VISIBLE) {
            closeMenuWindow();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Same rule as onBackPressed, for the base dialog's own back action.
     */
    @Override
    public void onBack() {
        if (mMenuRl.getVisibility() == View.VISIBLE) {
            closeMenuWindow();
        } else {
            super.onBack();
        }
    }

    @Override
    protected boolean showBack() {
        return true;
    }

    /**
     * One adapter class serves all three pages. Its list holds Customers on pages 0 and 1 and
     * ControlApplies on page 2, and the holder picks the row layout by type. changeData swaps the
     * list reference without copying it.
     */
    class ParticipantAdapter extends RecyclerView.Adapter<ParticipantHolder> {
        private List<? extends IParticipant> mList;

        public ParticipantAdapter(List<? extends IParticipant> list) {
            this.mList = list;
        }

        public void changeData(@NonNull List<? extends IParticipant> list) {
            mList = list;
            notifyDataSetChanged();
        }

        public List<? extends IParticipant> getList() {
            return mList;
        }

        @NonNull
        @Override
        public ParticipantHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_participant, parent, false);
            return new ParticipantHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ParticipantHolder holder, int position) {
            holder.onBind(mList.get(position));
        }

        /**
         * Payloads get no special handling; every bind, partial or not, rebinds the whole row.
         */
        @Override
        public void onBindViewHolder(@NonNull ParticipantHolder holder, int position, List payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                LogUtil.d(TAG, "onBindViewHolder:", position, ", payload:", payloads);
                holder.onBind(mList.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Row for either a Customer or a ControlApply. mCustomer is set in both cases, taken from the
     * apply's user on application rows, so icon, name and menu code can rely on it. mApply is
     * assigned only on application rows.
     */
    class ParticipantHolder extends RecyclerView.ViewHolder {

        Customer mCustomer;
        ControlApply mApply;

        HeadCircleView mHeaderHc;
        TextView mNickTv;
        TextView mRoleTv;
        ImageView mMicIv;
        ImageView mCameraIv;
        ImageView mMoreIv;

        FocusButton mAgreeBt;
        FocusButton mRejectBt;

        RelativeLayout mParentRl;

        LinearLayout mOptions;
        LinearLayout mApplyBtns;

        public ParticipantHolder(@NonNull View itemView) {
            super(itemView);
            mHeaderHc = itemView.findViewById(R.id.hc_header);
            mNickTv = itemView.findViewById(R.id.tv_nick);
            mRoleTv = itemView.findViewById(R.id.tv_role);
            mMicIv = itemView.findViewById(R.id.iv_mic);
            mCameraIv = itemView.findViewById(R.id.iv_camera);
            mMoreIv = itemView.findViewById(R.id.iv_more);
            mAgreeBt = itemView.findViewById(R.id.fb_agree);
            mRejectBt = itemView.findViewById(R.id.fb_reject);
            mParentRl = itemView.findViewById(R.id.rl_participant_item);
            mOptions = itemView.findViewById(R.id.ll_options);
            mApplyBtns = itemView.findViewById(R.id.ll_apply_bt);
            mAgreeBt.setOnClickListener(v -> handleApply(true));
            mRejectBt.setOnClickListener(v -> handleApply(false));
            // Left from the agree button goes back to the apply tab; other keys keep default
            // handling.
            mAgreeBt.setOnKeyListener((view, keyCode, keyEvent) -> {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        tabRequestFocus();
                        return true;
                    }
                }
                return false;
            });
            // Customer rows use mKeyListener: Left goes to the tab, and Right opens the menu.
            mParentRl.setOnKeyListener(mKeyListener);
            // Clicking a row opens its menu. For unauthorized viewers, the row previously at mPos
            // is unselected first, and the clicked row is marked selected to show which row the
            // inline panel belongs to. A participant with no entries makes the row shake instead.
            mParentRl.setOnClickListener(view -> {
                if (mPos != -1 && !mAuthorized) {
                    ParticipantHolder holder = ((ParticipantHolder) getCurrentRv().findViewHolderForAdapterPosition(mPos));
                    if (holder != null) {
                        holder.mParentRl.setSelected(false);
                    }
                }
                LogUtil.i(TAG, "setOnClickListener pos:", getAdapterPosition());
                if (!showMenuWindow(view, mCustomer)) {
                    ViewUtil.shakeHorizontal(view);
                } else if (!mAuthorized) {
                    view.setSelected(true);
                }
            });
            mParentRl.setOnFocusChangeListener((view, hasFocus) -> onFocus(hasFocus));
        }

        /**
         * Customer rows show the mic and camera options and take focus as a whole, with children
         * blocked. Application rows show agree and reject and let those buttons take focus instead
         * of the row.
         */
        void onBind(IParticipant participant) {
            boolean isCustomer = participant instanceof Customer;
            mOptions.setVisibility(isCustomer ? View.VISIBLE : View.GONE);
            mApplyBtns.setVisibility(isCustomer ? View.GONE : View.VISIBLE);
            //申请列表不能获得焦点
            mParentRl.setFocusable(isCustomer);
            mParentRl.setDescendantFocusability(isCustomer ? ViewGroup.FOCUS_BLOCK_DESCENDANTS : ViewGroup.FOCUS_AFTER_DESCENDANTS);
            if (isCustomer) {
                mCustomer = (Customer) participant;
                setParticipantItemUi(mCustomer, mMicIv, mCameraIv, mAuthorized);
            } else {
                mApply = (ControlApply) participant;
                mCustomer = (Customer) mApply.user;
            }
            // The tag holds the customer so mKeyListener, which only receives the view, can open
            // the right menu.
            itemView.setTag(mCustomer);
            mHeaderHc.setCircleTint(getColor(HEAD_COLORS[mCustomer.color % 4]));
            ViewUtil.setEmojiCompatText(mHeaderHc, CommonUtils.getNickNameInitial(participant.getName()));
            ViewUtil.setEmojiCompatText(mNickTv, participant.getName());
            // Role text is shown for authorized customers, for the local user, for every row when
            // an authorized viewer has attendees, and for every application row. Otherwise it is
            // empty and stays hidden unless the phone-call suffix adds text.
            boolean isSelf = mCustomer.isLocalUser();
            boolean asManager = mHasAttendee && mAuthorized;
            String role = (mCustomer.isAuthorized() || isSelf || asManager || !isCustomer) ? participant.getContent() : "";
            if (mCustomer.isInPhone) {
                role += mRoleTv.getResources().getString(R.string.during_phone_call);
            }
            mRoleTv.setText(role);
            mRoleTv.setVisibility(!TextUtils.isEmpty(mRoleTv.getText()) ? View.VISIBLE : View.GONE);
            // hasMenuEntries decides the more icon; INVISIBLE keeps its layout space when there
            // are no entries.
            mMoreIv.setVisibility(hasMenuEntries(mCustomer) ? View.VISIBLE : View.INVISIBLE);

            // Listeners are replaced on every bind so they act on this bind's customer. The local
            // user's own device goes through the activity; others' devices are toggled only with
            // rights, and without rights a toast is shown.
            mMicIv.setOnClickListener(view -> {
                if (mCustomer.isLocalUser()) {
                    mMeetingActivity.onClick("mic");
                } else if (mAuthorized) {
                    mMicIv.post(() -> clickMic(mCustomer));
                } else {
                    ToastUtil.showTV(R.string.unauthorized_open_other_mic);
                }
            });
            mCameraIv.setOnClickListener(view -> {
                if (mCustomer.isLocalUser()) {
                    mMeetingActivity.onClick("camera");
                } else if (mAuthorized) {
                    mMicIv.post(() -> clickCamera(mCustomer));
                } else {
                    ToastUtil.showTV(R.string.unauthorized_open_other_camera);
                }
            });
            // Rebinding recolors the icons for the current focus, and onFocus also rebuilds the
            // menu data when the row is focused.
            if (isCustomer) {
                onFocus(mParentRl.hasFocus());
            }
        }

        /**
         * Colors the row by focus: the accent color when focused unless the laser gray theme is
         * on, white otherwise. An unconnected device swaps to an untinted selected or plain
         * drawable; connected devices are tinted. Nothing happens while the menu dialog is
         * showing, so rows rebinding behind the dialog cannot retarget mMenuCustomer.
         */
        void onFocus(boolean focus) {
            if (mMenudialog != null && mMenudialog.isShowing()) {
                return;
            }
            int pos = getAdapterPosition();
            LogUtil.d(TAG, "onFocus pos:", pos, "  mPos", mPos);
            int position = mPos;
            boolean useLaserGray = TvUtil.useLaserGrayTheme();
            int colorId = focus && !useLaserGray ? R.color.color_047e8d : R.color.white;
            mNickTv.setTextColor(getColor(colorId));
            mRoleTv.setTextColor(getColor(colorId));
            if (mOptions.getVisibility() == View.VISIBLE) {
                boolean unconnectCamera = !mCustomer.cameraOn() && !mCustomer.canOpenCamera();
                boolean unconnectMic = !mCustomer.micOn() && !mCustomer.canOpenMic();
                if (unconnectCamera) {
                    mCameraIv.clearColorFilter();
                    mCameraIv.setImageResource(focus ?
                            R.drawable.icon_camera_unconnect_select : R.drawable.icon_camera_unconnect);
                } else {
                    mCameraIv.setColorFilter(getColor(colorId), PorterDuff.Mode.SRC_IN);
                }
                if (unconnectMic) {
                    mMicIv.clearColorFilter();
                    mMicIv.setImageResource(focus ?
                            R.drawable.icon_mic_unconnect_select : R.drawable.icon_mic_unconnect);
                } else {
                    mMicIv.setColorFilter(getColor(colorId), PorterDuff.Mode.SRC_IN);
                }
                mMoreIv.setColorFilter(getColor(colorId), PorterDuff.Mode.SRC_IN);
            }

            // Focusing a row rebuilds mMenu for it, which also retargets mMenuCustomer and
            // refreshes the inline panel's list.
            if (focus) {
                refreshMenuData(mCustomer);
            }
        }

        /**
         * Answers the apply with the response code for its type and the agree flag. Agreeing to a
         * cloud recording apply sends nothing here; the activity's record-mode dialog receives the
         * request id instead. A type matched by none of the branches sends nothing.
         */
        private void handleApply(boolean agree) {
            LogUtil.d(TAG, "handleApply:", agree, ", apply:", mApply);
            if (mApply == null) {
                return;
            }
            if (mApply.type == ControlApply.Type.RECORD) {
                getConferenceManager().responseApply("040200", mApply.requestId, agree);
            } else if (mApply.type == ControlApply.Type.SHARE) {
                getConferenceManager().responseApply("040300", mApply.requestId, agree);
            } else if (mApply.type == ControlApply.Type.AUDIO) {//申请说话
                getConferenceManager().responseApply("040400", mApply.requestId, agree);
            } else if (mApply.type == ControlApply.Type.CAMERA) {//申请开摄像头
                getConferenceManager().responseApply("040500", mApply.requestId, agree);
            } else if (mApply.type == ControlApply.Type.CLOUDRECORD) {
                if (agree){
                    //同意时先选择录制方式
                    mMeetingActivity.showSelectRecordModeDialog(mApply.requestId);
                }else {
                    getConferenceManager().responseApply("040600", mApply.requestId, agree);
                }
            }

            // Every answered apply, whatever its type, is removed from the model and reloaded at
            // once, without waiting for a ControlApply.Remove event.
            getConferenceModel().getApplyList().remove(mApply);
            refreshApply();
        }
    }

    /**
     * Adapter for the inline panel; its rows are the ids in mMenu.
     */
    class ParticipantMenuAdapter extends RecyclerView.Adapter<ParticipantMenuHolder> {

        ParticipantMenuAdapter() {
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public ParticipantMenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_customer_menu, parent, false);
            return new ParticipantMenuHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ParticipantMenuHolder holder, int position) {
            holder.onBind(mMenu.get(position));
        }

        @Override
        public int getItemCount() {
            return mMenu.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Shared by the inline panel and the more popup. Each button's tag is its Menu id, which
     * mMenuClickListener reads back.
     */
    class ParticipantMenuHolder extends RecyclerView.ViewHolder {

        FocusButton mButton;

        public ParticipantMenuHolder(@NonNull View view) {
            super(view);
            mButton = view.findViewById(R.id.fb_mute_title);
        }

        /**
         * Labels are read from mMenuCustomer at bind time, so the list has to be notified again
         * after mMenuCustomer changes; refreshMenuData does this.
         */
        void onBind(Integer menu) {
            mButton.setCanViewSize(false);
            mButton.setTag(menu);
            mButton.setOnClickListener(mMenuClickListener);
            Customer customer = mMenuCustomer;
            switch (menu) {
                // For the local user with mic off, && binds tighter than ||, so being an attendee
                // alone gives the apply label. Otherwise the apply label needs both no rights and
                // a meeting that disallows opening. Other users with mic off get the plain open
                // label.
                case Menu.MIC:
                    if (customer.micOn()) {
                        mButton.setText(R.string.more_opt_close_mic);
                    } else if (customer.isLocalUser()) {
                        boolean applyAudio = customer.isAttendee() || !customer.isAuthorized()
                                && !getConferenceModel().allowOpenMic();
                        mButton.setText(applyAudio ? R.string.apply_type_audio : R.string.more_opt_open_mic_l);
                    } else {
                        mButton.setText(R.string.more_opt_open_mic);
                    }
                    break;
                // The apply label appears only for a local guest whose camera is off while the
                // meeting disallows opening cameras.
                case Menu.CAMERA:
                    if (customer.cameraOn()) {
                        mButton.setText(R.string.camera_close);
                    } else if (customer.isLocalUser() && customer.isGuest() && !getConferenceModel().isAllowOpenCamera()) {
                        mButton.setText(R.string.apply_type_video);
                    } else {
                        mButton.setText(R.string.camera_open);
                    }
                    break;
                case Menu.TRANSFER_HOST:
                    mButton.setText(R.string.rights_transfer);
                    break;
                case Menu.SET_ADMIN:
                    mButton.setText(customer.isAdmin() ? R.string.remove_manager : R.string.rights_manager);
                    break;
                case Menu.CHANGE_NAME:
                    mButton.setText(R.string.modify_name);
                    break;
                case Menu.ALL_ENLARGE:
                    mButton.setText(R.string.rights_focus_video);
                    break;
                case Menu.KICK_OUT:
                    mButton.setText(R.string.rights_exit);
                    break;
                case Menu.CLOSE_ALL_ENLARGE:
                    mButton.setText(R.string.cancel_focus_video);
                    break;
                case Menu.SET_ATTENDEE:
                    mButton.setText(customer.isAttendee() ? R.string.rights_guest : R.string.rights_attendee);
                    break;
                case Menu.CLOSE_ALL_CAMERA:
                    mButton.setText(R.string.all_customer_close_camera);
                    break;
                case Menu.OPEN_ALL_CAMERA:
                    mButton.setText(R.string.all_customer_open_camera);
                    break;
                case Menu.ENLARGE:
                    mButton.setText(R.string.rights_select_video);
                    break;
                case Menu.CLOSE_ENLARGE:
                    mButton.setText(R.string.cancel_select_video);
                    break;
                case Menu.TAKE_BACK_HOST:
                    mButton.setText(R.string.restore_host);
                    break;
            }
            // Left in any menu list closes the per-participant menu.
            mButton.setOnKeyListener(onMenuKeyListener);
        }
    }

    /**
     * popup_more小窗口中用
     */
    class MoreMenuAdapter extends RecyclerView.Adapter<ParticipantMenuHolder> {

        MoreMenuAdapter() {
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public ParticipantMenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_customer_menu, parent, false);
            return new ParticipantMenuHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ParticipantMenuHolder holder, int position) {
            holder.onBind(mMoreMenu.get(position));
        }

        @Override
        public int getItemCount() {
            return mMoreMenu.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }


    /**
     * Left returns to the current tab. Right opens the row's menu for the customer in the view's
     * tag: a row with no entries shakes, and for unauthorized viewers the row is marked selected.
     * Both keys are consumed even when no menu opens.
     */
    private View.OnKeyListener mKeyListener = (view, keyCode, keyEvent) -> {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                tabRequestFocus();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (!showMenuWindow(view, (Customer) view.getTag())) {
                    ViewUtil.shakeHorizontal(view);
                } else if (!mAuthorized) {
                    view.setSelected(true);
                }
                return true;
            }
        }
        return false;
    };

    /**
     * Focusing the current tab runs onFocusChange again, which also clears the search text.
     */
    private void tabRequestFocus() {
        if (mAuthorized) {//非授权用户tab不可用
            if (mCurrentTab == 0) {
                mTabAllFb.requestFocus();
            } else if (mCurrentTab == 1) {
                mTabUnmuteFb.requestFocus();
            } else if (mCurrentTab == 2) {
                mTabApplyFb.requestFocus();
            }
        }
    }

    private static final int MENU_CLOSE = -1;

    /**
     * Closes whichever menu is showing. With rights, the dialog is dismissed, and its dismiss
     * listener returns focus to the row and resets mPos. Without rights, the panel is marked as
     * closing; a post to the list then unselects and focuses the row at mPos and resets it to -1.
     * The panel hides 100 ms later and the flag clears, and calls during that window do nothing.
     */
    private void closeMenuWindow() {
        LogUtil.i(TAG, "closeMenuWindow mPos:", mPos);
        if (mAuthorized) {
            if (mMenudialog != null && mMenudialog.isShowing()) {
                mMenudialog.dismiss();
            }
        } else {
            LogUtil.i(TAG, "closeMenuWindow visi:", mMenuRl.getVisibility(), ", mClosingMenu:", mClosingMenu);
            if (mMenuRl.getVisibility() == View.VISIBLE && !mClosingMenu) {
                mClosingMenu = true;
                if (mPos != -1) {
                    getCurrentRv().post(() -> {
                        ParticipantHolder holder = ((ParticipantHolder) getCurrentRv().findViewHolderForAdapterPosition(mPos));
                        if (holder != null) {
                            holder.mParentRl.setSelected(false);
                            holder.mParentRl.requestFocus();
                        }
                        mPos = -1;
                    });
                }
                mMenuRl.postDelayed(() -> {
                    mMenuRl.setVisibility(View.INVISIBLE);
                    mClosingMenu = false;
                }, 100L);
            }
        }
    }

    /**
     * 绘制右键菜单弹窗
     */
    private boolean showMenuWindow(View view, Customer customer) {
        mPos = getCustomerList().indexOf(customer);
        LogUtil.i(TAG, "showMenuWindow  mPos :", mPos);
        //调整菜单位置
        if (!mAuthorized) {
            setMenuLocation(view);
        }
        boolean enable = refreshMenuData(customer);
        if (enable) {
            mSearchEt.post(() -> {
                if (mAuthorized) {
                    showMenuDialog();
                } else {
                    mMenuRl.postDelayed(() -> {
                        //延时期间授权状态可能已变化
                        if (mAuthorized) {
                            showMenuDialog();
                        } else {
                            mMenuRl.setVisibility(View.VISIBLE);
                            mMenuRv.requestFocus();
                        }
                    }, 150L);
                }
            });

        } else {
            mMenuRl.setVisibility(View.INVISIBLE);
            mPos = -1;
        }
        return enable;
    }

    /**
     * Places the inline panel by the row's position in the window. A row whose top is below
     * mid-screen anchors the panel to the parent bottom with a bottom margin of screen height
     * minus row top minus px_90. Otherwise the row top becomes the top margin. Example: on a 1080
     * px screen, a row at 700 is bottom-anchored with margin 380 − px_90, while a row at 300 gets
     * top margin 300. px_8 is the left margin in both cases.
     */
    private void setMenuLocation(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int showHeight = location[1];
        int height = mContext.getResources().getDisplayMetrics().heightPixels;
        int top1 = getCurrentRv().getTop();
        int bottom = getCurrentRv().getBottom();
        int top = mContext.getResources().getDimensionPixelSize(R.dimen.px_8);
        int distance = mContext.getResources().getDimensionPixelSize(R.dimen.px_90);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMenuRl.getLayoutParams();
        if (showHeight > height / 2) {
            int bottom1 = view.getBottom();
            LogUtil.i(TAG, " setMenuLocation", " height:", height, "  top1:", top1, "  bottom", bottom1, " bottom1", bottom);
            params.setMargins(top, 0, 0, height - showHeight - distance);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            params.setMargins(top, showHeight, 0, getContext().getResources().getDimensionPixelSize(R.dimen.px_20));
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//非调整的添加的位置，恢复原状
        }
        mMenuRl.setLayoutParams(params);

    }

    /**
     * Creates one menu dialog lazily and reuses it; its dismiss listener, set once, returns focus
     * to the row at mPos and resets mPos. The dialog is shown before refreshList fills it with
     * mMenuCustomer and mMenu, and focus then moves into it.
     */
    public void showMenuDialog() {
        if (mMenudialog == null) {
            mMenudialog = new ParticipantMenuDialog(getContext(), mMenuClickListener);
            mMenudialog.setOnDismissListener(dialog -> {
                if (mPos != -1) {
                    View view = getCurrentRv().getLayoutManager().findViewByPosition(mPos);
                    if (view != null) {
                        view.requestFocus();
                    }
                    mPos = -1;
                }
            });
        }
        mMenudialog.show();
        mMenudialog.refreshList(mMenuCustomer, mMenu);
        mMenudialog.requestFocus();
    }

    /**
     * 参会人列表右键菜单内容数据
     */
    private boolean refreshMenuData(Customer customer) {
        LogUtil.i(TAG, "refreshMenuData, customer:", customer);
        mMenuCustomer = customer;
        mMenu.clear();
        boolean isSelf = customer.isLocalUser();
        boolean cameraOn = customer.cameraOn();
        if (mAuthorized || isSelf) {
            mMenu.add(Menu.MIC);
            if (!customer.isAttendee() || customer.isLocalUser()) {
                mMenu.add(Menu.CAMERA);
            }
        }
        if (mAuthorized) {
            if (getConferenceManager().getLocalUser().isHost() && !isSelf) {
                mMenu.add(Menu.TRANSFER_HOST);
                // The SET_ADMIN entry is offered only when getRole() is not Customer.Role.ADMIN.
                if (customer.getRole() != Customer.Role.ADMIN) {
                    mMenu.add(Menu.SET_ADMIN);
                }
            }
            // The attendee toggle is offered only for an unauthorized other user while attendees
            // exist, and only if that user is neither sharing nor focused. mMenuClickListener
            // rechecks the last two at click time.
            if (!customer.isAuthorized() && !isSelf && mHasAttendee
                    && !getConferenceModel().isShareBy(customer.getRtcUserId())
                    && !customer.isFocus()
            ) {
                mMenu.add(Menu.SET_ATTENDEE);
            }
        }
        if (mAuthorized || isSelf) {
            mMenu.add(Menu.CHANGE_NAME);
        }
        // allowBoard is true only when no board share user id is set, and every enlarge-type entry
        // requires it.
        boolean allowBoard = TextUtils.isEmpty(getConferenceModel().getBoardShareUserId());
        if (mAuthorized && !mMeetingActivity.isVr()) {
            if (cameraOn && !mMeetingActivity.isShareMode() && allowBoard && !customer.isFocus() && !mMeetingActivity.isPolling()) {
                mMenu.add(Menu.ALL_ENLARGE);
            }
            if (customer.isFocus() && !mMeetingActivity.isShareMode() && allowBoard) {
                mMenu.add(Menu.CLOSE_ALL_ENLARGE);
            }
        }
        // This entry needs no rights, so it is one of the few an unauthorized viewer can get for
        // someone else.
        if (cameraOn && mMeetingActivity.canFocusTa(customer) && !mMeetingActivity.isFocusMode()
                && allowBoard && !customer.isLookHim() && !mMeetingActivity.isVr() && ! mMeetingActivity.isPolling()) {
            mMenu.add(Menu.ENLARGE);
        }
        if (customer.isLookHim() && !mMeetingActivity.isShareMode() && allowBoard) {
            mMenu.add(Menu.CLOSE_ENLARGE);
        }
        if (mAuthorized && !isSelf && !customer.isHost()) {
            mMenu.add(Menu.KICK_OUT);
        }

        LogUtil.i(TAG, "refreshMenuData, customer:", mMenuCustomer, " for ", mMenu);
        // Example: an unauthorized viewer opening another user whose camera is off and who is not
        // looked at gets an empty list, so false is returned, and the caller shakes the row or
        // closes the menu.
        if (mMenu.size() > 0) {
            if (mMenudialog != null && mMenudialog.isShowing()) {
                mMenudialog.refreshList(mMenuCustomer, mMenu);
            }
            mMenuRv.getAdapter().notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Predicts, without building the list, whether refreshMenuData would produce any entry. For an
     * unauthorized viewer of another person, only the CLOSE_ENLARGE (canCloseEnlarge) and ENLARGE
     * (canEnlarge) conditions can add entries. Any change to those conditions in refreshMenuData has
     * to be mirrored here, or the more icon will disagree with the menu.
     */
    private boolean hasMenuEntries(Customer customer) {
        boolean isSelf = customer.isLocalUser();
        boolean cameraOn = customer.cameraOn();
        boolean allowBoard = TextUtils.isEmpty(getConferenceModel().getBoardShareUserId());
        boolean canCloseEnlarge = customer.isLookHim() && !mMeetingActivity.isShareMode() && allowBoard;
        boolean canEnlarge = cameraOn && mMeetingActivity.canFocusTa(customer) && !mMeetingActivity.isFocusMode()
                && !customer.isLookHim() && allowBoard && !mMeetingActivity.isVr() && ! mMeetingActivity.isPolling();
        return mAuthorized || isSelf || canEnlarge || canCloseEnlarge;
    }

    /**
     * Left closes the per-participant menu through closeMenuWindow; other keys keep default
     * handling.
     */
    View.OnKeyListener onMenuKeyListener = (view, keyCode, keyEvent) -> {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                closeMenuWindow();
                return true;
            }
        }
        return false;
    };

    /**
     * One click handler for the inline panel, the menu dialog and the more popup. It acts on
     * mMenuCustomer, except for the three more-popup entries, which act on the local user. Most
     * entries send a user or meeting right code with the target's customer id, device type and
     * device id. The activity hears every option through onParticipantOption, unless the layout
     * lock makes an enlarge entry return early with a toast.
     */
    private View.OnClickListener mMenuClickListener = view -> {
        int menu = (int) view.getTag();
        Customer customer = mMenuCustomer;
        ConferenceManager conferenceManager = getConferenceManager();
        if (menu == Menu.CLOSE_ALL_CAMERA || menu == Menu.OPEN_ALL_CAMERA || menu == Menu.TAKE_BACK_HOST) {
            customer = conferenceManager.getLocalUser();
        }
        LogUtil.i(TAG, "mMenuClickListener menu:", menu, "customer:", customer.getMeetingNickName());
        int customerId = customer.getCustomerId();
        int deviceType = customer.getDeviceType();
        String deviceId = customer.getDeviceId();
        TextView textView = view.findViewById(R.id.fb_mute_title);
        switch (menu) {
            case Menu.MIC:
                clickMic(customer);
                break;
            case Menu.CAMERA:
                clickCamera(customer);
                break;
            // Rights changes close the menu after sending; the mic, camera, rename and enlarge
            // entries leave it open.
            case Menu.TRANSFER_HOST:
                conferenceManager.manageUserRight("020100", "0", customerId, deviceType, deviceId);
                closeMenuWindow();
                break;
            case Menu.SET_ADMIN:
                conferenceManager.manageUserRight(customer.isAdmin() ? "020102" : "020101", "1", customerId, deviceType, deviceId);
                closeMenuWindow();
                break;
            case Menu.CHANGE_NAME:
                showChangeNameDialog();
                break;
            case Menu.KICK_OUT:
                conferenceManager.manageUserRight("020500", "1", customerId, deviceType, deviceId);
                closeMenuWindow();
                break;
            case Menu.SET_ATTENDEE:
                // The state may have changed since refreshMenuData offered the entry, so sharing
                // and focus are checked again before sending.
                if (getConferenceModel().isShareBy(customer.getRtcUserId()) || customer.isFocus()) {
                    ToastUtil.showTV(R.string.cannot_attendee);
                } else {
                    conferenceManager.manageUserRight(customer.isAttendee() ? "021001" : "021000", "1", customer.getCustomerId(), customer.getDeviceType(), customer.getDeviceId());
                    closeMenuWindow();
                }
                break;
            case Menu.ALL_ENLARGE:
                if (mMeetingActivity.isLayoutLock()) {
                    ToastUtil.showTV(R.string.poll_ctrl_not_support_all_look_him);
                    return;
                }
                conferenceManager.setFocusMeetingRight("020701", "", customerId, deviceType, deviceId);
                ToastUtil.showTV(R.string.focus_video_tip);
                break;
            case Menu.CLOSE_ALL_ENLARGE:
                conferenceManager.setFocusMeetingRight("020700", "", customerId, deviceType, deviceId);
                ToastUtil.showTV(R.string.cancel_focus_video_tip);
                break;
            case Menu.CLOSE_ALL_CAMERA:
                conferenceManager.manageMeetingRight("010910", "");
                ToastUtil.showTV(R.string.has_send_all_close_camera_apply);
                closeMoreWindow();
                break;
            case Menu.OPEN_ALL_CAMERA:
                conferenceManager.manageMeetingRight("010911", "");
                ToastUtil.showTV(R.string.has_send_all_open_camera_apply);
                closeMoreWindow();
                break;
            case Menu.TAKE_BACK_HOST:
                // Take-back reuses the retrieve button's click handler, which sends the request
                // for the local user.
                mRetrieveFb.performClick();
                break;
            // Both entries toggle through showLookHim, and the current isLookHim picks the toast.
            // The layout lock blocks only the turning-on direction.
            case Menu.ENLARGE:
            case Menu.CLOSE_ENLARGE:
                boolean enlarge = customer.isLookHim();
                if (!enlarge && mMeetingActivity.isLayoutLock()) {
                    ToastUtil.showTV(R.string.poll_ctrl_not_support_lock_him);
                    return;
                }
                mMeetingActivity.showLookHim(customer);
                ToastUtil.showTV(enlarge ? R.string.cancel_select_video_tip : R.string.select_video_tip);
                break;
        }
        mMeetingActivity.onParticipantOption(menu);
    };

    /**
     * Captures mMenuCustomer when the dialog opens, so a later retarget does not change who is
     * renamed. The local user is renamed through applyChangeUserInfo; others through a user-right
     * request whose value is the new name. The dialog is reused with its callback replaced each
     * time, and the name is filled in after show.
     */
    public void showChangeNameDialog() {
        Customer customer = mMenuCustomer;
        if (mChangeNameDialog == null) {
            mChangeNameDialog = new ChangeNameDialog(getContext());
        }
        mChangeNameDialog.setmCallback(newName -> {
            if (customer.isLocalUser()) {
                getConferenceManager().applyChangeUserInfo("030100", newName);
            } else {
                int customerId = customer.getCustomerId();
                int deviceType = customer.getDeviceType();
                String deviceId = customer.getDeviceId();
                getConferenceManager().manageUserRight("020600", newName, customerId, deviceType, deviceId);
            }
            closeMenuWindow();
        });
        mChangeNameDialog.show();
        mChangeNameDialog.setName(customer.getMeetingNickName());
    }

    /**
     * Toggles a camera; if it is neither on nor openable, a toast is shown and nothing else
     * happens. For the local user, a guest whose camera is off in a meeting that disallows cameras
     * sends an apply; otherwise the activity toggles the camera. For others, the off or on right
     * code is picked by the current state, with a notice toast only when asking to turn it on.
     */
    private void clickCamera(Customer customer) {
        if (!customer.cameraOn() && !customer.canOpenCamera()) {
            ToastUtil.showTV(R.string.unconnect_camera);
            return;
        }
        if (customer.isLocalUser()) {
            if (!customer.cameraOn() && customer.isGuest() && !getConferenceModel().isAllowOpenCamera()) {
                //申请开摄像头
                getConferenceManager().requestApply("040500", "");
                ToastUtil.showTV(R.string.video_request_send);
            } else {
                //本地开关摄像头
                mMeetingActivity.onClick("camera");
            }
        } else {
            //开关他人摄像头
            int customerId = customer.getCustomerId();
            int deviceType = customer.getDeviceType();
            String deviceId = customer.getDeviceId();
            getConferenceManager().manageUserRight(customer.cameraOn() ? "020300" : "020301", "1", customerId, deviceType, deviceId);
            if (!customer.cameraOn()) {
                ToastUtil.showTV(R.string.send_camera_other_notice);
            }
        }
    }

    /**
     * Toggles a mic; if it is neither on nor openable, a toast is shown and nothing else happens.
     * For the local user with mic off and neither rights nor meeting permission, a speak apply is
     * sent instead of opening. For others, turning off sets their voice status false locally at
     * once, and turning on only shows a notice.
     */
    private void clickMic(Customer customer) {
        if (!customer.micOn() && !customer.canOpenMic()) {
            ToastUtil.showTV(R.string.unconnect_mic);
            return;
        }
        if (customer.isLocalUser()) {
            if (!customer.micOn()) {
                boolean allowMic = getConferenceModel().allowOpenMic();
                if (!customer.isAuthorized() && !allowMic) {
                    //申请说话
                    getConferenceManager().requestApply("040400", "");
                    ToastUtil.showTV(R.string.audio_request_send);
                    return;
                }
            }
            //本地开关麦
            mMeetingActivity.onClick("mic");
        } else {
            //开关他人麦克风
            int customerId = customer.getCustomerId();
            int deviceType = customer.getDeviceType();
            String deviceId = customer.getDeviceId();
            getConferenceManager().manageUserRight(customer.micOn() ? "020200" : "020900", "1", customerId, deviceType, deviceId);
            if (customer.micOn()) {
                customer.setVoiceStatus(false);
            } else {
                ToastUtil.showTV(R.string.send_speak_notice);
            }
        }
    }

    /**
     * The popup always has the two all-camera entries. Take-back-host is added for the meeting
     * creator who is not host but still has rights, which is the opposite rights case from the
     * retrieve button in refreshLocalRole.
     */
    private void refreshMoreMenu() {
        mMoreMenu.clear();
        mMoreMenu.add(Menu.CLOSE_ALL_CAMERA);
        mMoreMenu.add(Menu.OPEN_ALL_CAMERA);
        //恢复主持人
        Customer local = mMeetingActivity.mLocal.mCustomer;
        boolean creator = local.customerId == getConferenceModel().mCreateCustomerId && !local.isHost();
        boolean retrieveVisibility = creator && mAuthorized;
        if (retrieveVisibility) {
            mMoreMenu.add(Menu.TAKE_BACK_HOST);
        }
    }

    /**
     * Builds a new popup and adapter on each call, sized px_400 square, and drops it below the
     * more button. The x offset is (button width − size) / 2, so a 200 px button with a 400 px
     * size gives −100. Focusable and outside-touchable, it takes key focus and closes on an
     * outside touch, and D-pad moves cannot leave its list.
     */
    private void showMoreWindow() {
        LogUtil.i(TAG, "showMoreWindow");
        refreshMoreMenu();
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_popup_more, mRootView, false);
        FocusKeepRecyclerView rv = rootView.findViewById(R.id.rv_more);
        rv.setLayoutManager(new FocusLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mMoreAdapter = new MoreMenuAdapter();
        rv.setAdapter(mMoreAdapter);
        rv.setCanFocusOutVertical(false);
        rv.setCanFocusOutHorizontal(false);
        int size = getContext().getResources().getDimensionPixelOffset(R.dimen.px_400);
        int top = getContext().getResources().getDimensionPixelOffset(R.dimen.px_20);
        mMoreWindow = new PopupWindow(rootView, size, size);
        mMoreWindow.setOutsideTouchable(true);
        mMoreWindow.setFocusable(true);
        Drawable bg = getContext().getDrawable(R.drawable.shape_rect_menu);
        mMoreWindow.setBackgroundDrawable(bg);
        int cur = (mMoreFb.getWidth() - size) / 2;
        mMoreWindow.showAsDropDown(mMoreFb, cur, top, Gravity.CENTER);
    }

    /**
     * Dismisses the more popup if it is showing; the all-camera menu actions call this after
     * sending.
     */
    public void closeMoreWindow() {
        if (mMoreWindow != null && mMoreWindow.isShowing()) {
            mMoreWindow.dismiss();
        }
    }
}
