/*
 * Full-screen activity hosting the upgrade flow. It reads the AppUpdateInfo extra and shows
 * UpdateSelectFragment in the container, passing the info as arguments. When the user leaves, it
 * clears Global.sIsUpgrading and sends one report. While installing with a stored new version
 * code, that report is an install failure; when not installing, it is a cancel event that records
 * whether the upgrade was confirmed. This exit logic runs in onBackPressed, and onDestroy repeats
 * it only when back was not pressed, so one exit is not reported twice. Forced updates also end
 * the app.
 */
package tv.quaritix.android.appupdate.updateui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import tv.quaritix.android.appupdate.R;
import tv.quaritix.android.appupdate.bean.AppUpdateInfo;
import tv.quaritix.android.appupdate.global.Global;
import tv.quaritix.android.appupdate.report.EventReporter;
import tv.quaritix.android.appupdate.utils.AppUpdateUtil;
import tv.quaritix.android.appupdate.utils.SUSLog;

/**
 * @ClassName: UpdataUiActivity
 * @Description: Updata ui activity
 */
public class UpdataUiActivity extends Activity
{
    private static final String TAG = UpdataUiActivity.class.getSimpleName() + "Tag";

    /** AppUpdateInfo object */
    private AppUpdateInfo mAppUpdateInfo;

    /** Shows user pressed back key to cancel update */
    private boolean sIsBackPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SUSLog.d(TAG, "onCreate");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.appupg_common_fragment);
        mAppUpdateInfo = (AppUpdateInfo) getIntent().getSerializableExtra("AppUpdateInfo");
        // Without the extra, no fragment is added and the screen stays empty.
        if (mAppUpdateInfo == null)
        {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment updateSelectFragment = new UpdateSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("AppUpdateInfo", mAppUpdateInfo);
        updateSelectFragment.setArguments(bundle);
        // The tag names the fragment; UpdateSelectFragment later replaces it in the same
        // container.
        transaction.replace(R.id.container, updateSelectFragment, "updateSelectFragment");
        transaction.commit();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        SUSLog.d(TAG, "onStart");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        SUSLog.d(TAG, "onResume");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        SUSLog.d(TAG, "onPause");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        SUSLog.d(TAG, "onStop");
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        SUSLog.d(TAG, "onRestart");
    }

    @Override
    public void onBackPressed()
    {
        SUSLog.d(TAG, "onBackPressed()");
        // if the onBackPressed is triggered, we don't need to run logic in ondestroy
        sIsBackPressed = true;
        // Cleared first so other code no longer treats an upgrade as running.
        Global.sIsUpgrading = false;
        if (Global.sIsInstall)
        {
            SharedPreferences upgradeSp = Global.sContext.getSharedPreferences("upgrade", Activity.MODE_PRIVATE);
            // A stored code of 0, the default when the key is missing, is taken to mean a proxy
            // install, and no report is sent.
            int newVersionCode = upgradeSp.getInt("newversionCode", 0);
            //Don't need to report install failure in proxy install mode when cancel or backpress in progressdialog
            if (newVersionCode != 0)
            {
                // Event "10" is sent with Integer.MIN_VALUE, which EventReporter treats as no sub
                // code.
                EventReporter.reportError("10", Integer.MIN_VALUE);
            }
            else
            {
                SUSLog.d(TAG, "install by proxy, don't need to report install fail here");
            }

        }
        else
        {
            // Event "17" carries 2 if the user pressed upgrade in UpdateSelectFragment, otherwise
            // 1.
            EventReporter.reportInfo("17", UpdateSelectFragment.sIsUserConfirmedUpgrade ? 2 : 1);
        }

        // If force update, should finish process when exit
        if (mAppUpdateInfo != null && mAppUpdateInfo.getUpdateFlag() == 2)
        {
            // Update flag 2 marks a forced update, so backing out ends the app rather than leaving
            // it on the old version.
            AppUpdateUtil.finishApp(this);
        }
        // A custom handler that returns true consumes the key, and the default back action, which
        // would finish the activity, is skipped.
        if (AppUpdateUtil.sCustomHandler == null || !AppUpdateUtil.sCustomHandler.handleForceBackKey())
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        SUSLog.d(TAG, "onDestroy()");
        // sIsBackPressed belongs to this instance, so a newly created activity starts with it
        // false.
        if (sIsBackPressed)
        {
            SUSLog.d(TAG, "ondestroy was triggered by backPress");
        }
        else
        {
            SUSLog.d(TAG, "ondestroy wasn't triggered by backPress, so we need to run old logic");
            // Repeats the onBackPressed exit steps for exits by other means, such as a fragment
            // calling finish.
            Global.sIsUpgrading = false;
            if (Global.sIsInstall)
            {
                SharedPreferences upgradeSp = Global.sContext.getSharedPreferences("upgrade", Activity.MODE_PRIVATE);
                int newVersionCode = upgradeSp.getInt("newversionCode", 0);
                //Don't need to report install failure in proxy install mode when cancel or backpress in progressdialog
                if (newVersionCode != 0)
                {
                    EventReporter.reportError("10", Integer.MIN_VALUE);
                }
                else
                {
                    SUSLog.d(TAG, "install by proxy, don't need to report install fail here");
                }

            }
            else
            {
                EventReporter.reportInfo("17", UpdateSelectFragment.sIsUserConfirmedUpgrade ? 2 : 1);
            }

            // If force update, should finish process when exit
            if (mAppUpdateInfo != null && mAppUpdateInfo.getUpdateFlag() == 2)
            {
                AppUpdateUtil.finishApp(this);
            }
        }
    }
}
