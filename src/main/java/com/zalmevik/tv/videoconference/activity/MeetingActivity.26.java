package com.zalmevik.tv.videoconference.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.entity.SubtitleModel;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.HeadCircleView;
import java.util.List;

public class MeetingActivity extends RtcBaseActivity implements
        ConferenceManager.ConferenceCallback, ConferenceManager.UserChangeEvent,
        ChatButtonLayout.ClickListener, ConferenceManager.ConferenceChatCallback,
        ConferenceManager.DeviceChangeCallback,
        DialogInterface.OnDismissListener, IMeetView, ScreenShareDialog.OnButtonClickListener,
        View.OnClickListener {

    public static final int[] HEAD_COLORS = {R.color.color_76aaff, R.color.color_5fcb92,
            R.color.color_76aaff, R.color.color_7d63ee};

    private int mEnlargePos;
    private ChatWindowLayout mEnlarge;
    private ChatWindowLayout mFullScrWindow;
    private String mRtcUserId;
    private ChatWindowLayout mShareWindow;
    private boolean mFullScreen = false;

    class SubtitleHolder extends RecyclerView.ViewHolder {
        HeadCircleView mHeadHcv;
        TextView mContentTv;

        SubtitleHolder(View itemView) {
            super(itemView);
            mHeadHcv = itemView.findViewById(R.id.hcv_head);
            mContentTv = itemView.findViewById(R.id.tv_subtitle_content);
        }

        /**
         * In full-screen grid mode and in speaker mode only the newest four subtitles are shown,
         * so the position is shifted to the end of the list. For example, with 6 entries, position
         * 0 reads index 2. This must match the cap in getItemCount.
         */
        void onBind(int position) {
            List<SubtitleModel> list = getConferenceManager().getSubtitleList();

            if (isGridMode()) {
                if (mFullScreen) {
                    if (list.size() >= 4) {
                        position = position + (list.size() - 4);
                    }
                }
            } else {
                if (list.size() >= 4) {
                    position = position + (list.size() - 4);
                }
            }

            SubtitleModel data = list.get(position);
            int language = getConferenceModel().getShowLanguage();

            mHeadHcv.setCircleTint(
                    getResources().getColor(HEAD_COLORS[data.color % HEAD_COLORS.length]));
            ViewUtil.setEmojiCompatText(mHeadHcv, CommonUtils.getNickNameInitial(data.customerName));

            //多语言
            if (data.customerMessage.messageInfoArray != null) {
                if (data.customerMessage.messageInfoArray.length == 1) {
                    mContentTv.setText(data.customerMessage.messageInfoArray[0].messageBody);
                } else if (data.customerMessage.messageInfoArray.length > 1) {
                    boolean hasMessage = false;
                    // The loop does not stop at the first hit, so if several entries match the
                    // display language, the last one wins. If none match, the first entry is
                    // shown.
                    for (Parameter.MessageInfo info : data.customerMessage.messageInfoArray) {
                        int messageLanguage = info.messageLanguage;
                        String message = info.messageBody;
                        if (messageLanguage == language) {
                            mContentTv.setText(message);
                            hasMessage = true;
                        }
                    }
                    if (!hasMessage) {
                        mContentTv.setText(data.customerMessage.messageInfoArray[0].messageBody);
                    }
                }
            }

        }
    }

    class SubtitleAdapter extends RecyclerView.Adapter<SubtitleHolder> {
        private boolean mIsGrid;

        SubtitleAdapter(boolean isGird) {

            mIsGrid = isGird;
        }

        @NonNull
        @Override
        public SubtitleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The layout is chosen once, when the adapter is built, so switching between grid and
            // speaker needs a new adapter.
            View view = LayoutInflater.from(MeetingActivity.this).inflate(mIsGrid ? R.layout.item_subtitle_grid : R.layout.item_subtitle_speaker, parent, false);
            return new SubtitleHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubtitleHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {

            List<SubtitleModel> lastList = getConferenceManager().getSubtitleList();

            if (isGridMode()) {
                if (mFullScreen) {
                    return Math.min(lastList.size(), 4);
                } else {
                    return lastList.size();
                }
            } else {
                return Math.min(lastList.size(), 4);
            }
        }
    }

    class WindowHolder extends RecyclerView.ViewHolder {
        RelativeLayout parent;

        WindowHolder(View itemView) {
            super(itemView);
            parent = (RelativeLayout) itemView;
        }

        void onBind(int position) {
            final Customer customer = getCustomerFromRv(position);

            //全屏添加一次即可
            if (mFullScreen && mFullScrWindow != null && mFullScrWindow.mCustomer != null) {
                if (TextUtils.equals(mFullScrWindow.mCustomer.getRtcUserId(), customer.getRtcUserId())) {
                    LogUtil.i("MeetingActivity", "onBind, mFullScreen");
                    return;
                }
            }

            parent.removeAllViews();
            ChatWindowLayout chatWindowLayout = getWindow(customer.getRtcUserId());

            //共享界面放入共享页面列表中对应位置，与其他一起滑动
            if (isShareInRecycler()) {
                if (position == mEnlargePos) {
                    chatWindowLayout = mShareWindow;
                    LogUtil.i("MeetingActivity", "onBind, share window:", chatWindowLayout);
                }
            }

            // A view can have only one parent, so it is detached before it is added here.
            ViewUtil.removeParent(chatWindowLayout);
            chatWindowLayout.mRender.setZOrderMediaOverlay(false);

            parent.addView(chatWindowLayout, new RelativeLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.px_320),
                    getResources().getDimensionPixelSize(R.dimen.px_180)));
        }

        /**
         * This returns an empty string when the cell holds no window with a customer. Callers
         * check for empty before using it.
         */
        String getRtcId() {
            return (parent.getChildAt(0) instanceof ChatWindowLayout
                    && ((ChatWindowLayout) parent.getChildAt(0)).mCustomer != null) ?
                    ((ChatWindowLayout) parent.getChildAt(0)).mCustomer.getRtcUserId() : "";
        }
    }

    class WindowAdapter extends RecyclerView.Adapter<WindowHolder> {

        public List<Customer> mCustomerList;

        WindowAdapter() {
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public WindowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new WindowHolder(new RelativeLayout(MeetingActivity.this));
        }

        @Override
        public void onBindViewHolder(@NonNull WindowHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull WindowHolder holder) {
            super.onViewAttachedToWindow(holder);
            String rtcId = holder.getRtcId();
            if (!TextUtils.isEmpty(rtcId)) {
                // 开始接受视频
                LogUtil.i("MeetingActivity", "refreshPresenter, startVideo:", rtcId);
                muteRemoteVideo(getWindow(rtcId), false);
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull WindowHolder holder) {
            // The local user and the enlarged window keep receiving video even when their cell
            // scrolls off.
            super.onViewDetachedFromWindow(holder);
            String rtcId = holder.getRtcId();
            ChatWindowLayout window = getWindow(rtcId);
            //非本地用户，非放大窗口，停止接受视频
            if (!TextUtils.isEmpty(rtcId) && !rtcId.equals(mRtcUserId) && window != mEnlarge) {
                LogUtil.i("MeetingActivity", "refreshPresenter, stopVideo:", rtcId);
                muteRemoteVideo(window, true);
            }
        }

        @Override
        public int getItemCount() {
            // Under poll control the list is empty.
            if (isPollCtrl()) {
                return 0;
            }

            // In share mode, dual mode leaves out one customer. In speaker mode, one customer is
            // left out, or two in dual mode. For example, 5 customers in dual speaker mode give 3
            // cells.
            if (isShareMode()) {
                return getCustomerList().size() - (isDualMode() ? 1 : 0);
            }

            if (isSpeakMode()) {
                return getCustomerList().size() - (isDualMode() ? 2 : 1);
            }

            return 0;
        }

        @Override
        public long getItemId(int position) {
            // Stable ids come from the rtc user id's hash, so two ids with equal hash codes would
            // share an item id.
            return getCustomerFromRv(position).getRtcUserId().hashCode();
        }
    }

    public @interface LayoutMode {
        int GRID = 0;
        int SPEAKER = 1;
        int PIP = 2;
    }
}
