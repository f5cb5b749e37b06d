/*
 * Fetches a subscription payment's reconciliation status with a GET request and no body. The
 * session's request id is appended as the last path segment, and the default network headers are
 * sent. SubsReconRequestHandler drives it and parses the reply.
 */
package com.cashfree.pg.core.hidden.network.request;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.hidden.utils.CFNetworkUtil;
import com.cashfree.pg.network.ContentType;
import com.cashfree.pg.network.GETApi;
import com.cashfree.pg.network.NetworkRequest;
import com.cashfree.pg.network.ResponseListener;

import java.util.concurrent.ExecutorService;

public class SubsReconNetworkRequest extends NetworkRequest {

    public SubsReconNetworkRequest(ExecutorService executorService) {
        super("SubsReconNetworkRequest",
                ContentType.APPLICATION_JSON,
                new GETApi(),
                executorService);
    }

    @Override
    public String getDescription() {
        return "SubsReconNetworkRequest";
    }

    public void execute(CFSession cfSession,
                        INetworkDetails networkDetails,
                        ResponseListener responseListener) {
        setNetworkChecks(networkDetails::isNetworkConnected);
        setResponseListener(responseListener);
        // The request id is taken from the headers that CFNetworkUtil builds for the session.
        // networkDetails supplies only the headers that are actually sent.
        super.execute(
                getURL(cfSession.getCFEnvironment(),
                        CFNetworkUtil.getHeaders(cfSession).get("x-request-id")),
                null,
                networkDetails.getDefaultHeaders());
    }

    public String getURL(CFSession.Environment environment, String requestId) {
        if (CFSession.Environment.PRODUCTION == environment) {
            return "https://api.cashfree.com/pg/sdk/subscriptions/payments/reconciliations/app/"
                    + requestId;
        } else {
            return "https://sandbox.cashfree.com/pg/sdk/subscriptions/payments/reconciliations" +
                    "/app/" + requestId;
        }
    }
}
