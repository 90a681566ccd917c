/*
 * Tracks the active network's kind and whether it is usable, and tells a registered
 * NetworkCallBack when either changes. From API 21 a ConnectivityManager.NetworkCallback is
 * registered; below that, a CONNECTIVITY_ACTION broadcast receiver. Both only schedule
 * getNetworkInfo 200 ms later on the thread helper. getNetworkInfo rereads the active network,
 * maps it to a NetworkType and validity flag, and compares them with the stored pair to decide
 * whether to notify. getDns and the ping-based isAvailable are separate on-demand queries, and
 * dispose undoes the registration.
 */
package com.zalmevik.zalnovia.android.kit.engine.device;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.HiCloudThreadHelper;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;

import java.io.IOException;
import java.net.InetAddress;

public class HiCloudNetworkMonitor {

  private final String TAG = "HiCloudNetworkMonitor";

  /**
   * Non-null only below API 21; dispose uses that to decide whether to unregister the receiver.
   */
  private final NetworkReceiver receiver;

  private ConnectivityManager.NetworkCallback networkCallback;

  @Nullable
  private ConnectivityManager connectivityManager;

  @NonNull
  private final Context context;

  @NonNull
  private final HiCloudThreadHelper threadHelper;

  /**
   * Host pinged by isAvailable, replaceable through addPingUrl.
   */
  private String pingUrl = "www.baidu.com";

  /**
   * called when network changed
   */
  public interface NetworkCallBack {
    /**
     * Receives both the previous and the new type and validity, so a listener can tell which of
     * the two changed.
     */
    void onNetworkChanged(HiCloudRTCBase.NetworkType oldNetworkType, boolean oldValid, HiCloudRTCBase.NetworkType newNetworkType, boolean newValid);
  }

  private NetworkCallBack networkStatusCallBack;

  public HiCloudNetworkMonitor(Context context, HiCloudThreadHelper threadHelper) {
    this.context = context;
    this.threadHelper = threadHelper;
    this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      this.receiver = null;
      this.networkCallback = new ConnectivityManager.NetworkCallback() {
        // Both callbacks ignore the Network they are given and schedule a fresh read, so the
        // stored state reflects whatever is active 200 ms later.
        public void onAvailable(@NonNull Network network) {
          HiCloudLog.d(TAG, "onAvailable:" + network);
          getActiveNetworkDelayed();
        }

        public void onLost(@NonNull Network network) {
          HiCloudLog.d(TAG, "onLost:" + network);
          getActiveNetworkDelayed();
        }
      };

      if (connectivityManager != null) {
        try {
          // A default NetworkRequest.Builder request is used. If registration throws, it is
          // logged, and no connectivity callbacks are registered.
          connectivityManager.registerNetworkCallback((new NetworkRequest.Builder()).build(), this.networkCallback);
        } catch (Exception e) {
          HiCloudLog.d(TAG, "too many requestNetwork!!!");
        }
      }
    } else {
      IntentFilter filter = new IntentFilter();
      filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
      this.receiver = new NetworkReceiver();
      context.registerReceiver(this.receiver, filter);
    }
  }

  /**
   * Instance field initializers run before the constructor body in Java, so these start as UNKNOWN
   * and false even though they are declared after the constructor.
   */
  private HiCloudRTCBase.NetworkType networkType = HiCloudRTCBase.NetworkType.UNKNOWN;

  private boolean state = false;

  @Nullable
  public HiCloudRTCBase.NetworkType getCurrentNetworkType() {
    return this.networkType;
  }


  /**
   * Clearing connectivityManager makes any still-pending delayed getNetworkInfo return at its
   * first check, so no callback fires after dispose.
   */
  public void dispose() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.connectivityManager != null) {
      this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
    }

    if (this.receiver != null) {
      this.context.unregisterReceiver(this.receiver);
    }

    this.networkCallback = null;
    this.networkStatusCallBack = null;
    this.connectivityManager = null;
  }

  /**
   * On API 26 and above, this returns the first DNS server of the active network with a non-empty
   * host address. Otherwise, or when there is no active network or link properties, it returns "".
   */
  public String getDns() {
    HiCloudLog.d(TAG, "getDns");
    String dns = "";
    if (Build.VERSION.SDK_INT >= 26) {
      HiCloudLog.d(TAG, "getDns from ConnectivityManager:" + this.connectivityManager);
      if (this.connectivityManager != null) {
        Network activeNetworkInfo = this.connectivityManager.getActiveNetwork();
        if (activeNetworkInfo != null) {
          LinkProperties lp = this.connectivityManager.getLinkProperties(activeNetworkInfo);
          HiCloudLog.d(TAG, "activeNetworkInfo:" + activeNetworkInfo + ",lp:" + lp);
          if (lp != null) {
            for (InetAddress dnsAddress : lp.getDnsServers()) {
              String dnsAddrHostAddress = dnsAddress.getHostAddress();
              if (!TextUtils.isEmpty(dnsAddrHostAddress)) {
                dns = dnsAddrHostAddress;
                break;
              }
            }
          }
        }
      }
    }
    HiCloudLog.d(TAG, "dns:" + dns);
    return dns;
  }

  @SuppressLint("MissingPermission")
  private void getNetworkInfo() {
    if (this.connectivityManager == null) {
      return;
    }
    HiCloudRTCBase.NetworkType previousNetworkType = this.networkType;
    boolean previousValid = this.state;
    // Below API 23 (Marshmallow), the older NetworkInfo path is used. A type other than Wi-Fi,
    // Ethernet or mobile keeps the previous networkType, while state is still updated.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
      if (networkInfo != null) {
        switch (networkInfo.getType()) {
          case ConnectivityManager.TYPE_WIFI:
            this.networkType = HiCloudRTCBase.NetworkType.WIFI;
            break;
          case ConnectivityManager.TYPE_ETHERNET:
            this.networkType = HiCloudRTCBase.NetworkType.ETHERNET;
            break;
          case ConnectivityManager.TYPE_MOBILE:
            this.networkType = getMobileNetworkClass();
            break;
          default:
            break;
        }
        this.state = networkInfo.isConnected();
      } else {
        this.networkType = HiCloudRTCBase.NetworkType.UNKNOWN;
        this.state = false;
      }
    } else {
      try {
        Network activeNetwork = this.connectivityManager.getActiveNetwork();
        HiCloudLog.d(TAG, "getNetworkInfo active:" + activeNetwork);
        if (activeNetwork != null) {
          NetworkCapabilities nc = this.connectivityManager.getNetworkCapabilities(activeNetwork);
          this.networkType = getNetworkType(nc);
          this.state = isNetworkValid(nc);
        } else {
          // With no active network but some known networks, another read is scheduled and type and
          // state stay as they were. This can repeat every 200 ms until a network becomes active
          // or none remain.
          if (connectivityManager.getAllNetworks().length > 0) {
            getActiveNetworkDelayed();
          } else {
            this.networkType = HiCloudRTCBase.NetworkType.DISCONNECTED;
            this.state = false;
          }
        }
      } catch (Exception e) {
        // Any failure while querying is reported as UNKNOWN and not valid.
        this.networkType = HiCloudRTCBase.NetworkType.UNKNOWN;
        this.state = false;
      }
    }
    // Only a change fires the callback. For example, WIFI/true to WIFI/true is silent, while
    // WIFI/true to Cellular_4G/true fires.
    if (previousNetworkType != this.networkType || previousValid != this.state) {
      if (this.networkStatusCallBack != null) {
        this.networkStatusCallBack.onNetworkChanged(previousNetworkType, previousValid, this.networkType, this.state);
      }
    }
  }

  private void getActiveNetworkDelayed() {
    this.threadHelper.postRunnableDelayed(() -> getNetworkInfo(), 200);
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  @SuppressLint("MissingPermission")
  private HiCloudRTCBase.NetworkType getNetworkType(NetworkCapabilities nc) {
    HiCloudRTCBase.NetworkType networkType = HiCloudRTCBase.NetworkType.UNKNOWN;
    if (nc != null) {
      // Wi-Fi is checked first, so a network reporting both Wi-Fi and cellular transports counts
      // as WIFI.
      if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
        networkType = HiCloudRTCBase.NetworkType.WIFI;
      } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
        networkType = getMobileNetworkClass();
      } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
        networkType = HiCloudRTCBase.NetworkType.ETHERNET;
      }
    }
    return networkType;
  }

  @RequiresApi(api = Build.VERSION_CODES.M)
  @SuppressLint("MissingPermission")
  private boolean isNetworkValid(NetworkCapabilities nc) {
    if (nc == null) return false;
    // Usable means the system has both validated the network and marked it as internet-capable;
    // either alone gives false.
    return nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
        nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
  }

  /**
   * Maps the radio technology reported by TelephonyManager to a cellular generation. Unknown codes
   * and a missing TelephonyManager both give Cellular_UNSPECIFIED.
   */
  private HiCloudRTCBase.NetworkType getMobileNetworkClass() {
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
        Context.TELEPHONY_SERVICE);
    if (telephonyManager == null) {
      return HiCloudRTCBase.NetworkType.Cellular_UNSPECIFIED;
    }
    switch (telephonyManager.getNetworkType()) {
      case TelephonyManager.NETWORK_TYPE_NR:
        return HiCloudRTCBase.NetworkType.Cellular_5G;
      case TelephonyManager.NETWORK_TYPE_LTE:
        return HiCloudRTCBase.NetworkType.Cellular_4G;
      case TelephonyManager.NETWORK_TYPE_UMTS:
      case TelephonyManager.NETWORK_TYPE_HSDPA:
      case TelephonyManager.NETWORK_TYPE_HSUPA:
      case TelephonyManager.NETWORK_TYPE_HSPA:
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
      case TelephonyManager.NETWORK_TYPE_EHRPD:
      case TelephonyManager.NETWORK_TYPE_HSPAP:
        return HiCloudRTCBase.NetworkType.Cellular_3G;
      case TelephonyManager.NETWORK_TYPE_GPRS:
      case TelephonyManager.NETWORK_TYPE_EDGE:
      case TelephonyManager.NETWORK_TYPE_CDMA:
      case TelephonyManager.NETWORK_TYPE_1xRTT:
      case TelephonyManager.NETWORK_TYPE_IDEN:
        return HiCloudRTCBase.NetworkType.Cellular_2G;
      default:
        return HiCloudRTCBase.NetworkType.Cellular_UNSPECIFIED;
    }
  }

  public void setNetworkStatusCallBack(NetworkCallBack networkStatusCallBack) {
    this.networkStatusCallBack = networkStatusCallBack;
  }

  /**
   * Blocks the calling thread while running "ping -c 3" on pingUrl. It returns true only when the
   * process exits with status 0. Below API 23, or on an I/O error or interruption, it returns
   * false.
   */
  public boolean isAvailable() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      Runtime runtime = Runtime.getRuntime();
      try {
        Process process = runtime.exec("ping -c 3 " + pingUrl);
        return process.waitFor() == 0;
      } catch (IOException ex) {
        ex.printStackTrace();
      } catch (InterruptedException ex) {
        ex.printStackTrace();
      }
    }
    return false;
  }

  /**
   * Used only below API 21, where the broadcast route replaces the NetworkCallback.
   */
  class NetworkReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
      HiCloudLog.d(TAG, "onReceive intent:" + intent);
      getActiveNetworkDelayed();
    }
  }

  /**
   * Replaces the single ping host rather than adding to a list.
   */
  public void addPingUrl(String pingUrl) {
    this.pingUrl = pingUrl;
  }
}
