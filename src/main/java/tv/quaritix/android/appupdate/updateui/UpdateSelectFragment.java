/*
 * First screen of the upgrade flow: it shows the app's icon, name, versions and update description
 * and asks the user to upgrade or exit. Pressing upgrade records the confirmation in a static flag
 * that UpdataUiActivity reads, and reports event "16". If the APK is already on disk it installs
 * at once; otherwise it swaps in DownloadFragment with the same arguments. Exit finishes the
 * activity, whose onDestroy then sends the cancel report. For a forced update the exit button is
 * removed and a notice is shown.
 */
package tv.quaritix.android.appupdate.updateui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import tv.quaritix.android.appupdate.R;
import tv.quaritix.android.appupdate.bean.AppUpdateInfo;
import tv.quaritix.android.appupdate.report.EventReporter;
import tv.quaritix.android.appupdate.utils.AppUpdateUtil;
import tv.quaritix.android.appupdate.utils.CommonMethod;
import tv.quaritix.android.appupdate.utils.InstallProxyUtil;
import tv.quaritix.android.appupdate.utils.SUSLog;

/**
 * @ClassName: UpdateSelectFragment
 * @Description: Update select fragment
 */
public class UpdateSelectFragment extends BaseFragment
{
    private static final String TAG = "UpdateSelectFragment";
    /**
     * Kept so the same arguments, carrying AppUpdateInfo, can be handed to DownloadFragment.
     */
    private Bundle mBundle;
    /** AppUpdateInfo object */
    private AppUpdateInfo mAppUpdateInfo;
    /** Shows user has confirmed upgrade */
    public static boolean sIsUserConfirmedUpgrade = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        SUSLog.d(TAG, "onCreateView");
        mBundle = getArguments();
        // Missing arguments or a missing AppUpdateInfo give no view.
        if (mBundle == null)
        {
            return null;
        }
        mAppUpdateInfo = (AppUpdateInfo) mBundle.getSerializable("AppUpdateInfo");
        if (mAppUpdateInfo == null)
        {
            return null;
        }
        View view = inflater.inflate(R.layout.appupg_notice_dialog_one, container, false);
        ((TextView) view.findViewById(R.id.appname)).setText(mAppUpdateInfo.getAppName());
        ((ImageView) view.findViewById(R.id.appicon)).setImageResource(mAppUpdateInfo.getAppIcon());
        ((TextView) view.findViewById(R.id.localversion)).setText(mAppUpdateInfo.getLocalVersionName() == null ? ""
                : mAppUpdateInfo.getLocalVersionName());
        ((TextView) view.findViewById(R.id.newversion)).setText(mAppUpdateInfo.getTargetVersionName() == null ? ""
                : mAppUpdateInfo.getTargetVersionName());

        ((TextView) view.findViewById(R.id.errordesc)).setText(mAppUpdateInfo.getUpdateDesc() == null ? ""
                : mAppUpdateInfo.getUpdateDesc());

        TextView forceIntro = (TextView) view.findViewById(R.id.forceintro);
        Button cont_ts = (Button) view.findViewById(R.id.continue_ts);
        // Focus starts on the upgrade button so a remote press confirms.
        cont_ts.requestFocus();
        cont_ts.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SUSLog.d(TAG, "user click upgrade button");
                // Set before any install or download, so from this point the activity's exit
                // report uses sub code 2.
                sIsUserConfirmedUpgrade = true;
                EventReporter.reportInfo("16", 1);
                // Reuses an APK from an earlier download when the file exists, skipping the
                // download screen.
                if (AppUpdateUtil.isFileExists(mAppUpdateInfo.getDownloadApkPath()))
                {
                    // Begin to install
                    AppUpdateUtil.reportInstallbegin();
                    long switches = mAppUpdateInfo.getSwitches();
                    // Same bit 0 rule as in DownloadFragment: switches 1 or 3 use the proxy, and
                    // switches 0 or 2 use the system installer.
                    boolean enableOneKeyUpgrade = (switches & 1L) == 1L;
                    SUSLog.d(TAG, "switches = " + switches + " enableOneKeyUpgrade = " + enableOneKeyUpgrade);

                    if (enableOneKeyUpgrade)
                    {
                        boolean installSuc = InstallProxyUtil.installByProxyService(mActivity,
                                mAppUpdateInfo.getDownloadApkPath(), mActivity.getPackageName());
                        // When the proxy starts, stored upgrade data is cleared. When it fails,
                        // the system installer runs, just as it does when one-key upgrade is off.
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
                }
                else
                {
                    // Replace removes this screen from the container. No back stack entry is
                    // added, so back goes straight to the activity.
                    FragmentTransaction transaction = mActivity.getFragmentManager().beginTransaction();
                    Fragment downloadFragment = new DownloadFragment();
                    downloadFragment.setArguments(mBundle);
                    transaction.replace(R.id.container, downloadFragment, "downloadFragment");
                    transaction.commit();
                }
            }
        });

        Button exit_ts = (Button) view.findViewById(R.id.exit_ts);
        exit_ts.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SUSLog.d(TAG, "user click cancel");
                // Finishing without pressing back lets the activity's onDestroy send the exit
                // report.
                mActivity.finish();
            }
        });

        // Update flag 2 is a forced update, which cannot be cancelled
        if (mAppUpdateInfo.getUpdateFlag() == 2)
        {
            // Forced update shows the notice and removes exit, leaving only upgrade. Otherwise the
            // notice is INVISIBLE and still takes its space.
            forceIntro.setVisibility(View.VISIBLE);
            exit_ts.setVisibility(View.GONE);
        }
        else
        {
            forceIntro.setVisibility(View.INVISIBLE);
            exit_ts.setVisibility(View.VISIBLE);
        }

        // Both buttons get their background from CommonMethod.adaptBg.
        CommonMethod.adaptBg(cont_ts);
        CommonMethod.adaptBg(exit_ts);

        return view;

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

}
