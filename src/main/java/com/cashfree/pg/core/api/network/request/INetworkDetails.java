/*
 * Supplies the connectivity state and the default headers handed to network requests.
 */
package com.cashfree.pg.core.api.network.request;

import java.util.Map;

public interface INetworkDetails {
    boolean isNetworkConnected();

    Map<String, String> getDefaultHeaders();
}
