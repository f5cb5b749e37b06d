/*
 * Process-wide singleton holding the state of the payment in progress: environment, session and
 * order ids, theme, URL, transaction status, whether payment began, and the fetched checkout
 * configuration. Each field is volatile, so a write on one thread is seen by later reads on
 * others, but fields are set one by one, and no lock makes several updates appear together.
 * Nothing here clears a value, so a field keeps its last value until it is set again.
 */
package com.cashfree.pg.core.api.persistence;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.state.TxnState;
import com.cashfree.pg.core.hidden.network.response.models.CheckoutConfigResponse;

/**
 * What the SDK's start stores for the screens of the payment in progress.
 */
public final class CFPersistence {

    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance.
     */
    private static final CFPersistence INSTANCE = new CFPersistence();

    private volatile CFSession.Environment environment;
    private volatile String paymentSessionID;
    private volatile String orderId;
    private volatile CFTheme theme;
    /**
     * CFWebView.authenticatePayment loads this value, so it must be stored before that call.
     */
    private volatile String url;
    private volatile TxnState status;
    private volatile boolean paymentInitiated;
    /**
     * CoreBaseActivity copies this in onCreate, so it must be set before such an activity starts;
     * otherwise the activity gets null.
     */
    private volatile CheckoutConfigResponse checkoutConfigResponse;

    private CFPersistence() {
    }

    public static CFPersistence getInstance() {
        return INSTANCE;
    }

    public CFSession.Environment getEnvironment() {
        return environment;
    }

    public void setEnvironment(CFSession.Environment environment) {
        this.environment = environment;
    }

    public String getPaymentSessionID() {
        return paymentSessionID;
    }

    public void setPaymentSessionID(String paymentSessionID) {
        this.paymentSessionID = paymentSessionID;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public CFTheme getTheme() {
        return theme;
    }

    public void setTheme(CFTheme theme) {
        this.theme = theme;
    }

    public String getURL() {
        return url;
    }

    public void storeURL(String url) {
        this.url = url;
    }

    public TxnState getStatus() {
        return status;
    }

    public void setStatus(TxnState status) {
        this.status = status;
    }

    public boolean isPaymentInitiated() {
        return paymentInitiated;
    }

    public void setPaymentInitiated(boolean paymentInitiated) {
        this.paymentInitiated = paymentInitiated;
    }

    public CheckoutConfigResponse getCheckoutConfigResponse() {
        return checkoutConfigResponse;
    }

    /** The checkout configuration fetched for the workflow checkout before its screen opens. */
    public void setCheckoutConfigResponse(CheckoutConfigResponse checkoutConfigResponse) {
        this.checkoutConfigResponse = checkoutConfigResponse;
    }
}
