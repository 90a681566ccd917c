/*
 * Collects user feedback on a call. Two tabs, type 1 (media) and type 2 (share), choose which
 * Feedback issue list fills a two-column grid of tags that toggle when clicked. A log zip is
 * prepared on a background task, and its callback enables the submit button. Submit requires a
 * description or a tag, plus a valid phone number. It then either reports at once with the zip's
 * server path, when the RTC engine has already uploaded, or uploads the local zip and reports
 * afterward. Reporting dismisses the dialog, and onStop deletes any local zip.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.model.Feedback;
import com.zalmevik.conference.engine.utils.FileUtil;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.entity.ZipModel;
import com.zalmevik.conference.http.HttpApi;
import com.zalmevik.conference.report.ReportExecutor;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;

public class FeedBackDialog extends BaseDialog implements View.OnFocusChangeListener {
    private static final String TAG = "FeedBackDialog";
    private TextView mMediaTv, mShareTv;
    private View mMediaLineV, mShareLineV;
    private FocusButton mCommitFb;
    private ImageView mCloseIv;
    private EditText mDescribeEt;
    private EditText mPhoneEt;
    private RecyclerView mExperienceRv;
    /**
     * Replaced on each tab change and reloaded lazily by getFeedBack when null; the adapter and
     * submit both read it through getFeedBack.
     */
    private Feedback mFeedBack = null;
    private ConferenceManager mConferenceManager;
    /**
     * Starts at 1 to match the media tab. It also decides which tab DPAD_UP returns to from the
     * top grid row.
     */
    private int mSelectType = 1;
    /**
     * Assigned on a background thread by getZipModel and read on submit and in onStop.
     */
    ZipModel mZipModel;

    public FeedBackDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_experience);
        mConferenceManager = RtcWrapper.rtcEngine();
        // The issue list is loaded before initView because the adapter counts items through
        // getFeedBack.
        mFeedBack = Feedback.getFeedbackIssuesByType(mConferenceManager.getFeedbackIssues(), mSelectType);
        getZipModel();
        initView();
    }

    private void initView() {
        mMediaTv = findViewById(R.id.tv_media);
        mShareTv = findViewById(R.id.tv_share);
        mMediaLineV = findViewById(R.id.view_underline_media);
        mShareLineV = findViewById(R.id.view_underline_share);
        mCommitFb = findViewById(R.id.fb_submit);
        mCloseIv = findViewById(R.id.img_back);
        mDescribeEt = findViewById(R.id.et_describe);
        mPhoneEt = findViewById(R.id.et_phone_number);
        mExperienceRv = findViewById(R.id.rv_experience);
        // Two columns, so positions 0 and 1 form the top row that the item key handler treats
        // specially.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mExperienceRv.setLayoutManager(gridLayoutManager);
        mExperienceRv.setAdapter(new FeelBackAdapter());
        // The RecyclerView itself does not take focus, so D-pad focus lands on its items.
        mExperienceRv.setFocusable(false);
        mMediaTv.setOnFocusChangeListener(this);
        mShareTv.setOnFocusChangeListener(this);
        mCloseIv.setOnClickListener(v -> dismiss());
        mMediaTv.setOnClickListener(v -> mMediaTv.requestFocus());
        mShareTv.setOnClickListener(v -> mShareTv.requestFocus());
        // The media tab is leftmost, so DPAD_LEFT is consumed with a shake instead of letting
        // focus leave.
        mMediaTv.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT: {
                        ViewUtil.shakeHorizontal(v);
                        return true;
                    }
                    default:
                        break;
                }

            }
            return false;
        });
        mDescribeEt.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT: {
                        // DPAD_RIGHT shakes only when the cursor is at the end of the text;
                        // elsewhere it moves the cursor. Example: text "abc" with selection end 3
                        // equals length 3, so it shakes.
                        if (mDescribeEt.getSelectionEnd() == mDescribeEt.getText().length()) {
                            ViewUtil.shakeHorizontal(v);
                            return true;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            return false;
        });

        mCommitFb.setOnClickListener(v -> {
            // If no issue list is available, the click does nothing.
            if (getFeedBack() == null) {
                return;
            }
            String desc = mDescribeEt.getText().toString();
            String tags = getFeedBack().getSelectedTags();
            // Checks run in order and the first failure shows its toast. At least a description or
            // one selected tag is needed, then a non-empty phone number that passes
            // CommonUtils.isPhoneValid.
            if (TextUtils.isEmpty(desc) && TextUtils.isEmpty(tags)) {
                ToastUtil.showTV(R.string.feedback_cannot_be_empty);
                return;
            }
            String phone = mPhoneEt.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showTV(R.string.commit_after_input_contact_method);
                return;
            }
            if (!CommonUtils.isPhoneValid(phone)) {
                ToastUtil.showTV(R.string.phone_error);
                return;
            }
            String localPath = mZipModel.getLocalPath();
            LogUtil.i(TAG, "describe:", desc, ", tags:", tags, ", zip:", localPath);
            ToastUtil.showTV(getContext().getResources().getString(R.string.feedback_uploading));
            // When the engine reports its own upload, the local upload is skipped. The local zip
            // is then removed by onStop after dismiss.
            if (mConferenceManager.autoReportUploaded()) { //上传兜底  判断rtc是否做上传
                reportFeedback(desc, tags, mZipModel.getServerPath(), phone);
                return;
            }
            // The local zip is deleted on both outcomes, and a report is always sent. Only a
            // success callback with data true includes the server path; a false result or a
            // failure sends an empty path.
            HttpApi.getInstance().uploadFile(localPath, new HttpApi.Callback<Boolean>() {
                @Override
                public void success(Boolean data) {
                    LogUtil.i(TAG, "uploadFile:", data);
                    FileUtil.deleteFile(localPath);
                    reportFeedback(desc, tags, data ? mZipModel.getServerPath() : "", phone);
                }

                @Override
                public void fail(int code, String msg) {
                    LogUtil.i(TAG, "uploadFile: fail");
                    FileUtil.deleteFile(localPath);
                    reportFeedback(desc, tags, "", phone);
                }
            });
        });
    }

    /**
     * handleZipLog runs on a TaskService background task; its callback posts setEnabled to
     * mCommitFb so the view is changed on its own thread.
     */
    private void getZipModel() {
        TaskService.getInstance().doBackTask(() -> {
            mZipModel = TvUtil.handleZipLog(nothing -> mCommitFb.post(() -> mCommitFb.setEnabled(true)));
        });
    }

    @Override
    public void show() {
        super.show();
        // The close icon appears only in touch mode; with a remote it is hidden.
        mCloseIv.setVisibility(mCloseIv.isInTouchMode() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mZipModel != null) {
            FileUtil.deleteFile(mZipModel.getLocalPath());
        }
    }

    /**
     * Sends the report, shows the success toast, then dismisses, which leads to onStop and
     * deletion of the local zip.
     */
    final void reportFeedback(String describe, String tags, String zipPath, String phone) {
        ReportExecutor.getInstance().feedbackBadReport(describe, tags, zipPath, phone);
        ToastUtil.showTV(getContext().getResources().getString(R.string.feedback_success));
        dismiss();
    }

    class FeelBackAdapter extends RecyclerView.Adapter<FeelBackHolder> {

        FeelBackAdapter() {
            // Item ids are the positions themselves, as getItemId returns.
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public FeelBackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_feeling_issues, parent, false);
            return new FeelBackHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FeelBackHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            if (getFeedBack() == null) {
                return 0;
            }
            // Zero items when there is no issue list or its tag list is null.
            return getFeedBack().getTags() == null ? 0 : getFeedBack().getTags().size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class FeelBackHolder extends RecyclerView.ViewHolder {
        private final TextView mIssuesTv;
        private final RelativeLayout mParentRl;
        private final ImageView mSelectedIv;

        FeelBackHolder(View view) {
            super(view);
            mParentRl = (RelativeLayout) view;
            mIssuesTv = view.findViewById(R.id.tv_issues);
            mSelectedIv = view.findViewById(R.id.img_selected);
        }

        void onBind(int position) {
            if (getFeedBack() == null) {
                return;
            }
            Feedback.FeedbackTag feedbackTag = getFeedBack().getTags().get(position);
            mIssuesTv.setText(feedbackTag.getName());
            mSelectedIv.setVisibility(feedbackTag.isSelected() ? View.VISIBLE : View.GONE);
            // Listeners are set again on every bind, capturing this tag and position, so a
            // recycled holder acts on its current item.
            mParentRl.setOnFocusChangeListener((v, hasFocus) -> {
                // Under the laser gray theme the selection icon is not swapped on focus; only the
                // size changes.
                if (!TvUtil.useLaserGrayTheme()) {
                    mSelectedIv.setImageResource(hasFocus ? R.drawable.icon_select_focus : R.drawable.icon_select_normal);
                }
                ViewUtil.setViewSize(v, hasFocus);
            });
            mParentRl.setOnClickListener(v -> {
                // The selection is stored on the tag itself, so getSelectedTags picks it up at
                // submit.
                feedbackTag.setSelected(!feedbackTag.isSelected());
                mSelectedIv.setVisibility(feedbackTag.isSelected() ? View.VISIBLE : View.GONE);
            });
            mParentRl.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_DPAD_UP: {
                            // Positions 0 and 1 are the top row, so UP from them moves to the
                            // active tab. Example: position 3 falls through and normal focus
                            // search handles it.
                            if (position <= 1) {
                                if (mSelectType == 1) {
                                    mMediaTv.requestFocus();
                                } else {
                                    mShareTv.requestFocus();
                                }
                                return true;
                            }
                            break;
                        }
                        default:
                            break;
                    }

                }
                return false;
            });

        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus switches the tab; losing focus is ignored.
        if (hasFocus) {
            int id = v.getId();
            int selectType = 1;
            if (id == R.id.tv_media) {
                //默认是媒体
                selectType = 1;
            } else {
                //2是分享
                selectType =2;
            }
            // The list is reloaded and the underlines swapped only when the type actually changes,
            // so refocusing the current tab keeps the grid as it is.
            if (selectType != mSelectType) {
                mSelectType = selectType;
                mFeedBack = Feedback.getFeedbackIssuesByType(mConferenceManager.getFeedbackIssues(), mSelectType);
                mMediaLineV.setVisibility(id == R.id.tv_media ? View.VISIBLE : View.INVISIBLE);//mMediaTv
                mShareLineV.setVisibility(id == R.id.tv_share ? View.VISIBLE : View.INVISIBLE);//mShareTv
                mExperienceRv.getAdapter().notifyDataSetChanged();
            }
        }
    }

    public Feedback getFeedBack() {
        if (mFeedBack == null) {
            mFeedBack = Feedback.getFeedbackIssuesByType(mConferenceManager.getFeedbackIssues(), mSelectType);
        }
        return mFeedBack;
    }

    /**
     * Resets the form for another use: clears the tags, description and phone, and scrolls the
     * grid to the top. Focusing the media tab while type 2 is active fires onFocusChange, which
     * switches back to type 1 and hides the share underline.
     */
    public void requestFocus() {
        mMediaTv.requestFocus();
        mMediaLineV.setVisibility(View.VISIBLE);
        if (getFeedBack() != null) {
            getFeedBack().initTags();
        }
        mDescribeEt.setText("");
        mPhoneEt.setText("");
        mExperienceRv.getAdapter().notifyDataSetChanged();
        mExperienceRv.scrollToPosition(0);
    }
}
