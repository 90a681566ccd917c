package com.zalmevik.tv.videoconference.activity;

import android.content.DialogInterface;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.miaboard.ui.WbBaseFragment;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.entity.PollSetting;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.util.ChatLayoutHelper;
import com.zalmevik.tv.videoconference.util.PollCtrlHelper;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.GridRelativeLayout;
import com.zalmevik.tv.videoconference.widget.PollEmptyWindow;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MeetingActivity extends RtcBaseActivity implements ConferenceManager.ConferenceCallback, ConferenceManager.UserChangeEvent, ChatButtonLayout.ClickListener, ConferenceManager.ConferenceChatCallback, ConferenceManager.DeviceChangeCallback, DialogInterface.OnDismissListener, IMeetView, ScreenShareDialog.OnButtonClickListener, View.OnClickListener {

    private static final String TAG = "MeetingActivity";

    private static final String SPEAKER = "speaker";
    private static final String SHARE = "share";

    public final TreeMap<String, ChatWindowLayout> mWindows = new TreeMap<>();
    @ChatLayoutHelper.Flag
    public int mLayoutFlag = ChatLayoutHelper.getGridDefault();
    private int mMaxWindow = ChatLayoutHelper.getMaxCount(ChatLayoutHelper.getGridDefault());//当前窗口最大个数
    private int mPageNum;
    private ChatWindowLayout mShareWindow;
    private ChatWindowLayout mEnlarge2;//辅流聊天窗口
    private boolean mLayoutControl;
    private boolean mCustomPos;
    private boolean mPollCtrl;
    private int mPollCursor;
    private int mPollNextCursor;
    private String mRtcUserId;
    private GridRelativeLayout mGridRl;// 非固定分屏的窗口
    private RelativeLayout mWhiteBoardRl;// 白板窗口
    private Fragment mWBFragment;//白板的fragment
    private boolean mActivateEnabled = SPUtil.getInstance().isVoiceActivate();
    /**
     * An empty string means no active speaker.
     */
    private String mCurActivated = "";
    private String mShowingActivated = "";
    private boolean mOpenSubtitle = false;
    private long mPollingDuration = 20L;
    private PollCtrlHelper mPollShareHelper = null;
    private Map<Integer, RelativeLayout> posEmptyFillList;

    /**
     * Builds a slot-to-window map of exactly grids entries: fixed members first, then the speaker
     * slot, then unresolved fixed slots, then pool customers from the cursor with wrap-around,
     * then placeholders. Afterwards it lays out the grid and starts or mutes each window's video.
     */
    private void refreshPollCtrl() {

        PollCtrlHelper ctrl = getPollCtrl();
        if (ctrl == null) return;

        int grids = ctrl.getCount(getCustomerList().size());
        // A copy of the list, so the removals below only shrink the polling pool.
        List<Customer> customers = new ArrayList<>(getCustomerList());

        LogUtil.i(TAG, "refreshPollCtrl, screen:", grids, ", all:", customers.size(),
                ", cursor:", mPollCursor, ", next:", mPollNextCursor);

        PollSetting setting = ctrl.getSetting();

        if (setting.filter == 1) {//过滤关闭视像头
            for (Iterator<Customer> it = customers.iterator(); it.hasNext(); ) {
                Customer customer = it.next();
                int stat = customer.getCameraStatus();
                if (stat == 0) it.remove();
            }
        }

        boolean poll = setting.mode == 1;

        Map<Integer, RelativeLayout> list = new android.util.ArrayMap<>();

        // The local user is added at position 2 into the setting's own list. The list is then no
        // longer empty, so this happens at most once per setting.
        if (poll && setting.flag == 32 && setting.list.isEmpty()) {
            PollSetting.Member m = new PollSetting.Member();
            m.pos = 2;
            m.uuid = mRtcUserId;
            setting.list.add(m);
        }

        // 设置固定窗口
        List<Integer> pollJs = new ArrayList<>();
        int posShow = -1;
        for (PollSetting.Member m : setting.list) {
            String uuid = m.uuid;
            int cid = m.cid;
            // Setting positions are 1-based. Positions beyond the grid are skipped.
            int pos = m.pos - 1;

            if (pos >= grids) {
                LogUtil.w(TAG, "refreshPollCtrl, unexpected pos:", m.pos);
                continue;
            }

            RelativeLayout view = null;
            if (SPEAKER.equals(uuid)) {
                String cur = mShowingActivated;
                if (TextUtils.isEmpty(cur)) {
                    // With no active speaker, the slot is only remembered and is filled after the
                    // fixed members.
                    posShow = pos;
                    continue;
                }
                Customer customer = findCustomer(cur);

                // If the active speaker already has its own fixed slot, by uuid or cid, the
                // speaker slot shows a replica so one window is never in two slots. Otherwise the
                // speaker's own window is used.
                boolean yes = false;
                for (PollSetting.Member p : setting.list) {
                    if (TextUtils.equals(p.uuid, cur)) {
                        yes = true;
                        break;
                    } else if (p.cid != 0 && p.cid == customer.getCustomerId()) {
                        yes = true;
                        break;
                    }
                }
                LogUtil.d(TAG, "refreshPollCtrl, found speaker pos:", pos, " -> ", cur, ", setted:", yes);

                if (yes) {
                    ChatWindowLayout replica = getReplicaWindow(cur);
                    replica.refreshUser();
                    view = replica;
                } else {
                    uuid = cur;
                }
            } else if (SHARE.equals(uuid)) {
                LogUtil.d(TAG, "refreshPollCtrl, found share pos:", pos);

                if (isWBShareMode()) {
                    view = mWhiteBoardRl;
                    // allScreen is false only when the share sits in slot 0 and the flag is 32.
                    boolean allScreen = pos != 0 || !(mPollShareHelper.getSetting().flag == 32);
                    ((WbBaseFragment) mWBFragment).updateToSmallWindow(allScreen);
                } else if (isShareMode()) {
                    view = mShareWindow;
                } else {
                    view = new PollEmptyWindow(MeetingActivity.this);
                }
            } else {
                // A member given only by cid whose user can't be resolved leaves its slot for the
                // later fill.
                if (TextUtils.isEmpty(uuid) && cid > 0) {
                    uuid = findCustomerById(cid).getRtcUserId();
                    if (TextUtils.isEmpty(uuid)) {
                        LogUtil.d(TAG, "refreshPollCtrl, no customer for:", cid);
                        pollJs.add(pos);
                        continue;
                    }
                } else {
                    Customer c = findCustomer(uuid);
                    if (TextUtils.isEmpty(c.getRtcUserId())) {
                        LogUtil.d(TAG, "refreshPollCtrl, no customer for:", uuid);
                        pollJs.add(pos);
                        continue;
                    }
                }
            }

            if (view == null) {
                view = getWindow(uuid);
                if (posEmptyFillList != null) {
                    posEmptyFillList.remove(pos);
                }
            }

            if (view instanceof ChatWindowLayout) {
                ChatWindowLayout v = (ChatWindowLayout) view;
                if (v.mCustomer == null) {
                    v.mCustomer = findCustomer(uuid);
                }
                v.refreshUser();
                // Anyone placed in a fixed slot leaves the pool, so the rotating fill skips them.
                customers.remove(v.mCustomer);
            }
            list.put(pos, view);
        }

        if (pollJs.size() > 0) {
            if (posEmptyFillList == null) posEmptyFillList = new android.util.ArrayMap<>();
            /** 找出当前空余位置 (都没有被填充过) */
            for (Integer p : pollJs) {
                // Each unresolved fixed slot takes the next pool customer, or a type-1 placeholder
                // once the pool is empty.
                RelativeLayout v = posEmptyFillList.get(p);
                if (v == null) {
                    if (customers.size() > 0) {
                        Customer c = customers.remove(0);
                        v = getWindow(c.getRtcUserId());
                        ((ChatWindowLayout)v).refreshUser();
                    }
                    else {
                        v = new PollEmptyWindow(this, 1);
                    }
                }
                list.put(p, v);
            }
            LogUtil.i(TAG, "refreshPollCtrl, fill empty pos:", pollJs);
        }

        //激活设置
        if (posShow >= 0) {
            // With mLayoutControl set, null is passed. Otherwise the customers already in slots
            // are passed.
            List<Customer> assist = null;
            if (!mLayoutControl) {
                // 已占据的轮询窗口
                assist = new ArrayList<>();
                for (View win:list.values()) {
                    if(win instanceof ChatWindowLayout) {
                        assist.add(((ChatWindowLayout)win).mCustomer);
                    }
                }
            }
            String cur = findDefaultExtendActId(assist);
            LogUtil.i(TAG, "refreshPollCtrl, activate default:", cur);

            Customer customer = findCustomer(cur);
            // The default speaker is still in the pool, so its own window is used. An empty rtc id
            // gives a type-2 placeholder. Otherwise the speaker is already shown elsewhere, so a
            // replica is used.
            if (customers.remove(customer)) {
                ChatWindowLayout first = getWindow(cur);
                list.put(posShow, first);
                first.refreshUser();
            } else if (TextUtils.isEmpty(customer.getRtcUserId())) {
                LogUtil.i(TAG, "refreshPollCtrl, activate not find:", cur);

                PollEmptyWindow v = new PollEmptyWindow(MeetingActivity.this, 2);
                list.put(posShow, v);
            } else {
                ChatWindowLayout replica = getReplicaWindow(cur);
                replica.refreshUser();
                list.put(posShow, replica);
            }
        }

        // Fixed slots plus pool size. This decides below whether the rotation has to advance.
        int fillVisible = customers.size() + list.size();
        LogUtil.i(TAG, "refreshPollCtrl, fill setting:", new ArrayList<>(list.keySet())
                , ", all:", fillVisible);

        // The cursor is only used while mPollCtrl is set. A cursor at or past the pool end
        // restarts at 0: with a pool of 5 and cursor 5, end becomes 0, then curJs=0 and end=5.
        int curJs = mPollCtrl ? mPollCursor : 0;
        int all = customers.size();
        int end = all - curJs;
        if (end <= 0) {
            end = all;
            curJs = 0;
        }

        // Free slots left after the fixed ones cap how many pool customers are taken from the
        // cursor on. With grids=4, one fixed slot, a pool of 6 and cursor 4, this gives end=6, so
        // customers 4 and 5 are placed.
        int sizer = grids-list.size();
        sizer = Math.min(end, sizer);
        end = curJs+sizer;
        end = Math.min(customers.size(), end);
        LogUtil.d(TAG, "refreshPollCtrl, fill poll:",all, " into ", grids-list.size(),
                ", range:", curJs, " -> ", end);
        //
        if (grids - list.size() > 0) {
            int moveJs = curJs;
            int pos = 0;
            // pos carries forward, so each customer takes the next free slot after the previous
            // one.
            for (int j = curJs; j < end; j++) {
                for (int i = pos; i < grids; i++) {
                    if (list.get(i) != null)
                        continue;
                    Customer customer = customers.get(j);
                    String rid = customer.getRtcUserId();
                    ChatWindowLayout win = getWindow(rid);
                    if (win.mCustomer == null) {
                        win.mCustomer = findCustomer(rid);
                    }
                    win.refreshUser();
                    list.put(i, win);
                    LogUtil.lv(TAG, "refreshPollCtrl, update cursor:", j);
                    moveJs = j;
                    pos = i;
                    break;
                }
            }

            LogUtil.d(TAG, "refreshPollCtrl, fill poll:", new ArrayList<>(list.keySet()),
                    ", cursor:", moveJs);
            //填充后空位还多，且当前填充末尾游标已经到头
            if (list.size() < grids && moveJs >= all-1) {
                int last = Math.min(curJs, grids-list.size());
                LogUtil.d(TAG, "refreshPollCtrl, fill from start:", 0, " -> ", last);
                //填充前 重置开头游标
                curJs = 0;
                for (int j = 0; j < last; j++) {
                    for (int i = pos; i < grids; i++) {
                        if (list.get(i) != null)
                            continue;
                        Customer customer = customers.get(j);
                        String rid = customer.getRtcUserId();
                        ChatWindowLayout win = getWindow(rid);
                        list.put(i, win);
                        LogUtil.lv(TAG, "refreshPollCtrl, update cursor:", j);
                        curJs = j;
                        pos = i;
                        break;
                    }
                }
                if (list.size() < grids) {
                    LogUtil.d(TAG, "refreshPollCtrl, fill empty:", pos);
                    /** 填充空内容进行显示 */
                    for (int i = pos; i < grids; i++) {
                        if (list.get(i) == null) {
                            PollEmptyWindow v = new PollEmptyWindow(this, 1);
                            list.put(i, v);
                        }
                    }
                }
            } else {
                curJs = moveJs;
            }
        }

        if (list.size() != grids) {
            LogUtil.e(TAG, "refreshPollCtrl, fill poll error:", list);
        }

        // Side of the square grid, e.g. 9 slots gives 3 per row.
        int visibleSqrt = (int) Math.sqrt(grids);

        // The next cursor is 0 when everyone fits. On a video wall it moves one row on, modulo the
        // pool size: with pool 10, cursor 8 and 3 per row it becomes 1. Otherwise it points one
        // past the last customer placed.
        if (fillVisible <= grids) {
            LogUtil.d(TAG, "refreshPollCtrl, all can display");
            mPollNextCursor = 0;
        } else {
            mPollNextCursor = isVideoWall() ? (mPollCursor + visibleSqrt) % customers.size() :
                    curJs + 1;
        }

        // Ids of the windows on screen before this refresh, compared below with the new layout.
        Set<String> sets = new HashSet<>();
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (RelativeLayout child: mGridRl.getCurrentWindows()) {
            if (!(child instanceof ChatWindowLayout)) continue;
            ChatWindowLayout old = (ChatWindowLayout) child;

            sets.add(old.getRtcId());
            if (isVideoWall()) {
                sb.append(old.mCustomer.getName());
                sb.append(++count % visibleSqrt == 0 ? '\n' : '\t');
            }
        }
        if (isVideoWall())
            LogUtil.i(TAG, "pollwindow last:\n", sb.toString());

        Point grid = CommonUtils.getScreenSize();
        if (mOpenSubtitle && isPollGrid()) {
            grid.x = getResources().getDimensionPixelOffset(R.dimen.px_1428);
        }
        List<RelativeLayout> lists = new ArrayList<>();
        // Keys are read as 0..size-1 so the list follows slot order.
        for (int i = 0; i < list.size(); i++)
            lists.add(list.get(i));
        List<RelativeLayout.LayoutParams> lp = getPollCtrl().layout(lists, grid.x,
                grid.y);
        LogUtil.d(TAG, "refreshPollCtrl, windows:", lists.size(),", lps:", lp.size());
        // Windows beyond the returned layout params are not shown.
        if (lists.size() > lp.size())
            lists = lists.subList(0, lp.size());
        mGridRl.refreshList(lists, lp);

        String cust0Id = (lists.get(0) instanceof ChatWindowLayout) ? ((ChatWindowLayout) lists.get(0)).mCustomer.getRtcUserId() : "";
        String cust1Id = lists.size() > 1 && ((lists.get(1) instanceof ChatWindowLayout)) ? ((ChatWindowLayout) lists.get(1)).mCustomer.getRtcUserId() : "";
        if (isVideoWall()) {
            StringBuilder sbcurr = new StringBuilder();
            int curr = 0;
            for (RelativeLayout v : lists) {
                if(v instanceof ChatWindowLayout) {
                    ChatWindowLayout win2 = (ChatWindowLayout) v;
                    sbcurr.append(win2.mCustomer.getName());
                    sbcurr.append(++curr % visibleSqrt == 0?'\n':'\t');
                }
            }
            LogUtil.i(TAG, "pollwindowvvvv curr:\n", sbcurr.toString());
        }

        // A window shown before and now keeps running video. A newly shown window is unmuted, one
        // no longer shown is muted, and one that is neither is muted if its video was started.
        for (ChatWindowLayout old : mWindows.values()) {
            Customer old_c = old.mCustomer;
            if(old.mIsShare)continue;
            if(null==old_c ||TextUtils.isEmpty(old_c.getRtcUserId()))continue;
            boolean fromRemote = !old_c.isLocalUser();
            String cid = old_c.getRtcUserId();
            boolean inc = sets.size()>0 && sets.contains(cid);
            boolean incn = lists.contains(old);
            if (inc && incn) {
                // 包含当前就应该是开启的
                if (fromRemote && !old.mCustomer.startRemoteVideo) {
                    LogUtil.i(TAG, "refreshPollCtrl, unexpected contains not start:", old.mCustomer.getDesc());
                    getConferenceManager().startRemoteVideo(cid, old.mRender, getLayers(cid, false));
                    getConferenceManager().muteRemoteVideo(cid, false);
                }
            } else if (incn) {
                muteRemoteVideo(old, false);
            } else if (inc) {
                muteRemoteVideo(old, true);
            } else {
                // 没包含额当前为关的
                if (fromRemote && old.mCustomer.startRemoteVideo) {
                    LogUtil.i(TAG, "refreshPollCtrl, unexpected contains started:", old.mCustomer.getDesc());
                    muteRemoteVideo(old, true);
                }
            }

            if (old_c.isFocus() || old_c.isLookHim())
                showIdentification(old, false);

            if (fromRemote) {
                int flag = ctrl.getSetting().flag;
                // True only for the remote user in slot 0 when the flag is not a square layout, or
                // in slot 1 when the flag is 48.
                changeVideoStream(old_c, !PollCtrlHelper.isSqrt(flag) && cid.equals(cust0Id) || flag == 48 && cid.equals(cust1Id));
            }
        }
    }

    private void refreshGrid(int size) {
        if (BaseUtil.isVideoWallShower()) return;

        mMaxWindow = ChatLayoutHelper.getMaxCount(mLayoutFlag);
        // Index of the last page: size 10 with 4 per page gives 2, size 8 gives 1, size 0 gives
        // -1.
        int pages = size % mMaxWindow > 0 ? size / mMaxWindow : size / mMaxWindow - 1;//最后一页的页码
        List<Customer> customers = getCustomerList();
        boolean poll = isPolling();
        // In non-fixed layouts the page resets to 0 unless polling. With voice activation on, the
        // active speaker moves first and the mEnlarge2 customer second, in a copy of the list.
        if (!isGridBase() ) {//布局控制非固定
            if (!poll) {
                this.mPageNum = 0;//自动返回第一页
            }
            if (mActivateEnabled && !mCustomPos && !TextUtils.isEmpty(mCurActivated) && !poll) {
                customers = new ArrayList<>(customers);

                Customer cur = findCustomer(mCurActivated);
                customers.remove(cur);
                customers.add(0, cur);
                LogUtil.i(TAG, "refreshGrid, first activate:", cur);

                if (mEnlarge2 != null) {
                    Customer share = mEnlarge2.mCustomer;
                    customers.remove(share);
                    customers.add(1, share);

                    LogUtil.i(TAG, "refreshGrid, second activate:", cur);
                }
            }
        }

        // A page past the last one wraps to the first.
        if (mPageNum > pages) {
            mPageNum = 0;
        }

        int start = mPageNum * mMaxWindow;
        int end = start + mMaxWindow;
        if (end > size) {
            end = size;
        }
        // An empty page steps back one page's worth.
        if (start == end) {
            start = start - mMaxWindow;
        }
        LogUtil.i(TAG, "refreshGrid, from ", start, " to ", end);

        List<RelativeLayout> list = new ArrayList<>();
        // While polling, the last page (when it is not the first) shows the last mMaxWindow users
        // so it stays full. Size 10 with 4 per page shows 6..9 instead of 8..9.
        if (mPageNum != 0 && mPageNum == pages && poll) {
            start = size - mMaxWindow;
            end = size;
        }

        for (int i = start; i < end; i++) {
            Customer customer = customers.get(i);
            String rtcUserId = customer.getRtcUserId();
            ChatWindowLayout window = getWindow(rtcUserId, false);
            window.mCustomer = customer;

            LogUtil.i(TAG, "refreshGrid, add:", i - start, ", abs:", i, ", id:", rtcUserId, ", parent:", window);
            list.add(window);
            window.layoutRefreshUser();
        }
        Point grid = CommonUtils.getScreenSize();
        if (mOpenSubtitle) {
            grid.x = getResources().getDimensionPixelOffset(R.dimen.px_1428);
        }
        List<RelativeLayout.LayoutParams> param = ChatLayoutHelper.layoutGrid(mLayoutFlag, list, mPageNum == 0,grid.x,grid.y);

        mGridRl.refreshList(list, param);

        for (RelativeLayout view : list) {//更新布局
            ChatWindowLayout window = (ChatWindowLayout) view;
            Customer customer = window.mCustomer;
            String rtcUserId = window.getRtcId();

            // While polling, each shown user gets the polling duration.
            if (poll) {
                String js = JsonUtil.toJsonParam("polling_duration", mPollingDuration);
                getConferenceManager().manageUserRight("021200", js, customer.getCustomerId(), customer.getDeviceType(), customer.getDeviceId());
            }

            if (!customer.startRemoteVideo && !customer.isLocalUser()) {
                getConferenceManager().startRemoteVideo(rtcUserId, window.mRender, getLayers(rtcUserId, false));
            }
            muteRemoteVideo(window, false);
        }

        for (ChatWindowLayout window : mWindows.values()) {
            Customer customer = window.mCustomer;
            if (customer == null || TextUtils.isEmpty(customer.getRtcUserId())) continue;

            // Attendees are skipped unless polling.
            if (customer.isAttendee() && !poll) continue;

            String rtcUserId = customer.getRtcUserId();

            // Windows not attached to the grid are muted.
            if (window.getParent() == null) {
                muteRemoteVideo(window, true);
                continue;
            }
            if (!isGridBase() && rtcUserId.equals(((ChatWindowLayout) list.get(0)).mCustomer.getRtcUserId())) {
                changeVideoStream(customer, true);
            } else {
                changeVideoStream(customer, false);
            }
            // The focus marker shows only when exactly one user is displayed. In non-fixed layouts
            // a focused user keeps the marker.
            if (size == 1 && (customer.isFocus() || customer.isLookHim())) {
                showIdentification(window, true);//焦点在一个人的情况下 显示焦点状态
            } else if (!customer.isFocus() || ChatLayoutHelper.isGridBase(mLayoutFlag)) {//非固定布局下保留焦点状态
                showIdentification(window, false);
            }
        }
    }
}
