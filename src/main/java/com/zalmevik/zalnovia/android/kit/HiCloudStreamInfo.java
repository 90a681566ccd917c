/*
 * Describes one user's stream: owner id, device type and whether it is local, plus a list of
 * stream parameters and a list of string-pair subscriptions. Both lists are created once, and
 * callers change them only through the add, remove and clear methods or through the live lists the
 * getters return.
 */
package com.zalmevik.zalnovia.android.kit;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class HiCloudStreamInfo {
    private String userId = "";
    /**
     * Stays at -1 until setDeviceType is called.
     */
    private int deviceType = -1;
    private boolean local = false;
    private final List<HiCloudStreamParameters> parameters = new ArrayList<>();
    private final List<Pair<String, String>> subscriptions = new ArrayList<>();

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void addParameters(HiCloudStreamParameters param) {
        this.parameters.add(param);
    }

    public void removeParameters(HiCloudStreamParameters param) {
        // Removes only the first element that equals param; does nothing if none matches.
        this.parameters.remove(param);
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter this object.
     */
    public List<HiCloudStreamParameters> getParameters() {
        return parameters;
    }

    /**
     * Duplicates are kept; nothing checks for an existing equal pair.
     */
    public void addSubscription(Pair<String, String> info) {
        this.subscriptions.add(info);
    }

    public List<Pair<String, String>> getSubscriptions() {
        return subscriptions;
    }

    public void clearSubscriptions() {
        this.subscriptions.clear();
    }
}
