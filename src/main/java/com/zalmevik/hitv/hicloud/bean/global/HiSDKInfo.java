package com.zalmevik.hitv.hicloud.bean.global;

/**
 * Where the cloud SDK's services are: the account domain and whether to use https.
 */
public class HiSDKInfo {
    private String domainName = "account-service.example";
    private boolean https = true;

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public boolean isHttps() {
        return https;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }
}
