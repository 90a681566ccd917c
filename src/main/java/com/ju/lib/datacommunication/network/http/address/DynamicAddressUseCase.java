package com.ju.lib.datacommunication.network.http.address;

/**
 * Swaps a service host for one of its alternative hosts.
 */
public interface DynamicAddressUseCase {
    /**
     * Loads the host table; called once the HTTP API is set up.
     */
    void init();

    /**
     * @param host scheme and host, as "https://name"
     * @return one of its alternatives in the same form, or host when it has none
     */
    String getRandomHost(String host);
}
