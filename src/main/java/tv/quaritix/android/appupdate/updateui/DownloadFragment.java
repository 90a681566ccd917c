/*
 * Shows the progress of an APK download and decides what the single button does at each stage.
 * onCreateView reads AppUpdateInfo from the arguments, fills the header, registers with EventBus
 * and starts a download task through DownloadService. Status events arrive in downloadListener,
 * which stores the status in downloadStage and updates the text, bar and button, or starts
 * installing at status 4. The click handler then acts on that last stored status. onPause and
 * onDestroy rewrite DownloadService's shared stage so a running download is marked paused or ended
 * when this screen goes away.
 */
package tv.quaritix.android.appupdate.updateui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.quaritix.android.appupdate.R;
import tv.quaritix.android.appupdate.bean.AppUpdateInfo;
import tv.quaritix.android.appupdate.download.DownloadService;
import tv.quaritix.android.appupdate.download.ProcessEvent;
import tv.quaritix.android.appupdate.utils.AppUpdateUtil;
import tv.quaritix.android.appupdate.utils.CommonMethod;
import tv.quaritix.android.appupdate.utils.InstallProxyUtil;
import tv.quaritix.android.appupdate.utils.SUSLog;
import tv.quaritix.android.appupdate.views.CommonInfoBar;

/**
 * @ClassName: DownloadFragment
 * @Description: Download fragment
 */
public class DownloadFragment extends BaseFragment
{
    private static final String TAG = "DownloadFragment";
    private TextView mRate;
    private TextView mDesc;
    private CommonInfoBar mProcessBar;
    private Button mButton;
    private Bundle mBundle;
    /** AppUpdateInfo object */
    private AppUpdateInfo mAppUpdateInfo;

    /**
     * Last status received. 0 or 1 means downloading, 2 or 3 paused, 4 complete, 6 network error,
     * 7 out of space and 8 checksum error; onDestroy sets 5. Each event overwrites it.
     */
    private int downloadStage;
    private Handler mUIHandler;

    public int newversionCode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mBundle = getArguments();
        // Without arguments or AppUpdateInfo, no view is created and no download starts.
        if (mBundle == null)
        {
            return null;
        }
        mAppUpdateInfo = (AppUpdateInfo) mBundle.getSerializable("AppUpdateInfo");
        if (mAppUpdateInfo == null)
        {
            return null;
        }
        View view = inflater.inflate(R.layout.appupg_downloading_dialog_one, container, false);

        ((TextView) view.findViewById(R.id.appname)).setText(mAppUpdateInfo.getAppName());
        ((ImageView) view.findViewById(R.id.appicon)).setImageResource(mAppUpdateInfo.getAppIcon());
        ((TextView) view.findViewById(R.id.localversion)).setText(mAppUpdateInfo.getLocalVersionName() == null ? ""
                : mAppUpdateInfo.getLocalVersionName());
        ((TextView) view.findViewById(R.id.newversion)).setText(mAppUpdateInfo.getTargetVersionName() == null ? ""
                : mAppUpdateInfo.getTargetVersionName());
        mProcessBar = (CommonInfoBar) view.findViewById(R.id.scroll_bar);
        mRate = (TextView) view.findViewById(R.id.rate);
        mDesc = (TextView) view.findViewById(R.id.errordesc);
        mButton = (Button) view.findViewById(R.id.continue_ts);
        // Focus goes to the button so a remote or D-pad press acts on it at once.
        mButton.requestFocus();
        // Handler on the main looper, used to post the progress updates.
        mUIHandler = new Handler(Looper.getMainLooper());
        CommonMethod.adaptBg(mButton);

        mButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SUSLog.d(TAG, "onClick downloadStage = " + downloadStage);
                // Acts on the status stored by the last downloadListener call, not on
                // DownloadService's current stage.
                switch (downloadStage)
                {
                case 0:
                // While downloading, the button reads Cancel and closes the activity. onDestroy
                // then moves the stage to 5.
                case 1:
                    SUSLog.d(TAG, "user cancel!");
                    mActivity.finish();
                    break;
                // Stage 2 resumes with the same info, unchanged.
                case 2:
                    startDownload(mAppUpdateInfo);
                    break;
                // Stage 3 is what onPause makes of service stage 1. Here the diff URL, MD5 and
                // size are all cleared before restarting.
                case 3:
                    // Drop the diff package and download the full apk
                    mAppUpdateInfo.setDiffDownwloadUrl(null);
                    mAppUpdateInfo.setDiffMD5(null);
                    mAppUpdateInfo.setDiffSize(0);
                    startDownload(mAppUpdateInfo);
                    break;
                case 4:
                    // Begin to install
                    AppUpdateUtil.reportInstallbegin();
                    long switches = mAppUpdateInfo.getSwitches();
                    // Bit 0 of switches turns on proxy install. For example, switches 3 gives 3 &
                    // 1 = 1, so proxy install is used, while switches 2 gives 0, so the system
                    // installer is used.
                    boolean enableOneKeyUpgrade = (switches & 1L) == 1L;
                    SUSLog.d(TAG, "switches = " + switches + " enableOneKeyUpgrade = " + enableOneKeyUpgrade);
                    if (enableOneKeyUpgrade)
                    {
                        boolean installSuc = InstallProxyUtil.installByProxyService(mActivity,
                                mAppUpdateInfo.getDownloadApkPath(), mActivity.getPackageName());
                        // Stored upgrade data is cleared only when the proxy starts. If it does
                        // not start, the system installer is used instead.
                        if (installSuc)
                        {
                            AppUpdateUtil.clearSp();
                        }
                        else
                        {
                            SUSLog.d(TAG, "fail to start ProxyService");
                            AppUpdateUtil.installApk(mActivity, mAppUpdateInfo.getDownloadApkPath());
                        }
                    }
                    else
                    {
                        AppUpdateUtil.installApk(mActivity, mAppUpdateInfo.getDownloadApkPath());
                    }
                    break;
                case 6:
                case 7:
                case 8:
                    // Retry after an error
                    startDownload(mAppUpdateInfo);
                    break;
                default:
                    break;
                }
            }
        });

        // The guard stops a second register call on the same instance, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Every view creation starts a new download task.
        startDownload(mAppUpdateInfo);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * @Title: downloadListener
     * @Description: Download listener
     * @param processEvent
     *            Process event
     * @return void Return type
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downloadListener(ProcessEvent processEvent)
    {
        SUSLog.d(TAG, "downloadListener DownLoadedSize = " + processEvent.getDownLoadedSize() + " TotalSize = "
                + processEvent.getTotalSize());
        // Stored before the switch, so the click handler also sees statuses that change nothing on
        // screen, such as 5.
        downloadStage = processEvent.getStatus();

        switch (processEvent.getStatus())
        {
        case 0:
        case 1:
            // Posted to the main handler, so the view update runs after this event delivery
            // returns. It reads the event's fields at that point.
            mUIHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    mButton.setText(R.string.upg_cancel);
                    long totalSize = processEvent.getTotalSize();
                    long downLoadedSize = processEvent.getDownLoadedSize();
                    String desc = processEvent.getDesc();
                    // Byte counts are divided by 1048576 into megabytes. For example, 5242880 of
                    // 10485760 bytes gives 5 and 10, each formatted by AppUpdateUtil.getDouble and
                    // suffixed with M.
                    String rate = AppUpdateUtil.getDouble((double) downLoadedSize / (1024 * 1024)) + "M" + "/"
                            + AppUpdateUtil.getDouble((double) totalSize / (1024 * 1024)) + "M";
                    mRate.setText(rate);
                    mDesc.setText(desc);
                    // The bar gets the raw byte counts, and postInvalidate requests a redraw.
                    mProcessBar.total = totalSize;
                    mProcessBar.curnum = downLoadedSize;
                    mProcessBar.postInvalidate();
                }

            });
            break;
        case 2:
        // Paused stages only relabel the button to Continue; the rate text and bar keep their last
        // values.
        case 3:
            mButton.setText(R.string.upg_continue);
            break;
        // On completion the install starts at once, without a click. If stage 4 is still stored,
        // the button repeats the same install steps.
        case 4:
            mDesc.setText(R.string.upg_download_complete);
            mButton.setText(R.string.upg_tip);
            //Install right now
            AppUpdateUtil.reportInstallbegin();
            long switches = mAppUpdateInfo.getSwitches();
            boolean enableOneKeyUpgrade = (switches & 1L) == 1L;
            SUSLog.d(TAG, "switches = " + switches + " enableOneKeyUpgrade = " + enableOneKeyUpgrade);
            if (enableOneKeyUpgrade)
            {
                //Start proxy install
                boolean installSuc = InstallProxyUtil.installByProxyService(mActivity,
                        mAppUpdateInfo.getDownloadApkPath(), mActivity.getPackageName());
                if (installSuc)
                {
                    //Proxy install sucess,clear sharedPreferences data
                    AppUpdateUtil.clearSp();
                    // After the proxy starts, the button is hidden so the install cannot be
                    // started again from this screen.
                    mButton.setVisibility(View.INVISIBLE);
                    mDesc.setText(R.string.install_right_now);
                    SUSLog.d(TAG, "mButton was set to INVISIBLE");
                }
                else
                {
                    //Proxy install failure,to install by system default
                    SUSLog.d(TAG, "fail to start ProxyService");
                    AppUpdateUtil.installApk(mActivity, mAppUpdateInfo.getDownloadApkPath());
                }
            }
            else
            {
                //Not support proxy install,so use system default install method
                AppUpdateUtil.installApk(mActivity, mAppUpdateInfo.getDownloadApkPath());
            }
            break;
        case 6:
            mButton.setText(R.string.upg_retry);
            mDesc.setText(R.string.upg_neterror_download);
            break;
        case 7:
            mButton.setText(R.string.upg_retry);
            mDesc.setText(R.string.upg_outofspace_retry);
            break;
        // Checksum failure shows the download-again label. A click takes the same retry path as
        // stages 6 and 7.
        case 8:
            mButton.setText(R.string.upg_agdown);
            mDesc.setText(R.string.upg_checksumerror);
            break;
        default:
            break;
        }
    }

    private void startDownload(AppUpdateInfo info)
    {
        SUSLog.d(TAG, "NewDownloadTask");
        // Creates a download task in DownloadService with this fragment's activity and the stored
        // mAppUpdateInfo.
        DownloadService.NewDownloadTask(mActivity, mAppUpdateInfo);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // On pause, a running stage 1 becomes 3 and stage 0 becomes 2, the two stages whose click
        // resumes the download.
        if (DownloadService.getDownloadStage() == 1)
        {
            DownloadService.setDownloadStage(3);
        }
        if (DownloadService.getDownloadStage() == 0)
        {
            DownloadService.setDownloadStage(2);
        }
    }

    @Override
    public void onDestroy()
    {
        SUSLog.d(TAG, "onDestroy");
        super.onDestroy();
        // Unregistering first stops further events from reaching this destroyed fragment.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        // Stages 0 to 3 are moved to stage 5
        if (DownloadService.getDownloadStage() == 0
                || DownloadService.getDownloadStage() == 1
                || DownloadService.getDownloadStage() == 3
                || DownloadService.getDownloadStage() == 2)
        {
            // Any unfinished stage 0 to 3 becomes 5, both in the service and in this fragment.
            // Stage 4 and the error stages are kept.
            DownloadService.setDownloadStage(5);
            downloadStage = 5;
        }
        // Destroying this fragment also closes the hosting activity.
        mActivity.finish();
    }
}
