/*
 * Gives a builder-style interface to Ethernet settings. Reads go to system properties directly, or
 * through VhdEthernet.getNetConfig with its fallbacks. The address setters write their system
 * property at once and return this for chaining, while setEthernetMode only records the mode in
 * the singleton. Nothing is applied until build() broadcasts the DHCP or STATIC action, so
 * setEthernetMode must run before build().
 */
package com.zalmezo.library.network;

import android.content.Context;
import android.text.TextUtils;

import com.zalmezo.library.common.SystemProperties;
import com.zalmezo.library.common.VhdUtils;

public class VhdNetConfig {

    private Context mContext;
    private static final String TAG = VhdEthernet.class.getSimpleName();
    private String mMode;

    private volatile static VhdNetConfig singleNetConfig = null;

    private VhdNetConfig(Context context){ this.mContext = context; }

    public static VhdNetConfig getInstance(Context context){
        if(singleNetConfig == null){
            synchronized ( VhdNetConfig.class ){
                if(singleNetConfig == null){
                    singleNetConfig = new VhdNetConfig(context);
                }
            }
        }
        return singleNetConfig;
    }

    // Read
    public String getIpAddress(){
        String ipadd= VhdEthernet.getNetConfig(mContext, "net.ip.address");
        return ipadd;
    }

    public String getMask(){
        return VhdEthernet.getNetConfig(mContext,"net.mask");
    }

    public String getGateway(){
        return VhdEthernet.getNetConfig(mContext,"net.gateway");
    }

    public String getDns1(){
        return SystemProperties.get("net.dns1","");
    }

    public String getDns2(){
        return SystemProperties.get("net.dns2","");
    }

    public String getEthernetMode(){
        return SystemProperties.get("net.mode","");
    }

    //Write
    public VhdNetConfig setEthernetMode(String mode){
        // A null mode throws NullPointerException from mode.isEmpty() before StateChecked runs,
        // and "" throws from StateChecked. The match is case-sensitive, so "dhcp" ends in
        // VerifyError.
        VhdUtils.StateChecked(mode,null, mode.isEmpty(),"mode must be non-null");
        if(TextUtils.equals(mode,"STATIC") || TextUtils.equals(mode,"DHCP")){
            // The mode stays in the shared singleton, so any later build() reuses it, whichever
            // caller set it.
            mMode = mode;
        }else{
            throw new VerifyError("Efficacy of failure");
        }
        return this;
    }

    public VhdNetConfig setIpAddress(String ipAdd){
        VhdUtils.StateChecked(ipAdd,null, ipAdd.isEmpty(),"ip address must be non-null");
        // Written immediately, independent of build(); the value is checked only for being
        // non-empty, not as an address format.
        SystemProperties.set("net.ip.address",ipAdd);
        return this;
    }

    public VhdNetConfig setMask(String maskNum){
        VhdUtils.StateChecked(maskNum,null, maskNum.isEmpty(),"mask must be non-null");
        SystemProperties.set("net.mask",maskNum);
        return this;
    }

    public VhdNetConfig setGateway(String gateway){
        VhdUtils.StateChecked(gateway,null, gateway.isEmpty(),"gateway must be non-null");
        SystemProperties.set("net.gateway",gateway);
        return this;
    }

    public VhdNetConfig setDns1(String dns1){
        // Unlike the other setters, a null or empty DNS1 is reported as IllegalArgumentException.
        if(dns1 == null || dns1.isEmpty()) {
            throw new IllegalArgumentException("dns1 must be non-null");
        }
        SystemProperties.set("net.dns1",dns1);
        return this;
    }

    public VhdNetConfig setDns2(String dns2){
        VhdUtils.StateChecked(dns2,null, dns2.isEmpty(),"dns2 must be non-null");
        SystemProperties.set("net.dns2",dns2);
        return this;
    }

    /**
     * Since nothing clears mMode, a second build() without a new setEthernetMode repeats the last
     * mode's broadcast.
     */
    public void build(){
        if(mContext == null){
            throw  new NullPointerException("context must be non-null");
        }else if(mMode == null){
            throw  new NullPointerException("mode must be non-null");
        }else{
            if(TextUtils.equals(mMode,"DHCP")){
                VhdEthernet.getInstance(mContext).setDhcpMode();
            }else if(TextUtils.equals(mMode,"STATIC")){
                VhdEthernet.getInstance(mContext).setStaticMode();
            }
        }
    }

}
