/*
 * Immutable result of a verified subscription, carrying only its subscription id.
 */
package com.cashfree.pg.core.api.utils;

public class CFSubscriptionResponse {

    private final String subscriptionId;

    public CFSubscriptionResponse(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }
}
