/*
 * Supplies MiniDNS with an app-controlled list of DNS server addresses and offers a one-shot IPv4
 * lookup. Building the shared INSTANCE registers the mechanism with DnsClient, so addresses added
 * later through addDnsServer are what getDnsServerAddresses hands back when the library asks this
 * mechanism. Every read and write of the server list synchronizes on the list itself, and readers
 * receive a copy.
 */
package com.zalmevik.zalnovia.android.kit.dns;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.minidns.DnsClient;
import org.minidns.cache.LruCache;
import org.minidns.dnsmessage.DnsMessage;
import org.minidns.dnsserverlookup.AbstractDnsServerLookupMechanism;
import org.minidns.record.A;
import org.minidns.record.Record;

public class HiCloudDnsResolver extends AbstractDnsServerLookupMechanism {

    /**
     * Creating INSTANCE when the class loads runs the constructor, so referencing this class is
     * enough to register the mechanism with DnsClient.
     */
    public static final HiCloudDnsResolver INSTANCE = new HiCloudDnsResolver();
    /**
     * Passed to the superclass as this mechanism's priority among DnsClient's lookup mechanisms.
     */
    private static final int PRIORITY = 998;

    private final List<String> dnsServers;

    protected HiCloudDnsResolver() {
        super(HiCloudDnsResolver.class.getName(), PRIORITY);
        this.dnsServers = new ArrayList<>();
        // Registration sits in the constructor, so every instance, subclasses included, adds
        // itself to DnsClient's static list.
        DnsClient.addDnsServerLookupMechanism(HiCloudDnsResolver.this);
    }

    public void addDnsServer(String server) {
        if (!TextUtils.isEmpty(server)) {
            synchronized (dnsServers) {
                // Empty or null strings and duplicates are dropped, so each address appears at
                // most once, in the order it was first added.
                if (!dnsServers.contains(server)) {
                    dnsServers.add(server);
                }
            }
        }
    }

    public void removeDnsServer(String server) {
        if (!TextUtils.isEmpty(server)) {
            synchronized (dnsServers) {
                dnsServers.remove(server);
            }
        }
    }

    public void clearDnsServer() {
        synchronized (dnsServers) {
            dnsServers.clear();
        }
    }

    /**
     * Returns null on an I/O failure, on a missing response, or when the answer section holds no
     * A record.
     */
    public InetAddress dnsResolve(@NonNull String host) {
        // disable result cached
        DnsClient dnsClient = new DnsClient(new LruCache(0));
        // A fresh client with a zero-size cache is built on every call, so no earlier answer is
        // reused.
        try {
            DnsMessage response = dnsClient.query(host, Record.TYPE.A).response;
            if (null != response) {
                // Returns the first A record in the answer section; CNAME or other records before
                // it are skipped, and any later A records are ignored.
                for (Record<?> answer : response.answerSection) {
                    if (answer.payloadData instanceof A) {
                        A record = (A) answer.payloadData;
                        return record.getInetAddress();
                    }
                }
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public List<String> getDnsServerAddresses() {
        synchronized (dnsServers) {
            // Hands out a snapshot, so callers can iterate while other threads add or remove
            // servers.
            return new ArrayList<>(dnsServers);
        }
    }

    @Override
    public boolean isAvailable() {
        // Reports the mechanism as usable even when the server list is empty.
        return true;
    }
}
