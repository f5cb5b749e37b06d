/*
 * Turns the callbacks of a checkout configuration fetch into success or error results for one
 * listener, recording analytics events along the way. GET creates a handler that owns its own
 * request object. execute stores the listener and then starts the request with this handler as its
 * callback, so execute must run before any callback arrives. A successful byte reply is handed on
 * as a string. Error replies, retry exhaustion and a missing connection are each turned into a
 * CFErrorResponse, built from the error body, an after-retry JSON or a no-internet JSON.
 */
package com.cashfree.pg.core.hidden.network;

import com.cashfree.pg.base.logger.CFLoggerService;
import com.cashfree.pg.core.api.base.CFPayment;
import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.network.request.CheckoutConfigNetworkRequest;
import com.cashfree.pg.network.ResponseListener;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class CheckoutConfigRequestHandler implements ResponseListener {

    private static final String TAG = "CheckoutConfigRequestHandler";
    private final CheckoutConfigNetworkRequest checkoutConfigNetworkRequest;
    private final CFPayment cfPayment;

    /**
     * Assigned by execute and null until then. Every callback below calls it without a null check.
     */
    private IConfigNetworkResponseListener configResponseListener;

    private CheckoutConfigRequestHandler(CFPayment cfPayment, ExecutorService executorService) {
        this.cfPayment = cfPayment;
        this.checkoutConfigNetworkRequest = new CheckoutConfigNetworkRequest(executorService);
    }

    public static CheckoutConfigRequestHandler GET(CFPayment cfPayment, ExecutorService executorService) {
        return new CheckoutConfigRequestHandler(cfPayment, executorService);
    }

    public void execute(INetworkDetails networkDetails, IConfigNetworkResponseListener configResponseListener) {
        this.configResponseListener = configResponseListener;
        // Passes this handler as the response listener, so the request's outcome comes back
        // through the overrides below.
        checkoutConfigNetworkRequest.execute(cfPayment, networkDetails, this);
    }

    public void cancel() {
        checkoutConfigNetworkRequest.cancel();
    }

    @Override
    public void onStart() {
        AnalyticsUtil.addEvent(UserEvents.CHECKOUT_ORDER_CONFIG_API_INITIATED);
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onResponse(byte[] response) {
        try {
            // new String uses the platform default charset. A null response throws here and goes
            // to the catch.
            String responseStr = new String(response);
            // The success event is recorded only after onSuccess returns. If onSuccess throws, the
            // catch below also calls onFailure on the same listener.
            configResponseListener.onSuccess(responseStr);
            AnalyticsUtil.addEvent(UserEvents.CHECKOUT_ORDER_CONFIG_API_SUCCESSFUL);
        } catch (Exception e) {
            CFLoggerService.getInstance().e(TAG, "onResponse : " + e.getMessage());
            // An empty JSONObject gives a generic error response, because there is no detail to
            // report.
            configResponseListener.onFailure(CFUtil.getResponseFromError(new JSONObject()));
        }
    }

    @Override
    public void onError(byte[] error) {
        try {
            String errorStr = new String(error);
            CFLoggerService.getInstance().e(TAG, "onError : " + errorStr);
            // The error body must be valid JSON. Otherwise JSONException goes to the catch, which
            // reports the generic empty-JSON error instead.
            CFErrorResponse cfErrorResponse =
                    CFUtil.getResponseFromError(new JSONObject(errorStr));
            configResponseListener.onFailure(cfErrorResponse);
            // The failure event carries the fields of the error response, converted to a map.
            AnalyticsUtil.addEvent(UserEvents.CHECKOUT_ORDER_CONFIG_API_FAILURE,
                    CFUtil.getMapFromCFErrorResponse(cfErrorResponse));

        } catch (Exception e) {
            CFLoggerService.getInstance().e(TAG, "onError : " + e.getMessage());
            configResponseListener.onFailure(CFUtil.getResponseFromError(new JSONObject()));
        }
    }

    @Override
    public void onErrorAfterRetry() {
        // No error body exists after retries, so an empty string is used to build the after-retry
        // error JSON.
        configResponseListener.onFailure(
                CFUtil.getResponseFromError(
                        CFUtil.getResponseFromErrorAfterRetry("")
                )
        );
    }

    @Override
    public void onNetworkNotConnected() {
        // No request was sent, so the failure is built from a fixed no-internet JSON.
        configResponseListener.onFailure(
                CFUtil.getResponseFromError(CFUtil.getNoInternetJSON())
        );
    }

    /**
     * Cancellation reports nothing to the listener.
     */
    @Override
    public void onRequestCancelled() {

    }
}
