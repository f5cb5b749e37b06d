/*
 * Holds one process-wide subscription callback and delivers verify and failure results to it on
 * the main thread.
 */
package com.cashfree.pg.core.api.utils;

import com.cashfree.pg.core.api.callback.CFSubscriptionResponseCallback;

public final class CFSubscriptionCallbackUtil {

    private static CFSubscriptionResponseCallback callback;

    private CFSubscriptionCallbackUtil() {
    }

    public static void setCallback(CFSubscriptionResponseCallback subscriptionCallback) {
        callback = subscriptionCallback;
    }

    public static void sendOnVerify(CFSubscriptionResponse response) {
        ThreadUtil.runOnUIThread(() -> {
            // The callback is read when the task runs on the main thread, so one replaced before
            // then gets the result; with none set, the result is dropped.
            CFSubscriptionResponseCallback current = callback;
            if (current != null) {
                current.onSubscriptionVerify(response);
            }
        });
    }

    public static void sendOnFailure(CFErrorResponse errorResponse) {
        ThreadUtil.runOnUIThread(() -> {
            CFSubscriptionResponseCallback current = callback;
            if (current != null) {
                current.onSubscriptionFailure(errorResponse);
            }
        });
    }
}
