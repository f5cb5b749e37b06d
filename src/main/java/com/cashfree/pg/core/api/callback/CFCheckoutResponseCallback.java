package com.cashfree.pg.core.api.callback;

import com.cashfree.pg.core.api.utils.CFErrorResponse;

/**
 * The merchant's callback for the workflow checkout, called on the main thread.
 */
public interface CFCheckoutResponseCallback {
    void onPaymentVerify(String orderId);

    void onPaymentFailure(CFErrorResponse errorResponse, String orderId);
}
