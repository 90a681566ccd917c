/*
 * Shows the device's current network state in a settings dialog: connection status, IP, subnet
 * mask, gateway, DNS and both MAC addresses. onCreate builds the view tree, initView binds the
 * text views, and initData reads either the Wi-Fi or the Ethernet settings and writes them into
 * those views. While the dialog is showing it is registered on the default EventBus, so each
 * NetChangeEvent reruns initData and refreshes the values. show registers it and dismiss
 * unregisters it.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.net.DhcpInfo;
import android.net.IpConfiguration;
import android.net.StaticIpConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.util.NetChangeEvent;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.WifiAdmin;

import java.net.InterfaceAddress;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingNetInfoDialog extends BaseDialog {
    private static final String TAG = "SettingNetInfoDialog";

    TextView mStatusTv;
    TextView mIpTv;
    TextView mMaskTv;
    TextView mGatewayTv;
    TextView mDnsTv;
    TextView mEthMacTv;
    TextView mWlanMacTv;
    boolean mIsWifi;

    public SettingNetInfoDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sub_setting);
        // The network-info layout is inflated into the shared sub-setting container rl_detail, so
        // its views must exist before initView looks them up.
        LayoutInflater.from(getContext()).inflate(R.layout.view_net_info, (ViewGroup) findViewById(R.id.rl_detail), true);

        initView();
        initData();
    }

    private void initView() {
        mStatusTv = findViewById(R.id.tv_net_info_status);
        mIpTv = findViewById(R.id.tv_net_info_ip);
        mMaskTv = findViewById(R.id.tv_net_info_mask);
        mGatewayTv = findViewById(R.id.tv_net_info_gateway);
        mDnsTv = findViewById(R.id.tv_net_info_dns);
        mEthMacTv = findViewById(R.id.tv_net_info_eth_mac);
        mWlanMacTv = findViewById(R.id.tv_net_info_wlan_mac);

        FocusButton closeBtn = findViewById(R.id.fb_net_info_close);
        // Closing goes through the overridden dismiss, so the EventBus subscription is also
        // removed.
        closeBtn.setOnClickListener(v -> dismiss());
    }

    /**
     * Any network type other than 0 or 1 leaves every field as "-", the status as disconnected and
     * the network name empty. The status line, IP, mask, gateway and DNS fields come only from the
     * branch chosen by the network type, but both MAC lines are always filled.
     */
    public void initData(){
        Resources resources = getContext().getResources();
        int networkType = NetworkUtil.getNetworkType();
        String ip = "-";
        String mask = "-";
        String gateway  = "-";
        String dns = "-";
        String netType = "";
        String status = resources.getString(R.string.net_disconnected);
        if (networkType == 1) { // wifi
            DhcpInfo dhcpInfo = WifiAdmin.get().getWifiSetting();
            // dhcp
            ip = WifiAdmin.intToIp(dhcpInfo.ipAddress);
            // The Wi-Fi mask comes from the "wlan" interface's prefix length rather than from
            // DhcpInfo. If no such interface is found, a prefix length of 0 is passed to
            // getMaskUtil.
            InterfaceAddress address = BaseUtil.getIfAddress("wlan");
            int size = 0;
            if (address != null) {
                size = address.getNetworkPrefixLength();
            }
            mask = NetworkUtil.getMaskUtil(size);
            gateway = WifiAdmin.intToIp(dhcpInfo.gateway);
            // Only the first DNS server is shown.
            dns = WifiAdmin.intToIp(dhcpInfo.dns1);

            // status
            status = resources.getString(R.string.net_connected);
            // For Wi-Fi, the SSID fills the network-name slot of the status line.
            netType = WifiAdmin.get().getSSID();
        } else if (networkType == 0) { // eth
            IpConfiguration ipConfiguration = NetworkUtil.getEthConfiguration();
            LogUtil.i(TAG, "eth config:", ipConfiguration.toString());
            // A static configuration keeps "-" for the gateway when none is set and for DNS when
            // the server list is empty. Otherwise it shows only the first DNS server.
            if (ipConfiguration.ipAssignment == IpConfiguration.IpAssignment.STATIC) {
                StaticIpConfiguration staticIpConfiguration = ipConfiguration.staticIpConfiguration;
                ip = staticIpConfiguration.ipAddress.getAddress().getHostAddress();
                mask = NetworkUtil.getMaskUtil(staticIpConfiguration.ipAddress.getPrefixLength());
                if (staticIpConfiguration.gateway != null) {
                    gateway = staticIpConfiguration.gateway.getHostAddress();
                }
                if (!staticIpConfiguration.dnsServers.isEmpty()) {
                    dns = staticIpConfiguration.dnsServers.get(0).getHostAddress();
                }
            } else {
                // DHCP values are read from the eth0 interface and NetworkUtil on SDK levels above
                // 23, and from dhcp.eth0.* system properties on older releases.
                if (Build.VERSION.SDK_INT > 23) {
                    InterfaceAddress address = BaseUtil.getIfAddress("eth0");
                    if (address != null) {
                        ip = address.getAddress().getHostAddress();
                    } else {
                        // A missing eth0 interface yields an empty IP string, not "-", and the
                        // mask is built from prefix length 0.
                        ip = "";
                    }
                    mask = NetworkUtil.getMaskUtil(address != null ? address.getNetworkPrefixLength() : 0);
                    gateway = NetworkUtil.getDhcpGateway();
                    dns = NetworkUtil.getDhcpDns();
                } else {
                    ip = TvUtil.getProp("dhcp.eth0.ipaddress");
                    mask = TvUtil.getProp("dhcp.eth0.mask");
                    gateway = TvUtil.getProp("dhcp.eth0.gateway");
                    dns = TvUtil.getProp("dhcp.eth0.dns1");
                }
            }
            status = resources.getString(R.string.net_connected);
            netType = resources.getString(R.string.ethernet);
        }

        // The status and network name are passed as the two format arguments of net_info_status.
        mStatusTv.setText(resources.getString(R.string.net_info_status, status, netType));
        mIpTv.setText(resources.getString(R.string.net_info_ip, ip));
        mMaskTv.setText(resources.getString(R.string.net_info_mask, mask));
        mGatewayTv.setText(resources.getString(R.string.net_info_gateway, gateway));
        mDnsTv.setText(resources.getString(R.string.net_info_dns, dns));
        mEthMacTv.setText(resources.getString(R.string.net_info_eth_mac, BaseUtil.getEthernetMac()));
        mWlanMacTv.setText(resources.getString(R.string.net_info_wlan_mac, BaseUtil.getWiFiMac()));
    }

    @Subscribe
    public void onNetChange(NetChangeEvent event) {
        // Network changes reuse the full initData read, so every field is refreshed and none is
        // updated alone.
        initData();
    }

    @Override
    public void show() {
        // super.show runs first so that onCreate has already bound the views before any event can
        // call initData. The isRegistered check keeps repeated show calls from registering twice.
        super.show();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregistering only when registered keeps a dismiss without a preceding show from
        // failing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
