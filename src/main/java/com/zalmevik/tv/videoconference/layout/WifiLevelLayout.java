/*
 * Renders one scanned Wi-Fi network as icons: a lock for secured networks, a 5 GHz badge, and a
 * signal-strength image level. setWifi reads the ScanResult and asks the WifiAdmin singleton for
 * the band check and the level mapping. The three icons are looked up once, when the view inflates
 * its layout.
 */
package com.zalmevik.tv.videoconference.layout;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.util.WifiAdmin;

/**
 * for setting wifi level icon
 */
public class WifiLevelLayout extends RelativeLayout {

    public static final String TAG = "WifiLevelLayout";

    private ImageView mLockIv;
    private ImageView mLevelIv;
    private ImageView m5gIv;

    public WifiLevelLayout(Context context) {
        this(context, null);
    }

    public WifiLevelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WifiLevelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_wifi_level, this, true);
        mLevelIv = findViewById(R.id.iv_level);
        mLockIv = findViewById(R.id.iv_lock);
        m5gIv = findViewById(R.id.iv_5g);
    }

    public void setWifi(final ScanResult scanResult) {
        String capabilities = scanResult.capabilities;
        int securityType;
        // Case-insensitive substring match on the capabilities text, with WPA checked first. For
        // example, "[WPA2-PSK-CCMP][ESS]" gives 3 and "[ESS]" alone gives 1. Only 1 hides the
        // lock.
        if (capabilities.toLowerCase().contains("wpa")) {
			securityType = 3;
        } else if (capabilities.toLowerCase().contains("wep")) {
			securityType = 2;
		} else {
			securityType = 1;
		}
        // 锁图标
        mLockIv.setVisibility(securityType == 1 ? GONE : VISIBLE);
        WifiAdmin wifiAdmin = WifiAdmin.get();
        // 5g图标
        m5gIv.setVisibility(wifiAdmin.is5GHzWifi(scanResult.frequency) ? VISIBLE :
                GONE);
        // 信号格
        mLevelIv.setImageLevel(wifiAdmin.getLevel(scanResult.level));
    }
}
