/*
 * Shows the service agreement or the privacy policy on a TV screen, picked through a two-entry
 * vertical tab list. initEvent loads the service text first, reads the optional "mode" extra to
 * choose which tab gets focus, then builds the tab list. Focusing a tab is what switches the text.
 * Its focus listener records the index in mPreIndex, clears the old tab's selected state and calls
 * showAgreement, which sets the title, shows cached text or starts a background read, then scrolls
 * to the top. Each text is read from a raw resource once and cached in mService or mPrivacy, with
 * the meeting-brand string replaced by the app label.
 */
package com.zalmevik.tv.videoconference.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.BackForeTask;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;
import com.zalmevik.tv.videoconference.util.RawResourceUtils;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.recycler.FocusLinearLayoutManager;

/**
 * Description: 会议隐私协议页面
 */
public class AgreementActivity extends BaseTvActivity {
    private static final String TAG = "AgreementActivity";
    private TextView mContentTxt;
    /**
     * Null until the background read for that text finishes; while null, getContentText starts a
     * read.
     */
    private String mService;
    private String mPrivacy;
    /** The text the page shows now: the service agreement, or the privacy policy. */
    private boolean mShowService;
    private TextView mTitleTxt;
    private RecyclerView mTabRv;
    private ScrollView mScrollView;
    /**
     * Tab order: adapter position 0 is the service agreement and 1 is the privacy policy.
     * mFocusIndex and mPreIndex are positions into this array.
     */
    private static final int[] mTabs = new int[] { Mode.service, Mode.privicy };

    /**
     * Position of the last focused tab. It is -1 until a tab first gains focus, so at that point
     * no previous tab is cleared.
     */
    private int mPreIndex = -1;
    /**
     * Position whose tab requests focus when bound: 1 for mode privicy, 0 otherwise.
     */
    private int mFocusIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        mTabRv = findViewById(R.id.rv_tab);
        mTitleTxt = findViewById(R.id.txt_user_agree_title);
        mContentTxt = findViewById(R.id.txt_content);
        mScrollView = findViewById(R.id.scroll_txt_content);
        initEvent();
    }

    /**
     * 初始化标签页
     */
    public void initTab() {
        FocusLinearLayoutManager layoutManager = new FocusLinearLayoutManager(this,
                RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mTabRv.setLayoutManager(layoutManager);

        int dimen8 = getResources().getDimensionPixelOffset(R.dimen.px_8);
        mTabRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                    @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each tab gets px_8 above and below, so neighbouring tabs end up 2 × px_8 apart.
                outRect.top = dimen8;
                outRect.bottom = dimen8;
            }
        });

        TabAdapter adapter = new TabAdapter();
        mTabRv.setAdapter(adapter);
    }

    private void initEvent() {
        // The service text starts loading before the extra is read. If mode picks privacy,
        // focusing that tab then switches the content.
        getContentText(true);
        Intent intent = getIntent();
        if (intent != null && intent.getSerializableExtra("mode") != null) {
            // For example, mode 2 (privicy) gives focus index 1; any value other than 1 or 2 falls
            // back to 0.
            int mode = (int) intent.getSerializableExtra("mode");
            switch (mode) {
                case Mode.privicy:
                    mFocusIndex = 1;
                    break;
                case Mode.service:
                    mFocusIndex = 0;
                    break;
                default:
                    mFocusIndex = 0;
            }
        } else {
            mFocusIndex = 0;
        }
        initTab();
    }

    /**
     * 获取协议文本内容
     * 
     * @param isService
     */
    private void getContentText(boolean isService) {
        LogUtil.i(TAG, "getContentText", isService);
        // Cached text shows at once. Otherwise the title changes now, and the body keeps its old
        // text until the read completes.
        String content = isService ? mService : mPrivacy;
        // Set before any async read so onPostExecute can tell whether this text is still the one
        // wanted.
        mShowService = isService;
        mTitleTxt.setText(isService ? R.string.user_service_agreement : R.string.privacy_policy);
        if (content != null) {
            mContentTxt.setText(content);
        } else {
            getAgreementContent(isService);
        }
    }

    /**
     * 获取协议文本内容
     */
    private void getAgreementContent(final boolean isService) {
        // The raw resource is read off the main thread. onPostExecute runs on the main thread,
        // where it fills the cache and may update the view.
        new BackForeTask<String>() {
            // 子线程中获取数据
            @Override
            protected String doInBackGround() {
                return RawResourceUtils.getRawText(AgreementActivity.this,
                        isService ? R.raw.service_agreement : R.raw.privacy_policy);
            }

            // 在主线程更新UI
            @Override
            protected void onPostExecute(String result) {
                // result 是doInBackGround返回后得到的对象
                result = result.replace(getResources().getString(R.string.ju_meet),
                        getApplicationInfo().loadLabel(getPackageManager()));
                if (isService) {
                    mService = result;
                } else {
                    mPrivacy = result;
                }
                // a read that ends after another tab was chosen only fills the cache
                if (isService == mShowService) {
                    mContentTxt.setText(result);
                }
            }
        }.execute();
    }

    // UI事件
    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back closes the page on key down. The event is consumed, so the base class never
            // sees it.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected boolean showBack() {
        return true;
    }

    private void showAgreement(int type) {
        getContentText(type == Mode.service);
        // Posted to the view's queue, so the scroll to the top runs after the current focus
        // callback has returned.
        mScrollView.post(() -> {
            mScrollView.smoothScrollTo(0, 0);
        });
    }

    /**
     * Allowed values for the "mode" intent extra and for the entries of mTabs.
     */
    @IntDef(value = {Mode.service, Mode.privicy})
    public @interface Mode {
        int service = 1;
        int privicy = 2;
    }

    class TabAdapter extends RecyclerView.Adapter<TabHolder> {

        @NonNull
        @Override
        public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(AgreementActivity.this).inflate(
                    R.layout.item_agreement_tab, parent, false);
            return new TabHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull TabHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return mTabs.length;
        }

    }

    /**
     * mType is the Mode for this position. A click only requests focus, and the focus listener
     * does the actual switch.
     */
    class TabHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTabTv;
        RelativeLayout mRootView;
        int mType;

        public TabHolder(@NonNull View itemView) {
            super(itemView);
            mTabTv = itemView.findViewById(R.id.tv_tab);
            mRootView = itemView.findViewById(R.id.rl_setting_tab);
            mRootView.setOnClickListener(this);
        }

        public void onBind(int position) {
            mType = mTabs[position];
            switch (mType) {
                case Mode.service:
                    mTabTv.setText(R.string.service_agreement);
                    break;
                case Mode.privicy:
                    mTabTv.setText(R.string.privacy_policy);
                    break;
                default:
            }

            // Set on every bind, replacing the previous listener, and captures this bind's
            // position.
            mRootView.setOnFocusChangeListener((v, hasFocus) -> {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                ViewUtil.setViewSize(v);
                boolean isSelected = false;
                // Marks whether this is the current tab. When it loses focus, for example when
                // focus leaves the list, it stays shown as selected.
                if (position == mPreIndex) {
                    isSelected = true;
                }
                LogUtil.i(TAG, "onFocusChange, pos:", position, ", preIndex : ", mPreIndex, ", isFocus:", hasFocus,
                        ", isSelected:", isSelected);
                if (hasFocus) {
                    if (position != mPreIndex) {
                        if (mPreIndex != -1) {
                            // Clears the highlight of the previous tab; a null holder (not laid
                            // out) is skipped.
                            TabHolder holder = (TabHolder) mTabRv.findViewHolderForAdapterPosition(mPreIndex);
                            if (holder != null) {
                                holder.mRootView.setSelected(false);
                            }
                        }
                    }
                    mPreIndex = position;
                    // Reloads the text and scrolls to the top even when the same tab regains
                    // focus.
                    showAgreement(mTabs[position]);
                } else {
                    v.setSelected(isSelected);
                }
            });

            // Only the tab at mFocusIndex asks for focus. That fires its listener, which loads its
            // text.
            if (mFocusIndex == position) {
                mRootView.requestFocus();
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks are routed through focus, so key navigation and clicks share the listener
            // path.
            v.requestFocus();
        }
    }
}
