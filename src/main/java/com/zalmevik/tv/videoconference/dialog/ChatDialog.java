/*
 * Shows the meeting chat history in a focus-aware vertical list, reading messages from the
 * conference manager and labelling each row with time, sender and recipient. onCreate binds the
 * views, attaches the adapter, scrolls to and focuses the last message, and hides the empty
 * placeholder once messages exist. updateMessage re-reads the list and schedules a debounced
 * refresh. It then scrolls to the bottom unless a full screen or more of messages lies below the
 * last visible row. Sender names are looked up among the conference's participants by RTC user id,
 * falling back to the nickname stored in the message.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.rtc.model.ConferenceChatMessage;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.recycler.FocusKeepRecyclerView;
import com.zalmevik.tv.videoconference.widget.recycler.FocusLinearLayoutManager;

import java.util.Date;
import java.util.List;

public class ChatDialog extends BaseMeetingDialog {

    LinearLayout mEmptyLayout;
    FocusKeepRecyclerView mChatRv;

    /**
     * Holds whatever getMessageList returned and is replaced in updateMessage. The adapter and
     * holders read it directly, so a refresh has to follow each change.
     */
    private List<ConferenceChatMessage> mMessageList;

    public ChatDialog(@NonNull Context context) {
        super(context);
        create(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat);
        mChatRv = findViewById(R.id.rv_chat);
        mEmptyLayout = findViewById(R.id.ll_empty);
        initView();
        checkEmptyLayout();
        setCanceledOnTouchOutside(true);
    }

    private void initView() {
        mMessageList = getConferenceManager().getMessageList();
        LinearLayoutManager layoutManager = new FocusLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mChatRv.setLayoutManager(layoutManager);
        ChatAdapter adapter = new ChatAdapter();
        mChatRv.setAdapter(adapter);
        scrollToBottom();
    }

    /**
     * 检查RecyclerView是否为空，空的话显示占位布局
     */
    private void checkEmptyLayout() {
        // Works one way only: this method only ever hides the placeholder. A null or empty list
        // leaves it as it is.
        if (mEmptyLayout.getVisibility() == View.GONE || mMessageList == null) {
            return;
        }
        if (mMessageList.size() > 0) {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 滚动到最后一行
     */
    private void scrollToBottom() {
        // Index of the last message; an empty list gives -1 and skips scrolling.
        int count = mMessageList.size() - 1;
        if (count >= 0) {
            mChatRv.scrollToPosition(count);
            // scrollToPosition takes effect on a later layout pass, so the row's view is looked up
            // in a posted runnable. If the view is still not attached, findViewByPosition returns
            // null and no focus is requested.
            mChatRv.post(() -> {
                View selectView = mChatRv.getLayoutManager().findViewByPosition(count);
                if (null != selectView) {
                    selectView.requestFocus();
                }
            });
        }
    }

    /**
     * 更新聊天是消息
     */
    public void updateMessage() {
        mMessageList = getConferenceManager().getMessageList();
        refreshData();
        LinearLayoutManager llm = (LinearLayoutManager) mChatRv.getLayoutManager();
        int fisrtVisible = llm.findFirstVisibleItemPosition();
        int lastVisible = llm.findLastVisibleItemPosition();
        //判断当前显示在屏幕底部的滚动条是否为消息数组的末尾
        if ((mMessageList.size() - 1 - lastVisible) >= (lastVisible - fisrtVisible + 1)) {
            return;
        }
        scrollToBottom();
    }

    /**
     * Item ids equal positions, so notifyDataSetChanged rebinds every row by index against the
     * current mMessageList.
     */
    Runnable mRefreshData = () -> {
        checkEmptyLayout();
        mChatRv.getAdapter().notifyDataSetChanged();
    };

    //延迟刷新消息列表
    public void refreshData() {
        // Removing the pending runnable first merges bursts of calls, so several calls within 100
        // ms give one refresh, 100 ms after the last call.
        mChatRv.removeCallbacks(mRefreshData);
        mChatRv.postDelayed(mRefreshData, 100);
    }

    /**
     * Reads mMessageList from the enclosing dialog; a null list shows no rows.
     */
    class ChatAdapter extends RecyclerView.Adapter<ChatHolder> {

        ChatAdapter() {
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public ChatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_chat, parent, false);
            return new ChatHolder(convertView);
        }

        @Override
        public void onBindViewHolder(@NonNull ChatHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return null == mMessageList ? 0 : mMessageList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class ChatHolder extends RecyclerView.ViewHolder {

        TextView mDateTv;
        TextView mTitleTv;
        TextView mToUserTv;
        TextView mContentTv;
        RelativeLayout mChatParentRl;

        public ChatHolder(@NonNull View itemView) {
            super(itemView);
            mDateTv = itemView.findViewById(R.id.tv_date);
            mTitleTv = itemView.findViewById(R.id.tv_title);
            mToUserTv = itemView.findViewById(R.id.tv_to_user);
            mContentTv = itemView.findViewById(R.id.tv_chat_content);
            mChatParentRl = itemView.findViewById(R.id.rl_layout_chat);
        }

        void onBind(int position) {
            ConferenceChatMessage conferenceChatMessage = mMessageList.get(position);
            mDateTv.setText(TimeUtil.getSimpleDate(new Date(conferenceChatMessage.getTimestamp()),
                    getContext().getString(R.string.time_format)));
            mContentTv.setText(conferenceChatMessage.getMessage());
            // A matching participant's current meeting nickname wins. An empty result, meaning no
            // match, falls back to the nickname carried in the message.
            String senderUserName = getCustomNameById(conferenceChatMessage.getFromUserId());
            if (TextUtils.isEmpty(senderUserName)) {
                senderUserName = conferenceChatMessage.getFromCustomerNickName();
            }
            // Messages sent by this user show the localized "me" text instead of a name.
            final String senderName = conferenceChatMessage.isSent() ? mContext.getString(R.string.me) : senderUserName;
            String receiveName;
            if (conferenceChatMessage.isSystem()) {
                mTitleTv.setText(mContext.getString(R.string.message_system));
                mToUserTv.setText("");
            } else {
                // Private sent messages name the recipient's nickname, private received ones name
                // "me", and public messages use the all_ch text.
                receiveName = conferenceChatMessage.getPrivate() ? conferenceChatMessage.isSent() ?
                        conferenceChatMessage.getToCustomerNickName() : mContext.getString(R.string.me) : mContext.getString(R.string.all_ch);
                // The title and recipient text are set only when both names are non-empty;
                // otherwise they are cleared.
                if (!TextUtils.isEmpty(senderName) && !TextUtils.isEmpty(receiveName)) {
                    String template = mContext.getString(R.string.to_simeone_say, receiveName);
                    String privacy = mContext.getString(R.string.privacy_chat_tag);
                    int themeColor = TvUtil.useLaserGrayTheme() ? R.color.color_5998ff : R.color.color_5fcb92;
                    SpannableString spannableString;
                    if (conferenceChatMessage.getPrivate()) {
                        spannableString = new SpannableString(template + privacy);
                        ForegroundColorSpan privacyTemplateSpan = new ForegroundColorSpan(getColor(themeColor));
                        ForegroundColorSpan privacySpan = new ForegroundColorSpan(getColor(R.color.color_e63946));
                        // The theme-colour span covers indices 1 up to receiveName.length()+1,
                        // matching a template in which one character comes before the name; for
                        // example, a 5-character name spans [1,6).
                        spannableString.setSpan(privacyTemplateSpan, 1, receiveName.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        // The appended privacy tag gets the color_e63946 span over exactly its own
                        // characters, starting at template.length().
                        spannableString.setSpan(privacySpan, template.length(), template.length() + privacy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        spannableString = new SpannableString(template);
                        ForegroundColorSpan publicTemplateSpan = new ForegroundColorSpan(getColor(themeColor));
                        spannableString.setSpan(publicTemplateSpan, 1, receiveName.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    ViewUtil.setEmojiCompatText(mToUserTv, spannableString);
                    ViewUtil.setEmojiCompatText(mTitleTv, senderName);
                } else {
                    mTitleTv.setText("");
                    mToUserTv.setText("");
                }
            }
        }

    }

    private String getCustomNameById(String userId) {
        List<Customer> list = getConferenceModel().getAdderList();
        // Iterates while holding the list's monitor, so other code that locks the same list cannot
        // change it during the loop.
        synchronized (list) {
            for (Customer customer : list) {
                // The first participant whose RTC user id equals userId wins. With no match the
                // method returns "", which triggers the nickname fallback in onBind.
                if (customer.getRtcUserId().equals(userId)) {
                    return customer.getMeetingNickName();
                }
            }
            return "";
        }
    }

    @Override
    protected int getBoundRight() {
        // The right bound is the px_560 dimension resource, converted to whole pixels.
        return getContext().getResources().getDimensionPixelOffset(R.dimen.px_560);
    }
}
