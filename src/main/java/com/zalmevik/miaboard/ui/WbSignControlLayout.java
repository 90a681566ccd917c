/*
 * Shows a horizontal row of sign-flow buttons whose set depends on three flags: whether the viewer
 * started the signing, whether signing succeeded, and whether the success page is showing.
 * setSignStatus stores the flags and calls refreshSignBtn, which rebuilds the shared mBtns list of
 * button keys and makes the adapter rebind. Each holder reads its key from that list, draws icon,
 * label and background, and tags its view with the key. Clicks report the tagged key to the
 * registered BtnListener, while findButton, setButtonEnable and clickBtn reach a button through
 * the holder bound at that key's list position.
 */
package com.zalmevik.miaboard.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.miaboard.R;
import com.solnevia.doodleview.utils.BoardLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * 签约中心的控制栏
 */
public class WbSignControlLayout extends FrameLayout {

    private static final String TAG = "WbSignControlLayout";
    private RecyclerView mBtnRv;
    private BtnListener mBtnListener;
    /**
     * Ordered button keys the adapter renders; list order is adapter position, which findButton
     * relies on through indexOf. Cleared and refilled on every refresh.
     */
    private ArrayList<String> mBtns = new ArrayList<>();
    /**
     * Set only through setSignStatus; false by default, so before the first call the list is built
     * as for a non-starter who has not signed.
     */
    private boolean mIsStarter;
    private boolean mSignSuccess;

    public WbSignControlLayout(@NonNull Context context) {
        this(context, null);
    }

    public WbSignControlLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WbSignControlLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WbControlLayout);
        ta.recycle();
        init();
    }

    private void init() {
        // Inflates with this view as parent, then fills mBtns before any adapter exists, so the
        // refresh skips notifying and the new adapter reads the filled list directly.
        LayoutInflater.from(getContext()).inflate(R.layout.control_layout_p, this);
        mBtnRv = findViewById(R.id.rv_control);
        refreshSignBtn();

        mBtnRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mBtnRv.setAdapter(new ControlAdapter());
    }

    /**
     * 绑定控制按钮
     */
    @SuppressLint("NotifyDataSetChanged")
    public void refreshSignBtn() {
        // Worked cases: signed, on the success page and starter gives GROUP_PHOTO, CHECK_CONTRACT,
        // SIGN_FINISH; signed but off that page gives only CHECK_CONTRACT; not signed and not
        // starter gives SIGN_COMPLETE, STAMP.
        mBtns.clear();
        if (mSignSuccess) {
            if (mInSuccessPage) {
                // 签约中心页面
                mBtns.add(Btn.GROUP_PHOTO);
                mBtns.add(Btn.CHECK_CONTRACT);
                // 发起方
                if (mIsStarter) {
                    mBtns.add(Btn.SIGN_FINISH);
                }
            } else {
                mBtns.add(Btn.CHECK_CONTRACT);
            }
        } else {
            mBtns.add(Btn.SIGN_COMPLETE);
            mBtns.add(Btn.STAMP);
            // 发起方特殊处理
            if (mIsStarter) {
                mBtns.add(Btn.SIGN_FINISH);
            }
        }
        // Null during the first call from init, since the adapter is attached only afterwards.
        if (mBtnRv.getAdapter()!=null) {
            mBtnRv.getAdapter().notifyDataSetChanged();
        }
    }

    public void setClickListener(BtnListener listener) {
        this.mBtnListener = listener;
    }

    /**
     * 设置按钮是否可用
     */
    public void setButtonEnable(@Btn String btn, boolean enable) {
        // Enabled state and alpha live on the item view only; onBind resets them only when signing
        // has succeeded, otherwise a reused view keeps whatever was last set.
        View view = findButton(btn);
        if (view != null) {
            view.setEnabled(enable);
            view.setAlpha(enable ? 1 : 0.6f);
        }
    }

    public View findButton(@Btn String btn) {
        View v = null;
        // Maps the key to its list position and asks for the holder currently bound there; gives
        // null when no attached holder matches, for example when the item is not laid out.
        RecyclerView.ViewHolder holder = mBtnRv.findViewHolderForAdapterPosition(mBtns.indexOf(btn));
        if (null != holder) {
            v = holder.itemView;
        }
        return v;
    }

    public void clickBtn(@Btn String btn) {
        BoardLog.i(TAG, "clickBtn:" + btn);
        View v = findButton(btn);
        if (v != null) {
            // Runs the holder's own click listener, so the BtnListener receives the key as if the
            // user tapped it; nothing happens when findButton returns null.
            v.performClick();
        }
    }

    @StringDef({Btn.SIGN_COMPLETE, Btn.SIGN_FINISH, Btn.STAMP, Btn.GROUP_PHOTO, Btn.CHECK_CONTRACT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Btn {
        String SIGN_COMPLETE = "sign_complete";     //完成签名
        String SIGN_FINISH = "sign_finish";         //完成签约
        String STAMP = "stamp";                     // 盖章
        String GROUP_PHOTO = "group_photo";         // 查看签署结果
        String CHECK_CONTRACT = "check_contract";   // 查看合同
    }

    /**
     * 按钮点击事件回调
     */
    @FunctionalInterface
    public interface BtnListener {
        /**
         * @param btn 点击的按钮标记
         */
        void onClick(String btn);
    }

    /**
     * 按钮适配器
     */
    class ControlAdapter extends RecyclerView.Adapter<ControlHolder> {

        {
            // Ids are positions (see getItemId), so an id follows the slot rather than the button
            // key.
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public ControlHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ControlHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.item_sign_control_btn, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ControlHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return mBtns.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * 单个按钮ViewHolder
     */
    class ControlHolder extends RecyclerView.ViewHolder {

        ImageView mIconIv;
        TextView mDescTv;

        public ControlHolder(@NonNull View itemView) {
            super(itemView);
            mIconIv = itemView.findViewById(R.id.iv_icon);
            mDescTv = itemView.findViewById(R.id.tv_desc);

            // One listener per holder reads the key from the view tag, so it reports the right key
            // after the holder is rebound to another button.
            itemView.setOnClickListener((v)-> {
                if (mBtnListener != null) {
                    mBtnListener.onClick((String) v.getTag());
                }
            });
        }

        public void onBind(int position) {
            String btn = mBtns.get(position);

            itemView.setTag(btn);

            @DrawableRes int resId;
            @StringRes int resStr;
            switch (btn) {
                case Btn.SIGN_COMPLETE:
                    resId = R.drawable.icon_sign_complete;
                    resStr = R.string.signing_complete;
                    break;
                case Btn.SIGN_FINISH:
                    resId = R.drawable.icon_sign_finish;
                    resStr = R.string.end_contract;
                    break;
                case Btn.STAMP:
                    resId = R.drawable.icon_sign_stamp;
                    resStr = R.string.stamp;
                    break;
                case Btn.GROUP_PHOTO:
                    resId = R.drawable.icon_group_photo;
                    resStr = R.string.group_photo;
                    break;
                case Btn.CHECK_CONTRACT:
                    resId = R.drawable.icon_check_contract;
                    // Same key, two labels: check_contract text on the success page, end_view text
                    // elsewhere.
                    resStr = mInSuccessPage ? R.string.check_contract : R.string.end_view;
                    break;
                default:
                    // With -1 nothing is set below, so the view keeps the icon and text of its
                    // previous binding.
                    resId = -1;
                    resStr = -1;
            }

            // 未知按钮不设置图标和文字
            if (resId != -1) {
                mIconIv.setImageResource(resId);
                mDescTv.setText(resStr);
            }
            itemView.setBackgroundResource(btn == Btn.SIGN_FINISH ? R.drawable.bg_sign_finish_btn : R.drawable.bg_sign_btn);

            // 签约中心按钮恢复
            if (mSignSuccess) {
                // After success every rebind re-enables the item at full alpha, undoing earlier
                // setButtonEnable calls.
                itemView.setEnabled(true);
                itemView.setAlpha(1f);
            }
        }
    }

    /**
     * Read by refreshSignBtn and onBind above; false until setSignStatus sets it.
     */
    private boolean mInSuccessPage;

    /**
     * @param inSuccessPage 是否在签约中心页面
     */
    public void setSignStatus(boolean inSuccessPage) {
        // Keeps the stored starter and success flags and changes only the page flag before
        // rebuilding the list.
        setSignStatus(mIsStarter, mSignSuccess, inSuccessPage);
    }

    /**
     *  综合判断先签约，签约中心页面状态
     */
    public void setSignStatus(boolean isStarter, boolean signSuccess, boolean inSuccessPage) {
        this.mIsStarter = isStarter;
        this.mSignSuccess = signSuccess;
        this.mInSuccessPage = inSuccessPage;
        refreshSignBtn();
    }

    public boolean inSuccessPage() {
        return mInSuccessPage;
    }

    public boolean isSignSuccess() {
        return mSignSuccess;
    }
}
