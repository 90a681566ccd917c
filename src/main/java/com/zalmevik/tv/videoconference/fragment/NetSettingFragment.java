/*
 * Shows Wi-Fi, Ethernet and network-detail rows, and each row opens its own dialog. Every click
 * first dismisses all dialogs, so only one is open at a time. Between onStart and onStop the
 * fragment listens for NetChangeEvent on EventBus. On each event it refreshes the rows and closes
 * the Ethernet dialog once the cable is gone, unless an IP switch is under way. When the Wi-Fi or
 * Ethernet dialog closes, checkNetWork re-checks connectivity through TvUtil.
 */
package com.zalmevik.tv.videoconference.fragment;

import android.view.View;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.dialog.SettingNetDetailDialog;
import com.zalmevik.tv.videoconference.dialog.SettingNetInfoDialog;
import com.zalmevik.tv.videoconference.dialog.SettingWifiDialog;
import com.zalmevik.tv.videoconference.entity.SettingModel;
import com.zalmevik.tv.videoconference.util.NetChangeEvent;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NetSettingFragment extends BaseSettingFragment {

    /**
     * Arrays.asList returns a fixed-size list backed by this static array, so all instances share
     * the same model objects.
     */
    private static SettingModel[] sGeneralModels = {new SettingModel(R.string.wifi, 1, "netWifi"),
            new SettingModel(R.string.ethernet, 1, "netEth"),
            new SettingModel(R.string.net_detail, 1, "netDetail")};

    /**
     * The Wi-Fi and Ethernet dialogs are created once and reused; the info dialog is replaced on
     * every click.
     */
    SettingWifiDialog mWifiDialog;
    SettingNetDetailDialog mDetailDialog;
    SettingNetInfoDialog mInfoDialog;

    @Override
    public List<SettingModel> getSettingModels() {
        return Arrays.asList(sGeneralModels);
    }

    @Override
    protected void initView() {
        super.initView();
        // This page always shows the list and never the login button.
        mCommonRv.setVisibility(View.VISIBLE);
        mLoginFb.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered guard avoids the exception EventBus throws when the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any dialog still open so none outlives the fragment.
        dismissAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the rows on every resume, because the network may have changed while the page
        // was away.
        notifyUpdate();
    }

    /**
     * No threadMode is given, so EventBus calls this on whichever thread posted the event.
     */
    @Subscribe
    public void onNetChange(NetChangeEvent netChangeEvent) {
        LogUtil.i(TAG, "onNetChange");
        notifyUpdate();
        // The Ethernet dialog stays open while isSwitchingIp() reports true, even when Ethernet is
        // disconnected.
        if (!NetworkUtil.isEthConnected()) {
            if (mDetailDialog != null && mDetailDialog.isShowing() && !mDetailDialog.isSwitchingIp()) {
                mDetailDialog.dismiss();
            }
        }
    }

    @Override
    public void onTextClick(SettingModel settingModel) {
        // Dismissing here also fires the Wi-Fi and Ethernet dismiss listeners, so checkNetWork may
        // run before the new dialog opens.
        dismissAll();
        if (settingModel.title == R.string.wifi) {
            // Wi-Fi cannot be configured while Ethernet is connected; a toast is shown instead.
            if (NetworkUtil.isEthConnected()) {
                ToastUtil.showTV(R.string.remove_network_reticle);
                return;
            }
            showWifiDialog();
        } else if (settingModel.title == R.string.ethernet) {
            // The Ethernet dialog opens only while a cable is connected.
            if (!NetworkUtil.isEthConnected()) {
                ToastUtil.showTV(R.string.add_network_reticle);
                return;
            }
            showNetDetailDialog();
        } else if (settingModel.title == R.string.net_detail) {
            // A fresh dialog is built each time; the previous one was already dismissed by
            // dismissAll.
            mInfoDialog = new SettingNetInfoDialog(getContext());
            mInfoDialog.show();
        }
    }

    // 显示wifi对话框
    private void showWifiDialog() {
        if (mWifiDialog == null) {
            mWifiDialog = new SettingWifiDialog(getContext());
            // The listener is attached only once, at creation, and then runs on every dismissal,
            // whether by the user or by dismissAll.
            mWifiDialog.setOnDismissListener(dialog -> checkNetWork());
        }
        mWifiDialog.show();
    }

    // 显示以太网对话框
    private void showNetDetailDialog() {
        if (mDetailDialog == null) {
            mDetailDialog = new SettingNetDetailDialog(getContext());
            mDetailDialog.setOnDismissListener(dialog -> checkNetWork());
        }
        mDetailDialog.show();
        // The dialog is reused, so its details are refreshed after each show.
        mDetailDialog.refreshDetail(false);
    }

    /**
     * If the network is available, the reminder is cleared and detection restarts; otherwise
     * TvUtil is told the network is unavailable.
     */
    private void checkNetWork() {
        if (NetworkUtil.isNetWorkAvailable()) {
            TvUtil.dismissNetworkRemind();
            TvUtil.startDetectNetwork();
        } else {
            TvUtil.unavailableNetwork(false);
        }
    }

    /**
     * Only the Wi-Fi and Ethernet dialogs count; an open info dialog returns false.
     */
    public boolean netDialogIsShowing() {
        return (mWifiDialog != null && mWifiDialog.isShowing()) || (mDetailDialog != null && mDetailDialog.isShowing());
    }

    private void dismissAll() {
        if (mWifiDialog != null) {
            mWifiDialog.dismiss();
        }
        if (mDetailDialog != null) {
            mDetailDialog.dismiss();
        }
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }
}
