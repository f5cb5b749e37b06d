package com.cashfree.pg.core.api.callback;

import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFSubscriptionResponse;

/**
 * The merchant's callback for subscription payments, called on the main thread.
 */
public interface CFSubscriptionResponseCallback {
    void onSubscriptionVerify(CFSubscriptionResponse response);

    void onSubscriptionFailure(CFErrorResponse errorResponse);
}
