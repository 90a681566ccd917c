/*
 * Shows a TV dialog that lists nearby Wi-Fi networks and connects to them. show() registers a
 * receiver for scan-result and network-state broadcasts and starts a scan, and each broadcast
 * rebuilds mWifiList through refreshWifiList, which the RecyclerView adapter reads by position. A
 * row click connects directly, opens a password or EAP sub-dialog, or shows details of the
 * connected network. Every connect attempt goes through connectWifi, which stores mConnectNetId
 * and starts a 10-second timer. The receiver and timer then use mConnectNetId, mIsAuthEnticating
 * and mHasAuthEnticated to decide whether the attempt succeeded, failed authentication or timed
 * out, and dismiss() unregisters the receiver and stops the timer.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.layout.WifiLevelLayout;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.WifiAdmin;
import com.zalmevik.tv.videoconference.widget.recycler.FocusKeepRecyclerView;
import com.zalmevik.tv.videoconference.widget.recycler.TryLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener only to dismiss on any click sent to it; row clicks use each holder's
 * own listener.
 */
public class SettingWifiDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = "SettingWifiDialog";
    private FocusKeepRecyclerView mWifiRv;
    private List<ScanResult> mWifiList = new ArrayList<>();
    private SettingWifiPasswordDialog mPasswordDialog;
    private SettingNetDetailDialog mNetDetailDialog;
    private SettingWifiEapDialog mEapDialog;
    private WifiAdmin mWifiAdmin;
    /**
     * Network id from addNetwork for the attempt in progress; -1 means no attempt is pending, and
     * the receiver and timer clean up only when it is not -1.
     */
    private int mConnectNetId = -1;
    private BroadcastReceiver mReceiver;
    private WifiInfo mCurrentWifi;
    private RelativeLayout mRefreshRl;
    private ImageView mRefreshIv;
    private ObjectAnimator mRotation;
    /**
     * True from a scan request until the next scan-results broadcast; it blocks overlapping
     * refresh clicks and decides when the spin animation stops.
     */
    private boolean mRefreshing;
    /**
     * True only while the latest state broadcast was AUTHENTICATING, so a DISCONNECTED right after
     * it counts as a rejected password.
     */
    private boolean mIsAuthEnticating;
    /**
     * Records that AUTHENTICATING was seen since the last submit; each submit and each finished
     * connect reset it.
     */
    private boolean mHasAuthEnticated;

    public SettingWifiDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setting_wifi);
        mWifiAdmin = WifiAdmin.get();
        mWifiAdmin.closeWifiHotspot(); //先关闭热点
        // Dialog.show() runs onCreate before the first display, so Wi-Fi is enabled and the views
        // exist before show() starts scanning.
        mWifiAdmin.openWifi();
        initView();
    }

    @Override
    public void show() {
        super.show();
        // A new receiver is built on each show and kept in mReceiver so dismiss() can unregister
        // that same instance.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.i(TAG, "wifi onReceive:", intent.getAction());
                switch (intent.getAction()) {
                    case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                        refreshWifiList();
                        // The spin stops only when results arrive after a scan started by show()
                        // or the refresh button.
                        if (mRefreshing) {
                            mRefreshing = false;
                            refreshAnim(false);
                        }
                        break;
                    case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        LogUtil.i(TAG, "wifi onReceive: state", networkInfo.getState(), " ，mConnectNetId :", mConnectNetId, " ，mIsAuthEnticating:", mIsAuthEnticating);
                        // A DISCONNECTED that follows AUTHENTICATING for an attempt from this
                        // dialog is treated as a wrong password: loading views close, the password
                        // field is cleared, the added network is removed and the timeout is
                        // cancelled. Example: submit, then AUTHENTICATING sets the flag, then
                        // DISCONNECTED lands here.
                        if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                            if (mIsAuthEnticating && mConnectNetId != -1) {
                                dismissLoadingDialog();
                                if (mPasswordDialog != null && mPasswordDialog.isShowing()) {
                                    mPasswordDialog.clear();
                                    mPasswordDialog.dismissLoadingDialog();
                                }
                                if (mEapDialog != null && mEapDialog.isShowing()) {
                                    mEapDialog.dismissLoadingDialog();
                                    mEapDialog.clear();
                                }
                                ToastUtil.showTV(R.string.password_incorrect);
                                mWifiAdmin.removeWifi(mConnectNetId);
                                mConnectNetId = -1;
                                openTimer(false);
                            }
                            // Any DISCONNECTED clears the flag, so a later DISCONNECTED counts as
                            // a failure only if AUTHENTICATING is reported again first.
                            mIsAuthEnticating = false;
                        } else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                            // Cleanup on CONNECTED runs if AUTHENTICATING was seen since the last
                            // submit, or if the network now connected is the one this dialog
                            // added, so a connect that never reports AUTHENTICATING also stops
                            // the timer.
                            if (mHasAuthEnticated || (mConnectNetId != -1 && mWifiAdmin.getNetworkId() == mConnectNetId)) {
                                dismissPasswordDialog();
                                dismissEapDialog();
                                dismissLoadingDialog();
                                mConnectNetId = -1;
                                openTimer(false);
                                mIsAuthEnticating = false;
                                mHasAuthEnticated = false;
                            }
                        } else if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.AUTHENTICATING) {//正在认证
                            mIsAuthEnticating = true;
                            mHasAuthEnticated = true;
                        } else {
                            mIsAuthEnticating = false;
                        }
                        // Rebuilt on every state change so the check mark and saved label follow
                        // the current network.
                        refreshWifiList();
                        break;
                    default:
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registered on the application context, which dismiss() also uses to unregister it.
        BaseUtil.sApp.registerReceiver(mReceiver, filter);
        mWifiAdmin.startScan();
        mRefreshing = true;
        refreshAnim(true);
    }

    private void openTimer(boolean open) {
        // Cancelling first means a new attempt restarts the full countdown instead of running two;
        // openTimer(false) just stops it.
        mTimer.cancel();
        if (open)
            mTimer.start();
    }

    private static final int TIME_OUT = 10 * 1000;
    /**
     * onTick is empty, so only onFinish matters, 10 seconds after the last openTimer(true).
     */
    private final CountDownTimer mTimer = new CountDownTimer(TIME_OUT, 1000) { //10s
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            LogUtil.i(TAG, "connect time out");
            // Does nothing if the attempt already ended and reset mConnectNetId; unlike the
            // wrong-password branch, it leaves the password fields as they are.
            if (mConnectNetId != -1) {
                dismissLoadingDialog();
                if (mEapDialog != null && mEapDialog.isShowing()) {
                    mEapDialog.dismissLoadingDialog();
                }
                if (mPasswordDialog != null && mPasswordDialog.isShowing()) {
                    mPasswordDialog.dismissLoadingDialog();
                }
                mWifiAdmin.removeWifi(mConnectNetId);
                mConnectNetId = -1;
                ToastUtil.showTV(R.string.connect_fail);
            }
        }
    };

    @Override
    public void dismiss() {
        // Child dialogs close with this one, and the timer stops so onFinish cannot act after the
        // dialog is gone.
        super.dismiss();
        if (mNetDetailDialog != null && mNetDetailDialog.isShowing()) {
            mNetDetailDialog.dismiss();
        }
        dismissEapDialog();
        dismissPasswordDialog();
        openTimer(false);
        if (mReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch lets dismiss finish, and the null check skips this on a second
            // dismiss.
            try {
                BaseUtil.sApp.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mReceiver = null;
        }
    }


    /**
     * WifiInfo is read on the calling thread and the list is rebuilt on the UI thread. Blank SSIDs
     * are dropped, the entry matching the connected SSID is held aside, and the rest are keyed by
     * trimmed SSID, so several access points with one name collapse to the last one seen. The list
     * is sorted by level, highest first, and the current network is put at index 0.
     */
    private void refreshWifiList() {
        mCurrentWifi = mWifiAdmin.getWifiInfo();
        LogUtil.i(TAG, "refreshWifiList:", mCurrentWifi);
        TaskService.getInstance().runOnUiThread(() -> {
            mWifiList.clear();
            mWifiAdmin.setWifiList();
            List<ScanResult> list = mWifiAdmin.getWifiList();
            Map<String, ScanResult> map = new HashMap<>();
            ScanResult currentWifi = null;
            for (ScanResult result : list) {
                String ssid = result.SSID.trim();
                if (TextUtils.isEmpty(ssid))
                    continue;
                // If several results share the connected SSID, the last one becomes the pinned
                // entry; none is pinned while getWifiInfo returns null.
                if (mCurrentWifi != null && TextUtils.equals(mWifiAdmin.getSSID(), ssid))
                    currentWifi = result;
                else {
                    if (mWifiAdmin.isExist(ssid) != null) //rank saved networks higher
                        result.level += 1000;
                    map.put(ssid, result);
                }
            }
            // HashMap order means nothing here; the sort below fixes the order.
            mWifiList.addAll(map.values());
            //sort by level
            Collections.sort(mWifiList, (o1, o2) -> o2.level - o1.level);
            if (currentWifi != null) { //add current wifi
                mWifiList.add(0, currentWifi);
            }
            mWifiRv.getAdapter().notifyDataSetChanged();
        });
    }

    private void refreshAnim(boolean refresh) {
        if (mRotation == null) {
            // Built once and reused; 360 to 1080 degrees is two full turns per second, repeating
            // until cancel() leaves the icon at its current angle.
            mRotation = ObjectAnimator.ofFloat(mRefreshIv, "rotation", 360f, 1080f);
            mRotation.setDuration(1000);
            mRotation.setRepeatMode(ValueAnimator.RESTART);
            mRotation.setRepeatCount(ValueAnimator.INFINITE);
        }
        if (refresh)
            mRotation.start();
        else
            mRotation.cancel();
    }


    private void initView() {
        mRefreshRl = findViewById(R.id.cl_text_parent);
        mRefreshIv = findViewById(R.id.img_refresh);
        mWifiRv = findViewById(R.id.rv_wifi);
        mWifiRv.setCanFocusOutVertical(true);
        mWifiRv.setLayoutManager(new TryLinearLayoutManager(getContext()));
        mWifiRv.setAdapter(new WifiAdapter());
        mRefreshRl.setOnClickListener(v -> {
            // Clicks while a scan is pending are ignored, so only one scan and one animation run
            // at a time.
            if (!mRefreshing) {
                mWifiAdmin.startScan();
                mRefreshing = true;
                refreshAnim(true);
            }
        });
    }

    @Override
    protected boolean showBack() {
        return true;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    class WifiHolder extends RecyclerView.ViewHolder {

        ConstraintLayout parent;
        TextView mNameTv;
        ImageView mSelectIv;
        TextView mStateTv;
        WifiLevelLayout mWifiLayout;

        WifiHolder(View itemView) {
            super(itemView);
            parent = (ConstraintLayout) itemView;
            mNameTv = itemView.findViewById(R.id.tv_wifi_name);
            mStateTv = itemView.findViewById(R.id.tv_wifi_state);
            mSelectIv = itemView.findViewById(R.id.img_select);
            mWifiLayout = itemView.findViewById(R.id.layout_wifi_level);
        }

        void onBind(int position) {
            ScanResult result = mWifiList.get(position);
            // The position is stored as the tag so the shared click listener finds this row's
            // ScanResult at click time; notifyDataSetChanged rebinds and updates it.
            parent.setTag(position);
            parent.setOnClickListener(mClickListener);
            mNameTv.setText(result.SSID);
            boolean isCurrentWifi = TextUtils.equals(result.SSID, mWifiAdmin.getSSID());
            mSelectIv.setVisibility(isCurrentWifi ? View.VISIBLE : View.GONE);
            WifiConfiguration configuration = mWifiAdmin.isExist(result.SSID);
            // The saved label shows only for saved networks that are not the current one, which
            // already shows the check mark.
            mStateTv.setVisibility((configuration != null && !isCurrentWifi) ? View.VISIBLE : View.GONE);
            LogUtil.lv(TAG, "scanResult:", result.SSID, ", level:", result.level);
            mWifiLayout.setWifi(result);
        }

        /**
         * Unsaved network: type 1 disconnects the current network and connects with an empty
         * password, type 4 opens the EAP dialog, and types 2 and 3 open the password dialog. Saved
         * network: if it is the current one and Wi-Fi is connected, details open; if it is current
         * but not connected, nothing happens; otherwise it reconnects with the saved
         * configuration.
         */
        View.OnClickListener mClickListener = v -> {
            int position = (int) v.getTag();
            ScanResult result = mWifiList.get(position);
            int type = getWifiParamInt(result);
            LogUtil.i(TAG, "click wifi, type:", type, ", ssid:", result.SSID);
            WifiConfiguration configuration = mWifiAdmin.isExist(result.SSID);
            if (configuration == null) {
                LogUtil.i(TAG, "click wifi, configuration is empty");
                if (type == 1) {
                    mWifiAdmin.disconnectWifi(mWifiAdmin.getNetworkId());
                    configuration = mWifiAdmin.createWifiInfo(result.SSID, result.BSSID, "", type);
                    connectWifi(configuration);
                } else if (type == 4) { //eap
                    LogUtil.i(TAG, "click wifi, set eap");
                    showEapDialog(result);
                } else {
                    LogUtil.i(TAG, "click wifi, set password");
                    showPasswordDialog(result);
                }
            } else {
                LogUtil.i(TAG, "has configuration networkId：", configuration.networkId, ", getNetworkId:", mWifiAdmin.getNetworkId());
                if (mWifiAdmin.getNetworkId() == configuration.networkId) {
                    if (NetworkUtil.isWifiConnected()) { //current wifi
                        startWifiDialog();
                    }
                } else //connect former wifi
                    connectWifi(configuration);
            }
        };

    }


    /**
     * Item ids hash the trimmed SSID, which refreshWifiList keeps unique because the map collapses
     * duplicates and the current network is kept out of the map.
     */
    class WifiAdapter extends RecyclerView.Adapter<WifiHolder> {

        WifiAdapter() {
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public WifiHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_wifi, parent, false);
            return new WifiHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull WifiHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return mWifiList.size();
        }

        @Override
        public long getItemId(int position) {
            return mWifiList.get(position).SSID.trim().hashCode();
        }

    }


    private int getWifiParamInt(ScanResult scanResult) {
        // Checks run in the order wep, psk, eap, and the first match wins: "[WPA2-PSK-CCMP][ESS]"
        // gives 3, "[WPA2-EAP-CCMP][ESS]" gives 4, and capabilities with none of these give 1.
        String cap = scanResult.capabilities.toLowerCase();
        LogUtil.i(TAG, "getWifiParamInt cap:", cap);
        if (cap.contains("wep")) {
            return 2;
        } else if (cap.contains("psk")) {
            return 3;
        } else if (cap.contains("eap")) {
            return 4;
        } else {
            return 1;
        }
    }

    //set password to connect wifi
    private void showPasswordDialog(ScanResult result) {
        // Created once and reused; onSubmit disconnects the current network and clears
        // mHasAuthEnticated so only AUTHENTICATING from this attempt counts, then connects and
        // shows loading until the receiver or timer ends the attempt.
        if (mPasswordDialog == null) {
            mPasswordDialog = new SettingWifiPasswordDialog(getContext()) {
                @Override
                public void onSubmit(String password, ScanResult result) {
                    mWifiAdmin.disconnectWifi(mWifiAdmin.getNetworkId());
                    mHasAuthEnticated = false;
                    WifiConfiguration configuration = mWifiAdmin.createWifiInfo(result.SSID, result.BSSID, password, getWifiParamInt(result));
                    connectWifi(configuration);
                    showLoadingDialog();
                }
            };
        }
        mPasswordDialog.show();
        mPasswordDialog.setScanResult(result);
    }

    private void dismissPasswordDialog() {
        if (mPasswordDialog != null && mPasswordDialog.isShowing()) {
            // The loading view is closed before its owner dialog is dismissed.
            mPasswordDialog.dismissLoadingDialog();
            mPasswordDialog.dismiss();
        }
    }

    //set eap-type to connect wifi
    private void showEapDialog(ScanResult result) {
        // Created once and reused; its submit follows the password flow but builds the
        // configuration from identity, password and the two EAP methods.
        if (mEapDialog == null) {
            mEapDialog = new SettingWifiEapDialog(getContext()) {
                @Override
                public void onSubmit(String identity, String password, ScanResult result, int eapMethod, int eap2Method) {
                    mWifiAdmin.disconnectWifi(mWifiAdmin.getNetworkId());
                    mHasAuthEnticated = false;
                    WifiConfiguration configuration = mWifiAdmin.createWifiEapInfo(result.SSID, identity, password, eapMethod, eap2Method);
                    connectWifi(configuration);
                    showLoadingDialog();
                }
            };
        }
        mEapDialog.show();
        mEapDialog.setScanResult(result);
    }

    private void dismissEapDialog() {
        if (mEapDialog != null && mEapDialog.isShowing()) {
            mEapDialog.dismissLoadingDialog();
            mEapDialog.dismiss();
        }
    }

    private void connectWifi(WifiConfiguration configuration) {
        LogUtil.i(TAG, "connectWifi:", configuration);
        // Every connect from this dialog goes through here, so the stored id always belongs to the
        // newest attempt and the timer restarts for it; if the id is -1, neither the receiver nor
        // the timer cleans up.
        mConnectNetId = mWifiAdmin.addNetwork(configuration);
        openTimer(true);
    }

    private void startWifiDialog() {
        // Created once and reused; refreshDetail(true) runs after show so the details match the
        // network at the time of the click.
        if (mNetDetailDialog == null) //details of the current network
            mNetDetailDialog = new SettingNetDetailDialog(getContext());
        mNetDetailDialog.show();
        mNetDetailDialog.refreshDetail(true);
    }


}
