/*
 * Holds one resolver answer for a host name and tells when it has gone stale. HostInfo.Builder
 * gathers the name, ttl, time stamp and both address lists, and build hands them to the private
 * constructor; there are no setters afterwards. isExpired compares the answer's age with its ttl,
 * and the address getters turn the stored text into InetAddress lists.
 */
package com.ju.lib.datacommunication.network.http.core;

import android.os.SystemClock;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The addresses of one host name, with the time they were got (elapsedRealtime, ms) and how long
 * they hold (ttl, s). The address lists handed out are new lists each time.
 */
public class HostInfo {
    private final String mHostName;
    private final long mTtl;
    private final long mTimeStamp;
    private final List<String> mIps;
    private final List<String> mProxyIps;

    /**
     * The built object keeps the builder's own lists, so adding to the same builder after build
     * also changes this HostInfo.
     */
    private HostInfo(Builder builder) {
        mHostName = builder.mHostName;
        mTtl = builder.mTtl;
        mTimeStamp = builder.mTimeStamp;
        mIps = builder.mIps;
        mProxyIps = builder.mProxyIps;
    }

    public String getHostName() {
        return mHostName;
    }

    public long getTtl() {
        return mTtl;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public boolean isExpired() {
        // The ttl is in seconds and the time stamp in milliseconds. A ttl of 600 stamped at 10000
        // expires only once elapsedRealtime passes 610000.
        return SystemClock.elapsedRealtime() - mTimeStamp > mTtl * 1000;
    }

    public List<String> getIps() {
        return new ArrayList<>(mIps);
    }

    public List<InetAddress> getInetAddress() {
        return toInetAddress(mIps);
    }

    public List<InetAddress> getProxyInetAddress() {
        return toInetAddress(mProxyIps);
    }

    /**
     * Each text goes through InetAddress.getByName, which parses a literal without a lookup. An
     * entry that still fails is left out instead of failing the whole list.
     */
    private List<InetAddress> toInetAddress(List<String> ips) {
        List<InetAddress> list = new ArrayList<>();
        for (String ip : ips) {
            try {
                list.add(InetAddress.getByName(ip));
            } catch (UnknownHostException ignore) {
                // only address literals are kept, so this is not reached
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return "HostInfo{" + mHostName + ", ttl=" + mTtl + ", ips=" + mIps + ", proxy=" + mProxyIps + "}";
    }

    public static class Builder {
        private String mHostName;
        private long mTtl;
        private long mTimeStamp;
        private final List<String> mIps = new ArrayList<>();
        private final List<String> mProxyIps = new ArrayList<>();

        public Builder setHostName(String hostName) {
            mHostName = hostName;
            return this;
        }

        public Builder setTtl(long ttl) {
            mTtl = ttl;
            return this;
        }

        public Builder setClientTimeStamp(long timeStamp) {
            mTimeStamp = timeStamp;
            return this;
        }

        public Builder addIps(Collection<String> ips) {
            mIps.addAll(ips);
            return this;
        }

        public Builder addProxyIps(Collection<String> ips) {
            mProxyIps.addAll(ips);
            return this;
        }

        public HostInfo build() {
            return new HostInfo(this);
        }
    }
}
