/*
 * Shows a feedback form with a grid of selectable issue tags, a description field, a phone field
 * and a submit button. When the view is created, a background task prepares a zipped log, and its
 * callback enables the submit button. Submitting checks the input, shows a loading overlay,
 * uploads the zip, deletes the local copy and reports the feedback with the server path or an
 * empty one. It then resets the form and starts a fresh zip. The D-pad key listeners move focus
 * between the fields, and mUploading, set through setLoading, keeps focus on the submit button
 * during an upload.
 */
package com.zalmevik.tv.videoconference.fragment;

import android.graphics.drawable.AnimationDrawable;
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
import androidx.annotation.Nullable;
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

public class FeedBackFragment extends BaseFragment {
    private static final String TAG = "FeedBackFragment";
    private RecyclerView mFeedBackRv;
    private EditText mDescribeEt, mPhoneEt;
    private FocusButton mCommitFb;
    private Feedback mFeedBack;
    private ConferenceManager mConferenceManager;
    private RelativeLayout mLoadingRl;
    private ImageView mLoadingIv;
    /**
     * True from setLoading(true) until setLoading(false). It is written only inside the runnable
     * that setLoading posts, so it changes on the UI thread once that runnable runs.
     */
    private boolean mUploading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        mLoadingIv = view.findViewById(R.id.img_loading);
        mLoadingRl = view.findViewById(R.id.layout_loading);
        mFeedBackRv = view.findViewById(R.id.rv_feedback);
        mDescribeEt = view.findViewById(R.id.et_describe);
        mPhoneEt = view.findViewById(R.id.et_phone_number);
        mCommitFb = view.findViewById(R.id.fb_submit);
        // initData uses every view looked up above, so it has to run after them.
        initData();
        return view;
    }

    private void initData() {
        // Starts the log zip first so it is built in the background while the rest of setup runs;
        // the callback it passes is what enables the submit button.
        getZipModel();
        mConferenceManager = RtcWrapper.rtcEngine();
        // Only the issues of type 0 are used; getFeedBack retries this lookup later if it returns
        // null.
        mFeedBack = Feedback.getFeedbackIssuesByType(mConferenceManager.getFeedbackIssues(), 0);
        mFeedBackRv.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mFeedBackRv.setAdapter(new FeelBackAdapter());
        // With the list itself not focusable, D-pad focus lands on the tag item views instead of
        // the list container.
        mFeedBackRv.setFocusable(false);
        // During an upload, arrow-key presses on the submit button are consumed and a toast is
        // shown, so focus cannot leave it. Other keys, and every key when no upload is running,
        // fall through as unhandled.
        mCommitFb.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && mUploading) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        ToastUtil.showTV(getContext().getResources().getString(R.string.feedback_uploading));
                        return true;
                    default:
                }
            }
            return false;
        });
        // Up always jumps to the description field. Down and right are handled only when the
        // cursor is at the end of the text; otherwise they return false and the field moves its
        // cursor normally.
        mPhoneEt.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int selectionEnd = mPhoneEt.getSelectionEnd();
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        mDescribeEt.requestFocus();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // For example, with text "138" and the cursor at 3, down moves focus on;
                        // with the cursor at 1, it only moves the cursor.
                        if (selectionEnd == mPhoneEt.getText().length()) {
                            if (mCommitFb.isEnabled()) {
                                mCommitFb.requestFocus();
                            } else {
                                // When the submit button is still disabled because no zip is
                                // ready, the field shakes instead of moving focus.
                                ViewUtil.shakeVertical(v);
                            }
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (selectionEnd == mPhoneEt.getText().length()) {
                            ViewUtil.shakeHorizontal(v);
                            return true;
                        }
                        break;
                }
            }
            return false;
        });
        // Down at the end of the text goes to the phone field and right at the end shakes. Up is
        // not handled here and keeps its default behaviour.
        mDescribeEt.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int selectionEnd = mDescribeEt.getSelectionEnd();
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (selectionEnd == mDescribeEt.getText().length()) {
                            mPhoneEt.requestFocus();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (selectionEnd == mDescribeEt.getText().length()) {
                            ViewUtil.shakeHorizontal(v);
                            return true;
                        }
                        break;
                }
            }
            return false;
        });
        mCommitFb.setOnClickListener(v -> {
            if (getFeedBack() == null) {
                return;
            }
            String describe = mDescribeEt.getText().toString();
            String selectedTags = getFeedBack().getSelectedTags();
            // Either a description or at least one selected tag is enough; only both being empty
            // blocks the submit.
            if (TextUtils.isEmpty(describe) && TextUtils.isEmpty(selectedTags)) {
                ToastUtil.showTV(R.string.feedback_cannot_be_empty);
                return;
            }
            final String phone = mPhoneEt.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showTV(R.string.commit_after_input_contact_method);
                return;
            }
            // The phone is required and must also pass CommonUtils.isPhoneValid before anything is
            // uploaded.
            if (!CommonUtils.isPhoneValid(phone)) {
                ToastUtil.showTV(R.string.phone_error);
                return;
            }
            String localPath = mZipModel.getLocalPath();
            LogUtil.i(TAG, "describe:", describe, ",selectedTags", selectedTags, ",zipLog", localPath);
            // Focus moves to the tag grid before the loading overlay appears.
            requestFocus();
            setLoading(true);
            // Both outcomes delete the local zip and still send the report, so a failed upload
            // loses only the log link.
            HttpApi.getInstance().uploadFile(localPath, new HttpApi.Callback<Boolean>() {
                @Override
                public void success(Boolean aBoolean) {
                    LogUtil.i(TAG, "uploadFile: ", aBoolean);
                    FileUtil.deleteFile(localPath);
                    // A false result is treated like a failure: the report carries an empty server
                    // path.
                    String serverPath = aBoolean ? mZipModel.getServerPath() : "";
                    reportFeedback(describe, selectedTags, serverPath, phone);
                }

                @Override
                public void fail(int errCode, String errMsg) {
                    LogUtil.i(TAG, "uploadFile: fail");
                    FileUtil.deleteFile(localPath);
                    reportFeedback(describe, selectedTags, "", phone);
                }
            });
        });
    }

    /**
     * Written by the background task in getZipModel and read by the click handler and by
     * onDestroy. It stays null until that task has assigned it.
     */
    ZipModel mZipModel;

    private void getZipModel() {
        // handleZipLog runs on the TaskService background thread. Its result callback posts to the
        // button's view queue, so enabling the button happens on the UI thread.
        TaskService.getInstance().doBackTask(() -> mZipModel = TvUtil.handleZipLog(result -> mCommitFb.post(() -> mCommitFb.setEnabled(true))));
    }

    /**
     * Retries the type-0 lookup whenever the cached value is null. The adapter, the holders and
     * the click handler all read the model through this method.
     */
    public Feedback getFeedBack() {
        if (mFeedBack == null) {
            mFeedBack = Feedback.getFeedbackIssuesByType(mConferenceManager.getFeedbackIssues(), 0);
        }
        return mFeedBack;
    }

    public void requestFocus() {
        mFeedBackRv.requestFocus();
    }

    /**
     * Hides the loading overlay and sends the report before the context check, so the report goes
     * out even when the fragment is detached. The form is reset only while attached: tag
     * selections are cleared, the grid is redrawn and scrolled to the top, and the fields are
     * emptied.
     */
    final void reportFeedback(String describe, String selectedTags, String serverPath, String phone) {
        setLoading(false);
        ReportExecutor.getInstance().feedbackBadReport(describe, selectedTags, serverPath, phone);
        if (getContext() == null) {
            return;
        }
        ToastUtil.showTV(getContext().getResources().getString(R.string.feedback_success));
        if (getFeedBack() != null) {
            getFeedBack().initTags();
        }
        mFeedBackRv.getAdapter().notifyDataSetChanged();
        mFeedBackRv.scrollToPosition(0);
        mFeedBackRv.requestFocus();
        mDescribeEt.setText("");
        mPhoneEt.setText("");
        // The button stays disabled until the fresh zip started on the next line enables it
        // through its callback.
        mCommitFb.setEnabled(false);
        getZipModel();
    }

    /**
     * Posting to the overlay view lets this be called from any thread, and it keeps the mUploading
     * flag and the overlay visibility changing together.
     */
    public void setLoading(boolean loading) {
        LogUtil.i(TAG, "setLoading, loading:", loading);
        mLoadingRl.post(() -> {
            mUploading = loading;
            mLoadingRl.setVisibility(loading ? View.VISIBLE : View.GONE);
            // The image's drawable is cast to AnimationDrawable, so the loading image must hold an
            // animation drawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingIv.getDrawable();
            if (loading) {
                // The check avoids restarting an animation that is already running when loading is
                // set twice.
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            } else {
                animationDrawable.stop();
            }
        });
    }


    /**
     * Removes a zip that was prepared but never submitted, since only the upload callbacks delete
     * it otherwise.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mZipModel != null) {
            FileUtil.deleteFile(mZipModel.getLocalPath());
        }
    }

    class FeelBackHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final RelativeLayout mParentRl;
        @NonNull
        private final TextView mIssuesTv;
        @NonNull
        private final ImageView mSelectedIv;

        FeelBackHolder(@NonNull View itemView) {
            super(itemView);
            mParentRl = (RelativeLayout) itemView;
            mIssuesTv = itemView.findViewById(R.id.tv_issues);
            mSelectedIv = itemView.findViewById(R.id.img_selected);
        }

        void onBind(int position) {
            if (getFeedBack() == null) {
                return;
            }
            // The adapter position indexes the model's tag list directly.
            Feedback.FeedbackTag issues = getFeedBack().getTags().get(position);
            mIssuesTv.setText(issues.getName());
            mSelectedIv.setVisibility(issues.isSelected() ? View.VISIBLE : View.GONE);
            // The listeners are set again on every bind because holders are recycled, so each one
            // acts on the tag currently bound.
            mParentRl.setOnFocusChangeListener((v, hasFocus) -> {
                // The icon swap is skipped when TvUtil.useLaserGrayTheme() is true, but the size
                // change on focus always happens.
                if (!TvUtil.useLaserGrayTheme()) {
                    mSelectedIv.setImageResource(hasFocus ? R.drawable.icon_select_focus : R.drawable.icon_select_normal);
                }
                ViewUtil.setViewSize(v, hasFocus);
            });
            // Toggles the flag on the model's tag, which is what getSelectedTags reads at submit
            // time.
            mParentRl.setOnClickListener(v -> {
                issues.setSelected(!issues.isSelected());
                mSelectedIv.setVisibility(issues.isSelected() ? View.VISIBLE : View.GONE);
            });
        }
    }

    class FeelBackAdapter extends RecyclerView.Adapter<FeelBackHolder> {

        FeelBackAdapter() {
            super();
            // Item ids are the positions, as getItemId below returns them.
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public FeelBackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_problems_issues, parent, false);
            return new FeelBackHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FeelBackHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            // Shows no items while the Feedback model or its tag list is null.
            return getFeedBack() == null ? 0 : (getFeedBack().getTags() == null ? 0 : getFeedBack().getTags().size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }
}
