/*
 * Shows and edits the IP settings of the current Wi-Fi or Ethernet connection in a TV dialog.
 * refreshDetail reads the active configuration into mMenu as four NetDetail rows (IP, mask,
 * gateway, DNS). NetDetailAdapter binds these rows to EditTexts, and a TextSwitcher watcher on
 * each EditText writes edits back into mMenu. A ViewFlipper, moved with the arrow images or the
 * D-pad, picks DHCP (child 0) or manual settings. Stepping back to DHCP applies DHCP at once,
 * while Save checks every row and applies a static setup on a background task. The dialog learns
 * the outcome from a NetChangeEvent, which it receives through EventBus only between show and
 * dismiss.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.IpConfiguration;
import android.net.StaticIpConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.entity.NetDetail;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.util.NetChangeEvent;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.util.WifiAdmin;

import java.net.InterfaceAddress;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingNetDetailDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = "SettingNetDetailDialog";
    /**
     * After initData or getStaticNetData, holds exactly the IP, mask, gateway and DNS rows in that
     * order. Positions double as adapter item ids.
     */
    private List<NetDetail> mMenu = new ArrayList<>();
    private RelativeLayout mDetailRl;
    private boolean mIsWifi;
    private FocusButton mIgnoreFb;
    private FocusButton mSaveFb;
    private FocusButton mCancelFb;
    private ImageView mBgIv;
    private TextView mTitleTv;
    private ViewFlipper mItemSelectVf;
    /**
     * Index of the ViewFlipper child the user has selected. 0 means DHCP; any higher index means
     * manual settings.
     */
    private int mDisplayedChild;
    private ImageView mRightIv;
    private ImageView mLeftIv;
    private ConstraintLayout mIpSettingCl;
    private RecyclerView mDetailRv;
    /**
     * Set when a DHCP or static switch is started and cleared by the next NetChangeEvent; read
     * through isSwitchingIp.
     */
    private boolean mSwitchingIp;

    public SettingNetDetailDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_net_detail);
        initView();
    }

    @Subscribe
    public void onNetChange(NetChangeEvent event) {
        // The dialog refreshes only once a connection exists. The switching flag below is cleared
        // on every event, even while still disconnected.
        if (!NetworkUtil.notConnected()) {
            ToastUtil.showTV(R.string.net_setted);
            dismissLoadingDialog();
            LogUtil.i(TAG, "onNetChange:", mIsWifi);
            // The transport is read again because an Ethernet switch closes Wi-Fi, so the dialog
            // may now describe a different interface.
            mIsWifi = NetworkUtil.isWifiConnected();
            refreshDetail(mIsWifi);
        }
        mSwitchingIp = false;
    }

    /**
     * Needs the views from onCreate, so it must only be called after the dialog has been created.
     */
    public void refreshDetail(boolean isWifi) {
        this.mIsWifi = isWifi;
        // The flipper starts on the mode the connection is actually using, not on the user's last
        // choice.
        mDisplayedChild = isConnectingDhcp() ? 0 : 1;
        mTitleTv.setText(isWifi ? WifiAdmin.get().getSSID() : getContext().getString(R.string.ethernet));
        mBgIv.setImageResource(mIsWifi ? R.drawable.bg_set_wifi : R.drawable.bg_set_ethernet);
        LogUtil.i(TAG, "refreshDetail:", isWifi, ", config:", mDisplayedChild);
        initData();
        mItemSelectVf.setDisplayedChild(mDisplayedChild);
        mDetailRv.getAdapter().notifyDataSetChanged();
        // Focus goes to the mode selector so the D-pad handler on mIpSettingCl receives the first
        // left/right presses.
        mDetailRv.setFocusable(false);
        refreshButton();
        mIpSettingCl.requestFocus();
    }

    private void refreshButton() {
        // Ignore (forget the network) appears only for Wi-Fi and Cancel only for Ethernet. Save is
        // hidden while DHCP is selected, because DHCP is applied straight from the arrow.
        mIgnoreFb.setVisibility(mIsWifi ? View.VISIBLE : View.GONE);
        mCancelFb.setVisibility(mIsWifi ? View.GONE : View.VISIBLE);
        mSaveFb.setVisibility(isSettingDhcp() ? View.GONE : View.VISIBLE);
    }

    private void initData() {
        final String ipAddress;
        final String maskAddress;
        final String gateway;
        final String dns;
        if (mIsWifi) {
            // Wi-Fi values come from DhcpInfo integers converted by intToIp. The mask comes from
            // the prefix length of the "wlan" interface, with prefix 0 when no such interface is
            // found.
            DhcpInfo dhcpInfo = WifiAdmin.get().getWifiSetting();
            ipAddress = WifiAdmin.intToIp(dhcpInfo.ipAddress);
            InterfaceAddress interfaceAddress = BaseUtil.getIfAddress("wlan");
            maskAddress = NetworkUtil.getMaskUtil(interfaceAddress != null ? interfaceAddress.getNetworkPrefixLength() : 0);
            gateway = WifiAdmin.intToIp(dhcpInfo.gateway);
            dns = WifiAdmin.intToIp(dhcpInfo.dns1);
        } else {
            IpConfiguration configuration = NetworkUtil.getEthConfiguration();
            LogUtil.i(TAG, "eth config:", configuration.toString());
            // A static Ethernet setup is read from its stored StaticIpConfiguration. A null
            // gateway shows an empty field.
            if (configuration.ipAssignment == IpConfiguration.IpAssignment.STATIC) {
                StaticIpConfiguration staticIpConfiguration = configuration.staticIpConfiguration;

                ipAddress = staticIpConfiguration.ipAddress.getAddress().getHostAddress();
                maskAddress = NetworkUtil.getMaskUtil(staticIpConfiguration.ipAddress.getPrefixLength());
                gateway = staticIpConfiguration.gateway != null ? staticIpConfiguration.gateway.getHostAddress() : "";
                // Only the first DNS server is shown; none configured shows an empty field.
                dns = !staticIpConfiguration.dnsServers.isEmpty() ? staticIpConfiguration.dnsServers.get(0).getHostAddress() : "";
            } else {
                // For DHCP Ethernet, releases above M read the live eth0 interface and the DHCP
                // gateway and DNS, while older releases read the dhcp.eth0 system properties.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    InterfaceAddress interfaceAddress = BaseUtil.getIfAddress("eth0");
                    ipAddress = interfaceAddress != null ? interfaceAddress.getAddress().getHostAddress() : "";
                    maskAddress = NetworkUtil.getMaskUtil(interfaceAddress != null ? interfaceAddress.getNetworkPrefixLength() : 0);
                    gateway = NetworkUtil.getDhcpGateway();
                    dns = NetworkUtil.getDhcpDns();
                } else {
                    ipAddress = TvUtil.getProp("dhcp.eth0.ipaddress");
                    maskAddress = TvUtil.getProp("dhcp.eth0.mask");
                    gateway = TvUtil.getProp("dhcp.eth0.gateway");
                    dns = TvUtil.getProp("dhcp.eth0.dns1");
                }
            }
        }

        LogUtil.i(TAG, "initData:", ipAddress, " ", maskAddress, " ", gateway, " ", dns);
        // These are new NetDetail objects, so callers must notify the adapter afterward;
        // refreshDetail and the left arrow do.
        mMenu.clear();
        mMenu.add(new NetDetail(NetDetail.Type.IP, ipAddress));
        mMenu.add(new NetDetail(NetDetail.Type.SUBNET_MASK, maskAddress));
        mMenu.add(new NetDetail(NetDetail.Type.GATEWAY, gateway));
        mMenu.add(new NetDetail(NetDetail.Type.DNS, dns));
    }

    private void initView() {
        mDetailRl = findViewById(R.id.layout_detail);
        mBgIv = findViewById(R.id.img_wifi);
        mTitleTv = findViewById(R.id.tv_title_net);
        mItemSelectVf = findViewById(R.id.vf_select);
        mRightIv = findViewById(R.id.iv_right);
        mLeftIv = findViewById(R.id.iv_left);
        mIpSettingCl = findViewById(R.id.cl_text_parent);
        mIgnoreFb = findViewById(R.id.btn_ignore);
        mSaveFb = findViewById(R.id.btn_save);
        mCancelFb = findViewById(R.id.btn_cancel);
        mDetailRv = findViewById(R.id.rv_net_detail);
        mDetailRv.setLayoutManager(new LinearLayoutManager(getContext()));
        mDetailRv.setAdapter(new NetDetailAdapter());
        mIgnoreFb.setOnClickListener(this);
        mSaveFb.setOnClickListener(this);
        mCancelFb.setOnClickListener(this);
        mRightIv.setOnClickListener(v -> {
            // At the last flipper child, the button shakes instead of moving.
            if (mDisplayedChild == mItemSelectVf.getChildCount() - 1) {
                ViewUtil.shakeHorizontal(v);
            } else {
                mItemSelectVf.showNext();
                mDisplayedChild = mItemSelectVf.getDisplayedChild();
                // Moving into manual mode on Ethernet pre-fills the rows with stored static
                // values. If no static IP is stored, mMenu keeps its current values.
                if(!mIsWifi) {
                    getStaticNetData();
                }
                mDetailRv.getAdapter().notifyDataSetChanged();
                refreshButton();
                LogUtil.i(TAG, "right click:", mDisplayedChild);

            }
        });
        mLeftIv.setOnClickListener(v -> {
            if (mDisplayedChild == 0) {
                ViewUtil.shakeHorizontal(v);
            } else {
                mItemSelectVf.showPrevious();
                mDisplayedChild = mItemSelectVf.getDisplayedChild();
                // Going back to DHCP while the connection is not on DHCP applies DHCP now and
                // waits for the net change. If the connection already uses DHCP, the rows are just
                // reloaded from it.
                if (isSettingDhcp() && !isConnectingDhcp()) {
                    mSwitchingIp = true;
                    if (mIsWifi) {
                        WifiAdmin.get().setDhcp();
                    }else {
                        // A null configuration makes setEthernet choose DHCP.
                        setEthernet(null);
                    }
                    showLoadingDialog();
                    LogUtil.i(TAG, "left click set dhcp");
                }else {
                    initData();
                }
                mDetailRv.getAdapter().notifyDataSetChanged();
                refreshButton();
            }
        });
        // D-pad left and right on the mode selector act as clicks on the arrows. Up is consumed so
        // focus cannot leave the selector upward.
        mIpSettingCl.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        mLeftIv.performClick();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        mRightIv.performClick();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        return true;
                }
            }
            return false;
        });
    }

    /**
     * An empty stored IP is taken to mean nothing is stored, so mMenu is left untouched and no
     * rows change.
     */
    private void getStaticNetData() {
        String ipAddress = NetworkUtil.getStaticIp(getContext());
        String maskAddress = NetworkUtil.getStaticMask(getContext());
        String gateway = NetworkUtil.getStaticGateway(getContext());
        String dns = NetworkUtil.getStaticDns(getContext());
        if (TextUtils.isEmpty(ipAddress)) {
            LogUtil.i(TAG, "getStaticNetData ipAddress is empty");
            return;
        }
        LogUtil.i(TAG, "getStaticNetData:", ipAddress, " ", maskAddress, " ", gateway, " ", dns);
        mMenu.clear();
        mMenu.add(new NetDetail(NetDetail.Type.IP, ipAddress));
        mMenu.add(new NetDetail(NetDetail.Type.SUBNET_MASK, maskAddress));
        mMenu.add(new NetDetail(NetDetail.Type.GATEWAY, gateway));
        mMenu.add(new NetDetail(NetDetail.Type.DNS, dns));
    }

    /**
     * Reflects the flipper selection, while isConnectingDhcp reports the mode actually in effect.
     */
    public boolean isSettingDhcp() {
        return mDisplayedChild == 0;
    }

    public boolean isConnectingDhcp() {
        if (mIsWifi) {
            return WifiAdmin.get().getIpAssignment() == IpConfiguration.IpAssignment.DHCP;
        } else {
            return NetworkUtil.getEthConfiguration().ipAssignment == IpConfiguration.IpAssignment.DHCP;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ignore) {
            WifiAdmin.get().removeWifi(WifiAdmin.get().getNetworkId());
            dismiss();
        } else if (id == R.id.btn_save) {
            showLoadingDialog();
            // The save runs off the UI thread. The loading dialog is dismissed on failure, or by
            // onNetChange once a connection is reported.
            TaskService.getInstance().doBackTask(this::saveNetDetail);
        } else if (id == R.id.btn_cancel) {
            dismiss();
        }
    }

    /**
     * Every row must pass NetworkUtil.isIP. The first row that fails, for example text typed into
     * the DNS field that isIP rejects, aborts the whole save, and only the loading dialog is
     * closed.
     */
    private void saveNetDetail() {
        String ipAddress = null;
        String maskAddress = null;
        String gateway = null;
        String dns = null;
        for (NetDetail netDetail : mMenu) {
            if (NetworkUtil.isIP(netDetail.content)) {
                switch (netDetail.type) {
                    case NetDetail.Type.IP:
                        ipAddress = netDetail.content;
                        break;
                    case NetDetail.Type.SUBNET_MASK:
                        maskAddress = netDetail.content;
                        break;
                    case NetDetail.Type.GATEWAY:
                        gateway = netDetail.content;
                        break;
                    case NetDetail.Type.DNS:
                        dns = netDetail.content;
                        break;
                }
            } else {
                dismissLoadingDialog();
                return;
            }
        }
        LogUtil.i(TAG, "saveNetDetail:", ipAddress, " ", maskAddress, " ", gateway, " ", dns);
        // Stays set until the next NetChangeEvent arrives.
        mSwitchingIp = true;
        if (mIsWifi) {
            // A false result from setIpConfig closes the loading dialog at once, since no net
            // change is awaited.
            if (!WifiAdmin.get().setIpConfig(false, ipAddress, maskAddress, dns, gateway)) {
                dismissLoadingDialog();
            }
        } else {
            try {
                setEthernet(NetworkUtil.getStaticIpConfiguration(ipAddress, dns, gateway, maskAddress));
                // The static values are stored only after setEthernet, so getStaticNetData can
                // pre-fill them the next time manual mode is chosen.
                NetworkUtil.saveIpSettings(getContext(), ipAddress, maskAddress, gateway, dns);
            } catch (Throwable throwable) {
                LogUtil.e(TAG, "saveNetDetail eth error:", throwable.getMessage());
                dismissLoadingDialog();
            }
        }
    }

    /**
     * Turns Wi-Fi off and Ethernet on before applying the configuration. It picks DHCP when DHCP
     * is selected or the configuration is null, and STATIC otherwise. Any error is logged and the
     * loading dialog is closed.
     */
    private void setEthernet(StaticIpConfiguration staticIpConfiguration) {
        try {
            WifiAdmin.get().closeWifi();
            TvUtil.openEth();
            IpConfiguration.IpAssignment ipAssignment;
            if (isSettingDhcp() || staticIpConfiguration == null) {
                ipAssignment = IpConfiguration.IpAssignment.DHCP;
            } else {
                ipAssignment = IpConfiguration.IpAssignment.STATIC;
            }
            LogUtil.i(TAG, "setEthernet set:", ipAssignment, ", config:", staticIpConfiguration);
            NetworkUtil.setEthConfiguration(new IpConfiguration(ipAssignment, IpConfiguration.ProxySettings.NONE, staticIpConfiguration, null));
            LogUtil.i(TAG, "setEthernet set after");
        } catch (Throwable throwable) {
            LogUtil.e(TAG, "setEthernet error:", throwable.getMessage());
            dismissLoadingDialog();
        }
    }

    /**
     * Returns null when no row has the type. TextSwitcher uses the result without a check, so
     * mMenu must hold a row of every type the holders are tagged with.
     */
    private NetDetail findMenuItem(int type) {
        for (NetDetail menu : mMenu) {
            if (menu.type == type) {
                return menu;
            }
        }
        return null;
    }

    @Override
    public void show() {
        super.show();
        if (!EventBus.getDefault().isRegistered(this)) {
            // The check stops a second show from registering twice.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void dismiss() {
        // The loading dialog is closed first so it cannot stay up after this dialog is gone.
        dismissLoadingDialog();
        super.dismiss();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public boolean isSwitchingIp() {
        return mSwitchingIp;
    }

    @Override
    protected boolean showBack() {
        return true;
    }

    class NetDetailAdapter extends RecyclerView.Adapter<NetDetailHolder> {

        public NetDetailAdapter() {
            // Ids are positions, matching the fixed four-row order of mMenu.
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public NetDetailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_net_detail, parent, false);
            return new NetDetailHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull NetDetailHolder holder, int i) {
            holder.onBind(i);
        }

        @Override
        public int getItemCount() {
            return mMenu.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class NetDetailHolder extends RecyclerView.ViewHolder {

        ConstraintLayout mParentCl;
        EditText mConfigEt;
        TextView mNameTv;
        /**
         * One watcher per holder, created on the first bind. It reads the EditText tag on every
         * change, so it follows whichever row the holder is currently bound to.
         */
        TextSwitcher mTextSwitcher;

        NetDetailHolder(View itemView) {
            super(itemView);
            mParentCl = (ConstraintLayout) itemView;
            mNameTv = itemView.findViewById(R.id.tv_title);
            mConfigEt = itemView.findViewById(R.id.et_net_config);
        }

        void onBind(int i) {
            NetDetail detail = mMenu.get(i);
            switch (detail.type) {
                case NetDetail.Type.IP:
                    mNameTv.setText(R.string.ip_address);
                    break;
                case NetDetail.Type.SUBNET_MASK:
                    mNameTv.setText(R.string.subnet_mark);
                    break;
                case NetDetail.Type.GATEWAY:
                    mNameTv.setText(R.string.gateway);
                    break;
                case NetDetail.Type.DNS:
                    mNameTv.setText(R.string.dns_service);
                    break;
            }
            mConfigEt.setText(detail.content);
            // The row type stored here tells TextSwitcher which mMenu entry to update.
            mConfigEt.setTag(detail.type);
            if (mTextSwitcher == null) {
                mTextSwitcher = new TextSwitcher(this);
                mConfigEt.addTextChangedListener(mTextSwitcher);
            }
            // In DHCP mode the fields cannot take focus and are dimmed to 0.6 alpha, so only
            // manual settings can be edited.
            boolean enable = !isSettingDhcp();
            mConfigEt.setFocusable(enable);
            mConfigEt.setFocusableInTouchMode(enable);
            mParentCl.setAlpha(enable ? 1f : 0.6f);
            mConfigEt.setOnFocusChangeListener((v, hasFocus) -> {
                mParentCl.setBackgroundResource(hasFocus ? R.drawable.shape_wifi_item_focus : R.color.transparent);
                // On each focus change, the cursor moves to the end of the text.
                mConfigEt.setSelection(mConfigEt.getText().length());
            });
            mConfigEt.setOnKeyListener((v, keyCode, event) -> {
                // Up and down move focus explicitly between rows and return whether focus moved.
                // When no view lies in that direction, the key is passed on.
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
                    boolean isDown = keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
                    View next = v.focusSearch(isDown ? View.FOCUS_DOWN : View.FOCUS_UP);
                    if (next != null) {
                        return next.requestFocus();
                    }
                }
                return false;
            });
        }
    }

    public class TextSwitcher implements TextWatcher {

        private NetDetailHolder mHolder;

        public TextSwitcher(NetDetailHolder holder) {
            mHolder = holder;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every keystroke, so mMenu always holds what is typed and saveNetDetail reads
            // it straight from there.
            int type = (int) mHolder.mConfigEt.getTag();
            findMenuItem(type).content = s.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
