/*
 * Shows the signed-in account: avatar, nickname, a short list of account rows and an exit button.
 * The row list mList is shared state: getMeaasgeList rebuilds it at creation and on each show(),
 * and the adapter, holders and click listener all index it by position. User info is fetched
 * asynchronously on show, and results are posted to views so they are applied on the main thread.
 * Row clicks open child dialogs for binding a phone, a reminder to bind one, or changing the
 * password. Exit runs logout on a background task and closes the dialog only on success.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.img.ImgUtil;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.HeadCircleView;

import java.util.ArrayList;
import java.util.List;

public class LoginMessageDialog extends BaseDialog implements View.OnClickListener, View.OnFocusChangeListener {
    private static final String TAG = "LoginMessageDialog";
    private HeadCircleView mAvatarHcv;
    private ImageView mHeadImg;
    private TextView mNameTv;
    private FocusButton mExitBtn;
    private RecyclerView mMessageRv;
    private MessageAdapter mAdapter;
    private ChangePasswordDialog mChangeDialog;
    private BindPhoneDialog mBindPhoneDialog;
    private BindPhoneRemindDialog mRemindDialog;
    /**
     * Holds MessageType codes in display order; getItemCount, onBind and the row click listener
     * all read it, so it must be rebuilt before the adapter is notified.
     */
    private List<Integer> mList = new ArrayList<>();

    public LoginMessageDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_login_message);

        initView();
    }

    @Override
    public void show() {
        // Dialog.show() runs onCreate on first use, so the views and mAdapter exist before the
        // list is rebuilt below.
        super.show();
        getMeaasgeList();
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }


        // The callback may arrive off the main thread, so the adapter refresh is posted through a
        // view; a null user info leaves the rows as they are.
        LoginModule.getInstance().getMeetingUserInfo(userInfo -> {
            if (null != userInfo) {
                mHeadImg.post(() -> {
                    if (null != mAdapter) {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

        });

        // The nickname is applied only if the dialog is still showing when the reply arrives;
        // errors are ignored and the old name stays.
        LoginModule.getInstance().sdkGetUserInfo(LoginModule.getInstance().getInfo(), new LoginModule.OnResultListener() {
            @Override
            public void onSuccessResult(CustomerInfo customerInfo) {
                if (isShowing()) {
                    mNameTv.post(() -> {
                        mNameTv.setText(customerInfo.nickName);
                    });
                }
            }

            @Override
            public void onErrorResult(ErrorInfo errorInfo) {

            }
        });
    }

    private void initView() {
        mHeadImg = findViewById(R.id.img_header);
        mAvatarHcv = findViewById(R.id.hcv_head);
        mNameTv = findViewById(R.id.tv_name);
        mExitBtn = findViewById(R.id.btn_exit);
        // The list is filled before the adapter is created so the first layout already has rows.
        getMeaasgeList();
        mMessageRv = findViewById(R.id.rv_message);
        mMessageRv.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new MessageAdapter();
        mMessageRv.setAdapter(mAdapter);

        mExitBtn.setOnClickListener(this);
    }

    /**
     * Does nothing unless the dialog is showing and info is non-null; color is a color resource id
     * used only when there is no avatar URL.
     */
    public void setUserInfo(CustomerInfo info, int color) {
        if (!isShowing()) {
            return;
        }

        if (null == info) {
            return;
        }

        ViewUtil.setEmojiCompatText(mNameTv, info.nickName);
        // True when an avatar URL exists: the image is loaded into mHeadImg; otherwise the circle
        // view shows the nickname initial tinted with color.
        boolean hasHeadColor = !TextUtils.isEmpty(info.avatar);
        if (hasHeadColor) {
            ImgUtil.loadCircle(getContext(), info.avatar, mHeadImg, R.drawable.default_avatar);
        } else {
            mAvatarHcv.setText(CommonUtils.getNickNameInitial(info.nickName));
            mAvatarHcv.setCircleTint(getColor(color));
        }
        // The image becomes INVISIBLE and keeps its layout space, while the circle becomes GONE.
        mHeadImg.setVisibility(hasHeadColor ? View.VISIBLE : View.INVISIBLE);
        mAvatarHcv.setVisibility(hasHeadColor ? View.GONE : View.VISIBLE);
        if (mMessageRv.getAdapter() != null) {
            mMessageRv.getAdapter().notifyDataSetChanged();
        }

    }

    /**
     * Binds one row per entry in mList, delegating all work to MessageHolder.onBind.
     */
    class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {

        MessageAdapter() {
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View parentLl = LayoutInflater.from(getContext()).inflate(R.layout.item_custmer_massage, parent, false);
            return new MessageHolder(parentLl);
        }

        @Override
        public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * The position is the id; getMeaasgeList always produces the same three positions, so ids
         * stay stable across rebuilds.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Row codes stored in mList; the order of rows comes from getMeaasgeList, not from these
     * values.
     */
    public @interface MessageType {
        int ORGANIZATION = 0;
        int PHONE_NUM = 1;
        int PASSWORD = 2;
        int EMAIL = 3;
    }

    class MessageHolder extends RecyclerView.ViewHolder {
        private TextView mTitleTv;
        private TextView mContentTv;
        private ConstraintLayout mParentCl;

        public MessageHolder(@NonNull View itemView) {
            super(itemView);
            mTitleTv = itemView.findViewById(R.id.tv_title);
            mContentTv = itemView.findViewById(R.id.tv_content);
            mParentCl = (ConstraintLayout) itemView;
            // Focus toggles both texts between the highlight color and white, which is how the
            // focused row is shown on a TV remote.
            mParentCl.setOnFocusChangeListener((v, hasFocus) -> {
                mTitleTv.setTextColor(getColor(hasFocus ? R.color.color_047e8d : R.color.white));
                mContentTv.setTextColor(getColor(hasFocus ? R.color.color_047e8d : R.color.white));
            });

        }

        void onBind(int position) {
            // The position is stored as the tag so the shared mClickListener can find which row
            // was clicked.
            mParentCl.setTag(position);
            switch (mList.get(position)) {
                case MessageType.ORGANIZATION:
                    mTitleTv.setText(R.string.organization);
                    String content = SPUtil.getInstance().getCompanyName();
                    if (TextUtils.isEmpty(content)) {
                        content = getContext().getString(R.string.nothing);
                    }
                    mContentTv.setText(content);
                    break;
                case MessageType.PHONE_NUM:
                    // Private login shows a plain phone title; otherwise the title reflects
                    // whether a phone still needs binding.
                    if (LoginModule.getInstance().isPrivateLogin()) {
                        mTitleTv.setText(R.string.phone_num);
                    } else {
                        //判断是否手机绑定
                        boolean isNeedBindPhone = LoginModule.getInstance().getNeedBindPhone();
                        mTitleTv.setText(isNeedBindPhone ? R.string.bind_phone_num : R.string.modify_phone_num);

                    }


                    // The stored phone passes through StringUtils.hideMiddleFour before display.
                    String phoneContent = SPUtil.getInstance().getPhone();
                    phoneContent = StringUtils.hideMiddleFour(phoneContent);

                    mContentTv.setText(phoneContent);
                    break;
                case MessageType.PASSWORD:
                    mTitleTv.setText(R.string.modify_password);
                    // The password row has no content text; it is only an action.
                    mContentTv.setText("");
                    break;
                case MessageType.EMAIL:
                    mTitleTv.setText(R.string.email);
                    String emailContent = SPUtil.getInstance().getEmail();
                    mContentTv.setText(emailContent);
                    break;
            }

            mParentCl.setOnClickListener(mClickListener);
        }


        /**
         * Only the phone and password rows react; organization and email clicks do nothing. The
         * phone row acts only for non-private login, and the password row first sends users
         * without a stored phone to the bind reminder.
         */
        View.OnClickListener mClickListener = view -> {
            int position = (int) view.getTag();
            LogUtil.i(TAG, "mClickListener tag:", position);
            switch (mList.get(position)) {
                case MessageType.PHONE_NUM:
                    if (!LoginModule.getInstance().isPrivateLogin()) {
                        showBindPhone();
                    }
                    break;
                case MessageType.PASSWORD:
                    if (TextUtils.isEmpty(SPUtil.getInstance().getPhone())) {
                        needBindPhone();
                    } else {
                        showChangePwdDialog();
                    }
                    break;
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_exit) {
            // The loading dialog is shown on the UI thread before logout starts on a background
            // task.
            showLoadingDialog();
            TaskService.getInstance().doBackTask(this::exitLogin);
        }
    }

    private void exitLogin() {
        LoginModule.getInstance().exitLogin(new LoginModule.OnResultListener() {
            @Override
            public void onSuccessResult(CustomerInfo customerInfo) {
                // On success the loading dialog and this dialog are closed on the UI thread.
                TaskService.getInstance().runOnUiThread(() -> {
                    dismissLoadingDialog();
                    dismiss();
                });
            }

            @Override
            public void onErrorResult(ErrorInfo errorInfo) {
                // On failure only the loading dialog is closed, leaving this dialog open so the
                // user can try again.
                dismissLoadingDialog();
            }
        }, true);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    protected boolean showBack() {
        return true;
    }

    /**
     * Always yields exactly three rows: organization, phone, then email for private login or
     * password otherwise, so a non-private login gives [0, 1, 2] and a private one [0, 1, 3].
     */
    private List getMeaasgeList() {
        mList.clear();
        mList.add(MessageType.ORGANIZATION);
        mList.add(MessageType.PHONE_NUM);
        if (LoginModule.getInstance().isPrivateLogin()) {
            mList.add(MessageType.EMAIL);
        } else {
            mList.add(MessageType.PASSWORD);
        }
        return mList;
    }

    private void showChangePwdDialog() {
        // Created once and reused on later clicks.
        if (null == mChangeDialog) {
            mChangeDialog = new ChangePasswordDialog(getContext());
        }
        mChangeDialog.show();
    }

    //绑定手机弹窗
    public void showBindPhone() {
        // Created once; its dismiss listener is registered only then and refreshes the rows so the
        // phone title and number reflect a new binding.
        if (null == mBindPhoneDialog) {
            mBindPhoneDialog = new BindPhoneDialog(getContext());
            mBindPhoneDialog.setOnDismissListener((dialog) -> {
                mMessageRv.getAdapter().notifyDataSetChanged();
            });
        }
        mBindPhoneDialog.show();

    }


    // 提示绑定手机号弹窗
    private void needBindPhone() {
        if (null == mRemindDialog) {
            // The reminder receives this dialog through setMessageDialog; like the others it is
            // created once and reused.
            mRemindDialog = new BindPhoneRemindDialog(getContext());
            mRemindDialog.setMessageDialog(this);
        }
        mRemindDialog.show();
    }
}
