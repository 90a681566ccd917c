/*
 * Runs an app update in three stages: asking the user, showing download progress and installing
 * the downloaded package. sDialog records the single shown instance: showUpdateDialog sets it
 * after show(), and dismiss() clears it. Confirming starts the download and switches to the
 * progress view, which subscribes to EventBus download events. An event with status 3 moves on to
 * the install view, which installs on a background task. mCanExit gates the back key. It is turned
 * off while downloading or installing and turned back on only by a failed download. Closing a
 * forced update exits the app.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.FileUtil;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.entity.UpdateInfo;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.util.CheckUpdateUtil;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateConfirmDialog extends BaseDialog {

  private static final String TAG = "UpdateConfirmDialog";
  /**
   * Volatile because showUpdateDialog reads it before posting its work to the main thread.
   */
  private static volatile UpdateConfirmDialog sDialog;

  /**
   * ASK shows the buttons, DOWNLOAD opens straight on the progress view, and INSTALL starts
   * installing as soon as the view is built.
   */
  public enum Stage {
    ASK, DOWNLOAD, INSTALL
  }

  public static void showUpdateDialog(UpdateInfo info, Stage stageToShow) {
    // Does nothing while a dialog is recorded. sDialog is only set inside the posted main-thread
    // task, after show(), and the task checks it again before creating a dialog.
    if (sDialog != null) {
      return;
    }
    LogUtil.i(TAG, "showUpdateDialog, auto:", SPUtil.getInstance().autoUpdate());
    TaskService.getInstance().postTaskInMain(() -> {
      if (sDialog != null) {
        return;
      }
      UpdateConfirmDialog dialog;
      if (TvUtil.isVhd()) {
        // Shown from the application context, so it needs a system-level window type
        dialog = new UpdateConfirmDialog(BaseUtil.sApp, info, stageToShow);
        dialog.getWindow()
            .setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
      } else {
        // Otherwise the dialog attaches to the activity that AppExitManager reports as current.
        dialog = new UpdateConfirmDialog(AppExitManager.getInstance().currentActivity(), info, stageToShow);
      }
      dialog.show();
      sDialog = dialog;
    });
  }

  public static boolean exist() {
    return sDialog != null;
  }

  TextView mDescTv;
  Stage mStage;
  FocusButton mCancelButton, mConfirmButton;
  TextView mUpdatingTv;
  TextView mDownloadingTv;
  SeekBar mDownloadSb;
  ImageView mLoadingIv;
  UpdateInfo mInfo;
  /**
   * Ensures the animation, reports and install start at most once, even if changeToUpdating runs
   * again.
   */
  boolean mInstalling;
  boolean mCanExit;
  /**
   * Stage value sent with the upgrade and exit event reports.
   */
  private static final String UPDATE_STAGE = "1";

  private UpdateConfirmDialog(@NonNull Context context, UpdateInfo info, Stage stage) {
    super(context, R.style.commonWindowDialog);
    mInfo = info;
    mStage = stage;
    mCanExit = true;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_update_confirm);
    initview();
  }

  private void initview() {
    mDescTv = findViewById(R.id.tv_download_desc);
    mCancelButton = findViewById(R.id.fb_cancel);
    mConfirmButton = findViewById(R.id.fb_confirm);

    mUpdatingTv = findViewById(R.id.tv_updating);
    mDownloadingTv = findViewById(R.id.tv_downloading);
    mDownloadSb = findViewById(R.id.sb_downloading);
    mLoadingIv = findViewById(R.id.iv_loading);

    mCancelButton.setOnClickListener(mOnClickListener);
    mConfirmButton.setOnClickListener(mOnClickListener);

    final TextView versionTv = findViewById(R.id.tv_version_name);
    versionTv.setText(mInfo.latestVersionName);

    mDescTv.setMovementMethod(ScrollingMovementMethod.getInstance());
    String desc = getContext().getString(R.string.download_desc) + mInfo.versionDesc;
    // A forced update hides the cancel button and takes it out of focus, leaving confirm as the
    // only button. The force notice is prepended, and its first 14 characters get color_e63946.
    if (mInfo.isForce()) {
      mCancelButton.setVisibility(View.INVISIBLE);
      mCancelButton.setFocusable(false);
      SpannableString builder = new SpannableString(getContext().getString(R.string.download_desc_force) + desc);
      builder.setSpan(new ForegroundColorSpan(getColor(R.color.color_e63946)), 0, 14,
          Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      mDescTv.setText(builder);
    } else {
      mDescTv.setText(desc);
    }

    // Only ASK gives the confirm button focus. The other two stages replace the buttons at once.
    switch (mStage) {
      case DOWNLOAD:
        changeToDownloading();
        break;
      case INSTALL:
        changeToUpdating();
        break;
      case ASK:
        mConfirmButton.requestFocus();
        break;
    }
  }

  public void changeToDownloading() {
    mCanExit = false;
    mDescTv.setFocusable(false);
    mConfirmButton.setVisibility(View.GONE);
    mCancelButton.setVisibility(View.GONE);
    mDownloadSb.setVisibility(View.VISIBLE);
    mDownloadingTv.setVisibility(View.VISIBLE);
    // Guarded because this is reached both from the confirm button and from an initial DOWNLOAD
    // stage, and EventBus throws when an object is registered twice.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  public void changeToUpdating() {
    mCanExit = false;
    mDescTv.setFocusable(false);
    mConfirmButton.setVisibility(View.GONE);
    mCancelButton.setVisibility(View.GONE);
    mDownloadSb.setVisibility(View.GONE);
    mDownloadingTv.setVisibility(View.GONE);
    mUpdatingTv.setVisibility(View.VISIBLE);
    mLoadingIv.setVisibility(View.VISIBLE);
    // Repeated calls only refresh which views are visible.
    if (mInstalling) {
      return;
    }
    mInstalling = true;
    final Animation rotateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_foever);
    rotateAnim.setInterpolator(new LinearInterpolator());
    mLoadingIv.startAnimation(rotateAnim);

    LoginModule.reportUpdateEvent("08");
    SPUtil.getInstance().put("updating_ver", mInfo.latestVersion);
    // On a VHD device a silent install is tried. Its failure callback deletes the downloaded file,
    // then shows a toast and closes the dialog on the UI thread. Other devices use the normal
    // install path.
    TaskService.getInstance().doBackTask(() -> {
      if (BaseUtil.isVhd()) {
        CheckUpdateUtil.silentInstall(getContext(), LoginModule.getDownloadFilePath(), (i) -> {
          FileUtil.deleteFile(LoginModule.getDownloadFilePath());
          TaskService.getInstance().runOnUiThread(() -> {
            ToastUtil.showTV(R.string.install_fail);
            dismiss();
          });
        });
      } else {
        CheckUpdateUtil.normalInstall(getContext(), LoginModule.getDownloadFilePath());
      }
    });
  }

  @Subscribe(threadMode = ThreadMode.MAIN) @Keep
  public void onProgress(CheckUpdateUtil.DownloadEvent e) {
    if (e == null) {
      return;
    }
    // The subscriber already runs on the main thread; posting through a view defers the update
    // until after the current message.
    mUpdatingTv.post(() -> {
      LogUtil.i(TAG, "onProgress:", e.status, " ", e.downLoadedSize, "/", e.totalSize);
      // For status 1 the percentage is downloaded*100.0/total, e.g. 512000 of 1024000 bytes gives
      // 50.0. The bar uses KiB, here max 1000 and progress 500.
      if (e.status == 1) {
        mDownloadingTv.setText(
            getContext().getResources().getString(R.string.download_progress_version, e.downLoadedSize * 100.0 / e.totalSize));
        mDownloadSb.setMax((int) (e.totalSize / 1024));
        mDownloadSb.setProgress((int) (e.downLoadedSize / 1024));
      } else if (e.status == 2) {
        mDownloadingTv.setText(R.string.download_complete);
      } else if (e.status == 3) {
        changeToUpdating();
      } else if (e.status == -1) {
        mDownloadingTv.setText(R.string.download_fail);
        mCanExit = true;
      }
    });
  }

  @Override public void onBackPressed() {
    // While mCanExit is false the back key is swallowed. Otherwise an exit event is reported
    // before closing.
    if (mCanExit) {
      LoginModule.getInstance();
      LoginModule.reportUpdateEvent(UpgradeEventCode.SelectExit, UPDATE_STAGE);
      super.onBackPressed();
    }
  }

  @Override public void dismiss() {
    // Every close path ends here: it unsubscribes from events and frees sDialog so a later update
    // dialog can be shown. A forced update then exits the whole app.
    super.dismiss();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    sDialog = null;
    if (mInfo.isForce()) {
      AppExitManager.getInstance().appExit();
    }
  }

  private final View.OnClickListener mOnClickListener = (v) -> {
    // Confirm starts the download, reports the choice and switches to the progress view, which
    // subscribes to events. Any other button reports exit and closes.
    if (v.getId() == R.id.fb_confirm) {
      onConfirm();
      LoginModule.getInstance();
      LoginModule.reportUpdateEvent(UpgradeEventCode.SelectUpgrade, UPDATE_STAGE);
      changeToDownloading();
    } else {
      LoginModule.getInstance();
      LoginModule.reportUpdateEvent(UpgradeEventCode.SelectExit, UPDATE_STAGE);
      dismiss();
    }
  };

  public void onConfirm() {
    LoginModule.getInstance().sdkDownloadUpdateApk();
  }

  /**
   * Codes passed with UPDATE_STAGE to LoginModule.reportUpdateEvent.
   */
  public @interface UpgradeEventCode {
    String SelectUpgrade = "16";
    String SelectExit = "17";
    String DiskIsNotEnough = "00";
  }
}
