package com.cashfree.pg.core.api.ui;

import com.cashfree.pg.core.api.utils.CFErrorResponse;

/**
 * What a {@link CFWebView} reports: page loading, the checkout's outcome from the page and
 * Samsung Pay links. Each method does nothing unless overridden.
 */
public interface WebViewCallback {

    default void onLoad() {
    }

    default void onLoadFinished() {
    }

    default void onVerify(String orderId) {
    }

    default void onFailure(CFErrorResponse errorResponse, String orderId) {
    }

    default void checkAndLaunchSamsungWallet(String url) {
    }
}
