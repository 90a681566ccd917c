// Stand-in for the USB display SDK's Java layer: a connected screen-sharing client.
package com.renraren.usbdisplay.sdk;

public class ClientDevice {
    private final String address;

    public ClientDevice(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
