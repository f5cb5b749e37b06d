/*
 * Connectivity check NetworkRequest consults first; false means nothing is sent.
 */
package com.cashfree.pg.network;

public interface INetworkChecks {
    boolean isNetworkConnected();
}
