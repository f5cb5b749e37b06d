/*
 * Fetches the checkout configuration for a payment over the network and hands a parsed
 * CheckoutConfigResponse to a caller's listener. Each call builds a fresh
 * CheckoutConfigRequestHandler on the shared executor, supplies network checks and headers through
 * an INetworkDetails, and keeps the handler in a field so cancel can stop a request still in
 * flight. The field is cleared once a response or failure arrives, so cancel after completion does
 * nothing.
 */
package com.cashfree.pg.core.hidden.repo;

import com.cashfree.pg.base.logger.CFLoggerService;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.base.CFPayment;
import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.hidden.network.CheckoutConfigRequestHandler;
import com.cashfree.pg.core.hidden.network.ICheckoutConfigResponseListener;
import com.cashfree.pg.core.hidden.network.IConfigNetworkResponseListener;
import com.cashfree.pg.core.hidden.network.response.models.CheckoutConfigResponse;
import com.cashfree.pg.core.hidden.utils.CFNetworkUtil;
import com.cashfree.pg.network.INetworkChecks;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutConfigRepo {

    private static final String TAG = "CheckoutConfigRepo";
    private final ExecutorService executorService;

    /**
     * Holds the handler of the most recently started request; null before the first call and after
     * its callback runs.
     */
    private CheckoutConfigRequestHandler checkoutConfigRequestHandler;
    private final INetworkChecks networkChecks;

    public CheckoutConfigRepo(final ExecutorService executorService, final INetworkChecks networkChecks) {
        this.executorService = executorService;
        this.networkChecks = networkChecks;
    }

    public void getCheckoutConfigData(CFPayment cfPayment, ICheckoutConfigResponseListener checkoutConfigResponseListener) {
        // Replaces any earlier handler in the field, so cancel reaches only the request started
        // last.
        checkoutConfigRequestHandler = CheckoutConfigRequestHandler.GET(
                cfPayment,
                executorService
        );

        INetworkDetails networkDetails = new INetworkDetails() {
            @Override
            public boolean isNetworkConnected() {
                return networkChecks.isNetworkConnected();
            }

            @Override
            public Map<String, String> getDefaultHeaders() {
                // Headers are assembled when the handler asks for them: the session's standard
                // headers plus x-chxs-id set to the payment session ID.
                CFSession cfSession = cfPayment.getCfSession();
                Map<String, String> headers = CFNetworkUtil.getHeaders(cfSession);
                headers.put("x-chxs-id", cfSession.getPaymentSessionID());
                return headers;
            }
        };

        IConfigNetworkResponseListener configListener = new IConfigNetworkResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The body is parsed in two steps, text to JSONObject and then into
                    // CheckoutConfigResponse; a JSONException from either step becomes a failure
                    // with a fixed message.
                    CheckoutConfigResponse checkoutConfigResponse = CheckoutConfigResponse.GET(new JSONObject(response));
                    // A caller may pass a null listener; results are then dropped, but the handler
                    // is still cleared.
                    if (checkoutConfigResponseListener != null) {
                        checkoutConfigResponseListener.onSuccess(checkoutConfigResponse);
                    }
                } catch (JSONException e) {
                    CFLoggerService.getInstance().e(TAG, e.getMessage());
                    if (checkoutConfigResponseListener != null) {
                        checkoutConfigResponseListener.onFailure(CFUtil.getResponseFromError(
                                CFUtil.getFailedResponse("The checkout configuration could not be read.")));
                    }
                }
                // Cleared after notifying the listener so a later cancel finds nothing to stop.
                checkoutConfigRequestHandler = null;
            }

            @Override
            public void onFailure(CFErrorResponse cfErrorResponse) {
                if (checkoutConfigResponseListener != null) {
                    checkoutConfigResponseListener.onFailure(cfErrorResponse);
                }
                checkoutConfigRequestHandler = null;
            }
        };
        // Starts the request; the callbacks above run when the handler delivers a result.
        checkoutConfigRequestHandler.execute(networkDetails, configListener);
    }

    /**
     * Does nothing if no request has started or the last one has already finished.
     */
    public void cancel() {
        // Read once: the response callbacks may clear the field from another thread.
        CheckoutConfigRequestHandler requestHandler = checkoutConfigRequestHandler;
        if (requestHandler != null) {
            requestHandler.cancel();
        }
    }
}
