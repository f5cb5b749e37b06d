/*
 * Holds one process-wide checkout callback and delivers verify and failure results to it on the
 * main thread.
 */
package com.cashfree.pg.core.api.utils;

import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;

public final class CFCallbackUtil {

    private static CFCheckoutResponseCallback callback;

    private CFCallbackUtil() {
    }

    public static void setCallback(CFCheckoutResponseCallback checkoutCallback) {
        callback = checkoutCallback;
    }

    public static void sendOnVerify(String orderId) {
        ThreadUtil.runOnUIThread(() -> {
            // The callback is read when the task runs, not when send is called, so a callback set
            // in between gets the result; with none set, the result is dropped.
            CFCheckoutResponseCallback current = callback;
            if (current != null) {
                current.onPaymentVerify(orderId);
            }
        });
    }

    public static void sendOnFailure(String orderId, CFErrorResponse errorResponse) {
        ThreadUtil.runOnUIThread(() -> {
            CFCheckoutResponseCallback current = callback;
            if (current != null) {
                current.onPaymentFailure(errorResponse, orderId);
            }
        });
    }
}
