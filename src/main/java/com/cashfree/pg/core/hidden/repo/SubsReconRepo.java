/*
 * Fetches subscription reconciliation data for a session and passes it to a caller's listener.
 * Each call creates a new SubsReconRequestHandler on the shared executor, builds headers on
 * demand, and keeps the handler in a field until its callback clears it. That lets cancel stop a
 * pending request.
 */
package com.cashfree.pg.core.hidden.repo;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.hidden.network.ISubsReconResponseListener;
import com.cashfree.pg.core.hidden.network.SubsReconRequestHandler;
import com.cashfree.pg.core.hidden.network.response.models.SubsReconResponse;
import com.cashfree.pg.core.hidden.utils.CFNetworkUtil;
import com.cashfree.pg.network.INetworkChecks;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public class SubsReconRepo {

    private final ExecutorService executorService;

    /**
     * Null before the first request and once its callback has run; each new call replaces it.
     */
    private SubsReconRequestHandler subsReconRequestHandler;
    private final INetworkChecks networkChecks;

    public SubsReconRepo(final ExecutorService executorService, final INetworkChecks networkChecks) {
        this.executorService = executorService;
        this.networkChecks = networkChecks;
    }

    public void getSubsReconData(CFSession cfSession, ISubsReconResponseListener reconResponseListener) {
        subsReconRequestHandler = SubsReconRequestHandler.GET(
                cfSession,
                executorService
        );

        INetworkDetails networkDetails = new INetworkDetails() {
            @Override
            public boolean isNetworkConnected() {
                return networkChecks.isNetworkConnected();
            }

            @Override
            public Map<String, String> getDefaultHeaders() {
                // Adds the session ID as x-sub-session-id and pins an API version header on top of
                // the session's standard headers.
                Map<String, String> headers = CFNetworkUtil.getHeaders(cfSession);
                headers.put("x-sub-session-id", cfSession.getPaymentSessionID());
                headers.put("x-api-version", "2025-01-01");
                return headers;
            }
        };

        // The wrapper forwards the parsed response unchanged and then clears the handler; failures
        // carry no error detail.
        ISubsReconResponseListener reconListener = new ISubsReconResponseListener() {
            @Override
            public void onSuccess(SubsReconResponse subsReconResponse) {
                // reconResponseListener is called without a null check, so callers must pass one.
                reconResponseListener.onSuccess(subsReconResponse);
                subsReconRequestHandler = null;
            }

            @Override
            public void onFailure() {
                reconResponseListener.onFailure();
                subsReconRequestHandler = null;
            }
        };
        subsReconRequestHandler.execute(networkDetails, reconListener);
    }

    /**
     * Does nothing when no request is pending.
     */
    public void cancel() {
        // Read once: the response callbacks may clear the field from another thread.
        SubsReconRequestHandler requestHandler = subsReconRequestHandler;
        if (requestHandler != null) {
            requestHandler.cancel();
        }
    }
}
