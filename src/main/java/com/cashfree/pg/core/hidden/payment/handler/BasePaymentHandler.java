package com.cashfree.pg.core.hidden.payment.handler;

import com.cashfree.pg.core.api.utils.ThreadUtil;

import org.json.JSONObject;

public abstract class BasePaymentHandler {

    protected InitiatePaymentListener initiatePaymentListener;

    /** Sent with each payment: "android", then the SDK flavour and flow the payment names. */
    protected final String platform;

    protected BasePaymentHandler(String source) {
        this.platform = source == null || source.isEmpty() ? "android" : "android-" + source;
    }

    public abstract void initiatePayment(InitiatePaymentListener initiatePaymentListener);

    public abstract void onStart();

    public abstract void onResponse(JSONObject data);

    public abstract void onError(JSONObject data);

    protected void sendOnSubsWebVerification() {
        ThreadUtil.runOnUIThread(() -> {
            if (initiatePaymentListener != null) {
                initiatePaymentListener.onSubsWebVerification();
            }
        });
    }

    protected void sendOnSubsUpiIntent(String upiId, String uri) {
        ThreadUtil.runOnUIThread(() -> {
            if (initiatePaymentListener != null) {
                initiatePaymentListener.onSubsUpiIntent(upiId, uri);
            }
        });
    }

    /**
     * Opens the screen that goes on with the payment once the API has accepted it.
     */
    public interface InitiatePaymentListener {
        void onSubsWebVerification();

        void onSubsUpiIntent(String upiId, String uri);
    }
}
