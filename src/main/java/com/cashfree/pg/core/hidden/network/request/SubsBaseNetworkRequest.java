/*
 * Shared base for the subscription payment POSTs, all sent through an SSL-pinned POST API to a
 * single subscription payment endpoint. Subclasses build headers with getHeaders, which adds a
 * subscription session id and an API version to the default headers. They then call one of the
 * execute overloads, both of which pass an empty set of response headers to capture. The
 * three-argument overload turns the signature check on, and the four-argument one lets a subclass
 * choose.
 */
package com.cashfree.pg.core.hidden.network.request;

import com.cashfree.pg.base.IConversion;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.network.ContentType;
import com.cashfree.pg.network.NetworkRequest;
import com.cashfree.pg.network.POSTApiWithSSLPin;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public abstract class SubsBaseNetworkRequest extends NetworkRequest {

    protected SubsBaseNetworkRequest(String resourceId,
                                     ContentType contentType,
                                     ExecutorService executorService) {
        super(resourceId, contentType, new POSTApiWithSSLPin(), executorService);
    }

    /**
     * Only PRODUCTION selects the production host. Any other value, including null, goes to
     * sandbox, which is the opposite default from the checkout configuration request.
     */
    public String getURL(CFSession.Environment environment) {

        if (CFSession.Environment.PRODUCTION == environment) {
            return "https://api.cashfree.com/pg/sdk/subscriptions/payment/app";
        } else {
            return "https://sandbox.cashfree.com/pg/sdk/subscriptions/payment/app";
        }
    }

    protected Map<String, String> getHeaders(INetworkDetails cfPaymentGatewayService) {
        // The map returned by getDefaultHeaders is changed in place. The puts below overwrite any
        // existing values under the same keys.
        Map<String, String> defaultMap = cfPaymentGatewayService.getDefaultHeaders();
        // Read from the persisted singleton at call time, so the session id must have been stored
        // before a request is built.
        defaultMap.put("x-sub-session-id",
                CFPersistence.getInstance().getPaymentSessionID());
        defaultMap.put("x-api-version",
                "2025-01-01");
        return defaultMap;
    }

    @Override
    public String getDescription() {
        return getIdentifier();
    }

    protected void execute(IConversion iConversion,
                           CFSession.Environment environment,
                           Map<String, String> headers) {
        // Defaults checkForSignature to true, which the UPI requests rely on.
        execute(iConversion, environment, headers, true);
    }

    protected void execute(IConversion iConversion,
                           CFSession.Environment environment,
                           Map<String, String> headers,
                           boolean checkForSignature) {
        // Left empty, so no response headers are asked for.
        Set<String> responseHeadersToBeCaptured = new HashSet<>();
        super.execute(
                getURL(environment),
                iConversion,
                headers,
                checkForSignature,
                responseHeadersToBeCaptured
        );
    }
}
