/*
 * Outcome callbacks of NetworkRequest: onNetworkNotConnected comes alone, and the others come
 * between onStart and onFinish.
 */
package com.cashfree.pg.network;

public interface ResponseListener {
    void onStart();

    void onFinish();

    void onResponse(byte[] response);

    void onError(byte[] error);

    void onErrorAfterRetry();

    void onNetworkNotConnected();

    void onRequestCancelled();
}
